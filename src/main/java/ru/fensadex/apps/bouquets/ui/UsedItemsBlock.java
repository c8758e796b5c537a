/*
 * Shows a panel that lists the chosen items, with an icon, a frame and a 1-based number for each
 * item. The panel slides in from the right edge and later slides back out. setItems supplies the
 * items and starts Show. update, called with elapsed seconds, moves offsetX through Show (0.4 s),
 * Wait and Hide (0.3 s) and then back to Hidden. draw and contains share offsetX, so the hit area
 * follows the slide.
 */
package ru.fensadex.apps.bouquets.ui;

import com.badlogic.gdx.graphics.g2d.MyBitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.List;

import ru.fensadex.apps.bouquets.Animation;
import ru.fensadex.apps.bouquets.LanguageStrings;

public final class UsedItemsBlock
{
	/**
	 * Pixel offsets from the panel's left edge; itemDistance is the vertical spacing between item
	 * rows.
	 */
	private final static int leftOffset = 70;
	private final static int leftNumbersOffset = 78;
	private final static int leftIconsOffset = 90;
	private final static int itemOffsetY = 79;
	private final static int itemDistance = 118;
	private enum State
	{
		Hidden, Show, Wait, Hide
	}

	private List<TextureAtlas.AtlasRegion> icons;
	private TextureAtlas.AtlasRegion background;
	private TextureAtlas.AtlasRegion slotFrame;
	private MyBitmapFont titleFont;
	private MyBitmapFont numberFont;
	private int width, height;
	private int offsetX;
	private int offsetY;

	/**
	 * Seconds spent in the current Show or Hide phase, reset to 0 when the phase changes.
	 */
	private double elapsed;
	private State state;

	private LanguageStrings localizer;

	private String title;
	private Integer[] itemIndices;

	public UsedItemsBlock(TextureAtlas.AtlasRegion background, TextureAtlas.AtlasRegion slotFrame, MyBitmapFont titleFont, MyBitmapFont numberFont, List<TextureAtlas.AtlasRegion> icons)
	{
		this.background = background;
		if (this.background != null)
		{
			width = this.background.getRegionWidth();
			height = this.background.getRegionHeight();
		}
		this.slotFrame = slotFrame;
		this.titleFont = titleFont;
		this.numberFont = numberFont;
		state = State.Hidden;
		this.icons = icons;

		elapsed = 0;

		localizer = LanguageStrings.getInstance();
		title = localizer.translate("usedItemsBlock_title");

		offsetY = 0;
	}

	public final void update(double delta)
	{
		if(state != State.Hidden)
			switch(state)
			{
				case Show:
					elapsed += delta;
					if(elapsed >= 0.4)
					{
						state = State.Wait;
						elapsed = 0;
					}
					else
					{
						offsetX = (int) Animation.ease(elapsed, 1280f, -width + 1, 0.4);
					}
					break;

				case Hide:
						elapsed += delta;
						if (elapsed >= 0.3)
						{
							state = State.Hidden;
							elapsed = 0;
						}
						else
						{
							offsetX = (int) Animation.ease(elapsed, 1280 - width + 1, width, 0.3);
						}
						break;

				// Wait keeps the panel flush with the right edge of a 1280-wide screen; with width
				// 300, offsetX is 980.
				default:
					offsetX = 1280 - width;
			}
	}

	public final void draw(SpriteBatch batch)
	{
		if(state != State.Hidden)
		{
			batch.draw(background, offsetX, offsetY);
			MyBitmapFont.TextBounds bounds = titleFont.getBounds(title);
			// The title is centered within a 142-pixel span that starts leftOffset pixels into the
			// panel.
			titleFont.draw(batch, title, offsetX + leftOffset + (142f - bounds.width) / 2f, offsetY + 20 + 10);
			int position = 0;
			TextureRegion texture;
			String numberString;
			// Iterates in reverse, so the last selected item sits in row 0 at the lowest y and
			// each earlier item sits 118 pixels higher.
			for(int i = itemIndices.length - 1; i >= 0; i--)
			{
				// Indices of 18 and above wrap onto the icon list, so index 20 reuses icon 2 but
				// still shows the number 21.
				texture = icons.get((itemIndices[i] < 18) ? itemIndices[i] : itemIndices[i] % 18);
				batch.draw(slotFrame, offsetX + leftIconsOffset + 22, offsetY + 84 + itemOffsetY + position * itemDistance);
				batch.draw(texture, offsetX + leftIconsOffset, offsetY + 80 + position * itemDistance);

				numberString = String.valueOf(itemIndices[i] + 1);

				bounds = numberFont.getBounds(numberString);
				numberFont.draw(batch, numberString, offsetX + leftNumbersOffset + leftOffset + (55f - bounds.width) / 2f, offsetY + 83 + position * itemDistance);
				position++;
			}
		}
	}

	/**
	 * Must be called before the block is drawn, because draw reads itemIndices whenever the state
	 * is not Hidden.
	 */
	public final void setItems(Integer[] selectedNumbers)
	{
		itemIndices = selectedNumbers;
		state = State.Show;
	}

	public final boolean isHidden()
	{
		return state == State.Hidden;
	}

	public final boolean contains(float x, float y)
	{
		return x > offsetX && x < offsetX + width && y > offsetY
				&& y < offsetY + height;
	}

	/**
	 * Calling this again during Hide leaves elapsed as it is, so the slide-out does not restart.
	 */
	public final void hide()
	{
		if(!isHidden())
			state = State.Hide;
	}
}

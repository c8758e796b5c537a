/*
 * Renders an image button with optional centered text and tracks whether it is pressed. The region
 * sets the hit size, and the text offsets are computed once from that size. draw picks the texture
 * that matches the current state. Input code calls press with a touch point, polls isClicked, and
 * then calls release to return the button to active. setDisabled blocks press until the button is
 * enabled again.
 */
package ru.fensadex.apps.bouquets.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.MyBitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

public final class Button
{
	private enum State
	{
		Active, Clicked, Disabled
	}

	/**
	 * Normal texture; its pixel size becomes width and height, which bound both the hit area and
	 * the text centering.
	 */
	private TextureRegion region = null;
	public TextureRegion clickedRegion = null;
	private TextureRegion disabledRegion = null;
	private String text = null;
	public MyBitmapFont font = null;

	private Vector2 position = null;
	public int width, height;
	private float textOffsetX = 0, textOffsetY = 0;

	private State state;

	/**
	 * The two image-only constructors leave state null, so draw uses region and press still works.
	 */
	public Button(int x, int y, TextureRegion region)
	{
		setRegion(region);

		position = new Vector2(x, y);
	}

	public Button(int x, int y, TextureRegion region, TextureRegion clickedRegion)
	{
		setRegion(region);
		this.clickedRegion = clickedRegion;

		position = new Vector2(x, y);
	}

	public Button(int x, int y, String text, TextureRegion region, TextureRegion clickedRegion, MyBitmapFont font)
	{
		// setRegion must run before setText, because the text offsets are computed from width and
		// height.
		setRegion(region);
		this.clickedRegion = clickedRegion;

		this.font = font;
		setText(text);

		position = new Vector2(x, y);

		state = State.Active;
	}

	public Button(int x, int y, String text, TextureRegion region, TextureRegion clickedRegion, TextureRegion disabledRegion, MyBitmapFont font)
	{
		setRegion(region);
		this.clickedRegion = clickedRegion;
		this.disabledRegion = disabledRegion;

		this.font = font;
		setText(text);

		position = new Vector2(x, y);

		state = State.Active;
	}

	/**
	 * Centers the text inside the region and nudges it down by a quarter of the text height. For a
	 * 200x60 region and 80x20 text, the offsets are (200-80)/2 = 60 and (60-20)/2 - 5 = 15. It
	 * needs font to be set and is not rerun if setRegion later changes the size.
	 */
	private void setText(String text)
	{
		this.text = text;

		// calculate and setup text centric offset
		MyBitmapFont.TextBounds bounds = font.getBounds(this.text);
		textOffsetX = (width - bounds.width) / 2f;
		textOffsetY = (height - bounds.height) / 2f - bounds.height / 4;
	}

	public final void setPosition(float x, float y)
	{
		this.position.x = x;
		this.position.y = y;
	}

	public final void setPosition(int x, int y)
	{
		this.position.x = x;
		this.position.y = y;
	}

	public final void draw(SpriteBatch batch)
	{
		// Texture
		if(state == State.Clicked && clickedRegion != null)
		{
			batch.draw(clickedRegion, position.x, position.y);
		}
		else if(state == State.Disabled && disabledRegion != null)
		{
			batch.draw(disabledRegion, position.x, position.y);
		}
		else if(region != null)
		{
			batch.draw(region, position.x, position.y);
		}

		// Text
		if(text != null && font != null)
		{
			Color previousFontColor = null;
			// Disabled text is drawn at alpha 0.7, and the earlier color is put back afterwards so
			// later draws with this font keep their color.
			if(state == State.Disabled)
			{
				previousFontColor = font.getColor();
				font.setColor(new Color(previousFontColor.r, previousFontColor.g, previousFontColor.b, 0.7f));
			}

			font.draw(batch, text, position.x + textOffsetX, position.y + textOffsetY);

			if(previousFontColor != null)
				font.setColor(previousFontColor);
		}
	}

	public final void setRegion(TextureRegion region)
	{
		this.region = region;
		if(this.region != null)
		{
			width = this.region.getRegionWidth();
			height = this.region.getRegionHeight();
		}
	}

	public final void setDisabled(boolean value)
	{
		// Enabling only turns Disabled back into Active; a Clicked button stays clicked.
		state = value
				? State.Disabled
				: (state == State.Disabled ? State.Active : state);
	}

	public final boolean isClicked()
	{
		return state == State.Clicked;
	}

	public final void release()
	{
		if(state == State.Clicked)
			state = State.Active;
	}

	public final boolean press(float x, float y)
	{
		boolean result = false;
		// Check if clicked (or tapped) on this button
		if(state != State.Disabled
				&& x > position.x && x < position.x + width
				&& y > position.y && y < position.y + height)
		{
			state = State.Clicked;
			result = true;
		}
		return result;
	}

	public final boolean press(int x, int y)
	{
		return state != State.Disabled && press((float) x, (float) y);
	}
}

/*
 * Draws a two-state checkbox and flips it when a touch lands inside an area sized by the checked
 * texture. onTouch reports whether it consumed the touch, and setChecked forces a state.
 */
package ru.fensadex.apps.bouquets.ui;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

public final class Checkbox
{
	private enum State
	{
		Checked, Unchecked, Disabled
	}

	private TextureRegion checkedRegion = null;
	private TextureRegion uncheckedRegion = null;
	private TextureRegion disabledRegion = null;

	private Vector2 position = null;
	/**
	 * These come from checkedRegion only and stay 0 if it is null, so no touch can hit.
	 */
	private int width, height;

	private State state;

	public Checkbox(int x, int y, TextureRegion checkedRegion, TextureRegion uncheckedRegion)
	{
		this.checkedRegion = checkedRegion;
		if (this.checkedRegion != null)
		{
			width = this.checkedRegion.getRegionWidth();
			height = this.checkedRegion.getRegionHeight();
		}

		this.uncheckedRegion = uncheckedRegion;

		position = new Vector2(x, y);

		state = State.Unchecked;
	}

	public final void draw(SpriteBatch batch)
	{
		// Texture
		batch.draw((state == State.Disabled && disabledRegion != null)
				? disabledRegion
				: (state == State.Checked ? checkedRegion : uncheckedRegion), position.x, position.y);
	}

	public final void setChecked(boolean value)
	{
		// This always leaves Disabled, since only Checked or Unchecked is assigned.
		state = value ? State.Checked : State.Unchecked;
	}

	/**
	 * @return true, if the input processing was consumed
	 */
	public final boolean onTouch(float x, float y)
	{
		boolean result = false;
		// Check if clicked (or tapped) on this checkbox
		if (x > position.x && x < position.x + width && y > position.y
				&& y < position.y + height)
		{
			state = state == State.Checked ? State.Unchecked : State.Checked;
			result = true;
		}
		return result;
	}

	/**
	 * @return true, if the input processing was consumed
	 */
	public final boolean onTouch(int x, int y)
	{
		return onTouch((float) x, (float) y);
	}
}

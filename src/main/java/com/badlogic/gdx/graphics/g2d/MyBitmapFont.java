package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;

/**
 * The game's bitmap font: text bounds, multi-line drawing, character spacing and scale on top of
 * libGDX's BitmapFont.
 */
public class MyBitmapFont extends BitmapFont {
	/** Size of a text as it is drawn. */
	public static class TextBounds {
		public float width;
		public float height;
	}

	/**
	 * Reused for every measure; getMultiLineBounds reads its height right after getBounds has laid
	 * out the same text.
	 */
	private final GlyphLayout layout = new GlyphLayout();
	/**
	 * Spacing already added to every glyph's xadvance. Only the difference is applied, so going
	 * from -6 to -4 adds 2 to each glyph.
	 */
	private int characterSpacing = 0;

	public MyBitmapFont(BitmapFontData data, Array<TextureRegion> pageRegions) {
		// The true rounds glyph positions to whole pixels.
		super(data, pageRegions, true);
	}

	/** Width and cap height of the text. */
	public TextBounds getBounds(CharSequence str) {
		TextBounds bounds = new TextBounds();
		layout.setText(this, str);
		bounds.width = layout.width;
		bounds.height = getData().capHeight;
		return bounds;
	}

	/** Width of the widest line and height of all lines of the text. */
	public TextBounds getMultiLineBounds(CharSequence str) {
		TextBounds bounds = getBounds(str);
		bounds.height = layout.height;
		return bounds;
	}

	public void drawMultiLine(Batch batch, CharSequence str, float x, float y) {
		draw(batch, str, x, y);
	}

	/** Sets the space added between characters; it replaces the spacing set before. */
	public void setCharacterSpacing(int spacing) {
		for (Glyph[] page : getData().glyphs)
			if (page != null)
				for (Glyph glyph : page)
					if (glyph != null)
						glyph.xadvance += spacing - characterSpacing;
		characterSpacing = spacing;
	}

	public void setScale(float scale) {
		getData().setScale(scale);
	}

	/** A copy of the current colour, so that it can be set back after a change. */
	@Override
	public Color getColor() {
		return new Color(super.getColor());
	}
}

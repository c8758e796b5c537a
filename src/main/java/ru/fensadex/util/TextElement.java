/*
 * Draws a text string with a MyBitmapFont at a stored position onto a SpriteBatch. The font,
 * position and text can be changed between draws, and nothing is drawn while the text is null.
 */
package ru.fensadex.util;

import com.badlogic.gdx.graphics.g2d.MyBitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * Class for write text to position
 * with font
 */

public final class TextElement {

    private MyBitmapFont font;
    private float x;
    private float y;
    public String text;

    /**
     * Leaves text null and the position at 0,0, so nothing draws until text is assigned.
     */
    public TextElement(final MyBitmapFont font) {
        this.font = font;
    }

    public TextElement(final String text, final MyBitmapFont font, final float x, final float y) {
        this.text = text;
        this.font = font;
        this.x = x;
        this.y = y;
    }

    public void setPosition(final float x, final float y) {
        this.x = x;
        this.y = y;
    }

    public void setFont(final MyBitmapFont font) {
        // Compares with the current font's equals, so the current font must not be null.
        if (!this.font.equals(font)) {
            this.font = font;
        }
    }

    public void draw(final SpriteBatch sb) {
        if (text != null) {
            this.font.draw(sb, this.text, this.x, this.y);
        }
    }

    public void drawMultiLine(final SpriteBatch sb) {
        if (text != null) {
            // Unlike draw, this passes the text to the font's multi-line drawing.
            this.font.drawMultiLine(sb, this.text, this.x, this.y);
        }
    }

}

/*
 * Holds a growable list of TextElement labels; addLabel appends one built from text, font and
 * coordinates, and callers read or iterate the public list directly.
 */
package ru.fensadex.apps.bouquets;

import com.badlogic.gdx.graphics.g2d.MyBitmapFont;

import java.util.ArrayList;
import java.util.List;

import ru.fensadex.util.TextElement;

// ==================================================
public final class LabelList
{
	// ============
	// Поля
	// ============
	public List<TextElement> labels;
	
	// ============
	// Конструкторы
	// ============
	public LabelList()
	{
		// Starts with room for ten labels; the list grows past that.
		labels = new ArrayList<TextElement>(10);
	};
	
    public final void addLabel(String text, MyBitmapFont font, int x, int y)
    {
        labels.add(new TextElement(text, font, x, y));
    };
};
// ==================================================

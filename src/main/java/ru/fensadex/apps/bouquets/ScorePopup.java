/*
 * Draws a popup showing a score gain, an icon and a count beside a button anchored at a given
 * point. show measures both texts once and stores them with the icon and anchor, draw lays
 * everything out each frame from those cached sizes, and hide clears it. The panel goes above the
 * anchor when the anchor is low, otherwise below; isTouched passes presses to the button only
 * while visible.
 */
package ru.fensadex.apps.bouquets;

import com.badlogic.gdx.graphics.g2d.MyBitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import ru.fensadex.apps.bouquets.ui.Button;

// ==================================================
public final class ScorePopup
{
    // ============
    // Поля
    // ============
    // Текущее состояние
    private String gainText;
    private String countText;
    private TextureAtlas.AtlasRegion icon;
    private float gainWidth, gainHeight;
    private float countWidth, countHeight;
    // Параметры отрисовки
    public boolean visible;
    private float x, y;
    // Фоны, шрифт и кнопка
    private TextureRegion bottomBackground;
    private int baseWidth, baseHeight;
    private TextureRegion topBackground;
    private MyBitmapFont font;
    private Button button;
        
    // ============
    // Конструкторы
    // ============
    public ScorePopup(TextureRegion bottomBackground, TextureRegion topBackground, MyBitmapFont font, Button button)
    {
    	this.bottomBackground = bottomBackground;
    	// Without a bottom background baseWidth and baseHeight stay 0, so any anchor with y at or
    	// above 0 takes the lower branch.
    	if (this.bottomBackground != null)
    	{
    		this.baseWidth = this.bottomBackground.getRegionWidth();
    		this.baseHeight = this.bottomBackground.getRegionHeight();
    	};
    	this.topBackground = topBackground;
        this.font = font;
        this.button = button;
        this.visible = false;
        this.x = 0f;
        this.y = 0f;
    };

    // ==========
    // Методы
    // ==========

    // Скрыть
    public final void hide()
    {
        this.visible = false;
        this.gainText = null;
    };

    // Отобразить
    public final void show(int gain, int count, TextureAtlas.AtlasRegion icon, float x, float y)
    {
        this.countText = Integer.toString(count);
        MyBitmapFont.TextBounds countTextBounds = font.getBounds(this.countText);
        this.countWidth = countTextBounds.width;
        this.countHeight = countTextBounds.height;

        this.gainText = "+" + Integer.toString(gain);
        MyBitmapFont.TextBounds textBounds = font.getBounds(this.gainText);
        this.gainWidth = textBounds.width;
        this.gainHeight = textBounds.height;
        
        this.icon = icon;
        this.x = x;
        this.y = y;
        this.visible = true;
        
        this.button.release();
    };

    // Нарисовать
    public final void draw(SpriteBatch batch)
    {
        if (visible)
        {
            float xpos, ypos;
            // Integer division: a base width of 201 centres on x - 100.
            float left = x - baseWidth / 2;
            // With baseHeight 100 any anchor below y 110 takes the upper branch and the panel is
            // drawn above the button.
            if (y < baseHeight * 1.1)
            {
            	ypos = y + button.height / 2;
            	// Makes the region draw with flipY false; the flip after the texts leaves it
            	// flipped between frames, and this check undoes that first.
            	if (topBackground.isFlipY())
            		topBackground.flip(false, true);
            	batch.draw(topBackground, left, ypos);
            	
                // Вывод текста над кнопкой
            	xpos = left + (baseWidth - gainWidth - countWidth - icon.getRegionWidth() * 0.4f - 10) / 2;
            	font.draw(batch, gainText, xpos, ypos + (baseHeight - gainHeight) / 2 - 4);
	            batch.draw(icon, xpos + gainWidth + 10, ypos + 3 + (baseHeight - icon.getRegionHeight() * 0.4f) / 2, 0, 0, icon.getRegionWidth(), icon.getRegionHeight(), 0.4f, 0.4f, 0f);
	            font.draw(batch, countText, xpos + gainWidth + icon.getRegionWidth() * 0.4f + 10, ypos + (baseHeight - countHeight) / 2 - 4);
	            topBackground.flip(false, true);            	
            } else
            {
            	ypos = y - baseHeight - button.height / 2;
                batch.draw(bottomBackground, left, ypos);
           	
	            // Вывод текста под кнопкой
                xpos = left + (baseWidth - gainWidth - countWidth - icon.getRegionWidth() * 0.4f - 10) / 2;
	            // The lower panel drops texts 12 px and the icon 5 px, where the upper panel drops
	            // texts 4 px and lifts the icon 3 px.
	            font.draw(batch, gainText, xpos, ypos + (baseHeight - gainHeight) / 2 - 12);
	            batch.draw(icon, xpos + gainWidth + 10, ypos + (baseHeight - icon.getRegionHeight() * 0.4f) / 2 - 5, 0, 0, icon.getRegionWidth(), icon.getRegionHeight(), 0.4f, 0.4f, 0f);
	            font.draw(batch, countText, xpos + gainWidth + icon.getRegionWidth() * 0.4f + 10, ypos + (baseHeight - countHeight) / 2 - 12);
            };

            // The button is re-centred on the anchor every frame.
            button.setPosition(x - button.width / 2, y - button.height / 2);
            button.draw(batch);
        };
    };
    
    // Проверка нажатия
    public final boolean isTouched(int x, int y)
    {
    	// A hidden popup never reaches button.press.
    	return visible && button.press(x, y);
    };
};
// ==================================================

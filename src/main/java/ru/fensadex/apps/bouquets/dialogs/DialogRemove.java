/*
 * Holds the art, layout numbers and fields for the item removal dialog, which lays out items from
 * frames in rows with a remove button and a cancel button. The constructor starts the dialog
 * Hidden with timer at zero and translates the title and two texts once. ids and selectedId are
 * left null for a caller to fill. posX and posY are floats here, unlike the int positions of the
 * change dialog.
 */
package ru.fensadex.apps.bouquets.dialogs;

import com.badlogic.gdx.graphics.g2d.MyBitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.List;

import ru.fensadex.apps.bouquets.LanguageStrings;
import ru.fensadex.apps.bouquets.ui.Button;

public final class DialogRemove {
    private LanguageStrings bundle;
    public TextureAtlas.AtlasRegion icon;
    public int iconWidth;
    public int iconHeight;
    public TextureAtlas.AtlasRegion shelter;
    public TextureAtlas.AtlasRegion itemShadow;
    public TextureRegion itemContainer;
    /**
     * frames is kept as the passed list itself, not a copy.
     */
    public List<TextureAtlas.AtlasRegion> frames;
    public MyBitmapFont titleFont;
    public MyBitmapFont bodyFont;

    /**
     * itemSpacing and rowHeight match the change dialog, and only rowTop differs.
     */
    public int itemSpacing = 120;
    public int rowHeight = 135;
    /**
     * rowTop here is 320, lower than the 150 used by the change dialog.
     */
    public int rowTop = 320;

    public State state;
    public Button removeButton;
    public Button cancelButton;
    public double timer;
    public String title;
    public String text1;
    public String text2;
    public List<Integer> ids;
    public Integer selectedId;

    public float posX;
    public float posY;

    public enum State {
        Hidden,
        Show,
        Wait,
        Hide
    }

    public DialogRemove(TextureAtlas.AtlasRegion icon, MyBitmapFont titleFont, MyBitmapFont bodyFont,
                        List<TextureAtlas.AtlasRegion> frames, TextureAtlas.AtlasRegion itemShadow, TextureRegion itemContainer,
                        Button removeButton, Button cancelButton, TextureAtlas.AtlasRegion shelter) {
        this.icon = icon;
        // With a null icon, iconWidth and iconHeight remain 0.
        if (this.icon != null) {
            this.iconWidth = this.icon.getRegionWidth();
            this.iconHeight = this.icon.getRegionHeight();
        }
        this.titleFont = titleFont;
        this.bodyFont = bodyFont;
        this.itemContainer = itemContainer;
        this.state = State.Hidden;
        this.timer = 0f;

        this.frames = frames;
        this.itemShadow = itemShadow;
        this.removeButton = removeButton;
        this.cancelButton = cancelButton;

        this.bundle = LanguageStrings.getInstance();
        this.title = this.bundle.translate("dialogRemove_title");
        this.text1 = this.bundle.translate("dialogRemove_text1");
        this.text2 = this.bundle.translate("dialogRemove_text2");
        this.shelter = shelter;
    }
}

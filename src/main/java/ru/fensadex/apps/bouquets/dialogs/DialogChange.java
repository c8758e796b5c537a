/*
 * Holds the assets, layout numbers and selection fields for the item change dialog, which shows
 * items from frames inside item containers. The constructor stores the art and buttons, starts the
 * dialog Hidden with timer at zero, and translates and measures the title once. The selection
 * fields and values are left null for callers to fill.
 */
package ru.fensadex.apps.bouquets.dialogs;

import com.badlogic.gdx.graphics.g2d.MyBitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.List;

import ru.fensadex.apps.bouquets.LanguageStrings;
import ru.fensadex.apps.bouquets.ui.Button;

public final class DialogChange {
    private LanguageStrings bundle;
    public TextureAtlas.AtlasRegion icon;
    public int iconWidth;
    public int iconHeight;
    public TextureAtlas.AtlasRegion background;
    public TextureAtlas.AtlasRegion shelter;
    /**
     * frames is stored as the reference passed in, not a copy, so later changes to the caller's
     * list show here.
     */
    public List<TextureAtlas.AtlasRegion> frames;
    public MyBitmapFont titleFont;
    public TextureAtlas.AtlasRegion itemShadow;
    public TextureRegion itemContainer;

    /**
     * The column step, the touch height of a row and the top of the first row, as plain mutable ints.
     */
    public int itemSpacing = 120;
    public int rowHeight = 135;
    public int rowTop = 150;

    public MyBitmapFont.TextBounds titleBounds;

    public State state;
    public Button confirmButton;
    public Button cancelButton;
    public double timer;
    public String title;

    /**
     * selectedId, ids, targetId and values are object types the constructor leaves null, so code
     * reading them must set or check them first.
     */
    public Integer selectedId;
    public List<Integer> ids;
    public Integer targetId;

    public int posX;
    public int posY;

    public Integer[] values;

    public enum State {
        Hidden,
        Show,
        Wait,
        Hide
    }

    public DialogChange(TextureAtlas.AtlasRegion icon, TextureAtlas.AtlasRegion background, MyBitmapFont titleFont,
                        List<TextureAtlas.AtlasRegion> frames, TextureAtlas.AtlasRegion itemShadow, TextureRegion itemContainer,
                        Button confirmButton, Button cancelButton, TextureAtlas.AtlasRegion shelter) {
        this.icon = icon;
        // A null icon leaves iconWidth and iconHeight at 0.
        if (this.icon != null) {
            this.iconWidth = this.icon.getRegionWidth();
            this.iconHeight = this.icon.getRegionHeight();
        }
        this.background = background;
        this.titleFont = titleFont;
        this.itemShadow = itemShadow;
        this.itemContainer = itemContainer;
        this.state = State.Hidden;
        this.timer = 0f;

        this.frames = frames;
        this.confirmButton = confirmButton;
        this.cancelButton = cancelButton;
        this.shelter = shelter;

        this.bundle = LanguageStrings.getInstance();
        this.title = this.bundle.translate("dialogChange_title");
        // titleBounds is measured right after the title is translated, so titleFont must not be
        // null. The bounds fit this title only, and assigning a new title later does not update
        // them.
        this.titleBounds = this.titleFont.getBounds(this.title);
    }
}

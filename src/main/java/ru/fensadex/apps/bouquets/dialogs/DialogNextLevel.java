/*
 * Holds the art, fonts, button and texts for the level-complete popup, including the container,
 * shadow and empty-slot images used to show items. The constructor starts the popup Hidden with
 * timer at zero and translates the title and two texts once. Unlike the other dialogs here, bundle
 * is public.
 */
package ru.fensadex.apps.bouquets.dialogs;

import com.badlogic.gdx.graphics.g2d.MyBitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import ru.fensadex.apps.bouquets.LanguageStrings;
import ru.fensadex.apps.bouquets.ui.Button;

/**
 * Level-complete popup; newItem and retiredItem are not set by the constructor and stay null until
 * assigned.
 */
public final class DialogNextLevel {
    public LanguageStrings bundle;
    public TextureRegion icon;
    /**
     * iconWidth and iconHeight stay 0 when icon is null.
     */
    public int iconWidth;
    public int iconHeight;
    public TextureRegion itemContainer;
    public TextureRegion noItem;
    public TextureRegion itemShadow;
    public TextureRegion newItem;
    public TextureRegion shelter;
    public TextureRegion retiredItem;

    public MyBitmapFont titleFont;
    public MyBitmapFont bodyFont;
    public MyBitmapFont buttonFont;

    public State state;
    public Button nextButton;
    public double timer;
    public String title;
    public String text1;
    public String text2;
    /**
     * caption, like newItem and retiredItem, is not set by the constructor and stays null.
     */
    public String caption;

    public enum State {
        Hidden,
        Show,
        Wait,
        Hide
    }

    public DialogNextLevel(
            TextureRegion icon, TextureRegion itemContainer, TextureRegion noItem, TextureRegion itemShadow,
            MyBitmapFont titleFont, MyBitmapFont bodyFont, MyBitmapFont buttonFont,
            Button nextButton, TextureRegion shelter
    ) {
        this.icon = icon;
        if (this.icon != null) {
            this.iconWidth = this.icon.getRegionWidth();
            this.iconHeight = this.icon.getRegionHeight();
        }
        this.itemContainer = itemContainer;
        this.noItem = noItem;
        this.itemShadow = itemShadow;
        this.titleFont = titleFont;
        this.bodyFont = bodyFont;
        this.buttonFont = buttonFont;
        this.state = State.Hidden;
        this.timer = 0f;
        this.nextButton = nextButton;
        // The texts come from the shared strings instance at construction and are not refreshed by
        // this class.
        this.bundle = LanguageStrings.getInstance();
        this.title = this.bundle.translate("dialogNextLevel_title");
        this.text1 = this.bundle.translate("dialogNextLevel_text1");
        this.text2 = this.bundle.translate("dialogNextLevel_text2");
        this.shelter = shelter;
    }
}

/*
 * Holds the art, two fonts, yes and no buttons, and the translated title and text for the review
 * prompt. The constructor starts the prompt Hidden with timer at zero and looks up the two texts
 * once. posX and posY are left at 0 for a caller to set.
 */
package ru.fensadex.apps.bouquets.dialogs;

import com.badlogic.gdx.graphics.g2d.MyBitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import ru.fensadex.apps.bouquets.LanguageStrings;
import ru.fensadex.apps.bouquets.ui.Button;

/**
 * Popup asking the player for a review, with a yes and a no button.
 */
public final class DialogReview {
    private LanguageStrings bundle;
    public TextureRegion shelter;
    public TextureRegion icon;
    public int iconWidth;
    public int iconHeight;
    public MyBitmapFont titleFont;
    public MyBitmapFont bodyFont;

    public State state;
    public Button yesButton;
    public Button noButton;
    public double timer;
    public String title;
    public String text;

    public float posX;
    public float posY;

    public enum State {
        Hidden,
        Show,
        Wait,
        Hide
    }

    public DialogReview(TextureRegion icon, MyBitmapFont titleFont, MyBitmapFont bodyFont,
                        Button yesButton, Button noButton, TextureRegion shelter) {
        this.icon = icon;
        // A null icon leaves iconWidth and iconHeight at 0.
        if (this.icon != null) {
            this.iconWidth = this.icon.getRegionWidth();
            this.iconHeight = this.icon.getRegionHeight();
        }
        this.titleFont = titleFont;
        this.bodyFont = bodyFont;
        this.state = State.Hidden;
        this.timer = 0f;
        this.yesButton = yesButton;
        this.noButton = noButton;

        // bundle is used only in this constructor.
        this.bundle = LanguageStrings.getInstance();
        this.title = this.bundle.translate("dialogReview_title");
        this.text = this.bundle.translate("dialogReview_text");
        this.shelter = shelter;
    }
}

/*
 * Holds the art, fonts, close button, translated texts and animation state for the achievement
 * popup. The constructor only stores what it is given and looks up three texts. Drawing, timing
 * and placement are left to code that reads these public fields. Every instance starts Hidden with
 * timer at zero.
 */
package ru.fensadex.apps.bouquets.dialogs;

import com.badlogic.gdx.graphics.g2d.MyBitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import ru.fensadex.apps.bouquets.LanguageStrings;
import ru.fensadex.apps.bouquets.ui.Button;

public final class DialogAchievement {
    private LanguageStrings bundle;
    /**
     * When icon is null, iconWidth and iconHeight keep their default of 0.
     */
    public TextureRegion icon;
    public int iconWidth;
    public int iconHeight;
    public TextureRegion coinsIcon;
    public TextureRegion shelter;
    public MyBitmapFont titleFont;
    public MyBitmapFont bodyFont;
    public MyBitmapFont buttonFont;
    public MyBitmapFont smallFont;
    public State state;
    public double timer;
    public Button closeButton;
    public String title;
    public String text1;
    public String text2;
    /**
     * nameText and rewardText are not set by the constructor and stay null until a caller assigns
     * them.
     */
    public String nameText;
    public String rewardText;
    public float posX;
    public float posY;

    public enum State {
        Hidden,
        Show,
        Wait,
        Hide
    }

    public DialogAchievement(TextureRegion icon, TextureRegion coinsIcon, MyBitmapFont titleFont, MyBitmapFont bodyFont, MyBitmapFont buttonFont, MyBitmapFont smallFont, Button closeButton, TextureRegion shelter) {
        this.icon = icon;
        if (this.icon != null) {
            this.iconWidth = this.icon.getRegionWidth();
            this.iconHeight = this.icon.getRegionHeight();
        }
        this.coinsIcon = coinsIcon;
        this.titleFont = titleFont;
        this.bodyFont = bodyFont;
        this.buttonFont = buttonFont;
        this.smallFont = smallFont;
        this.state = State.Hidden;
        this.timer = 0f;
        this.closeButton = closeButton;
        // The three texts are looked up once, at construction, and nothing in this class refreshes
        // them afterwards.
        this.bundle = LanguageStrings.getInstance();
        this.title = this.bundle.translate("dialogAchievement_title");
        this.text1 = this.bundle.translate("dialogAchievement_text1");
        this.text2 = this.bundle.translate("dialogAchievement_text2");
        this.shelter = shelter;
    }
}

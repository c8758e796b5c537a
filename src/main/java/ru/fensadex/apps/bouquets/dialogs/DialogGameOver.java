/*
 * Holds what the game-over popup needs: background and icon art, seven fonts, the new-game button
 * and translated texts. The constructor starts the popup Hidden with timer at zero and translates
 * the fixed texts once. The four score and best fields are left for a caller to fill.
 */
package ru.fensadex.apps.bouquets.dialogs;

import com.badlogic.gdx.graphics.g2d.MyBitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import ru.fensadex.apps.bouquets.LanguageStrings;
import ru.fensadex.apps.bouquets.ui.Button;

public final class DialogGameOver {
    private LanguageStrings bundle;
    public TextureRegion background;
    /**
     * iconWidth and iconHeight describe background, not icon. The constructor reads them from
     * background's region, and they stay 0 when background is null.
     */
    public int iconWidth;
    public int iconHeight;
    public TextureRegion icon;
    public TextureRegion shelter;
    public MyBitmapFont titleFont;
    public MyBitmapFont bodyFont;
    public MyBitmapFont scoreFont;
    public MyBitmapFont labelFont;
    public MyBitmapFont smallFont;
    public MyBitmapFont buttonFont;
    public MyBitmapFont hintFont;
    public State state;
    /**
     * timer starts at zero and state at Hidden, and nothing in this class changes either of them.
     */
    public double timer;
    public Button newGameButton;

    public enum State {
        Hidden,
        Show,
        Wait,
        Hide
    }

    public DialogGameOver(
            TextureRegion background, TextureRegion icon, MyBitmapFont titleFont, MyBitmapFont bodyFont,
            MyBitmapFont scoreFont, MyBitmapFont labelFont, MyBitmapFont smallFont, MyBitmapFont buttonFont,
            MyBitmapFont hintFont, Button newGameButton, TextureRegion shelter) {
        this.background = background;
        if (this.background != null) {
            this.iconWidth = this.background.getRegionWidth();
            this.iconHeight = this.background.getRegionHeight();
        }
        this.icon = icon;
        this.titleFont = titleFont;
        this.bodyFont = bodyFont;
        this.scoreFont = scoreFont;
        this.labelFont = labelFont;
        this.smallFont = smallFont;
        this.buttonFont = buttonFont;
        this.hintFont = hintFont;
        this.state = State.Hidden;
        this.timer = 0f;
        this.newGameButton = newGameButton;
        this.bundle = LanguageStrings.getInstance();
        // Only title and text1 to text4 are translated here; the score, level and best texts stay
        // null until set by a caller.
        this.title = this.bundle.translate("dialogGameOver_title");
        this.text1 = this.bundle.translate("dialogGameOver_text1");
        this.text2 = this.bundle.translate("dialogGameOver_text2");
        this.text3 = this.bundle.translate("dialogGameOver_text3");
        this.text4 = this.bundle.translate("dialogGameOver_text4");
        this.shelter = shelter;
    }

    public String title;
    public String text1;
    public String text2;
    public String text3;
    public String text4;

    /**
     * These four strings are never set in this class, so anything that draws them before a caller
     * sets them gets null.
     */
    public String scoreText;
    public String levelText;
    public String bestScoreText;
    public String bestLevelText;
}

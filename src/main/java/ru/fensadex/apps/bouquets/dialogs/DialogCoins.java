/*
 * Builds the coin shop popup by storing fonts and art, translating and measuring the title, and
 * creating one buy button per offer plus one button for watching an ad. buyButtons is filled in
 * the same order as offers, so index i in one pairs with index i in the other. The static
 * getSecondsLeft reads a stored second count from encrypted preferences and subtracts the current
 * time in seconds.
 */
package ru.fensadex.apps.bouquets.dialogs;

import com.badlogic.gdx.graphics.g2d.MyBitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

import ru.fensadex.apps.bouquets.GameConstants;
import ru.fensadex.apps.bouquets.Game;
import ru.fensadex.apps.bouquets.LanguageStrings;
import ru.fensadex.apps.bouquets.offers.Offer;
import ru.fensadex.apps.bouquets.ui.Button;
import ru.fensadex.util.EncryptedPreferences;

public final class DialogCoins {
    public TextureRegion icon;
    public int iconWidth;
    public int iconHeight;
    public TextureRegion shelter;
    public MyBitmapFont titleFont;
    public MyBitmapFont bodyFont;
    public MyBitmapFont priceFont;
    public MyBitmapFont buttonFont;
    public List<Offer> offers;

    public State state;
    public Button closeButton;
    public List<Button> buyButtons;
    public Button watchAdButton;

    public double timer;
    public String title;
    public MyBitmapFont.TextBounds titleBounds;

    public float posX;
    public float posY;

    public Game game;

    public enum State {
        Hidden,
        Show,
        Wait,
        Hide
    }

    public DialogCoins(
            Game game , TextureRegion icon, MyBitmapFont titleFont, MyBitmapFont bodyFont, MyBitmapFont priceFont, MyBitmapFont buttonFont,
            Button closeButton, List<Offer> offers, TextureRegion buttonNormal, TextureRegion buttonPressed, MyBitmapFont labelFont,
            TextureRegion shelter
    ) {
        this.game = game;
        this.icon = icon;
        if (this.icon != null) {
            this.iconWidth = this.icon.getRegionWidth();
            this.iconHeight = this.icon.getRegionHeight();
        }
        this.shelter = shelter;
        this.titleFont = titleFont;
        this.bodyFont = bodyFont;
        this.priceFont = priceFont;
        this.buttonFont = buttonFont;

        this.state = State.Hidden;
        this.timer = 0f;
        this.closeButton = closeButton;

        LanguageStrings bundle = LanguageStrings.getInstance();
        this.title = bundle.translate("dialogCoins_title");
        // titleFont must be non-null, because its bounds are taken here at once.
        this.titleBounds = this.titleFont.getBounds(this.title);

        this.offers = offers;

        // offers must not be null, and an empty list gives no buy buttons. Each button is created
        // at 0,0 with the translated buy label and the shared normal and pressed art.
        this.buyButtons = new ArrayList<Button>(offers.size());
        for (int i = 0; i < offers.size(); i++) {
            this.buyButtons.add(new Button(0, 0, bundle.translate("buy"), buttonNormal, buttonPressed, labelFont));
        }
        this.watchAdButton = new Button(0, 0, bundle.translate("ad.watch.button"), buttonNormal, buttonPressed, labelFont);
    }

    /**
     * Returns the int stored under rewardedVideoKey minus the current Unix time in whole seconds.
     * For example, a stored 1000 with now at 940 gives 60. When nothing is stored, the default 0
     * makes the result negative.
     */
    public static int getSecondsLeft() {
        int now = (int) (TimeUtils.millis() / 1000L);
        return EncryptedPreferences.getInstance().getInt(GameConstants.rewardedVideoKey, 0) - now;
    }
}

// Stand-in for the phone: opens the real Game in a 1280x800 libGDX desktop window and is this
// device's PlatformHandler. It shows no interstitial, and its rewarded video is the ad stand-in's.
package ru.fensadex.apps.bouquets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.google.android.gms.ads.reward.RewardedVideoAd;

public class DesktopLauncher implements PlatformHandler {
    public Game game;

    public DesktopLauncher() {
        game = new Game(this);
    }

    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration configuration = new Lwjgl3ApplicationConfiguration();
        configuration.setTitle("Bouquets");
        configuration.setWindowedMode(1280, 800);
        configuration.setResizable(false);
        new Lwjgl3Application(new DesktopLauncher().game, configuration);
    }

    @Override
    public boolean isNetworkAvailable() {
        return true;
    }

    /** This device shows no interstitial: the action goes to the game at once. */
    @Override
    public void runOnMainThread(Runnable runnable) {
        Gdx.app.postRunnable(runnable);
    }

    /** Installs the store for the game's mode, as AndroidLauncher does. */
    @Override
    public void installPurchaseManager() {
        if (game.mode == 1)
            game.purchases = new GooglePlayManager(game);
        if (game.mode == 6)
            game.purchases = new YandexPurchaseManager(game);
        game.purchases.install();
    }

    /** Plays the rewarded video: the ad unit's reward goes to the game. */
    @Override
    public void showRewardedVideo() {
        Gdx.app.postRunnable(new Runnable() {
            public void run() {
                game.onRewardedVideo(RewardedVideoAd.REWARD_AMOUNT);
            }
        });
    }
}

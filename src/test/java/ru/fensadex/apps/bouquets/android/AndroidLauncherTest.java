package ru.fensadex.apps.bouquets.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;
import static org.robolectric.util.ReflectionHelpers.setField;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.badlogic.gdx.pay.PurchaseSystem;
import com.badlogic.gdx.utils.TimeUtils;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import io.fabric.sdk.android.Fabric;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import ru.fensadex.apps.bouquets.AndroidLauncher;
import ru.fensadex.apps.bouquets.Game;
import ru.fensadex.apps.bouquets.GameConstants;
import ru.fensadex.apps.bouquets.GooglePlayManager;
import ru.fensadex.apps.bouquets.YandexPurchaseManager;
import ru.fensadex.apps.bouquets.screen.BaseScreen;
import ru.fensadex.util.EncryptedPreferences;

// Under Robolectric the GL thread never renders, so Game.create never runs and posted runnables
// stay in the launcher's runnables list. An activity is paused at most once: libGDX waits for the
// render thread on a pause after a resume.
@RunWith(RobolectricTestRunner.class)
public class AndroidLauncherTest {
    /**
     * A controller built with setup() has already run create, start and resume, so every test
     * starts from a running activity.
     */
    private ActivityController<AndroidLauncher> controller;
    private AndroidLauncher activity;
    private Game game;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
        activity = controller.get();
        // The Game is read from the launcher's private field by reflection.
        game = getField(activity, "game");
    }

    @Test
    public void startsFullScreenGameWithCrashReportingAndAds() {
        Window window = activity.getWindow();
        assertTrue((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue(window.hasFeature(Window.FEATURE_NO_TITLE));
        assertSame(activity, game.adProvider);
        View gameView = getField(activity, "gameView");
        // The game view is nested one layout deep under the content view.
        assertSame(activity.findViewById(android.R.id.content), gameView.getParent().getParent());
        assertTrue(Fabric.isInitialized());
        assertTrue(interstitial().a.a());
        assertTrue(rewardedVideo().a());
    }

    @Test
    public void loadedInterstitialHandsTheActionOnOnceWhenItCloses() {
        Runnable action = () -> { };
        activity.runOnMainThread(action);
        // The action is posted exactly once.
        assertEquals(1, posted(action));
        controller.pause().resume();
        // A pause and resume do not post it a second time.
        assertEquals(1, posted(action));
    }

    @Test
    public void actionWaitsForResumeWithoutCloseAndGoesAtOnceWithoutAd() {
        // This ad never reports its close: its action waits for the activity to resume.
        interstitial().setAdListener(null);
        Runnable held = () -> { };
        activity.runOnMainThread(held);
        assertFalse(interstitial().a.a());
        assertEquals(0, posted(held));
        // None loaded now: the action goes at once and the next ad is requested.
        Runnable direct = () -> { };
        activity.runOnMainThread(direct);
        // An action is still delivered when the previous ad's close never came.
        assertEquals(1, posted(direct));
        assertTrue(interstitial().a.a());
        controller.pause().resume();
        // The held action is posted once the activity resumes.
        assertEquals(1, posted(held));
    }

    @Test
    public void storeModeInstallsItsManager() {
        activity.installPurchaseManager();
        assertTrue(game.purchases instanceof GooglePlayManager);
        // With mode 6 the Yandex manager replaces the Google Play one.
        game.mode = 6;
        activity.installPurchaseManager();
        assertTrue(game.purchases instanceof YandexPurchaseManager);
        assertEquals("YOUR_GOOGLE_PLAY_LICENSE_KEY", game.purchaseConfig.getStoreParam("GooglePlay"));
        assertEquals("YOUR_YANDEX_STORE_LICENSE_KEY", game.purchaseConfig.getStoreParam("Yandex"));
        assertTrue(PurchaseSystem.getManager().installed());
    }

    @Test
    public void rewardedVideoIsRequestedOrShownForItsReward() {
        RewardedVideoAd video = rewardedVideo();
        // With the video marked not loaded, showRewardedVideo grants nothing here: no screen or
        // preferences are set yet.
        setField(video, "loaded", false);
        activity.showRewardedVideo();
        assertTrue(video.a());
        // Game.create, which never runs here, would set the screen and the preferences.
        final int[] coins = {0};
        setField(game, "activeScreen", new BaseScreen(game, "ScreenMenu") {
            public void update(double deltaTime) { }
            public void draw() { }
            public void reward(int amount) { coins[0] += amount; }
        });
        EncryptedPreferences prefs = EncryptedPreferences.getInstance();
        setField(game, "prefs", prefs);
        // now is taken before the call, and the check allows a delta of 1, so a second boundary
        // crossed during the call does not fail it.
        int now = (int) (TimeUtils.millis() / 1000L);
        activity.showRewardedVideo();
        assertEquals(RewardedVideoAd.REWARD_AMOUNT, coins[0]);
        assertEquals(now + GameConstants.rewardCooldownSeconds, prefs.getInt(GameConstants.rewardedVideoKey, 0), 1);
    }

    @Test
    public void networkFollowsTheDeviceAndAFailedAdIsAskedForAgain() {
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        // A null active network means no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(activity.isNetworkAvailable());
        // Offline, the loaded ad is shown and the next one fails to load.
        activity.runOnMainThread(() -> { });
        assertFalse(interstitial().a.a());
        // Back online, the next action shows the ad and the following load succeeds.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(activity.isNetworkAvailable());
        activity.runOnMainThread(() -> { });
        assertTrue(interstitial().a.a());
    }

    @Test
    public void lifecycleReachesRewardedVideoAndStore() {
        RewardedVideoAd video = rewardedVideo();
        controller.pause();
        assertTrue(video.paused);
        controller.resume();
        assertFalse(video.paused);
        activity.installPurchaseManager();
        controller.destroy();
        assertTrue(video.destroyed);
        // Destroy clears the store wrapper's manager field.
        assertNull(getField(game.purchases, "manager"));
        // One whose store never started is destroyed as well.
        Robolectric.buildActivity(AndroidLauncher.class).setup().destroy();
    }

    @Test
    public void exitDisposesTheGameAndFinishes() {
        // The preferences are set as Game.create would set them.
        setField(game, "prefs", EncryptedPreferences.getInstance());
        activity.exit();
        assertNull(game.adProvider);
        assertTrue(activity.isFinishing());
    }

    private InterstitialAd interstitial() {
        return getField(activity, "interstitialAd");
    }

    private RewardedVideoAd rewardedVideo() {
        return getField(activity, "rewardedVideoAd");
    }

    /**
     * Counts posted runnables by identity, so each test uses its own lambda to tell its actions
     * apart.
     */
    private int posted(Runnable action) {
        int count = 0;
        for (Runnable runnable : activity.getRunnables()) {
            if (runnable == action) {
                count++;
            }
        }
        return count;
    }
}

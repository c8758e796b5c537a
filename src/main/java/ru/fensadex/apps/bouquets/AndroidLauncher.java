/*
 * Hosts the libGDX game in a full-screen Android activity and serves as its PlatformHandler,
 * giving game code access to exit, a network check, ads and purchase managers. onCreate starts
 * crash reporting, builds the layout around the game view, and begins loading one rewarded video
 * and one interstitial. adStatus tracks only the interstitial, and pendingAction holds a game
 * action deferred by runOnMainThread. That action is later posted to the libGDX thread by the
 * interstitial listener's c() or by onResume. Rewarded video results reach the game through
 * onRewarded.
 */
package ru.fensadex.apps.bouquets;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import io.fabric.sdk.android.Fabric;

public class AndroidLauncher extends AndroidApplication implements RewardedVideoAdListener, PlatformHandler {
    private RewardedVideoAd rewardedVideoAd;
    private InterstitialAd interstitialAd;
    /**
     * LOADING blocks loadInterstitial from starting a second request; only the listener callbacks
     * or runOnMainThread change it to another value.
     */
    private enum AD_STATUS {
        NOT_LOADED, LOADING, LOADED
    }
    private AD_STATUS adStatus = AD_STATUS.NOT_LOADED;
    /**
     * Whichever of the listener's c() and onResume runs first posts this and sets it to null, so
     * the other finds nothing and the action runs once.
     */
    Runnable pendingAction;
    protected View gameView;
    Game game;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // MultiDex must be installed right after super.attachBaseContext so classes in secondary
        // dex files load before onCreate runs.
        MultiDex.install(this);
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());

        AndroidApplicationConfiguration configuration = new AndroidApplicationConfiguration();
        configuration.useAccelerometer = false;
        configuration.useCompass = false;
        configuration.useWakelock = false;

        // requestWindowFeature has to come before setContentView further down, or Android throws
        // when the feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        RelativeLayout layout = new RelativeLayout(this);
        layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        // Game receives this activity, which implements PlatformHandler, so the game can call the
        // platform methods below.
        game = new Game(this);

        // initializeForView returns a View rather than taking over the whole activity, so the game
        // can be placed inside the custom RelativeLayout.
        gameView = initializeForView(game, configuration);

        // The game view spans the full width, wraps its height, and is pinned to the bottom of the
        // full-screen layout.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        gameView.setLayoutParams(lp);

        layout.addView(gameView);
        setContentView(layout);

        MobileAds.a(this, "YOUR_ADMOB_APP_ID");
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedVideoAd.setRewardedVideoAdListener(this);

        loadRewardedVideo();

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        // All callbacks below only move adStatus between NOT_LOADED and LOADED; LOADING is set
        // only by loadInterstitial.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void a() {
                adStatus = AD_STATUS.LOADED;
            }

            // A failed load, e.g. while offline, lets the next request through.
            @Override
            public void onAdFailedToLoad(int errorCode) {
                adStatus = AD_STATUS.NOT_LOADED;
            }

            // Resets the status, posts any deferred game action to the libGDX thread, then
            // requests the next interstitial so one can be ready for the next runOnMainThread
            // call.
            @Override
            public void c() {
                adStatus = AD_STATUS.NOT_LOADED;
                if (pendingAction != null) {
                    Gdx.app.postRunnable(pendingAction);
                    pendingAction = null;
                }
                loadInterstitial();
            }
        });
        loadInterstitial();
    }

    @Override
    public void exit() {
        // The game is disposed before finish so its resources are released while the activity
        // still exists.
        game.dispose();
        finish();
    }

    @Override
    public final boolean isNetworkAvailable() {
        // Returns true whenever any active network is reported, without checking whether it is
        // connected; it returns false if the service or active network is null.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = null;
        if (connectivityManager != null) {
            activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        }
        return (activeNetworkInfo != null);
    }

    @Override
    public final void runOnMainThread(final Runnable runnable) {
        try {
            runOnUiThread(new Runnable() {
                public void run() {
                    if (!interstitialAd.a.a()) {
                        Gdx.app.postRunnable(runnable);
                        loadInterstitial();
                    } else {
                        pendingAction = runnable;
                        adStatus = AD_STATUS.LOADED;
                        interstitialAd.a();
                    }
                }
            });
        }
        catch (Exception ex) {
            Log.e("Bouquets", ex.getMessage());
            Gdx.app.postRunnable(runnable);
        }
    }

    private void loadRewardedVideo() {
        rewardedVideoAd.loadAd("YOUR_REWARDED_AD_UNIT_ID", new AdRequest.Builder().a());
    }

    public final void loadInterstitial() {
        // Example: two calls in a row; the first sets LOADING and sends a request, the second sees
        // LOADING and does nothing.
        if (!adStatus.equals(AD_STATUS.LOADING)) {
            adStatus = AD_STATUS.LOADING;
            AdRequest adRequest = new AdRequest.Builder().a();
            interstitialAd.loadAd(adRequest);
        }
    }

    @Override
    public final void showRewardedVideo() {
        runOnUiThread(new Runnable() {
            public void run() {
                // If rewardedVideoAd.a() is false, this call only starts a new load, and the game
                // gets no reward callback from it.
                if (rewardedVideoAd.a()) {
                    rewardedVideoAd.b();
                } else {
                    loadRewardedVideo();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        // The rewarded video object gets the activity in onResume, onPause and onDestroy, each
        // time before the super call.
        rewardedVideoAd.b((Context) this);
        super.onResume();
        // Also releases an action still held from runOnMainThread, so returning to the activity
        // runs it even if the listener's c() did not.
        if (pendingAction != null) {
            Gdx.app.postRunnable(pendingAction);
            pendingAction = null;
        }
    }

    @Override
    public void onPause() {
        rewardedVideoAd.a((Context) this);
        super.onPause();
    }

    @Override
    public final void installPurchaseManager() {
        // Mode 1 installs a GooglePlayManager and mode 6 a YandexPurchaseManager; any other mode
        // requires game.purchases to be set already before install() is called.
        if (game.mode == 1)
            game.purchases = new GooglePlayManager(game);
        if (game.mode == 6)
            game.purchases = new YandexPurchaseManager(game);

        game.purchases.install();
    }

    @Override
    protected void onDestroy() {
        rewardedVideoAd.c((Context) this);
        super.onDestroy();
        // A null purchases field raises NullPointerException here, which is caught so that
        // destruction still finishes.
        try {
            game.purchases.clearManager();
        } catch (NullPointerException e) {

        }
        Log.d("Bouquets", "Destroying helper.");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void a() {

    }

    @Override
    public final void b() {

    }

    @Override
    public final void d() {

    }

    // Preload the next rewarded video
    @Override
    public final void c() {
        loadRewardedVideo();
    }

    @Override
    public final void onRewarded(final RewardItem reward) {
        game.onRewardedVideo(reward.b());
    }

    @Override
    public final void e() {

    }

    /**
     * Failed loads are not retried here; the next showRewardedVideo call starts a new load.
     */
    @Override
    public final void onRewardedVideoAdFailedToLoad(int errorCode) {

    }

    @Override
    public final void f() {

    }
}

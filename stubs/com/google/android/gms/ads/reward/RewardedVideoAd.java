// Stand-in for Google Mobile Ads' RewardedVideoAd: no ad network here; a requested video loads at
// once, and a shown video grants its reward and closes at once, each reported through the listener.
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    /** The reward configured for the rewarded ad unit: the game's coins dialog offers 10 coins. */
    public static final int REWARD_AMOUNT = 10;

    public boolean paused;
    public boolean destroyed;
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        loaded = true;
        if (listener != null) {
            listener.a();
        }
    }

    /** Answers whether a video is loaded and ready to show. */
    public boolean a() {
        return loaded;
    }

    /** Shows the loaded video; it is used up before closing, so the listener may load the next. */
    public void b() {
        if (!loaded) {
            return;
        }
        // Rewards and closes on this thread with nothing shown, unlike the SDK, which calls back
        // after playback.
        loaded = false;
        if (listener != null) {
            listener.onRewarded(new RewardItem(REWARD_AMOUNT));
            listener.c();
        }
    }

    /** Pauses the ad with the activity. */
    public void a(Context context) {
        paused = true;
    }

    /** Resumes the ad with the activity. */
    public void b(Context context) {
        paused = false;
    }

    /** Destroys the ad with the activity. */
    public void c(Context context) {
        destroyed = true;
    }
}

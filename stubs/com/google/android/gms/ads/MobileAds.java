// Stand-in for Google Mobile Ads' MobileAds entry point: no ad network here; initialising only
// records the app id, and each caller gets its own rewarded video ad.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
    /** The app id given to a(Context, String), or null before initialisation. */
    public static String appId;

    /** Initialises ads for the given app id. */
    public static void a(Context context, String appId) {
        MobileAds.appId = appId;
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }
}

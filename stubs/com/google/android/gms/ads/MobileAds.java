// Stand-in for Google Mobile Ads' MobileAds entry point: no ad network here; initialising
// needs nothing, and each caller gets its own rewarded video ad.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
    /** Initialises ads for the given app id: nothing to set up without a network. */
    public static void a(Context context, String appId) {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        // A new ad each call, unlike the SDK's singleton.
        return new RewardedVideoAd();
    }
}

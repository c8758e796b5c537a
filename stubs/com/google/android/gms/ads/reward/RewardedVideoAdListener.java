// Stand-in for Google Mobile Ads' RewardedVideoAdListener: the rewarded video callbacks the game
// implements.
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {
    /** The video has loaded. */
    void a();

    /** The video has opened. */
    void b();

    /** The video has closed. */
    void c();

    /** The video has started playing. */
    void d();

    /** The user has left the application from the video. */
    void e();

    /** The video has played to the end. */
    void f();

    void onRewarded(RewardItem reward);

    void onRewardedVideoAdFailedToLoad(int errorCode);
}

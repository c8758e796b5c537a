// Stand-in for Google Mobile Ads' AdListener: the interstitial callbacks the game overrides, with
// empty default bodies.
package com.google.android.gms.ads;

public abstract class AdListener {
    /** The ad has loaded. */
    public void a() {
    }

    /** No ad could be loaded, e.g. with the device offline. */
    public void onAdFailedToLoad(int errorCode) {
    }

    /** The ad has closed. */
    public void c() {
    }
}

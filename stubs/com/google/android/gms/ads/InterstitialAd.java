// Stand-in for Google Mobile Ads' InterstitialAd: no ad network here; a requested ad loads at once,
// or fails while the device is offline, and a shown ad closes at once, each reported through the
// AdListener.
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;

public class InterstitialAd {
    /** Whether an ad is loaded, asked through a.a(). */
    public final LoadState a = new LoadState();
    private AdListener listener;
    private final Context context;

    public static class LoadState {
        boolean loaded;

        /** Answers whether an ad is loaded and ready to show. */
        public boolean a() {
            return loaded;
        }
    }

    public InterstitialAd(Context context) {
        this.context = context;
    }

    /** No ad network here: the unit needs no setting up. */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Answers at once on this thread, unlike the SDK, which loads over the network and calls back
     * later.
     */
    public void loadAd(AdRequest request) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity.getActiveNetworkInfo() == null) {
            if (listener != null) {
                listener.onAdFailedToLoad(2); // a network error
            }
            return;
        }
        a.loaded = true;
        if (listener != null) {
            listener.a();
        }
    }

    /** Shows the loaded ad; it closes at once and is used up, so the listener may load the next. */
    public void a() {
        if (!a.loaded) {
            return;
        }
        a.loaded = false;
        if (listener != null) {
            listener.c();
        }
    }
}

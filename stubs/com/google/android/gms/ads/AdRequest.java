// Stand-in for Google Mobile Ads' AdRequest: no ad network here, so a request carries no targeting
// and only marks that an ad is asked for.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        /** Builds the request. */
        public AdRequest a() {
            return new AdRequest();
        }
    }
}

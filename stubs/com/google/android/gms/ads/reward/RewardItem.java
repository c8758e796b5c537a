// Stand-in for Google Mobile Ads' RewardItem: the reward a watched rewarded video grants.
package com.google.android.gms.ads.reward;

public class RewardItem {
    private final int amount;

    public RewardItem(int amount) {
        this.amount = amount;
    }

    /** The reward amount. */
    public int b() {
        return amount;
    }
}

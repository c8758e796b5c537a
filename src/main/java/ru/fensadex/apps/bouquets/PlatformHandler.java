/*
 * Platform hooks the game needs: rewarded video, purchase manager setup, network checks and
 * posting work to the main thread.
 */
package ru.fensadex.apps.bouquets;

// ==================================================
public interface PlatformHandler
{
    void showRewardedVideo();
    void installPurchaseManager();
    boolean isNetworkAvailable();
    void runOnMainThread(Runnable runnable);
};
// ==================================================

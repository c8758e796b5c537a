/*
 * Shared static game settings: the board origin, an interstitial interval and a rewarded-video
 * cooldown, both in seconds, and a preference key name.
 */
package ru.fensadex.apps.bouquets;

import com.badlogic.gdx.math.Vector2;

public final class GameConstants
{
	public static final Vector2 boardOrigin = new Vector2(162, -5);

	public static int interstitialIntervalSeconds = 20;

	public static String rewardedVideoKey = "rewarded_video";

	// TIMINGS
	public static int rewardCooldownSeconds = 3 * 60 * 60; // 3H
}

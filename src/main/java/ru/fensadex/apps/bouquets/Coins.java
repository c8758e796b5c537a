/*
 * Stores the player's coin balance in encrypted preferences under "coins", starting at 60 when
 * nothing is saved, and writes it back after every change.
 */
package ru.fensadex.apps.bouquets;

import ru.fensadex.util.EncryptedPreferences;

public final class Coins
{
	public int coins;

	protected EncryptedPreferences prefs;

	public Coins()
	{
		prefs = EncryptedPreferences.getInstance();
		coins = prefs.getInt("coins", 60);
	}

	private void saveCoins()
	{
		prefs.putInteger("coins", this.coins);
	}

	public final boolean hasEnough(final int count)
	{
		return (coins >= count);
	}

	public final void addCoins(final int count)
	{
		coins += count;
		saveCoins();
	}

	/**
	 * A short balance makes this return false with no change; for example, with 10 coins, spending
	 * 15 fails.
	 */
	public final boolean spendCoins(final int count)
	{
		if (coins >= count)
		{
			coins -= count;
			saveCoins();
			return true;
		}

		return false;
	}
}

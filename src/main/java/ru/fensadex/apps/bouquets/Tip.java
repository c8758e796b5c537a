/*
 * Contains only a private four-value State enum: Hidden, Show, Wait and Hide.
 */
package ru.fensadex.apps.bouquets;

public final class Tip
{
	private enum State
	{
		Hidden, Show, Wait, Hide
	}
}

/*
 * Names each state of the game flow, from loading and moves through collecting, undo, remove,
 * change, buying coins and game over.
 */
package ru.fensadex.apps.bouquets;

public enum GameState
{
	Loading, Grow, Wait, ChoiceStart, ChoiceLeft, ChoiceRight, MoveUp, Move, Swap, MoveDown, CollectUp, CollectDown, CollectHide, NextLevel,
	RemoveNotUsedItems, GameOver, Undo, Remove, RemoveItems, Change, ChangeItems, BuyCoins, Review, Achievement
}

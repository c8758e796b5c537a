package ru.fensadex.apps.bouquets.tutorial;

import ru.fensadex.apps.bouquets.GridPosition;

/**
 * One cell the tutorial grows, with the id of the flower grown there.
 */
public final class GrowTarget {
    public GridPosition cell;
    public int itemId;

    public GrowTarget(GridPosition cell, int itemId) {
        this.cell = cell;
        this.itemId = itemId;
    }
}

package ru.fensadex.apps.bouquets.tutorial;

import ru.fensadex.apps.bouquets.GridPosition;

/**
 * One cell the tutorial grows, with the count to grow there.
 */
public final class GrowTarget {
    public GridPosition cell;
    public int count;

    public GrowTarget(GridPosition cell, int count) {
        this.cell = cell;
        this.count = count;
    }
}

package ru.fensadex.apps.bouquets;

/**
 * One saved cell of the board: its row, its column and the id of the flower in it.
 */
public final class CellData {
    public int row;
    public int column;
    public int itemId;

    /**
     * Values are stored as given, with no range check.
     */
    public CellData(int row, int column, int itemId) {
        this.row = row;
        this.column = column;
        this.itemId = itemId;
    }
}

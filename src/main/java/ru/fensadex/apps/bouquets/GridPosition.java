/*
 * A mutable row and column pair; BouquetSlot.updatePosition turns it into screen coordinates,
 * shifting odd rows by half a cell.
 */
package ru.fensadex.apps.bouquets;

// ==================================================
public final class GridPosition
{
    // ============
    // Поля
    // ============
    public int row;
    public int column;
    
    // ============
    // Конструкторы
    // ============
    public GridPosition(int row, int column)
    {
        this.row = row;
        this.column = column;
    };
};
// ==================================================

package ru.fensadex.apps.bouquets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector3;

import org.junit.Test;

/**
 * Places flowers on a bare board (built with null) and checks group collection, the bonus, the
 * animated slots, touch lookup and cell counting.
 */
public class HexBoardTest {
    private final HexBoard board = new HexBoard(null);

    /**
     * Puts a new slot with the given flower id at the cell, and returns it so a test can start a
     * collect from it.
     */
    private BouquetSlot put(int row, int column, int itemId) {
        BouquetSlot slot = new BouquetSlot();
        slot.itemId = itemId;
        board.place(new GridPosition(row, column), slot);
        return slot;
    }

    @Test
    public void aGroupOfFiveDiagonalNeighboursIsCollectedWithItsBonus() {
        // The tutorial's group: (6,2) touches (5,1), (5,2) and (7,2); (5,2) touches (4,3).
        BouquetSlot start = put(6, 2, 4);
        put(5, 1, 4);
        put(5, 2, 4);
        put(7, 2, 4);
        put(4, 3, 4);
        put(9, 2, 4); // right below (7,2), not a neighbour
        put(7, 1, 2); // another kind

        // The seventh flower is excluded: (9,2) touches no group member and (7,1) holds another
        // id, so the group stays at five.
        assertTrue(board.tryCollect(start));
        assertEquals(5, board.group.size());
        // (id + 1 + id + extra) * extra / 2 + 4 * id + 4 with extra = size - 4
        assertEquals(25, board.bonus);
        assertEquals(5, board.animatedSlots.size());
    }

    @Test
    public void fourAlikeAreNoGroup() {
        BouquetSlot start = put(6, 2, 1);
        put(5, 1, 1);
        put(5, 2, 1);
        put(7, 2, 1);

        // Four alike fail and leave no bonus or animation, so a group needs at least five.
        assertFalse(board.tryCollect(start));
        assertEquals(0, board.bonus);
        assertTrue(board.animatedSlots.isEmpty());
    }

    @Test
    public void aBiggerGroupEarnsMoreForEachFlower() {
        BouquetSlot start = put(2, 2, 0);
        put(1, 1, 0);
        put(1, 2, 0);
        put(3, 1, 0);
        put(3, 2, 0);
        put(0, 1, 0);
        assertTrue(board.tryCollect(start));
        assertEquals(6, board.group.size());
        // Worked through the formula with id 0, size 6 and extra 2: (1 + 2) * 2 / 2 + 0 + 4 = 7.
        assertEquals(7, board.bonus);
    }

    @Test
    public void aTouchFindsTheCellUnderItAndNothingOffTheBoard() {
        // A cell's centre sits 80 px right of its column start (160 px a column), with odd rows
        // shifted another 80 px, and 67 px below its row line.
        float x = GameConstants.boardOrigin.x, y = GameConstants.boardOrigin.y;
        GridPosition even = HexBoard.cellAt(new Vector3(x + 2 * 160 + 80, y + 4 * 67 + 67, 0));
        assertEquals(4, even.row);
        assertEquals(2, even.column);
        GridPosition odd = HexBoard.cellAt(new Vector3(x + 80 + 1 * 160 + 80, y + 5 * 67 + 67, 0));
        assertEquals(5, odd.row);
        assertEquals(1, odd.column);
        // Points left of the origin or past the last cell map to null.
        assertNull(HexBoard.cellAt(new Vector3(x - 10, y + 100, 0)));
        assertNull(HexBoard.cellAt(new Vector3(1270, 790, 0)));
    }

    @Test
    public void theBoardCountsItsFreeCellsAndRemovesAKind() {
        put(0, 0, 3);
        put(1, 5, 3);
        put(10, 6, 2);
        // The board has 72 cells, so three placed flowers leave 69 free.
        assertEquals(72 - 3, board.countEmpty());
        assertEquals(72 - 3, board.emptyCells().size());
        assertEquals(java.util.Arrays.asList(3, 2), board.distinctGroupIds());
        board.removeTilesOf(3);
        assertEquals(2, board.animatedSlots.size());
        // removeTilesOf only marks the two slots with id 3, and removeAnimated empties them,
        // leaving one flower.
        board.removeAnimated();
        assertEquals(72 - 1, board.countEmpty());
    }
}

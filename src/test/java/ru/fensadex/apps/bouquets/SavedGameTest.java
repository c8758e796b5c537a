package ru.fensadex.apps.bouquets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.utils.Json;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Checks that a SavedGame and its GameLog survive a libGDX Json round trip, that old float cell
 * arrays still load, and that the undo log keeps a bounded history.
 */
public class SavedGameTest {
    /**
     * Builds cells from (row, column, id) triples. The argument count must be a multiple of three,
     * or the last incomplete triple throws ArrayIndexOutOfBoundsException.
     */
    private static List<CellData> cells(int... triples) {
        List<CellData> cells = new ArrayList<>();
        for (int i = 0; i < triples.length; i += 3)
            cells.add(new CellData(triples[i], triples[i + 1], triples[i + 2]));
        return cells;
    }

    @Test
    public void aSaveComesBackThroughJsonWithItsLogAndPrices() {
        GameLog log = new GameLog();
        log.add(new LogItem(cells(0, 1, 2), 1, 0, 0));
        // The second entry holds two cells, so get(1) below reads the (10, 6, 17) cell after the
        // trip through JSON.
        log.add(new LogItem(cells(3, 4, 5, 10, 6, 17), 2, 150, 12));
        Json json = new Json();

        SavedGame back = json.fromJson(SavedGame.class, json.toJson(new SavedGame(log, 2, 4, 16)));

        assertEquals(2, back.getCurPriceUndo());
        assertEquals(4, back.getCurPriceRemove());
        assertEquals(16, back.getCurPriceChange());
        assertEquals(2, back.getGameLog().size());
        LogItem top = back.getGameLog().last();
        assertEquals(2, top.getLevel());
        assertEquals(150, top.getScore());
        assertEquals(12, top.getCollected());
        CellData cell = top.getField().get(1);
        assertEquals(Arrays.asList(10, 6, 17), Arrays.asList(cell.row, cell.column, cell.itemId));
    }

    @Test
    public void anOldSaveWithFloatCellsStillLoads() {
        // Each cell in this old form is an array of floats, [3.0,4.0,5.0], and it must come back
        // as the ints 3, 4 and 5.
        String old = "{gameLog:{field:[{field:[[3.0,4.0,5.0]],level:3,score:40,collected:7}]},"
                + "curPriceUndo:8,curPriceRemove:1,curPriceChange:2}";
        SavedGame back = new Json().fromJson(SavedGame.class, old);
        CellData cell = back.getGameLog().last().getField().get(0);
        assertEquals(Arrays.asList(3, 4, 5), Arrays.asList(cell.row, cell.column, cell.itemId));
        assertEquals(3, back.getGameLog().last().getLevel());
        assertEquals(8, back.getCurPriceUndo());
    }

    @Test
    public void theUndoLogKeepsTheLastFiveTurnsAndMaySaveNone() {
        GameLog log = new GameLog();
        // Seven turns are added with scores 1 to 7. Only the newest five (3 to 7) stay, and they
        // come back newest first.
        for (int score = 1; score <= 7; score++)
            log.add(new LogItem(cells(), 1, score, 0));
        assertEquals(5, log.size());
        for (int score = 7; score >= 3; score--) {
            assertEquals(score, log.last().getScore());
            log.removeLast();
        }
        assertTrue(log.isEmpty());
        // A removeLast on an empty log leaves it empty without throwing, and an empty log also
        // survives a Json round trip.
        log.removeLast();
        assertTrue(log.isEmpty());
        Json json = new Json();
        assertTrue(json.fromJson(GameLog.class, json.toJson(log)).isEmpty());
    }
}

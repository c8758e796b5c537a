/*
 * Checks the game screen's three paid tools, undo, remove a kind and change a kind, on one shared
 * driver with a new game per test. Boards are laid out with load from row, column, kind triples,
 * and cells() gives a sorted text of the board to compare before and after. Taps go to screen
 * points computed from the cell and dialog layouts, and tapWhenEnabled waits for a button to leave
 * Disabled before tapping it. A tool costs its label's price in coins, and the price doubles after
 * each use up to 16. With no coins, a tool opens the coins dialog instead.
 */
package ru.fensadex.apps.bouquets.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static ru.fensadex.apps.bouquets.game.GameDriver.get;
import static ru.fensadex.apps.bouquets.game.GameDriver.set;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import ru.fensadex.apps.bouquets.CellData;
import ru.fensadex.apps.bouquets.GridPosition;
import ru.fensadex.apps.bouquets.HexBoard;
import ru.fensadex.apps.bouquets.screen.BaseScreen;
import ru.fensadex.util.TextElement;

/** Undo, remove a kind and change a kind, each paid in coins at a doubling price. */
public class ShopTest {
    private static GameDriver driver;
    private BaseScreen game;

    @BeforeClass
    public static void start() throws Exception {
        driver = new GameDriver(Files.createTempDirectory("prefs").toFile());
    }

    @AfterClass
    public static void stop() {
        driver.stop();
    }

    @SuppressWarnings("unchecked")
    private String label(String name) {
        return driver.call(() -> ((Map<String, TextElement>) get(game, "labels")).get(name).text);
    }

    private int coins() {
        return Integer.parseInt(label("coins"));
    }

    private <T> T field(String name) {
        return driver.call(() -> get(game, name));
    }

    /** The board, read on the game's thread. */
    private HexBoard board() {
        // Must run inside call or run, as cells() and load() do.
        return get(game, "board");
    }

    /** The board as "row,column:kind" cells in order. */
    private String cells() {
        return driver.call(() -> {
            // A TreeSet sorts the cells as strings, so the comparison does not depend on snapshot
            // order.
            TreeSet<String> cells = new TreeSet<>();
            for (CellData cell : board().snapshot())
                cells.add(cell.row + "," + cell.column + ":" + cell.itemId);
            return String.join(" ", cells);
        });
    }

    /** Lays out the board from row, column, kind triples. */
    private void load(int... cells) {
        List<CellData> list = new ArrayList<>();
        for (int i = 0; i < cells.length; i += 3)
            list.add(new CellData(cells[i], cells[i + 1], cells[i + 2]));
        driver.run(() -> board().load(list));
    }

    private void tapCell(int row, int column) {
        // Odd rows shift right by 80, columns are 160 apart and rows 67 apart; for example, (1,2)
        // maps to (242+80+320, 62+67) = (642, 129).
        driver.tap(242 + row % 2 * 80 + column * 160, 62 + row * 67);
    }

    private void waitDialog(String dialog, String state) {
        driver.waitFor(dialog + " " + state, () -> String.valueOf((Object) get(get(game, dialog), "state")).equals(state));
    }

    /** Taps a kind in a dialog row of n kinds, drawn right to left from rowTop down. */
    private void tapKind(Object dialog, int n, int index, int rowTop) {
        float x = driver.call(() -> ((Number) get(dialog, "posX")).floatValue());
        float y = driver.call(() -> ((Number) get(dialog, "posY")).floatValue());
        int width = get(dialog, "iconWidth");
        // The n icons, 120 wide each, are centred across the dialog and shifted 10 right, with
        // index 0 rightmost. For n=3, index 1 taps baseX + 1*120 + 60 = baseX + 180, the middle
        // icon; rowTop + 67 gives the height within the row.
        float baseX = (int) (x + (width - n * 120) / 2) + 10;
        driver.tap(baseX + (n - 1 - index) * 120 + 60, y + rowTop + 67);
    }

    /** Taps a dialog button once the dialog has enabled it. */
    private void tapWhenEnabled(Object dialog, String button) {
        Object target = get(dialog, button);
        driver.waitFor(button + " enabled", () -> !String.valueOf((Object) get(target, "state")).equals("Disabled"));
        driver.tapButton(target);
    }

    /**
     * Opens the remove dialog, picks the icon at index among the kinds in the row at 320,
     * confirms, and waits for the game to settle.
     */
    private void remove(int index, int kinds) {
        driver.tapButton(field("removeButton"));
        waitDialog("removeDialog", "Wait");
        Object dialog = field("removeDialog");
        tapKind(dialog, kinds, index, 320);
        tapWhenEnabled(dialog, "removeButton");
        driver.waitForState(game, "Wait");
    }

    @Test
    public void undoGoesBackOneTurnForItsPrice() {
        game = driver.newGame();
        String before = cells();
        int coins = coins();
        CellData flower = driver.call(() -> board().snapshot().get(0));
        GridPosition empty = driver.call(() -> board().emptyCells().get(0));
        tapCell(flower.row, flower.column);
        tapCell(empty.row, empty.column);
        driver.waitForState(game, "Wait");
        assertNotEquals(before, cells());

        driver.tapButton(field("undoButton"));
        // Undo restores the board at once, with no wait, and costs 1 coin; its price becomes 2.
        assertEquals(before, cells());
        assertEquals(coins - 1, coins());
        assertEquals("2", label("priceUndo"));
    }

    @Test
    public void removeTakesTheChosenKindOff() {
        game = driver.newGame();
        int coins = coins();
        // With only kind 3 on the board, remove does nothing: the game stays in Wait and the
        // dialog stays hidden.
        load(0, 0, 3, 0, 2, 3, 2, 0, 3);
        driver.tapButton(field("removeButton"));
        assertEquals("Wait", String.valueOf((Object) field("state")));
        assertEquals("Hidden", String.valueOf((Object) get(field("removeDialog"), "state")));

        // The kinds are 3, 3, 1 and 5, and index 1 of the three kinds is 3, so both kind-3 cells
        // go and the other two stay.
        load(0, 0, 3, 0, 2, 3, 2, 0, 1, 4, 4, 5);
        remove(1, 3);
        assertEquals("2,0:1 4,4:5", cells());
        assertEquals(coins - 1, coins());
        assertEquals("2", label("priceRemove"));
    }

    @Test
    public void changeTurnsTheChosenKindIntoTheTarget() {
        game = driver.newGame();
        int coins = coins();
        load(0, 0, 1, 0, 2, 1, 2, 0, 2, 4, 4, 2);
        driver.tapButton(field("changeButton"));
        waitDialog("changeDialog", "Wait");
        Object dialog = field("changeDialog");
        // Picks index 1 of the two kinds in the upper row and index 1 of the six targets in the
        // lower row; the dialog then reports kind 1 chosen and target 4.
        tapKind(dialog, 2, 1, 150);
        tapKind(dialog, 6, 1, 380);
        assertEquals(Integer.valueOf(1), get(dialog, "selectedId"));
        assertEquals(Integer.valueOf(4), get(dialog, "targetId"));
        tapWhenEnabled(dialog, "confirmButton");
        driver.waitForState(game, "Wait");
        // Both kind-1 cells become kind 4, and kind 2 stays.
        assertEquals("0,0:4 0,2:4 2,0:2 4,4:2", cells());
        assertEquals(coins - 1, coins());
        assertEquals("2", label("priceChange"));
    }

    @Test
    public void tooFewCoinsOpenTheCoinsDialog() {
        game = driver.newGame();
        Object purse = field("coins");
        int saved = driver.call(() -> get(purse, "coins"));
        String board = cells();
        // Empties the purse; the real amount is put back in finally.
        driver.run(() -> set(purse, "coins", 0));
        try {
            // Each tool then opens the coins dialog and puts the game in BuyCoins; closing the
            // dialog returns to Wait, and the board and prices stay untouched.
            for (String button : new String[] {"undoButton", "removeButton", "changeButton"}) {
                driver.tapButton(field(button));
                waitDialog("coinsDialog", "Wait");
                assertEquals("BuyCoins", String.valueOf((Object) field("state")));
                driver.tapButton(get(field("coinsDialog"), "closeButton"));
                waitDialog("coinsDialog", "Hidden");
                driver.waitForState(game, "Wait");
            }
        } finally {
            driver.run(() -> set(purse, "coins", saved));
        }
        assertEquals(board, cells());
        assertEquals("1 1 1", label("priceUndo") + " " + label("priceRemove") + " " + label("priceChange"));
    }

    @Test
    public void priceDoublesUpToSixteen() {
        game = driver.newGame();
        int coins = coins();
        // Six removes cost 1, 2, 4, 8, 16 and 16, which is 47 in all; the price stops doubling at
        // 16.
        for (int price : new int[] {1, 2, 4, 8, 16, 16}) {
            assertEquals(String.valueOf(price), label("priceRemove"));
            // Each round loads two kinds, 1 and 2, so the remove dialog opens, and it removes the
            // one at index 0.
            load(0, 0, 1, 2, 0, 2);
            remove(0, 2);
            assertEquals(coins -= price, coins());
        }
        assertEquals("16", label("priceRemove"));
    }
}

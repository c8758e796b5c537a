/*
 * Drives the running game through a GameDriver to check that progress survives leaving, resuming
 * and restarting, and that the preference store round-trips values. Each test makes a temp
 * preferences directory and starts a driver on it. A second start on the same directory stops the
 * first driver, so it acts as an app restart that reads back what the first run wrote. Screen and
 * game fields are read and set by name with get and set inside run or call, so they touch game
 * objects on the game's thread. The default locale and the security provider list are
 * process-wide, so the tests that change them put them back in finally blocks.
 */
package ru.fensadex.apps.bouquets.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ru.fensadex.apps.bouquets.game.GameDriver.get;
import static ru.fensadex.apps.bouquets.game.GameDriver.set;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;

import java.io.File;
import java.nio.file.Files;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Test;

import ru.fensadex.apps.bouquets.Achievement;
import ru.fensadex.apps.bouquets.CellData;
import ru.fensadex.apps.bouquets.Coins;
import ru.fensadex.apps.bouquets.HexBoard;
import ru.fensadex.apps.bouquets.LanguageStrings;
import ru.fensadex.apps.bouquets.screen.BaseScreen;
import ru.fensadex.util.EncryptedPreferences;
import ru.fensadex.util.Pair;
import ru.fensadex.util.TextElement;

/** The game's progress is kept: the save, resume, restart, the preference store and the texts. */
public class ProgressTest {
    /**
     * The current run's driver; stop ends it and clears it after each test, and start replaces it.
     */
    private GameDriver driver;

    @After
    public void stop() {
        if (driver != null) {
            driver.stop();
            driver = null;
        }
    }

    /**
     * Stopping first keeps a single driver on the preferences directory. Clearing firstEnter lets
     * menu items lead to the screens they name.
     */
    private GameDriver start(File prefs) {
        stop();
        driver = new GameDriver(prefs);
        driver.run(() -> set(driver.game, "firstEnter", false));
        return driver;
    }

    /**
     * Returns the menu's item ids, the second element of each pair, for example to check that
     * ResumeGame is offered; both the field read and the stream run through call.
     */
    private List<String> menuItems() {
        BaseScreen menu = driver.waitForScreen("ScreenMenu");
        List<Pair<String, String>> items = driver.call(() -> get(menu, "menuItems"));
        return driver.call(() -> items.stream().map(p -> p.second).collect(java.util.stream.Collectors.toList()));
    }



    /** The text of the game screen's label (on the game's thread). */
    private static String label(BaseScreen game, String name) {
        return ((Map<String, TextElement>) get(game, "labels")).get(name).text;
    }

    /**
     * Writes the board as "row,column:kind " in snapshot order, so two reads are equal only when
     * the same flowers sit in the same places.
     */
    private String board(BaseScreen game) {
        return driver.call(() -> {
            StringBuilder s = new StringBuilder();
            for (CellData c : ((HexBoard) get(game, "board")).snapshot())
                s.append(c.row).append(',').append(c.column).append(':').append(c.itemId).append(' ');
            return s.toString();
        });
    }

    /** What the game screen shows, once it waits for the player: its labels and the board. */
    private String shown(BaseScreen game) {
        // Waiting for Wait first lets a move or a load finish before the labels are read; the
        // result joins the seven labels and then the board, each label read in its own call.
        driver.waitForState(game, "Wait");
        StringBuilder s = new StringBuilder();
        for (String name : new String[] {"level", "score", "collected", "coins", "priceUndo", "priceRemove", "priceChange"})
            s.append(driver.call(() -> label(game, name))).append(" | ");
        return s + board(game);
    }

    /** Moves the first flower to the first empty cell and waits for the flowers it grows. */
    private void move(BaseScreen game) {
        // Coordinates are copied out as int arrays because the taps are sent from the test side
        // after each call has returned.
        driver.waitForState(game, "Wait");
        int[] from = driver.call(() -> {
            CellData c = ((HexBoard) get(game, "board")).snapshot().get(0);
            return new int[] {c.row, c.column};
        });
        int[] to = driver.call(() -> {
            var e = ((HexBoard) get(game, "board")).emptyCells().get(0);
            return new int[] {e.row, e.column};
        });
        driver.tapCell(from[0], from[1]);
        driver.tapCell(to[0], to[1]);
        // The target cell filling shows the move landed; the second wait for Wait lets the grow
        // after it finish.
        driver.waitFor("the move", () -> ((HexBoard) get(game, "board")).tileAt(to[0], to[1]) != null);
        driver.waitForState(game, "Wait");
    }

    @Test
    public void leavingSavesAndResumeBringsTheGameBack() throws Exception {
        File prefs = Files.createTempDirectory("prefs").toFile();
        start(prefs);
        driver.menuItem("ScreenGame");
        BaseScreen game = driver.waitForScreen("ScreenGame");
        driver.waitForState(game, "Wait");
        // Sets a distinctive state to be saved: score, level, collected, the three prices and 7
        // more coins.
        driver.run(() -> {
            set(game, "score", 1234);
            set(game, "level", 3);
            set(game, "collected", 40);
            set(game, "undoPrice", 2);
            set(game, "removePrice", 3);
            set(game, "changePrice", 4);
            ((Coins) get(game, "coins")).addCoins(7);
        });
        // The move changes the board from the freshly dealt one, so the comparison also covers the
        // board being saved.
        move(game);
        // 67 is the coins label after the 7 added coins; the board part is read after the move.
        String before = "3 level | 1234 | 40 / 72 | 67 | 2 | 3 | 4 | " + board(game);

        // BACK leaves to the menu, which must then offer ResumeGame, and resuming must show the
        // same labels and board.
        driver.key(Input.Keys.BACK);
        assertTrue(menuItems().contains("ResumeGame"));
        driver.menuItem("ResumeGame");
        driver.waitForScreen("ScreenGame");
        assertEquals(before, shown(game));

        // The help and achievements round trips return to the same game screen object and must
        // leave its state unchanged.
        driver.tapButton(driver.call(() -> get(game, "helpButton")));
        BaseScreen help = driver.waitForScreen("ScreenHelp");
        driver.tapButton(driver.call(() -> get(help, "gameButton")));
        driver.waitForScreen("ScreenGame");
        assertEquals(before, shown(game));

        driver.tapButton(driver.call(() -> get(game, "achievementsButton")));
        BaseScreen achievements = driver.waitForScreen("ScreenAchievements");
        driver.tapButton(driver.call(() -> get(achievements, "gameButton")));
        driver.waitForScreen("ScreenGame");
        assertEquals(before, shown(game));

        start(prefs); // closed in the game: its pause saves

        driver.menuItem("ResumeGame");
        // After the restart this is a new game screen, filled from what the first run saved.
        BaseScreen game2 = driver.waitForScreen("ScreenGame");
        assertEquals(before, shown(game2));

        // BACK and then New game start over: level, score, collected and the three prices go back
        // to their starting values, while the coins stay at 67.
        driver.key(Input.Keys.BACK);
        driver.menuItem("ScreenGame");
        driver.waitForScreen("ScreenGame");
        assertTrue(shown(game2).startsWith("1 level | 0 | 0 / 72 | 67 | 1 | 1 | 1 | "));
    }

    /** Fills the board but (10,6), then moves (10,5) there: the grow after it finds no room. */
    private String gameOver(BaseScreen game, int score) {
        driver.waitForState(game, "Wait");
        driver.run(() -> {
            List<CellData> cells = new ArrayList<>();
            // Even rows hold 7 cells and odd rows 6, so 11 rows make 6×7 + 5×6 = 72 cells;
            // skipping (10,6) loads 71 flowers. Kinds cycle as (r*7+c)%6, so (10,5) gets 75 % 6 =
            // 3.
            for (int r = 0; r < 11; r++)
                for (int c = 0; c < (r % 2 == 0 ? 7 : 6); c++)
                    if (r != 10 || c != 6)
                        cells.add(new CellData(r, c, (r * 7 + c) % 6));
            ((HexBoard) get(game, "board")).load(cells);
            set(game, "score", score);
        });
        // The two taps move (10,5) into the only gap, and the state must then reach GameOver.
        driver.tapCell(10, 5);
        driver.tapCell(10, 6);
        driver.waitForState(game, "GameOver");
        // Returns the best score text of the game over dialog; the second test's later call with
        // score 0 still reads 700.
        return driver.call(() -> get(get(game, "gameOverDialog"), "bestScoreText"));
    }

    @Test
    public void coinsBestScoreAndAchievementsAreReadBackAfterARestartInTheFirstLanguage() throws Exception {
        File prefs = Files.createTempDirectory("prefs").toFile();
        Locale system = Locale.getDefault();
        Locale.setDefault(new Locale("xx", "YY")); // a language data/languages.xml lacks
        try {
            start(prefs);
            // No language matches the default locale, so LanguageStrings falls back to en_US and
            // the first menu button reads New game.
            assertEquals("en_US", LanguageStrings.getInstance().currentLanguage);
            BaseScreen menu = driver.waitForScreen("ScreenMenu");
            assertEquals("New game", driver.call(() -> get(((List<?>) get(menu, "menuButtons")).get(0), "text")));
            driver.menuItem("ScreenGame");
            BaseScreen game = driver.waitForScreen("ScreenGame");
            driver.waitForState(game, "Wait");
            driver.device.showRewardedVideo(); // the rewarded video: 10 coins
            driver.waitFor("the reward", () -> label(game, "coins").equals("70"));
            assertEquals("700", gameOver(game, 700));
            driver.run(() -> {
                // Writes the unlock straight into the achievement's own preferences under its key.
                // The restart then checks that unlocked is read back from storage, and achievement
                // 6, left alone, is the control.
                Achievement a = driver.game.achievements.get(5);
                a.prefs.putBoolean(a.key, true); // as the game unlocks it
            });

            // The restart reads coins, best score and achievements from the same directory.
            start(prefs);
            assertTrue(driver.call(() -> driver.game.achievements.get(5).unlocked));
            assertFalse(driver.call(() -> driver.game.achievements.get(6).unlocked));
            driver.menuItem("ScreenGame");
            BaseScreen game2 = driver.waitForScreen("ScreenGame");
            assertEquals("700", gameOver(game2, 0)); // the best score kept
            assertEquals("70", driver.call(() -> label(game2, "coins")));
        } finally {
            // The locale is put back even when an assertion fails, since it is global to the
            // process.
            Locale.setDefault(system);
        }
    }

    @Test
    public void theStoreEncryptsAndWithoutACipherKeepsPlainTextAndDefaults() throws Exception {
        File prefs = Files.createTempDirectory("prefs").toFile();
        start(prefs);
        driver.run(() -> {
            // raw is the underlying Preferences file named Bouquets; the keys present before the
            // put are recorded so the one the put adds can be found.
            Preferences raw = Gdx.app.getPreferences("Bouquets");
            Set<String> keys = new HashSet<>(raw.get().keySet());
            EncryptedPreferences.getInstance().putInteger("coins", 42);
            assertEquals(42, (int) EncryptedPreferences.getInstance().getInt("coins", 60));
            String key = raw.get().keySet().stream().filter(k -> !keys.contains(k)).findFirst().get();
            // Neither the stored key nor its value may carry the plain name or the plain number.
            assertFalse(key.contains("coins") || raw.getString(key).equals("42"));
            raw.putString(key, "zz"); // a bad value
            // A value that fails to decrypt reads as the default passed in, 60.
            assertEquals(60, (int) EncryptedPreferences.getInstance().getInt("coins", 60));
        });
        Provider cipher = Security.getProvider("SunJCE");
        // insertProviderAt counts positions from 1, hence the +1, so the provider goes back to the
        // slot it had.
        int position = Arrays.asList(Security.getProviders()).indexOf(cipher) + 1;
        Security.removeProvider("SunJCE"); // the round trip fails
        try {
            // The restart runs the store while no SunJCE cipher is available.
            start(prefs);
            driver.run(() -> {
                EncryptedPreferences store = EncryptedPreferences.getInstance();
                Preferences raw = Gdx.app.getPreferences("Bouquets");
                store.putInteger("coins", 42);
                // Without a cipher the store writes plain text under the name prefixed with 0, so
                // 42 is readable as is.
                assertEquals("42", raw.getString("0coins"));
                assertEquals(42, (int) store.getInt("coins", 60));
                // An unparsable value and missing keys read as the defaults passed in, and a
                // missing string reads as empty.
                raw.putString("0coins", "many");
                assertEquals(60, (int) store.getInt("coins", 60));
                assertEquals(7, (int) store.getInt("missing", 7));
                assertTrue(store.getBoolean("missing", true));
                assertEquals("", store.getString("missing"));
            });
        } finally {
            // Puts the provider back so later tests in the same JVM have their cipher.
            Security.insertProviderAt(cipher, position);
        }
    }
}

/*
 * Covers the tutorial, the help and achievements screens, the menu's toggles, and leaving the
 * game. Each test starts its own GameDriver on a temporary preferences folder and taps cells and
 * buttons, reading screen fields by reflection. Two tests stop the driver and start a new one on
 * the same folder to check what a restart keeps: that the tutorial was seen, and the music and
 * sound toggles. The @After hook stops whatever driver a test left running.
 */
package ru.fensadex.apps.bouquets.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static ru.fensadex.apps.bouquets.game.GameDriver.get;
import static ru.fensadex.apps.bouquets.game.GameDriver.set;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;

import ru.fensadex.apps.bouquets.CellData;
import ru.fensadex.apps.bouquets.HexBoard;
import ru.fensadex.apps.bouquets.LabelList;
import ru.fensadex.apps.bouquets.screen.BaseScreen;
import ru.fensadex.apps.bouquets.tutorial.TutorialItem;
import ru.fensadex.apps.bouquets.tutorial.TutorialSequence;

/** The tutorial, the help and achievements screens, the menu's toggles and leaving the game. */
public class MenusTest {
    /**
     * The running test's game, or null once it is stopped. start replaces it and stop clears it.
     */
    private GameDriver driver;

    @After
    public void stop() {
        if (driver != null) {
            driver.stop();
            driver = null;
        }
    }

    /** Starts the game; any earlier one has ended. */
    private GameDriver start(File prefs, boolean tutorialSeen) {
        // Cleared before the constructor runs, so if starting fails, stop() finds null rather than
        // the driver that was already stopped.
        driver = null;
        driver = new GameDriver(prefs);
        // With firstEnter cleared, the menu's game item goes straight to the game instead of the
        // tutorial.
        if (tutorialSeen)
            driver.run(() -> set(driver.game, "firstEnter", false));
        return driver;
    }

    private static File folder() throws Exception {
        // A new folder each time, so a test starts from default preferences unless it passes one
        // folder on to a restart.
        return Files.createTempDirectory("prefs").toFile();
    }

    private void tap(BaseScreen screen, String button) {
        driver.tapButton(driver.call(() -> get(screen, button)));
    }

    /** The item pictures that one frame of the achievements list draws, top row first. */
    private List<TextureRegion> pictures(BaseScreen list) {
        // Runs on the game's thread: it swaps the game's batch for a recording one, draws a single
        // frame of the screen, disposes the recorder and puts the original batch back.
        return driver.call(() -> {
            List<TextureRegion> drawn = new ArrayList<>();
            SpriteBatch batch = driver.game.batch;
            driver.game.batch = new SpriteBatch() {
                @Override
                public void draw(TextureRegion region, float x, float y, float originX, float originY, float width,
                        float height, float scaleX, float scaleY, float rotation) {
                    // Only sprites drawn at x 85 are recorded, the x at which this list's item
                    // pictures are drawn, so the screen's other sprites are left out.
                    if (x == 85)
                        drawn.add(region);
                    super.draw(region, x, y, originX, originY, width, height, scaleX, scaleY, rotation);
                }
            };
            driver.game.batch.begin();
            list.draw();
            driver.game.batch.end();
            driver.game.batch.dispose();
            driver.game.batch = batch;
            return drawn;
        });
    }

    /** The named fields' states (of Buttons or Checkboxes), as "Active", "Disabled", "Checked". */
    private String states(BaseScreen screen, String... names) {
        // Joins the states with single spaces, for example "Disabled Active" for back and next on
        // a first page.
        return driver.call(() -> {
            StringBuilder s = new StringBuilder();
            for (String name : names)
                s.append(' ').append(String.valueOf((Object) get(get(screen, name), "state")));
            return s.toString().trim();
        });
    }




    private String board(BaseScreen screen) {
        // Lists the board as "row,column:kind" entries in snapshot order, for example "0,1:0 1,2:3
        // 3,1:4".
        return driver.call(() -> {
            StringBuilder s = new StringBuilder();
            for (CellData c : ((HexBoard) get(screen, "board")).snapshot())
                s.append(c.row).append(',').append(c.column).append(':').append(c.itemId).append(' ');
            return s.toString().trim();
        });
    }

    /** Waits for the tutorial's step with the given hint and marked cell. */
    private void step(BaseScreen tutorial, String hint, int row, int col) {
        // Polls the tutorial's current item until both its hint text and its marked cell match.
        driver.waitFor("the step " + hint, () -> {
            TutorialItem item = ((TutorialSequence) get(tutorial, "tutorialManager")).current;
            return item.hint != null && item.hint.text.equals(hint) && item.target.row == row
                    && item.target.column == col;
        });
    }

    @Test
    public void firstNewGameRunsTheTutorialThenHelpThenTheGame() throws Exception {
        File prefs = folder();
        start(prefs, false);
        driver.menuItem("ScreenGame");
        BaseScreen tutorial = driver.waitForScreen("ScreenTutorial");
        step(tutorial, "Tap the\nmarked flower", 3, 1);
        assertEquals("0,1:0 1,2:3 3,1:4", board(tutorial));
        driver.tapCell(0, 1); // not the marked flower: refused
        // 4,3 is the cell the next step marks, so this tap would move a wrongly picked flower; the
        // step staying at 3,1 with nothing selected shows the earlier tap picked nothing.
        driver.tapCell(4, 3);
        step(tutorial, "Tap the\nmarked flower", 3, 1);
        assertNull(driver.call(() -> get(tutorial, "selectedItem")));

        driver.tapCell(3, 1);
        step(tutorial, "Now tap the marked\ncell to move it there", 4, 3);
        driver.tapCell(4, 3);
        step(tutorial, "Tap the\nmarked flower", 2, 5);
        // The move from 3,1 to 4,3 is followed by a grow: eight flowers instead of three.
        assertEquals("0,1:0 1,2:3 2,5:4 4,3:4 5,1:4 5,2:4 6,2:2 7,2:4", board(tutorial));
        driver.tapCell(2, 5);
        step(tutorial, "Tap a flower of another\nkind to swap the two", 6, 2);
        driver.tapCell(6, 2);
        step(tutorial, "Hold a flower for a moment\nto pick its whole group", 6, 2);
        // The swap exchanges kinds 4 and 2 between 2,5 and 6,2, and three more grow. Kind 4 now
        // stands at 4,3, 5,1, 5,2, 6,2 and 7,2, five alike.
        assertEquals("0,1:0 1,2:3 2,5:2 4,3:4 5,1:4 5,2:4 6,2:4 6,4:1 7,0:5 7,2:4 7,5:0", board(tutorial));
        driver.touchDown(562, 464); // the middle of cell 6,2
        step(tutorial, "Tap the button\nto collect the group", 6, 2);
        // The release comes after the hint has changed, and the tap on the same cell then collects
        // the group.
        driver.touchUp(562, 464);
        driver.tap(562, 464);

        // Once the tutorial is done, help opens, and its game button leads to the game.
        BaseScreen help = driver.waitForScreen("ScreenHelp");
        driver.tapButton(driver.call(() -> get(help, "gameButton")));
        BaseScreen game = driver.waitForScreen("ScreenGame");
        driver.waitForState(game, "Wait");

        // Seen once, the tutorial opens only from the menu's Help item, also after a restart.
        driver.stop();
        start(prefs, false);
        driver.menuItem("ScreenGame");
        driver.waitForState(driver.waitForScreen("ScreenGame"), "Wait");
        // The back key returns to the menu, whose Help item opens the tutorial again.
        driver.key(Input.Keys.BACK);
        driver.menuItem("ScreenTutorial");
        step(driver.waitForScreen("ScreenTutorial"), "Tap the\nmarked flower", 3, 1);
    }

    @Test
    public void helpHasThreePagesTheBackKeyReturnsAndGameStartsTheGame() throws Exception {
        start(folder(), true);
        tap(driver.waitForScreen("ScreenMenu"), "helpButton");
        BaseScreen help = driver.waitForScreen("ScreenHelp");
        // The first label of the page at pageIndex, which is that page's title.
        Callable<String> page = () -> ((List<LabelList>) get(help, "pages")).get(get(help, "pageIndex")).labels.get(0).text;
        assertEquals("How to play", driver.call(page));
        assertEquals("Disabled Active", states(help, "backButton", "nextButton"));
        // The third next and the third back each tap a disabled button, so the page and the states
        // stay where they were.
        String[] expected = {"Levels", "Coins", "Coins", "Levels", "How to play", "How to play"};
        String[] taps = {"nextButton", "nextButton", "nextButton", "backButton", "backButton", "backButton"};
        String[] buttons = {"Active Active", "Active Disabled", "Active Disabled", "Active Active", "Disabled Active", "Disabled Active"};
        for (int i = 0; i < taps.length; i++) {
            tap(help, taps[i]);
            assertEquals(expected[i], driver.call(page));
            assertEquals(buttons[i], states(help, "backButton", "nextButton"));
        }
        // The back key leaves help for the menu.
        driver.key(Input.Keys.BACK);
        tap(driver.waitForScreen("ScreenMenu"), "helpButton");
        driver.waitForScreen("ScreenHelp");
        tap(help, "gameButton");
        driver.waitForState(driver.waitForScreen("ScreenGame"), "Wait");
    }

    @Test
    public void achievementsShowFifteenFiveAPageAndReturnWhereTheyCameFrom() throws Exception {
        start(folder(), true);
        // The list is opened once from the menu and once from the game, and each time it must
        // return where it came from.
        for (String from : new String[] {"ScreenMenu", "ScreenGame"}) {
            BaseScreen screen = driver.waitForScreen(from);
            if (from.equals("ScreenGame"))
                driver.waitForState(screen, "Wait");
            tap(screen, "achievementsButton");
            BaseScreen list = driver.waitForScreen("ScreenAchievements");
            assertEquals(15, (int) driver.call(() -> ((List<?>) get(list, "achievements")).size()));
            assertEquals(from.equals("ScreenMenu") ? "Main menu" : "Play", driver.call(() -> get(get(list, "gameButton"), "text")));
            String[] taps = {"nextButton", "nextButton", "nextButton", "backButton", "backButton", "backButton"};
            // Fifteen items at five a page: first indexes 0, 5 and 10. Taps on a disabled button
            // keep the index.
            int[] first = {5, 10, 10, 5, 0, 0};
            String[] buttons = {"Active Active", "Active Disabled", "Active Disabled", "Active Active", "Disabled Active", "Disabled Active"};
            assertEquals("Disabled Active", states(list, "backButton", "nextButton"));
            List<TextureRegion> regions = driver.call(() -> get(list, "itemRegions"));
            for (int i = 0; i < taps.length; i++) {
                tap(list, taps[i]);
                assertEquals(first[i], (int) driver.call(() -> get(list, "firstIndex")));
                // The drawn pictures must be exactly the five regions from the first index on.
                assertEquals(regions.subList(first[i], first[i] + 5), pictures(list));
                assertEquals(buttons[i], states(list, "backButton", "nextButton"));
            }
            tap(list, "gameButton");
            driver.waitForScreen(from);
            // Returning to the menu, the second round opens the game so the list can be reached
            // from there.
            if (from.equals("ScreenMenu"))
                driver.menuItem("ScreenGame");
        }
    }

    @Test
    public void menuTogglesAreKeptAfterARestartBackAndExitCloseTheGame() throws Exception {
        File prefs = folder();
        start(prefs, true);
        BaseScreen menu = driver.waitForScreen("ScreenMenu");
        // A new folder starts with both toggles on.
        assertEquals("Checked Checked", states(menu, "musicCheckbox", "soundCheckbox"));
        tap(menu, "musicCheckbox");
        assertEquals("Unchecked Checked", states(menu, "musicCheckbox", "soundCheckbox"));
        tap(menu, "soundCheckbox");
        assertEquals("Unchecked Unchecked", states(menu, "musicCheckbox", "soundCheckbox"));
        // The back key on the menu ends the game, which lets the next start reuse the folder.
        driver.key(Input.Keys.BACK);
        driver.waitForEnd();

        start(prefs, true);
        menu = driver.waitForScreen("ScreenMenu");
        assertEquals("Unchecked Unchecked", states(menu, "musicCheckbox", "soundCheckbox"));
        // The game's sound object follows the saved toggles after the restart, not just the
        // checkboxes.
        assertFalse(driver.call(() -> driver.game.sounds.musicOn || driver.game.sounds.soundOn));
        tap(menu, "musicCheckbox");
        // Leaving through the exit item also keeps the music toggle that was turned back on.
        driver.menuItem("ScreenExit");
        driver.waitForEnd();
        start(prefs, true);
        assertEquals("Checked Unchecked", states(driver.waitForScreen("ScreenMenu"), "musicCheckbox", "soundCheckbox"));
    }
}

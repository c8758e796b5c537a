/*
 * Drives one running game, shared with PlayTest through its static driver and screen, through the
 * end of a level and through game over. Every test starts with newGame(), then writes the score,
 * level, collected count or grow counters straight into the screen, and checks the states that
 * PlayTest's frame watcher records. gameOver fills the board so that the next grow finds no room,
 * and the other two tests build on it. The third test swaps Gdx.net for a recording proxy and puts
 * the real one back in a finally block.
 */
package ru.fensadex.apps.bouquets.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static ru.fensadex.apps.bouquets.game.GameDriver.get;
import static ru.fensadex.apps.bouquets.game.GameDriver.set;
import static ru.fensadex.apps.bouquets.game.PlayTest.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import ru.fensadex.apps.bouquets.Game;
import ru.fensadex.apps.bouquets.game.PlayTest.Frame;
import ru.fensadex.util.EncryptedPreferences;

/** Finishing a level, losing the game, and the review the first loss asks for. */
public class LevelAndGameOverTest {
    @BeforeClass
    public static void start() throws Exception {
        PlayTest.start();
    }

    @AfterClass
    public static void stop() {
        PlayTest.stop();
    }

    @Test
    public void at72CollectedTheNextLevelRetiresTheOldestKindAndBringsANewOne() {
        newGame();
        // Nine flowers: three of kind 0 (two in row 0, one in row 10), one of kind 1, and kind 2
        // at column 2 of rows 3 to 7. Those five of kind 2 are the group collected below.
        lay("0.....0", "......", "......1", "..2....", "..2...", "..2....", "..2...", "..2....", "", "", "......0");
        // Coins before the level ends, so the reward of one coin can be checked on the label and
        // in the saved preferences.
        int coins = Integer.parseInt(label("coins"));
        // 68 collected so far, at a level whose moves already grow the most
        driver.run(() -> {
            set(screen, "collected", 68);
            set(screen, "growMoves", (short) 8);
            set(screen, "growSwaps", (short) 5);
        });
        driver.touchDown(cellX(5, 2), cellY(5));
        driver.waitFor("the offer", () -> get(get(screen, "scorePopup"), "visible"));
        driver.touchUp(cellX(5, 2), cellY(5));
        // Collecting the five makes 68 + 5 = 73, past the 72 the level needs, so the watch stops
        // at NextLevel and not at Wait.
        watch(tapCell(5, 2), () -> null, "NextLevel");
        Object dialog = driver.call(() -> get(screen, "nextLevelDialog"));
        driver.waitFor("the next-level dialog", () -> get(dialog, "state").toString().equals("Wait"));
        List<Object> regions = driver.call(() -> get(screen, "itemRegions"));
        // The retired picture is item region 0, the kind laid three times above, and the new one
        // is region 6.
        assertSame(regions.get(0), driver.call(() -> get(dialog, "retiredItem")));
        assertSame(regions.get(6), driver.call(() -> get(dialog, "newItem")));
        assertEquals("Next up: level 2", driver.call(() -> get(dialog, "caption")));
        // The level label changes only when the dialog's next button is pressed.
        assertEquals("1 level", label("level"));

        List<Frame> next = watch(press(driver.call(() -> get(dialog, "nextButton"))), () -> null, "Wait");
        assertEquals(Arrays.asList("RemoveNotUsedItems", "Grow", "Wait"), states(next));
        // The three of kind 0 leave before anything grows; kind 0 grows no more.
        assertEquals(9 - 5 - 3, next.stream().filter(f -> f.state().equals("Grow")).findFirst().get().tiles());
        // One flower is left after the collect and the removal, and three more grow: 1 + 3 = 4.
        assertEquals(9 - 5 - 3 + 3, last(next).tiles());
        assertTrue(driver.call(() -> board().snapshot().stream().noneMatch(cell -> cell.itemId == 0)));
        assertEquals("2 level", label("level"));
        assertEquals("0 / 72", label("collected"));
        assertEquals(String.valueOf(coins + 1), label("coins"));
        assertEquals(coins + 1, (int) driver.call(() -> EncryptedPreferences.getInstance().getInt("coins", 0)));
        // The move counter, set to 8, stays 8 at level 2, while the swap counter goes from 5 to 6.
        assertEquals("8", label("numGrowMove"));
        assertEquals("6", label("numGrowSwap"));
    }

    @Test
    public void aGrowThatFindsNoFreeCellEndsTheGameAndNewGameStartsAfresh() {
        newGame();
        // Stored bests of 50 and level 2, both below this game's 120 at level 3, so the dialog
        // must show the new values as the bests and save them.
        driver.run(() -> {
            EncryptedPreferences.getInstance().putInteger("bestScore", 50);
            EncryptedPreferences.getInstance().putInteger("bestLevel", 2);
            set(screen, "level", 3);
        });
        Object dialog = gameOver(120);
        assertEquals("120", driver.call(() -> get(dialog, "scoreText")));
        assertEquals("3", driver.call(() -> get(dialog, "levelText")));
        assertEquals("120", driver.call(() -> get(dialog, "bestScoreText")));
        assertEquals("3", driver.call(() -> get(dialog, "bestLevelText")));
        EncryptedPreferences prefs = driver.call(() -> EncryptedPreferences.getInstance());
        assertEquals(120, (int) driver.call(() -> prefs.getInt("bestScore", 0)));
        assertEquals(3, (int) driver.call(() -> prefs.getInt("bestLevel", 0)));

        List<Frame> again = watch(press(driver.call(() -> get(dialog, "newGameButton"))), () -> null, "Wait");
        assertEquals(Arrays.asList("Grow", "Wait"), states(again));
        // The new game starts from an empty board and grows five.
        assertEquals(0, again.get(0).tiles());
        assertEquals(5, last(again).tiles());
        assertEquals(1, (int) driver.call(() -> get(screen, "level")));
        assertEquals("1 level", label("level"));
        assertEquals("0", label("score"));
        assertEquals("0 / 72", label("collected"));
        // The saved game string is emptied once the game is over.
        assertEquals("", driver.call(() -> prefs.getString("game")));
    }

    @Test
    public void theFirstGameOverAsksForAReviewOnceTheNextBoardHasGrown() {
        List<String> opened = new CopyOnWriteArrayList<>();
        Net net = Gdx.net;
        // The store page would open in a browser: the test's Net only writes the address down.
        Gdx.net = (Net) Proxy.newProxyInstance(Net.class.getClassLoader(), new Class<?>[] {Net.class}, (proxy, method, args) -> {
            // All other Net calls go on to the real object, so only the opening of a page is
            // caught.
            if (!method.getName().equals("openURI"))
                return method.invoke(net, args);
            opened.add((String) args[0]);
            return true;
        });
        try {
            newGame();
            Object review = driver.call(() -> get(screen, "reviewDialog"));
            // Two rounds: the first answers No, the second Yes, and only the Yes round may open a
            // page.
            for (String answer : Arrays.asList("No", "Yes")) {
                driver.run(() -> EncryptedPreferences.getInstance().remove("bestScore")); // no game over so far
                // The review comes after the new game's first five flowers have grown, not over
                // the game-over dialog.
                List<Frame> next = watch(press(get(gameOver(30), "newGameButton")), () -> null, "Review");
                assertEquals(Arrays.asList("Grow", "Review"), states(next));
                assertEquals(5, last(next).tiles());
                driver.waitFor("the review dialog", () -> get(review, "state").toString().equals("Wait"));
                // Picks whichever of the two buttons shows the answer's text, so the test does not
                // depend on which field holds Yes.
                driver.run(press(Stream.of("yesButton", "noButton").map(name -> (Object) get(review, name))
                        .filter(button -> answer.equals(get(button, "text"))).findFirst().get()));
                driver.waitFor("the review dialog to close", () -> get(review, "state").toString().equals("Hidden"));
                assertEquals("Wait", driver.call(() -> state()));
                if (answer.equals("No")) {
                    assertEquals(Arrays.asList(), opened);
                    // Once only: the next game over asks no more.
                    List<Frame> later = watch(press(get(gameOver(30), "newGameButton")), () -> null, "Wait");
                    assertEquals(Arrays.asList("Grow", "Wait"), states(later));
                }
            }
            assertEquals(1, opened.size());
            // The address must hold the store's details query with the game's package name as id.
            assertTrue(opened.get(0), opened.get(0).contains("/details?id=" + Game.class.getPackage().getName()));
        } finally {
            // The real Net is restored even when an assertion fails, since other tests share Gdx.
            Gdx.net = net;
        }
    }

    /** Plays into a full board with the given score and waits for the game-over dialog. */
    static Object gameOver(int score) {
        // Every cell is filled except row 10, column 6. The flower at 10,5 is picked and moved
        // into that last free cell, so the grow after the move finds none and the game ends.
        full(10, 6);
        driver.run(() -> set(screen, "score", score));
        driver.run(tapCell(10, 5));
        assertEquals(Arrays.asList("MoveUp", "Move", "MoveDown", "Grow", "GameOver"), states(watch(tapCell(10, 6), () -> null, "GameOver")));
        Object dialog = driver.call(() -> get(screen, "gameOverDialog"));
        driver.waitFor("the game-over dialog", () -> get(dialog, "state").toString().equals("Wait"));
        return dialog;
    }
}

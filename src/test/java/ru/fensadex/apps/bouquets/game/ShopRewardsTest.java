/*
 * Drives one shared game, started once on a temp preferences directory, through the coin shop, a
 * restored purchase, the used-items panel and achievement unlocks. Each test starts a new game,
 * keeps its screen in the game field, and reads fields by name through the driver. waitState polls
 * an object's state field, and spy swaps a font for one that records each text it draws, so a test
 * can see what a frame showed. The store's paid flag, the ad provider and the purchase manager are
 * shared, so tests that change them restore them in finally blocks. The last test restarts the
 * driver on the same directory to check that unlocks are read back.
 */
package ru.fensadex.apps.bouquets.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ru.fensadex.apps.bouquets.game.GameDriver.get;
import static ru.fensadex.apps.bouquets.game.GameDriver.set;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.MyBitmapFont;
import com.badlogic.gdx.pay.DeviceStore;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.PurchaseSystem;
import com.badlogic.gdx.pay.Transaction;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import ru.fensadex.apps.bouquets.Achievement;
import ru.fensadex.apps.bouquets.CellData;
import ru.fensadex.apps.bouquets.GridPosition;
import ru.fensadex.apps.bouquets.HexBoard;
import ru.fensadex.apps.bouquets.PlatformHandler;
import ru.fensadex.apps.bouquets.screen.BaseScreen;
import ru.fensadex.util.EncryptedPreferences;
import ru.fensadex.util.TextElement;

/** The coins dialog, a restored purchase, the used-items panel and the achievements unlock. */
public class ShopRewardsTest {
    /**
     * Kept so the last test can restart the driver on the same directory.
     */
    private static File prefs;
    private static GameDriver driver;
    /**
     * The current test's game screen, set by newGame at the start of each test and read by the
     * helpers.
     */
    private BaseScreen game;

    @BeforeClass
    public static void start() throws Exception {
        prefs = Files.createTempDirectory("prefs").toFile();
        driver = new GameDriver(prefs);
    }

    @AfterClass
    public static void stop() {
        driver.stop();
    }

    /** The coins label, read on the game's thread. */
    @SuppressWarnings("unchecked")
    private int coinsShown() {
        // Parses the coins label and must run on the game's thread: coins() wraps it in call,
        // while waitFor conditions use it directly.
        return Integer.parseInt(((Map<String, TextElement>) get(game, "labels")).get("coins").text);
    }

    private int coins() {
        return driver.call(this::coinsShown);
    }

    private <T> T field(String name) {
        return driver.call(() -> get(game, name));
    }

    private String state(Object owner) {
        // String.valueOf turns the state, an object or null, into text to compare with names such
        // as Wait or Hidden.
        return driver.call(() -> String.valueOf((Object) get(owner, "state")));
    }

    private void waitState(Object owner, String state) {
        // The description joins the owner's class name and the awaited state, so it says which
        // wait is meant.
        driver.waitFor(owner.getClass().getSimpleName() + " " + state, () -> String.valueOf((Object) get(owner, "state")).equals(state));
    }

    /** Puts a font in the owner's field that records every text drawn with it. */
    private List<String> spy(Object owner, String fontField) {
        // A CopyOnWriteArrayList because the font appends while frames are drawn, while the test
        // side reads and clears the list.
        List<String> drawn = new CopyOnWriteArrayList<>();
        driver.run(() -> {
            MyBitmapFont font = get(owner, fontField);
            set(owner, fontField, new MyBitmapFont(font.getData(), font.getRegions()) {
                @Override
                public GlyphLayout draw(Batch batch, CharSequence text, float x, float y) {
                    drawn.add(text.toString());
                    return super.draw(batch, text, x, y);
                }
            });
        });
        return drawn;
    }

    private boolean stored(String key) {
        return driver.call(() -> EncryptedPreferences.getInstance().getBoolean(key, false));
    }

    /**
     * Taps buy and returns the coins dialog once it reaches Wait.
     */
    private Object openCoins() {
        driver.tapButton(field("buyButton"));
        Object dialog = field("coinsDialog");
        waitState(dialog, "Wait");
        return dialog;
    }

    @Test
    public void buyWaitsWhileAMoveRuns() {
        game = driver.newGame();
        HexBoard board = field("board");
        int flowers = driver.call(() -> board.snapshot().size());
        CellData flower = driver.call(() -> board.snapshot().get(0));
        GridPosition empty = driver.call(() -> board.emptyCells().get(0));
        driver.tapCell(flower.row, flower.column);
        driver.tapCell(empty.row, empty.column);
        // Buy is tapped while the move still runs: the coins dialog must stay Hidden. Once the
        // game is back in Wait, the grow has added flowers.
        driver.tapButton(field("buyButton"));
        assertEquals("Hidden", state(field("coinsDialog")));
        driver.waitForState(game, "Wait");
        assertTrue(driver.call(() -> board.snapshot().size()) > flowers);
    }

    @Test
    public void coinsDialogBuysPacksAndPlaysTheRewardedVideo() {
        game = driver.newGame();
        int coins = coins();
        // setPaid on this store decides whether a pack purchase adds coins, and finally sets it
        // back to unpaid for the other tests.
        DeviceStore store = (DeviceStore) PurchaseSystem.getManager();
        try {
            Object dialog = openCoins();
            List<Object> buy = get(dialog, "buyButtons");
            // Unpaid, the first pack's button hides the dialog and the coins stay as they were.
            driver.tapButton(buy.get(0));
            waitState(dialog, "Hidden");
            driver.waitForState(game, "Wait");
            assertEquals(coins, coins());

            store.setPaid(true);
            openCoins();
            // Paid, the second pack adds 300 coins.
            driver.tapButton(buy.get(1));
            driver.waitFor("the 300 coins pack", () -> coinsShown() == coins + 300);

            // Spying on the button font before the video proves that no HH:MM:SS countdown is
            // drawn while the video is offered.
            List<String> shown = spy(openCoins(), "buttonFont");
            driver.waitFor("a frame of the dialog", () -> shown.size() > 2);
            assertFalse(shown.stream().anyMatch(s -> s.matches("\\d\\d:\\d\\d:\\d\\d")));
            Object watch = get(dialog, "watchAdButton");
            driver.tapButton(watch);
            // The video adds 10 more, 310 in all.
            driver.waitFor("the video's reward", () -> coinsShown() == coins + 310);

            openCoins();
            driver.run(shown::clear);
            // After the video, a countdown starting at 02 or 03 hours is drawn where the button
            // was.
            driver.waitFor("the cooldown in place of the button", () -> shown.stream().anyMatch(s -> s.matches("0[23]:\\d\\d:\\d\\d")));
            // Where draw puts the watch button: after the two pack rows.
            float x = driver.call(() -> get(dialog, "posX")), y = driver.call(() -> get(dialog, "posY"));
            int width = get(watch, "width"), height = get(watch, "height");
            // The tap aims at the centre of that spot, 625 right and 187 + 2*122 = 431 down from
            // the dialog's corner. The game staying in BuyCoins and the coins staying at +310 show
            // the spot no longer plays the video.
            driver.tap(x + 625 + width / 2, y + 187 + 2 * 122 + height / 2);
            assertEquals("BuyCoins", state(game));
            driver.tapButton(get(dialog, "closeButton"));
            waitState(dialog, "Hidden");
            assertEquals(coins + 310, coins());
        } finally {
            // Resets the store to unpaid even when an assertion fails.
            store.setPaid(false);
        }
    }

    /** A store whose restore answers one purchased pack. */
    private static class RestoringStore extends DeviceStore {
        /**
         * The observer the game installs with, kept so the restore can answer it.
         */
        PurchaseObserver observer;
        /**
         * Counts restore requests; the test expects exactly one.
         */
        int restores;

        @Override
        public void install(PurchaseObserver observer, PurchaseManagerConfig config, boolean autoFetchInformation) {
            this.observer = observer;
            super.install(observer, config, autoFetchInformation);
        }

        @Override
        public void purchaseRestore() {
            restores++;
            Transaction transaction = new Transaction();
            transaction.setIdentifier("bouquets.coins.3");
            transaction.setPurchaseTime(new Date());
            // Posting with postRunnable calls the observer on the app's thread after
            // purchaseRestore has returned, with a transaction for the pack bouquets.coins.3.
            Gdx.app.postRunnable(() -> observer.handleRestore(new Transaction[] {transaction}));
        }
    }

    @Test
    public void restoredPurchaseSetsSkipAdAndNewGameSkipsTheInterstitial() {
        PlatformHandler device = driver.device;
        int[] interstitials = {0};
        // Passes every call on to the device and counts runOnMainThread calls as interstitials
        // shown.
        PlatformHandler recorder = new PlatformHandler() {
            public void showRewardedVideo() {
                device.showRewardedVideo();
            }

            public void installPurchaseManager() {
                device.installPurchaseManager();
            }

            public boolean isNetworkAvailable() {
                return device.isNetworkAvailable();
            }

            public void runOnMainThread(Runnable action) {
                interstitials[0]++;
                device.runOnMainThread(action);
            }
        };
        RestoringStore store = new RestoringStore();
        try {
            // A pack bought earlier in this store also stops the interstitials: start without.
            driver.run(() -> EncryptedPreferences.getInstance().remove("skipAd"));
            driver.run(() -> set(driver.game, "adProvider", recorder));
            // Setting lastAdTime to 0 makes an interstitial due, so the first new game shows one.
            driver.run(() -> set(driver.game, "lastAdTime", 0));
            game = driver.newGame();
            assertEquals(1, interstitials[0]);
            int coins = coins();

            PurchaseSystem.setManager(store);
            // Installing the purchase manager with the restoring store requests a restore once;
            // the restored pack stores skipAd but adds no coins.
            driver.run(device::installPurchaseManager);
            driver.waitFor("skipAd stored", () -> EncryptedPreferences.getInstance().getBoolean("skipAd", false));
            assertEquals(1, store.restores);
            assertEquals(coins, coins());

            // With the ad due again, the second new game shows no interstitial because skipAd is
            // set.
            driver.run(() -> set(driver.game, "lastAdTime", 0));
            driver.newGame();
            assertEquals(1, interstitials[0]);
        } finally {
            // Drops the stub manager, makes the device the ad provider again and reinstalls its
            // purchase manager.
            PurchaseSystem.setManager(null);
            driver.run(() -> {
                set(driver.game, "adProvider", device);
                device.installPurchaseManager();
            });
        }
    }

    @Test
    public void usedItemsPanelShowsTheKindsInPlayAndHidesOnATap() {
        game = driver.newGame();
        Object block = field("usedItemsBlock");
        // The panel's number font records the counts it draws.
        List<String> numbers = spy(block, "numberFont");
        driver.tapButton(field("usedItemsButton"));
        waitState(block, "Wait");
        int width = get(block, "width"), height = get(block, "height");
        // The panel slides in and is in place once offsetX equals 1280 minus its width.
        driver.waitFor("the panel at the right edge", () -> (int) get(block, "offsetX") == 1280 - width);
        driver.run(numbers::clear); // between two frames
        driver.waitFor("a frame of the panel", () -> numbers.size() >= 6);
        assertEquals("[1, 2, 3, 4, 5, 6]", numbers.subList(0, 6).toString());

        // A tap inside the panel, at its horizontal centre and half its height, hides it and
        // leaves no flower selected.
        driver.tap(1280 - width / 2, height / 2);
        waitState(block, "Hidden");
        assertEquals("Wait", state(game));
        assertEquals(null, field("selectedItem"));
    }

    @Test
    public void achievementsUnlockWithDialogAndCoinsAndAreKept() {
        game = driver.newGame();
        int coins = coins();
        List<CellData> group = new ArrayList<>();
        // Column 1 of all 11 rows plus column 2 of rows 0 to 3 gives 11 + 4 = 15 cells of kind 3.
        for (int row = 0; row < 11; row++)
            group.add(new CellData(row, 1, 3));
        for (int row = 0; row < 4; row++)
            group.add(new CellData(row, 2, 3));
        // Level 2, collected 57 and score 2990 put this collect just short of the level 3 and
        // score 3000 goals.
        driver.run(() -> {
            ((HexBoard) get(game, "board")).load(group);
            set(game, "level", 2);
            set(game, "collected", 57);
            set(game, "score", 2990);
        });
        // A long press on the group of 15 shows its bonus; a tap on it collects: level 3, score 3105.
        driver.touchDown(402, 62);
        Object popup = field("scorePopup");
        driver.waitFor("the bonus popup", () -> get(popup, "visible"));
        // The press lands on cell (0,1) under the layout ShopTest.tapCell uses: 242 + 1*160 = 402
        // and 62 + 0*67 = 62. The popup's button then collects.
        driver.touchUp(402, 62);
        driver.tapButton(get(popup, "button"));
        // Reaching level 3 opens the next level dialog first, and the achievement dialogs follow
        // its next button.
        Object nextLevel = field("nextLevelDialog");
        waitState(nextLevel, "Wait");
        driver.tapButton(get(nextLevel, "nextButton"));

        Object dialog = field("achievementDialog");
        List<String> captions = new ArrayList<>();
        // The three unlocks come as three dialogs shown one at a time; each one is read and closed
        // before the next.
        for (int i = 0; i < 3; i++) {
            waitState(dialog, "Wait");
            captions.add(get(dialog, "nameText"));
            driver.tapButton(get(dialog, "closeButton"));
        }
        waitState(dialog, "Hidden");
        assertEquals("Wait", state(game));
        // Sorted because the test does not check the order in which the dialogs appear.
        captions.sort(null);
        assertEquals("[A group of exactly 15, Reach level 3, Score 3000 points]", captions.toString());
        // The three unlocks add 4 coins in all.
        assertEquals(coins + 4, coins());
        assertTrue(stored("goal.LEVEL.3") && stored("goal.SCORE.3000") && stored("goal.GROUP_SIZE.15"));
        // The 5000 score goal was not reached and is not stored.
        assertFalse(stored("goal.SCORE.5000"));

        // Restarting on the same directory shows the unlocks come back from storage; the
        // achievements screen lists them in its own order.
        driver.stop();
        driver = new GameDriver(prefs);
        BaseScreen menu = driver.waitForScreen("ScreenMenu");
        driver.tapButton(driver.call(() -> get(menu, "achievementsButton")));
        BaseScreen screen = driver.waitForScreen("ScreenAchievements");
        List<String> unlocked = new ArrayList<>();
        for (Achievement achievement : driver.call(() -> GameDriver.<List<Achievement>>get(screen, "achievements")))
            if (achievement.unlocked)
                unlocked.add(achievement.key);
        assertEquals("[goal.LEVEL.3, goal.SCORE.3000, goal.GROUP_SIZE.15]", unlocked.toString());
    }
}

/*
 * Plays the game board with one game started for the whole class on a temporary preferences
 * folder. Touches are posted straight to Gdx's input processor, and the screen is sampled once a
 * frame. frames runs an action on the game's thread and re-posts itself each frame until a
 * predicate holds, failing after 30 seconds with the last ten samples. watch records Frames on top
 * of frames, and states folds those into the order of states. lay and full build boards from row
 * strings, and cellX and cellY give the middle of a cell to touch. LevelAndGameOverTest reuses
 * these statics, including driver and screen.
 */
package ru.fensadex.apps.bouquets.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static ru.fensadex.apps.bouquets.game.GameDriver.get;
import static ru.fensadex.apps.bouquets.game.GameDriver.set;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Vector2;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import ru.fensadex.apps.bouquets.Animation;
import ru.fensadex.apps.bouquets.BouquetSlot;
import ru.fensadex.apps.bouquets.CellData;
import ru.fensadex.apps.bouquets.HexBoard;
import ru.fensadex.apps.bouquets.screen.BaseScreen;
import ru.fensadex.util.ArcGeometry;
import ru.fensadex.util.Pair;
import ru.fensadex.util.TextElement;

/** Plays the game board: grow, pick, move, swap, and collecting a group. */
public class PlayTest {
    /**
     * Shared by every test of the class, and by LevelAndGameOverTest, which calls start and stop
     * itself.
     */
    static GameDriver driver;
    /**
     * The game screen, looked up once and used across every new game.
     */
    static BaseScreen screen;

    /** What one frame showed: the state, the flowers on the board and the drawing of one flower. */
    record Frame(String state, int tiles, float x, float y, float scale, float rotation) {
    }

    @BeforeClass
    public static void start() throws Exception {
        driver = new GameDriver(Files.createTempDirectory("prefs").toFile());
        // Clearing firstEnter keeps the tutorial from taking the place of the game.
        driver.run(() -> set(driver.game, "firstEnter", false));
        screen = driver.screen("ScreenGame");
    }

    @AfterClass
    public static void stop() {
        driver.stop();
    }

    @Test
    public void aNewGameGrowsFiveAndATapPicksAFlowerToMoveOrSwap() {
        List<Frame> grow = newGame();
        // One flower after another, each growing from nothing to full size.
        assertEquals(Arrays.asList(0, 1, 2, 3, 4, 5), grow.stream().filter(f -> f.state.equals("Grow")).map(f -> f.tiles).distinct().collect(Collectors.toList()));
        // A frame with the scale strictly between 0 and 0.9 shows the growth was animated and did
        // not jump to full size.
        assertTrue(grow.stream().anyMatch(f -> f.state.equals("Grow") && f.scale > 0 && f.scale < 0.9f));
        assertEquals(5, last(grow).tiles);

        // Replaces the board with a kind-0 flower at 4,2 and a kind-1 flower at 4,3.
        lay("", "", "", "", "..01");
        BouquetSlot flower = at(4, 2), other = at(4, 3);
        List<Frame> pick = watch(tapCell(4, 2), () -> flower, "ChoiceRight");
        assertEquals(Arrays.asList("ChoiceStart", "ChoiceLeft", "ChoiceRight"), states(pick));
        // The picked flower is seen turned by more than 3 either way while it is chosen.
        assertTrue(pick.stream().anyMatch(f -> Math.abs(f.rotation) > 3));
        // A second tap on it lets it go: it stands still, and no tap picks it up.
        driver.run(tapCell(4, 2));
        // Half a second lets any animation left from the release finish before the flower is
        // checked.
        GameDriver.pause(0.5);
        assertEquals("Wait", driver.call(() -> state()));
        assertNull(driver.call(() -> get(screen, "selectedItem")));
        assertEquals(0f, driver.call(() -> (float) get(flower, "rotation")), 0f);

        driver.run(tapCell(4, 2));
        List<Frame> move = watch(tapCell(6, 2), () -> flower, "Wait");
        assertEquals(Arrays.asList("MoveUp", "Move", "MoveDown", "Grow", "Wait"), states(move));
        assertSame(flower, at(6, 2));
        // The two laid flowers, plus five grown after a move.
        assertEquals(2 + 5, last(move).tiles);

        driver.run(tapCell(6, 2));
        List<Frame> swap = watch(tapCell(4, 3), () -> flower, "Wait");
        assertEquals(Arrays.asList("MoveUp", "Swap", "MoveDown", "Grow", "Wait"), states(swap));
        assertSame(flower, at(4, 3));
        assertSame(other, at(6, 2));
        // A swap grows three: 7 + 3 = 10.
        assertEquals(7 + 3, last(swap).tiles);
        // The flower takes an arc, well off the straight way, and comes down right on its new cell.
        float x0 = 512, y0 = 408, x1 = 672, y1 = 274;
        // The distance of each Swap frame from the straight line between the two points: the cross
        // product's size divided by the line's length.
        double off = swap.stream().filter(f -> f.state.equals("Swap"))
                .mapToDouble(f -> Math.abs((f.x - x0) * (y1 - y0) - (f.y - y0) * (x1 - x0)) / Math.hypot(x1 - x0, y1 - y0)).max().getAsDouble();
        assertTrue("off the way by " + off, off > 40);
        Frame down = swap.stream().filter(f -> f.state.equals("MoveDown")).findFirst().get();
        assertEquals(x1, down.x, 0f);
        assertEquals(y1, down.y, 0f);
    }

    @Test
    public void holdingAGroupOfFiveOrMoreOffersItsBonusAndATapOnTheOfferCollectsIt() {
        newGame();
        // Kind 3 stands in column 5 of rows 0 to 3, four alike. Kind 2 stands in column 2 of rows
        // 3 to 8, six alike.
        lay(".....3.", ".....3", ".....3.", "..2..3", "..2....", "..2...", "..2....", "..2...", "..2....");
        // Four alike are no group: holding one of them picks nothing.
        driver.touchDown(cellX(1, 5), cellY(1));
        // The hold ends when the screen's holdTimer reaches 0.
        driver.waitFor("the hold", () -> (double) get(screen, "holdTimer") == 0);
        driver.touchUp(cellX(1, 5), cellY(1));
        assertEquals("Wait", driver.call(() -> state()));
        assertNull(driver.call(() -> get(screen, "selectedItem")));
        assertFalse(driver.call(() -> get(get(screen, "scorePopup"), "visible")));

        driver.touchDown(cellX(5, 2), cellY(5));
        driver.waitFor("the offer", () -> get(get(screen, "scorePopup"), "visible"));
        driver.touchUp(cellX(5, 2), cellY(5));
        // Six of kind 2: (2 + 1 + 2 + 1 + 2 - 1) * 2 / 2 + 4 * 2 + 4 = 19
        assertEquals("+19", driver.call(() -> get(get(screen, "scorePopup"), "gainText")));
        assertEquals("6", driver.call(() -> get(get(screen, "scorePopup"), "countText")));
        List<Frame> collect = watch(tapCell(5, 2), () -> null, "Wait");
        assertEquals(Arrays.asList("CollectUp", "CollectDown", "CollectHide", "Grow", "Wait"), states(collect));
        assertEquals("19", label("score"));
        assertEquals("6 / 72", label("collected"));
        // Ten flowers minus the six collected, then three grown.
        assertEquals(10 - 6, collect.stream().filter(f -> f.state.equals("Grow")).findFirst().get().tiles);
        assertEquals(10 - 6 + 3, last(collect).tiles);
    }

    @Test
    public void theMoveAndSwapCountersBlinkWhenFewerCellsAreFreeThanTheyWouldGrow() {
        newGame();
        // Row 10 holds 7 cells, so all 7 are left free out of 72.
        full(10, 0, 10, 1, 10, 2, 10, 3, 10, 4, 10, 5, 10, 6);
        driver.run(tapCell(9, 0));
        watch(tapCell(9, 1), () -> null, "Wait"); // a swap grows 3: 4 cells are free
        // With 4 cells free, the move counter blinks and the swap counter does not.
        assertEquals(Arrays.asList(true, false), blinking());
        driver.run(tapCell(9, 2));
        watch(tapCell(9, 3), () -> null, "Wait"); // and 1 after this one
        assertEquals(Arrays.asList(true, true), blinking());
    }

    @Test
    public void aSwapEndsExactlyOnItsTargetWhereverTheTwoFlowersStand() {
        // Every ordered pair of distinct cells: 7 columns in even rows and 6 in odd ones, over 11
        // rows.
        for (int r = 0; r < 11; r++)
            for (int c = 0; c < 7 - r % 2; c++)
                for (int s = 0; s < 11; s++)
                    for (int d = 0; d < 7 - s % 2; d++) {
                        if (r == s && c == d)
                            continue;
                        float x0 = cellX(r, c), y0 = cellY(r), x1 = cellX(s, d), y1 = cellY(s);
                        Vector2 arc = ArcGeometry.computeArcPoint(x0, y0, x1, y1);
                        String what = r + "," + c + " to " + s + "," + d;
                        // The check has no tolerance: the curve must give the start point at 0 and
                        // the target at 0.6 exactly.
                        assertEquals(what, x0, Animation.bezier(0, x0, arc.x, x1), 0f);
                        assertEquals(what, x1, Animation.bezier(0.6, x0, arc.x, x1), 0f);
                        assertEquals(what, y1, Animation.bezier(0.6, y0, arc.y, y1), 0f);
                    }
    }

    /** Opens a new game from the menu, recording each frame until its first flowers have grown. */
    static List<Frame> newGame() {
        // The back key brings a game screen back to the menu.
        if (!driver.active().getName().equals("ScreenMenu"))
            driver.key(Input.Keys.BACK);
        BaseScreen menu = driver.waitForScreen("ScreenMenu");
        List<Pair<String, String>> items = driver.call(() -> get(menu, "menuItems"));
        List<Object> buttons = driver.call(() -> get(menu, "menuButtons"));
        // The game's button is the one at the same index as the menu item whose target is
        // ScreenGame.
        Object button = buttons.get(items.stream().map(item -> item.second).collect(Collectors.toList()).indexOf("ScreenGame"));
        // Samples the first animated flower, or none while there is no board or nothing is
        // animating.
        return watch(press(button), () -> board() == null || board().animatedSlots.isEmpty() ? null : board().animatedSlots.get(0), "Wait");
    }

    static HexBoard board() {
        return get(screen, "board");
    }

    static String state() {
        // String.valueOf turns a null state into "null" rather than failing.
        return String.valueOf((Object) get(screen, "state"));
    }

    static String label(String name) {
        return driver.call(() -> ((Map<String, TextElement>) get(screen, "labels")).get(name).text);
    }

    static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }

    /** Fills the board but for the given cells (row, column pairs). */
    static void full(int... free) {
        // Kinds run (row + 2 * column) % 6, so row 0 reads 0240240 and row 1 reads 135135.
        String[] rows = new String[11];
        for (int r = 0; r < 11; r++) {
            StringBuilder row = new StringBuilder();
            for (int c = 0; c < (r % 2 == 0 ? 7 : 6); c++)
                row.append((char) ('0' + (r + 2 * c) % 6));
            rows[r] = row.toString();
        }
        for (int i = 0; i < free.length; i += 2)
            rows[free[i]] = rows[free[i]].substring(0, free[i + 1]) + "." + rows[free[i]].substring(free[i + 1] + 1);
        lay(rows);
    }

    /** Over a second, whether the move and the swap counter were seen in the warning font. */
    static List<Boolean> blinking() {
        // The 1200 ms window covers more than one blink of the counters.
        long end = System.currentTimeMillis() + 1200;
        List<List<Object>> frames = frames(() -> { }, () -> {
            Map<String, TextElement> labels = get(screen, "labels");
            return Arrays.<Object>asList(get(labels.get("numGrowMove"), "font"), get(labels.get("numGrowSwap"), "font"));
        }, f -> System.currentTimeMillis() > end);
        Object warn = driver.call(() -> get(screen, "growWarnFont")), plain = driver.call(() -> get(screen, "growFont"));
        List<Boolean> blinking = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            int n = i;
            // Fonts are compared by identity. Each counter must show its plain font at least once,
            // and blinks if the warning font is also seen.
            boolean warned = frames.stream().anyMatch(f -> f.get(n) == warn), steady = frames.stream().anyMatch(f -> f.get(n) == plain);
            assertTrue(steady);
            blinking.add(warned);
        }
        return blinking;
    }

    /** Lays out the board: one string a row, a digit a flower's kind, '.' a free cell. */
    static void lay(String... rows) {
        List<CellData> cells = new ArrayList<>();
        // Rows not given, and columns past a row's end, stay empty, so "" is an empty row.
        for (int r = 0; r < rows.length; r++)
            for (int c = 0; c < rows[r].length(); c++)
                if (rows[r].charAt(c) != '.')
                    cells.add(new CellData(r, c, rows[r].charAt(c) - '0'));
        // load runs on the game's thread, between frames.
        driver.run(() -> board().load(cells));
    }

    static float cellX(int row, int column) {
        // Odd rows sit half a column (80 of 160) to the right. Row 6, column 2 gives 162 + 320 +
        // 80 = 562.
        return 162 + (row % 2 == 1 ? 80 : 0) + column * 160 + 80;
    }

    static float cellY(int row) {
        // Row 6 gives -5 + 402 + 67 = 464.
        return -5 + row * 67 + 67;
    }

    static BouquetSlot at(int row, int column) {
        return driver.call(() -> board().tileAt(row, column));
    }

    /** Touches the point and lets it go within one frame; the game then goes on by itself. */
    static Runnable touch(float x, float y) {
        return () -> {
            // Down and up run in the same posted runnable, so the game sees a tap, never a hold.
            Gdx.input.getInputProcessor().touchDown((int) x, (int) y, 0, Input.Buttons.LEFT);
            Gdx.input.getInputProcessor().touchUp((int) x, (int) y, 0, Input.Buttons.LEFT);
        };
    }

    static Runnable tapCell(int row, int column) {
        return touch(cellX(row, column), cellY(row));
    }

    /** Taps the middle of a ui.Button where it is drawn at the time. */
    static Runnable press(Object button) {
        return () -> {
            Vector2 position = get(button, "position");
            // The middle of the button, from its position and size at the moment of the press.
            touch(position.x + (int) get(button, "width") / 2f, position.y + (int) get(button, "height") / 2f).run();
        };
    }

    /** Does the action, then samples one flower each frame until the game reaches the state. */
    static List<Frame> watch(Runnable action, Callable<BouquetSlot> slot, String until) {
        return frames(action, () -> {
            BouquetSlot s = slot.call();
            HexBoard board = board();
            // Flowers on the board, as 72 cells minus the free ones, or -1 while there is no
            // board.
            int tiles = board == null ? -1 : 72 - board.countEmpty();
            // "-" while another screen is showing, so no state of the game screen can match then.
            String state = get(driver.game, "activeScreen") == screen ? state() : "-";
            if (s == null)
                return new Frame(state, tiles, Float.NaN, Float.NaN, Float.NaN, Float.NaN);
            return new Frame(state, tiles, get(s, "x"), get(s, "y"), get(s, "scale"), get(s, "rotation"));
        }, frame -> frame.state.equals(until));
    }

    /** Does the action on the game's thread, then samples the game once a frame until done holds. */
    static <T> List<T> frames(Runnable action, Callable<T> sample, Predicate<T> done) {
        List<T> seen = new CopyOnWriteArrayList<>();
        CompletableFuture<Void> end = new CompletableFuture<>();
        // A one-element array lets the runnable post itself again.
        Runnable[] frame = new Runnable[1];
        frame[0] = () -> {
            // Stops the chain once it has finished, failed or been cancelled.
            if (end.isDone())
                return;
            try {
                T value = sample.call();
                seen.add(value);
                if (done.test(value))
                    end.complete(null);
                else
                    Gdx.app.postRunnable(frame[0]);
            } catch (Throwable e) {
                end.completeExceptionally(e);
            }
        };
        driver.run(() -> {
            action.run();
            frame[0].run();
        });
        try {
            // 30 seconds for the game to reach the wanted state.
            end.get(30, TimeUnit.SECONDS);
        } catch (Exception e) {
            // Cancelling makes the frame still posted return at its isDone check, so sampling
            // stops.
            end.cancel(false);
            throw new AssertionError("the last frames: " + seen.subList(Math.max(0, seen.size() - 10), seen.size()), e);
        }
        return seen;
    }

    /** The states in the order the frames showed them. */
    static List<String> states(List<Frame> frames) {
        List<String> states = new ArrayList<>();
        for (Frame frame : frames)
            if (states.isEmpty() || !states.get(states.size() - 1).equals(frame.state))
                states.add(frame.state);
        return states;
    }
}

package ru.fensadex.apps.bouquets.game;

import static org.junit.Assert.fail;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import ru.fensadex.apps.bouquets.DesktopLauncher;
import ru.fensadex.apps.bouquets.Game;
import ru.fensadex.apps.bouquets.LanguageStrings;
import ru.fensadex.apps.bouquets.screen.BaseScreen;
import ru.fensadex.util.EncryptedPreferences;

/**
 * Runs the real Game in the desktop window, as DesktopLauncher starts it, and drives it as a
 * player does: touches and keys go to the active screen's input, on the game's thread.
 */
public final class GameDriver {
    public final DesktopLauncher device;
    public final Game game;
    private final Thread thread;

    /** Starts the game with its preference store in the given folder and waits for the menu. */
    public GameDriver(File prefsFolder) {
        // A start in the same JVM reads the store and the texts anew, as a new process would.
        setStatic(EncryptedPreferences.class, "instance", null);
        setStatic(LanguageStrings.class, "instance", null);
        device = new DesktopLauncher();
        game = device.game;
        Lwjgl3ApplicationConfiguration configuration = new Lwjgl3ApplicationConfiguration();
        configuration.setWindowedMode(1280, 800);
        configuration.setResizable(false);
        // The path ends in a separator because it is used as a folder prefix for the preference
        // files.
        configuration.setPreferencesConfig(prefsFolder.getAbsolutePath() + "/", Files.FileType.Absolute);
        // The Lwjgl3Application constructor runs the app loop until exit, so it gets a thread of
        // its own.
        thread = new Thread(() -> new Lwjgl3Application(game, configuration), "game");
        thread.start();
        waitFor("the menu", () -> Gdx.input != null && Gdx.input.getInputProcessor() == screen("ScreenMenu"));
    }

    public <T> T call(Callable<T> action) {
        CompletableFuture<T> result = new CompletableFuture<>();
        // Gdx.app is set only once the application starts on its thread. Posting before that would
        // fail on null.
        while (Gdx.app == null)
            pause(0.05);
        // The action runs on the game's thread at the next frame. Its exception is handed back to
        // the caller.
        Gdx.app.postRunnable(() -> {
            try {
                result.complete(action.call());
            } catch (Throwable e) {
                result.completeExceptionally(e);
            }
        });
        try {
            // After 20 seconds, for example when the loop has stopped, the test fails instead of
            // hanging.
            return result.get(20, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public void run(Runnable action) {
        call(() -> {
            action.run();
            return null;
        });
    }

    /** Waits, frames passing, until the condition holds on the game's thread. */
    public void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            // Each check runs on the game's thread, so it sees state between frames and never
            // mid-frame.
            if (Gdx.app != null && call(condition))
                return;
            pause(0.05);
        }
        fail("waited in vain for " + what);
    }

    /** Lets the game run for the given time. */
    public static void pause(double seconds) {
        try {
            Thread.sleep((long) (seconds * 1000));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    public BaseScreen screen(String name) {
        // This read is not posted to the game's thread. The cast is unchecked.
        return ((java.util.Map<String, BaseScreen>) get(game, "screens")).get(name);
    }

    public BaseScreen active() {
        return call(() -> (BaseScreen) get(game, "activeScreen"));
    }

    /** Waits until the named screen is shown, loaded and takes the input. */
    public BaseScreen waitForScreen(String name) {
        waitFor(name, () -> Gdx.input.getInputProcessor() == screen(name));
        return screen(name);
    }

    /** Waits until the screen's state (a GameState) has the given name. */
    public void waitForState(BaseScreen screen, String state) {
        // The cast selects String.valueOf(Object). Otherwise char[] would be inferred for T and
        // the call would throw.
        waitFor(screen.getName() + " in " + state, () -> String.valueOf((Object) get(screen, "state")).equals(state));
    }

    public void touchDown(float x, float y) {
        run(() -> Gdx.input.getInputProcessor().touchDown((int) x, (int) y, 0, Input.Buttons.LEFT));
    }

    public void touchUp(float x, float y) {
        run(() -> {
            InputProcessor input = Gdx.input.getInputProcessor();
            // The touch down may already have cleared the input processor, for instance when the
            // game closes.
            if (input != null)
                input.touchUp((int) x, (int) y, 0, Input.Buttons.LEFT);
        });
    }

    public void tap(float x, float y) {
        touchDown(x, y);
        touchUp(x, y);
    }

    /** Taps the middle of a ui.Button. */
    public void tapButton(Object button) {
        com.badlogic.gdx.math.Vector2 position = get(button, "position");
        int width = get(button, "width"), height = get(button, "height");
        tap(position.x + width / 2f, position.y + height / 2f);
    }

    /** Taps the middle of a board cell. */
    public void tapCell(int row, int column) {
        // Same layout as the board: with row 5 and column 1, x is 162 + 80 + 160 + 80 = 482 and y
        // is -5 + 335 + 67 = 397.
        tap(162 + (row % 2 == 1 ? 80 : 0) + column * 160 + 80, -5 + row * 67 + 67);
    }

    /** Taps the menu's item for the given screen ("ResumeGame" for Resume Game). */
    public void menuItem(String target) {
        BaseScreen menu = waitForScreen("ScreenMenu");
        java.util.List<ru.fensadex.util.Pair<String, String>> items = call(() -> get(menu, "menuItems"));
        java.util.List<?> buttons = call(() -> get(menu, "menuButtons"));
        for (int i = 0; i < items.size(); i++)
            if (items.get(i).second.equals(target)) {
                // The menu's items and buttons are parallel lists, matched by index.
                tapButton(buttons.get(i));
                return;
            }
        fail("no menu item for " + target);
    }

    public void key(int keycode) {
        run(() -> Gdx.input.getInputProcessor().keyDown(keycode));
    }

    /** Closes the game as the player leaves it: paused, then disposed. */
    public void stop() {
        run(() -> Gdx.app.exit());
        waitForEnd();
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(Object target, String name) {
        try {
            return (T) field(target.getClass(), name).get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void set(Object target, String name, Object value) {
        try {
            field(target.getClass(), name).set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void setStatic(Class<?> type, String name, Object value) {
        try {
            field(type, name).set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        // The search walks up the superclasses, so fields declared in BaseScreen are found from
        // any screen.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /**
     * From the menu, or a screen whose Back leads there, starts a New Game (tutorial seen) and
     * waits until its first flowers have grown.
     */
    public BaseScreen newGame() {
        if (active() != screen("ScreenMenu"))
            key(Input.Keys.BACK);
        BaseScreen menu = waitForScreen("ScreenMenu");
        // With firstEnter false, the tutorial is taken as already seen.
        run(() -> set(game, "firstEnter", false));
        menuItem("ScreenGame");
        BaseScreen screen = waitForScreen("ScreenGame");
        waitForState(screen, "Wait");
        return screen;
    }

    /** Waits until the game has closed (its app loop ended); a new driver may then start. */
    public void waitForEnd() {
        try {
            // Exit passes through pause and dispose, and gets 20 seconds to finish.
            thread.join(20000);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        if (thread.isAlive())
            fail("the game did not close");
        Gdx.app = null; // the closed game's: a new driver then waits for its own
    }
}

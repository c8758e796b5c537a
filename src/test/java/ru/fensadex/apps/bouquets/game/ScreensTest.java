package ru.fensadex.apps.bouquets.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static ru.fensadex.apps.bouquets.game.GameDriver.get;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.MyBitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import ru.fensadex.apps.bouquets.HexBoard;
import ru.fensadex.apps.bouquets.LanguageStrings;
import ru.fensadex.apps.bouquets.screen.BaseScreen;

/** Every screen opens from the menu, builds, takes input and returns, twice in a row. */
public class ScreensTest {
    private static GameDriver driver;

    @BeforeClass
    public static void start() throws Exception {
        // A fresh temporary folder, so the run starts with no saved preferences.
        File prefs = Files.createTempDirectory("prefs").toFile();
        driver = new GameDriver(prefs);
    }

    @AfterClass
    public static void stop() {
        driver.stop();
    }


    /**
     * Width of the text drawn in the first menu button's font; it grows if that font's spacing
     * piles up over setups.
     */
    private float buttonTextWidth(BaseScreen menu) {
        return driver.call(() -> ((MyBitmapFont) get(((List<?>) get(menu, "menuButtons")).get(0), "font"))
                .getBounds("Bouquets").width);
    }

    @Test
    public void everyScreenOpensAndReturnsTwice() {
        BaseScreen menu = driver.waitForScreen("ScreenMenu");
        // The tutorial was seen: Help and New Game lead where they say (the first start is in TutorialTest).
        driver.run(() -> GameDriver.set(driver.game, "firstEnter", false));
        float width = buttonTextWidth(menu);
        // The second round runs every screen's setup again, which is what the checks after the
        // loop look for.
        for (int round = 0; round < 2; round++) {
            driver.menuItem("ScreenTutorial");
            driver.waitForScreen("ScreenTutorial");
            driver.key(Input.Keys.BACK);

            driver.waitForScreen("ScreenMenu");
            driver.tapButton(driver.call(() -> get(menu, "helpButton")));
            BaseScreen help = driver.waitForScreen("ScreenHelp");
            driver.key(Input.Keys.BACK);

            driver.waitForScreen("ScreenMenu");
            driver.tapButton(driver.call(() -> get(menu, "achievementsButton")));
            BaseScreen achievements = driver.waitForScreen("ScreenAchievements");
            driver.tapButton(driver.call(() -> get(achievements, "gameButton")));

            driver.menuItem("ScreenGame");
            // While a screen loads, the loading screen shows one of the nine tips.
            String tip = driver.call(() -> LanguageStrings.getInstance().translate("tips." + get(driver.game, "tipIndex")));
            // A key with no translation would come back unchanged, still starting with "tips.".
            assertFalse(tip, tip.startsWith("tips."));
            BaseScreen game = driver.waitForScreen("ScreenGame");
            HexBoard board = driver.call(() -> get(game, "board"));
            // Buttons are tapped only once the game reports Wait.
            driver.waitForState(game, "Wait");
            driver.tapButton(driver.call(() -> get(game, "helpButton")));
            driver.waitForScreen("ScreenHelp");
            driver.tapButton(driver.call(() -> get(help, "gameButton")));
            driver.waitForScreen("ScreenGame");
            driver.waitForState(game, "Wait");
            driver.tapButton(driver.call(() -> get(game, "achievementsButton")));
            driver.waitForScreen("ScreenAchievements");
            driver.tapButton(driver.call(() -> get(achievements, "gameButton")));
            driver.waitForScreen("ScreenGame");
            // Coming back from the achievements screen leaves the game screen with a new board
            // object.
            assertNotSame(board, driver.call(() -> get(game, "board")));
            driver.key(Input.Keys.BACK);
        }
        driver.waitForScreen("ScreenMenu");
        // Both rounds end with BACK from the game, which must land on the menu.
        assertEquals("ScreenMenu", driver.active().getName());
        // Each setup sets the shared button font's spacing again: it replaces, never adds up.
        assertEquals(width, buttonTextWidth(menu), 0);
        // Shared atlas regions are flipped for the y-down camera once, whatever the setups.
        assertTrue(driver.call(() -> ((TextureRegion) get(menu, "backgroundLeft")).isFlipY()));
    }
}

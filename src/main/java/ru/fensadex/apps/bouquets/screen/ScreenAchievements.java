/*
 * Shows the achievement list as pages of five rows over a two-page background, with back and next
 * buttons to step through it, a button that opens a screen, and music and sound toggles.
 * loadAssets queues textures, atlases and fonts. update polls the asset manager each frame, and
 * once everything is loaded it runs setup and moves from Loading to Active. Until then draw only
 * shows the loading view. setup builds every region, font setting and control and then takes
 * input; touchDown marks the control that was hit, and touchUp acts on the marked control, moving
 * firstIndex by whole pages.
 */
package ru.fensadex.apps.bouquets.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.MyBitmapFont;
import com.badlogic.gdx.graphics.g2d.MyBitmapFontLoader;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector3;

import java.util.ArrayList;
import java.util.List;

import ru.fensadex.util.TextElement;
import ru.fensadex.apps.bouquets.Achievement;
import ru.fensadex.apps.bouquets.Game;
import ru.fensadex.apps.bouquets.LanguageStrings;
import ru.fensadex.apps.bouquets.SoundManager;
import ru.fensadex.apps.bouquets.ui.Button;
import ru.fensadex.apps.bouquets.ui.Checkbox;

public final class ScreenAchievements extends BaseScreen {
    /**
     * Reused for every unprojection of pointer coordinates into world coordinates, so no vector is
     * allocated per frame or per event.
     */
    private Vector3 touchPoint = null;
    private Button backButton;
    private Button nextButton;
    private Button gameButton;
    private Checkbox musicCheckbox;
    private Checkbox soundCheckbox;
    private TextureAtlas.AtlasRegion pageLeft;
    private TextureAtlas.AtlasRegion pageRight;
    private TextElement title;
    private TextureRegion coins;
    private TextureRegion itemContainer;
    private MyBitmapFont buyCoinsFont;

    /**
     * Taken from game.achievements in setup. draw reads rows firstIndex through firstIndex +
     * pageSize - 1, so the list must hold at least that many entries.
     */
    private List<Achievement> achievements;
    /**
     * Index of the achievement in the top row. touchUp keeps it between 0 and achievements.size()
     * - pageSize.
     */
    private int firstIndex;
    private int pageSize = 5;

    private LanguageStrings localization = LanguageStrings.getInstance();
    /**
     * Starts as Loading, and reset returns to it, so the next update goes through setup again.
     */
    private State state = State.Loading;
    private MyBitmapFont titleFont = null;
    private MyBitmapFont descriptionFont = null;
    /**
     * Item pictures indexed the same way as achievements; setup fills it with 18 regions.
     */
    private List<TextureRegion> itemRegions;
    private SoundManager audio;

    public ScreenAchievements(Game game, String name) {
        super(game, name);
        touchPoint = new Vector3();
        audio = game.sounds;
    }

    @Override
    public final void update(double deltaTime) {
        // The unprojected pointer position is refreshed every frame, even while loading.
        touchPoint.x = Gdx.input.getX();
        touchPoint.y = Gdx.input.getY();
        game.unprojectTouch(touchPoint);
        if (state == State.Loading) {
            // AssetManager.update() loads a step of the queued assets and returns true once the
            // queue is finished, so setup runs once per load cycle.
            if (game.assets.update()) {
                setup();
                state = State.Active;
            }
        }
    }

    @Override
    public final void draw() {
        SpriteBatch batch = game.batch;
        if (state == State.Loading) {
            game.drawLoading();
        } else {
            batch.draw(pageLeft, 0, 0);
            batch.draw(pageRight, 640, 0);
            title.draw(batch);
            // i walks the achievement list and selects its item picture, while j counts rows on
            // the page.
            for (int i = firstIndex, j = 0; i < firstIndex + pageSize; i++, j++) {
                Achievement achievement = achievements.get(i);
                TextureRegion itemRegion = itemRegions.get(i);
                // Stays null for unlocked rows, which tells the restore step below whether the
                // batch color was changed.
                Color savedColor = null;
                if (!achievement.unlocked) {
                    savedColor = batch.getColor().cpy();
                    // The batch tint multiplies every texel, so a black tint with alpha 0.3 draws
                    // a locked item as a faint dark shape, and no container is drawn behind it.
                    batch.setColor(new Color(0, 0, 0, 0.3f));
                } else {
                    // Drawn before the item so that it sits behind it, 5 units left of and above
                    // the item at the same 0.8 scale; for row j = 2 it lands at (80, 308).
                    batch.draw(itemContainer,
                            80,
                            115 + 99 * j - 5,
                            0,
                            0,
                            itemContainer.getRegionWidth(),
                            itemContainer.getRegionHeight(),
                            0.8f,
                            0.8f,
                            0);
                }
                // Pictures use a row pitch of 99 units: row 0 is at y 115 and row 4 at y 511.
                batch.draw(itemRegion,
                        85,
                        115 + 99 * j,
                        0,
                        0,
                        itemRegion.getRegionWidth(),
                        itemRegion.getRegionHeight(),
                        0.8f,
                        0.8f,
                        0);
                // Puts the saved tint back so that the coins, the text and the controls are drawn
                // in their own color.
                if (savedColor != null) {
                    batch.setColor(savedColor);
                }
                // The coins, reward text and name step 100 units per row instead of the 99 used
                // for pictures, so row 4 puts the coins at y 520.
                batch.draw(coins, 200, 120 +  100 * j);
                buyCoinsFont.draw(batch, achievement.rewardText, 315, 112 + 100 * j);
                descriptionFont.draw(batch, achievement.name, 430, 120 + 100 * j);
            }
            backButton.draw(batch);
            gameButton.draw(batch);
            nextButton.draw(batch);
            musicCheckbox.draw(batch);
            soundCheckbox.draw(batch);
        }
    }

    @Override
    public final void reset() {
        state = State.Loading;
    }

    @Override
    public final void loadAssets() {
        AssetManager assets = game.assets;
        // These filter and mipmap settings are passed only for coins.png and itemContainer.png;
        // the atlases load with default parameters.
        TextureLoader.TextureParameter param = new TextureLoader.TextureParameter();
        param.minFilter = Texture.TextureFilter.Linear;
        param.magFilter = Texture.TextureFilter.Linear;
        param.genMipMaps = true;
        assets.load("data/textures/page", TextureAtlas.class);
        assets.load("data/textures/buttons", TextureAtlas.class);
        assets.load("data/textures/items", TextureAtlas.class);
        assets.load("data/textures/coins.png", Texture.class, param);
        assets.load("data/textures/itemContainer.png", Texture.class, param);
        MyBitmapFontLoader.MyBitmapFontParameter paramTextFont = new MyBitmapFontLoader.MyBitmapFontParameter();
        // Fonts are loaded flipped, which matches the vertically flipped texture regions built in
        // setup.
        paramTextFont.flip = true;
        paramTextFont.minFilter = Texture.TextureFilter.Linear;
        paramTextFont.magFilter = Texture.TextureFilter.Linear;
        assets.load("data/fonts/help_title.fnt", MyBitmapFont.class, paramTextFont);
        assets.load("data/fonts/help_text.fnt", MyBitmapFont.class, paramTextFont);
        assets.load("data/fonts/button.fnt", MyBitmapFont.class, paramTextFont);
        assets.load("data/fonts/buy_coins.fnt", MyBitmapFont.class, paramTextFont);
        assets.load("data/fonts/dialog_title.fnt", MyBitmapFont.class, paramTextFont);
        audio.load();
    }

    @Override
    public final void unloadAssets() {
        // Only the page atlas and the two help fonts are unloaded here. The buttons and items
        // atlases, both textures and the other three fonts stay in the manager.
        titleFont = null;
        descriptionFont = null;
        achievements = null;
        AssetManager assets = game.assets;
        assets.unload("data/textures/page");
        assets.unload("data/fonts/help_title.fnt");
        assets.unload("data/fonts/help_text.fnt");
        audio.unload();
    }

    @Override
    public final void setup() {
        AssetManager assets = game.assets;
        TextureAtlas page = assets.get("data/textures/page", TextureAtlas.class);
        titleFont = assets.get("data/fonts/dialog_title.fnt", MyBitmapFont.class);
        // AssetManager gives out one shared instance per path, so these spacing and scale changes
        // reach every user of the same font file.
        titleFont.setCharacterSpacing(-11);
        // ScreenHelp sets the spacing of this same help_title.fnt to -11 in its own setup and
        // leaves its scale alone.
        descriptionFont = assets.get("data/fonts/help_title.fnt", MyBitmapFont.class);
        descriptionFont.setCharacterSpacing(-8);
        descriptionFont.setScale(0.8f);
        buyCoinsFont = assets.get("data/fonts/buy_coins.fnt", MyBitmapFont.class);
        buyCoinsFont.setCharacterSpacing(-12);
        itemRegions = new ArrayList<TextureRegion>(18);
        TextureAtlas items = assets.get("data/textures/items", TextureAtlas.class);
        // Expects regions named "0" through "17" in the items atlas; achievement i shows region i.
        for (int i = 0; i < 18; i++) {
            TextureAtlas.AtlasRegion region = items.findRegion(Integer.toString(i));
            prepareRegion(region);
            itemRegions.add(region);
        }
        pageLeft = page.findRegion("page1");
        prepareRegion(pageLeft);
        pageRight = page.findRegion("page2");
        prepareRegion(pageRight);
        // Takes a 95 by 68 area from the top-left corner of the texture and flips it vertically to
        // match the flipped fonts.
        coins = new TextureRegion(assets.get("data/textures/coins.png", Texture.class), 0, 0, 95, 68);
        coins.flip(false, true);
        itemContainer = new TextureRegion(assets.get("data/textures/itemContainer.png", Texture.class), 0, 0, 120, 128);
        itemContainer.flip(false, true);
        String title = localization.translate("achievements.title");
        MyBitmapFont.TextBounds bounds = titleFont.getBounds(title);
        // Centered across the 1280-unit width: a title 400 units wide starts at x 440.
        this.title = new TextElement(title, titleFont,
                (int) ((1280f - bounds.width) / 2f),
                -5f);

        TextureAtlas textureButton = assets.get("data/textures/buttons", TextureAtlas.class);
        MyBitmapFont font = assets.get("data/fonts/button.fnt", MyBitmapFont.class);
        font.setCharacterSpacing(-8);
        TextureAtlas.AtlasRegion buttonUp = textureButton.findRegion("button");
        prepareRegion(buttonUp);
        TextureAtlas.AtlasRegion buttonClicked = textureButton.findRegion("buttonClicked");
        prepareRegion(buttonClicked);
        TextureAtlas.AtlasRegion buttonDisabled = textureButton.findRegion("buttonDisable");
        prepareRegion(buttonDisabled);
        // The bottom-row buttons sit 70 units in from the edges. With a region 100 units high, y
        // is 800 - 100 - 70 = 630.
        backButton = new Button(70,
                800 - buttonUp.getRegionHeight() - 70,
                localization.translate("button_back"),
                buttonUp, buttonClicked, buttonDisabled,
                font);
        // Built without a disabled region. Its label uses the key button_game when the current
        // screen name is ScreenGame and button_main_menu otherwise.
        gameButton = new Button((1280 - buttonUp.getRegionWidth()) / 2,
                800 - buttonUp.getRegionHeight() - 70,
                localization.translate("button_" + (game.currentScreenName().equals("ScreenGame") ? "game" : "main_menu")),
                buttonUp, buttonClicked, font);
        nextButton = new Button(1280 - buttonUp.getRegionWidth() - 70,
                800 - buttonUp.getRegionHeight() - 70,
                localization.translate("button_next"),
                buttonUp, buttonClicked, buttonDisabled,
                font);

        TextureAtlas.AtlasRegion musicOn = textureButton.findRegion("musicOn");
        prepareRegion(musicOn);
        TextureAtlas.AtlasRegion musicOff = textureButton.findRegion("musicOff");
        prepareRegion(musicOff);
        // Both toggles sit against the right edge, music at y 80 and sound at y 215, and each
        // starts checked to match the sound manager's current flag.
        musicCheckbox = new Checkbox(1280 - musicOn.getRegionWidth(),
                80,
                musicOn,
                musicOff);
        musicCheckbox.setChecked(audio.musicOn);
        TextureAtlas.AtlasRegion soundOn = textureButton.findRegion("soundOn");
        prepareRegion(soundOn);
        TextureAtlas.AtlasRegion soundOff = textureButton.findRegion("soundOff");
        prepareRegion(soundOff);
        soundCheckbox = new Checkbox(1280 - soundOn.getRegionWidth(),
                215,
                soundOn,
                soundOff);
        soundCheckbox.setChecked(audio.soundOn);
        audio.prepare();

        // The buttons are rebuilt on every setup, so showing page one needs only back to be
        // disabled; next is left as it was constructed.
        achievements = game.achievements;
        firstIndex = 0;
        backButton.setDisabled(true);
        // Sends keyDown, touchDown and touchUp to this screen once every control exists.
        Gdx.input.setInputProcessor(this);
    }

    @Override
    public final boolean keyDown(int key) {
        // The Android back key and the delete key both call game.reshowScreen(). Returning false
        // lets the event pass on.
        if (key == Keys.BACK || key == Keys.DEL) {
            game.reshowScreen();
        }
        return false;
    }

    @Override
    public final boolean touchDown(int x, int y, int pointer, int button) {
        // Only the left button, or a primary touch, does anything.
        if (button != Buttons.LEFT) {
            return false;
        }
        touchPoint.x = x;
        touchPoint.y = y;
        game.unprojectTouch(touchPoint);
        // Controls are checked in the order next, game, back, music, sound. The first hit ends the
        // chain, so one touch presses or toggles at most one control.
        if (nextButton.press((int) touchPoint.x, (int) touchPoint.y)) {
            audio.playSound("Click");
        } else if (gameButton.press((int) touchPoint.x, (int) touchPoint.y)) {
            audio.playSound("Click");
        } else if (backButton.press((int) touchPoint.x, (int) touchPoint.y)) {
            audio.playSound("Click");
        } else if (musicCheckbox.onTouch((int) touchPoint.x, (int) touchPoint.y)) {
            // The checkbox is set from the manager's flag after the toggle, so what it shows
            // follows the audio state and does not flip on its own.
            audio.toggleMusic();
            musicCheckbox.setChecked(audio.musicOn);
        } else if (soundCheckbox.onTouch((int) touchPoint.x, (int) touchPoint.y)) {
            audio.toggleSound();
            soundCheckbox.setChecked(audio.soundOn);
        }
        return false;
    }

    @Override
    public final boolean touchUp(int x, int y, int pointer, int button) {
        if (button != Buttons.LEFT) {
            return false;
        }
        touchPoint.x = x;
        touchPoint.y = y;
        game.unprojectTouch(touchPoint);
        // Acts on the control that touchDown marked, wherever the release lands; the unprojected
        // point is not checked here.
        if (nextButton.isClicked()) {
            nextButton.release();
            // With 18 achievements and pageSize 5, firstIndex goes 0, 5, 10; the next step to 15
            // is clamped to 13 and disables next, so the last page overlaps the one before it.
            firstIndex += pageSize;
            if (firstIndex >= achievements.size() - pageSize) {
                firstIndex = achievements.size() - pageSize;
                nextButton.setDisabled(true);
            }
            backButton.setDisabled(false);
        } else if (gameButton.isClicked()) {
            gameButton.release();
            // Shows the screen named by currentScreenName().
            game.showScreen(game.currentScreenName());
        } else if (backButton.isClicked()) {
            backButton.release();
            // Going back from 13 gives 8 and then 3; the next step to -2 is clamped to 0 and
            // disables back, so backward pages need not match forward ones.
            firstIndex -= pageSize;
            if (firstIndex <= 0) {
                firstIndex = 0;
                backButton.setDisabled(true);
            }
            nextButton.setDisabled(false);
        }
        return false;
    }

    /**
     * Loading until every queued asset is in and setup has run, Active after that.
     */
    private enum State {
        Loading, Active;
    }
}

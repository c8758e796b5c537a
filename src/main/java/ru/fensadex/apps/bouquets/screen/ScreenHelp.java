/*
 * Shows three help pages of localized text over a two-page background, with back and next buttons
 * to turn pages, a button that opens ScreenGame, and music and sound toggles. loadAssets queues
 * the atlases and fonts. update polls the asset manager each frame, and when everything is loaded
 * it runs setup and switches from Loading to Active. setup builds the pages as LabelLists, creates
 * the controls and takes input. touchDown marks the control that was hit, and touchUp acts on the
 * marked control, moving pageIndex, which draw uses to choose the page.
 */
package ru.fensadex.apps.bouquets.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.MyBitmapFont;
import com.badlogic.gdx.graphics.g2d.MyBitmapFontLoader;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector3;

import java.util.ArrayList;
import java.util.List;

import ru.fensadex.util.TextElement;
import ru.fensadex.apps.bouquets.Game;
import ru.fensadex.apps.bouquets.LabelList;
import ru.fensadex.apps.bouquets.LanguageStrings;
import ru.fensadex.apps.bouquets.SoundManager;
import ru.fensadex.apps.bouquets.ui.Button;
import ru.fensadex.apps.bouquets.ui.Checkbox;

public final class ScreenHelp extends BaseScreen {
    /**
     * Reused for every unprojection of pointer coordinates, so no vector is allocated per frame or
     * per event.
     */
    private Vector3 touchPoint = null;
    private Button backButton;
    private Button nextButton;
    private Button gameButton;
    private Checkbox musicCheckbox;
    private Checkbox soundCheckbox;
    private TextureAtlas.AtlasRegion pageLeft;
    private TextureAtlas.AtlasRegion pageRight;

    /**
     * Index into pages of the page being drawn. reset and setup set it to 0, and touchUp moves it
     * by one.
     */
    private int pageIndex;
    /**
     * Rebuilt in setup, which clears it first so that repeated setups do not stack extra pages.
     */
    private List<LabelList> pages = new ArrayList<LabelList>();

    private LanguageStrings localization = LanguageStrings.getInstance();
    private State state = State.Loading;
    private MyBitmapFont titleFont = null;
    private MyBitmapFont textFont = null;
    private SoundManager audio;

    public ScreenHelp(Game game, String name) {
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
            // update() returns true once the queued assets are all loaded, and setup then runs
            // once for this load cycle.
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
            // pageIndex must stay below pages.size(); touchUp disables next on the last page to
            // keep it there.
            if (state == State.Active && pageIndex >= 0) {
                LabelList page = pages.get(pageIndex);
                for(TextElement label : page.labels) {
                    label.drawMultiLine(batch);
                }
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
        // Sends the next update back through setup and starts again on the first page.
        pageIndex = 0;
    }

    @Override
    public final void loadAssets() {
        AssetManager assets = game.assets;
        assets.load("data/textures/page", TextureAtlas.class);
        assets.load("data/textures/buttons", TextureAtlas.class);
        MyBitmapFontLoader.MyBitmapFontParameter paramTextFont = new MyBitmapFontLoader.MyBitmapFontParameter();
        // Fonts are loaded flipped, which matches the flipped regions prepared in setup.
        paramTextFont.flip = true;
        paramTextFont.minFilter = Texture.TextureFilter.Linear;
        paramTextFont.magFilter = Texture.TextureFilter.Linear;
        assets.load("data/fonts/help_title.fnt", MyBitmapFont.class, paramTextFont);
        assets.load("data/fonts/help_text.fnt", MyBitmapFont.class, paramTextFont);
        assets.load("data/fonts/button.fnt", MyBitmapFont.class, paramTextFont);
        audio.load();
    }

    @Override
    public final void unloadAssets() {
        // Unloads the page atlas, both help fonts and the button font; the buttons atlas stays
        // loaded. ScreenAchievements also queues help_title.fnt and help_text.fnt, so the
        // manager's reference counts decide when they are actually freed.
        titleFont = null;
        textFont = null;
        AssetManager assets = game.assets;
        assets.unload("data/textures/page");
        assets.unload("data/fonts/help_title.fnt");
        assets.unload("data/fonts/help_text.fnt");
        assets.unload("data/fonts/button.fnt");
        audio.unload();
    }

    @Override
    public final void setup() {
        AssetManager assets = game.assets;
        titleFont = assets.get("data/fonts/help_title.fnt", MyBitmapFont.class);
        // These settings go on fonts that the asset manager shares. ScreenAchievements sets
        // help_title.fnt to spacing -8 and scale 0.8, and this setup resets only the spacing.
        titleFont.setCharacterSpacing(-11);
        textFont = assets.get("data/fonts/help_text.fnt", MyBitmapFont.class);
        textFont.setCharacterSpacing(-6);
        TextureAtlas page = assets.get("data/textures/page", TextureAtlas.class);
        TextureAtlas textureButton = assets.get("data/textures/buttons", TextureAtlas.class);
        pages.clear();
        pageLeft = page.findRegion("page1");
        prepareRegion(pageLeft);
        pageRight = page.findRegion("page2");
        prepareRegion(pageRight);

        // Each page holds a title centered across the 1280-unit width at y 80 and its body text at
        // (85, 170); a title 500 units wide starts at x 390.
        LabelList	pageTextItems = new LabelList();
        String title = localization.translate("help_page1_title");
        MyBitmapFont.TextBounds bounds = titleFont.getBounds(title);
        pageTextItems.addLabel(title,
                titleFont,
                (int) ((1280f - bounds.width) / 2f), 80);
        title = localization.translate("help_page1_text");
        pageTextItems.addLabel(title,
                textFont,
                85, 170);
        pages.add(pageTextItems);
        pageTextItems = new LabelList();
        title = localization.translate("help_page2_title");
        bounds = titleFont.getBounds(title);
        pageTextItems.addLabel(title,
                titleFont,
                (int) ((1280f - bounds.width) / 2f), 80);
        title = localization.translate("help_page2_text");
        pageTextItems.addLabel(title,
                textFont,
                85, 170);
        pages.add(pageTextItems);
        pageTextItems = new LabelList();
        title = localization.translate("help_page3_title");
        bounds = titleFont.getBounds(title);
        pageTextItems.addLabel(title,
                titleFont,
                (int) ((1280f - bounds.width) / 2f), 80);
        title = localization.translate("help_page3_text");
        pageTextItems.addLabel(title,
                textFont,
                85, 170);
        pages.add(pageTextItems);
        pageIndex = 0;

        MyBitmapFont font =assets.get("data/fonts/button.fnt", MyBitmapFont.class);
        font.setCharacterSpacing(-8);
        TextureAtlas.AtlasRegion buttonUp = textureButton.findRegion("button");
        prepareRegion(buttonUp);
        TextureAtlas.AtlasRegion buttonClicked = textureButton.findRegion("buttonClicked");
        prepareRegion(buttonClicked);
        TextureAtlas.AtlasRegion buttonDisabled = textureButton.findRegion("buttonDisable");
        prepareRegion(buttonDisabled);
        backButton = new Button(70,
                800 - buttonUp.getRegionHeight() - 70,
                localization.translate("button_back"),
                buttonUp, buttonClicked, buttonDisabled,
                font);
        // Disabled at once because page one has nothing before it; next is left as constructed
        // because there are three pages.
        backButton.setDisabled(true);
        // Built without a disabled region, and its label is always button_game.
        gameButton = new Button((1280 - buttonUp.getRegionWidth()) / 2,
                800 - buttonUp.getRegionHeight() - 70,
                localization.translate("button_game"),
                buttonUp, buttonClicked,
                font);
        nextButton = new Button(1280 - buttonUp.getRegionWidth() - 70,
                800 - buttonUp.getRegionHeight() - 70,
                localization.translate("button_next"),
                buttonUp, buttonClicked, buttonDisabled,
                font);

        TextureAtlas.AtlasRegion musicOn = textureButton.findRegion("musicOn");
        prepareRegion(musicOn);
        TextureAtlas.AtlasRegion musicOff = textureButton.findRegion("musicOff");
        prepareRegion(musicOff);
        // The toggles sit against the right edge at y 80 and y 215, and each starts checked to
        // match the sound manager's flag.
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

        // Sends key and touch events to this screen once every control exists.
        Gdx.input.setInputProcessor(this);
    }

    @Override
    public final boolean keyDown(int key) {
        // The Android back key and the delete key both call game.reshowScreen(); returning false
        // lets the event pass on.
        if (key == Keys.BACK || key == Keys.DEL) {
            game.reshowScreen();
        }
        return false;
    }

    @Override
    public final boolean touchDown(int x, int y, int pointer, int button) {
        if (button != Buttons.LEFT) {
            return false;
        }
        touchPoint.x = x;
        touchPoint.y = y;
        game.unprojectTouch(touchPoint);
        // Controls are checked in the order back, game, next, music, sound, and the first hit ends
        // the chain.
        if (backButton.press((int) touchPoint.x, (int) touchPoint.y)) {
            audio.playSound("Click");
        } else if (gameButton.press((int) touchPoint.x, (int) touchPoint.y)) {
            audio.playSound("Click");
        } else if (nextButton.press((int) touchPoint.x, (int) touchPoint.y)) {
            audio.playSound("Click");
        } else if (musicCheckbox.onTouch((int) touchPoint.x, (int) touchPoint.y)) {
            // The checkbox is set from the manager's flag after the toggle, so it always shows the
            // real audio state.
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
        // Acts on the control pressed in touchDown, wherever the release lands.
        if (backButton.isClicked()) {
            backButton.release();
            // pageIndex is not clamped here; disabling back once it reaches 0 is what stops it
            // going lower. From page 1, back gives 0 and disables back.
            pageIndex--;
            if (pageIndex <= 0) {
                backButton.setDisabled(true);
            }
            nextButton.setDisabled(false);
        } else if (gameButton.isClicked()) {
            gameButton.release();
            // Always opens ScreenGame.
            game.showScreen("ScreenGame");
        } else if (nextButton.isClicked()) {
            nextButton.release();
            pageIndex++;
            // With three pages, moving from 1 to 2 makes 2 + 1 >= 3 true, which disables next.
            if (pageIndex + 1 >= pages.size()) {
                nextButton.setDisabled(true);
            }
            backButton.setDisabled(false);
        }
        return false;
    }
    
    /**
     * Loading until the queued assets are in and setup has run, Active after that.
     */
    private enum State {
        Loading, Active;
    }
}

/*
 * Main menu screen that loads shared fonts and the menu and button atlases asynchronously, then
 * lays out translated menu buttons, music and sound toggles, and help and achievements icons.
 * reset() rebuilds the item list, adding a resume entry only when preferences hold a saved game,
 * and puts the screen back in Loading. update() polls the AssetManager each frame; once loading
 * finishes it calls setup() and switches to Active, and until then draw() shows the loading view.
 * setup() registers the screen as input processor. touchDown then highlights a menu button, and
 * touchUp opens the screen mapped to the button under the release point. unloadAssets() drops the
 * regions and buttons and returns to Loading.
 */
package ru.fensadex.apps.bouquets.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.MyBitmapFont;
import com.badlogic.gdx.graphics.g2d.MyBitmapFontLoader;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector3;

import java.util.ArrayList;

import ru.fensadex.apps.bouquets.Game;
import ru.fensadex.apps.bouquets.LanguageStrings;
import ru.fensadex.apps.bouquets.SoundManager;
import ru.fensadex.apps.bouquets.ui.Button;
import ru.fensadex.apps.bouquets.ui.Checkbox;
import ru.fensadex.util.EncryptedPreferences;
import ru.fensadex.util.Pair;

public final class ScreenMenu extends BaseScreen {
    private LanguageStrings localizer;
    private EncryptedPreferences preferences;
    private State state;
    private Button helpButton;
    private Button achievementsButton;
    private Checkbox musicCheckbox;
    private Checkbox soundCheckbox;
    private AtlasRegion backgroundLeft;
    private AtlasRegion backgroundRight;
    private AtlasRegion logoRegion;
    /**
     * Vertical logo position, chosen in setup from the number of menu items.
     */
    private int logoY;
    private ArrayList<Button> menuButtons;
    /**
     * Parallel to menuButtons by index: first is the translated label, second the target screen
     * name or the pseudo-name ResumeGame, which touchUp handles.
     */
    private ArrayList<Pair<String, String>> menuItems;
    /**
     * Reused for every unprojection, so pointer handling allocates no new vectors.
     */
    private Vector3 touchPoint;

    private SoundManager sounds;

    public ScreenMenu(Game game, String name) {
        super(game, name);
        this.localizer = LanguageStrings.getInstance();
        this.preferences = EncryptedPreferences.getInstance();
        // Stays Loading until update() sees every queued asset finished and has run setup(); draw
        // relies on this so it never touches the still-null regions and buttons.
        this.state = State.Loading;
        this.helpButton = null;
        this.achievementsButton = null;
        this.menuButtons = new ArrayList<>();
        this.backgroundLeft = null;
        this.backgroundRight = null;
        this.menuItems = new ArrayList<>();
        this.touchPoint = new Vector3();
        this.sounds = game.sounds;
    }

    /**
     * A save counts as present only when the "game" preference is a non-empty string; both null
     * and "" mean no save.
     */
    private boolean hasSavedGame() {
        String state = this.preferences.getString("game");
        if (state == null || state.equals(""))
            return false;
        else
            return true;
    }

    @Override
    public final void update(double deltaTime) {
        this.touchPoint.x = Gdx.input.getX();
        this.touchPoint.y = Gdx.input.getY();
        this.game.unprojectTouch(this.touchPoint);
        // assets.update() loads part of the queue on each call and returns true once everything
        // queued by loadAssets is ready. setup() runs before the switch to Active, so draw never
        // sees the unset fields.
        if (this.state == State.Loading) {
            AssetManager assets = this.game.assets;
            if (assets.update()) {
                this.setup();
                this.state = State.Active;
            }
        }
    }

    @Override
    public final void draw() {
        SpriteBatch batch = this.game.batch;
        if (this.state == State.Loading)
            this.game.drawLoading();
        else {
            // The background is two atlas regions drawn side by side, with the right half starting
            // at x = 640.
            batch.draw(this.backgroundLeft, 0.0F, 0.0F);
            batch.draw(this.backgroundRight, 640.0F, 0.0F);
            // Centres the logo across the 1280-unit width using integer division; for example, a
            // 600-wide logo is drawn at x = 340.
            batch.draw(this.logoRegion, (1280 - this.logoRegion.getRegionWidth()) / 2, this.logoY);
            this.musicCheckbox.draw(batch);
            this.soundCheckbox.draw(batch);
            this.helpButton.draw(batch);
            this.achievementsButton.draw(batch);
            for (Button btn : this.menuButtons)
                btn.draw(batch);
        }
    }

    @Override
    public final void reset() {
        // Returning to Loading makes update() rerun setup() with the fresh item list.
        this.state = State.Loading;
        this.menuItems.clear();
        // When present, the resume entry comes first and gives five items; otherwise there are
        // four, which selects the other layout branch in setup().
        if (this.hasSavedGame())
            this.menuItems.add(new Pair<>(this.localizer.translate("menu_resumeGame"), "ResumeGame"));
        this.menuItems.add(new Pair<>(this.localizer.translate("menu_newGame"), "ScreenGame"));
        this.menuItems.add(new Pair<>(this.localizer.translate("menu_achievements"), "ScreenAchievements"));
        this.menuItems.add(new Pair<>(this.localizer.translate("menu_help"), "ScreenTutorial"));
        this.menuItems.add(new Pair<>(this.localizer.translate("menu_exit"), "ScreenExit"));
    }

    @Override
    public final void loadAssets() {
        AssetManager assets = this.game.assets;
        // flip = true builds the fonts for y-down drawing, and the linear min and mag filters
        // smooth them when scaled.
        MyBitmapFontLoader.MyBitmapFontParameter mbfp = new MyBitmapFontLoader.MyBitmapFontParameter();
        mbfp.flip = true;
        mbfp.minFilter = Texture.TextureFilter.Linear;
        mbfp.magFilter = Texture.TextureFilter.Linear;
        // Narrow screens get the alternate "2" variants of the score, level and collected fonts.
        if (this.game.narrowScreen) {
            assets.load("data/fonts/score2.fnt", MyBitmapFont.class, mbfp);
            assets.load("data/fonts/level2.fnt", MyBitmapFont.class, mbfp);
            assets.load("data/fonts/collected2.fnt", MyBitmapFont.class, mbfp);
        } else {
            assets.load("data/fonts/score.fnt", MyBitmapFont.class, mbfp);
            assets.load("data/fonts/level.fnt", MyBitmapFont.class, mbfp);
            assets.load("data/fonts/collected.fnt", MyBitmapFont.class, mbfp);
        }
        // Of everything queued here, this class reads only button.fnt and the two atlases. load()
        // only queues each file; it is read later, as update() polls the manager.
        assets.load("data/fonts/button.fnt", MyBitmapFont.class, mbfp);
        assets.load("data/fonts/coins.fnt", MyBitmapFont.class, mbfp);
        assets.load("data/fonts/buy.fnt", MyBitmapFont.class, mbfp);
        assets.load("data/fonts/grow.fnt", MyBitmapFont.class, mbfp);
        assets.load("data/fonts/grow_warn.fnt", MyBitmapFont.class, mbfp);
        assets.load("data/fonts/price.fnt", MyBitmapFont.class, mbfp);
        assets.load("data/fonts/usedItemsTitle.fnt", MyBitmapFont.class, mbfp);
        assets.load("data/fonts/usedItemsNum.fnt", MyBitmapFont.class, mbfp);
        assets.load("data/fonts/btn_buy.fnt", MyBitmapFont.class, mbfp);
        assets.load("data/fonts/buy_title.fnt", MyBitmapFont.class, mbfp);
        assets.load("data/fonts/buy_coins.fnt", MyBitmapFont.class, mbfp);
        assets.load("data/fonts/buy_price.fnt", MyBitmapFont.class, mbfp);
        assets.load("data/fonts/dialog_title.fnt", MyBitmapFont.class, mbfp);
        assets.load("data/fonts/dialog_text1.fnt", MyBitmapFont.class, mbfp);
        assets.load("data/fonts/dialog_text2.fnt", MyBitmapFont.class, mbfp);
        assets.load("data/fonts/dialog_go_text1.fnt", MyBitmapFont.class, mbfp);
        assets.load("data/fonts/dialog_go_text2.fnt", MyBitmapFont.class, mbfp);
        assets.load("data/fonts/dialog_go_text3.fnt", MyBitmapFont.class, mbfp);
        assets.load("data/fonts/dialog_go_text4.fnt", MyBitmapFont.class, mbfp);
        assets.load("data/fonts/dialog_go_num1.fnt", MyBitmapFont.class, mbfp);
        assets.load("data/fonts/dialog_go_num2.fnt", MyBitmapFont.class, mbfp);
        assets.load("data/fonts/group_score.fnt", MyBitmapFont.class, mbfp);
        assets.load("data/textures/menu", TextureAtlas.class);
        assets.load("data/textures/buttons", TextureAtlas.class);
    }

    @Override
    public final void unloadAssets() {
        // Setting state back to Loading means the next update() calls setup() again once assets
        // are ready, which rebuilds everything cleared here.
        this.backgroundLeft = null;
        this.backgroundRight = null;
        this.logoRegion = null;
        this.state = State.Loading;
        this.helpButton = null;
        this.achievementsButton = null;
        // Each button's region, pressed region and font are cleared, and then the list is replaced
        // with an empty one. setup() later appends to that empty list, which keeps its indexes
        // aligned with menuItems.
        for (Button btn : this.menuButtons) {
            btn.setRegion((TextureRegion) null);
            btn.clickedRegion = null;
            btn.font = null;
        }
        this.menuButtons = new ArrayList<>();
        // Only the menu atlas is unloaded; the buttons atlas and the fonts stay in the manager.
        this.game.assets.unload("data/textures/menu");
    }

    @Override
    public final void setup() {
        AssetManager assets = this.game.assets;
        TextureAtlas buttons = assets.get("data/textures/buttons", TextureAtlas.class);
        TextureAtlas menu = assets.get("data/textures/menu", TextureAtlas.class);
        this.backgroundLeft = menu.findRegion("background1");
        this.prepareRegion(this.backgroundLeft);
        this.backgroundRight = menu.findRegion("background2");
        this.prepareRegion(this.backgroundRight);
        // The Russian logo is used only for the exact code ru_RU; every other language gets the
        // default logo.
        if (this.localizer.currentLanguage.equals("ru_RU"))
            this.logoRegion = menu.findRegion("logoRU");
        else
            this.logoRegion = menu.findRegion("logo");
        this.prepareRegion(this.logoRegion);
        AtlasRegion btnRegion = buttons.findRegion("button");
        this.prepareRegion(btnRegion);
        AtlasRegion btnClickRegion = buttons.findRegion("buttonClicked");
        this.prepareRegion(btnClickRegion);
        MyBitmapFont btnFont = assets.get("data/fonts/button.fnt", MyBitmapFont.class);
        // The font instance comes from the AssetManager, so this negative spacing stays on it for
        // any later lookup of button.fnt.
        btnFont.setCharacterSpacing(-8);
        // btnHeight is the gap added to the button region height, so rows are regionHeight + 40
        // apart. With a 100-high region the pitch is 140, and btnTop2 = 410 - 70 = 340, half a row
        // above btnTop1.
        int btnHeight = 40;
        int btnLeft1 = 650;
        int btnTop1 = 410;
        int btnLeft2 = 250;
        int btnTop2 = btnTop1 - ((btnRegion.getRegionHeight() + btnHeight) / 2);
        int n = this.menuItems.size();
        // Three items raise the logo to y = 30; any other count uses 20.
        if (n == 3)
            this.logoY = 30;
        else
            this.logoY = 20;
        // Menu buttons are split between a right and a left column
        for (int i = 0; i < n; ++i) {
            int x, y, col;
            // With four items, item 0 sits alone in the x = 650 column at y = h + 300, and items 1
            // to 3 stack in the x = 250 column from y = 260. With h = 100 that places item 0 at
            // 400 and the others at 260, 400 and 540, so item 0 lines up with item 2.
            if (n == 4) {
                if (i <= 0) {
                    x = btnLeft1;
                    col = i;
                    y = btnRegion.getRegionHeight() + btnHeight + 260;
                } else {
                    x = btnLeft2;
                    col = i - 1;
                    y = 260;
                }
            } else {
                // Otherwise, items 0 and 1 fill the x = 650 column from btnTop2, and the rest use
                // col = i - 3 from btnTop1, so item 2 sits one row above btnTop1. With h = 100 and
                // five items, the x = 650 column is at 340 and 480 and the x = 250 column at 270,
                // 410 and 550.
                if (i < 2) {
                    x = btnLeft1;
                    col = i;
                    y = btnTop2;
                } else {
                    x = btnLeft2;
                    col = i - 3;
                    y = btnTop1;
                }
            }
            // Buttons are appended in item order, which lets the touch handlers use the same index
            // for menuButtons and menuItems.
            this.menuButtons.add(new Button(x, col * (btnRegion.getRegionHeight() + btnHeight) + y,
                                            this.menuItems.get(i).first, btnRegion, btnClickRegion, btnFont));
        }
        AtlasRegion musicOnRegion = buttons.findRegion("musicOn");
        this.prepareRegion(musicOnRegion);
        AtlasRegion musicOffRegion = buttons.findRegion("musicOff");
        this.prepareRegion(musicOffRegion);
        // The checkboxes and icon buttons are right-aligned to x = 1280 and stacked 135 units
        // apart, at y = 80, 215, 350 and 485.
        this.musicCheckbox = new Checkbox(1280 - musicOnRegion.getRegionWidth(), 80,
                                          musicOnRegion, musicOffRegion);
        // The initial checkbox state mirrors the SoundManager flags.
        this.musicCheckbox.setChecked(this.sounds.musicOn);
        AtlasRegion soundOnRegion = buttons.findRegion("soundOn");
        this.prepareRegion(soundOnRegion);
        AtlasRegion soundOffRegion = buttons.findRegion("soundOff");
        this.prepareRegion(soundOffRegion);
        this.soundCheckbox = new Checkbox(1280 - soundOnRegion.getRegionWidth(), 215,
                                          soundOnRegion, soundOffRegion);
        this.soundCheckbox.setChecked(this.sounds.soundOn);
        AtlasRegion achievementsRegion = buttons.findRegion("achievements");
        this.prepareRegion(achievementsRegion);
        this.achievementsButton = new Button(1280 - achievementsRegion.getRegionWidth(), 350, achievementsRegion);
        AtlasRegion helpRegion = buttons.findRegion("help");
        this.prepareRegion(helpRegion);
        this.helpButton = new Button(1280 - helpRegion.getRegionWidth(), 485, helpRegion);
        // Input is registered last, after every widget the touch handlers use has been built.
        Gdx.input.setInputProcessor(this);
        this.sounds.prepare();
    }

    @Override
    public final boolean keyDown(int key) {
        // The back key goes straight to the exit screen, and returning false leaves the event
        // unconsumed.
        if (key == Input.Keys.BACK)
            this.game.showScreen("ScreenExit");
        return false;
    }

    @Override
    public final boolean touchDown(int x, int y, int pointer, int button) {
        // Only the left button is handled; libGDX reports a touch-screen tap as the left button.
        if (button == Input.Buttons.LEFT) {
            this.touchPoint.x = x;
            this.touchPoint.y = y;
            this.game.unprojectTouch(this.touchPoint);
            // The checks form a priority chain (help, achievements, music, sound, then the menu
            // buttons), and only the first hit reacts. The help icon opens ScreenHelp, whereas the
            // help menu item maps to ScreenTutorial.
            if (this.helpButton.press(this.touchPoint.x, this.touchPoint.y)) {
                this.sounds.playSound("Click");
                this.game.showScreen("ScreenHelp");
            } else if (this.achievementsButton.press(this.touchPoint.x, this.touchPoint.y)) {
                this.sounds.playSound("Click");
                this.game.showScreen("ScreenAchievements");
            } else if (this.musicCheckbox.onTouch((int) this.touchPoint.x, (int) this.touchPoint.y)) {
                // The sound state is toggled first and the resulting flag copied back, so the
                // checkbox shows the SoundManager state rather than its own.
                this.sounds.toggleMusic();
                this.musicCheckbox.setChecked(this.sounds.musicOn);
            } else if (this.soundCheckbox.onTouch((int) this.touchPoint.x, (int) this.touchPoint.y)) {
                this.sounds.toggleSound();
                this.soundCheckbox.setChecked(this.sounds.soundOn);
            } else {
                // A menu button hit here only plays the click and marks the button through
                // press(); the screen switch waits for touchUp. The loop stops at the first hit.
                for (int i = 0, n = this.menuItems.size(); i < n; ++i) {
                    Button btn = this.menuButtons.get(i);
                    if (btn.press((int) this.touchPoint.x, (int) this.touchPoint.y)) {
                        this.sounds.playSound("Click");
                        break;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public final boolean touchUp(int x, int y, int pointer, int button) {
        if (button == Input.Buttons.LEFT) {
            this.touchPoint.x = x;
            this.touchPoint.y = y;
            this.game.unprojectTouch(this.touchPoint);
            // Every menu button is tested against the release point and then released, so a touch
            // that starts on one button and ends on another opens the second. showScreen does not
            // end the loop, so the remaining buttons are still released.
            for (int i = 0, n = this.menuItems.size(); i < n; ++i) {
                Button btn = this.menuButtons.get(i);
                if (btn.press((int) this.touchPoint.x, (int) this.touchPoint.y)) {
                    String screenName = this.menuItems.get(i).second;
                    // ResumeGame is not a real screen: it opens ScreenGame with the saved state
                    // left in place. A new game deletes the "game" preference first, so the game
                    // screen finds no save.
                    if (screenName.equals("ResumeGame"))
                        screenName = "ScreenGame";
                    else if (screenName.equals("ScreenGame")) {
                        if (this.hasSavedGame())
                            this.preferences.remove("game");
                    }
                    this.game.showScreen(screenName);
                }
                btn.release();
            }
        }
        return false;
    }

    /**
     * Loading covers the time from reset or unload until setup has run; Active means every region,
     * button and checkbox has been set.
     */
    public enum State {
        Loading,
        Active
    }
}

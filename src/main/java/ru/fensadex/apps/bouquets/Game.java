/*
 * Runs the game's lifecycle on a 1280x800 virtual canvas with y pointing down. create loads shared
 * assets, registers the named screens and the achievement list. render then draws the active
 * screen each frame. Screen changes are deferred: showScreen only records nextScreen, and render
 * swaps it in after the batch ends, hiding the old screen one frame later. resize computes a
 * letterboxed viewport that both render and unprojectTouch use. Purchase callbacks arrive through
 * purchaseObserver and pass into handlePurchase2, which notifies the active screen and persists
 * the ad-skip flag.
 */
package ru.fensadex.apps.bouquets;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.MyBitmapFont;
import com.badlogic.gdx.graphics.g2d.MyBitmapFontLoader;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.pay.Offer;
import com.badlogic.gdx.pay.OfferType;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.Transaction;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import ru.fensadex.util.EncryptedPreferences;
import ru.fensadex.apps.bouquets.screen.BaseScreen;
import ru.fensadex.apps.bouquets.screen.GameScreen;
import ru.fensadex.apps.bouquets.screen.ScreenTutorial;
import ru.fensadex.apps.bouquets.screen.ScreenAchievements;
import ru.fensadex.apps.bouquets.screen.ScreenHelp;
import ru.fensadex.apps.bouquets.screen.ScreenMenu;

public final class Game implements ApplicationListener {
   public SoundManager sounds;
   public List<Achievement> achievements;
   public PurchaseController purchases;
   LanguageStrings strings = null;
   private HashMap<String, BaseScreen> screens = null;
   private BaseScreen activeScreen = null;
   /**
    * Screen requested by showScreen but not yet activated; render consumes it and resets it to
    * null.
    */
   private BaseScreen nextScreen = null;
   /**
    * Outgoing screen, kept so render can call hide on it during the frame after the swap rather
    * than mid-swap.
    */
   private BaseScreen previousScreen = null;
   /**
    * Name of the screen to return to, set by render during a swap. It is read by currentScreenName
    * and reshowScreen.
    */
   private String pendingScreenName = null;
   /**
    * True until the player first asks for ScreenGame; that request is redirected to ScreenTutorial
    * and the persisted flag is cleared.
    */
   private boolean firstEnter = false;
   public AssetManager assets = null;
   public SpriteBatch batch = null;
   private OrthographicCamera camera = null;
   private Rectangle viewport = null;
   private MyBitmapFont loadingFont;
   private TextureRegion logo = null;
   private MyBitmapFont tipsFont;
   private int tipIndex = 0;
   protected EncryptedPreferences prefs = null;
   /**
    * Seconds since the epoch of the last ad-gated game start; 0 means none yet in this process,
    * which lets the first start show an ad immediately.
    */
   private int lastAdTime;
   public PlatformHandler adProvider = null;
   public Random random = new Random();
   public boolean narrowScreen = false;
   public int mode = 0;
   /**
    * New purchases and restored ones both pass through handlePurchase2, with the restored flag
    * telling them apart. Install success immediately requests a restore, so previously bought
    * items are re-applied on each launch.
    */
   public PurchaseObserver purchaseObserver = new PurchaseObserver() {
      @Override
      public final void handleInstall() {
         try {
            Game.this.purchases.restore();
         } catch (Exception e) {
            new StringBuilder("App requestPurchaseRestore Exception ").append(e.getMessage());
         }
      }

      @Override
      public final void handleInstallError(Throwable error) {
         new StringBuilder("PurchaseObserver: handleInstallError!: ").append(error.getMessage());
      }

      @Override
      public final void handlePurchase(Transaction transaction) {
         Game.this.handlePurchase2(transaction, false);
      }

      @Override
      public final void handlePurchaseCanceled() {
      }

      @Override
      public final void handlePurchaseError(Throwable error) {
         // Purchase errors are wrapped and rethrown, so they propagate out of whatever code
         // invoked the observer instead of being ignored.
         throw new GdxRuntimeException(error);
      }

      @Override
      public final void handleRestore(Transaction[] transactions) {
         for (Transaction transaction : transactions) {
            Game.this.handlePurchase2(transaction, true);
         }
      }

      @Override
      public final void handleRestoreError(Throwable error) {
         new StringBuilder("PurchaseObserver: handleRestoreError!: ").append(error.getMessage());
      }
   };
   public PurchaseManagerConfig purchaseConfig;

   /**
    * Both coin packs are registered as consumables here, so purchaseConfig is complete before
    * create runs installPurchaseManager.
    */
   public Game(PlatformHandler adProvider) {
      this.adProvider = adProvider;
      this.mode = 1;
      this.purchaseConfig = new PurchaseManagerConfig();
      this.purchaseConfig.addOffer(new Offer().setType(OfferType.CONSUMABLE).setIdentifier("bouquets.coins.1"));
      this.purchaseConfig.addOffer(new Offer().setType(OfferType.CONSUMABLE).setIdentifier("bouquets.coins.3"));
   }

   public static void openUrl(String url) {
      Gdx.net.openURI(url);
   }

   @Override
   public final void dispose() {
      // If create never ran, assets or batch are null; the exception is swallowed so the remaining
      // teardown still executes.
      try {
         this.assets.dispose();
         this.batch.dispose();
      } catch (NullPointerException e) {
      }

      // Drops the screen name that showScreen persisted.
      this.prefs.remove("currentScreen");
      Gdx.input.setInputProcessor(null);
      this.strings = null;
      this.screens = null;
      this.activeScreen = null;
      this.nextScreen = null;
      this.previousScreen = null;
      this.assets = null;
      this.batch = null;
      this.camera = null;
      this.viewport = null;
      this.logo = null;
      this.prefs = null;
      this.adProvider = null;
   }

   /**
    * Must run between batch.begin and batch.end, so it is only usable from a screen's draw. Items
    * are centred on the 1280-wide canvas; a 400 px logo lands at x = 440. The tip key uses
    * tipIndex, which showScreen picks from 0 to 8.
    */
   public final void drawLoading() {
      this.batch.draw(this.logo, (float)((1280 - this.logo.getRegionWidth()) / 2), 200.0F);
      String text = this.strings.translate("loading");
      MyBitmapFont.TextBounds loadingBounds = this.loadingFont.getBounds(text);
      this.loadingFont.draw(this.batch, text, (1280.0F - loadingBounds.width) / 2.0F + 10.0F, 480.0F);
      text = this.strings.translate("tips." + this.tipIndex);
      MyBitmapFont.TextBounds tipBounds = this.tipsFont.getBounds(text);
      this.tipsFont.draw(this.batch, text, (1280.0F - tipBounds.width) / 2.0F, 700.0F);
   }

   @Override
   public final void create() {
      // The purchase manager is installed before anything else, so observer callbacks may arrive
      // while the rest of create is still running.
      Gdx.app.setLogLevel(Application.LOG_NONE);
      this.adProvider.installPurchaseManager();
      this.prefs = EncryptedPreferences.getInstance();
      this.strings = LanguageStrings.getInstance();
      this.assets = new AssetManager();
      this.assets.setLoader(MyBitmapFont.class, new MyBitmapFontLoader(new InternalFileHandleResolver()));
      String[][] soundFiles = new String[][]{
         {"Click", "data/sounds/click.ogg"},
         {"Move", "data/sounds/move.ogg"},
         {"MoveDown", "data/sounds/move_down.ogg"},
         {"Choose", "data/sounds/choose.ogg"},
         {"Choose2", "data/sounds/choose2.ogg"},
         {"Collect", "data/sounds/collect.ogg"},
         {"NextLevel", "data/sounds/next_level.ogg"},
         {"Undo", "data/sounds/undo.ogg"},
         {"Remove", "data/sounds/remove.ogg"},
         {"Change", "data/sounds/change.ogg"},
         {"SelectGroup", "data/sounds/choose.ogg"},
         {"Grow", "data/sounds/grow.ogg"}
      };
      this.sounds = new SoundManager(this.assets, soundFiles, "data/sounds/music.ogg");
      this.sounds.load();
      this.screens = new HashMap<>();
      Animation.init();
      TextureLoader.TextureParameter textureParameter = new TextureLoader.TextureParameter();
      textureParameter.minFilter = Texture.TextureFilter.Linear;
      textureParameter.magFilter = Texture.TextureFilter.Linear;
      // Logo and loading fonts load synchronously through finishLoading, so drawLoading works
      // before any screen's own assets are ready.
      this.assets.load("data/textures/logo.png", Texture.class, textureParameter);
      MyBitmapFontLoader.MyBitmapFontParameter fontParameter = new MyBitmapFontLoader.MyBitmapFontParameter();
      // Glyphs are flipped because the camera below is y-down; the logo region is flipped for the
      // same reason.
      fontParameter.flip = true;
      fontParameter.minFilter = Texture.TextureFilter.Linear;
      fontParameter.magFilter = Texture.TextureFilter.Linear;
      this.assets.load("data/fonts/loading.fnt", MyBitmapFont.class, fontParameter);
      this.assets.load("data/fonts/tips.fnt", MyBitmapFont.class, fontParameter);
      this.assets.finishLoading();
      this.logo = new TextureRegion(this.assets.get("data/textures/logo.png", Texture.class));
      this.logo.flip(false, true);
      this.loadingFont = this.assets.get("data/fonts/loading.fnt", MyBitmapFont.class);
      this.tipsFont = this.assets.get("data/fonts/tips.fnt", MyBitmapFont.class);
      this.batch = new SpriteBatch();
      this.camera = new OrthographicCamera(1280.0F, 800.0F);
      // setToOrtho(true) makes y grow downward, so every screen draws in top-left-origin
      // coordinates.
      this.camera.setToOrtho(true, 1280.0F, 800.0F);
      this.camera.position.set(640.0F, 400.0F, 0.0F);
      this.viewport = new Rectangle(0.0F, 0.0F, 1280.0F, 800.0F);
      // Defaults to true on a fresh install, sending the first game start to the tutorial.
      this.firstEnter = this.prefs.getBoolean("firstEnter", true);
      this.screens.put("ScreenMenu", new ScreenMenu(this, "ScreenMenu"));
      this.screens.put("ScreenGame", new GameScreen(this, "ScreenGame"));
      this.screens.put("ScreenTutorial", new ScreenTutorial(this, "ScreenTutorial"));
      this.screens.put("ScreenAchievements", new ScreenAchievements(this, "ScreenAchievements"));
      this.screens.put("ScreenHelp", new ScreenHelp(this, "ScreenHelp"));
      this.achievements = new ArrayList<>();
      // Each entry gives a type, a threshold, translated text and a reward amount. LEVEL and
      // GROUP_SIZE entries pass true as the last argument; SCORE entries pass false.
      this.achievements
         .add(
            new Achievement(Achievement.AchievementType.LEVEL, 3, this.strings.translate("achievements.level.3"), 1, true)
         );
      this.achievements
         .add(
            new Achievement(Achievement.AchievementType.LEVEL, 5, this.strings.translate("achievements.level.5"), 3, true)
         );
      this.achievements
         .add(
            new Achievement(Achievement.AchievementType.LEVEL, 10, this.strings.translate("achievements.level.10"), 5, true)
         );
      this.achievements
         .add(
            new Achievement(Achievement.AchievementType.LEVEL, 15, this.strings.translate("achievements.level.15"), 10, true)
         );
      this.achievements
         .add(
            new Achievement(Achievement.AchievementType.LEVEL, 20, this.strings.translate("achievements.level.20"), 15, true)
         );
      this.achievements
         .add(
            new Achievement(Achievement.AchievementType.SCORE, 3000, this.strings.translate("achievements.score.3000"), 1, false)
         );
      this.achievements
         .add(
            new Achievement(Achievement.AchievementType.SCORE, 5000, this.strings.translate("achievements.score.5000"), 3, false)
         );
      this.achievements
         .add(
            new Achievement(Achievement.AchievementType.SCORE, 10000, this.strings.translate("achievements.score.10000"), 5, false)
         );
      this.achievements
         .add(
            new Achievement(Achievement.AchievementType.SCORE, 15000, this.strings.translate("achievements.score.15000"), 10, false)
         );
      this.achievements
         .add(
            new Achievement(Achievement.AchievementType.SCORE, 20000, this.strings.translate("achievements.score.20000"), 15, false)
         );
      this.achievements
         .add(
            new Achievement(Achievement.AchievementType.GROUP_SIZE, 15, this.strings.translate("achievements.group_size.15"), 1, true)
         );
      this.achievements
         .add(
            new Achievement(Achievement.AchievementType.GROUP_SIZE, 30, this.strings.translate("achievements.group_size.30"), 3, true)
         );
      this.achievements
         .add(
            new Achievement(Achievement.AchievementType.GROUP_SIZE, 45, this.strings.translate("achievements.group_size.45"), 5, true)
         );
      this.achievements
         .add(
            new Achievement(Achievement.AchievementType.GROUP_SIZE, 60, this.strings.translate("achievements.group_size.60"), 10, true)
         );
      this.achievements
         .add(
            new Achievement(Achievement.AchievementType.GROUP_SIZE, 72, this.strings.translate("achievements.group_size.72"), 15, true)
         );
      // This only queues the menu; it becomes active on the first render call.
      this.showScreen("ScreenMenu");
   }

   /**
    * Stores the time when the reward becomes available again, not when it was granted. For
    * example, a grant at 1000 s with a 300 s cooldown stores 1300.
    */
   public final void onRewardedVideo(int amount) {
      this.activeScreen.reward(amount);
      int now = (int)(TimeUtils.millis() / 1000L);
      this.prefs.putInteger(GameConstants.rewardedVideoKey, now + GameConstants.rewardCooldownSeconds);
   }

   @Override
   public final void pause() {
      if (this.activeScreen != null) {
         this.activeScreen.pause();
      }
   }

   @Override
   public final void render() {
      // Nothing is drawn until a viewport exists; create and resize both assign one.
      if (this.viewport != null) {
         Gdx.gl.glViewport((int)this.viewport.x, (int)this.viewport.y, (int)this.viewport.width, (int)this.viewport.height);
         Gdx.gl.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
         Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
         Gdx.gl.glActiveTexture(GL20.GL_TEXTURE0);
         this.camera.update();
         this.batch.begin();
         this.batch.setProjectionMatrix(this.camera.combined);
         if (this.activeScreen != null) {
            this.activeScreen.update(Gdx.graphics.getDeltaTime());
            this.activeScreen.draw();
         }

         this.batch.end();
         // Runs one frame after a swap, because the swap below sets previousScreen only after this
         // check.
         if (this.previousScreen != null && this.previousScreen != this.activeScreen) {
            this.previousScreen.hide();
            this.previousScreen = null;
         }

         // The swap happens after batch.end, so the new screen's show and activate never run
         // inside a begin/end pair.
         if (this.nextScreen != null) {
            if (this.activeScreen != null) {
               this.activeScreen.pause();
               // Help opened during the first visit makes ScreenGame the return target instead of
               // the screen being left.
               if (this.firstEnter && this.nextScreen.getName().equals("ScreenHelp")) {
                  this.firstEnter = false;
                  this.pendingScreenName = "ScreenGame";
               } else {
                  this.pendingScreenName = this.activeScreen.getName();
               }
            }

            // Input is detached during the swap so that events cannot reach the outgoing screen.
            Gdx.input.setInputProcessor(null);
            this.previousScreen = this.activeScreen;
            this.activeScreen = this.nextScreen;
            this.activeScreen.show();
            this.nextScreen = null;
            this.activeScreen.activate();
            Gdx.input.setCatchBackKey(true);
         }
      }
   }

   @Override
   public final void resize(int width, int height) {
      // Uniform scale that fits 1280x800 inside the window, with the spare axis centred. For
      // 1920x1080, the aspect is 1.78, so the scale is 1.35, the size is 1728x1080, and offset.x
      // is 96 (pillarbox). For 1024x768, the aspect is 1.33, so the scale is 0.8, the size is
      // 1024x640, and offset.y is 64 (letterbox).
      this.narrowScreen = width <= 480;
      float aspect = (float)width / height;
      Vector2 offset = new Vector2(0.0F, 0.0F);
      float scale;
      if (aspect > 1.6F) {
         scale = (float)height / 800.0F;
         offset.x = (int)Math.floor((width - 1280.0F * scale) / 2.0F);
      } else if (aspect < 1.6F) {
         scale = (float)width / 1280.0F;
         offset.y = (int)Math.floor((height - 800.0F * scale) / 2.0F);
      } else {
         scale = (float)width / 1280.0F;
      }

      width = (int)(1280.0F * scale);
      height = (int)(800.0F * scale);
      // Odd sizes are reduced by one pixel so that width and height are always even.
      width = width % 2 == 1 ? width - 1 : width;
      height = height % 2 == 1 ? height - 1 : height;
      offset.x = offset.x % 2.0F == 1.0F ? offset.x - 1.0F : offset.x;
      offset.y = offset.y % 2.0F == 1.0F ? offset.y - 1.0F : offset.y;
      this.viewport = new Rectangle(offset.x, offset.y, width, height);
   }

   /**
    * Converts window coordinates into 1280x800 y-down canvas space, accounting for the letterbox
    * offsets computed in resize.
    */
   public final void unprojectTouch(Vector3 touch) {
      this.camera.unproject(touch, this.viewport.x, this.viewport.y, this.viewport.width, this.viewport.height);
   }

   @Override
   public final void resume() {
   }

   /**
    * Only new purchases call onPurchase on the active screen, and only those return true. Any
    * purchased transaction, new or restored, sets skipAd, which suppresses the ad gate in
    * showScreen.
    */
   protected final boolean handlePurchase2(Transaction transaction, boolean restored) {
      boolean handled = false;
      String identifier = transaction.getIdentifier();
      if (!restored && transaction.isPurchased()) {
         this.activeScreen.onPurchase(identifier);
         handled = true;
      }

      if (transaction.isPurchased()) {
         this.prefs.putBoolean("skipAd", true);
      }

      return handled;
   }

   public final String currentScreenName() {
      // Falls back to the menu before any screen swap has happened.
      return this.pendingScreenName == null ? "ScreenMenu" : this.pendingScreenName;
   }

   /**
    * Returns true only when nextScreen was set synchronously to a registered screen. ScreenExit
    * and deferred game starts return false, and so does an unknown name.
    */
   public final boolean showScreen(String name) {
      if (name.equals("ScreenExit")) {
         Gdx.app.exit();
         return false;
      } else {
         this.tipIndex = this.random.nextInt(9);
         if (name.equals("ScreenGame")) {
            if (!this.firstEnter) {
               // Sets nextScreen later, from whichever thread runs it. render then picks it up on
               // a following frame.
               Runnable showGame = new Runnable() {
                  @Override
                  public final void run() {
                     Game.this.nextScreen = Game.this.screens.get("ScreenGame");
                     Game.this.prefs.putString("currentScreen", "ScreenGame");
                  }
               };
               int now = (int)(TimeUtils.millis() / 1000L);
               // The ad path is taken only when no purchase has set skipAd, the network is up, and
               // either no ad was shown yet or the configured interval has passed. That path hands
               // the switch to the platform's main thread; otherwise it is posted to the render
               // thread.
               if (!this.prefs.getBoolean("skipAd", false) && this.adProvider.isNetworkAvailable() && (this.lastAdTime == 0 || now - this.lastAdTime > GameConstants.interstitialIntervalSeconds)
                  )
               {
                  this.lastAdTime = now;
                  this.adProvider.runOnMainThread(showGame);
               } else {
                  Gdx.app.postRunnable(showGame);
               }

               return false;
            }

            // First game start: the flag is persisted as false, but the field stays true until
            // render clears it on the ScreenHelp path.
            this.prefs.putBoolean("firstEnter", false);
            name = "ScreenTutorial";
         }

         this.nextScreen = this.screens.get(name);
         this.prefs.putString("currentScreen", name);
         return this.nextScreen != null;
      }
   }

   public final boolean reshowScreen() {
      // Returns false when no swap has yet recorded a return target.
      return this.pendingScreenName != null && this.showScreen(this.pendingScreenName);
   }
}

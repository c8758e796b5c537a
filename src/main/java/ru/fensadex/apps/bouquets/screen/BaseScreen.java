package ru.fensadex.apps.bouquets.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.List;

import ru.fensadex.apps.bouquets.Game;
import ru.fensadex.apps.bouquets.SlotPool;

/**
 * Base of the game's screens. Each time a screen is shown it resets to Loading and queues its
 * assets; its update builds it once they are loaded (setup), and setup hands it the input. When
 * it is left it releases what it loaded.
 */
public abstract class BaseScreen extends InputAdapter {
	protected Game game;
	private String name;

	public BaseScreen(Game game, String name) {
		this.game = game;
		this.name = name;
	}

	public final String getName() {
		return name;
	}

	public abstract void update(double deltaTime);

	public abstract void draw();

	/** Back to Loading, before the assets are queued again. */
	public void reset() {
	}

	public void loadAssets() {
	}

	public void unloadAssets() {
	}

	/** Builds the screen once its assets are loaded; the screen then takes the input. */
	public void setup() {
		// The input is handed over only after the screen is built, so no touch reaches a
		// half-built screen.
		Gdx.input.setInputProcessor(this);
	}

	public void create() {
		setup();
	}

	public void show() {
	}

	/** The screen becomes the active one: it loads again and is built anew. */
	public void activate() {
		reset();
		loadAssets();
	}

	/** The screen was left: it releases its assets. */
	public void hide() {
		// An override that does not call this skips dispose.
		unloadAssets();
		dispose();
	}

	public void pause() {
	}

	public void save() {
	}

	public void dispose() {
	}

	/** Coins earned outside the game's own rules, such as a rewarded video. */
	public void reward(int coins) {
	}

	/** A store purchase of the given product went through. */
	public void onPurchase(String id) {
	}

	public void onMessage(String msg) {
	}

	/**
	 * Null by default; only screens with a board override these three, so callers must allow for
	 * null.
	 */
	public SlotPool getSlotPool() {
		return null;
	}

	public List<TextureAtlas.AtlasRegion> getRegions() {
		return null;
	}

	public TextureAtlas.AtlasRegion getShadowRegion() {
		return null;
	}

	/**
	 * Flips an atlas region once for the y-down camera. Atlases are shared, so a region that an
	 * earlier setup flipped stays as it is.
	 */
	protected final void prepareRegion(TextureRegion region) {
		// The check keeps this idempotent. A second flip would turn the region upright again.
		if (!region.isFlipY())
			region.flip(false, true);
	}
}

/*
 * Runs one session of a hex-board matching game. A state machine in update steps through timed
 * phases (grow, move, swap, choice wobble, collect, remove, change) and slides the dialogs in and
 * out. draw renders the side panel, the board and any dialog that is not hidden, and touchDown and
 * touchUp turn taps into selections, moves and dialog actions. The state field links them all: the
 * touch handlers set it and zero stateTime, update advances it when stateTime passes each phase
 * length, and draw and the per-frame draw-data loop pick their animation from it. Each finished
 * grow appends a snapshot to gameLog, which undo steps back through and save writes to preferences
 * under "game" for startNewGame to restore.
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
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Json;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.fensadex.util.ArcGeometry;
import ru.fensadex.util.EncryptedPreferences;
import ru.fensadex.util.TextElement;
import ru.fensadex.apps.bouquets.Achievement;
import ru.fensadex.apps.bouquets.Animation;
import ru.fensadex.apps.bouquets.BouquetSlot;
import ru.fensadex.apps.bouquets.Coins;
import ru.fensadex.apps.bouquets.Game;
import ru.fensadex.apps.bouquets.GameConstants;
import ru.fensadex.apps.bouquets.GameLog;
import ru.fensadex.apps.bouquets.GameState;
import ru.fensadex.apps.bouquets.GridPosition;
import ru.fensadex.apps.bouquets.HexBoard;
import ru.fensadex.apps.bouquets.LanguageStrings;
import ru.fensadex.apps.bouquets.LogItem;
import ru.fensadex.apps.bouquets.RecentQueue;
import ru.fensadex.apps.bouquets.SavedGame;
import ru.fensadex.apps.bouquets.ScorePopup;
import ru.fensadex.apps.bouquets.SlotPool;
import ru.fensadex.apps.bouquets.SoundManager;
import ru.fensadex.apps.bouquets.dialogs.DialogAchievement;
import ru.fensadex.apps.bouquets.dialogs.DialogChange;
import ru.fensadex.apps.bouquets.dialogs.DialogCoins;
import ru.fensadex.apps.bouquets.dialogs.DialogGameOver;
import ru.fensadex.apps.bouquets.dialogs.DialogNextLevel;
import ru.fensadex.apps.bouquets.dialogs.DialogRemove;
import ru.fensadex.apps.bouquets.dialogs.DialogReview;
import ru.fensadex.apps.bouquets.offers.Offer;
import ru.fensadex.apps.bouquets.ui.Button;
import ru.fensadex.apps.bouquets.ui.Checkbox;
import ru.fensadex.apps.bouquets.ui.UsedItemsBlock;

/**
 * Holds all state for one session and acts as its own input processor: create registers it with
 * Gdx.input, so keyDown, touchDown and touchUp arrive here.
 */
public final class GameScreen extends BaseScreen {

	private MyBitmapFont groupScoreFont;
	/**
	 * Side-panel buttons. touchDown presses them and runs their action, most of them only in state
	 * Wait, and touchUp releases them all whatever the state.
	 */
	private Button undoButton, removeButton, changeButton, buyButton, helpButton, achievementsButton;
	private Button usedItemsButton;
	
	private DialogNextLevel nextLevelDialog;
	private DialogGameOver gameOverDialog;
	private DialogRemove removeDialog;
	private DialogChange changeDialog;
	private DialogCoins coinsDialog;
	private DialogReview reviewDialog;
	private DialogAchievement achievementDialog;
	
	/**
	 * Text labels keyed by name. The update*Label methods rewrite each label's text and position,
	 * and draw fetches them by the same keys, so a key renamed in create must change in both
	 * places.
	 */
	private Map<String, TextElement> labels;
	private UsedItemsBlock usedItemsBlock = null;
	
	private ScorePopup scorePopup = null;
	/**
	 * Latest value per achievement type. Collecting fills SCORE and GROUP_SIZE and the next-level
	 * button fills LEVEL; checkAchievements reads the map and removes a type once it unlocks
	 * something.
	 */
	private Map<Achievement.AchievementType, Integer> achievementProgress;
	
	/**
	 * The eighteen item pictures, indexed through wrapIndex(itemId). create fills the list, and
	 * the same list goes to the used-items block and to the remove and change dialogs.
	 */
	public List<TextureAtlas.AtlasRegion> itemRegions;
	/**
	 * Pool that hands out BouquetSlot tiles for growth; startNewGame releases all of them before a
	 * new board is filled.
	 */
	public SlotPool itemSource;
	private TextureAtlas.AtlasRegion basketRegion, warnMoveRegion, warnSwapRegion;
	private TextureAtlas.AtlasRegion background1 = null, background2 = null;
	public TextureAtlas.AtlasRegion itemShadowRegion = null;
	private Checkbox musicCheckbox, soundCheckbox;
	
	private MyBitmapFont scoreFont = null, collectedFont = null, levelFont = null;
	private MyBitmapFont coinsFont, growFont, growWarnFont, priceFont;
	
	/**
	 * Last press in world coordinates after unprojectTouch. The long-press check in update reads
	 * it, so a hold acts on the cell where the finger went down.
	 */
	private Vector3 touchPoint = null;
	
	/**
	 * Seconds spent in the current state. Each phase in update compares it with its own length and
	 * zeroes it on transition, and the draw-data loop feeds it to the easing curves.
	 */
	private double stateTime;
	/**
	 * Zero means no press is held. touchDown sets it to 1.0 and update adds frame time, so the
	 * long press fires at 1.5, after 0.5 s of holding; touchUp clears it.
	 */
	private double holdTimer = 0.0;
	/**
	 * How many items spawn after a move, a swap and a collect. They start at 5, 3 and 3 and are
	 * raised per level by advanceGrowLimits.
	 */
	private short growMoves, growSwaps, growCollects;
	private GameLog gameLog;
	/**
	 * emptyCellCount drives the blinking warnings in draw. The three prices start at 1 and double
	 * after each paid use, up to 16.
	 */
	private int collected, level, score, growRemaining, undoPrice, removePrice, changePrice, emptyCellCount;
	/**
	 * inputConsumed marks a press that touchDown already handled, so the matching touchUp only
	 * clears it. swapping chooses Swap over Move and the swap grow count. reviewPending holds the
	 * review prompt until the next finished grow.
	 */
	private boolean inputConsumed = false, swapping = false, reviewPending = false;
	
	private LanguageStrings loc = LanguageStrings.getInstance();

	private HexBoard board;
	/**
	 * selectedItem is the first tapped tile and secondItem a tile of another kind to swap with;
	 * touchUp turns them into a wobble or a swap.
	 */
	private BouquetSlot selectedItem, secondItem;
	private EncryptedPreferences prefs = EncryptedPreferences.getInstance();
	private List<Achievement> achievements;
	private GameState state = GameState.Loading;
	private Coins coins = new Coins();
	private Json json = new Json();
	/**
	 * Recent item ids for growth. Grow draws one of items[0..5] at random, each next level pushes
	 * one id, and undo and loading rebuild the queue by replaying those pushes.
	 */
	private RecentQueue itemQueue;
	
	/**
	 * Wraps back to 0 once it reaches 1.0, which gives draw a one-second cycle; the grow warnings
	 * show in the second half of each cycle.
	 */
	private double animTimer = 0.0D;
	
	private SoundManager sounds;
	
	/**
	 * Coin packs chosen by game mode in the constructor. The same list goes to the coins dialog in
	 * create and is searched by onPurchase.
	 */
	private List<Offer> offers;
	
	// Item ids past the last atlas region reuse the regions from the start
	public static Integer wrapIndex(Integer index) {
		// Ids 0 to 17 map to themselves; id 20 maps to 2 and id 36 to 0.
		return index < 18 ? index : (index % 18);
	}

    /**
     * In any mode other than 1 or 6 the offer list stays empty, so the coins dialog draws only its
     * ad row.
     */
    public GameScreen(Game game, String screenName) {
        super(game, screenName);
		this.touchPoint = new Vector3();
		this.offers = new ArrayList<Offer>(3);
		if (game.mode == 1) {
			this.offers.add(new Offer("bouquets.coins.1", 50, 1.0f));
			this.offers.add(new Offer("bouquets.coins.3", 300, 2.0f));
		}
		else if (game.mode == 6) {
			this.offers.add(new Offer("bouquets.coins.1", 50, 1.0f));
			this.offers.add(new Offer("bouquets.coins.3", 500, 3.0f));
		}
		this.sounds = this.game.sounds;
    }
	
	/**
	 * Only sets the count and the state. Each 0.2 s tick of update's Grow case spawns one item
	 * until the count reaches 0, and the tick after that records the move; with a count of 0 the
	 * first tick records it.
	 */
	private void startGrow(int count) {
		this.growRemaining = count;
		this.state = GameState.Grow;
	}
	
	/**
	 * Centres the text in the 147 px panel column: a string 60 px wide lands at x = (147 - 60) / 2
	 * = 43.5.
	 */
	private void updateLevelLabel() {
		String str = Integer.toString(level) + " " + loc.translate("level");
		MyBitmapFont.TextBounds bounds = levelFont.getBounds(str);
		
		TextElement text = labels.get("level");
		text.text = str;
		text.setPosition((147.0F - bounds.width) / 2, 20);
	}
	
	/**
	 * Centred both ways in a 147 by 51 px box whose top is at y = 63.
	 */
	private void updateScoreLabel() {
		String str = Integer.toString(score);
		MyBitmapFont.TextBounds bounds = scoreFont.getBounds(str);
		
		TextElement text = labels.get("score");
		text.text = str;
		text.setPosition((147.0F - bounds.width) / 2, (51.0F - bounds.height) / 2 + 63);
	}
	
	/**
	 * The 72 is the same goal that CollectHide tests before opening the next-level dialog. A
	 * narrow screen moves the label 4 px down, as create does for the caption below it.
	 */
	private void updateCollectedLabel() {
		String str = Integer.toString(collected) + " / " + Integer.toString(72);
        MyBitmapFont.TextBounds bounds = collectedFont.getBounds(str);
		
		TextElement text = labels.get("collected");
		text.text = str;
		float y = 112.0F + (42.0F - bounds.height) / 2;
        if (this.game.narrowScreen) y += 4;
		text.setPosition((147.0F - bounds.width) / 2, y);
	}
	
	/**
	 * Centred in the 90 px wide coin area at y = 197.
	 */
	private void updateCoinsLabel() {
		String text = Integer.toString(coins.coins);
		MyBitmapFont.TextBounds bounds = coinsFont.getBounds(text);
		
		TextElement label = labels.get("coins");
		label.text = text;
		label.setPosition((90.0F - bounds.width) / 2, 197);
	}
	
	/**
	 * All three price labels are centred in a 44 px slot starting at x = 46. They differ only in y
	 * (335, 420, 507), each lying on its button at y = 310, 396 and 483.
	 */
	private void updateUndoPriceLabel() {
		String text = Integer.toString(undoPrice);
		MyBitmapFont.TextBounds bounds = priceFont.getBounds(text);
		
		TextElement label = labels.get("priceUndo");
		label.text = text;
		label.setPosition(46.0F + (44.0F - bounds.width) / 2, 335);
	}
	
	private void updateRemovePriceLabel() {
		String text = Integer.toString(removePrice);
		MyBitmapFont.TextBounds bounds = priceFont.getBounds(text);
		
		TextElement label = labels.get("priceRemove");
		label.text = text;
		label.setPosition(46.0F + (44.0F - bounds.width) / 2, 420);
	}
	
	private void updateChangePriceLabel() {
		String text = Integer.toString(changePrice);
		MyBitmapFont.TextBounds bounds = priceFont.getBounds(text);
		
		TextElement label = labels.get("priceChange");
		label.text = text;
		label.setPosition(46.0F + (44.0F - bounds.width) / 2, 507);
	}
	
	/**
	 * The three grow counters share a 40 px column at x = 108.
	 */
	private void updateGrowLabels() {
		String str = Integer.toString(growMoves);
        MyBitmapFont.TextBounds bounds = growFont.getBounds(str);
		TextElement label = labels.get("numGrowMove");
		label.text = str;
		label.setPosition((40.0F - bounds.width) / 2 + 108, 598);
		
		str = Integer.toString(growSwaps);
		bounds = growFont.getBounds(str);
		label = labels.get("numGrowSwap");
		label.text = str;
		label.setPosition((40.0F - bounds.width) / 2 + 108, 663);
		
		str = Integer.toString(growCollects);
		bounds = growFont.getBounds(str);
		label = labels.get("numGrowCollect");
		label.text = str;
		label.setPosition((40.0F - bounds.width) / 2 + 108, 726);
	}
	
	/**
	 * When the "game" key holds JSON that parses and its log has a newest entry, that position is
	 * restored and the method returns in Wait with nothing growing. When parsing throws, the key
	 * is removed and the level-1 setup below runs with an opening grow of 5.
	 */
	private void startNewGame() {
		stateTime = 0.0D;
		holdTimer = 0.0D;
		inputConsumed = false;
		
		selectedItem = null;
		secondItem = null;
		growRemaining = 0;
		
		state = GameState.Wait;
		// Each game gets a new HexBoard, and every pooled tile goes back to the pool, so no tile
		// of the last game stays live.
		board = new HexBoard(this);
		itemSource.releaseAll();
		
		String savedGame = prefs.getString("game");
		if (savedGame != null && !savedGame.equals("")) {
            try {
                String s = prefs.getString("game");
                if (s != null && !s.equals("")) {
                    // SavedGame carries the whole log plus the three current prices; the board,
                    // level, score and collected all come from the log's newest entry.
                    SavedGame dto = json.fromJson(SavedGame.class, s);
                    gameLog = dto.getGameLog();
                    LogItem top = gameLog.last();
                    if (top != null) {
                        undoPrice = dto.getCurPriceUndo();
                        updateUndoPriceLabel();

                        removePrice = dto.getCurPriceRemove();
                        updateRemovePriceLabel();

                        changePrice = dto.getCurPriceChange();
                        updateChangePriceLabel();

                        board.load(top.getField());

                        level = top.getLevel();
                        updateLevelLabel();

                        score = top.getScore();
                        updateScoreLabel();

                        collected = top.getCollected();
                        updateCollectedLabel();

                        // Replays the pushes a game has made so far: six at the start and one per
                        // level passed. At level 3 the loop runs 6 + 3 - 1 = 8 times and pushes
                        // ids 0 to 7.
                        itemQueue.clear();
                        Integer itemId = 0;
                        for (int i = 0; i < 6 + level - 1; i++, itemId++) {
                            itemQueue.push(itemId);
                        }

                        // The grow limits are rebuilt the same way: reset to the level-1 values,
                        // then advanced once per level passed. At level 3 that gives moves 7,
                        // swaps 5 and collects 3.
                        growMoves = 5;
                        growSwaps = 3;
                        growCollects = 3;
                        updateGrowLabels();
                        for (int i = 0; i < level - 1; i++) {
                            advanceGrowLimits();
                        }

                        // A restored game starts in Wait rather than Grow, so the real count is
                        // taken here for the warnings in draw.
                        emptyCellCount = board.countEmpty();
                        return;
                    }
                }
                return;
            } catch (Exception ex) {
                System.out.println(ex.getMessage());
                // The unreadable save is dropped, so the next start does not fail on it again.
                prefs.remove("game");
            }
		}
		
		growMoves = 5;
		growSwaps = 3;
		growCollects = 3;
		updateGrowLabels();
		
		undoPrice = 1;
		updateUndoPriceLabel();
		
		removePrice = 1;
		updateRemovePriceLabel();
		
		changePrice = 1;
		updateChangePriceLabel();
		
		level = 1;
		updateLevelLabel();
		
		score = 0;
		updateScoreLabel();
		
		collected = 0;
		updateCollectedLabel();
		
		// Only the fresh path clears the log; a restored game has already replaced gameLog with
		// the saved one.
		gameLog.clear();
		itemQueue.clear();
		Integer itemId = 0;
		for (int i = 0; i < 6; i++, itemId++) {
			itemQueue.push(itemId);
		}
		// This is a start value. Grow replaces emptyCellCount with the real empty-cell count on its
		// first tick.
		emptyCellCount = 77;
		// The first snapshot is written when this grow finishes, so gameLog stays empty until then
		// and save writes nothing before it.
		startGrow(5);
	}
	
	/**
	 * Called when a grow completes and after a paid removal. The newest log entry therefore always
	 * matches the board once it is idle, and undo and save rely on that.
	 */
	private void recordMove() {
		LogItem logItem = new LogItem(board.snapshot(), level, score, collected);
		gameLog.add(logItem);
	}
	
	/**
	 * Starting from 5, 3 and 3, one call gives 6, 4 and 3, and three calls reach the caps of 8 and
	 * 6. growCollects starts at its cap of 3, so it stays there. Each call refreshes the labels.
	 */
	private void advanceGrowLimits() {
		if (this.growMoves < 8) {
			this.growMoves++;
		}
		if (this.growSwaps < 6) {
			this.growSwaps++;
		}
		if (this.growCollects < 3) {
			this.growCollects++;
		}
		updateGrowLabels();
	}
	
	/**
	 * Returns to idle. It drops both picked tiles and empties the board's animated slots, so no
	 * half-animated tile keeps moving.
	 */
	private void resetSelection() {
		this.state = GameState.Wait;
		this.stateTime = 0.0D;
		this.board.finishAnimations();
		this.selectedItem = (this.secondItem = null);
	}
	
	/**
	 * Unlocks at most one achievement per call and opens its dialog. Closing that dialog calls
	 * this again, so several unlocks show one after another. A hidden achievement needs an exact
	 * value match; the others unlock once the value reaches the goal.
	 */
	private boolean checkAchievements() {
		// Removing atype is followed at once by return; continuing the keySet loop after a removal
		// would throw ConcurrentModificationException. As a result, one progress value unlocks at
		// most one achievement.
		for (Achievement.AchievementType atype : achievementProgress.keySet()) {			
			Integer value = achievementProgress.get(atype);
			for (int i = 0; i < achievements.size(); i++) {
				Achievement achievement = achievements.get(i);
				boolean shouldUnlock = !achievement.unlocked && achievement.type.equals(atype) && 
						(achievement.hidden ? value == achievement.goal : !achievement.hidden && value >= achievement.goal);
				if (shouldUnlock) {
					achievement.unlocked = true;
					// The unlock is written to the achievement's own preferences at once, so it is
					// kept even if the game itself is never saved.
					achievement.prefs.putBoolean(achievement.key, true);
					// State Achievement sends the next taps to the dialog's close button in
					// touchDown and touchUp.
					state = GameState.Achievement;
					achievementDialog.nameText = achievement.name;
					achievementDialog.rewardText = achievement.rewardText;
					achievementDialog.state = DialogAchievement.State.Show;
					sounds.playSound("NextLevel");
					coins.addCoins(achievement.reward);
					updateCoinsLabel();
					// Other achievements of the same type wait until that type is put again. With
					// SCORE at 1200 and two locked goals of 500 and 1000, the first match in the
					// list unlocks now and the other unlocks after the next collect puts SCORE
					// again.
					achievementProgress.remove(atype);
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void update(double delta) {
		// Keeps animTimer in the range 0 to 1 for the blink test in draw.
		animTimer += delta;
		if (this.animTimer >= 1.0) animTimer = 0.0D;

		switch (state) {
			case Loading:
				// assets.update() returns true once every load queued by loadAssets has finished.
				// create must run before startNewGame, because the label updates there need the
				// fonts and the labels map that create builds.
				if (game.assets.update()) {
					create();
					startNewGame();
				}
				return;
			case Grow:
				stateTime += delta;
				// One item is spawned every 0.2 s. finishAnimations first clears the previous spawn
				// from the animation queue, so only the newest item plays its grow scale.
				if (stateTime >= 0.2) {
					board.finishAnimations();
					stateTime = 0.0D;
					if (growRemaining > 0) {
						if (growRemaining != 0) {
							growRemaining--;
							// The empty cells are read fresh for each spawn, so emptyCellCount
							// follows the board. The decrement after placing accounts for the tile
							// just added to the cell it came from.
							List<GridPosition> emptyCells = board.emptyCells();
							emptyCellCount = emptyCells.size();
							if (!emptyCells.isEmpty()) {
								int nextItemAt = game.random.nextInt(emptyCells.size());
								// The kind is a random one of the six queue slots, so only recent
								// kinds ever spawn.
								Integer itemId = itemQueue.items[game.random.nextInt(6)];
								
								GridPosition targetPos = emptyCells.get(nextItemAt);
								BouquetSlot newItem = itemSource.acquire();
								newItem.setItem(itemId, itemRegions.get(wrapIndex(itemId)), itemShadowRegion, targetPos);
								board.addAnimated(newItem);
								board.place(targetPos, newItem);
								sounds.playSound("Grow");
								emptyCellCount--;
							} else {
								// An item is still owed but no cell is free, so the game ends
								// here.
								state = GameState.GameOver;
								int bestScore = prefs.getInt("bestScore", 0);
								int bestLevel = prefs.getInt("bestLevel", 1);
								// Set only when no best score was stored yet. It is used up after
								// the next completed grow, which is the new game's opening grow
								// once the player starts over.
								this.reviewPending = bestScore == 0;		
										
								// The best level is stored only together with a new best score, so
								// the two values always describe the same game.
								if (score > bestScore) {
									prefs.putInteger("bestScore", score);
									prefs.putInteger("bestLevel", level);
									bestScore = score;
									bestLevel = level;
								}
								// The save is deleted, so a later start does not resume a game
								// that has ended.
								prefs.remove("game");
								gameOverDialog.scoreText = String.valueOf(score);
								gameOverDialog.levelText = String.valueOf(level);
								gameOverDialog.bestScoreText = String.valueOf(bestScore);
								gameOverDialog.bestLevelText = String.valueOf(bestLevel);
								gameOverDialog.state = DialogGameOver.State.Show;
								sounds.playSound("NextLevel");
								usedItemsBlock.hide();
							}
						}
					} else {
						// Runs on the 0.2 s tick after the last spawn, with growRemaining at 0. It
						// records the position for undo and save, returns to Wait, and checks
						// achievements, which may switch the state to Achievement.
						recordMove();
						resetSelection();
						checkAchievements();
						// The review dialog takes over from Wait, or from Achievement if an unlock
						// just happened.
						if (reviewPending) {
							this.reviewPending = false;
							state = GameState.Review;
							reviewDialog.state = DialogReview.State.Show;
						}
					}
				}
				break;
			// Lift phase of 0.3 s. The swapping flag set by the touch handlers sends a pair to
			// Swap and a single tile to Move.
			case MoveUp:
				stateTime += delta;
				if (stateTime >= 0.3) {
					state = (swapping ? GameState.Swap : GameState.Move);
					stateTime = 0.0D;
					sounds.playSound("Move");
				}
				break;
			case Move:
				stateTime += delta;
				// Travel phase of 0.6 s. Once it ends, the board links are reset and the tiles
				// drop in MoveDown.
				if (stateTime >= 0.6) {
					state = GameState.MoveDown;
					sounds.playSound("MoveDown");
					stateTime = 0.0D;
					board.resetLinks();
				}
				break;
			case Swap:
				stateTime += delta;
				if (stateTime >= 0.6) {
					state = GameState.MoveDown;
					sounds.playSound("MoveDown");
					stateTime = 0.0D;
					board.resetLinks();
				}
				break;
			case MoveDown:
				stateTime += delta;
				// resetSelection must come first: it sets Wait and empties the animated slots, and
				// startGrow then overrides the state with Grow. In the other order the grow would
				// be cancelled. At level 1 a move grows 5 items and a swap grows 3.
				if (stateTime >= 0.2) {
					resetSelection();
					startGrow(swapping ? growSwaps : growMoves);
				}
				break;
			case ChoiceStart:
				stateTime += delta;
				// After a 0.1 s start, ChoiceLeft and ChoiceRight alternate every 0.3 s with no
				// end of their own, so the wobble lasts until a tap changes the state.
				if (stateTime >= 0.1) {
					state = GameState.ChoiceLeft;
					stateTime = 0.0D;
				}
				break;
			case ChoiceLeft:
				stateTime += delta;
				if (stateTime >= 0.3) {
					state = GameState.ChoiceRight;
					stateTime = 0.0D;
				}
				break;
			case ChoiceRight:
				stateTime += delta;
				if (stateTime >= 0.3) {
					state = GameState.ChoiceLeft;
					stateTime = 0.0D;
				}
				break;
			case CollectUp:
				stateTime += delta;
				// Collecting takes 0.7 s rising off the board, 1.0 s dropping into the basket
				// (CollectDown) and 0.4 s sinking with it (CollectHide).
				if (stateTime >= 0.7) {
					state = GameState.CollectDown;
					collectSoundPlayed = false;
					stateTime = 0.0D;
				}
				break;
			case CollectDown:
				stateTime += delta;
				if (stateTime >= 1.0) {
					state = GameState.CollectHide;
					stateTime = 0.0D;
				} else if (stateTime / 1.0 >= 0.1 && !collectSoundPlayed) {
					collectSoundPlayed = true;
				}
				break;
			case CollectHide:
				stateTime += delta;
				if (stateTime >= 0.4) {
					resetSelection();
					
					// The score and collected counts read board.bonus and board.group here, before
					// removeCollected and reset run below.
					score += board.bonus;
					updateScoreLabel();
					
					achievementProgress.put(Achievement.AchievementType.SCORE, this.score);
					achievementProgress.put(Achievement.AchievementType.GROUP_SIZE, board.group.size());
					
					collected += board.group.size();
					updateCollectedLabel();

					board.finishAnimations();
					board.removeCollected();
					board.reset();

					// collected can pass the goal, for example 70 + 5 = 75. It is set to 0 when
					// the next level starts, so the surplus counts for nothing.
					if (collected >= 72) {
						state = GameState.NextLevel;
						// Both ids are read before newId is pushed, so retiredId is the oldest
						// kind before the new one enters. The dialog shows the retired kind
						// against the new one.
						Integer retiredId = itemQueue.getOldest();
						Integer newId = itemQueue.items[0] + 1;
						nextLevelDialog.retiredItem = itemRegions.get(wrapIndex(retiredId));
						nextLevelDialog.newItem = itemRegions.get(wrapIndex(newId));
						nextLevelDialog.caption = nextLevelDialog.bundle.translate("dialogNextLevel_subtitle").replace(":level:", Integer.toString(level + 1));
						nextLevelDialog.state = DialogNextLevel.State.Show;
						itemQueue.push(newId);
						sounds.playSound("NextLevel");
						usedItemsBlock.hide();
					} else {
						startGrow(growCollects);
					}
				}
				break;
			case RemoveNotUsedItems:
				// The clock runs only after the next-level dialog has finished its 0.3 s hide.
				// Then the marked tiles rise for 0.7 s, are removed, and a collect-sized grow
				// follows.
				if (nextLevelDialog.state == DialogNextLevel.State.Hidden) {
					stateTime += delta;
					if (stateTime >= 0.7) {
					    board.removeAnimated();
						startGrow(growCollects);
						stateTime = 0.0D;
						// Zeroing animTimer restarts the warning blink from its dark half.
						animTimer = 0.0D;
						emptyCellCount = board.countEmpty();
					}
				}
				break;
			case RemoveItems:
				// Waits for the remove dialog to hide, then lets the chosen kind rise for 0.7 s.
				// recordMove comes after removeAnimated, so the snapshot already lacks the removed
				// tiles and undo can step back to before the removal. No grow follows.
				if (removeDialog.state == DialogRemove.State.Hidden) {
				    stateTime += delta;
				    if (stateTime >= 0.7) {
					    board.removeAnimated();
                        recordMove();
                        animTimer = 0.0D;
						emptyCellCount = board.countEmpty();
                        resetSelection();
                    }
				}
				break;
			case ChangeItems:
				if (changeDialog.state == DialogChange.State.Hidden) {
					stateTime += delta;
					// After the 0.6 s shrink from scale 1 to 0, the queued tiles get the target
					// kind. In Grow they are still in the animated slots, so they regrow with
					// growScale until the 0.2 s tick clears them. With growRemaining at 0, as it
					// is after a finished grow, that tick records the move and returns to Wait.
					if (stateTime >= 0.6) {
						Integer curItemId = changeDialog.targetId;
						TextureAtlas.AtlasRegion itemRegion = itemRegions.get(wrapIndex(curItemId));
						for (BouquetSlot slot : board.animatedSlots) {
							slot.itemId = curItemId;
							slot.region = itemRegion;
						}
						stateTime = 0.0D;
						state = GameState.Grow;
					}
				}
				break;
			default:
				break;
		}

		// Draw data is computed each frame for every animated tile. Tiles outside the
		// queue keep their static placement.
		List<BouquetSlot> ls = board.animatedSlots;
		if (!ls.isEmpty()) {
			// Hold the previous slot's gridPos cell, which is the destination for a slot without a
			// targetPos; for the first slot they are still 0.
			float lastX = 0f, lastY = 0f;
			byte i = 0;
			for (BouquetSlot slot : ls) {
				if (slot != null) {
					float x, y, currX, currY;
					float originX = 0f, originY = 0f, rotation;
					float scale;
					float width = slot.getWidth(), height = slot.getHeight();
					// Hex layout: odd rows shift 80 px right, columns are 160 px apart, rows 67 px
					// apart, and each sprite is centred in a 160x134 cell. Row 1, column 2 is at
					// boardOrigin.x + 80 + 320 + (160 - width) / 2.
					int offset = (slot.gridPos.row % 2 == 0) ? 0 : 80;
					x = GameConstants.boardOrigin.x + offset + slot.gridPos.column * 160 + (160.0F - width) / 2;
					y = GameConstants.boardOrigin.y + slot.gridPos.row * 67 + (134.0F - height) / 2;
					// With a targetPos, the tile starts at that cell (currX, currY) and Move and
					// Swap ease it to its gridPos cell (x, y).
					GridPosition targetPos = slot.targetPos;
					if (targetPos != null) {
						offset = (targetPos.row % 2 == 0) ? 0 : 80;
						currX = (160.0F - width) / 2 + (GameConstants.boardOrigin.x + offset + targetPos.column * 160);
						currY = GameConstants.boardOrigin.y + targetPos.row * 67 + (134.0F - height) / 2;
					} else {
						// Without a targetPos, the tile starts at its own gridPos cell and heads
						// for the previous slot's cell. With two queued tiles, the second one
						// travels to the first one's cell.
						currX = x;
						currY = y;
						x = lastX;
						y = lastY;
					}
					if (state == GameState.Grow) {
						// y grows downward on this screen (the fonts load with flip = true), so
						// the origin (width / 2, height) is the bottom middle and new items grow
						// up from their base.
						scale = Animation.growScale(stateTime);
						originX = width / 2;
						originY = height;
						rotation = 0.0f;
					} else if (state == GameState.ChangeItems) {
						scale = Animation.easeIn(stateTime, 1.0F, -1.0F, 0.6D);
					 	originX = width / 2;
					 	originY = height;
					 	rotation = 0.0f;
					} else if (state == GameState.MoveUp) {
						// Over 0.3 s the scale goes from 1 to 1.2 while the pivot's y goes from
						// height to 2 * height, which lifts the tile before it travels.
						scale = Animation.easeIn(stateTime, 1.0F, 0.2F, 0.3D);
					 	originY = Animation.easeIn(stateTime, height, height * 2, 0.3D);
					 	originX = width / 2;
					 	rotation = 0.0f;
					} else if (state == GameState.Move) {
						// Both coordinates ease from the start cell to the end cell over 0.6 s, at
						// the 1.2 scale left by MoveUp.
						currX = Animation.easeInOut(stateTime, currX, x - currX, 0.6D);
						currY = Animation.easeInOut(stateTime, currY, y - currY, 0.6D);
						originY = height * 3;
						originX = width / 2;
						rotation = 0.0f;
						scale = 1.2F;
					} else if (state == GameState.Swap) {
					 	originX = width / 2;
						originY = height * 3;
						// For a swap, the path runs from the start cell through the point from
						// ArcGeometry.computeArcPoint to the end cell, using Animation.bezier.
						Vector2 arcPoint = ArcGeometry.computeArcPoint(currX, currY, x, y);
						currX = Animation.bezier(stateTime, currX, arcPoint.x, x);
						currY = Animation.bezier(stateTime, currY, arcPoint.y, y);
						rotation = 0.0f;
						scale = 1.2F;
					} else if (state == GameState.MoveDown) {
						// Settles the 1.2 scale back to 1.0 over 0.2 s.
						scale = Animation.easeOut(stateTime, 1.2F, -0.2F, 0.2D);
						originX = width / 2;
					 	originY = height * 3;
					 	rotation = 0.0f;
					} else if (state == GameState.ChoiceStart) {
						// Tilts 0 to 7 degrees in 0.1 s. ChoiceLeft then swings from 7 to -7, and
						// ChoiceRight from -7 back to 7.
						rotation = Animation.linear(stateTime, 0.0F, 7.0F, 0.1D);
						originX = width / 2;
					 	originY = height;
					 	scale = 1.0f;
					} else if (state == GameState.ChoiceLeft) {
						rotation = Animation.linear(stateTime, 7.0F, -14.0F, 0.3D);
						originX = width / 2;
					 	originY = height;
					 	scale = 1.0f;
					} else if (state == GameState.ChoiceRight) {
						rotation = Animation.linear(stateTime, -7.0F, 14.0F, 0.3D);
						originX = width / 2;
					 	originY = height;
					 	scale = 1.0f;
					} else if (state == GameState.CollectUp) {
						// Eases y to -268 whatever the start, above the top edge: a tile at y =
						// 300 moves by -568.
						currY = Animation.easeIn(stateTime, currY, -(268.0F + currY), 0.7D);
						originX = width / 2;
						originY = height;
						rotation = 0.0f;
						scale = 1.0f;
					} else if (state == GameState.CollectDown || state == GameState.CollectHide) {
						// Only the first five tiles get basket places. break leaves the loop, so
						// any later tile gets no new draw data this frame and keeps the position
						// it was last given during CollectUp, near y = -268.
						if (i > 4) {
							break;
						}
						float deltaCenterX = 0.0F, rotationDelta;
						float deltaBottom;
						switch (i) {
							case 0:
								// Target centres fan the five tiles across the basket: x = 1100,
								// 920, 1045, 975 and 1010, with tilts of 10, -10, 5, -5 and 0
								// degrees. The middle pair sits 30 px higher.
								deltaCenterX = 1100.0F - currX;
								rotationDelta = 10.0f;
								deltaBottom = 0.0F;
								break;
							case 1:
								deltaCenterX = 920.0F - currX;
								rotationDelta = -10.0f;
								deltaBottom = 0.0F;
								break;
							case 2:
								deltaCenterX = 1045.0F - currX;
								rotationDelta = 5.0f;
								deltaBottom = 30.0F;
								break;
							case 3:
								deltaCenterX = 975.0F - currX;
								rotationDelta = -5.0f;
								deltaBottom = 30.0F;
								break;
							case 4:
								deltaCenterX = 1010.0F - currX;
								rotationDelta = 0.0f;
								deltaBottom = 0.0F;
								break;
							default:
								rotationDelta = 0.0f;
								deltaBottom = 0.0F;
								break;
						}
						originX = width / 2;
						if (state == GameState.CollectDown) {
							currX = Animation.easeOut(stateTime, currX, deltaCenterX, 1.0D);
							// Drops from -268 to 607, or to 577 for the raised pair, over 1 s
							// while the tilt eases up to its final value.
							currY = Animation.easeOut(stateTime, -268.0F, 800.0F - deltaBottom + 75.0F, 1.0D);
							rotation = Animation.linear(stateTime, 0.0F, rotationDelta, 1.0D);
						} else {
							// Starts at 605, or 575, and sinks by the basket's height in 0.4 s.
							// currX moves straight to its target and the tilt is held.
							currY = Animation.easeOut(stateTime, 515.0F - deltaBottom + 90.0F, basketRegion.getRegionHeight(), 0.4D);
							currX += deltaCenterX;
							rotation = rotationDelta;
						}
						// Counts only the tiles that reached this branch, so null slots do not use
						// up a basket place.
						++i;
						originY = height;
						scale = 1.0f;
					} else if (state == GameState.RemoveNotUsedItems) {
						// The same 0.7 s rise as CollectUp, for the tiles a new level retires.
						currY = Animation.easeIn(stateTime, currY, -(268.0F + currY), 0.7D);
						originX = width / 2;
						originY = height;
						rotation = 0.0f;
						scale = 1.0f;
					} else if (state == GameState.RemoveItems) {
						currY = Animation.easeIn(stateTime, currY, -(268.0F + currY), 0.7D);
						originX = width / 2;
						originY = height;
						rotation = 0.0f;
						scale = 1.0f;
					} else {
						rotation = 0.0f;
						scale = 1.0f;
					}
					slot.setDrawData(currX, currY, originX, originY, width, height, scale, rotation);
					lastY = y;
					lastX = x;
				}
			}
		}
		
		// A long press on a tile selects its whole group
		if (holdTimer > 0.0) {
			// The hold clock runs only in Wait and the choice states. Any other state pauses it
			// without clearing it, and holdTimer keeps its value until touchUp.
			if (this.state == GameState.Wait || this.state == GameState.ChoiceStart || 
					this.state == GameState.ChoiceLeft || this.state == GameState.ChoiceRight) {
				holdTimer += delta;
				if (holdTimer >= 1.5) {
					holdTimer = 0.0;
					
					GridPosition gridPosition = HexBoard.cellAt(touchPoint);
					
					if (gridPosition != null) {
						BouquetSlot selected = board.tileAt(gridPosition);
						if (selected != null) {
							board.finishAnimations();
							stateTime = 0.0D;

							// On success, the popup shows the bonus and group size at the finger.
							// Both picks are cleared and inputConsumed is set, so the release does
							// not also queue the pressed tile as a selection.
							boolean groupCollected = board.tryCollect(selected);
							if (groupCollected) {
								sounds.playSound("SelectGroup");
								state = GameState.ChoiceStart;
								scorePopup.show(board.bonus, board.group.size(), selected.region, touchPoint.x, touchPoint.y);
								inputConsumed = true;
								selectedItem = null;
								secondItem = null;
							} else {
								resetSelection();
							}
						}
					}
				}
			}
		}
		
		// The next-level and game-over dialogs only advance their timers here; draw computes their
		// slide from the same timer and state.
		if (nextLevelDialog.state != DialogNextLevel.State.Hidden) {
			if (nextLevelDialog.state == DialogNextLevel.State.Show) {
				nextLevelDialog.timer += delta;
				if (nextLevelDialog.timer >= 0.4) {
					nextLevelDialog.state = DialogNextLevel.State.Wait;
					nextLevelDialog.timer = 0.0D;
				}
			} else if (nextLevelDialog.state == DialogNextLevel.State.Hide) {
				nextLevelDialog.timer += delta;
				if (nextLevelDialog.timer >= 0.3) {
					nextLevelDialog.state = DialogNextLevel.State.Hidden;
					nextLevelDialog.timer = 0.0D;
				}
			}
		}
		
		if (gameOverDialog.state != DialogGameOver.State.Hidden) {
			if (gameOverDialog.state == DialogGameOver.State.Show) {
				gameOverDialog.timer += delta;
				if (gameOverDialog.timer >= 0.4) {
					gameOverDialog.state = DialogGameOver.State.Wait;
					gameOverDialog.timer = 0.0D;
				}
			} else if (gameOverDialog.state == DialogGameOver.State.Hide) {
				gameOverDialog.timer += delta;
				if (gameOverDialog.timer >= 0.3) {
					gameOverDialog.state = DialogGameOver.State.Hidden;
					gameOverDialog.timer = 0.0D;
				}
			}
		}
		
		if (removeDialog.state != DialogRemove.State.Hidden) {
			if (removeDialog.state != DialogRemove.State.Wait) {
				// Show slides the dialog from -iconHeight to (800 - iconHeight) / 2 in 0.4 s, and
				// Hide moves it by -800 in 0.3 s. For iconHeight = 600 it comes in from -600 to
				// 100 and leaves toward -700.
				removeDialog.posX = (1280 - removeDialog.iconWidth) / 2 - 1;
				if (removeDialog.state == DialogRemove.State.Show) {
					removeDialog.timer += delta;
					if (removeDialog.timer >= 0.4) {
						removeDialog.state = DialogRemove.State.Wait;
						removeDialog.timer = 0.0D;
					} else {
						removeDialog.posY = Animation.easeOut(removeDialog.timer, -removeDialog.iconHeight,
								removeDialog.iconHeight + (800 - removeDialog.iconHeight) / 2, 0.4);
					}
				} else if (removeDialog.state == DialogRemove.State.Hide) {
					removeDialog.timer += delta;
					if (removeDialog.timer >= 0.3) {
						removeDialog.state = DialogRemove.State.Hidden;
						removeDialog.timer = 0.0D;
					} else {
						removeDialog.posY = Animation.easeInOut(removeDialog.timer,
								(800 - removeDialog.iconHeight) / 2, -800.0F, 0.3);
					}
				} else {
					removeDialog.posY = (800 - removeDialog.iconHeight) / 2;
				}
				
				// Both buttons sit 110 px above the dialog's bottom edge, 10 px either side of its
				// centre line.
				int posY = (int)(removeDialog.posY + removeDialog.iconHeight - 110.0F);
				removeDialog.removeButton.setPosition(removeDialog.posX + removeDialog.iconWidth / 2 - removeDialog.removeButton.width - 10.0F, posY);
				removeDialog.cancelButton.setPosition(removeDialog.posX + removeDialog.iconWidth / 2 + 10.0F, posY);
			}
			
			// The remove button stays disabled until a kind has been chosen.
			removeDialog.removeButton.setDisabled(removeDialog.selectedId == null);
		}
		if (changeDialog.state != DialogChange.State.Hidden) {
			if (changeDialog.state != DialogChange.State.Wait) {
				changeDialog.posX = (1280 - changeDialog.iconWidth) / 2;
				if (changeDialog.state == DialogChange.State.Show) {
					changeDialog.timer += delta;
					if (changeDialog.timer >= 0.4) {
						changeDialog.state = DialogChange.State.Wait;
						changeDialog.timer = 0.0D;
					} else {
						changeDialog.posY = (int)Animation.easeOut(changeDialog.timer, -changeDialog.iconHeight, 
								changeDialog.iconHeight + (800 - changeDialog.iconHeight) / 2, 0.4);
					}
				} else if (changeDialog.state == DialogChange.State.Hide) {
					changeDialog.timer += delta;
					if (changeDialog.timer >= 0.3) {
						changeDialog.state = DialogChange.State.Hidden;
						changeDialog.timer = 0.0D;
					} else {
						changeDialog.posY = (int)Animation.easeInOut(changeDialog.timer, (800 - changeDialog.iconHeight) / 2, 
								-800.0F, 0.3);
					}
				} else {
					changeDialog.posY = ((800 - changeDialog.iconHeight) / 2);
				}
				
				int posY = changeDialog.posY + changeDialog.iconHeight - 110;
				changeDialog.confirmButton.setPosition(changeDialog.posX + changeDialog.iconWidth / 2 - changeDialog.confirmButton.width - 10, posY);
				changeDialog.cancelButton.setPosition(changeDialog.posX + changeDialog.iconWidth / 2 + 10, posY);
			} else {
				// In Wait the dialog is held centred.
				changeDialog.posX = (1280 - changeDialog.iconWidth) / 2;
				changeDialog.posY = (800 - changeDialog.iconHeight) / 2;
			}
			
			// A positive odd coordinate is bumped to the next even value. Java's % gives -1 for a
			// negative odd number, so coordinates during the slide above the top stay as they are.
			if (changeDialog.posX % 2 == 1) {
				changeDialog.posX++;
			}
			if (changeDialog.posY % 2 == 1) {
				changeDialog.posY++;
			}
			
			// Confirm needs both a source kind and a target kind.
			changeDialog.confirmButton.setDisabled(changeDialog.selectedId == null || changeDialog.targetId == null);
		}
		if (coinsDialog.state != DialogCoins.State.Hidden && coinsDialog.state != DialogCoins.State.Wait) {
			coinsDialog.posX = (1280 - coinsDialog.iconWidth) / 2;
			if (coinsDialog.state == DialogCoins.State.Show) {
				coinsDialog.timer += delta;
				if (coinsDialog.timer >= 0.4) {
					coinsDialog.state = DialogCoins.State.Wait;
					coinsDialog.timer = 0.0D;
				} else {
					coinsDialog.posY = Animation.easeOut(coinsDialog.timer, -coinsDialog.iconHeight, 
							coinsDialog.iconHeight + (800 - coinsDialog.iconHeight) / 2, 0.4);
				}
			} else if (coinsDialog.state == DialogCoins.State.Hide) {
				coinsDialog.timer += delta;
				if (coinsDialog.timer >= 0.3) {
					coinsDialog.state = DialogCoins.State.Hidden;
					coinsDialog.timer = 0.0D;
				} else {
					coinsDialog.posY = Animation.easeInOut(coinsDialog.timer, (800 - coinsDialog.iconHeight) / 2, 
							-800.0F, 0.3);
				}
			} else {
				coinsDialog.posY = (800 - coinsDialog.iconHeight) / 2;
			}
			// The close button is centred horizontally, with its top at the dialog's bottom edge
			// minus 1/1.4 of its own height.
			coinsDialog.closeButton.setPosition(coinsDialog.posX + (coinsDialog.iconWidth - coinsDialog.closeButton.width) / 2, 
					(int)(coinsDialog.posY + coinsDialog.iconHeight - coinsDialog.closeButton.height / 1.4));
		}
		// The used-items block advances every frame, whatever the game state.
		usedItemsBlock.update(delta);

		// The same 0.4 s slide in and 0.3 s slide out as the remove dialog, with the yes and no
		// buttons placed the same way.
		if (reviewDialog.state != DialogReview.State.Hidden && reviewDialog.state != DialogReview.State.Wait) {
			reviewDialog.posX = (1280 - reviewDialog.iconWidth) / 2;
			if (reviewDialog.state == DialogReview.State.Show) {
				reviewDialog.timer += delta;
				if (reviewDialog.timer >= 0.4) {
					reviewDialog.state = DialogReview.State.Wait;
					reviewDialog.timer = 0.0D;
				} else {
					reviewDialog.posY = Animation.easeOut(reviewDialog.timer, -reviewDialog.iconHeight,
							reviewDialog.iconHeight + (800 - reviewDialog.iconHeight) / 2, 0.4);
				}
			} else if (reviewDialog.state == DialogReview.State.Hide) {
				reviewDialog.timer += delta;
				if (reviewDialog.timer >= 0.3) {
					reviewDialog.state = DialogReview.State.Hidden;
					reviewDialog.timer = 0.0D;
				} else {
					reviewDialog.posY = Animation.easeInOut(reviewDialog.timer, (800 - reviewDialog.iconHeight) / 2,
							-800.0F, 0.3);
				}
			} else {
				reviewDialog.posY = (800 - reviewDialog.iconHeight) / 2;
			}
			
			int posY = (int)(reviewDialog.posY + reviewDialog.iconHeight - 110.0F);
			reviewDialog.yesButton.setPosition(reviewDialog.posX + reviewDialog.iconWidth / 2 - reviewDialog.yesButton.width - 10.0F, posY);
			reviewDialog.noButton.setPosition(reviewDialog.posX + reviewDialog.iconWidth / 2 + 10.0F, posY);
		}
		
		// The same slide again, with a single close button centred 110 px above the bottom edge.
		if (achievementDialog.state != DialogAchievement.State.Hidden && 
						achievementDialog.state != DialogAchievement.State.Wait) {
			achievementDialog.posX = (1280 - achievementDialog.iconWidth) / 2;
			if (achievementDialog.state == DialogAchievement.State.Show) {
				achievementDialog.timer += delta;
				if (achievementDialog.timer >= 0.4) {
					achievementDialog.state = DialogAchievement.State.Wait;
					achievementDialog.timer = 0.0D;
				} else {
					achievementDialog.posY = Animation.easeOut(achievementDialog.timer, -achievementDialog.iconHeight, 
							achievementDialog.iconHeight + (800 - achievementDialog.iconHeight) / 2, 0.4);
				}
			} else if (achievementDialog.state == DialogAchievement.State.Hide) {
				achievementDialog.timer += delta;
				if (achievementDialog.timer >= 0.3) {
					achievementDialog.state = DialogAchievement.State.Hidden;
					achievementDialog.timer = 0.0D;
				} else {
					achievementDialog.posY = Animation.easeInOut(achievementDialog.timer, (800 - achievementDialog.iconHeight) / 2, 
							-800.0F, 0.3);
				}
			} else {
				achievementDialog.posY = (800 - achievementDialog.iconHeight) / 2;
			}
			
			int posY = (int)(achievementDialog.posY + achievementDialog.iconHeight - 110.0F);
			achievementDialog.closeButton.setPosition(achievementDialog.posX + (achievementDialog.iconWidth - achievementDialog.closeButton.width) / 2, posY);
		}
	}
	
	@Override
	public void reward(int coins) {
		this.coins.addCoins(coins);
		updateCoinsLabel();
	}
	
	@Override
	public void onPurchase(String id) {
		for (Offer offer : offers) {
			if (offer.name.equals(id)) {
				this.coins.addCoins(offer.count);
				updateCoinsLabel();
			}
		}
	}

	
	@Override
	public void draw() {
		SpriteBatch batch = game.batch;
		
		if (state == GameState.Loading) {
			game.drawLoading();
			return;
		}
		
		int rowLength;
		// The background is two 640 px halves of the 1280 px wide screen.
		batch.draw(background1, 0, 0);
		batch.draw(background2, 640, 0);
		
		musicCheckbox.draw(batch);
		soundCheckbox.draw(batch);

		usedItemsButton.draw(batch);
		buyButton.draw(batch);
		undoButton.draw(batch);
		helpButton.draw(batch);
		achievementsButton.draw(batch);
		removeButton.draw(batch);
		changeButton.draw(batch);
		
		// The warning blinks while fewer cells are free than a move would grow. With 4 empty cells
		// and growMoves at 5, it shows in the second half of each second and the count switches to
		// the warning font.
		if (emptyCellCount < growMoves && animTimer >= 0.5D) {
			batch.draw(warnMoveRegion, 0, 588);
			labels.get("numGrowMove").setFont(growWarnFont);
		} else {
			labels.get("numGrowMove").setFont(growFont);
		}
		
		if (emptyCellCount < growSwaps && animTimer >= 0.5D) {
			batch.draw(warnSwapRegion, 0, 651);
			labels.get("numGrowSwap").setFont(growWarnFont);
		} else {
			labels.get("numGrowSwap").setFont(growFont);
		}
		
		labels.get("level").draw(batch);		
		labels.get("score").draw(batch);		
		labels.get("collected").draw(batch);		
		labels.get("collectedText").draw(batch);
		labels.get("coins").draw(batch);
		
		labels.get("priceUndo").draw(batch);
		labels.get("priceRemove").draw(batch);
		labels.get("priceChange").draw(batch);
		
		labels.get("numGrowMove").draw(batch);
		labels.get("numGrowSwap").draw(batch);
		labels.get("numGrowCollect").draw(batch);
		
		// The rows alternate 7 and 6 cells, 72 in all. Animated tiles are skipped here and drawn
		// in the next loop, so moving tiles appear above still ones.
		for (int row = 0; row < 11; row++) {
			rowLength = (row % 2 == 0) ? 7 : 6;
			for (int col = 0; col < rowLength; col++) {
				BouquetSlot slot = board.tileAt(row, col);
				if (slot != null && !board.isAnimated(slot)) {
					slot.draw(batch);
				}
			}
		}
		
		List<BouquetSlot> ls = board.animatedSlots;
		for (int i = 0; i < ls.size(); ++i) {
			ls.get(i).draw(batch);
		}

		if (state == GameState.CollectDown || state == GameState.CollectHide) {
			float centerY;
			float width  = basketRegion.getRegionWidth();
			float height = basketRegion.getRegionHeight();
			// Over 1 s the basket moves from 800 + h down to 499. In CollectHide it sinks from 499
			// by h over 0.4 s, in step with the items it carries. With h = 200 it starts at 1000.
			if (state == GameState.CollectDown) {
				centerY = Animation.easeOut(stateTime, 800.0F + height, -(301.0F + height), 1.0);
			} else {
				centerY = Animation.easeOut(stateTime, 499.0F, height, 0.4);
			}
			float originX = width / 2;
			batch.draw(basketRegion, 820.0F, centerY, originX, height, width, height, 1.0F, 1.0F, 0.0F);
		}
		scorePopup.draw(batch);
		
		if (nextLevelDialog.state != DialogNextLevel.State.Hidden) {
			float centerY;
			// The slide repeats the remove dialog's curves, driven by this dialog's own timer.
			float centerX = (1280 - nextLevelDialog.iconWidth) / 2 - 1;
			if (nextLevelDialog.state == DialogNextLevel.State.Show) {
				centerY = Animation.easeOut(nextLevelDialog.timer, -nextLevelDialog.iconHeight, 
						nextLevelDialog.iconHeight + (800 - nextLevelDialog.iconHeight) / 2, 0.4);
			} else if (nextLevelDialog.state == DialogNextLevel.State.Hide) {
				centerY = Animation.easeInOut(nextLevelDialog.timer, (800 - nextLevelDialog.iconHeight) / 2, 
						-800.0F, 0.3);
			} else {
				centerY = (800 - nextLevelDialog.iconHeight) / 2;
			}
			
			batch.draw(nextLevelDialog.shelter, 0, 0);
			batch.draw(nextLevelDialog.shelter, 640, 0);
			batch.draw(nextLevelDialog.icon, centerX, centerY);
			MyBitmapFont.TextBounds bounds = nextLevelDialog.titleFont.getBounds(nextLevelDialog.title);
			nextLevelDialog.titleFont.draw(batch, nextLevelDialog.title, (nextLevelDialog.iconWidth - bounds.width) / 2 + centerX, centerY + 40);
			bounds = nextLevelDialog.bodyFont.getBounds(nextLevelDialog.caption);
			nextLevelDialog.bodyFont.draw(batch, nextLevelDialog.caption, (nextLevelDialog.iconWidth - bounds.width) / 2 + centerX, centerY + 135);
			bounds = nextLevelDialog.buttonFont.getBounds(nextLevelDialog.text1);
			nextLevelDialog.buttonFont.draw(batch, nextLevelDialog.text1, (nextLevelDialog.iconWidth - bounds.width) / 2 + centerX, centerY + 220);
			bounds = nextLevelDialog.buttonFont.getBounds(nextLevelDialog.text2);
			nextLevelDialog.buttonFont.draw(batch, nextLevelDialog.text2, (nextLevelDialog.iconWidth - bounds.width) / 2 + centerX, centerY + 280);
			// The left pair shows the retired item and the right pair the new one. The shadow is
			// offset 22,84 from each picture.
			batch.draw(nextLevelDialog.itemShadow, centerX + 310 + 22, centerY + 350 + 84);
			batch.draw(nextLevelDialog.retiredItem, centerX + 310, centerY + 350);
			// The noItem picture is drawn over the retired item, and a container frame is drawn
			// behind the new one.
			batch.draw(nextLevelDialog.noItem, centerX + 320, centerY + 370);
			batch.draw(nextLevelDialog.itemContainer, centerX + 510, centerY + 347);
			batch.draw(nextLevelDialog.itemShadow, centerX + 520 + 22, centerY + 350 + 84);
			batch.draw(nextLevelDialog.newItem, centerX + 520, centerY + 350);
			int posY = (int)(centerY + nextLevelDialog.iconHeight - 110.0F);
			// The button is placed every frame because the dialog moves; update never positions
			// it.
			nextLevelDialog.nextButton.setPosition((nextLevelDialog.iconWidth - nextLevelDialog.nextButton.width) / 2 + centerX, posY);
			nextLevelDialog.nextButton.draw(batch);
		}
		
		if (gameOverDialog.state != DialogGameOver.State.Hidden) {
			float centerY, centerX = (1280 - gameOverDialog.iconWidth) / 2;
			if (gameOverDialog.state == DialogGameOver.State.Show) {
				centerY = Animation.easeOut(gameOverDialog.timer, -gameOverDialog.iconHeight, 
						gameOverDialog.iconHeight + (800 - gameOverDialog.iconHeight) / 2, 0.4);
			} else if (gameOverDialog.state == DialogGameOver.State.Hide) {
				centerY = Animation.easeInOut(gameOverDialog.timer, (800 - gameOverDialog.iconHeight) / 2, 
						-800.0F, 0.3);
			} else {
				centerY = (800 - gameOverDialog.iconHeight) / 2;
			}
			
			batch.draw(gameOverDialog.shelter, 0, 0);
			batch.draw(gameOverDialog.shelter, 640, 0);
			batch.draw(gameOverDialog.background, centerX, centerY);
			batch.draw(gameOverDialog.icon, centerX + 89, centerY + 327);
			MyBitmapFont.TextBounds bounds = gameOverDialog.titleFont.getBounds(gameOverDialog.title);
			gameOverDialog.titleFont.draw(batch, gameOverDialog.title, (gameOverDialog.iconWidth - bounds.width) / 2 + centerX, centerY + 40);
			
			gameOverDialog.bodyFont.draw(batch, gameOverDialog.text1, centerX + 125, centerY + 130);
			
			// text3 and text4 label both rows: the current score and level at y + 220, and the
			// best score and level at y + 440 in smaller fonts.
			gameOverDialog.labelFont.draw(batch, gameOverDialog.text3, centerX + 125, centerY + 220);			
			gameOverDialog.buttonFont.draw(batch, gameOverDialog.scoreText, centerX + 250, centerY + 207);
			
			gameOverDialog.labelFont.draw(batch, gameOverDialog.text4, centerX + 570, centerY + 220);			
			gameOverDialog.buttonFont.draw(batch, gameOverDialog.levelText, centerX + 750, centerY + 207);
			
			gameOverDialog.scoreFont.draw(batch, gameOverDialog.text2, centerX + 125, centerY + 360);
			
			gameOverDialog.smallFont.draw(batch, gameOverDialog.text3, centerX + 125, centerY + 440);			
			gameOverDialog.hintFont.draw(batch, gameOverDialog.bestScoreText, centerX + 250, centerY + 418);
			gameOverDialog.smallFont.draw(batch, gameOverDialog.text4, centerX + 570, centerY + 440);			
			gameOverDialog.hintFont.draw(batch, gameOverDialog.bestLevelText, centerX + 750, centerY + 418);
			
			int offsetY = (int)(centerY + gameOverDialog.iconHeight - 110.0F);
			gameOverDialog.newGameButton.setPosition((gameOverDialog.iconWidth - gameOverDialog.newGameButton.width) / 2 + centerX, offsetY);
			gameOverDialog.newGameButton.draw(batch);
		}
		
		if (removeDialog.state != DialogRemove.State.Hidden) {
			batch.draw(removeDialog.shelter, 0, 0);
			batch.draw(removeDialog.shelter, 640, 0);
			batch.draw(removeDialog.icon, removeDialog.posX, removeDialog.posY);
			
			MyBitmapFont.TextBounds bounds = removeDialog.titleFont.getBounds(removeDialog.title);
			removeDialog.titleFont.draw(batch, removeDialog.title, (removeDialog.iconWidth - bounds.width) / 2 + removeDialog.posX, removeDialog.posY + 40);
			
			bounds = removeDialog.bodyFont.getBounds(removeDialog.text1);
			removeDialog.bodyFont.draw(batch, removeDialog.text1, (removeDialog.iconWidth - bounds.width) / 2 + removeDialog.posX, removeDialog.posY + 140);
			
			bounds = removeDialog.bodyFont.getBounds(removeDialog.text2);
			removeDialog.bodyFont.draw(batch, removeDialog.text2, (removeDialog.iconWidth - bounds.width) / 2 + removeDialog.posX, removeDialog.posY + 185);
			
			// Centres the row of kinds in the dialog. Items are drawn right to left: j = 0 is the
			// last id. With 4 ids, a spacing of 150 and a 900 px icon, baseX = posX + (900 - 600)
			// / 2 + 10 = posX + 160.
			int baseX = (int)(removeDialog.posX + (removeDialog.iconWidth - removeDialog.ids.size() * removeDialog.itemSpacing) / 2) + 10;
			TextureAtlas.AtlasRegion frame;
			Integer id;
			for (int i = removeDialog.ids.size() - 1, j = 0; i >= 0; --i, j++) {
				id = removeDialog.ids.get(i);
				frame = removeDialog.frames.get(wrapIndex(id));
				if (removeDialog.selectedId != null && removeDialog.selectedId.equals(id)) {
					batch.draw(removeDialog.itemContainer, j*removeDialog.itemSpacing + baseX - 10, removeDialog.posY + removeDialog.rowTop - 5);
				}
				batch.draw(removeDialog.itemShadow, j*removeDialog.itemSpacing + baseX + 22, removeDialog.posY + removeDialog.rowTop + 84);
				batch.draw(frame, j*removeDialog.itemSpacing + baseX, removeDialog.rowTop + removeDialog.posY, 0, 0, frame.getRegionWidth(), frame.getRegionHeight(), 1, 1, 0);
			}
			
			removeDialog.removeButton.draw(batch);
			removeDialog.cancelButton.draw(batch);
		}
		
		if (changeDialog.state != DialogChange.State.Hidden) {
			batch.draw(changeDialog.shelter, 0, 0);
			batch.draw(changeDialog.shelter, 640, 0);
			batch.draw(changeDialog.icon, changeDialog.posX, changeDialog.posY);
			batch.draw(changeDialog.background, changeDialog.posX + 98, changeDialog.posY + 290);
			changeDialog.titleFont.draw(batch, changeDialog.title, 
					changeDialog.posX + (changeDialog.iconWidth - changeDialog.titleBounds.width) / 2, changeDialog.posY + 40);
			
			// The upper row lists the kinds on the board as sources, with the same right-to-left
			// order as the remove dialog.
			int baseX = changeDialog.posX + (changeDialog.iconWidth - changeDialog.ids.size() * changeDialog.itemSpacing) / 2 + 10;
			TextureAtlas.AtlasRegion frame;
			Integer id;
			for (int i = changeDialog.ids.size() - 1, j = 0; i >= 0; --i, ++j) {
				id = changeDialog.ids.get(i);
				frame = changeDialog.frames.get(wrapIndex(id));
				if (changeDialog.selectedId != null && changeDialog.selectedId.equals(id)) {
					batch.draw(changeDialog.itemContainer, j*changeDialog.itemSpacing + baseX - 10, changeDialog.posY + changeDialog.rowTop - 5);
				}
				batch.draw(changeDialog.itemShadow, j*changeDialog.itemSpacing + baseX + 22, changeDialog.posY + changeDialog.rowTop + 84);
				batch.draw(frame, j*changeDialog.itemSpacing + baseX, changeDialog.posY + changeDialog.rowTop);
			}
			
			// The lower row, 230 px further down, lists the queue ids as targets.
			baseX = changeDialog.posX + (changeDialog.iconWidth - changeDialog.values.length * changeDialog.itemSpacing) / 2 + 10;
			for (int i = changeDialog.values.length - 1, j = 0; i >= 0; --i, ++j) {
				id = changeDialog.values[i];
				frame = changeDialog.frames.get(wrapIndex(id));
				Color tmp = null;
				// The chosen source kind is drawn tinted in the target row. The batch colour is
				// copied first and restored after this item, so the tint does not spread to the
				// rest.
				if (changeDialog.selectedId != null && changeDialog.selectedId.equals(id)) {
					tmp = batch.getColor().cpy();
					batch.setColor(new Color(0, 0, 0, 0.3f));
				}
				if (changeDialog.targetId != null && changeDialog.targetId.equals(id)) {
					batch.draw(changeDialog.itemContainer, j*changeDialog.itemSpacing + baseX - 10, changeDialog.posY + changeDialog.rowTop - 5 + 230);
				}
				batch.draw(changeDialog.itemShadow, j*changeDialog.itemSpacing + baseX + 22, changeDialog.posY + changeDialog.rowTop + 230 + 84);
				batch.draw(frame, j*changeDialog.itemSpacing + baseX, changeDialog.posY + changeDialog.rowTop + 230);
				if (tmp != null) {
					batch.setColor(tmp);
				}
			}
			
			changeDialog.confirmButton.draw(batch);
			changeDialog.cancelButton.draw(batch);
		}
		
		if (coinsDialog.state != DialogCoins.State.Hidden) {
			batch.draw(coinsDialog.shelter, 0, 0);
			batch.draw(coinsDialog.shelter, 640, 0);
			batch.draw(coinsDialog.icon, coinsDialog.posX, coinsDialog.posY);
			coinsDialog.titleFont.draw(batch, coinsDialog.title, coinsDialog.posX + 
					(coinsDialog.iconWidth - coinsDialog.titleBounds.width) / 2, coinsDialog.posY + 60);
			
			Offer offer;
			// Pack rows start 187 px below the dialog's top and are 122 px apart; the row after
			// the last pack is the ad row.
			float centerX, top = 187 + coinsDialog.posY;
	    	for (int i = 0; i < coinsDialog.offers.size(); i++) {
	    		offer = coinsDialog.offers.get(i);
				centerX = coinsDialog.posX;
				coinsDialog.bodyFont.draw(batch, offer.countText, centerX + 224, top - 3);
	    		coinsDialog.priceFont.draw(batch, "= $", centerX + 370, top - 14);
	    		coinsDialog.priceFont.draw(batch, offer.priceText, centerX + 490, top - 14);
	    		Button btn = coinsDialog.buyButtons.get(i);
	    		btn.setPosition(centerX + 625, top);
	    		btn.draw(batch);
	    		top += 122;
	    	}
	    	
			LanguageStrings loc = LanguageStrings.getInstance();
			centerX = coinsDialog.posX;
			coinsDialog.bodyFont.draw(batch, "10", centerX + 224, top - 3);
    		coinsDialog.priceFont.draw(batch, "=", centerX + 370, top - 14);
    		coinsDialog.buttonFont.draw(batch, loc.translate("ad.watch"), centerX + 425, top + 10);
    		
			EncryptedPreferences prefs = EncryptedPreferences.getInstance();
			int cooldownEnd = prefs.getInt(GameConstants.rewardedVideoKey, 0);
			int secondsLeft = DialogCoins.getSecondsLeft();
			// The countdown replaces the ad button while it runs. For 3725 seconds left: 1 hour, 2
			// minutes and 5 seconds, shown as 01:02:05.
			boolean cooldownRunning = cooldownEnd != 0 && secondsLeft > 0;
			
			if (cooldownRunning) {
                int hours = secondsLeft / 3600;
                int minutes = (secondsLeft % 3600) / 60;
                int seconds = (secondsLeft % 3600) % 60;
                String time = ((hours < 10) ? ("0" + hours) : hours) + ":" + ((minutes < 10) ? ("0" + minutes) : minutes) + ":" + ((seconds < 10) ? ("0" + seconds) : seconds);
                coinsDialog.buttonFont.draw(batch, time, centerX + 625, top + 10);
			} else {
				coinsDialog.watchAdButton.setPosition(centerX + 625, top);
				coinsDialog.watchAdButton.draw(batch);
			}
    		
			coinsDialog.closeButton.draw(batch);
		}
		
		// The used-items block is drawn over the coins dialog but under the review and achievement
		// dialogs.
		usedItemsBlock.draw(batch);
		
		if (reviewDialog.state != DialogReview.State.Hidden) {
			batch.draw(reviewDialog.shelter, 0, 0);
			batch.draw(reviewDialog.shelter, 640, 0);
			batch.draw(reviewDialog.icon, reviewDialog.posX, reviewDialog.posY);

			MyBitmapFont.TextBounds bounds = reviewDialog.titleFont.getBounds(reviewDialog.title);
			reviewDialog.titleFont.draw(batch, reviewDialog.title, (reviewDialog.iconWidth - bounds.width) / 2 + reviewDialog.posX,
					reviewDialog.posY + 40);

			bounds = reviewDialog.bodyFont.getMultiLineBounds(reviewDialog.text);
			reviewDialog.bodyFont.drawMultiLine(batch, reviewDialog.text,
					(reviewDialog.iconWidth - bounds.width) / 2 + reviewDialog.posX, reviewDialog.posY + 140);

			reviewDialog.yesButton.draw(batch);
			reviewDialog.noButton.draw(batch);
		}
		
		if (achievementDialog.state != DialogAchievement.State.Hidden) {
			batch.draw(achievementDialog.shelter, 0, 0);
			batch.draw(achievementDialog.shelter, 640, 0);
			batch.draw(achievementDialog.icon, achievementDialog.posX, achievementDialog.posY);

			MyBitmapFont.TextBounds bounds = achievementDialog.titleFont.getBounds(achievementDialog.title);
			achievementDialog.titleFont.draw(batch, achievementDialog.title,
					(achievementDialog.iconWidth - bounds.width) / 2 + achievementDialog.posX, achievementDialog.posY + 40);

			bounds = achievementDialog.bodyFont.getBounds(achievementDialog.text1);
			achievementDialog.bodyFont.draw(batch, achievementDialog.text1,
					(achievementDialog.iconWidth - bounds.width) / 2 + achievementDialog.posX, achievementDialog.posY + 160);

			bounds = achievementDialog.smallFont.getMultiLineBounds(achievementDialog.nameText);			
			achievementDialog.smallFont.drawMultiLine(batch, achievementDialog.nameText,
					(achievementDialog.iconWidth - bounds.width) / 2 + achievementDialog.posX, achievementDialog.posY + 220);
			
			bounds = achievementDialog.bodyFont.getBounds(achievementDialog.text2);
			// Centres the reward line: label, 20 px gap, coin icon, then the amount 20 px after
			// the icon. 50 px is allowed for the amount.
			float leftMargin = (achievementDialog.iconWidth - (bounds.width + 20 + achievementDialog.coinsIcon.getRegionWidth() + 50)) / 2;

			achievementDialog.bodyFont.draw(batch, achievementDialog.text2, achievementDialog.posX + leftMargin, achievementDialog.posY + 375);
			
			batch.draw(achievementDialog.coinsIcon, achievementDialog.posX + leftMargin + bounds.width + 20, achievementDialog.posY + 365);
			float textX = leftMargin + achievementDialog.posX;
			achievementDialog.buttonFont.draw(batch, achievementDialog.rewardText, bounds.width + textX + 20 +
					achievementDialog.coinsIcon.getRegionWidth() + 20, achievementDialog.posY + 358);
			achievementDialog.closeButton.draw(batch);
		}
	}
	
	@Override
	public void save() {
		if (!gameLog.isEmpty()) {
			SavedGame dto = new SavedGame(gameLog, undoPrice, removePrice, changePrice);
			String s = json.toJson(dto);
			prefs.putString("game", s);
		}
	}
	
	@Override
	public void pause() {
		// Saving on pause lets startNewGame resume the game the next time the screen starts.
		save();
	}
	
	@Override
	public void loadAssets() {

		AssetManager assets = game.assets;
		
		TextureLoader.TextureParameter tileParams = new TextureLoader.TextureParameter();
		tileParams.minFilter = Texture.TextureFilter.Linear;
		tileParams.magFilter = Texture.TextureFilter.Linear;

		MyBitmapFontLoader.MyBitmapFontParameter myParams = new MyBitmapFontLoader.MyBitmapFontParameter();
		// Fonts load flipped to match this screen's y-down drawing.
		myParams.flip = true;
		myParams.minFilter = Texture.TextureFilter.Linear;
		myParams.magFilter = Texture.TextureFilter.Linear;
		
		// The narrow-screen fonts are chosen here and again in create, so the two branches must
		// stay the same.
		if (game.narrowScreen) {
	        assets.load("data/fonts/score2.fnt", MyBitmapFont.class, myParams);
	        assets.load("data/fonts/level2.fnt", MyBitmapFont.class, myParams);
	        assets.load("data/fonts/collected2.fnt", MyBitmapFont.class, myParams);
		} else {
	        assets.load("data/fonts/score.fnt", MyBitmapFont.class, myParams);
	        assets.load("data/fonts/level.fnt", MyBitmapFont.class, myParams);
	        assets.load("data/fonts/collected.fnt", MyBitmapFont.class, myParams);
		}
        assets.load("data/fonts/button.fnt", MyBitmapFont.class, myParams);
        assets.load("data/fonts/coins.fnt", MyBitmapFont.class, myParams);
        assets.load("data/fonts/buy.fnt", MyBitmapFont.class, myParams);
        assets.load("data/fonts/grow.fnt", MyBitmapFont.class, myParams);
        assets.load("data/fonts/grow_warn.fnt", MyBitmapFont.class, myParams);
        assets.load("data/fonts/price.fnt", MyBitmapFont.class, myParams);
        assets.load("data/fonts/usedItemsTitle.fnt", MyBitmapFont.class, myParams);
        assets.load("data/fonts/usedItemsNum.fnt", MyBitmapFont.class, myParams);
        
        assets.load("data/fonts/btn_buy.fnt", MyBitmapFont.class, myParams);
        assets.load("data/fonts/buy_title.fnt", MyBitmapFont.class, myParams);
        assets.load("data/fonts/buy_coins.fnt", MyBitmapFont.class, myParams);
        assets.load("data/fonts/buy_price.fnt", MyBitmapFont.class, myParams);
        
        assets.load("data/fonts/dialog_title.fnt", MyBitmapFont.class, myParams);
        assets.load("data/fonts/dialog_text1.fnt", MyBitmapFont.class, myParams);
        assets.load("data/fonts/dialog_text2.fnt", MyBitmapFont.class, myParams);
        
        assets.load("data/fonts/dialog_go_text1.fnt", MyBitmapFont.class, myParams);
        assets.load("data/fonts/dialog_go_text2.fnt", MyBitmapFont.class, myParams);
        assets.load("data/fonts/dialog_go_text3.fnt", MyBitmapFont.class, myParams);
        assets.load("data/fonts/dialog_go_text4.fnt", MyBitmapFont.class, myParams);
        
        assets.load("data/fonts/dialog_go_num1.fnt", MyBitmapFont.class, myParams);
        assets.load("data/fonts/dialog_go_num2.fnt", MyBitmapFont.class, myParams);
        
        assets.load("data/fonts/group_score.fnt", MyBitmapFont.class, myParams);
		
		assets.load("data/textures/game", TextureAtlas.class);
		assets.load("data/textures/items", TextureAtlas.class);
		assets.load("data/textures/itemContainer.png", Texture.class, tileParams);
		assets.load("data/textures/coins.png", Texture.class, tileParams);
		
		selectedItem = null;
		secondItem = null;
		gameLog = new GameLog();
		itemRegions = new ArrayList<TextureAtlas.AtlasRegion>(18);
		itemQueue = new RecentQueue();
	}

	@Override
	public void dispose() {
		state = GameState.Loading;
		
		itemRegions = null;
		selectedItem = null;
		secondItem = null;
		board = null;
		gameLog = null;
		itemQueue = null;
		
		scoreFont = null;
		collectedFont = null;
		levelFont = null;
		coinsFont = null;
		
		growFont = null;
		growWarnFont = null;
		
		priceFont = null;
		groupScoreFont = null;
		
		musicCheckbox = null;
		soundCheckbox = null;
		
		background1 = null;
		background2 = null;
		basketRegion = null;
		itemShadowRegion = null;
		
		scorePopup = null;
		usedItemsButton = null;
		undoButton = null;
		removeButton = null;
		changeButton = null;
		buyButton = null;
		helpButton = null;
		achievementsButton = null;
		usedItemsBlock = null;
		
		nextLevelDialog = null;
		gameOverDialog = null;
		removeDialog = null;
		changeDialog = null;
		coinsDialog = null;
		reviewDialog = null;
		achievementDialog = null;
		labels = null;
		warnMoveRegion = null;
		warnSwapRegion = null;
		itemSource = null;
	}

	@Override
	public void create() {
		super.create();
		
		achievements = this.game.achievements;
		
		AssetManager assets = game.assets;
		itemSource = new SlotPool();

		TextureAtlas itemsAtlas = assets.get("data/textures/items", TextureAtlas.class);
		// Item pictures are looked up by the names "0" to "17" and stored in that order, which
		// matches wrapIndex.
		for (int i = 0; i < 18; i++) {
			TextureAtlas.AtlasRegion region = itemsAtlas.findRegion(Integer.toString(i));
			prepareRegion(region);
			itemRegions.add(region);
		}
		
		TextureAtlas buttonsAtlas = assets.get("data/textures/buttons", TextureAtlas.class);
		TextureAtlas atlas = assets.get("data/textures/game", TextureAtlas.class);
		
		TextureAtlas.AtlasRegion btnHelp = buttonsAtlas.findRegion("help");
		prepareRegion(btnHelp);
		// Right-side buttons take x = 1280 minus their own width, so each sits flush with the
		// right edge.
		helpButton = new Button(1280 - btnHelp.getRegionWidth(), 620, btnHelp);
		
		TextureAtlas.AtlasRegion btnAchievements = buttonsAtlas.findRegion("achievements");
		prepareRegion(btnAchievements);
		achievementsButton = new Button(1280 - btnAchievements.getRegionWidth(), 485, btnAchievements);
		
		TextureAtlas.AtlasRegion musicEnabled = buttonsAtlas.findRegion("musicOn");
		prepareRegion(musicEnabled);
		
		TextureAtlas.AtlasRegion musicDisabled = buttonsAtlas.findRegion("musicOff");
		prepareRegion(musicDisabled);
		musicCheckbox = new Checkbox(1280 - musicEnabled.getRegionWidth(), 80, musicEnabled, musicDisabled);
		musicCheckbox.setChecked(sounds.musicOn);
		
		TextureAtlas.AtlasRegion soundEnabled = buttonsAtlas.findRegion("soundOn");
		prepareRegion(soundEnabled);
		
		TextureAtlas.AtlasRegion soundDisabled = buttonsAtlas.findRegion("soundOff");
		prepareRegion(soundDisabled);
		soundCheckbox = new Checkbox(1280 - soundEnabled.getRegionWidth(), 215, soundEnabled, soundDisabled);
		soundCheckbox.setChecked(sounds.soundOn);
		
        // Negative character spacing tightens each bitmap font; the values differ per font.
        groupScoreFont = assets.get("data/fonts/group_score.fnt", MyBitmapFont.class);
        groupScoreFont.setCharacterSpacing(-6);
		
        if (this.game.narrowScreen) {
	        levelFont = assets.get("data/fonts/level2.fnt", MyBitmapFont.class);
	        scoreFont = assets.get("data/fonts/score2.fnt", MyBitmapFont.class); scoreFont.setCharacterSpacing(-6);
	        collectedFont = assets.get("data/fonts/collected2.fnt", MyBitmapFont.class);
        } else {
	        levelFont = assets.get("data/fonts/level.fnt", MyBitmapFont.class); levelFont.setCharacterSpacing(-6);
	        scoreFont = assets.get("data/fonts/score.fnt", MyBitmapFont.class); scoreFont.setCharacterSpacing(-6);
	        collectedFont = assets.get("data/fonts/collected.fnt", MyBitmapFont.class); collectedFont.setCharacterSpacing(-7);
		}
        
        coinsFont = assets.get("data/fonts/coins.fnt", MyBitmapFont.class); coinsFont.setCharacterSpacing(-6);

        growFont = assets.get("data/fonts/grow.fnt", MyBitmapFont.class); growFont.setCharacterSpacing(-6);
        growWarnFont = assets.get("data/fonts/grow_warn.fnt", MyBitmapFont.class); growWarnFont.setCharacterSpacing(-6);

        priceFont = assets.get("data/fonts/price.fnt", MyBitmapFont.class); priceFont.setCharacterSpacing(-6);
        
        MyBitmapFont usedItemsTitleFont = assets.get("data/fonts/usedItemsTitle.fnt", MyBitmapFont.class); usedItemsTitleFont.setCharacterSpacing(-4);
        MyBitmapFont usedItemsNumFont = assets.get("data/fonts/usedItemsNum.fnt", MyBitmapFont.class); usedItemsNumFont.setCharacterSpacing(-4);

        MyBitmapFont buyFont = assets.get("data/fonts/buy.fnt", MyBitmapFont.class); buyFont.setCharacterSpacing(-6);
        MyBitmapFont buttonFont = assets.get("data/fonts/button.fnt", MyBitmapFont.class); buttonFont.setCharacterSpacing(-8);

        warnMoveRegion = atlas.findRegion("warnMove");
        prepareRegion(warnMoveRegion);
        
        warnSwapRegion = atlas.findRegion("warnSwap");
        prepareRegion(warnSwapRegion);
		
		TextureAtlas.AtlasRegion shelter = atlas.findRegion("shelter");
		background1 = atlas.findRegion("background1");
		prepareRegion(background1);
		background2 = atlas.findRegion("background2");
		prepareRegion(background2);
		
		basketRegion = atlas.findRegion("basket");
		prepareRegion(basketRegion);
		itemShadowRegion = atlas.findRegion("itemShadow");
		prepareRegion(itemShadowRegion);
		
		TextureAtlas.AtlasRegion usedItemsBlockRegion = atlas.findRegion("usedItemsBlock");
		prepareRegion(usedItemsBlockRegion);
		
		// A 120 by 128 px corner of the texture, flipped vertically like the fonts, so it draws
		// upright in this screen's coordinates.
		TextureRegion itemContainerBack = new TextureRegion(assets.get("data/textures/itemContainer.png", Texture.class),
				0, 0, 120, 128);
		itemContainerBack.flip(false, true);
		
		TextureAtlas.AtlasRegion bonusTitle = atlas.findRegion("scoreGroup");
		prepareRegion(bonusTitle);
        TextureAtlas.AtlasRegion bonusBody = atlas.findRegion("scoreGroup");
        
        TextureAtlas.AtlasRegion bonusButton = atlas.findRegion("btnCollect");
		prepareRegion(bonusButton);
		TextureAtlas.AtlasRegion bonusButtonPressed = atlas.findRegion("btnCollectClicked");
		prepareRegion(bonusButtonPressed);
		scorePopup = new ScorePopup(bonusTitle, bonusBody, groupScoreFont,
				new Button(0, 0, bonusButton, bonusButtonPressed));
		
		TextureAtlas.AtlasRegion usedItemsRegion = atlas.findRegion("usedItems");
		prepareRegion(usedItemsRegion);
		
		TextureAtlas.AtlasRegion usedItemsButtonPressed = atlas.findRegion("usedItemsClicked");
		prepareRegion(usedItemsButtonPressed);
		usedItemsButton = new Button(1280 - usedItemsRegion.getRegionWidth(), 344, 
				usedItemsRegion, usedItemsButtonPressed);
		
		TextureAtlas.AtlasRegion defaultButton = buttonsAtlas.findRegion("button");
		prepareRegion(defaultButton);
		TextureAtlas.AtlasRegion pressedButton = buttonsAtlas.findRegion("buttonClicked");
		prepareRegion(pressedButton);
		TextureAtlas.AtlasRegion disabledButton = buttonsAtlas.findRegion("buttonDisable");
		prepareRegion(disabledButton);
		
		TextureAtlas.AtlasRegion btnBuyCoins = atlas.findRegion("btnBuyCoins");
		prepareRegion(btnBuyCoins);

		TextureAtlas.AtlasRegion btnBuyCoinsPressed = atlas.findRegion("btnBuyCoinsClicked");
		prepareRegion(btnBuyCoinsPressed);

		buyButton = new Button(3, 244, this.loc.translate("button_buy"), btnBuyCoins, btnBuyCoinsPressed, buyFont);

		TextureAtlas.AtlasRegion btnUndo = atlas.findRegion("btnUndo");
		prepareRegion(btnUndo);
		TextureAtlas.AtlasRegion btnUndoPressed = atlas.findRegion("btnUndoClicked");
		prepareRegion(btnUndoPressed);

		undoButton = new Button(3, 310, btnUndo, btnUndoPressed);
		
		TextureAtlas.AtlasRegion btnRemove = atlas.findRegion("btnRemove");
		prepareRegion(btnRemove);
		TextureAtlas.AtlasRegion btnRemovePressed = atlas.findRegion("btnRemoveClicked");
		prepareRegion(btnRemovePressed);

		removeButton = new Button(3, 396, btnRemove, btnRemovePressed);
		
		TextureAtlas.AtlasRegion btnChange = atlas.findRegion("btnChange");
		prepareRegion(btnChange);
		TextureAtlas.AtlasRegion btnChangePressed = atlas.findRegion("btnChangeClicked");
		prepareRegion(btnChangePressed);

		changeButton = new Button(3, 483, btnChange, btnChangePressed);
		
		TextureAtlas.AtlasRegion background = atlas.findRegion("backgroundDialog");
		prepareRegion(background);
		
		TextureAtlas.AtlasRegion frameWithBackground = atlas.findRegion("dialogChange");
		prepareRegion(frameWithBackground);
		
		TextureAtlas.AtlasRegion noItem = atlas.findRegion("noItemInGame");
		prepareRegion(noItem);
		
		MyBitmapFont titleFont = assets.get("data/fonts/dialog_title.fnt", MyBitmapFont.class);
		titleFont.setCharacterSpacing(-10);
		
		MyBitmapFont text1Font = assets.get("data/fonts/dialog_text1.fnt", MyBitmapFont.class);
		text1Font.setCharacterSpacing(-6);
		MyBitmapFont text2Font = assets.get("data/fonts/dialog_text2.fnt", MyBitmapFont.class);
		text2Font.setCharacterSpacing(-6);
		
		usedItemsBlock = new UsedItemsBlock(usedItemsBlockRegion, itemShadowRegion, usedItemsTitleFont, usedItemsNumFont, itemRegions);
		
		Button nextLevelButton = new Button(0, 0, this.loc.translate("button_next_level"), defaultButton, pressedButton, buttonFont);
		nextLevelDialog = new DialogNextLevel(background, itemContainerBack, noItem, itemShadowRegion,
				titleFont, text1Font, text2Font, nextLevelButton, shelter);
		
		TextureAtlas.AtlasRegion backgroundGameOver = atlas.findRegion("dialogGameover");
		prepareRegion(backgroundGameOver);
		
		MyBitmapFont goText1Font = assets.get("data/fonts/dialog_go_text1.fnt", MyBitmapFont.class);
		MyBitmapFont goText2Font = assets.get("data/fonts/dialog_go_text2.fnt", MyBitmapFont.class);
		MyBitmapFont goText3Font = assets.get("data/fonts/dialog_go_text3.fnt", MyBitmapFont.class); goText3Font.setCharacterSpacing(-4);
		MyBitmapFont goText4Font = assets.get("data/fonts/dialog_go_text4.fnt", MyBitmapFont.class); goText4Font.setCharacterSpacing(-4);
		MyBitmapFont goNum1Font = assets.get("data/fonts/dialog_go_num1.fnt", MyBitmapFont.class); goNum1Font.setCharacterSpacing(-4);
		MyBitmapFont goNum2Font = assets.get("data/fonts/dialog_go_num2.fnt", MyBitmapFont.class); goNum2Font.setCharacterSpacing(-4);
		
		Button newGameButton = new Button(0, 0, this.loc.translate("button_newGame"), defaultButton, pressedButton, buttonFont);
		
		gameOverDialog = new DialogGameOver(background, backgroundGameOver, titleFont, goText1Font,
				goText2Font, goText3Font, goText4Font, goNum1Font, goNum2Font, newGameButton, shelter);
		
		Button removeDialogButton = new Button(0, 0, this.loc.translate("button_remove"), defaultButton, pressedButton, disabledButton, buttonFont);
		Button cancelButton = new Button(0, 0, this.loc.translate("button_cancel"), defaultButton, pressedButton, buttonFont);
		removeDialog = new DialogRemove(background, titleFont, text1Font, itemRegions, itemShadowRegion, itemContainerBack,
				removeDialogButton, cancelButton, shelter);
		
		Button changeDialogButton = new Button(0, 0, this.loc.translate("button_change"), defaultButton, pressedButton, disabledButton, buttonFont);
		Button changeCancelButton = new Button(0, 0, this.loc.translate("button_cancel"), defaultButton, pressedButton, buttonFont);
		changeDialog = new DialogChange(background, frameWithBackground, titleFont, itemRegions, itemShadowRegion, itemContainerBack,
				changeDialogButton, changeCancelButton, shelter);
		
		Button yesButton = new Button(0, 0, this.loc.translate("button_yes"), defaultButton, pressedButton, disabledButton, buttonFont);
		Button noButton = new Button(0, 0, this.loc.translate("button_no"), defaultButton, pressedButton, buttonFont);
		reviewDialog = new DialogReview(background, titleFont, text1Font, yesButton, noButton, shelter);
		
		TextureAtlas.AtlasRegion dialogCoins = atlas.findRegion("dialogCoins");
		prepareRegion(dialogCoins);
		
		TextureAtlas.AtlasRegion btnBuy = atlas.findRegion("btnBuy");
		prepareRegion(btnBuy);
		TextureAtlas.AtlasRegion btnBuyPressed = atlas.findRegion("btnBuyClicked");
		prepareRegion(btnBuyPressed);
		
		MyBitmapFont btnBuyFont = assets.get("data/fonts/btn_buy.fnt", MyBitmapFont.class);
		btnBuyFont.setCharacterSpacing(-5);
		
		MyBitmapFont buyTitleFont = assets.get("data/fonts/buy_title.fnt", MyBitmapFont.class);
		buyTitleFont.setCharacterSpacing(-11);
		
		MyBitmapFont buyCoinsFont = assets.get("data/fonts/buy_coins.fnt", MyBitmapFont.class);
		buyCoinsFont.setCharacterSpacing(-12);
		
		MyBitmapFont buyPriceFont = assets.get("data/fonts/buy_price.fnt", MyBitmapFont.class);
		buyPriceFont.setCharacterSpacing(-11);
		
		Button coinsCancelButton = new Button(0, 0, this.loc.translate("button_cancel"), defaultButton, pressedButton, buttonFont);
		// The coins dialog gets the offers list itself, so its rows and onPurchase see the same
		// packs.
		coinsDialog = new DialogCoins(game, dialogCoins, buyTitleFont, buyCoinsFont, buyPriceFont, text1Font, coinsCancelButton, 
				offers, btnBuy, btnBuyPressed, btnBuyFont, shelter);
		
		TextureRegion coinsIcon = new TextureRegion(assets.get("data/textures/coins.png", Texture.class), 0, 0, 95, 68);
		coinsIcon.flip(false, true);
		achievementDialog = new DialogAchievement(
				background, coinsIcon, titleFont, goText1Font, buyCoinsFont, text1Font,
				new Button(0, 0, this.loc.translate("button_ok"), defaultButton, pressedButton, disabledButton, buttonFont), shelter);
		
		this.sounds.prepare();
		
		labels = new HashMap<String, TextElement>();
		labels.put("level", new TextElement(levelFont));
		labels.put("score", new TextElement(scoreFont));
		labels.put("collected", new TextElement(collectedFont));
		
		String str = this.loc.translate("collected");
		MyBitmapFont.TextBounds bounds = collectedFont.getBounds(str);
		float y = 150.0F + (34.0F - bounds.height) / 2;
        if (this.game.narrowScreen) y += 4;
        labels.put("collectedText", new TextElement(str, collectedFont, (147.0F - bounds.width) / 2, y));
        
        labels.put("coins", new TextElement(coinsFont));
        // startNewGame never touches the coin label, so it is set here once from the Coins
        // balance.
        updateCoinsLabel();
		
		labels.put("priceUndo", new TextElement(priceFont));
		labels.put("priceRemove", new TextElement(priceFont));
		labels.put("priceChange", new TextElement(priceFont));
		
		labels.put("numGrowMove", new TextElement(growFont));
		labels.put("numGrowSwap", new TextElement(growFont));
		labels.put("numGrowCollect", new TextElement(growFont));

		achievementProgress = new HashMap<Achievement.AchievementType, Integer>();
		
        Gdx.input.setInputProcessor(this);
	}
	
	@Override
	public SlotPool getSlotPool() { return itemSource; }
	@Override
	public List<TextureAtlas.AtlasRegion> getRegions() { return itemRegions; }
	@Override
	public TextureAtlas.AtlasRegion getShadowRegion() { return itemShadowRegion; }
	
	private boolean collectSoundPlayed = false;
	
	@Override
	public boolean keyDown (int keycode) {
		// Back and Delete both return to the menu; pause() saves the game as it is left.
		if (keycode == Keys.BACK || keycode == Keys.DEL) {
			game.showScreen("ScreenMenu");
		}
		return false;
	}
	
	@Override
	public boolean touchDown (int screenX, int screenY, int pointer, int button) {
		// A press while holdTimer is running, such as a second finger, is ignored entirely.
		if (!(holdTimer > 0.0)) {
			if (button != Buttons.LEFT) return false;
	        touchPoint.x = screenX;
	        touchPoint.y = screenY;
	        game.unprojectTouch(touchPoint);
	        
	        // Arms the long press. update counts on from 1.0 to 1.5 while the finger stays down.
	        holdTimer = 1.0;
	        // A tap on the open used-items block just closes it and is consumed.
	        if (!usedItemsBlock.isHidden() && usedItemsBlock.contains(touchPoint.x, touchPoint.y)) {
	        	inputConsumed = true;
	        	usedItemsBlock.hide();
	        } else {
		        // A tap on the visible popup starts collecting the group. A tap anywhere else
		        // discards the group, and the popup closes either way.
		        if (scorePopup.visible) {
		        	if (scorePopup.isTouched((int)touchPoint.x, (int)touchPoint.y)) {
		        		state = GameState.CollectUp;
		        		sounds.playSound("Collect");
		        		inputConsumed = true;
		        	} else {
		        		board.reset();
		        		resetSelection();
		        	}
		        	scorePopup.hide();
		        } 
		        
		        // Outside the collect phases, a group left from an earlier long press is dropped
		        // before the tap is used.
		        if (state != GameState.CollectUp && state != GameState.CollectDown && state != GameState.CollectHide) {
		        	if (!board.group.isEmpty()) {
		        		board.reset();
		        		resetSelection();
		        	}
		        }
		        
		        if (state == GameState.Wait || state == GameState.ChoiceStart || state == GameState.ChoiceLeft || state == GameState.ChoiceRight) {
		            GridPosition gridPosition = HexBoard.cellAt(touchPoint);
		            if (gridPosition != null) {
		            	BouquetSlot selected = board.tileAt(gridPosition);
		            	if (selected != null) {
		    	            board.finishAnimations();
		    	            stateTime = 0.0;
		    	            
		    	            // First tap on a tile selects it; touchUp then starts the wobble.
		    	            if (selectedItem == null) {
			            		selectedItem = selected;
		    	            } else {
		    	            	// Tapping the selected tile again cancels the selection.
		    	            	if (selected.equals(selectedItem)) { 
		    	            		resetSelection();
		    	            		return false;
		    	            	}
		    			        // A tile of the same kind replaces the selection instead of
		    			        // pairing with it.
		    			        if (selected.itemId.equals(selectedItem.itemId)) {
		    			        	secondItem = null;
		    			        	selectedItem = selected;
		    			        	return false;
		    			        }
		    			        // A tile of another kind becomes the swap partner; the swap starts
		    			        // in touchUp.
		    			        secondItem = selected;
		    			        return false;
		    	            } 
		            	} else if (selectedItem != null) {
		            		// Tapping an empty cell with a tile selected moves that tile there.
		            		// swapping = false sends the MoveUp phase on to Move and later grows
		            		// growMoves items.
		            		BouquetSlot last = selectedItem;
		            		selectedItem = null;
		            		board.finishAnimations();
		            		board.moveTo(last, gridPosition);
		            		stateTime = 0.0D;
		            		swapping = false;
		            		state = GameState.MoveUp;
			                sounds.playSound("Choose2");
		            		inputConsumed = true;
		            		return false;
		            	}
		            } else {
		            	// A tap off the board cancels any selection.
		            	resetSelection();
		            }
		        }
		        
		        // While a dialog is open, touchDown only presses its buttons or picks an item;
		        // touchUp runs the action for the button left clicked.
		        if (state == GameState.BuyCoins) {
		        	boolean pressed = coinsDialog.closeButton.press(touchPoint.x, touchPoint.y);
		        	if (!pressed) {
			        	for (Button btn : coinsDialog.buyButtons) {
			        		if (btn.press(touchPoint.x, touchPoint.y)) {
			        			pressed = true;
			        			break;
			        		}
			        	}
		        	}
		        	if (!pressed) {
		        		EncryptedPreferences prefs = EncryptedPreferences.getInstance();
		    			int cooldownEnd = prefs.getInt(GameConstants.rewardedVideoKey, 0);
		    			int secondsLeft = DialogCoins.getSecondsLeft();
		    			boolean cooldownRunning = cooldownEnd != 0 && secondsLeft > 0;
		        		// The ad button can be pressed only when no cooldown is running, matching
		        		// draw, which shows the countdown in its place.
		        		if (!cooldownRunning) {
		        			pressed = coinsDialog.watchAdButton.press(touchPoint.x, touchPoint.y);
		        		}
		        	}
		        	if (pressed) sounds.playSound("Click");
		        } else if (state == GameState.Change) {
		        	boolean pressed = false;
		        	if (changeDialog.confirmButton.press(touchPoint.x, touchPoint.y)) pressed = true;
		        	else if (changeDialog.cancelButton.press(touchPoint.x, touchPoint.y)) pressed = true;
		        	else {
		        		float x = touchPoint.x;
		        		float y = touchPoint.y;
		        		int baseX1 = changeDialog.posX + (changeDialog.iconWidth - changeDialog.values.length * changeDialog.itemSpacing) / 2 + 10;
		        		int baseX2 = changeDialog.posX + (changeDialog.iconWidth - changeDialog.ids.size() * changeDialog.itemSpacing) / 2 + 10;
	        	        if (x > baseX2 && x < changeDialog.ids.size() * changeDialog.itemSpacing + baseX2 && 
	        	        		y > changeDialog.posY + changeDialog.rowTop && y < changeDialog.posY + changeDialog.rowTop + changeDialog.rowHeight) {
	        	        	// Turns the tapped column into a list index. The row is drawn right to
	        	        	// left, so slotIndex ends at ids.size() - 1 - column: with 4 ids,
	        	        	// column 0 picks index 3.
	        	        	int column = (int) (x - baseX2) / changeDialog.itemSpacing;
	        	        	int j = changeDialog.ids.size() - 1;
	        	        	int slotIndex = 0;
	        	        	while (j >= 0 && column != j) {
	        	        		slotIndex++;
	        	        		j--;
	        	        	}
	        	        	changeDialog.selectedId = changeDialog.ids.get(slotIndex);
	        	        	// Choosing the current target as the source clears the target, and the
	        	        	// lower row does the reverse, so source and target never match.
	        	        	if (changeDialog.selectedId.equals(changeDialog.targetId)) changeDialog.targetId = null;
	        	        	
	        	        	pressed = true;
	        	        } else if (x > baseX1 && x < changeDialog.values.length * changeDialog.itemSpacing + baseX1 && 
	        	        		y > changeDialog.posY + changeDialog.rowTop + 230 &&	y < changeDialog.posY + changeDialog.rowTop + 230 + changeDialog.rowHeight) {
	        	        	int column = (int) (x - baseX1) / changeDialog.itemSpacing;
	        	        	int j = changeDialog.values.length - 1;
	        	        	int slotIndex = 0;
	        	        	while (j >= 0 && column != j) {
	        	        		slotIndex++;
	        	        		j--;
	        	        	}
	        	        	changeDialog.targetId = changeDialog.values[slotIndex];
	        	        	if (changeDialog.targetId.equals(changeDialog.selectedId)) changeDialog.targetId = null;
	        	        	pressed = true;
	        	        }
		        	}
		        	if (pressed) sounds.playSound("Click");
		        } else if (state == GameState.Review) {
		        	boolean pressed = false;
		        	if (reviewDialog.yesButton.press(touchPoint.x, touchPoint.y)) pressed = true;
		        	else if (reviewDialog.noButton.press(touchPoint.x, touchPoint.y)) pressed = true;

		        	if (pressed) sounds.playSound("Click");
		        } else if (state == GameState.Achievement) {
		        	if (achievementDialog.closeButton.press(touchPoint.x, touchPoint.y)) {
		        		sounds.playSound("Click");
		        	}
		        } else if (state == GameState.Remove) {
		        	boolean pressed = false;
		        	if (removeDialog.removeButton.press(touchPoint.x, touchPoint.y)) pressed = true;
		        	else if (removeDialog.cancelButton.press(touchPoint.x, touchPoint.y)) pressed = true;
		        	else {
		        		// Hit-tests the single item row the same way as the change dialog's upper
		        		// row.
		        		float baseX = (int)(removeDialog.posX + (removeDialog.iconWidth - removeDialog.ids.size() * removeDialog.itemSpacing) / 2) + 10;
		        		float xx = touchPoint.x, yy = touchPoint.y;
		        		if (xx > baseX && xx < removeDialog.ids.size() * removeDialog.itemSpacing + baseX && 
		        				yy > removeDialog.posY + removeDialog.rowTop &&
		        				yy < removeDialog.posY + removeDialog.rowTop + removeDialog.rowHeight) {
		        			int column = (int)(xx - baseX) / removeDialog.itemSpacing;
		        			int j = removeDialog.ids.size() - 1;
		        			int slotIndex = 0;
		        			while (j >= 0 && column != j) { slotIndex++; j--; }
		        			removeDialog.selectedId = removeDialog.ids.get(slotIndex);
		        			pressed = true;
		        		}
		        	}
		        	if (pressed) sounds.playSound("Click");
		        } else if (state == GameState.NextLevel) {
		        	boolean pressed = false;
		        	if (nextLevelDialog.nextButton.press(touchPoint.x, touchPoint.y)) pressed = true;
		        	if (pressed) sounds.playSound("Click");
		        } else if (state == GameState.GameOver) {
		        	if (gameOverDialog.newGameButton.press(touchPoint.x, touchPoint.y)) sounds.playSound("Click");
		        } else if (usedItemsButton.press(touchPoint.x, touchPoint.y)) {
		        	inputConsumed = true;
		        	usedItemsBlock.setItems(itemQueue.items);
		        } else if (musicCheckbox.onTouch(touchPoint.x, touchPoint.y)) {
		        	inputConsumed = true;
		        	sounds.toggleMusic();
		        	musicCheckbox.setChecked(sounds.musicOn);
		        } else if (soundCheckbox.onTouch(touchPoint.x, touchPoint.y)) {
		        	inputConsumed = true;
		        	sounds.toggleSound();
		        	soundCheckbox.setChecked(sounds.soundOn);
				} else if (state == GameState.Wait && helpButton.press(touchPoint.x, touchPoint.y)) {
					sounds.playSound("Click");
					game.showScreen("ScreenHelp");
				} else if (state == GameState.Wait && achievementsButton.press(touchPoint.x, touchPoint.y)) {
					sounds.playSound("Click");
					game.showScreen("ScreenAchievements");
				} else if (state == GameState.Wait && undoButton.press(touchPoint.x, touchPoint.y)) {
	        		inputConsumed = true;
	        		// Without enough coins, every paid action opens the coins dialog instead.
	        		if (!coins.hasEnough(undoPrice)) {
	        			state = GameState.BuyCoins;
	        			coinsDialog.state = DialogCoins.State.Show;
	        		} else {
		        		// The newest entry is the current position, so it is dropped and the
		        		// previous one is restored. If only one entry exists, it stays, top is null
		        		// and nothing is charged.
		        		LogItem top = null;
		        		if (gameLog.size() > 1) {
		        			gameLog.removeLast();
		        			top = gameLog.last();
		        		}
		        		if (top != null && coins.spendCoins(undoPrice)) {
		        			updateCoinsLabel();
		        			sounds.playSound("Undo");
			        		board.load(top.getField());
			        		level = top.getLevel();
			        		updateLevelLabel();
			        		score = top.getScore();
			        		updateScoreLabel();
			        		collected = top.getCollected();
			        		updateCollectedLabel();
			        		
			        		itemQueue.clear();
			        		Integer itemId = 0;
			        		for (int i = 0; i < 6 + level - 1; i++, itemId++) {
			        			itemQueue.push(itemId);
			        		}
			        		growMoves = 5;
			        		growSwaps = 3;
			        		growCollects = 3;
			        		for (int i = 0; i < level - 1; i++) {
			        			advanceGrowLimits();
			        		}
			        		updateGrowLabels();
			        		selectedItem = (secondItem = null);
			        		growRemaining = 0;
			        		animTimer = 0.0D;
			        		emptyCellCount = board.countEmpty();
				        	
		        			// Undo costs 1, 2, 4, 8, then 16 for every later use. The price grows
		        			// only when an undo is actually paid.
		        			undoPrice = (int) (undoPrice * 2.0F);
		        			if (undoPrice > 16) undoPrice = 16;
		        			updateUndoPriceLabel();
				        	
		        			state = GameState.Wait;
		        		}
	        		}
	        		sounds.playSound("Click");
	        	} else if (state == GameState.Wait && removeButton.press(touchPoint.x, touchPoint.y)) {
	        		inputConsumed = true;
	        		if (!coins.hasEnough(removePrice)) {
	        			state = GameState.BuyCoins;
	        			coinsDialog.state = DialogCoins.State.Show;
		        		usedItemsBlock.hide();
	        		} else {
		        		// The dialog opens only when the board holds more than one kind; otherwise
		        		// the tap just clicks.
		        		List<Integer> ids = board.distinctGroupIds();
		        		if (ids.size() > 1) {
		        			state = GameState.Remove;
			        		removeDialog.ids = ids;
			        		removeDialog.state = DialogRemove.State.Show;
			        		removeDialog.selectedId = null;
			        		usedItemsBlock.hide();
		        		}
	        		}
	        		sounds.playSound("Click");
	        	} else if (state == GameState.Wait && changeButton.press(touchPoint.x, touchPoint.y)) {
	        		inputConsumed = true;
	        		if (!coins.hasEnough(changePrice)) {
	        			state = GameState.BuyCoins;
	        			coinsDialog.state = DialogCoins.State.Show;
	        		} else {
		        		state = GameState.Change;
		        		// The targets are the queue ids and the sources are the kinds on the
		        		// board.
		        		Integer[] values = itemQueue.items;
		        		List<Integer> ids = board.distinctGroupIds();
		        		changeDialog.values = values;
		        		changeDialog.ids = ids;
		        		changeDialog.state = DialogChange.State.Show;
		        		changeDialog.selectedId = null;
		        		changeDialog.targetId = null;
	        		}
	        		usedItemsBlock.hide();
	        		sounds.playSound("Click");
	        	} else if (state == GameState.Wait && buyButton.press(touchPoint.x, touchPoint.y)) {
	        		inputConsumed = true;
	        		state = GameState.BuyCoins;
	        		coinsDialog.state = DialogCoins.State.Show;
	        		sounds.playSound("Click");
	        		usedItemsBlock.hide();
	        	}
	        }
		}
		return false;
	}

	@Override
	public boolean touchUp (int screenX, int screenY, int pointer, int button) {
        if (button != Buttons.LEFT) return false;
        // Any release ends the long-press count.
        holdTimer = 0.0D;
		
		touchPoint.x = screenX;
		touchPoint.y = screenY;
		game.unprojectTouch(touchPoint);

		// Every side button is released on each touch-up, whichever one was pressed.
		undoButton.release();
		removeButton.release();
		changeButton.release();
		buyButton.release();
		usedItemsButton.release();
		
		// touchDown already handled this press, so the flag is cleared and nothing else runs.
		if (inputConsumed) {
			inputConsumed = false;
		} else if (selectedItem != null) {
			stateTime = 0.0D;
			board.finishAnimations();
			// secondItem may be null here. A lone pick queues one tile and starts the wobble; a pair
			// is swapped and animated.
			board.addAnimated(selectedItem);
			board.addAnimated(secondItem);
			if (secondItem == null) {
				state = GameState.ChoiceStart;
				sounds.playSound("Choose");
			} else {
				board.swap(selectedItem, secondItem);
				swapping = true;
				state = GameState.MoveUp;
				sounds.playSound("Choose2");
				// selectedItem is cleared for a swap only. A lone pick stays set so the next tap can
				// move it.
				selectedItem = null;
			}
		} else if (state == GameState.BuyCoins) {
            // The close button hides the dialog and resets to Wait. A pack button hands its offer
            // name to the purchase call, and the ad button plays a rewarded video when the network
            // is up. With no button clicked, the dialog stays open.
            boolean consumed = false;
			if (coinsDialog.closeButton.isClicked()) {
				coinsDialog.closeButton.release();
				coinsDialog.state = DialogCoins.State.Hide;
				consumed = true;
			}
			if (!consumed) {
				String code = null;
		    	for (int i = 0; i < coinsDialog.buyButtons.size(); i++) {
		    		Button btn = coinsDialog.buyButtons.get(i);
		        	if (btn.isClicked()) {
		        		btn.release();
		        		coinsDialog.state = DialogCoins.State.Hide;
		        		code = coinsDialog.offers.get(i).name;
		        		break;
		        	}
		    	}
		    	// The purchase runs through billing. Coins are added later, in onPurchase,
		    	// when the store confirms the sale.
		    	if (code != null) {
		    		coinsDialog.state = DialogCoins.State.Hide;
		    		resetSelection();
		    		game.purchases.purchase(code);
		    	}
		    	
	        	boolean pressed = false;
	        	if (coinsDialog.watchAdButton.isClicked()) {
	        		coinsDialog.watchAdButton.release();
	        		coinsDialog.state = DialogCoins.State.Hide;
	        		pressed = true;
	        	}
	        	if (pressed) {
	        		coinsDialog.state = DialogCoins.State.Hide;
	        		resetSelection();
	        		
	        		// With no network, the dialog still closes but no video is shown.
	        		if (game.adProvider.isNetworkAvailable()) game.adProvider.showRewardedVideo();
	        	}
			} else {
				coinsDialog.state = DialogCoins.State.Hide;
				resetSelection();
			}
		} else if (state == GameState.Change) {
			boolean pressed = false;
        	if (changeDialog.confirmButton.isClicked()) {
        		changeDialog.confirmButton.release();
        		changeDialog.state = DialogChange.State.Hide;
        		pressed = true;
        	}
        	if (pressed) {
	        	Integer oldId = changeDialog.selectedId;
	        	Integer newId = changeDialog.targetId;
	        	// A confirm without both picks just returns to Wait.
	        	if (oldId == null || newId == null) {
	        		resetSelection();
	        	} else if (coins.spendCoins(changePrice)) {
		    		updateCoinsLabel();
	    			// The source kind's tiles join the animated slots. ChangeItems later gives
	    			// them the target kind.
	    			board.removeTilesOf(oldId);
	    			state = GameState.ChangeItems;
	    			sounds.playSound("Change");
	    			
        			// The change price doubles the same way as undo: 1, 2, 4, 8, 16.
        			changePrice = (int) (changePrice * 2.0F);
        			if (changePrice > 16) changePrice = 16;
        			updateChangePriceLabel();
	    		}
        	} else {
	        	// Cancel hides the dialog and returns to Wait without charging.
	        	if (changeDialog.cancelButton.isClicked()) {
	        		changeDialog.cancelButton.release();
	        		changeDialog.state = DialogChange.State.Hide;
	        		pressed = true;
	        	}
	        	if (pressed) {
	        		changeDialog.state = DialogChange.State.Hide;
	        		resetSelection();
	        	}
        	}
		} else if (state == GameState.Review) {
			boolean pressed = false;
        	if (reviewDialog.yesButton.isClicked()) {
        		reviewDialog.yesButton.release();
        		reviewDialog.state = DialogReview.State.Hide;
        		pressed = true;
        	}
        	// Yes opens the listing link and returns to Wait; no only returns to Wait.
        	if (pressed) {
        		reviewDialog.state = DialogReview.State.Hide;
        		Game.openUrl("https://play.google.com/store/apps/details?id=ru.fensadex.apps.bouquets&referrer=utm_source%3Dbouquets%26utm_medium%3Dbanner%26utm_term%3DBouquets");
        		resetSelection();
        	} else {
	        	if (reviewDialog.noButton.isClicked()) {
	        		reviewDialog.noButton.release();
	        		reviewDialog.state = DialogReview.State.Hide;
	        		pressed = true;
	        	}
	        	if (pressed) {
	        		reviewDialog.state = DialogReview.State.Hide;
	        		resetSelection();
	        	}
        	}
		} else if (state == GameState.Achievement) {
			boolean pressed = false;
        	if (achievementDialog.closeButton.isClicked()) {
        		achievementDialog.closeButton.release();
        		achievementDialog.state = DialogAchievement.State.Hide;
        		pressed = true;
        	}
        	// resetSelection sets Wait before the check, so the state stays Wait unless another
        	// unlock opens the dialog again.
        	if (pressed) {
        		achievementDialog.state = DialogAchievement.State.Hide;
        		resetSelection();
        		checkAchievements();
        	}
		} else if (state == GameState.Remove) {
			boolean pressed = false;
        	if (removeDialog.removeButton.isClicked()) {
        		removeDialog.removeButton.release();
        		removeDialog.state = DialogRemove.State.Hide;
        		pressed = true;
        	}
        	if (pressed) {
        	    Integer removeId = removeDialog.selectedId;
            	// A confirm with no kind chosen returns to Wait without charging.
            	if (removeId == null) {
            		resetSelection();
            	} else if (coins.spendCoins(removePrice)) {
        			updateCoinsLabel();
		    		// RemoveItems waits for the dialog's hide, then lets the chosen kind rise away
		    		// before update records the move.
		    		state = GameState.RemoveItems;
		        	board.removeTilesOf(removeId);
	    			sounds.playSound("Remove");

        			removePrice = (int) (removePrice * 2.0F);
        			if (removePrice > 16) removePrice = 16;
        			updateRemovePriceLabel();
            	}
        	} else {
	        	if (removeDialog.cancelButton.isClicked()) {
	        		removeDialog.cancelButton.release();
	        		removeDialog.state = DialogRemove.State.Hide;
	        		pressed = true;
	        	}
	        	if (pressed) {
	        		removeDialog.state = DialogRemove.State.Hide;
	        		resetSelection();
	        	}
        	}
		} else if (state == GameState.GameOver) {
			boolean pressed = false;
        	if (gameOverDialog.newGameButton.isClicked()) {
        		gameOverDialog.newGameButton.release();
        		gameOverDialog.state = DialogGameOver.State.Hide;
        		pressed = true;
        	}
        	if (pressed) {
		    	// The save is deleted again before the restart, so startNewGame takes the fresh
		    	// level-1 path.
		    	prefs.remove("game");
		    	startNewGame();
        	}
		} else if (state == GameState.NextLevel) {
			boolean pressed = false;
        	if (nextLevelDialog.nextButton.isClicked()) {
        		nextLevelDialog.nextButton.release();
        		nextLevelDialog.state = DialogNextLevel.State.Hide;
        		pressed = true;
        	}
        	if (pressed) {
	        	// advanceGrowLimits runs before level++ and uses only the grow counts, so the
	        	// order of these two calls does not matter.
	        	advanceGrowLimits();
	        	level++;
	    		updateLevelLabel();
	    		
	    		collected = 0;
	    		updateCollectedLabel();
	    		
		        // Each level passed pays one coin.
		        coins.addCoins(1);
		        updateCoinsLabel();
	        	
		        state = GameState.RemoveNotUsedItems;
		        // CollectHide has already pushed the new id, so this is the oldest id after the
		        // push. Every tile whose id is lower is queued to rise off the board in
		        // RemoveNotUsedItems.
		        Integer oldItemId = itemQueue.getOldest();
		        for (int row = 0; row < 11; row++) {
		        	int rowLength = (row % 2 == 0) ? 7 : 6;
		        	for (int col = 0; col < rowLength; col++) {
			            BouquetSlot old = board.tiles[row][col];
			            if (old != null && old.itemId < oldItemId) {
			            	board.addAnimated(old);
			            }
		        	}
		        }
				// The LEVEL value is checked when the grow that follows the removal finishes.
				achievementProgress.put(Achievement.AchievementType.LEVEL, level);
        	}
		}
		
		return false;
	}
}

/*
 * Runs the scripted tutorial version of the bouquet board, a state machine that `update` advances
 * one frame at a time. `loadAssets` queues fonts, atlases and textures, and the `Loading` state
 * polls the asset manager. When loading completes it calls `create`, builds a fresh `HexBoard` and
 * resets counters and labels, and may start the first grow step. Each timed phase (grow, lift,
 * move or swap, drop, wobble, collect, basket hide) counts `stateTime` up to its own duration and
 * then hands over to the next phase. After the switch, every animated slot gets draw data from the
 * current phase. Touches are filtered by the current `TutorialSequence` step, and a held press can
 * open a group for collection. `hide` calls `unloadAssets`, which puts the screen back into
 * `Loading` so the next `update` rebuilds everything.
 */
package ru.fensadex.apps.bouquets.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.TextureLoader.TextureParameter;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.MyBitmapFont;
import com.badlogic.gdx.graphics.g2d.MyBitmapFont.TextBounds;
import com.badlogic.gdx.graphics.g2d.MyBitmapFontLoader.MyBitmapFontParameter;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.fensadex.util.ArcGeometry;
import ru.fensadex.util.TextElement;
import ru.fensadex.apps.bouquets.Animation;
import ru.fensadex.apps.bouquets.Coins;
import ru.fensadex.apps.bouquets.GameConstants;
import ru.fensadex.apps.bouquets.GameState;
import ru.fensadex.apps.bouquets.Game;
import ru.fensadex.apps.bouquets.GridPosition;
import ru.fensadex.apps.bouquets.HexBoard;
import ru.fensadex.apps.bouquets.BouquetSlot;
import ru.fensadex.apps.bouquets.LanguageStrings;
import ru.fensadex.apps.bouquets.SlotPool;
import ru.fensadex.apps.bouquets.RecentQueue;
import ru.fensadex.apps.bouquets.ScorePopup;
import ru.fensadex.apps.bouquets.SoundManager;
import ru.fensadex.apps.bouquets.tutorial.TutorialItem;
import ru.fensadex.apps.bouquets.tutorial.TutorialItemType;
import ru.fensadex.apps.bouquets.tutorial.TutorialSequence;
import ru.fensadex.apps.bouquets.ui.Button;
import ru.fensadex.apps.bouquets.ui.Checkbox;
import ru.fensadex.apps.bouquets.ui.UsedItemsBlock;

/**
 * Экран обучения.
 */
public final class ScreenTutorial extends BaseScreen
{
	/**
	 * Source of the translated texts for the level label, the "collected" caption and the buy
	 * button.
	 */
	private LanguageStrings strings;

	/**
	 * Current phase of the state machine; `update`, `draw` and both touch handlers branch on it,
	 * and it stays `Loading` until queued assets finish.
	 */
	private GameState state;

	/**
	 * Read once in `create` to fill the coins label.
	 */
	private Coins wallet;

	/**
	 * Seconds within the current one-second cycle, wrapped to 0 when it reaches 1; `draw` shows
	 * warning blinks only while it is at least 0.5, so they flash once per second.
	 */
	private double animTime;

	/**
	 * The two halves of the backdrop, drawn at x 0 and x 640.
	 */
	private TextureAtlas.AtlasRegion background1Region;
	private TextureAtlas.AtlasRegion background2Region;
	/**
	 * Drawn only during `CollectDown` and `CollectHide`; its height also sets how far collected
	 * items sink while the basket hides.
	 */
	private TextureAtlas.AtlasRegion basketRegion;

	/**
	 * Shadow handed to every grown slot and to the used-items block.
	 */
	public TextureAtlas.AtlasRegion itemShadowRegion;
    private MyBitmapFont scoreFont;
    private MyBitmapFont collectedFont;
    private MyBitmapFont levelFont;
	private MyBitmapFont coinsFont;
	private MyBitmapFont growFont;
	private MyBitmapFont growWarnFont;
	private MyBitmapFont priceFont;
    private MyBitmapFont groupScoreFont;

    /**
     * Shows a selected group's bonus and size next to the touch point; while it is visible,
     * touching it is the only way to start the collect phases.
     */
    private ScorePopup scorePopup;
    private UsedItemsBlock usedItemsBlock;
    /**
     * Cleared on entering `CollectDown` and set once that phase passes 0.1 s, so it flips at most
     * once per collection.
     */
    private boolean collectSoundPlayed;

    private Button buyButton;
	private Button undoButton;
	private Button removeButton;
	private Button changeButton;
	private Button helpButton;
	private Button achievementsButton;
	private Button usedItemsButton;

	private Checkbox musicCheckbox;
	private Checkbox soundCheckbox;

	/**
	 * Long-press clock; 0 means no press is being tracked, `touchDown` starts it at 1, `update`
	 * adds frame time, and reaching 1.5 (a 0.5 s hold) triggers group selection. `touchUp` resets
	 * it, and `touchDown` ignores new presses while it is above 0.
	 */
	private double holdTimer;
	/**
	 * Seconds spent in the current phase; every timed phase compares it with its own duration and
	 * zeroes it on transition, and the animation formulas use it as their time input.
	 */
	private double stateTime;
	/**
	 * Reused for every touch; after `unprojectTouch` it holds the touch in screen-layout
	 * coordinates that `HexBoard.cellAt` and the widgets test against.
	 */
	private Vector3 touchPos = null;
	/**
	 * Set when `touchDown` (or a long press) has already acted on a press, so the matching
	 * `touchUp` only clears it instead of committing a selection.
	 */
	private boolean touchConsumed = false;

	private SoundManager sound;

	/**
	 * Number of items grown after a move; the swap and collect counts follow. All three are set on
	 * load (5, 3, 3) and shown as labels; the move and swap counts also drive the low-space
	 * warnings.
	 */
	private short growMoveCount;
	private short growSwapCount;
	private short growCollectCount;

	/**
	 * Prices shown beside the undo, remove and change buttons, each set to 1 on load.
	 */
	private int priceUndo;
	private int priceRemove;
	private int priceChange;

	/**
	 * Pool that grown slots are taken from; emptied with `releaseAll` each time the screen
	 * finishes loading.
	 */
	public SlotPool itemSource;

	/**
	 * Item pictures indexed by item id; `create` fills 18 entries from atlas regions named "0" to
	 * "17".
	 */
	public List<TextureAtlas.AtlasRegion> itemRegions;
    /**
     * Cleared and filled with ids 0 to 5 on load; its items feed the used-items block when that
     * button is pressed.
     */
    private RecentQueue itemQueue;

	private HexBoard board;
	/** Первая выделеная фигура */
	private BouquetSlot selectedItem;
	/** Вторая выделеная фигура */
	private BouquetSlot secondItem;
	/** Меняем ли фигуры местами */
	private boolean swapped;

	/**
	 * Score, collected count and level are display values: `CollectHide` raises the first two, and
	 * level is fixed at 1 on load.
	 */
	private int score;
	private int collectedCount;
	private int level;
	/** Количество фигур для выращивания */
	private int growCount;
	/** Количество свободных ячеек */
	private int emptyCellCount;

	/** Надписи на экране */
	private Map<String, TextElement> labels;

	/**
	 * Highlight drawn over the current tutorial step's target cell.
	 */
	private TextureRegion tutorialItemRegion;

	/**
	 * Warning strips shown beside the grow-move and grow-swap counters when too few cells are
	 * free.
	 */
	private TextureAtlas.AtlasRegion warnMoveRegion;
	private TextureAtlas.AtlasRegion warnSwapRegion;

	/**
	 * Holds the current tutorial step; calling `nextItem` advances it, and `update`, `draw` and
	 * `touchDown` all read `current`.
	 */
	private TutorialSequence tutorialManager;

	public ScreenTutorial(final Game game, final String name)
	{
		// Only cheap setup happens here; fonts, regions, widgets and the board stay null until
		// `create` runs from the `Loading` state.
		super(game, name);

		strings = LanguageStrings.getInstance();

		sound = this.game.sounds;

		// Starting in `Loading` makes the first `update` calls poll the asset manager instead of
		// touching objects not yet built.
		state = GameState.Loading;

		wallet = new Coins();

		animTime = 0;

		background1Region = null;
		background2Region = null;
		itemShadowRegion = null;

		scoreFont = null;
		collectedFont = null;
		levelFont = null;
		scorePopup = null;
        usedItemsBlock = null;

		// Allocated once and overwritten on every touch, so touch handling does not allocate per
		// event.
		touchPos = new Vector3();

		swapped = false;
        collectSoundPlayed = false;

        holdTimer = 0;
	}

	/**
	 * Начать выращивание
	 * @param count кол-во фигур для выращивания
	 */
	private void startGrow(int count)
	{
		// Only records the count and switches phase; the `Grow` case then places one item every
		// 0.2 s until the count runs out.
		growCount = count;
		state = GameState.Grow;
	}

	/**
	 * Обновить метку счета
	 */
	private void updateScoreLabel()
	{
		// Centres the score in a 147-wide column and a 51-high band starting at y 63; for example,
		// text 47 wide gets x = (147 - 47) / 2 = 50.
		String sscore = Integer.toString(score);
		TextBounds scoreBounds = scoreFont.getBounds(sscore);
		TextElement scoreLabel = labels.get("score");
		scoreLabel.text = sscore;
		scoreLabel.setPosition((147 - scoreBounds.width) / 2f,
				(51 - scoreBounds.height) / 2f + 63);
	}

	/**
	 * Обновить метку кол-ва собранных фигур
	 */
	private void updateCollectedLabel()
	{
		// The total after the slash is fixed at 72, so the text reads like "0 / 72"; it is centred
		// in the same 147-wide column within a 42-high band from y 112.
		String scollected = Integer.toString(collectedCount) + " / " + Integer.toString(72);
		TextBounds collectedBounds = collectedFont.getBounds(scollected);
		TextElement collectedLabel = labels.get("collected");
		collectedLabel.text = scollected;
        // On narrow screens the label drops 4 units, matching the shift applied to the "collected"
        // caption in `create`.
        float yAdd = game.narrowScreen ? 4 : 0;
		collectedLabel.setPosition((147 - collectedBounds.width) / 2f,
				112 + (42 - collectedBounds.height) / 2f + yAdd);
	}

	/**
	 * Сброс выбранных фигур
	 */
	private void resetSelection()
	{
		// Returns to the idle phase; callers that need another phase (such as `MoveDown` starting
		// a grow) must set it after this call.
		state = GameState.Wait;
		stateTime = 0;

		// Completes any running board animations before the selections are dropped.
		board.finishAnimations();

		selectedItem = null;
		secondItem = null;
	}

    @Override
	public void update(double deltaTime)
	{
        // Wraps after one second so `animTime` acts as a repeating blink phase rather than a total
        // time.
        animTime += deltaTime;
        if (animTime >= 1) animTime = 0;

        // Each timed case adds the frame time and breaks early until its duration is reached, then
        // switches phase and zeroes `stateTime`. After the switch, the animated slots and the
        // long-press timer are processed.
        switch (state)
        {
            case Loading:
            {
                // `AssetManager.update` loads a step of the queue and returns true once everything
                // queued is loaded, so `create` runs exactly when assets are ready.
                if (game.assets.update())
                {
                    // `create` must come before the board is built, because it creates the slot
                    // pool and item regions that this screen hands out through its getters.
                    create();

                    stateTime = 0;
                    holdTimer = 0;
                    touchConsumed = false;
                    selectedItem = null;
                    secondItem = null;
                    growCount = 0;
                    state = GameState.Wait;

                    // A new board per load; it receives this screen, through which it can reach
                    // the pool, regions and shadow.
                    board = new HexBoard(this);
                    // Returns any slots left in the pool's use from an earlier run before the
                    // board is filled again.
                    itemSource.releaseAll();

                    growMoveCount = 5;
                    growSwapCount = 3;
                    growCollectCount = 3;

                    // The three grow counters are centred in a 40-wide box starting at x 108, on
                    // rows at y 598, 663 and 726.
                    String sgrowMove = Integer.toString(growMoveCount);
                    TextBounds growMoveBounds = growFont.getBounds(sgrowMove);
                    TextElement growMoveLabel = labels.get("numGrowMove");
                    growMoveLabel.text = sgrowMove;
                    growMoveLabel.setPosition(108 + (40 - growMoveBounds.width) / 2f, 598);

                    String sgrowSwap = Integer.toString(growSwapCount);
                    TextBounds growSwapBounds = growFont.getBounds(sgrowSwap);
                    TextElement growSwapLabel = labels.get("numGrowSwap");
                    growSwapLabel.text = sgrowSwap;
                    growSwapLabel.setPosition(108 + (40 - growSwapBounds.width) / 2f, 663);

                    String sgrowCollect = Integer.toString(growCollectCount);
                    TextBounds growCollectBounds = growFont.getBounds(sgrowCollect);
                    TextElement growCollectLabel = labels.get("numGrowCollect");
                    growCollectLabel.text = sgrowCollect;
                    growCollectLabel.setPosition(108 + (40 - growCollectBounds.width) / 2f, 726);

                    // Each price label is centred in a 44-wide box from x 46, on rows matching the
                    // undo, remove and change buttons.
                    priceUndo = 1;
                    String spriceUndo = Integer.toString(priceUndo);
                    TextBounds priceUndoBounds = priceFont.getBounds(spriceUndo);
                    TextElement priceUndoLabel = labels.get("priceUndo");
                    priceUndoLabel.text = spriceUndo;
                    priceUndoLabel.setPosition(46 + (44 - priceUndoBounds.width) / 2f, 335);

                    priceRemove = 1;
                    String spriceRemove = Integer.toString(priceRemove);
                    TextBounds priceRemoveBounds = priceFont.getBounds(spriceRemove);
                    TextElement priceRemoveLabel = labels.get("priceRemove");
                    priceRemoveLabel.text = spriceRemove;
                    priceRemoveLabel.setPosition(46 + (44 - priceRemoveBounds.width) / 2f, 420);

                    priceChange = 1;
                    String spriceChange = Integer.toString(priceChange);
                    TextBounds priceChangeBounds = priceFont.getBounds(spriceChange);
                    TextElement priceChangeLabel = labels.get("priceChange");
                    priceChangeLabel.text = spriceChange;
                    priceChangeLabel.setPosition(46 + (44 - priceChangeBounds.width) / 2f, 507);

                    level = 1;
                    // Combines the level number with the translated word for "level", then centres
                    // it in the 147-wide column at y 20.
                    String slevel = Integer.toString(level) + " " + strings.translate("level");
                    TextBounds levelBounds = levelFont.getBounds(slevel);
                    TextElement levelLabel = labels.get("level");
                    levelLabel.text = slevel;
                    levelLabel.setPosition((147 - levelBounds.width) / 2f, 20);

                    score = 0;
                    updateScoreLabel();
                    collectedCount = 0;
                    updateCollectedLabel();

                    // Cleared and refilled so the used-items list always starts as ids 0 to 5
                    // after a load.
                    itemQueue.clear();
                    for (int x = 0; x < 6; x++) itemQueue.push(x);

                    // Starting value for the low-space warnings until the first grow tick
                    // recomputes it from `board.emptyCells()`.
                    emptyCellCount = 77;

                    // If the opening tutorial step is a grow step, its scripted cells are grown
                    // right away; otherwise the screen waits for input.
                    TutorialItem tutorial = tutorialManager.current;
                    if ((tutorial != null) && tutorial.isOfType(TutorialItemType.Grow))
                        startGrow(tutorial.growCells.size());
                }
            }
            // Returning here skips the animation pass, the long-press check and the used-items
            // update for the loading frames.
            return;

            case Wait:
            {
                // nothing
            }
            break;

            case Grow:
            {
                // One item appears per 0.2 s tick; `board.finishAnimations` then snaps the
                // previous item to its final look before the next one is added.
                stateTime += deltaTime;
                if (stateTime < 0.2) break;

                board.finishAnimations();
                stateTime = 0;

                // When the count is used up, the tutorial advances past the grow step and the
                // screen goes idle. A grow of 3 places items on three ticks and finishes on the
                // fourth.
                if (growCount <= 0)
                {
                    tutorialManager.nextItem();
                    resetSelection();
                    break;
                }

                // Decrementing before indexing walks `growCells` from the last entry to the first;
                // with 3 cells the indices used are 2, 1, 0.
                growCount--;

                List<GridPosition> free_cells = board.emptyCells();
                emptyCellCount = free_cells.size();
                // A full board places nothing on this tick, but the count has already been
                // reduced, so the grow still ends after the same number of ticks.
                if (free_cells.isEmpty()) break;

                TutorialItem tutorial = tutorialManager.current;
                // Both the item id and the cell come from the current tutorial step's script
                // rather than from random choice.
                int new_item_id = tutorial.growCells.get(growCount).itemId;
                GridPosition grid_pos = tutorial.growCells.get(growCount).cell;

                BouquetSlot item = itemSource.acquire();
                // Ids below 18 use their own picture and larger ids wrap around; for example, id
                // 20 uses picture 2.
                int region_index = new_item_id < 18 ? new_item_id : new_item_id % 18;
                item.setItem(new_item_id, itemRegions.get(region_index), itemShadowRegion, grid_pos);
                // Queued so the item is drawn by the animated-slots pass with the grow scale below,
                // not as a static board tile.
                board.addAnimated(item);
                board.place(grid_pos, item);

                sound.playSound("Grow");

                // Keeps the free-cell count current for the warnings without scanning the board
                // again.
                emptyCellCount--;
            }
            break;

            // поднимаем фигуры вверх
            case MoveUp:
            {
                // Lift lasts 0.3 s, then the `swapped` flag chooses between the arc swap and the
                // straight move.
                stateTime += deltaTime;
                if (stateTime < 0.3) break;

                state = swapped ? GameState.Swap : GameState.Move;
                stateTime = 0;
                sound.playSound("Move");
            }
            break;

            // перемещаем фигуру в первой ячейке на место второй
            case Move:
            {
                // Straight move lasts 0.6 s, then the lifted items start coming down; `resetLinks`
                // is applied to the board at that point.
                stateTime += deltaTime;
                if (stateTime < 0.6) break;

                state = GameState.MoveDown;
                sound.playSound("MoveDown");
                stateTime = 0;
                board.resetLinks();
            }
            break;

            // меняем фигуры местами
            case Swap:
            {
                // Same 0.6 s duration and hand-over as `Move`; only the path drawn during the
                // phase differs.
                stateTime += deltaTime;
                if (stateTime < 0.6) break;

                state = GameState.MoveDown;
                sound.playSound("MoveDown");
                stateTime = 0;
                board.resetLinks();
            }
            break;

            // опускаем поднятые фигуры
            case MoveDown:
            {
                // After a 0.2 s drop, `resetSelection` sets `Wait` and `startGrow` then overrides
                // it with `Grow`. A swap grows `growSwapCount` items (3) and a move grows
                // `growMoveCount` (5).
                stateTime += deltaTime;
                if (stateTime < 0.2) break;

                resetSelection();

                startGrow(swapped ? growSwapCount : growMoveCount);
            }
            break;

            // выбираем фигуры
            case ChoiceStart:
            {
                // A short 0.1 s lead-in tilt, then the endless left and right wobble starts.
                stateTime += deltaTime;
                if (stateTime < 0.1) break;

                state = GameState.ChoiceLeft;
                stateTime = 0;
            }
            break;

            // покачиваем фигуры
            case ChoiceLeft:
            {
                // `ChoiceLeft` and `ChoiceRight` hand over to each other every 0.3 s; the wobble
                // only ends when a touch or a long press changes `state`.
                stateTime += deltaTime;
                if (stateTime < 0.3) break;

                state = GameState.ChoiceRight;
                stateTime = 0;
            }
            break;

            // покачиваем фигуры
            case ChoiceRight:
            {
                stateTime += deltaTime;
                if (stateTime < 0.3) break;

                state = GameState.ChoiceLeft;
                stateTime = 0;
            }
            break;

            // поднимаем фигуры перед удалением
            case CollectUp:
            {
                // Items rise for 0.7 s before the basket phase begins.
                stateTime += deltaTime;
                if (stateTime < 0.7) break;

                state = GameState.CollectDown;
                collectSoundPlayed = false;
                stateTime = 0;
            }
            break;

            // опускаем фигуры в корзину
            case CollectDown:
            {
                // The fall into the basket takes 1 s; `collectSoundPlayed` is set once the phase
                // passes 0.1 s.
                stateTime += deltaTime;
                if (stateTime < 1)
                {
                    if ((stateTime >= 0.1) && !collectSoundPlayed) collectSoundPlayed = true;
                    break;
                }

                state = GameState.CollectHide;
                stateTime = 0;
            }
            break;

            // прячем корзину
            case CollectHide:
            {
                // After the basket has hidden for 0.4 s, the totals are credited and the board is
                // cleared of the group.
                stateTime += deltaTime;
                if (stateTime < 0.4) break;

                resetSelection();

                // Totals come from the board's current bonus and group before `removeCollected`
                // and `reset` are called on it.
                score += board.bonus;
                updateScoreLabel();
                collectedCount += board.group.size();
                updateCollectedLabel();

                board.finishAnimations();
                board.removeCollected();
                board.reset();

                // Collecting completes the current step. Reaching the End step leaves for the help
                // screen, and returning skips the rest of this frame's work.
                tutorialManager.nextItem();
                if (tutorialManager.current.isOfType(TutorialItemType.End))
                {
                    game.showScreen("ScreenHelp");
                    return;
                }
            }
            break;

            default: break;
        }

        // Recomputes every animated slot's draw data each frame from its grid cell, its target
        // cell and the current phase. Cells sit 160 wide, with odd rows shifted 80 and rows 67
        // apart, and each item is centred in a 160 by 134 cell. For example, row 1, column 2 with
        // an item 120 wide gives x = origin.x + 80 + 320 + 20.
        List<BouquetSlot> removals = board.animatedSlots;
        if (!removals.isEmpty())
        {
            // Holds the previous slot's own cell point; it stays (0, 0) for the first slot in the
            // list.
            float ax = 0, ay = 0;
            byte idx = 0;
            for (BouquetSlot item : removals)
            {
                if (item == null) continue;

                final float item_w = item.getWidth();
                final float item_h = item.getHeight();
                float item_x = GameConstants.boardOrigin.x + (item.gridPos.row % 2 == 0 ? 0 : 80) + item.gridPos.column * 160 + (160 - item_w) / 2;
                float item_y = GameConstants.boardOrigin.y + item.gridPos.row * 67 + (134 - item_h) / 2;
                float bx;
                float by;
                GridPosition tp = item.targetPos;
                // With a target, the b point is the target cell and the item point is the slot's
                // own cell, and the `Move` phase eases from the first toward the second.
                if (tp != null)
                {
                    bx = GameConstants.boardOrigin.x + (tp.row % 2 == 0 ? 0 : 80) + tp.column * 160 + (160 - item_w) / 2;
                    by = GameConstants.boardOrigin.y + tp.row * 67 + (134 - item_h) / 2;
                }
                else
                {
                    // без цели фигура движется к позиции предыдущей фигуры очереди
                    bx = item_x;
                    by = item_y;
                    item_x = ax;
                    item_y = ay;
                }

                // Defaults for phases without special handling: full size, no tilt and pivot at
                // the corner.
                float target_scale = 1;
                float item_aa = 0;
                float origin_x = 0, origin_y = 0;

                // Animation calls take time, start value, change and duration; for example
                // `easeOut(t, 1, -1, 0.6)` shrinks the scale from 1 to 0. The pivot (half width,
                // full height) keeps growth and tilt anchored at that point of the item.
                if (state == GameState.Grow)
                { // появление фигур при Grow
                    target_scale = Animation.growScale(stateTime);
                    origin_x = item_w / 2;
                    origin_y = item_h;
                }
                else if (state == GameState.ChangeItems)
                { // исчезновение фигур при Change
                    target_scale = Animation.easeOut(stateTime, 1, -1, 0.6);
                    origin_x = item_w / 2;
                    origin_y = item_h;
                }
                else if (state == GameState.MoveUp)
                { // поднимающиеся фигуры при Move и Swap
                    // Scale grows from 1 to 1.2 over 0.3 s while the pivot y slides from one to
                    // three item heights, moving the drawn item away from its cell.
                    target_scale = Animation.easeOut(stateTime, 1, 0.2f, 0.3);
                    origin_y = Animation.easeOut(stateTime, item_h, item_h * 2, 0.3);
                    origin_x = item_w / 2;
                }
                else if (state == GameState.Move)
                { // точки перемещения фигур при Move
                    // Keeps the 1.2 scale and three-height pivot from the lift, so the item stays
                    // raised while easing in and out between the two points over 0.6 s.
                    bx = Animation.easeInOut(stateTime, bx, item_x - bx, 0.6);
                    by = Animation.easeInOut(stateTime, by, item_y - by, 0.6);
                    origin_y = item_h * 3;
                    origin_x = item_w / 2;
                    target_scale = 1.2f;
                }
                else if (state == GameState.Swap)
                { // точки перемещения фигур при Swap
                    origin_x = item_w / 2;
                    origin_y = item_h * 3;
                    // The swap path is a curve through an arc point computed between the two
                    // cells, so the pair travel along bowed paths rather than straight lines.
                    Vector2 arc_point = ArcGeometry.computeArcPoint(bx, by, item_x, item_y);
                    bx = Animation.bezier(stateTime, bx, arc_point.x, item_x);
                    by = Animation.bezier(stateTime, by, arc_point.y, item_y);
                    target_scale = 1.2f;
                }
                else if (state == GameState.MoveDown)
                { // опускающиеся фигуры при Move
                    // Undoes the lift: scale eases from 1.2 back to 1.0 over 0.2 s, with the pivot
                    // still at three heights.
                    target_scale = Animation.easeIn(stateTime, 1.2f, -0.2f, 0.2);
                    origin_x = item_w / 2;
                    origin_y = item_h * 3;
                }
                else if (state == GameState.ChoiceStart)
                { // покачивание фигур при выборе
                    // The wobble tilts 0 to 7 degrees in the lead-in, then 7 to -7 in `ChoiceLeft`
                    // and -7 to 7 in `ChoiceRight`, so the ends of each swing line up.
                    item_aa = Animation.linear(stateTime, 0f, 7f, 0.1);
                    origin_x = item_w / 2;
                    origin_y = item_h;
                }
                else if (state == GameState.ChoiceLeft)
                { // покачивание фигур при выборе
                    item_aa = Animation.linear(stateTime, 7f, -14f, 0.3);
                    origin_x = item_w / 2;
                    origin_y = item_h;
                }
                else if (state == GameState.ChoiceRight)
                { // покачивание фигур при выборе
                    item_aa = Animation.linear(stateTime, -7f, 14f, 0.3);
                    origin_x = item_w / 2;
                    origin_y = item_h;
                }
                else if (state == GameState.CollectUp)
                { // поднимающиеся фигуры при отметке группы
                    by = Animation.easeOut(stateTime, by, -(268 + by), 0.7);
                    origin_x = item_w / 2;
                    origin_y = item_h;
                }
                else if ((state == GameState.CollectDown) || (state == GameState.CollectHide))
                { // точки перемещения фигур в корзину при сборе фигур
                    // Only the first five slots get basket spots; this `break` leaves the whole
                    // slot loop, so slots past the fifth keep their last draw data for this frame.
                    if (idx > 4) break;
                    float item_dx = 0, item_dy = 0;
                    float ty;
                    switch (idx)
                    {
                        // The x values are absolute basket columns stored as offsets from `bx`.
                        // Slots 2 and 3 sit 30 higher, and the outer slots tilt ±10 while the
                        // inner ones tilt ±5.
                        case 0: item_dx = 1100 - bx; item_aa = 10; break;
                        case 1: item_dx = 920 - bx; item_aa = -10; break;
                        case 2: item_dx = 1045 - bx; item_dy = 30; item_aa = +5; break;
                        case 3: item_dx = 975 - bx; item_dy = 30; item_aa = -5; break;
                        case 4: item_dx = 1010 - bx; break;
                    }
                    origin_x = item_w / 2;
                    if (state == GameState.CollectDown)
                    {
                        // Items fall from y -268 by `ty`; with no lift that ends at -268 + 875 =
                        // 607, and at 577 for the raised pair. The tilt eases from 0 to the slot's
                        // angle over the same second.
                        bx = Animation.easeIn(stateTime, bx, item_dx, 1);
                        ty = 800 - item_dy + 75;
                        by = Animation.easeIn(stateTime, -268, ty, 1);
                        item_aa = Animation.linear(stateTime, 0, item_aa, 1);
                    }
                    else
                    {
                        // Starts each item at 605 (575 for the raised pair), close to where the
                        // fall ended. It then sinks by the basket's height over 0.4 s with the
                        // basket, keeping the final tilt.
                        ty = 515 - item_dy + 90;
                        by = Animation.easeIn(stateTime, ty, basketRegion.getRegionHeight(), 0.4);
                        // Adding the offset places the item exactly on its absolute basket column.
                        bx += item_dx;
                    }
                    idx++;
                    origin_y = item_h;
                }
                else if (state == GameState.RemoveNotUsedItems)
                { // убираем неиспользуемые фигуры
                    by = Animation.easeOut(stateTime, by, -(268 + by), 0.7);
                    origin_x = item_w / 2;
                    origin_y = item_h;
                }
                else if (state == GameState.RemoveItems)
                { // убираем фигуры
                    by = Animation.easeOut(stateTime, by, -(268 + by), 0.7);
                    origin_x = item_w / 2;
                    origin_y = item_h;
                }
                // Stores everything the slot's own `draw` needs; the board only reads it back
                // through the slots.
                item.setDrawData(bx, by, origin_x, origin_y, item_w, item_h, target_scale, item_aa);
                // Remembers this slot's own cell point for the next slot that has no target.
                ay = item_y;
                ax = item_x;
            }
        }

        // Long press: only counts while idle or wobbling, and because `touchDown` starts the timer
        // at 1, the 1.5 threshold means half a second held.
        if (holdTimer > 0)
        {
            if ((state == GameState.Wait) || (state == GameState.ChoiceStart) || (state == GameState.ChoiceLeft) || (state == GameState.ChoiceRight))
            {
                holdTimer += deltaTime;
                if (holdTimer >= 1.5)
                {
                    holdTimer = 0;

                    // Uses the point stored at press time; a finger that moved does not change the
                    // cell tested.
                    GridPosition cell = HexBoard.cellAt(touchPos);
                    if (cell != null)
                    {
                        BouquetSlot item = board.tileAt(cell);
                        if (item != null)
                        {
                            board.finishAnimations();
                            stateTime = 0;

                            TutorialItem tutorial = tutorialManager.current;
                            // `tryCollect` runs first whatever the step is. The popup and the
                            // advance happen only when it succeeds and the step is a SelectGroup
                            // step; any other result drops the selection.
                            if (board.tryCollect(item) && tutorial.isOfType(TutorialItemType.SelectGroup))
                            {
                                sound.playSound("SelectGroup");
                                state = GameState.ChoiceStart;

                                // The popup is told the bonus, the group size and the pressed
                                // item's picture, and is placed at the press point.
                                scorePopup.show(board.bonus, board.group.size(), item.region, touchPos.x, touchPos.y);

                                // Stops the coming `touchUp` from treating this press as a
                                // selection.
                                touchConsumed = true;
                                selectedItem = null;
                                secondItem = null;

                                tutorialManager.nextItem();
                            }
                            else
                            {
                                resetSelection();
                            }
                        }
                    }
                }
            }
        }
		// Runs every frame except the loading frames and the frame that leaves for the help
		// screen.
		usedItemsBlock.update(deltaTime);
	}

	@Override
	public void onMessage(final String msg)
	{
	}

    @Override
	public void draw()
	{
        SpriteBatch batch = game.batch;

        // While loading, only the shared loading screen is drawn, since no regions or labels exist
        // yet.
        if (state == GameState.Loading)
        {
            game.drawLoading();
        }
        else
        {
            // The backdrop halves meet at x 640, filling a 1280-wide layout.
            batch.draw(background1Region, 0, 0);
            batch.draw(background2Region, 640, 0);

            TutorialItem tutorial = tutorialManager.current;

            if (tutorial != null)
            {
                GridPosition target = tutorial.target;
                // The highlight sits 10 units up and left of the target cell's corner so its
                // larger frame surrounds the item.
                if (target != null)
                {
                    float item_x;
                    item_x = GameConstants.boardOrigin.x + (target.row % 2 == 0 ? 0 : 80) + target.column * 160 - 10;
                    float item_y = GameConstants.boardOrigin.y + target.row * 67 - 10;
                    batch.draw(tutorialItemRegion, item_x, item_y);
                }
            }

            musicCheckbox.draw(batch);
            soundCheckbox.draw(batch);

            usedItemsButton.draw(batch);
            buyButton.draw(batch);
            undoButton.draw(batch);
            helpButton.draw(batch);
            achievementsButton.draw(batch);
            removeButton.draw(batch);
            changeButton.draw(batch);

            // Blinks the warning strip and switches the counter to the warning font when fewer
            // cells are free than a move would grow; the font is switched back on frames where the
            // condition fails.
            if ((emptyCellCount < growMoveCount) && (animTime >= 0.5))
            {
                batch.draw(warnMoveRegion, 0, 588);
                labels.get("numGrowMove").setFont(growWarnFont);
            }
            else labels.get("numGrowMove").setFont(growFont);

            if ((emptyCellCount < growSwapCount) && (animTime >= 0.5))
            {
                batch.draw(warnSwapRegion, 0, 651);
                labels.get("numGrowSwap").setFont(growWarnFont);
            }
            else labels.get("numGrowSwap").setFont(growFont);

            // Labels are drawn after the buttons, so text appears over any overlapping button art.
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

            // Draws the resting items row by row (11 rows alternating 7 and 6 cells), skipping
            // animated slots so they are not drawn twice.
            final int HEIGHT = 11;
            for (int x = 0; x < HEIGHT; x++)
            {
                int width = x % 2 == 0 ? 7 : 6;
                for (int y = 0; y < width; y++)
                {
                    BouquetSlot item = board.tileAt(x, y);
                    if ((item != null) && (!board.isAnimated(item)))
                        item.draw(batch);
                }
            }

            // Animated slots are drawn after all resting items, so lifted, moving or collected
            // items appear on top.
            List<BouquetSlot> items = board.animatedSlots;
            for (int x = 0; x < items.size(); x++) items.get(x).draw(batch);

            if ((state == GameState.CollectDown) || (state == GameState.CollectHide))
            {
                float basket_x = 820;
                float basket_w = basketRegion.getRegionWidth();
                float basket_h = basketRegion.getRegionHeight();
                float basket_y = 499;
                // The basket drops from 800 plus its height down to y 499 over 1 s, then moves
                // back by its own height over 0.4 s while hiding.
                if (state == GameState.CollectDown)
                    basket_y = Animation.easeIn(stateTime, 800 + basket_h, -(301 + basket_h), 1);
                else
                    basket_y = Animation.easeIn(stateTime, basket_y, basket_h, 0.4);
                float hw = basket_w / 2;
                // The basket is drawn with its pivot at half width and full height, at scale 1 and
                // no rotation.
                batch.draw(basketRegion, basket_x, basket_y, hw, basket_h, basket_w, basket_h, 1, 1, 0);
            }
            scorePopup.draw(batch);

            // Hint text is drawn after the board and popup, then the used-items block goes over
            // everything.
            if (tutorial != null)
            {
                TextElement hint = tutorial.hint;
                if (hint != null) hint.drawMultiLine(batch);
            }

            usedItemsBlock.draw(batch);
        }
	}

	@Override
	public void show()
	{
	}

	@Override
	public void hide()
	{
		// Hiding the screen releases its state, so showing it again goes through `Loading` and a
		// full rebuild.
		unloadAssets();
	}

	@Override
	public void loadAssets()
	{
		AssetManager am = game.assets;

		// параметры загрузчиков
		final TextureParameter atlpar = new TextureParameter();
		// Linear filtering for the plain textures and fonts keeps scaled art smooth.
		atlpar.minFilter = TextureFilter.Linear;
		atlpar.magFilter = TextureFilter.Linear;
		final MyBitmapFontParameter fntpar = new MyBitmapFontParameter();
		// Fonts are flipped, matching the flipped texture regions built in `create`.
		fntpar.flip = true;
		fntpar.minFilter = TextureFilter.Linear;
		fntpar.magFilter = TextureFilter.Linear;

		// Narrow screens use the "2" variants of the score, level and collected fonts; `create`
		// reads them back using the same flag.
		if (game.narrowScreen)
		{
			am.load("data/fonts/score2.fnt", MyBitmapFont.class, fntpar);
			am.load("data/fonts/level2.fnt", MyBitmapFont.class, fntpar);
			am.load("data/fonts/collected2.fnt", MyBitmapFont.class, fntpar);
		}
		else
		{
			am.load("data/fonts/score.fnt", MyBitmapFont.class, fntpar);
			am.load("data/fonts/level.fnt", MyBitmapFont.class, fntpar);
			am.load("data/fonts/collected.fnt", MyBitmapFont.class, fntpar);
		}
		am.load("data/fonts/button.fnt", MyBitmapFont.class, fntpar);
		am.load("data/fonts/coins.fnt", MyBitmapFont.class, fntpar);
		am.load("data/fonts/buy.fnt", MyBitmapFont.class, fntpar);
		am.load("data/fonts/grow.fnt", MyBitmapFont.class, fntpar);
		am.load("data/fonts/grow_warn.fnt", MyBitmapFont.class, fntpar);
		am.load("data/fonts/price.fnt", MyBitmapFont.class, fntpar);
		am.load("data/fonts/usedItemsTitle.fnt", MyBitmapFont.class, fntpar);
		am.load("data/fonts/usedItemsNum.fnt", MyBitmapFont.class, fntpar);
		am.load("data/fonts/btn_buy.fnt", MyBitmapFont.class, fntpar);
		am.load("data/fonts/buy_title.fnt", MyBitmapFont.class, fntpar);
		am.load("data/fonts/buy_coins.fnt", MyBitmapFont.class, fntpar);
		am.load("data/fonts/buy_price.fnt", MyBitmapFont.class, fntpar);
		am.load("data/fonts/dialog_title.fnt", MyBitmapFont.class, fntpar);
		am.load("data/fonts/dialog_text1.fnt", MyBitmapFont.class, fntpar);
		am.load("data/fonts/dialog_text2.fnt", MyBitmapFont.class, fntpar);
		am.load("data/fonts/dialog_go_text1.fnt", MyBitmapFont.class, fntpar);
		am.load("data/fonts/dialog_go_text2.fnt", MyBitmapFont.class, fntpar);
		am.load("data/fonts/dialog_go_text3.fnt", MyBitmapFont.class, fntpar);
		am.load("data/fonts/dialog_go_text4.fnt", MyBitmapFont.class, fntpar);
		am.load("data/fonts/dialog_go_num1.fnt", MyBitmapFont.class, fntpar);
		am.load("data/fonts/dialog_go_num2.fnt", MyBitmapFont.class, fntpar);
		am.load("data/fonts/group_score.fnt", MyBitmapFont.class, fntpar);
		am.load("data/fonts/help_text.fnt", MyBitmapFont.class, fntpar);

		// Only queued here; the assets become usable after the asset manager reports completion in
		// the `Loading` state.
		am.load("data/textures/game", TextureAtlas.class);
		am.load("data/textures/items", TextureAtlas.class);
		am.load("data/textures/itemContainer.png", Texture.class, atlpar);
		am.load("data/textures/coins.png", Texture.class, atlpar);
		am.load("data/textures/tutorialItem.png", Texture.class, atlpar);

		selectedItem = null;
		secondItem = null;
		// Sized for the 18 item pictures that `create` appends.
		itemRegions = new ArrayList<>(18);
        itemQueue = new RecentQueue();
	}

	@Override
	public void unloadAssets()
	{
		// Back to `Loading` so a later `update` rebuilds the screen through `create`.
		state = GameState.Loading;

		// Of the loaded paths, only the help text font is unloaded here; the other fields below
		// are only set to null.
		game.assets.unload("data/fonts/help_text.fnt");

		itemRegions = null;
		selectedItem = null;
		secondItem = null;

		board = null;
        itemQueue = null;

		scoreFont = null;
		collectedFont = null;
        levelFont = null;

		growFont = null;
		growWarnFont = null;
		priceFont = null;
        groupScoreFont = null;
		coinsFont = null;

		musicCheckbox = null;
		soundCheckbox = null;

		background1Region = null;
		background2Region = null;
		basketRegion = null;
		itemShadowRegion = null;

		scorePopup = null;

		usedItemsButton = null;
		buyButton = null;
		undoButton = null;
		removeButton = null;
		changeButton = null;

		helpButton = null;
		achievementsButton = null;
        usedItemsBlock = null;

		labels = null;

		warnMoveRegion = null;
		warnSwapRegion = null;

		// After this the getters used by the board return null until `create` runs again.
		itemSource = null;
	}

	@Override
	public void create()
	{
		// Runs from the `Loading` case once every queued asset is ready, and `update` builds the
		// board right after it.
		super.create();

		AssetManager am = game.assets;

		// The pool must exist before the board is created, since this screen hands it out through
		// `getSlotPool`.
		itemSource = new SlotPool();

		TextureAtlas itemsAtlas = am.get("data/textures/items", TextureAtlas.class);
		// Picture index matches region name, so item id n (below 18) shows region "n".
		for (int x = 0; x < 18; x++)
		{
			AtlasRegion region = itemsAtlas.findRegion(Integer.toString(x));
			prepareRegion(region);
			itemRegions.add(region);
		}

		final TextureAtlas buttonsAtlas = am.get("data/textures/buttons", TextureAtlas.class);
		final TextureAtlas gameAtlas = am.get("data/textures/game", TextureAtlas.class);
        AtlasRegion region;
        AtlasRegion clickedRegion;

		// help button
		final AtlasRegion helpRegion = buttonsAtlas.findRegion("help");
		prepareRegion(helpRegion);
		// Right-hand buttons and checkboxes are aligned to the 1280-wide edge by subtracting their
		// own width.
		helpButton = new Button(1280 - helpRegion.getRegionWidth(), 620, helpRegion);

		// achievements button
		final AtlasRegion achievementsRegion = buttonsAtlas.findRegion("achievements");
		prepareRegion(achievementsRegion);
		achievementsButton = new Button(1280 - achievementsRegion.getRegionWidth(), 485, achievementsRegion);

		// music on/off
		final AtlasRegion musicOnRegion = buttonsAtlas.findRegion("musicOn");
		prepareRegion(musicOnRegion);
		final AtlasRegion musicOffRegion = buttonsAtlas.findRegion("musicOff");
		prepareRegion(musicOffRegion);

		final int w = musicOnRegion.getRegionWidth();
		musicCheckbox = new Checkbox(1280 - w, 80, musicOnRegion, musicOffRegion);
		// Checkbox states start from the sound manager's current flags, so toggling elsewhere
		// carries over.
		musicCheckbox.setChecked(sound.musicOn);

		// sound on/off
		final AtlasRegion soundOnRegion = buttonsAtlas.findRegion("soundOn");
		prepareRegion(soundOnRegion);
		final AtlasRegion soundOffRegion = buttonsAtlas.findRegion("soundOff");
		prepareRegion(soundOffRegion);

		final int soundWidth = soundOnRegion.getRegionWidth();
		soundCheckbox = new Checkbox(1280 - soundWidth, 215, soundOnRegion, soundOffRegion);
		soundCheckbox.setChecked(sound.soundOn);

		// шрифты
		groupScoreFont = am.get("data/fonts/group_score.fnt", MyBitmapFont.class);
		// Negative spacing draws the glyphs closer together than the font files place them.
		groupScoreFont.setCharacterSpacing(-6);

		if (game.narrowScreen)
		{
			levelFont = am.get("data/fonts/level2.fnt", MyBitmapFont.class);
			scoreFont = am.get("data/fonts/score2.fnt", MyBitmapFont.class);
			scoreFont.setCharacterSpacing(-6);
			collectedFont = am.get("data/fonts/collected2.fnt", MyBitmapFont.class);
		}
		else
		{
			levelFont = am.get("data/fonts/level.fnt", MyBitmapFont.class);
			levelFont.setCharacterSpacing(-6);
			scoreFont = am.get("data/fonts/score.fnt", MyBitmapFont.class);
			scoreFont.setCharacterSpacing(-6);
			collectedFont = am.get("data/fonts/collected.fnt", MyBitmapFont.class);
			collectedFont.setCharacterSpacing(-7);
		}

		coinsFont = am.get("data/fonts/coins.fnt", MyBitmapFont.class);
		coinsFont.setCharacterSpacing(-6);

        growFont = am.get("data/fonts/grow.fnt", MyBitmapFont.class);
		growFont.setCharacterSpacing(-6);
        growWarnFont = am.get("data/fonts/grow_warn.fnt", MyBitmapFont.class);
		growWarnFont.setCharacterSpacing(-6);
        priceFont = am.get("data/fonts/price.fnt", MyBitmapFont.class);
		priceFont.setCharacterSpacing(-6);

        MyBitmapFont usedItemsTitleFont = am.get("data/fonts/usedItemsTitle.fnt", MyBitmapFont.class);
        usedItemsTitleFont.setCharacterSpacing(-4);
        MyBitmapFont usedItemsNumFont = am.get("data/fonts/usedItemsNum.fnt", MyBitmapFont.class);
        usedItemsNumFont.setCharacterSpacing(-4);

		MyBitmapFont buyFont = am.get("data/fonts/buy.fnt", MyBitmapFont.class);
        buyFont.setCharacterSpacing(-6);

		MyBitmapFont buttonFont = am.get("data/fonts/button.fnt", MyBitmapFont.class);
		buttonFont.setCharacterSpacing(-8);

		warnMoveRegion = gameAtlas.findRegion("warnMove");
		prepareRegion(warnMoveRegion);
		warnSwapRegion = gameAtlas.findRegion("warnSwap");
		prepareRegion(warnSwapRegion);

		background1Region = gameAtlas.findRegion("background1");
		prepareRegion(background1Region);
		background2Region = gameAtlas.findRegion("background2");
		prepareRegion(background2Region);
		basketRegion = gameAtlas.findRegion("basket");
		prepareRegion(basketRegion);
		itemShadowRegion = gameAtlas.findRegion("itemShadow");
		prepareRegion(itemShadowRegion);
		final AtlasRegion usedItemsBlockRegion = gameAtlas.findRegion("usedItemsBlock");
		prepareRegion(usedItemsBlockRegion);

		// Taken as a 120 by 128 rectangle from the top-left of the texture and flipped to match
		// the flipped fonts.
		TextureRegion itemContainerRegion = new TextureRegion(am.get("data/textures/itemContainer.png", Texture.class), 0, 0, 120, 128);
		itemContainerRegion.flip(false, true);

		// The tutorial highlight uses a 181 by 156 rectangle, flipped the same way.
		tutorialItemRegion = new TextureRegion(am.get("data/textures/tutorialItem.png", Texture.class), 0, 0, 181, 156);
		tutorialItemRegion.flip(false, true);

		// сбор фигур
		AtlasRegion groupRegion = gameAtlas.findRegion("scoreGroup");
		prepareRegion(groupRegion);
		AtlasRegion goldenGroupRegion = gameAtlas.findRegion("scoreGroup");
		region = gameAtlas.findRegion("btnCollect");
		prepareRegion(region);
		clickedRegion = gameAtlas.findRegion("btnCollectClicked");
		prepareRegion(clickedRegion);
		// The collect button is created at (0, 0) and given to the popup, which shows it together
		// with the group score.
		final Button collectButton = new Button(0, 0, region, clickedRegion);
		scorePopup = new ScorePopup(groupRegion, goldenGroupRegion, groupScoreFont, collectButton);

		region = gameAtlas.findRegion("usedItems");
		prepareRegion(region);
		clickedRegion = gameAtlas.findRegion("usedItemsClicked");
		prepareRegion(clickedRegion);
		usedItemsButton = new Button(1280 - region.getRegionWidth(), 344, region, clickedRegion);

		region = buttonsAtlas.findRegion("button");
		prepareRegion(region);
		region = buttonsAtlas.findRegion("buttonClicked");
		prepareRegion(region);
		region = buttonsAtlas.findRegion("buttonDisable");
		prepareRegion(region);

		region = gameAtlas.findRegion("btnBuyCoins");
		prepareRegion(region);
		clickedRegion = gameAtlas.findRegion("btnBuyCoinsClicked");
		prepareRegion(clickedRegion);
		buyButton = new Button(3, 244, strings.translate("button_buy"), region, clickedRegion, buyFont);

		region = gameAtlas.findRegion("btnUndo");
		prepareRegion(region);
		clickedRegion = gameAtlas.findRegion("btnUndoClicked");
		prepareRegion(clickedRegion);
		undoButton = new Button(3, 310, region, clickedRegion);

		region = gameAtlas.findRegion("btnRemove");
		prepareRegion(region);
		clickedRegion = gameAtlas.findRegion("btnRemoveClicked");
		prepareRegion(clickedRegion);
		removeButton = new Button(3, 396, region, clickedRegion);

		region = gameAtlas.findRegion("btnChange");
		prepareRegion(region);
		clickedRegion = gameAtlas.findRegion("btnChangeClicked");
		prepareRegion(clickedRegion);
		changeButton = new Button(3, 483, region, clickedRegion);

		// Shares `itemRegions` with the used-items block, which receives item ids through
		// `setItems`.
		usedItemsBlock = new UsedItemsBlock(usedItemsBlockRegion, itemShadowRegion, usedItemsTitleFont, usedItemsNumFont, itemRegions);

		sound.prepare();

		// Keys stored here are the ones `update` and `draw` look up by name, so renaming one means
		// renaming it everywhere.
		labels = new HashMap<>();

		// level
		TextElement levelLabel = new TextElement(levelFont);
		labels.put("level", levelLabel);

		// score
		TextElement scoreLabel = new TextElement(scoreFont);
		labels.put("score", scoreLabel);

		// collected
		TextElement collectedLabel = new TextElement(collectedFont);
		labels.put("collected", collectedLabel);
		String scollected = strings.translate("collected");
		TextBounds collectedBounds = collectedFont.getBounds(scollected);
        float yAdd = game.narrowScreen ? 4 : 0;
		// The caption is centred in the 147-wide column within a 34-high band from y 150, with the
		// same narrow-screen shift as the count.
		collectedLabel = new TextElement(scollected, collectedFont,
				(147 - collectedBounds.width) / 2f,
				150 + (34 - collectedBounds.height) / 2f + yAdd);
		labels.put("collectedText", collectedLabel);

		// buy coins text
		TextElement coinsLabel = new TextElement(coinsFont);
		labels.put("coins", coinsLabel);
		String scoins = Integer.toString(wallet.coins);
		TextBounds coinsBounds = coinsFont.getBounds(scoins);
		coinsLabel.text = scoins;
		// The coin count is centred in a 90-wide box at y 197.
		coinsLabel.setPosition((90 - coinsBounds.width) / 2f, 197);

		// prices
		labels.put("priceUndo", new TextElement(priceFont));
		labels.put("priceRemove", new TextElement(priceFont));
		labels.put("priceChange", new TextElement(priceFont));
		labels.put("numGrowMove", new TextElement(growFont));
		labels.put("numGrowSwap", new TextElement(growFont));
		labels.put("numGrowCollect", new TextElement(growFont));

		MyBitmapFont helpTextFont = am.get("data/fonts/help_text.fnt", MyBitmapFont.class);
		helpTextFont.setCharacterSpacing(-6);
		// A new tutorial sequence per load, so each visit restarts from the first step.
		tutorialManager = new TutorialSequence(helpTextFont, strings);

		// Input is routed here only after loading, so touches during loading reach no half-built
		// widget.
		Gdx.input.setInputProcessor(this);
	}

	// Элементы обработки ввода ==================================================================

	@Override
	public boolean keyDown(final int keyCode)
	{
		// Both the platform back key and the delete key return to the menu; the event is still
		// reported as not handled.
		if ((keyCode == Keys.BACK) || (keyCode == Keys.DEL))
		{
			game.showScreen("ScreenMenu");
		}
		return false;
	}

	@Override
	public SlotPool getSlotPool()
	{ return itemSource; }

	@Override
	public List<TextureAtlas.AtlasRegion> getRegions()
	{ return itemRegions; }

	@Override
	public TextureAtlas.AtlasRegion getShadowRegion()
	{ return itemShadowRegion; }

	@Override
	public boolean touchDown(final int x, final int y, final int pointer, final int button)
	{
		TutorialItem tutorial = tutorialManager.current;

		// A press already being timed blocks new presses, so a second finger cannot restart the
		// long-press clock.
		if (holdTimer > 0) return false;

		if (button != Buttons.LEFT) return false;

		touchPos.x = x;
		touchPos.y = y;
		// Converts the raw window position into layout coordinates before any hit test.
		game.unprojectTouch(touchPos);

		// Started before any early return, so a hold still counts even when the touch is ignored
		// below, for example on a non-Click step.
		holdTimer = 1;

		// A touch inside the open used-items block only closes it.
		if (!usedItemsBlock.isHidden() && usedItemsBlock.contains(touchPos.x, touchPos.y))
		{
			touchConsumed = true;
			usedItemsBlock.hide();
			return false;
		}

		// While the popup is shown, only a touch on it does anything: it starts the collect
		// phases. Touches elsewhere fall through to the end.
		if (scorePopup.visible)
		{
			if (scorePopup.isTouched((int) touchPos.x, (int) touchPos.y))
			{
				state = GameState.CollectUp;
				sound.playSound("Collect");
				touchConsumed = true;
				scorePopup.hide();
				return false;
			}
		}
		else
		{
			// A tap clears an already selected group unless a collection is running.
			if ((state != GameState.CollectUp) && (state != GameState.CollectDown) && (state != GameState.CollectHide))
			{
				if (!board.group.isEmpty())
				{
					board.reset();
					resetSelection();
				}
			}

			if ((state == GameState.Wait) || (state == GameState.ChoiceStart) || (state == GameState.ChoiceLeft) || (state == GameState.ChoiceRight))
			{
				GridPosition cell = HexBoard.cellAt(touchPos);
				if (cell != null)
				{
					// On a Click step, a tap counts only on the step's target cell, which advances
					// the tutorial. Any other step ignores board taps here, leaving long presses
					// as the way forward.
					if (tutorial.isOfType(TutorialItemType.Click))
					{
						if ((tutorial.target.row != cell.row) || (tutorial.target.column != cell.column)) return false;
						tutorialManager.nextItem();
					}
					else return false;

					BouquetSlot item = board.tileAt(cell);
					if (item != null)
					{
						board.finishAnimations();
						stateTime = 0;
                        if (selectedItem != null)
                        {
                            // Tapping the selected item again clears the selection.
                            if (item.equals(selectedItem))
                            {
                                resetSelection();
                                return false;
                            }

                            // Another item of the same kind replaces the selection instead of
                            // pairing with it.
                            if (item.itemId.equals(selectedItem.itemId))
                            {
                                secondItem = null;
                                selectedItem = item;
                                return false;
                            }

                            // другая фигура - кандидат на обмен
                            secondItem = item;
                            return false;
                        }
                        else
                        {
                            // The first pick; the buttons below are then also checked, and
                            // `touchUp` turns it into a wobble.
                            selectedItem = item;
                        }
					}
					else if (selectedItem != null)
					{
						// With an item picked, a tap on an empty cell moves it there and starts
						// the lift. The press is consumed so `touchUp` does not start a wobble as
						// well.
						BouquetSlot movedItem = selectedItem;
						selectedItem = null;
						board.finishAnimations();
						board.moveTo(movedItem, cell);
						stateTime = 0;
						swapped = false;
						state = GameState.MoveUp;
						sound.playSound("Choose2");
						touchConsumed = true;
						return false;
					}
				}
				else
				{
					// A tap off the board drops the current selection.
					resetSelection();
				}
			}

			// Button and checkbox checks are reached only when no board action returned earlier.
			if (usedItemsButton.press(touchPos.x, touchPos.y))
			{
				touchConsumed = true;
                usedItemsBlock.setItems(itemQueue.items);
				return false;
			}

			if (musicCheckbox.onTouch(touchPos.x, touchPos.y))
			{
				touchConsumed = true;
				sound.toggleMusic();
				musicCheckbox.setChecked(sound.musicOn);
				return false;
			}

			if (soundCheckbox.onTouch(touchPos.x, touchPos.y))
			{
				touchConsumed = true;
				sound.toggleSound();
				soundCheckbox.setChecked(sound.soundOn);
				return false;
			}
		}

		return false;
	}

	@Override
	public boolean touchUp(final int x, final int y, final int pointer, final int button)
	{
		if (button != Buttons.LEFT) return false;

		// Releasing before 1.5 stops the long press, so a short tap never opens a group.
		holdTimer = 0;

		touchPos.x = x;
		touchPos.y = y;
		game.unprojectTouch(touchPos);

		// Buttons are released on every release of the left button, even when the press was
		// consumed.
		undoButton.release();
		removeButton.release();
		changeButton.release();
		usedItemsButton.release();

		// A press that already acted only clears the flag here.
		if (touchConsumed)
		{
			touchConsumed = false;
			return false;
		}

		// A pending selection is committed on release: one item starts the wobble, and two items
		// start the swap.
		if (selectedItem != null)
		{
			stateTime = 0;
			board.finishAnimations();
			board.addAnimated(selectedItem);
			// secondItem may be null here; addAnimated skips it.
			board.addAnimated(secondItem);


			if (secondItem == null) // нет второй фигуры
			{
				state = GameState.ChoiceStart; // начать подбор группы
                sound.playSound("Choose");
			}
			else // новая фигура выбрана
			{
				// выбрана другая фигура. Меняем местами
				board.swap(selectedItem, secondItem);
				// Marks the pair as swapped so `MoveUp` continues to `Swap` and `MoveDown` grows
				// the swap count. `secondItem` stays set until the drop ends in `resetSelection`.
				swapped = true;
				state = GameState.MoveUp;
				sound.playSound("Choose2");
				selectedItem = null;
			}
		}
		return false;
	}
}

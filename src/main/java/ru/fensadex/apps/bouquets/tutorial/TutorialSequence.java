/*
 * Builds a fixed, scripted tutorial in the constructor and steps through it one item at a time.
 * Each of three phases starts with a Grow step listing cells and flower ids, followed by two
 * translated prompts placed at fixed screen positions with the given font: select then move,
 * select then swap, and select a group then collect. A final End step closes the list. The
 * constructor already advances to the first item, so current is set as soon as the object exists,
 * and each nextItem() call moves one step further.
 */
package ru.fensadex.apps.bouquets.tutorial;

import com.badlogic.gdx.graphics.g2d.MyBitmapFont;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import ru.fensadex.apps.bouquets.GridPosition;
import ru.fensadex.apps.bouquets.LanguageStrings;
import ru.fensadex.util.TextElement;

public final class TutorialSequence {
    /**
     * Holds the most recent item returned; once the list is exhausted it keeps pointing at End
     * rather than becoming null.
     */
    public TutorialItem current;
    private List<TutorialItem> items;
    /**
     * Created once, after every item has been added; the list must not change afterwards, or this
     * fail-fast iterator throws on its next call.
     */
    private Iterator<TutorialItem> iterator;

    public TutorialSequence(MyBitmapFont font, LanguageStrings localizer) {
        this.items = new LinkedList<>();
        {
            // Phase one grows three cells, then prompts a click on (3, 1) and a click on (4, 3).
            List<GrowTarget> targets = new ArrayList<>();
            // The second value is the id of the flower grown in that cell; id 0 is allowed.
            targets.add(new GrowTarget(new GridPosition(3, 1), 4));
            targets.add(new GrowTarget(new GridPosition(0, 1), 0));
            targets.add(new GrowTarget(new GridPosition(1, 2), 3));
            this.items.add(new TutorialItem(TutorialItemType.Grow, targets));
            this.items.add(new TutorialItem(TutorialItemType.Click,
                                            new TextElement(localizer.translate("tutorial.item_select"), font,
                                                            320.0F, 330.0F),
                                            new GridPosition(3, 1)));
            this.items.add(new TutorialItem(TutorialItemType.Click,
                                            new TextElement(localizer.translate("tutorial.item_move"), font,
                                                            490.0F, 400.0F),
                                            new GridPosition(4, 3)));
        }
        {
            // Phase two grows five cells, then prompts clicks on (2, 5) and (6, 2).
            List<GrowTarget> targets = new ArrayList<>();
            targets.add(new GrowTarget(new GridPosition(5, 1), 4));
            targets.add(new GrowTarget(new GridPosition(5, 2), 4));
            targets.add(new GrowTarget(new GridPosition(6, 2), 2));
            targets.add(new GrowTarget(new GridPosition(7, 2), 4));
            targets.add(new GrowTarget(new GridPosition(2, 5), 4));
            this.items.add(new TutorialItem(TutorialItemType.Grow, targets));
            this.items.add(new TutorialItem(TutorialItemType.Click,
                                            new TextElement(localizer.translate("tutorial.item_select"), font,
                                                            890.0F, 270.0F),
                                            new GridPosition(2, 5)));
            this.items.add(new TutorialItem(TutorialItemType.Click,
                                            new TextElement(localizer.translate("tutorial.item_swap"), font,
                                                            350.0F, 540.0F),
                                            new GridPosition(6, 2)));
        }
        {
            // Phase three grows three more cells, then asks the player to select the group at (6,
            // 2) and collect it.
            List<GrowTarget> targets = new ArrayList<>();
            targets.add(new GrowTarget(new GridPosition(7, 0), 5));
            targets.add(new GrowTarget(new GridPosition(7, 5), 0));
            targets.add(new GrowTarget(new GridPosition(6, 4), 1));
            this.items.add(new TutorialItem(TutorialItemType.Grow, targets));
            this.items.add(new TutorialItem(TutorialItemType.SelectGroup,
                                            new TextElement(localizer.translate("tutorial.select_group"), font,
                                                            250.0F, 540.0F),
                                            new GridPosition(6, 2)));
            this.items.add(new TutorialItem(TutorialItemType.Collect,
                                            new TextElement(localizer.translate("tutorial.collect"), font,
                                                            370.0F, 540.0F),
                                            new GridPosition(6, 2)));
        }
        this.items.add(new TutorialItem(TutorialItemType.End));
        this.iterator = this.items.iterator();
        this.nextItem();
    }

    /**
     * Returns the next item and makes it current; once End has been passed, it returns null and
     * leaves current unchanged.
     */
    public final TutorialItem nextItem() {
        TutorialItem item;
        if (this.iterator.hasNext()) {
            item = this.iterator.next();
            this.current = item;
        } else
            item = null;
        return item;
    }
}

/*
 * One tutorial step whose type is fixed at construction. Grow steps use growCells, prompt steps
 * use the hint and target cell, and End sets neither; any field a constructor skips stays null.
 */
package ru.fensadex.apps.bouquets.tutorial;

import java.util.List;

import ru.fensadex.apps.bouquets.GridPosition;
import ru.fensadex.util.TextElement;

public final class TutorialItem {
    private TutorialItemType type;
    public List<GrowTarget> growCells;
    public TextElement hint;
    public GridPosition target;

    public TutorialItem(TutorialItemType type) {
        this.type = type;
    }

    public TutorialItem(TutorialItemType type, List<GrowTarget> growCells) {
        this.type = type;
        this.growCells = growCells;
    }

    public TutorialItem(TutorialItemType type, TextElement hint, GridPosition target) {
        this.type = type;
        this.hint = hint;
        this.target = target;
    }

    /**
     * The comparison is called on the argument, so a null type throws instead of returning false.
     */
    public final boolean isOfType(TutorialItemType type) {
        return type.equals(this.type);
    }
}

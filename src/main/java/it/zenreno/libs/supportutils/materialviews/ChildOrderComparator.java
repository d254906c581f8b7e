package it.zenreno.libs.supportutils.materialviews;

import java.util.Comparator;

/**
 * Drawing order of the buttons of a toggle group: unchecked before checked, then not pressed before
 * pressed, then by position in the group. The button sorted last is drawn on top, so the stroke of
 * a checked or pressed button is not hidden by its neighbours.
 */
public final class ChildOrderComparator implements Comparator<AlternateMaterialButton> {

    public final AlternateMaterialButtonToggleGroup group;

    public ChildOrderComparator(AlternateMaterialButtonToggleGroup group) {
        this.group = group;
    }

    @Override
    public int compare(AlternateMaterialButton first, AlternateMaterialButton second) {
        int checkedComparison = Boolean.compare(first.isChecked(), second.isChecked());
        if (checkedComparison != 0) {
            return checkedComparison;
        }
        int pressedComparison = Boolean.compare(first.isPressed(), second.isPressed());
        if (pressedComparison != 0) {
            return pressedComparison;
        }
        return Integer.compare(group.indexOfChild(first), group.indexOfChild(second));
    }
}

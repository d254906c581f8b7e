package buttonlisteners;

import it.zenreno.libs.supportutils.materialviews.AlternateMaterialButtonToggleGroup;

/**
 * Told by an AlternateMaterialButtonToggleGroup each time one of its buttons becomes checked or
 * unchecked.
 */
public interface OnButtonCheckedListener {

    /**
     * @param group     the group whose selection changed
     * @param checkedId view id of the button whose checked state changed
     * @param isChecked the new checked state of that button
     */
    void onButtonChecked(AlternateMaterialButtonToggleGroup group, int checkedId, boolean isChecked);
}

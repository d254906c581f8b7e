package buttonlisteners;

import it.zenreno.libs.supportutils.materialviews.AlternateMaterialButton;

/**
 * Told by an AlternateMaterialButton each time its checked state changes.
 */
public interface OnCheckedChangeListener {

    void onCheckedChanged(AlternateMaterialButton button, boolean isChecked);
}

package it.zenreno.libs.supportutils.materialviews;

import android.view.View;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

/**
 * Describes a toggle-group button to accessibility services as an item of the group's one-row
 * collection: its column is its position among the visible buttons, and it is selected when
 * checked.
 */
public final class ButtonAccessibilityDelegate extends AccessibilityDelegateCompat {

    public final AlternateMaterialButtonToggleGroup group;

    public ButtonAccessibilityDelegate(AlternateMaterialButtonToggleGroup group) {
        this.group = group;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        info.setCollectionItemInfo(
                AccessibilityNodeInfoCompat.CollectionItemInfoCompat.obtain(
                        0,
                        1,
                        getIndexWithinVisibleButtons(host),
                        1,
                        false,
                        host instanceof AlternateMaterialButton && ((AlternateMaterialButton) host).isChecked()));
    }

    /** Position of the button among the visible buttons of the group, or -1 if it is not one. */
    private int getIndexWithinVisibleButtons(View host) {
        int index = 0;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child == host) {
                return index;
            }
            if (child instanceof AlternateMaterialButton && group.isChildVisible(i)) {
                index++;
            }
        }
        return -1;
    }
}

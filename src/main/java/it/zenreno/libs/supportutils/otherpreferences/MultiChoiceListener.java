package it.zenreno.libs.supportutils.otherpreferences;

import android.content.DialogInterface;

/**
 * Keeps the flags of a multi-choice dialog in step with the boxes the user ticks. The same array
 * is read by the dialog's OK listener.
 */
public final class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    public final boolean[] selectedItems;

    public MultiChoiceListener(boolean[] selectedItems) {
        this.selectedItems = selectedItems;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        if (which >= 0 && which < selectedItems.length) {
            selectedItems[which] = isChecked;
        }
    }
}

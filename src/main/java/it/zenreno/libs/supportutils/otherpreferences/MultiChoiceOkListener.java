/*
 * Turns the flag array shared with MultiChoiceListener into a set of entry values, offers it to
 * the change listener and stores it only if accepted; the dialog closes either way.
 */
package it.zenreno.libs.supportutils.otherpreferences;

import android.content.DialogInterface;

import androidx.preference.MultiSelectListPreference;

import java.util.HashSet;
import java.util.Set;

/**
 * OK of a multi-choice dialog: the entry values whose flag is set become the preference's values,
 * when its change listener accepts them.
 */
public final class MultiChoiceOkListener implements DialogInterface.OnClickListener {
    public final MultiSelectListPreference preference;
    public final boolean[] selectedItems;

    public MultiChoiceOkListener(MultiSelectListPreference preference, boolean[] selectedItems) {
        this.preference = preference;
        this.selectedItems = selectedItems;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CharSequence[] entryValues = preference.getEntryValues();
        // A HashSet, so equal entry values collapse into one and order is not kept.
        Set<String> values = new HashSet<>();
        // Stops at the shorter array: with 4 flags and 3 entry values, only indices 0 to 2 are
        // read.
        for (int i = 0; i < selectedItems.length && i < entryValues.length; i++) {
            if (selectedItems[i]) {
                values.add(entryValues[i].toString());
            }
        }
        if (preference.callChangeListener(values)) {
            preference.setValues(values);
        }
        dialog.dismiss();
    }
}

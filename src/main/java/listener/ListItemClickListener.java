package listener;

import android.content.DialogInterface;

import androidx.preference.ListPreference;

import it.zenreno.libs.supportutils.otherpreferences.CenteredTitleListPreference;
import it.zenreno.libs.supportutils.otherpreferences.CenteredTitleSelectedListPreference;

/**
 * Clicks in the dialogs of the centered-title list preferences, by kind:
 * 0: an item of CenteredTitleListPreference, stored at once and the dialog closed;
 * 1: CenteredTitleListPreference's extra button (labelled with the negative button text), which
 *    closes the dialog without storing anything;
 * 2: CenteredTitleListPreference's neutral button, which stores the default value (defaultText);
 * 3: an item of CenteredTitleSelectedListPreference, which becomes the checked item and enables
 *    OK; nothing is stored until OK.
 * A value is stored only when the preference's change listener accepts it.
 */
public final class ListItemClickListener implements DialogInterface.OnClickListener {
    public final ListPreference preference;
    public final int kind;

    public ListItemClickListener(ListPreference preference, int kind) {
        this.preference = preference;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                CharSequence[] entryValues = preference.getEntryValues();
                if (entryValues != null && which >= 0 && which < entryValues.length) {
                    storeValue(preference, entryValues[which].toString());
                }
                dialog.dismiss();
                break;
            case 1:
                dialog.cancel();
                break;
            case 2:
                String defaultText = ((CenteredTitleListPreference) preference).defaultText;
                if (defaultText != null) {
                    storeValue(preference, defaultText);
                }
                dialog.dismiss();
                break;
            case 3:
                CenteredTitleSelectedListPreference selectedListPreference = (CenteredTitleSelectedListPreference) preference;
                selectedListPreference.checkedItem = which;
                if (selectedListPreference.positiveButton != null) {
                    selectedListPreference.positiveButton.setEnabled(true);
                }
                break;
            default:
                throw new IllegalStateException("Unknown list click kind " + kind);
        }
    }

    /**
     * Stores the value when the change listener accepts it.
     */
    public static void storeValue(ListPreference preference, String value) {
        if (preference.callChangeListener(value)) {
            preference.setValue(value);
        }
    }
}

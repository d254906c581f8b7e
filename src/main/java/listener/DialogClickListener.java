package listener;

import android.content.DialogInterface;

import it.zenreno.libs.supportutils.otherpreferences.CenteredTitleSelectedListPreference;

/**
 * Buttons of CenteredTitleSelectedListPreference's dialog, by kind:
 * 0: Cancel, the checked item goes back to the stored value;
 * 1: neutral, stores the default entry (index defaultValue);
 * 2: OK, stores the checked item.
 * A value is stored only when the preference's change listener accepts it.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final CenteredTitleSelectedListPreference preference;
    public final int kind;

    public DialogClickListener(CenteredTitleSelectedListPreference preference, int kind) {
        this.preference = preference;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                preference.checkedItem = Math.max(0, preference.findIndexOfValue(preference.getValue()));
                break;
            case 1:
                storeEntry(preference.defaultValue);
                break;
            case 2:
                storeEntry(preference.checkedItem);
                break;
            default:
                throw new IllegalStateException("Unknown dialog click kind " + kind);
        }
        dialog.dismiss();
    }

    private void storeEntry(int index) {
        CharSequence[] entryValues = preference.getEntryValues();
        if (entryValues != null && index >= 0 && index < entryValues.length) {
            ListItemClickListener.storeValue(preference, entryValues[index].toString());
        }
    }
}

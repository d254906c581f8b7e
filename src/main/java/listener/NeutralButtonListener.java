package listener;

import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import it.zenreno.libs.supportutils.otherpreferences.CenteredTitleSelectedListPreference;

/**
 * Neutral button of CenteredTitleSelectedListPreference's dialog: checks the default entry (index
 * defaultValue) and enables OK, leaving the dialog open so the choice can still be confirmed or
 * cancelled.
 */
public final class NeutralButtonListener implements View.OnClickListener {
    public final CenteredTitleSelectedListPreference preference;
    public final AlertDialog dialog;

    public NeutralButtonListener(CenteredTitleSelectedListPreference preference, AlertDialog dialog) {
        this.preference = preference;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        int defaultIndex = preference.defaultValue;
        CharSequence[] entries = preference.getEntries();
        if (entries == null || defaultIndex < 0 || defaultIndex >= entries.length) {
            return;
        }
        preference.checkedItem = defaultIndex;
        ListView listView = dialog.getListView();
        if (listView != null) {
            listView.setItemChecked(defaultIndex, true);
            listView.setSelection(defaultIndex);
        }
        if (preference.positiveButton != null) {
            preference.positiveButton.setEnabled(true);
        }
    }
}

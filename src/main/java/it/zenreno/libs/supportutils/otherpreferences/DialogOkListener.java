package it.zenreno.libs.supportutils.otherpreferences;

import android.content.DialogInterface;

/**
 * OK of a preference dialog, by kind:
 * 0: CenteredTitleEditTextPreference, the edited text is stored;
 * 1: CenteredTitleMultiSelectRecyclerListPreference, the list's order and ticks are stored as
 *    "index:flag" pairs.
 * The value is stored only when the preference's change listener accepts it.
 */
public final class DialogOkListener implements DialogInterface.OnClickListener {
    public final Object preference;
    public final int kind;

    public DialogOkListener(Object preference, int kind) {
        this.preference = preference;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                CenteredTitleEditTextPreference editTextPreference = (CenteredTitleEditTextPreference) preference;
                if (editTextPreference.editText != null) {
                    String text = editTextPreference.editText.getText().toString();
                    if (editTextPreference.callChangeListener(text)) {
                        editTextPreference.setText(text);
                    }
                }
                break;
            case 1:
                CenteredTitleMultiSelectRecyclerListPreference listPreference = (CenteredTitleMultiSelectRecyclerListPreference) preference;
                if (listPreference.adapter != null) {
                    String value = listPreference.adapter.getEncodedValue();
                    if (listPreference.callChangeListener(value)) {
                        listPreference.storeEncodedValue(value);
                    }
                }
                break;
            default:
                throw new IllegalStateException("Unknown dialog kind " + kind);
        }
        dialog.dismiss();
    }
}

package it.zenreno.libs.supportutils.otherpreferences;

import android.text.Editable;

/**
 * Follows the text of a preference dialog, by kind:
 * 2: CenteredTitleEditTextPreference, a typed number moves the slider and the step buttons (the
 *    text itself is left as typed; a text that is not a number changes nothing).
 */
public final class TextWatcherAdapter extends com.google.android.material.internal.TextWatcherAdapter {
    public final int kind;
    public final Object preference;

    public TextWatcherAdapter(int kind, Object preference) {
        this.kind = kind;
        this.preference = preference;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        switch (kind) {
            case 2:
                CenteredTitleEditTextPreference editTextPreference = (CenteredTitleEditTextPreference) preference;
                int typedValue;
                try { typedValue = Integer.parseInt(editable.toString()); }
                catch (NumberFormatException ignored) { return; }
                if (typedValue != editTextPreference.currentValue) {
                    editTextPreference.currentValue = typedValue;
                    editTextPreference.clampAndShowValue(false, true);
                }
                break;
            default:
                throw new IllegalStateException("Unknown text watcher kind " + kind);
        }
    }
}

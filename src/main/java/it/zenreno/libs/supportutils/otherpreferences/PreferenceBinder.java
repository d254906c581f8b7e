package it.zenreno.libs.supportutils.otherpreferences;

import android.text.InputType;
import android.widget.EditText;

import androidx.preference.EditTextPreference;

/**
 * Prepares the edit text of a preference dialog, by kind:
 * 4: CenteredTitleEditTextPreference, a number field (signed when the range goes below 0, with
 *    decimals when decimalPlaces is set).
 */
public final class PreferenceBinder implements EditTextPreference.OnBindEditTextListener {
    public final int kind;
    public final Object preference;

    public PreferenceBinder(int kind, Object preference) {
        this.kind = kind;
        this.preference = preference;
    }

    @Override
    public void onBindEditText(EditText editText) {
        switch (kind) {
            case 4:
                CenteredTitleEditTextPreference editTextPreference = (CenteredTitleEditTextPreference) preference;
                int inputType = InputType.TYPE_CLASS_NUMBER;
                if (editTextPreference.minValue < 0) inputType |= InputType.TYPE_NUMBER_FLAG_SIGNED;
                if (editTextPreference.decimalPlaces > 0) inputType |= InputType.TYPE_NUMBER_FLAG_DECIMAL;
                editText.setInputType(inputType);
                break;
            default:
                throw new IllegalStateException("Unknown binder kind " + kind);
        }
    }
}

package it.zenreno.libs.supportutils.otherpreferences;

import android.view.View;

/**
 * Buttons of CenteredTitleEditTextPreference's dialog, by kind:
 * 0: reset, the text goes back to the stored value;
 * 1: one step down;
 * 2: one step up.
 */
public final class StepClickListener implements View.OnClickListener {
    public final CenteredTitleEditTextPreference preference;
    public final int kind;

    public StepClickListener(CenteredTitleEditTextPreference preference, int kind) {
        this.preference = preference;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
                String storedText = preference.getText();
                if (preference.useSlider) {
                    // A stored text that is not a number leaves the current value as it is.
                    try { preference.currentValue = Integer.parseInt(storedText); }
                    catch (Exception ignored) { }
                    preference.clampAndShowValue(true, true);
                } else if (preference.editText != null) {
                    preference.editText.setText(storedText);
                    preference.editText.setSelection(preference.editText.getText().length());
                }
                break;
            case 1:
                preference.currentValue--;
                preference.clampAndShowValue(true, true);
                break;
            case 2:
                preference.currentValue++;
                preference.clampAndShowValue(true, true);
                break;
            default:
                throw new IllegalStateException("Unknown step kind " + kind);
        }
    }
}

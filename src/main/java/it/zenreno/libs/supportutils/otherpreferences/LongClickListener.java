/*
 * Applies one long-press step to the preference's currentValue, with the sign chosen by kind, then
 * has the preference clamp and show the new value.
 */
package it.zenreno.libs.supportutils.otherpreferences;

import android.view.View;

/**
 * Long presses on the step buttons of CenteredTitleEditTextPreference's dialog move the value by
 * longPressStep, by kind: 0 down, 1 up.
 */
public final class LongClickListener implements View.OnLongClickListener {
    public final CenteredTitleEditTextPreference preference;
    public final int kind;

    public LongClickListener(CenteredTitleEditTextPreference preference, int kind) {
        this.preference = preference;
        this.kind = kind;
    }

    @Override
    public boolean onLongClick(View view) {
        switch (kind) {
            case 0:
                preference.currentValue -= preference.longPressStep;
                break;
            case 1:
                preference.currentValue += preference.longPressStep;
                break;
            default:
                // Kinds other than 0 and 1 fail here, before anything is shown.
                throw new IllegalStateException("Unknown long click kind " + kind);
        }
        // Clamping comes after the step, so currentValue may leave the range until this call.
        preference.clampAndShowValue(true, true);
        return true;
    }
}

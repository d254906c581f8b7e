/*
 * Offsets the preference's current value by the step fixed at construction and hands the result to
 * setSliderValue: kind 0 subtracts and kind 1 adds. Any other kind throws on click, not when
 * built. With value 10 and step 5, kind 0 asks for 5.
 */
package sliderhelper;

import android.view.View;

import it.zenreno.libs.supportutils.preferenceslider.SliderPreference;

/**
 * Step buttons of SliderPreference: move the value by step, by kind: 0 down, 1 up.
 */
public final class StepClickListener implements View.OnClickListener {
    public final SliderPreference preference;
    public final int step;
    public final int kind;

    public StepClickListener(SliderPreference preference, int step, int kind) {
        this.preference = preference;
        this.step = step;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
                preference.setSliderValue(preference.value - step);
                break;
            case 1:
                preference.setSliderValue(preference.value + step);
                break;
            default:
                throw new IllegalStateException("Unknown step kind " + kind);
        }
    }
}

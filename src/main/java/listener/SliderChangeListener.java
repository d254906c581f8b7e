package listener;

import com.google.android.material.slider.Slider;

import it.zenreno.libs.supportutils.otherpreferences.CenteredTitleEditTextPreference;
import it.zenreno.libs.supportutils.preferenceslider.SliderPreference;

/**
 * Touches on the slider of a preference; the value is taken when the slider is released, by kind:
 * 0: CenteredTitleEditTextPreference, the value goes to the text and the step buttons;
 * 1: SliderPreference, the value is offered to the preference (stored or reverted).
 */
public final class SliderChangeListener implements Slider.OnSliderTouchListener {
    public final Object preference;
    public final int kind;

    public SliderChangeListener(Object preference, int kind) {
        this.preference = preference;
        this.kind = kind;
    }

    @Override
    public void onStartTrackingTouch(Slider slider) {
        // The value is taken on release only.
    }

    @Override
    public void onStopTrackingTouch(Slider slider) {
        switch (kind) {
            case 0:
                CenteredTitleEditTextPreference editTextPreference = (CenteredTitleEditTextPreference) preference;
                editTextPreference.currentValue = Math.round(slider.getValue());
                editTextPreference.clampAndShowValue(true, false);
                break;
            case 1:
                ((SliderPreference) preference).onSliderChanged(slider);
                break;
            default:
                throw new IllegalStateException("Unknown slider kind " + kind);
        }
    }
}

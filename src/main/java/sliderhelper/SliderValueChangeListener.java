package sliderhelper;

import com.google.android.material.slider.Slider;

import it.zenreno.libs.supportutils.preferenceslider.SliderPreference;

/**
 * Shows the slider's value in the preference's value label while it moves. The value is stored
 * when the slider is released (listener.SliderChangeListener).
 */
public final class SliderValueChangeListener implements Slider.OnChangeListener {
    public final SliderPreference preference;

    public SliderValueChangeListener(SliderPreference preference) {
        this.preference = preference;
    }

    @Override
    public void onValueChange(Slider slider, float value, boolean fromUser) {
        if (fromUser && preference.valueView != null) {
            preference.valueView.setText(String.valueOf(Math.round(value)));
        }
    }
}

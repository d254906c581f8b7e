package sliderhelper;

import android.view.KeyEvent;
import android.view.View;

import it.zenreno.libs.supportutils.preferenceslider.SliderPreference;

/**
 * Keys on a SliderPreference row: plus / minus (and the numeric keypad's) move the value by the
 * slider's step, the arrow keys are handed to the slider and the value it reaches is stored.
 * Enter and the d-pad centre keep their usual meaning.
 */
public final class SliderKeyListener implements View.OnKeyListener {
    public final SliderPreference preference;

    public SliderKeyListener(SliderPreference preference) {
        this.preference = preference;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            return false;
        }
        if (keyCode == KeyEvent.KEYCODE_PLUS || keyCode == KeyEvent.KEYCODE_EQUALS
                || keyCode == KeyEvent.KEYCODE_NUMPAD_ADD) {
            preference.setSliderValue(preference.value + preference.stepSize);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_MINUS || keyCode == KeyEvent.KEYCODE_NUMPAD_SUBTRACT) {
            preference.setSliderValue(preference.value - preference.stepSize);
            return true;
        }
        if (preference.slider == null) {
            return false;
        }
        boolean handled = preference.slider.onKeyDown(keyCode, event);
        if (handled) {
            preference.onSliderChanged(preference.slider);
        }
        return handled;
    }
}

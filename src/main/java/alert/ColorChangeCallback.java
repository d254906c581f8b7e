package alert;

import it.zenreno.libs.supportutils.preferencecolorpicker.PreferenceColorPicker;

/**
 * Receives the colour confirmed in a colour picker dialog, by kind:
 * 14: PreferenceColorPicker, the colour is stored, previewed and reported to its change listener.
 */
public final class ColorChangeCallback {
    public final int kind;
    public final Object target;

    public ColorChangeCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public void onColorChanged(int color) {
        switch (kind) {
            case 14:
                ((PreferenceColorPicker) target).updateColor(color);
                break;
            default:
                throw new IllegalStateException("Unknown colour callback kind " + kind);
        }
    }
}

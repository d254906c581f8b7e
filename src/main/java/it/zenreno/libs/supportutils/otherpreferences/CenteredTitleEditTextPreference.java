/*
 * A text-entry preference that opens its own Material dialog, with an optional numeric mode. When
 * XML gives both a minimum and a maximum and layout mode 2, a slider and step buttons appear and
 * stay in sync with the text field. The constructor reads every option once into final fields.
 * onClick() inflates the dialog, fills the field from the stored text and wires listeners that
 * receive this preference. The view fields set there are read by clampAndShowValue(), which keeps
 * currentValue in range and pushes it to the field, the slider and the buttons.
 */
package it.zenreno.libs.supportutils.otherpreferences;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.TypedArrayUtils;
import androidx.preference.EditTextPreference;

import app.util.AppUtils;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.slider.Slider;

import it.zenreno.appmanager.R;
import it.zenreno.appmanager.ui.ContextMenuClickListener;

import app.locale.ResourceTextUtils;

import listener.SliderChangeListener;

public class CenteredTitleEditTextPreference extends EditTextPreference {

    public final Context context;
    /**
     * This is true only when both the minimum and the maximum attributes are present; one bound
     * alone gives no range.
     */
    public final boolean hasRange;
    /**
     * Set by the mere presence of the layout mode attribute, whatever its value.
     */
    public final boolean hasSuffixOption;
    /**
     * Set by the presence of the icon mode attribute; it decides whether the dialog's info row is
     * shown.
     */
    public final boolean showHeader;
    public final boolean isCustomMode;
    public final int longPressStep;
    public final int iconMode;
    public final int layoutMode;
    public final int decimalPlaces;
    public final String suffix;
    /**
     * minValue and maxValue are the two XML bounds put in order, so min 10 and max 2 become 2 and
     * 10; an absent bound reads as 0.
     */
    public final int minValue;
    public final int maxValue;
    /**
     * Slider mode needs a full range and layout mode 2, and since layout mode defaults to 1 it
     * must be set explicitly.
     */
    public final boolean useSlider;

    /**
     * The value shown by the slider and the step buttons, kept within minValue..maxValue by
     * clampAndShowValue().
     */
    public int currentValue;
    public EditText editText;
    public Slider slider;
    public ImageView decrementButton;
    public ImageView incrementButton;
    /**
     * Handed the dialog's field in onClick(), and replaced by setOnBindEditTextListener() unless
     * custom mode is on.
     */
    public OnBindEditTextListener bindingHelper;


    public CenteredTitleEditTextPreference(Context context) {
        this(context, null);
    }

    public CenteredTitleEditTextPreference(Context context, AttributeSet attrs) {
        // resolveStyleAttr() reads the context's theme, so without a context the platform
        // attribute is passed as is.
        this(context, attrs, context != null ? resolveStyleAttr(context, R.attr.editTextPreferenceStyle, android.R.attr.editTextPreferenceStyle) : android.R.attr.editTextPreferenceStyle);
    }

    public CenteredTitleEditTextPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public CenteredTitleEditTextPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;

        // This uses the same default style attribute and resource as super(), so these reads match
        // the theme values the superclass saw.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CenteredTitleEditTextPreference, defStyleAttr, defStyleRes);
        try {
            // Only a visible preference is checked; a minimum of 0 never hides it, while 29 hides
            // it on an API 28 device.
            if (isVisible()) {
                int minApi = a.getInt(R.styleable.CenteredTitleEditTextPreference_ctEditTextMinApi, 0);
                this.setVisible(Build.VERSION.SDK_INT >= minApi);
            }
            boolean hasMin = a.hasValue(R.styleable.CenteredTitleEditTextPreference_ctEditTextMinValue);
            boolean hasMax = a.hasValue(R.styleable.CenteredTitleEditTextPreference_ctEditTextMaxValue);
            this.hasRange = hasMin && hasMax;

            this.hasSuffixOption = a.hasValue(R.styleable.CenteredTitleEditTextPreference_ctEditTextLayoutMode);
            this.showHeader = a.hasValue(R.styleable.CenteredTitleEditTextPreference_ctEditTextIconMode);
            this.isCustomMode = a.getBoolean(R.styleable.CenteredTitleEditTextPreference_ctEditTextCustomMode, false);
            this.longPressStep = a.getInt(R.styleable.CenteredTitleEditTextPreference_ctEditTextLongPressStep, 0);
            this.iconMode = a.getInt(R.styleable.CenteredTitleEditTextPreference_ctEditTextIconMode, 0);
            this.layoutMode = a.getInt(R.styleable.CenteredTitleEditTextPreference_ctEditTextLayoutMode, 1);
            this.decimalPlaces = a.getInt(R.styleable.CenteredTitleEditTextPreference_ctEditTextDecimalPlaces, 0);
            this.suffix = a.getString(R.styleable.CenteredTitleEditTextPreference_ctEditTextSuffix);

            int minVal = a.getInt(R.styleable.CenteredTitleEditTextPreference_ctEditTextMinValue, 0);
            int maxVal = a.getInt(R.styleable.CenteredTitleEditTextPreference_ctEditTextMaxValue, 0);
            this.minValue = minVal < maxVal ? minVal : maxVal;
            this.maxValue = minVal > maxVal ? minVal : maxVal;

            this.useSlider = this.hasRange && this.layoutMode == 2;

            this.currentValue = 0;

            this.bindingHelper = new PreferenceBinder(4, this);
            // singleLineTitle belongs to the library's Preference styleable, not to this one. Both
            // of its attributes absent gives false.
            TypedArray preferenceAttrs = context.obtainStyledAttributes(attrs, R.styleable.Preference, defStyleAttr, defStyleRes);
            this.setSingleLineTitle(TypedArrayUtils.getBoolean(preferenceAttrs, R.styleable.Preference_singleLineTitle,
                    R.styleable.Preference_android_singleLineTitle, false));
            preferenceAttrs.recycle();
        }
        finally {
            a.recycle();
        }
    }

    @Override
    public final void onClick() {
        // Without a context no dialog can be built, so a click does nothing.
        if (this.context == null) return;

        View layout = LayoutInflater.from(context).inflate(R.layout.preference_dialog_number_edittext, null);
        editText = layout.findViewById(android.R.id.edit);
        TextView messageView = layout.findViewById(android.R.id.message);

        // Both views must exist in the inflated layout; if either is missing, the click opens
        // nothing.
        if (editText == null || messageView == null) return;

        // The padding is 24 dp at the sides and 10 dp at top and bottom, converted to pixels for
        // this context.
        int horizPadding = AppUtils.dpToPx(24, context);
        int vertPadding = AppUtils.dpToPx(10, context);

        editText.setPadding(horizPadding, vertPadding, horizPadding, vertPadding);

        editText.requestFocus();

        // The stored text seeds the field in every mode, but only slider mode also parses it, so
        // "150" with bounds 0..100 becomes 150 here and 100 after the clamp below.
        String initialValue = this.getText();
        editText.setText(initialValue);
        if (useSlider && initialValue != null) {
            // A non-numeric value leaves currentValue unchanged (0 on first open), clamped
            // into range afterwards.
            try { this.currentValue = Integer.parseInt(initialValue); }
            catch (Exception ignored) { }
        }

        LinearLayout infoLayout = layout.findViewById(R.id.lprefs_numbersedittext_info);
        // The info row shows only when the icon mode attribute was given.
        if (infoLayout != null) infoLayout.setVisibility(showHeader ? View.VISIBLE : View.GONE);

        ImageView infoButton = layout.findViewById(R.id.lprefs_numbersedittext_infobutton);
        if (infoButton != null) {
            ResourceTextUtils.setTooltipText(infoButton, context.getString(R.string.slider_reset));
            infoButton.setOnClickListener(new StepClickListener(this, 0));
        }

        // This runs after the field holds the stored text, so the helper sees the initial value.
        if (bindingHelper != null) bindingHelper.onBindEditText(editText);

        LinearLayout sliderLayout = layout.findViewById(R.id.lprefs_numbersedittext_slider_layout);
        if (sliderLayout != null) sliderLayout.setVisibility(useSlider ? View.VISIBLE : View.GONE);

        if (useSlider) {
            this.slider = layout.findViewById(R.id.lprefs_numbersedittext_slider);
            if (slider != null) {
                // The slider spans exactly the ordered bounds in whole steps, matching the integer
                // currentValue.
                slider.setValueFrom(minValue);
                slider.setValueTo(maxValue);
                slider.setStepSize(1);
                slider.setTickVisible(false);
                slider.addOnSliderTouchListener(new SliderChangeListener(this, 0));
            }

            decrementButton = layout.findViewById(R.id.lprefs_numbersedittext_decrement);
            // Long-press listeners are added only for a positive longPressStep; with 0, the
            // buttons react to taps alone.
            int stepLevel = this.longPressStep;
            if (decrementButton != null) {
                ResourceTextUtils.setTooltipText(decrementButton, context.getString(R.string.slider_decrease));
                decrementButton.setOnClickListener(new StepClickListener(this, 1));
                if (stepLevel > 0) decrementButton.setOnLongClickListener(new LongClickListener(this, 0));
            }

            incrementButton = layout.findViewById(R.id.lprefs_numbersedittext_increment);
            if (incrementButton != null) {
                ResourceTextUtils.setTooltipText(incrementButton, context.getString(R.string.slider_increase));
                incrementButton.setOnClickListener(new StepClickListener(this, 2));
                if (stepLevel > 0) incrementButton.setOnLongClickListener(new LongClickListener(this, 1));
            }

            // The watcher is attached before the first clamp, so the text written by
            // clampAndShowValue() also passes through it.
            editText.addTextChangedListener(new TextWatcherAdapter(2, this));
            // This writes the clamped start value to both field and slider and sets which step
            // buttons are enabled.
            clampAndShowValue(true, true);
        }
        else if (editText != null) editText.setSelection(editText.getText().length());

        // The message view appears only for a non-null, non-empty dialog message.
        if (getDialogMessage() != null && getDialogMessage().length() != 0) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(getDialogMessage());
        }
        else messageView.setVisibility(View.GONE);

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
        builder.setTitle(this.getTitle());
        builder.setCancelable(true);
        builder.setView(layout);
        builder.setPositiveButton(android.R.string.ok, new DialogOkListener(this, 0));
        builder.setNegativeButton(android.R.string.cancel, new ContextMenuClickListener(2));
        AppUtils.setupDialogLayout(context, builder.create());
    }

    @Override
    public final void setOnBindEditTextListener(OnBindEditTextListener pm) {
        // The superclass always receives the listener, while this class's own copy keeps the
        // constructor's helper when custom mode is on.
        super.setOnBindEditTextListener(pm);
        if (!isCustomMode) bindingHelper = pm;
    }

    /**
     * Clamps currentValue to minValue..maxValue, then rewrites only the views whose flag is set;
     * the step buttons are always refreshed. With bounds 5..20 and currentValue 25, the value
     * becomes 20, increment is disabled and decrement stays enabled.
     */
    public final void clampAndShowValue(boolean updateText, boolean updateSlider) {
        
        if (this.currentValue < this.minValue) {
            this.currentValue = this.minValue;
        }
        if (this.currentValue > this.maxValue) {
            this.currentValue = this.maxValue;
        }

        // Moving the cursor to the end lets typing continue after the rewritten number.
        if (updateText && this.editText != null) {
            this.editText.setText(String.valueOf(this.currentValue));
            if (this.editText != null) {
                this.editText.setSelection(this.editText.getText().length());
            }
        }

        // A button is disabled once the value sits on its bound, so at minValue decrement is off.
        if (this.decrementButton != null) {
            this.decrementButton.setEnabled(this.currentValue > this.minValue);
        }
        if (this.incrementButton != null) {
            this.incrementButton.setEnabled(this.currentValue < this.maxValue);
        }

        if (updateSlider && this.slider != null) {
            // After clamping this always holds, so setValue stays within the bounds given to the
            // slider in onClick().
            if (this.currentValue >= this.minValue && this.currentValue <= this.maxValue) {
                this.slider.setValue(this.currentValue);
            }
        }
    }

    // Uses the theme attribute when it resolves, otherwise the platform default style.
    private static int resolveStyleAttr(Context context, int attrRes, int fallbackRes) {
        TypedValue tv = new TypedValue();
        Resources.Theme theme = context.getTheme();
        boolean success = theme.resolveAttribute(attrRes, tv, true);

        // A successful lookup that yields no resource id also falls back.
        return (success && tv.resourceId != 0) ? attrRes : fallbackRes;
    }

}

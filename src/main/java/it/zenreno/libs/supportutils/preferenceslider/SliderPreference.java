/*
 * Builds a numeric preference shown as a Material slider with optional minus, plus and reset
 * buttons and a value label. The constructor reads every styling and range attribute once into
 * fields, and onBindViewHolder applies them to whichever view is bound. The stored integer lives
 * in value: onSetInitialValue and onSliderChanged both go through setCurrentValue, which clamps it
 * to minValue..maxValue, persists it and refreshes the label. The listener objects are created
 * once per preference, each holding this instance, and are reattached on every bind. Instance
 * state carries value and range only when the preference is not persistent.
 */
package it.zenreno.libs.supportutils.preferenceslider;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.TypedArrayUtils;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import app.locale.ResourceTextUtils;

import app.util.AppUtils;

import com.google.android.material.resources.MaterialResources;
import com.google.android.material.slider.Slider;

import it.zenreno.appmanager.R;

import listener.SliderChangeListener;

import sliderhelper.SliderKeyListener;
import sliderhelper.SliderSavedState;
import sliderhelper.SliderValueChangeListener;
import sliderhelper.StepClickListener;

import listeners.CheckboxClickListener;

/**
 * Classe per la definizione di uno slider per preference numerici
 */
@SuppressWarnings("unused")
public class SliderPreference extends Preference {

    /** Riferimenti **/
    public Slider slider;
    /**
     * Null whenever the label is hidden or missing from the layout. setCurrentValue and
     * onSliderChanged rely on this to skip text updates.
     */
    public TextView valueView;

    /** Costanti **/
    public final boolean sliderInputEnabled;
    public final boolean showValueLabel;
    public final boolean fixedFlag;
    public final int largeStep;
    public final int stepSize;
    public final float valueMinWidth;
    public final int tickCount;
    public final int labelBehavior;

    /**
     * Built once and reused, so clearing and re-adding them on a recycled slider leaves exactly
     * one of each attached.
     */
    public final SliderChangeListener sliderListener;
    public final SliderValueChangeListener changeListener;
    public final SliderKeyListener keyListener;

    /** Colori **/
    public final ColorStateList thumbTint;
    public final ColorStateList thumbStrokeColor;

    public final float thumbElevation;

    public final int tickActiveRadius;
    public final int tickInactiveRadius;
    public final float thumbStrokeWidth;

    public final boolean tickVisible;
    public final ColorStateList tickTint;
    public final ColorStateList tickActiveTint;
    public final ColorStateList tickInactiveTint;

    /** Track **/
    public final ColorStateList trackTint;
    public final ColorStateList trackActiveTint;
    public final ColorStateList trackInactiveTint;
    public final int trackHeight;

    /** Valore di default **/
    public int minValue;
    /**
     * minValue and maxValue are not final because onRestoreInstanceState replaces them from saved
     * state.
     */
    public int maxValue;
    /**
     * Written by onGetDefaultValue when the library reads the XML default.
     */
    public int defaultValue; //Valore di default

    /**
     * Kept within minValue..maxValue by setCurrentValue. It starts at 0, so a first value that
     * clamps to 0 is neither persisted nor notified there.
     */
    public int value;
    public boolean initialized;

    public SliderPreference(Context context) {
        this(context, null);
    }

    public SliderPreference(Context context, AttributeSet attrs) {
        // Uses the theme's sliderPreferenceStyle attribute as the default style, with no platform
        // fallback.
        this(context, attrs, R.attr.sliderPreferenceStyle);
    }

    public SliderPreference(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public SliderPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){
        super(context, attrs, defStyleAttr, defStyleRes);

        // Each listener gets this instance so its callbacks can reach the preference's fields and
        // methods.
        sliderListener = new SliderChangeListener(this, 1);
        changeListener = new SliderValueChangeListener(this);
        keyListener = new SliderKeyListener(this);

        /* Layout del preference */
        setLayoutResource(R.layout.preference_slider);

        // Every attribute must be read before a.recycle() below, since a recycled TypedArray
        // cannot be read again.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SliderPreference, defStyleAttr, defStyleRes);

        minValue = a.getInt(R.styleable.SliderPreference_sliderPrefMinValue, 0);
        maxValue = a.getInt(R.styleable.SliderPreference_sliderPrefMaxValue, 100); //100 di default
        // Step sizes below 1 are raised to 1. An attribute of 0 or -3 gives 1, while 5 stays 5.
        stepSize = Math.max(a.getInt(R.styleable.SliderPreference_sliderPrefStepSize, 1), 1);
        largeStep = Math.max(a.getInt(R.styleable.SliderPreference_sliderPrefLargeStep, 1), 1);
        tickCount = a.getInt(R.styleable.SliderPreference_sliderPrefTickCount, 10);
        labelBehavior = a.getInt(R.styleable.SliderPreference_sliderPrefLabelBehavior, 0);
        sliderInputEnabled = a.getBoolean(R.styleable.SliderPreference_sliderPrefInputEnabled, true);
        showValueLabel = a.getBoolean(R.styleable.SliderPreference_sliderPrefShowValueLabel, false);
        fixedFlag = a.getBoolean(R.styleable.SliderPreference_sliderPrefFixed, false);
        // Kept as a float in pixels and rounded when applied in onBindViewHolder; for example,
        // 47.6 becomes 48.
        valueMinWidth = a.getDimension(R.styleable.SliderPreference_sliderPrefValueMinWidth, 0);
        // Local only: it is used at the end of the constructor to build a summary.
        boolean showSummaryLabel = a.getBoolean(R.styleable.SliderPreference_sliderPrefShowSummaryLabel, false);

        thumbElevation = a.getDimension(R.styleable.SliderPreference_sliderPrefThumbElevation, 0);
        // Without the attribute, the radius comes from AppUtils.getDimensionOrDefault with 0 as
        // its fallback.
        int thumbRadius = a.getDimensionPixelSize(R.styleable.SliderPreference_sliderPrefThumbRadius, AppUtils.getDimensionOrDefault(context, R.dimen.slider_thumb_radius_default, 0));
        thumbStrokeWidth = a.getDimension(R.styleable.SliderPreference_sliderPrefThumbStrokeWidth, 0);
        // An unset color attribute gives null here, and onBindViewHolder then leaves the slider's
        // own tint in place.
        thumbTint = MaterialResources.getColorStateList(context, a, R.styleable.SliderPreference_sliderPrefThumbTint);
        thumbStrokeColor = MaterialResources.getColorStateList(context, a, R.styleable.SliderPreference_sliderPrefThumbStrokeColor);

        //Tick
        tickVisible = a.getBoolean(R.styleable.SliderPreference_sliderPrefTickVisible, false);
        tickTint = MaterialResources.getColorStateList(context, a, R.styleable.SliderPreference_sliderPrefTickTint);
        tickActiveTint = MaterialResources.getColorStateList(context, a, R.styleable.SliderPreference_sliderPrefTickActiveTint);
        tickInactiveTint = MaterialResources.getColorStateList(context, a, R.styleable.SliderPreference_sliderPrefTickInactiveTint);
        // A radius of 0 is not applied in onBindViewHolder, so 0 means keep the slider default.
        tickActiveRadius = a.getDimensionPixelSize(R.styleable.SliderPreference_sliderPrefTickActiveRadius, 0);
        tickInactiveRadius = a.getDimensionPixelSize(R.styleable.SliderPreference_sliderPrefTickInactiveRadius, 0);

        //Track
        trackTint = MaterialResources.getColorStateList(context, a, R.styleable.SliderPreference_sliderPrefTrackTint);
        trackActiveTint = MaterialResources.getColorStateList(context, a, R.styleable.SliderPreference_sliderPrefTrackActiveTint);
        trackInactiveTint = MaterialResources.getColorStateList(context, a, R.styleable.SliderPreference_sliderPrefTrackInactiveTint);
        trackHeight = a.getDimensionPixelSize(R.styleable.SliderPreference_sliderPrefTrackHeight, 0);

        // A minimum SDK of 0, or none at all, keeps the preference visible. A value of 26 hides it
        // on a device below API 26.
        int targetVersion = a.getInt(R.styleable.SliderPreference_sliderPrefMinApi, 0);
        boolean canUse = (Build.VERSION.SDK_INT >= targetVersion || targetVersion == 0);
        setVisible(canUse);

        // singleLineTitle belongs to the library's Preference styleable, not to this one.
        TypedArray preferenceAttrs = context.obtainStyledAttributes(attrs, R.styleable.Preference, defStyleAttr, defStyleRes);
        final boolean singleLineTitle = TypedArrayUtils.getBoolean(preferenceAttrs, R.styleable.Preference_singleLineTitle,
                R.styleable.Preference_android_singleLineTitle, false);
        preferenceAttrs.recycle();
        setSingleLineTitle(singleLineTitle);

        int thumbSize = thumbRadius * 2;
        a.getDimensionPixelSize(18, thumbSize);
        a.getDimensionPixelSize(13, thumbSize);
        a.getDimensionPixelSize(17, 0);
        a.getDimensionPixelSize(29, 0);
        a.getDimensionPixelSize(30, 0);

        a.recycle();

        /* Aggiunge l'intervallo dei valori al sommario, se richiesto e se il sommario è vuoto */
        if (showSummaryLabel) {
            // An explicit summary wins; only a null or empty one is replaced. For example, min 0
            // and max 100 give the slider_range text followed by " 0 - 100".
            CharSequence summary = getSummary();
            if (summary == null || summary.length() == 0) {
                String summaryValue = context.getString(R.string.slider_range) + " " + minValue + " - " + maxValue;
                setSummary(summaryValue);
            }
        }
    }

    /**
     * Collega la view del preference
     */
    @Override
    public final void onBindViewHolder(PreferenceViewHolder view) {
        super.onBindViewHolder(view);
        // No divider is drawn above this item.
        view.setDividerAllowedAbove(false);

        // Both buttons step by the larger of stepSize and largeStep. For example, stepSize 5 and
        // largeStep 20 give 20.
        final int buttonStep = Math.max(stepSize, largeStep);

        /* Gestisce i valori */
        ImageView valueMinus = (ImageView) view.findViewById(R.id.pressetDecrease);
        // Each control is optional in the layout; a missing one is skipped without affecting the
        // rest of the bind.
        if (valueMinus != null) {
            ResourceTextUtils.setTooltipText(valueMinus, valueMinus.getContext().getString(R.string.slider_decrease));
            valueMinus.setOnClickListener(new StepClickListener(this, buttonStep, 0));
        }

        ImageView valuePlus = (ImageView) view.findViewById(R.id.pressetIncrease);
        if (valuePlus != null) {
            ResourceTextUtils.setTooltipText(valuePlus, valuePlus.getContext().getString(R.string.slider_increase));
            valuePlus.setOnClickListener(new StepClickListener(this, buttonStep, 1));
        }

        /* Reset */
        ImageView reset = (ImageView) view.findViewById(R.id.pressetReset);
        if (reset != null) {
            ResourceTextUtils.setTooltipText(reset, reset.getContext().getString(R.string.slider_reset));
            reset.setOnClickListener(new CheckboxClickListener(8, this));
        }

        /* Recupera la versione stampabile del valore */
        valueView = (TextView) view.findViewById(R.id.sliderValue);

        if (valueView != null) {

            if (showValueLabel) {
                valueView.setVisibility(View.VISIBLE);
                if (valueMinWidth > 0) valueView.setMinWidth(Math.round(valueMinWidth));
            } else {
                valueView.setVisibility(View.GONE);
                valueView = null; //Non esegue gli aggiornamenti opzionali
            }
        }

        /* Altre parti dello slider */
        slider = (Slider) view.findViewById(R.id.slider);
        // Without a slider the bind stops here: no range, colors, key listener or value are
        // applied, and the label text is not refreshed.
        if (slider == null) return;

        slider.setTag(getKey());

        // A recycled slider drops the listeners of its earlier binds
        slider.clearOnChangeListeners();
        slider.clearOnSliderTouchListeners();
        slider.addOnChangeListener(changeListener);

        //Intercetta i cambiamenti di stato dello Slider
        slider.addOnSliderTouchListener(sliderListener);

        //Imposta i limiti dello slider
        slider.setValueFrom(minValue);
        // The range is set on every bind because a recycled slider may carry another preference's
        // bounds, and onRestoreInstanceState can change them.
        slider.setValueTo(maxValue);

        // stepSize is at least 1 from the constructor. The slider expects the range to hold a
        // whole number of steps: 0..100 fits a step of 5 but not a step of 3.
        slider.setStepSize(stepSize);

        slider.setLabelBehavior(labelBehavior);

        //Imposta i colori
        if (thumbTint != null) slider.setThumbTintList(thumbTint);
        // Elevation and stroke width are applied even at 0, unlike the radii and track height,
        // which are applied only when positive.
        slider.setThumbElevation(thumbElevation);
        if (thumbStrokeColor != null) slider.setThumbStrokeColor(thumbStrokeColor);
        slider.setThumbStrokeWidth(thumbStrokeWidth);
        if (tickTint != null) slider.setTickTintList(tickTint);
        if (tickActiveTint != null) slider.setTickActiveTintList(tickActiveTint);
        if (tickInactiveTint != null) slider.setTickInactiveTintList(tickInactiveTint);
        if (tickActiveRadius > 0) slider.setTickActiveRadius(tickActiveRadius);
        if (tickInactiveRadius > 0) slider.setTickInactiveRadius(tickInactiveRadius);
        slider.setTickVisible(tickVisible);
        if (trackTint != null) slider.setTrackTintList(trackTint);
        if (trackActiveTint != null) slider.setTrackActiveTintList(trackActiveTint);
        if (trackInactiveTint != null) slider.setTrackInactiveTintList(trackInactiveTint);
        if (trackHeight > 0) slider.setTrackHeight(trackHeight);

        // The enabled state follows the preference. The value is set only after the range and
        // step, so it is checked against this preference's bounds rather than those of an earlier
        // bind.
        slider.setEnabled(isEnabled());

        /* Abilita la gestione dei tasti se il preference è abilitato */
        if (isEnabled()) view.itemView.setOnKeyListener(keyListener);

        //Imposta correttamente lo slider
        slider.setValue(value);

        if (valueView != null) valueView.setText(String.valueOf(value));
    }

    /**
     * Imposta correttamente il valore dello slider e quello in memoria
     */
    @Override
    public final void onSetInitialValue(Object defaultValue) {
        final int newDefaultValue;
        if (defaultValue == null) {
            // A null default becomes 0. The persisted value is then clamped in setCurrentValue and
            // always notified.
            newDefaultValue = 0;
        } else {
            // The library passes what onGetDefaultValue returned, an Integer, so the cast holds
            // for XML defaults.
            newDefaultValue = (Integer) defaultValue;
        }

        // A stored value wins over the default, which applies only when nothing is stored under
        // the key. forceNotify is true, so a changed value redraws the row.
        setCurrentValue(getPersistedInt(newDefaultValue), true);
    }

    @Override
    public final Object onGetDefaultValue(TypedArray a, int index) {
        // Reads the XML default as an int, or 0 when missing, and also keeps it in defaultValue.
        return defaultValue = a.getInt(index, 0);
    }

    public final void onSliderChanged(Slider slider) {
        // The float is truncated, so 42.0 gives 42. With integer bounds and steps, the slider only
        // reaches whole values.
        int progressValue = (int) slider.getValue();

        // Only a differing value is offered to callChangeListener(). If it is rejected, slider and label revert, so
        // the view never keeps a value that was not stored.
        if (progressValue != value) {
            if (callChangeListener(progressValue)) {
                // forceNotify is false here because the slider already shows the new value; only
                // the label and storage change.
                setCurrentValue(progressValue, false);

            } else {
                //Modifica rifiutata: ripristina il valore precedente
                slider.setValue(value);
                if (valueView != null) valueView.setText(String.valueOf(value));
            }
        }
    }

    /**
     * Clamps, then acts only on a real change. With 0..100, 150 becomes 100 and does nothing if
     * value is already 100. On a change, the label is updated, the value is passed to persistInt,
     * and notifyChanged runs only when forceNotify is set.
     */
    public final void setCurrentValue(int newValue, boolean forceNotify) {

        //Controllo sui limiti del valore
        if (newValue < minValue) newValue = minValue;
        if (newValue > maxValue) newValue = maxValue;

        if (newValue != value) {
            value = newValue;

            if (valueView != null) valueView.setText(String.valueOf(newValue));

            /* Memorizza il valore attuale */
            persistInt(newValue);

            if (forceNotify) notifyChanged();
        }
    }

    /**
     * (Ri)Imposta un valore da utilizzare all'interno del componente stesso
     * @param newValue  Nuovo valore impostato
     */
    @SuppressWarnings({"SameParameterValue", "unused"})
    public final void setSliderValue(int newValue) {

        //Controlli sul limite inferiore e superiore
        if (newValue < minValue) newValue = minValue;
        if (newValue > maxValue) newValue = maxValue;

        // Nothing happens before the first bind, while slider is null. The value goes through
        // onSliderChanged so the change listener can still reject it.
        if (slider != null && newValue != value) {
            slider.setValue(newValue);
            onSliderChanged(slider);
        }
    }

    /**
     * Richiamo al ripristino della schermata
     */
    @Override
    public final void onRestoreInstanceState(Parcelable state) {
        // Only an exact SliderSavedState is unpacked; any other state goes to the superclass
        // unchanged.
        if (!state.getClass().equals(SliderSavedState.class)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SliderSavedState myState = (SliderSavedState) state;
        super.onRestoreInstanceState(myState.getSuperState());
        // The value field takes the saved value; the bind after notifyChanged sets the slider.
        value = myState.value;

        //Recupera i valori salvati
        minValue = myState.minValue;
        // The restored range is not checked against value again; the bind that follows applies
        // both to the slider.
        maxValue = myState.maxValue;

        //Notifica l'evento
        notifyChanged();
    }

    /**
     * Salva lo stato del preference
     */
    @Override
    public final Parcelable onSaveInstanceState() {
        // The base call comes before the early return, so both paths report it; it returns
        // EMPTY_STATE.
        final Parcelable superState = super.onSaveInstanceState();
        // When persistent only EMPTY_STATE is returned, and value, min and max are not saved.
        if (isPersistent()) {
            // No need to save instance state since it's persistent
            return superState;
        }

        // Reached only for non-persistent preferences; value and the current range are saved so a
        // later restore can bring both back.
        SliderSavedState myState = new SliderSavedState(superState);

        //Salvataggio dei dati necessari al ripristino
        myState.value = value;
        myState.minValue = minValue;
        myState.maxValue = maxValue;

        return myState;
    }
}

package it.zenreno.libs.supportutils.otherpreferences;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.AbsListView;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.TypedArrayUtils;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceManager;

import app.util.AppUtils;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import it.zenreno.appmanager.R;

import listener.DialogClickListener;
import listener.ListItemClickListener;
import listener.NeutralButtonListener;

/**
 * ListPreference custom
 * <p>
 * - selectionMode: se true, il valore scelto viene memorizzato come indice intero
 *   e all'inizializzazione viene ripristinato quello salvato
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class CenteredTitleSelectedListPreference extends ListPreference {

    /** Costanti **/
    public final int defaultValue;
    public final String neutralText;
    public final boolean selectionMode;
    public final Context context;

    public boolean saving;
    public Button positiveButton;
    public int checkedItem = 0;

    public CenteredTitleSelectedListPreference(Context context) {
        this(context, null);
    }

    public CenteredTitleSelectedListPreference(Context context, AttributeSet attrs) {
        // Uses the theme's own dialog style attribute when the theme defines it, otherwise the
        // platform dialogPreferenceStyle.
        this(context, attrs, resolveDialogStyle(context));
    }

    public CenteredTitleSelectedListPreference(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public CenteredTitleSelectedListPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){
        super(context, attrs, defStyleAttr, defStyleRes);

        /* Recupera i dati passati nei parametri */
        this.context = context;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CenteredTitleSelectedListPreference, defStyleAttr, defStyleRes);

        try {
            neutralText = a.getString(R.styleable.CenteredTitleSelectedListPreference_ctSelectedNeutralText);
            selectionMode = a.getBoolean(R.styleable.CenteredTitleSelectedListPreference_ctSelectedSelectionMode, false);
            defaultValue = a.getInt(R.styleable.CenteredTitleSelectedListPreference_ctSelectedDefaultValue, 0);
            // The minimum SDK level reads 0 when it is absent, so the condition
            // holds on every device.
            setVisible(Build.VERSION.SDK_INT >= a.getInt(R.styleable.CenteredTitleSelectedListPreference_ctSelectedMinApi, 0));
            // singleLineTitle belongs to the library's Preference styleable, not to this one. Both
            // of its attributes absent gives false.
            TypedArray preferenceAttrs = context.obtainStyledAttributes(attrs, R.styleable.Preference, defStyleAttr, defStyleRes);
            setSingleLineTitle(TypedArrayUtils.getBoolean(preferenceAttrs, R.styleable.Preference_singleLineTitle,
                    R.styleable.Preference_android_singleLineTitle, false));
            preferenceAttrs.recycle();

        } finally {
            a.recycle();
        }

        /* In modalità selezione forza la persistenza */
        if (selectionMode) {
            // Set after the attributes are read, so selection mode overrides whatever persistence
            // the superclass constructor set.
            setPersistent(true);
        }
    }

    /**
     * Stile del tema se definito, altrimenti quello di sistema
     */
    private static int resolveDialogStyle(Context context) {
        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.dialogPreferenceStyle, outValue, true);
        return outValue.resourceId == 0 ? android.R.attr.dialogPreferenceStyle : R.attr.dialogPreferenceStyle;
    }

    /**
     * Imposta il valore iniziale
     */
    @Override
    public final void onSetInitialValue(Object defaultvalue) {
        if (selectionMode && shouldPersist()) { //Ripristina il valore memorizzato

            //Ottiene o il valore memorizzato o il valore di default per la preference selezionata
            int value = getStoredValue(defaultValue);

            // setValue takes the entry value at the stored index
            CharSequence[] entryValues = getEntryValues();
            setValue(entryValues != null && value >= 0 && value < entryValues.length ? entryValues[value].toString() : String.valueOf(value));

        } else { //Altrimenti, usa il valore di default
            super.onSetInitialValue(defaultvalue);
        }
    }

    /**
     * Ottiene il valore memorizzato
     * @param defaultValue  Valore di default resituito
     * @return int indice del valore memorizzato
     */
    public final int getStoredValue(int defaultValue) {
        int value = defaultValue;

        try {
            PreferenceManager pm = getPreferenceManager();
            if (pm != null && pm.getSharedPreferences() != null) {
                // Any exception while reading, such as a non-int stored under the key, is
                // swallowed and the caller's default is returned.
                value = pm.getSharedPreferences().getInt(getKey(), value);
            }

        } catch (Exception e) {
        }

        return value;
    }

    /**
     * Salva il valore selezionato nelle preferences
     * @param value String valore scelto
     */
    @Override
    public final void setValue(String value) {

        //Se si è in modalità selezione, procede alla memorizzazione del valore scelto
        if (selectionMode && shouldPersist()) {

            //E' stato effettivamente modificato il valore?
            boolean unchanged = TextUtils.equals(getValue(), value);
            // saving starts false, so the first call always writes, even an unchanged value.
            // Afterwards an unchanged value returns here without touching storage.
            if (unchanged && saving) return; //No, non si sta eseguendo la memorizzazione di un nuovo valore

            saving = true;

            //Determina la posizione del valore scelto
            int valueIndex = findIndexOfValue(value);

            //Valore di confronto sempre diverso dall'indice: forza la memorizzazione se assente
            int compatIndex = ~valueIndex;

            //Memorizza il valore se non è quello salvato
            try {
                if (valueIndex != getStoredValue(compatIndex)) {
                    SharedPreferences shp = getPreferenceManager().getSharedPreferences();
                    if (shp != null) {
                        SharedPreferences.Editor editor = shp.edit();
                        editor.putInt(getKey(), valueIndex);
                        editor.apply();
                    }
                }

            } catch (Exception e) {
            }

            //Disabilita temporaneamente la memorizzazione durante la chiamata a super
            boolean persistentValue = isPersistent();
            setPersistent(false);
            super.setValue(value);
            setPersistent(persistentValue); //Ripristina lo stato originale

            // Notifies only on a real change, so saving the same string again stays silent.
            if (!unchanged) notifyChanged(); //Notifica che il valore è stato modificato
        } else {
            super.setValue(value);
        }
    }

    /**
     * Gestisce la visualizzazione della finestra di dialogo
     */
    @Override
    public final void onClick() {

        if (context != null) {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);

            builder.setTitle(getTitle());
            builder.setCancelable(false);
            builder.setMessage(getDialogMessage());

            //Visualizza le opzioni in una finestra di dialogo a selezione singola
            builder.setSingleChoiceItems(getEntries(), checkedItem, new ListItemClickListener(this, 3));

            //Pulsante ANNULLA (con etichetta standard)
            builder.setNegativeButton(android.R.string.cancel, new DialogClickListener(this, 0));

            //Pulsante NEUTRALE
            DialogClickListener neutralListener = new DialogClickListener(this, 1);
            // The neutral label (ctSelectedNeutralText) and its listener must be set before show()
            // builds the dialog.
            builder.setNeutralButton(neutralText, neutralListener);

            builder.setPositiveButton(android.R.string.ok, new DialogClickListener(this, 2));

            AlertDialog dialog = builder.show();
            AppUtils.setupDialogLayout(context, dialog);

            //Pulsante POSITIVO (OK): inizialmente disabilitato
            positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            // OK stays disabled until something enables it through positiveButton. The button may
            // be missing, hence the null check.
            if (positiveButton != null) positiveButton.setEnabled(false); //Inizialmente disabilitato

            // Setting a click listener on the button itself replaces the one the dialog installed,
            // so neutral clicks go only to NeutralButtonListener.
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new NeutralButtonListener(this, dialog));

            //Seleziona l'elemento corrente
            String value = getValue();
            AbsListView lw = dialog.getListView();
            // The initial check uses the index of the current value, overriding the checkedItem
            // given to setSingleChoiceItems. Without a list view nothing is checked.
            if (lw != null) lw.setItemChecked(findIndexOfValue(value), true);
        }
    }
}

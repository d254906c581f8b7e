/*
 * A multi-select preference that keeps its selection as one encoded string under its key and shows
 * it in a reorderable recycler list. onSetInitialValue() builds that string, first converting an
 * old string set under legacyKey into "index:flag" pairs, otherwise reading the stored or default
 * string, and then writes it back. onClick() builds CheckboxAdapter from encodedValue and the
 * entries, and storeEncodedValue() saves the string the dialog produces. Library persistence is
 * turned off, so this class writes the string itself.
 */
package it.zenreno.libs.supportutils.otherpreferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;

import androidx.core.content.res.TypedArrayUtils;
import androidx.preference.MultiSelectListPreference;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import it.zenreno.appmanager.R;
import it.zenreno.appmanager.ui.ContextMenuClickListener;

import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;

import sorting.ComparatorFactory;

public class CenteredTitleMultiSelectRecyclerListPreference extends MultiSelectListPreference {

    /**
     * Names an older preference whose string set is converted once and then deleted.
     */
    public final String legacyKey;
    public final Context context;
    /**
     * Holds the encoded selection that CheckboxAdapter is built from.
     */
    public String encodedValue;
    /**
     * Rebuilt each time the dialog opens.
     */
    public CheckboxAdapter adapter = null;

    public CenteredTitleMultiSelectRecyclerListPreference(Context context, AttributeSet attrs) {
        super(context, attrs, resolveStyleAttr(context, R.attr.dialogPreferenceStyle, android.R.attr.dialogPreferenceStyle));
        this.context = context;
        // This stops the library from persisting the value as a string set, since this class
        // stores a string under the same key.
        this.setPersistent(false);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CenteredTitleMultiSelectRecyclerListPreference, resolveStyleAttr(context, R.attr.dialogPreferenceStyle, android.R.attr.dialogPreferenceStyle), 0);
        try {
            this.legacyKey = a.getString(R.styleable.CenteredTitleMultiSelectRecyclerListPreference_ctMultiRecyclerLegacyKey);
            
            if (isVisible()) {
                int minApi = a.getInt(R.styleable.CenteredTitleMultiSelectRecyclerListPreference_ctMultiRecyclerMinApi, 0);
                this.setVisible(Build.VERSION.SDK_INT >= minApi);
            }
            // singleLineTitle belongs to the library's Preference styleable, not to this one.
            TypedArray preferenceAttrs = context.obtainStyledAttributes(attrs, R.styleable.Preference, resolveStyleAttr(context, R.attr.dialogPreferenceStyle, android.R.attr.dialogPreferenceStyle), 0);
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
        if (this.context == null) return;
        
        View layout = null;

        try {
            // An inflation failure is swallowed, and the click then opens nothing.
            layout = LayoutInflater.from(context).inflate(R.layout.dialog_package_list, null);
        }
        catch (Exception ignored) {
        }
        if (layout == null) return;
        
        // Created on each click, but attached only when the list view exists in the layout.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchCallback());
        RecyclerView recyclerList = layout.findViewById(R.id.package_list);

        CharSequence[] availableEntries = this.getEntries();
        if (recyclerList != null) {
            recyclerList.setLayoutManager(new LinearLayoutManager(context));
            // The adapter reads encodedValue, which stays null until onSetInitialValue() has run.
            this.adapter = new CheckboxAdapter(context, this.encodedValue, availableEntries);
            recyclerList.setAdapter(this.adapter);
            itemTouchHelper.attachToRecyclerView(recyclerList);
        }

        CharSequence[] sequenceEntries = this.getEntryValues();
        Set<String> current = this.getValues();
        
        int length = sequenceEntries.length;
        boolean[] selectedItems = new boolean[length];
        for (int i = 0; i < length; i++) {
            selectedItems[i] = current.contains(sequenceEntries[i].toString());
        }

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
        builder.setTitle(this.getTitle());
        builder.setView(layout);
        builder.setCancelable(true);
        builder.setMessage(this.getDialogMessage());
        builder.setPositiveButton(android.R.string.ok, new DialogOkListener(this, 1));
        builder.setNegativeButton(android.R.string.cancel, new ContextMenuClickListener(2));
        AppUtils.setupDialogLayout(context, builder.create());
  
    }

    @Override
    public final Object onGetDefaultValue(TypedArray a, int index) {
        // The default value is read as text and later reaches onSetInitialValue().
        return a.getText(index);
    }
        
    @Override
    public final void onSetInitialValue(Object defaultValue) {
        // Without a declared default this is null, and the default used by the read below is then
        // null too.
        String initialValueSafe = (String) defaultValue;
        String effectiveDefaultValue = initialValueSafe;

        Context mContext = this.context;
        
        String migratedValue = "";
        final SharedPreferences legacyPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        ArrayList<Integer> selectedPositions;
        final CharSequence[] availableEntries = this.getEntries();

        // Migration needs both a legacy key and a stored set under it; otherwise the current
        // string is read.
        if (legacyPrefs != null && this.legacyKey != null) {
            Set<String> selectedValues = legacyPrefs.getStringSet(this.legacyKey, null);

            if (selectedValues != null) {
                // Sorting does not change the result, because each entry's flag depends only on
                // whether its index is in the set.
                TreeSet<String> sortedSet = new TreeSet<>(new ComparatorFactory(6));
                sortedSet.addAll(selectedValues);

                final String[] currentSelectionArray = sortedSet.toArray(new String[0]);
                // When the old set holds more items than there are entries, nothing is converted
                // and the legacy key is left in place.
                if (currentSelectionArray.length <= availableEntries.length) {

                    final StringBuilder result = new StringBuilder();
                    selectedPositions = new ArrayList<>();

                    // CONVERT SELECTED ITEMS TO NUMBERS
                    for (int i = 0; i < currentSelectionArray.length; i++) {
                        // Items that are not integers are skipped, so they select nothing.
                        try { selectedPositions.add(Integer.parseInt(currentSelectionArray[i])); }
                        catch (Exception ignored) { }
                    }

                    int index = 0;
                    // BUILD A NEW ENCODED STRING <INDEX:SELECTED>
                    for (int i = 0; i < availableEntries.length; i++) {

                        boolean found = false;
                        for (int j = 0; j < selectedPositions.size(); j++) {
                            // i is an int, so the Integer is unboxed and compared by value.
                            if (selectedPositions.get(j) == i) {
                                found = true;
                                break;
                            }
                        }

                        // index always equals i here, so a comma goes before every pair except the
                        // first.
                        if (index > 0) {
                            result.append(",");
                        }

                        result.append(i);
                        result.append(":");
                        result.append(found ? 1 : 0);

                        index++;
                    }

                    // With four entries and an old set {0, 2}, the result is 0:1,1:0,2:1,3:0.
                    migratedValue = result.toString();

                    // The old key is removed only after a conversion, so the migration runs once.
                    SharedPreferences.Editor editor = legacyPrefs.edit();
                    editor.remove(this.legacyKey);
                    editor.apply();
                }
            }
        }
        String value = "";
        // An empty migration result, such as one from having no entries, falls through to the
        // stored string.
        if (!migratedValue.isEmpty()) { value = migratedValue; }
        else {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
            // Reads the string under this preference's key, using the declared default when none
            // is stored.
            if (sharedPref != null) { value = sharedPref.getString(this.getKey(), initialValueSafe); }
            else { value = effectiveDefaultValue; }
        }

        // SAVE MIGRATED VALUE (OR CURRENT) INTO SHARED PREFERENCES
        this.encodedValue = value;

        // The chosen string is written back even when it was just read, so a migrated or default
        // value ends up stored under the key. A null value removes the key, since
        // SharedPreferences treats putString with null as a removal.
        PreferenceManager pm = this.getPreferenceManager();
        if (pm != null) {
            final SharedPreferences sharedPrefs = pm.getSharedPreferences();
            if (sharedPrefs != null) {
                final SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putString(this.getKey(), value);
                editor.apply();
            }
        }
        // Tells the preference to refresh so its view reflects the new value.
        notifyChanged();
    }

    /**
     * Stores a value chosen in the dialog: the next dialog opens with it, and it is written under
     * the key.
     */
    public final void storeEncodedValue(String value) {
        // It is kept in encodedValue first, so the next onClick() builds its adapter from it even
        // when no preference manager is attached.
        this.encodedValue = value;
        PreferenceManager pm = this.getPreferenceManager();
        if (pm != null && pm.getSharedPreferences() != null) {
            pm.getSharedPreferences().edit().putString(this.getKey(), value).apply();
        }
        notifyChanged();
    }

    // Uses the theme attribute when it resolves, otherwise the platform default style.
    private static int resolveStyleAttr(Context context, int attrRes, int fallbackRes) {
        TypedValue tv = new TypedValue();
        Resources.Theme theme = context.getTheme();
        boolean success = theme.resolveAttribute(attrRes, tv, true);

        return (success && tv.resourceId != 0) ? attrRes : fallbackRes;
    }

}

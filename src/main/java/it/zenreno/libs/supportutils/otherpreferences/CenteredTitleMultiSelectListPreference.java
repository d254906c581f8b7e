/*
 * A multi-select list preference that shows its own Material dialog with one checkbox per entry.
 * onClick() turns the stored set into a flag array ordered like the entry values. That one array
 * goes to the dialog, to MultiChoiceListener and to MultiChoiceOkListener, so all three work on
 * the same flags.
 */
package it.zenreno.libs.supportutils.otherpreferences;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.core.content.res.TypedArrayUtils;
import androidx.preference.MultiSelectListPreference;

import app.util.AppUtils;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import it.zenreno.appmanager.R;
import it.zenreno.appmanager.ui.ContextMenuClickListener;

import java.util.Set;

public class CenteredTitleMultiSelectListPreference extends MultiSelectListPreference {

    public final Context context;

    public CenteredTitleMultiSelectListPreference(Context context, AttributeSet attrs) {
        // The theme's dialogPreferenceStyle, or the platform's when it is missing, is resolved
        // here and again for each lookup below, and all three give the same attribute.
        super(context, attrs, resolveStyleAttr(context, R.attr.dialogPreferenceStyle, android.R.attr.dialogPreferenceStyle));
        this.context = context;

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CenteredTitleMultiSelectListPreference, resolveStyleAttr(context, R.attr.dialogPreferenceStyle, android.R.attr.dialogPreferenceStyle), 0);
        try {
            // Only a visible preference is checked; the default minimum of 0 keeps it shown.
            if (isVisible()) {
                int minApi = a.getInt(R.styleable.CenteredTitleMultiSelectListPreference_ctMultiSelectMinApi, 0);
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
        Set<String> current = this.getValues();
        if (this.context == null) return;

        CharSequence[] sequenceEntries = this.getEntryValues();
        // The flags are built from the entry values, so their length and order follow it. The items
        // passed below are matched to these flags by index.
        int length = sequenceEntries.length;
        // An empty entry value array gives no flags and an empty choice list.
        boolean[] selectedItems = new boolean[length];

        for (int i = 0; i < length; i++) {
            // Membership is by string: entry values a, b and c with stored values {c} give flags
            // false, false, true, and stored values that match no entry are ignored.
            selectedItems[i] = current.contains(sequenceEntries[i].toString());
        }

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
        builder.setTitle(this.getTitle());
        builder.setCancelable(true);
        builder.setMessage(this.getDialogMessage());

        MultiChoiceListener listener = new MultiChoiceListener(selectedItems);
        builder.setMultiChoiceItems(this.getEntries(), selectedItems, listener);
        builder.setPositiveButton(android.R.string.ok, new MultiChoiceOkListener(this, selectedItems));
        builder.setNegativeButton(android.R.string.cancel, new ContextMenuClickListener(2));
        AppUtils.setupDialogLayout(this.context, builder.create());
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

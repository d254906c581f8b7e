package it.zenreno.libs.supportutils.otherpreferences;

import C.PreferenceAttrs;

import I.DialogBuilder;

import T.AppUtils;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.preference.MultiSelectListPreference;

import e.j_2;

import e1.AppConstants;

import it.zenreno.appmanager.ui.ContextMenuClickListener;
import it.zenreno.libs.supportutils.R;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Objects;

import p1.MultiChoiceListener;
import p1.MultiChoiceOkListener;

/**
 * Multi-select list preference whose choices are shown through the shared dialog builder.
 */
public class CenteredTitleMultiSelectListPreference extends MultiSelectListPreference {

    public final Context context;

    public CenteredTitleMultiSelectListPreference(Context context, AttributeSet attrs) {
        super(context, attrs, resolveStyleAttr(context, 2130968997, android.R.attr.dialogPreferenceStyle));
        this.context = context;

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CenteredTitleMultiSelectListPreference, resolveStyleAttr(context, 2130968997, android.R.attr.dialogPreferenceStyle), 0);
        try {
            if (B) {
                int minApi = a.getInt(0, 0);
                this.C(Build.VERSION.SDK_INT >= minApi);
            }
            this.z(PreferenceAttrs.getBooleanAttr(a, 32, 14, false));
        }
        finally {
            a.recycle();
        }
    }

    @Override
    public final void o() {
        HashSet<String> current = this.a0;
        if (this.context == null) return;

        CharSequence[] sequenceEntries = this.Z;
        // The flags are built from the Z array, so their length and order follow it. The items
        // passed below are matched to these flags by index.
        int length = sequenceEntries.length;
        boolean[] selectedItems = new boolean[length];

        for (int i = 0; i < length; i++) {
            // Membership is checked by string, so an entry matches whatever CharSequence type it
            // holds.
            selectedItems[i] = current.contains(sequenceEntries[i].toString());
        }

        Objects.toString(current);
        Arrays.toString(selectedItems);
        int logLevel = AppConstants.LOG_LEVEL;
        DialogBuilder builder = new DialogBuilder(context);
        j_2 params = (j_2) builder.params;
        params.d = this.m;
        params.m = true;
        params.f = this.T_3;

        // The change listener and the OK listener receive the same array instance.
        MultiChoiceListener listener = new MultiChoiceListener(selectedItems);
        builder.setMultiChoiceItems(this.Y, selectedItems, listener);
        builder.setPositiveButton(android.R.string.ok, new MultiChoiceOkListener(this, selectedItems));
        builder.setNegativeButton(android.R.string.cancel, new ContextMenuClickListener(2));
        AppUtils.adjustDialogOnLayout(this.context, builder.create());
    }

    // Uses the theme attribute when it resolves, otherwise the platform default style.
    private static int resolveStyleAttr(Context context, int attrRes, int fallbackRes) {
        TypedValue tv = new TypedValue();
        Resources.Theme theme = context.getTheme();
        boolean success = theme.resolveAttribute(attrRes, tv, true);

        return (success && tv.resourceId != 0) ? attrRes : fallbackRes;
    }

}

package it.zenreno.libs.supportutils.otherpreferences;

import I.DialogBuilder;

import T.AppUtils;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.preference.ListPreference;

import e.j_2;

import e1.AppConstants;

import it.zenreno.appmanager.ui.ContextMenuClickListener;
import it.zenreno.libs.supportutils.R;

import p1.ListItemClickListener;

/**
 * List preference whose dialog can add a positive and a neutral button. Each is added only when
 * its attribute enables it and it has a non-empty label.
 */
public class CenteredTitleListPreference extends ListPreference {

    public final Context context;
    public final boolean hasPositiveButton;
    public final boolean hasNeutralButton;
    public final String neutralText;
    public final String defaultText;
    public final String summaryText;

    public CenteredTitleListPreference(Context context) {
        this(context, null);
    }

    public CenteredTitleListPreference(Context context, AttributeSet attrs) {
        this(context, attrs, resolveStyleAttr(context, 2130968997, android.R.attr.dialogPreferenceStyle));
    }

    public CenteredTitleListPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public CenteredTitleListPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CenteredTitleListPreference, defStyleAttr, defStyleRes);
        try {
            this.hasPositiveButton = a.getBoolean(6, false);
            this.hasNeutralButton = a.getBoolean(7, false);

            this.neutralText = a.getString(4);
            this.defaultText = a.getString(2);
            this.summaryText = a.getString(3);
            
            if (B) {
                int minApi = a.getInt(1, 0);
                this.C(Build.VERSION.SDK_INT >= minApi);
            }
            this.z(a.getBoolean(32, a.getBoolean(14, false)));
        }
        finally {
            a.recycle();
        }
    }

    @Override
    public final void o() {
        if (this.context == null) return;

        // Position of the stored value, passed as the initially checked item.
        int selectedIdx = this.F(this.a0);
        int logLevel = AppConstants.LOG_LEVEL;
        
        DialogBuilder builder = new DialogBuilder(context);

        j_2 params = (j_2) builder.params;
        params.d = this.m;
        params.m = true;
        params.f = this.T_3;

        builder.setSingleChoiceItems(this.Y, selectedIdx, new ListItemClickListener(this, 0));
        builder.setPositiveButton(android.R.string.no, new ContextMenuClickListener(2));

        // Added only when enabled and W is non-empty; a null or empty label leaves the button out.
        if (this.hasPositiveButton && this.W != null && this.W.length() > 0) {
            ListItemClickListener positiveListener = new ListItemClickListener(this, 1);
            params.i = this.W;
            params.j = positiveListener;
        }

        // A null or empty neutral label leaves this button out even when it is enabled.
        if (this.hasNeutralButton && this.neutralText != null && this.neutralText.length() > 0) {
            ListItemClickListener neutralListener = new ListItemClickListener(this, 2);
            params.k = this.neutralText;
            params.l = neutralListener;
        }
        
        AppUtils.adjustDialogOnLayout(context, builder.create());
    }

    // Uses the theme attribute when it resolves, otherwise the platform default style.
    private static int resolveStyleAttr(Context context, int attrRes, int fallbackRes) {
        TypedValue tv = new TypedValue();
        Resources.Theme theme = context.getTheme();
        boolean success = theme.resolveAttribute(attrRes, tv, true);
        return (success && tv.resourceId != 0) ? attrRes : fallbackRes;
    }

}

/*
 * A plain preference whose constructors chain down to one that applies the superclass styling,
 * then hides the preference below a minimum API level given in XML and reads the title's
 * single-line flag. The shorter constructors fill in what is missing: no attributes, a default
 * style attribute resolved from the theme, and no default style resource.
 */
package it.zenreno.libs.supportutils.otherpreferences;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.core.content.res.TypedArrayUtils;
import androidx.preference.Preference;

import it.zenreno.appmanager.R;

public class AlternatePreference extends Preference {

    public AlternatePreference(Context context) {
        // With null attributes, only theme and style defaults reach the lookups below.
        this(context, null);
    }

    public AlternatePreference(Context context, AttributeSet attrs) {
        this(context, attrs, resolveStyleAttr(context, R.attr.preferenceStyle, android.R.attr.preferenceStyle));
    }

    public AlternatePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public AlternatePreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        // This uses the same default style attribute and resource as super(), so both reads see
        // the same theme values.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AlternatePreference, defStyleAttr, defStyleRes);
        try {
            if (isVisible()) {
                int minApi = a.getInt(R.styleable.AlternatePreference_altPreferenceMinApi, 0);
                // SDK_INT >= 0 holds on every device, so an absent minimum API keeps the
                // preference visible.
                this.setVisible(Build.VERSION.SDK_INT >= minApi);
            }
            // singleLineTitle belongs to the library's Preference styleable, not to this one.
            TypedArray preferenceAttrs = context.obtainStyledAttributes(attrs, R.styleable.Preference, defStyleAttr, defStyleRes);
            this.setSingleLineTitle(TypedArrayUtils.getBoolean(preferenceAttrs, R.styleable.Preference_singleLineTitle,
                    R.styleable.Preference_android_singleLineTitle, false));
            preferenceAttrs.recycle();
        }
        finally {
            a.recycle();
        }
    }

    // Uses the theme attribute when it resolves, otherwise the platform default style.
    private static int resolveStyleAttr(Context context, int attrRes, int fallbackRes) {
        TypedValue tv = new TypedValue();
        Resources.Theme theme = context.getTheme();
        boolean success = theme.resolveAttribute(attrRes, tv, true);
        return (success && tv.resourceId != 0) ? attrRes : fallbackRes;
    }

}

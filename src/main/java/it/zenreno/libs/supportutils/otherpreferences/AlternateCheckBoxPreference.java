/*
 * A checkbox preference that, while being built, hides itself on devices below a minimum API level
 * taken from its XML attributes and applies the title's single-line flag. Its constructor resolves
 * the style attribute once for the superclass and again for its own attribute lookups, so both
 * lookups share the superclass's default style.
 */
package it.zenreno.libs.supportutils.otherpreferences;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.core.content.res.TypedArrayUtils;
import androidx.preference.CheckBoxPreference;

import it.zenreno.appmanager.R;

public class AlternateCheckBoxPreference extends CheckBoxPreference {

    public AlternateCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs, resolveStyleAttr(context, R.attr.checkBoxPreferenceStyle, android.R.attr.checkBoxPreferenceStyle));
                    
        // This repeats the resolution made for super(), because Java allows no local before that
        // call; both calls give the same attribute.
        final int defStyleAttr = resolveStyleAttr(context, R.attr.checkBoxPreferenceStyle, android.R.attr.checkBoxPreferenceStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AlternateCheckBoxPreference, defStyleAttr, 0);
        try {
            // Only a visible preference is checked, so one hidden in XML stays hidden whatever its
            // minimum API. The default of 0 keeps it shown everywhere, while 26 hides it on an API
            // 24 device because 24 >= 26 is false.
            if (isVisible()) {
                int minApi = a.getInt(R.styleable.AlternateCheckBoxPreference_altCheckBoxMinApi, 0);
                this.setVisible(Build.VERSION.SDK_INT >= minApi);
            }
            // singleLineTitle belongs to the library's Preference styleable, not to this one.
            TypedArray preferenceAttrs = context.obtainStyledAttributes(attrs, R.styleable.Preference, defStyleAttr, 0);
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
        // A lookup that succeeds but yields no resource id also falls back.
        return (success && tv.resourceId != 0) ? attrRes : fallbackRes;
    }

}

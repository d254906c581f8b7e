/*
 * A seek bar preference that, after the superclass builds it, hides itself below a minimum API
 * level given in XML and applies the title's single-line flag. Both of its attribute reads default
 * to the theme's seekBarPreferenceStyle.
 */
package it.zenreno.libs.supportutils.otherpreferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;

import androidx.core.content.res.TypedArrayUtils;
import androidx.preference.SeekBarPreference;

import it.zenreno.appmanager.R;

public class AlternateSeekBarPreference extends SeekBarPreference {

    public AlternateSeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
                    
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AlternateSeekBarPreference, R.attr.seekBarPreferenceStyle, 0);
        try {
            // This is only checked while visible, so a preference hidden in XML stays hidden, and
            // the default minimum of 0 leaves it shown everywhere.
            if (isVisible()) {
                int minApi = a.getInt(R.styleable.AlternateSeekBarPreference_altSeekBarMinApi, 0);
                this.setVisible(Build.VERSION.SDK_INT >= minApi);
            }
            // singleLineTitle belongs to the library's Preference styleable, not to this one.
            TypedArray preferenceAttrs = context.obtainStyledAttributes(attrs, R.styleable.Preference, R.attr.seekBarPreferenceStyle, 0);
            this.setSingleLineTitle(TypedArrayUtils.getBoolean(preferenceAttrs, R.styleable.Preference_singleLineTitle,
                    R.styleable.Preference_android_singleLineTitle, false));
            preferenceAttrs.recycle();
        }
        finally {
            a.recycle();
        }
    }

}

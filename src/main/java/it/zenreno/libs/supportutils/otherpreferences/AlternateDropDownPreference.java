package it.zenreno.libs.supportutils.otherpreferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;

import androidx.core.content.res.TypedArrayUtils;
import androidx.preference.DropDownPreference;

import it.zenreno.appmanager.R;

public class AlternateDropDownPreference extends DropDownPreference {

    public AlternateDropDownPreference(Context context, AttributeSet attrs) {
        // dropdownPreferenceStyle, whose layout holds the spinner that DropDownPreference binds
        super(context, attrs, R.attr.dropdownPreferenceStyle);

        // The same theme attribute is the default style of this lookup.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AlternateDropDownPreference, R.attr.dropdownPreferenceStyle, 0);
        try {
            if (isVisible()) {
                int minApi = a.getInt(R.styleable.AlternateDropDownPreference_altDropDownMinApi, 0);
                this.setVisible(Build.VERSION.SDK_INT >= minApi);
            }
            // singleLineTitle belongs to the library's Preference styleable, not to this one.
            TypedArray preferenceAttrs = context.obtainStyledAttributes(attrs, R.styleable.Preference, R.attr.dropdownPreferenceStyle, 0);
            this.setSingleLineTitle(TypedArrayUtils.getBoolean(preferenceAttrs, R.styleable.Preference_singleLineTitle,
                    R.styleable.Preference_android_singleLineTitle, false));
            preferenceAttrs.recycle();
        }
        finally {
            // Recycled in finally so the TypedArray is released even when a read throws.
            a.recycle();
        }
    }

}

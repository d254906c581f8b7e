package it.zenreno.libs.supportutils.otherpreferences;

import C.PreferenceAttrs;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;

import androidx.preference.DropDownPreference;

import it.zenreno.libs.supportutils.R;

public class AlternateDropDownPreference extends DropDownPreference {

    public AlternateDropDownPreference(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        // Unlike the 0 passed to super, this lookup uses a theme attribute as its default style.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AlternateDropDownPreference, 2130969034, 0);
        try {
            if (B) {
                int minApi = a.getInt(0, 0);
                this.C(Build.VERSION.SDK_INT >= minApi);
            }
            this.z(PreferenceAttrs.getBooleanAttr(a, 32, 14, false));
        }
        finally {
            // Recycled in finally so the TypedArray is released even when a read throws.
            a.recycle();
        }
    }

}

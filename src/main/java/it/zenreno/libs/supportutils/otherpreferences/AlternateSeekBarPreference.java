package it.zenreno.libs.supportutils.otherpreferences;

import C.PreferenceAttrs;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;

import androidx.preference.SeekBarPreference;

import it.zenreno.libs.supportutils.R;

public class AlternateSeekBarPreference extends SeekBarPreference {

    public AlternateSeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
                    
        // Unlike the 0 passed to super, this lookup uses a theme attribute as its default style.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AlternateSeekBarPreference, 2130969691, 0);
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

}

/*
 * Shows a preference row that is only a divider. Every constructor chains down to the
 * four-argument one, which sets the preference_divider layout and makes the row unselectable.
 */
package it.zenreno.libs.supportutils.otherpreferences;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.preference.Preference;

import it.zenreno.appmanager.R;

/**
 * Barra di separazione
 * Solo separatore senza altri attributi
 */
@SuppressWarnings("unused")
public class DividerPreference extends Preference {

    public DividerPreference(Context context) {
        this(context, null);
    }

    public DividerPreference(Context context, AttributeSet attrs) {
        // Falls back to the platform preferenceStyle when the theme does not resolve its own
        // preferenceStyle attribute (R.attr.preferenceStyle).
        this(context, attrs, resolveDividerStyle(context));
    }

    public DividerPreference(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public DividerPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        // Set after the superclass constructor, so it overrides any layout the attributes or style
        // gave.
        setLayoutResource(R.layout.preference_divider);

        // Unselectable, so the row does not respond to clicks.
        setSelectable(false);
    }

    /**
     * Returns an attribute id, not a style resource, which the constructors pass on as
     * defStyleAttr.
     */
    private static int resolveDividerStyle(Context context) {
        TypedValue outValue = new TypedValue();
        int resourceId;

        context.getTheme().resolveAttribute(R.attr.preferenceStyle, outValue, true);
        resourceId = R.attr.preferenceStyle;
        if (outValue.resourceId == 0) {
            resourceId = android.R.attr.preferenceStyle; // fallback
        }

        return resourceId;
    }
}

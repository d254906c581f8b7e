/*
 * A list preference that replaces the library's dialog with a Material single-choice dialog. The
 * constructor reads from XML which extra buttons to offer, their labels and a minimum API level.
 * onClick() marks the stored value's item and passes each choice and optional button to
 * ListItemClickListener with its own code: 0 for items, 1 and 2 for the two optional buttons.
 */
package it.zenreno.libs.supportutils.otherpreferences;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.core.content.res.TypedArrayUtils;
import androidx.preference.ListPreference;

import app.util.AppUtils;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import it.zenreno.appmanager.R;
import it.zenreno.appmanager.ui.ContextMenuClickListener;

import listener.ListItemClickListener;

public class CenteredTitleListPreference extends ListPreference {

    public final Context context;
    /**
     * This controls the dialog's negative slot, which is labelled with the preference's negative
     * button text.
     */
    public final boolean hasPositiveButton;
    /**
     * The neutral button also needs a non-empty neutralText before it is added.
     */
    public final boolean hasNeutralButton;
    public final String neutralText;
    public final String defaultText;
    public final String summaryText;

    public CenteredTitleListPreference(Context context) {
        this(context, null);
    }

    public CenteredTitleListPreference(Context context, AttributeSet attrs) {
        // Defaults to the theme's dialogPreferenceStyle, or the platform's when the theme lacks
        // it.
        this(context, attrs, resolveStyleAttr(context, R.attr.dialogPreferenceStyle, android.R.attr.dialogPreferenceStyle));
    }

    public CenteredTitleListPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public CenteredTitleListPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;

        // This shares the default style attribute and resource with super(), so both reads see the
        // same theme values.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CenteredTitleListPreference, defStyleAttr, defStyleRes);
        try {
            this.hasPositiveButton = a.getBoolean(R.styleable.CenteredTitleListPreference_ctListPositiveButton, false);
            this.hasNeutralButton = a.getBoolean(R.styleable.CenteredTitleListPreference_ctListNeutralButton, false);

            this.neutralText = a.getString(R.styleable.CenteredTitleListPreference_ctListNeutralText);
            this.defaultText = a.getString(R.styleable.CenteredTitleListPreference_ctListDefaultText);
            this.summaryText = a.getString(R.styleable.CenteredTitleListPreference_ctListSummaryText);
            
            // Only a visible preference is checked; the default minimum of 0 never hides it.
            if (isVisible()) {
                int minApi = a.getInt(R.styleable.CenteredTitleListPreference_ctListMinApi, 0);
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

    @Override
    public final void onClick() {
        if (this.context == null) return;

        // The result is -1 when the stored value is null or not among the entry values, and the
        // dialog then opens with no item checked.
        int selectedIdx = this.findIndexOfValue(this.getValue());
        
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);

        builder.setTitle(this.getTitle());
        builder.setCancelable(true);
        builder.setMessage(this.getDialogMessage());

        // The checked index refers to getEntries(), while findIndexOfValue() searches the entry
        // values, so both arrays must share one order.
        builder.setSingleChoiceItems(this.getEntries(), selectedIdx, new ListItemClickListener(this, 0));
        // The positive slot uses the platform "no" label with ContextMenuClickListener code 2, as
        // the other dialogs' cancel buttons do.
        builder.setPositiveButton(android.R.string.no, new ContextMenuClickListener(2));

        // Added only when enabled and the negative button text is non-empty; a null or empty label
        // leaves the button out.
        if (this.hasPositiveButton && this.getNegativeButtonText() != null && this.getNegativeButtonText().length() > 0) {
            ListItemClickListener positiveListener = new ListItemClickListener(this, 1);
            builder.setNegativeButton(this.getNegativeButtonText(), positiveListener);
        }

        if (this.hasNeutralButton && this.neutralText != null && this.neutralText.length() > 0) {
            ListItemClickListener neutralListener = new ListItemClickListener(this, 2);
            builder.setNeutralButton(this.neutralText, neutralListener);
        }
        
        AppUtils.setupDialogLayout(context, builder.create());
    }

    // Uses the theme attribute when it resolves, otherwise the platform default style.
    private static int resolveStyleAttr(Context context, int attrRes, int fallbackRes) {
        TypedValue tv = new TypedValue();
        Resources.Theme theme = context.getTheme();
        boolean success = theme.resolveAttribute(attrRes, tv, true);
        return (success && tv.resourceId != 0) ? attrRes : fallbackRes;
    }

}

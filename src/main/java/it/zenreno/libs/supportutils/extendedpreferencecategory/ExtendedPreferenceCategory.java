package it.zenreno.libs.supportutils.extendedpreferencecategory;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceViewHolder;
import androidx.appcompat.widget.TooltipCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import it.zenreno.appmanager.R;

/**
 * Preference category with an optional help button.
 */
public class ExtendedPreferenceCategory extends PreferenceCategory {

  public int helpTextResId;

  public final Context context;

  public CharSequence contentDescriptionPrefix, dialogTitle, dialogPrefix, dialogSuffix;

  /**
   * Preference category constructor.
   *
   * @param context the Context this is in
   */
  public ExtendedPreferenceCategory(final Context context) {

    this(context, null);
  }

  /**
   * Preference category constructor.
   *
   * @param context the Context this is in
   * @param attrs   the attributes of the XML tag that is inflating the preference
   */
  public ExtendedPreferenceCategory(final Context context,
                                    final AttributeSet attrs) {

    this(context, attrs, R.attr.extendedPreferenceCategoryStyle);
  }

  /**
   * Preference category constructor.
   *
   * @param context the Context this is in
   * @param attrs   the attributes of the XML tag that is inflating the preference
   * @param defStyle The default style to apply to this preference. If 0, no style will be applied
   */
  public ExtendedPreferenceCategory(final Context context,
                                    final AttributeSet attrs,
                                    final int defStyle) {

    this(context, attrs, defStyle, 0);
  }

  public ExtendedPreferenceCategory(final Context context,
                                    final AttributeSet attrs,
                                    final int defStyle,
                                    final int defStyleRes) {

    super(context, attrs, defStyle, defStyleRes);

    this.context = context;

    TypedArray styledAttrs = null;
    try {
      // The layout starts at one id and switches to another only when collapse is enabled below.
      setLayoutResource(R.layout.preference_category_extended);
      setEnabled(true);
      setSelectable(false);

      boolean isCollapseEnabled = false;
      // If reading attributes fails, the remaining fields keep their defaults (null or 0). The
      // outer finally still recycles.
      try {
        styledAttrs = context
          .obtainStyledAttributes(attrs, R.styleable.ExtendedPreferenceCategory, defStyle, defStyleRes);
        isCollapseEnabled = styledAttrs.getBoolean(R.styleable.ExtendedPreferenceCategory_extCategoryCollapseEnabled, isCollapseEnabled);
        if (isCollapseEnabled)
          setLayoutResource(R.layout.preference_category_extended_collapsed);

        CharSequence dialogTitleAttr = styledAttrs.getText(R.styleable.ExtendedPreferenceCategory_extCategoryDialogTitle);
        contentDescriptionPrefix = styledAttrs.getText(R.styleable.ExtendedPreferenceCategory_extCategoryContentDescriptionPrefix);
        dialogPrefix = styledAttrs.getText(R.styleable.ExtendedPreferenceCategory_extCategoryDialogPrefix);
        dialogSuffix = styledAttrs.getText(R.styleable.ExtendedPreferenceCategory_extCategoryDialogSuffix);
        // A missing or empty dialog title falls back to the title. Help clicks do nothing when both
        // are empty.
        if (dialogTitleAttr != null && dialogTitleAttr.length() > 0)
          dialogTitle = dialogTitleAttr;
        else
          dialogTitle = getTitle();

        // 0 means no help. The help button is then made INVISIBLE when bound.
        helpTextResId = styledAttrs.getResourceId(R.styleable.ExtendedPreferenceCategory_extCategoryHelpText, 0);
        // minSdk is read only when the category is visible. The default 0 always passes.
        if (isVisible()) {
          int minSdk = styledAttrs.getInt(R.styleable.ExtendedPreferenceCategory_extCategoryMinSdk, 0);
          setVisible(Build.VERSION.SDK_INT >= minSdk);
        }
      } catch (Exception ex) {
      }
    } finally {
      if (styledAttrs != null)
        styledAttrs.recycle();
    }
  }

  @Override
  public final void onBindViewHolder(final PreferenceViewHolder holder) {

    super.onBindViewHolder(holder);

    // context is final and assigned in the constructor, so it is null only if null was passed in.
    if (context == null)
      return;

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // The margin applies only when the icon sits two LinearLayouts deep and the outer one has
      // RecyclerView layout params.
      ImageView icon = (ImageView) holder.findViewById(android.R.id.icon);
      View iconContainer = null;
      ViewGroup.MarginLayoutParams marginLayoutParams = null;
      if (icon != null) {
        ViewParent parent = icon.getParent();
        if (parent instanceof LinearLayout) {
          parent = parent.getParent();
          if (parent instanceof LinearLayout) {
            iconContainer = (LinearLayout) parent;
            ViewGroup.LayoutParams params = iconContainer.getLayoutParams();
            if (params instanceof RecyclerView.LayoutParams) {
              marginLayoutParams = (RecyclerView.LayoutParams) params;
            }
          }
        }
      }

      /* Add top margin to non-first categories */
      PreferenceManager preferenceManager = getPreferenceManager();
      // String.valueOf turns a null title into "null", which is not empty.
      String title = String.valueOf(getTitle());
      if (preferenceManager != null &&
        !title.isEmpty() &&
        marginLayoutParams != null) {
        PreferenceGroup group = preferenceManager.getPreferenceScreen();
        if (group != null) {
          // Matching is by title, ignoring case, and index 0 is never matched. Any category whose
          // title reappears after the first item gets the margin, including the first category if
          // it shares a later title.
          for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            CharSequence preferenceTitle = preference.getTitle();
            if (i > 0 && preferenceTitle != null && preferenceTitle.toString().equalsIgnoreCase(title)) {
              // 10dp is converted with the context's density.
              marginLayoutParams.topMargin = AppUtils.dpToPx(10, context);
              iconContainer.setLayoutParams(marginLayoutParams);
              break;
            }
          }
        }
      }
    }

    TextView title = (TextView) holder.findViewById(android.R.id.title);
    if (title != null) {
      title.setContentDescription(getTitle());
    }

    ImageButton helpButton = (ImageButton) holder.findViewById(R.id.help_button);
    if (helpButton != null) {
      int helpResId = helpTextResId;
      if (helpResId != 0) {
        helpButton.setVisibility(View.VISIBLE);

        String contentDescription = String.valueOf(getTitle());
        // Example: prefix "Help for" and title "Units" give Help for "Units " with a space before
        // the closing quote.
        if (contentDescriptionPrefix != null && contentDescriptionPrefix.length() > 0)
            contentDescription = contentDescriptionPrefix + " \"" + getTitle() + " \"";
        helpButton.setContentDescription(contentDescription);
        TooltipCompat.setTooltipText(helpButton, contentDescription);
        helpButton.setOnClickListener(new HelpClickListener(this, helpResId));
      } else {
        // INVISIBLE keeps the button's space so titles stay aligned.
        helpButton.setVisibility(View.INVISIBLE);
      }
    }
  }
}

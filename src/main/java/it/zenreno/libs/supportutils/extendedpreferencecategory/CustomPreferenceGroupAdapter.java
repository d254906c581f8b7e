package it.zenreno.libs.supportutils.extendedpreferencecategory;

import android.os.Build;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceGroupAdapter;
import androidx.preference.PreferenceScreen;
import androidx.preference.PreferenceViewHolder;

public final class CustomPreferenceGroupAdapter extends PreferenceGroupAdapter {

  public boolean managementEnabled = false;

  public CustomPreferenceGroupAdapter(PreferenceScreen preferenceScreen) {
    super(preferenceScreen);
  }

  /**
   * The divider flags are set on every bind because holders are recycled. Position 0 always takes
   * the else branch, even for a category.
   */
  @Override
  public final void onBindViewHolder(PreferenceViewHolder holder, int position) {
    super.onBindViewHolder(holder, position);
    Preference preference = getItem(position);
    final boolean isNotFirst = position != 0;
    if (isNotFirst && preference instanceof PreferenceCategory) {
      /* Disable dividers for non first categories on API 21+ */
      holder.setDividerAllowedAbove(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP);
      holder.setDividerAllowedBelow(false);
    } else {
      /* First item and other preferences */
      holder.setDividerAllowedAbove(false);
      holder.setDividerAllowedBelow(true);
    }
  }

  /**
   * When management is on, calls setVisible so that isVisible() agrees with isEnabled(). It does
   * nothing when they already agree. super.onPreferenceChange runs in every case.
   */
  @Override
  public final void onPreferenceChange(Preference preference) {
    if (managementEnabled) {
      if (preference.isVisible() && !preference.isEnabled()) {
        preference.setVisible(false);
      } else if (!preference.isVisible() && preference.isEnabled()) {
        preference.setVisible(true);
      }
    }
    super.onPreferenceChange(preference);
  }
}

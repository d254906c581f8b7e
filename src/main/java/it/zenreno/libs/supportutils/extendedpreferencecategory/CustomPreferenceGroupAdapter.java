package it.zenreno.libs.supportutils.extendedpreferencecategory;

import android.os.Build;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceGroupAdapter;
import androidx.preference.PreferenceScreen;
import androidx.preference.PreferenceViewHolder;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Objects;

import common.AppConstants;

public final class CustomPreferenceGroupAdapter extends PreferenceGroupAdapter {

  public boolean managementEnabled = false;

  public CustomPreferenceGroupAdapter(PreferenceScreen preferenceScreen) {
    super(preferenceScreen);
    String.valueOf(preferenceScreen);
    int logLevel = AppConstants.logLevel;
  }

  /**
   * d and e are set on every bind because holders are recycled. Position 0 always takes the else
   * branch, even for a category.
   */
  @Override
  public final void onBindViewHolder(PreferenceViewHolder holder, int position) {
    super.onBindViewHolder(holder, position);
    Preference preference = getItem(position);
    final boolean isNotFirst = position != 0;
    if (isNotFirst && preference instanceof PreferenceCategory) {
      /* Disable dividers for non first categories on API 21+ */
      holder.d = Build.VERSION.SDK_INT >= 21 ? false : true;
      holder.e = false;
    } else {
      /* First item and other preferences */
      holder.d = false;
      holder.e = true;
    }
  }

  /**
   * When management is on, calls C so that B agrees with i(). It does nothing when they already
   * agree. super.h runs in every case.
   */
  @Override
  public final void h(Preference preference) {
    if (managementEnabled) {
      Objects.toString(preference);
      int logLevel = AppConstants.logLevel;
      if (preference.B && !preference.i()) {
        preference.C(false);
        preference.toString();
      } else if (!preference.B && preference.i()) {
        preference.C(true);
        preference.toString();
      }
    }
    super.h(preference);
  }

  /**
   * RecyclerView entry point. The cast relies on this adapter's holders being
   * PreferenceViewHolder.
   */
  @Override
  public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    onBindViewHolder((PreferenceViewHolder) holder, position);
  }
}

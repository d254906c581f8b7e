/*
 * Preference fragment that hands the list a CustomPreferenceGroupAdapter and forwards the
 * management flag to it; it adds no preferences itself.
 */
package it.zenreno.libs.supportutils.extendedpreferencecategory;

import android.os.Bundle;

import androidx.preference.PreferenceScreen;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

public class CustomPreferenceFragment extends PreferenceFragmentCompat {

  boolean enablePreferenceManagement = false;
  private CustomPreferenceGroupAdapter customPreferenceGroupAdapter;

  /**
   * Can be called before or after the adapter exists: the field keeps the value for a later
   * creation, and a current adapter is updated at once.
   */
  public void enablePreferenceManagement(boolean enablePreferenceManagement) {
    if (customPreferenceGroupAdapter != null)
      customPreferenceGroupAdapter.managementEnabled = enablePreferenceManagement;
    this.enablePreferenceManagement = enablePreferenceManagement;
  }

  @Override
  public RecyclerView.Adapter onCreateAdapter(PreferenceScreen preferenceScreen) {
    CustomPreferenceGroupAdapter preferenceGroupAdapter = new CustomPreferenceGroupAdapter(preferenceScreen);
    // Kept so that a later enablePreferenceManagement call reaches this adapter.
    customPreferenceGroupAdapter = preferenceGroupAdapter;
    preferenceGroupAdapter.managementEnabled = enablePreferenceManagement;
    return preferenceGroupAdapter;
  }

  @Override
  public void onCreatePreferences(Bundle bundle, String rootKey) {
  }
}

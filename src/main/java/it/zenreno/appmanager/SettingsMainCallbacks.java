/*
 * Lets one object be registered for a settings fragment as preference change listener, preference
 * click listener and activity-result callback. Each call is passed, together with the held
 * fragment, to the matching static handler on SettingsFragmentMain.
 */
package it.zenreno.appmanager;

import androidx.activity.result.ActivityResultCallback;
import androidx.preference.Preference;

public final class SettingsMainCallbacks implements ActivityResultCallback, Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    public final SettingsFragmentMain fragment;

    public SettingsMainCallbacks(SettingsFragmentMain fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        return SettingsFragmentMain.onPreferenceChange(fragment, preference, newValue);
    }

    @Override
    public void onActivityResult(Object obj) {
        // The cast assumes the launcher delivers a Boolean, as a permission request does. Any
        // other result type throws ClassCastException.
        SettingsFragmentMain.onPermissionResult(fragment, (Boolean) obj);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        return SettingsFragmentMain.onPreferenceClick(fragment, preference);
    }
}

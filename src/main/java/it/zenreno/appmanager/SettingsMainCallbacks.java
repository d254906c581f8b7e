package it.zenreno.appmanager;

import androidx.activity.result.ActivityResultCallback;
import androidx.preference.Preference;
import androidx.preference.o;
import androidx.preference.p_2;

import java.io.Serializable;

/**
 * Sends activity-result and preference callbacks to static handlers on SettingsFragmentMain, with
 * the fragment captured at construction.
 */
public final class SettingsMainCallbacks implements ActivityResultCallback, p_2, o {
    public final SettingsFragmentMain fragment;

    public SettingsMainCallbacks(SettingsFragmentMain fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean a(Preference preference, Serializable serializable) {
        return SettingsFragmentMain.onPreferenceChange(fragment, preference, serializable);
    }

    @Override
    public void onActivityResult(Object obj) {
        // The result is cast to Boolean, so register this only where the result is one.
        SettingsFragmentMain.onPermissionResult(fragment, (Boolean) obj);
    }

    @Override
    public boolean e(Preference preference) {
        return SettingsFragmentMain.onPreferenceClick(fragment, preference);
    }
}

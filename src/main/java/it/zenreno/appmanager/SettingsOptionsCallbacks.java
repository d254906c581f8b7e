/*
 * Lets one object serve a settings-options fragment as preference change listener, click listener
 * and activity-result callback, forwarding each event with the fragment to a static handler.
 * Preference events ignore kind. Activity results use kind to choose which file-manager result
 * handler runs, so a separate instance is needed per launcher.
 */
package it.zenreno.appmanager;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.preference.Preference;

public final class SettingsOptionsCallbacks implements ActivityResultCallback, Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    public final SettingsFragmentOptions fragment;

    public final int kind;

    public SettingsOptionsCallbacks(SettingsFragmentOptions fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object obj) {
        return SettingsFragmentOptions.onPreferenceChanged(fragment, preference, obj);
    }

    @Override
    public void onActivityResult(Object obj) {
        // Kind 0 is for the Android file manager launcher. Every other kind goes to the built-in
        // file manager handler. Both casts assume an ActivityResult.
        switch (kind) {
            case 0:
                SettingsFragmentOptions.onAndroidFileManagerResult(fragment, (ActivityResult) obj);
                break;
            default:
                SettingsFragmentOptions.onBuiltinFileManagerResult(fragment, (ActivityResult) obj);
                break;
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        return SettingsFragmentOptions.onPreferenceClicked(fragment, preference);
    }
}

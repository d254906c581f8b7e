package it.zenreno.appmanager;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.preference.Preference;

/**
 * onPreferenceChange casts target to SettingsFragmentMainSysbars and onActivityResult casts it to
 * AboutActivity. An instance built for the other role throws ClassCastException.
 */
public final class DelegateListener implements
        ActivityResultCallback, Preference.OnPreferenceChangeListener {
    public final Object target;

    public DelegateListener(Object target) {
        this.target = target;
    }

    @Override
    public boolean onPreferenceChange(Preference arg0, Object arg1) {
        return SettingsFragmentMainSysbars.handlePreferenceChange((SettingsFragmentMainSysbars) target, arg0, arg1);
    }

    @Override
    public void onActivityResult(Object arg0) {
        AboutActivity.onActivityResultReceived((AboutActivity) target, (ActivityResult) arg0);
    }
}

package it.zenreno.appmanager;

import androidx.preference.Preference;

import java.io.Serializable;

/**
 * a casts target to SettingsFragmentMainSysbars and b casts it to AboutActivity. An instance built
 * for the other role throws ClassCastException.
 */
public final class DelegateListener implements
        androidx.activity.result.b_2, androidx.preference.o {
    public final Object target;

    public DelegateListener(Object target) {
        this.target = target;
    }

    @Override
    public boolean a(Preference arg0, Serializable arg1) {
        return SettingsFragmentMainSysbars.handlePreferenceChange((SettingsFragmentMainSysbars) target, arg0, arg1);
    }

    @Override
    public void b(Object arg0) {
        AboutActivity.onActivityResultReceived((AboutActivity) target, (androidx.activity.result.a_2) arg0);
    }
}

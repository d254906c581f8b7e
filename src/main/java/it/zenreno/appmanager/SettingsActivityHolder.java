package it.zenreno.appmanager;

import androidx.fragment.app.FragmentManager;

/**
 * Holds one SettingsActivity reference, set once at construction. As the back-stack listener of
 * its fragment manager it hands every back-stack change to SettingsActivity.handleBackStackChanged.
 */
public final class SettingsActivityHolder implements FragmentManager.OnBackStackChangedListener {
    public final SettingsActivity activity;

    public SettingsActivityHolder(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBackStackChanged() {
        SettingsActivity.handleBackStackChanged(activity);
    }
}

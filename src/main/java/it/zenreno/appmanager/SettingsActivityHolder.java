package it.zenreno.appmanager;

/**
 * Holds one SettingsActivity reference, set once at construction.
 */
public final class SettingsActivityHolder {
    public final SettingsActivity activity;

    public SettingsActivityHolder(SettingsActivity activity) {
        this.activity = activity;
    }
}

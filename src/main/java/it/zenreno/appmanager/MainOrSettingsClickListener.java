/*
 * Sends a view click to MainActivity when kind is 0 and to SettingsActivity's toolbar navigation
 * handler for any other kind. No owner is stored, so both handlers work from the clicked view
 * alone.
 */
package it.zenreno.appmanager;

import android.view.View;

public final class MainOrSettingsClickListener implements View.OnClickListener {
    public final int kind;

    public MainOrSettingsClickListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: MainActivity.onSimpleViewClick(view); return;
            default: SettingsActivity.onToolbarNavigationClick(view);
        }
    }
}

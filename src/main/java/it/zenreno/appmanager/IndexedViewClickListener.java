/*
 * Maps a view click to one of four static handlers by kind, casting the owner to a boolean array,
 * AboutActivity, DrawerLayout or SettingsActivity in that order. Every kind other than 0 to 2 goes
 * to the SettingsActivity handler.
 */
package it.zenreno.appmanager;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

public final class IndexedViewClickListener implements View.OnClickListener {
    public final int kind;
    public final Object owner;

    public IndexedViewClickListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View arg0) {
        switch (kind) {
            case 0: CustomUtils.importApkFilesAsyncTask.onSelectAllClick((boolean[]) owner, arg0); return;
            case 1: AboutActivity.onAboutViewClick((AboutActivity) owner, arg0); return;
            case 2: MainActivity.onDrawerToggleClick((DrawerLayout) owner, arg0); return;
            default: SettingsActivity.onResetAllClick((SettingsActivity) owner, arg0);
        }
    }
}

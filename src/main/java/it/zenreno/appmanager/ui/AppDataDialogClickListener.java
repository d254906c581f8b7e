/*
 * Routes a dialog button press to one of two static handlers in DisplayContextMenu, chosen by
 * which constructor built the listener. The options-record constructor sets mode 0 and sends
 * clicks to onOptionsDialogClick. The view constructor sets mode 1 and sends them to
 * onMainDialogClick. Both pass the app data, activity, dialog and pressed index through unchanged.
 */
package it.zenreno.appmanager.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import it.zenreno.appmanager.model.CustomAppDataModel;

public final class AppDataDialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final CustomAppDataModel appData;
    /**
     * Holds either the ListOptionsRecord or the View, and onClick casts it back according to mode.
     */
    public final Object target;
    public final Activity activity;

    public AppDataDialogClickListener(DisplayContextMenu.ListOptionsRecord options, CustomAppDataModel appData, Activity activity) {
        this.mode = 0;
        this.target = options;
        this.appData = appData;
        this.activity = activity;
    }

    public AppDataDialogClickListener(CustomAppDataModel appData, Activity activity, View view) {
        this.mode = 1;
        this.appData = appData;
        this.activity = activity;
        this.target = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                DisplayContextMenu.onOptionsDialogClick(
                    (DisplayContextMenu.ListOptionsRecord) target, appData, activity, dialog, which);
                break;
            case 1:
            default:
                DisplayContextMenu.onMainDialogClick(appData, activity, (View) target, dialog, which);
                break;
        }
    }
}

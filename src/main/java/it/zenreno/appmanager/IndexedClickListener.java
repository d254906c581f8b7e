/*
 * Turns one int chosen at construction into one dialog button action, so one listener class can
 * serve dialogs whose handlers live in CustomUtils, SettingsActivity and UpdateAppClass. Each
 * click passes the dialog and the clicked button index unchanged to that static handler.
 */
package it.zenreno.appmanager;

import android.content.DialogInterface;

/**
 * Dispatches dialog clicks by kind to static handlers and keeps no state. Kinds 0 to 10 are mapped;
 * any other value does nothing.
 */
public final class IndexedClickListener implements DialogInterface.OnClickListener {
    public final int kind;

    public IndexedClickListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface arg0, int arg1) {
        // The kind cannot change after construction, so each instance routes to one handler for
        // its whole life; a different handler needs a new instance.
        switch (kind) {
            case 0: CustomUtils.importApkFilesAsyncTask.onDialogOkClick(arg0, arg1); return;
            case 1: CustomUtils.importApkFilesAsyncTask.onDialogDismissClick(arg0, arg1); return;
            case 2: CustomUtils.importApkFilesAsyncTask.cancelPreExecuteTask(arg0, arg1); return;
            case 3: CustomUtils.onImportPathDialogCancel(arg0, arg1); return;
            case 4: CustomUtils.onShortcutDialogCancel(arg0, arg1); return;
            case 5: SettingsActivity.onResetCancel(arg0, arg1); return;
            case 6: UpdateAppClass.onMessageOkClicked(arg0, arg1); return;
            case 7: UpdateAppClass.onManualOpenClicked(arg0, arg1); return;
            case 8: UpdateAppClass.confirmDownload(arg0, arg1); return;
            case 9: UpdateAppClass.onHtmlMessageCancelClicked(arg0, arg1); return;
            case 10: UpdateAppClass.onManualOpenHtmlClicked(arg0, arg1); return;
        }
    }
}

/*
 * Routes a dialog's cancel event by kind: kind 0 goes to the download task's progress-cancel
 * handler, and any other kind goes to the install activity's dismiss-and-refresh.
 */
package it.zenreno.appmanager;

import android.content.DialogInterface;

public final class CancelDialogListener implements DialogInterface.OnCancelListener {
    public final Object target;
    public final int kind;

    public CancelDialogListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onCancel(DialogInterface obj) {
        // target must match the type that kind expects, or the cast throws ClassCastException.
        switch (kind) {
            case 0:
                UpdateAppClass.DownloadAppFile.onCancelProgress((UpdateAppClass.DownloadAppFile) this.target, obj);
                break;
            default:
                ((InstallPackageActivity) this.target).dismissAndRefresh(obj);
                break;
        }
    }
}

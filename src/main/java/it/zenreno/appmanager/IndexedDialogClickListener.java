/*
 * Routes a dialog click to one of seven handlers chosen by kind, casting the owner to the type
 * that handler expects. The owner passed at construction must therefore match the kind, or the
 * click throws ClassCastException.
 */
package it.zenreno.appmanager;

import android.app.Activity;
import android.content.DialogInterface;

public final class IndexedDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object owner;

    public IndexedDialogClickListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface arg0, int arg1) {
        switch (kind) {
            case 0: CustomUtils.performInstallApkFilesAsyncTask.cancelUpdateTaskFromDialog((CustomUtils.performInstallApkFilesAsyncTask) owner, arg0, arg1); return;
            case 1: UpdateAppClass.DownloadAppFile.onCancelButton((UpdateAppClass.DownloadAppFile) owner, arg0, arg1); return;
            case 2: CustomUtils.openApkExportSettings((Activity) owner, arg0, arg1); return;
            case 3: CustomUtils.performPackageAsyncTask.cancelUpdateTaskFromDialog((CustomUtils.performPackageAsyncTask) owner, arg0, arg1); return;
            case 4: ((InstallPackageActivity) owner).cancelAndRefresh(arg0, arg1); return;
            // Kind 5 carries a boolean array as owner; the handler gets the same array instance
            // the creator holds, so changes made to it are seen by both.
            case 5: MainActivity.onMultiChoiceButtonClick((boolean[]) owner, arg0, arg1); return;
            // Every kind outside 0 to 5, negative values included, ends here and casts owner to
            // SettingsActivity.
            default: SettingsActivity.onResetConfirmed((SettingsActivity) owner, arg0, arg1);
        }
    }
}

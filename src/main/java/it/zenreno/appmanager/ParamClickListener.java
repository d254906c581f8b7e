/*
 * Dialog button listener that carries two objects. Kind 0 passes the import task and a boolean
 * array, kind 1 calls an InstallPackageActivity method with an Activity, and any other kind passes
 * a MainActivity and a boolean array.
 */
package it.zenreno.appmanager;

import android.app.Activity;
import android.content.DialogInterface;

public final class ParamClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object owner;
    public final Object extra;

    public ParamClickListener(Object owner, int kind, Object extra) {
        this.kind = kind;
        this.owner = owner;
        this.extra = extra;
    }

    @Override
    public final void onClick(DialogInterface arg0, int arg1) {
        switch (kind) {
            case 0: CustomUtils.importApkFilesAsyncTask.onPositiveButtonClick((CustomUtils.importApkFilesAsyncTask) owner, (boolean[]) extra, arg0, arg1); return;
            case 1: ((InstallPackageActivity) owner).runPackageAndRefresh((Activity) extra, arg0, arg1); return;
            default: MainActivity.onMultiChoiceConfirm((MainActivity) owner, (boolean[]) extra, arg0, arg1);
        }
    }
}

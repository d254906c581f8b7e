/*
 * Forwards each multi-choice toggle, with the item index and its new checked state, to the
 * import-task handler when kind is 0 and to MainActivity otherwise. Both handlers get the checked
 * array given at construction.
 */
package it.zenreno.appmanager;

import android.content.DialogInterface;

public final class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    public final int kind;
    public final boolean[] checked;

    public MultiChoiceListener(boolean[] checked, int kind) {
        this.kind = kind;
        this.checked = checked;
    }

    @Override
    public final void onClick(DialogInterface arg0, int arg1, boolean arg2) {
        switch (kind) {
            case 0: CustomUtils.importApkFilesAsyncTask.onMultiChoiceClick(checked, arg0, arg1, arg2); return;
            default: MainActivity.onMultiChoiceItemClick(checked, arg0, arg1, arg2);
        }
    }
}

/*
 * Forwards a dialog press to DisplayContextMenu's main-dialog dismiss handler for mode 0, or to
 * its options-dialog dismiss handler for mode 1.
 */
package it.zenreno.appmanager.ui;

import android.content.DialogInterface;

public final class ContextMenuClickListener implements DialogInterface.OnClickListener {
    public final int mode;

    public ContextMenuClickListener(int mode) {
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any other mode ignores the press.
        if (mode == 0) {
            DisplayContextMenu.onMainDialogDismiss(dialog, which);
        } else if (mode == 1) {
            DisplayContextMenu.onOptionsDialogDismiss(dialog, which);
        }
    }
}

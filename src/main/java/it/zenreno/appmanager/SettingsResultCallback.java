/*
 * Passes an activity result to SettingsFragmentMain after casting it to ActivityResult. Kind 1
 * goes to the open-file handler, and every other kind, 0 included, goes to the save-file handler.
 */
package it.zenreno.appmanager;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

public final class SettingsResultCallback implements ActivityResultCallback {
    public final int kind;

    public SettingsResultCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public void onActivityResult(Object obj) {
        ActivityResult result = (ActivityResult) obj;
        switch (kind) {
            case 1: SettingsFragmentMain.onOpenFileResult(result); return;
            default: SettingsFragmentMain.onSaveFileResult(result);
        }
    }
}

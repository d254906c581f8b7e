package it.zenreno.appmanager;

/**
 * Kind 1 handles an open-file result. Every other value, including 0, handles the save-file
 * result.
 */
public final class SettingsResultCallback implements androidx.activity.result.b_2 {
    public final int kind;

    public SettingsResultCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public void b(Object arg0) {
        androidx.activity.result.a_2 result = (androidx.activity.result.a_2) arg0;
        switch (kind) {
            case 1: SettingsFragmentMain.onOpenFileResult(result); return;
            default: SettingsFragmentMain.onSaveFileResult(result);
        }
    }
}

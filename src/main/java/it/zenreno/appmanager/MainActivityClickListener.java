/*
 * Binds a MainActivity to a numbered view-click action. Kinds 0 to 8 each call their own static
 * MainActivity handler, and any other number calls the default one. The listener keeps a reference
 * to the activity for as long as it exists.
 */
package it.zenreno.appmanager;

import android.view.View;

public final class MainActivityClickListener implements View.OnClickListener {
    public final int kind;
    public final MainActivity activity;

    /**
     * The activity comes first and the kind second, the reverse of the IndexedDialogClickListener
     * and IndexedViewClickListener constructors.
     */
    public MainActivityClickListener(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View arg0) {
        switch (kind) {
            case 0: MainActivity.onViewClickKind0(activity, arg0); return;
            case 1: MainActivity.onViewClickKind1(activity, arg0); return;
            case 2: MainActivity.onViewClickKind2(activity, arg0); return;
            case 3: MainActivity.onViewClickKind3(activity, arg0); return;
            case 4: MainActivity.onViewClickKind4(activity, arg0); return;
            case 5: MainActivity.onViewClickKind5(activity, arg0); return;
            case 6: MainActivity.onViewClickKind6(activity, arg0); return;
            case 7: MainActivity.onViewClickKind7(activity, arg0); return;
            case 8: MainActivity.onViewClickKind8(activity, arg0); return;
            default: MainActivity.onViewClickDefaultKind(activity, arg0);
        }
    }
}

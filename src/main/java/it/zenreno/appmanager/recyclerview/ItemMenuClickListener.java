/*
 * Runs one of several actions on click, chosen by an integer code fixed at construction, so one
 * listener class serves several menu entries. Codes 0 to 3 treat model as a CustomAppDataModel and
 * payload as an Activity, and pass them with the clicked view to static MainRecyclerViewHolder
 * helpers. Any other code treats model as a Context and payload as the message text shown in a
 * dialog.
 */
package it.zenreno.appmanager.recyclerview;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import it.zenreno.appmanager.R;
import it.zenreno.appmanager.model.CustomAppDataModel;

import dialog.DialogHelper;

public final class ItemMenuClickListener implements View.OnClickListener {
    /**
     * Picks the branch in onClick and so also decides how model and payload are cast.
     */
    public final int actionType;
    public final Object model;
    public final Object payload;

    public ItemMenuClickListener(Object model, int actionType, Object payload) {
        this.actionType = actionType;
        this.model = model;
        this.payload = payload;
    }

    @Override
    public final void onClick(View v) {
        switch (actionType) {
            case 0:
                MainRecyclerViewHolder.copyDataDirToClipboard((CustomAppDataModel) model, (Activity) payload, v);
                return;
            case 1:
                MainRecyclerViewHolder.copyApkDirToClipboard((CustomAppDataModel) model, (Activity) payload, v);
                return;
            case 2:
                MainRecyclerViewHolder.copyLibDirToClipboard((CustomAppDataModel) model, (Activity) payload, v);
                return;
            case 3:
                MainRecyclerViewHolder.onContextMenuRequested((CustomAppDataModel) model, (Activity) payload, v);
                return;
            default:
                // The roles flip on this path: model must be a Context and payload a String, or
                // the casts throw ClassCastException.
                Context ctx = (Context) model;
                (new DialogHelper()).showDialog(ctx, ctx.getString(R.string.message_title), (String) payload);
        }
    }
}

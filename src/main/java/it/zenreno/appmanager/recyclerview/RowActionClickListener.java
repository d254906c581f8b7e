/*
 * Sends a row click to one of several handlers chosen by an integer code fixed at construction.
 * Codes 0 to 7 are item-row actions: data is a CustomAppDataModel, host an Activity and holder a
 * MainRecyclerItemViewHolder.ItemViewHolder, and each code calls its own static
 * MainRecyclerViewHolder handler with these and the clicked view. Any other code is the
 * AboutActivity path, where data, host and holder must all be TableRow objects passed to
 * AboutActivity.onTableRowClick. host is typed as KeyEvent.Callback because both Activity and View
 * implement it, so one field can hold either.
 */
package it.zenreno.appmanager.recyclerview;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TableRow;

import it.zenreno.appmanager.AboutActivity;
import it.zenreno.appmanager.model.CustomAppDataModel;

public final class RowActionClickListener implements View.OnClickListener {
    public final int actionType;
    public final Object data;
    public final KeyEvent.Callback host;
    public final Object holder;

    /**
     * Argument order differs from field order: actionType comes last here.
     */
    public RowActionClickListener(Object data, KeyEvent.Callback host, Object holder, int actionType) {
        this.actionType = actionType;
        this.data = data;
        this.host = host;
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        switch (actionType) {
            case 0:
                // The holder is cast before the handler runs, so a holder of another type throws
                // ClassCastException before any action.
                MainRecyclerItemViewHolder.ItemViewHolder itemViewHolder = (MainRecyclerItemViewHolder.ItemViewHolder) holder;
                MainRecyclerViewHolder.onTextViewOneClick((CustomAppDataModel) data, (Activity) host, itemViewHolder, v);
                return;
            case 1:
                itemViewHolder = (MainRecyclerItemViewHolder.ItemViewHolder) holder;
                MainRecyclerViewHolder.onTextViewTwoClick((CustomAppDataModel) data, (Activity) host, itemViewHolder, v);
                return;
            case 2:
                itemViewHolder = (MainRecyclerItemViewHolder.ItemViewHolder) holder;
                // Code 2 goes to the size handler, so codes do not follow the numbering in the
                // handler names.
                MainRecyclerViewHolder.onAppSizeClick((CustomAppDataModel) data, (Activity) host, itemViewHolder, v);
                return;
            case 3:
                itemViewHolder = (MainRecyclerItemViewHolder.ItemViewHolder) holder;
                MainRecyclerViewHolder.onTextViewThreeClick((CustomAppDataModel) data, (Activity) host, itemViewHolder, v);
                return;
            case 4:
                itemViewHolder = (MainRecyclerItemViewHolder.ItemViewHolder) holder;
                MainRecyclerViewHolder.onTextViewFourClick((CustomAppDataModel) data, (Activity) host, itemViewHolder, v);
                return;
            case 5:
                itemViewHolder = (MainRecyclerItemViewHolder.ItemViewHolder) holder;
                MainRecyclerViewHolder.onTextViewFiveClick((CustomAppDataModel) data, (Activity) host, itemViewHolder, v);
                return;
            case 6:
                itemViewHolder = (MainRecyclerItemViewHolder.ItemViewHolder) holder;
                // Codes 6 and 7 reach handlers named for a column and extra info rather than a
                // numbered text view.
                MainRecyclerViewHolder.onFourthColumnClick((CustomAppDataModel) data, (Activity) host, itemViewHolder, v);
                return;
            case 7:
                itemViewHolder = (MainRecyclerItemViewHolder.ItemViewHolder) holder;
                MainRecyclerViewHolder.onAdditionalInfoClick((CustomAppDataModel) data, (Activity) host, itemViewHolder, v);
                return;
            default:
                // Catch-all for any code outside 0 to 7, negatives included, so a wrong code
                // passed with item-row arguments fails on these TableRow casts.
                TableRow tableRow = (TableRow) holder;
                AboutActivity.onTableRowClick((TableRow) data, (TableRow) host, tableRow, v);
                return;
        }
    }
}

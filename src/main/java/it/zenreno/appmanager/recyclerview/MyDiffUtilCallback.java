/*
 * Gives DiffUtil item and content tests for lists of CustomAppDataModel in two forms: an instance
 * Callback over a fixed old and new list, and a shared static ItemCallback for DiffUtil's
 * item-level API. The instance form compares by reference for both identity and content, so an
 * item counts as kept only when the same object sits in both lists; a rebuilt object for the same
 * app shows up as a removal plus an insertion. The static form uses reference identity for
 * sameness and equals() for contents. List sizes and payload requests are logged through MyDebug.
 */
package it.zenreno.appmanager.recyclerview;

import androidx.recyclerview.widget.DiffUtil;

import it.zenreno.appmanager.MyDebug;
import it.zenreno.appmanager.model.CustomAppDataModel;

import java.util.ArrayList;

public class MyDiffUtilCallback extends DiffUtil.Callback {

    private final ArrayList<CustomAppDataModel> oldItems;
    private final ArrayList<CustomAppDataModel> newItems;

    public MyDiffUtilCallback(ArrayList<CustomAppDataModel> oldList, ArrayList<CustomAppDataModel> newList) {
        this.oldItems = oldList;
        this.newItems = newList;
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Reference identity: a new model object for the same app is a different item.
        return oldItems.get(oldItemPosition) == newItems.get(newItemPosition);
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        CustomAppDataModel oldItem = oldItems.get(oldItemPosition);
        CustomAppDataModel newItem = newItems.get(newItemPosition);
        // DiffUtil asks this only after areItemsTheSame returned true, which already needs the
        // same object, so here it always yields true.
        return oldItem == newItem;
    }

    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        MyDebug.Log_d("___getChangePayload___", oldItemPosition + " -> " + newItemPosition);
        // Null means no partial payload, so a changed item is rebound in full.
        return null;
    }

    @Override
    public int getNewListSize() {
        MyDebug.Log_d("___getNewListSize___", String.valueOf(newItems.size()));
        return newItems.size();
    }

    @Override
    public int getOldListSize() {
        MyDebug.Log_d("___getOldListSize___", String.valueOf(oldItems.size()));
        return oldItems.size();
    }

    public static final DiffUtil.ItemCallback<CustomAppDataModel> DIFF_CALLBACK = new DiffUtil.ItemCallback<CustomAppDataModel>() {

        @Override
        public boolean areItemsTheSame(CustomAppDataModel oldItem, CustomAppDataModel newItem) {
            MyDebug.Log_d("___areItemsTheSame___", oldItem.getAppName() + " -> " + newItem.getAppName());
            // Same reference test as the instance form; only the contents test differs.
            return oldItem == newItem;
        }

        @Override
        public boolean areContentsTheSame(CustomAppDataModel oldItem, CustomAppDataModel newItem) {
            MyDebug.Log_d("___areContentsTheSame___", oldItem.getAppName() + " -> " + newItem.getAppName());
            // Content equality comes from CustomAppDataModel.equals, so fields it ignores never
            // mark an item as changed.
            return oldItem.equals(newItem);
        }

    };

}

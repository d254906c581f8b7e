package it.zenreno.libs.supportutils.otherpreferences;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Reorders the rows of a CheckboxAdapter by dragging them up or down after a long press. Rows are
 * not swiped.
 */
public final class ItemTouchCallback extends ItemTouchHelper.SimpleCallback {

    public ItemTouchCallback() {
        super(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        if (!(recyclerView.getAdapter() instanceof CheckboxAdapter)) {
            return false;
        }
        int fromPosition = viewHolder.getBindingAdapterPosition();
        int toPosition = target.getBindingAdapterPosition();
        if (fromPosition == RecyclerView.NO_POSITION || toPosition == RecyclerView.NO_POSITION) {
            return false;
        }
        ((CheckboxAdapter) recyclerView.getAdapter()).moveItem(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        // No swipe direction is enabled, so rows are never swiped.
    }
}

package it.zenreno.libs.supportutils.otherpreferences;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.checkbox.MaterialCheckBox;

import java.util.ArrayList;

/**
 * Rows of CenteredTitleMultiSelectRecyclerListPreference's dialog: one check box per entry, in the
 * order of the stored value. The value is a string of "index:flag" pairs, e.g. "2:1,0:0,1:1" shows
 * entry 2 (ticked), entry 0, entry 1 (ticked). Pairs that name no entry, or an entry again, are
 * skipped; entries the value does not name come last, unticked. Rows are reordered by dragging
 * (ItemTouchCallback).
 */
public final class CheckboxAdapter extends RecyclerView.Adapter<CheckboxAdapter.CheckboxViewHolder> {

    public final Context context;
    public final CharSequence[] entries;
    /** Entry index of each row, in display order. */
    public final ArrayList<Integer> order = new ArrayList<>();
    /** Tick of each row, in display order. */
    public final ArrayList<Boolean> checked = new ArrayList<>();

    public CheckboxAdapter(Context context, String encodedValue, CharSequence[] entries) {
        this.context = context;
        this.entries = entries != null ? entries : new CharSequence[0];
        if (encodedValue != null && !encodedValue.isEmpty()) {
            for (String pair : encodedValue.split(",")) {
                String[] parts = pair.trim().split(":");
                if (parts.length != 2) continue;
                try {
                    int index = Integer.parseInt(parts[0].trim());
                    if (index >= 0 && index < this.entries.length && !order.contains(index)) {
                        order.add(index);
                        checked.add("1".equals(parts[1].trim()));
                    }
                } catch (NumberFormatException ignored) {
                }
            }
        }
        for (int index = 0; index < this.entries.length; index++) {
            if (!order.contains(index)) {
                order.add(index);
                checked.add(false);
            }
        }
    }

    /**
     * The rows as "index:flag" pairs in display order, flag 1 for a ticked row.
     */
    public String getEncodedValue() {
        StringBuilder result = new StringBuilder();
        for (int position = 0; position < order.size(); position++) {
            if (position > 0) {
                result.append(",");
            }
            result.append(order.get(position));
            result.append(":");
            result.append(checked.get(position) ? 1 : 0);
        }
        return result.toString();
    }

    /**
     * Moves the row at fromPosition to toPosition, shifting the rows between.
     */
    public void moveItem(int fromPosition, int toPosition) {
        if (fromPosition < 0 || toPosition < 0 || fromPosition >= order.size() || toPosition >= order.size()
                || fromPosition == toPosition) {
            return;
        }
        order.add(toPosition, order.remove(fromPosition));
        checked.add(toPosition, checked.remove(fromPosition));
        notifyItemMoved(fromPosition, toPosition);
    }

    @NonNull
    @Override
    public CheckboxViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        MaterialCheckBox checkBox = new MaterialCheckBox(parent.getContext());
        checkBox.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int padding = Math.round(12 * parent.getResources().getDisplayMetrics().density);
        checkBox.setPadding(padding, padding / 2, padding, padding / 2);
        return new CheckboxViewHolder(checkBox);
    }

    @Override
    public void onBindViewHolder(@NonNull CheckboxViewHolder holder, int position) {
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setText(entries[order.get(position)]);
        holder.checkBox.setChecked(checked.get(position));
        holder.checkBox.setOnCheckedChangeListener((button, isChecked) -> {
            int adapterPosition = holder.getBindingAdapterPosition();
            if (adapterPosition != RecyclerView.NO_POSITION) {
                checked.set(adapterPosition, isChecked);
            }
        });
    }

    @Override
    public int getItemCount() {
        return order.size();
    }

    public static final class CheckboxViewHolder extends RecyclerView.ViewHolder {
        public final MaterialCheckBox checkBox;

        public CheckboxViewHolder(MaterialCheckBox checkBox) {
            super(checkBox);
            this.checkBox = checkBox;
        }
    }
}

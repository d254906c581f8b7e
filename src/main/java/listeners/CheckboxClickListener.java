package listeners;

import android.view.View;

import it.zenreno.appmanager.recyclerview.MainRecyclerItemViewHolder;
import it.zenreno.appmanager.recyclerview.MainRecyclerViewHolder;
import it.zenreno.libs.supportutils.preferenceslider.SliderPreference;

/**
 * Click on the checkbox of a main-list row (kind 5): target is the row's ItemViewHolder, whose
 * model follows the box. Kind 8: the reset button of a SliderPreference (target) restores its
 * default value.
 */
public final class CheckboxClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public CheckboxClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 8:
                SliderPreference preference = (SliderPreference) target;
                preference.setSliderValue(preference.defaultValue);
                return;
            case 5:
            default:
                MainRecyclerViewHolder.onCheckboxClick((MainRecyclerItemViewHolder.ItemViewHolder) target, view);
        }
    }
}

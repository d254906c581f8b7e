/*
 * Click listener bound to one k_2 value. Kind 0 sends the held value and the clicked View to
 * Utils.onPrimaryClick, and any other kind sends them to Utils.onSecondaryClick.
 */
package it.zenreno.appmanager;

import V0.k_2;

import android.view.View;

public final class ViewActionListener implements View.OnClickListener {
    public final k_2 view;
    public final int kind;

    public ViewActionListener(k_2 view, int kind) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                // The parameter view shadows the field, so this.view is the held k_2 and view is
                // the clicked View.
                Utils.onPrimaryClick(this.view, view);
                break;
            default:
                Utils.onSecondaryClick(this.view, view);
                break;
        }
    }
}

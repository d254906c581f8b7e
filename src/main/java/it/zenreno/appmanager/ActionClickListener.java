package it.zenreno.appmanager;

import android.view.KeyEvent;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

/**
 * Click listener of the settings toolbar's home button. kind picks the handler and decides how
 * callback and extra are cast.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final KeyEvent.Callback callback;

    public final int kind;

    public final Object extra;

    public ActionClickListener(KeyEvent.Callback callback, Object extraObject, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.extra = extraObject;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            // Kind 0 needs a SettingsActivity callback and a DrawerLayout extra, or the casts
            // throw. Any other kind does nothing.
            case 0:
                SettingsActivity.onToolbarHomeClick((SettingsActivity) callback,
                        (DrawerLayout) extra, view);
                break;
        }
    }
}

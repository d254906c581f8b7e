package it.zenreno.appmanager;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

/**
 * One click listener for two actions. kind picks the handler and decides how callback and extra
 * are cast.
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
            // Kind 0 needs a SettingsActivity callback and a DrawerLayout extra. Any other kind
            // needs a View and a Context, or the casts throw.
            case 0:
                SettingsActivity.onToolbarHomeClick((SettingsActivity) callback,
                        (DrawerLayout) extra, view);
                break;
            default:
                Utils.onViewClick((View) callback, (Context) extra, view);
                break;
        }
    }
}

package it.zenreno.appmanager;

import android.view.MenuItem;

import androidx.lifecycle.B_2;

import java.util.ArrayList;

import l.x1_2;

/**
 * b expects an ArrayList and forwards it. A menu click returns MainActivity's handled flag
 * unchanged.
 */
public final class MainActivityCallbacks implements B_2, x1_2 {
    public final MainActivity activity;

    public MainActivityCallbacks(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void b(Object arg0) {
        MainActivity.onItemsListChanged(activity, (ArrayList) arg0);
    }

    @Override
    public boolean onMenuItemClick(MenuItem arg0) {
        return MainActivity.onToolbarMenuItemClick(activity, arg0);
    }
}

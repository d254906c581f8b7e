package it.zenreno.appmanager;

import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;

import java.util.ArrayList;

/**
 * onChanged expects an ArrayList and forwards it. A menu click returns MainActivity's handled flag
 * unchanged.
 */
public final class MainActivityCallbacks implements Observer, Toolbar.OnMenuItemClickListener {
    public final MainActivity activity;

    public MainActivityCallbacks(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(Object arg0) {
        MainActivity.onItemsListChanged(activity, (ArrayList) arg0);
    }

    @Override
    public boolean onMenuItemClick(MenuItem arg0) {
        return MainActivity.onToolbarMenuItemClick(activity, arg0);
    }
}

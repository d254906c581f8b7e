/*
 * Forwards toolbar menu-item clicks, together with the stored activity, to
 * CreateMaterialSearchBar.onMenuItemClickBridge and returns its result.
 */
package it.zenreno.appmanager.ui;

import android.app.Activity;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

public final class SearchBarMenuItemListener implements Toolbar.OnMenuItemClickListener {
    public final Object searchBar;
    public final Activity activity;

    public SearchBarMenuItemListener(Object searchBar, Activity activity) {
        this.searchBar = searchBar;
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // searchBar is kept as Object but must be a CreateMaterialSearchBar, or this cast throws.
        return CreateMaterialSearchBar.onMenuItemClickBridge((CreateMaterialSearchBar)searchBar, activity, menuItem);
    }
}

/*
 * Binds a click on a search suggestion to CreateMaterialSearchBar, handing over the bar, the
 * suggestion and the clicked view.
 */
package it.zenreno.appmanager.ui;

import android.view.View;

public final class SuggestionClickListener implements View.OnClickListener {
    public final CreateMaterialSearchBar searchBar;
    public final CreateMaterialSearchBar.SuggestionItem suggestion;
    public final int mode;

    public SuggestionClickListener(CreateMaterialSearchBar searchBar, CreateMaterialSearchBar.SuggestionItem suggestion, int mode) {
        this.searchBar = searchBar;
        this.suggestion = suggestion;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        // Mode 0 goes to the text-click handler; every other mode goes to the row-click handler.
        if (this.mode == 0) {
            CreateMaterialSearchBar.onSuggestionTextClickBridge(searchBar, suggestion, view);
        } else {
            CreateMaterialSearchBar.onSuggestionRowClickBridge(searchBar, suggestion, view);
        }
    }
}

/*
 * Lets one listener class serve the close, search, help and confirm buttons of a
 * CreateMaterialSideSheet. The mode picked at construction decides which static handler receives
 * the sheet and the clicked view.
 */
package it.zenreno.appmanager.ui;

import android.view.View;

public final class SideSheetClickListener implements View.OnClickListener {
    public final CreateMaterialSideSheet sideSheet;
    public final int mode;

    public SideSheetClickListener(CreateMaterialSideSheet sheet, int mode) {
        this.sideSheet = sheet;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 0:
                CreateMaterialSideSheet.handleCloseClick(sideSheet, view);
                break;
            case 1:
                CreateMaterialSideSheet.handleSearchClick(sideSheet, view);
                break;
            case 2:
                CreateMaterialSideSheet.handleHelpClick(sideSheet, view);
                break;
            // Mode 3 and any unlisted value fall through to the confirm handler.
            case 3:
            default:
                CreateMaterialSideSheet.handleConfirmClick(sideSheet, view);
                break;
        }
    }
}

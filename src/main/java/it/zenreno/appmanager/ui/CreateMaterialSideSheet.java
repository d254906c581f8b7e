/*
 * Builds and drives a Material side sheet where the user picks the app list's sort, filter and two
 * hide toggles, and saves changed choices to preferences. createSideSheetDialog must run first: it
 * inflates the layout, places the sheet at the preferred edge, checks each control from stored
 * preferences and records those states as defaults. Confirming, or any change when one-touch mode
 * is set, compares each control with its default, writes only values that differ and asks the
 * listener to run a search once something changed. The close, search and help buttons hide the
 * sheet and forward to the listener; open, close and dismiss wrap the dialog calls and swallow
 * their exceptions.
 */
package it.zenreno.appmanager.ui;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.appcompat.widget.TooltipCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.sidesheet.SideSheetDialog;

import buttonlisteners.OnButtonCheckedListener;
import buttonlisteners.OnCheckedChangeListener;

import it.zenreno.appmanager.MyDebug;
import it.zenreno.appmanager.R;
import it.zenreno.appmanager.SettingsUtils;
import it.zenreno.appmanager.Utils;
import it.zenreno.appmanager.recyclerview.MainRecyclerSortArray;
import it.zenreno.libs.supportutils.materialviews.AlternateMaterialButton;
import it.zenreno.libs.supportutils.materialviews.AlternateMaterialButtonToggleGroup;

public class CreateMaterialSideSheet {
    /**
     * Callbacks to the host; onExecuteMenuSelected receives the view id of the checked sort button
     * in one-touch mode.
     */
    public interface OnActivityPickerListener {
        void onExecuteSearch();
        void onShowHelpDialog();
        void onExecuteMenuSelected(int page);
    }

    /**
     * Control states read when the sheet is built; -1 means not read yet. Confirming compares
     * against these so that only changed values are written to preferences.
     */
    private int sidesheetDefaultSortPosition = -1;
    private int sidesheetDefaultFilterPosition = -1;
    private boolean sidesheetDefaultHideDisableFlag = false;
    private boolean sidesheetDefaultHideGoogleStoreFlag = false;

    /**
     * Set whenever a preference is written on confirm; cleared only by createSideSheetDialog, so
     * it stays true for later confirms of the same sheet.
     */
    private boolean sidesheetConfirmNewValues = false;

    //==============================================================================================
    private final OnActivityPickerListener listener;
    private final Activity mainactivity;
    /**
     * Null until createSideSheetDialog runs; each call replaces it with a new dialog.
     */
    private SideSheetDialog sideSheetDialog;

    //==============================================================================================
    public CreateMaterialSideSheet(Activity mainactivity, OnActivityPickerListener l)
    {
        listener = l;
        this.mainactivity = mainactivity;
    }


    //==============================================================================================
    private void onCloseClick(View view)
    {
        closeSideSheetDialog();
    }

    /**
     * Hides the sheet before the listener runs the search, so the search shows over the main
     * window.
     */
    private void onSearchClick(View view)
    {
        closeSideSheetDialog();

        if (listener != null) {
            listener.onExecuteSearch();
        }
    }

    private void onHelpClick(View view)
    {
        closeSideSheetDialog();

        if (listener != null) {
            listener.onShowHelpDialog();
        }
    }

    /**
     * Shares performConfirmButton with the one-touch listeners, which call it directly.
     */
    private void onConfirmClick(View view)
    {
        performConfirmButton();
    }

    /**
     * Hides first, then reads the controls; hide keeps the dialog's views, so findViewById still
     * finds them.
     */
    private void performConfirmButton()
    {
        closeSideSheetDialog();

        // True makes a changed sort set sidesheetConfirmNewValues, so the search below runs for it
        // as well.
        setSortData(true);

        AlternateMaterialButtonToggleGroup alternateMaterialButtonToggleGroup =
                sideSheetDialog.findViewById(R.id.alternate_toggle_button_filter_options);
        if (alternateMaterialButtonToggleGroup != null) {
            int position = getAlternateToggleButtonGroupCheckedPosition(alternateMaterialButtonToggleGroup);
            // The >= 0 test keeps an empty selection from overwriting the stored filter; e.g.
            // default 2 and child 0 checked writes 0, while no checked child (-1) writes nothing.
            if ((position != sidesheetDefaultFilterPosition) &&
                    (position >= 0)) {
                Utils.setPreferenceFilterAppView(mainactivity, position);
                sidesheetConfirmNewValues = true;
            }
        }

        AlternateMaterialButton alternateMaterialButtonHideDisabled =
                sideSheetDialog.findViewById(R.id.alternate_toggle_button_hide_disabled);
        if (alternateMaterialButtonHideDisabled != null) {
            boolean newstate = alternateMaterialButtonHideDisabled.isChecked();
            // Written only when the toggle differs from the state recorded at creation.
            if (newstate != sidesheetDefaultHideDisableFlag) {
                Utils.setPreferenceHideDisabledApps(mainactivity, newstate);
                sidesheetConfirmNewValues = true;
            }
        }

        AlternateMaterialButton alternateMaterialButtonHideGoogleStore =
                sideSheetDialog.findViewById(R.id.alternate_toggle_button_hide_from_google_store);
        if (alternateMaterialButtonHideGoogleStore != null) {
            boolean newstate = alternateMaterialButtonHideGoogleStore.isChecked();
            if (newstate != sidesheetDefaultHideGoogleStoreFlag) {
                Utils.setPreferenceHideAppsFromGoogleStore(mainactivity, newstate);
                sidesheetConfirmNewValues = true;
            }
        }

        // The flag also holds changes from earlier confirms of this sheet, so the search can run
        // even when this confirm saved nothing new.
        if (sidesheetConfirmNewValues) {
            if (listener != null) {
                listener.onExecuteSearch();
            }
        }
    }

    // Returns the index of the checked child, or -1 when none is checked
    private int getAlternateToggleButtonGroupCheckedPosition(AlternateMaterialButtonToggleGroup alternateMaterialButtonToggleGroup)
    {
        int childNumber = -1;
        int checkedNumber = alternateMaterialButtonToggleGroup.getCheckedButtonId();

        // Matches the checked id against children in layout order, so the result is the child
        // index that the preferences store.
        for (int i=0; i<alternateMaterialButtonToggleGroup.getChildCount(); i++) {
            if (checkedNumber == alternateMaterialButtonToggleGroup.getChildAt(i).getId()) {
                childNumber = i;
                break;
            }
        }

        return childNumber;
    }

    //==============================================================================================
    private class SideSheetClickListener implements View.OnClickListener
    {
        /**
         * Codes 0 to 3 mean close, search, help and confirm, as assigned in createSideSheetDialog;
         * any other value does nothing.
         */
        private final int WHICH_CLICK;

        public SideSheetClickListener(int which)
        {
            WHICH_CLICK = which;
        }

        @Override
        public void onClick(View v)
        {
            switch (WHICH_CLICK) {
                case 0 :
                    onCloseClick(v);
                    break;

                case 1 :
                    onSearchClick(v);
                    break;

                case 2 :
                    onHelpClick(v);
                    break;

                case 3 :
                    onConfirmClick(v);
                    break;

                default :
                    break;
            }
        }
    }

    //==============================================================================================
    public void createSideSheetDialog()
    {
        // Resets the recorded positions so defaults from an earlier sheet cannot hide a change;
        // the hide flags are reassigned below when their buttons exist.
        sidesheetDefaultSortPosition = -1;
        sidesheetDefaultFilterPosition = -1;

        sidesheetConfirmNewValues = false;

        sideSheetDialog = new SideSheetDialog(mainactivity);

        DisplayMetrics m = new DisplayMetrics();
        // Display size in pixels, used only to cap the sheet width further down.
        mainactivity.getWindowManager().getDefaultDisplay().getMetrics(m);
        int widthwindow = m.widthPixels;
        int heightwindow = m.heightPixels;

        // The content must be set before the findViewById calls below, which return null until it
        // is.
        sideSheetDialog.setContentView(R.layout.bottom_material_sidesheet);

        sideSheetDialog.setDismissWithSheetAnimationEnabled(true);

        Window window = sideSheetDialog.getWindow();
        if (window != null) {
            // The sheet window draws behind the system bars; its decor view is padded by the bar
            // insets so the content stays clear of them.
            OnApplyWindowInsetsListener insetsListener = (view, insets) -> {
                Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
                return WindowInsetsCompat.CONSUMED;
            };
            WindowCompat.setDecorFitsSystemWindows(window, false);
            ViewCompat.setOnApplyWindowInsetsListener(window.getDecorView(), insetsListener);
        }

        // Move the sheet to the edge chosen in the settings
        boolean openLeft = SettingsUtils.getPreferenceMainWindowSidePanelOpenLeft(mainactivity);
        final int gravity = openLeft ? Gravity.START : Gravity.END;

        // The edge can only be moved before the first layout; SideSheetDialog throws on a sheet
        // that is already laid out.
        sideSheetDialog.setSheetEdge(gravity);

        //-------------------------------------------------
        ConstraintLayout constraintLayout = sideSheetDialog.findViewById(R.id.main_sidesheet_layout);
        if (constraintLayout != null) {
            ViewGroup.LayoutParams p1 = constraintLayout.getLayoutParams();
            MyDebug.Log_d("____constraintLayout____", String.valueOf(p1));
            if (p1 instanceof ConstraintLayout.LayoutParams) {
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) p1;
                // Opening at the left makes the layout wrap its content; opening at the right
                // makes it fill its parent.
                params.width = SettingsUtils.getPreferenceMainWindowSidePanelOpenLeft(mainactivity)
                        ? ConstraintLayout.LayoutParams.WRAP_CONTENT : ConstraintLayout.LayoutParams.MATCH_PARENT;

                constraintLayout.setLayoutParams(params);
            }
        }

        //-------------------------------------------------
        View v1 = sideSheetDialog.findViewById(R.id.sheet_view);
        if (v1 instanceof FrameLayout) {
            ViewGroup.LayoutParams p1 = v1.getLayoutParams();
            int sidesheetwidth = Utils.getDimFromResource(R.dimen.m3_side_sheet_width, mainactivity);
            if (MyDebug.getCurrentDebugState()) {
                MyDebug.Log_d("___m3_side_sheet___", "sidesheetwidth = " + p1.width +
                        " -> " + widthwindow + " -> " + sidesheetwidth + " -> Height = " + heightwindow);
            }
            // Widens the sheet to the dimension only when the current width is smaller and the
            // dimension still fits the display. MATCH_PARENT and WRAP_CONTENT are negative, so
            // they always pass the first test; e.g. a 1000 px dimension is applied on a 1080 px
            // display and skipped on a 720 px one.
            if ((p1.width < sidesheetwidth) && (sidesheetwidth < widthwindow)) {
                p1.width = sidesheetwidth;
                v1.setLayoutParams(p1);
            }
        }

        //-------------------------------------------------
        sideSheetDialog.setOnDismissListener(dialog -> {
            MyDebug.Log_d("____SideSheet_onDismiss____", String.valueOf(dialog));
        });

        //-------------------------------------------------
        View closebutton = sideSheetDialog.findViewById(R.id.sidesheet_close_button);
        if (closebutton != null) {
            TooltipCompat.setTooltipText(closebutton, mainactivity.getString(R.string.title_cancel));
            // Each button gets its own listener carrying its code; a button missing from the
            // layout is skipped.
            closebutton.setOnClickListener(new SideSheetClickListener(0));
        }

        View searchbutton = sideSheetDialog.findViewById(R.id.sidesheet_search_button);
        if (searchbutton != null) {
            TooltipCompat.setTooltipText(searchbutton, mainactivity.getString(R.string.action_general_search));
            searchbutton.setOnClickListener(new SideSheetClickListener(1));
        }

        View helpbutton = sideSheetDialog.findViewById(R.id.sidesheet_help_button);
        if (helpbutton != null) {
            TooltipCompat.setTooltipText(helpbutton, mainactivity.getString(R.string.action_help));
            helpbutton.setOnClickListener(new SideSheetClickListener(2));
        }

        View acceptbutton = sideSheetDialog.findViewById(R.id.sidesheet_confirm_button);
        if (acceptbutton != null) {
            TooltipCompat.setTooltipText(acceptbutton, mainactivity.getString(R.string.text_button_ok_title));
            acceptbutton.setOnClickListener(new SideSheetClickListener(3));
        }

        // Sort
        AlternateMaterialButtonToggleGroup alternateMaterialButtonToggleGroupSort =
                sideSheetDialog.findViewById(R.id.alternate_toggle_button_sort_options);
        if (alternateMaterialButtonToggleGroupSort != null) {
            int buttonsnumber = alternateMaterialButtonToggleGroupSort.getChildCount();
            int preference = MainRecyclerSortArray.getPreferenceSortItem(mainactivity);
            int preferenceorder = MainRecyclerSortArray.getPreferenceSortOrder(mainactivity);
            // Stored item and order are 1-based, with two buttons per sort item; e.g. item 3,
            // order 2 gives (3-1)*2 + (2-1) = 5. Any result outside the group falls back to the
            // first button.
            int position = (preference - 1) * 2 + (preferenceorder - 1);
            if ((position < 0) || (position >= buttonsnumber))
                position = 0;
            // Position 0 has a child only when the group holds at least one button, so the layout
            // must supply buttons.
            int buttonid = alternateMaterialButtonToggleGroupSort.getChildAt(position).getId();
            alternateMaterialButtonToggleGroupSort.updateCheckedState(buttonid, true);
            // Read back from the group rather than taken from position, so the default is what was
            // really checked, or -1 if nothing was.
            sidesheetDefaultSortPosition = getAlternateToggleButtonGroupCheckedPosition(alternateMaterialButtonToggleGroupSort);

            OnButtonCheckedListener toggleButtonGroupListenerSort = new OnButtonCheckedListener() {
                @Override
                public void onButtonChecked(AlternateMaterialButtonToggleGroup group,
                                            int checkedId,
                                            boolean isChecked) {
                    final int checkedNumber = group.getCheckedButtonId();
                    MyDebug.Log_d("__toggleButtonGroup_Sort1__", "ID = " + checkedId + " -> checkedNumber = " +
                            checkedNumber + " -> isChecked = " + isChecked);
                    // In one-touch mode only a check, not an uncheck, acts: the sort is saved
                    // without setting the changed flag, the sheet closes, and the listener gets
                    // onExecuteMenuSelected with the button id instead of a search.
                    if (isChecked && SettingsUtils.getPreferenceMainWindowSidePanelOneTouch(mainactivity)) {
                        setSortData(false);

                        closeSideSheetDialog();

                        MyDebug.Log_d("__toggleButtonGroup_Sort2__", "ID = " + checkedId + " -> checkedNumber = " + checkedNumber);

                        if (listener != null) {
                            MyDebug.Log_d("__toggleButtonGroup_Sort3__", "ID = " + checkedId + " -> checkedNumber = " + checkedNumber);
                            listener.onExecuteMenuSelected(checkedId);
                        }
                    }
                }
            };
            alternateMaterialButtonToggleGroupSort.addOnButtonCheckedListener(toggleButtonGroupListenerSort);
        }

        // Filter
        boolean disabledselection = false;
        AlternateMaterialButtonToggleGroup alternateMaterialButtonToggleGroup =
                sideSheetDialog.findViewById(R.id.alternate_toggle_button_filter_options);
        if (alternateMaterialButtonToggleGroup != null) {
            int buttonsnumber = alternateMaterialButtonToggleGroup.getChildCount();
            int preference = Utils.getPreferenceFilterAppView(mainactivity);
            // A stored value outside the group falls back to the first child; e.g. 7 with four
            // buttons becomes 0.
            if ((preference < 0) || (preference >= buttonsnumber))
                preference = 0;
            int buttonid = alternateMaterialButtonToggleGroup.getChildAt(preference).getId();
            alternateMaterialButtonToggleGroup.updateCheckedState(buttonid, true);
            sidesheetDefaultFilterPosition = getAlternateToggleButtonGroupCheckedPosition(alternateMaterialButtonToggleGroup);

            if (alternateMaterialButtonToggleGroup.getCheckedButtonId() == R.id.alternate_toggle_button_only_updated_filter)
                disabledselection = true;

            OnButtonCheckedListener toggleButtonGroupListenerFilter = new OnButtonCheckedListener() {
                @Override
                public void onButtonChecked(AlternateMaterialButtonToggleGroup group,
                                            int checkedId,
                                            boolean isChecked) {
                    final int checkedNumber = group.getCheckedButtonId();
                    MyDebug.Log_d("__toggleButtonGroup_Filter__", "ID = " + checkedId + " -> checkedNumber = " +
                            checkedNumber + " -> isChecked = " + isChecked);
                    // In one-touch mode every event, check or uncheck, runs the full confirm and
                    // closes the sheet. Otherwise the hide-disabled toggle is enabled only while
                    // the only-updated filter is not the checked one.
                    if (SettingsUtils.getPreferenceMainWindowSidePanelOneTouch(mainactivity)) {
                        performConfirmButton();
                    }
                    else {
                        AlternateMaterialButton alternateMaterialButtonHideDisabled =
                                sideSheetDialog.findViewById(R.id.alternate_toggle_button_hide_disabled);
                        if (alternateMaterialButtonHideDisabled != null) {
                            alternateMaterialButtonHideDisabled.setEnabled(checkedNumber != R.id.alternate_toggle_button_only_updated_filter);
                        }
                    }
                }
            };
            alternateMaterialButtonToggleGroup.addOnButtonCheckedListener(toggleButtonGroupListenerFilter);
        }

        AlternateMaterialButton alternateMaterialButtonHideDisabled =
                sideSheetDialog.findViewById(R.id.alternate_toggle_button_hide_disabled);
        if (alternateMaterialButtonHideDisabled != null) {
            // With the only-updated filter active, the stored hide-disabled preference is not
            // loaded; the default is the button's current state, so confirm writes it only if the
            // user changes it later.
            if (disabledselection) {
                alternateMaterialButtonHideDisabled.setEnabled(false);
                sidesheetDefaultHideDisableFlag = alternateMaterialButtonHideDisabled.isChecked();
            }
            else {
                alternateMaterialButtonHideDisabled.setEnabled(true);
                boolean flag = Utils.getPreferenceHideDisabledApps(mainactivity);
                // Loading the stored flag before the listener is added keeps this setChecked from
                // triggering a one-touch confirm.
                alternateMaterialButtonHideDisabled.setChecked(flag);
                sidesheetDefaultHideDisableFlag = alternateMaterialButtonHideDisabled.isChecked();
            }

            OnCheckedChangeListener checkedListener = new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(AlternateMaterialButton button, boolean isChecked) {
                    MyDebug.Log_d("__toggleButtonGroup_Filter_HideDisabled__",
                            "Button = " + button + " -> isChecked = " + isChecked);
                    // In one-touch mode each toggle change confirms at once, saving whatever
                    // differs and closing the sheet.
                    if (SettingsUtils.getPreferenceMainWindowSidePanelOneTouch(mainactivity)) {
                        performConfirmButton();
                    }
                }
            };
            alternateMaterialButtonHideDisabled.addOnCheckedChangedListener(checkedListener);
        }

        AlternateMaterialButton alternateMaterialButtonHideGoogleStore =
                sideSheetDialog.findViewById(R.id.alternate_toggle_button_hide_from_google_store);
        if (alternateMaterialButtonHideGoogleStore != null) {
            boolean flag = Utils.getPreferenceHideAppsFromGoogleStore(mainactivity);
            // Set before the listener is attached, so loading the preference does not count as a
            // user change.
            alternateMaterialButtonHideGoogleStore.setChecked(flag);
            sidesheetDefaultHideGoogleStoreFlag = alternateMaterialButtonHideGoogleStore.isChecked();

            OnCheckedChangeListener checkedListener = new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(AlternateMaterialButton button, boolean isChecked) {
                    MyDebug.Log_d("__toggleButtonGroup_Filter_HideGoogleStore__",
                            "Button = " + button + " -> isChecked = " + isChecked);
                    if (SettingsUtils.getPreferenceMainWindowSidePanelOneTouch(mainactivity)) {
                        performConfirmButton();
                    }
                }
            };
            alternateMaterialButtonHideGoogleStore.addOnCheckedChangedListener(checkedListener);
        }
    }

    public void closeSideSheetDialog()
    {
        if (sideSheetDialog != null) {
            try {
                // hide keeps the dialog and its selections, so openSideSheetDialog can show the
                // same sheet again; exceptions are printed only in debug mode.
                sideSheetDialog.hide();
            } catch (Exception e) {
                if (MyDebug.getCurrentDebugState())
                    MyDebug.printStackTrace(e);
            }
        }
    }

    public void openSideSheetDialog()
    {
        if (sideSheetDialog != null) {
            try {
                // Shows whatever dialog was last built; before createSideSheetDialog this does
                // nothing.
                sideSheetDialog.show();
            } catch (Exception e) {
                if (MyDebug.getCurrentDebugState())
                    MyDebug.printStackTrace(e);
            }
        }
    }

    public void dismissSideSheetDialog()
    {
        if (sideSheetDialog != null) {
            try {
                // Unlike hide, dismiss ends the dialog's use; a new sheet needs another
                // createSideSheetDialog.
                sideSheetDialog.dismiss();
            } catch (Exception e) {
                if (MyDebug.getCurrentDebugState())
                    MyDebug.printStackTrace(e);
            }
        }
    }

    /**
     * Inverse of the mapping in createSideSheetDialog: position 5 gives item index 2 and order
     * index 1, stored as 3 and 2. Only a checked position that differs from the recorded default
     * is written. markChanged decides whether that write counts toward the search on confirm; the
     * one-touch sort path passes false.
     */
    public void setSortData(boolean markChanged)
    {
        // Does nothing before createSideSheetDialog has built the sheet.
        if (sideSheetDialog == null)
            return;

        AlternateMaterialButtonToggleGroup alternateMaterialButtonToggleGroup =
                sideSheetDialog.findViewById(R.id.alternate_toggle_button_sort_options);
        if (alternateMaterialButtonToggleGroup != null) {
            int position = getAlternateToggleButtonGroupCheckedPosition(alternateMaterialButtonToggleGroup);
            MyDebug.Log_d("___sidesheetDefaultFilterPosition___",
                    position + " -> default = " + sidesheetDefaultSortPosition);
            if ((position != sidesheetDefaultSortPosition) &&
                    (position >= 0)) {
                int sortItemIndex = position / 2;
                // Equal to position % 2, the order within the item's pair of buttons.
                int sortOrderIndex = position - sortItemIndex * 2;
                MyDebug.Log_d("__firstsecondoptions__", sortItemIndex + " -> " + sortOrderIndex);
                MainRecyclerSortArray.SetPreferenceSortItem(mainactivity, sortItemIndex + 1);
                MainRecyclerSortArray.SetPreferenceSortOrder(mainactivity, sortOrderIndex + 1);

                if (markChanged) {
                    sidesheetConfirmNewValues = true;
                }
            }
        }
    }
}

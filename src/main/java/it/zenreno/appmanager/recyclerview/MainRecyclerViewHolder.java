/*
 * Fills one row of the installed-apps list from a CustomAppDataModel and reacts to clicks on that
 * row; every method is static and works only on the holder, item and activity it is given.
 * bindViewHolder writes the compact columns first. It then picks the detailed column contents from
 * the saved sort preference and from a layout tag read off textView1, and finally fills the
 * expanded info cards, the section letter header and the selection checkbox. The public click
 * entry points forward to private helpers: most toggle the item's third-row flag through
 * showAdditionalInfo, and the others copy a path, open the context menu or record a checkbox
 * change. The third-row flag lives on each item and is read again on every bind, so an expanded or
 * collapsed state survives view recycling and list refreshes.
 */
package it.zenreno.appmanager.recyclerview;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Spanned;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.locale.ResourceTextUtils;
import it.zenreno.appmanager.CustomUtils;
import it.zenreno.appmanager.MainActivity;
import it.zenreno.appmanager.MyDebug;
import it.zenreno.appmanager.PlatformApiHelper;
import it.zenreno.appmanager.R;
import it.zenreno.appmanager.Utils;
import it.zenreno.appmanager.model.CustomAppDataModel;
import it.zenreno.appmanager.model.HtmlUtils;
import it.zenreno.appmanager.ui.DisplayContextMenu;
import listeners.CheckboxClickListener;

/**
 * Only static helpers; no fields, so nothing is shared between rows except what the item models
 * and MainActivity hold.
 */
public final class MainRecyclerViewHolder {

    /**
     * Throwing here means even reflective instantiation fails, so callers can only use the static
     * methods.
     */
    private MainRecyclerViewHolder() {
        throw new RuntimeException("Utility Class");
    }

    /**
     * Forwards to additionalInfoClick, which toggles the expanded section for this item through
     * showAdditionalInfo; the view argument is passed along but the toggle depends only on the
     * item and holder.
     */
    public static void onAdditionalInfoClick(CustomAppDataModel item, Activity activity, MainRecyclerItemViewHolder.ItemViewHolder holder, View v) {
        // Add a click listener for open additional info layout
        additionalInfoClick(item, activity, holder, v);
    }

    /**
     * Clicking the first column toggles the expanded section the same way as every other column
     * entry point.
     */
    public static void onTextViewOneClick(CustomAppDataModel item, Activity activity, MainRecyclerItemViewHolder.ItemViewHolder holder, View v) {
        // Add a click listener for open additional info layout
        textViewOneInfoClick(item, activity, holder, v);
    }

    /**
     * Binds every view the inflated layout variant provides; optional views are null-checked, but
     * textView1, textView2, textView3, textViewAppSize, textViewCacheSize2, textViewDataSize2,
     * textViewCodesize, textViewLibsize and textViewObbsize are written without checks, so every
     * layout must include them. Because recycled holders keep whatever the last bind set, each
     * branch below sets text, label, tooltip and visibility explicitly instead of relying on
     * defaults.
     */
    public static void bindViewHolder(MainRecyclerItemViewHolder.ItemViewHolder holder, int position, CustomAppDataModel item, Activity activity) {
        /*
            Compact item view
         */
        // Display data in compact item view
        holder.textView1.setText(item.getAppName());
        // Default info for app's data dir
        holder.textView2.setText(item.getDataDir());

        // If the app is disabled then display the frozen icon
        if (holder.imageViewFrozen != null) {
            // A disabled app shows the frozen icon; INVISIBLE rather than GONE keeps the icon's
            // space, so the row layout doesn't shift between enabled and disabled apps.
            boolean isAppEnabled = item.isEnabled();
            if (!isAppEnabled) holder.imageViewFrozen.setVisibility(View.VISIBLE);
            else holder.imageViewFrozen.setVisibility(View.INVISIBLE);
        }

        // Determine the app system, if it's system installed, and display icon
        if (holder.imageViewSystem != null) {
            // System apps get the system badge; every other app gets an installer badge from
            // setInstallerInfo in the same image view, so one of the two paths always decides that
            // view's image for the current item.
            boolean isSystemApp = item.getSystem();
            if (isSystemApp) {
                // Update the imageview with the app system icon
                holder.imageViewSystem.setImageResource(R.drawable.ic_system_app);
                // Tooltip and content description use the same string, so screen readers announce
                // what the hover tooltip shows.
                ResourceTextUtils.setTooltipText(holder.imageViewSystem, activity.getString(R.string.system_app_tooltip));
                holder.imageViewSystem.setContentDescription(activity.getString(R.string.system_app_tooltip));
                // setImageTintList exists only from API 21, so older devices show the badge
                // untinted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // The tint is parsed from a fixed hex color string on every bind;
                    // setInstallerInfo clears it again because the same image view may later show
                    // an installer icon for a non-system app.
                    final ColorStateList mc = ColorStateList.valueOf(Color.parseColor("#ff669900"));
                    holder.imageViewSystem.setImageTintList(mc);
                }
                // Set last so the badge only becomes visible after its image and tint are in
                // place.
                holder.imageViewSystem.setVisibility(View.VISIBLE);
            } else {
                setInstallerInfo(holder, item, activity);
            }
        }

        // Update the imageview with the app icon
        if (holder.button != null) {
            // The icon button loads the app icon through the item, using the activity as context,
            // and passes code 7 to RowActionClickListener; the column views below pass 0 to 6.
            holder.button.setImageDrawable(item.getApplicationIcon(activity));
            holder.button.setOnClickListener(new RowActionClickListener(item, activity, holder, 7));
            // A long press on the icon opens the context menu; returning true consumes the event,
            // so the click listener doesn't also fire on release.
            holder.button.setOnLongClickListener(view -> {
                DisplayContextMenu.displayContextMenu(view, item, activity);
                return true;
            });
        }

        // Add a click listener
        if (holder.infoButton != null) {
            // ItemMenuClickListener here gets code 3, while the data, apk and lib directory cards
            // further down use 0, 1 and 2.
            holder.infoButton.setOnClickListener(new ItemMenuClickListener(item, 3, activity));
        }

        final boolean isStatsAvailable = item.getIsStatsMapAvailable();

        /*
            Detailed item view
         */
        // Save the current selected sort
        final int sortItem = MainRecyclerSortArray.getPreferenceSortItem(activity);

        // Layout config
        final String viewTag = ((holder.textView1.getTag() != null) ? holder.textView1.getTag().toString() : "");
        // Each flag is true only for an exact tag match; for example, a textView1 tagged
        // "tv_string_data_1_2_640dp" sets only isSmallLandscape.
        final boolean isTabletOrLandscape = viewTag.equals("tv_string_data_1_2_800dp");
        final boolean isTabletOrLandscape2 = viewTag.equals("tv_string_data_1_2_950dp");
        final boolean isSmallLandscape = viewTag.equals("tv_string_data_1_2_640dp");
        final boolean isLargePortrait = viewTag.equals("tv_string_data_1_2_base");


        // Line limits are applied before any text is written, using the item's expanded flag: five
        // lines when expanded, the holder's compact maximum otherwise.
        setTextViews(holder, item.getViewThirdRow());


        // The first column shows the package name only when sorting by package and the name is
        // non-empty; otherwise it falls back to the app name, so an empty package name never
        // blanks the title.
        if ((sortItem == MainRecyclerSortArray.SORT_BY_PACKAGE) && item.getPackageName() != null && !item.getPackageName().isEmpty()) {
            holder.textView1.setText(item.getPackageName());
            // The tooltip and content description follow what the column actually shows, so they
            // switch together with the text.
            ResourceTextUtils.setTooltipText(holder.textView1, activity.getString(R.string.floatinglayoutpackagedata));
            holder.textView1.setContentDescription(activity.getString(R.string.floatinglayoutpackagedata));
        } else {
            holder.textView1.setText(item.getAppName());
            ResourceTextUtils.setTooltipText(holder.textView1, activity.getString(R.string.floatinglayoutappname));
            holder.textView1.setContentDescription(activity.getString(R.string.floatinglayoutappname));
        }
        // Add a click listener
        holder.textView1.setOnClickListener(new RowActionClickListener(item, activity, holder, 0));


        // Write stats and version name
        if (isSmallLandscape && (sortItem == MainRecyclerSortArray.SORT_BY_TOTALSIZE || sortItem == MainRecyclerSortArray.SORT_BY_CACHESIZE || sortItem == MainRecyclerSortArray.SORT_BY_DATASIZE)){
            // Display at column 2 the additional info but multiple data
            String infoToWriteAtColumn2 = null;
            // In the 640dp layout sorted by a size, textView2 shows the sorted size, and the cell
            // that would normally hold that size is relabelled and shows the version name instead.
            // For example, with sort by cache size, textView2 shows the cache size,
            // textViewCacheSize1 reads "version name" and textViewCacheSize2 holds the version.
            if (sortItem == MainRecyclerSortArray.SORT_BY_TOTALSIZE) {
                // Write total size
                infoToWriteAtColumn2 = item.getAppTotalSizeString();
                ResourceTextUtils.setTooltipText(holder.textView2, activity.getString(R.string.floatinglayouttotalsize));
                holder.textView2.setContentDescription(activity.getString(R.string.floatinglayouttotalsize));
                // The total-size label cell is optional in this layout, but textViewAppSize is
                // written unconditionally and takes the version name in place of the total size.
                if (holder.textViewTotalFileSize != null) holder.textViewTotalFileSize.setText(R.string.floatinglayoutversionname);
                holder.textViewAppSize.setText(item.getVersionName(activity));
                holder.textViewCacheSize2.setText(item.getAppTotalCacheSizeString());
                holder.textViewDataSize2.setText(item.getAppTotalDataSizeString());

            } else if (sortItem == MainRecyclerSortArray.SORT_BY_CACHESIZE) {
                // Write cache size
                infoToWriteAtColumn2 = item.getAppTotalCacheSizeString();
                // Cache-size sort: the version name moves into the cache cells, and the data and
                // total sizes stay in their usual cells.
                ResourceTextUtils.setTooltipText(holder.textView2, activity.getString(R.string.floatinglayoutcachesize));
                holder.textView2.setContentDescription(activity.getString(R.string.floatinglayoutcachesize));
                if (holder.textViewCacheSize1 != null) holder.textViewCacheSize1.setText(R.string.floatinglayoutversionname);
                if (holder.textViewCacheSize2 != null) holder.textViewCacheSize2.setText(item.getVersionName(activity));
                holder.textViewDataSize2.setText(item.getAppTotalDataSizeString());
                holder.textViewAppSize.setText(item.getAppTotalSizeString());
            } else {
                // Write data size
                infoToWriteAtColumn2 = item.getAppTotalDataSizeString();
                // Data-size sort: mirror of the cache case, with the data cells taking the version
                // name.
                ResourceTextUtils.setTooltipText(holder.textView2, activity.getString(R.string.floatinglayoutdatasize));
                holder.textView2.setContentDescription(activity.getString(R.string.floatinglayoutdatasize));
                if (holder.textViewDataSize1 != null) holder.textViewDataSize1.setText(R.string.floatinglayoutversionname);
                if (holder.textViewDataSize2 != null) holder.textViewDataSize2.setText(item.getVersionName(activity));
                holder.textViewCacheSize2.setText(item.getAppTotalCacheSizeString());
                holder.textViewAppSize.setText(item.getAppTotalSizeString());
            }
            // The chosen size string is written once after the branch, so each sort case only
            // needs to pick it.
            holder.textView2.setText(infoToWriteAtColumn2);
        } else if ((!isLargePortrait && !isTabletOrLandscape && !isTabletOrLandscape2) || ((sortItem != MainRecyclerSortArray.SORT_BY_CACHESIZE) && (sortItem != MainRecyclerSortArray.SORT_BY_DATASIZE))) {
            // Write version
            holder.textView2.setText(item.getVersionName(activity));
            // This branch runs unless the 640dp size-sort case above applied, and only if the
            // layout isn't one of the base, 800dp or 950dp tags or the sort is neither cache nor
            // data size. For example, tag "tv_string_data_1_2_800dp" with total-size sort lands
            // here, while tag "tv_string_data_1_2_base" with cache sort goes to the last branch.
            ResourceTextUtils.setTooltipText(holder.textView2, activity.getString(R.string.floatinglayoutversionname));
            holder.textView2.setContentDescription(activity.getString(R.string.floatinglayoutversionname));

            // The total-size label is reset here because a recycled holder may still carry the
            // version-name label written by the 640dp branch.
            if (holder.textViewTotalFileSize != null)
                holder.textViewTotalFileSize.setText(R.string.floatinglayouttotalsize);
            holder.textViewCacheSize2.setText(item.getAppTotalCacheSizeString());
            holder.textViewDataSize2.setText(item.getAppTotalDataSizeString());
            // textViewAppSize shows the total size in this default arrangement, and its tooltip is
            // reset to match.
            holder.textViewAppSize.setText(item.getAppTotalSizeString());
            ResourceTextUtils.setTooltipText(holder.textViewAppSize, activity.getString(R.string.floatinglayouttotalsize));
            holder.textViewAppSize.setContentDescription(activity.getString(R.string.floatinglayouttotalsize));
        } else {
            // Wide or base layouts sorted by cache or data size: textViewAppSize shows the sorted
            // size, its paired cell switches to the total size, and the version name goes to
            // textView2 through writeVersionTextView.
            String infoToWriteAtTextViewAppSize = null;
            // Only cache and data sorts can reach this branch, so the else below is the data-size
            // case.
            if (sortItem == MainRecyclerSortArray.SORT_BY_CACHESIZE) {
                // Write cache size
                infoToWriteAtTextViewAppSize = item.getAppTotalCacheSizeString();
                ResourceTextUtils.setTooltipText(holder.textViewAppSize, activity.getString(R.string.floatinglayoutcachesize));
                holder.textViewAppSize.setContentDescription(activity.getString(R.string.floatinglayoutcachesize));
                if (holder.textViewCacheSize1 != null) holder.textViewCacheSize1.setText(R.string.floatinglayouttotalsize);
                if (holder.textViewCacheSize2 != null) holder.textViewCacheSize2.setText(item.getAppTotalSizeString());
                holder.textViewDataSize2.setText(item.getAppTotalDataSizeString());
            } else {
                // Write data size
                infoToWriteAtTextViewAppSize = item.getAppTotalDataSizeString();
                ResourceTextUtils.setTooltipText(holder.textViewAppSize, activity.getString(R.string.floatinglayoutdatasize));
                holder.textViewAppSize.setContentDescription(activity.getString(R.string.floatinglayoutdatasize));
                if (holder.textViewDataSize1 != null) holder.textViewDataSize1.setText(R.string.floatinglayouttotalsize);
                if (holder.textViewDataSize2 != null) holder.textViewDataSize2.setText(item.getAppTotalSizeString());
                holder.textViewCacheSize2.setText(item.getAppTotalCacheSizeString());
            }
            // The sorted size is written after its tooltip and the paired cells, mirroring the
            // column-2 handling above.
            holder.textViewAppSize.setText(infoToWriteAtTextViewAppSize);
            // Write version
            writeVersionTextView(item, holder.textView2, activity);
        }
        // Add a click listener
        holder.textView2.setOnClickListener(new RowActionClickListener(item, activity, holder, 1));
        // Codes 1 and 2 let RowActionClickListener tell the second column and the size column
        // apart.
        holder.textViewAppSize.setOnClickListener(new RowActionClickListener(item, activity, holder, 2));

        // Third info row based on selected sort
        int filledAppInstallTime = 0;
        // These act as 0/1 flags: one marks that textView3 took the first-install time, the other
        // that textView3 took the last-used time. The expanded cards read them later and show last
        // update time instead, so the same value is not shown twice.
        int filledAppLastUpdateTime = 0;
        // Install time goes into textView3 only when sorting by install time, the layout has no
        // dedicated textView4, and the time is positive. Sorting by install time with a time of 0
        // skips this; since the sort isn't last-used, the last-update branch runs and the flag
        // stays 0.
        if (MainRecyclerSortArray.getPreferenceSortItem(activity) == MainRecyclerSortArray.SORT_BY_INSTALLTIME && holder.textView4 == null && item.getFirstInstallTime(activity) > 0) {
            ResourceTextUtils.setTooltipText(holder.textView3, activity.getString(R.string.floatinglayoutfirstinstalltime));
            holder.textView3.setContentDescription(activity.getString(R.string.floatinglayoutfirstinstalltime));
            // The three wide or small-landscape tags use the short format; other layouts use the
            // long one, with a flag set when the device width is at least 420dp. For example, a
            // width of 411 passes false.
            if (isTabletOrLandscape2 || isTabletOrLandscape || isSmallLandscape){
                holder.textView3.setText(item.getFirstInstallTimeString(activity));
            } else {
                holder.textView3.setText(item.getFirstInstallTimeStringLongFormat(activity, holder.deviceDPWidth >= 420));
            }
            filledAppInstallTime = 1;
        } else if (MainRecyclerSortArray.getPreferenceSortItem(activity) == MainRecyclerSortArray.SORT_BY_LASTUSED && holder.textView5 == null) {
            // Last used goes into textView3 only when sorting by last used and the layout has no
            // dedicated textView5.
            ResourceTextUtils.setTooltipText(holder.textView3, activity.getString(R.string.floatinglayoutlastusedtime));
            holder.textView3.setContentDescription(activity.getString(R.string.floatinglayoutlastusedtime));
            long lastUsedTime = item.getLastUsedTime();
            // The holder's sentinel values are checked in order: not available, no permission,
            // never used. Any other value is a real time and is formatted according to the layout.
            if (lastUsedTime == holder.lastUsedStatsNotAvailable){
                holder.textView3.setText(activity.getString(R.string.not_available));
            } else if (lastUsedTime == holder.lastUsedStatsNoPermission){
                holder.textView3.setText(activity.getString(R.string.floatinglayoutlastusedtimenopermission));
            } else if (lastUsedTime == holder.lastUsedStatsNeverUsed){
                holder.textView3.setText(activity.getString(R.string.floatinglayoutlastusedtimeneverused));
            } else if (isTabletOrLandscape2 || isTabletOrLandscape || isSmallLandscape){
                holder.textView3.setText(item.getLastUsedTimeString());
            } else {
                holder.textView3.setText(item.getLastUsedTimeStringLongFormat(holder.deviceDPWidth >= 420));
            }
            // The flag is set whenever this branch runs, including the sentinel cases, so the
            // last-used card swaps to last update time even when textView3 shows a status message.
            filledAppLastUpdateTime = 1;
        } else {
            // Default third column: last update time, with the same short or long format choice as
            // above.
            ResourceTextUtils.setTooltipText(holder.textView3, activity.getString(R.string.floatinglayoutlastupdatetime));
            holder.textView3.setContentDescription(activity.getString(R.string.floatinglayoutlastupdatetime));
            if (isTabletOrLandscape2 || isTabletOrLandscape || isSmallLandscape){
                holder.textView3.setText(item.getLastUpdateTimeString(activity));
            } else {
                holder.textView3.setText(item.getLastUpdateTimeStringLongFormat(activity, holder.deviceDPWidth >= 420));
            }
        }
        // Code 3 for the third column; textView4, textView5 and the fourth column use 4, 5 and 6.
        holder.textView3.setOnClickListener(new RowActionClickListener(item, activity, holder, 3));

        // When a layout has textView4, it shows the first-install time whatever the sort; only the
        // 950dp tag uses the short format here, unlike textView3, which uses it for three tags.
        if (holder.textView4 != null) {
            // Write first install time (if available)
            if (isTabletOrLandscape2){
                holder.textView4.setText(item.getFirstInstallTimeString(activity));
            } else {
                if (holder.deviceDPWidth >= 420){
                    holder.textView4.setText(item.getFirstInstallTimeStringLongFormat(activity, true));
                } else {
                    holder.textView4.setText(item.getFirstInstallTimeStringLongFormat(activity, false));
                }
            }
            // Add a click listener
            holder.textView4.setOnClickListener(new RowActionClickListener(item, activity, holder, 4));
        }
        // textView5 applies the same sentinel checks as textView3, but only the 950dp tag uses the
        // short format.
        if (holder.textView5 != null) {
            // Write last used time (if available)
            long lastUsedTime = item.getLastUsedTime();
            if (lastUsedTime == holder.lastUsedStatsNotAvailable){
                holder.textView5.setText(activity.getString(R.string.not_available));
            } else if (lastUsedTime == holder.lastUsedStatsNoPermission){
                holder.textView5.setText(activity.getString(R.string.floatinglayoutlastusedtimenopermission));
            } else if (lastUsedTime == holder.lastUsedStatsNeverUsed){
                holder.textView5.setText(activity.getString(R.string.floatinglayoutlastusedtimeneverused));
            } else if (isTabletOrLandscape2){
                holder.textView5.setText(item.getLastUsedTimeString());
            } else {
                if (holder.deviceDPWidth >= 420){
                    holder.textView5.setText(item.getLastUsedTimeStringLongFormat(true));
                } else {
                    holder.textView5.setText(item.getLastUsedTimeStringLongFormat(false));
                }
            }
            // Add a click listener
            holder.textView5.setOnClickListener(new RowActionClickListener(item, activity, holder, 5));
        }
        // The fourth-column container is optional, so it only gets a listener when the layout
        // includes it.
        View v2 = holder.linearLayoutFourthColumn;
        if (v2 != null) {
            // Add a click listener
            v2.setOnClickListener(new RowActionClickListener(item, activity, holder, 6));
        }

        // The apk size cell is filled from the source-dir string on the item.
        if (holder.tvStringApksize2 != null) {
            // Write apk size text
            holder.tvStringApksize2.setText(item.getSourceDirString());
        }

        // Write code, lib and obb dir size text
        holder.textViewCodesize.setText(item.getAppTotalCodeSizeString());
        // The native library size is shown only when a library directory is set; a null directory
        // shows "not available" instead of a size.
        if (item.getNativeLibraryDir() != null)
            holder.textViewLibsize.setText(item.getNativeLibraryDirSizeString());
        else holder.textViewLibsize.setText(activity.getString(R.string.not_available));
        holder.textViewObbsize.setText(item.getObbFolderSizeString());

        /*
            Expanded item info layout
         */
        // Version code data
        if (holder.tvStringVersioncode2 != null)
            holder.tvStringVersioncode2.setText(item.getVersionCodeString());

        // Target sdk data
        if (holder.tvStringTargetsdk2 != null) {
            // The target SDK card shows the level and, when Utils returns a non-empty name, "level
            // (Android name)"; for example, a level of 33 with name N becomes "33 (Android N)". A
            // level of 0 or below shows "not available".
            int targetSdkVersionInt = item.getTargetSdkVersion();
            if (targetSdkVersionInt > 0) {
                String targetSdkVersionNameLong = Utils.getAndroidOSName(targetSdkVersionInt, true, true);
                if (!targetSdkVersionNameLong.isEmpty()) {
                    holder.tvStringTargetsdk2.setText(targetSdkVersionInt + " (Android " + targetSdkVersionNameLong + ")");
                } else {
                    holder.tvStringTargetsdk2.setText(String.valueOf(targetSdkVersionInt));
                }
            } else {
                holder.tvStringTargetsdk2.setText(activity.getString(R.string.not_available));
            }
        }

        // Min sdk data
        if ((holder.tvStringMinsdk1 != null) && (holder.tvStringMinsdk2 != null) && (holder.cardViewMinsdk1  != null)) {
            try {
                int minSdkVersionInt = item.getMinSdkVersion();
                // Same formatting rule as the target SDK card: positive levels get a number and
                // optional name, others get "not available".
                if (minSdkVersionInt > 0) {
                    String minSdkVersionNameLong = Utils.getAndroidOSName(minSdkVersionInt, true, true);
                    if (!minSdkVersionNameLong.isEmpty()) {
                        holder.tvStringMinsdk2.setText(minSdkVersionInt + " (Android " + minSdkVersionNameLong + ")");
                    } else {
                        holder.tvStringMinsdk2.setText(String.valueOf(minSdkVersionInt));
                    }
                } else {
                    holder.tvStringMinsdk2.setText(activity.getString(R.string.not_available));
                }
            } catch (Exception e) {
                if (MyDebug.getCurrentDebugState()) MyDebug.printStackTrace(e);
                holder.tvStringMinsdk2.setText(activity.getString(R.string.not_available));
            }
        }

        // First install time data
        if ((holder.tvStringFirstinstalltime1 != null) && (holder.tvStringFirstinstalltime2  != null) && (holder.cardViewFirstinstalltime  != null)) {
            // Exceptions while reading install times fall back to "not available", and the trace
            // is printed only in debug mode.
            try {
                // The first-install card is filled only when the time is positive and the row has
                // no textView4; with textView4 present, the row already shows it and the card says
                // "not available".
                if (item.getFirstInstallTime(activity) > 0 && (holder.textView4 == null)) {
                    // When textView3 already shows the install time, the card relabels itself and
                    // shows the last update time instead.
                    if (filledAppInstallTime != 0){ // sort item 4
                        holder.tvStringFirstinstalltime1.setText(R.string.floatinglayoutlastupdatetime);
                        holder.tvStringFirstinstalltime2.setText(item.getLastUpdateTimeString(activity));
                    } else {
                        holder.tvStringFirstinstalltime1.setText(R.string.floatinglayoutfirstinstalltime);
                        holder.tvStringFirstinstalltime2.setText(item.getFirstInstallTimeString(activity));
                    }
                } else {
                    holder.tvStringFirstinstalltime2.setText(activity.getString(R.string.not_available));
                }
            } catch (Exception e) {
                if (MyDebug.getCurrentDebugState()) MyDebug.printStackTrace(e);
                holder.tvStringFirstinstalltime2.setText(activity.getString(R.string.not_available));
            }
        }
        // Last used time data (added in API 21)
        if ((holder.tvStringLastusedtime1 != null) && (holder.tvStringLastusedtime2 != null) && (holder.cardViewLastUsedtime  != null)) {
            // Same fallback pattern: any exception leaves the last-used card at "not available".
            try {
                // Last-used data needs API 21 or later and a layout without textView5; otherwise
                // the card shows "not available".
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) && (holder.textView5 == null)) {
                    // When textView3 already shows last used, this card switches to last update
                    // time with the matching label.
                    if (filledAppLastUpdateTime != 0){ // sort item 5
                        holder.tvStringLastusedtime1.setText(R.string.floatinglayoutlastupdatetime);
                        holder.tvStringLastusedtime2.setText(item.getLastUpdateTimeString(activity));
                    } else {
                        holder.tvStringLastusedtime1.setText(R.string.floatinglayoutlastusedtime);
                        // Write last used time (if available)
                        long lastUsedTime = item.getLastUsedTime();
                        // Same sentinel order as the column views; only a real timestamp is
                        // formatted.
                        if (lastUsedTime == holder.lastUsedStatsNotAvailable){
                            holder.tvStringLastusedtime2.setText(activity.getString(R.string.not_available));
                        } else if (lastUsedTime == holder.lastUsedStatsNoPermission){
                            holder.tvStringLastusedtime2.setText(activity.getString(R.string.floatinglayoutlastusedtimenopermission));
                        } else if (lastUsedTime == holder.lastUsedStatsNeverUsed){
                            holder.tvStringLastusedtime2.setText(activity.getString(R.string.floatinglayoutlastusedtimeneverused));
                        } else {
                            holder.tvStringLastusedtime2.setText(item.getLastUsedTimeString());
                        }
                    }
                } else {
                    holder.tvStringLastusedtime2.setText(activity.getString(R.string.not_available));
                }
            } catch (Exception e) {
                if (MyDebug.getCurrentDebugState()) MyDebug.printStackTrace(e);
                holder.tvStringLastusedtime2.setText(activity.getString(R.string.not_available));
            }
        }

        // Package
        if (holder.textViewFloatingDataPackage1 != null && holder.textViewFloatingDataPackage2 != null) {
            // The package card is the counterpart of the title: when the title shows the package
            // name, this card shows the app name, otherwise it shows the package or "not
            // available".
            if ((MainRecyclerSortArray.getPreferenceSortItem(activity) == MainRecyclerSortArray.SORT_BY_PACKAGE)){
                // Change the floating data info with the selected sort
                holder.textViewFloatingDataPackage1.setText(R.string.floatinglayoutappname);
                holder.textViewFloatingDataPackage2.setText(item.getAppName());
            } else {
                holder.textViewFloatingDataPackage1.setText(activity.getString(R.string.floatinglayoutpackagedata));
                if (item.getPackageName() != null && !item.getPackageName().isEmpty()) {
                    holder.textViewFloatingDataPackage2.setText(item.getPackageName());
                } else {
                    holder.textViewFloatingDataPackage2.setText(activity.getString(R.string.not_available));
                }
            }
        }

        // Data directory
        if (holder.textViewFloatingDataDir2 != null) {
            // Add a context menu
            holder.textViewFloatingDataDir2.setOnClickListener(new ItemMenuClickListener(item, 0, activity));
            // A null or empty data directory shows "not available"; the click listener is still
            // attached either way.
            if (item.getDataDir() != null && !item.getDataDir().isEmpty())
                holder.textViewFloatingDataDir2.setText(item.getDataDir());
            else holder.textViewFloatingDataDir2.setText(activity.getString(R.string.not_available));
        }
        // Apk dir
        if (holder.textViewFloatingApkDir2 != null) {
            // Add a context menu
            holder.textViewFloatingApkDir2.setOnClickListener(new ItemMenuClickListener(item, 1, activity));
            // Same null-or-empty rule for the apk path, with item menu code 1.
            if (item.getSourceDir() != null && !item.getSourceDir().isEmpty())
                holder.textViewFloatingApkDir2.setText(item.getSourceDir());
            else holder.textViewFloatingApkDir2.setText(activity.getString(R.string.not_available));
        }
        // Lib dir
        if (holder.textViewFloatingLibDir2 != null) {
            // Add a context menu
            holder.textViewFloatingLibDir2.setOnClickListener(new ItemMenuClickListener(item, 2, activity));
            // Same rule for the native library path, with code 2; unlike the size cell above, an
            // empty path also counts as missing.
            if (item.getNativeLibraryDir() != null && !item.getNativeLibraryDir().isEmpty())
                holder.textViewFloatingLibDir2.setText(item.getNativeLibraryDir());
            else holder.textViewFloatingLibDir2.setText(activity.getString(R.string.not_available));
        }
        // Shared activities
        if (holder.textViewActivitiesData != null) {
            // The activities section appears only when the item reports its activity info as
            // filled; the HTML from CustomUtils is converted to a Spanned before display, and the
            // list and its card are shown or hidden together.
            boolean isInfoAvailable = item.getActivityInfoArrayFilled();
            if (isInfoAvailable) {
                StringBuilder activitiesAppsTemp = CustomUtils.getActivitiesStringBuilder(item, activity);
                Spanned activitiesAppsSpanned = HtmlUtils.toSpanned(String.valueOf(activitiesAppsTemp));
                // Logs the converted text, so the debug output reflects what the view receives.
                MyDebug.Log_d("__activity_html__", String.valueOf(activitiesAppsSpanned));
                holder.textViewActivitiesData.setText(activitiesAppsSpanned);
                if (holder.linearLayoutActivities != null)
                    holder.linearLayoutActivities.setVisibility(View.VISIBLE);
                if (holder.materialCardView != null)
                    holder.materialCardView.setVisibility(View.VISIBLE);
            } else {
                if (holder.linearLayoutActivities != null)
                    holder.linearLayoutActivities.setVisibility(View.GONE);
                if (holder.materialCardView != null)
                    holder.materialCardView.setVisibility(View.GONE);
            }
        }

        /*
            Set additional info
         */
        // Hide or show the additional info
        if (holder.linearLayoutThirdRow != null) {
            // Visibility follows the item's flag, so a row that was expanded before recycling
            // shows expanded again when rebound.
            boolean isItemVisible = item.getViewThirdRow();
            holder.linearLayoutThirdRow.setVisibility(isItemVisible ? View.VISIBLE : View.GONE);
        }

        /*
            Get the first letter of the current item
         */
        String firstLetter = MainRecyclerViewAdapter.getMapIndex(position, activity);
        // A non-empty letter from the adapter marks the first row of a section, so the letter
        // header is shown; a null or empty value hides it.
        if (firstLetter != null && !firstLetter.isEmpty()) {
            if (holder.relativeLayout != null)
                holder.relativeLayout.setVisibility(View.VISIBLE);
            // Rows after the first get a 50-pixel top margin above the header (setMargins takes
            // pixels), and position 0 gets none. Both cases reset the margin because a recycled
            // holder may carry the other value.
            if (position > 0) {
                if (holder.relativeLayout != null) {
                    // Move up the view after the separator
                    RelativeLayout.LayoutParams marg = (RelativeLayout.LayoutParams) holder.relativeLayout.getLayoutParams();
                    marg.setMargins(0, 50, 0, 0);
                    holder.relativeLayout.setLayoutParams(marg);
                }
            } else {
                if (holder.relativeLayout != null) {
                    RelativeLayout.LayoutParams marg = (RelativeLayout.LayoutParams) holder.relativeLayout.getLayoutParams();
                    marg.setMargins(0, 0, 0, 0);
                    holder.relativeLayout.setLayoutParams(marg);
                }
            }
            // textViewFirstLetter is not null-checked, so layouts that can return a letter must
            // include it.
            holder.textViewFirstLetter.setText(firstLetter);
        } else {
            if (holder.relativeLayout != null)
                holder.relativeLayout.setVisibility(View.GONE);
        }

        // Checkbox of the row
        if (holder.checkbox != null) {
            // But only if it's not our app
            if (!item.getPackageName().equalsIgnoreCase(activity.getPackageName())) {
                // The checkbox is enabled only for other apps; for this app's own package,
                // compared case-insensitively, it is disabled and unchecked so it can never be
                // selected.
                holder.checkbox.setEnabled(true);
                // Set the tag to later retrieve the item data (and its checked status)
                holder.checkbox.setTag(item);
                // On marker check save the selected item to selected items list
                holder.checkbox.setOnClickListener(new CheckboxClickListener(5, holder));

                // The checked state is copied from the model in both directions, because a
                // recycled checkbox otherwise keeps the previous item's state.
                if (item.getChecked())
                    holder.checkbox.setChecked(true);
                else holder.checkbox.setChecked(false);
            } else {
                // Disabling alone leaves an earlier checked state visible, so the box is also
                // cleared.
                holder.checkbox.setEnabled(false);
                holder.checkbox.setChecked(false);
            }
        }
    }

    /**
     * The fourth column toggles the expanded section like the other columns.
     */
    public static void onFourthColumnClick(CustomAppDataModel item, Activity activity, MainRecyclerItemViewHolder.ItemViewHolder holder, View v) {
        // Add a click listener for open additional info layout
        fourthColumnInfoClick(item, activity, holder, v);
    }

    /**
     * The third column toggles the expanded section.
     */
    public static void onTextViewThreeClick(CustomAppDataModel item, Activity activity, MainRecyclerItemViewHolder.ItemViewHolder holder, View v) {
        // Add a click listener for open additional info layout
        textViewThreeInfoClick(item, activity, holder, v);
    }

    /**
     * The size column toggles the expanded section.
     */
    public static void onAppSizeClick(CustomAppDataModel item, Activity activity, MainRecyclerItemViewHolder.ItemViewHolder holder, View v) {
        // Add a click listener for open additional info layout
        appSizeInfoClick(item, activity, holder, v);
    }

    /**
     * Sets every adapter item's expanded flag to visibleValue and then asks MainActivity to
     * refresh the list, so bound rows re-read the flag. With isOneWindowInfo true, currentItem
     * (matched by equals) is skipped; for example, opening item B calls this with false, B and
     * true, which collapses every other row and keeps B open. Any exception is swallowed and
     * logged only in debug mode.
     */
    public static void expandAllAdditionalInfos(boolean visibleValue, CustomAppDataModel currentItem, boolean isOneWindowInfo) {
        try {
            int adapterCount = MainRecyclerViewAdapter.getAdapterCount();
            for (int count=0; count < adapterCount; count++) {
                final CustomAppDataModel item = MainRecyclerViewAdapter.getAdapterItem(count);
                // Null items are skipped, so gaps in the adapter don't stop the loop.
                if ((item != null) && (!isOneWindowInfo || !item.equals(currentItem))) {
                    item.setViewThirdRow(visibleValue);
                }
            }
            // The refresh runs once after the loop, not per item, so all flags are updated before
            // any row rebinds.
            MainActivity.refreshMainList();
        } catch (Exception e) {
            if (MyDebug.getCurrentDebugState()) MyDebug.Log_d("___expandAllAdditionalInfos___", e.toString());
        }
    }

    /**
     * The second column toggles the expanded section.
     */
    public static void onTextViewTwoClick(CustomAppDataModel item, Activity activity, MainRecyclerItemViewHolder.ItemViewHolder holder, View v) {
        // Add a click listener for open additional info layout
        textViewTwoInfoClick(item, activity, holder, v);
    }

    /**
     * Opens the same context menu as a long press on the icon.
     */
    public static void onContextMenuRequested(CustomAppDataModel item, Activity activity, View v) {
        contextMenuClick(item, activity, v);
    }

    /**
     * Records the row's new checked state; the model item is read from the checkbox tag set during
     * binding.
     */
    public static void onCheckboxClick(MainRecyclerItemViewHolder.ItemViewHolder holder, View v) {
        checkboxClick(holder, v);
    }

    /**
     * Copies the item's native library path to the clipboard.
     */
    public static void copyLibDirToClipboard(CustomAppDataModel item, Activity activity, View v) {
        copyLibDir(item, activity, v);
    }

    /**
     * textView4 clicks toggle the additional info like the other columns.
     */
    public static void onTextViewFourClick(CustomAppDataModel item, Activity activity, MainRecyclerItemViewHolder.ItemViewHolder holder, View v) {
        // Add a click listener for open additional info layout
        textViewFourInfoClick(item, activity, holder, v);
    }

    /**
     * Copies the item's apk source path to the clipboard.
     */
    public static void copyApkDirToClipboard(CustomAppDataModel item, Activity activity, View v) {
        copyApkDir(item, activity, v);
    }

    /**
     * The fifth column toggles the expanded section.
     */
    public static void onTextViewFiveClick(CustomAppDataModel item, Activity activity, MainRecyclerItemViewHolder.ItemViewHolder holder, View v) {
        // Add a click listener for open additional info layout
        textViewFiveInfoClick(item, activity, holder, v);
    }

    /**
     * Copies the item's data directory path to the clipboard.
     */
    public static void copyDataDirToClipboard(CustomAppDataModel item, Activity activity, View v) {
        copyDataDir(item, activity, v);
    }

    /**
     * Every column click path ends in showAdditionalInfo, so the toggle rules live in one place.
     */
    private static void additionalInfoClick(CustomAppDataModel item, Activity activity, MainRecyclerItemViewHolder.ItemViewHolder holder, View v){
        showAdditionalInfo(item, activity, holder);
    }

    private static void copyDataDir(CustomAppDataModel item, Activity activity, View v) {
        // Logs the clicked view with the path before copying, to tie a click to the value it
        // copied.
        MyDebug.Log_d("____DataDir_Click____", v + " -> " + item.getDataDir());
        Utils.copyStringToClipBoard(activity, item.getDataDir());
    }

    private static void copyApkDir(CustomAppDataModel item, Activity activity, View v) {
        // Same log-then-copy pattern for the apk path.
        MyDebug.Log_d("____ApkDir_Click____", v + " -> " + item.getSourceDir());
        Utils.copyStringToClipBoard(activity, item.getSourceDir());
    }

    private static void copyLibDir(CustomAppDataModel item, Activity activity, View v) {
        // Same log-then-copy pattern for the library path.
        MyDebug.Log_d("____LibDir_Click____", v + " -> " + item.getNativeLibraryDir());
        Utils.copyStringToClipBoard(activity, item.getNativeLibraryDir());
    }

    private static void checkboxClick(MainRecyclerItemViewHolder.ItemViewHolder holder, View v) {
        // The tag holds the model item because bindViewHolder sets it on every enabled checkbox
        // before attaching this listener.
        final CustomAppDataModel item = (CustomAppDataModel) v.getTag();
        // The model is updated before the count is written, so the total includes this click.
        item.setChecked(holder.checkbox.isChecked());
        // Recomputes the selected-app total after the model change.
        MainActivity.writeTotalSelectedAppsNumber();
    }

    /**
     * Delegates to the shared context menu with the clicked view as its anchor.
     */
    private static void contextMenuClick(CustomAppDataModel item, Activity activity, View v){
        DisplayContextMenu.displayContextMenu(v, item, activity);
    }

    /**
     * Like the other column helpers, the view is ignored and only the item and holder decide the
     * toggle.
     */
    private static void textViewOneInfoClick(CustomAppDataModel item, Activity activity, MainRecyclerItemViewHolder.ItemViewHolder holder, View v){
        showAdditionalInfo(item, activity, holder);
    }

    private static void textViewTwoInfoClick(CustomAppDataModel item, Activity activity, MainRecyclerItemViewHolder.ItemViewHolder holder, View v){
        showAdditionalInfo(item, activity, holder);
    }

    private static void appSizeInfoClick(CustomAppDataModel item, Activity activity, MainRecyclerItemViewHolder.ItemViewHolder holder, View v){
        showAdditionalInfo(item, activity, holder);
    }

    private static void textViewThreeInfoClick(CustomAppDataModel item, Activity activity, MainRecyclerItemViewHolder.ItemViewHolder holder, View v){
        showAdditionalInfo(item, activity, holder);
    }

    private static void textViewFourInfoClick(CustomAppDataModel item, Activity activity, MainRecyclerItemViewHolder.ItemViewHolder holder, View v){
        showAdditionalInfo(item, activity, holder);
    }

    private static void textViewFiveInfoClick(CustomAppDataModel item, Activity activity, MainRecyclerItemViewHolder.ItemViewHolder holder, View v){
        showAdditionalInfo(item, activity, holder);
    }

    private static void fourthColumnInfoClick(CustomAppDataModel item, Activity activity, MainRecyclerItemViewHolder.ItemViewHolder holder, View v){
        showAdditionalInfo(item, activity, holder);
    }

    /**
     * Chooses the badge for a non-system app from the installer code on the item. Each known code
     * sets the image, tooltip and content description, clears any tint and shows the view.
     * Clearing the tint matters because a recycled view may still carry the tint applied for a
     * system app.
     */
    public static void setInstallerInfo(MainRecyclerItemViewHolder.ItemViewHolder holder, CustomAppDataModel item, Activity activity){
		// Read once; when false, the default case never looks up another package's icon.
		final boolean getAdditionalPackages = holder.getAdditionalPackages;
        final String installerFullName = item.getInstallerFullName();
        // Known installer codes map to bundled drawables; any other code goes to the default case,
        // which may use the installer's own icon.
        switch (item.getInstallerPackageInt()){
            case CustomAppDataModel.INSTALLER_GOOGLE_STORE:
                holder.imageViewSystem.setImageResource(R.drawable.ic_installer_googleplay);
                ResourceTextUtils.setTooltipText(holder.imageViewSystem, installerFullName);
                holder.imageViewSystem.setContentDescription(installerFullName);
                // Tint clearing is guarded because image tints only exist from API 21.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    PlatformApiHelper.clearImageTint(holder.imageViewSystem);
                }
                holder.imageViewSystem.setVisibility(View.VISIBLE);
                break;
            case CustomAppDataModel.INSTALLER_AMAZON_STORE:
                holder.imageViewSystem.setImageResource(R.drawable.ic_installer_amazon);
                ResourceTextUtils.setTooltipText(holder.imageViewSystem, installerFullName);
                holder.imageViewSystem.setContentDescription(installerFullName);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    PlatformApiHelper.clearImageTint(holder.imageViewSystem);
                }
                holder.imageViewSystem.setVisibility(View.VISIBLE);
                break;
            case CustomAppDataModel.INSTALLER_HUAWEI_STORE:
                holder.imageViewSystem.setImageResource(R.drawable.ic_installer_huawei);
                ResourceTextUtils.setTooltipText(holder.imageViewSystem, installerFullName);
                holder.imageViewSystem.setContentDescription(installerFullName);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    PlatformApiHelper.clearImageTint(holder.imageViewSystem);
                }
                holder.imageViewSystem.setVisibility(View.VISIBLE);
                break;
            case CustomAppDataModel.INSTALLER_APTOIDE_STORE:
                holder.imageViewSystem.setImageResource(R.drawable.ic_installer_aptoide);
                ResourceTextUtils.setTooltipText(holder.imageViewSystem, installerFullName);
                holder.imageViewSystem.setContentDescription(installerFullName);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    PlatformApiHelper.clearImageTint(holder.imageViewSystem);
                }
                holder.imageViewSystem.setVisibility(View.VISIBLE);
                break;
            case CustomAppDataModel.INSTALLER_FDROID_STORE:
                holder.imageViewSystem.setImageResource(R.drawable.ic_installer_fdroid);
                ResourceTextUtils.setTooltipText(holder.imageViewSystem, installerFullName);
                holder.imageViewSystem.setContentDescription(installerFullName);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    PlatformApiHelper.clearImageTint(holder.imageViewSystem);
                }
                holder.imageViewSystem.setVisibility(View.VISIBLE);
                break;
            case CustomAppDataModel.INSTALLER_UPTODOWN_STORE:
                holder.imageViewSystem.setImageResource(R.drawable.ic_installer_uptodown);
                ResourceTextUtils.setTooltipText(holder.imageViewSystem, installerFullName);
                holder.imageViewSystem.setContentDescription(installerFullName);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    PlatformApiHelper.clearImageTint(holder.imageViewSystem);
                }
                holder.imageViewSystem.setVisibility(View.VISIBLE);
                break;
            case CustomAppDataModel.INSTALLER_APKPURE_STORE:
                holder.imageViewSystem.setImageResource(R.drawable.ic_installer_apkpure);
                ResourceTextUtils.setTooltipText(holder.imageViewSystem, installerFullName);
                holder.imageViewSystem.setContentDescription(installerFullName);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    PlatformApiHelper.clearImageTint(holder.imageViewSystem);
                }
                holder.imageViewSystem.setVisibility(View.VISIBLE);
                break;
            case CustomAppDataModel.INSTALLER_APPBRAIN_STORE:
                holder.imageViewSystem.setImageResource(R.drawable.ic_installer_appbrain);
                ResourceTextUtils.setTooltipText(holder.imageViewSystem, installerFullName);
                holder.imageViewSystem.setContentDescription(installerFullName);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    PlatformApiHelper.clearImageTint(holder.imageViewSystem);
                }
                holder.imageViewSystem.setVisibility(View.VISIBLE);
                break;
            case CustomAppDataModel.INSTALLER_ANDROID_SHELL:
                holder.imageViewSystem.setImageResource(R.drawable.ic_installer_shell);
                // The shell installer uses a fixed label instead of the item's installer name.
                ResourceTextUtils.setTooltipText(holder.imageViewSystem, "Android Shell");
                holder.imageViewSystem.setContentDescription("Android Shell");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    PlatformApiHelper.clearImageTint(holder.imageViewSystem);
                }
                holder.imageViewSystem.setVisibility(View.VISIBLE);
                break;
            case CustomAppDataModel.INSTALLER_PKG_INSTALLER:
                holder.imageViewSystem.setImageResource(R.drawable.ic_installer_packageinstaller);
                ResourceTextUtils.setTooltipText(holder.imageViewSystem, installerFullName);
                holder.imageViewSystem.setContentDescription(installerFullName);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    PlatformApiHelper.clearImageTint(holder.imageViewSystem);
                }
                holder.imageViewSystem.setVisibility(View.VISIBLE);
                break;
            case CustomAppDataModel.INSTALLER_THIS_APP:
                // Apps installed by this app show this app's launcher icon with a localized label.
                holder.imageViewSystem.setImageResource(R.mipmap.ic_launcher);
                ResourceTextUtils.setTooltipText(holder.imageViewSystem, activity.getString(R.string.installed_by_this_app));
                holder.imageViewSystem.setContentDescription(activity.getString(R.string.installed_by_this_app));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    PlatformApiHelper.clearImageTint(holder.imageViewSystem);
                }
                holder.imageViewSystem.setVisibility(View.VISIBLE);
                break;
            default:
                // Display the installer's own icon or not
                final String installerPackageName = getAdditionalPackages ? item.getInstallerPackage() : null;
                boolean isIconDisplayed = false;
                if (getAdditionalPackages && installerPackageName != null && !installerPackageName.isEmpty()) {
                    final PackageManager packageManager = activity.getPackageManager();
                    Drawable installerIcon;
                    try {
                        // PackageManager throws when the installer package is not installed; any
                        // exception is logged and treated as no icon.
                        installerIcon = packageManager.getApplicationIcon(installerPackageName);
                    } catch (Exception e) {
                        MyDebug.Log_d("___getApplicationIcon___", e.toString());
                        installerIcon = null;
                    }
                    // Only a found icon makes the badge visible; a null icon falls through to
                    // hiding it.
                    if (installerIcon != null) {
                        // Set icon
                        holder.imageViewSystem.setImageDrawable(installerIcon);
                        ResourceTextUtils.setTooltipText(holder.imageViewSystem, installerFullName);
                        holder.imageViewSystem.setContentDescription(installerFullName);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            PlatformApiHelper.clearImageTint(holder.imageViewSystem);
                        }
                        holder.imageViewSystem.setVisibility(View.VISIBLE);
                        isIconDisplayed = true;
                    }
                }
                // INVISIBLE rather than GONE keeps the badge's space, so the columns stay aligned
                // whether or not an installer icon exists.
                if (!isIconDisplayed) {
                    holder.imageViewSystem.setVisibility(View.INVISIBLE);
                }
                break;
        }
    }

    /**
     * Sets line limits on the column text views: five lines when the row is expanded, the holder's
     * compact maximum otherwise. textView4 and textView5 are changed only when the layout has
     * them.
     */
    private static void setTextViews(MainRecyclerItemViewHolder.ItemViewHolder holder, boolean visibleThirdRow) {

        // The compact maximum comes from the holder, so each layout variant can set its own
        // collapsed height.
        final int maxRowsValue = holder.maxRowsInCompactView;

        if (visibleThirdRow){
            // setSingleLine is called before setMaxLines because switching single-line mode can
            // reset the line limit; in this order the explicit limit wins.
            holder.textView1.setSingleLine(false);
            holder.textView1.setMaxLines(5);
            holder.textView2.setSingleLine(false);
            holder.textView2.setMaxLines(5);
            holder.textViewAppSize.setSingleLine(false);
            holder.textViewAppSize.setMaxLines(5);
            holder.textView3.setSingleLine(false);
            holder.textView3.setMaxLines(5);
            if (holder.textView4 != null){
                holder.textView4.setSingleLine(false);
                holder.textView4.setMaxLines(5);
            }
            if (holder.textView5 != null){
                holder.textView5.setSingleLine(false);
                holder.textView5.setMaxLines(5);
            }
        } else {
            // The collapsed case also turns single-line off, so the compact maximum can be more
            // than one line.
            holder.textView1.setSingleLine(false);
            holder.textView1.setMaxLines(maxRowsValue);
            holder.textView2.setSingleLine(false);
            holder.textView2.setMaxLines(maxRowsValue);
            holder.textViewAppSize.setSingleLine(false);
            holder.textViewAppSize.setMaxLines(maxRowsValue);
            holder.textView3.setSingleLine(false);
            holder.textView3.setMaxLines(maxRowsValue);
            if (holder.textView4 != null){
                holder.textView4.setSingleLine(false);
                holder.textView4.setMaxLines(maxRowsValue);
            }
            if (holder.textView5 != null){
                holder.textView5.setSingleLine(false);
                holder.textView5.setMaxLines(maxRowsValue);
            }
        }
    }

    /**
     * Toggles the expanded section for one row: the item's flag and the layout's visibility change
     * together. When the layout has no third-row container, nothing changes, not even the flag.
     * Line limits are reapplied after the toggle so the text grows or shrinks with the section.
     */
    private static void showAdditionalInfo(CustomAppDataModel item, Activity activity, MainRecyclerItemViewHolder.ItemViewHolder holder) {
        // Logs the flag before it is toggled.
        MyDebug.Log_d("___showAdditionalInfo___", String.valueOf(item.getViewThirdRow()) + " - " + activity);
        // Hide or show the additional info
        View thirdRowLinearLayout = holder.linearLayoutThirdRow;
        // The toggle depends on the layout: variants without a third row ignore column clicks.
        if (thirdRowLinearLayout != null) {
            boolean visibleValue = item.getViewThirdRow();
            if (visibleValue) {
                // Collapsing updates the model first, so a later rebind through bindViewHolder
                // keeps the row closed.
                item.setViewThirdRow(false);
                thirdRowLinearLayout.setVisibility(View.GONE);
            } else {
                // Opening sets the flag before the collapse pass; that pass skips this item by
                // equals, so this row stays open.
                item.setViewThirdRow(true);
                thirdRowLinearLayout.setVisibility(View.VISIBLE);
                // If "expand only one window is active" it will close the other open windows
				if (holder.expandOnlyOneItemWindow && !holder.expandAdditionalInfos) {
                    MyDebug.Log_d("___showAdditionalInfo___", String.valueOf(item.getViewThirdRow()) + " - " + thirdRowLinearLayout);
                    // The collapse runs only when the holder's one-window setting is on and its
                    // expand-all setting is off; it refreshes the whole list, which rebinds this
                    // row from its now-true flag.
                    expandAllAdditionalInfos(false, item, true);
                }
            }

            // Uses the flag after the toggle, so an opened row gets five lines and a closed one
            // gets the compact limit.
            setTextViews(holder, item.getViewThirdRow());

        }
    }

    /**
     * Null-safe version writer; the version name, tooltip and content description are set together
     * so they always describe the same value.
     */
    private static void writeVersionTextView(CustomAppDataModel item, TextView tv, Activity activity) {
        if (tv != null) {
            tv.setText(item.getVersionName(activity));
            ResourceTextUtils.setTooltipText(tv, activity.getString(R.string.floatinglayoutversionname));
            tv.setContentDescription(activity.getString(R.string.floatinglayoutversionname));
        }
    }
}

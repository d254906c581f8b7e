/*
 * Gives the main app list a view holder that, once per inflated item layout, looks up the child
 * views the list binds and caches each in a public final field, along with display settings read
 * from preferences at that moment. The outer class only holds the nested holder and cannot be
 * instantiated. The constructor copies the settings, so a holder keeps the values that held when
 * it was created, and a settings change only reaches holders built afterwards.
 */
package it.zenreno.appmanager.recyclerview;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

import app.util.AppUtils;
import it.zenreno.appmanager.R;
import it.zenreno.appmanager.SettingsUtils;
import it.zenreno.appmanager.Utils;

/**
 * Holds only the nested holder and has no state of its own.
 */
public final class MainRecyclerItemViewHolder {

    /**
     * Throws on any call, including one made through reflection, so no instance of the outer class
     * can exist.
     */
    private MainRecyclerItemViewHolder() {
        throw new RuntimeException("Utility Class");
    }

    /**
     * Each field is assigned exactly once in the constructor, so the references never change while
     * the holder is recycled for different rows; binding a row only changes what these views show.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        final public ImageView                          imageViewFrozen, imageViewSystem;
        final public ImageView                          button;
        final public ImageView                          infoButton;
        final public TextView                           textView1, textView2, textView3, textView4, textView5;
        final public TextView                           textViewAppSize, textViewTotalFileSize, textViewFirstLetter;
        final public TextView                           tvStringApksize2, tvStringVersioncode2, tvStringTargetsdk2, tvStringMinsdk1, tvStringMinsdk2, tvStringFirstinstalltime1, tvStringFirstinstalltime2, tvStringLastusedtime1, tvStringLastusedtime2;
        final public TextView                           textViewCodesize, textViewDataSize1, textViewDataSize2, textViewCacheSize1, textViewCacheSize2, textViewLibsize, textViewObbsize;
        final public LinearLayout                       linearLayoutFourthColumn, linearLayoutThirdRow, linearLayoutActivities;
        final public RelativeLayout                     relativeLayoutStatusColumn;
        /**
         * The field is named relativeLayout but typed as a LinearLayout, so the view with that id
         * in the item layout must be a LinearLayout or the assignment fails with a
         * ClassCastException.
         */
        final public LinearLayout                       relativeLayout;
        final public CardView                           cardViewMinsdk1, cardViewFirstinstalltime, cardViewLastUsedtime;
        final public MaterialCardView materialCardView;
        final public TextView                           textViewFloatingDataPackage1, textViewFloatingDataPackage2, textViewFloatingDataDir2, textViewFloatingApkDir2, textViewFloatingLibDir2, textViewActivitiesData;
        final public CheckBox                           checkbox;
        // values read from user settings
        final public boolean expandOnlyOneItemWindow, expandAdditionalInfos, getAdditionalPackages;
        /**
         * deviceDPWidth holds the value AppUtils.getScreenWidthDp returned for the activity when
         * the holder was built, so a later rotation or resize only shows up in holders created
         * after it.
         */
        final public int maxRowsInCompactView, deviceDPWidth;
        // special last used time values: not available, no permission, never used
        final public long lastUsedStatsNotAvailable, lastUsedStatsNoPermission, lastUsedStatsNeverUsed;

        /**
         * Needs the inflated item view and the hosting activity; the activity is used only to read
         * preferences and the screen width, and the holder does not keep it.
         */
        public ItemViewHolder(final View itemView, final Activity activity) {
            super(itemView);
            // Each lookup searches this item's view tree by id; an id missing from the layout
            // yields null, and the final field keeps that null for the holder's lifetime.
            imageViewFrozen = itemView.findViewById(R.id.imageViewFrozen);
            imageViewSystem = itemView.findViewById(R.id.imageViewSystem);
            button = itemView.findViewById(R.id.button);
            infoButton = itemView.findViewById(R.id.info_button);

            textView1 = itemView.findViewById(R.id.textView1);
            textView2 = itemView.findViewById(R.id.textView2);
            textViewAppSize = itemView.findViewById(R.id.textViewAppSize);
            textViewTotalFileSize = itemView.findViewById(R.id.textViewTotalFileSize);
            textViewCacheSize1 = itemView.findViewById(R.id.textViewCacheSize1);
            textViewCacheSize2 = itemView.findViewById(R.id.textViewCacheSize2);
            textViewDataSize1 = itemView.findViewById(R.id.textViewDataSize1);
            textViewDataSize2 = itemView.findViewById(R.id.textViewDataSize2);
            textView3 = itemView.findViewById(R.id.textView3);
            textView4 = itemView.findViewById(R.id.textView4);
            textView5 = itemView.findViewById(R.id.textView5);
            linearLayoutFourthColumn = itemView.findViewById(R.id.linearLayoutFourthColumn);
            relativeLayoutStatusColumn = itemView.findViewById(R.id.relativeLayoutStatusColumn);

            tvStringApksize2 = itemView.findViewById(R.id.tvStringApksize2);
            tvStringVersioncode2 = itemView.findViewById(R.id.tvStringVersioncode2);
            tvStringTargetsdk2 = itemView.findViewById(R.id.tvStringTargetsdk2);
            tvStringMinsdk1 = itemView.findViewById(R.id.tvStringMinsdk1);
            tvStringMinsdk2 = itemView.findViewById(R.id.tvStringMinsdk2);
            // The three generic card ids are stored under names tying them to the min SDK,
            // first-install and last-used texts looked up next to each.
            cardViewMinsdk1 = itemView.findViewById(R.id.cardView1);
            tvStringFirstinstalltime1 = itemView.findViewById(R.id.tvStringFirstinstalltime1);
            tvStringFirstinstalltime2 = itemView.findViewById(R.id.tvStringFirstinstalltime2);
            cardViewFirstinstalltime = itemView.findViewById(R.id.cardView2);
            tvStringLastusedtime1 = itemView.findViewById(R.id.tvStringLastusedtime1);
            tvStringLastusedtime2 = itemView.findViewById(R.id.tvStringLastusedtime2);
            cardViewLastUsedtime = itemView.findViewById(R.id.cardView3);

            textViewFloatingDataPackage1 = itemView.findViewById(R.id.textViewFloatingDataPackage1);
            textViewFloatingDataPackage2 = itemView.findViewById(R.id.textViewFloatingDataPackage2);
            textViewFloatingDataDir2 = itemView.findViewById(R.id.textViewFloatingDataDir2);
            textViewFloatingApkDir2 = itemView.findViewById(R.id.textViewFloatingApkDir2);
            textViewFloatingLibDir2 = itemView.findViewById(R.id.textViewFloatingLibDir2);
            textViewActivitiesData = itemView.findViewById(R.id.textViewActivitiesData);
            linearLayoutActivities = itemView.findViewById(R.id.linearLayoutActivities);

            materialCardView = itemView.findViewById(R.id.materialCard);
            linearLayoutThirdRow = itemView.findViewById(R.id.linearLayoutThirdRow);
            relativeLayout = itemView.findViewById(R.id.relativeLayout);
            textViewFirstLetter = itemView.findViewById(R.id.textViewFirstLetter);
            checkbox = itemView.findViewById(R.id.checkbox);
            textViewCodesize = itemView.findViewById(R.id.textViewCodesize);
            textViewLibsize = itemView.findViewById(R.id.textViewLibsize);
            textViewObbsize = itemView.findViewById(R.id.textViewObbsize);

            // Reading settings here, once per holder, rather than on each bind means binding a row
            // costs no preference lookups.
            expandOnlyOneItemWindow = SettingsUtils.getPreferenceExpandOnlyOneItemWindow(activity);
            expandAdditionalInfos = Utils.getPreferenceExpandAdditionalInfos(activity);
            maxRowsInCompactView = SettingsUtils.getPreferenceMainWindowMaxRowsInCompactView(activity);
            deviceDPWidth = AppUtils.getScreenWidthDp(activity);

            // The same fixed numbers in every holder, -2, -1 and 0; because they are plain
            // per-instance constants, code comparing a last-used value must use these fields or
            // these exact numbers.
            lastUsedStatsNotAvailable = -2L;
            lastUsedStatsNoPermission = -1L;
            lastUsedStatsNeverUsed = 0L;

            // Stored as getAdditionalPackages although the preference read is the
            // installer-packages one; like the settings above, it stays fixed for the holder's
            // lifetime.
            getAdditionalPackages = SettingsUtils.getPreferenceMainWindowGetInstallerPackages(activity);
        }
    }

}    // ends MainRecyclerItemViewHolder

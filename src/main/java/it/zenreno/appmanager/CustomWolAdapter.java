/*
 * Feeds a ListView with rows describing installed apps held in a static list of CustomAppDataModel
 * entries, and turns taps on those rows into toggled detail panels or actions from a per-app menu.
 * getView binds each row and chooses which size, version or time goes in which column from the
 * layout variant (read from a view tag) and the sort preference. It also caches each row's
 * expandable third-row layout in its model so the toggle methods can show or hide it later. The
 * list, context and activity are static, so every instance and static helper share them, and each
 * constructor call replaces the list with an empty one. Section indexing works only while the sort
 * preference is 1, and it reads the static sections array alongside mapIndex.
 */
package it.zenreno.appmanager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.appcompat.widget.TooltipCompat;
import androidx.cardview.widget.CardView;

import com.google.android.material.card.MaterialCardView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Locale;

import d.o;

import q1.b_2;

/**
 * BaseAdapter over the static listAppArray; getItemId is the row position, so ids follow position
 * and change when the list is reordered or erased.
 */
public class CustomWolAdapter extends BaseAdapter implements SectionIndexer {
  /**
   * Section labels for the fast-scroll index; getMapIndex assumes sections[i] labels the i-th
   * entry of mapIndex in insertion order.
   */
  static String[] sections;
  /**
   * Maps each section label to the list position where that section starts; LinkedHashMap keeps
   * insertion order, which getMapIndex relies on to line its values up with sections.
   */
  static LinkedHashMap<String, Integer> mapIndex;
  /**
   * Set by the constructor and used for resources, preferences, startActivity and broadcasts from
   * static methods, which is why it is static; the last constructed adapter's context is the one
   * every method uses.
   */
  @SuppressLint("StaticFieldLeak")
  private static Context context;

  /**
   * Activity used for snackbars, yes/no prompts, root helpers, async tasks and preference reads
   * done from the menu handlers.
   */
  @SuppressLint("StaticFieldLeak")
  private static Activity mainActivity;

  /**
   * Shared backing list for every instance and static accessor; replaced by each constructor call
   * and cleared in place by eraseMainList.
   */
  static ArrayList<CustomAppDataModel> listAppArray;

  /**
   * Empties the shared list in place, so other holders of the same list see it empty; a null list
   * is left as is.
   */
  public static void eraseMainList() {
    if (listAppArray != null) listAppArray.clear();
  }

  @Override
  public int getCount() {
    // Reads the shared list directly; the constructor makes it non-null once an adapter exists.
    return listAppArray.size();
  }

  @Override
  public CustomAppDataModel getItem(int index) {
    // Returns null for an index at or past the end and for a null list instead of throwing; a
    // negative index still reaches get() and throws.
    if (listAppArray != null && index < listAppArray.size()) {
      return listAppArray.get(index);
    } else return null;
  }

  public static CustomAppDataModel getWolItem(int position) {
    // Static access with no bounds check: an out-of-range position throws, unlike getItem.
    return listAppArray.get(position);

  }

  public static int getWolCount() {
    // Static size of the shared list, used by the expand loop and by GetSelectedItemsNum when it
    // gets a negative counter.
    return listAppArray.size();

  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  /**
   * Sets the third-row flag on every model, skipping fullApp when skipCurrent is true, and shows
   * or hides each cached third-row layout right away. Models whose row has never been bound have
   * no cached layout, so only their flag changes and getView applies it on the next bind. Example:
   * show=false with skipCurrent=true collapses every row except the one just expanded, which is
   * how showAdditionalInfo keeps a single row open.
   */
  public void expandAllAdditionalInfos(boolean show,
                                       CustomAppDataModel fullApp,
                                       boolean skipCurrent) {
    int count = getWolCount();
    for (int i = 0; i < count; i++) {
      CustomAppDataModel wolModel = getWolItem(i);
      // equals decides which model is skipped; with skipCurrent false every entry is changed,
      // including fullApp.
      if (!skipCurrent || (!wolModel.equals(fullApp))) {
        wolModel.setViewThirdRow(show);
        LinearLayout ll = wolModel.getLinearLayoutThirdRow();
        if (ll != null) {
          if (show) ll.setVisibility(View.VISIBLE);
          else ll.setVisibility(View.GONE);
          // Called once for each model that had a cached layout, inside the loop, so the list
          // redraws with the new row heights.
          notifyDataSetChanged();
        }
      }
    }
  }

  /**
   * Stores the context and activity in the static fields and starts a fresh empty shared list,
   * dropping whatever an earlier adapter held.
   */
  public CustomWolAdapter(Context pContext, Activity pActivity) {
    context = pContext;
    listAppArray = new ArrayList<>();
    mainActivity = pActivity;
  }

  @Override
  @SuppressLint("SetTextI18n")
  public View getView(final int position, View convertView, ViewGroup parent) {
    View bottomView;
    // Inflates a new row only when no recycled view is given; a recycled view keeps whatever text
    // and visibility its previous binding left, so each block below sets the state it depends on.
    if (convertView == null) {
      LayoutInflater inflater = LayoutInflater.from(parent.getContext());
      bottomView = inflater.inflate(R.layout.old_single_list_item_light,
          parent, false);
    } else bottomView = convertView;
    // A position past the end of the shared list returns the view without binding it.
    if (position >= listAppArray.size()) {
      return bottomView;
    }
    final CustomAppDataModel fullApp = listAppArray.get(position);

    ImageView imgFrozenStatus = bottomView.findViewById(R.id.btn_frozen_status);
    if (imgFrozenStatus != null) {
      // Disabled apps show the frozen marker; enabled apps get INVISIBLE, which keeps the marker's
      // space in the row.
      if (!fullApp.isEnabled()) {
        imgFrozenStatus.setVisibility(View.VISIBLE);
      } else {
        imgFrozenStatus.setVisibility(View.INVISIBLE);
      }
    }
    ImageView imgSystemStatus = bottomView.findViewById(R.id.btn_system_app_status);
    if (imgSystemStatus != null) {
      // System apps get the Android icon; other apps get the shop icon only when the lower-cased
      // installer package contains the vending package name; any other app hides the icon.
      if (fullApp.getSystem()) {
        imgSystemStatus.setImageResource(R.drawable.ic_android_white_24dp);
        imgSystemStatus.setVisibility(View.VISIBLE);
      } else {
        // Lower-cased with Locale.ROOT so the match does not depend on the device language;
        // assumes getInstallerPackageName returns a non-null string.
        String strInstallerPackage = fullApp.getInstallerPackageName().toLowerCase(Locale.ROOT);
        if (strInstallerPackage.length() > 0 && (strInstallerPackage.contains("com.android.vending"))) {
          imgSystemStatus.setImageResource(R.drawable.ic_baseline_shop_white_36);
          imgSystemStatus.setVisibility(View.VISIBLE);
        } else {
          imgSystemStatus.setVisibility(View.INVISIBLE);
        }
      }
    }

    ImageView app_icon = (ImageView) bottomView.findViewById(R.id.btn_number_data);
    if (app_icon != null) {
      // The drawable is converted to a bitmap by CustomUtils.getAppIcon; when either step gives
      // null the icon view keeps whatever image it already had.
      Drawable d = fullApp.getApplicationIcon(context);
      if (d != null) {
        Bitmap bmp_icon = CustomUtils.getAppIcon(d);
        if (bmp_icon != null)
          if (app_icon != null) app_icon.setImageBitmap(bmp_icon);
      }
      // Tapping the icon toggles the detail panel through showAdditionalInfo.
      app_icon.setOnClickListener(view -> onRowInfoClickZero(CustomWolAdapter.this, fullApp, view));
    }

    ImageView app_info = (ImageView) bottomView.findViewById(R.id.btn_app_info);
    if (app_info != null) {
      // The info button opens the per-app action dialog, placed at the height of this button.
      app_info.setOnClickListener(view -> onRowMenuClick(CustomWolAdapter.this, fullApp, view));
    }

    // Whether size statistics are available; passed to the size writers so a zero size shows the
    // no-permission text instead of 'not available'.
    boolean statsMapAvailable = fullApp.getIsStatsMapAvailable();
    String tv_tag;
    boolean isBase = false, isVarTablet950Dp = false, isVarTablet800Dp = false, isVarTablet640Dp = false;
    // The sort preference decides the main text and which values the first columns show.
    int preferenceSort = Utils.getPreferenceSortItem(context);
    TextView textView1 = (TextView) bottomView.findViewById(R.id.tv_string_data_1_2);
    if (textView1 != null) {
      // The tag string of this view picks one of four layout flags; a missing or unrecognised tag
      // leaves all four false, which sends the columns below to their default branch.
      Object tag = textView1.getTag();
      if (tag != null) {
        tv_tag = tag.toString();
        switch (tv_tag) {
          case "tv_string_data_1_2_base":
            isBase = true;
            break;
          case "tv_string_data_1_2_640dp":
            isVarTablet640Dp = true;
            break;
          case "tv_string_data_1_2_800dp":
            isVarTablet800Dp = true;
            break;
          case "tv_string_data_1_2_950dp":
            isVarTablet950Dp = true;
            break;
        }
        MyDebug.Log_d("___tv_tag____", "tag = " + tv_tag + " -> isBaseLayout = " + isBase);
      }
      // Expanded rows let the name wrap to five lines; collapsed rows clip it to one.
      boolean visibleThirdRow = fullApp.getViewThirdRow();
      textView1.setSingleLine(false);
      if (visibleThirdRow) textView1.setMaxLines(5);
      else textView1.setMaxLines(1);
      // With sort preference 9 and a non-empty package name the main text shows the package name,
      // otherwise the app name; the package card further down swaps the other way so both values
      // stay visible.
      if (preferenceSort == 9 && fullApp.getPackageName() != null && fullApp.getPackageName().length() > 0) {
        textView1.setText(fullApp.getPackageName());
        TooltipCompat.setTooltipText(textView1, context.getString(R.string.floatinglayoutpackagedata));
        textView1.setContentDescription(context.getString(R.string.floatinglayoutpackagedata));
      } else {
        textView1.setText(fullApp.getAppName());
        TooltipCompat.setTooltipText(textView1, context.getString(R.string.floatinglayoutappname));
        textView1.setContentDescription(context.getString(R.string.floatinglayoutappname));
      }
      // Tapping the name also toggles the detail panel.
      textView1.setOnClickListener(view -> onRowTextClickTwo(CustomWolAdapter.this, fullApp, view));
    }

    // The second and third columns plus the small labelled size cells; any of them may be null in
    // a given layout.
    TextView ttextView1A = (TextView) bottomView.findViewById(R.id.tv_string_data_2_2);
    TextView ttextView2A = (TextView) bottomView.findViewById(R.id.tv_string_data_2_3);
    TextView tTotal2B = (TextView) bottomView.findViewById(R.id.tv_string_totalfilesize_1);
    TextView tCache2B = (TextView) bottomView.findViewById(R.id.tv_string_cachesize_1);
    TextView tCache2C = (TextView) bottomView.findViewById(R.id.tv_string_cachesize_2);
    TextView tData2B = (TextView) bottomView.findViewById(R.id.tv_string_datasize_1);
    TextView tData2D = (TextView) bottomView.findViewById(R.id.tv_string_datasize_2);

    // Both columns must exist; otherwise none of the column or size-cell text below is written.
    if (ttextView1A != null && (ttextView2A != null)) {
      boolean visibleThirdRow = fullApp.getViewThirdRow();
      ttextView1A.setSingleLine(false);
      if (visibleThirdRow) ttextView1A.setMaxLines(5);
      else ttextView1A.setMaxLines(1);

      ttextView2A.setSingleLine(false);
      if (visibleThirdRow) ttextView2A.setMaxLines(5);
      else ttextView2A.setMaxLines(1);

      // 640dp layout with sort 6, 7 or 8: the first column shows the sorted size, the second
      // column total size, and the cell that normally holds the sorted size is relabelled to show
      // the version name. Example for 7: first column cache size, cache cell relabelled with the
      // version name, second column total size, data cell data size.
      if (isVarTablet640Dp
          && (preferenceSort == 6
          || preferenceSort == 7
          || preferenceSort == 8)
      ) {
        // Set in every branch below before it is written to the first column.
        long value1 = 0L;
        if (preferenceSort == 6) {
          value1 = fullApp.getAppTotalSize(context);
          TooltipCompat.setTooltipText(ttextView1A, context.getString(R.string.floatinglayouttotalsize));
          ttextView1A.setContentDescription(context.getString(R.string.floatinglayouttotalsize));
          // For 6 the total-size cell and the second column hold the version name, since total
          // size already fills the first column.
          if (tTotal2B != null) tTotal2B.setText(R.string.floatinglayoutversionname);
          ttextView2A.setText(fullApp.getVersionName(context));
          writeLongSizeValueToTextView(tCache2C, fullApp.getAppTotalCacheSize(context), statsMapAvailable);
          writeLongSizeValueToTextView(tData2D, fullApp.getAppTotalDataSize(context), statsMapAvailable);
        } else if (preferenceSort == 7) {
          value1 = fullApp.getAppTotalCacheSize(context);
          TooltipCompat.setTooltipText(ttextView1A, context.getString(R.string.floatinglayoutcachesize));
          ttextView1A.setContentDescription(context.getString(R.string.floatinglayoutcachesize));
          if (tCache2B != null) tCache2B.setText(R.string.floatinglayoutversionname);
          if (tCache2C != null) tCache2C.setText(fullApp.getVersionName(context));
          writeLongSizeValueToTextView(tData2D, fullApp.getAppTotalDataSize(context), statsMapAvailable);
        } else {
          value1 = fullApp.getAppTotalDataSize(context);
          TooltipCompat.setTooltipText(ttextView1A, context.getString(R.string.floatinglayoutdatasize));
          ttextView1A.setContentDescription(context.getString(R.string.floatinglayoutdatasize));
          if (tData2B != null) tData2B.setText(R.string.floatinglayoutversionname);
          if (tData2D != null) tData2D.setText(fullApp.getVersionName(context));
          writeLongSizeValueToTextView(tCache2C, fullApp.getAppTotalCacheSize(context), statsMapAvailable);
        }
        // With total size sorting the second column keeps the version name
        if (preferenceSort != 6)
          writeLongSizeValueToTextView(ttextView2A, fullApp.getAppTotalSize(context), statsMapAvailable);
        // Written after the branch so the sorted size lands in the first column for all three sort
        // values.
        writeLongSizeValueToTextView(ttextView1A, value1, statsMapAvailable);
      } else if ((isBase || isVarTablet800Dp || isVarTablet950Dp)
          && (preferenceSort == 7 || preferenceSort == 8)
      ) {
        // Base, 800dp and 950dp layouts with sort 7 or 8: the sorted size goes to the second
        // column, the version to the first, and the sorted size's own cell is relabelled to show
        // total size. Example for 8: second column data size, data cell relabelled total size with
        // the total, cache cell cache size.
        long value2 = 0L;
        if (preferenceSort == 7) {
          value2 = fullApp.getAppTotalCacheSize(context);
          TooltipCompat.setTooltipText(ttextView2A, context.getString(R.string.floatinglayoutcachesize));
          ttextView2A.setContentDescription(context.getString(R.string.floatinglayoutcachesize));
          if (tCache2B != null) tCache2B.setText(R.string.floatinglayouttotalsize);
          if (tCache2C != null) writeLongSizeValueToTextView(tCache2C, fullApp.getAppTotalSize(context), statsMapAvailable);
          writeLongSizeValueToTextView(tData2D, fullApp.getAppTotalDataSize(context), statsMapAvailable);
        } else {
          value2 = fullApp.getAppTotalDataSize(context);
          TooltipCompat.setTooltipText(ttextView2A, context.getString(R.string.floatinglayoutdatasize));
          ttextView2A.setContentDescription(context.getString(R.string.floatinglayoutdatasize));
          if (tData2B != null) tData2B.setText(R.string.floatinglayouttotalsize);
          if (tData2D != null) writeLongSizeValueToTextView(tData2D, fullApp.getAppTotalSize(context), statsMapAvailable);
          writeLongSizeValueToTextView(tCache2C, fullApp.getAppTotalCacheSize(context), statsMapAvailable);
        }
        // Written after the branch so the chosen size matches the tooltip just set on the second
        // column.
        writeLongSizeValueToTextView(ttextView2A, value2, statsMapAvailable);
        // Version name plus its matching tooltip for the first column.
        writeVersionTextView(context, fullApp, ttextView1A);
      } else {
        // Default branch, also taken with no recognised tag: version name first, total size
        // second, cache and data in their own cells.
        ttextView1A.setText(fullApp.getVersionName(context));
        TooltipCompat.setTooltipText(ttextView1A, context.getString(R.string.floatinglayoutversionname));
        ttextView1A.setContentDescription(context.getString(R.string.floatinglayoutversionname));
        if (tTotal2B != null) tTotal2B.setText(R.string.floatinglayouttotalsize);
        writeLongSizeValueToTextView(tCache2C, fullApp.getAppTotalCacheSize(context), statsMapAvailable);
        writeLongSizeValueToTextView(tData2D, fullApp.getAppTotalDataSize(context), statsMapAvailable);
        writeLongSizeValueToTextView(ttextView2A, fullApp.getAppTotalSize(context), statsMapAvailable);
        TooltipCompat.setTooltipText(ttextView2A, context.getString(R.string.floatinglayouttotalsize));
        ttextView2A.setContentDescription(context.getString(R.string.floatinglayouttotalsize));
      }
      // Both columns toggle the detail panel on tap.
      ttextView1A.setOnClickListener(view -> onRowInfoClickThree(CustomWolAdapter.this, fullApp, view));
      ttextView2A.setOnClickListener(view -> onRowInfoClickFour(CustomWolAdapter.this, fullApp, view));
    }

    // Time column plus the separate install and last-used columns some layouts have; whether 3B
    // and 3C exist decides what 3A may show.
    TextView textView3A = (TextView) bottomView.findViewById(R.id.tv_string_data_3_2_withtag);
    TextView textView3B = (TextView) bottomView.findViewById(R.id.tv_string_data_4_2);
    TextView textView3C = (TextView) bottomView.findViewById(R.id.tv_string_data_5_2);
    boolean lastTimeUsed = false;
    boolean installTime = false;
    if (textView3A != null) {
      // Sort 4 puts the first install time here only when no dedicated install column exists and a
      // positive install time is known; otherwise the later cases apply.
      if (Utils.getPreferenceSortItem(context) == 4 && textView3B == null && fullApp.getFirstInstallTime(context) > 0L) {
        TooltipCompat.setTooltipText(textView3A, context.getString(R.string.floatinglayoutfirstinstalltime));
        textView3A.setContentDescription(context.getString(R.string.floatinglayoutfirstinstalltime));
        String resultString = "";
        // Layouts without a tablet flag use the long format, with its flag true at 420dp width or
        // more; tablet layouts use the short string.
        if (!isVarTablet950Dp && !isVarTablet800Dp && !isVarTablet640Dp)
          if (Utils.GetDeviceDPWidth(context) < 420) resultString = fullApp.getFirstInstallTimeStringLongFormat(context, false);
          else resultString = fullApp.getFirstInstallTimeStringLongFormat(context, true);
        else resultString = fullApp.getFirstInstallTimeString(context);
        textView3A.setText(resultString);
        // Recorded so the install card below shows last update time instead of repeating this
        // value.
        installTime = true;
      } else if (Utils.getPreferenceSortItem(context) == 5 && textView3C == null) {
        // Sort 5 shows last used time here when no dedicated last-used column exists.
        TooltipCompat.setTooltipText(textView3A, context.getString(R.string.floatinglayoutlastusedtime));
        textView3A.setContentDescription(context.getString(R.string.floatinglayoutlastusedtime));
        String resultString = "";
        long lastTimeAvail = fullApp.getLastUsedTime();
        // A negative last-used time shows the no-permission text, zero shows 'never used', and
        // only positive values are formatted.
        if (lastTimeAvail < 0L) resultString = context.getString(R.string.floatinglayoutlastusedtimenopermission);
        else if (lastTimeAvail == 0L) resultString = context.getString(R.string.floatinglayoutlastusedtimeneverused);
        else if (!isVarTablet950Dp && !isVarTablet800Dp && !isVarTablet640Dp)
          resultString = fullApp.getLastUsedTimeStringLongFormat(Utils.GetDeviceDPWidth(context) >= 420);
        else {
          resultString = fullApp.getLastUsedTimeString();
        }
        textView3A.setText(resultString);
        // Recorded so the last-used card below shows last update time instead.
        lastTimeUsed = true;
      } else {
        // Every other case shows last update time.
        TooltipCompat.setTooltipText(textView3A, context.getString(R.string.floatinglayoutlastupdatetime));
        textView3A.setContentDescription(context.getString(R.string.floatinglayoutlastupdatetime));
        String resultString = "";
        if (!isVarTablet950Dp && !isVarTablet800Dp && !isVarTablet640Dp)
          resultString = fullApp.getLastUpdateTimeStringLongFormat(context, Utils.GetDeviceDPWidth(context) >= 420);
        else {
          resultString = fullApp.getLastUpdateTimeString(context);
        }
        textView3A.setText(resultString);
      }

      // Both branches allow wrapping; only the line cap differs, five when expanded and one when
      // collapsed.
      if (fullApp.getViewThirdRow()) {
        textView3A.setSingleLine(false);
        textView3A.setMaxLines(5);
      } else {
        textView3A.setSingleLine(false);
        textView3A.setMaxLines(1);
      }
      textView3A.setOnClickListener(view -> onRowInfoClickFive(CustomWolAdapter.this, fullApp, view));
    }

    if (textView3B != null) {
      // Dedicated install column: the 950dp layout uses the short string, every other layout the
      // long format picked by the 420dp width test.
      if (!isVarTablet950Dp)
        if (Utils.GetDeviceDPWidth(context) < 420) textView3B.setText(fullApp.getFirstInstallTimeStringLongFormat(context, false));
        else textView3B.setText(fullApp.getFirstInstallTimeStringLongFormat(context, true));
      else textView3B.setText(fullApp.getFirstInstallTimeString(context));

      if (fullApp.getViewThirdRow()) {
        textView3B.setSingleLine(false);
        textView3B.setMaxLines(5);
      } else {
        // Collapsed rows force single-line here, while the name and size columns only cap the line
        // count.
        textView3B.setSingleLine(true);
        textView3B.setMaxLines(1);
      }
      textView3B.setOnClickListener(view -> onRowInfoClickSix(CustomWolAdapter.this, fullApp, view));
    }

    if (textView3C != null) {
      // Same negative, zero and positive handling of last-used time as in 3A, with only the 950dp
      // layout taking the short string.
      long lastTimeAvail = fullApp.getLastUsedTime();
      String resultString = "";
      if (lastTimeAvail < 0L) {
        resultString = context.getString(R.string.floatinglayoutlastusedtimenopermission);
          textView3C.setText(resultString);
      } else if (lastTimeAvail == 0L) {
        resultString = context.getString(R.string.floatinglayoutlastusedtimeneverused);
          textView3C.setText(resultString);
      } else if (!isVarTablet950Dp) {
        if (Utils.GetDeviceDPWidth(context) >= 420)
          textView3C.setText(fullApp.getLastUsedTimeStringLongFormat(true));
        else textView3C.setText(fullApp.getLastUsedTimeStringLongFormat(false));
      } else {
        resultString = fullApp.getLastUsedTimeString();
        textView3C.setText(resultString);
      }

      if (fullApp.getViewThirdRow()) {
        textView3C.setSingleLine(false);
        textView3C.setMaxLines(5);
      } else {
        textView3C.setSingleLine(true);
        textView3C.setMaxLines(1);
      }
      textView3C.setOnClickListener(view -> onRowInfoClickSeven(CustomWolAdapter.this, fullApp, view));
    }

    LinearLayout linearLayout_tap_row_task_switcher_3_column = (LinearLayout) bottomView
        .findViewById(R.id.linearLayout_fourthcolumn);
    // Tapping the fourth column or the status column also toggles the detail panel.
    if (linearLayout_tap_row_task_switcher_3_column != null) {
      linearLayout_tap_row_task_switcher_3_column.setOnClickListener(view -> onRowInfoClickEight(CustomWolAdapter.this, fullApp, view));
    }

    RelativeLayout relativeLayout_tap_row_task_switcher_4_column = (RelativeLayout) bottomView
        .findViewById(R.id.relativeLayout_statuscolumn);
    if (relativeLayout_tap_row_task_switcher_4_column != null)
      relativeLayout_tap_row_task_switcher_4_column.setOnClickListener(view -> onRowInfoClickNine(CustomWolAdapter.this, fullApp, view));

    TextView tv_string_apksize_2 = (TextView) bottomView.findViewById(R.id.tv_string_apksize_2);
    // APK size is the size of the file at the source dir; any exception, such as a null path
    // reaching the File constructor, shows 'not available'.
    if (tv_string_apksize_2 != null) {
      try {
        tv_string_apksize_2.setText(Utils.getFileSize(new File(fullApp.getSourceDir()), context));
      } catch (Exception ex) {
        ex.printStackTrace();
        tv_string_apksize_2.setText(context.getString(R.string.floatinglayoutnotavail));
      }
    }

    long valueToWrite;
    // Only the code size uses the stats flag; native library and OBB sizes pass true, so a zero
    // there shows 'not available' rather than the no-permission text.
    boolean hasPermission = statsMapAvailable;
    valueToWrite = fullApp.getAppTotalCodeSize(context);
    writeLongSizeValueToTextView(R.id.tv_string_codesize_2, bottomView, valueToWrite, hasPermission);

    // Native library size is measured from the folder on disk, not from the stats data.
    valueToWrite = Utils.getFolderSize(new File(fullApp.getNativeLibraryDir()));
    hasPermission = true;
    writeLongSizeValueToTextView(R.id.tv_string_libsize_2, bottomView, valueToWrite, hasPermission);

    valueToWrite = fullApp.getObbFolderSize(context);
    hasPermission = true;
    writeLongSizeValueToTextView(R.id.tv_string_obbsize_2, bottomView, valueToWrite, hasPermission);

    TextView tv_string_versioncode_2 = (TextView) bottomView.findViewById(R.id.tv_string_versioncode_2);
    // A version code of zero or less shows 'not available'.
    if (tv_string_versioncode_2 != null) {
      valueToWrite = fullApp.getVersionCode(context);
      tv_string_versioncode_2.setText(valueToWrite > 0 ? String.valueOf(valueToWrite) : context.getString(R.string.floatinglayoutnotavail));
    }

    TextView tv_string_targetsdk_2 = (TextView) bottomView.findViewById(R.id.tv_string_targetsdk_2);
    // Target SDK shows the number alone, or 'N (Android X)' when Utils.getAndroidOSName returns a
    // non-empty name X; zero or less shows 'not available'.
    if (tv_string_targetsdk_2 != null) {
      valueToWrite = fullApp.getTargetSdkVersion();
      String resultString = context.getString(R.string.floatinglayoutnotavail);
      if (valueToWrite > 0) {
        // Same flags as the min SDK lookup below, so both cells name the Android version the same
        // way.
        String android_version_minsdk = Utils.getAndroidOSName((int) valueToWrite, true, true);
        resultString = String.valueOf(valueToWrite);
        if (android_version_minsdk.length() > 0)
          resultString += " (Android " + android_version_minsdk + ")";
      }

      tv_string_targetsdk_2.setText(resultString);
    }

    TextView tv_string_minsdk_1 = bottomView.findViewById(R.id.tv_string_minsdk_1);
    TextView tv_string_minsdk_2 = bottomView.findViewById(R.id.tv_string_minsdk_2);
    CardView cardview_minsdk_1 = bottomView.findViewById(R.id.cardview_minsdk_1);

    // The min SDK views are made visible only for a positive value; otherwise they keep the
    // visibility they already have and the text is 'not available'. Exceptions are caught so a
    // failing lookup only affects this cell.
    if (tv_string_minsdk_1 != null && tv_string_targetsdk_2 != null && cardview_minsdk_1 != null)
      try {
        valueToWrite = fullApp.getMinSdkVersion();
        String resultString = context.getString(R.string.floatinglayoutnotavail);
        if (valueToWrite > 0) {
          tv_string_minsdk_1.setVisibility(View.VISIBLE);
          tv_string_minsdk_2.setVisibility(View.VISIBLE);
          cardview_minsdk_1.setVisibility(View.VISIBLE);
          String android_version_minsdk = Utils.getAndroidOSName((int) valueToWrite, true, true);
          resultString = String.valueOf(valueToWrite);
          if (android_version_minsdk.length() > 0)
            resultString += " (Android " + android_version_minsdk + ")";
        }
        tv_string_minsdk_2.setText(resultString);
      } catch (Exception ex) {
        if (MyDebug.getCurrentDebugState()) ex.printStackTrace();
        tv_string_minsdk_2.setText(context.getString(R.string.floatinglayoutnotavail));
      }

    TextView tv_string_firstinstalltime_1 = bottomView.findViewById(R.id.tv_string_firstinstalltime_1);
    TextView tv_string_firstinstalltime_2 = bottomView.findViewById(R.id.tv_string_firstinstalltime_2);
    CardView cardview_firstinstalltime_1 = bottomView.findViewById(R.id.cardview_firstinstalltime_1);
    // The install card appears only for a positive install time on a row with no dedicated install
    // column; when the time column already shows install time, the card shows last update time so
    // no value appears twice.
    if (tv_string_firstinstalltime_1 != null && tv_string_firstinstalltime_2 != null && cardview_firstinstalltime_1 != null) {
      try {
        valueToWrite = fullApp.getFirstInstallTime(context);
        String resultString = context.getString(R.string.floatinglayoutnotavail);
        if (valueToWrite > 0L && textView3B == null) {
          tv_string_firstinstalltime_1.setVisibility(View.VISIBLE);
          tv_string_firstinstalltime_2.setVisibility(View.VISIBLE);
          cardview_firstinstalltime_1.setVisibility(View.VISIBLE);
          if (installTime) {
            tv_string_firstinstalltime_1.setText(R.string.floatinglayoutlastupdatetime);
            resultString = fullApp.getLastUpdateTimeString(context);
          } else {
            tv_string_firstinstalltime_1.setText(R.string.floatinglayoutfirstinstalltime);
            resultString = fullApp.getFirstInstallTimeString(context);
          }
        }
        // Written in every case; with no positive time or with a dedicated install column the text
        // stays 'not available'.
        tv_string_firstinstalltime_2.setText(resultString);
      } catch (Exception ex) {
        if (MyDebug.getCurrentDebugState()) ex.printStackTrace();
        tv_string_firstinstalltime_2.setText(context.getString(R.string.floatinglayoutnotavail));
      }
    }
    TextView tv_string_lastusedtime_1 = (TextView) bottomView.findViewById(R.id.tv_string_lastusedtime_1);
    TextView tv_string_lastusedtime_2 = (TextView) bottomView.findViewById(R.id.tv_string_lastusedtime_2);
    CardView cardview_lastusedtime_1 = bottomView.findViewById(R.id.cardview_lastusedtime_1);
    // The last-used card needs API 21 or later and no dedicated last-used column; like the install
    // card it shows last update time when the time column already holds last-used time.
    if (tv_string_lastusedtime_1 != null && tv_string_lastusedtime_2 != null && cardview_lastusedtime_1 != null) {
      String resultString = "";
      try {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
            && textView3C == null) {
          tv_string_lastusedtime_1.setVisibility(View.VISIBLE);
          tv_string_lastusedtime_2.setVisibility(View.VISIBLE);
          cardview_lastusedtime_1.setVisibility(View.VISIBLE);
          if (lastTimeUsed) {
            tv_string_lastusedtime_1.setText(R.string.floatinglayoutlastupdatetime);
            resultString = fullApp.getLastUpdateTimeString(context);
          } else {
            tv_string_lastusedtime_1.setText(R.string.floatinglayoutlastusedtime);
            long lastTimeAvail = fullApp.getLastUsedTime();
            if (lastTimeAvail < 0L)
              resultString = context.getString(R.string.floatinglayoutlastusedtimenopermission);
            else if (lastTimeAvail == 0L)
              resultString = context.getString(R.string.floatinglayoutlastusedtimeneverused);
            else resultString = fullApp.getLastUsedTimeString();
          }
        } else resultString = context.getString(R.string.floatinglayoutnotavail);
        tv_string_lastusedtime_2.setText(resultString);
      } catch (Exception ex) {
        if (MyDebug.getCurrentDebugState()) ex.printStackTrace();
        tv_string_lastusedtime_2.setText(context.getString(R.string.floatinglayoutnotavail));
      }
    }
    TextView textView_floating_packageName_1 = (TextView) bottomView
        .findViewById(R.id.textView_floating_packageName_1);
    TextView textView_floating_packageName_2 = (TextView) bottomView
        .findViewById(R.id.textView_floating_packageName_2);
    // Package card swaps with the main text: it shows the app name when sort is 9 and the package
    // name otherwise, with 'not available' for a null or empty package name.
    if (textView_floating_packageName_1 != null
        && textView_floating_packageName_2 != null) {
      String resultString = "";
      if (Utils.getPreferenceSortItem(context) == 9) {
        textView_floating_packageName_1.setText(context.getString(R.string.floatinglayoutappname));
        resultString = fullApp.getAppName();
      } else {
        textView_floating_packageName_1.setText(context.getString(R.string.floatinglayoutpackagedata));
        if (fullApp.getPackageName() != null
            && fullApp.getPackageName().length() > 0)
          resultString = fullApp.getPackageName();
        else resultString = context.getString(R.string.floatinglayoutnotavail);
      }
      textView_floating_packageName_2.setText(resultString);

    }

    TextView textView_floating_dataDir_2 = (TextView) bottomView
        .findViewById(R.id.textView_floating_dataDir_2);
    // Data dir, APK path and native library dir each fall back to 'not available' when null or
    // empty.
    if (textView_floating_dataDir_2 != null) {
      String resultString = "";
      if (fullApp.getDataDir() != null && fullApp.getDataDir().length() > 0)
        resultString = fullApp.getDataDir();
      else resultString = context.getString(R.string.floatinglayoutnotavail);
      textView_floating_dataDir_2.setText(resultString);
    }

    TextView textView_floating_apkDir_2 = (TextView) bottomView
        .findViewById(R.id.textView_floating_apkDir_2);
    if (textView_floating_apkDir_2 != null) {
      String resultString = "";
      if (fullApp.getSourceDir() != null && fullApp.getSourceDir().length() > 0)
        resultString = fullApp.getSourceDir();
      else resultString = context.getString(R.string.floatinglayoutnotavail);
      textView_floating_apkDir_2.setText(resultString);
    }

    TextView textView_floating_libDir_2 = (TextView) bottomView
        .findViewById(R.id.textView_floating_libDir_2);
    if (textView_floating_libDir_2 != null) {
      String resultString = "";
      if (fullApp.getNativeLibraryDir() != null
          && fullApp.getNativeLibraryDir().length() > 0)
        resultString = fullApp.getNativeLibraryDir();
      else resultString = context.getString(R.string.floatinglayoutnotavail);
      textView_floating_libDir_2.setText(resultString);
    }

    TextView textView_floating_activities = (TextView) bottomView
        .findViewById(R.id.textView_floating_activities);
    if (textView_floating_activities != null) {
      // Activities are listed only when the model reports its activity list filled; otherwise the
      // activities layout and card are hidden.
      if (fullApp.getActivityInfoArrayFilled()) {
        StringBuilder sbActivities = new StringBuilder();
        ArrayList<ActivityInfo> list = fullApp.getActivityInfoArrayList();
        final PackageManager pm =context.getPackageManager();
        // Built as an HTML unordered list and turned into a Spanned by Utils.getSpannedHTMLCode.
        sbActivities.append("<ul>");
        for (ActivityInfo ai : list) {
          MyDebug.Log_d("__ActivityInfo__", fullApp.getAppName() + " -> " + ai.name +
                " -> " + ai.loadLabel(pm));
          String loadLabelString = String.valueOf(ai.loadLabel(pm)),
              appName = fullApp.getAppName(),
              aiNamePackageNoPackage = ai.name;
          // Strips the package from the class name: for package a.b and activity a.b.Main the
          // entry becomes '.Main'.
          if (ai.name.startsWith(ai.packageName))
            aiNamePackageNoPackage = ai.name.replace(ai.packageName, "");
          // An activity whose label differs from the app name, ignoring case, gets the label in
          // bold above the class name; a matching label shows only the class name.
          if (loadLabelString.compareToIgnoreCase(appName) != 0)
            aiNamePackageNoPackage = "<b>" + loadLabelString + "</b><br>" + aiNamePackageNoPackage;
          sbActivities.append("<li>");
          sbActivities.append(aiNamePackageNoPackage);
          sbActivities.append("</li>");
        }
        sbActivities.append("</ul>");
        Spanned result = Utils.getSpannedHTMLCode(sbActivities.toString());
        textView_floating_activities.setText(result);
        LinearLayout activitiesLinearLayout = (LinearLayout) bottomView
            .findViewById(R.id.activitiesLinearLayout);
        if (activitiesLinearLayout != null) {
          activitiesLinearLayout.setVisibility(View.VISIBLE);
        }
        MaterialCardView cardview_activities_data = (MaterialCardView) bottomView
            .findViewById(R.id.materialCard_activities_data);
        if (cardview_activities_data != null) {
          cardview_activities_data.setVisibility(View.VISIBLE);
        }
      } else {
        LinearLayout activitiesLinearLayout = (LinearLayout) bottomView
            .findViewById(R.id.activitiesLinearLayout);
        if (activitiesLinearLayout != null) {
          activitiesLinearLayout.setVisibility(View.GONE);
        }
        MaterialCardView cardview_activities_data = (MaterialCardView) bottomView
            .findViewById(R.id.materialCard_activities_data);
        if (cardview_activities_data != null) {
          cardview_activities_data.setVisibility(View.GONE);
        }
      }
    }

    LinearLayout linearLayoutThirdRow = (LinearLayout) bottomView
        .findViewById(R.id.linearLayoutThirdRow);
    // Caching the layout in the model lets showAdditionalInfo and expandAllAdditionalInfos change
    // its visibility directly; the model's flag is reapplied here on every bind.
    if (linearLayoutThirdRow != null) {
      fullApp.setLinearLayoutThirdRow(linearLayoutThirdRow);
      if (fullApp.getViewThirdRow()) {
        linearLayoutThirdRow.setVisibility(View.VISIBLE);
      } else {
        linearLayoutThirdRow.setVisibility(View.GONE);
      }
    }

    // Gives a section label only for the first row of a section under sort preference 1 and an
    // empty string otherwise, so the header shows on section starts only.
    String packageName = getMapIndex(position);
    LinearLayout relativeLayoutFirstLetter = (LinearLayout) bottomView
        .findViewById(R.id.relativeLayoutFirstLetter);
    if (packageName != null && packageName.length() > 0) {
      TextView textViewFirstLetter = (TextView) bottomView
          .findViewById(R.id.textview_firstletter);
      if (relativeLayoutFirstLetter != null) {
        relativeLayoutFirstLetter.setVisibility(View.VISIBLE);
      }
      // Headers after the first row get a 50 pixel top margin to separate sections; the first row
      // gets none.
      if (position > 0) {
        if (relativeLayoutFirstLetter != null) {
          RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) relativeLayoutFirstLetter
              .getLayoutParams();
          params.setMargins(0, 50, 0, 0);
          relativeLayoutFirstLetter.setLayoutParams(params); //causes layout update
        }
      } else {
        if (relativeLayoutFirstLetter != null) {
          RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) relativeLayoutFirstLetter
              .getLayoutParams();
          params.setMargins(0, 0, 0, 0);
          relativeLayoutFirstLetter.setLayoutParams(params); //causes layout update
        }

      }
      textViewFirstLetter.setText(packageName);
    } else {
      if (relativeLayoutFirstLetter != null) {
        relativeLayoutFirstLetter.setVisibility(View.GONE);
      }
    }
    // The row and checkbox carry the model as tag; the click handler reads the tag from the
    // clicked view, which is the checkbox itself.
    bottomView.setTag(fullApp);
    CheckBox checkBox = bottomView.findViewById(R.id.chk_checkbox_select);
    if (checkBox != null) {
      checkBox.setTag(fullApp);
      // The listener is set before setChecked; setChecked does not fire an OnClickListener, so
      // restoring the saved state does not write back or recount.
      checkBox.setOnClickListener(view -> onCheckBoxToggled(checkBox, view));
      checkBox.setChecked(fullApp.getChecked());
    }

    return bottomView;
  }

  /**
   * Copies the checkbox state into the model found on the clicked view's tag and has MainActivity
   * refresh the selected count; the tag is the CustomAppDataModel set in getView.
   */
  private static void handleCheckBoxToggled(CheckBox checkBox, View bottomView) {
    CustomAppDataModel fullApp = (CustomAppDataModel)bottomView.getTag();
    // Store the new checkbox state in the model bound to the clicked view
    fullApp.setChecked(checkBox.isChecked());
    MainActivity.writeTotalSelectedAppsNumber();
  }

  /**
   * Takes no action on cancel.
   */
  private static void handleContextMenuCancel(DialogInterface dialog, int item) {
  }

  /**
   * Logs the tapped view and its parent, then toggles the detail panel like the other row taps.
   */
  private void handleRowTextClickTwo(CustomAppDataModel fullApp, View bottomView) {
    MyDebug.Log_d("___textView1 click____", bottomView + " - parent = " + bottomView.getParent());
    showAdditionalInfo(fullApp);
  }

  /**
   * Icon tap toggles the detail panel for this model.
   */
  private void handleRowInfoClickZero(CustomAppDataModel fullApp, View bottomView) {
    showAdditionalInfo(fullApp);
  }

  /**
   * Tap on the time column.
   */
  private void handleRowInfoClickFive(CustomAppDataModel fullApp, View bottomView) {
    showAdditionalInfo(fullApp);
  }

  /**
   * Tap on the status column.
   */
  private void handleRowInfoClickNine(CustomAppDataModel fullApp, View bottomView) {
    showAdditionalInfo(fullApp);
  }

  /**
   * Tap on the fourth column.
   */
  private void handleRowInfoClickEight(CustomAppDataModel fullApp, View bottomView) {
    showAdditionalInfo(fullApp);
  }

  /**
   * Tap on the last-used column.
   */
  private void handleRowInfoClickSeven(CustomAppDataModel fullApp, View bottomView) {
    showAdditionalInfo(fullApp);
  }

  /**
   * Tap on the install-time column.
   */
  private void handleRowInfoClickSix(CustomAppDataModel fullApp, View bottomView) {
    showAdditionalInfo(fullApp);
  }

  /**
   * Tap on the second column.
   */
  private void handleRowInfoClickFour(CustomAppDataModel fullApp, View bottomView) {
    showAdditionalInfo(fullApp);
  }

  /**
   * Tap on the first size or version column.
   */
  private void handleRowInfoClickThree(CustomAppDataModel fullApp, View bottomView) {
    showAdditionalInfo(fullApp);
  }

  /**
   * Toggles the model's third row through the layout cached by getView, and does nothing if the
   * row was never bound. When expanding, and the expand-only-one preference is on while expand-all
   * is off, every other row is collapsed through expandAllAdditionalInfos with skipCurrent true.
   */
  private void showAdditionalInfo(CustomAppDataModel fullApp) {
    LinearLayout linearLayoutThirdRow = fullApp.getLinearLayoutThirdRow();
    MyDebug.Log_d("____displayContextMenu_____",
        fullApp.getViewThirdRow() + " - " + linearLayoutThirdRow);
    if (linearLayoutThirdRow != null) {
      if (fullApp.getViewThirdRow()) {
        linearLayoutThirdRow.setVisibility(View.GONE);
        notifyDataSetChanged();
        // Flag updated so the next bind of this model keeps it collapsed.
        fullApp.setViewThirdRow(false);
      } else {
        linearLayoutThirdRow.setVisibility(View.VISIBLE);
        notifyDataSetChanged();
        fullApp.setViewThirdRow(true);
        if (Utils.getPreferenceExpandOnlyOneItemWindow(mainActivity)
            && !Utils.getPreferenceExpandAdditionalInfos(mainActivity)) {
          expandAllAdditionalInfos(false, fullApp, true);
        }
      }
    }
  }

  /**
   * Info button tap opens the action dialog placed at the button.
   */
  private void handleRowMenuClick(CustomAppDataModel fullApp, View bottomView) {
    displayContextMenu(bottomView, fullApp);
  }

  /**
   * Runs the action for the tapped menu index. The index is a position in the resource array
   * chosen in displayContextMenu, and the switch has no default, so an unlisted index does
   * nothing. Screens are started from the static context with new-task and clear-task flags, and a
   * failed start becomes a 'not supported' snackbar.
   */
  private static void handleContextMenuAction(CustomAppDataModel fullApp,
                                              DialogInterface dialog, int item) {
    // Read only by index 1.
    boolean permitEnable = false;
    switch (item) {
      // Opens the store listing through a market URI for the package.
      case 9:
        try {
          Intent intent = new Intent(Intent.ACTION_VIEW,
              Uri.parse("market://details?id=" + fullApp.getPackageName()));
          intent
              .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
          context.startActivity(intent);
        } catch (RuntimeException ex) {
          if (ex.getMessage() != null) {
            MyDebug.Log_e("___RUNTIME_EXCEPTION___", ex.getMessage());
            Utils.displaySnackBarMultilinebyResource(mainActivity,
                R.id.mainActivityCoordinatorLayout, R.string.FunctionNotSupported);
          } else {
            Utils.displaySnackBarMultilinebyResource(mainActivity,
                R.id.mainActivityCoordinatorLayout, R.string.FunctionNotSupported);
          }
        }
        break;
      // Opens the same listing through an https URL.
      case 10:
        try {
          Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
              "https://play.google.com/store/apps/details?id=" + fullApp.getPackageName()));
          intent
              .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
          context.startActivity(intent);
        } catch (RuntimeException ex) {
          if (ex.getMessage() != null) {
            MyDebug.Log_e("___RUNTIME_EXCEPTION___", ex.getMessage());
            Utils.displaySnackBarMultilinebyResource(mainActivity,
                R.id.mainActivityCoordinatorLayout, R.string.FunctionNotSupported);
          } else {
            Utils.displaySnackBarMultilinebyResource(mainActivity,
                R.id.mainActivityCoordinatorLayout, R.string.FunctionNotSupported);
          }
        }
        break;
      // Shares the https listing URL as plain text with ACTION_SEND; here any Exception is caught,
      // not only runtime ones.
      case 11:
        try {
          Intent intent = new Intent(Intent.ACTION_SEND);
          intent.setType("text/plain");
          String text = "https://play.google.com/store/apps/details?id="
              + fullApp.getPackageName();
          intent.putExtra(Intent.EXTRA_TEXT, text);
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
          context.startActivity(intent);
        } catch (Exception ex) {
          if (ex.getMessage() != null) {
            MyDebug.Log_e("___RUNTIME_EXCEPTION___", ex.getMessage());
            Utils.displaySnackBarMultilinebyResource(mainActivity,
                R.id.mainActivityCoordinatorLayout, R.string.FunctionNotSupported);
          } else {
            Utils.displaySnackBarMultilinebyResource(mainActivity,
                R.id.mainActivityCoordinatorLayout, R.string.FunctionNotSupported);
          }
        }
        break;
      // Web search for the package name.
      case 12:
        try {
          Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
          intent.putExtra(SearchManager.QUERY, fullApp.getPackageName());
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
          context.startActivity(intent);
        } catch (Exception ex) {
          if (ex.getMessage() != null) {
            MyDebug.Log_e("___RUNTIME_EXCEPTION___", ex.getMessage());
            Utils.displaySnackBarMultilinebyResource(mainActivity,
                R.id.mainActivityCoordinatorLayout, R.string.FunctionNotSupported);
          } else {
            Utils.displaySnackBarMultilinebyResource(mainActivity,
                R.id.mainActivityCoordinatorLayout, R.string.FunctionNotSupported);
          }
        }
        break;
      // Web search for the app name.
      case 13:
        try {
          Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
          intent.putExtra(SearchManager.QUERY, fullApp.getAppName());
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
          context.startActivity(intent);
        } catch (Exception ex) {
          if (ex.getMessage() != null) {
            MyDebug.Log_e("___RUNTIME_EXCEPTION___", ex.getMessage());
            Utils.displaySnackBarMultilinebyResource(mainActivity,
                R.id.mainActivityCoordinatorLayout, R.string.FunctionNotSupported);
          } else {
            Utils.displaySnackBarMultilinebyResource(mainActivity,
                R.id.mainActivityCoordinatorLayout, R.string.FunctionNotSupported);
          }
        }
        break;
      // Hands off to CustomUtils.displayAppInfo.
      case 5:
        CustomUtils.displayAppInfo(fullApp, context);
        break;
      // Opens the system app details screen, then records the package in
      // MainActivity.appForceUpdate; the field is not set if starting the screen throws.
      case 3:
        try {
          Intent appSettineteds = new Intent(
              Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
          appSettineteds.setData(Uri.fromParts("package", fullApp.getPackageName(), null));
          appSettineteds.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
          context.startActivity(appSettineteds);
          MainActivity.appForceUpdate = fullApp.getPackageName();
        } catch (RuntimeException ex) {
          if (ex.getMessage() != null) {
            MyDebug.Log_e("___RUNTIME_EXCEPTION___", ex.getMessage());
            Utils.displaySnackBarMultilinebyResource(mainActivity,
                R.id.mainActivityCoordinatorLayout, R.string.FunctionNotSupported);
          } else {
            Utils.displaySnackBarMultilinebyResource(mainActivity,
                R.id.mainActivityCoordinatorLayout, R.string.FunctionNotSupported);
          }
        }
        break;
      // Uninstall through ACTION_UNINSTALL_PACKAGE, refused for this app's own package with a 'not
      // supported' snackbar; once started, the package is recorded in
      // MainActivity.appCheckUninstall.
      case 4:
        try {
          if (fullApp.getPackageName().equalsIgnoreCase(context.getPackageName())) {
            Utils.displaySnackBarMultilinebyResource(mainActivity,
                R.id.mainActivityCoordinatorLayout, R.string.FunctionNotSupported);
          } else {
            Uri packageURI = Uri.fromParts("package", fullApp.getPackageName(), null);
            @SuppressWarnings("deprecation") Intent uninstallIntent = new Intent(
                Intent.ACTION_UNINSTALL_PACKAGE, packageURI);
            // Asks the installer to return a result.
            uninstallIntent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
            uninstallIntent
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(uninstallIntent);
            MainActivity.appCheckUninstall = fullApp.getPackageName();
          }
        } catch (RuntimeException ex) {
          if (ex.getMessage() != null) {
            MyDebug.Log_e("___RUNTIME_EXCEPTION___", ex.getMessage());
            Utils.displaySnackBarMultilinebyResource(mainActivity,
                R.id.mainActivityCoordinatorLayout, R.string.FunctionNotSupported);
          } else {
            Utils.displaySnackBarMultilinebyResource(mainActivity,
                R.id.mainActivityCoordinatorLayout, R.string.FunctionNotSupported);
          }
        }
        break;
      // When any row is checked, the batch async task runs for the selection instead of the tapped
      // app; otherwise app data is cleared for this package through the root helper, and a
      // snackbar confirms only on success.
      case 19:
        // A counter of -1 makes GetSelectedItemsNum scan every row.
        if (GetSelectedItemsNum(-1) > 0) {
          new CustomUtils.performPackageAsyncTask(5, mainActivity)
              .execute();
        } else if (CustomUtils.clearAppDatawithRoot(fullApp.getPackageName(),
            mainActivity)) {
          Utils.displaySnackBarbyResource(mainActivity,
              R.id.mainActivityCoordinatorLayout, R.string.package_appdatacleared_done);
        }
        break;
      // Same selection rule as index 19, clearing cache instead of data.
      case 18:
        if (GetSelectedItemsNum(-1) > 0) {
          new CustomUtils.performPackageAsyncTask(4, mainActivity)
              .execute();
        } else if (CustomUtils.clearAppCachewithRoot(fullApp.getPackageName(),
            mainActivity)) {
          Utils.displaySnackBarbyResource(mainActivity,
              R.id.mainActivityCoordinatorLayout, R.string.package_cachecleared_done);
        }
        break;
      // Imports APK files; the tapped app plays no part.
      case 17:
        CustomUtils.importAPKfiles(mainActivity);
        break;
      // Removes this package through the root helper, with no selection check.
      case 16:
        CustomUtils.removeAppwithRoot(fullApp.getPackageName(), mainActivity);
        break;
      // Disable: batch task when rows are checked; otherwise only an enabled app is disabled
      // through root, and on success the model is marked disabled and a partial-update broadcast
      // asks the main list to refresh.
      case 15:
        if (GetSelectedItemsNum(-1) > 0) {
          new CustomUtils.performPackageAsyncTask(1, mainActivity)
              .execute();
        } else if (fullApp.isEnabled()) {
          if (CustomUtils.disableAppwithRoot(fullApp.getPackageName(),
              mainActivity)) {
            fullApp.setEnabled(false);
            sendBroadCastMessagePartialUpdateList();
            Utils.displaySnackBarbyResource(mainActivity,
                R.id.mainActivityCoordinatorLayout, R.string.package_disabled_done);
          } else Utils.displaySnackBarbyResource(mainActivity,
              R.id.mainActivityCoordinatorLayout, R.string.package_disabled_notdone);
        } else {
          Utils.displaySnackBarbyResource(mainActivity,
              R.id.mainActivityCoordinatorLayout, R.string.appalreadydisabled);
        }
        break;
      // Enable mirrors disable; an app that is already enabled only gets a snackbar.
      case 14:
        if (GetSelectedItemsNum(-1) > 0) {
          new CustomUtils.performPackageAsyncTask(2, mainActivity)
              .execute();
        } else if (fullApp.isEnabled()) {
          Utils.displaySnackBarbyResource(mainActivity,
              R.id.mainActivityCoordinatorLayout, R.string.appalreadyenabled);
        } else if (CustomUtils
            .enableAppwithRoot(fullApp.getPackageName(), mainActivity)) {
          fullApp.setEnabled(true);
          sendBroadCastMessagePartialUpdateList();
          Utils.displaySnackBarbyResource(mainActivity,
              R.id.mainActivityCoordinatorLayout, R.string.package_enabled_done);
        } else Utils.displaySnackBarbyResource(mainActivity,
            R.id.mainActivityCoordinatorLayout, R.string.package_enabled_notdone);
        break;
      // Indexes 2, 6 and 7 create shortcuts and need the app enabled; 2 and 7 differ only in the
      // boolean passed to createShortcutByIntent.
      case 2:
        if (fullApp.isEnabled()) {
          CustomUtils.createShortcutByIntent(
              fullApp,
              mainActivity, false);
        } else Utils.displaySnackBarMultilinebyResource(
            mainActivity,
            R.id.mainActivityCoordinatorLayout, R.string.appisnotenabled);
        break;
      // Starts the app's launch intent when it is enabled and is not this app; a null intent shows
      // a snackbar, and for this app's own package nothing happens.
      case 0:
        if (fullApp.isEnabled()) {
          if (!fullApp.getPackageName().equalsIgnoreCase(
              context.getPackageName())) {
            Intent intent = fullApp.getLaunchIntentForPackage(context);
            if (intent != null) {
              MyDebug.Log_d("___getLaunchIntentForPackage____", String.valueOf(intent));
              intent
                  .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
              context.startActivity(intent);
            } else
              Utils.displaySnackBarMultilinebyResource(
                  mainActivity,
                  R.id.mainActivityCoordinatorLayout, R.string.runlaunchintentisnull);
          }
        } else Utils.displaySnackBarMultilinebyResource(
            mainActivity,
            R.id.mainActivityCoordinatorLayout, R.string.appisnotenabled);
        break;
      case 6:
        if (fullApp.isEnabled()) {
          CustomUtils.createShortcut(fullApp, mainActivity, null);
        } else Utils.displaySnackBarMultilinebyResource(
            mainActivity,
            R.id.mainActivityCoordinatorLayout, R.string.appisnotenabled);
        break;
      // Terminate: batch task when rows are checked; otherwise enabled user apps are allowed at
      // once, system apps only after a yes/no prompt, and this app's own package never. Disabled
      // apps only get a snackbar.
      case 1:
        if (GetSelectedItemsNum(-1) > 0) {
          new CustomUtils.performPackageAsyncTask(6, mainActivity)
              .execute();
        } else {
          if (fullApp.isEnabled()) {
            permitEnable = false;
            if (!fullApp.getSystem())
              permitEnable = true;
            else {
              String stringToAsk;
              stringToAsk = context.getString(R.string.contextmenusystemappaskforuser);
              permitEnable = Utils.displayYesNoMessage(mainActivity,
                  stringToAsk, "");
            }
            // An approval is withdrawn for this app's own package.
            if (permitEnable)
              if (!fullApp.getPackageName().equalsIgnoreCase(
                  context.getPackageName())) permitEnable = true;
              else permitEnable = false;
            if (permitEnable) {
              if (CustomUtils.terminateApp(fullApp.getPackageName(),
                  mainActivity)) {
                Utils.displaySnackBarbyResource(mainActivity,
                    R.id.mainActivityCoordinatorLayout, R.string.contextmenuappkilledsuccessfully);
              } else Utils.displaySnackBarbyResource(mainActivity,
                  R.id.mainActivityCoordinatorLayout, R.string.contextmenuappunabledtokill);
            } else Utils.displaySnackBarbyResource(mainActivity,
                R.id.mainActivityCoordinatorLayout, R.string.contextmenuappunabledtokill);
          } else {
            Utils.displaySnackBarMultilinebyResource(mainActivity,
                R.id.mainActivityCoordinatorLayout, R.string.appisnotenabled);
          }
        }
        break;
      case 7:
        if (fullApp.isEnabled()) {
          CustomUtils.createShortcutByIntent(
              fullApp,
              mainActivity, true);
        } else Utils.displaySnackBarMultilinebyResource(
            mainActivity,
            R.id.mainActivityCoordinatorLayout, R.string.appisnotenabled);
        break;
      // Exports the APK of the tapped app.
      case 8:
        CustomUtils.exportAPKfile(fullApp, mainActivity);
        break;
    }
  }

  /**
   * Builds the action dialog titled with the app name, fills its items from the root or non-root
   * menu array according to the root preference, and pins it to the top of the window at the y of
   * the tapped view.
   */
  private void displayContextMenu(View view, final CustomAppDataModel fullApp) {
    int[] wLocation = new int[2];
    int[] screenLocation = new int[2];
    // The window y of the view becomes the dialog's vertical offset below.
    view.getLocationInWindow(wLocation);
    view.getLocationOnScreen(screenLocation);

    b_2 builder = new b_2(MainActivity.getMainActivity());
    builder.s(fullApp.getAppName());

    builder.j();

    builder.n(android.R.string.no,
        CustomWolAdapter::onContextMenuCancel);

    CharSequence items[];
    // The root preference picks between the two arrays, so indexes reach handleContextMenuAction
    // from whichever array was shown.
    boolean activeRoot = Utils.getPreferenceRootAccess(context);
    // Fill the dialog's item list and click handler through the builder's parameters
    o alertParams = (o) builder.b;
    items = alertParams.a.getResources().getTextArray(
        (activeRoot ? R.array.floating_menu_array : R.array.floating_menu_array_withoutroot)
    );
    alertParams.q = items;
    // Each chosen index is passed together with this model to handleContextMenuAction.
    alertParams.s = (d, i) -> handleContextMenuAction(fullApp, d, i);

    Dialog alert;
    alert = builder.a();

    Window window = alert.getWindow();
    if (window != null) {
      WindowManager.LayoutParams wlp = window.getAttributes();
      // Gravity TOP with y set to the view's window y puts the dialog at the height of the tapped
      // row.
      wlp.gravity = Gravity.TOP;
      wlp.y = wLocation[1];
    }
    // Any exception from show is swallowed and printed only in debug state.
    try {
      alert.show();
    } catch (Exception ex) {
      if (MyDebug.getCurrentDebugState()) ex.printStackTrace();
    }
  }

  /**
   * Static entry used by the checkbox listener; forwards to the private handler.
   */
  public static void onCheckBoxToggled(CheckBox checkBox, View bottomView) {
    CustomWolAdapter.handleCheckBoxToggled(
        (CheckBox) checkBox, (View) bottomView
    );
  }

  /**
   * Static entry used as the dialog's negative-button handler.
   */
  public static void onContextMenuCancel(DialogInterface dialog, int item) {
    CustomWolAdapter.handleContextMenuCancel(dialog, item);
  }

  /**
   * Public static route to the menu action handler.
   */
  public static void onContextMenuAction(CustomAppDataModel fullApp, DialogInterface dialog, int item) {
    handleContextMenuAction(fullApp, dialog, item);
  }

  /**
   * Static entries used by the lambdas in getView; each forwards to the matching private handler
   * of the given adapter.
   */
  public static void onRowInfoClickZero(CustomWolAdapter customWolAdapter,
                                      CustomAppDataModel fullApp, View bottomView) {
    customWolAdapter.handleRowInfoClickZero(fullApp, bottomView);
  }

  /**
   * Forwards the info-button tap to the dialog builder of the given adapter.
   */
  public static void onRowMenuClick(CustomWolAdapter customWolAdapter,
                                      CustomAppDataModel fullApp, View bottomView) {
    customWolAdapter.handleRowMenuClick(fullApp, bottomView);
  }

  public static void onRowTextClickTwo(CustomWolAdapter customWolAdapter,
                                      CustomAppDataModel fullApp, View bottomView) {
    customWolAdapter.handleRowTextClickTwo(fullApp, bottomView);
  }

  public static void onRowInfoClickFive(CustomWolAdapter customWolAdapter,
                                        CustomAppDataModel fullApp, View bottomView) {
    customWolAdapter.handleRowInfoClickFive(fullApp, bottomView);
  }

  public static void onRowInfoClickNine(CustomWolAdapter customWolAdapter,
                                        CustomAppDataModel fullApp, View bottomView) {
    customWolAdapter.handleRowInfoClickNine(fullApp, bottomView);
  }

  public static void onRowInfoClickEight(CustomWolAdapter customWolAdapter,
                                         CustomAppDataModel fullApp, View bottomView) {
    customWolAdapter.handleRowInfoClickEight(fullApp, bottomView);
  }

  public static void onRowInfoClickSeven(CustomWolAdapter customWolAdapter,
                                         CustomAppDataModel fullApp, View bottomView) {
    customWolAdapter.handleRowInfoClickSeven(fullApp, bottomView);
  }

  public static void onRowInfoClickSix(CustomWolAdapter customWolAdapter,
                                       CustomAppDataModel fullApp, View bottomView) {
    customWolAdapter.handleRowInfoClickSix(fullApp, bottomView);
  }

  public static void onRowInfoClickFour(CustomWolAdapter customWolAdapter,
                                        CustomAppDataModel fullApp, View bottomView) {
    customWolAdapter.handleRowInfoClickFour(fullApp, bottomView);
  }

  public static void onRowInfoClickThree(CustomWolAdapter customWolAdapter,
                                        CustomAppDataModel fullApp, View bottomView) {
    customWolAdapter.handleRowInfoClickThree(fullApp, bottomView);
  }

  /**
   * Counts checked models among the first counter entries, with a negative counter meaning the
   * whole list. Example: -1 with 10 rows of which 3 are checked returns 3. A counter larger than
   * the list size throws from get.
   */
  public static int GetSelectedItemsNum(int counter) {
    int num = 0;
    if (counter < 0) counter = getWolCount();
    for (int i = 0; i < counter; i++) {
      if (listAppArray.get(i).getChecked()) {
        num++;
      }
    }
    return num;
  }

  /**
   * Broadcasts the refresh action from the static context; the 'value' extra is a fixed string.
   */
  public static void sendBroadCastMessageUpdateList() {
    Intent intent = new Intent(
        "it.zenreno.appmanager.intent.action.REFRESH_MAIN_LIST");
    intent.putExtra("value", "test");
    context.sendBroadcast(intent);
  }

  /**
   * Same as above with the rebuild action.
   */
  public static void sendBroadCastMessageRebuildList() {
    Intent intent = new Intent(
        "it.zenreno.appmanager.intent.action.REBUILD_MAIN_LIST");
    intent.putExtra("value", "test");
    context.sendBroadcast(intent);
  }

  /**
   * Same with the single-item update action; sent after a successful enable or disable.
   */
  public static void sendBroadCastMessagePartialUpdateList() {
    Intent intent = new Intent(
        "it.zenreno.appmanager.intent.action.UPDATE_SINGLE_ITEMS");
    intent.putExtra("value", "test");
    context.sendBroadcast(intent);
  }

  @Override
  public Object[] getSections() {
    MyDebug.Log_d("___adapter getSections___", Arrays.toString(sections));
    if (Utils.getPreferenceSortItem(context) == 1)
      return sections;
    else
      return new Object[0];
  }

  @Override
  public int getPositionForSection(int sectionIndex) {
    if (Utils.getPreferenceSortItem(context) == 1) {
      if (sections != null
          && mapIndex != null
          && listAppArray != null) {
        try {
          int position = 0;

          if (sectionIndex > sections.length - 1)
            position = listAppArray.size() - 1;
          else {
            String section = sections[sectionIndex];
            position = mapIndex.get(section);

          }

          return position;

        } catch (Exception ex) {

          MyDebug.Log_d("___getPositionForSection Exception___", ex.toString());
          return 0;
        }
      }
    }
    return 0;
  }

  @Override
  public int getSectionForPosition(int position) {
    if (Utils.getPreferenceSortItem(context) == 1) {
      if (sections != null
          && mapIndex != null) {
        int closestSectionIndex = 0;
        try {
          // Gap to beat; only sections starting at or before position are compared.
          int closestPosition = Integer.MAX_VALUE;
          for (int i = 0; i < sections.length; i++) {
            String section = sections[i];
            if (section != null) {
              int pos = mapIndex.get(section);
              if (pos == position) {
                closestSectionIndex = i;
                break;
              } else if (pos < position) {
                int diff = position - pos;
                if (diff < closestPosition) {
                  closestSectionIndex = i;
                  closestPosition = diff;
                }
              }
            }

          }
          return closestSectionIndex;

        } catch (Exception ex) {

          MyDebug.Log_d("___getSectionForPosition Exception___", ex.toString());
          return closestSectionIndex;
        }
      }
    }
    return 0;
  }

  /**
   * Returns the label of the section starting exactly at position, relying on mapIndex values
   * being in the same order as sections; other rows and other sorts get an empty string. Example:
   * A=0, B=5 and position 5 give 'B'.
   */
  private String getMapIndex(int position) {
    if (Utils.getPreferenceSortItem(context) == 1) {
      for (int i = 0; i < mapIndex.size(); i++) {
        // Copies the values to a list on each pass to reach the i-th one in insertion order.
        int index = (new ArrayList<Integer>(mapIndex.values())).get(i);
        if (index == position) {
          return sections[i];
        }
      }
    }
    return "";
  }

  /**
   * Uses the passed context, which shadows the static field.
   */
  public void writeVersionTextView(Context context, CustomAppDataModel fullApp, TextView textView) {
    textView.setText(fullApp.getVersionName(context));
    TooltipCompat.setTooltipText(textView, context.getString(R.string.floatinglayoutversionname));
    textView.setContentDescription(context.getString(R.string.floatinglayoutversionname));

  }

  /**
   * Finds the view by id in view and writes a size: positive values are formatted with the
   * decimal-digit preference, while zero or less shows 'not available' when hasPermission is true
   * and the no-permission text otherwise. A missing view is skipped, and a formatting error falls
   * back to 'not available'.
   */
  public void writeLongSizeValueToTextView(int id, View view, long valueToWrite, boolean hasPermission) {
    TextView tv = view.findViewById(id);
    if (tv != null) {
      try {
        String resultString = context.getString(R.string.floatinglayoutnotavail);
        // Example: 0 with hasPermission false gives the no-permission text, while 2048 gives
        // Utils.formatSizeString(2048, digits).
        if (valueToWrite > 0)
          resultString = Utils.formatSizeString(valueToWrite, Utils.getPreferenceMainWindowStorageSizeDecimalDigits(context));
        else if (hasPermission) resultString = context.getString(R.string.floatinglayoutnotavail);
        else resultString = context.getString(R.string.floatinglayoutlastusedtimenopermission);
        tv.setText(resultString);
      } catch (Exception ex) {
        if (MyDebug.getCurrentDebugState()) ex.printStackTrace();
        tv.setText(context.getString(R.string.floatinglayoutnotavail));
      }
    }

  }

  /**
   * Same rules as the id-based overload, for a view already in hand; a null view is skipped.
   */
  public void writeLongSizeValueToTextView(TextView aTextView, long valueToWrite, boolean hasPermission) {
    TextView tv = aTextView;
    if (aTextView != null) {
      try {
        String resultString = context.getString(R.string.floatinglayoutnotavail);

        if (valueToWrite > 0)
          resultString = Utils.formatSizeString(valueToWrite, Utils.getPreferenceMainWindowStorageSizeDecimalDigits(context));
        else if (hasPermission) resultString = context.getString(R.string.floatinglayoutnotavail);
        else resultString = context.getString(R.string.floatinglayoutlastusedtimenopermission);
        tv.setText(resultString);
      } catch (Exception ex) {
        if (MyDebug.getCurrentDebugState()) ex.printStackTrace();
        tv.setText(context.getString(R.string.floatinglayoutnotavail));
      }
    }

  }


}

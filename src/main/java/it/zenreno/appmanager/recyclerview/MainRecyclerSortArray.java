/*
 * Orders the main list of app models by a sort field and direction saved in the default shared
 * preferences. The setters store raw numbers, the getters read them back and turn anything out of
 * range into sort-by-app-name and ascending, and sortMainArray reads both once and sorts the list
 * in place with a comparator built on compareByField. Each field compares one value of the two
 * models, and five of the fields break ties with a case-insensitive app name comparison. The int
 * constants mirror the enum's ordinals.
 */
package it.zenreno.appmanager.recyclerview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import it.zenreno.appmanager.MyDebug;
import it.zenreno.appmanager.R;
import it.zenreno.appmanager.model.CustomAppDataModel;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Has only static members; the private constructor prevents instances.
 */
public final class MainRecyclerSortArray {
   /**
    * Its ordinals 0 to 9 match the int constants below, and getPreferenceSortItem uses its length
    * as the upper bound, so adding an entry here without a matching constant, or the reverse,
    * shifts which stored values are accepted.
    */
   public enum SortByEnum {
        SORT_UNKNOWN,
        SORT_BY_APPNAME,
        SORT_BY_RELEASE,
        SORT_BY_LASTUPDATE,
        SORT_BY_INSTALLTIME,
        SORT_BY_LASTUSED,
        SORT_BY_TOTALSIZE,
        SORT_BY_CACHESIZE,
        SORT_BY_DATASIZE,
        SORT_BY_PACKAGE
    }

    /**
     * Plain ints sit beside the enum because they are what gets stored in preferences and what
     * compareByField uses as case labels, which must be compile-time constants.
     */
    public static final int SORT_UNKNOWN = 0;
    public static final int SORT_BY_APPNAME = 1;
    public static final int SORT_BY_RELEASE = 2;
    public static final int SORT_BY_LASTUPDATE = 3;
    public static final int SORT_BY_INSTALLTIME = 4;
    public static final int SORT_BY_LASTUSED = 5;
    public static final int SORT_BY_TOTALSIZE = 6;
    public static final int SORT_BY_CACHESIZE = 7;
    public static final int SORT_BY_DATASIZE = 8;
    public static final int SORT_BY_PACKAGE = 9;

    // make utility class not possible to instantiate
    private MainRecyclerSortArray() {
        throw new RuntimeException("Utility Class");
    }

    /**
     * Stores the number without checking it; an out-of-range value is only corrected when
     * getPreferenceSortItem reads it back. apply updates memory at once and writes to disk in the
     * background, so a read right after already sees the new value.
     */
    public static void SetPreferenceSortItem(Activity activity, int item) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
        editor.putInt(activity.getString(R.string.CFG_RECYCLER_MAIN_SORT_BY_ITEM), item);
        editor.apply();
    }

    /**
     * Same pattern for the direction, 1 for ascending and 2 for descending; other values are
     * stored as given and read back as 1.
     */
    public static void SetPreferenceSortOrder(Activity activity, int order) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
        editor.putInt(activity.getString(R.string.CFG_RECYCLER_MAIN_SORT_BY_ORDER), order);
        editor.apply();
    }

    /**
     * Runs the same comparison sortMainArray uses, but the caller passes the field and order
     * directly instead of the stored preferences; they are not range-checked here, so a field
     * outside 1 to 9 makes every pair compare equal.
     */
    public static int compareItems(int sortItem, int sortOrder, Context context, CustomAppDataModel obj1, CustomAppDataModel obj2) {
        return compareByField(sortItem, sortOrder, context, obj1, obj2);
    }

    public static int getPreferenceSortItem(Context context) {
        SortByEnum[] sortItems = MainRecyclerSortArray.SortByEnum.values();
        // Example: a stored 0 becomes 1; with ten enum entries the upper bound is 9, so a stored
        // 10 also becomes 1, while 9 (package) is kept. A missing key gives app name.
        int item = PreferenceManager.getDefaultSharedPreferences(context).getInt(context.getString(R.string.CFG_RECYCLER_MAIN_SORT_BY_ITEM), SORT_BY_APPNAME);
        // values outside the known sort items fall back to the app name
        if (item < 1 || item > (sortItems.length-1)) {
            item = SORT_BY_APPNAME;
        }

        return (item);
    }

    public static int getPreferenceSortOrder(Context context) {
        // A missing key gives 1, and a stored 0 or 3 is also turned into 1.
        int order = PreferenceManager.getDefaultSharedPreferences(context).getInt(context.getString(R.string.CFG_RECYCLER_MAIN_SORT_BY_ORDER), 1);

        if (order < 1 || order > 2) {
            order = 1;
        }

        // Ascending is 1
        // Descending is 2
        return (order);
    }

    // compares two items by the given sort field, order 2 is descending, unknown fields return 0
    private static int compareByField(int sortItem, int orderAsc, Context context, CustomAppDataModel obj1, CustomAppDataModel obj2) {
        return switch (sortItem) {
            // ApplicationName
            case SORT_BY_APPNAME -> ((orderAsc == 2) ? obj2.getAppName().compareToIgnoreCase(obj1.getAppName()) : obj1.getAppName().compareToIgnoreCase(obj2.getAppName()));
            // Version name
            case SORT_BY_RELEASE -> ((orderAsc == 2) ? obj2.getVersionName(context).compareToIgnoreCase(obj1.getVersionName(context)) : obj1.getVersionName(context).compareToIgnoreCase(obj2.getVersionName(context)));
            // Last Update time
            case SORT_BY_LASTUPDATE -> {
                long time1 = obj1.getLastUpdateTimeValue(context);
                long time2 = obj2.getLastUpdateTimeValue(context);
                // Unlike the other numeric fields, equal update times give 0 with no name
                // tie-break; Collections.sort is stable, so those apps keep their previous
                // relative order.
                yield ((orderAsc == 2) ? ((time2 < time1) ? -1 : ((time1 == time2) ? 0 : 1)) : ((time1 < time2) ? -1 : ((time1 == time2) ? 0 : 1)));
            }
            // Install time
            case SORT_BY_INSTALLTIME -> {
                long time1 = obj1.getFirstInstallTime(context);
                long time2 = obj2.getFirstInstallTime(context);
                // Example, ascending: install times 100 and 200 give -1, so obj1 comes first.
                // Descending tests time2 < time1, which is false here, and the times differ, so it
                // returns 1 and the later install comes first. Equal times compare app names in
                // the same direction.
                yield ((orderAsc == 2) ? ((time2 < time1) ? -1 : ((time1 == time2) ? obj2.getAppName().compareToIgnoreCase(obj1.getAppName()) : 1)) : ((time1 < time2) ? -1 : ((time1 == time2) ? obj1.getAppName().compareToIgnoreCase(obj2.getAppName()) : 1)));
            }
            // Last Used Time
            case SORT_BY_LASTUSED -> {
                long time1 = obj1.getLastUsedTime();
                long time2 = obj2.getLastUsedTime();
                // Uses getLastUsedTime without a context, unlike the two time fields above; ties
                // again fall back to the app name.
                yield ((orderAsc == 2) ? ((time2 < time1) ? -1 : ((time1 == time2) ? obj2.getAppName().compareToIgnoreCase(obj1.getAppName()) : 1)) : ((time1 < time2) ? -1 : ((time1 == time2) ? obj1.getAppName().compareToIgnoreCase(obj2.getAppName()) : 1)));
            }
            // Total App Size
            case SORT_BY_TOTALSIZE -> {
                long totalSize1 = obj1.getAppTotalSize();
                long totalSize2 = obj2.getAppTotalSize();
                // Sizes are compared with < and == rather than subtracted, so large long values
                // cannot overflow into a wrong sign.
                yield ((orderAsc == 2) ? ((totalSize2 < totalSize1) ? -1 : ((totalSize1 == totalSize2) ? obj2.getAppName().compareToIgnoreCase(obj1.getAppName()) : 1)) : ((totalSize1 < totalSize2) ? -1 : ((totalSize1 == totalSize2) ? obj1.getAppName().compareToIgnoreCase(obj2.getAppName()) : 1)));
            }
            // Total Cache Size
            case SORT_BY_CACHESIZE -> {
                long totalCacheSize1 = obj1.getAppTotalCacheSize();
                long totalCacheSize2 = obj2.getAppTotalCacheSize();
                yield ((orderAsc == 2) ? ((totalCacheSize2 < totalCacheSize1) ? -1 : ((totalCacheSize1 == totalCacheSize2) ? obj2.getAppName().compareToIgnoreCase(obj1.getAppName()) : 1)) : ((totalCacheSize1 < totalCacheSize2) ? -1 : ((totalCacheSize1 == totalCacheSize2) ? obj1.getAppName().compareToIgnoreCase(obj2.getAppName()) : 1)));
            }
            // Total Data Size
            case SORT_BY_DATASIZE -> {
                long totalDataSize1 = obj1.getAppTotalDataSize();
                long totalDataSize2 = obj2.getAppTotalDataSize();
                yield ((orderAsc == 2) ? ((totalDataSize2 < totalDataSize1) ? -1 : ((totalDataSize1 == totalDataSize2) ? obj2.getAppName().compareToIgnoreCase(obj1.getAppName()) : 1)) : ((totalDataSize1 < totalDataSize2) ? -1 : ((totalDataSize1 == totalDataSize2) ? obj1.getAppName().compareToIgnoreCase(obj2.getAppName()) : 1)));
            }
            // Package Name
            case SORT_BY_PACKAGE -> ((orderAsc == 2) ? obj2.getPackageName().compareToIgnoreCase(obj1.getPackageName()) : obj1.getPackageName().compareToIgnoreCase(obj2.getPackageName()));
            // Reachable only through compareItems, because sortMainArray always passes a clamped
            // field; with every pair equal, the stable sort leaves the list as it was.
            default -> 0;
        };
    }

    public static void sortMainArray(final Context context, final ArrayList<CustomAppDataModel> customAppDataModelArray) {
        // A null context, a null list or an empty list returns without reading preferences or
        // touching the list.
        if (context != null && customAppDataModelArray != null && !customAppDataModelArray.isEmpty()) {
            // Field and order are read once, before sorting, so every comparison in one sort uses
            // the same values and none does a preference lookup; the lambda captures these
            // effectively final locals.
            int sortItem = getPreferenceSortItem(context);
            int order = getPreferenceSortOrder(context);

            try {
                // Sorts the caller's list in place, so the caller sees the new order in the same
                // object. An exception thrown by any comparison is caught and only printed when
                // debug state is on, and the list keeps whatever order the sort had reached.
                Collections.sort(customAppDataModelArray, (obj1, obj2) -> compareByField(sortItem, order, context, obj1, obj2));
            } catch (Exception e) {
                if (MyDebug.getCurrentDebugState()) {
                    MyDebug.printStackTrace(e);
                }
            }
        }
    }

}    // ends MainRecyclerSortArray

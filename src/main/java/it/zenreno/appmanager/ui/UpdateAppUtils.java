/*
 * Keeps the state of the periodic update check in a private SharedPreferences file and shows it on
 * screen as badges. The schedule, last status, version code and immediate-install flag live in
 * that file, and checkUpdateNextSchedule caches the schedule in memory. checkAppUpdatedRelease
 * runs UpdateAppClass.updateAppProcedure only when the period setting, the network rules, the
 * schedule and the last status allow it. The settings handlers clear the file and post a new
 * check. The badge helpers draw a count on the import item and an update marker on the About item
 * of both navigation views, and remember those views so setLastCheckUpdateStatus can refresh the
 * markers later.
 */
package it.zenreno.appmanager.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.navigation.NavigationBarView;
import com.google.android.material.navigation.NavigationView;

import it.zenreno.appmanager.MainActivity;
import it.zenreno.appmanager.MyDebug;
import it.zenreno.appmanager.R;
import it.zenreno.appmanager.SettingsUtils;
import it.zenreno.appmanager.UpdateAppClass;
import it.zenreno.appmanager.Utils;
import it.zenreno.appmanager.adapter.DirectoryAdapter;

import app.util.AppUtils;

import java.util.Calendar;

public final class UpdateAppUtils {
    public static final String FLAG_UPDATE_CHECKUPDATE_NEXT_SCHEDULE_LONG = "UpdateCheckUpdateNextScheduleLong";
    public static final String FLAG_UPDATE_CHECKUPDATE_NEXT_SCHEDULE_STR = "UpdateCheckUpdateNextScheduleString";
    public static final String FLAG_UPDATE_LASTCHECKSTATUS = "UpdateLastCheckStatus";
    public static final String FLAG_UPDATE_LASTCHECKVERSIONCODE = "UpdateLastCheckVersionCode";
    public static final String FLAG_UPDATE_LASTIMMEDIATEINSTALLING = "UpdateLastImmediateInstalling";
    public static final String UPDATE_CHECK_FILE = "update_check_file";
    /**
     * These are the values stored under FLAG_UPDATE_LASTCHECKSTATUS. getLastCheckUpdateStatus
     * accepts only 0 to 4 and maps anything else to UPDATE_CHECKED_NOTDONE, so a new code must
     * stay in that range or the range test there must grow with it.
     */
    public static final int UPDATE_CHECKED_DONE_AVAILABLE = 2;
    public static final int UPDATE_CHECKED_DONE_NONETWORK = 3;
    public static final int UPDATE_CHECKED_DONE_NOREASON = 4;
    public static final int UPDATE_CHECKED_DONE_NOTAVAILABLE = 1;
    public static final int UPDATE_CHECKED_NOTDONE = 0;
    /**
     * In-memory copy of the next scheduled check time, in epoch milliseconds. Zero means not
     * loaded yet or cleared; checkAppUpdatedRelease then rereads it from the file, while
     * setUpdateNextSchedule writes it directly.
     */
    public static long checkUpdateNextSchedule = 0;
    /**
     * These are the last navigation views handed to the About-item updaters.
     * setLastCheckUpdateStatus has no view of its own and refreshes the markers through them.
     * Being static, they hold those views until replaced.
     */
    private static NavigationView lastNavigationView = null;
    private static NavigationBarView lastNavigationRailView = null;

    private UpdateAppUtils() {
        // Throwing, and not just keeping the constructor private, also blocks instantiation
        // through reflection.
        throw new RuntimeException("Utility Class");
    }

    /**
     * Runs the update procedure when checks are enabled, the network setting allows it and the
     * scheduled time has passed. Everything sits inside one try, so any failure is logged and the
     * call simply returns.
     */
    public static void checkAppUpdatedRelease(final Activity activity) {
        if (activity == null) return;
        try {

            // Period 0 means checks are off. A false result from
            // Utils.checkOnlyWifiEthernetEnabled also ends the call before the schedule is read.
            if (SettingsUtils.getPreferenceCheckUpdatePeriod(activity) == 0) return;
            if (!Utils.checkOnlyWifiEthernetEnabled(activity)) return;

            // Loaded lazily. After clearUpdateNextSchedule this reads back 0, so the check runs
            // on the next call.
            if (checkUpdateNextSchedule == 0) checkUpdateNextSchedule = getUpdateNextSchedule(activity);
            MyDebug.Log_d("__checkUpdateNextSchedule__", "checkUpdateNextSchedule = " + DirectoryAdapter.getTimefromlong(checkUpdateNextSchedule));

            long now_millis = Calendar.getInstance().getTimeInMillis();
            MyDebug.Log_d("__now_updateNextSchedule__", DirectoryAdapter.getTimefromlong(now_millis) + " - " + DirectoryAdapter.getTimefromlong(checkUpdateNextSchedule));

            // A schedule of 0, whether never set or cleared, is always due. This method does not
            // move the schedule itself. While checkUpdateNextSchedule stays in the past, each
            // later call that passes the gates above reaches the status switch again.
            if (now_millis >= checkUpdateNextSchedule) {
                MyDebug.Log_d("__now >= updateNextSchedule__", DirectoryAdapter.getTimefromlong(now_millis)  + " - " + DirectoryAdapter.getTimefromlong(checkUpdateNextSchedule));

                // The value is already limited to 0..4, so the switch covers every value it can
                // receive. Only the no-network status also needs Utils.checkNetworkConnection to
                // pass; every other status starts the procedure at once.
                int mylastupdatecheckstatus = getLastCheckUpdateStatus(activity);
                switch (mylastupdatecheckstatus) {
                    case UPDATE_CHECKED_DONE_NOREASON:
                    case UPDATE_CHECKED_NOTDONE:
                    case UPDATE_CHECKED_DONE_NOTAVAILABLE:
                    case UPDATE_CHECKED_DONE_AVAILABLE:
                        UpdateAppClass.updateAppProcedure(activity, true);
                        break;

                    case UPDATE_CHECKED_DONE_NONETWORK:
                        if (Utils.checkNetworkConnection(activity)) UpdateAppClass.updateAppProcedure(activity, true);
                        break;
                }

            }

        } catch (Exception e) {
            MyDebug.Log_d("___checkAppUpdatedRelease___", e.toString());
        }
    }

    /**
     * Clears the whole preference file, not only the schedule. Status, version code and the
     * immediate-install flag go too, so getLastCheckUpdateStatus reads 0 afterwards. Resetting the
     * cache to 0 makes the next checkAppUpdatedRelease reload 0 and treat the check as due.
     */
    public static void clearUpdateNextSchedule(final Activity activity) {
        if (activity == null) return;

        try {
            SharedPreferences mFile = activity.getSharedPreferences(UPDATE_CHECK_FILE, Context.MODE_PRIVATE);
            SharedPreferences.Editor mEditor = mFile.edit();
            mEditor.clear();
            mEditor.apply();
            checkUpdateNextSchedule = 0;
        } catch(Exception e) {
            MyDebug.Log_d("___clearUpdateNextSchedule___", e.toString());
        }
    }

    /**
     * Defers the check instead of running it inline. The no-argument Handler binds to the calling
     * thread's Looper, so the check runs after the current message on that thread. On a thread
     * without a Looper, the constructor throws and the catch below logs it.
     */
    public static void forceCheckAppUpdatedRelease(final Activity activity) {
        if (activity == null) return;
        try {
            Handler myForceCheckAppUpdatedReleaseHandler = new Handler();
            myForceCheckAppUpdatedReleaseHandler.post(new Runnable() {
                public void run() {
                    checkAppUpdatedRelease(activity);
                }
            });
        } catch (Exception e) {
            MyDebug.Log_d("___forceCheckAppUpdatedRelease___", e.toString());
        }
    }

    /**
     * Returns 0 for a null context, a missing key, a stored value outside 0..4 (for example, 7
     * reads back as 0), or a read failure such as the key holding another type.
     */
    public static int getLastCheckUpdateStatus(final Context mContext) {
        int statusToReturn = 0;

        if(mContext != null) {
            try {
                SharedPreferences mFile = mContext.getSharedPreferences(UPDATE_CHECK_FILE, Context.MODE_PRIVATE);

                int value = mFile.getInt(FLAG_UPDATE_LASTCHECKSTATUS, UPDATE_CHECKED_NOTDONE);
                if (value >= UPDATE_CHECKED_NOTDONE && value <= UPDATE_CHECKED_DONE_NOREASON) {
                    statusToReturn = value;
                }

            } catch (Exception e) {
                MyDebug.Log_d("___getLastCheckUpdateStatus___", e.toString());
            }
        }

        return statusToReturn;
    }

    /**
     * There is no range check here. A missing key, a null context or a failed read all give 0.
     */
    public static int getLastCheckUpdateVersionCode(final Context mContext) {
        int versionCodeToReturn = 0;

        if(mContext != null) {
            try {
                SharedPreferences mFile = mContext.getSharedPreferences(UPDATE_CHECK_FILE, Context.MODE_PRIVATE);

                int value = mFile.getInt(FLAG_UPDATE_LASTCHECKVERSIONCODE, 0);
                versionCodeToReturn = value;
            } catch (Exception e) {
                MyDebug.Log_d("___getLastCheckUpdateVersionCode___", e.toString());
            }
        }

        return versionCodeToReturn;
    }

    /**
     * Returns false when the flag was never written, after clearUpdateNextSchedule, or on a null
     * context or read failure.
     */
    public static boolean getLastImmediateInstalling(final Context mContext) {
        boolean statusToReturn = false;

        if(mContext != null) {
            try {
                SharedPreferences mFile = mContext.getSharedPreferences(UPDATE_CHECK_FILE, Context.MODE_PRIVATE);

                boolean value = mFile.getBoolean(FLAG_UPDATE_LASTIMMEDIATEINSTALLING, false);
                statusToReturn = value;

            } catch (Exception e) {
                MyDebug.Log_d("___getLastImmediateInstalling___", e.toString());
            }
        }

        return statusToReturn;
    }

    /**
     * Reads the stored schedule straight from the file, bypassing checkUpdateNextSchedule. It
     * returns 0 when nothing was stored, the file was cleared, activity is null or the read
     * failed.
     */
    public static long getUpdateNextSchedule(final Activity activity) {
        long nextUpdateSchedule = 0;

        if(activity != null) {
            try {
                SharedPreferences mFile = activity.getSharedPreferences(UPDATE_CHECK_FILE, Context.MODE_PRIVATE);

                nextUpdateSchedule = mFile.getLong(FLAG_UPDATE_CHECKUPDATE_NEXT_SCHEDULE_LONG, 0);

                if (MyDebug.getCurrentDebugState() && Utils.isRunningUnderEmulator()) {
                    MyDebug.Log_d("___getUpdateNextSchedule___", "Next schedule is : " + DirectoryAdapter.getTimefromlong(nextUpdateSchedule));
                }
            } catch (Exception e) {
                MyDebug.Log_d("___getUpdateNextSchedule___", e.toString());
            }
        }

        return nextUpdateSchedule;
    }

    /**
     * Stores the new period first and then clears the whole file, so every branch below starts
     * from status 0 and schedule 0.
     */
    public static void manageSettingsCheckUpdatePeriod(final Activity activity, int oldselectedValue, int newselectedValue) {
        if(activity == null) return;

        try {
            SettingsUtils.setPreferenceCheckUpdatePeriod(activity, newselectedValue);
            clearUpdateNextSchedule(activity);
        }catch (Exception e) {
            MyDebug.Log_d("___manageSettingsCheckUpdatePeriod1___", e.toString());
        }

        // This is a separate try, so the follow-up still runs if saving or clearing failed. Off to
        // on posts a check. On to off writes NOTDONE, which also refreshes the About markers. On
        // to on does both: for example, going from 1 to 2 saves 2, clears the file, resets the
        // status, and the posted check finds schedule 0 and runs the procedure. Off to off, and
        // any negative value, does nothing more.
        try {
            if(oldselectedValue == 0 && newselectedValue > 0) {
                forceCheckAppUpdatedRelease(activity);
            }else if(oldselectedValue > 0 && newselectedValue == 0) {
                setLastCheckUpdateStatus(activity, UPDATE_CHECKED_NOTDONE);
            }else if(oldselectedValue > 0 && newselectedValue > 0) {
                setLastCheckUpdateStatus(activity, UPDATE_CHECKED_NOTDONE);
                forceCheckAppUpdatedRelease(activity);
            }
        }catch (Exception e) {
            MyDebug.Log_d("___manageSettingsCheckUpdatePeriod2___", e.toString());
        }
    }

    /**
     * Acts only when checks are enabled and the last check was either not done or stopped for lack
     * of network; statuses 1, 2 and 4 are left alone. It then clears the file, writes NOTDONE so
     * the About markers refresh, and posts a check that finds the schedule due.
     */
    public static void manageSettingsUseAllNetworks(final Activity activity) {
        if(activity == null) return;

        try {
            if(SettingsUtils.getPreferenceCheckUpdatePeriod(activity) > 0) {
                int lastupdateStatus = getLastCheckUpdateStatus(activity);
                if (lastupdateStatus == UPDATE_CHECKED_DONE_NONETWORK || lastupdateStatus == UPDATE_CHECKED_NOTDONE) {
                    clearUpdateNextSchedule(activity);
                    setLastCheckUpdateStatus(activity, UPDATE_CHECKED_NOTDONE);
                    forceCheckAppUpdatedRelease(activity);
                }
            }
        }catch (Exception e) {
            MyDebug.Log_d("___manageSettingsUseAllNetworks___", e.toString());
        }
    }

    /**
     * Builds a fresh BadgeDrawable on each call and anchors it to buttonAbout inside mainLayout.
     * The badge is shown only while the last status is UPDATE_CHECKED_DONE_AVAILABLE; otherwise it
     * is still attached, just hidden.
     */
    public static void setAboutWindowUpdateBadge(final Activity activity, final Button buttonAbout, final FrameLayout mainLayout) {
        if((activity == null) || (buttonAbout == null)|| (mainLayout == null)) return;

        try {
            BadgeDrawable badgeDrawable = BadgeDrawable.create(activity);

            int lastupdateStatus = getLastCheckUpdateStatus(activity);
            if(lastupdateStatus == UpdateAppUtils.UPDATE_CHECKED_DONE_AVAILABLE) {
                badgeDrawable.setMaxCharacterCount(5);
                badgeDrawable.setBadgeGravity(Gravity.TOP | Gravity.END);
                badgeDrawable.setVerticalOffsetWithoutText(15);
                badgeDrawable.setVerticalOffsetWithText(15);
                badgeDrawable.setHorizontalOffsetWithoutText(-15);
                badgeDrawable.setHorizontalOffsetWithText(-15);

                badgeDrawable.setVisible(true, true);
            }else{
                badgeDrawable.setVisible(false, true);
            }

            MyDebug.Log_d("__button__", "button = " + buttonAbout);
            Rect drawableBounds = new Rect();
            buttonAbout.getDrawingRect(drawableBounds);
            badgeDrawable.setBounds(drawableBounds);

            badgeDrawable.updateBadgeCoordinates(buttonAbout, mainLayout);

            // Prefers the foreground of the custom badge parent; without one the badge goes into
            // the button's overlay.
            if(badgeDrawable.getCustomBadgeParent() != null){
                badgeDrawable.getCustomBadgeParent().setForeground(badgeDrawable);
            }else{
                buttonAbout.getOverlay().add(badgeDrawable);
            }

        } catch (Exception e) {
            MyDebug.Log_d("___setAboutWindowUpdateBadge___", e.toString());
        }
    }

    /**
     * Shows the custom adapter size from MainActivity as a number on the import item of the fixed
     * navigation view, and only when customization is enabled. A negative size hides the badge
     * instead, and getOrCreateBadge creates the badge in either case.
     */
    private static void setBadgeForFixedNavBarHomeButton(NavigationBarView mynavigationView, final Activity activity){
        try {
            if(AppUtils.isCustomizationEnabled(activity)) {
                int customSpace = MainActivity.getmycustomAdapterSize();
                BadgeDrawable badgeMenuItem;

                badgeMenuItem = mynavigationView.getOrCreateBadge(R.id.action_import);
                if (customSpace >= 0) {
                    // Navigation style 2 allows one character fewer for the count than the other
                    // styles.
                    if (AppUtils.getNavigationStyleIndex(activity) == 2) {
                        badgeMenuItem.setMaxCharacterCount(4);
                    } else {
                        badgeMenuItem.setMaxCharacterCount(5);
                    }
                    badgeMenuItem.setVisible(true, true);
                    customSpace = Math.max(0, customSpace);
                    badgeMenuItem.setNumber(customSpace);
                    // Badge position index: 1 is top-start, 2 is bottom-end, 3 is bottom-start and
                    // anything else is top-end. updateAboutItemOnFixedNavigationBar repeats the
                    // same mapping, so the two should change together.
                    switch (AppUtils.getBadgePositionIndex(activity)) {
                        case 1:
                            badgeMenuItem.setBadgeGravity(Gravity.TOP | Gravity.START);
                            break;

                        case 2:
                            badgeMenuItem.setBadgeGravity(Gravity.BOTTOM | Gravity.END);
                            break;

                        case 3:
                            badgeMenuItem.setBadgeGravity(Gravity.BOTTOM | Gravity.START);
                            break;

                        default:
                            badgeMenuItem.setBadgeGravity(Gravity.TOP | Gravity.END);
                            break;
                    }
                } else {
                    badgeMenuItem.setVisible(false, true);
                }
            }
        } catch (Exception e) {
            MyDebug.Log_d_tr("___setBadgeForNavigationView1___", e.toString(), e);
        }
    }

    /**
     * Refreshes both badges on the fixed view when customization is on. It then posts an update
     * check whether or not the view exists or customization is on. The About updater stores the
     * view as lastNavigationRailView only when its own alternate-layout condition also holds.
     */
    public static void setBadgeForFixedNavView(final Activity activity, int resourceIDFixedNavView) {
        if(AppUtils.isCustomizationEnabled(activity)) {
            NavigationBarView myBottomNavigationView = activity.findViewById(resourceIDFixedNavView);

            if (myBottomNavigationView != null) {
                setBadgeForFixedNavBarHomeButton(myBottomNavigationView, activity);
                updateAboutItemOnFixedNavigationBar(activity, myBottomNavigationView);
            }
        }

        forceCheckAppUpdatedRelease(activity);
    }

    /**
     * Public entry for the counter on the dynamic view; it falls back to a lookup by resource ID
     * when no view is given. Unlike setBadgeForNavigationView, it neither updates the About item
     * nor posts a check.
     */
    public static void setBadgeForNavigationBarHomeButton(final Activity activity, NavigationView mynavigationView, int resourceForDynamicNavView) {
        if(activity == null) return;
        try {
            if(mynavigationView == null) {
                mynavigationView = activity.findViewById(resourceForDynamicNavView);
            }

            if(mynavigationView != null) setBadgeForNavigationBarHomeButton(mynavigationView, activity);


        } catch (Exception e) {
            MyDebug.Log_d("___setBadgeForNavigationBarHomeButton___", e.toString());
        }
    }

    /**
     * Applies the counter and the About marker only when the show-badges preference is on. It
     * posts an update check either way, as long as both arguments are non-null.
     */
    private static void setBadgeForNavigationView(NavigationView mynavigationView, final Activity activity, int resourceToBeSet) {
        if (activity != null && mynavigationView != null) {
            if (SettingsUtils.getPreferenceShowBadgesNavigationBar(activity)) {
                setBadgeForNavigationBarHomeButton(mynavigationView, activity);
                updateAboutItemOnDynamicNavigationBar(activity, mynavigationView);
            }
            forceCheckAppUpdatedRelease(activity);
        }
    }

    /**
     * Inflates a new custom_badge layout on each call and sets it as the action view of the import
     * item, replacing any earlier one. With a negative count nothing changes, so an earlier
     * counter stays in place.
     */
    private static void setBadgeForNavigationBarHomeButton(NavigationView mynavigationView, final Activity activity){
        try {
            if(SettingsUtils.getPreferenceShowBadgesNavigationBar(activity)) {
                int customSpace = MainActivity.getmycustomAdapterSize();
                if(customSpace >= 0) {
                    LayoutInflater myinflater = LayoutInflater.from(activity);
                    FrameLayout badgeCounterLayout = (FrameLayout)myinflater.inflate(R.layout.custom_badge, null);
                    MyDebug.Log_d("___setBadgeForNavigationView1___", "FrameLayout = " + badgeCounterLayout);
                    if (badgeCounterLayout != null) {
                        // The counter view is cast to Button, so validation_badge_counter must be
                        // a Button in that layout; otherwise the cast throws and the catch below
                        // logs it.
                        TextView counterTextPanel = (Button) badgeCounterLayout.findViewById(R.id.validation_badge_counter);
                        if (counterTextPanel != null) {
                            counterTextPanel.setText(String.valueOf(customSpace));
                            counterTextPanel.setTypeface(null, Typeface.BOLD);
                        }
                        MenuItem myb = mynavigationView.getMenu().findItem(R.id.action_import);
                        if (myb != null) {
                            myb.setActionView(badgeCounterLayout);
                        }
                    }
                }
            }
        }catch (Exception e) {
            MyDebug.Log_d("___setBadgeForNavigationView3___", e.toString());
        }
    }

    /**
     * The value is stored without a range check; getLastCheckUpdateStatus turns anything outside
     * 0..4 back into 0.
     */
    public static void setLastCheckUpdateStatus(final Activity activity, int valueToSet) {
        if(activity == null) return;

        try {
            SharedPreferences mFile = activity.getSharedPreferences(UPDATE_CHECK_FILE, Context.MODE_PRIVATE);
            SharedPreferences.Editor mEditor = mFile.edit();
            mEditor.putInt(FLAG_UPDATE_LASTCHECKSTATUS, valueToSet);
            mEditor.apply();

            // Passing the remembered views makes both updaters reuse them. If no view was
            // remembered, or the matching setting is off, that marker is left as it is.
            updateAboutItemOnFixedNavigationBar(activity, lastNavigationRailView);
            updateAboutItemOnDynamicNavigationBar(activity, lastNavigationView);
        } catch (Exception e) {
            MyDebug.Log_d("___setLastCheckUpdateStatus___", e.toString());
        }
    }

    public static void setLastCheckUpdateVersionCode(final Activity activity, int valueToSet) {
        if(activity == null) return;

        try {
            SharedPreferences mFile = activity.getSharedPreferences(UPDATE_CHECK_FILE, Context.MODE_PRIVATE);
            SharedPreferences.Editor mEditor = mFile.edit();
            mEditor.putInt(FLAG_UPDATE_LASTCHECKVERSIONCODE, valueToSet);
            mEditor.apply();
        } catch (Exception e) {
            MyDebug.Log_d("___setLastCheckUpdateVersionCode___", e.toString());
        }
    }

    public static void setLastImmediateInstalling(final Activity activity, boolean valueToSet) {
        if(activity == null) return;

        try {
            SharedPreferences mFile = activity.getSharedPreferences(UPDATE_CHECK_FILE, Context.MODE_PRIVATE);
            SharedPreferences.Editor mEditor = mFile.edit();
            mEditor.putBoolean(FLAG_UPDATE_LASTIMMEDIATEINSTALLING, valueToSet);
            mEditor.apply();
        } catch (Exception e) {
            MyDebug.Log_d("___setLastImmediateInstalling___", e.toString());
        }
    }

    /**
     * Checks the same menu ID on the dynamic view first and then on the fixed one. Each view that
     * is found also posts its own update check, so one call can queue up to two checks.
     */
    public static void setNavBarsChecked(final Activity activity, int resourceToBeSet, int resourceForDynamicBottomNav, int resourceForFixedNavView) {
        setNavigationBarChecked(activity, resourceToBeSet, resourceForDynamicBottomNav);
        setNavigationRailChecked(activity, resourceToBeSet, resourceForFixedNavView);
    }

    /**
     * There is no null check on activity and no try here. resourceToBeSet must exist in this menu,
     * or findItem returns null and the setChecked call below throws to the caller.
     */
    private static void setNavigationBarChecked(final Activity activity, int resourceToBeSet, int resourceForDynamicBottomNav) {
        NavigationView mynavigationView = activity.findViewById(resourceForDynamicBottomNav);
        if(mynavigationView != null) {
            setBadgeForNavigationView(mynavigationView, activity, resourceToBeSet);

            MenuItem item = mynavigationView.getCheckedItem();
            if (item != null) {
                int previousId = item.getItemId();

                MenuItem previousItem = mynavigationView.getMenu().findItem(previousId);
                previousItem.setChecked(false);
            }

            mynavigationView.getMenu().findItem(resourceToBeSet).setChecked(true);

            View firstMenuItem = mynavigationView.getHeaderView(0);
            if (firstMenuItem != null) {
                Utils.setDynamicColorAppIcon(firstMenuItem.findViewById(R.id.app_icon_image), firstMenuItem.findViewById(R.id.app_name_text), activity, R.drawable.ic_launcher_foreground, 0);
            }
        }
    }

    /**
     * setBadgeForFixedNavView finds the view again by its ID, refreshes its badges and posts a
     * check. The item is checked only if it exists in this menu, so here a missing ID is
     * tolerated.
     */
    private static void setNavigationRailChecked(final Activity activity, int resourceToBeSet, int resourceForFixedNavView) {
        NavigationBarView myBottomNavigationView = activity.findViewById(resourceForFixedNavView);

        if(myBottomNavigationView != null) {
            setBadgeForFixedNavView(activity, resourceForFixedNavView);

            MenuItem myitem = myBottomNavigationView.getMenu().findItem(resourceToBeSet);
            if(myitem != null) myitem.setChecked(true);
        }
    }

    /**
     * Computes the next check time from now and the period setting. It stores the time as epoch
     * milliseconds plus a readable string, and updates the cache so checkAppUpdatedRelease needs
     * no reload.
     */
    public static void setUpdateNextSchedule(final Activity activity) {
        if(activity == null) return;
        try {
            SharedPreferences mFile = activity.getSharedPreferences(UPDATE_CHECK_FILE, Context.MODE_PRIVATE);

            SharedPreferences.Editor mEditor = mFile.edit();

            String nextUpdateScheduleString = "";
            long nextUpdateScheduleLong = 0;

            int selectedCheckUpdatePeriod = SettingsUtils.getPreferenceCheckUpdatePeriod(activity);

            Calendar nextLongDate = Calendar.getInstance();
            // In a debug build on an emulator, any enabled period is shortened to two minutes from
            // now.
            if(MyDebug.getCurrentDebugState() && Utils.isRunningUnderEmulator()) {
                if(selectedCheckUpdatePeriod > 0) {
                    nextLongDate.add(Calendar.MINUTE, 2);
                    nextUpdateScheduleLong = nextLongDate.getTimeInMillis();
                }
            }else {
                // Period 1 adds 24 hours and period 2 adds 168 hours, so from a now of T ms,
                // period 2 stores T + 604800000. Any other period leaves 0, which
                // checkAppUpdatedRelease treats as already due.
                if (selectedCheckUpdatePeriod == 1) {
                    int hoursToAdd = 24;
                    nextLongDate.add(Calendar.HOUR_OF_DAY, hoursToAdd);
                    nextUpdateScheduleLong = nextLongDate.getTimeInMillis();
                } else if (selectedCheckUpdatePeriod == 2) {
                    int hoursToAdd = 24 * 7;
                    nextLongDate.add(Calendar.HOUR_OF_DAY, hoursToAdd);
                    nextUpdateScheduleLong = nextLongDate.getTimeInMillis();
                }
            }

            // Only the long value is read back, by getUpdateNextSchedule. The string is stored
            // alongside it.
            nextUpdateScheduleString = DirectoryAdapter.getTimefromlong(nextUpdateScheduleLong);

            mEditor.putLong(FLAG_UPDATE_CHECKUPDATE_NEXT_SCHEDULE_LONG, nextUpdateScheduleLong);
            mEditor.putString(FLAG_UPDATE_CHECKUPDATE_NEXT_SCHEDULE_STR, nextUpdateScheduleString);
            mEditor.apply();
            checkUpdateNextSchedule = nextUpdateScheduleLong;

            if(MyDebug.getCurrentDebugState() && Utils.isRunningUnderEmulator()) {
                MyDebug.Log_d("___setUpdateNextSchedule___", "Next schedule is : " + DirectoryAdapter.getTimefromlong(nextUpdateScheduleLong));
            }
        } catch(Exception e) {
            MyDebug.Log_d("___setUpdateNextSchedule___", e.toString());
        }
    }

    /**
     * Works only while the show-badges preference is on. A non-null view is remembered for
     * setLastCheckUpdateStatus, a null one is replaced by the last remembered view, and with
     * neither the call returns.
     */
    public static void updateAboutItemOnDynamicNavigationBar(final Activity activity, NavigationView mynavigationView) {
        if(activity != null) {
            if (SettingsUtils.getPreferenceShowBadgesNavigationBar(activity)) {
                if (mynavigationView == null) mynavigationView = lastNavigationView;
                else lastNavigationView = mynavigationView;

                if (mynavigationView == null) return;

                try {
                    LayoutInflater myinflater = LayoutInflater.from(activity);
                    // The About item shows this inflated layout as its action view only while the
                    // status is UPDATE_CHECKED_DONE_AVAILABLE; any other status clears it with
                    // null.
                    FrameLayout badgeCounterLayout = (FrameLayout) myinflater.inflate(R.layout.custom_badge_has_update, null);
                    MenuItem myb = mynavigationView.getMenu().findItem(R.id.action_about);
                    if ((myb != null) && (badgeCounterLayout != null)) {
                        if (getLastCheckUpdateStatus(activity) == UpdateAppUtils.UPDATE_CHECKED_DONE_AVAILABLE)
                            myb.setActionView(badgeCounterLayout);
                        else
                            myb.setActionView(null);
                    }
                } catch (Exception e) {
                    MyDebug.Log_d("___setBadgeForNavigationView3___", e.toString());
                }
            }
        }
    }

    /**
     * Needs both the alternate layout and customization; otherwise nothing is remembered or
     * changed. It follows the same remember-or-fall-back rule as the dynamic updater. The About
     * badge is created on demand, shown with the shared position mapping when an update is
     * available and hidden otherwise.
     */
    public static void updateAboutItemOnFixedNavigationBar(final Activity activity, NavigationBarView myBottomNavigationView) {
        if (activity != null) {
            if(AppUtils.isAlternateLayoutEnabled(activity) && AppUtils.isCustomizationEnabled(activity)) {

                if (myBottomNavigationView == null) myBottomNavigationView = lastNavigationRailView;
                else lastNavigationRailView = myBottomNavigationView;

                if (myBottomNavigationView == null) return;

                try {
                    BadgeDrawable badgeMenuItem = myBottomNavigationView.getOrCreateBadge(R.id.action_about);
                    if (getLastCheckUpdateStatus(activity) == UPDATE_CHECKED_DONE_AVAILABLE) {
                        badgeMenuItem.setVisible(true, true);
                        switch (AppUtils.getBadgePositionIndex(activity)) {
                            case 1:
                                badgeMenuItem.setBadgeGravity(Gravity.TOP | Gravity.START);
                                break;

                            case 2:
                                badgeMenuItem.setBadgeGravity(Gravity.BOTTOM | Gravity.END);
                                break;

                            case 3:
                                badgeMenuItem.setBadgeGravity(Gravity.BOTTOM | Gravity.START);
                                break;

                            default:
                                badgeMenuItem.setBadgeGravity(Gravity.TOP | Gravity.END);
                                break;
                        }
                    } else {
                        badgeMenuItem.setVisible(false, true);
                    }
                }catch(Exception e) {
                    MyDebug.Log_d("___updateBadgeCount3___", e.toString());
                }
            }
        }
    }
}

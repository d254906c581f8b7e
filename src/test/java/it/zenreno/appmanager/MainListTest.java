/*
 * Runs MainActivity under Robolectric on a 4000dp-tall screen and checks the installed-apps list:
 * row titles, texts, icon visibilities, expanded details, checkbox selection and refreshes. Each
 * test first calls start, which installs the packages through DeviceStandIn, launches the activity
 * named by the package's launch intent and caches its RecyclerView in list. names and row read
 * only that view's attached children, so they work only after start. Preference edits, broadcasts,
 * clicks and pause/resume cycles are each followed by AppStart.settle before any view is read.
 */
package it.zenreno.appmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import device.DeviceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The installed-apps list of MainActivity, its rows, their details and the selection count. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h4000dp")
public class MainListTest {
    /**
     * Application context, used to install packages, resolve the launch intent and write
     * preferences before any activity exists.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set by start; later steps use it for pause/resume cycles and for the activity's clipboard
     * service.
     */
    private ActivityController<? extends Activity> controller;
    /**
     * The main_listview of the started activity, replaced on every start call.
     */
    private RecyclerView list;

    /**
     * The cast is unchecked because Class.forName returns Class<?>. usageAccess goes to
     * DeviceStandIn.install, and the no-permission test passes false. If no launcher activity is
     * registered for the package, launch is null and the controller line throws.
     */
    @SuppressWarnings("unchecked")
    private Activity start(boolean usageAccess) throws Exception {
        DeviceStandIn.install(app, usageAccess);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(launch.getComponent().getClassName()), launch).setup();
        AppStart.settle();
        list = controller.get().findViewById(R.id.main_listview);
        return controller.get();
    }

    /**
     * Collects the textView1 title of each attached child in child order. Rows that are not
     * attached are missing, so a list taller than the configured screen would come back short.
     */
    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(text(list.getChildAt(i), R.id.textView1));
        }
        return names;
    }

    /**
     * Returns the first attached row whose title equals name exactly. On no match the
     * AssertionError lists the titles present, for example "no row Foo in [App Manager, F-Droid,
     * ...]".
     */
    private View row(String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.textView1).equals(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name + " in " + names());
    }

    /**
     * String.valueOf turns a null text into "null" instead of throwing. An id absent from the row
     * makes findViewById return null, and the getText call then throws.
     */
    private static String text(View row, int id) {
        return String.valueOf(((TextView) row.findViewById(id)).getText());
    }

    /**
     * The three filter preferences are written before the rebuild broadcast, so the rebuild sees
     * the new values. In the filter test, view 1 leaves Calculator and Google Play Store, view 3
     * with hideDisabled leaves Old Game, and view 0 with both hides drops Notes from the six
     * default rows.
     */
    private void rebuildWith(Activity activity, int filterView, boolean hideDisabled, boolean hidePlay) throws Exception {
        Utils.setPreferenceFilterAppView(activity, filterView);
        Utils.setPreferenceHideDisabledApps(activity, hideDisabled);
        Utils.setPreferenceHideAppsFromGoogleStore(activity, hidePlay);
        CustomUtils.sendBroadCastMessageRebuildList(activity);
        AppStart.settle();
    }

    @Test
    public void listShowsTheInstalledUserAppsWithTheirValues() throws Exception {
        start(true);
        // The six titles here are also the total behind the "2 of 6" selection text in the
        // checkbox test.
        assertEquals(Arrays.asList("App Manager", "F-Droid", "Notes", "Old Game", "Sideload Tools", "Weather Station"), names());
        View notes = row("Notes");
        assertEquals("3.4.1", text(notes, R.id.textView2));
        // Sizes carry one decimal and a unit: 9.5 MB for the app and 512.0 KB for the cache.
        assertEquals("9.5 MB", text(notes, R.id.textViewAppSize));
        assertEquals("512.0 KB", text(notes, R.id.textViewCacheSize2));
        assertEquals("N", text(notes, R.id.textViewFirstLetter));
        assertEquals(View.VISIBLE, notes.findViewById(R.id.imageViewSystem).getVisibility());
        // An enabled app keeps the frozen icon INVISIBLE, not GONE. Old Game, below, shows it.
        assertEquals(View.INVISIBLE, notes.findViewById(R.id.imageViewFrozen).getVisibility());
        assertEquals(View.VISIBLE, row("Old Game").findViewById(R.id.imageViewFrozen).getVisibility());
    }

    @Test
    public void filterPreferencesChooseTheRowsOnRebuild() throws Exception {
        Activity activity = start(true);
        rebuildWith(activity, 1, false, false);
        assertEquals(Arrays.asList("Calculator", "Google Play Store"), names());
        rebuildWith(activity, 3, true, false);
        assertEquals(Arrays.asList("Old Game"), names());
        rebuildWith(activity, 0, true, true);
        assertEquals(Arrays.asList("App Manager", "F-Droid", "Sideload Tools", "Weather Station"), names());
    }

    @Test
    public void tapExpandsTheDetailsAndADirTapCopiesIt() throws Exception {
        // commit() writes the expand-only-one flag synchronously before start, so the activity
        // already has it when it is created.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.PREF_EXPANDONLYONEITEMWINDOW), true).commit();
        Activity activity = start(true);
        // The click goes to the title view. After settling, the row is looked up again instead of
        // reusing the earlier view.
        row("Notes").findViewById(R.id.textView1).performClick();
        AppStart.settle();
        View notes = row("Notes");
        assertEquals(View.VISIBLE, notes.findViewById(R.id.linearLayoutThirdRow).getVisibility());
        assertEquals("com.example.notes", text(notes, R.id.textViewFloatingDataPackage2));
        assertEquals("341", text(notes, R.id.tvStringVersioncode2));
        // Only the API level prefix is fixed. The Android version name that follows it is not
        // asserted.
        assertTrue(text(notes, R.id.tvStringMinsdk2).startsWith("24 (Android "));
        assertTrue(text(notes, R.id.tvStringTargetsdk2).startsWith("34 (Android "));
        assertEquals(activity.getString(R.string.min_sdk_version_string), text(notes, R.id.tvStringMinsdk1));
        // Install time and last-used time only have to differ from the not-available text; their
        // actual values are not fixed.
        assertNotEquals(activity.getString(R.string.floatinglayoutnotavail), text(notes, R.id.tvStringFirstinstalltime2));
        assertNotEquals(activity.getString(R.string.floatinglayoutnotavail), text(notes, R.id.tvStringLastusedtime2));

        // Tapping the APK directory value puts its text on the clipboard. With nothing copied,
        // getPrimaryClip would be null and the next line would throw.
        notes.findViewById(R.id.textViewFloatingApkDir2).performClick();
        ClipboardManager clipboard = controller.get().getSystemService(ClipboardManager.class);
        assertEquals(text(notes, R.id.textViewFloatingApkDir2), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(text(notes, R.id.textViewFloatingApkDir2).endsWith("com.example.notes/base.apk"));

        // "Expand only one": opening another row closes this one; a second tap closes that one.
        row("F-Droid").findViewById(R.id.textView1).performClick();
        AppStart.settle();
        // Notes is looked up afresh after F-Droid's tap, because its expanded state is expected to
        // change.
        assertEquals(View.GONE, row("Notes").findViewById(R.id.linearLayoutThirdRow).getVisibility());
        assertEquals(View.VISIBLE, row("F-Droid").findViewById(R.id.linearLayoutThirdRow).getVisibility());
        row("F-Droid").findViewById(R.id.textView1).performClick();
        AppStart.settle();
        assertEquals(View.GONE, row("F-Droid").findViewById(R.id.linearLayoutThirdRow).getVisibility());
    }

    @Test
    public void checkingTwoRowsShowsTheCountButNotTheAppsOwnRow() throws Exception {
        Activity activity = start(true);
        // Each click toggles one checkbox. Two checked rows out of six give the format arguments 2
        // and 6.
        row("Notes").findViewById(R.id.checkbox).performClick();
        row("F-Droid").findViewById(R.id.checkbox).performClick();
        TextView selected = activity.findViewById(R.id.main_selected_apps_text);
        assertEquals(activity.getString(R.string.main_selected_apps_number, 2, 6), selected.getText().toString());
        assertEquals(View.VISIBLE, selected.getVisibility());
        // The row of the app itself gets a disabled checkbox, so it cannot be part of a selection.
        assertFalse(row("App Manager").findViewById(R.id.checkbox).isEnabled());
    }

    @Test
    public void withoutUsageAccessTheLastUsedTimeSaysNoPermission() throws Exception {
        Activity activity = start(false);
        assertEquals(activity.getString(R.string.floatinglayoutlastusedtimenopermission), text(row("Notes"), R.id.tvStringLastusedtime2));
    }

    @Test
    public void anUnknownInstallerLeavesTheRowWithoutInstallerIcon() throws Exception {
        start(true);
        assertEquals(View.INVISIBLE, row("Sideload Tools").findViewById(R.id.imageViewSystem).getVisibility());
        assertEquals(View.VISIBLE, row("Weather Station").findViewById(R.id.imageViewSystem).getVisibility());
        assertEquals("0.9-beta", text(row("Sideload Tools"), R.id.textView2));
    }

    @Test
    public void returnFromSettingsOrUninstallRefreshesOrRemovesTheRow() throws Exception {
        Activity activity = start(true);
        PackageManager pm = activity.getPackageManager();
        // The package is disabled with flags 0, and appForceUpdate is set before the pause/resume
        // cycle that the test expects to refresh that single row.
        pm.setApplicationEnabledSetting("com.example.notes", PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, 0);
        MainActivity.appForceUpdate = "com.example.notes";
        controller.pause().resume();
        AppStart.settle();
        assertEquals(View.VISIBLE, row("Notes").findViewById(R.id.imageViewFrozen).getVisibility());

        // The shadow package manager drops the package. appCheckUninstall names it for the next
        // resume, and the adapter count falls from 6 to 5.
        shadowOf(pm).removePackage("com.example.notes");
        MainActivity.appCheckUninstall = "com.example.notes";
        controller.pause().resume();
        AppStart.settle();
        assertFalse(names().contains("Notes"));
        // The adapter count checks the data itself, not only the attached views.
        assertEquals(5, list.getAdapter().getItemCount());
    }

    @Test
    public void refreshBroadcastRereadsOnlyTheCheckedRows() throws Exception {
        Activity activity = start(true);
        // Only Weather Station is checked. Both it and F-Droid are then disabled, but after the
        // update broadcast only the checked row shows the frozen icon.
        row("Weather Station").findViewById(R.id.checkbox).performClick();
        PackageManager pm = activity.getPackageManager();
        pm.setApplicationEnabledSetting("org.example.weather", PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, 0);
        pm.setApplicationEnabledSetting("org.fdroid.fdroid", PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, 0);
        CustomUtils.sendBroadCastMessageUpdateList(activity);
        AppStart.settle();
        assertEquals(View.VISIBLE, row("Weather Station").findViewById(R.id.imageViewFrozen).getVisibility());
        assertEquals(View.INVISIBLE, row("F-Droid").findViewById(R.id.imageViewFrozen).getVisibility());
    }
}

/*
 * Drives the settings screens under Robolectric: the Options screen's permission summaries, its
 * scrollbar choices and its two export-folder pickers (the system tree picker and the app's own
 * DirectoryActivity), and the system-bars screen's status-bar icon mode and custom colour. Each
 * test opens SettingsActivity through SettingsActivityTest.openSettings, reaches a sub-screen by a
 * toolbar menu item or a preference click, and reads the fragment now on screen with
 * SettingsActivityTest.shown. The helpers click and then idle the main looper, because fragment
 * transactions, dialogs and preference listeners only take effect once posted work has run.
 * Assertions check both the stored setting and the visible state it should produce.
 */
package it.zenreno.appmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.usage.UsageStatsManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;
import androidx.preference.PreferenceFragmentCompat;

import app.util.AppUtils;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    /**
     * Opens Options from the toolbar item and returns the fragment shown after the transaction;
     * without idling the looper first, shown would still return the previous fragment.
     */
    private static PreferenceFragmentCompat openOptions(SettingsActivity settings) {
        shadowOf(settings).clickMenuItem(R.id.action_settings_comunication);
        ShadowLooper.idleMainLooper();
        return SettingsActivityTest.shown(settings);
    }

    /**
     * Clicks the preference with this key and returns the dialog it opened, asserting it is
     * showing; the cast requires the preference to open an appcompat AlertDialog, so any other
     * dialog fails the test with a ClassCastException.
     */
    private static AlertDialog clickForDialog(PreferenceFragmentCompat fragment, String key) {
        fragment.findPreference(key).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * Clicks a row of the dialog's list, passing position as both adapter position and row id;
     * getChildAt counts the list's current children, so this matches the adapter position only
     * while the list sits unscrolled at its top.
     */
    private static void chooseItem(AlertDialog dialog, int position) {
        ListView items = dialog.getListView();
        items.performItemClick(items.getChildAt(position), position, position);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void optionsShowThePermissionsAsGrantedAndScrollbarNoneDisablesTheSize() {
        SettingsActivity settings = SettingsActivityTest.openSettings();
        PreferenceFragmentCompat options = openOptions(settings);
        // Before any usage record exists the usage-access row reads the no string; adding one
        // record flips it to yes.
        assertEquals(settings.getString(R.string.no), options.findPreference("button_usagestatstoggle").getSummary());
        // the all-files row belongs to the premium build
        assertFalse(options.findPreference("button_permissionmanagestorage").isVisible());

        // One record is enough for a query over INTERVAL_BEST to return data; its times (first
        // 1000, last 2000, 500 in foreground) only need to form a valid record.
        UsageStatsManager usage = settings.getSystemService(UsageStatsManager.class);
        shadowOf(usage).addUsageStats(UsageStatsManager.INTERVAL_BEST, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName("org.example.used").setFirstTimeStamp(1000).setLastTimeStamp(2000).setTotalTimeInForeground(500).build());
        // Leaving and reopening Options makes the screen compute the summary again; the already
        // shown fragment keeps its earlier text.
        settings.getOnBackPressedDispatcher().onBackPressed();
        options = openOptions(settings);
        assertEquals(settings.getString(R.string.yes), options.findPreference("button_usagestatstoggle").getSummary());

        // the on-scrolling choice reaches the int setting the fast scroller reads
        chooseItem(clickForDialog(options, settings.getString(R.string.pref_main_windowscrollbaroption_key)), 2);
        // Choosing row 2 stores 2, so the dialog's row position is the stored int.
        assertEquals(2, SettingsUtils.getPreferenceMainWindowOnScrolling(settings));

        String size = settings.getString(R.string.pref_main_windowscrollbarsizetype_key);
        // The size row starts enabled because a scrollbar type other than none is set.
        assertTrue(options.findPreference(size).isEnabled());
        AlertDialog dialog = clickForDialog(options, settings.getString(R.string.pref_main_windowscrollbartype_key));
        // SCROLLBAR_TYPE_NOSCROLLBAR is used as the row index, so the constant must equal that
        // row's position in the type list.
        chooseItem(dialog, SettingsUtils.SCROLLBAR_TYPE_NOSCROLLBAR);
        // The type dialog is confirmed with its positive button before the stored value and the
        // size row are checked.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(SettingsUtils.SCROLLBAR_TYPE_NOSCROLLBAR, SettingsUtils.getPreferenceMainWindowScrollbarType(settings));
        // With no scrollbar the size setting has nothing to act on, so its row is disabled.
        assertFalse(options.findPreference(size).isEnabled());
    }

    @Test
    public void exportFolderFromTheTreePickerIsKeptWithItsPermission() {
        SettingsActivity settings = SettingsActivityTest.openSettings();
        // At the test's default SDK level the export row starts the system folder-tree picker for
        // a result.
        openOptions(settings).findPreference("button_apk_export").performClick();
        ShadowActivity.IntentForResult picker = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());

        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AExports");
        // The result carries read, write and persistable grants, since Android lets an app persist
        // a URI permission only when the returned intent holds the persistable flag.
        shadowOf(settings).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(tree)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION));
        // The tree URI is stored as the export path and its permission is kept, so the folder
        // stays writable after the app restarts.
        assertEquals(tree.toString(), Utils.getPrefPath(settings));
        assertEquals(tree, settings.getContentResolver().getPersistedUriPermissions().get(0).getUri());
    }

    @Test
    public void folderPickerBrowsesMakesAFolderAndReturnsTheExportFolder() throws Exception {
        SettingsActivity settings = SettingsActivityTest.openSettings();
        // Takes the storage root as everything before "/Android/data/" in the app's first external
        // files dir, so a path like ROOT/Android/data/pkg/files gives ROOT.
        File volume = new File(ContextCompat.getExternalFilesDirs(settings, null)[0].getPath().split("/Android/data/")[0]);
        // Marks that root as mounted external storage, both as the default directory and by
        // volume, so the picker can list it.
        ShadowEnvironment.setExternalStorageDirectory(volume.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageState(volume, Environment.MEDIA_MOUNTED);
        // Fixture: folder docs holding one subfolder inner, file a.txt and empty folder zeta, to
        // check sort order and the item count.
        File docs = new File(volume, "docs");
        assertTrue(new File(docs, "inner").mkdirs());
        assertTrue(new File(volume, "a.txt").createNewFile());
        assertTrue(new File(volume, "zeta").mkdir());

        // below the document-storage API the Options screen starts the built-in picker
        PreferenceFragmentCompat options = openOptions(settings);
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is lowered only around the click and restored in finally, so the rest of this
        // test and later tests see the real level even if the click throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Utils.getMinApiForDocumentStorage() - 1);
        try {
            options.findPreference("button_apk_export").performClick();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        // Starts the picker with the exact intent Options sent, as the system would.
        DirectoryActivity picker = Robolectric.buildActivity(DirectoryActivity.class, request.intent).setup().get();
        ListView list = picker.findViewById(R.id.dirlist);
        TextView path = picker.findViewById(R.id.txtCurrentDir);
        ArrayList<String> names = new ArrayList<>();
        // Collects row names in adapter order by asking the adapter for each row view.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.dd_text_file_name)).getText().toString());
        }
        // Folders come before files and folders sort by name: docs, then zeta, then a.txt.
        assertTrue(names.indexOf("zeta") < names.indexOf("a.txt") && names.indexOf("docs") < names.indexOf("zeta"));
        // A folder's size column counts its entries; docs holds only inner, giving "1 items".
        assertEquals("1 items", ((TextView) list.getAdapter().getView(names.indexOf("docs"), null, list).findViewById(R.id.dd_text_file_size)).getText().toString());
        shadowOf(picker).clickMenuItem(R.id.action_about);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Clicking a row enters that folder; the current path is shown relative to the storage
        // root and is empty at the root.
        list.performItemClick(null, names.indexOf("docs"), 0);
        assertEquals("docs", path.getText().toString());
        picker.findViewById(R.id.btnBack).performClick();
        assertEquals("", path.getText().toString());
        list.performItemClick(null, names.indexOf("docs"), 0);
        // Row 0 inside docs is its only entry, inner.
        list.performItemClick(null, 0, 0);
        assertEquals("docs/inner", path.getText().toString());
        // Home goes back to the root from any depth, here from two levels down.
        picker.findViewById(R.id.btnHome).performClick();
        assertEquals("", path.getText().toString());

        // zeta already exists, so the picker shows the not-created toast naming it.
        newFolder(picker, "zeta");
        assertEquals(picker.getString(R.string.DirectoryAddFolderDialogFoldernotcreated, "zeta"), ShadowToast.getTextOfLatestToast());
        // A new name creates the folder on disk and moves into it.
        newFolder(picker, "apks");
        assertTrue(new File(volume, "apks").isDirectory());
        assertEquals("apks", path.getText().toString());

        // the storage goes away: selecting it again does not switch to it
        ShadowEnvironment.setExternalStorageState(volume, Environment.MEDIA_UNMOUNTED);
        // Selecting storage index 0 again after it was unmounted leaves the current folder as it
        // was.
        it.zenreno.appmanager.adapter.DirectoryAdapter.setIndexStorageDirs(0);
        assertEquals("apks", path.getText().toString());

        // Clicking the path text confirms the folder and finishes the picker.
        path.performClick();
        assertTrue(picker.isFinishing());
        // Hands the picker's result code and intent back to Settings as the framework would
        // deliver them.
        shadowOf(settings).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The stored value is the folder's canonical file path, not a URI, and Options shows that
        // same path as the row summary.
        String chosen = new File(volume, "apks").getCanonicalPath();
        assertEquals(chosen, Utils.getPrefPath(settings));
        assertEquals(chosen, options.findPreference("button_apk_export").getSummary());
        // a plain path where a tree URI is expected: the screen still opens
        settings.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(openOptions(settings) instanceof SettingsFragmentOptions);
    }

    /**
     * Opens the new-folder dialog from the save button, types the name, confirms, and idles so the
     * toast or the folder change takes effect before the caller checks.
     */
    private static void newFolder(DirectoryActivity picker, String name) {
        picker.findViewById(R.id.btnSave).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) findEditText(dialog.getWindow().getDecorView())).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first search for the first EditText under view, or null if there is none; the dialog's
     * field is found this way instead of by id.
     */
    private static View findEditText(View view) {
        if (view instanceof EditText) return view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findEditText(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void systemBarsScreenAppliesTheIconModeAndAPickedColour() {
        SettingsActivity settings = SettingsActivityTest.openSettings();
        // The main screen's pref_system_bars row swaps in the system-bars fragment.
        SettingsActivityTest.shown(settings).findPreference("pref_system_bars").performClick();
        ShadowLooper.idleMainLooper();
        PreferenceFragmentCompat bars = SettingsActivityTest.shown(settings);
        assertTrue(bars instanceof SettingsFragmentMainSysbars);

        chooseItem(clickForDialog(bars, "flag_uselight_systemtopbar_white"), 1);
        // Icon mode row 1 leaves light status-bar appearance off on the window.
        assertFalse(WindowCompat.getInsetsController(settings.getWindow(), settings.getWindow().getDecorView()).isAppearanceLightStatusBars());
        // Row 2 stores mode 2 and turns light status-bar appearance on at once, without recreating
        // the activity.
        chooseItem(clickForDialog(bars, "flag_uselight_systemtopbar_white"), 2);
        assertEquals(2, AppUtils.getLightStatusBarMode(settings));
        assertTrue(WindowCompat.getInsetsController(settings.getWindow(), settings.getWindow().getDecorView()).isAppearanceLightStatusBars());

        bars.findPreference(settings.getString(R.string.flag_edgetoedge_nightoff)).performClick();
        AlertDialog picker = clickForDialog(bars, settings.getString(R.string.opt_statusbar_background_custom_color_white));
        ArrayList<View> swatch = new ArrayList<>();
        // The colour swatch is found by its content description, the hex text F44336.
        picker.getWindow().getDecorView().findViewsWithText(swatch, "F44336", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        swatch.get(0).performClick();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The stored colour is that hex with an opaque alpha byte in front, and the same value is
        // put on the window's status bar at once.
        assertEquals(0xFFF44336, AppUtils.getLightStatusBarColor(settings));
        assertEquals(0xFFF44336, settings.getWindow().getStatusBarColor());

        // back on the main screen the toolbar offers Options again
        settings.getOnBackPressedDispatcher().onBackPressed();
        ShadowLooper.idleMainLooper();
        Toolbar toolbar = settings.findViewById(R.id.toolbar_actionbar);
        assertTrue(toolbar.getMenu().findItem(R.id.action_settings_comunication).isVisible());
    }
}

package it.zenreno.appmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import device.DeviceStandIn;
import device.DocumentsStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Export APKs, root actions and the root import, from MainActivity's rows and per-app menu (the
 * list-dialog form), with the device, su (stubs/su) and documents-provider stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DocumentsStandIn.QueryShadow.class)
public class ExportRootImportTest {
    /**
     * Positions in the per-app menu's list dialog, passed to performItemClick by menu(); a change
     * in the order of that menu's rows means changing these.
     */
    private static final int EXPORT = 9, DISABLE = 16, IMPORT = 18;
    private static final File SU = new File("target/su-standin");

    private final Map<String, DeviceStandIn.App> apps = new HashMap<>();
    private Application app;
    private File exportFolder;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        for (DeviceStandIn.App device : DeviceStandIn.install(app)) {
            apps.put(device.label, device);
        }
        Utils.setPrefPath(app, DocumentsStandIn.register(app, "AppManager"));
        // The same folder as a plain file: the tree URI registered above is expected to map onto
        // it, so tests read exported files and place files to import here.
        exportFolder = new File(Environment.getExternalStorageDirectory(), "AppManager");
        Utils.setPreferenceRootAccess(app, true);
        // Emptied so command logs, deny lists and installs left by an earlier test do not carry
        // over.
        deleteTree(SU);
    }

    private void start() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // settle returns only once the background list build has finished, so row() can find the
        // rows.
        AppStart.settle();
    }

    @Test
    public void exportOneAppCopiesItsApkAndSplitsIntoTheFolder() throws Exception {
        File base = apps.get("Notes").apk;
        // Two split files beside the base APK; each gets bytes that name its own path, so the byte
        // comparisons below can tell them apart.
        String[] splits = {new File(base.getParent(), "split_config.xxhdpi.apk").getPath(), new File(base.getParent(), "split_config.en.apk").getPath()};
        for (String split : splits) {
            Files.write(new File(split).toPath(), ("PK " + split).getBytes(StandardCharsets.UTF_8));
        }
        // The package manager's own mutable record is changed before start(), so the list build
        // reads the splits and the bracketed label.
        ApplicationInfo notes = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.example.notes").applicationInfo;
        notes.splitSourceDirs = splits;
        notes.nonLocalizedLabel = "Notes (beta)";
        start();
        menu("Notes (beta)", EXPORT);

        // brackets become "_" alike in the base and the split names, so that splits start with the base name
        String shown = waitForSnackbar();
        // Label "Notes (beta)" with version 3.4.1 gives "Notes _beta_ 3.4.1.apk"; a split is saved
        // as that name without ".apk", then "__", then its own file name, e.g. "Notes _beta_
        // 3.4.1__split_config.en.apk".
        assertArrayEquals(Files.readAllBytes(base.toPath()), Files.readAllBytes(new File(exportFolder, "Notes _beta_ 3.4.1.apk").toPath()));
        for (String split : splits) {
            File exported = new File(exportFolder, "Notes _beta_ 3.4.1__" + new File(split).getName());
            assertArrayEquals(Files.readAllBytes(new File(split).toPath()), Files.readAllBytes(exported.toPath()));
        }
        // The snackbar names the base file by the folder name and the file name.
        assertEquals(activity.getString(R.string.exportApkStatus, "AppManager/Notes _beta_ 3.4.1.apk"), shown);
    }

    @Test
    public void disableTwoSelectedAppsRunsPmDisableForEach() throws Exception {
        start();
        // With both rows checked, disabling from Notes' menu reaches both packages, and the
        // commands are logged in list order.
        select("Notes");
        select("Weather Station");
        menu("Notes", DISABLE);

        assertEquals(activity.getString(R.string.disable_all_apps_success, 2, 2), waitForSnackbar());
        assertEquals(List.of("pm disable com.example.notes", "pm disable org.example.weather"), suCommands());
        assertFalse(((CheckBox) row("App Manager").findViewById(R.id.checkbox)).isChecked());
    }

    @Test
    public void importInstallsOnlyTheCheckedApk() throws Exception {
        // Two exported APKs are placed in the folder, so the import dialog has two entries to
        // choose from.
        Files.copy(apps.get("Notes").apk.toPath(), new File(exportFolder, "Notes 3.4.1.apk").toPath());
        Files.copy(apps.get("Weather Station").apk.toPath(), new File(exportFolder, "Weather Station 2.0.apk").toPath());
        start();
        menu("Notes", IMPORT);

        // The file list is filled in the background; this waits until the dialog shows both
        // entries.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount() == 2);
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        View importButton = choice.getButton(DialogInterface.BUTTON_POSITIVE);
        // Import stays disabled while no file is checked.
        assertFalse(importButton.isEnabled());
        ListView files = choice.getListView();
        // Checking row 0, then checking and unchecking row 1, leaves only the Notes file chosen.
        shadowOf(files).performItemClick(0);
        shadowOf(files).performItemClick(1);
        shadowOf(files).performItemClick(1);
        assertTrue(importButton.isEnabled());
        importButton.performClick();

        // One install of one chosen file.
        assertEquals(activity.getString(R.string.import_apk_export_install_progress_end_text, 1, 1), waitForSnackbar());
        List<String> commands = suCommands();
        assertEquals(1, commands.size());
        assertTrue(commands.get(0), commands.get(0).matches("cat '.*/AppManager/Notes 3\\.4\\.1\\.apk' \\| pm install .*"));
        assertArrayEquals(Files.readAllBytes(apps.get("Notes").apk.toPath()), Files.readAllBytes(new File(SU, "installs/0.apk").toPath()));
    }

    @Test
    public void errorPaths() throws Exception {
        // no export folder: the dialog leads to the export folder setting
        Utils.setPrefPath(app, "");
        start();
        menu("Notes", EXPORT);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.no_apk_export_pathfile_settings_warning_key),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals("button_apk_export", settings.getStringExtra("scrollToParagraph"));
        // The refused export wrote nothing into the folder.
        assertEquals(0, exportFolder.list().length);

        // the app's own package is refused without asking su
        menu("App Manager", DISABLE);
        assertEquals(activity.getString(R.string.app_disabled_failed), waitForSnackbar());
        assertEquals(0, suCommands().size());

        // su refuses the request for one of two apps
        Files.createDirectories(SU.toPath());
        Files.write(new File(SU, "deny").toPath(), "com.example.notes\n".getBytes(StandardCharsets.UTF_8));
        select("Notes");
        select("Weather Station");
        menu("Notes", DISABLE);
        assertEquals(activity.getString(R.string.disable_all_apps_success, 1, 2), waitForSnackbar());
        // A refused command is logged with a DENIED prefix, and the snackbar reports 1 success out
        // of 2.
        assertEquals(List.of("DENIED pm disable com.example.notes", "pm disable org.example.weather"), suCommands());

        // root setting off: nothing reaches su
        Utils.setPreferenceRootAccess(app, false);
        menu("Notes", DISABLE);
        assertEquals(activity.getString(R.string.need_rooted_device), waitForSnackbar());
        // Still the 2 commands from the step before; nothing was added.
        assertEquals(2, suCommands().size());
    }

    /** Long-clicks the app's icon, as a user opens its menu, and picks the menu row. */
    private void menu(String label, int row) {
        // The row's icon view carries the long-click that opens the app's menu dialog.
        row(label).findViewById(R.id.button).performLongClick();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog.getListView()).performItemClick(row);
        ShadowLooper.idleMainLooper();
    }

    private void select(String label) {
        row(label).findViewById(R.id.checkbox).performClick();
    }

    /**
     * Scrolls to each position in turn, because only rows that are bound have view holders; throws
     * if no bound row shows the label.
     */
    private View row(String label) {
        RecyclerView list = activity.findViewById(R.id.main_listview);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            ShadowLooper.idleMainLooper();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && label.equals(((TextView) holder.itemView.findViewById(R.id.textView1)).getText().toString())) {
                return holder.itemView;
            }
        }
        throw new AssertionError("no row " + label);
    }

    /** Waits for the snackbar, returns its text and takes it away, as its timeout does. */
    private String waitForSnackbar() throws Exception {
        TextView[] shown = new TextView[1];
        // The one-element array lets the lambda hand the found text view back out.
        waitFor(() -> (shown[0] = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text)) != null);
        View bar = shown[0];
        // Climbs from the text view to the snackbar layout and removes it, so the next
        // waitForSnackbar cannot find this one again.
        while (!(bar instanceof Snackbar.SnackbarLayout)) {
            bar = (View) bar.getParent();
        }
        ((ViewGroup) bar.getParent()).removeView(bar);
        return shown[0].getText().toString();
    }

    /** Background tasks run on real threads; their results reach the main looper. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Fails after 20 seconds; each round idles the main looper and then sleeps 20 ms.
        for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    private static List<String> suCommands() throws Exception {
        File log = new File(SU, "commands.log");
        // No log file means su never ran, which gives an empty list.
        return log.exists() ? Files.readAllLines(log.toPath()) : new ArrayList<>();
    }

    /**
     * Depth first, so each folder is emptied before File.delete is tried on it; a missing file
     * leaves listFiles null and the delete simply returns false.
     */
    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }
}

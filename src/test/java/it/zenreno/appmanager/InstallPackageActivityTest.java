/*
 * Follows an APK opened by another app: a VIEW intent resolves to InstallPackageActivity, which
 * starts the system install for a result. The test plays the installer itself, copying the
 * archive, parsing it and registering the package and its launcher activity with Robolectric's
 * package manager, then hands the result back to the activity. Success leads to a dialog offering
 * to run the new app and to the package appearing in the rebuilt main list; cancel and parse
 * failure lead to toasts and a finished activity. The APK is linked by aapt2 into a fresh
 * temporary folder and served through FilesProvider, whose URIs carry the file's absolute path.
 * The installer status service is checked on its own at the end.
 */
package it.zenreno.appmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import it.zenreno.appmanager.recyclerview.MainRecyclerViewAdapter;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import device.DocumentsStandIn;

/** Another app opens an APK; Robolectric's package manager stands in for the system installer. */
@RunWith(RobolectricTestRunner.class)
public class InstallPackageActivityTest {
    /**
     * MIME type set on the VIEW intent and returned by FilesProvider.getType.
     */
    private static final String APK_TYPE = "application/vnd.android.package-archive";
    private static final String PKG = "org.example.hello";
    /**
     * Broadcast action that rebuildSent looks for among the app's sent broadcasts.
     */
    private static final String REBUILD = "it.zenreno.appmanager.intent.action.REBUILD_MAIN_LIST";

    /** A file manager's provider: display name, the file's path in _data (as MediaStore gives), the bytes. */
    public static class FilesProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[] {uri.getLastPathSegment(), uri.getPath()});
            return cursor;
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // The URI's path is the file's absolute path, opened read-only.
            return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
        }
        @Override public String getType(Uri uri) { return APK_TYPE; }
        /**
         * Writes are not offered: insert, delete and update change nothing.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private Application app;
    private File dir;
    /**
     * Install intent recorded by open(), needed later to hand the installer's result back with
     * receiveResult.
     */
    private Intent installIntent;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Registers the provider under the authority that buildApk and the tests put in their
        // URIs.
        Robolectric.setupContentProvider(FilesProvider.class, "org.example.files");
        // A new temporary folder per test holds the manifest, the APKs and the installer's copy.
        dir = Files.createTempDirectory("apks").toFile();
    }

    /** A real small APK: aapt2 (the build's own tool) links a manifest with one launcher activity. */
    private Uri buildApk() throws Exception {
        File manifest = new File(dir, "AndroidManifest.xml");
        // A minimal manifest: the package, the label "Hello Apk" and one exported MAIN/LAUNCHER
        // activity ".Main", which the run dialog and the run intent are checked against later.
        Files.writeString(manifest.toPath(), "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"" + PKG + "\">"
                + "<application android:label=\"Hello Apk\"><activity android:name=\".Main\" android:exported=\"true\"><intent-filter>"
                + "<action android:name=\"android.intent.action.MAIN\"/><category android:name=\"android.intent.category.LAUNCHER\"/>"
                + "</intent-filter></activity></application></manifest>");
        File apk = new File(dir, "hello.apk");
        // Needs aapt2 on the PATH and the framework resources at the given path for -I; inheritIO
        // shows its output in the build log.
        Process aapt2 = new ProcessBuilder("aapt2", "link", "-o", apk.getPath(), "--manifest", manifest.getPath(),
                "-I", "/usr/share/android-framework-res/framework-res.apk").inheritIO().start();
        // Exit code 0, or the test fails here before any app code runs.
        assertEquals(0, aapt2.waitFor());
        // The authority followed by the absolute path, which FilesProvider reads back from the
        // URI.
        return Uri.parse("content://org.example.files" + apk.getPath());
    }

    /** Another app's VIEW intent, resolved by the package manager to InstallPackageActivity. */
    private InstallPackageActivity open(Uri uri) {
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, APK_TYPE);
        // Checks that the manifest routes an APK VIEW intent to InstallPackageActivity before the
        // activity is built.
        assertEquals(InstallPackageActivity.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        InstallPackageActivity activity = Robolectric.buildActivity(InstallPackageActivity.class, view).setup().get();
        // During setup the activity starts ACTION_INSTALL_PACKAGE for a result, asking with
        // EXTRA_RETURN_RESULT for the installer to report back.
        ShadowActivity.IntentForResult install = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.intent.getAction());
        assertEquals(uri, install.intent.getData());
        assertEquals(InstallPackageActivity.REQUEST_INSTALL, install.requestCode);
        assertTrue(install.intent.getBooleanExtra(Intent.EXTRA_RETURN_RESULT, false));
        installIntent = install.intent;
        // The same intent is also queued as a started activity; taking it here leaves the queue
        // empty for the run intent read later.
        assertEquals(installIntent, shadowOf(activity).getNextStartedActivity());
        return activity;
    }

    /** The installer's work on a device: copy the archive, parse it, register the package and its launcher. */
    private int installAsTheSystem(Uri uri) throws Exception {
        // REPLACE_EXISTING lets a later call overwrite an earlier copy in the same folder.
        File copy = new File(dir, "base.apk");
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            Files.copy(in, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        PackageInfo info = app.getPackageManager().getPackageArchiveInfo(copy.getPath(), PackageManager.GET_ACTIVITIES);
        // RESULT_FIRST_USER is the result an installer returns on failure when EXTRA_RETURN_RESULT
        // is set; here it drives the error toast.
        if (info == null) {
            return Activity.RESULT_FIRST_USER;
        }
        // The package's paths point at the copy and at folders in the test folder, as an installed
        // package's would.
        info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = copy.getPath();
        info.applicationInfo.nativeLibraryDir = new File(dir, "lib").getPath();
        info.applicationInfo.dataDir = new File(dir, "data").getPath();
        // the shadow takes intent filters only for an activity added on its own
        ActivityInfo main = info.activities[0];
        info.activities = null;
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).addOrUpdateActivity(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // With a MAIN/LAUNCHER filter on PKG/.Main the new package has a launch activity, which
        // the run intent below must name.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName(PKG, main.name), launcher);
        return Activity.RESULT_OK;
    }

    /**
     * Polls up to 100 times, 50 ms apart, about five seconds, then asserts so a condition that
     * never holds fails the test.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    private boolean rebuildSent() {
        // Searches every broadcast the app has sent so far.
        return shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> REBUILD.equals(i.getAction()));
    }

    @Test
    public void installedApkIsOfferedToRunAndShownInTheRebuiltList() throws Exception {
        // MainActivity is built first and its list left to finish, so the later rebuild has a list
        // to change and the package is shown to be absent before.
        Robolectric.buildActivity(MainActivity.class).setup();
        idleUntil(() -> !MainActivity.isMainListUpdating);
        assertEquals(-1, MainRecyclerViewAdapter.getIndexFromPackageName(PKG));
        // Turned on so that a successful install leads to the run dialog checked below.
        SettingsUtils.setPreferenceShowWindowAfterInstallation(app, true);
        Uri uri = buildApk();
        InstallPackageActivity activity = open(uri);

        // The result from installAsTheSystem is handed back as the installer's answer.
        shadowOf(activity).receiveResult(installIntent, installAsTheSystem(uri), null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // The message names the package and, in brackets, its label.
        assertTrue(message, message.contains(PKG) && message.contains("(Hello Apk)"));
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        Intent run = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName(PKG, PKG + ".Main"), run.getComponent());
        // Exactly these two flags, so the new app starts in a fresh task of its own.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, run.getFlags());
        assertTrue(activity.isFinishing());
        // The rebuild happens in the background; this waits until the package has a row index.
        idleUntil(() -> MainRecyclerViewAdapter.getIndexFromPackageName(PKG) >= 0);
    }

    @Test
    @Config(shadows = DocumentsStandIn.QueryShadow.class)
    public void apkOpenedAsAnExternalStorageDocumentReachesTheRunDialog() throws Exception {
        DocumentsStandIn.register(app, "Download");
        File apk = new File(Environment.getExternalStorageDirectory(), "Download/hello.apk");
        // buildApk's URI path is the APK's file path, so the built file is copied from there into
        // Download.
        Files.copy(new File(buildApk().getPath()).toPath(), apk.toPath());
        SettingsUtils.setPreferenceShowWindowAfterInstallation(app, true);
        Uri uri = DocumentsStandIn.documentUri(apk);
        InstallPackageActivity activity = open(uri);

        shadowOf(activity).receiveResult(installIntent, installAsTheSystem(uri), null);
        String message = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.contains(PKG) && message.contains("(Hello Apk)"));
    }

    @Test
    public void cancelAndInstallerErrorGiveTheirToasts() throws Exception {
        InstallPackageActivity cancelled = open(buildApk());
        // A cancelled install gives the cancel toast and finishes the activity.
        shadowOf(cancelled).receiveResult(installIntent, Activity.RESULT_CANCELED, null);
        assertEquals(app.getString(R.string.toast_installer_cancel_string), ShadowToast.getTextOfLatestToast());
        assertTrue(cancelled.isFinishing());
        ShadowLooper.idleMainLooper();
        // The looper is idled first, so any broadcast posted on cancel would already have been
        // sent.
        assertFalse(rebuildSent());

        // a file that is not an APK: the installer cannot parse it and answers with an error
        File text = new File(dir, "notes.apk");
        Files.writeString(text.toPath(), "not an archive");
        Uri uri = Uri.parse("content://org.example.files" + text.getPath());
        InstallPackageActivity failed = open(uri);
        // The text file cannot be parsed, so installAsTheSystem returns RESULT_FIRST_USER and the
        // error toast follows.
        shadowOf(failed).receiveResult(installIntent, installAsTheSystem(uri), null);
        assertEquals(app.getString(R.string.toast_installer_error_string), ShadowToast.getTextOfLatestToast());
        assertTrue(failed.isFinishing());
    }

    @Test
    public void installerStatusServiceStartsTheConfirmationAndStops() {
        Intent confirm = new Intent("android.content.pm.action.CONFIRM_INSTALL");
        // Status and confirmation intent as extras, in the shape PackageInstaller uses when the
        // user must confirm.
        Intent status = new Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION)
                .putExtra(Intent.EXTRA_INTENT, confirm);
        ServiceController<APKInstallService> pending = Robolectric.buildService(APKInstallService.class, status).create().startCommand(0, 1);
        // The service starts the confirmation with FLAG_ACTIVITY_NEW_TASK, as a service has no
        // task of its own.
        Intent started = shadowOf(pending.get()).getNextStartedActivity();
        assertEquals(confirm.getAction(), started.getAction());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(shadowOf(pending.get()).isStoppedBySelf());

        // The same intent reused with status SUCCESS: no activity is started, and the service
        // still stops itself.
        status.putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS);
        ServiceController<APKInstallService> done = Robolectric.buildService(APKInstallService.class, status).create().startCommand(0, 2);
        assertEquals(null, shadowOf(done.get()).getNextStartedActivity());
        assertTrue(shadowOf(done.get()).isStoppedBySelf());
    }
}

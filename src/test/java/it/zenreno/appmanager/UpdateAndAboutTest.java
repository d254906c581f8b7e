/*
 * Exercises the update check and the interactive update against a local HTTP update server, along
 * with the About and Help screens and the drawer and bottom-bar badges. Before each test the
 * next-check time is reset, FileProvider's cached roots are cleared, an APK of version code 19 is
 * built and served, the server's base URL is passed through a system property and a Wi-Fi network
 * with internet is set up. Checks and downloads run on AsyncTask threads, so tests wait with
 * idleUntil, which sleeps and idles the main looper in turn until a stored status, a dialog or a
 * started activity appears. Results are read from the stored last-check status, the latest
 * dialog's message and the intents the activity started.
 */
package it.zenreno.appmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.google.android.material.navigation.NavigationBarView;
import com.google.android.material.navigation.NavigationView;

import it.zenreno.appmanager.ui.UpdateAppUtils;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import device.DocumentsStandIn;
import updateserver.UpdateServer;

/** Update check, interactive update, About and Help screens and the drawer badges, against the update server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DocumentsStandIn.QueryShadow.class)
public class UpdateAndAboutTest {

    /**
     * System property that carries the update server's base URL; set in each setup and cleared
     * after each test so no URL outlives its server.
     */
    private static final String BASE_URL_PROPERTY = "it.zenreno.appmanager.update.baseurl";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context app = RuntimeEnvironment.getApplication();
    private UpdateServer server;
    private File apk;

    /** Activities get their own display-bound context, as on a device (AppUtils.getScreenWidthDp reads its display). */
    @BeforeClass
    public static void useActivityContexts() {
        // Set before the first test of this class and cleared after the last, so other test
        // classes keep Robolectric's default contexts.
        System.setProperty("robolectric.createActivityContexts", "true");
    }

    @AfterClass
    public static void clearActivityContexts() {
        System.clearProperty("robolectric.createActivityContexts");
    }

    @Before
    public void startServer() throws Exception {
        // Resets the static next-check time so each test's first check is due at once; a check in
        // an earlier test may have pushed it into the future.
        UpdateAppUtils.checkUpdateNextSchedule = 0;
        // FileProvider keeps its roots per authority for the process; each test has other app folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Builds an APK for this app's own package with version code 19 and version name "19",
        // then serves it.
        apk = UpdateServer.buildApk(folder.newFolder(), app.getPackageName(), 19, "19");
        server = new UpdateServer(apk, 19, 0);
        System.setProperty(BASE_URL_PROPERTY, server.baseUrl());
        // Each test starts on Wi-Fi with internet unless it changes the network itself.
        setNetwork(true);
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty(BASE_URL_PROPERTY);
    }

    /**
     * false removes every network so no connection is available; true marks the active network as
     * Wi-Fi with the internet capability.
     */
    private void setNetwork(boolean wifi) {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        if (!wifi) {
            shadowOf(cm).clearAllNetworks();
            return;
        }
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
    }

    /**
     * Sets the check interval, the all-network flag and the badge flag; commit writes
     * synchronously, so the values are stored before an activity reads them.
     */
    private void setPrefs(int checkPeriod, boolean allNetworks, boolean badges) {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt(app.getString(R.string.PREF_UPDATES_CHECK_INTERVAL), checkPeriod)
                .putBoolean(app.getString(R.string.PREF_UPDATES_CHECK_ALLNETWORK_SETTING_KEY), allNetworks)
                .putBoolean(app.getString(R.string.PREF_SHOWBADGESNAVIGATIONBAR_SETTING_KEY), badges).commit();
    }

    /** Idles the main looper while the AsyncTasks run on their own threads, until done() holds (at most 15 s). */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Gives up after 15 s; the assert inside the loop turns a hang into a failure, and the
        // first idle lets results that are already posted count before the first check of done.
        long end = System.currentTimeMillis() + 15000;
        ShadowLooper.idleMainLooper();
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    private MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Opens a drawer item of MainActivity and starts the activity it asks for. */
    private <T extends Activity> T openFromDrawer(int itemId, Class<T> expected) {
        MainActivity main = startMain();
        NavigationView drawer = main.findViewById(R.id.nav_view);
        // Calls the selection handler directly instead of opening the drawer.
        main.onNavigationItemSelected(drawer.getMenu().findItem(itemId));
        Intent started = shadowOf(main).getNextStartedActivity();
        shadowOf(main).getNextStartedActivityForResult(); // each start is listed there too
        assertEquals(expected.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(expected, started).setup().get();
    }

    private int lastStatus() {
        return UpdateAppUtils.getLastCheckUpdateStatus(app);
    }

    private static String latestDialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns the text of the latest dialog's message view, or null when no dialog has been
        // shown.
        return dialog == null ? null : String.valueOf(((TextView) dialog.findViewById(android.R.id.message)).getText());
    }

    @Test
    public void resumeChecksForUpdateAndDrawerShowsUpdateAndAppCountBadges() throws Exception {
        // Interval 1, Wi-Fi only, badges on; customization and alternate layout are also switched
        // on before MainActivity starts, and the bottom-bar checks run under these settings.
        setPrefs(1, false, true);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.PREF_CUSTOMIZATION_ENABLED_KEY), true)
                .putBoolean(app.getString(R.string.PREF_ALTERNATE_LAYOUT_ENABLED_KEY), true).commit();
        MainActivity main = startMain();
        // Resuming MainActivity starts a check; the server offers version 19, so it ends as update
        // available.
        idleUntil(() -> lastStatus() == UpdateAppUtils.UPDATE_CHECKED_DONE_AVAILABLE);

        assertEquals(19, UpdateAppUtils.getLastCheckUpdateVersionCode(app));
        // A finished check schedules the next one in the future.
        assertTrue(UpdateAppUtils.getUpdateNextSchedule(main) > System.currentTimeMillis());
        NavigationView drawer = main.findViewById(R.id.nav_view);
        // The About item gets an action view that carries the update badge.
        assertNotNull(drawer.getMenu().findItem(R.id.action_about).getActionView());
        TextView appCount = drawer.getMenu().findItem(R.id.action_import).getActionView().findViewById(R.id.validation_badge_counter);
        // The Import item's counter shows the size of the main list's adapter.
        assertEquals(String.valueOf(MainActivity.getmycustomAdapterSize()), appCount.getText().toString());
        // the count stands on the badge's own background, with room for its text
        assertNull(appCount.getBackgroundTintList());
        // The text must fit between the vertical paddings; e.g. a 20 px high badge with 2 px
        // padding top and bottom leaves 16 px, enough for text up to 16 px.
        assertTrue(appCount.getLayoutParams().height - appCount.getPaddingTop() - appCount.getPaddingBottom() >= appCount.getTextSize());
        NavigationBarView bar = main.findViewById(R.id.bottom_navigation_bar);
        assertTrue(bar.getBadge(R.id.action_about).isVisible());
        // The bottom bar's numeric badge on Import carries the same count as the drawer.
        assertEquals(MainActivity.getmycustomAdapterSize(), bar.getBadge(R.id.action_import).getNumber());
    }

    @Test
    public void turningChecksOnInSettingsChecksAtOnce() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragmentCompat main = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.settings_container);
        // Fires the change listener as a user change would, with the new period as the string "1";
        // the listener starts a check right away.
        main.findPreference("pref_check_update_period").callChangeListener("1");
        idleUntil(() -> lastStatus() == UpdateAppUtils.UPDATE_CHECKED_DONE_AVAILABLE);
        // The stored period then reads back as the int 1.
        assertEquals(1, SettingsUtils.getPreferenceCheckUpdatePeriod(settings));
    }

    @Test
    public void failedChecksStoreNoNetworkOrNotReachable() throws Exception {
        // All networks are allowed and Wi-Fi is up, so with the server stopped the failure is
        // reachability, stored as NOREASON.
        setPrefs(1, true, false);
        server.stop();
        startMain();
        idleUntil(() -> lastStatus() == UpdateAppUtils.UPDATE_CHECKED_DONE_NOREASON);

        // Resetting the schedule lets the second MainActivity check again; with no network it
        // stores NONETWORK instead.
        UpdateAppUtils.checkUpdateNextSchedule = 0;
        setNetwork(false);
        startMain();
        idleUntil(() -> lastStatus() == UpdateAppUtils.UPDATE_CHECKED_DONE_NONETWORK);
    }

    @Test
    public void updateFromAboutDownloadsVerifiesAndStartsInstaller() throws Exception {
        AboutActivity about = openFromDrawer(R.id.action_about, AboutActivity.class);
        about.findViewById(R.id.about_update_button).performClick();
        // The update button reads the server's XML and offers version 19 in a dialog.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertTrue(latestDialogMessage().contains("19"));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowActivity shadowAbout = shadowOf(about);
        // Accepting starts a background download; the wait ends when the installer is started for
        // a result.
        idleUntil(() -> shadowAbout.peekNextStartedActivityForResult() != null);

        ShadowActivity.IntentForResult install = shadowAbout.getNextStartedActivityForResult();
        // The installer intent is ACTION_VIEW with the APK MIME type and a content URI from the
        // app's own FileProvider authority.
        assertEquals(UpdateAppClass.PREMIUM_UPDATE_CONFIRM_CODE, install.requestCode);
        assertEquals(Intent.ACTION_VIEW, install.intent.getAction());
        assertEquals("application/vnd.android.package-archive", install.intent.getType());
        assertEquals(app.getPackageName() + ".provider", install.intent.getData().getAuthority());
        // The download lands in the cache dir under the served file's name and matches it byte for
        // byte by SHA-1.
        File downloaded = new File(app.getCacheDir(), apk.getName());
        assertTrue(MessageDigest.isEqual(sha1(apk), sha1(downloaded)));

        // The installer comes back: the update was not installed.
        shadowAbout.receiveResult(install.intent, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        // A cancelled installer result leads to the not-installed message.
        assertEquals(app.getString(R.string.update_not_installed), latestDialogMessage());
    }

    @Test
    public void changedApkFailsTheChecksumAndStartsNoInstaller() throws Exception {
        AboutActivity about = openFromDrawer(R.id.action_about, AboutActivity.class);
        about.findViewById(R.id.about_update_button).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // The file on the server changes after the XML was read: same package and version, other bytes.
        File changed = UpdateServer.buildApk(folder.newFolder(), app.getPackageName(), 19, "91");
        assertEquals(apk.length(), changed.length()); // so that only the SHA-1 tells them apart
        Files.copy(changed.toPath(), apk.toPath(), StandardCopyOption.REPLACE_EXISTING);

        Dialog offer = ShadowDialog.getLatestDialog();
        ((AlertDialog) offer).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits for a dialog other than the offer, which is the error raised after the download.
        idleUntil(() -> ShadowDialog.getLatestDialog() != offer && ShadowDialog.getLatestDialog() instanceof AlertDialog);

        assertEquals(app.getString(R.string.check_apk_file_error), latestDialogMessage());
        // A checksum mismatch starts no installer.
        assertNull(shadowOf(about).getNextStartedActivityForResult());
    }

    @Test
    public void serverDownOffersTheManualPickWhichInstallsAnApkOfThisPackage() throws Exception {
        // With the server down, the manual pick of the served APK still reaches an install through
        // the FileProvider URI.
        server.stop();
        AboutActivity about = openFromDrawer(R.id.action_about, AboutActivity.class);
        pickManually(about, apk);
        Intent install = drainStarted(about, Intent.ACTION_VIEW);
        assertEquals(app.getPackageName() + ".provider", install.getData().getAuthority());
    }

    @Test
    public void manualPickOfAnotherPackageShowsTheErrorAndInstallsNothing() throws Exception {
        server.stop();
        AboutActivity about = openFromDrawer(R.id.action_about, AboutActivity.class);
        // An APK of another package is rejected with the invalid-file message and no ACTION_VIEW
        // is started.
        pickManually(about, UpdateServer.buildApk(folder.newFolder(), "com.example.other", 19, "19"));
        assertEquals(app.getString(R.string.download_invalid_file_error), latestDialogMessage());
        assertNull(drainStarted(about, Intent.ACTION_VIEW));
    }

    /** Empties the lists of started activities; returns the last one started with this action, or null. */
    private static Intent drainStarted(Activity activity, String action) {
        // Reads every started activity so none carries over to the next check, keeping the last
        // one with the given action.
        Intent found = null;
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (action.equals(started.getAction())) found = started;
        }
        while (shadowOf(activity).getNextStartedActivityForResult() != null) ;
        return found;
    }

    /** Update button with the server down, then the dialog's manual button, and the picker returns picked as a document of the documents stand-in. */
    private void pickManually(AboutActivity about, File picked) throws Exception {
        // Registers the Download folder with DocumentsStandIn and copies the APK there as
        // update.apk, so the picker can return a document URI to it.
        DocumentsStandIn.register(app, "Download");
        File document = new File(Environment.getExternalStorageDirectory(), "Download/update.apk");
        Files.copy(picked.toPath(), document.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Remembers the current dialog so the wait ends only at the new one, the
        // XML-not-accessible message.
        Dialog previous = ShadowDialog.getLatestDialog();
        about.findViewById(R.id.about_update_button).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != previous);
        assertEquals(app.getString(R.string.urlXMLnotAccessible), latestDialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        Intent picker = drainStarted(about, Intent.ACTION_OPEN_DOCUMENT);
        shadowOf(about).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(DocumentsStandIn.documentUri(document)));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void badXmlEndsTheCheckAndIndentedXmlIsRead() throws Exception {
        AtomicReference<String> xml = new AtomicReference<>("<other/>");
        // Port 0 on loopback takes any free port; the handler returns whatever XML the reference
        // holds at that moment, first a document without the expected elements.
        HttpServer bad = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        bad.createContext("/", exchange -> {
            byte[] body = xml.get().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        bad.start();
        // The base URL ends in "/" like the one the update server gives.
        System.setProperty(BASE_URL_PROPERTY, "http://127.0.0.1:" + bad.getAddress().getPort() + "/");
        setPrefs(1, false, false);
        MainActivity main = startMain();
        // An XML without the expected elements ends the check as not available.
        idleUntil(() -> lastStatus() == UpdateAppUtils.UPDATE_CHECKED_DONE_NOTAVAILABLE);

        // An indented XML: whitespace around the numbers
        xml.set(server.appInfoXml().replaceAll(">(\\d+)<", ">\n  $1\n<"));
        // Starts a second check directly on the running activity.
        UpdateAppUtils.checkAppUpdatedRelease(main);
        idleUntil(() -> lastStatus() == UpdateAppUtils.UPDATE_CHECKED_DONE_AVAILABLE);
        assertEquals(19, UpdateAppUtils.getLastCheckUpdateVersionCode(app));
        // Stops the extra server at once, with no delay.
        bad.stop(0);
    }

    @Test
    public void aboutFromDrawerShowsDeviceInfoAndTogglesRows() {
        AboutActivity about = openFromDrawer(R.id.action_about, AboutActivity.class);
        String device = ((TextView) about.findViewById(R.id.about_device_text)).getText().toString();
        // The device text includes the model name from Build.MODEL.
        assertTrue(device, device.contains(android.os.Build.MODEL));

        View deviceRow = about.findViewById(R.id.about_device_content_row);
        View appRow = about.findViewById(R.id.about_app_content_row);
        View memoryRow = about.findViewById(R.id.about_memory_content_row);
        // A header click expands its own row while the other rows stay collapsed; a second click
        // collapses it again.
        about.findViewById(R.id.about_device_header_row).performClick();
        assertEquals(View.VISIBLE, deviceRow.getVisibility());
        assertEquals(View.GONE, appRow.getVisibility());
        assertEquals(View.GONE, memoryRow.getVisibility());
        about.findViewById(R.id.about_device_header_row).performClick();
        assertEquals(View.GONE, deviceRow.getVisibility());
    }

    @Test
    public void helpFromDrawerShowsTheHelpText() {
        HelpActivity help = openFromDrawer(R.id.action_help, HelpActivity.class);
        String text = ((TextView) help.findViewById(R.id.help_text)).getText().toString();
        // The help text names the Options action by its label.
        assertTrue(text.contains(app.getString(R.string.action_settings_options)));
    }

    private static byte[] sha1(File file) throws Exception {
        // Reads the whole file into memory and hashes it with SHA-1.
        return MessageDigest.getInstance("SHA-1").digest(Files.readAllBytes(file.toPath()));
    }
}

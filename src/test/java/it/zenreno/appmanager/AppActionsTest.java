/*
 * Drives MainActivity under Robolectric against the apps DeviceStandIn.install places on the
 * device, and checks the per-app menu dialog, popup uninstall, swipe actions, shortcut pinning,
 * the details and help dialogs, and snackbar feedback. Each test runs install and then launch,
 * either together through start or apart when the package manager or preferences must change
 * before the list loads. Helpers find a row by label, open its menu and click a dialog row, then
 * read the next started Intent from the activity's shadow; each read consumes that Intent.
 */
package it.zenreno.appmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import device.DeviceStandIn;
import it.zenreno.appmanager.recyclerview.MainRecyclerViewAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSigningInfo;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Issue 6, through MainActivity's list of stand-in apps: the per-app menu (list dialog and popup),
 * swipe actions, the actions, the app details dialog and the help dialog with zoom.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class AppActionsTest {
    // Rows of R.array.main_popup_menu_rows (the menu as a list dialog).
    private static final int START = 0, STOP = 1, START_ACTIVITY = 2, MANAGE = 3, INFORMATION = 5,
            APP_SETTINGS = 6, SHORTCUT = 7, SHARE = 12;

    /**
     * Set by install; each test must call install, directly or through start, before any helper
     * uses it.
     */
    private Context app;
    /**
     * Set by launch; row, swipe and started read these, so launch must run first.
     */
    private MainActivity activity;
    private RecyclerView list;

    /** Installs the stand-in apps, then starts the launcher activity. */
    private void start() throws Exception {
        install();
        launch();
    }

    /**
     * Runs before launch so that the activity finds the installed apps when it builds its list.
     */
    private void install() throws Exception {
        app = RuntimeEnvironment.getApplication();
        DeviceStandIn.install(app);
    }

    /**
     * Starts MainActivity with the launch intent the package manager reports for this app and runs
     * it through Robolectric's setup (create, start, resume, visible). AppStart.settle runs before
     * the RecyclerView is fetched.
     */
    private void launch() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        AppStart.settle();
        list = activity.findViewById(R.id.main_listview);
    }

    /** The row of the app with this label, scrolled on screen. */
    private RecyclerView.ViewHolder row(String label) {
        // Searches the adapter's items by app name. A holder exists only for a laid-out row, so
        // the list scrolls to the position and the looper runs before the lookup. Returns null
        // when no app has the label, which the uninstall test uses to show that a row is gone.
        for (int i = 0; i < MainRecyclerViewAdapter.getAdapterCount(); i++) {
            if (label.equals(MainRecyclerViewAdapter.getAdapterItem(i).getAppName())) {
                list.scrollToPosition(i);
                ShadowLooper.idleMainLooper();
                return list.findViewHolderForAdapterPosition(i);
            }
        }
        return null;
    }

    /** Opens the row's menu with its info button and picks the dialog row at this position. */
    private void pick(String label, int position) {
        // The info button opens the menu as a list dialog; the looper must run so that dialog is
        // showing before the latest dialog is taken.
        row(label).itemView.findViewById(R.id.info_button).performClick();
        ShadowLooper.idleMainLooper();
        clickRow(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), position);
    }

    private static void clickRow(ListView rows, int position) {
        // performItemClick needs a row view, so one is built from the adapter, and the position
        // doubles as the row id; the looper then runs the work the click posts.
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
        ShadowLooper.idleMainLooper();
    }

    private Intent started() {
        // Returns null when no start is left, so each call sees a different Intent.
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The snackbar's text; then its time runs out, so that the next one shows at once (one queued
     * behind another is held only weakly by Material's SnackbarManager, and a GC may drop it).
     */
    private String snackbar() {
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        // Null when no snackbar is on screen.
        String shown = text == null ? null : text.getText().toString();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        return shown;
    }

    /**
     * Depth-first search, the view itself included, returning the first view of this type or null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static WebView dialogWebView() {
        return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class);
    }

    @Test
    public void menuDialogStartsTheAppAnActivityItsDetailsItsShareLinkAndItsSettingsScreen() throws Exception {
        start();
        // START launches the Notes launcher activity directly.
        pick("Notes", START);
        assertEquals(new ComponentName("com.example.notes", "com.example.notes.NotesActivity"), started().getComponent());

        // START_ACTIVITY opens a second dialog listing the app's activities; picking its first row
        // starts that activity.
        pick("Weather Station", START_ACTIVITY);
        clickRow(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), 0);
        assertEquals(new ComponentName("org.example.weather", "org.example.weather.ForecastActivity"), started().getComponent());

        // MANAGE opens the system app-details screen, addressed with a package: URI.
        pick("Notes", MANAGE);
        Intent manage = started();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, manage.getAction());
        assertEquals("package:com.example.notes", manage.getDataString());

        // SHARE puts the app's store page address in EXTRA_TEXT.
        pick("Notes", SHARE);
        assertEquals("https://play.google.com/store/apps/details?id=com.example.notes", started().getStringExtra(Intent.EXTRA_TEXT));

        // The app-settings dialog lists only the screens that fit the SDK and the app's
        // permissions; its second row is the fourth slot kept, "open by default".
        pick("Notes", APP_SETTINGS);
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(4, options.getAdapter().getCount());
        clickRow(options, 1);
        Intent settings = started();
        assertEquals(android.provider.Settings.ACTION_APP_OPEN_BY_DEFAULT_SETTINGS, settings.getAction());
        assertEquals("package:com.example.notes", settings.getDataString());
    }

    @Test
    public void popupMenuUninstallGoesThroughThePackageInstallerAndItsResultRemovesTheRow() throws Exception {
        start();
        // The preference is committed before the long click so the click already reads it; the
        // popup's ListView is then found in the newest window the window manager holds.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.PREF_MAINWINDOW_USEPOPUPMENUFORSORT), true).commit();
        row("Notes").itemView.findViewById(R.id.button).performLongClick();
        ShadowLooper.idleMainLooper();
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        ListView popup = find(windows.get(windows.size() - 1), ListView.class);
        // Items are matched by menu id rather than by position, so the test still holds if the
        // popup's order changes.
        for (int i = 0; i < popup.getAdapter().getCount(); i++) {
            if (((MenuItem) popup.getAdapter().getItem(i)).getItemId() == R.id.uninstall_menu) clickRow(popup, i);
        }

        // The activity must have asked the package installer to uninstall Notes with a status
        // receiver; the shadow hands that IntentSender back.
        PackageInstaller installer = activity.getPackageManager().getPackageInstaller();
        android.content.IntentSender result = shadowOf(installer).getLastUninstalledStatusReceiver("com.example.notes");
        assertNotNull(result);
        // The system removes the package, then sends the status to the given receiver.
        shadowOf(app.getPackageManager()).deletePackage("com.example.notes");
        // Sends the success status the installer would send; after AppStart.settle the row lookup
        // returns null, so the list was reloaded without Notes.
        result.sendIntent(app, 0, new Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS), null, null);
        AppStart.settle();
        assertNull(row("Notes"));
    }

    /**
     * Drags across the row's vertical centre, starting at 10% of the list width for a rightward dx
     * and at 90% for a leftward one. The finger moves in ten steps 40 ms apart and lifts at 440
     * ms. On a 1000 px list with dx 800 it goes from 100 to 900.
     */
    private void swipe(View rowView, float dx) {
        float x = list.getWidth() * (dx > 0 ? 0.1f : 0.9f), y = rowView.getTop() + rowView.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 40, MotionEvent.ACTION_MOVE, x + dx * i / 10, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 440, MotionEvent.ACTION_UP, x + dx, y, 0));
        // One second of looper time lets the swipe's posted work and animations run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // A frame: ItemTouchHelper moves the rows it holds while the list draws.
        list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void swipeRunsItsConfiguredActionAndTheRowSlidesBack() throws Exception {
        start();
        // The right swipe is mapped to the manage action, so it must open the app-details screen
        // for Notes.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.PREF_MAINWINDOW_SWIPERIGHT_KEY), "appmanagebutton").commit();
        float width = list.getWidth() * 0.8f;
        RecyclerView.ViewHolder h = row("Notes");
        swipe(h.itemView, width);
        System.out.println("DBG tx=" + h.itemView.getTranslationX() + " attached=" + h.itemView.isAttachedToWindow() + " same=" + (row("Notes") == h) + " tx2=" + row("Notes").itemView.getTranslationX());
        Intent manage = started();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, manage.getAction());
        assertEquals("package:com.example.notes", manage.getDataString());
        // After the action the row must be back in place, with no horizontal offset left.
        assertEquals(0f, row("Notes").itemView.getTranslationX(), 0f);

        // The left swipe is NoAction (the default) and the app's own row cannot be swiped.
        swipe(row("Notes").itemView, -width);
        swipe(row(app.getString(R.string.app_name)).itemView, width);
        assertNull(started());
    }

    @Test
    public void pinningAShortcutReachesTheShortcutManagerWithTheAppLabel() throws Exception {
        // Install and launch are split so that Notes gets a bitmap icon before the activity
        // starts.
        install();
        shadowOf(app.getPackageManager()).setApplicationIcon("com.example.notes",
                new BitmapDrawable(app.getResources(), Bitmap.createBitmap(144, 144, Bitmap.Config.ARGB_8888)));
        launch();
        pick("Notes", SHORTCUT);
        // The shadow ShortcutManager records pin requests, so one pinned shortcut with the app's
        // label and launcher component shows that the request went through.
        List<ShortcutInfo> pinned = activity.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        assertEquals("Notes", pinned.get(0).getShortLabel().toString());
        assertEquals(new ComponentName("com.example.notes", "com.example.notes.NotesActivity"), pinned.get(0).getIntent().getComponent());
    }

    @Test
    public void detailsDialogListsThePermissionsAndTheSha256AndSharesTheExpandedPage() throws Exception {
        start();
        // A signature built from fixed bytes is attached to the weather app's package info; its
        // SHA-256 is computed here to compare with the dialog's text.
        Signature certificate = new Signature("weather station release key".getBytes("UTF-8"));
        SigningInfo signingInfo = Shadow.newInstanceOf(SigningInfo.class);
        ((ShadowSigningInfo) Shadow.extract(signingInfo)).setSignatures(new Signature[]{certificate});
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("org.example.weather").signingInfo = signingInfo;
        StringBuilder sha256 = new StringBuilder();
        // %02x gives two lowercase hex digits per byte: 10 gives 0a, and a negative byte such as
        // -1 gives ff.
        for (byte b : MessageDigest.getInstance("SHA-256").digest(certificate.toByteArray())) sha256.append(String.format("%02x", b));

        pick("Weather Station", INFORMATION);
        // The page is read back from the last loadDataWithBaseURL call recorded on the dialog's
        // WebView.
        String page = shadowOf(dialogWebView()).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("<li>android.permission.ACCESS_COARSE_LOCATION</li>"));
        assertTrue(page, page.contains("<b>SHA256</b> : " + sha256));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        // The started intent carries the share intent in EXTRA_INTENT. Its HTML must begin with
        // the export header and have no {@ marker left unfilled.
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        String html = share.getStringExtra(Intent.EXTRA_HTML_TEXT);
        assertTrue(html, html.startsWith(app.getString(R.string.mywebsite_export_about_header)) && !html.contains("{@"));
    }

    @Test
    public void helpDialogShowsTheTextAndAZoomStepIsSavedAndReadBack() throws Exception {
        start();
        activity.onShowHelpDialog();
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.sidesheet_help_text), shadowOf(dialogWebView()).getLastLoadDataWithBaseURL().data);
        // The positive button adds 5 to the text zoom. Reopening the dialog shows the same value,
        // so the step was stored and is applied again.
        int zoom = dialogWebView().getSettings().getTextZoom();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(zoom + 5, dialogWebView().getSettings().getTextZoom());

        activity.onShowHelpDialog();
        ShadowLooper.idleMainLooper();
        assertEquals(zoom + 5, dialogWebView().getSettings().getTextZoom());

        // A link is opened outside, not in the dialog.
        WebView webView = dialogWebView();
        // A true result means the WebView does not load the link itself; the activity starts an
        // intent for that address instead.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://example.org/help"));
        assertEquals("https://example.org/help", started().getDataString());
    }

    @Test
    public void anAppWithoutLaunchIntentGetsItsSnackbarAndASystemAppStopAnsweredNoStopsNothing() throws Exception {
        install();
        Utils.setPreferenceFilterAppView(app, 2); // system and user apps
        launch();
        // With its intent filter cleared, the app has no launch intent, so START starts nothing
        // and shows the no-launchable-activity snackbar.
        shadowOf(app.getPackageManager()).clearIntentFilterForActivity(
                new ComponentName("net.sideload.tools", "net.sideload.tools.ToolsActivity"));
        pick("Sideload Tools", START);
        assertNull(started());
        assertEquals(app.getString(R.string.no_launchable_activity), snackbar());

        // STOP asks for confirmation. The negative button leaves no background package killed and
        // reports failure, while the positive button makes the activity manager kill the
        // calculator's background package.
        ActivityManager activityManager = activity.getSystemService(ActivityManager.class);
        pick("Calculator", STOP);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(activityManager).getBackgroundPackage());
        assertEquals(app.getString(R.string.app_terminated_failed), snackbar());
        pick("Calculator", STOP);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("com.android.calculator2", shadowOf(activityManager).getBackgroundPackage());
    }
}

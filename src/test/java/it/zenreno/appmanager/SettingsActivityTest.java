/*
 * Tests SettingsActivity as reached from MainActivity's drawer. It covers which preference
 * fragment sits in settings_container, the theme restart, the reset dialog, export and import
 * through document-picker intents, and back navigation with the drawer and the options screen. The
 * static helpers openSettings, start and shown are shared by the tests, and preference values are
 * read back through SettingsUtils. Pickers are answered with a file Uri into a TemporaryFolder.
 * ShadowLooper.idleMainLooper runs after each step so that posted work finishes before asserting.
 */
package it.zenreno.appmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.TypedValue;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Gives each test a fresh directory for export and import documents, deleted after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** MainActivity's drawer item action_settings, then the Settings screen it starts. */
    static SettingsActivity openSettings() {
        // Takes the intent MainActivity actually fires from the drawer rather than building
        // SettingsActivity directly, so the drawer wiring is covered too.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.action_settings, 0);
        // If nothing was started, getNextStartedActivity returns null, and start fails on
        // getComponent.
        return start(shadowOf(main).getNextStartedActivity());
    }

    static SettingsActivity start(Intent intent) {
        // Fails early if the intent targets a different activity.
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // Idling lets fragment work posted during setup finish, so shown finds the fragment.
        ShadowLooper.idleMainLooper();
        return settings;
    }

    static PreferenceFragmentCompat shown(SettingsActivity settings) {
        // Tests tell the main, options and restarted screens apart with instanceof on this
        // fragment.
        return (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.settings_container);
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static boolean fullScreen() {
        // Full-screen mode is the marker preference for the reset, export and import checks.
        return SettingsUtils.getPreferenceUseFullScreenMode(app());
    }

    @Test
    public void settingsFromMainActivityShowsTheMainPreferences() {
        SettingsActivity settings = openSettings();
        PreferenceFragmentCompat fragment = shown(settings);
        assertTrue(fragment instanceof SettingsFragmentMain);
        assertNotNull(fragment.findPreference("button_exportsettings"));
        assertEquals(settings.getString(R.string.action_settings), settings.getSupportActionBar().getTitle());
    }

    @Test
    public void darkThemeIsStoredAndTheRestartedScreenIsDark() {
        SettingsActivity settings = openSettings();
        ListPreference theme = shown(settings).findPreference("pref_theme_string");
        // Calls the change listener directly with "1", which is expected to store theme 1, finish
        // this activity and start a new one.
        theme.callChangeListener("1");

        assertEquals(1, SettingsUtils.getPreferenceTheme(settings));
        assertTrue(settings.isFinishing());
        SettingsActivity restarted = start(shadowOf(settings).getNextStartedActivity());
        TypedValue light = new TypedValue();
        // For the dark theme, isLightTheme resolves to data 0, which means false.
        restarted.getTheme().resolveAttribute(androidx.appcompat.R.attr.isLightTheme, light, true);
        assertEquals(0, light.data);
    }

    @Test
    public void resetAllYesClearsAChangedPreference() {
        SettingsActivity settings = openSettings();
        SettingsUtils.setPreferenceUseFullScreenMode(settings, true);

        settings.findViewById(R.id.fab).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The positive button confirms the reset, and idling lets it run before the preference is
        // read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(fullScreen());
        assertEquals(settings.getString(R.string.resetAllMessageLabel), ShadowToast.getTextOfLatestToast());
    }

    /** Clicks the row, takes the picker intent and answers it with the document. */
    private static Intent pick(SettingsActivity settings, String key, File document) {
        // The preference click must start an activity for result. Otherwise
        // getNextStartedActivityForResult returns null and the next line throws.
        shown(settings).findPreference(key).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(settings).getNextStartedActivityForResult();
        shadowOf(settings).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(document)));
        ShadowLooper.idleMainLooper();
        return picker.intent;
    }

    @Test
    public void exportedSettingsComeBackOnAFreshInstall() throws Exception {
        SettingsActivity settings = openSettings();
        SettingsUtils.setPreferenceUseFullScreenMode(settings, true);
        File document = folder.newFile("settings.xml");

        Intent create = pick(settings, "button_exportsettings", document);
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        // The suggested name is appmgr_settings_, then eight digits, an underscore, six digits and
        // .xml.
        assertTrue(create.getStringExtra(Intent.EXTRA_TITLE).matches("appmgr_settings_\\d{8}_\\d{6}\\.xml"));
        String xml = new String(Files.readAllBytes(document.toPath()), StandardCharsets.UTF_8);
        assertTrue(xml.contains("<" + app().getPackageName() + "_XMLFormatSettingsFile>"));
        // Each key is written as an element named after the key with its underscores removed; a
        // key such as pref_a_b becomes <prefab>.
        assertTrue(xml.contains(">true</" + app().getString(R.string.PREF_USE_FULLSCREEN_MODE_KEY).replace("_", "") + ">"));

        // Clearing the default preferences with a synchronous commit leaves the app in a
        // fresh-install state before the import.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().clear().commit();
        SettingsActivity fresh = openSettings();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick(fresh, "button_importsettings", document).getAction());
        assertTrue(fullScreen());
    }

    @Test
    public void importRejectsOtherFilesAndSkipsABadNumber() throws Exception {
        SettingsActivity settings = openSettings();
        File other = folder.newFile("other.xml");
        // This is well-formed XML with a different root element. The import shows the
        // not-supported toast, and full-screen mode stays false.
        Files.write(other.toPath(), "<resources>\n  <string name=\"a\">b</string>\n</resources>\n".getBytes(StandardCharsets.UTF_8));

        pick(settings, "button_importsettings", other);
        assertEquals(settings.getString(R.string.app_mgr_import_not_supported), ShadowToast.getTextOfLatestToast());
        assertFalse(fullScreen());

        // a settings file whose theme is no number: the theme stays, the rest is imported
        String root = app().getPackageName() + "_XMLFormatSettingsFile";
        File bad = folder.newFile("bad.xml");
        Files.write(bad.toPath(), ("<" + root + ">\n  <appsettingsheader>20260101_000000</appsettingsheader>\n"
                + "  <" + app().getString(R.string.PREF_THEME_SETTING_KEY).replace("_", "") + ">x1</" + app().getString(R.string.PREF_THEME_SETTING_KEY).replace("_", "") + ">\n"
                + "  <" + app().getString(R.string.PREF_USE_FULLSCREEN_MODE_KEY).replace("_", "") + ">true</" + app().getString(R.string.PREF_USE_FULLSCREEN_MODE_KEY).replace("_", "") + ">\n"
                + "</" + root + ">\n").getBytes(StandardCharsets.UTF_8));
        // The theme is recorded before the import. The non-numeric value x1 is skipped, while the
        // full-screen value in the same file is still applied.
        int theme = SettingsUtils.getPreferenceTheme(settings);
        pick(settings, "button_importsettings", bad);
        assertEquals(theme, SettingsUtils.getPreferenceTheme(settings));
        assertTrue(fullScreen());
    }

    @Test
    public void backFromOptionsRestoresTheTitleAndOptionsOpensAgain() {
        SettingsActivity settings = openSettings();
        String title = settings.getString(R.string.action_settings);

        // The menu item replaces the main fragment with the options fragment. The title changes,
        // and the toolbar gains a navigation icon.
        shadowOf(settings).clickMenuItem(R.id.action_settings_comunication);
        ShadowLooper.idleMainLooper();
        assertTrue(shown(settings) instanceof SettingsFragmentOptions);
        assertNotEquals(title, settings.getSupportActionBar().getTitle());
        Toolbar toolbar = settings.findViewById(R.id.toolbar_actionbar);
        assertNotNull(toolbar.getNavigationIcon()); // the up arrow

        // Back returns to the main fragment and its title. The navigation icon becomes a
        // DrawerArrowDrawable again, and opening options a second time must still work.
        settings.getOnBackPressedDispatcher().onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(shown(settings) instanceof SettingsFragmentMain);
        assertEquals(title, settings.getSupportActionBar().getTitle());
        assertTrue(toolbar.getNavigationIcon() instanceof DrawerArrowDrawable);

        shadowOf(settings).clickMenuItem(R.id.action_settings_comunication);
        ShadowLooper.idleMainLooper();
        assertTrue(shown(settings) instanceof SettingsFragmentOptions);
    }

    @Test
    public void optionsStayCurrentWhenTheActivityIsRecreated() {
        // The activity is built without an intent. recreate must keep the options fragment, and
        // while it is shown the options menu item is absent.
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        shadowOf(controller.get()).clickMenuItem(R.id.action_settings_comunication);
        ShadowLooper.idleMainLooper();

        SettingsActivity settings = controller.recreate().get();
        ShadowLooper.idleMainLooper();
        assertTrue(shown(settings) instanceof SettingsFragmentOptions);
        assertNull(shadowOf(settings).getOptionsMenu().findItem(R.id.action_settings_comunication));
    }

    @Test
    public void backClosesAnOpenDrawerBeforeLeaving() {
        SettingsActivity settings = openSettings();
        DrawerLayout drawer = settings.findViewById(R.id.drawer_layout);
        // The drawer opens without animation. The first back only closes the drawer, and the
        // activity finishes on the back after the drawer is closed.
        drawer.openDrawer(GravityCompat.START, false);

        settings.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertFalse(settings.isFinishing());

        drawer.closeDrawer(GravityCompat.START, false);
        settings.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(settings.isFinishing());
    }
}

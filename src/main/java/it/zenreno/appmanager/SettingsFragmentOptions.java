/*
 * Builds the options settings screen from an XML resource, attaches click and change handlers to
 * its rows, and refreshes the permission and scrollbar rows each time the screen resumes. The
 * export-folder row opens either the system document-tree picker or DirectoryActivity, depending
 * on how the API level compares with Utils.getMinApiForDocumentStorage. Each picker's result needs
 * RESULT_OK and a data intent before the chosen folder is saved with Utils.setPrefPath and shown
 * as the row summary. Both launchers are registered in onCreatePreferences, before any click can
 * use them.
 */
package it.zenreno.appmanager;

import android.app.Activity;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.Settings;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.SwitchPreferenceCompat;

import it.zenreno.appmanager.ui.CreateMaterialSearchBar;
import it.zenreno.libs.supportutils.extendedpreferencecategory.CustomPreferenceFragment;
import it.zenreno.libs.supportutils.otherpreferences.CenteredTitleSelectedListPreference;

import java.util.Map;

public class SettingsFragmentOptions extends CustomPreferenceFragment {

    /**
     * Set in onCreatePreferences and used for toasts and settings writes; it stays null if the
     * fragment had no activity at that point.
     */
    private FragmentActivity fragmentActivity;
    /**
     * Null until onCreatePreferences registers it, so a launch before then throws
     * NullPointerException.
     */
    ActivityResultLauncher<Intent> launchAndroidFileManagerActivity;
    /**
     * Launcher for DirectoryActivity, used below the document-storage API level. Its reply is read
     * from extras, not from a data URI.
     */
    ActivityResultLauncher<Intent> launchBuiltinFileManagerActivity;

    /**
     * A cancelled pick, or a result without a data intent, is dropped, and the saved export path
     * stays as it was.
     */
    private void handleAndroidFileManagerResult(
            ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) openAndroidFileManagerActivity(result.getData());
    }

    /**
     * The non-null data intent checked here is what carries the extras that
     * openBuiltinFileManagerActivity reads.
     */
    private void handleBuiltinFileManagerResult(
            ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) openBuiltinFileManagerActivity(result.getData());
    }

    /**
     * Handles taps on the four button rows by comparing keys without regard to case. It returns
     * false, so the preference manager and any intent attached to the row still handle the click
     * afterwards.
     */
    private boolean onPreferenceClicked(Preference preference) {
        if (preference == null) return false;

        Context context = getContext();
        String key = preference.getKey();
        MyDebug.Log_d("__onPreferenceClick-widget__", String.valueOf(preference) + " - " + key);

        // Nothing happens unless the fragment is attached and the row has a key. A detached
        // fragment gives a null activity and context.
        if (fragmentActivity != null && context != null && key != null) {
            if (key.equalsIgnoreCase("button_apk_export")) {
                Context exportContext = getContext();
                if (exportContext != null) {
                    selectExportFolder(exportContext);
                }
            }
            else if (key.equalsIgnoreCase("button_usagestatstoggle")) {
                // Below Lollipop a tap does nothing, and displayLastUsedPermission hides the row
                // at those levels.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    try {
                        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                        // If no activity handles the settings action, startActivity throws
                        // ActivityNotFoundException, a RuntimeException, and the catch below logs
                        // it and shows a toast.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    } catch (RuntimeException ex) {
                        MyDebug.Log_d("___RUNTIME_EXCEPTION___", ex.getMessage());
                        Toast.makeText(fragmentActivity, fragmentActivity.getString(R.string.no_apps_available), Toast.LENGTH_SHORT).show();
                    }
                }
            }
            else if (key.equalsIgnoreCase("button_permissionmanagestorage")) {
                // No version check is made here. The row itself is visible only on Android 11 and
                // newer in the premium variant.
                Utils.requestAllFilesPermission(fragmentActivity);
            }
            else if (key.equalsIgnoreCase("button_permissionunknownappsources")
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Utils.isPremiumVariant()) {
                // Runs only under the same conditions that make this row visible in
                // displayUnknownAppSourcesPermission: Android 11 or newer and the premium variant.
                Utils.requestUnknownAppSourcesPermission(fragmentActivity);
            }
        }
        return false;
    }

    /**
     * Shared change listener for the voice, root-access, scrollbar-type and on-scrolling rows,
     * which it tells apart by key. It returns true, so the preference saves the new value even
     * when the parse below fails.
     */
    private boolean onPreferenceChanged(Preference preference, Object newValue) {
        if (preference != null && newValue != null) {
            String key = preference.getKey();
            MyDebug.Log_d("__onPreferenceChange-widget__",
                    String.valueOf(preference) + " - " + String.valueOf(newValue) + " - " + key);

            // A switch delivers a Boolean and a list row a String, so value is "true" or "false",
            // or the list entry value.
            String value = newValue.toString();
            if (key.equalsIgnoreCase(getString(R.string.pref_main_rootaccess_key))) {
                // Only logs; the switch value itself is saved by the preference because the method
                // returns true.
                if (value.equalsIgnoreCase("true") && Utils.isRootAvailable()) {
                    MyDebug.Log_d("____ROOT isChecked___", String.valueOf(true));
                }
            }
            else if (key.equalsIgnoreCase(getString(R.string.pref_main_windowscrollbartype_key))) {
                try {
                    // A list value of "1" parses to 1. That type keeps the size row enabled (types
                    // 0 and 1) and disables the on-scrolling row (type 0 only).
                    int scrollbarType = Integer.parseInt(value);
                    // Saved before the refreshes because both display methods read the type back
                    // from SettingsUtils, not from value.
                    SettingsUtils.setPreferenceMainWindowScrollbarType(fragmentActivity, scrollbarType);
                    displayScrollbarSize();
                    displayOnScrollbarType();
                } catch (Exception ex) {
                    MyDebug.Log_e("___RUNTIME_EXCEPTION___", ex.getMessage());
                }
            }
            else if (key.equalsIgnoreCase(getString(R.string.pref_main_windowscrollbaroption_key))) {
                // The on-scrolling list is read back as an int under its own settings key.
                try {
                    SettingsUtils.setPreferenceMainWindowOnScrolling(fragmentActivity, Integer.parseInt(value));
                } catch (Exception ex) {
                    MyDebug.Log_e("___RUNTIME_EXCEPTION___", ex.getMessage());
                }
            }
            MyDebug.Log_d("__onPreferenceChange-widget2__", preference + " - " + newValue + " - " + key);
        }
        return true;
    }

    /**
     * Plain-path form, used below the document-storage API level. The path is shown as is; context
     * only serves as a check that the fragment is attached.
     */
    private void displayCurrentPath(Context context, String path) {
        if (context == null) return;

        Preference preference = findPreference("button_apk_export");
        if (preference != null) {
            preference.setSummary(path);
        }
    }

    /**
     * Document-URI form. A null or empty URI, or one that yields no document file, leaves the row
     * unchanged; a stored plain path, which is no tree URI, is shown as it is.
     */
    private void displayCurrentUri(Context context, Uri uri) {
        Preference preference = findPreference("button_apk_export");
        if (context == null || preference == null) return;

        if (uri != null && !uri.toString().isEmpty())
        {
            DocumentFile documentFile;
            try {
                documentFile =
                        DocumentFile.fromTreeUri(context, uri);
            } catch (IllegalArgumentException ex) {
                preference.setSummary(uri.toString());
                return;
            }
            if (documentFile != null) {
                // The summary shows the folder's display name, not the full URI string.
                preference.setSummary(documentFile.getName());
            }
        }
    }

    /**
     * Checks usage access by aggregating stats from time 0 to now. An empty map shows No, and any
     * entry shows Yes.
     */
    private void displayLastUsedPermission() {
        Preference preference = findPreference("button_usagestatstoggle");
        if (preference == null || getActivity() == null) return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            UsageStatsManager usageStatsManager =
                    (UsageStatsManager) getActivity().getSystemService(Context.USAGE_STATS_SERVICE);
            final long timestamp = System.currentTimeMillis();
            final Map<String, ?> usageMap = PlatformApiHelper
                    .queryUsageStats(usageStatsManager, timestamp);
            final boolean isGranted = !usageMap.isEmpty();
            if (isGranted) {
                preference.setSummary(R.string.yes);
            }
            else {
                preference.setSummary(R.string.no);
            }
            // The row is made visible again on each resume from Lollipop on, and is hidden below
            // it.
            preference.setVisible(true);
        }
        else
            preference.setVisible(false);
    }

    /**
     * Shows the all-files access state on Android 11 and newer in the premium variant, and hides
     * the row on other versions and variants.
     */
    private void displayManageStoragePermission() {
        Preference preference = findPreference("button_permissionmanagestorage");
        if (preference == null || getActivity() == null) return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Utils.isPremiumVariant())
        {
            // Environment.isExternalStorageManager exists only from Android 11 on, which the
            // version check above ensures.
            if (Environment.isExternalStorageManager())
            {
                preference.setSummary(R.string.yes);
            }
            else {
                preference.setSummary(R.string.no);
            }
            preference.setVisible(true);
        }
        else
            preference.setVisible(false);
    }

    private void displayUnknownAppSourcesPermission() {
        Preference preference = findPreference("button_permissionunknownappsources");
        if (preference == null || getActivity() == null) return;

        PackageManager packageManager = getActivity().getPackageManager();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                && Utils.isPremiumVariant() && packageManager != null)
        {
            // Read again on every resume, so a change made in the system settings shows once the
            // user returns to this screen.
            boolean hasPermission = packageManager.canRequestPackageInstalls();
            if (hasPermission) {
                preference.setSummary(R.string.yes);
            }
            else {
                preference.setSummary(R.string.no);
            }
            // setEnabled receives the all-files-access state, so this row is tied to that
            // permission as well as to its own.
            preference.setEnabled(Environment.isExternalStorageManager());
            preference.setVisible(true);
        }
        else {
            preference.setVisible(false);
        }
    }

    /**
     * Shows the superuser category only when Utils.checkRootMethod succeeds. Otherwise it hides
     * the category and turns off a stored root-access preference, so the setting cannot stay on
     * while its switch is hidden.
     */
    private void displayRootAvailable() {
        Preference preference = findPreference("key_category_options_superuser");
        if (preference == null || getActivity() == null) return;

        if (Utils.checkRootMethod())
        {
            preference.setVisible(true);
        }
        else {
            preference.setVisible(false);
            // Written only when the stored value is true, so resumes do not repeat the write.
            if (Utils.getPreferenceRootAccess(getActivity())) {
                Utils.setPreferenceRootAccess(getActivity(), false);
            }
        }
    }

    /**
     * The size row is enabled for scrollbar types 0 and 1; a type such as 2 disables it.
     */
    private void displayScrollbarSize() {
        Preference preference = findPreference(getString(R.string.pref_main_windowscrollbarsizetype_key));
        if (preference == null || getActivity() == null) return;

        int preferenceMainWindowScrollbarType =
                SettingsUtils.getPreferenceMainWindowScrollbarType(getActivity());
        preference.setEnabled(
                preferenceMainWindowScrollbarType == 0 || preferenceMainWindowScrollbarType == 1);
    }

    /**
     * The on-scrolling option applies only to type 0, and any other type disables it.
     */
    private void displayOnScrollbarType() {
        Preference preference = findPreference(getString(R.string.pref_main_windowscrollbaroption_key));
        if (preference == null || getActivity() == null) return;

        int preferenceMainWindowScrollbarType =
                SettingsUtils.getPreferenceMainWindowScrollbarType(getActivity());
        preference.setEnabled(preferenceMainWindowScrollbarType == 0);
    }

    /**
     * Saves a folder picked with ACTION_OPEN_DOCUMENT_TREE. The tree URI string becomes the export
     * path, and the granted access is persisted.
     */
    private void openAndroidFileManagerActivity(Intent intent) {
        if (intent == null) return;

        Context applicationContext = getContext();
        if (applicationContext == null) return;

        Uri uri = intent.getData();
        if (uri == null) return;

        DocumentFile documentFile =
                DocumentFile
                        .fromTreeUri(applicationContext, uri);
        // If no DocumentFile can be built from the URI, nothing is shown or saved and no
        // permission is taken.
        if (documentFile != null) {
            MyDebug.Log_d("___document_file___", String.valueOf(documentFile.getUri()) );
            final String value = uri.toString();
            MyDebug.Log_d("___document_file___", value);

            displayCurrentUri(applicationContext, uri);

            Utils.setPrefPath(applicationContext, value);

            // The mask keeps only the read and write grant bits, the flags
            // takePersistableUriPermission accepts. Persisting the grant lets the app use the
            // folder after a restart.
            final int takeFlags = intent.getFlags()
                    & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            applicationContext.getContentResolver()
                    .takePersistableUriPermission(uri, takeFlags);
        }
    }

    /**
     * Reads DirectoryActivity's reply. It counts as a choice only when the int extra
     * "isselectedfile" is 1 and "selectedfilename" is not empty, and the name is then shown and
     * saved as a plain path.
     */
    private void openBuiltinFileManagerActivity(Intent intent) {
        if (intent == null) return;

        final Bundle extras = intent.getExtras();
        // Missing extras, or a missing key, give mode 0, and the result is ignored.
        int isSelectedMode = extras != null ? extras.getInt("isselectedfile", 0) : 0;

        if (isSelectedMode == 1)
        {
            // extras is not null here, because a mode of 1 can only come from a non-null bundle.
            final String value = extras.getString("selectedfilename");
            if (value != null && !value.isEmpty())
            {
                MyDebug.Log_d("___returned__filename___", value);

                Context applicationContext = getContext();
                if (applicationContext != null)
                {
                    displayCurrentPath(applicationContext, value);

                    Utils.setPrefPath(applicationContext, value);
                }
            }
        }
    }

    /**
     * Picks the picker by API level: the system tree picker at or above
     * Utils.getMinApiForDocumentStorage, and DirectoryActivity below it. A failure to build or
     * launch either intent is logged and shown as a toast.
     */
    private void selectExportFolder(Context context) {
        if(Build.VERSION.SDK_INT >= Utils.getMinApiForDocumentStorage())
        {
            try {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                intent.putExtra("android.content.extra.SHOW_ADVANCED", true);

                // The saved export path is parsed and passed to the picker as its starting
                // location.
                Uri uri = Uri.parse(Utils.getPrefPath(context));
                intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri);

                launchAndroidFileManagerActivity.launch(intent);
            } catch (Exception ex) {
                // getMessage can return null, so the message is logged only when there is one.
                if (ex.getMessage() != null) {
                    MyDebug.Log_e("___RUNTIME_EXCEPTION___", ex.getMessage());
                }
                if (fragmentActivity != null) { // getActivity on fragment
                    Toast.makeText(fragmentActivity, fragmentActivity.getString(R.string.no_apps_available), Toast.LENGTH_SHORT).show();
                }
            }
        }
        else
        {
            try {
                String storePath = Utils.getPrefPath(context);
                Intent intent = new Intent(context, DirectoryActivity.class);
                Bundle bundle = new Bundle();
                // DirectoryActivity gets mode 1 under "extraparam", the saved path under
                // "startingdir" and Utils.getStoreFullPath under "homedir".
                bundle.putInt("extraparam", 1);
                bundle.putString("startingdir", storePath);
                bundle.putString("homedir", Utils.getStoreFullPath());
                intent.putExtras(bundle);
                launchBuiltinFileManagerActivity.launch(intent);
            } catch (Exception ex) {
                if (ex.getMessage() != null) {
                    MyDebug.Log_e("___RUNTIME_EXCEPTION___", ex.getMessage());
                }
                if (fragmentActivity != null) {
                    Toast.makeText(fragmentActivity, fragmentActivity.getString(R.string.no_apps_available), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Runs while the fragment is being created, which is why the result launchers can be
     * registered here; registering after the fragment has started throws IllegalStateException.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        enablePreferenceManagement(true);
        setHasOptionsMenu(true);

        setPreferencesFromResource(R.xml.settings_options, rootKey);

        SettingsActivity.setDrawerState(false);

        // A non-empty scrollParagraph key in SettingsActivity scrolls the list to that preference.
        // This must come after setPreferencesFromResource so that the row exists.
        if (SettingsActivity.scrollParagraph != null
                && !SettingsActivity.scrollParagraph.isEmpty())
        {
            scrollToPreference(SettingsActivity.scrollParagraph);
        }

        // Captured once here and used later by the click and change handlers.
        fragmentActivity = getActivity();

        launchAndroidFileManagerActivity =
                registerForActivityResult(
                        new ActivityResultContracts.StartActivityForResult(),
                        result -> handleAndroidFileManagerResult(result));

        launchBuiltinFileManagerActivity =
                registerForActivityResult(
                        new ActivityResultContracts.StartActivityForResult(),
                        result -> handleBuiltinFileManagerResult(result));

        Preference preference = findPreference("button_apk_export");
        if (preference != null) {
            preference.setOnPreferenceClickListener(this::onPreferenceClicked);

            Context applicationContext = getContext();
            // The summary format follows the same API split as selectExportFolder: the tree's
            // display name at or above the document-storage level, and the raw path below it.
            if (Build.VERSION.SDK_INT >= Utils.getMinApiForDocumentStorage()) {
                if (applicationContext != null) {
                    Uri exportPathUri = Uri.parse(Utils.getPrefPath(applicationContext));
                    displayCurrentUri(applicationContext, exportPathUri);
                }
            } else {
                if (applicationContext != null) {
                    displayCurrentPath(applicationContext, Utils.getPrefPath(applicationContext));
                }
            }
        }

        preference = findPreference("button_usagestatstoggle");
        if (preference != null)
            preference.setOnPreferenceClickListener(this::onPreferenceClicked);

        preference = findPreference("button_permissionmanagestorage");
        if (preference != null)
            preference.setOnPreferenceClickListener(this::onPreferenceClicked);

        preference = findPreference("button_permissionunknownappsources");
        if (preference != null)
            preference.setOnPreferenceClickListener(this::onPreferenceClicked);

        // The premium-only row is hidden in every other variant.
        preference = findPreference(getString(R.string.pref_main_premiumonlysetting_key));
        if (preference != null) {
            preference.setVisible(Utils.isPremiumVariant());
        }

        SwitchPreferenceCompat switchPreferenceCompat =
                findPreference(getString(R.string.pref_main_voice_key));
        // The change handler is attached only when voice input is available. Otherwise the switch
        // is disabled and no handler is set.
        if (switchPreferenceCompat != null && getActivity() != null) {
            if (CreateMaterialSearchBar.isVoiceAvailable(getActivity())) {
                switchPreferenceCompat.setEnabled(true);
                switchPreferenceCompat.setOnPreferenceChangeListener(this::onPreferenceChanged);
            }
            else {
                switchPreferenceCompat.setEnabled(false);
            }
        }

        switchPreferenceCompat =
                findPreference(getString(R.string.pref_main_rootaccess_key));
        if (switchPreferenceCompat != null)
            switchPreferenceCompat.setOnPreferenceChangeListener(this::onPreferenceChanged);

        // Both scrollbar rows use onPreferenceChanged, which tells them apart by key.
        CenteredTitleSelectedListPreference centeredTitleSelectedListPreference =
                findPreference(getString(R.string.pref_main_windowscrollbartype_key));
        if (centeredTitleSelectedListPreference != null)
            centeredTitleSelectedListPreference.setOnPreferenceChangeListener(this::onPreferenceChanged);

        Preference onScrollingPreference = findPreference(getString(R.string.pref_main_windowscrollbaroption_key));
        if (onScrollingPreference != null)
            onScrollingPreference.setOnPreferenceChangeListener(this::onPreferenceChanged);
    }

    /**
     * Refreshes every permission and scrollbar row on each resume, so grants made in system
     * screens opened from here show when the user comes back.
     */
    @Override
    public void onResume() {
        super.onResume();

        MyDebug.Log_d("___FragmentWidget___", "onResume");

        displayLastUsedPermission();
        displayManageStoragePermission();
        displayUnknownAppSourcesPermission();
        displayRootAvailable();
        displayScrollbarSize();
        displayOnScrollbarType();
    }
}

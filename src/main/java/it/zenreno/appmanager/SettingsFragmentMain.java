/*
 * Builds the app's main settings screen from the preferences_main XML and reacts to clicks and
 * value changes on its entries. Most changes are stored and then applied by restarting
 * SettingsActivity, or by AppUtils.openSettingsAndFinish for the alternate search bar options;
 * update-check options go to UpdateAppUtils and the app language goes to AppCompatDelegate. The
 * language list is rebuilt from locales_config at creation and on every resume, kept in static
 * arrays on ResourceTextUtils, and the chosen value is mirrored in currentLocaleStringValue, which
 * the change handler compares against. Result launchers for the notification permission and for
 * settings import and export are registered in onCreatePreferences, so that method must run before
 * any click handler uses them.
 */
package it.zenreno.appmanager;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.icu.util.ULocale;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.LocaleManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.os.LocaleListCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.SwitchPreferenceCompat;

import app.locale.ResourceTextUtils;
import app.util.AppUtils;

import com.google.android.material.color.DynamicColors;

import sorting.ComparatorFactory;

import dialog.DialogHelper;

import it.zenreno.appmanager.ui.UpdateAppUtils;

import it.zenreno.libs.supportutils.extendedpreferencecategory.CustomPreferenceFragment;

import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Preference screen whose handlers depend on fields filled in onCreatePreferences: the activity,
 * the notification manager and the permission launcher.
 */
public class SettingsFragmentMain extends CustomPreferenceFragment {

    /**
     * Captured once in onCreatePreferences; it stays null if the fragment had no activity at that
     * moment, which is why most uses check it first.
     */
    private FragmentActivity fragmentActivity;
    /**
     * Raw-typed launcher for the single-permission contract; launching it with a permission name
     * shows the system dialog, and the answer arrives in onPermissionResult.
     */
    private ActivityResultLauncher requestPermissionLauncher;

    /**
     * Value of the language row last shown or applied: a tag such as "de", the Locale.toString
     * form when no tag matched, or "" for the system row. onPreferenceChange skips applying a
     * choice equal to it, ignoring case.
     */
    private String currentLocaleStringValue = "";
    /**
     * Set in onCreatePreferences when an activity exists; a null manager is read as "notifications
     * not allowed" in both places it is checked.
     */
    NotificationManager notificationManager=null;
    /**
     * Id passed with the confirmation notification posted from onPermissionResult.
     */
    static final int NOTIFICATION_ID = 10000;
    /**
     * The channel is created under this id just before the permission request, and the
     * confirmation notification is posted to the same id, so the two must stay equal.
     */
    static final String CHANNEL_ID = "notification_access_channel";

    /**
     * Inflates the screen, scrolls to a requested section, registers the result launchers and then
     * attaches listeners and current values to each preference that exists in the XML. AndroidX
     * requires registerForActivityResult before the fragment is started, which is why every
     * launcher is registered here and not inside a click handler.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences_main, rootKey);

        // Scroll to a specific Paragraph if defined
        if(SettingsActivity.scrollParagraph != null && !SettingsActivity.scrollParagraph.isEmpty()){
            scrollToPreference(SettingsActivity.scrollParagraph);
        }

        // Stored here and used later by handlers that run after creation, such as the language
        // list and the settings-page intents.
        fragmentActivity = getActivity();
        if(fragmentActivity != null) {
            // Cast is needed because getSystemService returns a plain Object for a service name.
            notificationManager = (NotificationManager) fragmentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        // Register the permissions callback, which handles the user's response to the
        // system permissions dialog.
        requestPermissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
                this::onPermissionResult);

        // Files
        SettingsFileXmlSupport.launchOpenFileActivity = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // Only RESULT_OK with a result intent passes the picked Uri to
                    // SettingsFileXmlSupport; a cancelled picker does nothing.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent intent = result.getData();
                        if (intent != null) {
                            Uri uri = intent.getData();
                            SettingsFileXmlSupport.openFileActivity(uri);
                        }
                    }
                });
        // Same pattern as the open launcher, but for the document chosen as export target.
        SettingsFileXmlSupport.launchSaveFileActivity = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent intent = result.getData();
                        if (intent != null) {
                            Uri uri = intent.getData();
                            SettingsFileXmlSupport.saveFileActivity(uri);
                        }
                    }
                });

        // Preferences Listeners
        Preference.OnPreferenceClickListener onClickListener = this::onPreferenceClick;
        // One click listener and one change listener are shared by every preference; both handlers
        // branch on the preference key.
        Preference.OnPreferenceChangeListener onChangeListener = this::onPreferenceChange;

        // The theme list value is set to the stored theme index as a string, and
        // onPreferenceChange compares findIndexOfValue against that index. This only agrees when
        // the entry values are the index strings in order: with values "0","1","2", choosing "2"
        // gives index 2, which is compared with the stored index.
        ListPreference preference_themestring = findPreference("pref_theme_string");
        if (preference_themestring != null) {
            if(getActivity() != null) {
                preference_themestring.setOnPreferenceChangeListener(onChangeListener);
                preference_themestring.setValue(String.valueOf(SettingsUtils.getPreferenceTheme(getActivity())));
            }
        }

        // The pre-Android 13 language list is made visible unconditionally; its entries and value
        // come from displayCurrentAppLanguage.
        ListPreference listPreference_applanguage = findPreference("button_app_currentapplanguage_preapi33");
        if (listPreference_applanguage != null) {
            listPreference_applanguage.setVisible(true);
            listPreference_applanguage.setOnPreferenceChangeListener(onChangeListener);
        }
        
        // displayCurrentAppLanguage hides this button again and shows the list instead, so the
        // list is what the user sees.
        Preference button_app_currentapplanguage = findPreference("button_app_currentapplanguage");
        if (button_app_currentapplanguage != null) {
            button_app_currentapplanguage.setOnPreferenceClickListener(onClickListener);
            displayCurrentAppLanguage();
        }

        Preference buttonAppSettingDetails = findPreference("button_app_settings_details");
        if (buttonAppSettingDetails != null) {
            buttonAppSettingDetails.setOnPreferenceClickListener(onClickListener);
        }

        Preference buttonAppSettingsSupportPage = findPreference("button_app_settings_support_page");
        if (buttonAppSettingsSupportPage != null) {
            buttonAppSettingsSupportPage.setOnPreferenceClickListener(onClickListener);
        }

        Preference buttonAppSettingsBeta = findPreference("button_app_settings_beta_program");
        if (buttonAppSettingsBeta != null) {
            // Premium builds hide the beta-program entry, so its listener is only attached
            // otherwise.
            if(Utils.isPremiumVariant()) {
                buttonAppSettingsBeta.setVisible(false);
            } else {
                buttonAppSettingsBeta.setOnPreferenceClickListener(onClickListener);
            }
        }

        Preference buttonAppSettingsGetPremium = findPreference("button_app_settings_get_premium");
        if (buttonAppSettingsGetPremium != null) {
            buttonAppSettingsGetPremium.setOnPreferenceClickListener(onClickListener);
        }

        // Dynamic Colors
        SwitchPreferenceCompat pref_DynamicColorsSystemLight = findPreference(getString(R.string.pref_key_materialyou_dynamic_colors_system_light));
        if (pref_DynamicColorsSystemLight != null) {
            // Without dynamic color support the switch is hidden and never gets a listener.
            if(DynamicColors.isDynamicColorAvailable()) {
                pref_DynamicColorsSystemLight.setOnPreferenceChangeListener(onChangeListener);
            } else {
                pref_DynamicColorsSystemLight.setVisible(false);
            }
        }

        // Force full screen
        SwitchPreferenceCompat pref_ForceFullScreen = findPreference(getString(R.string.pref_key_force_full_screen));
        if (pref_ForceFullScreen != null) {
            // Below Lollipop the full-screen switch is hidden, so its change branch can never run
            // there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Activity currentActivity = fragmentActivity;
                Window window = currentActivity.getWindow();
                View decorView = currentActivity.getWindow().getDecorView();
                WindowInsetsControllerCompat windowInsetsController = WindowCompat.getInsetsController(window, decorView);
                MyDebug.println(currentActivity.toString());

                pref_ForceFullScreen.setOnPreferenceChangeListener(onChangeListener);
            } else {
                pref_ForceFullScreen.setVisible(false);
            }
        }

        // Show bade on Bottom Navigation Bar Items
        SwitchPreferenceCompat pref_ShowBadgesOnNavigationbar = findPreference(getString(R.string.pref_key_show_badges_on_navigationbar));
        if (pref_ShowBadgesOnNavigationbar != null) {
            if(getActivity() != null) {
                pref_ShowBadgesOnNavigationbar.setOnPreferenceChangeListener(onChangeListener);
            }
        }

        // Hide Toolbar while scrolling
        SwitchPreferenceCompat pref_HideToolbarScrolling = findPreference(getString(R.string.pref_key_hide_toolbar_scrolling));
        if (pref_HideToolbarScrolling != null) {
            if(getActivity() != null) {
                pref_HideToolbarScrolling.setOnPreferenceChangeListener(onChangeListener);
            }
        }

        // Check Updates
        ListPreference pref_CheckUpdatePeriod = findPreference("pref_check_update_period");
        if (pref_CheckUpdatePeriod != null) {
            if(getActivity() != null) {
                // Shown for premium builds or on Lollipop and later; the value is the stored
                // period index as a string, following the same index-equals-position rule as the
                // theme list.
                if(Utils.isPremiumVariant() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    pref_CheckUpdatePeriod.setVisible(true);
                    pref_CheckUpdatePeriod.setOnPreferenceChangeListener(onChangeListener);
                    pref_CheckUpdatePeriod.setValue(String.valueOf(SettingsUtils.getPreferenceCheckUpdatePeriod(getActivity())));
                } else {
                    pref_CheckUpdatePeriod.setVisible(false);
                }
            }
        }

        SwitchPreferenceCompat pref_CheckUpdateOnUnlimitedNetworks = findPreference(getString(R.string.pref_key_check_update_on_unlimited_networks));
        if (pref_CheckUpdateOnUnlimitedNetworks != null) {
            if(getActivity() != null) {
                pref_CheckUpdateOnUnlimitedNetworks.setOnPreferenceChangeListener(onChangeListener);
            }
        }

        SwitchPreferenceCompat pref_CheckUpdate = findPreference(getString(R.string.pref_key_check_update));
        if (pref_CheckUpdate != null) {
            // The update-check switch is shown only in the non-premium variant.
            pref_CheckUpdate.setVisible(!Utils.isPremiumVariant());
        }

        // "Notifications Access"
        Preference preference_button_notifications_access = findPreference("button_notifications_access");
        if (preference_button_notifications_access != null) {
            preference_button_notifications_access.setOnPreferenceClickListener(onClickListener);
            // Sets the summary now; onResume refreshes it after the user returns from the system
            // dialog or settings page.
            displayNotificationsAccessPermission();
        }

        // Advanced Search Bar Preferences
        Preference sectionAdvancedSearchbar = findPreference("sectionAdvancedSearchbar");
        if (sectionAdvancedSearchbar != null) {
            // The advanced search bar section is visible only while the debug state is on.
            sectionAdvancedSearchbar.setVisible(MyDebug.getCurrentDebugState());
        }

        // The keys below are resolved through the activity, so all alternate search bar
        // preferences are left unwired when no activity exists.
        if(fragmentActivity != null) {
            // Alternate Search Bar
            SwitchPreferenceCompat pref_enableAlternateSearchbar = findPreference(fragmentActivity.getString(R.string.pref_key_enable_alternate_searchbar));
            if (pref_enableAlternateSearchbar != null) {
                pref_enableAlternateSearchbar.setOnPreferenceChangeListener(onChangeListener);
            }

            // Always show Icon and Label on Alternate Search Bar
            SwitchPreferenceCompat pref_alwaysShowLabelOnAlternateSearchbar = findPreference(fragmentActivity.getString(R.string.pref_key_always_show_label_on_alternate_searchbar));
            if (pref_alwaysShowLabelOnAlternateSearchbar != null) {
                pref_alwaysShowLabelOnAlternateSearchbar.setOnPreferenceChangeListener(onChangeListener);
            }

            // Alternate Search Bar Break Point in dp
            EditTextPreference pref_alternateSearchbarBreakingPoint = findPreference("pref_navbarfixedbreakingpoint_string");
            if (pref_alternateSearchbarBreakingPoint != null) {
                // TYPE_CLASS_NUMBER without signed or decimal flags keeps the dialog keyboard to
                // whole digits, matching the Integer.parseInt in the change handler.
                pref_alternateSearchbarBreakingPoint.setOnBindEditTextListener(editText -> editText.setInputType(InputType.TYPE_CLASS_NUMBER));
                pref_alternateSearchbarBreakingPoint.setOnPreferenceChangeListener(onChangeListener);
                MyDebug.println("___pref_alternateSearchbarBreakingPoint___" + String.valueOf(pref_alternateSearchbarBreakingPoint));
                // The dialog message ends with the current window width in dp, e.g. a 411 dp
                // window yields "<description> <label> 411.", so the user can pick a breaking
                // point relative to the present width.
                int screenWindowWidthDp = AppUtils.getScreenWidthDp(fragmentActivity);
                String message = fragmentActivity.getText(R.string.pref_alternate_searchbar_breakingpoint_string) + " " + screenWindowWidthDp + ".";
                pref_alternateSearchbarBreakingPoint.setDialogMessage(fragmentActivity.getText(R.string.pref_alternate_searchbar_breakingpoint_string_edittext_description) + " " +message);
                int breakingPoint = AppUtils.getAlternateLayoutMinWidth(fragmentActivity);
                // Shows the breaking point as AppUtils reads it; the change handler writes the new
                // number under a separate int key rather than keeping this text.
                pref_alternateSearchbarBreakingPoint.setText(String.valueOf(breakingPoint));
                // Editing is disabled whenever AppUtils reports the system bars as enabled.
                pref_alternateSearchbarBreakingPoint.setEnabled(!AppUtils.isSystemBarsEnabled(fragmentActivity));
            }

            // Label Mode
            ListPreference pref_labelMode = findPreference("pref_navbarbarfixed_labelmode");
            if (pref_labelMode != null) {
                pref_labelMode.setOnPreferenceChangeListener(onChangeListener);
                // Label mode and badge position store their stored index as the list value,
                // following the same index-equals-position rule as the theme list.
                int settingsNavbarbarfixedLabelmode = AppUtils.getNavigationStyleIndex(fragmentActivity);
                pref_labelMode.setValue(String.valueOf(settingsNavbarbarfixedLabelmode));
            }

            // Always hide badge on Alternate Search Bar
            SwitchPreferenceCompat pref_alwaysHideBadgesOnAlternateSearchbar = findPreference(fragmentActivity.getString(R.string.pref_key_always_hide_badges_on_alternate_searchbar));
            if (pref_alwaysHideBadgesOnAlternateSearchbar != null) {
                pref_alwaysHideBadgesOnAlternateSearchbar.setOnPreferenceChangeListener(onChangeListener);
            }

            // Badge position
            ListPreference pref_badgePosition = findPreference("pref_navbarbarfixed_badgeposition");
            if (pref_badgePosition != null) {
                pref_badgePosition.setOnPreferenceChangeListener(onChangeListener);

                int settingsNavbarbarfixedBadgeposition = AppUtils.getBadgePositionIndex(fragmentActivity);
                pref_badgePosition.setValue(String.valueOf(settingsNavbarbarfixedBadgeposition));
            }
        }

        // Init "Import and Export Settings" launchers and their listeners
        SettingsFileXmlSupport.registerActivityLaunchersListeners(fragmentActivity, this, onClickListener);
    }

    /**
     * Both summaries can change while the user is in a system screen opened from this page, so
     * they are refreshed each time the fragment resumes.
     */
    @Override
    public void onResume() {

        super.onResume();

        // Update the notifications Access permission
        displayNotificationsAccessPermission();

        // Update Current App Language
        displayCurrentAppLanguage();
    }

    /**
     * Rebuilds the language list from locales_config and selects the row for the app's current
     * locale. Each tag becomes a row with a display name; rows are sorted, a system-default row is
     * put first, and the rows are split into three parallel static arrays on ResourceTextUtils.
     * The selected value ends up in currentLocaleStringValue, or "" when nothing could be
     * selected.
     */
    private void displayCurrentAppLanguage(){
        String primaryLocaleStringValue = "";

        // The Android 13 button is hidden whenever an activity is present; the list below takes
        // its place.
        Preference preference = findPreference("button_app_currentapplanguage");
        if (preference != null && fragmentActivity != null) {
            preference.setVisible(false);
        }

        ListPreference listPreference = null;
        FragmentActivity activity = getActivity();
        if(activity != null) {
            listPreference = findPreference("button_app_currentapplanguage_preapi33");
            if(listPreference != null) {
                listPreference.setVisible(true);

                Resources resources = activity.getResources();
                int resourceId = R.xml.locales_config;
                try {
                    // Reads the tags from the locales_config XML; a missing resource or a parse
                    // error jumps to the catch blocks, skipping the whole rebuild.
                    ArrayList<String> localeTags = ResourceTextUtils.readLocaleConfig(resources.getXml(resourceId), resources);

                    if(!localeTags.isEmpty()) {
                        ArrayList<LocaleEntry> locales = new ArrayList<>();
                        LocaleEntry localeEntry;
                        String item;
                        for (int i = 0; i < localeTags.size(); i++) {
                            item = localeTags.get(i);
                            // get(0) returns null when a tag yields no locale, and such tags are
                            // skipped.
                            Locale locale = LocaleListCompat.forLanguageTags(item).get(0);
                            if (locale != null) {
                                // Create Display Name List Of Languages
                                String displayName = "";

                                // ULocale needs Android N; on older versions displayName stays
                                // empty and the fallback below supplies it.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    displayName = ULocale.forLocale(locale).getDisplayName();
                                }

                                // Fall back when the formatter returned an empty name
                                if (displayName.isEmpty()) {
                                    displayName = ResourceTextUtils.getDisplayLanguageName(locale, Locale.getDefault());
                                }

                                // A locale with no usable name is dropped, so the list can have
                                // fewer rows than locales_config has tags.
                                if (!displayName.isEmpty()) {
                                    locales.add(new LocaleEntry(locale, item, displayName));
                                }
                            }
                        }

                        // Order Locales
                        Collections.sort(locales, new ComparatorFactory(5));
                        MyDebug.println("Comparator: " + locales);

                        // Add default locale on top of the list AFTER having reordered the list
                        locales.add(0, new LocaleEntry(null, null, activity.getString(R.string.button_app_currentapplanguage_secondary_system)));
                        MyDebug.println("Secondary: " + locales);

                        // Example with tags "de" and "pt-BR", assuming the labels sort in that
                        // order: rows are system, de, pt-BR, giving localeStrings
                        // ["null","de","pt_BR"] and languageTags ["","de","pt-BR"], with labels at
                        // the same indices.
                        int sizeLocales = locales.size();
                        ArrayList<String> customLabelName = new ArrayList<>();
                        ArrayList<String> customEntryName = new ArrayList<>();
                        ArrayList<String> customEntryValue = new ArrayList<>();

                        for (int i = 0; i < sizeLocales; i++) {
                            localeEntry = locales.get(i);

                            String label = localeEntry.label;
                            Locale locale = localeEntry.locale;

                            customLabelName.add(label);
                            // String.valueOf on the system row's null locale yields the text
                            // "null", which no real app locale string equals.
                            customEntryName.add(String.valueOf(locale));
                            if(locale != null) {
                                customEntryValue.add(String.valueOf(localeEntry.tag));
                            } else {
                                // The system row's value is "", which onPreferenceChange turns
                                // into an empty locale list, meaning follow the system language.
                                customEntryValue.add("");
                            }
                        }

                        // The three arrays are parallel, one index per row. localeStrings gets
                        // Locale.toString, languageLabels gets the display labels used as entries,
                        // and languageTags gets the tags used as entry values. They are static, so
                        // they keep the last successful build if a later read throws or finds no
                        // tags.
                        ResourceTextUtils.localeStrings = customEntryName.toArray(new String[0]);
                        ResourceTextUtils.languageLabels = customLabelName.toArray(new String[0]);
                        ResourceTextUtils.languageTags = customEntryValue.toArray(new String[0]);

                        MyDebug.println("Array: " + Arrays.toString(ResourceTextUtils.languageLabels));
                        MyDebug.println("Array: " + Arrays.toString(ResourceTextUtils.languageTags));
                        MyDebug.println("Array: " + Arrays.toString(ResourceTextUtils.localeStrings));
                    }

                } catch (Resources.NotFoundException e) {
                    // Both catch blocks only log; the code below still runs with whatever the
                    // static arrays held before.
                    MyDebug.println("NotFoundException");
                } catch (XmlPullParserException | IOException e) {
                    MyDebug.println("Xml-Entry: \"" + resources.getResourceEntryName(resourceId) + "\"");
                }

                // If the arrays were never built, the list keeps the entries from the XML and no
                // value is selected.
                if (ResourceTextUtils.languageLabels != null && ResourceTextUtils.languageLabels.length > 0) {
                    if (ResourceTextUtils.languageTags != null && ResourceTextUtils.languageTags.length > 0) {
                        listPreference.setEntries(ResourceTextUtils.languageLabels);
                        listPreference.setEntryValues(ResourceTextUtils.languageTags);

                        // Read only for the debug log below; the selection uses the
                        // LocaleManagerCompat result.
                        final LocaleListCompat appLocaleManagerAppLocales = AppCompatDelegate.getApplicationLocales();
                        final LocaleListCompat myAppLocales = LocaleManagerCompat.getApplicationLocales(activity);
                        MyDebug.println("Current: " + myAppLocales + " -> " + appLocaleManagerAppLocales);
                        MyDebug.println("Entries : " + Arrays.toString(ResourceTextUtils.languageLabels));
                        MyDebug.println("Values: " + Arrays.toString(ResourceTextUtils.languageTags));

                        // The list value is first set to Locale.toString form, which can differ
                        // from the entry values, e.g. "pt_BR" against tag "pt-BR". The loop
                        // matches that string in localeStrings, case-insensitively, and replaces it
                        // with the tag at the same index. With no match, the toString form stays
                        // as value and the title is left unchanged.
                        if (!myAppLocales.isEmpty()) {
                            String currentAppLocale = String.valueOf(myAppLocales.get(0));
                            listPreference.setValue(currentAppLocale);

                            primaryLocaleStringValue = currentAppLocale;

                            for (int i = 0; i < ResourceTextUtils.localeStrings.length; i++) {
                                if (currentAppLocale.equalsIgnoreCase((String) ResourceTextUtils.localeStrings[i])) {
                                    listPreference.setTitle(ResourceTextUtils.languageLabels[i]);
                                    currentAppLocale = (String) ResourceTextUtils.languageTags[i];
                                    listPreference.setValue(currentAppLocale);

                                    primaryLocaleStringValue = currentAppLocale;
                                    break;
                                }
                            }
                        } else {
                            // No app-specific locale means the app follows the system, so the
                            // first row, the system row with value "", is selected.
                            listPreference.setTitle(ResourceTextUtils.languageLabels[0]);
                            listPreference.setValue(String.valueOf(ResourceTextUtils.languageTags[0]));
                            primaryLocaleStringValue = String.valueOf(ResourceTextUtils.languageTags[0]);
                        }
                    }
                }
            }
        }

        // Stays "" when the list is absent or no arrays exist, which is the same value the system
        // row uses.
        currentLocaleStringValue = primaryLocaleStringValue;
        MyDebug.Log_d("___currentLocaleStringValue___", primaryLocaleStringValue);

        if(MyDebug.getCurrentDebugState()) {
            // Debug-only logging of a secure system setting; it reads through fragmentActivity.
            MyDebug.Log_d("___theme_customization_overlay_packages___", Settings.Secure.getString(fragmentActivity.getContentResolver(), "theme_customization_overlay_packages"));
        }
    }

    /**
     * Decides between the system permission dialog and the app settings page. Already granted,
     * below Android 13, or a case where the system says a rationale should be shown all lead to
     * the app settings page. Example: on Android 13 with the permission never asked, rationale is
     * false and the dialog is launched; after one denial, rationale turns true and the user is
     * sent to settings instead.
     */
    private void requestForPermissionNotificationsAccess(){
        FragmentActivity activity = getActivity();
        Context context = getContext();
        if(activity != null && context != null) {
            boolean shouldExplain = shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS);
            MyDebug.Log_d("___shouldShowRequestPermissionRationale___", String.valueOf(shouldExplain));

            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || shouldExplain) {
                Utils.callAppSettingsPage(getContext());
            } else {
                MyDebug.Log_d("____requestForNotificationsAccess____", "requestForNotificationsAccess = " + requestPermissionLauncher);

                if (requestPermissionLauncher != null) {
                    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)) {
                        // The channel is created before the request so the notification posted to
                        // CHANNEL_ID in onPermissionResult has a channel to use.
                        Utils.createUrgentNotificationChannel(context, CHANNEL_ID,
                                context.getString(R.string.button_notifications_access), context.getString(R.string.button_notifications_access));

                        // The answer is delivered to onPermissionResult through the launcher
                        // registered in onCreatePreferences.
                        requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                    }
                }
            }
        }
    }

    /**
     * Shows the button only on Android 13 and later, where POST_NOTIFICATIONS is a runtime
     * permission, with a summary taken from areNotificationsEnabled. On older versions it is
     * hidden and its summary is set to "allowed".
     */
    private void displayNotificationsAccessPermission(){
        Preference preference = findPreference("button_notifications_access");
        if (preference != null && getActivity() != null) {
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)  ) {
                if(notificationManager != null && notificationManager.areNotificationsEnabled()){
                    preference.setSummary(R.string.button_notifications_access_allowed);
                } else {
                    preference.setSummary(R.string.button_notifications_access_not_allowed);
                }
                preference.setVisible(true);
            } else {
                preference.setVisible(false);
                preference.setSummary(R.string.button_notifications_access_allowed);
            }
        }
    }

    /**
     * Opens the system application details page for this app.
     */
    private void executeApplicationDetailsSettingsPage() {
        try {
            Intent appSettingsIntent = new Intent( android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS );
            if (fragmentActivity != null) {
                // The package: URI picks this app's own details page.
                appSettingsIntent.setData(Uri.fromParts("package", fragmentActivity.getPackageName(), null));
                // NEW_TASK with CLEAR_TASK starts the settings page in a task of its own.
                appSettingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                fragmentActivity.startActivity(appSettingsIntent);
            }
        } catch (RuntimeException performRuntimeExcep) {
            // The message is logged only when present; in every case the user gets a short error
            // toast when an activity is available.
            if(performRuntimeExcep.getMessage() != null) {
                MyDebug.Log_e("___RUNTIME_EXCEPTION___", performRuntimeExcep.getMessage());
            }

            if (fragmentActivity != null) {
                Toast.makeText(fragmentActivity, fragmentActivity.getString(R.string.button_app_settings_details_error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Dispatches button clicks by key, compared ignoring case; keys not listed are ignored. It
     * always returns false, reporting the click as not handled, so the default Preference click
     * handling still runs.
     */
    private boolean onPreferenceClick(Preference preference) {
        String preferenceKey = preference.getKey();
        MyDebug.Log_d("__onPreferenceClick-widget__", preference + " -> preferenceKey = " + preferenceKey);
        if (preferenceKey.equalsIgnoreCase("button_importsettings")) {
            SettingsFileXmlSupport.openFile();
        } else if (preferenceKey.equalsIgnoreCase("button_exportsettings")) {
            SettingsFileXmlSupport.saveFile();
        } else if (preferenceKey.equalsIgnoreCase("button_notifications_access")) {
            requestForPermissionNotificationsAccess();
        } else if (preferenceKey.equalsIgnoreCase("button_app_settings_details")) {
            executeApplicationDetailsSettingsPage();
        } else if (preferenceKey.equalsIgnoreCase("button_app_currentapplanguage")) {
            // From Android 13 new Option to manage the Apps-Language
            try{
                // Opens the Android 13 per-app language page for this package; if no activity
                // handles it, startActivity throws and the catch below only logs.
                Intent appLocalSettingsIntent = new Intent(Settings.ACTION_APP_LOCALE_SETTINGS, Uri.parse("package:" + fragmentActivity.getPackageName()));
                appLocalSettingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                // Debug-only checks of which activity would handle the intent and whether the
                // per-app locale screen can be shown; they do not change what is launched.
                if(MyDebug.getCurrentDebugState()) {
                    ComponentName componentName = appLocalSettingsIntent.resolveActivity(fragmentActivity.getPackageManager());
                    MyDebug.Log_d("___componentName___", String.valueOf(componentName));

                    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)) {
                        boolean canDisplayLocaleUi = ResourceTextUtils.isAppLocaleSupported(fragmentActivity, fragmentActivity.getPackageName());
                        MyDebug.Log_d("___canDisplayLocaleUi___", String.valueOf(canDisplayLocaleUi));
                    }
                }

                fragmentActivity.startActivity(appLocalSettingsIntent);
            } catch(Exception e){
                MyDebug.Log_d("__button_app_currentapplanguage__", e.getMessage());
            }
        } else if (preferenceKey.equalsIgnoreCase("button_app_settings_support_page")) {
            Context context = getContext();
            if (context != null) {
                Utils.openBrowser(getContext(), context.getString(R.string.app_website_support_url));
            }
        } else if (preferenceKey.equalsIgnoreCase("button_app_settings_beta_program")) {
            Context context = getContext();
            if (context != null) {
                // The testing-program address is built from this app's package name and opened in
                // the browser.
                Utils.openBrowser(getContext(), "https://play.google.com/apps/testing/" + context.getPackageName());
            }
        } else if (preferenceKey.equalsIgnoreCase("button_app_settings_get_premium")) {
            Context context = getContext();
            if (context != null) {
                // Shows the premium prompt in a dialog; nothing else is changed here.
                new DialogHelper().show(context, getString(R.string.prompt_premium_get_premium), getString(R.string.get_premium_title));
            }
        }
        return false;
    }

    /**
     * finish only schedules the close, so the fragment is still attached when it starts the fresh
     * SettingsActivity. CLEAR_TOP and CLEAR_TASK make sure the new instance, which reads the
     * changed settings at creation, replaces the old one.
     */
    private void restartSettingsActivity(FragmentActivity activity){
        Intent intent = new Intent(activity, SettingsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.finish();
        startActivity(intent);
    }

    /**
     * Applies a changed value and returns whether the preference may store it: true keeps the new
     * value, false rejects it. Branches that only call restartSettingsActivity or
     * openSettingsAndFinish still return true so the switch state is saved before the new screen
     * reads it. The language branch never sets true, so that list does not store its own value; it
     * is reselected by displayCurrentAppLanguage.
     */
    private boolean onPreferenceChange(@NonNull Preference preference, Object newValue) {
        boolean preferenceUpdated = false;
        String preferenceKey = preference.getKey();
        MyDebug.Log_d("__onPreferenceChange-widget__", preference + " - " + newValue + " - " + preferenceKey);

        FragmentActivity activity = getActivity();
        Context context = getContext();
        // Without an activity or context nothing is applied, but true is returned, so the value is
        // still stored.
        if( activity != null && context != null) {
            String newValueString = newValue.toString();

            if (preferenceKey.equalsIgnoreCase("pref_theme_string")) {
                ListPreference themePreference = (ListPreference) preference;
                // Compares the position of the chosen entry with the stored index and restarts
                // only on a real change; choosing the current theme returns false.
                int selectedThemeIndex = themePreference.findIndexOfValue(newValueString);
                int settingsTheme = SettingsUtils.getPreferenceTheme(activity);

                if (selectedThemeIndex != settingsTheme) {
                    SettingsUtils.SetPreferenceTheme(activity, selectedThemeIndex);

                    restartSettingsActivity(activity);

                    preferenceUpdated = true;
                }
            } else {
                if (preference.getKey().equalsIgnoreCase("button_app_currentapplanguage_preapi33")) {
                    ListPreference listPreference = (ListPreference) preference;
                    // An index below zero means the value is not among the entry values; the app
                    // then falls back to the system locales.
                    int value = listPreference.findIndexOfValue(newValueString);
                    MyDebug.Log_d("__APP_LANGUAGE__", newValueString + " -> " + value + " -> " + currentLocaleStringValue);
                    if (value >= 0) {
                        // Choosing the row already in use, ignoring case, does nothing; e.g.
                        // current "de" and new "DE" are treated as equal.
                        if (!newValueString.equalsIgnoreCase(currentLocaleStringValue)) {
                            currentLocaleStringValue = newValueString;
                            // The system row's value "" maps to an empty locale list, which makes
                            // the app follow the system language.
                            if(newValueString.isEmpty()) {
                                MyDebug.Log_d("__APP_LANG_2__", newValueString + " -> " + value + " -> " + currentLocaleStringValue);
                                AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList());
                            } else {
                                final LocaleListCompat appLocaleManagerAppLocales = AppCompatDelegate.getApplicationLocales();
                                MyDebug.Log_d("__APP_LANG_3__", LocaleManagerCompat.getApplicationLocales(activity) + " -> " + appLocaleManagerAppLocales + " -> stringValue = " + newValueString + " -> currentLocaleStringValue = " + currentLocaleStringValue);
                                // The chosen tag, e.g. "pt-BR", becomes the app's locale list;
                                // AppCompatDelegate then applies it to the app's activities.
                                AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(newValueString));
                            }
                        }
                    } else {
                        MyDebug.Log_d("__APP_LANG_1__", newValueString + " -> " + value + " -> " + currentLocaleStringValue);
                        AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList());
                    }
                } else if (preferenceKey.equalsIgnoreCase(getString(R.string.pref_key_materialyou_dynamic_colors_system_light))) {
                    MyDebug.Log_d("____SWITCH DYN COLORS____", newValueString);

                    // restart SettingsActivity to apply the user preference
                    restartSettingsActivity(activity);

                    preferenceUpdated = true;
                } else if (preferenceKey.equalsIgnoreCase(getString(R.string.pref_key_force_full_screen))) {
                    MyDebug.Log_d("____FULL SCREEN MODE____", newValueString);

                    // Switch values arrive as Boolean objects, so toString gives "true" or
                    // "false", which is compared here and in the branches below.
                    boolean forceFullScreenMode = newValueString.equalsIgnoreCase("true");
                    SettingsUtils.setPreferenceUseFullScreenMode(activity, forceFullScreenMode);

                    restartSettingsActivity(activity);

                    preferenceUpdated = true;
                } else if (preferenceKey.equalsIgnoreCase(getString(R.string.pref_key_show_badges_on_navigationbar))) {
                    SettingsUtils.setPreferenceShowBadgesNavigationBar(activity, newValueString.equalsIgnoreCase("true"));

                    // if AlternateLayoutEnabled DO NOT restart SettingsActivity directly
                    if(AppUtils.isAlternateLayoutEnabled(activity)) {
                        preferenceUpdated = true;
                    } else {
                        // restart SettingsActivity to apply the user preference
                        restartSettingsActivity(activity);

                        preferenceUpdated = true;
                    }
                } else if (preferenceKey.equalsIgnoreCase(getString(R.string.pref_key_hide_toolbar_scrolling))) {
                    // restart SettingsActivity to apply the user preference
                    SettingsUtils.setPreferenceHideToolbarScrolling(activity, newValueString.equalsIgnoreCase("true"));

                    restartSettingsActivity(activity);

                    preferenceUpdated = true;
                } else if (preferenceKey.equalsIgnoreCase("pref_check_update_period")) {
                    ListPreference pref_check_update_period = (ListPreference) preference;
                    int selectedCheckUpdatePeriodIndex = pref_check_update_period.findIndexOfValue(newValueString);
                    int settingsCheckUpdatePeriod = SettingsUtils.getPreferenceCheckUpdatePeriod(activity);

                    // The update manager receives both the old and the new index so it can move
                    // from one period to the other.
                    if (selectedCheckUpdatePeriodIndex != settingsCheckUpdatePeriod) {
                        UpdateAppUtils.manageSettingsCheckUpdatePeriod(activity, settingsCheckUpdatePeriod, selectedCheckUpdatePeriodIndex);
                        preferenceUpdated = true;
                    }
                } else if (preferenceKey.equalsIgnoreCase(getString(R.string.pref_key_check_update_on_unlimited_networks))) {
                    SettingsUtils.setPreferenceCheckUpdateUseAllNetworks(activity, newValueString.equalsIgnoreCase("true"));

                    // Called after the new flag is stored so the update manager reads the new
                    // value.
                    UpdateAppUtils.manageSettingsUseAllNetworks(activity);

                    preferenceUpdated = true;
                } else {

                    MyDebug.println("__APP_Preference__" + preference + " - " + newValue);

                    String preferenceValue = newValue.toString();

                    if(preferenceKey.equalsIgnoreCase(activity.getString(R.string.pref_key_enable_alternate_searchbar))) {

                        AppUtils.openSettingsAndFinish(activity, this);
                        preferenceUpdated = true;
                    } else if(preferenceKey.equalsIgnoreCase(activity.getString(R.string.pref_key_always_show_label_on_alternate_searchbar))) {

                        boolean alwaysShowLabel = preferenceValue.equalsIgnoreCase("true");
                        Preference sliderPreference = findPreference("pref_navbarfixedbreakingpoint_string");
                        if (sliderPreference != null) {
                            // Showing labels always disables the breaking-point field, before the
                            // screen is reopened.
                            sliderPreference.setEnabled(!alwaysShowLabel);
                        }

                        AppUtils.openSettingsAndFinish(activity, this);
                        preferenceUpdated = true;
                    } else if(preferenceKey.equalsIgnoreCase("pref_navbarfixedbreakingpoint_string")) {
                        // An empty text leaves preferenceUpdated false, so nothing is stored.
                        if (!preferenceValue.isEmpty()) {
                            // The digits are stored as an int under a separate key, e.g. "600"
                            // becomes 600.
                            int breakingPoint = Integer.parseInt(preferenceValue);

                            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
                            SharedPreferences.Editor editor = defaultSharedPreferences.edit();
                            editor.putInt(activity.getString(R.string.pref_key_alternate_searchbar_breakingpoint), breakingPoint);
                            // commit writes synchronously, so the value is on disk before
                            // openSettingsAndFinish rebuilds the screen that reads it.
                            editor.commit();
                            AppUtils.openSettingsAndFinish(activity, this);
                            preferenceUpdated = true;
                        }
                    } else if(preferenceKey.equalsIgnoreCase("pref_navbarbarfixed_labelmode")) {
                        ListPreference labelModePreference = (ListPreference) preference;
                        int selectedLabelModeIndex = labelModePreference.findIndexOfValue(preferenceValue);
                        int settingsLabelMode = AppUtils.getNavigationStyleIndex(activity);

                        // Index rule as for the theme list; an unchanged label mode returns false.
                        if (selectedLabelModeIndex != settingsLabelMode) {
                            AppUtils.setNavigationStyleIndex(activity, selectedLabelModeIndex);
                            AppUtils.openSettingsAndFinish(activity, this);
                            preferenceUpdated = true;
                        }
                    } else if(preferenceKey.equalsIgnoreCase(activity.getString(R.string.pref_key_always_hide_badges_on_alternate_searchbar))) {
                        // The switch value is accepted first, then the screen is reopened.
                        preferenceUpdated = true;
                        AppUtils.openSettingsAndFinish(activity, this);
                    } else if(preferenceKey.equalsIgnoreCase("pref_navbarbarfixed_badgeposition")) {
                        ListPreference badgePositionPreference = (ListPreference) preference;
                        int selectedBadgePositionIndex = badgePositionPreference.findIndexOfValue(preferenceValue);
                        int settingsBadgePosition = AppUtils.getBadgePositionIndex(activity);

                        // Index rule as for the theme list; an unchanged position returns false.
                        if (selectedBadgePositionIndex != settingsBadgePosition) {
                            AppUtils.setBadgePositionIndex(activity, selectedBadgePositionIndex);
                            AppUtils.openSettingsAndFinish(activity, this);
                            preferenceUpdated = true;
                        }
                    } else {
                        // Keys without a branch are accepted as they are.
                        preferenceUpdated = true;
                    }
                }
            }
        } else {
            // Reached when the fragment has no activity or context.
            preferenceUpdated = true;
        }

        return preferenceUpdated;
    }

    /**
     * On Android 13 and later it posts a confirmation notification whenever notifications are
     * enabled, whatever isGranted says; isGranted itself is only logged. The button summary is
     * refreshed by onResume.
     */
    private void onPermissionResult(Boolean isGranted) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if(notificationManager != null && notificationManager.areNotificationsEnabled()) {
                Utils.displayStatusBarUrgentNotification(fragmentActivity,
                        getString(R.string.button_notifications_access),
                        getString(R.string.button_notifications_access_allowed),
                        CHANNEL_ID, NOTIFICATION_ID);
            }
        }

        if (isGranted) {
            MyDebug.Log_d("___requestPermissionLauncher___", "isGranted");
        } else {
            MyDebug.Log_d("___requestPermissionLauncher___", "isNOTGranted");
        }
    }

    /**
     * One row of the language list: the locale (null for the system row), its tag from
     * locales_config (the entry value) and the label shown to the user.
     */
    public static final class LocaleEntry {
        /**
         * Null only for the system row, which is also the row with a null tag.
         */
        final Locale locale;
        final String tag;
        final String label;

        LocaleEntry(Locale locale, String tag, String label) {
            this.locale = locale;
            this.tag = tag;
            this.label = label;
        }

        /**
         * Used by the debug logs of the list; e.g. a row labelled "Deutsch" with tag "de" prints
         * "Deutsch (de)", and the system row prints its label followed by "(null)".
         */
        @Override
        public String toString() {
            return label + " (" + tag + ")";
        }
    }

    /**
     * Orders the language rows by their labels as the default locale sorts text (ComparatorFactory
     * kind 5).
     */
    public static int compareLocaleEntries(LocaleEntry first, LocaleEntry second) {
        // Collator.getInstance uses the default locale's rules, so accented labels sort with their
        // base letters, e.g. "Čeština" before "Dansk", where plain char order would put it after
        // every ASCII label.
        return Collator.getInstance().compare(first.label, second.label);
    }

}

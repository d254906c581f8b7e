/*
 * Settings page that edits how the status bar and navigation bar look, with a light (_white keys)
 * and a dark (_dark keys) copy of each option. onCreatePreferences loads the layout, shows each
 * list preference at the mode currently stored through AppUtils, and attaches one shared change
 * listener. When the user changes a value, the listener routes it by key to applyPreferenceChange.
 * Each branch there stores the new value, either through an AppUtils setter or directly in the
 * default SharedPreferences, and then calls AppUtils.applySystemBars so the running activity shows
 * the change at once. onResume records the page number in SettingsActivity.currentFragment.
 */
package it.zenreno.appmanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;

import it.zenreno.libs.supportutils.extendedpreferencecategory.CustomPreferenceFragment;
import it.zenreno.libs.supportutils.preferencecolorpicker.PreferenceColorPicker;
import app.util.AppUtils;

public class SettingsFragmentMainSysbars extends CustomPreferenceFragment {

    /**
     * Handles every change reported by the shared listener. The result is what the androidx
     * listener contract expects: true lets the preference keep the new value, false rejects it. It
     * returns false only from the eight list branches, when the chosen index equals the mode
     * already stored. It returns true when p, newValue or the activity is null, when no key
     * matches, and from every switch and color branch. The caller does nothing further, and only
     * the first branch that matches runs.
     */
    private boolean applyPreferenceChange(Preference p, Object newValue) {
        FragmentActivity mainActivity = getActivity();
        boolean retValue = true;

        if ((p != null) && (newValue != null) && (mainActivity != null)) {
            // For a ListPreference this is the chosen entry value; for a SwitchPreferenceCompat
            // the new value is a Boolean, so it becomes "true" or "false".
            String localekey = newValue.toString();
            // Keys are compared with equalsIgnoreCase. List keys are literal strings, while switch
            // and color keys come from string resources, so renaming a resource key also changes
            // which branch matches.
            String prefKey = p.getKey();

            // Stores the position of the chosen entry, not its value text. findIndexOfValue
            // searches the entry values in order, so choosing the second entry yields 1.
            if (prefKey.equalsIgnoreCase("flag_uselight_systemtopbar_white")) {
                //systemtopbarwhen
                int newsystemtopbarwhen = ((ListPreference) p).findIndexOfValue(localekey);

                // Example: the stored mode is 1 and the user picks the entry at position 1. The
                // branch returns false, the list keeps its old value, and the system bars are not
                // applied again.
                if (newsystemtopbarwhen != AppUtils.getLightStatusBarMode(mainActivity)) {
                    // Stores the new mode before applySystemBars runs on the next line.
                    AppUtils.setLightStatusBarMode(mainActivity, newsystemtopbarwhen);
                    AppUtils.applySystemBars(mainActivity);
                } else
                    retValue = false;
            } else if (prefKey.equalsIgnoreCase("flag_uselight_systemnavbar_white")) {
                //systemnavbarwhen
                int newsystemnavbarwhen = ((ListPreference) p).findIndexOfValue(localekey);

                // Same compare-store-apply pattern as the status bar branch, using the light
                // navigation bar mode getter and setter.
                if (newsystemnavbarwhen != AppUtils.getLightNavigationBarMode(mainActivity)) {
                    AppUtils.setLightNavigationBarMode(mainActivity, newsystemnavbarwhen);
                    AppUtils.applySystemBars(mainActivity);
                } else
                    retValue = false;
            } else if (prefKey.equalsIgnoreCase("flag_enforcecontrast_systemtopbar_white")) {
                //systemtopbarshowscrim
                int newsystemtopbarshowscrim = ((ListPreference) p).findIndexOfValue(localekey);

                // The contrast lists follow the same rule. An unchanged index returns false, and
                // any other index is stored and applied.
                if (newsystemtopbarshowscrim != AppUtils.getLightStatusContrastMode(mainActivity)) {
                    AppUtils.setLightStatusContrastMode(mainActivity, newsystemtopbarshowscrim);
                    AppUtils.applySystemBars(mainActivity);
                } else
                    retValue = false;
            } else if (prefKey.equalsIgnoreCase("flag_enforcecontrast_systemnavbar_white")) {
                //systemnavbarshowscrim
                int newsystemnavbarshowscrim = ((ListPreference) p).findIndexOfValue(localekey);

                if (newsystemnavbarshowscrim != AppUtils.getLightNavContrastMode(mainActivity)) {
                    AppUtils.setLightNavContrastMode(mainActivity, newsystemnavbarshowscrim);
                    AppUtils.applySystemBars(mainActivity);
                } else
                    retValue = false;
            } else if (prefKey.equalsIgnoreCase(mainActivity.getString(R.string.flag_edgetoedge_nightoff))) {
                //edgetoedge_nightoff
                boolean newedgetoedge_nightoff = localekey.equalsIgnoreCase("true");

                //Save preference
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mainActivity).edit();
                // Writes the switch's boolean under the same resource key that the switch itself
                // uses. Because this branch returns true, the switch also persists the value under
                // that key after the listener returns.
                editor.putBoolean(mainActivity.getString(R.string.flag_edgetoedge_nightoff), newedgetoedge_nightoff);
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so later reads of the default preferences already see the new flag.
                editor.apply();

                // Reapplies the bars for every switch change. Unlike the list branches, there is
                // no check for an unchanged value here.
                AppUtils.applySystemBars(mainActivity);
            } else if (prefKey.equalsIgnoreCase(mainActivity.getString(R.string.flag_edgetoedge_nightoff_systemnavbar_white))){
                //edgetoedge_nightoff_navbar
                boolean newedgetoedge_nightoff_navbar = localekey.equalsIgnoreCase("true");

                //Save preference
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mainActivity).edit();
                editor.putBoolean(mainActivity.getString(R.string.flag_edgetoedge_nightoff_systemnavbar_white), newedgetoedge_nightoff_navbar);
                editor.apply();

                // Same store-then-apply sequence as the previous switch, for the light navigation
                // bar flag.
                AppUtils.applySystemBars(mainActivity);
            } else if (prefKey.equalsIgnoreCase(mainActivity.getString(R.string.opt_statusbar_background_custom_color_white))) {
                //statusbar_background_color
                PreferenceColorPicker pp = (PreferenceColorPicker) p;
                AppUtils.getLightStatusBarColor(mainActivity);
                // The color branches always return true and only reapply the system bars. The
                // picker stores its own value under its key.
                AppUtils.applySystemBars(mainActivity);
            } else if (prefKey.equalsIgnoreCase(mainActivity.getString(R.string.opt_navigationbar_background_custom_color_white))) {
                //navigationbar_background_color
                PreferenceColorPicker pp = (PreferenceColorPicker) p;
                AppUtils.getLightNavigationBarColor(mainActivity);
                AppUtils.applySystemBars(mainActivity);
            }

            else if (prefKey.equalsIgnoreCase("flag_uselight_systemtopbar_dark")) {
                //systemtopbarwhen
                int newsystemtopbarwhen = ((ListPreference) p).findIndexOfValue(localekey);

                // Example: if the stored dark status bar mode is 0 and the user picks the entry at
                // position 2, setDarkStatusBarMode receives 2 and the bars are reapplied.
                if (newsystemtopbarwhen != AppUtils.getDarkStatusBarMode(mainActivity)) {
                    AppUtils.setDarkStatusBarMode(mainActivity, newsystemtopbarwhen);
                    AppUtils.applySystemBars(mainActivity);
                } else
                    retValue = false;
            } else if (prefKey.equalsIgnoreCase("flag_uselight_systemnavbar_dark")) {
                //systemnavbarwhen
                int newsystemnavbarwhen = ((ListPreference) p).findIndexOfValue(localekey);

                if (newsystemnavbarwhen != AppUtils.getDarkNavigationBarMode(mainActivity)) {
                    AppUtils.setDarkNavigationBarMode(mainActivity, newsystemnavbarwhen);
                    AppUtils.applySystemBars(mainActivity);
                } else
                    retValue = false;
            } else if (prefKey.equalsIgnoreCase("flag_enforcecontrast_systemtopbar_dark")) {
                //systemtopbarshowscrim
                int newsystemtopbarshowscrim = ((ListPreference) p).findIndexOfValue(localekey);

                if (newsystemtopbarshowscrim != AppUtils.getDarkStatusContrastMode(mainActivity)) {
                    AppUtils.setDarkStatusContrastMode(mainActivity, newsystemtopbarshowscrim);
                    AppUtils.applySystemBars(mainActivity);
                } else
                    retValue = false;
            } else if (prefKey.equalsIgnoreCase("flag_enforcecontrast_systemnavbar_dark")) {
                //systemnavbarshowscrim
                int newsystemnavbarshowscrim = ((ListPreference) p).findIndexOfValue(localekey);

                if (newsystemnavbarshowscrim != AppUtils.getDarkNavContrastMode(mainActivity)) {
                    AppUtils.setDarkNavContrastMode(mainActivity, newsystemnavbarshowscrim);
                    AppUtils.applySystemBars(mainActivity);
                } else
                    retValue = false;
            } else if (prefKey.equalsIgnoreCase(mainActivity.getString(R.string.flag_edgetoedge_nightoff_dark))) {
                //edgetoedge_nightoff
                boolean newedgetoedge_nightoff = localekey.equalsIgnoreCase("true");

                //Save preference
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mainActivity).edit();
                // Stores the dark variant of the edge-to-edge flag under its own resource key,
                // independent of the light flag written above.
                editor.putBoolean(mainActivity.getString(R.string.flag_edgetoedge_nightoff_dark), newedgetoedge_nightoff);
                editor.apply();

                AppUtils.applySystemBars(mainActivity);
            } else if (prefKey.equalsIgnoreCase(mainActivity.getString(R.string.flag_edgetoedge_nightoff_systemnavbar_dark))){
                //edgetoedge_nightoff_navbar
                boolean newedgetoedge_nightoff_navbar = localekey.equalsIgnoreCase("true");

                //Save preference
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mainActivity).edit();
                editor.putBoolean(mainActivity.getString(R.string.flag_edgetoedge_nightoff_systemnavbar_dark), newedgetoedge_nightoff_navbar);
                editor.apply();

                AppUtils.applySystemBars(mainActivity);
            } else if (prefKey.equalsIgnoreCase(mainActivity.getString(R.string.opt_statusbar_background_custom_color_dark))) {
                //statusbar_background_color
                PreferenceColorPicker pp = (PreferenceColorPicker) p;
                AppUtils.getDarkStatusBarColor(mainActivity);
                AppUtils.applySystemBars(mainActivity);
            } else if (prefKey.equalsIgnoreCase(mainActivity.getString(R.string.opt_navigationbar_background_custom_color_dark))){
                //navigationbar_background_color
                PreferenceColorPicker pp = (PreferenceColorPicker) p;
                AppUtils.getDarkNavigationBarColor(mainActivity);
                // Last color branch. A key that reaches past it matches none of the branches and
                // leaves the result true.
                AppUtils.applySystemBars(mainActivity);
            }
        }

        // true unless an unchanged list index cleared it above.
        return retValue;
    }

    /**
     * Builds the page and wires it up. The steps depend on order: the layout must be inflated
     * before any findPreference call, because preferences missing from the layout come back null
     * and are then skipped.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Loads the preference tree from the resource. All findPreference lookups below depend on
        // this having run first.
        setPreferencesFromResource(R.xml.preferences_advanced_sysbars, rootKey);
        SettingsActivity.setDrawerState(false);

        //Scroll to Preference Paragraph Key if exists
        if ((SettingsActivity.scrollParagraph != null) && (!SettingsActivity.scrollParagraph.isEmpty()))
            scrollToPreference(SettingsActivity.scrollParagraph);

        // One lambda serves every preference on the page, so adding a new preference needs a
        // matching key branch in applyPreferenceChange.
        Preference.OnPreferenceChangeListener mPreferenceChangeListener = (preference, newValue) -> applyPreferenceChange(preference, newValue);
        // getActivity returns null when the fragment is not attached. In that case no listener is
        // attached and no value is synced.
        FragmentActivity mainActivity = getActivity();

        if (mainActivity != null) {
            //systemtopbarwhen
            ListPreference flag_uselight_systemtopbar_white = findPreference("flag_uselight_systemtopbar_white");

            if (flag_uselight_systemtopbar_white != null) {
                flag_uselight_systemtopbar_white.setOnPreferenceChangeListener(mPreferenceChangeListener);
                // ListPreference.setValue does not call the change listener, so this displays the
                // mode stored through AppUtils without triggering applyPreferenceChange or
                // applySystemBars.
                flag_uselight_systemtopbar_white.setValue(String.valueOf(AppUtils.getLightStatusBarMode(mainActivity)));
            }

            //systemnavbarwhen
            ListPreference flag_uselight_systemnavbar_white = findPreference("flag_uselight_systemnavbar_white");

            if (flag_uselight_systemnavbar_white != null) {
                flag_uselight_systemnavbar_white.setOnPreferenceChangeListener(mPreferenceChangeListener);
                flag_uselight_systemnavbar_white.setValue(String.valueOf(AppUtils.getLightNavigationBarMode(mainActivity)));
            }

            //edgetoedge_nightoff
            SwitchPreferenceCompat edgetoedge_nightoff = findPreference(mainActivity.getString(R.string.flag_edgetoedge_nightoff));

            // The listener is attached whether the switch is shown or hidden.
            if (edgetoedge_nightoff != null) {
                edgetoedge_nightoff.setOnPreferenceChangeListener(mPreferenceChangeListener);

                // Shown when edge-to-edge is not required and hidden when it is. The same rule
                // applies to all four edge-to-edge switches.
                if (!AppUtils.isEdgeToEdgeRequired(mainActivity)) {
                    edgetoedge_nightoff.setVisible(true);
                    edgetoedge_nightoff.setOnPreferenceChangeListener(mPreferenceChangeListener);
                } else
                    edgetoedge_nightoff.setVisible(false);
            }

            //edgetoedge_nightoff_systemnavbar
            SwitchPreferenceCompat edgetoedge_nightoff_systemnavbar = findPreference(mainActivity.getString(R.string.flag_edgetoedge_nightoff_systemnavbar_white));

            if (edgetoedge_nightoff_systemnavbar != null) {
                edgetoedge_nightoff_systemnavbar.setOnPreferenceChangeListener(mPreferenceChangeListener);

                if (!AppUtils.isEdgeToEdgeRequired(mainActivity)) {
                    edgetoedge_nightoff_systemnavbar.setVisible(true);
                    edgetoedge_nightoff_systemnavbar.setOnPreferenceChangeListener(mPreferenceChangeListener);
                } else
                    edgetoedge_nightoff_systemnavbar.setVisible(false);
            }

            //overlay_custom_statusbar
            PreferenceColorPicker customstatusbarcolor = findPreference(mainActivity.getString(R.string.opt_statusbar_background_custom_color_white));

            // The color pickers get only the listener. No value is pushed in here, so each shows
            // whatever it has persisted under its own key.
            if (customstatusbarcolor != null) {
                customstatusbarcolor.setOnPreferenceChangeListener(mPreferenceChangeListener);
            }

            //overlay_custom_navigationbar
            PreferenceColorPicker customnavigationbarcolor = findPreference(mainActivity.getString(R.string.opt_navigationbar_background_custom_color_white));

            if (customnavigationbarcolor != null) {
                customnavigationbarcolor.setOnPreferenceChangeListener(mPreferenceChangeListener);
            }

            //systemtopbarwhen
            ListPreference flag_uselight_systemtopbar_dark = findPreference("flag_uselight_systemtopbar_dark");

            if (flag_uselight_systemtopbar_dark != null) {
                flag_uselight_systemtopbar_dark.setOnPreferenceChangeListener(mPreferenceChangeListener);
                // Dark lists are synced from the Dark getters, the same way the light lists are
                // synced above.
                flag_uselight_systemtopbar_dark.setValue(String.valueOf(AppUtils.getDarkStatusBarMode(mainActivity)));
            }

            //systemnavbarwhen
            ListPreference flag_uselight_systemnavbar_dark = findPreference("flag_uselight_systemnavbar_dark");

            if (flag_uselight_systemnavbar_dark != null) {
                flag_uselight_systemnavbar_dark.setOnPreferenceChangeListener(mPreferenceChangeListener);
                flag_uselight_systemnavbar_dark.setValue(String.valueOf(AppUtils.getDarkNavigationBarMode(mainActivity)));
            }

            //edgetoedge_nightoff_dark
            SwitchPreferenceCompat edgetoedge_nightoff_dark = findPreference(mainActivity.getString(R.string.flag_edgetoedge_nightoff_dark));

            if (edgetoedge_nightoff_dark != null) {
                edgetoedge_nightoff_dark.setOnPreferenceChangeListener(mPreferenceChangeListener);

                // isEdgeToEdgeRequired is queried separately for each switch, so all four use the
                // same visibility rule.
                if (!AppUtils.isEdgeToEdgeRequired(mainActivity)) {
                    edgetoedge_nightoff_dark.setVisible(true);
                    edgetoedge_nightoff_dark.setOnPreferenceChangeListener(mPreferenceChangeListener);
                } else
                    edgetoedge_nightoff_dark.setVisible(false);
            }

            //edgetoedge_nightoff_systemnavbar_dark
            SwitchPreferenceCompat edgetoedge_nightoff_systemnavbar_dark = findPreference(mainActivity.getString(R.string.flag_edgetoedge_nightoff_systemnavbar_dark));

            if (edgetoedge_nightoff_systemnavbar_dark != null) {
                edgetoedge_nightoff_systemnavbar_dark.setOnPreferenceChangeListener(mPreferenceChangeListener);

                if (!AppUtils.isEdgeToEdgeRequired(mainActivity)) {
                    edgetoedge_nightoff_systemnavbar_dark.setVisible(true);
                    edgetoedge_nightoff_systemnavbar_dark.setOnPreferenceChangeListener(mPreferenceChangeListener);
                } else
                    edgetoedge_nightoff_systemnavbar_dark.setVisible(false);
            }

            //overlay_custom_statusbar
            PreferenceColorPicker customstatusbarcolor_dark = findPreference(mainActivity.getString(R.string.opt_statusbar_background_custom_color_dark));

            if (customstatusbarcolor_dark != null) {
                customstatusbarcolor_dark.setOnPreferenceChangeListener(mPreferenceChangeListener);
            }

            //overlay_custom_navigationbar
            PreferenceColorPicker customnavigationbarcolor_dark = findPreference(mainActivity.getString(R.string.opt_navigationbar_background_custom_color_dark));

            if (customnavigationbarcolor_dark != null) {
                customnavigationbarcolor_dark.setOnPreferenceChangeListener(mPreferenceChangeListener);
            }

            //systemtopbarforcestrictmode
            ListPreference flag_enforcecontrast_systemtopbar_white = findPreference("flag_enforcecontrast_systemtopbar_white");
            ListPreference flag_enforcecontrast_systemtopbar_dark = findPreference("flag_enforcecontrast_systemtopbar_dark");
            //systemnavbarforcestrictmode
            ListPreference flag_enforcecontrast_systemnavbar_white = findPreference("flag_enforcecontrast_systemnavbar_white");
            ListPreference flag_enforcecontrast_systemnavbar_dark = findPreference("flag_enforcecontrast_systemnavbar_dark");

            // The four contrast lists are handled as a group. If any one of them is missing from
            // the layout, none of the four gets the listener or a synced value.
            if ((flag_enforcecontrast_systemtopbar_white != null) && (flag_enforcecontrast_systemnavbar_white != null) && (flag_enforcecontrast_systemtopbar_dark != null) && (flag_enforcecontrast_systemnavbar_dark != null)) {
                flag_enforcecontrast_systemtopbar_white.setOnPreferenceChangeListener(mPreferenceChangeListener);
                flag_enforcecontrast_systemtopbar_dark.setOnPreferenceChangeListener(mPreferenceChangeListener);
                flag_enforcecontrast_systemnavbar_white.setOnPreferenceChangeListener(mPreferenceChangeListener);
                flag_enforcecontrast_systemnavbar_dark.setOnPreferenceChangeListener(mPreferenceChangeListener);

                //Set Preferences state based on actual values
                flag_enforcecontrast_systemtopbar_white.setValue(String.valueOf(AppUtils.getLightStatusContrastMode(mainActivity)));
                // Each contrast list shows its stored mode as a string. A later selection is
                // compared by entry index in applyPreferenceChange.
                flag_enforcecontrast_systemtopbar_dark.setValue(String.valueOf(AppUtils.getDarkStatusContrastMode(mainActivity)));
                flag_enforcecontrast_systemnavbar_white.setValue(String.valueOf(AppUtils.getLightNavContrastMode(mainActivity)));
                flag_enforcecontrast_systemnavbar_dark.setValue(String.valueOf(AppUtils.getDarkNavContrastMode(mainActivity)));
            }
        }
    }

    @Override
    public void onDestroy() {
        // Only logs after the framework teardown; this fragment holds no state of its own to
        // release.
        super.onDestroy();
        MyDebug.Log_d("___FragmentWidget___", "onDestroy");
    }

    @Override
    public void onResume() {
        super.onResume();
        MyDebug.Log_d("___FragmentWidget___", "onResume");
        // Set on every resume, not only at creation, so the stored page number is updated again
        // whenever this page returns to the foreground.
        SettingsActivity.currentFragment = 2;
    }
}

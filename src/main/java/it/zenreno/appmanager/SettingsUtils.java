/*
 * Stores the app's user settings in the default SharedPreferences file and applies the
 * theme-related ones to activities. Each getter reads one key and resolves an absent key to a
 * fixed or resource default; the numeric getters also clamp or reset stored values that fall
 * outside a range. Most setters write one key with apply() and no range check, so the getters are
 * where the ranges are enforced. The theme helpers turn the stored theme index into a style, can
 * hide the system bars, and overlay dynamic colours. Export passes every getter's value to an
 * XmlSerializer, while import reads each key from a DOM Document with the current value as
 * fallback, stores the result through the setters and then recreates the activities.
 */
package it.zenreno.appmanager;

import com.google.android.material.color.DynamicColors;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.view.View;
import android.view.Window;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import app.util.AppUtils;

import org.w3c.dom.Document;
import org.xmlpull.v1.XmlSerializer;

/**
 * All members are static and work on the same default preferences file. Every call opens that file
 * through PreferenceManager instead of keeping values in fields, so a value written by one method
 * is seen by the next getter without any extra step in this class.
 */
public final class SettingsUtils {

	/**
	 * Positions in the scrollbar type list. getPreferenceMainWindowScrollbarType accepts a stored
	 * value only when it lies between 0 and the length of pref_MainWindId_ScrollBarTypeList minus
	 * one, and it falls back to SCROLLBAR_TYPE_HANDLE_BUBBLE otherwise.
	 */
	public static final int SCROLLBAR_TYPE_HANDLE_BUBBLE = 0;
	public static final int SCROLLBAR_TYPE_HANDLE_NOBUBBLE = 1;
	public static final int SCROLLBAR_TYPE_NOHANDLE = 2;
	public static final int SCROLLBAR_TYPE_NOSCROLLBAR = 3;

	/**
	 * Positions in pref_MainWindId_ScrollBarOnScrollingList, as checked by
	 * getPreferenceMainWindowOnScrolling. That method's own fallback is 0, not either of these
	 * constants.
	 */
	public static final int SCROLLBAR_ONSCROLLING_FASTSCROLL = 1;
	public static final int SCROLLBAR_ONSCROLLING_ALWAYS = 2;

	/**
	 * The constructor is private and throws, so the class cannot be instantiated even through
	 * reflection. It only serves as a namespace for the static helpers.
	 */
	private SettingsUtils() {
		throw new RuntimeException("Utility Class");
	}

	/**
	 * Removes every key in the default preferences file, not only the keys named in this class.
	 * That includes the AppUtils-related keys that the import writes into the same file, such as
	 * alternate layout, system bars and style index. Afterwards every getter returns its default,
	 * and for the theme getPreferenceTheme yields 2 because neither the current key nor the old
	 * key exists. apply() clears the in-memory copy at once and writes to disk in the background.
	 * Open activities keep their current look until something such as settingsRestartAfterReset
	 * recreates them.
	 */
	public static void ResetAllOptions (final Context context) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.clear();
		editor.apply();
	}

	/**
	 * Applies the stored theme with the normal menu styles. Like all theme calls, it only affects
	 * views inflated after it runs, so callers must invoke it before the activity sets its content
	 * view.
	 */
	public static void SetActivityTheme(final Activity activity) {
		SetBaseActivityTheme(activity, false);
	}

	/**
	 * Same as SetActivityTheme but picks the *_compactmenus variant of each style. The theme
	 * index, full-screen handling and dynamic colours are identical.
	 */
	public static void SetActivityThemeCompactMenus(final Activity activity) {
		SetBaseActivityTheme(activity, true);
	}

	/**
	 * Shared body of both public theme setters: map the index to a style, optionally hide the
	 * system bars, then overlay dynamic colours. A null activity makes the whole method a no-op,
	 * including the dynamic colour step.
	 */
	private static void SetBaseActivityTheme(final Activity activity, boolean setCompactTheme) {
		if (activity != null) {
			int theme_noActionBar;

			theme_noActionBar = getPreferenceTheme(activity);
			// getPreferenceTheme only returns 0 to 4, so every call reaches one of the cases below
			// and no default branch is needed. For example, on a fresh install with neither the
			// current nor the old theme key stored, the index is 2 and the DayNight style is used.
			switch (theme_noActionBar) {
				case 0:
					if (setCompactTheme) {
						activity.setTheme(R.style.AppTheme_Light_NoActionBar_compactmenus);
					} else {
						activity.setTheme(R.style.AppTheme_Light_NoActionBar);
					}
					break;
				case 1:
					if (setCompactTheme) {
						activity.setTheme(R.style.AppTheme_Dark_NoActionBar_compactmenus);
					} else {
						activity.setTheme(R.style.AppTheme_Dark_NoActionBar);
					}
					break;
				case 2:
					if (setCompactTheme) {
						activity.setTheme(R.style.AppTheme_DayNight_NoActionBar_compactmenus);
					} else {
						activity.setTheme(R.style.AppTheme_DayNight_NoActionBar);
					}
					break;
				case 3:
					if (setCompactTheme) {
						activity.setTheme(R.style.AppTheme_Black_NoActionBar_compactmenus);
					} else {
						activity.setTheme(R.style.AppTheme_Black_NoActionBar);
					}
					break;
				case 4:
					if (setCompactTheme) {
						activity.setTheme(R.style.AppTheme_AmoledBlack_NoActionBar_compactmenus);
					} else {
						activity.setTheme(R.style.AppTheme_AmoledBlack_NoActionBar);
					}
					break;
			}

			// Runs after setTheme and before setDynamicColors. The getDecorView call below creates
			// the decor view, and setDynamicColors later uses peekDecorView, which only finds a
			// decor view that already exists. So with full screen on, the decor view's theme also
			// gets the colour overlay. When the preference is off, this block does nothing and
			// does not bring back bars hidden earlier.
			if (getPreferenceUseFullScreenMode(activity)) {

				final Window activityWindow = activity.getWindow();
				// getDecorView creates the decor view if it does not exist yet, so the controller
				// below always gets a non-null view.
				final View activityRootDecorView = activity.getWindow().getDecorView();

				// WindowCompat picks the insets controller that fits the API level.
				WindowInsetsControllerCompat windowInsetsController = WindowCompat.getInsetsController(activityWindow, activityRootDecorView);
				//Hide the system bars; they show again transiently on a swipe from the edge.
				windowInsetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
				// systemBars() covers both the status bar and the navigation bar, so both are
				// hidden together.
				windowInsetsController.hide(WindowInsetsCompat.Type.systemBars());
			}

            // Called last so that the overlay, applied with force=true, replaces the colour
            // attributes set by the style chosen above instead of being overwritten by it.
            SettingsUtils.setDynamicColors(activity);
		}
	}

	/**
	 * Stores the index without checking it. An out-of-range value such as 7 is kept as written,
	 * and getPreferenceTheme later reads it back as 2. The current activity keeps its theme until
	 * one of the theme setters runs again, for example after a recreate.
	 */
	public static void SetPreferenceTheme(final Activity activity, int theme) {
		if (activity != null) {
			//Write into sharedpreference
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
			// Writes under the current theme key only. The old light-theme boolean key is left in
			// place, but getPreferenceTheme consults it only while this key is absent, so once
			// this write lands the old key no longer has any effect.
			editor.putInt(activity.getString(R.string.PREF_THEME_SETTING_KEY), theme);
			editor.apply();
		}
	}

	/**
	 * Uses the same index mapping as SetBaseActivityTheme but with the *_Transparent styles. It
	 * applies no compact-menu variant, no full-screen handling and no dynamic colour overlay. A
	 * null activity is ignored.
	 */
	public static void SetTransparentTheme(final Activity activity) {
		if (activity != null) {
			int theme_noActionBar;

			theme_noActionBar = getPreferenceTheme(activity);
			switch (theme_noActionBar) {
				case 0:
					activity.setTheme(R.style.AppTheme_Light_Transparent);
					break;
				case 1:
					activity.setTheme(R.style.AppTheme_Dark_Transparent);
					break;
				case 2:
					activity.setTheme(R.style.AppTheme_DayNight_Transparent);
					break;
				case 3:
					activity.setTheme(R.style.AppTheme_Black_Transparent);
					break;
				case 4:
					activity.setTheme(R.style.AppTheme_AmoledBlack_Transparent);
					break;
			}
		}
	}

	/**
	 * Returns false when the key is absent, like the other boolean getters that have a literal
	 * false default. No exception handling surrounds the read, so a value of another type stored
	 * under this key reaches the caller as the ClassCastException SharedPreferences throws.
	 */
	public static boolean getPreferenceAutoRefreshMainWindow(final Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.PREF_AUTOREFREFRESH_MAIN_WINDOW),
				false);
	}

	/**
	 * Returns the stored index into the update check period list, or 0. The result is 0 for a null
	 * context, for non-premium builds below Lollipop whatever is stored, for an absent key, for an
	 * index outside the list, and for any exception during the read.
	 */
	public static int getPreferenceCheckUpdatePeriod(final Context context) {
		int defaultResult = 0;
		int result = defaultResult;
		int maxval;
		int val;
		// This gate also affects settingsWritetoXmlFile, which exports through this getter. On a
		// non-premium build below Lollipop the exported period is always 0, even if another value
		// is stored.
		if (context == null || ( ! Utils.isPremiumVariant() && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)) {
			return defaultResult;
        }

		try {
			// The valid range comes from the length of the string array resource, so adding or
			// removing entries there changes which stored indexes survive. With a four-entry list,
			// maxval is 3: a stored 3 is returned, while a stored 4 or -1 falls through to 0.
			final String[] typesArray = context.getResources().getStringArray(R.array.pref_AutomaticUpdatesCheckinPeriodList);
			maxval = typesArray.length - 1;
			final SharedPreferences prefsPrivate = PreferenceManager.getDefaultSharedPreferences(context);
			val = prefsPrivate.getInt(context.getString(R.string.PREF_UPDATES_CHECK_INTERVAL), defaultResult);
			if (val >= 0 && val <= maxval) {
				return val;
			}
		} catch (Exception e) {
			// Exceptions are logged and swallowed, so a missing array resource or a stored value
			// of another type gives 0 instead of failing the caller.
			MyDebug.Log_d("___getPreferenceCheckUpdatePeriod___", e.toString());
		}
		return defaultResult;
	}

	/**
	 * Plain boolean read with false as the absent-key default. Its setter only accepts an
	 * Activity, while this getter accepts any Context.
	 */
	public static boolean getPreferenceCheckUpdateUseAllNetworks(final Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.PREF_UPDATES_CHECK_ALLNETWORK_SETTING_KEY), false);
	}

	public static boolean getPreferenceExpandOnlyOneItemWindow(final Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.PREF_EXPANDONLYONEITEMWINDOW),
				false);
	}

	/**
	 * Read with a false default. The value is exported and imported under the same key by the XML
	 * methods below.
	 */
	public static boolean getPreferenceForceImmediateUpdate(final Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.PREF_UPDATES_FORCE_IMMEDIATE_SETTING_KEY), false);
	}

	/**
	 * Default false. The setter takes an Activity and ignores null, so a service context can read
	 * this flag but cannot write it through this class.
	 */
	public static boolean getPreferenceHideToolbarScrolling(final Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.PREF_HIDETOOLBAR_SETTING_KEY), false);
	}

	/**
	 * The absent-key default comes from a boolean resource instead of a literal, so it can differ
	 * between resource configurations. The export writes the resolved value, so an exported file
	 * always carries an explicit value even if the user never changed it.
	 */
	public static boolean getPreferenceMainWindowClearButtonCloseBar(final Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.PREF_MAINWINDOW_CLEARBUTTULTINSEARCHBAR_KEY),
				context.getResources().getBoolean(R.bool.PREF_MAINWINDOW_CLEARBUTTULTINSEARCHBAR_defValue));
	}

	public static boolean getPreferenceMainWindowDisableHeaderBarScroll(final Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.PREF_MAINWINDOW_DISABLEHEADERBARSCROLL_KEY),
				false);
	}

	public static boolean getPreferenceMainWindowGetInstallerPackages(final Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.PREF_GETINSTALLERPACKAGES),
				false);
	}

	/**
	 * Clamps the stored value into a range whose bounds come from integer resources. When the key
	 * is absent, the resource default is used and then clamped as well. With bounds 2 and 8, for
	 * example, a stored 1 becomes 2 and a stored 9 becomes 8, rather than going back to the
	 * default.
	 */
	public static int getPreferenceMainWindowListScrollbarSeparator(final Context context) {

		int defValue = context.getResources().getInteger(R.integer.PREF_MAINWINDOW_SCROLLBARSEPARATOR_DEFVALUE);

		int minValue = context.getResources().getInteger(R.integer.PREF_MAINWINDOW_SCROLLBARSEPARATOR_MIN_DEFVALUE);
		int maxValue = context.getResources().getInteger(R.integer.PREF_MAINWINDOW_SCROLLBARSEPARATOR_MAX_DEFVALUE);

		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		int val = prefs.getInt(context.getString(R.string.PREF_MAINWINDOW_SCROLLBARSEPARATOR_KEY), defValue);
		// Clamping, not resetting: an out-of-range value is pulled to the nearest bound. The
		// progress bar height and decimal digit getters below reset to a fixed default instead, so
		// the two groups behave differently for the same kind of bad input.
		if (val < minValue) {
			val = minValue;
		} else if (val > maxValue) {
			val = maxValue;
		}
		return val;
	}

	/**
	 * Same clamp-to-resource-bounds pattern as the separator getter, but with its own default,
	 * minimum and maximum resources. Its setter stores the raw value, so the clamp here is the
	 * only range check.
	 */
	public static int getPreferenceMainWindowListScrollbarSize(final Context context) {

		int defValue = context.getResources().getInteger(R.integer.PREF_MAINWINDOW_SCROLLBARSIZE_DEFVALUE);

		int minValue = context.getResources().getInteger(R.integer.PREF_MAINWINDOW_SCROLLBARSIZE_MIN_DEFVALUE);
		int maxValue = context.getResources().getInteger(R.integer.PREF_MAINWINDOW_SCROLLBARSIZE_MAX_DEFVALUE);

		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		int val = prefs.getInt(context.getString(R.string.PREF_MAINWINDOW_SCROLLBARSIZE_KEY), defValue);
		if (val < minValue) {
			val = minValue;
		} else if (val > maxValue) {
			val = maxValue;
		}
		return val;
	}

	/**
	 * Clamps the compact-view row limit to its resource bounds. Because the setter does not check
	 * ranges, a value imported from XML is stored as given and only corrected here when read.
	 */
	public static int getPreferenceMainWindowMaxRowsInCompactView(final Context context) {

		int defValue = context.getResources().getInteger(R.integer.PREF_MAINWINDOW_MAXROWINCOMPACTVIEW_DEFVALUE);

		int minValue = context.getResources().getInteger(R.integer.PREF_MAINWINDOW_MAXROWINCOMPACTVIEW_MIN_DEFVALUE);
		int maxValue = context.getResources().getInteger(R.integer.PREF_MAINWINDOW_MAXROWINCOMPACTVIEW_MAX_DEFVALUE);

		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		int val = prefs.getInt(context.getString(R.string.PREF_MAINWINDOW_MAXROWINCOMPACTVIEW_KEY), defValue);
		if (val < minValue) {
			val = minValue;
		} else if (val > maxValue) {
			val = maxValue;
		}
		return val;
	}

	public static boolean getPreferenceMainWindowMoreInfoAdditionalData(final Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.PREF_MAINWINDOW_MOREINFO_ADDITIONALDATA_KEY), false);
	}

	/**
	 * Returns an index into the on-scrolling list. A value below 0 or above the last index resets
	 * to 0, and so does a read that throws. The list length is read before the preference, so a
	 * missing array resource throws out of this method instead of reaching the catch.
	 */
	public static int getPreferenceMainWindowOnScrolling(final Context context) {
		int defaultVal = 0;
		int maxval;
		String[] typesArray;
		typesArray = context.getResources().getStringArray(R.array.pref_MainWindId_ScrollBarOnScrollingList);
		maxval = typesArray.length - 1;
		int val = defaultVal;
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		try {
			// getInt throws ClassCastException when the key holds a value of another type; the
			// catch keeps the default 0 in that case.
			val = prefs.getInt(context.getString(R.string.PREF_MAINWINDOW_SCROLLBAR_ONSCROLLING_KEY), defaultVal);
		} catch (Exception ex) {
			MyDebug.printStackTrace(ex);

		}
		if (val < 0 || val > maxval) {
			val = defaultVal;
		}
		return val;
	}

	/**
	 * Valid heights are 1 to 10 and the fallback is 5, for both an absent key and an out-of-range
	 * value. For example, a stored 0 or 11 returns 5, and a stored 10 is returned as is.
	 */
	public static int getPreferenceMainWindowProgressBarHeight(final Context context) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		int val = prefs.getInt(context.getString(R.string.PREF_MAINWINDOW_PROGRESSBAR_HEIGHT_KEY), 5);
		if (val < 1 || val > 10) {
			val = 5;
		}
		return val;
	}

	/**
	 * Returns an index into the scrollbar type list. An absent key yields the value of the integer
	 * resource, but an out-of-range stored value, or an out-of-range resource default, becomes
	 * SCROLLBAR_TYPE_HANDLE_BUBBLE, which is 0.
	 */
	public static int getPreferenceMainWindowScrollbarType(final Context context) {
		int maxval;
		String[] typesArray;
		int defaultVal;
		typesArray = context.getResources().getStringArray(R.array.pref_MainWindId_ScrollBarTypeList);
		maxval = typesArray.length - 1;
		// val and defaultVal both start at 0. If reading the resource or the preference throws,
		// val stays 0 and passes the range check below.
		int val = defaultVal = SCROLLBAR_TYPE_HANDLE_BUBBLE;
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		try {
			// The resource default is read inside the try, so a missing integer resource is caught
			// like a type mismatch and leaves val at 0.
			int value = context.getResources().getInteger(R.integer.PREF_MAINWINDOW_SCROLLBARTYPE_DEFVALUE);
			val = prefs.getInt(context.getString(R.string.PREF_MAINWINDOW_SCROLLBARTYPE_KEY), value);
		} catch (Exception ex) {
			MyDebug.printStackTrace(ex);

		}
		// The upper bound is the string array length minus one. With the four constants above and
		// a four-entry array, values 0 to 3 pass and 4 resets to 0.
		if (val < 0 || val > maxval) {
			val = defaultVal;
		}
		return val;
	}

	/**
	 * Default taken from a boolean resource, like the other side-panel setting below, so the
	 * absent-key result can vary by resource configuration.
	 */
	public static boolean getPreferenceMainWindowSidePanelOneTouch(final Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.PREF_MAINWINDOW_ONECLICKSIDEPANEL_KEY),
				context.getResources().getBoolean(R.bool.PREF_MAINWINDOW_ONECLICKSIDEPANEL_defValue));
	}

	public static boolean getPreferenceMainWindowSidePanelOpenLeft(final Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.PREF_MAINWINDOW_OPENSIDEPANELFROMLEFT_KEY),
				context.getResources().getBoolean(R.bool.PREF_MAINWINDOW_OPENSIDEPANELFROMLEFT_defValue));
	}

	/**
	 * Clamps the stored opacity into its resource range. For example, with bounds 0 and 100, a
	 * stored 120 returns 100 and a stored -5 returns 0; the absent-key default is clamped the same
	 * way.
	 */
	public static int getPreferenceMainWindowStatusBarOpacity(final Context context) {

		int defValue = context.getResources().getInteger(R.integer.PREF_MAINWINDOW_STATUSBAROPACITY_DEFVALUE);

		int minValue = context.getResources().getInteger(R.integer.PREF_MAINWINDOW_STATUSBAROPACITY_MIN_DEFVALUE);
		int maxValue = context.getResources().getInteger(R.integer.PREF_MAINWINDOW_STATUSBAROPACITY_MAX_DEFVALUE);

		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		int val = prefs.getInt(context.getString(R.string.PREF_MAINWINDOW_STATUSBAROPACITY_KEY), defValue);
		if (val < minValue) {
			val = minValue;
		} else if (val > maxValue) {
			val = maxValue;
		}
		return val;
	}

	/**
	 * Digits must be 1 to 5, and anything else, including an absent key, yields 1. For example, a
	 * stored 0 or 6 returns 1 and a stored 3 returns 3.
	 */
	public static int getPreferenceMainWindowStorageSizeDecimalDigits(final Context context) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		int val = prefs.getInt(context.getString(R.string.PREF_MAINWINDOW_STORAGESIZE_DECIMALDIGITS_KEY), 1);
		if (val < 1 || val > 5) {
			val = 1;
		}
		return val;
	}

	/**
	 * Returns the stored swipe action string, or the INTENT_NONE string resource when the key is
	 * absent or the read throws. The value is not checked against any list of known actions.
	 */
	public static String getPreferenceMainWindowSwipeLeftFunction(final Context context) {
		String defaultVal = context.getString(R.string.INTENT_NONE);
		String val = defaultVal;
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		try {
			val = prefs.getString(context.getString(R.string.PREF_MAINWINDOW_SWIPELEFT_KEY), defaultVal);
		} catch (Exception ex) {
			MyDebug.printStackTrace(ex);
		}
		return val;
	}

	/**
	 * Mirrors the left-swipe getter under its own key. The two are independent, so both directions
	 * can hold the same action.
	 */
	public static String getPreferenceMainWindowSwipeRightFunction(final Context context) {
		String defaultVal = context.getString(R.string.INTENT_NONE);
		String val = defaultVal;
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		try {
			val = prefs.getString(context.getString(R.string.PREF_MAINWINDOW_SWIPERIGHT_KEY), defaultVal);
		} catch (Exception ex) {
			MyDebug.printStackTrace(ex);
		}
		return val;
	}

	/**
	 * The absent-key default comes from a boolean resource, like the other search-bar options that
	 * use resource defaults.
	 */
	public static boolean getPreferenceMainWindowUseAdvancedSearchBar(final Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.PREF_MAINWINDOW_USEADVANCEDSEARCHBAR_KEY),
				context.getResources().getBoolean(R.bool.PREF_MAINWINDOW_USEADVANCEDSEARCHBAR_defVal));
	}

	public static boolean getPreferenceMainWindowUsePopupmenu(final Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.PREF_MAINWINDOW_USEPOPUPMENUFORSORT),
				false);
	}

	public static boolean getPreferenceMainWindowUseToolbarSidePanel(final Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.PREF_MAINWINDOW_USETOOLBARSIDEPANEL_KEY),
				context.getResources().getBoolean(R.bool.PREF_MAINWINDOW_USETOOLBARSIDEPANEL_defValue));
	}

	/**
	 * Plain read with a false default. The related VoicePerformSearch setting is stored
	 * separately, and nothing here makes one depend on the other.
	 */
	public static boolean getPreferenceMainWindowUseVoiceSearch(final Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.PREF_MAINWINDOW_USEVOICESEARCHSEARCHBAR_KEY),
				false);
	}

	public static boolean getPreferenceMainWindowVoicePerformSearch(final Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.PREF_MAINWINDOW_VOICEPERFORMSEARCH_KEY),
				false);
	}

	/**
	 * Plain read with a false default. Its setter accepts only an Activity and ignores null.
	 */
	public static boolean getPreferenceShowBadgesNavigationBar(final Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.PREF_SHOWBADGESNAVIGATIONBAR_SETTING_KEY), false);
	}

	public static boolean getPreferenceShowWindowAfterInstallation(final Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.PREF_SHOW_WINDOW_AFTER_INSTALLATION_KEY), false);
	}

	/**
	 * Returns the theme index, always 0..4. -1 marks a missing key because it is outside the valid
	 * range. When the key is missing, the old boolean key decides: true (light) gives 0 and false gives 1.
	 * With neither key stored, or with a stored value outside 0..4, the result is 2.
	 */
	public static int getPreferenceTheme(final Context context) {

		int theme = 0;
		boolean olusettingvalue;
		boolean olusettingvalueExist;
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		theme = prefs.getInt(context.getString(R.string.PREF_THEME_SETTING_KEY), -1);
		if (theme == -1) {
			//The setting value is not stored yet: fall back to the old setting key, else to the default value
			olusettingvalueExist = prefs.contains(context.getString(R.string.PREF_LIGHTTHEME_SETTING_KEY_OLD));
			// Logs on every call that finds the current key absent, which on a fresh install means
			// every theme lookup until SetPreferenceTheme stores a value.
			MyDebug.Log_d("___OLD KEY___", String.valueOf(olusettingvalueExist));
			if (olusettingvalueExist) {
				// The true default is not used here because contains() has just confirmed the key
				// exists. Only a non-boolean value under the old key would throw at this point.
				olusettingvalue = prefs.getBoolean(context.getString(R.string.PREF_LIGHTTHEME_SETTING_KEY_OLD), true);
				if (olusettingvalue) {
					return 0;
				} else {
					return 1;
				}
			} else {
				return 2;
			}
		} else {

			// The stored value is returned only inside 0 to 4, the range the theme switch
			// statements above handle.
			if (theme >= 0 && theme <= 4) {
				return theme;
			}

			return 2;

		}

	}

	/**
	 * Read with a false default. The import forces it to false when DynamicColors reports the
	 * feature unavailable, so a true value only comes from a device where it was available at
	 * import time or from a direct setter call.
	 */
	public static boolean getPreferenceThemeDynamicColors(final Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.PREF_USE_DYNAMIC_COLORS_KEY), false);
	}

	/**
	 * Read by SetBaseActivityTheme on every theme application, so a change takes effect the next
	 * time an activity sets its theme.
	 */
	public static boolean getPreferenceUseFullScreenMode(final Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.PREF_USE_FULLSCREEN_MODE_KEY),
				false);
	}

	/**
	 * Overlays the dynamic-colour theme when the preference is on and DynamicColors reports
	 * it available. Otherwise nothing is changed. The style goes on with force=true so its
	 * attributes replace those of the theme already set.
	 */
	public static void setDynamicColors(Activity contextStyleWrapper) {
        // A null activity returns before the preference is read, so callers can pass a possibly
        // null activity without checking it first.
        if (contextStyleWrapper == null) return;
        if (SettingsUtils.getPreferenceThemeDynamicColors(contextStyleWrapper)) {
            if (DynamicColors.isDynamicColorAvailable()) {

                // Resolves dynamicColorThemeOverlay against the activity's current theme, so the
                // overlay that is used depends on the style set just before. If the attribute is
                // not defined, getResourceId returns the fallback 0.
                TypedArray a = contextStyleWrapper.obtainStyledAttributes(new int[]{R.attr.dynamicColorThemeOverlay});
                int theme = a.getResourceId(0, 0);
                // The TypedArray is recycled as soon as the id is read, since it must not be used
                // after recycle and only the int is needed afterwards.
                a.recycle();
                contextStyleWrapper.getTheme().applyStyle(theme, true);

                Window window = contextStyleWrapper.getWindow();
                Resources.Theme appTheme = null;
                if (window != null) {
                    // peekDecorView returns null until the decor view exists, and unlike
                    // getDecorView it never creates one. So the second overlay only happens when
                    // something such as the full-screen block has already built the decor view.
                    View decorView = window.peekDecorView();
                    if (decorView != null) {
                        Context context = decorView.getContext();
                        if (context != null) {
                            appTheme = context.getTheme();
                        }
                    }
                }

                // The same style is applied to the decor view context's theme. If that context is
                // the activity itself, this repeats the first applyStyle with the same result.
                if (appTheme != null) {
                    appTheme.applyStyle(theme, true);
                }
            }
        }
	}

	/**
	 * Writes the flag with apply(), so the in-memory value is updated at once and the disk write
	 * happens later. Like the other Context setters without a null check, a null context fails
	 * here.
	 */
	public static void setPreferenceAutoRefreshMainWindow(final Context context, final boolean val) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putBoolean(context.getString(R.string.PREF_AUTOREFREFRESH_MAIN_WINDOW), val);
		editor.apply();
	}

	/**
	 * Unlike most setters, this one checks the index against the same array as the getter and
	 * stores 0 instead of an out-of-range value. A null context returns before anything is
	 * written.
	 */
	public static void setPreferenceCheckUpdatePeriod(final Context context, final int value) {
		if (context == null) {
			return;
        }

		int maxval;
		String[] typesArray;
		try {
			typesArray = context.getResources().getStringArray(R.array.pref_AutomaticUpdatesCheckinPeriodList);
			maxval = typesArray.length - 1;
			int val = value;
			// For example, with a four-entry list, a value of 4 is stored as 0, while 3 is stored
			// unchanged.
			if (val < 0 || val > maxval) {
				val = 0;
			}
			//Write into sharedpreference
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
			editor.putInt(context.getString(R.string.PREF_UPDATES_CHECK_INTERVAL), val);
			editor.apply();
		} catch (Exception e) {
			// Any failure, such as a missing array resource, is logged and nothing is written, so
			// the previous period stays in effect.
			MyDebug.Log_d("___setPreferenceCheckUpdatePeriod___", e.toString());
		}
	}

	/**
	 * This setter and the other Activity-typed setters take an Activity and do nothing for null.
	 * The import passes its FragmentActivity here, which satisfies the parameter type.
	 */
	public static void setPreferenceCheckUpdateUseAllNetworks(final Activity activity, final boolean value) {
		if (activity != null) {
			//Write into sharedpreference
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
			editor.putBoolean(activity.getString(R.string.PREF_UPDATES_CHECK_ALLNETWORK_SETTING_KEY), value);
			editor.apply();
		}
	}

	public static void setPreferenceExpandOnlyOneItemWindow(final Context context, final boolean val) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putBoolean(context.getString(R.string.PREF_EXPANDONLYONEITEMWINDOW), val);
		editor.apply();
	}

	/**
	 * Stores the flag only for a non-null activity. getPreferenceForceImmediateUpdate reads the
	 * same key with a false default.
	 */
	public static void setPreferenceForceImmediateUpdate(final Activity activity, final boolean value) {
		if (activity != null) {
			//Write into sharedpreference
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
			editor.putBoolean(activity.getString(R.string.PREF_UPDATES_FORCE_IMMEDIATE_SETTING_KEY), value);
			editor.apply();
		}
	}

	public static void setPreferenceHideToolbarScrolling(final Activity activity, final boolean value) {
		if (activity != null) {
			//Write into sharedpreference
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
			editor.putBoolean(activity.getString(R.string.PREF_HIDETOOLBAR_SETTING_KEY), value);
			editor.apply();
		}
	}

	public static void setPreferenceMainWindowClearButtonCloseBar(final Context context, final boolean val) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putBoolean(context.getString(R.string.PREF_MAINWINDOW_CLEARBUTTULTINSEARCHBAR_KEY), val);
		editor.apply();
	}

	public static void setPreferenceMainWindowDisableHeaderBarScroll(final Context context, final boolean val) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putBoolean(context.getString(R.string.PREF_MAINWINDOW_DISABLEHEADERBARSCROLL_KEY), val);
		editor.apply();
	}

	public static void setPreferenceMainWindowGetInstallerPackages(final Context context, final boolean val) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putBoolean(context.getString(R.string.PREF_GETINSTALLERPACKAGES), val);
		editor.apply();
	}

	/**
	 * Stores the raw value with no range check. getPreferenceMainWindowListScrollbarSeparator
	 * clamps it on read, so an out-of-range value written here is kept in the file but never
	 * returned.
	 */
	public static void setPreferenceMainWindowListScrollbarSeparator(final Context context, final int value) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putInt(context.getString(R.string.PREF_MAINWINDOW_SCROLLBARSEPARATOR_KEY), value);
		editor.apply();
	}

	/**
	 * Raw write. The matching getter clamps to the scrollbar size resource bounds.
	 */
	public static void setPreferenceMainWindowListScrollbarSize(final Context context, final int value) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putInt(context.getString(R.string.PREF_MAINWINDOW_SCROLLBARSIZE_KEY), value);
		editor.apply();
	}

	/**
	 * Raw write. The matching getter clamps to the compact-view row resource bounds.
	 */
	public static void setPreferenceMainWindowMaxRowsInCompactView(final Context context, final int value) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putInt(context.getString(R.string.PREF_MAINWINDOW_MAXROWINCOMPACTVIEW_KEY), value);
		editor.apply();
	}

	public static void setPreferenceMainWindowMoreInfoAdditionalData(final Context context, final boolean value) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putBoolean(context.getString(R.string.PREF_MAINWINDOW_MOREINFO_ADDITIONALDATA_KEY), value);
		editor.apply();
	}

	/**
	 * The try only covers putInt; apply() runs after it whether or not the put succeeded. Range
	 * checking is left to getPreferenceMainWindowOnScrolling, which resets invalid indexes to 0.
	 */
	public static void setPreferenceMainWindowOnScrolling(final Context context, final int value) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		try {
			editor.putInt(context.getString(R.string.PREF_MAINWINDOW_SCROLLBAR_ONSCROLLING_KEY), value);
		} catch (Exception ex) {
			MyDebug.printStackTrace(ex);

		}
		editor.apply();
	}

	/**
	 * Stores any int. Values outside 1 to 10 are kept as written but read back as 5.
	 */
	public static void setPreferenceMainWindowProgressBarHeight(final Context context, final int value) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putInt(context.getString(R.string.PREF_MAINWINDOW_PROGRESSBAR_HEIGHT_KEY), value);
		editor.apply();
	}

	/**
	 * Stores the index unchecked. The getter resets anything outside the scrollbar type list to
	 * SCROLLBAR_TYPE_HANDLE_BUBBLE.
	 */
	public static void setPreferenceMainWindowScrollbarType(final Context context, final int value) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		try {
			editor.putInt(context.getString(R.string.PREF_MAINWINDOW_SCROLLBARTYPE_KEY), value);
		} catch (Exception ex) {
			MyDebug.printStackTrace(ex);

		}
		editor.apply();
	}

	public static void setPreferenceMainWindowSidePanelOneTouch(final Context context, final boolean val) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putBoolean(context.getString(R.string.PREF_MAINWINDOW_ONECLICKSIDEPANEL_KEY), val);
		editor.apply();
	}

	public static void setPreferenceMainWindowSidePanelOpenLeft(final Context context, final boolean val) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putBoolean(context.getString(R.string.PREF_MAINWINDOW_OPENSIDEPANELFROMLEFT_KEY), val);
		editor.apply();
	}

	/**
	 * Raw write. The getter clamps the value to the status bar opacity resource bounds.
	 */
	public static void setPreferenceMainWindowStatusBarOpacity(final Context context, final int value) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putInt(context.getString(R.string.PREF_MAINWINDOW_STATUSBAROPACITY_KEY), value);
		editor.apply();
	}

	/**
	 * Stores any int. The getter turns values outside 1 to 5 into 1.
	 */
	public static void setPreferenceMainWindowStorageSizeDecimalDigits(final Context context, final int value) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putInt(context.getString(R.string.PREF_MAINWINDOW_STORAGESIZE_DECIMALDIGITS_KEY), value);
		editor.apply();
	}

	/**
	 * Stores the given string as the left swipe action. The getter returns it unchanged, so only
	 * values the swipe handling understands should be passed.
	 */
	public static void setPreferenceMainWindowSwipeLeftFunction(final Context context, final String value) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		try {
			editor.putString(context.getString(R.string.PREF_MAINWINDOW_SWIPELEFT_KEY), value);
		} catch (Exception ex) {
			MyDebug.printStackTrace(ex);

		}
		editor.apply();

	}

	public static void setPreferenceMainWindowSwipeRightFunction(final Context context, final String value) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		try {
			editor.putString(context.getString(R.string.PREF_MAINWINDOW_SWIPERIGHT_KEY), value);
		} catch (Exception ex) {
			MyDebug.printStackTrace(ex);

		}
		editor.apply();
	}

	public static void setPreferenceMainWindowUseAdvancedSearchBar(final Context context, final boolean val) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putBoolean(context.getString(R.string.PREF_MAINWINDOW_USEADVANCEDSEARCHBAR_KEY), val);
		editor.apply();
	}

	public static void setPreferenceMainWindowUsePopupmenu(final Context context, final boolean val) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putBoolean(context.getString(R.string.PREF_MAINWINDOW_USEPOPUPMENUFORSORT), val);
		editor.apply();
	}

	public static void setPreferenceMainWindowUseToolbarSidePanel(final Context context, final boolean val) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putBoolean(context.getString(R.string.PREF_MAINWINDOW_USETOOLBARSIDEPANEL_KEY), val);
		editor.apply();
	}

	public static void setPreferenceMainWindowUseVoiceSearch(final Context context, final boolean val) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putBoolean(context.getString(R.string.PREF_MAINWINDOW_USEVOICESEARCHSEARCHBAR_KEY), val);
		editor.apply();
	}

	public static void setPreferenceMainWindowVoicePerformSearch(final Context context, final boolean val) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putBoolean(context.getString(R.string.PREF_MAINWINDOW_VOICEPERFORMSEARCH_KEY), val);
		editor.apply();
	}

	public static void setPreferenceShowBadgesNavigationBar(final Activity activity, final boolean val) {
		if (activity != null) {
			//Write into sharedpreference
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
			editor.putBoolean(activity.getString(R.string.PREF_SHOWBADGESNAVIGATIONBAR_SETTING_KEY), val);
			editor.apply();
		}
	}

	public static void setPreferenceShowWindowAfterInstallation(final Context context, final boolean val) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putBoolean(context.getString(R.string.PREF_SHOW_WINDOW_AFTER_INSTALLATION_KEY), val);
		editor.apply();
	}

	/**
	 * Only records the choice. The overlay is applied by setDynamicColors during the next theme
	 * application, not here.
	 */
	public static void setPreferenceThemeDynamicColors(final Activity activity, boolean value) {
		if (activity != null) {
			//Write into sharedpreference
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
			editor.putBoolean(activity.getString(R.string.PREF_USE_DYNAMIC_COLORS_KEY), value);
			editor.apply();
		}
	}

	/**
	 * Only records the choice. The system bars are hidden the next time SetBaseActivityTheme runs
	 * with the preference on.
	 */
	public static void setPreferenceUseFullScreenMode(final Activity activity, final boolean val) {
		if (activity != null) {
			//Write into sharedpreference
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
			editor.putBoolean(activity.getString(R.string.PREF_USE_FULLSCREEN_MODE_KEY), val);
			editor.apply();
		}
	}

	/**
	 * Imports settings from a parsed XML document. For each setting, the current value (or the
	 * getter's normalised value) is read first and passed as the fallback to the XML lookup, and
	 * the result is written back. The order is theme, colour and bar options, update options, then
	 * main window options, the same order the export uses. It finishes by recreating the calling
	 * activity and the main activity, so nothing happens at all when either argument is null.
	 */
	public static void settingsReadFromXmlFile(final FragmentActivity context, Document doc) {

		if (context != null && doc != null) {

			int intval2;
			boolean boolval2;
			String stringval2;
			SharedPreferences.Editor editor;

			//APP Theme
			intval2 = getPreferenceTheme(context);
			// The fallback is getPreferenceTheme's result, which is always 0 to 4.
			// SetPreferenceTheme then stores the looked-up value unchecked, so after import the
			// theme key is always present, even on a device that previously had only the old key.
			intval2 = SettingsFileXmlSupport.getXMLint(doc, context.getString(R.string.PREF_THEME_SETTING_KEY), intval2);
			SetPreferenceTheme(context, intval2);

			//set if use and restore Dynamic Colors
			if (DynamicColors.isDynamicColorAvailable()) {
				boolval2 = getPreferenceThemeDynamicColors(context);
				boolval2 = SettingsFileXmlSupport.getXMLbool(doc, context.getString(R.string.PREF_USE_DYNAMIC_COLORS_KEY), boolval2);
				SettingsUtils.setPreferenceThemeDynamicColors(context, boolval2);
			} else {
				SettingsUtils.setPreferenceThemeDynamicColors(context, false);
			}

			//set if use and restore FullScreen setting
			boolval2 = getPreferenceUseFullScreenMode(context);
			boolval2 = SettingsFileXmlSupport.getXMLbool(doc, context.getString(R.string.PREF_USE_FULLSCREEN_MODE_KEY), boolval2);
			SettingsUtils.setPreferenceUseFullScreenMode(context, boolval2);

			//Show Badges in Main Navigation Bar
			boolval2 = getPreferenceShowBadgesNavigationBar(context);
			boolval2 = SettingsFileXmlSupport.getXMLbool(doc, context.getString(R.string.PREF_SHOWBADGESNAVIGATIONBAR_SETTING_KEY), boolval2);
			SettingsUtils.setPreferenceShowBadgesNavigationBar(context, boolval2);

			//Hide Toolbar on scrolling
			boolval2 = getPreferenceHideToolbarScrolling(context);
			boolval2 = SettingsFileXmlSupport.getXMLbool(doc, context.getString(R.string.PREF_HIDETOOLBAR_SETTING_KEY), boolval2);
			SettingsUtils.setPreferenceHideToolbarScrolling(context, boolval2);

			//save Alternate Layout Enabled
			boolval2 = AppUtils.isAlternateLayoutEnabled(context);
			// This and the following AppUtils-related keys are written straight into the default
			// preferences file with their own editors. AppUtils getters supply only the fallback.
			boolval2 = AppUtils.getXmlBoolean(doc, context.getString(R.string.PREF_ALTERNATE_LAYOUT_ENABLED_KEY), boolval2);
			editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
			editor.putBoolean(context.getString(R.string.PREF_ALTERNATE_LAYOUT_ENABLED_KEY), boolval2);
			editor.apply();

			//save Customize System Bars Enabled
			boolval2 = AppUtils.isSystemBarsEnabled(context);
			boolval2 = AppUtils.getXmlBoolean(doc, context.getString(R.string.PREF_MANAGE_SYSTEM_BARS_ENABLED_KEY), boolval2);
			editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
			editor.putBoolean(context.getString(R.string.PREF_MANAGE_SYSTEM_BARS_ENABLED_KEY), boolval2);
			editor.apply();

			//save Preferred Style Index
			intval2 = PreferenceManager.getDefaultSharedPreferences(context).getInt(context.getString(R.string.PREF_PREFERENCE_STYLE_INDEX_KEY), 0);
			intval2 = AppUtils.getXmlInt(doc, context.getString(R.string.PREF_PREFERENCE_STYLE_INDEX_KEY), intval2);
			editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
			editor.putInt(context.getString(R.string.PREF_PREFERENCE_STYLE_INDEX_KEY), intval2);
			// This write uses commit(), which writes synchronously on the calling thread. The
			// other writes in this method use apply().
			editor.commit();

			//Navigation Style Index
			intval2 = AppUtils.getNavigationStyleIndex(context);
			intval2 = AppUtils.getXmlInt(doc, context.getString(R.string.PREF_PREFERENCE_NAVIGATION_STYLE_INDEX_KEY), intval2);
			AppUtils.setNavigationStyleIndex(context, intval2);

			//save Customize Style
			boolval2 = AppUtils.isCustomizationEnabled(context);
			boolval2 = AppUtils.getXmlBoolean(doc, context.getString(R.string.PREF_CUSTOMIZATION_ENABLED_KEY), boolval2);
			editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
			editor.putBoolean(context.getString(R.string.PREF_CUSTOMIZATION_ENABLED_KEY), boolval2);
			editor.apply();

			//save Preferred Palette Index
			intval2 = AppUtils.getBadgePositionIndex(context);
			intval2 = AppUtils.getXmlInt(doc, context.getString(R.string.PREF_PREFERENCE_PALETTE_INDEX_KEY), intval2);
			AppUtils.setBadgePositionIndex(context, intval2);

			//Set if Dynamic Mode is enabled
			boolval2 = AppUtils.isDynamicModeEnabled(context);
			// Uses SettingsFileXmlSupport for lookup, while several nearby keys use
			// AppUtils.getXmlBoolean. The export writes this key with the matching
			// SettingsFileXmlSupport writer.
			boolval2 = SettingsFileXmlSupport.getXMLbool(doc, context.getString(R.string.PREF_DYNAMIC_MODE_KEY), boolval2);
			editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
			editor.putBoolean(context.getString(R.string.PREF_DYNAMIC_MODE_KEY), boolval2);
			editor.apply();

			// The fallback comes from AppUtils.isDarkModeEnabled. The export writes this key from the
			// same getter, so the two must be changed together.
			AppUtils.setDarkModeEnabled(context, SettingsFileXmlSupport.getXMLbool(doc, context.getString(R.string.PREF_DARK_MODE_KEY), AppUtils.isDarkModeEnabled(context)));

			//read Dynamic Mode Update Interval
			intval2 = AppUtils.getUpdateIntervalSeconds(context);
			// The fallback is the current interval in seconds from AppUtils. The value is stored
			// as read, with no range check in this method.
			intval2 = SettingsFileXmlSupport.getXMLint(doc, context.getString(R.string.PREF_DYNAMIC_MODE_UPDATE_INTERVAL_KEY), intval2);
			editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
			editor.putInt(context.getString(R.string.PREF_DYNAMIC_MODE_UPDATE_INTERVAL_KEY), intval2);
			editor.apply();

			// The fallback is the gated getter value, so on a non-premium build below Lollipop it
			// is 0. The setter below stores out-of-range indexes as 0.
			intval2 = getPreferenceCheckUpdatePeriod(context);
			intval2 = SettingsFileXmlSupport.getXMLint(doc, context.getString(R.string.PREF_UPDATES_CHECK_INTERVAL), intval2);
			SettingsUtils.setPreferenceCheckUpdatePeriod(context, intval2);

			boolval2 = getPreferenceCheckUpdateUseAllNetworks(context);
			boolval2 = SettingsFileXmlSupport.getXMLbool(doc, context.getString(R.string.PREF_UPDATES_CHECK_ALLNETWORK_SETTING_KEY), boolval2);
			SettingsUtils.setPreferenceCheckUpdateUseAllNetworks(context, boolval2);

			boolval2 = getPreferenceForceImmediateUpdate(context);
			boolval2 = SettingsFileXmlSupport.getXMLbool(doc, context.getString(R.string.PREF_UPDATES_FORCE_IMMEDIATE_SETTING_KEY), boolval2);
			SettingsUtils.setPreferenceForceImmediateUpdate(context, boolval2);

			// The four light-mode values pass through the AppUtils setters. Each fallback is the
			// current value from the matching AppUtils getter, so a key absent from the file
			// leaves that setting as the getter reports it.
			AppUtils.setLightStatusBarMode(context, AppUtils.getXmlInt(doc, context.getString(R.string.PREF_LIGHT_STATUS_BAR_MODE_KEY), AppUtils.getLightStatusBarMode(context)));
			AppUtils.setLightNavigationBarMode(context, AppUtils.getXmlInt(doc, context.getString(R.string.PREF_LIGHT_NAVIGATION_BAR_MODE_KEY), AppUtils.getLightNavigationBarMode(context)));
			AppUtils.setLightStatusContrastMode(context, AppUtils.getXmlInt(doc, context.getString(R.string.PREF_LIGHT_STATUS_CONTRAST_MODE_KEY), AppUtils.getLightStatusContrastMode(context)));
			AppUtils.setLightNavContrastMode(context, AppUtils.getXmlInt(doc, context.getString(R.string.PREF_LIGHT_NAV_CONTRAST_MODE_KEY), AppUtils.getLightNavContrastMode(context)));

			//save Light Status Bar Enabled
			boolval2 = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.PREF_LIGHT_STATUS_BAR_ENABLED_KEY), false);
			// The fallback reads the key directly with a false default, just as the export reads
			// it. An absent XML tag therefore re-stores the current value or false.
			boolval2 = AppUtils.getXmlBoolean(doc, context.getString(R.string.PREF_LIGHT_STATUS_BAR_ENABLED_KEY), boolval2);
			editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
			editor.putBoolean(context.getString(R.string.PREF_LIGHT_STATUS_BAR_ENABLED_KEY), boolval2);
			editor.apply();

			//save Light Navigation Bar Enabled
			boolval2 = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.PREF_LIGHT_NAVIGATION_BAR_ENABLED_KEY), false);
			boolval2 = AppUtils.getXmlBoolean(doc, context.getString(R.string.PREF_LIGHT_NAVIGATION_BAR_ENABLED_KEY), boolval2);
			editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
			editor.putBoolean(context.getString(R.string.PREF_LIGHT_NAVIGATION_BAR_ENABLED_KEY), boolval2);
			editor.apply();

			intval2 = AppUtils.getLightNavigationBarColor(context);
			intval2 = AppUtils.getXmlInt(doc, context.getString(R.string.PREF_LIGHT_NAVIGATION_BAR_COLOR_KEY), intval2);
			editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
			editor.putInt(context.getString(R.string.PREF_LIGHT_NAVIGATION_BAR_COLOR_KEY), intval2);
			editor.apply();

			intval2 = AppUtils.getLightStatusBarColor(context);
			intval2 = AppUtils.getXmlInt(doc, context.getString(R.string.PREF_LIGHT_STATUS_BAR_COLOR_KEY), intval2);
			editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
			editor.putInt(context.getString(R.string.PREF_LIGHT_STATUS_BAR_COLOR_KEY), intval2);
			editor.apply();

			// Dark-mode counterparts of the four light-mode values above, imported with the same
			// fallback pattern through AppUtils getters and setters.
			AppUtils.setDarkStatusBarMode(context, AppUtils.getXmlInt(doc, context.getString(R.string.PREF_DARK_STATUS_BAR_MODE_KEY), AppUtils.getDarkStatusBarMode(context)));
			AppUtils.setDarkNavigationBarMode(context, AppUtils.getXmlInt(doc, context.getString(R.string.PREF_DARK_NAVIGATION_BAR_MODE_KEY), AppUtils.getDarkNavigationBarMode(context)));
			AppUtils.setDarkStatusContrastMode(context, AppUtils.getXmlInt(doc, context.getString(R.string.PREF_DARK_STATUS_CONTRAST_MODE_KEY), AppUtils.getDarkStatusContrastMode(context)));
			AppUtils.setDarkNavContrastMode(context, AppUtils.getXmlInt(doc, context.getString(R.string.PREF_DARK_NAV_CONTRAST_MODE_KEY), AppUtils.getDarkNavContrastMode(context)));

			//save Dark Status Bar Enabled
			boolval2 = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.PREF_DARK_STATUS_BAR_ENABLED_KEY), false);
			boolval2 = AppUtils.getXmlBoolean(doc, context.getString(R.string.PREF_DARK_STATUS_BAR_ENABLED_KEY), boolval2);
			editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
			editor.putBoolean(context.getString(R.string.PREF_DARK_STATUS_BAR_ENABLED_KEY), boolval2);
			editor.apply();

			//save Dark Navigation Bar Enabled
			boolval2 = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.PREF_DARK_NAVIGATION_BAR_ENABLED_KEY), false);
			boolval2 = AppUtils.getXmlBoolean(doc, context.getString(R.string.PREF_DARK_NAVIGATION_BAR_ENABLED_KEY), boolval2);
			editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
			editor.putBoolean(context.getString(R.string.PREF_DARK_NAVIGATION_BAR_ENABLED_KEY), boolval2);
			editor.apply();

			intval2 = AppUtils.getDarkNavigationBarColor(context);
			intval2 = AppUtils.getXmlInt(doc, context.getString(R.string.PREF_DARK_NAVIGATION_BAR_COLOR_KEY), intval2);
			editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
			editor.putInt(context.getString(R.string.PREF_DARK_NAVIGATION_BAR_COLOR_KEY), intval2);
			editor.apply();

			intval2 = AppUtils.getDarkStatusBarColor(context);
			intval2 = AppUtils.getXmlInt(doc, context.getString(R.string.PREF_DARK_STATUS_BAR_COLOR_KEY), intval2);
			editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
			editor.putInt(context.getString(R.string.PREF_DARK_STATUS_BAR_COLOR_KEY), intval2);
			editor.apply();

			// From here on, each main window setting goes through its getter for the fallback and
			// its setter for the write. Getters normalise, but most setters store the XML value as
			// given.
			boolval2 = getPreferenceShowWindowAfterInstallation(context);
			boolval2 = SettingsFileXmlSupport.getXMLbool(doc, context.getString(R.string.PREF_SHOW_WINDOW_AFTER_INSTALLATION_KEY), boolval2);
			SettingsUtils.setPreferenceShowWindowAfterInstallation(context, boolval2);

			boolval2 = getPreferenceAutoRefreshMainWindow(context);
			boolval2 = SettingsFileXmlSupport.getXMLbool(doc, context.getString(R.string.PREF_AUTOREFREFRESH_MAIN_WINDOW), boolval2);
			SettingsUtils.setPreferenceAutoRefreshMainWindow(context, boolval2);


			boolval2 = getPreferenceExpandOnlyOneItemWindow(context);
			boolval2 = SettingsFileXmlSupport.getXMLbool(doc, context.getString(R.string.PREF_EXPANDONLYONEITEMWINDOW), boolval2);
			SettingsUtils.setPreferenceExpandOnlyOneItemWindow(context, boolval2);

			boolval2 = getPreferenceMainWindowUsePopupmenu(context);
			boolval2 = SettingsFileXmlSupport.getXMLbool(doc, context.getString(R.string.PREF_MAINWINDOW_USEPOPUPMENUFORSORT), boolval2);
			SettingsUtils.setPreferenceMainWindowUsePopupmenu(context, boolval2);

			boolval2 = getPreferenceMainWindowDisableHeaderBarScroll(context);
			boolval2 = SettingsFileXmlSupport.getXMLbool(doc, context.getString(R.string.PREF_MAINWINDOW_DISABLEHEADERBARSCROLL_KEY), boolval2);
			SettingsUtils.setPreferenceMainWindowDisableHeaderBarScroll(context, boolval2);

			boolval2 = getPreferenceMainWindowGetInstallerPackages(context);
			boolval2 = SettingsFileXmlSupport.getXMLbool(doc, context.getString(R.string.PREF_GETINSTALLERPACKAGES), boolval2);
			SettingsUtils.setPreferenceMainWindowGetInstallerPackages(context, boolval2);

			boolval2 = getPreferenceMainWindowMoreInfoAdditionalData(context);
			boolval2 = SettingsFileXmlSupport.getXMLbool(doc, context.getString(R.string.PREF_MAINWINDOW_MOREINFO_ADDITIONALDATA_KEY), boolval2);
			SettingsUtils.setPreferenceMainWindowMoreInfoAdditionalData(context, boolval2);

			stringval2 = getPreferenceMainWindowSwipeLeftFunction(context);
			stringval2 = SettingsFileXmlSupport.getXMLstring(doc, context.getString(R.string.PREF_MAINWINDOW_SWIPELEFT_KEY), stringval2);
			SettingsUtils.setPreferenceMainWindowSwipeLeftFunction(context, stringval2);

			stringval2 = getPreferenceMainWindowSwipeRightFunction(context);
			stringval2 = SettingsFileXmlSupport.getXMLstring(doc, context.getString(R.string.PREF_MAINWINDOW_SWIPERIGHT_KEY), stringval2);
			SettingsUtils.setPreferenceMainWindowSwipeRightFunction(context, stringval2);

			// The fallback is normalised to 1 to 10, but an XML value such as 20 is stored as
			// written; getPreferenceMainWindowProgressBarHeight then reads it back as 5.
			intval2 = getPreferenceMainWindowProgressBarHeight(context);
			intval2 = SettingsFileXmlSupport.getXMLint(doc, context.getString(R.string.PREF_MAINWINDOW_PROGRESSBAR_HEIGHT_KEY), intval2);
			SettingsUtils.setPreferenceMainWindowProgressBarHeight(context, intval2);

			intval2 = getPreferenceMainWindowStorageSizeDecimalDigits(context);
			intval2 = SettingsFileXmlSupport.getXMLint(doc, context.getString(R.string.PREF_MAINWINDOW_STORAGESIZE_DECIMALDIGITS_KEY), intval2);
			SettingsUtils.setPreferenceMainWindowStorageSizeDecimalDigits(context, intval2);

			intval2 = getPreferenceMainWindowMaxRowsInCompactView(context);
			intval2 = SettingsFileXmlSupport.getXMLint(doc, context.getString(R.string.PREF_MAINWINDOW_MAXROWINCOMPACTVIEW_KEY), intval2);
			SettingsUtils.setPreferenceMainWindowMaxRowsInCompactView(context, intval2);

			intval2 = getPreferenceMainWindowStatusBarOpacity(context);
			intval2 = SettingsFileXmlSupport.getXMLint(doc, context.getString(R.string.PREF_MAINWINDOW_STATUSBAROPACITY_KEY), intval2);
			SettingsUtils.setPreferenceMainWindowStatusBarOpacity(context, intval2);

			// An invalid scrollbar type from the file is stored unchecked and later read back as
			// SCROLLBAR_TYPE_HANDLE_BUBBLE.
			intval2 = getPreferenceMainWindowScrollbarType(context);
			intval2 = SettingsFileXmlSupport.getXMLint(doc, context.getString(R.string.PREF_MAINWINDOW_SCROLLBARTYPE_KEY), intval2);
			SettingsUtils.setPreferenceMainWindowScrollbarType(context, intval2);

			intval2 = getPreferenceMainWindowOnScrolling(context);
			intval2 = SettingsFileXmlSupport.getXMLint(doc, context.getString(R.string.PREF_MAINWINDOW_SCROLLBAR_ONSCROLLING_KEY), intval2);
			SettingsUtils.setPreferenceMainWindowOnScrolling(context, intval2);

			// Size and separator are stored raw. Their getters clamp to the resource bounds when
			// the values are next read.
			intval2 = getPreferenceMainWindowListScrollbarSize(context);
			intval2 = SettingsFileXmlSupport.getXMLint(doc, context.getString(R.string.PREF_MAINWINDOW_SCROLLBARSIZE_KEY), intval2);
			SettingsUtils.setPreferenceMainWindowListScrollbarSize(context, intval2);

			intval2 = getPreferenceMainWindowListScrollbarSeparator(context);
			intval2 = SettingsFileXmlSupport.getXMLint(doc, context.getString(R.string.PREF_MAINWINDOW_SCROLLBARSEPARATOR_KEY), intval2);
			SettingsUtils.setPreferenceMainWindowListScrollbarSeparator(context, intval2);

			boolval2 = getPreferenceMainWindowUseAdvancedSearchBar(context);
			boolval2 = SettingsFileXmlSupport.getXMLbool(doc, context.getString(R.string.PREF_MAINWINDOW_USEADVANCEDSEARCHBAR_KEY), boolval2);
			SettingsUtils.setPreferenceMainWindowUseAdvancedSearchBar(context, boolval2);

			boolval2 = getPreferenceMainWindowClearButtonCloseBar(context);
			boolval2 = SettingsFileXmlSupport.getXMLbool(doc, context.getString(R.string.PREF_MAINWINDOW_CLEARBUTTULTINSEARCHBAR_KEY), boolval2);
			SettingsUtils.setPreferenceMainWindowClearButtonCloseBar(context, boolval2);

			boolval2 = getPreferenceMainWindowUseVoiceSearch(context);
			boolval2 = SettingsFileXmlSupport.getXMLbool(doc, context.getString(R.string.PREF_MAINWINDOW_USEVOICESEARCHSEARCHBAR_KEY), boolval2);
			SettingsUtils.setPreferenceMainWindowUseVoiceSearch(context, boolval2);

			boolval2 = getPreferenceMainWindowVoicePerformSearch(context);
			boolval2 = SettingsFileXmlSupport.getXMLbool(doc, context.getString(R.string.PREF_MAINWINDOW_VOICEPERFORMSEARCH_KEY), boolval2);
			SettingsUtils.setPreferenceMainWindowVoicePerformSearch(context, boolval2);

			boolval2 = getPreferenceMainWindowUseToolbarSidePanel(context);
			boolval2 = SettingsFileXmlSupport.getXMLbool(doc, context.getString(R.string.PREF_MAINWINDOW_USETOOLBARSIDEPANEL_KEY), boolval2);
			SettingsUtils.setPreferenceMainWindowUseToolbarSidePanel(context, boolval2);

			boolval2 = getPreferenceMainWindowSidePanelOneTouch(context);
			boolval2 = SettingsFileXmlSupport.getXMLbool(doc, context.getString(R.string.PREF_MAINWINDOW_ONECLICKSIDEPANEL_KEY), boolval2);
			SettingsUtils.setPreferenceMainWindowSidePanelOneTouch(context, boolval2);

			boolval2 = getPreferenceMainWindowSidePanelOpenLeft(context);
			boolval2 = SettingsFileXmlSupport.getXMLbool(doc, context.getString(R.string.PREF_MAINWINDOW_OPENSIDEPANELFROMLEFT_KEY), boolval2);
			SettingsUtils.setPreferenceMainWindowSidePanelOpenLeft(context, boolval2);

			// Runs only after every key above has been written, so the recreated activities build
			// their themes from the imported values. Writes made with apply() are already visible
			// in memory when the recreate happens.
			settingsRestartAfterReset(context);
		}
	}

	/**
	 * Recreates the given activity, if any, and then the main activity returned by
	 * MainActivity.getMainActivity, if that is not null. The second check does not depend on the
	 * first, so a null context still refreshes the main activity.
	 */
	public static void settingsRestartAfterReset(FragmentActivity context) {
		if (context != null) {
			context.recreate();
		}
		// The static getter is called twice, so the null check and the recreate call each read it
		// separately.
		if (MainActivity.getMainActivity() != null) {
			MainActivity.getMainActivity().recreate();
		}
	}

	/**
	 * Exports every setting handled by the import, in the same order, as tagged values through the
	 * two writer helpers. Values come from the getters, so they are already normalised. For
	 * example, a stored progress bar height of 12 is exported as 5, and an absent theme key is
	 * exported as its resolved 0 to 4 index.
	 */
	public static void settingsWritetoXmlFile(final FragmentActivity context, XmlSerializer serializer) {

		if (context != null && serializer != null) {
			//Write APP settings

			//APP Theme
			SettingsFileXmlSupport.writeXMLint(serializer, context.getString(R.string.PREF_THEME_SETTING_KEY), getPreferenceTheme(context));

			// Exported as stored, even on a device without dynamic colour support. The import
			// decides on the target device whether to keep it.
			SettingsFileXmlSupport.writeXMLbool(serializer, context.getString(R.string.PREF_USE_DYNAMIC_COLORS_KEY), getPreferenceThemeDynamicColors(context));

			SettingsFileXmlSupport.writeXMLbool(serializer, context.getString(R.string.PREF_USE_FULLSCREEN_MODE_KEY), getPreferenceUseFullScreenMode(context));

			SettingsFileXmlSupport.writeXMLbool(serializer, context.getString(R.string.PREF_SHOWBADGESNAVIGATIONBAR_SETTING_KEY), getPreferenceShowBadgesNavigationBar(context));

			SettingsFileXmlSupport.writeXMLbool(serializer, context.getString(R.string.PREF_HIDETOOLBAR_SETTING_KEY), getPreferenceHideToolbarScrolling(context));

			//Write Alternate Layout status
			AppUtils.writeBooleanTag(serializer, context.getString(R.string.PREF_ALTERNATE_LAYOUT_ENABLED_KEY), AppUtils.isAlternateLayoutEnabled(context));

			//Write Customize System Bars status
			AppUtils.writeBooleanTag(serializer, context.getString(R.string.PREF_MANAGE_SYSTEM_BARS_ENABLED_KEY), AppUtils.isSystemBarsEnabled(context));

			//Write Preferred Style Index
			AppUtils.writeIntTag(serializer, context.getString(R.string.PREF_PREFERENCE_STYLE_INDEX_KEY), PreferenceManager.getDefaultSharedPreferences(context).getInt(context.getString(R.string.PREF_PREFERENCE_STYLE_INDEX_KEY), 0));

			//Write Navigation Style Index
			AppUtils.writeIntTag(serializer, context.getString(R.string.PREF_PREFERENCE_NAVIGATION_STYLE_INDEX_KEY), AppUtils.getNavigationStyleIndex(context));

			//Write Customize Style status
			AppUtils.writeBooleanTag(serializer, context.getString(R.string.PREF_CUSTOMIZATION_ENABLED_KEY), AppUtils.isCustomizationEnabled(context));

			//Write Preferred Palette Index
			AppUtils.writeIntTag(serializer, context.getString(R.string.PREF_PREFERENCE_PALETTE_INDEX_KEY), AppUtils.getBadgePositionIndex(context));

			//Write Dynamic Mode status
			SettingsFileXmlSupport.writeXMLbool(serializer, context.getString(R.string.PREF_DYNAMIC_MODE_KEY), AppUtils.isDynamicModeEnabled(context));

			// Written with the SettingsFileXmlSupport boolean writer, which matches the reader
			// used for this key during import.
			SettingsFileXmlSupport.writeXMLbool(serializer, context.getString(R.string.PREF_DARK_MODE_KEY), AppUtils.isDarkModeEnabled(context));

			//Write Dynamic Mode Update Interval
			SettingsFileXmlSupport.writeXMLint(serializer, context.getString(R.string.PREF_DYNAMIC_MODE_UPDATE_INTERVAL_KEY), AppUtils.getUpdateIntervalSeconds(context));

			// Exported through the gated getter, so the file may hold 0 where a different index is
			// stored on a non-premium build below Lollipop.
			SettingsFileXmlSupport.writeXMLint(serializer, context.getString(R.string.PREF_UPDATES_CHECK_INTERVAL), getPreferenceCheckUpdatePeriod(context));

			SettingsFileXmlSupport.writeXMLbool(serializer, context.getString(R.string.PREF_UPDATES_CHECK_ALLNETWORK_SETTING_KEY), getPreferenceCheckUpdateUseAllNetworks(context));

			SettingsFileXmlSupport.writeXMLbool(serializer, context.getString(R.string.PREF_UPDATES_FORCE_IMMEDIATE_SETTING_KEY), getPreferenceForceImmediateUpdate(context));

			// Light-mode and dark-mode values are written with AppUtils.writeIntTag, matching the
			// AppUtils.getXmlInt calls the import uses for these keys.
			AppUtils.writeIntTag(serializer, context.getString(R.string.PREF_LIGHT_STATUS_BAR_MODE_KEY), AppUtils.getLightStatusBarMode(context));
			AppUtils.writeIntTag(serializer, context.getString(R.string.PREF_LIGHT_NAVIGATION_BAR_MODE_KEY), AppUtils.getLightNavigationBarMode(context));
			AppUtils.writeIntTag(serializer, context.getString(R.string.PREF_LIGHT_STATUS_CONTRAST_MODE_KEY), AppUtils.getLightStatusContrastMode(context));
			AppUtils.writeIntTag(serializer, context.getString(R.string.PREF_LIGHT_NAV_CONTRAST_MODE_KEY), AppUtils.getLightNavContrastMode(context));
			// These enabled flags are read directly with a false default, the same read the import
			// uses for its fallback, so an absent key exports as false.
			AppUtils.writeBooleanTag(serializer, context.getString(R.string.PREF_LIGHT_STATUS_BAR_ENABLED_KEY), PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.PREF_LIGHT_STATUS_BAR_ENABLED_KEY), false));
			AppUtils.writeBooleanTag(serializer, context.getString(R.string.PREF_LIGHT_NAVIGATION_BAR_ENABLED_KEY), PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.PREF_LIGHT_NAVIGATION_BAR_ENABLED_KEY), false));
			AppUtils.writeIntTag(serializer, context.getString(R.string.PREF_LIGHT_NAVIGATION_BAR_COLOR_KEY), AppUtils.getLightNavigationBarColor(context));
			AppUtils.writeIntTag(serializer, context.getString(R.string.PREF_LIGHT_STATUS_BAR_COLOR_KEY), AppUtils.getLightStatusBarColor(context));
			AppUtils.writeIntTag(serializer, context.getString(R.string.PREF_DARK_STATUS_BAR_MODE_KEY), AppUtils.getDarkStatusBarMode(context));
			AppUtils.writeIntTag(serializer, context.getString(R.string.PREF_DARK_NAVIGATION_BAR_MODE_KEY), AppUtils.getDarkNavigationBarMode(context));
			AppUtils.writeIntTag(serializer, context.getString(R.string.PREF_DARK_STATUS_CONTRAST_MODE_KEY), AppUtils.getDarkStatusContrastMode(context));
			AppUtils.writeIntTag(serializer, context.getString(R.string.PREF_DARK_NAV_CONTRAST_MODE_KEY), AppUtils.getDarkNavContrastMode(context));
			AppUtils.writeBooleanTag(serializer, context.getString(R.string.PREF_DARK_STATUS_BAR_ENABLED_KEY), PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.PREF_DARK_STATUS_BAR_ENABLED_KEY), false));
			AppUtils.writeBooleanTag(serializer, context.getString(R.string.PREF_DARK_NAVIGATION_BAR_ENABLED_KEY), PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.PREF_DARK_NAVIGATION_BAR_ENABLED_KEY), false));
			AppUtils.writeIntTag(serializer, context.getString(R.string.PREF_DARK_NAVIGATION_BAR_COLOR_KEY), AppUtils.getDarkNavigationBarColor(context));
			AppUtils.writeIntTag(serializer, context.getString(R.string.PREF_DARK_STATUS_BAR_COLOR_KEY), AppUtils.getDarkStatusBarColor(context));

			SettingsFileXmlSupport.writeXMLbool(serializer, context.getString(R.string.PREF_SHOW_WINDOW_AFTER_INSTALLATION_KEY), getPreferenceShowWindowAfterInstallation(context));

			SettingsFileXmlSupport.writeXMLbool(serializer, context.getString(R.string.PREF_AUTOREFREFRESH_MAIN_WINDOW), getPreferenceAutoRefreshMainWindow(context));

			SettingsFileXmlSupport.writeXMLbool(serializer, context.getString(R.string.PREF_EXPANDONLYONEITEMWINDOW), getPreferenceExpandOnlyOneItemWindow(context));

			SettingsFileXmlSupport.writeXMLbool(serializer, context.getString(R.string.PREF_MAINWINDOW_USEPOPUPMENUFORSORT), getPreferenceMainWindowUsePopupmenu(context));

			SettingsFileXmlSupport.writeXMLbool(serializer, context.getString(R.string.PREF_MAINWINDOW_DISABLEHEADERBARSCROLL_KEY), getPreferenceMainWindowDisableHeaderBarScroll(context));

			SettingsFileXmlSupport.writeXMLbool(serializer, context.getString(R.string.PREF_GETINSTALLERPACKAGES), getPreferenceMainWindowGetInstallerPackages(context));

			SettingsFileXmlSupport.writeXMLbool(serializer, context.getString(R.string.PREF_MAINWINDOW_MOREINFO_ADDITIONALDATA_KEY), getPreferenceMainWindowMoreInfoAdditionalData(context));

			// Swipe actions are exported as strings. An absent key is written as the INTENT_NONE
			// resource string from the getter.
			SettingsFileXmlSupport.writeXMLstring(serializer, context.getString(R.string.PREF_MAINWINDOW_SWIPELEFT_KEY), getPreferenceMainWindowSwipeLeftFunction(context));

			SettingsFileXmlSupport.writeXMLstring(serializer, context.getString(R.string.PREF_MAINWINDOW_SWIPERIGHT_KEY), getPreferenceMainWindowSwipeRightFunction(context));

			// Getters reset or clamp these numeric values before they are written, so the file
			// never carries a value the getters would reject, even when the stored one is out of
			// range.
			SettingsFileXmlSupport.writeXMLint(serializer, context.getString(R.string.PREF_MAINWINDOW_PROGRESSBAR_HEIGHT_KEY), getPreferenceMainWindowProgressBarHeight(context));

			SettingsFileXmlSupport.writeXMLint(serializer, context.getString(R.string.PREF_MAINWINDOW_STORAGESIZE_DECIMALDIGITS_KEY), getPreferenceMainWindowStorageSizeDecimalDigits(context));

			SettingsFileXmlSupport.writeXMLint(serializer, context.getString(R.string.PREF_MAINWINDOW_MAXROWINCOMPACTVIEW_KEY), getPreferenceMainWindowMaxRowsInCompactView(context));

			SettingsFileXmlSupport.writeXMLint(serializer, context.getString(R.string.PREF_MAINWINDOW_STATUSBAROPACITY_KEY), getPreferenceMainWindowStatusBarOpacity(context));

			// Written as the validated index, which is 0 whenever the stored value lies outside
			// the scrollbar type list.
			SettingsFileXmlSupport.writeXMLint(serializer, context.getString(R.string.PREF_MAINWINDOW_SCROLLBARTYPE_KEY), getPreferenceMainWindowScrollbarType(context));

			SettingsFileXmlSupport.writeXMLint(serializer, context.getString(R.string.PREF_MAINWINDOW_SCROLLBAR_ONSCROLLING_KEY), getPreferenceMainWindowOnScrolling(context));

			SettingsFileXmlSupport.writeXMLint(serializer, context.getString(R.string.PREF_MAINWINDOW_SCROLLBARSIZE_KEY), getPreferenceMainWindowListScrollbarSize(context));

			SettingsFileXmlSupport.writeXMLint(serializer, context.getString(R.string.PREF_MAINWINDOW_SCROLLBARSEPARATOR_KEY), getPreferenceMainWindowListScrollbarSeparator(context));

			SettingsFileXmlSupport.writeXMLbool(serializer, context.getString(R.string.PREF_MAINWINDOW_USEADVANCEDSEARCHBAR_KEY), getPreferenceMainWindowUseAdvancedSearchBar(context));

			SettingsFileXmlSupport.writeXMLbool(serializer, context.getString(R.string.PREF_MAINWINDOW_CLEARBUTTULTINSEARCHBAR_KEY), getPreferenceMainWindowClearButtonCloseBar(context));

			SettingsFileXmlSupport.writeXMLbool(serializer, context.getString(R.string.PREF_MAINWINDOW_USEVOICESEARCHSEARCHBAR_KEY), getPreferenceMainWindowUseVoiceSearch(context));

			SettingsFileXmlSupport.writeXMLbool(serializer, context.getString(R.string.PREF_MAINWINDOW_VOICEPERFORMSEARCH_KEY), getPreferenceMainWindowVoicePerformSearch(context));

			SettingsFileXmlSupport.writeXMLbool(serializer, context.getString(R.string.PREF_MAINWINDOW_USETOOLBARSIDEPANEL_KEY), getPreferenceMainWindowUseToolbarSidePanel(context));

			SettingsFileXmlSupport.writeXMLbool(serializer, context.getString(R.string.PREF_MAINWINDOW_ONECLICKSIDEPANEL_KEY), getPreferenceMainWindowSidePanelOneTouch(context));

			// Last key written. It matches the last key the import reads before recreating the
			// activities.
			SettingsFileXmlSupport.writeXMLbool(serializer, context.getString(R.string.PREF_MAINWINDOW_OPENSIDEPANELFROMLEFT_KEY), getPreferenceMainWindowSidePanelOpenLeft(context));

		}
	}

}

package it.zenreno.appmanager;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.os.EnvironmentCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.preference.PreferenceManager;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;

import it.zenreno.appmanager.model.HtmlUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Static helpers shared by the activities and the list: preferences of the main list and of the
 * options screen, snackbars and dialogs, files and storage volumes, root, network and permission
 * checks. Preference keys come from string resources, as in SettingsUtils.
 */
public final class Utils {

	/**
	 * Build variant of this source tree: the free one, which checks for updates on the web and
	 * offers the premium version. Like MyDebug.LOG, a build constant.
	 */
	private static final boolean PREMIUM_VARIANT = false;

	/**
	 * Request code of the storage permission prompt. The result is not awaited: the import or
	 * export is simply started again by the user.
	 */
	private static final int REQUEST_STORAGE_PERMISSION = 3600;

	/**
	 * Android version numbers and code names by API level (index). Empty entries are unknown.
	 */
	private static final String[][] ANDROID_VERSIONS = {
			{"", ""},
			{"1.0", ""},
			{"1.1", ""},
			{"1.5", "Cupcake"},
			{"1.6", "Donut"},
			{"2.0", "Eclair"},
			{"2.0.1", "Eclair"},
			{"2.1", "Eclair"},
			{"2.2", "Froyo"},
			{"2.3", "Gingerbread"},
			{"2.3.3", "Gingerbread"},
			{"3.0", "Honeycomb"},
			{"3.1", "Honeycomb"},
			{"3.2", "Honeycomb"},
			{"4.0", "Ice Cream Sandwich"},
			{"4.0.3", "Ice Cream Sandwich"},
			{"4.1", "Jelly Bean"},
			{"4.2", "Jelly Bean"},
			{"4.3", "Jelly Bean"},
			{"4.4", "KitKat"},
			{"4.4W", "KitKat Wear"},
			{"5.0", "Lollipop"},
			{"5.1", "Lollipop"},
			{"6.0", "Marshmallow"},
			{"7.0", "Nougat"},
			{"7.1", "Nougat"},
			{"8.0", "Oreo"},
			{"8.1", "Oreo"},
			{"9", "Pie"},
			{"10", "Quince Tart"},
			{"11", "Red Velvet Cake"},
			{"12", "Snow Cone"},
			{"12L", "Snow Cone v2"},
			{"13", "Tiramisu"},
			{"14", "Upside Down Cake"},
			{"15", "Vanilla Ice Cream"},
			{"16", "Baklava"}
	};

	/**
	 * Throws so that even reflection cannot create an instance.
	 */
	private Utils() {
		throw new RuntimeException("Utility Class");
	}

	// ---------------------------------------------------------------------------------------
	// Build and device
	// ---------------------------------------------------------------------------------------

	public static boolean isPremiumVariant() {
		return PREMIUM_VARIANT;
	}

	/**
	 * True on the SDK emulators (goldfish / ranchu hardware, generic or emulator builds).
	 */
	public static boolean isRunningUnderEmulator() {
		return Build.FINGERPRINT.startsWith("generic")
				|| Build.FINGERPRINT.startsWith("unknown")
				|| Build.HARDWARE.contains("goldfish")
				|| Build.HARDWARE.contains("ranchu")
				|| Build.MODEL.contains("google_sdk")
				|| Build.MODEL.contains("Emulator")
				|| Build.MODEL.contains("Android SDK built for")
				|| Build.PRODUCT.contains("sdk_gphone")
				|| Build.PRODUCT.contains("emulator")
				|| (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"));
	}

	/**
	 * Name of the Android release of an API level: the version number ("8.1"), or with longName
	 * the number and the code name ("8.1 Oreo"). With fromApiLevel false and the level of the
	 * running system, the number is the system's own release string (for example "8.1.0").
	 * Unknown levels give "".
	 */
	public static String getAndroidOSName(int apiLevel, boolean longName, boolean fromApiLevel) {
		if (apiLevel <= 0 || apiLevel >= ANDROID_VERSIONS.length) {
			return "";
		}

		String number = ANDROID_VERSIONS[apiLevel][0];
		if (!fromApiLevel && apiLevel == Build.VERSION.SDK_INT && Build.VERSION.RELEASE != null
				&& !Build.VERSION.RELEASE.isEmpty()) {
			number = Build.VERSION.RELEASE;
		}

		String codeName = ANDROID_VERSIONS[apiLevel][1];
		if (longName && !codeName.isEmpty()) {
			return number + " " + codeName;
		}
		return number;
	}

	/**
	 * Screen height in dp. Example: 2340 px at density 2.625 gives 891.
	 */
	public static int GetDeviceDPHeight(Context context) {
		if (context == null) {
			return 0;
		}
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		return (int) (displayMetrics.heightPixels / displayMetrics.density);
	}

	public static int getDimFromResource(int dimenId, Context context) {
		return context.getResources().getDimensionPixelSize(dimenId);
	}

	/**
	 * The colour of a theme attribute, or defaultColor when the theme does not define it.
	 */
	public static int getDefaultColorFromTheme(Context context, int attrId, int defaultColor) {
		return MaterialColors.getColor(context, attrId, defaultColor);
	}

	/**
	 * True when bit number `bit` of value is set. Example: value 5, bit 2 gives true.
	 */
	public static boolean getBitBooleanValue(int value, int bit) {
		return ((value >> bit) & 1) != 0;
	}

	/**
	 * From S on, FLAG_MUTABLE for apps targeting S or later (the system adds its result extras to
	 * the intent), else no flag.
	 */
	public static int getPendingIntentFlag(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
				&& context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.S) {
			return PendingIntent.FLAG_MUTABLE;
		}
		return 0;
	}

	// ---------------------------------------------------------------------------------------
	// Text
	// ---------------------------------------------------------------------------------------

	/**
	 * Size with binary units and the given decimals. Example: 1536 with 1 decimal gives "1.5 KB".
	 */
	public static String formatSizeString(long size, int decimalDigits) {
		String[] units = new String[]{"bytes", "KB", "MB", "GB", "TB", "PB", "EB"};
		double value = size;
		int i = 0;
		while (i < units.length - 1 && value >= 1024) {
			value = value / 1024;
			i++;
		}
		if (decimalDigits < 0) {
			decimalDigits = 0;
		}
		return String.format(Locale.getDefault(), "%." + decimalDigits + "f", value) + " " + units[i];
	}

	/**
	 * Shortens text to at most maxWidth characters, the marker included, keeping the part from
	 * offset on when it can. Example: ("Very long name", "...", 0, 10) gives "Very lo...". Text
	 * that fits is returned unchanged; null gives "".
	 */
	public static String abbreviateString(String text, String marker, int offset, int maxWidth) {
		if (text == null) {
			return "";
		}
		if (marker == null) {
			marker = "";
		}
		int textLength = text.length();
		if (textLength <= maxWidth) {
			return text;
		}
		int keep = maxWidth - marker.length();
		if (keep <= 0) {
			return text.substring(0, Math.max(0, maxWidth));
		}
		if (offset > textLength) {
			offset = textLength;
		}
		if (textLength - offset < keep) {
			offset = textLength - keep;
		}
		if (offset <= marker.length() + 1) {
			return text.substring(0, keep) + marker;
		}
		// the text is cut at both ends
		if (offset + keep < textLength) {
			return marker + abbreviateString(text.substring(offset), marker, 0, keep);
		}
		return marker + text.substring(textLength - keep);
	}

	// ---------------------------------------------------------------------------------------
	// Preferences
	// ---------------------------------------------------------------------------------------

	/**
	 * The export folder: a tree URI from getMinApiForDocumentStorage on, a plain folder path
	 * below. "" while none has been chosen.
	 */
	public static String getPrefPath(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.PREF_APK_EXPORT_PATH_KEY), "");
	}

	public static void setPrefPath(Context context, String value) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString(context.getString(R.string.PREF_APK_EXPORT_PATH_KEY), value);
		editor.apply();
	}

	public static boolean getPreferenceRootAccess(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.pref_main_rootaccess_key), false);
	}

	public static void setPreferenceRootAccess(Context context, boolean value) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putBoolean(context.getString(R.string.pref_main_rootaccess_key), value);
		editor.apply();
	}

	/**
	 * Whether new rows start with their additional information row expanded.
	 */
	public static boolean getPreferenceExpandAdditionalInfos(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.PREF_EXPANDADDITIONALINFOS), false);
	}

	/**
	 * The list filter of the side sheet, the position of its checked button: 0 user apps, 1
	 * system apps, 3 disabled apps.
	 */
	public static int getPreferenceFilterAppView(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(context.getString(R.string.CFG_RECYCLER_MAIN_FILTER_APP_VIEW), 0);
	}

	public static void setPreferenceFilterAppView(Context context, int value) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putInt(context.getString(R.string.CFG_RECYCLER_MAIN_FILTER_APP_VIEW), value);
		editor.apply();
	}

	public static boolean getPreferenceHideDisabledApps(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.CFG_RECYCLER_MAIN_HIDE_DISABLED_APPS), false);
	}

	public static void setPreferenceHideDisabledApps(Context context, boolean value) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putBoolean(context.getString(R.string.CFG_RECYCLER_MAIN_HIDE_DISABLED_APPS), value);
		editor.apply();
	}

	public static boolean getPreferenceHideAppsFromGoogleStore(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.CFG_RECYCLER_MAIN_HIDE_GOOGLE_STORE_APPS), false);
	}

	public static void setPreferenceHideAppsFromGoogleStore(Context context, boolean value) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putBoolean(context.getString(R.string.CFG_RECYCLER_MAIN_HIDE_GOOGLE_STORE_APPS), value);
		editor.apply();
	}

	/**
	 * The current search text, in lower case, because the list filter compares it with lower-cased
	 * labels and names. "" when there is no search.
	 */
	public static String getPreferenceSearchFilterString(Context context) {
		String value = PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.CFG_RECYCLER_MAIN_SEARCH_FILTER_STRING), "");
		return value == null ? "" : value.toLowerCase(Locale.ROOT);
	}

	public static void setPreferenceSearchFilterString(Context context, String value) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString(context.getString(R.string.CFG_RECYCLER_MAIN_SEARCH_FILTER_STRING), value == null ? "" : value);
		editor.apply();
	}

	/**
	 * Where the search looks, one bit each: 0 app label, 1 package name, 2 activity label, 3
	 * activity name. By default the app label and the package name (3).
	 */
	public static int getPreferenceSearchFilterOption(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(context.getString(R.string.CFG_RECYCLER_MAIN_SEARCH_FILTER_OPTION), 3);
	}

	public static void setPreferenceSearchFilterOption(Context context, int value) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putInt(context.getString(R.string.CFG_RECYCLER_MAIN_SEARCH_FILTER_OPTION), value);
		editor.apply();
	}

	/**
	 * Stores that the tutorial was finished (its Finish button).
	 */
	public static void setPreferenceExecuteIntroPage(Context context, boolean value) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putBoolean(context.getString(R.string.PREF_EXECUTE_INTRO_PAGE_KEY), value);
		editor.apply();
	}

	// ---------------------------------------------------------------------------------------
	// Snackbars and dialogs
	// ---------------------------------------------------------------------------------------

	public static void displaySnackBarbyResource(Activity activity, int viewId, int stringId) {
		if (activity == null) {
			return;
		}
		displaySnackBar(activity, viewId, activity.getString(stringId), false);
	}

	public static void displaySnackBarMultilinebyResource(Activity activity, int viewId, int stringId) {
		if (activity == null) {
			return;
		}
		displaySnackBar(activity, viewId, activity.getString(stringId), true);
	}

	public static void displaySnackBarMultiline(Activity activity, int viewId, String message) {
		displaySnackBar(activity, viewId, message, true);
	}

	/**
	 * A long snackbar anchored at the view with viewId, or at the content view when the activity
	 * has no such view. The multiline form shows up to 5 lines instead of 2.
	 */
	private static void displaySnackBar(Activity activity, int viewId, String message, boolean multiline) {
		if (activity == null || activity.isFinishing() || message == null) {
			return;
		}

		View view = activity.findViewById(viewId);
		if (view == null) {
			view = activity.findViewById(android.R.id.content);
		}
		if (view == null) {
			return;
		}

		Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
		if (multiline) {
			TextView textView = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
			if (textView != null) {
				textView.setMaxLines(5);
			}
		}
		snackbar.show();
	}

	/**
	 * Asks a yes/no question in a dialog. The answer arrives later, on the main thread: onYes runs
	 * for Yes; onNo for No and for a cancel (back or a tap outside). Either may be null.
	 */
	public static void displayYesNoMessage(Activity activity, String message, String title, Runnable onYes, Runnable onNo) {
		if (activity == null || activity.isFinishing()) {
			return;
		}

		MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setCancelable(true);
		builder.setPositiveButton(android.R.string.yes, (dialog, which) -> {
			if (onYes != null) {
				onYes.run();
			}
		});
		builder.setNegativeButton(android.R.string.no, (dialog, which) -> {
			if (onNo != null) {
				onNo.run();
			}
		});
		builder.setOnCancelListener(dialog -> {
			if (onNo != null) {
				onNo.run();
			}
		});
		builder.show();
	}

	/**
	 * A message dialog with an OK button. htmlMessage shows the message as HTML; closeActivity
	 * finishes the activity when the dialog goes away; cancelable lets back and an outside tap
	 * close it.
	 */
	public static void materialDisplayMessage(Context context, String message, String title, boolean htmlMessage, boolean closeActivity, boolean cancelable) {
		if (context == null) {
			return;
		}
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}

		MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
		builder.setTitle(title);
		if (htmlMessage) {
			builder.setMessage(HtmlUtils.toSpanned(message));
		} else {
			builder.setMessage(message);
		}
		builder.setCancelable(cancelable);
		builder.setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss());
		if (closeActivity && context instanceof Activity) {
			builder.setOnDismissListener(dialog -> ((Activity) context).finish());
		}
		builder.show();
	}

	/**
	 * Tints the icons of a toolbar menu with the theme's control colour, and the overflow icon too
	 * when overflowIcon is true.
	 */
	public static void setMenuIconsColor(Toolbar toolbar, Menu menu, boolean overflowIcon) {
		if (toolbar == null || menu == null) {
			return;
		}

		int color = MaterialColors.getColor(toolbar, androidx.appcompat.R.attr.colorControlNormal, Color.GRAY);

		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			Drawable icon = item.getIcon();
			if (icon != null) {
				icon = DrawableCompat.wrap(icon.mutate());
				DrawableCompat.setTint(icon, color);
				item.setIcon(icon);
			}
		}

		if (overflowIcon) {
			Drawable icon = toolbar.getOverflowIcon();
			if (icon != null) {
				icon = DrawableCompat.wrap(icon.mutate());
				DrawableCompat.setTint(icon, color);
				toolbar.setOverflowIcon(icon);
			}
		}
	}

	/**
	 * Shows the drawable in imageView and colours it and the text of textView with color, or with
	 * the theme's primary colour (dynamic colours included) when color is 0. Null views are
	 * skipped.
	 */
	public static void setDynamicColorAppIcon(ImageView imageView, TextView textView, Activity activity, int drawableId, int color) {
		if (activity == null) {
			return;
		}

		int tint = color != 0 ? color : MaterialColors.getColor(activity, androidx.appcompat.R.attr.colorPrimary, Color.GRAY);

		if (imageView != null) {
			Drawable drawable = AppCompatResources.getDrawable(activity, drawableId);
			if (drawable != null) {
				drawable = DrawableCompat.wrap(drawable.mutate());
				DrawableCompat.setTint(drawable, tint);
				imageView.setImageDrawable(drawable);
			}
		}

		if (textView != null) {
			textView.setTextColor(tint);
		}
	}

	// ---------------------------------------------------------------------------------------
	// Other apps and system screens
	// ---------------------------------------------------------------------------------------

	public static void runTutorial(Activity activity) {
		if (activity == null) {
			return;
		}
		activity.startActivity(new Intent(activity, TutorialActivity.class));
	}

	/**
	 * Opens url in the browser. Without an app for it, a toast says so.
	 */
	public static void openBrowser(Context context, String url) {
		if (context == null || url == null) {
			return;
		}
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, context.getString(R.string.no_apps_available), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Opens the system page of this app (permissions, notifications, storage).
	 */
	public static void callAppSettingsPage(Context context) {
		if (context == null) {
			return;
		}
		try {
			Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, context.getString(R.string.no_apps_available), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Copies text to the clipboard. Below Android 13, which confirms a copy by itself, a toast
	 * shows the copied text.
	 */
	public static void copyStringToClipBoard(Activity activity, String text) {
		if (activity == null || text == null) {
			return;
		}
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		if (clipboard == null) {
			return;
		}
		clipboard.setPrimaryClip(ClipData.newPlainText(activity.getString(R.string.app_name), text));
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
			Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Creates (or updates) a notification channel of high importance. Channels exist from Oreo on.
	 */
	public static void createUrgentNotificationChannel(Context context, String channelId, String name, String description) {
		if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			return;
		}
		NotificationChannel channel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_HIGH);
		channel.setDescription(description);
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (notificationManager != null) {
			notificationManager.createNotificationChannel(channel);
		}
	}

	/**
	 * Posts a high-priority notification on channelId; tapping it opens this app.
	 */
	public static void displayStatusBarUrgentNotification(Context context, String title, String text, String channelId, int notificationId) {
		if (context == null) {
			return;
		}

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
				.setSmallIcon(context.getApplicationInfo().icon)
				.setContentTitle(title)
				.setContentText(text)
				.setPriority(NotificationCompat.PRIORITY_HIGH)
				.setAutoCancel(true);

		Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (launchIntent != null) {
			int flags = PendingIntent.FLAG_UPDATE_CURRENT;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				flags |= PendingIntent.FLAG_IMMUTABLE;
			}
			builder.setContentIntent(PendingIntent.getActivity(context, notificationId, launchIntent, flags));
		}

		try {
			NotificationManagerCompat.from(context).notify(notificationId, builder.build());
		} catch (SecurityException e) {
			// notifications not allowed
			MyDebug.Log_d("___displayStatusBarUrgentNotification___", e.toString());
		}
	}

	/**
	 * All-files access exists from Android 11 (R) on: opens its system page for this app, or the
	 * general list when that page is missing.
	 */
	public static void requestAllFilesPermission(Activity activity) {
		if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
			return;
		}
		try {
			Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, Uri.fromParts("package", activity.getPackageName(), null));
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			try {
				activity.startActivity(new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION));
			} catch (ActivityNotFoundException ex) {
				Toast.makeText(activity, activity.getString(R.string.no_apps_available), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Opens the "install unknown apps" system page of this app (Oreo and later).
	 */
	public static void requestUnknownAppSourcesPermission(Activity activity) {
		if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			return;
		}
		try {
			Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.fromParts("package", activity.getPackageName(), null));
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, activity.getString(R.string.no_apps_available), Toast.LENGTH_SHORT).show();
		}
	}

	// ---------------------------------------------------------------------------------------
	// Files and storage
	// ---------------------------------------------------------------------------------------

	/**
	 * From this level on the export folder is chosen with the system tree picker
	 * (ACTION_OPEN_DOCUMENT_TREE, added in Lollipop) and stored as a tree URI.
	 */
	public static int getMinApiForDocumentStorage() {
		return Build.VERSION_CODES.LOLLIPOP;
	}

	/**
	 * Root of the primary shared storage, the home folder of the built-in folder picker.
	 */
	public static String getStoreFullPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * Roots of the mounted storage volumes, the primary one first, from this app's external files
	 * folders ("/storage/1234-ABCD/Android/data/<package>/files" gives "/storage/1234-ABCD"). The
	 * primary storage alone when none is found.
	 */
	public static String[] getStorageDirectories(Context context) {
		ArrayList<String> directories = new ArrayList<>();

		if (context != null) {
			File[] externalDirs = ContextCompat.getExternalFilesDirs(context, null);
			for (File externalDir : externalDirs) {
				if (externalDir == null) {
					continue;
				}
				String path = externalDir.getAbsolutePath();
				int index = path.indexOf("/Android/data/");
				if (index > 0) {
					path = path.substring(0, index);
				}
				String state = EnvironmentCompat.getStorageState(new File(path));
				if ((Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
						&& !directories.contains(path)) {
					directories.add(path);
				}
			}
		}

		if (directories.isEmpty()) {
			directories.add(getStoreFullPath());
		}

		return directories.toArray(new String[0]);
	}

	/**
	 * The raw mount points of removable volumes under /mnt/media_rw, as full paths.
	 */
	public static ArrayList<String> getMediaRwArray() {
		ArrayList<String> mediaRwArray = new ArrayList<>();
		File[] volumes = new File("/mnt/media_rw").listFiles();
		if (volumes != null) {
			for (File volume : volumes) {
				if (volume.isDirectory()) {
					mediaRwArray.add(volume.getAbsolutePath());
				}
			}
		}
		return mediaRwArray;
	}

	/**
	 * Total size in bytes of the files under a folder, or the size of a single file. 0 when it
	 * does not exist or cannot be read.
	 */
	public static long getFolderSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getFolderSize(child);
			}
		}
		return size;
	}

	/**
	 * The file's size as text, with the decimals of the main window setting, or the not-available
	 * text for a missing or empty file.
	 */
	public static String getFileSize(File file, Context context) {
		long size = file.length();
		if (size <= 0) {
			return context.getString(R.string.not_available);
		}
		return formatSizeString(size, SettingsUtils.getPreferenceMainWindowStorageSizeDecimalDigits(context));
	}

	/**
	 * Below API 23 storage permissions are granted at install, and from Android 11 on the export
	 * folder is reached through the document tree the user granted, so only API 23 to 29 needs
	 * the runtime storage permission.
	 */
	public static boolean checkFileAccessStatus(Activity activity) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			return true;
		}
		return ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Asks for the storage permissions that checkFileAccessStatus needs.
	 */
	public static void checkFileAccessPermission(Activity activity) {
		if (activity == null || checkFileAccessStatus(activity)) {
			return;
		}
		ActivityCompat.requestPermissions(activity, new String[]{
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE
		}, REQUEST_STORAGE_PERMISSION);
	}

	/**
	 * Copies a file to a plain path. Returns the destination path, or "" when the copy fails.
	 */
	public static String copyFileFromUri(String sourcePath, String destinationPath) {
		try (InputStream in = new FileInputStream(sourcePath);
			 OutputStream out = new FileOutputStream(destinationPath)) {
			copyStream(in, out);
			return destinationPath;
		} catch (Exception e) {
			MyDebug.printStackTrace(e);
			return "";
		}
	}

	/**
	 * Copies a file into the document tree treeUriString under fileName, replacing a document of
	 * the same name. Returns "folder/fileName", or "" when the copy fails.
	 */
	public static String copyFileToSafFolder(Activity activity, String sourcePath, String treeUriString, String fileName) {
		try {
			DocumentFile folder = DocumentFile.fromTreeUri(activity, Uri.parse(treeUriString));
			if (folder == null) {
				return "";
			}

			Uri target;
			DocumentFile existing = folder.findFile(fileName);
			if (existing != null) {
				target = existing.getUri();
			} else {
				target = PlatformApiHelper.createDocument(activity.getContentResolver(), folder.getUri(), fileName);
			}
			if (target == null) {
				return "";
			}

			try (InputStream in = new FileInputStream(sourcePath);
				 OutputStream out = activity.getContentResolver().openOutputStream(target, "wt")) {
				if (out == null) {
					return "";
				}
				copyStream(in, out);
			}

			String folderName = folder.getName();
			return (folderName == null || folderName.isEmpty()) ? fileName : folderName + "/" + fileName;
		} catch (Exception e) {
			MyDebug.printStackTrace(e);
			return "";
		}
	}

	private static void copyStream(InputStream in, OutputStream out) throws java.io.IOException {
		byte[] buffer = new byte[64 * 1024];
		int read;
		while ((read = in.read(buffer)) > 0) {
			out.write(buffer, 0, read);
		}
		out.flush();
	}

	// ---------------------------------------------------------------------------------------
	// Root and network
	// ---------------------------------------------------------------------------------------

	/**
	 * True when an su binary is found on the PATH or in the usual system folders. Nothing is run.
	 */
	public static boolean checkRootMethod() {
		ArrayList<String> folders = new ArrayList<>();
		String path = System.getenv("PATH");
		if (path != null) {
			for (String folder : path.split(File.pathSeparator)) {
				if (!folder.isEmpty()) {
					folders.add(folder);
				}
			}
		}
		String[] systemFolders = {"/system/bin", "/system/xbin", "/sbin", "/system/sbin", "/su/bin", "/vendor/bin", "/data/local/bin", "/data/local/xbin"};
		for (String folder : systemFolders) {
			if (!folders.contains(folder)) {
				folders.add(folder);
			}
		}

		for (String folder : folders) {
			if (new File(folder, "su").exists()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Runs "id" through su: true when su grants root (exit status 0 and uid=0 in the answer).
	 */
	public static boolean isRootAvailable() {
		Process process = null;
		try {
			process = Runtime.getRuntime().exec(new String[]{"su", "-c", "id"});
			StringBuilder output = new StringBuilder();
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
				String line;
				while ((line = reader.readLine()) != null) {
					output.append(line);
				}
			}
			int exitValue = process.waitFor();
			return exitValue == 0 && output.toString().contains("uid=0");
		} catch (Exception e) {
			MyDebug.Log_d("___isRootAvailable___", e.toString());
			return false;
		} finally {
			if (process != null) {
				process.destroy();
			}
		}
	}

	/**
	 * True when a network with internet access is active.
	 */
	public static boolean checkNetworkConnection(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			return false;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Network network = connectivityManager.getActiveNetwork();
			NetworkCapabilities capabilities = network == null ? null : connectivityManager.getNetworkCapabilities(network);
			return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
		}
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * Whether the automatic update check may use the current network: any network when the "all
	 * networks" setting is on, otherwise only Wi-Fi or Ethernet.
	 */
	public static boolean checkOnlyWifiEthernetEnabled(Activity activity) {
		if (activity == null) {
			return false;
		}
		if (SettingsUtils.getPreferenceCheckUpdateUseAllNetworks(activity)) {
			return true;
		}

		ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			return false;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Network network = connectivityManager.getActiveNetwork();
			NetworkCapabilities capabilities = network == null ? null : connectivityManager.getNetworkCapabilities(network);
			return capabilities != null
					&& (PlatformApiHelper.hasWifiTransport(capabilities) || PlatformApiHelper.hasEthernetTransport(capabilities));
		}
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected()
				&& (networkInfo.getType() == ConnectivityManager.TYPE_WIFI || networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET);
	}
}

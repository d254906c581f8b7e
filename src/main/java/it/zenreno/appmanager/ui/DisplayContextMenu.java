/*
 * Turns a tap on one app's row into an action on that app. displayContextMenu uses a preference to
 * choose between a PopupMenu built from menu resources and a list dialog built from string arrays.
 * Both paths, and executeActions with its string keys, lead into the same private run* methods,
 * which start system intents, shortcuts, exports, uninstalls or root operations. The settings
 * submenu and the options dialog list only the per-app settings screens that pass SDK-level checks
 * and, for some screens, a test of the target package's requested permissions. getArrayString
 * keeps the kept labels paired with their fixed slot numbers in a ListOptionsRecord. Some actions
 * store a package name in MainActivity's static fields, and root actions hand the work to
 * CustomUtils.performPackageAsyncTask whenever list rows are selected.
 */
package it.zenreno.appmanager.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.PopupMenu;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import it.zenreno.appmanager.CustomUtils;
import it.zenreno.appmanager.MainActivity;
import it.zenreno.appmanager.MyDebug;
import it.zenreno.appmanager.R;
import it.zenreno.appmanager.SettingsUtils;
import it.zenreno.appmanager.Utils;
import it.zenreno.appmanager.model.CustomAppDataModel;
import it.zenreno.appmanager.recyclerview.MainRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.Arrays;

import app.locale.ResourceTextUtils;

/**
 * Every member is static. The nested ListOptionsRecord is the only type defined here; it maps the
 * options dialog's filtered rows back to fixed option slots.
 */
public final class DisplayContextMenu {

    /**
     * Throwing here, rather than only making the constructor private, also stops an instance being
     * created through reflection.
     */
    private DisplayContextMenu() {
        throw new RuntimeException("Utility Class");
    }

	/**
	 * Handle click event within the dialog
	 * @param appDataModel : CustomAppDataModel object containing apps data
	 * @param activity : activity context
	 * @param currentView : current View
	 * @param dialog : DialogInterface object containing the current dialog structure
	 * @param which : index of the item clicked within the dialog
	 */
	static void onMainDialogClick(final CustomAppDataModel appDataModel,
										 final Activity activity,
										 final View currentView,
										 @NonNull final DialogInterface dialog,
										 final int which) {
		// `which` is the row position in whichever string array displayContextMenuAlertDialogMain
		// passed to setItems, so the row order in those array resources must match these cases. A
		// position above 20 has no case and does nothing. Case 6 opens the second-level options
		// dialog, anchored to the same view, instead of running an action. A list dialog closes
		// itself after an item tap, so the dialog argument needs no handling here.
		switch (which) {
			case 0: runStartApp(appDataModel, activity); break;
			case 1: runStopApp(appDataModel, activity); break;
			case 2: runActivity(appDataModel, activity); break;
			case 3: runManage(appDataModel, activity); break;
			case 4: runUninstall(appDataModel, activity); break;
			case 5: runOtherInfo(appDataModel, activity); break;
			case 6: displayContextMenuAlertDialogOptions(currentView, appDataModel, activity); break;
			case 7: runCreateShortcut(appDataModel, activity); break;
			case 8: runCreateShortcutByActivity(appDataModel, activity); break;
			case 9: runExportAPKfile(appDataModel, activity); break;
			case 10: runOpenGoogleMarket(appDataModel, activity); break;
			case 11: runOpenGoogleMarketOnWeb(appDataModel, activity); break;
			case 12: runShareAppLink(appDataModel, activity); break;
			case 13: runSearhInternetByPackageName(appDataModel, activity); break;
			case 14: runSearhInternetByAppName(appDataModel, activity); break;
			case 15: runRootEnable(appDataModel, activity); break;
			case 16: runRootDisable(appDataModel, activity); break;
			case 17: runRootUninstall(appDataModel, activity); break;
			case 18: runRootInstallAPKfileFromFolder(activity); break;
			case 19: runRootClearCacheData(appDataModel, activity); break;
			case 20: runRootClearAllAppData(appDataModel, activity); break;
		}
	}
	
	/**
	 * Handle click event within the dialog
	 * @param listOptionsRecord : ListOptionsRecord object containing apps options data
	 * @param appDataModel : CustomAppDataModel object containing apps data
	 * @param activity : activity context
	 * @param dialog : DialogInterface object containing the current dialog structure
	 * @param which : index of the item clicked within the dialog
	 */
	static void onOptionsDialogClick(@NonNull final ListOptionsRecord listOptionsRecord,
											final CustomAppDataModel appDataModel,
											final Activity activity,
											@NonNull final DialogInterface dialog,
											final int which) {
		// `which` counts only the rows that survived filtering, so it is mapped back through
		// integerArrayList to the fixed slot in R.array.app_options. Example: if only slots 0 and
		// 7 passed, the list holds [0, 7]; tapping the second row gives which = 1 and index = 7,
		// which opens the overlay-permission screen.
		int index = listOptionsRecord.integerArrayList().get(which).intValue();

		MyDebug.Log_d("___index___", String.valueOf(index));

		// Slot numbers here must follow the order of the putArrayString calls in getArrayString.
		// The two places share no constant, so adding a slot in one place and not the other shifts
		// every later action. Only slots 0 and 12 pass true for forceUpdate, which makes
		// runSettingsWithPackage record the package in MainActivity.appForceUpdate.
		switch(index) {
			case 0:
				runSettingsWithPackage(appDataModel, Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, true, activity);
				break;
			case 1:
				runSettingsWithPackage(appDataModel, Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, false, activity);
				break;
			case 2:
				runSettingsWithPackage(appDataModel, Settings.ACTION_REQUEST_MANAGE_MEDIA, false, activity);
				break;
			case 3:
				// A literal action string is used instead of a Settings constant. It is still sent
				// with the same package URI, and if no activity handles it the error is caught in
				// runSettingsWithPackage.
				runSettingsWithPackage(appDataModel, "android.settings.REQUEST_MEDIA_ROUTING_CONTROL", false, activity);
				break;
			case 4:
				runSettingsWithPackage(appDataModel, Settings.ACTION_MANAGE_APP_LONG_RUNNING_JOBS, false, activity);
				break;
			case 5:
				runSettingsWithPackage(appDataModel, Settings.ACTION_APP_OPEN_BY_DEFAULT_SETTINGS, false, activity);
				break;
			case 6:
				runSettingsWithPackage(appDataModel, Settings.ACTION_APP_LOCALE_SETTINGS, false, activity);
				break;
			case 7:
				runSettingsWithPackage(appDataModel, Settings.ACTION_MANAGE_OVERLAY_PERMISSION, false, activity);
				break;
			case 8:
				runSettingsWithPackage(appDataModel, Settings.ACTION_MANAGE_WRITE_SETTINGS, false, activity);
				break;
			case 9:
				runSettingsWithPackage(appDataModel, "android.settings.VIEW_ADVANCED_POWER_USAGE_DETAIL", false, activity);
				break;
			case 10:
				runSettingsWithPackage(appDataModel, Settings.ACTION_IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS, false, activity);
				break;
			case 11:
				runSettingsWithPackage(appDataModel, "android.settings.NOTIFICATION_POLICY_ACCESS_DETAIL_SETTINGS", false, activity);
				break;
			case 12:
				runSettingsWithPackage(appDataModel, Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, true, activity);
				break;
		}
	}

	/**
	 * Handle the negative button of main dialog. Nothing to do.
	 * @param dialog : DialogInterface object containing the current dialog structure
	 * @param which : button clicked
	 */
	static void onMainDialogDismiss(@NonNull final DialogInterface dialog,
										   final int which) {
	}
	
	/**
	 * Handle the negative button of options dialog. Nothing to do.
	 * @param dialog : DialogInterface object containing the current dialog structure
	 * @param which : button clicked
	 */
	static void onOptionsDialogDismiss(@NonNull final DialogInterface dialog,
											  final int which) {
	}

	/**
	 * Display context menu
	 * @param view current View where context menu will be shown
	 * @param appDataModel CustomAppDataModel containing apps data
	 * @param activity current activity
	 */
	public static void displayContextMenu(final View view, final CustomAppDataModel appDataModel, final Activity activity) {
		// A null view is not checked here. Each display method checks it itself and returns
		// without showing anything.
		if (appDataModel == null || activity == null) //avoid any potential null pointer invocation
			return;

		// The preference chooses only how the menu looks. Both branches reach the same run*
		// methods, one through onPopupMenuItemSelected and the other through onMainDialogClick.
		if (SettingsUtils.getPreferenceMainWindowUsePopupmenu(activity))
			displayPopupMenu(view, appDataModel, activity);
		else
			displayContextMenuAlertDialogMain(view, appDataModel, activity);
	}

	/**
	 *
	 * @param v active View
	 * @param appDataModel CustomAppDataModel object which contains offending apps data
	 * @param activity current activity
	 */
	private static void displayContextMenuAlertDialogMain(final View v, final CustomAppDataModel appDataModel, final Activity activity) {
		if (appDataModel == null || v == null || activity == null) //avoid any potential null pointer invocation
			return;

		// getLocationInWindow fills [x, y] with the tapped view's top-left corner relative to its
		// window. Only y is used below, to open the dialog at the height of the tapped row.
		int [] winAttachedCoord = new int[2];
		v.getLocationInWindow(winAttachedCoord);

		MyDebug.Log_d("____WindowLocation____", winAttachedCoord[0] + " - " + winAttachedCoord[1]);

		// The builder takes its context from MainActivity.getMainActivity(), not from the activity
		// argument. The activity argument is used only by the item handlers and for the preference
		// read.
		final Activity mainActivity = MainActivity.getMainActivity();
		androidx.appcompat.app.AlertDialog overflowAlertDialog = null;
		MaterialAlertDialogBuilder _overflowAlertDialog = new MaterialAlertDialogBuilder(mainActivity);
		_overflowAlertDialog.setTitle(appDataModel.getAppName());
		_overflowAlertDialog.setCancelable(true);
		// The negative button's handler does nothing, but an AlertDialog button still dismisses
		// the dialog by default, so tapping it closes the menu.
		_overflowAlertDialog.setNegativeButton(android.R.string.no, (dialog, which) -> onMainDialogDismiss(dialog, which));

		// Both arrays feed the same onMainDialogClick switch. Positions 15 to 20, the root
		// actions, can only be reached if the chosen array has that many rows.
		int itemsArrayId = Utils.getPreferenceRootAccess(activity) ? R.array.main_popup_menu_root_rows : R.array.main_popup_menu_rows;

		// The lambda captures the model, activity and view, so that the options entry at position
		// 6 can anchor its own dialog to the same view.
		_overflowAlertDialog.setItems(itemsArrayId, (dialog, which) -> onMainDialogClick(appDataModel, activity, v, dialog, which));

		// create() is used instead of the builder's show(), so the window's layout params can be
		// changed before the dialog appears.
		overflowAlertDialog = _overflowAlertDialog.create();

		// When getWindow() is null the params are left alone and the dialog keeps its default
		// placement.
		final Window window = overflowAlertDialog.getWindow();
		if(window != null) {
			WindowManager.LayoutParams lp = window.getAttributes();
			// With Gravity.TOP, lp.y is an offset from the top edge rather than from the centre. A
			// row whose top sits 640 px down its window gives lp.y = 640, so the dialog's top
			// lines up with the row.
			lp.gravity = Gravity.TOP;
			lp.y = winAttachedCoord[1];
		}

		// If show() throws, for example with a window token that is no longer valid, the error is
		// swallowed. The stack trace is printed only when MyDebug's debug state is on, and the
		// user sees nothing.
		try {
			overflowAlertDialog.show();
		} catch(Exception e) {
			if(MyDebug.getCurrentDebugState())
				MyDebug.printStackTrace(e);
		}
	}

	/**
	 * Display specific window which contains apps options
	 * @param v current active View
	 * @param appDataModel CustomAppDataModel object which contains offending apps data
	 * @param activity current activity
	 */
	private static void displayContextMenuAlertDialogOptions(final View v, final CustomAppDataModel appDataModel, final Activity activity) {
		// Builds the same kind of top-aligned dialog as displayContextMenuAlertDialogMain, but its
		// rows come from the filtered per-app settings list instead of a fixed array.
		if (appDataModel == null || v == null || activity == null) //avoid any potential null pointer invocation
			return;

		int [] winAttachedCoord = new int[2];
		v.getLocationInWindow(winAttachedCoord);

		MyDebug.Log_d("____WindowLocation____", winAttachedCoord[0] + " - " + winAttachedCoord[1]);

		final Activity mainActivity = MainActivity.getMainActivity();
		androidx.appcompat.app.AlertDialog optionsAlertDialog = null;
		MaterialAlertDialogBuilder _optionsAlertDialog = new MaterialAlertDialogBuilder(mainActivity);
		_optionsAlertDialog.setTitle(activity.getString(R.string.app_settings_text));
		_optionsAlertDialog.setCancelable(true);
		_optionsAlertDialog.setNegativeButton(android.R.string.no, (dialog, which) -> onOptionsDialogDismiss(dialog, which));

		// The record is built once here and captured by the click lambda, so the rows shown and
		// the slot mapping used in onOptionsDialogClick always come from the same filtering pass.
		// getArrayString returns null only for a null activity, which the guard above already
		// rules out.
		final ListOptionsRecord _listOptionsRecord = getArrayString(appDataModel, activity);
		if (_listOptionsRecord == null) return;

		MyDebug.Log_d("___listOptionsRecord___", String.valueOf(_listOptionsRecord));

		// This is the same array the stringArray() accessor returns. If every slot is filtered
		// out, the dialog shows only its title and the negative button.
		String [] listOptions = _listOptionsRecord.stringArray;

		_optionsAlertDialog.setItems(listOptions, (dialog, which) -> onOptionsDialogClick(_listOptionsRecord, appDataModel, activity, dialog, which));

		optionsAlertDialog = _optionsAlertDialog.create();

		final Window window = optionsAlertDialog.getWindow();
		if(window != null) {
			// Same placement as the main dialog: top gravity with the anchor view's y within its
			// window.
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.gravity = Gravity.TOP;
			lp.y = winAttachedCoord[1];
		}

		try {
			optionsAlertDialog.show();
		} catch(Exception e) {
			if(MyDebug.getCurrentDebugState())
				MyDebug.printStackTrace(e);
		}
	}

	/**
	 * Display context menu. Used from main window
	 * @param v active View
	 * @param appDataModel CustomAppDataModel object which contains offending apps data
	 * @param activity current activity
	 */
	@SuppressLint("RestrictedApi")
	private static void displayPopupMenu(final View v, final CustomAppDataModel appDataModel, final Activity activity) {
		if (v == null || activity == null || appDataModel == null)
			return;

		// The PopupMenu anchors itself to the tapped view, so no coordinates are needed as in the
		// dialog path. setForceShowIcon asks it to draw item icons, which popup menus otherwise
		// leave out.
		PopupMenu popupMenu = new PopupMenu(activity, v);
		popupMenu.setForceShowIcon(true);

		final androidx.appcompat.view.SupportMenuInflater menuInflater = new androidx.appcompat.view.SupportMenuInflater(activity);
		// The appcompat PopupMenu's menu is a MenuBuilder. That type is held so the restricted
		// calls below (setGroupDividerEnabled, setOptionalIconsVisible, getVisibleItems) can be
		// made, which is why RestrictedApi is suppressed.
		final MenuBuilder menu = (MenuBuilder) popupMenu.getMenu();

		menuInflater.inflate(R.menu.main_context_menu, menu);

		// The root items are inflated into the same menu after the base items, so they appear
		// after them and only while the root-access preference is on. onPopupMenuItemSelected
		// handles both sets in one switch.
		if (Utils.getPreferenceRootAccess(activity))
			menuInflater.inflate(R.menu.main_root_context_menu, menu);

		// Turns on dividers between the item groups declared in the menu resources.
		if (menu instanceof MenuBuilder) {
			menu.setGroupDividerEnabled(true);
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				menu.setGroupDividerEnabled(true);
			}
		}

		// numOptions stays 0 when the settings item or its submenu is missing, and the check after
		// the block then removes the settings entry.
		int numOptions = 0;

		MenuItem settingsItem = menu.findItem(R.id.settings_menu);
		MyDebug.Log_d("__settingsItem__", String.valueOf(settingsItem));
		// Each settings entry is removed unless the running SDK level is high enough and, where a
		// permission is named, isPermissionAllowed finds that permission in the package's
		// requests. getArrayString applies its own, separately written set of tests for the dialog
		// path, so a change to one set does not reach the other.
		if (settingsItem != null && settingsItem.hasSubMenu()) {
			Menu subMenu = settingsItem.getSubMenu();
			if (subMenu != null) {
				// This entry depends on the SDK level only; from O onward it is kept for every
				// package.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
					subMenu.removeItem(R.id.manage_unknown_app_sources_menu);

				// The || short-circuits, so the package lookup inside isPermissionAllowed runs
				// only on SDK levels where the screen exists.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
						!isPermissionAllowed(appDataModel, Manifest.permission.SCHEDULE_EXACT_ALARM, activity))
					subMenu.removeItem(R.id.request_schedule_exact_alarm_menu);

				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
						!isPermissionAllowed(appDataModel, Manifest.permission.MANAGE_MEDIA, activity))
					subMenu.removeItem(R.id.request_manage_media_menu);

				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM ||
						!isPermissionAllowed(appDataModel, "android.permission.MEDIA_ROUTING_CONTROL", activity))
					subMenu.removeItem(R.id.request_media_routing_control_menu);

				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE ||
						!isPermissionAllowed(appDataModel, Manifest.permission.RUN_USER_INITIATED_JOBS, activity))
					subMenu.removeItem(R.id.manage_app_long_running_jobs_menu);

				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S)
					subMenu.removeItem(R.id.app_open_by_default_settings_menu);

				// The locale entry depends on ResourceTextUtils.isAppLocaleSupported for the
				// package, not on a requested permission.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
						!ResourceTextUtils.isAppLocaleSupported(activity, appDataModel.getPackageName()))
					subMenu.removeItem(R.id.app_locale_settings_menu);

				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
						!isPermissionAllowed(appDataModel, Manifest.permission.SYSTEM_ALERT_WINDOW, activity))
					subMenu.removeItem(R.id.manage_overlay_permission_menu);

				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
						!isPermissionAllowed(appDataModel, Manifest.permission.WRITE_SETTINGS, activity))
					subMenu.removeItem(R.id.manage_write_settings_menu);

				// The power-usage and background-data entries, this one and the next, depend only
				// on the SDK level, never on the package.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
					subMenu.removeItem(R.id.view_advanced_power_usage_detail_menu);

				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
					subMenu.removeItem(R.id.ignore_background_data_restrictions_settings_menu);

				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ||
						!isPermissionAllowed(appDataModel, Manifest.permission.ACCESS_NOTIFICATION_POLICY, activity))
					subMenu.removeItem(R.id.notification_policy_access_detail_settings_menu);

				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R ||
						!isPermissionAllowed(appDataModel,Manifest.permission.MANAGE_EXTERNAL_STORAGE, activity))
					subMenu.removeItem(R.id.manage_app_all_files_access_permission_menu);

				// The size is taken after all removals. Example: on an S device whose package
				// requests none of the tested permissions and lacks locale support, four of the
				// thirteen tested entries remain: unknown sources, open by default, power usage
				// and background data.
				numOptions = subMenu.size();
				if (MyDebug.getCurrentDebugState()) {
					for (int i = 0; i < numOptions; i++)
						MyDebug.Log_d("___MENUITEM___", numOptions + " -> " + subMenu.getItem(i));
				}
			}
		}

		// With no settings entries left, the parent item would open an empty submenu, so it is
		// removed from the top level.
		if (numOptions == 0)
			menu.removeItem(R.id.settings_menu);

		// Lets MenuBuilder draw the icons of items that declare one.
		menu.setOptionalIconsVisible(true);

		// Converts 8 dp to pixels for the screen density, and the int cast truncates. At a density
		// of 2.0 this gives 16 px; at 1.33 it gives 10.64, stored as 10.
		final int iconMarginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, activity.getResources().getDisplayMetrics());
		// Color.GRAY is passed as the fallback colour for the theme lookup of colorControlNormal.
		final int iconColor = Utils.getDefaultColorFromTheme(activity, R.attr.colorControlNormal, Color.GRAY);
		// getVisibleItems covers only this menu's own visible items, so icons inside the settings
		// submenu are not tinted or inset by this loop.
		for (MenuItem menuItem : menu.getVisibleItems()) {
			final Drawable icon = menuItem.getIcon();
			if ( icon != null ) {
				// mutate() gives this icon its own drawable state, so the colour filter does not
				// spread to other users of the same drawable resource.
				icon.mutate();
				icon.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
					// The icon is wrapped with equal left and right insets and no vertical inset.
					// On SDK levels above LOLLIPOP, the InsetDrawable's intrinsic width already
					// includes those insets.
					menuItem.setIcon(new InsetDrawable(icon, iconMarginPx, 0, iconMarginPx, 0));
				} else {
					// On LOLLIPOP and below, the width is computed by hand as the height plus both
					// insets, which treats the icon as square. A 48 px tall icon with 16 px insets
					// reports 80 px.
					menuItem.setIcon(new InsetDrawable(icon, iconMarginPx, 0, iconMarginPx, 0) {
						@Override
						public int getIntrinsicWidth() {
							return getIntrinsicHeight() + iconMarginPx + iconMarginPx;
						}
					});
				}
			}
		}

		// The listener passes along whatever onPopupMenuItemSelected returns, which is true for
		// every item.
		popupMenu.setOnMenuItemClickListener(item -> onPopupMenuItemSelected(appDataModel, activity, item));

		popupMenu.show();
	}

	/**
	 * Context Menu Click Listener for main window
	 * @param appDataModel CustomAppDataModel object which contains offending apps data
	 * @param item menu item clicked
	 * @param activity current activity
	 * @return always true
	 */
	private static boolean onPopupMenuItemSelected(final CustomAppDataModel appDataModel, final Activity activity, final MenuItem item) {
		MyDebug.Log_d("___clicked___", item.getTitle() + " -> " + item.getItemId());
		final int id = item.getItemId();
		// Ids come from both menu resources. Settings-submenu ids call runSettingsWithPackage with
		// the same action strings and forceUpdate values that onOptionsDialogClick uses for the
		// matching slots.
		switch(id) {
		case R.id.uninstall_menu:
			runUninstall(appDataModel, activity);
			break;
		case R.id.root_uninstall_menu:
			runRootUninstall(appDataModel, activity);
			break;
		case R.id.root_clear_cache_menu:
			runRootClearCacheData(appDataModel, activity);
			break;
		case R.id.root_clear_data_menu:
			runRootClearAllAppData(appDataModel, activity);
			break;
		case R.id.start_activity_menu:
			runActivity(appDataModel, activity);
			break;
		case R.id.root_enable_menu:
			runRootEnable(appDataModel, activity);
			break;
		case R.id.root_disable_menu:
			runRootDisable(appDataModel, activity);
			break;
		case R.id.root_import_menu:
			runRootInstallAPKfileFromFolder(activity);
			break;
		case R.id.other_settings_info_menu:
			runOtherInfo(appDataModel, activity);
			break;
		case R.id.export_menu:
			runExportAPKfile(appDataModel, activity);
			break;
		case R.id.start_app_menu:
			runStartApp(appDataModel, activity);
			break;
		case R.id.stop_menu:
			runStopApp(appDataModel, activity);
			break;
		case R.id.open_google_play_store_menu:
			runOpenGoogleMarket(appDataModel, activity);
			break;
		case R.id.open_google_play_store_web_menu:
			runOpenGoogleMarketOnWeb(appDataModel, activity);
			break;
		case R.id.share_app_link_menu:
			runShareAppLink(appDataModel, activity);
			break;
		case R.id.create_shortcut_menu:
			runCreateShortcut(appDataModel, activity);
			break;
		case R.id.create_shortcut_by_activity_menu:
			runCreateShortcutByActivity(appDataModel, activity);
			break;
		case R.id.internet_search_package_name:
			runSearhInternetByPackageName(appDataModel, activity);
			break;
		case R.id.internet_search_app_name:
			runSearhInternetByAppName(appDataModel, activity);
			break;
		case R.id.app_manage_menu:
			runManage(appDataModel, activity);
			break;
			
		// These per-app settings cases are reached only from the submenu entries that survived the
		// filtering in displayPopupMenu.
		case R.id.manage_unknown_app_sources_menu:
			runSettingsWithPackage(appDataModel, Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, true, activity);
			break;
		case R.id.request_schedule_exact_alarm_menu:
			runSettingsWithPackage(appDataModel, Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, false, activity);
			break;
		case R.id.request_manage_media_menu:
			runSettingsWithPackage(appDataModel, Settings.ACTION_REQUEST_MANAGE_MEDIA, false, activity);
			break;
		case R.id.request_media_routing_control_menu:
			runSettingsWithPackage(appDataModel, "android.settings.REQUEST_MEDIA_ROUTING_CONTROL", false, activity);
			break;
		case R.id.manage_app_long_running_jobs_menu:
			runSettingsWithPackage(appDataModel, Settings.ACTION_MANAGE_APP_LONG_RUNNING_JOBS, false, activity);
			break;
		case R.id.app_open_by_default_settings_menu:
			runSettingsWithPackage(appDataModel, Settings.ACTION_APP_OPEN_BY_DEFAULT_SETTINGS, false, activity);
			break;
		case R.id.app_locale_settings_menu:
			runSettingsWithPackage(appDataModel, Settings.ACTION_APP_LOCALE_SETTINGS, false, activity);
			break;
		case R.id.manage_overlay_permission_menu:
			runSettingsWithPackage(appDataModel, Settings.ACTION_MANAGE_OVERLAY_PERMISSION, false, activity);
			break;
		case R.id.manage_write_settings_menu:
			runSettingsWithPackage(appDataModel, Settings.ACTION_MANAGE_WRITE_SETTINGS, false, activity);
			break;
		case R.id.view_advanced_power_usage_detail_menu:
			runSettingsWithPackage(appDataModel, "android.settings.VIEW_ADVANCED_POWER_USAGE_DETAIL", false, activity);
			break;
		case R.id.ignore_background_data_restrictions_settings_menu:
			runSettingsWithPackage(appDataModel, Settings.ACTION_IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS, false, activity);
			break;
		case R.id.notification_policy_access_detail_settings_menu:
			runSettingsWithPackage(appDataModel, "android.settings.NOTIFICATION_POLICY_ACCESS_DETAIL_SETTINGS", false, activity);
			break;
		case R.id.manage_app_all_files_access_permission_menu:
			runSettingsWithPackage(appDataModel, Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, true, activity);
			break;
		}
		
		// Returning true marks the click as handled, even for an id that has no case.
		return true;
	}
	
	/**
	 * Runs the same actions through string keys, without any menu. It returns early on a null
	 * model or activity, and an unknown key does nothing. The key itself must not be null, because
	 * a switch on a null String throws NullPointerException. No key here opens a per-app settings
	 * screen.
	 */
	public  static void executeActions(final String action, final CustomAppDataModel appDataModel, final Activity activity) {
		MyDebug.Log_d("___executeActions___", action + " -> appDataModel = " + appDataModel);
		
		if (appDataModel == null || activity == null)
			return;
		
		switch(action) {
		case "opengooglestorebutton":
			runOpenGoogleMarket(appDataModel, activity);
			break;
		case "opengooglestorewebbutton":
			runOpenGoogleMarketOnWeb(appDataModel, activity);
			break;
		case "shareapplinkbutton":
			runShareAppLink(appDataModel, activity);
			break;
		case "startappbutton":
			runStartApp(appDataModel, activity);
			break;
		case "stopbutton":
			runStopApp(appDataModel, activity);
			break;
		case "startactivitybutton":
			runActivity(appDataModel, activity);
			break;
		case "appmanagebutton":
			runManage(appDataModel, activity);
			break;
		case "otherinfobutton":
			runOtherInfo(appDataModel, activity);
			break;
		case "exportbutton":
			runExportAPKfile(appDataModel, activity);
			break;
		case "createshortcutbutton":
			runCreateShortcut(appDataModel, activity);
			break;
		case "createshortcutbyactivitybutton":
			runCreateShortcutByActivity(appDataModel, activity);
			break;
		case "uninstallbutton":
			runUninstall(appDataModel, activity);
			break;
		case "searchinternetpackagenamebutton":
			runSearhInternetByPackageName(appDataModel, activity);
			break;
		case "searchinternetforappnamebutton":
			runSearhInternetByAppName(appDataModel, activity);
			break;
		case "rootenablebutton":
			runRootEnable(appDataModel, activity);
			break;
		case "rootdisablebutton":
			runRootDisable(appDataModel, activity);
			break;
		case "rootuninstallbutton":
			runRootUninstall(appDataModel, activity);
			break;
		case "rootimportbutton":
			runRootInstallAPKfileFromFolder(activity);
			break;
		case "rootclearcachebutton":
			runRootClearCacheData(appDataModel, activity);
			break;
		case "rootclearappdatabutton":
			runRootClearAllAppData(appDataModel, activity);
			break;
		}
	}

	/**
	 * Return a record containing apps options data
	 * @param appDataModel CustomAppDataModel object
	 * @param activity current activity
	 * @return ListOptionsRecord record containing display data on options
	 */
	private static ListOptionsRecord getArrayString(final CustomAppDataModel appDataModel, final Activity activity) {
		if (activity == null)
			return null;
		
		// R.array.app_options holds one label per slot, in the same order as the putArrayString
		// calls below and the cases of onOptionsDialogClick. Each call reads _allOptions[i], so
		// the array needs at least 13 entries or a call throws ArrayIndexOutOfBoundsException.
		final String [] _allOptions = activity.getResources().getStringArray(R.array.app_options);
		
		ArrayList<Integer> integerArrayList = new ArrayList<Integer>();
		ArrayList<String> stringArrayList = new ArrayList<String>();
		
		// i is the slot counter. Each putArrayString call returns it one higher whether or not the
		// slot was kept, so slot numbers stay fixed while the two lists hold only kept slots.
		int i = 0;
		
		// Slot 0, unknown app sources, depends on the SDK level only.
		boolean isCorrectElement = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
		i = putArrayString(isCorrectElement, integerArrayList, stringArrayList, _allOptions, i, activity);
		
		// Slots 1 to 4 also need the package to request the named permission. The &&
		// short-circuits, so the package lookup runs only when the SDK check passes.
		isCorrectElement = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
				isPermissionAllowed(appDataModel, Manifest.permission.SCHEDULE_EXACT_ALARM, activity);
		i = putArrayString(isCorrectElement, integerArrayList, stringArrayList, _allOptions, i, activity);
		
		isCorrectElement = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
				isPermissionAllowed(appDataModel, Manifest.permission.MANAGE_MEDIA, activity);
		i = putArrayString(isCorrectElement, integerArrayList, stringArrayList, _allOptions, i, activity);
		
		isCorrectElement = Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM &&
				isPermissionAllowed(appDataModel, "android.permission.MEDIA_ROUTING_CONTROL", activity);
		i = putArrayString(isCorrectElement, integerArrayList, stringArrayList, _allOptions, i, activity);
		
		isCorrectElement = Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE &&
				isPermissionAllowed(appDataModel, Manifest.permission.RUN_USER_INITIATED_JOBS, activity);
		i = putArrayString(isCorrectElement, integerArrayList, stringArrayList, _allOptions, i, activity);
		
		// Slot 5, open by default, depends on the SDK level only.
		isCorrectElement = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
		i = putArrayString(isCorrectElement, integerArrayList, stringArrayList, _allOptions, i, activity);
		
		// Slot 6, app locale, is tested with isAppLocaleSupported rather than a permission, and
		// only on TIRAMISU or later.
		isCorrectElement = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
				ResourceTextUtils.isAppLocaleSupported(activity, appDataModel.getPackageName());
		i = putArrayString(isCorrectElement, integerArrayList, stringArrayList, _allOptions, i, activity);
		
		isCorrectElement = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
				isPermissionAllowed(appDataModel, Manifest.permission.SYSTEM_ALERT_WINDOW, activity);
		i = putArrayString(isCorrectElement, integerArrayList, stringArrayList, _allOptions, i, activity);
		
		isCorrectElement = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
				isPermissionAllowed(appDataModel, Manifest.permission.WRITE_SETTINGS, activity);
		i = putArrayString(isCorrectElement, integerArrayList, stringArrayList, _allOptions, i, activity);
		
		// Slots 9 and 10 depend on the SDK level only; slots 7, 8, 11 and 12 also check requested
		// permissions.
		isCorrectElement = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
		i = putArrayString(isCorrectElement, integerArrayList, stringArrayList, _allOptions, i, activity);
		
		isCorrectElement = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
		i = putArrayString(isCorrectElement, integerArrayList, stringArrayList, _allOptions, i, activity);
		
		isCorrectElement = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
				isPermissionAllowed(appDataModel, Manifest.permission.ACCESS_NOTIFICATION_POLICY, activity);
		i = putArrayString(isCorrectElement, integerArrayList, stringArrayList, _allOptions, i, activity);
		
		isCorrectElement = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R &&
				isPermissionAllowed(appDataModel,Manifest.permission.MANAGE_EXTERNAL_STORAGE, activity);
		i = putArrayString(isCorrectElement, integerArrayList, stringArrayList, _allOptions, i, activity);
		
		// The kept labels are copied into a String array, the form that setItems in
		// displayContextMenuAlertDialogOptions takes.
		String [] stringArray = stringArrayList.toArray(new String[stringArrayList.size()]);
		
		MyDebug.Log_d("___getArrayString___", Arrays.toString(_allOptions));
		
		// After thirteen calls i is 13, so --i stores 12, the last slot number, however many slots
		// were kept.
		return new ListOptionsRecord(integerArrayList,
										stringArrayList,
										stringArray,
										--i);
	}

	/**
	 * Check whether the package requests a permission whose name contains the given text
	 * @param appDataModel CustomAppDataModel object
	 * @param permission <code>CharSequence</code> permission name
	 * @param activity current activity
	 * @return <code>true</code> if a matching permission is requested by the package, <code>false</code> otherwise
	 */
	private static boolean isPermissionAllowed(final CustomAppDataModel appDataModel, final CharSequence permission, final Activity activity) {
		if (activity == null)
			return false;
		
		final PackageManager packageManager = activity.getPackageManager();
		if (packageManager != null) {
			try {
				// GET_PERMISSIONS fills requestedPermissions. If the package is not installed, the
				// lookup throws NameNotFoundException, which the catch turns into a false result.
				final PackageInfo packageInfo = packageManager.getPackageInfo(appDataModel.getPackageName(),
						PackageManager.GET_PERMISSIONS | PackageManager.GET_SHARED_LIBRARY_FILES);
				// requestedPermissions lists what the manifest asks for, not what has been
				// granted, so true means only that the package declares the request. The array is
				// null when the manifest requests nothing.
				final String[] permissionInfos = packageInfo.requestedPermissions;
				
				if (permissionInfos != null) {
					for (final String permissionInfo : permissionInfos) {
						// contains is a substring test, so the full name passed in matches that
						// exact entry or any longer entry that includes it. The first match
						// returns true.
						if (permissionInfo.contains(permission)) {
							MyDebug.Log_d("____permissionInfos____", permissionInfo);
							return true;
						}
					}
				}
			} catch(Exception e) {
				// Any failure in the lookup, including a null model's package name, ends here and
				// the method returns false.
				MyDebug.printStackTrace(e);
			}
		}
		
		return false;
	}
	
	/**
	 * Utility function used by getArrayString
	 * @param isCorrectElement boolean true if we need to modify arrays, false otherwise
	 * @param integerArrayList array list reference integer data
	 * @param stringArrayList array list reference string data
	 * @param _allOptions <code>String []</code> reference to the string array application data
	 * @param i integer index
	 * @param activity current activity
	 * @return the new integer index
	 */
	private static int putArrayString(final boolean isCorrectElement, 
			@NonNull final ArrayList<Integer> integerArrayList,
			@NonNull final ArrayList<String> stringArrayList,
			@NonNull final String [] _allOptions,
			int i,
			final Activity activity) {
		
		// A null activity returns i unchanged, so the slot would not advance. getArrayString
		// returns null on a null activity before this can happen.
		if (activity == null)
			return i;
		
		// Example: with i = 7 and isCorrectElement true, 7 goes into integerArrayList,
		// _allOptions[7] goes into stringArrayList, and 8 is returned; with false, only 8 is
		// returned.
		if (isCorrectElement) {
			integerArrayList.add(Integer.valueOf(i));
			stringArrayList.add(_allOptions[i]);
		}
		
		return ++i;
	}

	/**
	 * Run Start Activity procedure
	 */
	private static void runActivity(final CustomAppDataModel appDataModel, final Activity activity) {
		// A disabled app gets only a snackbar. For this app's own package, compared ignoring case,
		// nothing happens and no message is shown. The call passes false to
		// createShortcutByIntent, where runCreateShortcutByActivity passes true for the same
		// model.
		if (appDataModel.isEnabled()) {
			if (!appDataModel.getPackageName().equalsIgnoreCase(activity.getPackageName())) {
				CustomUtils.createShortcutByIntent(appDataModel, activity, false);
			}
		} else {
			Utils.displaySnackBarMultilinebyResource(activity, R.id.myCoordinatorLayout, R.string.app_is_disabled_text);
		}
	}

	/**
	 * Run Create Shortcut procedure
	 */
	private static void runCreateShortcut(final CustomAppDataModel appDataModel, final Activity activity) {
		// Passes null as the third argument to CustomUtils.createShortcut. The enabled check is
		// the only guard; there is no own-package test here.
		if (appDataModel.isEnabled())
			CustomUtils.createShortcut(appDataModel, activity, null);
		else
			Utils.displaySnackBarMultilinebyResource(activity, R.id.myCoordinatorLayout, R.string.app_is_disabled_text);
	}

	/**
	 * Run Create Shortcut using Start Activity procedure
	 */
	private static void runCreateShortcutByActivity(final CustomAppDataModel appDataModel, final Activity activity) {
		if (appDataModel.isEnabled())
			CustomUtils.createShortcutByIntent(appDataModel, activity, true);
		else
			Utils.displaySnackBarMultilinebyResource(activity, R.id.myCoordinatorLayout, R.string.app_is_disabled_text);
	}

	/**
	 * Run Export APK file procedure
	 */
	private static void runExportAPKfile(final CustomAppDataModel appDataModel, final Activity activity) {
		// No enabled check is made, so a disabled app can be exported too.
		CustomUtils.exportAPKfile(appDataModel, activity);
	}

	/**
	 * Run Manage procedure
	 */
	private static void runManage(final CustomAppDataModel appDataModel, final Activity activity) {
		// forceUpdate is true, so MainActivity.appForceUpdate is set to this package once the
		// app-details screen has started.
		runSettingsWithPackage(appDataModel, Settings.ACTION_APPLICATION_DETAILS_SETTINGS, true, activity);
	}

	/**
	 * Run Open Google Play Store on Market procedure
	 */
	private static void runOpenGoogleMarket(final CustomAppDataModel appDataModel, final Activity activity) {
		try {
			// A market URI needs an installed app that handles it. Without one, startActivity
			// throws ActivityNotFoundException, a RuntimeException, and the snackbar is shown
			// instead.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" +  appDataModel.getPackageName()));
			// NEW_TASK with CLEAR_TASK starts the target in a fresh task and clears any task it
			// already had. The other intents in this class use the same pair.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			activity.startActivity(intent);
		} catch(RuntimeException ex) {
			if (ex.getMessage() != null)
				MyDebug.Log_e("___RUNTIME_EXCEPTION___", ex.getMessage());
			Utils.displaySnackBarMultilinebyResource(activity, R.id.myCoordinatorLayout, R.string.openmarketurl_error);
		}
	}

	/**
	 * Run Open Google Play Store on WEB procedure
	 */
	private static void runOpenGoogleMarketOnWeb(final CustomAppDataModel appDataModel, final Activity activity) {
		try {
			// Same flow as runOpenGoogleMarket but with an https web address for the store page,
			// so a browser can handle it when no store app is installed.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appDataModel.getPackageName() + ""));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			activity.startActivity(intent);
		} catch(RuntimeException ex) {
			if (ex.getMessage() != null)
				MyDebug.Log_e("___RUNTIME_EXCEPTION___", ex.getMessage());
			Utils.displaySnackBarMultilinebyResource(activity, R.id.myCoordinatorLayout, R.string.openmarketurl_error);
		}
	}

	/**
	 * Run Other Apps Info procedure
	 */
	private static void runOtherInfo(final CustomAppDataModel appDataModel, final Activity activity) {
		// Delegates directly to DisplayAppInfo with the same model and activity.
		DisplayAppInfo.displayAppInfo(appDataModel, activity);
	}

	/**
	 * Run Root Clear All Data procedure
	 */
	private static void runRootClearAllAppData(final CustomAppDataModel appDataModel, final Activity activity) {
		// With the root-access preference off, only a snackbar is shown and nothing runs. The same
		// check opens every root action below.
		if (!Utils.getPreferenceRootAccess(activity)) {
			Utils.displaySnackBarbyResource(activity, R.id.myCoordinatorLayout, R.string.need_rooted_device);
			return;
		}
		
		// If any list rows are selected, the work goes to performPackageAsyncTask with code 5 and
		// appDataModel is ignored. Otherwise only this app is cleared. A snackbar appears only
		// when clearAppDatawithRoot returns true; a false result shows nothing.
		if (MainRecyclerViewAdapter.getSelectedItemsNum(-1) > 0) {
			new CustomUtils.performPackageAsyncTask(5, activity).execute();
		} else if (CustomUtils.clearAppDatawithRoot(appDataModel.getPackageName(), activity)) {
			Utils.displaySnackBarbyResource(activity, R.id.myCoordinatorLayout, R.string.app_data_cleared);
		}
	}

	/**
	 * Run Root Clear Cache Data procedure
	 */
	private static void runRootClearCacheData(final CustomAppDataModel appDataModel, final Activity activity) {
		if (!Utils.getPreferenceRootAccess(activity)) {
			Utils.displaySnackBarbyResource(activity, R.id.myCoordinatorLayout, R.string.need_rooted_device);
			return;
		}
		
		// Same selection rule as runRootClearAllAppData, here with task code 4 and the
		// cache-clearing helper.
		if (MainRecyclerViewAdapter.getSelectedItemsNum(-1) > 0) {
			new CustomUtils.performPackageAsyncTask(4, activity).execute();
		} else if (CustomUtils.clearAppCachewithRoot(appDataModel.getPackageName(), activity)) {
			Utils.displaySnackBarbyResource(activity, R.id.myCoordinatorLayout, R.string.app_cache_cleared);
		}
	}

	/**
	 * Run Root Disable procedure
	 */
	private static void runRootDisable(final CustomAppDataModel appDataModel, final Activity activity) {
		if (!Utils.getPreferenceRootAccess(activity)) {
			Utils.displaySnackBarbyResource(activity, R.id.myCoordinatorLayout, R.string.need_rooted_device);
			return;
		}
		
		// With no selection, the model's enabled flag is set to false only after
		// disableAppwithRoot returns true. Then sendBroadCastMessagePartialUpdateList is called
		// and the success snackbar is shown. An app that is already disabled gets its own message.
		// A selection uses task code 1.
		if (MainRecyclerViewAdapter.getSelectedItemsNum(-1) > 0) {
			new CustomUtils.performPackageAsyncTask(1, activity).execute();
		} else if (appDataModel.isEnabled()) {
			if (CustomUtils.disableAppwithRoot(appDataModel.getPackageName(), activity)) {
				appDataModel.setEnabled(false);
				CustomUtils.sendBroadCastMessagePartialUpdateList(activity);
				Utils.displaySnackBarbyResource(activity, R.id.myCoordinatorLayout, R.string.app_disabled_successfully);
			} else {
				Utils.displaySnackBarbyResource(activity, R.id.myCoordinatorLayout, R.string.app_disabled_failed);
			}
		} else {
			Utils.displaySnackBarbyResource(activity, R.id.myCoordinatorLayout, R.string.app_disabled_yet);
		}
	}

	/**
	 * Run Root Enable procedure
	 */
	private static void runRootEnable(final CustomAppDataModel appDataModel, final Activity activity) {
		if (!Utils.getPreferenceRootAccess(activity)) {
			Utils.displaySnackBarbyResource(activity, R.id.myCoordinatorLayout, R.string.need_rooted_device);
			return;
		}
		
		// The reverse of runRootDisable: with no selection it acts only on a disabled app and sets
		// the flag to true on success. A selection uses task code 2.
		if (MainRecyclerViewAdapter.getSelectedItemsNum(-1) > 0) {
			new CustomUtils.performPackageAsyncTask(2, activity).execute();
		} else if (!appDataModel.isEnabled()) {
			if (CustomUtils.enableAppwithRoot(appDataModel.getPackageName(), activity)) {
				appDataModel.setEnabled(true);
				CustomUtils.sendBroadCastMessagePartialUpdateList(activity);
				Utils.displaySnackBarbyResource(activity, R.id.myCoordinatorLayout, R.string.app_enabled_successfully);
			} else {
				Utils.displaySnackBarbyResource(activity, R.id.myCoordinatorLayout, R.string.app_enabled_failed);
			}
		} else {
			Utils.displaySnackBarbyResource(activity, R.id.myCoordinatorLayout, R.string.app_enabled_yet);
		}
	}

	/**
	 * No app model is used; after the root-access check, the import is delegated with only the
	 * activity.
	 */
	private static void runRootInstallAPKfileFromFolder(final Activity activity) {
		if (!Utils.getPreferenceRootAccess(activity)) {
			Utils.displaySnackBarbyResource(activity, R.id.myCoordinatorLayout, R.string.need_rooted_device);
			return;
		}
		
		CustomUtils.importAPKfilesProcedure(activity);
	}
	
	/**
	 * Run Root Uninstall procedure
	 */
	private static void runRootUninstall(final CustomAppDataModel appDataModel, final Activity activity) {
		if (!Utils.getPreferenceRootAccess(activity)) {
			Utils.displaySnackBarbyResource(activity, R.id.myCoordinatorLayout, R.string.need_rooted_device);
			return;
		}
		
		// Unlike the enable, disable and clear actions, this one ignores the current selection;
		// the model's package is always the target.
		CustomUtils.removeAppwithRoot(appDataModel.getPackageName(), activity);
	}

	/**
	 * Run Search Internet app name procedure
	 */
	private static void runSearhInternetByAppName(final CustomAppDataModel appDataModel, final Activity activity) {
		// ACTION_WEB_SEARCH carries the app name as SearchManager.QUERY. Any Exception, not just a
		// RuntimeException, leads to the error snackbar.
		try {
			final Intent webIntent = new Intent(Intent.ACTION_WEB_SEARCH);
			webIntent.putExtra(SearchManager.QUERY, appDataModel.getAppName());
			webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			activity.startActivity(webIntent);
		} catch(Exception ex) {
			if (ex.getMessage() != null)
				MyDebug.Log_e("___RUNTIME_EXCEPTION___", ex.getMessage());
			Utils.displaySnackBarMultilinebyResource(activity, R.id.myCoordinatorLayout, R.string.openmarketurl_error);
		}
	}

	/**
	 * Run Search Internet package name procedure
	 */
	private static void runSearhInternetByPackageName(final CustomAppDataModel appDataModel, final Activity activity) {
		// Same as runSearhInternetByAppName, except that the query is the package name.
		try {
			final Intent webIntent = new Intent(Intent.ACTION_WEB_SEARCH);
			webIntent.putExtra(SearchManager.QUERY, appDataModel.getPackageName());
			webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			activity.startActivity(webIntent);
		} catch(Exception ex) {
			if (ex.getMessage() != null)
				MyDebug.Log_e("___RUNTIME_EXCEPTION___", ex.getMessage());
			Utils.displaySnackBarMultilinebyResource(activity, R.id.myCoordinatorLayout, R.string.openmarketurl_error);
		}
	}
	
	/**
	 * Run the selected specific permissions settings for the package name referred to the application
	 * @param appDataModel CustomAppDataModel object
	 * @param action <code>String</code> specific permissions settings. See:<br>
	 * <ul>
	 * <li> <code>Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES </code>
	 * <li> <code>Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM </code>
	 * <li> <code>Settings.ACTION_REQUEST_MANAGE_MEDIA </code>
	 * <li> <code>Settings.ACTION_REQUEST_MEDIA_ROUTING_CONTROL </code>
	 * <li> <code>Settings.ACTION_MANAGE_APP_LONG_RUNNING_JOBS </code>
	 * <li> <code>Settings.ACTION_APP_OPEN_BY_DEFAULT_SETTINGS </code>
	 * <li> <code>Settings.ACTION_APP_LOCALE_SETTINGS </code>
	 * <li> <code>Settings.ACTION_MANAGE_OVERLAY_PERMISSION </code>
	 * <li> <code>Settings.ACTION_MANAGE_WRITE_SETTINGS </code>
	 * <li> <code>Settings.ACTION_VIEW_ADVANCED_POWER_USAGE_DETAIL </code>
	 * <li> <code>Settings.ACTION_IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS </code>
	 * <li> <code>Settings.ACTION_NOTIFICATION_POLICY_ACCESS_DETAIL_SETTINGS </code>
	 * <li> <code>Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION </code>
	 * <li><code> Settings.ACTION_APPLICATION_DETAILS_SETTINGS </code>
	 * </ul>
	 * @param forceUpdate a <code>boolean</code> value to force the update of the related element
	 * @param activity current activity
	 */
	private static void runSettingsWithPackage(final CustomAppDataModel appDataModel, final String action, final boolean forceUpdate, final Activity activity) {
		// Each action is sent with data package:<name>, for example package:com.example.app, which
		// tells the settings screen which app to show. An action with no handler throws
		// ActivityNotFoundException, which the catch below handles.
		try {
			Intent runApp = new Intent(action);
			runApp.setData(Uri.fromParts("package", appDataModel.getPackageName(), null));
			runApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			activity.startActivity(runApp);
			// appForceUpdate is written only after startActivity returns, so a screen that fails
			// to open does not mark the package.
			if (forceUpdate)
				MainActivity.appForceUpdate = appDataModel.getPackageName();
		} catch(RuntimeException e) {
			MyDebug.printStackTrace(e);
			Utils.displaySnackBarMultilinebyResource(activity, R.id.myCoordinatorLayout, R.string.openmarketurl_error);
		}
	}

	/**
	 * Run Share Link procedure
	 */
	private static void runShareAppLink(final CustomAppDataModel appDataModel, final Activity activity) {
		try {
			// The web store link for the package is shared as plain text. No chooser is wrapped
			// around the intent, so the system's default resolution applies.
			final Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + appDataModel.getPackageName());
			sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			activity.startActivity(sendIntent);
		} catch(Exception ex) {
			if (ex.getMessage() != null)
				MyDebug.Log_e("___RUNTIME_EXCEPTION___", ex.getMessage());
			Utils.displaySnackBarMultilinebyResource(activity, R.id.myCoordinatorLayout, R.string.openmarketurl_error);
		}
	}

	/**
	 * Run Start App procedure
	 */
	private static void runStartApp(final CustomAppDataModel appDataModel, final Activity activity) {
		// For this app's own package nothing happens. A null launch intent from the model shows
		// the no-launchable-activity message, and so does a launch that throws.
		if (appDataModel.isEnabled()) {
			if (!appDataModel.getPackageName().equalsIgnoreCase(activity.getPackageName())) {
				final Intent mLaunchIntent = appDataModel.getLaunchIntentForPackage(activity);

				if (mLaunchIntent != null) {
					try {
						MyDebug.Log_d("___getLaunchIntentForPackage___", String.valueOf(mLaunchIntent));
						mLaunchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						activity.startActivity(mLaunchIntent);
						// appForceUpdate is set only after the launch succeeds.
						MainActivity.appForceUpdate = appDataModel.getPackageName();
					} catch(Exception e) {
						if(MyDebug.getCurrentDebugState())
							MyDebug.printStackTrace(e);
						Utils.displaySnackBarMultilinebyResource(activity, R.id.myCoordinatorLayout, R.string.no_launchable_activity);
					}
				} else {
					Utils.displaySnackBarMultilinebyResource(activity, R.id.myCoordinatorLayout, R.string.no_launchable_activity);
				}
			}
		} else {
			Utils.displaySnackBarMultilinebyResource(activity, R.id.myCoordinatorLayout, R.string.app_is_disabled_text);
		}
	}

	/**
	 * Run Stop App procedure
	 */
	private static void runStopApp(final CustomAppDataModel appDataModel, final Activity activity) {
		// With a selection, the stop goes to the task with code 6. System apps get a yes/no
		// prompt: yes calls stopApp with true, and no calls it with false, which ends in the
		// failure snackbar rather than silence.
		if (MainRecyclerViewAdapter.getSelectedItemsNum(-1) > 0) {
			new CustomUtils.performPackageAsyncTask(6, activity).execute();
		} else if (appDataModel.isEnabled()) {
			if (appDataModel.getSystem()) {
				// The yes/no answer arrives through the dialog's buttons.
				Utils.displayYesNoMessage(activity, activity.getString(R.string.kill_system_text), "",
						() -> stopApp(appDataModel, activity, true), () -> stopApp(appDataModel, activity, false));
			} else
				stopApp(appDataModel, activity, true);
		} else
			Utils.displaySnackBarMultilinebyResource(activity, R.id.myCoordinatorLayout, R.string.app_is_disabled_text);
	}

	private static void stopApp(final CustomAppDataModel appDataModel, final Activity activity, boolean okdone) {
			// This app's own package always counts as a refused stop, so the app never terminates
			// itself through this path and the failure message is shown.
			if ( (appDataModel.getPackageName().equalsIgnoreCase(activity.getPackageName())) ) {
				okdone = false;
			}

			if (okdone) {
				// The snackbar reports the boolean returned by CustomUtils.terminateApp.
				if (CustomUtils.terminateApp(appDataModel.getPackageName(), activity))
					Utils.displaySnackBarbyResource(activity, R.id.myCoordinatorLayout, R.string.app_terminated_successfully);
				else
					Utils.displaySnackBarbyResource(activity, R.id.myCoordinatorLayout, R.string.app_terminated_failed);
			} else
				Utils.displaySnackBarbyResource(activity, R.id.myCoordinatorLayout, R.string.app_terminated_failed);
	}

	/**
	 * Run Uninstall procedure
	 */
	private static void runUninstall(final CustomAppDataModel appDataModel, final Activity activity) {
		try {

			final String _package_name = appDataModel.getPackageName();
			
			// An attempt to uninstall this app from itself is refused with the generic error
			// message.
			if ( (_package_name.equalsIgnoreCase(activity.getPackageName())) ) {
				Utils.displaySnackBarMultilinebyResource(activity, R.id.myCoordinatorLayout, R.string.openmarketurl_error);
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// From LOLLIPOP on, PackageInstaller.uninstall reports its result through an
				// IntentSender. This broadcast is limited to this app by setPackage and carries
				// the package and app names as extras with the result.
				final Intent uninstallIntent = new Intent("it.zenreno.appmanager.intent.action.UNINSTALL_APP_RESULT");
				uninstallIntent.putExtra("packageName", _package_name);
				uninstallIntent.putExtra("appName", appDataModel.getAppName());
				uninstallIntent.setPackage(activity.getPackageName());

				// The request code is fixed, and FLAG_UPDATE_CURRENT replaces the extras of an
				// existing matching PendingIntent. A second uninstall started before the first
				// finishes therefore reuses it with the newer names.
				final PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, 500,
																				uninstallIntent,
																				Utils.getPendingIntentFlag(activity) | PendingIntent.FLAG_UPDATE_CURRENT);

				activity.getPackageManager().getPackageInstaller().uninstall(_package_name, pendingIntent.getIntentSender());
			} else {
				// Before LOLLIPOP, the system uninstall screen is started instead, with
				// EXTRA_RETURN_RESULT set. appCheckUninstall is assigned only after startActivity
				// returns without throwing.
				Uri packageUri = Uri.fromParts("package", appDataModel.getPackageName(), null);
				Intent uninstallIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageUri);
				uninstallIntent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
				uninstallIntent.putExtra("packageName", _package_name);
				uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				uninstallIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				activity.startActivity(uninstallIntent);

				MainActivity.appCheckUninstall = _package_name;
			}
		} catch(RuntimeException ex) {
			// Both branches end here on a RuntimeException: the message is logged when present and
			// the generic error snackbar is shown.
			if (ex.getMessage() != null)
				MyDebug.Log_e("___RUNTIME_EXCEPTION___", ex.getMessage());
			Utils.displaySnackBarMultilinebyResource(activity, R.id.myCoordinatorLayout, R.string.openmarketurl_error);
		}
	}

	/**
	 * Class containing each option referred to apps within an object
	 */
	public static final class ListOptionsRecord {

		/**
		 * Slot numbers of the kept options, in display order; entry k is the slot for dialog row
		 * k.
		 */
		private final ArrayList<Integer> integerArrayList;
		/**
		 * Labels of the kept options, in the same order as integerArrayList.
		 */
		private final ArrayList<String> stringArrayList;
		/**
		 * The same labels as an array, passed to the dialog's setItems.
		 */
		private final String [] stringArray;
		/**
		 * Number of the last slot tested, 12 as built by getArrayString, whatever number of slots
		 * were kept.
		 */
		private final int index;

		/**
		 * Stores the given lists and array by reference, so later changes to them are visible
		 * through the record.
		 */
		private ListOptionsRecord(final ArrayList<Integer> integerArrayList,
								  final ArrayList<String> stringArrayList,
								  final String [] stringArray,
								  final int index) {
			this.integerArrayList = integerArrayList;
			this.stringArrayList = stringArrayList;
			this.stringArray = stringArray;
			this.index = index;
		}

		@Override
		public boolean equals(final Object other) {
			// Compares with getClass rather than instanceof; the class is final, so both tests
			// give the same answer.
			if (other == null || this.getClass() != other.getClass())
				return false;

			// Fields are packed into arrays so that Arrays.equals compares them pair by pair with
			// equals; index is autoboxed to Integer.
			final Object [] _obj1 = {this.integerArrayList, this.stringArrayList, this.stringArray, this.index};
			final DisplayContextMenu.ListOptionsRecord _other = (DisplayContextMenu.ListOptionsRecord)other;
			final Object [] _obj2 = {_other.integerArrayList, _other.stringArrayList, _other.stringArray, _other.index};

			return Arrays.equals(_obj1, _obj2);
		}

		@Override
		public int hashCode() {
			// Hashes the same four fields that equals compares, then mixes in the class's hash.
			int result = Arrays.hashCode(new Object [] {this.integerArrayList, this.stringArrayList, this.stringArray, this.index});
			return (result * 31) + this.getClass().hashCode();
		}

		public int index() {
			return this.index;
		}

		public ArrayList<Integer> integerArrayList() {
			return this.integerArrayList;
		}

		public String[] stringArray() {
			return this.stringArray;
		}

		public ArrayList<String> stringArrayList() {
			return this.stringArrayList;
		}

		@NonNull
		@Override
		public String toString() {
			// The multi-line form appears in the debug log written by
			// displayContextMenuAlertDialogOptions.
			return "\nListOptionsRecord : \nintegerArrayList : " + this.integerArrayList + "\n"
					+ "stringArrayList : " + this.stringArrayList + "\n"
					+ "stringArray : " + Arrays.toString(this.stringArray) + "\n"
					+ "index : " + this.index + "\n";
		}
	}
}

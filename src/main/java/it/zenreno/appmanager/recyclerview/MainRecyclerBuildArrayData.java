/*
 * Builds the app entries for the main list from the package manager, applying the saved filter and
 * search preferences, and passes each accepted entry to MainRecyclerViewAdapter. createArrayData
 * reads all preferences once, then walks either every installed application or one given
 * ApplicationInfo. It drops apps by enabled state, system flag, search match and installer, and
 * builds a CustomAppDataModel holding last-use time, installer, label and icon. The build flag
 * decides whether each entry goes to the adapter's temporary list, is appended, or replaces the
 * item at a position. A full build ends by sorting the new list array and building its sections.
 */
package it.zenreno.appmanager.recyclerview;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.ProgressBar;

import it.zenreno.appmanager.MyDebug;
import it.zenreno.appmanager.SettingsUtils;
import it.zenreno.appmanager.Utils;
import it.zenreno.appmanager.model.CustomAppDataModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class MainRecyclerBuildArrayData {
	/**
	 * Loads every installed application, adds results through addTempAdapterItem, and sorts and
	 * builds sections once the loop ends.
	 */
	public static final int BUILD_ADD_NEW_ITEMS = 0;
	/**
	 * Processes only the passed ApplicationInfo and appends its entry to the adapter.
	 */
	public static final int BUILD_ADD_SINGLE_ITEM = 1;

	/**
	 * Processes only the passed ApplicationInfo and replaces the adapter item at the given
	 * position.
	 */
	public static final int BUILD_UPDATE_ITEM = 2;

	/**
	 * Throwing here stops the class from being instantiated, even through reflection; every member
	 * is static.
	 */
	private MainRecyclerBuildArrayData() {
		throw new RuntimeException("Utility Class");
	}

	/**
	 * Orders activities by class name ignoring case, the same order used when activities are
	 * sorted during a search.
	 */
	public static int compareByActivityName(ActivityInfo a, ActivityInfo b) {
		return compareActivityNames(a, b);
	}

	/**
	 * bar may be null; position is read only for BUILD_UPDATE_ITEM.
	 */
	public static void createArrayData(Context context, ProgressBar bar, ApplicationInfo packageInfo, int position, int buildFlag) {
		Map<String, UsageStats> statsMap = null;
		boolean appUsageAllowed = false;
		// Usage is aggregated from one year ago up to now. An empty map is treated as no usage
		// data, which lastUsedTime later records as -1.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.YEAR, -1);
			statsMap = usageStatsManager.queryAndAggregateUsageStats(cal.getTimeInMillis(), System.currentTimeMillis());
			appUsageAllowed = !statsMap.isEmpty();
		}

		boolean isGetInstallerPackagesEnabled = SettingsUtils.getPreferenceMainWindowGetInstallerPackages(context);
		boolean expandAdditionalInfos = Utils.getPreferenceExpandAdditionalInfos(context);
		boolean hideDisabledApps = Utils.getPreferenceHideDisabledApps(context);
		boolean hideFromGoogleStore = Utils.getPreferenceHideAppsFromGoogleStore(context);
		String searchFilter = Utils.getPreferenceSearchFilterString(context);
		final int filterAppView = Utils.getPreferenceFilterAppView(context);
		int filterSearchOption = Utils.getPreferenceSearchFilterOption(context);
		// Bits 0 to 3 of the search option choose which fields are searched: app label, package
		// name, activity label and activity name. Any combination may be switched on.
		boolean searchAppLabel = Utils.getBitBooleanValue(filterSearchOption, 0);
		boolean searchPackageName = Utils.getBitBooleanValue(filterSearchOption, 1);
		boolean searchActivityLabel = Utils.getBitBooleanValue(filterSearchOption, 2);
		boolean searchActivityName = Utils.getBitBooleanValue(filterSearchOption, 3);

		MyDebug.Log_d("____getAllItemsfromDB____", searchAppLabel + "/" + searchPackageName + "/" + searchActivityLabel + "/" + searchActivityName + " -> searchFilter = " + searchFilter);
		final List<ApplicationInfo> info;
		final List<ApplicationInfo> finalInfo = new ArrayList<>();
		int i = 0;
		PackageManager pm = context.getPackageManager();
		// A single-item build wraps packageInfo in a one-element list, so both modes share the
		// same loop.
		if (buildFlag == BUILD_ADD_NEW_ITEMS) {
			info = pm.getInstalledApplications((PackageManager.GET_META_DATA | PackageManager.GET_SHARED_LIBRARY_FILES));
		} else {
			try {
				finalInfo.add(packageInfo);
			} catch (Exception e) {
				return;
			}
			info = finalInfo;
		}
		int size = info.size();
		// Progress starts at 0 for the first app, so with 3 apps the bar reads 0, 1 and 2 against
		// a max of 3.
		if (bar != null) {
			bar.setMax(size);
		}
		MyDebug.Log_d("___packageInfo___", packageInfo + " -> size = " + size);
		int n = -1;
		for (ApplicationInfo packageInfo1 : info) {
			if (bar != null) {
				bar.setProgress(++n);
			}
			// View 3 keeps only disabled apps and ignores both the hide-disabled setting and the
			// system flag. In the other views, 0 drops system apps, 1 drops non-system apps, and
			// any other value keeps both.
			if (filterAppView == 3) {
				if (packageInfo1.enabled) {
					continue;
				}
			} else {
				if (!packageInfo1.enabled && hideDisabledApps) {
					continue;
				}
				// i holds the masked FLAG_SYSTEM bit, so it is either FLAG_SYSTEM or 0; the second
				// test reuses it without masking again.
				if (((i = (packageInfo1.flags & ApplicationInfo.FLAG_SYSTEM)) == ApplicationInfo.FLAG_SYSTEM && filterAppView == 0) ||
						(i == 0 && filterAppView == 1)) {
					continue;
				}
			}

			try {
				String appLabel = String.valueOf(pm.getApplicationLabel(packageInfo1));
				ArrayList<ActivityInfo> appList = new ArrayList<>();
				boolean setAppList = false;
				// With an empty filter, every app that passes the view filters is added. Otherwise
				// an app needs a match in at least one enabled field.
				if (!searchFilter.isEmpty()) {
					if (searchActivityLabel || searchActivityName) {
						//cerca nelle label delle activity
						PackageInfo pi = context.getPackageManager().getPackageInfo(packageInfo1.packageName, PackageManager.GET_ACTIVITIES);
						if (pi != null && pi.activities != null && pi.activities.length > 0) {
							List<ActivityInfo> activityList = new ArrayList<>(Arrays.asList(pi.activities));
							Collections.sort(activityList, MainRecyclerBuildArrayData::compareActivityNames);
							// Only exported activities are searched, and in name order, so appList
							// keeps that order.
							for (ActivityInfo activity : activityList) {
								if (activity.exported) {
									String activityLabel = String.valueOf(activity.loadLabel(pm));
									// A label equal to the app label, ignoring case, is cleared,
									// so the activity-label search cannot match on text that is
									// only the app's own name.
									if (activityLabel.compareToIgnoreCase(appLabel) == 0) {
										activityLabel = "";
									}
									// The package text is removed from the class name, for example
									// com.example.app.MainActivity in package com.example.app
									// becomes .MainActivity, so the package name alone cannot
									// produce an activity-name match.
									String activityName = activity.name.startsWith(activity.packageName) ? activity.name.replace(activity.packageName, "") : activity.name;
									if ((activityLabel.toLowerCase(Locale.ROOT).contains(searchFilter) && searchActivityLabel) ||
											(activityName.toLowerCase(Locale.ROOT).contains(searchFilter) && searchActivityName)) {
										// A copy of the ActivityInfo is stored, detached from the
										// PackageInfo returned by the package manager.
										ActivityInfo tempActivity = new ActivityInfo(activity);
										appList.add(tempActivity);
										setAppList = true;
									}
								}
							}
						}

					}
					//cerca nelle label delle app
					if ((appLabel.toLowerCase(Locale.ROOT).contains(searchFilter) && searchAppLabel) ||
							(packageInfo1.packageName.toLowerCase(Locale.ROOT).contains(searchFilter) && searchPackageName) ||
							setAppList) {
						// lastUsedTime is 0 when the package has no
						// stats entry, -1 when the usage map is empty and -2 below Lollipop.
						long lastUsedTime = 0;
						// The usage, installer and icon lookups below repeat in the no-filter
						// branch, so a change here needs the same change there.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							if (appUsageAllowed) {
								// A package missing from the map keeps lastUsedTime at 0.
								UsageStats tempUsageStatsObject = statsMap.get(packageInfo1.packageName);
								if (tempUsageStatsObject != null) {
									lastUsedTime = tempUsageStatsObject.getLastTimeUsed();
								}
							} else
								lastUsedTime = -1;
						} else
							lastUsedTime = -2;
						String installer = "";
						String installerLabel = "";
						// The installer lookup runs only for non-system apps; system apps keep
						// empty installer and label strings.
						if ((packageInfo1.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
							try {
								//noinspection deprecation
								installer = pm.getInstallerPackageName(packageInfo1.packageName);
								// From Android R the initiating package of the install source is
								// used; earlier versions use the deprecated installer name.
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
									installer = pm.getInstallSourceInfo(packageInfo1.packageName).getInitiatingPackageName();
								} else {
									//noinspection deprecation
									installer = pm.getInstallerPackageName(packageInfo1.packageName);
								}
								// A null installer skips the Play check and the label lookup and
								// is passed on as null.
								if (installer != null) {
									// With hideFromGoogleStore on, an app whose installer name
									// contains com.android.vending is dropped: continue moves to
									// the next app and no entry is built.
									if (hideFromGoogleStore && installer.toLowerCase().contains("com.android.vending")) //Google Play Store
										continue;
									// If the installer package is not installed, getPackageInfo
									// throws NameNotFoundException. That is caught below, leaving
									// installerLabel empty while installer keeps the package name.
									ApplicationInfo autoInstaller = context.getPackageManager().getPackageInfo(installer, 0).applicationInfo;
									if (autoInstaller != null) {
										installerLabel = String.valueOf(pm.getApplicationLabel(autoInstaller));
										// A label equal to the package name, ignoring case, is
										// cleared, so only a distinct label is kept.
										if (installerLabel.compareToIgnoreCase(installer) == 0) {
											installerLabel = "";
										}
									}
								}
							} catch (Exception e) {
								MyDebug.Log_d("__packageName_3___", e.toString());
							}
						}
						// The icon stays null when the lookup fails, and CustomAppDataModel
						// receives that null.
						Drawable appIcon = null;
						try {
							appIcon = pm.getApplicationIcon(packageInfo1.packageName);
						} catch (Exception e) {
							MyDebug.Log_d("___getApplicationIcon___", e.toString());
						}
						CustomAppDataModel appData = new CustomAppDataModel(
								packageInfo1, lastUsedTime, expandAdditionalInfos, installer, installerLabel,
								appLabel, context, appUsageAllowed, appIcon,
								isGetInstallerPackagesEnabled);

						// Matching activities are attached only when the activity search found
						// some; otherwise no list is set on the model.
						if (setAppList) appData.setActivityInfoArrayList(appList);

						// Each flag sends the entry to a different adapter call; with any other
						// flag the model is built and then dropped.
						switch (buildFlag) {
							case BUILD_ADD_NEW_ITEMS:
								MainRecyclerViewAdapter.addTempAdapterItem(appData);
								break;
							case BUILD_ADD_SINGLE_ITEM:
								MainRecyclerViewAdapter.addAdapterItem(appData);
								break;
							case BUILD_UPDATE_ITEM:
								MainRecyclerViewAdapter.setAdapterItem(position, appData, false);
								break;
						}
					}
				} else {
					// Uses the same lastUsedTime values as the search branch.
					long lastUsedTime = 0;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						if (appUsageAllowed) {
							UsageStats tempUsageStatsObject = statsMap.get(packageInfo1.packageName);
							if (tempUsageStatsObject != null) {
								lastUsedTime = tempUsageStatsObject.getLastTimeUsed();
							}
						} else
							lastUsedTime = -1;
					} else
						lastUsedTime = -2;
					String installer = "";
					String installerLabel = "";
					if ((packageInfo1.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
						try {
							//noinspection deprecation
							installer = pm.getInstallerPackageName(packageInfo1.packageName);
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
								installer = pm.getInstallSourceInfo(packageInfo1.packageName).getInitiatingPackageName();
							} else {
								//noinspection deprecation
								installer = pm.getInstallerPackageName(packageInfo1.packageName);
							}

							if (installer != null) {
								// As in the search branch, continue skips the app entirely.
								if (hideFromGoogleStore && installer.toLowerCase().contains("com.android.vending")) //Google Play Store
									continue;
								ApplicationInfo autoInstaller = context.getPackageManager().getPackageInfo(installer, 0).applicationInfo;
								if (autoInstaller != null) {
									installerLabel = String.valueOf(pm.getApplicationLabel(autoInstaller));
									if (installerLabel.compareToIgnoreCase(installer) == 0) {
										installerLabel = "";
									}
								}
							}
						} catch (Exception e) {
							MyDebug.Log_d("__packageName_3___", e.toString());
						}
					}
					Drawable appIcon = null;
					try {
						appIcon = pm.getApplicationIcon(packageInfo1.packageName);
					} catch (Exception e) {
						MyDebug.Log_d("___getApplicationIcon___", e.toString());
					}
					CustomAppDataModel appData = new CustomAppDataModel(
							packageInfo1, lastUsedTime, expandAdditionalInfos, installer, installerLabel,
							appLabel, context, appUsageAllowed, appIcon,
							isGetInstallerPackagesEnabled);

					// Same routing as in the search branch; position matters only for
					// BUILD_UPDATE_ITEM.
					switch (buildFlag) {
						case BUILD_ADD_NEW_ITEMS:
							MainRecyclerViewAdapter.addTempAdapterItem(appData);
							break;
						case BUILD_ADD_SINGLE_ITEM:
							MainRecyclerViewAdapter.addAdapterItem(appData);
							break;
						case BUILD_UPDATE_ITEM:
							MainRecyclerViewAdapter.setAdapterItem(position, appData, false);
							break;
					}
				}
			} catch (Exception e) {
				// A failure for one app, such as getPackageInfo on a package removed during the
				// loop, is printed and the loop moves on to the next app.
				MyDebug.printStackTrace(e);
			}
		}
		// Only a full build sorts and builds sections, once, after the loop; single-item builds
		// skip this step.
		if (buildFlag == BUILD_ADD_NEW_ITEMS) {
			MainRecyclerSortArray.sortMainArray(context, MainRecyclerViewAdapter.getNewListArray());
			MainRecyclerViewAdapter.setSections(context, MainRecyclerViewAdapter.getNewListArray());
		}
	}

	/**
	 * Compares fully qualified activity class names, ignoring case.
	 */
	private static int compareActivityNames(ActivityInfo a, ActivityInfo b) {
		return a.name.compareToIgnoreCase(b.name);
	}
}

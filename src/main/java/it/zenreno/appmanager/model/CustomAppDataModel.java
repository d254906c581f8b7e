/*
 * Holds one installed package's details for an app list, computing most displayable values once
 * and caching them as fields and preformatted strings. The constructor and setApplicationInfo both
 * end in updateOtherData, which gathers storage sizes, version code and name, OBB and native
 * library folder sizes, APK size, install, update and last-used dates, and an installer category.
 * On Android O and later the size figures are gathered synchronously from StorageStatsManager; on
 * older releases a PackageManager call delivers them later through an observer callback, and the
 * volatile isFinished flag tells readers when they are set. Most getters only read these cached
 * fields, so their results change only after setApplicationInfo or the static size setters run.
 */
package it.zenreno.appmanager.model;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import it.zenreno.appmanager.MyDebug;
import it.zenreno.appmanager.R;
import it.zenreno.appmanager.SettingsUtils;
import it.zenreno.appmanager.Utils;

import java.io.File;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class CustomAppDataModel {
    /**
     * Installer category codes stored in installerPackageInt by updateOtherData; INSTALLER_UNKNOWN
     * (0) is the default, the result for an unmatched, null or empty installer name, and the value
     * for every package when getInstallerPackages is true.
     */
    public static final int INSTALLER_UNKNOWN = 0;
    public static final int INSTALLER_GOOGLE_STORE = 1;
    public static final int INSTALLER_AMAZON_STORE = 2;
    public static final int INSTALLER_HUAWEI_STORE = 3;
    public static final int INSTALLER_APTOIDE_STORE = 4;
    public static final int INSTALLER_FDROID_STORE = 5;
    public static final int INSTALLER_UPTODOWN_STORE = 6;
    public static final int INSTALLER_APKPURE_STORE = 7;
    public static final int INSTALLER_APPBRAIN_STORE = 8;
    public static final int INSTALLER_ANDROID_SHELL = 9;
    public static final int INSTALLER_PKG_INSTALLER = 10;
    /**
     * INSTALLER_THIS_APP marks packages whose installer name contains this app's own package name,
     * as reported by the Context passed to updateOtherData.
     */
    public static final int INSTALLER_THIS_APP = 11;

    /**
     * Kept as the reference given, so setEnabled writes straight into this ApplicationInfo object,
     * which the caller may also hold.
     */
    private ApplicationInfo applicationInfo;
    private final Drawable appIcon;
    /**
     * Either null or non-empty: setActivityInfoArrayList stores empty input as null, so
     * isActivityInfoArrayFilled always equals "list is non-null".
     */
    private ArrayList<ActivityInfo> activityInfoArrayList;
    private String versionName;
    private long firstInstallTime, lastUpdateTime;
    /**
     * Supplied by the caller and never recomputed; a value of 0 formats as the epoch instant in
     * the last-used strings.
     */
    private final long lastUsedTime;
    private final String installerFullName;
    private String installerPackageName, appName;
    private int installerPackageInt;
    /**
     * Three cached renderings of each timestamp: SHORT date with SHORT time, LONG date with MEDIUM
     * time, and LONG date with SHORT time, all in the default locale and time zone at the moment
     * updateOtherData ran.
     */
    private String firstInstallTimeLongShortString, firstInstallTimeLongMediumString, firstInstallTimeShortString,
            lastUpdateTimeLongShortString, lastUpdateTimeLongMediumString, lastUpdateTimeShortString,
            lastUsedLongShortString, lastUsedLongMediumString, lastUsedTimeShortString;
    /**
     * Either the decimal version code or the not_available text once updateOtherData has run.
     */
    private String versionCodeString;
    private String obbFolderSizeString, nativeLibraryDirSizeString;
    private String sourceDirString;
    private boolean checked, viewThirdRow, isActivityInfoArrayFilled;
    /**
     * Byte totals start at 0 and their strings at "", which is what readers see on pre-O devices
     * until the size observer callback fires; after formatting, a total of 0 shows as the
     * not_available text.
     */
    private long totalCacheSize = 0L;
    private long totalDataSize = 0L;
    private long totalCodeSize = 0L;
    private long totalPackageSize = 0L;
    private String totalCacheSizeString = "";
    private String totalDataSizeString = "";
    private String totalCodeSizeString = "";
    private String totalPackageSizeString = "";
    /**
     * Volatile because the pre-O size callback may set it on a thread other than the reader's;
     * false while sizes are being gathered, true once they are settled, including after a callback
     * that failed.
     */
    private volatile boolean isFinished = false;
    private final boolean isStatsMapAvailable;
    /**
     * When true, updateOtherData skips installer classification and installerPackageInt stays
     * INSTALLER_UNKNOWN.
     */
    private final boolean getInstallerPackages;

    /**
     * Takes the label, installer and icon already resolved by the caller instead of looking them
     * up, but still runs updateOtherData through init, so construction performs package lookups,
     * storage queries and folder size walks on the calling thread.
     */
    public CustomAppDataModel(ApplicationInfo applicationInfo, long lastUsedTime, boolean viewThirdRow, String installerPackageName, String installerFullName, String appName, Context context, boolean isStatsMapAvailable, Drawable appIcon, boolean getInstallerPackages) {
        this.applicationInfo = applicationInfo;
        this.lastUsedTime = lastUsedTime;
        this.viewThirdRow = viewThirdRow;
        this.installerPackageName = installerPackageName;
        this.installerFullName = installerFullName;
        this.appName = appName;
        this.isStatsMapAvailable = isStatsMapAvailable;
        this.appIcon = appIcon;
        this.getInstallerPackages = getInstallerPackages;
        init(context);
    }

    /**
     * Resets per-row UI state (unchecked, no activities) before deriving data; it runs only from
     * the constructor, so setApplicationInfo keeps the checked state and the activity list.
     */
    private void init(Context context) {
        checked = false;
        isActivityInfoArrayFilled = false;
        activityInfoArrayList = null;

        updateOtherData(context);
    }

    /**
     * Unlike the constructor, resolves the label and installer through PackageManager itself, then
     * recomputes every cached value; installerFullName, lastUsedTime and the icon are final and
     * keep their construction-time values. The installer must be set before updateOtherData
     * because installer classification reads installerPackageName.
     */
    public void setApplicationInfo(ApplicationInfo applicationInfo, Context context) {
        this.applicationInfo = applicationInfo;
        appName = getAppNameFromApplicationInfo(context);
        installerPackageName = getInstallerPackageName(context);
        updateOtherData(context);
    }

    public boolean getActivityInfoArrayFilled() {
        return isActivityInfoArrayFilled;
    }

    /**
     * Example: passing an empty list leaves activityInfoArrayList null and
     * getActivityInfoArrayFilled false, so callers test the flag or null, never emptiness.
     */
    public void setActivityInfoArrayList(ArrayList<ActivityInfo> activityInfoArrayList) {
        if (activityInfoArrayList != null && !activityInfoArrayList.isEmpty()) {
            this.activityInfoArrayList = activityInfoArrayList;
            isActivityInfoArrayFilled = true;
        } else {
            this.activityInfoArrayList = null;
            isActivityInfoArrayFilled = false;
        }
    }

    public ArrayList<ActivityInfo> getActivityInfoArrayList() {
        return activityInfoArrayList;
    }

    public boolean getViewThirdRow() {
        return viewThirdRow;
    }

    public void setViewThirdRow(boolean viewThirdRow) {
        this.viewThirdRow = viewThirdRow;
    }

    public String getVersionCodeString() {
        return versionCodeString;
    }

    public String getObbFolderSizeString() {
        return obbFolderSizeString;
    }

    public String getNativeLibraryDirSizeString() {
        return nativeLibraryDirSizeString;
    }

    public String getSourceDirString() {
        return sourceDirString;
    }

    /**
     * Reads the live ApplicationInfo rather than a cached copy, as do the other applicationInfo
     * getters below, so they reflect a later setApplicationInfo or setEnabled at once.
     */
    public String getPackageName() {
        return applicationInfo.packageName;
    }

    /**
     * Returns the value cached by updateOtherData: the PackageInfo version name, or "" when no
     * PackageInfo was found.
     */
    public String getVersionName(Context context) {
        return versionName;
    }

    public String getAppName() {
        return appName;
    }

    public ApplicationInfo getApplicationInfo() {
        return applicationInfo;
    }

    public String getDataDir() {
        return applicationInfo.dataDir;
    }

    public String getNativeLibraryDir() {
        return applicationInfo.nativeLibraryDir;
    }

    public String getSourceDir() {
        return applicationInfo.sourceDir;
    }

    public int getTargetSdkVersion() {
        return applicationInfo.targetSdkVersion;
    }

    public boolean isEnabled() {
        return applicationInfo.enabled;
    }

    public void setEnabled(boolean enabled) {
        applicationInfo.enabled = enabled;
    }

    /**
     * True when the FLAG_SYSTEM bit is set in the package's flags.
     */
    public boolean getSystem() {
        return (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    public Drawable getApplicationIcon(Context context) {
        return appIcon;
    }

    /**
     * Queries PackageManager on every call; the result is null for packages with no launchable
     * activity.
     */
    public Intent getLaunchIntentForPackage(Context context) {
        return context.getPackageManager().getLaunchIntentForPackage(applicationInfo.packageName);
    }

    /**
     * Set from PackageInfo in updateOtherData; it is not cleared when that lookup fails, so it
     * then keeps its earlier value, 0 for a new object.
     */
    public long getFirstInstallTime(Context context) {
        return firstInstallTime;
    }

    /**
     * Returns the SHORT-date, SHORT-time rendering; the LongFormat variants use a LONG date with
     * MEDIUM time when lengthMedium is true and SHORT time otherwise.
     */
    public String getFirstInstallTimeString(Context context) {
        return firstInstallTimeShortString;
    }

    public String getFirstInstallTimeStringLongFormat(Context context, boolean lengthMedium) {
        return (lengthMedium) ? firstInstallTimeLongMediumString : firstInstallTimeLongShortString;
    }

    public String getLastUpdateTimeString(Context context) {
        return lastUpdateTimeShortString;
    }

    public String getLastUpdateTimeStringLongFormat(Context context, boolean lengthMedium) {
        return (lengthMedium) ? lastUpdateTimeLongMediumString : lastUpdateTimeLongShortString;
    }

    public long getLastUpdateTimeValue(Context context) {
        return lastUpdateTime;
    }

    public long getLastUsedTime() {
        return lastUsedTime;
    }

    public String getLastUsedTimeString() {
        return lastUsedTimeShortString;
    }

    public String getLastUsedTimeStringLongFormat(boolean lengthMedium) {
        return (lengthMedium) ? lastUsedLongMediumString : lastUsedLongShortString;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean getChecked() {
        return checked;
    }

    /**
     * Maps a null installer to "" for display, whereas getInstallerPackage returns the stored
     * value, null included.
     */
    public String getInstallerPackageName() {
        if (installerPackageName == null) {
            return "";
        }

        return installerPackageName;
    }

    public String getInstallerFullName() {
        return installerFullName;
    }

    public boolean getIsStatsMapAvailable() {
        return isStatsMapAvailable;
    }

    public String getInstallerPackage() {
        return installerPackageName;
    }

    public int getInstallerPackageInt() {
        return installerPackageInt;
    }

    /**
     * ApplicationInfo.minSdkVersion exists only from Android N (API 24), so 0 is returned below
     * that release.
     */
    public int getMinSdkVersion() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? applicationInfo.minSdkVersion : 0;
    }

    /**
     * Static accessors and setters that take the instance; the pre-O observer reads the totals
     * through these with CustomAppDataModel.this.
     */
    public static long getTotalCodeSize(CustomAppDataModel customAppDataModel) {
        return customAppDataModel.totalCodeSize;
    }

    public static long getTotalDataSize(CustomAppDataModel customAppDataModel) {
        return customAppDataModel.totalDataSize;
    }

    public static long getTotalCacheSize(CustomAppDataModel customAppDataModel) {
        return customAppDataModel.totalCacheSize;
    }

    /**
     * Sum of cache, data and code bytes as computed by computeAppTotalSize, or whatever
     * setTotalPackageSize last stored.
     */
    public long getAppTotalSize() {
        return totalPackageSize;
    }

    public long getAppTotalCacheSize() {
        return totalCacheSize;
    }

    public long getAppTotalDataSize() {
        return totalDataSize;
    }

    public String getAppTotalSizeString() {
        return totalPackageSizeString;
    }

    public String getAppTotalCacheSizeString() {
        return totalCacheSizeString;
    }

    public String getAppTotalDataSizeString() {
        return totalDataSizeString;
    }

    public String getAppTotalCodeSizeString() {
        return totalCodeSizeString;
    }

    /**
     * Formats each byte total with the user's decimal-digit preference; a total of 0 or less
     * becomes the not_available text instead. Example: totalCacheSize 0 and totalCodeSize 5242880
     * give not_available for cache and a formatted size for code.
     */
    private void populateSizeStrings(Context context) {
        if (totalPackageSize > 0) {
            totalPackageSizeString = Utils.formatSizeString(this.totalPackageSize, SettingsUtils.getPreferenceMainWindowStorageSizeDecimalDigits(context));
        } else {
            totalPackageSizeString = context.getString(R.string.not_available);
        }
        if (totalCacheSize > 0) {
            totalCacheSizeString = Utils.formatSizeString(this.totalCacheSize, SettingsUtils.getPreferenceMainWindowStorageSizeDecimalDigits(context));
        } else {
            totalCacheSizeString = context.getString(R.string.not_available);
        }
        if (totalDataSize > 0) {
            totalDataSizeString = Utils.formatSizeString(this.totalDataSize, SettingsUtils.getPreferenceMainWindowStorageSizeDecimalDigits(context));
        } else {
            totalDataSizeString = context.getString(R.string.not_available);
        }
        if (totalCodeSize > 0) {
            totalCodeSizeString = Utils.formatSizeString(this.totalCodeSize, SettingsUtils.getPreferenceMainWindowStorageSizeDecimalDigits(context));
        } else {
            totalCodeSizeString = context.getString(R.string.not_available);
        }
    }

    /**
     * Sizes are computed first so their strings exist, then version data, folder sizes, package
     * dates and the installer category; version code, OBB size and native library size fall back
     * to the not_available text when they yield nothing, and the APK size when it throws.
     */
    private void updateOtherData(Context context) {
        computeAppTotalSize(context);

        // get the version code of current application
        int versionCode = getVersionCode(context);
        // A version code of 0 or less, including the 0 returned when no PackageInfo is found, is
        // shown as not_available.
        if (versionCode > 0) {
            versionCodeString = String.valueOf(versionCode);
        } else {
            versionCodeString = context.getString(R.string.not_available);
        }

        // Yields 0 unless the device runs Android R or later and Utils.isPremiumVariant() is true,
        // so on other builds this string is always not_available.
        long obbFolderSize = getObbFolderSize(context);
        if (obbFolderSize > 0) {
            obbFolderSizeString = Utils.formatSizeString(obbFolderSize, SettingsUtils.getPreferenceMainWindowStorageSizeDecimalDigits(context));
        } else {
            obbFolderSizeString = context.getString(R.string.not_available);
        }

        long nativeLibrarySize = Utils.getFolderSize(new File(applicationInfo.nativeLibraryDir));
        if (nativeLibrarySize > 0) {
            nativeLibraryDirSizeString = Utils.formatSizeString(nativeLibrarySize, SettingsUtils.getPreferenceMainWindowStorageSizeDecimalDigits(context));
        } else {
            nativeLibraryDirSizeString = context.getString(R.string.not_available);
        }

        // versionName and lastUpdateTime are reset first so a failed PackageInfo lookup leaves ""
        // and 0 rather than values from an earlier run.
        versionName = "";
        lastUpdateTime = 0L;
        PackageInfo packageInfo = getPackageInfo(context);
        if (packageInfo != null) {
            // get the version name of current application
            versionName = packageInfo.versionName;
            firstInstallTime = packageInfo.firstInstallTime;
            lastUpdateTime = packageInfo.lastUpdateTime;
        }

        // The String returned by Utils.getFileSize for the APK file is stored as is; any exception
        // is logged and replaced by not_available.
        try {
            sourceDirString = Utils.getFileSize(new File(applicationInfo.sourceDir), context);
        } catch (Exception e) {
            MyDebug.printStackTrace(e);
            sourceDirString = context.getString(R.string.not_available);
        }

        // Dates are formatted once here and cached, so the strings keep the locale and time zone
        // in force now until updateOtherData runs again; a timestamp of 0 renders as the epoch
        // instant.
        Date firstInstallDate = new Date(firstInstallTime);
        firstInstallTimeShortString = (DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)).format(firstInstallDate);
        firstInstallTimeLongMediumString = (DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM)).format(firstInstallDate);
        firstInstallTimeLongShortString = (DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT)).format(firstInstallDate);

        Date lastUpdateDate = new Date(lastUpdateTime);
        lastUpdateTimeShortString = ((DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)).format(lastUpdateDate));
        lastUpdateTimeLongMediumString = ((DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM)).format(lastUpdateDate));
        lastUpdateTimeLongShortString = ((DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT)).format(lastUpdateDate));

        Date lastUsedDate = new Date(lastUsedTime);
        lastUsedTimeShortString = ((DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)).format(lastUsedDate));
        lastUsedLongMediumString = ((DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM)).format(lastUsedDate));
        lastUsedLongShortString = ((DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT)).format(lastUsedDate));

        // Reset so a recomputation never keeps an old category; it remains INSTALLER_UNKNOWN when
        // classification is skipped or the installer name is null or empty.
        installerPackageInt = INSTALLER_UNKNOWN;
        if (!getInstallerPackages) {
            if (installerPackageName != null && !installerPackageName.isEmpty()) {
                // Substring tests on the lower-cased name run in the order below and the first hit
                // wins; for example "com.android.shell" matches none of the earlier fragments and
                // yields INSTALLER_ANDROID_SHELL (9).
                String installerPackageNameLower = installerPackageName.toLowerCase();
                if (installerPackageNameLower.contains("com.android.vending")) {
                    installerPackageInt = INSTALLER_GOOGLE_STORE;
                } else if (installerPackageNameLower.contains("com.amazon.venezia")) {
                    installerPackageInt = INSTALLER_AMAZON_STORE;
                } else if (installerPackageNameLower.contains("com.huawei.appmarket")) {
                    installerPackageInt = INSTALLER_HUAWEI_STORE;
                } else if (installerPackageNameLower.contains("cm.aptoide.pt")) {
                    installerPackageInt = INSTALLER_APTOIDE_STORE;
                } else if (installerPackageNameLower.contains("org.fdroid.fdroid")) {
                    installerPackageInt = INSTALLER_FDROID_STORE;
                } else if (installerPackageNameLower.contains("com.uptodown")) {
                    installerPackageInt = INSTALLER_UPTODOWN_STORE;
                } else if (installerPackageNameLower.contains("com.apkpure.aegon")) {
                    installerPackageInt = INSTALLER_APKPURE_STORE;
                } else if (installerPackageNameLower.contains("com.appspot.swisscodemonkeys.apps")) {
                    installerPackageInt = INSTALLER_APPBRAIN_STORE;
                } else if (installerPackageNameLower.contains("com.android.shell")) {
                    installerPackageInt = INSTALLER_ANDROID_SHELL;
                } else if (installerPackageNameLower.contains("com.google.android.packageinstaller")) {
                    installerPackageInt = INSTALLER_PKG_INSTALLER;
                } else if (installerPackageNameLower.contains(context.getPackageName().toLowerCase())) {
                    installerPackageInt = INSTALLER_THIS_APP;
                } else {
                    installerPackageInt = INSTALLER_UNKNOWN;
                }
            }
        }
    }

    /**
     * Returns null when context is null or PackageManager throws, for instance for a package that
     * is no longer installed; the two flags ask for the permission and shared library lists in the
     * result.
     */
    private PackageInfo getPackageInfo(Context context) {
        PackageInfo packageInfo = null;

        if (context != null) {
            PackageManager packageManager = context.getPackageManager();
            try {
                packageInfo = packageManager.getPackageInfo(applicationInfo.packageName, PackageManager.GET_PERMISSIONS | PackageManager.GET_SHARED_LIBRARY_FILES);
            } catch (Exception e) {
                MyDebug.Log_d("___getPackageInfo___", e.toString());
            }
        }

        return packageInfo;
    }

    /**
     * Returns 0 when no PackageInfo is available; from Android P the long version code is narrowed
     * to int, while older releases read the versionCode field directly.
     */
    private int getVersionCode(Context context) {
        int verCode = 0;
        PackageInfo packageInfo = getPackageInfo(context);
        if (packageInfo != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                verCode = (int) packageInfo.getLongVersionCode(); //avoid huge version numbers and you will be ok
            } else {
                verCode = packageInfo.versionCode;
            }
        }
        return verCode;
    }

    /**
     * Derives the target package's OBB folder from this app's own OBB directory: the path is cut
     * where this app's package name begins and getPackageName() is appended. Example: a path
     * ending in "/Android/obb/" plus this app's package becomes the same prefix plus the target
     * package, whose folder size is then summed.
     */
    private long getObbFolderSize(Context context) {
        long folderSize = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                && Utils.isPremiumVariant()) {
            try {
                File obb = context.getObbDir();
                if (obb != null) {
                    String obbPath = obb.getPath();
                    int indexOfPackName = obb.getPath().indexOf(context.getPackageName());
                    // indexOf gives -1 when this app's package name is absent from the path, and a
                    // match at index 0 is also skipped; in both cases the size stays 0.
                    if (indexOfPackName > 0) {
                        obbPath = obbPath.substring(0, indexOfPackName) + getPackageName();
                        folderSize = Utils.getFolderSize(new File(obbPath));
                    }
                }
            } catch (Exception e) {
                if (MyDebug.getCurrentDebugState()) {
                    MyDebug.printStackTrace(e);
                }
            }
        }

        return folderSize;
    }

    /**
     * A null context or any PackageManager exception leaves ""; the platform calls may still
     * return null, which the public getInstallerPackageName() later shows as "". On R and later
     * the initiating package of the install source is used, earlier releases use the older
     * installer lookup.
     */
    private String getInstallerPackageName(Context context) {
        String installerPackageNameLocal = "";

        if (context == null) {
            return installerPackageNameLocal;
        }

        PackageManager packageManager = context.getPackageManager();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                installerPackageNameLocal = packageManager.getInstallSourceInfo(applicationInfo.packageName).getInitiatingPackageName();
            } else {
                installerPackageNameLocal = packageManager.getInstallerPackageName(applicationInfo.packageName);
            }
        } catch (Exception e) {
            if (MyDebug.getCurrentDebugState()) {
                MyDebug.printStackTrace(e);
            }
        }

        return installerPackageNameLocal;
    }

    /**
     * Converts the PackageManager label to a String; returns "" for a null context or when the
     * lookup throws.
     */
    private String getAppNameFromApplicationInfo(Context context) {
        String appNameLocal = "";

        if (context == null) {
            return appNameLocal;
        }

        PackageManager packageManager = context.getPackageManager();
        try {
            appNameLocal = String.valueOf(packageManager.getApplicationLabel(applicationInfo));
        } catch (Exception e) {
            if (MyDebug.getCurrentDebugState()) {
                MyDebug.printStackTrace(e);
            }
        }

        return appNameLocal;
    }

    /**
     * Combines the package name, application class name and label hashes, each 0 when null, as
     * ((17p + c)·17 + a)·17 = 4913p + 289c + 17a, then adds the uid; int arithmetic wraps on
     * overflow. Example: with all three names null and uid 10123 the result is 10123.
     */
    @Override
    public int hashCode() {
        int hash = 0;
        int packageNameHash = 0;
        int appNameHash = 0;
        int classNameHash = 0;

        if (applicationInfo != null && applicationInfo.packageName != null) {
            packageNameHash = applicationInfo.packageName.hashCode();
        }
        hash = 17 * (hash + packageNameHash);

        if (applicationInfo != null && applicationInfo.name != null) {
            classNameHash = applicationInfo.name.hashCode();
        }
        hash = 17 * (hash + classNameHash);

        if (appName != null) {
            appNameHash = appName.hashCode();
        }
        hash = 17 * (hash + appNameHash);

        if (applicationInfo != null) {
            hash = hash + applicationInfo.uid;
        }

        return hash;
    }

    /**
     * Two distinct instances are equal only when both package names and both application class
     * names (applicationInfo.name) are non-null and match; if any of these is null only the same
     * instance counts as equal. Labels, uid and sizes are not compared.
     */
    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (object instanceof CustomAppDataModel) {
            CustomAppDataModel anotherAppData = (CustomAppDataModel) object;

            if (applicationInfo != null &&
                    anotherAppData.applicationInfo != null &&
                    applicationInfo.packageName != null &&
                    anotherAppData.applicationInfo.packageName != null &&
                    applicationInfo.packageName.equals(anotherAppData.applicationInfo.packageName) &&
                    applicationInfo.name != null &&
                    anotherAppData.applicationInfo.name != null &&
                    applicationInfo.name.equals(anotherAppData.applicationInfo.name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a multi-line debug dump of the main state fields; dates, version data and size
     * strings are not included.
     */
    @Override
    public String toString() {
        String returnString = "\nCustomAppDataModel : \n";
        returnString += "applicationInfo : " + applicationInfo + "\n";
        returnString += "lastUsedTime : " + lastUsedTime + "\n";
        returnString += "installerPackageName : " + installerPackageName + "\n";
        returnString += "checked : " + checked + "\n";
        returnString += "appName : " + appName + "\n";
        returnString += "viewThirdRow : " + viewThirdRow + "\n";
        returnString += "activityInfoArrayList : " + activityInfoArrayList + "\n";
        returnString += "isActivityInfoArrayFilled : " + isActivityInfoArrayFilled + "\n";
        returnString += "totalCacheSize : " + totalCacheSize + "\n";
        returnString += "totalDataSize : " + totalDataSize + "\n";
        returnString += "totalCodeSize : " + totalCodeSize + "\n";
        returnString += "totalPackageSize : " + totalPackageSize + "\n";
        returnString += "isFinished : " + isFinished + "\n";

        return returnString;
    }

    /**
     * On Android O and later, queries StorageStatsManager for every storage volume and adds up
     * cache, data and app bytes, then formats the strings and sets isFinished before returning.
     * Earlier releases invoke getPackageSizeInfo with an observer; the totals are set only when
     * its callback runs, so until then they read 0, the strings keep their previous values and
     * isFinished is false.
     */
    private void computeAppTotalSize(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            StorageStatsManager storageStatsManager = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
            StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            List<StorageVolume> storageVolumes = storageManager.getStorageVolumes();
            UserHandle userHandle = android.os.Process.myUserHandle();

            // Totals are zeroed first because the loop adds to them; totalPackageSize is not
            // zeroed here since it is overwritten after the loop.
            totalCacheSize = 0L;
            totalDataSize = 0L;
            totalCodeSize = 0L;
            isFinished = false;
            for (StorageVolume storageVolume : storageVolumes) {
                // A volume that throws, for example one whose UUID string does not parse or whose
                // stats cannot be queried, is skipped and the totals keep what earlier volumes
                // added.
                try {

                    String uuidString = storageVolume.getUuid();
                    // A volume without a UUID string is queried with StorageManager.UUID_DEFAULT;
                    // others use their parsed UUID.
                    UUID storageUuid = (uuidString == null) ? StorageManager.UUID_DEFAULT : UUID.fromString(uuidString);
                    StorageStats storageStats = storageStatsManager.queryStatsForPackage(storageUuid, applicationInfo.packageName, userHandle);

                    totalCacheSize += storageStats.getCacheBytes();
                    totalDataSize += storageStats.getDataBytes();
                    totalCodeSize += storageStats.getAppBytes();

                } catch (Exception ignore) {
                }
            }
            // Example: 1048576 cache, 4194304 data and 20971520 code bytes give a totalPackageSize
            // of 26214400.
            totalPackageSize = totalCacheSize + totalDataSize + totalCodeSize;
            populateSizeStrings(context);
            isFinished = true;
        } else {
            isFinished = false;
            try {
                totalPackageSize = 0L;
                totalCacheSize = 0L;
                totalDataSize = 0L;
                totalCodeSize = 0L;
                final PackageManager packageManager = context.getApplicationContext().getPackageManager();
                // hidden API, reached through reflection
                Method getPackageSizeInfo = packageManager.getClass()
                        .getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);

                // Each total adds the external counterpart, e.g. cacheSize plus externalCacheSize;
                // isFinished ends true on every path through the callback, including when reading
                // the stats throws, but the strings are refreshed only on success.
                IPackageStatsObserver iStatsObserver = new IPackageStatsObserver.Stub() {
                    @Override
                    public void onGetStatsCompleted(PackageStats pStats, boolean succeed) {
                        try {
                            totalCacheSize = pStats.cacheSize + pStats.externalCacheSize;
                            totalDataSize = pStats.dataSize + pStats.externalDataSize;
                            totalCodeSize = pStats.codeSize + pStats.externalCodeSize;
                            totalPackageSize = getTotalDataSize(CustomAppDataModel.this) + getTotalCodeSize(CustomAppDataModel.this) + getTotalCacheSize(CustomAppDataModel.this);
                            isFinished = true;
                            refreshSizeStrings(CustomAppDataModel.this, context);
                        } catch (Exception e) {
                            isFinished = true;
                            MyDebug.Log_d("___getPackageSizeInfo Exception____", e.toString());
                        }
                        isFinished = true;
                    }
                };
                // If the reflective call fails, for example because the method is absent, the
                // exception is logged and the totals stay 0 with isFinished false.
                getPackageSizeInfo.invoke(packageManager, getPackageName(), iStatsObserver);
            } catch (Exception e) {
                MyDebug.Log_d("___getPackageSizeInfo Exception____", e.toString());
            }
        }
    }

    /**
     * Lets outside code overwrite a total directly; the matching string is not updated until
     * refreshSizeStrings runs, and totalPackageSize is not recalculated from the parts.
     */
    public static void setTotalCacheSize(CustomAppDataModel customAppDataModel, long totalSize) {
        customAppDataModel.totalCacheSize = totalSize;
    }

    public static void setTotalDataSize(CustomAppDataModel customAppDataModel, long totalSize) {
        customAppDataModel.totalDataSize = totalSize;
    }

    public static void setTotalCodeSize(CustomAppDataModel customAppDataModel, long totalSize) {
        customAppDataModel.totalCodeSize = totalSize;
    }

    public static void setTotalPackageSize(CustomAppDataModel customAppDataModel, long totalSize) {
        customAppDataModel.totalPackageSize = totalSize;
    }

    /**
     * Reformats all four size strings from the current totals with the Context's decimal-digit
     * preference; call it after the static setters so the strings and numbers agree.
     */
    public static void refreshSizeStrings(CustomAppDataModel customAppDataModel, Context context) {
        customAppDataModel.populateSizeStrings(context);
    }

    /**
     * Marks the sizes as settled; it only ever sets the flag to true.
     */
    public static void setFinished(CustomAppDataModel customAppDataModel) {
        customAppDataModel.isFinished = true;
    }
}

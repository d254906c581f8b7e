/*
 * Holds one installed package's row state for a list and derives its details on demand from
 * ApplicationInfo, the PackageManager and the storage services. Row state such as the checked
 * flag, the third-row layout and the activity list sits beside the package data, and the copy
 * constructor either carries it over or resets it through init(). Storage sizes are cached in four
 * totals guarded by isFinished. From Oreo on, getAppTotalSize fills them lazily from
 * StorageStatsManager; below Oreo, computeAppTotalSizePreOreo calls a hidden PackageManager method
 * and blocks until its callback marks the model finished. Timestamps are rendered through locale
 * DateFormat styles.
 */
package it.zenreno.appmanager;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

class CustomAppDataModel {

    private ApplicationInfo applicationInfo;
    private boolean checked;
    private String appName;
    private LinearLayout linearLayoutThirdRow;
    private boolean viewThirdRow;
    private ArrayList<ActivityInfo> activityInfoArrayList;
    private boolean isActivityInfoArrayFilled;
    private final String installerPackageName;
    private final long lastUsedTime;
    private final Context context;
    private boolean isStatsMapAvailable;
    /**
     * Byte totals for the package's cache, data and code; totalPackageSize is their sum once a
     * query has run, and all of them stay 0 until then.
     */
    private long totalCacheSize = 0;
    private long totalDataSize = 0;
    private long totalCodeSize = 0;
    private long totalPackageSize = 0;
    /**
     * Set once the sizes are known. It is volatile because the pre-Oreo stats callback writes it
     * on another thread while computeAppTotalSizePreOreo spins on it.
     */
    private volatile boolean isFinished = false;

    public CustomAppDataModel(ApplicationInfo applicationInfo, long lastUsedTime, boolean viewThirdRow, String installerPackageName, String appName, Context context, boolean isStatsMapAvailable) {
        this.applicationInfo = applicationInfo;
        this.lastUsedTime = lastUsedTime;
        this.viewThirdRow = viewThirdRow;
        this.installerPackageName = installerPackageName;
        this.appName = appName;
        this.context = context;
        this.isStatsMapAvailable = isStatsMapAvailable;

        // Resets the row state and, below Oreo, queries sizes synchronously, so construction
        // blocks until the stats callback arrives.
        init();
    }

    public CustomAppDataModel (CustomAppDataModel customAppDataModel, boolean keepThirdRow) {
        this.applicationInfo = customAppDataModel.applicationInfo;
        this.lastUsedTime = customAppDataModel.lastUsedTime;
        this.viewThirdRow = customAppDataModel.viewThirdRow;
        this.installerPackageName = customAppDataModel.installerPackageName;
        this.appName = customAppDataModel.appName;
        this.context = customAppDataModel.context;
        this.isStatsMapAvailable = customAppDataModel.isStatsMapAvailable;
        // Keeping the third row carries over the row UI state and the cached sizes, so nothing is
        // queried again; otherwise init() gives the copy a fresh row state.
        if (keepThirdRow) {
            this.checked = customAppDataModel.checked;
            this.linearLayoutThirdRow = customAppDataModel.linearLayoutThirdRow;
            this.activityInfoArrayList = customAppDataModel.activityInfoArrayList;
            this.isActivityInfoArrayFilled = customAppDataModel.isActivityInfoArrayFilled;
            // the sizes that init() would query again below Oreo
            this.totalCacheSize = customAppDataModel.totalCacheSize;
            this.totalDataSize = customAppDataModel.totalDataSize;
            this.totalCodeSize = customAppDataModel.totalCodeSize;
            this.totalPackageSize = customAppDataModel.totalPackageSize;
            this.isFinished = customAppDataModel.isFinished;
        } else {
            init();
        }
    }

    private void init() {
        this.checked = false;
        this.linearLayoutThirdRow = null;
        this.activityInfoArrayList = null;
        this.isActivityInfoArrayFilled = false;

        // A null TextView tells the pre-Oreo query to zero the totals first and to store
        // totalPackageSize itself. On Oreo and later this call does nothing, and sizes load lazily
        // in getAppTotalSize.
        computeAppTotalSizePreOreo(context, null);
    }

    public ApplicationInfo getApplicationInfo() {
        return applicationInfo;
    }

    public String getAppName() {
        return appName;
    }

    public boolean getChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public LinearLayout getLinearLayoutThirdRow() {
        return linearLayoutThirdRow;
    }

    public void setLinearLayoutThirdRow(LinearLayout linearLayout) {
        this.linearLayoutThirdRow = linearLayout;
    }

    public void setApplicationInfo(ApplicationInfo applicationInfo, Context context) {
        this.applicationInfo = applicationInfo;
        // The label is re-read from the PackageManager instead of being kept from the constructor,
        // so appName follows the new ApplicationInfo.
        this.appName = getAppNameFromApplicationInfo(context);
    }

    public boolean getSystem() {
        return (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    public String getPackageName() {
        return applicationInfo.packageName;
    }

    public String getInstallerPackageName() {
        // A null installer is reported as an empty string, so callers can compare and display it
        // directly.
        return (installerPackageName != null ? installerPackageName : "");
    }

    public void setViewThirdRow(boolean value) {
        this.viewThirdRow = value;
    }

    public boolean getViewThirdRow() {
        return this.viewThirdRow;
    }

    public boolean getActivityInfoArrayFilled() {
        return this.isActivityInfoArrayFilled;
    }

    public ArrayList<ActivityInfo> getActivityInfoArrayList() {
        return this.activityInfoArrayList;
    }

    public void setActivityInfoArrayList(ArrayList<ActivityInfo> arrayList) {
        // The filled flag is true only for a non-empty list. Null or empty input clears both
        // fields, so getActivityInfoArrayList returns null whenever the flag is false.
        if ((arrayList != null) && (arrayList.size() > 0)) {
            this.isActivityInfoArrayFilled = true;
            this.activityInfoArrayList = arrayList;
        } else {
            this.isActivityInfoArrayFilled = false;
            this.activityInfoArrayList = null;
        }
    }

    public String getSourceDir() {
        return applicationInfo.sourceDir;
    }

    public String getNativeLibraryDir() {
        return applicationInfo.nativeLibraryDir;
    }

    public String getDataDir() {
        return applicationInfo.dataDir;
    }

    public boolean isEnabled() {
        return applicationInfo.enabled;
    }

    public void setEnabled(boolean enabled) {
        // Only updates the enabled field of the held ApplicationInfo; nothing here changes the
        // package on the device.
        this.applicationInfo.enabled = enabled;
    }

    public int getMinSdkVersion() {
        int minSdkVersion = 0;
        // ApplicationInfo.minSdkVersion exists only from Nougat on, so older devices report 0.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            minSdkVersion = applicationInfo.minSdkVersion;
        }
        return minSdkVersion;
    }

    public int getTargetSdkVersion() {
        return applicationInfo.targetSdkVersion;
    }

    public long getObbFolderSize(Context context) {

        long obbFolderSize = 0;

        // Measured only on Android 11 and later in the premium variant; otherwise 0 is returned.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) && Utils.isPremiumVariant())
        {
            try {
                File mainStorage = context.getObbDir();
                if (mainStorage != null) {
                    String path = mainStorage.getPath();
                    // For example, an own obb dir ending in /obb/own.pkg gives the index where
                    // own.pkg starts. The prefix up to that index keeps the trailing slash, and
                    // appending this model's package yields /obb/other.pkg. A missing name (-1) or
                    // a match at index 0 skips the measurement.
                    int lastIndex = path.indexOf(context.getPackageName());
                    if (lastIndex > 0) {
                        // same obb parent folder, but for this model's package
                        String customPath = path.substring(0, lastIndex) + getPackageName();
                        File customFile = new File(customPath);
                        obbFolderSize = Utils.getFolderSize(customFile);
                    }
                }
            } catch (Exception e) {
                if (MyDebug.getCurrentDebugState()) {
                    e.printStackTrace();
                }
            }
        }

        return obbFolderSize;
    }

    public boolean getIsStatsMapAvailable() {
        return this.isStatsMapAvailable;
    }

    public long getLastUsedTime() {
        return lastUsedTime;
    }

    public String getLastUsedTimeString() {
        Date date = new Date(lastUsedTime);
        // Short date and short time in the default locale. The long variants use a long date, with
        // the time in medium style when seconds are wanted and short style otherwise.
        DateFormat format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);

        return format.format(date);
    }

    public String getLastUsedTimeStringLongFormat(boolean showSeconds) {
        Date date = new Date(lastUsedTime);
        DateFormat format = DateFormat.getDateTimeInstance(DateFormat.LONG, (showSeconds ? DateFormat.MEDIUM : DateFormat.SHORT));

        return format.format(date);
    }

    public long getFirstInstallTime(Context context) {
        long firstInstallTime = 0;
        PackageInfo packageInfo = getPackageInfo(context);
        // When the lookup fails the time stays 0, so the string variants format the epoch start
        // instead of throwing.
        if (packageInfo != null) {
            firstInstallTime = packageInfo.firstInstallTime;
        }
        return firstInstallTime;
    }

    public String getFirstInstallTimeString(Context context) {
        Date date = new Date(getFirstInstallTime(context));
        DateFormat format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);

        return format.format(date);
    }

    public String getFirstInstallTimeStringLongFormat(Context context, boolean showSeconds) {
        Date date = new Date(getFirstInstallTime(context));
        DateFormat format = DateFormat.getDateTimeInstance(DateFormat.LONG, (showSeconds ? DateFormat.MEDIUM : DateFormat.SHORT));

        return format.format(date);
    }

    public long getLastUpdateTimeValue(Context context) {
        long lastUpdateTime = 0;
        PackageInfo packageInfo = getPackageInfo(context);
        if (packageInfo != null) {
            lastUpdateTime = packageInfo.lastUpdateTime;
        }
        return lastUpdateTime;
    }

    public String getLastUpdateTimeString(Context context) {
        Date date = new Date(getLastUpdateTimeValue(context));
        DateFormat format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);

        return format.format(date);
    }

    public String getLastUpdateTimeStringLongFormat(Context context, boolean showSeconds) {
        Date date = new Date(getLastUpdateTimeValue(context));
        DateFormat format = DateFormat.getDateTimeInstance(DateFormat.LONG, (showSeconds ? DateFormat.MEDIUM : DateFormat.SHORT));

        return format.format(date);
    }

    public Intent getLaunchIntentForPackage(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // The PackageManager returns null for packages that declare no launcher entry, so callers
        // must check the result.
        return packageManager.getLaunchIntentForPackage(applicationInfo.packageName);
    }

    public Drawable getApplicationIcon(Context context) {
        Drawable drawable = null;
        PackageManager packageManager = context.getPackageManager();
        try {
            // A lookup error is only logged and yields a null drawable.
            drawable = packageManager.getApplicationIcon(applicationInfo.packageName);
        } catch (Exception e) {
            MyDebug.Log_d("___getApplicationIcon___", e.toString());
        }
        return drawable;
    }

    private PackageInfo getPackageInfo(Context context) {
        PackageInfo packageInfo = null;
        // A null context or a package that cannot be found yields null. Every caller here turns
        // that into 0 or an empty string.
        if (context != null) {
            PackageManager packageManager = context.getPackageManager();
            try {
                // Shared library files and permissions are requested too, though the getters shown
                // read only times, the version name and the version code.
                packageInfo = packageManager.getPackageInfo(applicationInfo.packageName, PackageManager.GET_SHARED_LIBRARY_FILES | PackageManager.GET_PERMISSIONS);
            } catch (Exception e) {
                MyDebug.Log_d("___getPackageInfo___", e.toString());
            }
        }
        return packageInfo;
    }

    public String getVersionName(Context context) {
        String versionName = "";
        PackageInfo packageInfo = getPackageInfo(context);
        if (packageInfo != null) {
            versionName = packageInfo.versionName;
        }
        return versionName;
    }

    public int getVersionCode(Context context) {
        long versionCode = 0;
        PackageInfo packageInfo = getPackageInfo(context);
        if (packageInfo != null) {
            // Pie and later expose the full long version code, while older releases use the
            // deprecated int field. Either value is narrowed to int on return.
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                versionCode = packageInfo.getLongVersionCode();
            } else {
                versionCode = packageInfo.versionCode;
            }
        }
        return (int) versionCode;
    }

    public long getAppTotalSize(Context context) {

        // A null context returns 0 without touching the cached totals.
        if (context != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Once a query has succeeded, the stored sum is returned without asking the
                // service again.
                if (!isFinished) {
                    StorageStatsManager storageStatsManager = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
                    StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
                    List<StorageVolume> storageVolumes = storageManager.getStorageVolumes();

                    UserHandle userHandle = android.os.Process.myUserHandle();

                    // The three parts restart at 0 because they are summed across all volumes
                    // below.
                    totalCacheSize = 0;
                    totalDataSize = 0;
                    totalCodeSize = 0;

                    isFinished = false;
                    //for each storage volume (internal memory, sd card, usb, ...)...
                    for (StorageVolume volume : storageVolumes) {
                        try {
                            String uuid = volume.getUuid();
                            // Volumes without a UUID are queried under
                            // StorageManager.UUID_DEFAULT; other volumes have their UUID string
                            // parsed.
                            UUID storageUuid = (uuid == null ? StorageManager.UUID_DEFAULT : UUID.fromString(uuid));

                            //get the storage stats of the package on this volume
                            StorageStats stats = storageStatsManager.queryStatsForPackage(storageUuid, applicationInfo.packageName, userHandle);
                            totalCacheSize += stats.getCacheBytes();
                            totalDataSize += stats.getDataBytes();
                            totalCodeSize += stats.getAppBytes();

                            // isFinished turns true as soon as one volume answers. If every volume
                            // throws, it stays false and the next call queries again. For example,
                            // one volume reporting cache 10, data 20 and app 30 bytes plus one
                            // that throws gives totalPackageSize 60 and marks the model finished.
                            isFinished = true;
                        } catch (Exception e) {
                        }
                    }

                    totalPackageSize = totalCacheSize + totalDataSize + totalCodeSize;
                }
            }

            // Below Oreo this is whatever the pre-Oreo query stored.
            return totalPackageSize;
        }

        return 0;
    }

    public long getAppTotalCacheSize(Context context) {
        // On Oreo and later, an unfinished model runs the full query first; below Oreo, the value
        // filled by computeAppTotalSizePreOreo is returned as is. The data and code getters follow
        // the same rule.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) && (!isFinished)) {
            getAppTotalSize(context);
        }

        return totalCacheSize;
    }

    public long getAppTotalDataSize(Context context) {
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) && (!isFinished)) {
            getAppTotalSize(context);
        }

        return totalDataSize;
    }

    public long getAppTotalCodeSize(Context context) {
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) && (!isFinished)) {
            getAppTotalSize(context);
        }

        return totalCodeSize;
    }

    public String getAppNameFromApplicationInfo(Context context) {
        String string = "";
        PackageManager packageManager = context.getPackageManager();
        try {
            // Any exception from the label lookup is swallowed and leaves the empty string.
            CharSequence label = packageManager.getApplicationLabel(applicationInfo);
            if (label != null) {
                string = String.valueOf(label);
            }

        } catch (Exception e) {
            if (MyDebug.getCurrentDebugState()) {
                e.printStackTrace();
            }
        }
        return string;
    }

    @Override
    public boolean equals(Object customAppDataModel) {
        boolean ret = false;
        if (customAppDataModel == this) {
            ret = true;
        } else if (customAppDataModel instanceof CustomAppDataModel) {
            CustomAppDataModel model = (CustomAppDataModel) customAppDataModel;
            // Identity is the package name plus ApplicationInfo.name. The class name may be null,
            // hence Objects.equals. Row state and sizes play no part.
            ret = ((this.applicationInfo.packageName.equals(model.applicationInfo.packageName)) && (Objects.equals(this.applicationInfo.name, model.applicationInfo.name)));
        }

        return ret;
    }

    public static boolean equals(CustomAppDataModel customAppDataModel1, CustomAppDataModel customAppDataModel2) {
        // A null-tolerant variant: two nulls are equal, exactly one null is not, and otherwise the
        // instance equals decides.
        if ((customAppDataModel1 == null) && (customAppDataModel2 == null)) {
            return true;
        }

        if ((customAppDataModel1 == null) || (customAppDataModel2 == null)) {
            return false;
        }

        return customAppDataModel1.equals(customAppDataModel2);
    }

    @Override
    public String toString() {
        String ret = "\n" + "CustomAppDataModel : " + "\n";
        ret = appendField(ret, "applicationInfo : ", applicationInfo);
        ret = appendField(ret, "installerPackageName : ", installerPackageName);
        ret = appendField(ret, "checked : ", checked);
        ret = appendField(ret, "appName : ", appName);
        ret = appendField(ret, "linearLayoutThirdRow : ", linearLayoutThirdRow);
        ret = appendField(ret, "viewThirdRow : ", viewThirdRow);
        ret = appendField(ret, "activityInfoArrayList : ", activityInfoArrayList);
        ret = appendField(ret, "isActivityInfoArrayFilled : ", isActivityInfoArrayFilled);
        ret = appendField(ret, "totalCacheSize : ", totalCacheSize);
        ret = appendField(ret, "totalDataSize : ", totalDataSize);
        ret = appendField(ret, "totalCodeSize : ", totalCodeSize);
        ret = appendField(ret, "otalPackageSize : ", totalPackageSize);
        ret = appendField(ret, "isFinished : ", isFinished);

        return ret;
    }

    private static String appendField(String text, String label, Object value) {
        // String concatenation turns a null value into the text null, so any field may be null
        // here.
        return text + label + value + "\n";
    }

    /**
     * These static accessors let the stats callback read and write the outer instance through
     * CustomAppDataModel.this.
     */
    public static boolean getIsFinished(CustomAppDataModel customAppDataModel) {
        return customAppDataModel.isFinished;
    }

    public static void setTotalCacheSize(CustomAppDataModel customAppDataModel, long totalCacheSizeBytes) {
        customAppDataModel.totalCacheSize = totalCacheSizeBytes;
    }

    public static long getTotalCacheSize(CustomAppDataModel customAppDataModel) {
        return customAppDataModel.totalCacheSize;
    }

    public static void setTotalDataSize(CustomAppDataModel customAppDataModel, long totalDataSizeBytes) {
        customAppDataModel.totalDataSize = totalDataSizeBytes;
    }

    public static long getTotalDataSize(CustomAppDataModel customAppDataModel) {
        return customAppDataModel.totalDataSize;
    }

    public static void setTotalCodeSize(CustomAppDataModel customAppDataModel, long totalCodeSizeBytes) {
        customAppDataModel.totalCodeSize = totalCodeSizeBytes;
    }

    public static long getTotalCodeSize(CustomAppDataModel customAppDataModel) {
        return customAppDataModel.totalCodeSize;
    }

    public static void setTotalPackageSize(CustomAppDataModel customAppDataModel, long totalPackageSizeBytes) {
        customAppDataModel.totalPackageSize = totalPackageSizeBytes;
    }

    public static void markFinished(CustomAppDataModel customAppDataModel) {
        customAppDataModel.isFinished = true;
    }

    public void computeAppTotalSizePreOreo(Context context, TextView textView) {

        // Oreo and later use getAppTotalSize instead, so nothing happens there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            isFinished = false;

            try {
                // Without a TextView the call is the initial load: the totals start from 0 and the
                // callback may store the package sum. With a TextView it only refreshes the
                // displayed text and leaves totalPackageSize as it was.
                if (textView == null) {
                    totalPackageSize = 0;
                    totalCacheSize = 0;
                    totalDataSize = 0;
                    totalCodeSize = 0;
                }

                // getPackageSizeInfo is a hidden API, so it is called through reflection
                PackageManager packageManager = context.getApplicationContext().getPackageManager();
                Method getPackageSizeInfo = packageManager.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
                getPackageSizeInfo.invoke(packageManager, getPackageName(), new IPackageStatsObserver.Stub() {
                    @Override
                    public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
                        try {
                            // Internal and external amounts are added within each category, so
                            // each total covers both storages.
                            totalCacheSize = pStats.cacheSize + pStats.externalCacheSize;
                            totalDataSize = pStats.dataSize + pStats.externalDataSize;
                            totalCodeSize = pStats.codeSize + pStats.externalCodeSize;

                            long totalPackageSizeTmp = getTotalDataSize(CustomAppDataModel.this) + getTotalCodeSize(CustomAppDataModel.this) + getTotalCacheSize(CustomAppDataModel.this);
                            // The sum is stored only on the initial load and only when positive. A
                            // TextView refresh updates the three parts but not totalPackageSize.
                            if ((totalPackageSizeTmp > 0) && (textView == null)) {
                                setTotalPackageSize(CustomAppDataModel.this, totalPackageSizeTmp);
                            }

                            MyDebug.Log_d("__onGetStatsCompleted__",
                                    "Total/Cache/Data/Code : " +
                                            totalPackageSizeTmp + " / " + getTotalCacheSize(CustomAppDataModel.this) + " / " + getTotalDataSize(CustomAppDataModel.this) + " / " + getTotalCodeSize(CustomAppDataModel.this) +
                                            " -> package = " + getPackageName() + " - isFinished = " + getIsFinished(CustomAppDataModel.this));

                            // Setting the volatile flag releases the waiting loop in the calling
                            // thread. It comes after the totals are written, so the waiter sees
                            // them.
                            markFinished(CustomAppDataModel.this);

                            if (textView != null) {
                                // The number of decimal digits comes from a user preference for
                                // the main window.
                                final String formattedSizeString = Utils.formatSizeString(totalPackageSizeTmp, Utils.getPreferenceMainWindowStorageSizeDecimalDigits(context));
                                // the stats arrive on a binder thread; the view is set on its own
                                textView.post(() -> textView.setText(formattedSizeString));
                            }

                        } catch (Exception e) {
                            MyDebug.Log_d("___getPackageSizeInfo Exception____", e.toString());
                        }

                    }
                });

                // wait until the stats callback has run
                while (!isFinished) {
                }
            } catch (Exception e) {
                // A reflection or invocation failure is only logged, and isFinished then stays
                // false.
                MyDebug.Log_d("___getPackageSizeInfo Exception____", e.toString());
            }
        }
    }
}

/*
 * STAND-IN for the device: its installed apps, storage and usage stats. It installs the apps
 * described in stubs/device/apps.txt into Robolectric's package manager, storage-stats and
 * usage-stats shadows, each app with a real small APK file as its sourceDir (made in a temp folder)
 * and an icon, and gives the app itself what a device gives every installed app (install times,
 * native library dir, its manifest icon). Usage stats are recorded only when usage access is
 * granted, as a real device returns none without the grant. Tests and the start command call
 * install(context).
 */
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Application.ActivityLifecycleCallbacks;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class DeviceStandIn {
    public static final File APPS_FILE = new File("stubs/device/apps.txt");
    private static final long DAY = 24L * 60 * 60 * 1000;

    /** One line of apps.txt. */
    public static final class App {
        public String packageName, label, versionName, installer;
        public long versionCode, codeBytes, dataBytes, cacheBytes, firstInstall, lastUpdate;
        public int lastUsedDaysAgo, minSdk, targetSdk;
        public boolean system, disabled;
        public String[] activities, permissions;
        public File apk;
    }

    private DeviceStandIn() {
    }

    /** Installs every app of apps.txt, with usage access granted. */
    public static List<App> install(Context context) throws IOException {
        return install(context, true);
    }

    public static List<App> install(Context context, boolean usageAccessGranted) throws IOException {
        List<App> apps = read(APPS_FILE);
        File root = RuntimeEnvironment.getTempDirectory().create("device").toFile();
        addPrimaryVolume(context, root);
        // Robolectric installs the app itself without the native library dir, the install times
        // and the icon that every installed package has on a device: it is installed now.
        PackageInfo selfPackage = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
        ApplicationInfo self = selfPackage.applicationInfo;
        if (selfPackage.lastUpdateTime == 0) {
            selfPackage.firstInstallTime = System.currentTimeMillis();
            selfPackage.lastUpdateTime = selfPackage.firstInstallTime;
        }
        if (self.nativeLibraryDir == null) {
            File selfLib = new File(root, "data/app/" + context.getPackageName() + "/lib/arm64");
            selfLib.mkdirs();
            self.nativeLibraryDir = selfLib.getPath();
        }
        shadowOf(context.getPackageManager()).setApplicationIcon(context.getPackageName(), context.getDrawable(self.icon));
        int uid = Process.FIRST_APPLICATION_UID + 100;
        for (App app : apps) {
            installApp(context, root, app, uid++, usageAccessGranted);
        }
        addStorageStats(context, apps);
        // Each context holds its own StorageStatsManager here, where a device has one service:
        // every activity the app starts gets the same stats before its onCreate.
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
                addStorageStats(activity, apps);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        return apps;
    }

    private static void addStorageStats(Context context, List<App> apps) {
        for (App app : apps) {
            StorageStats stats = new StorageStats();
            stats.codeBytes = app.codeBytes;
            stats.dataBytes = app.dataBytes;
            stats.cacheBytes = app.cacheBytes;
            shadowOf(context.getSystemService(StorageStatsManager.class))
                    .addStorageStats(StorageManager.UUID_DEFAULT, app.packageName, Process.myUserHandle(), stats);
        }
    }

    public static List<App> read(File file) throws IOException {
        List<App> apps = new ArrayList<>();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] c = line.split("\\|");
            for (int i = 0; i < c.length; i++) {
                c[i] = c[i].trim();
            }
            App app = new App();
            app.packageName = c[0];
            app.label = c[1];
            app.versionName = c[2];
            app.versionCode = Long.parseLong(c[3]);
            app.system = c[4].contains("system");
            app.disabled = c[4].contains("disabled");
            app.installer = none(c[5]) ? null : c[5];
            app.codeBytes = Long.parseLong(c[6]);
            app.dataBytes = Long.parseLong(c[7]);
            app.cacheBytes = Long.parseLong(c[8]);
            app.firstInstall = time(c[9]);
            app.lastUpdate = time(c[10]);
            app.lastUsedDaysAgo = none(c[11]) ? -1 : Integer.parseInt(c[11]);
            app.minSdk = Integer.parseInt(c[12]);
            app.targetSdk = Integer.parseInt(c[13]);
            app.activities = c[14].split(",");
            app.permissions = none(c[15]) ? new String[0] : c[15].split(",");
            apps.add(app);
        }
        return apps;
    }

    private static boolean none(String value) {
        return value.equals("-");
    }

    private static long time(String value) throws IOException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(value).getTime();
        } catch (ParseException e) {
            throw new IOException("bad time in " + APPS_FILE + ": " + value, e);
        }
    }

    private static void addPrimaryVolume(Context context, File root) {
        StorageManager storageManager = context.getSystemService(StorageManager.class);
        if (!storageManager.getStorageVolumes().isEmpty()) {
            return;
        }
        File path = new File(root, "storage/emulated/0");
        path.mkdirs();
        shadowOf(storageManager).addStorageVolume(new StorageVolumeBuilder("emulated;0", path,
                "Internal shared storage", Process.myUserHandle(), Environment.MEDIA_MOUNTED)
                .setIsPrimary(true).setIsEmulated(true).setFsUuid(null).build());
    }

    private static void installApp(Context context, File root, App app, int uid, boolean usageAccessGranted) throws IOException {
        File appDir = new File(root, "data/app/" + app.packageName);
        File libDir = new File(appDir, "lib/arm64");
        File dataDir = new File(root, "data/user/0/" + app.packageName);
        libDir.mkdirs();
        dataDir.mkdirs();
        app.apk = new File(appDir, "base.apk");
        writeApk(app);

        ApplicationInfo ai = new ApplicationInfo();
        ai.packageName = app.packageName;
        ai.nonLocalizedLabel = app.label;
        ai.flags = ApplicationInfo.FLAG_INSTALLED | ApplicationInfo.FLAG_HAS_CODE
                | (app.system ? ApplicationInfo.FLAG_SYSTEM : 0);
        ai.enabled = !app.disabled;
        ai.sourceDir = app.apk.getPath();
        ai.publicSourceDir = app.apk.getPath();
        ai.dataDir = dataDir.getPath();
        ai.nativeLibraryDir = libDir.getPath();
        ai.minSdkVersion = app.minSdk;
        ai.targetSdkVersion = app.targetSdk;
        ai.uid = uid;

        PackageInfo pi = new PackageInfo();
        pi.packageName = app.packageName;
        pi.versionName = app.versionName;
        pi.setLongVersionCode(app.versionCode);
        pi.firstInstallTime = app.firstInstall;
        pi.lastUpdateTime = app.lastUpdate;
        pi.applicationInfo = ai;
        pi.requestedPermissions = app.permissions;
        pi.requestedPermissionsFlags = new int[app.permissions.length];
        ActivityInfo[] activities = new ActivityInfo[app.activities.length];
        for (int i = 0; i < app.activities.length; i++) {
            ActivityInfo activity = new ActivityInfo();
            activity.packageName = app.packageName;
            activity.name = app.activities[i].startsWith(".") ? app.packageName + app.activities[i] : app.activities[i];
            activity.applicationInfo = ai;
            activity.exported = i == 0;
            activity.enabled = true;
            activities[i] = activity;
        }

        PackageManager pm = context.getPackageManager();
        ShadowPackageManager shadowPm = shadowOf(pm);
        // The shadow registers an activity (and its intent filters) only when it is added after
        // its package.
        shadowPm.installPackage(pi);
        for (ActivityInfo activity : activities) {
            shadowPm.addOrUpdateActivity(activity);
        }
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        launcher.addCategory(Intent.CATEGORY_DEFAULT);
        shadowPm.addIntentFilterForActivity(new ComponentName(app.packageName, activities[0].name), launcher);
        GradientDrawable icon = new GradientDrawable();
        icon.setShape(GradientDrawable.OVAL);
        icon.setColor(Color.HSVToColor(new float[]{(app.packageName.hashCode() & 0xffff) % 360, 0.6f, 0.8f}));
        icon.setSize(144, 144);
        shadowPm.setApplicationIcon(app.packageName, icon);
        if (app.disabled) {
            pm.setApplicationEnabledSetting(app.packageName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, 0);
        }
        if (app.installer != null) {
            shadowPm.setInstallSourceInfo(app.packageName, app.installer, app.installer);
            //noinspection deprecation
            pm.setInstallerPackageName(app.packageName, app.installer);
        }

        if (usageAccessGranted && app.lastUsedDaysAgo >= 0) {
            long lastUsed = System.currentTimeMillis() - app.lastUsedDaysAgo * DAY - 10 * 60 * 1000;
            shadowOf(context.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_BEST,
                    ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                            .setPackageName(app.packageName)
                            .setFirstTimeStamp(lastUsed - 60 * 60 * 1000)
                            .setLastTimeStamp(lastUsed)
                            .setLastTimeUsed(lastUsed)
                            .setTotalTimeInForeground(30 * 60 * 1000)
                            .build());
        }
    }

    /** A valid zip holding a manifest entry and a dex entry, as an APK does. */
    private static void writeApk(App app) throws IOException {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(app.apk))) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(("<manifest package=\"" + app.packageName + "\" android:versionCode=\"" + app.versionCode
                    + "\" android:versionName=\"" + app.versionName + "\"/>\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            zip.putNextEntry(new ZipEntry("classes.dex"));
            byte[] dex = new byte[(int) Math.max(8, Math.min(app.codeBytes / 1024, 64 * 1024))];
            System.arraycopy("dex\n035\0".getBytes(StandardCharsets.ISO_8859_1), 0, dex, 0, 8);
            zip.write(dex);
            zip.closeEntry();
        }
    }
}

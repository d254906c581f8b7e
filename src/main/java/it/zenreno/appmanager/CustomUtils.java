/*
 * Gathers the app's package actions: it lists a package's exported activities so they can be
 * launched or pinned as shortcuts. It runs root commands through su to uninstall, disable, enable,
 * clear cache or clear data, and it kills background processes. It copies installed APKs and their
 * splits to the chosen folder and installs APKs found there. Long runs use AsyncTask subclasses
 * that drive MainActivity.progress, walk checked adapter items or ticked files, and end with a
 * count in a snackbar. Import is staged through shared static fields: the scan task fills the
 * entry and label lists, shows a multi-choice dialog, and its import button starts the install
 * task.
 */
package it.zenreno.appmanager;

import com.google.android.material.color.MaterialColors;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.util.AppUtils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;
import androidx.core.text.HtmlCompat;
import androidx.documentfile.provider.DocumentFile;

import it.zenreno.appmanager.model.CustomAppDataModel;
import it.zenreno.appmanager.model.HtmlUtils;
import it.zenreno.appmanager.model.ImportApkDataModel;
import it.zenreno.appmanager.recyclerview.MainRecyclerBuildArrayData;
import it.zenreno.appmanager.recyclerview.MainRecyclerViewAdapter;
import it.zenreno.appmanager.recyclerview.MyViewModel;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class CustomUtils {

    /**
     * Entries found by the last folder scan, filled on the scan task's background thread by
     * importAPKfiles. The install task later walks it by index alongside the dialog's check array.
     */
    private static List<ImportApkDataModel> importApkDataModelList;
    /**
     * Dialog rows for the import dialog, one per entry kept by the scan. It is created on the
     * first scan and cleared and refilled on later ones.
     */
    private static ArrayList<Spanned> importApkStringsList;
    /**
     * The running scan task, set in its onPreExecute. The scan and sort helpers use it to post
     * progress and to check for cancellation. Nothing shown here clears it when the task ends.
     */
    private static importApkFilesAsyncTask importTask;
    /**
     * The import choice dialog once shown. The row and button handlers read it to reach its
     * ListView and to enable or disable the import button.
     */
    private static AlertDialog importDialog;
    /**
     * Counter advanced by compareDocumentFiles on every comparison. It is reset to 0 before each
     * document sort so progress restarts.
     */
    private static int importApkIndex;
    /**
     * True once the shortcut-added broadcast has shown its snackbar, so a repeated delivery shows
     * nothing more. createShortcut resets it before each pin request.
     */
    private static boolean userAdvised = false;
    /**
     * The main window's inline progress bar, looked up in BackgroundTask.onPreExecute and updated
     * from that task's progress callbacks.
     */
    private static ProgressBar progressBar;

    /**
     * Throws even when reached through reflection, so this static-only class never gets an
     * instance.
     */
    private CustomUtils() {
        throw new RuntimeException("Utility Class");
    }

    /**
     * Shows a dialog listing the package's exported activities. Tapping a row either pins a
     * shortcut to that activity through createShortcut or starts it directly, depending on
     * createShortcut. With no activities the dialog shows only a title with a count of 0 and the
     * negative button. An exception while building the dialog is logged and no dialog appears.
     */
    public static void createShortcutByIntent(CustomAppDataModel appDataModel, Activity mainActivity, final boolean createShortcut) {
        try {
            // Passing false for onlyCount means a failed lookup still returns the list built so
            // far rather than null.
            final ArrayList<ActivityInfo> targetInfos = CustomUtils.getActivitiesArray(appDataModel, mainActivity, false);

            int count = 0;
            if (targetInfos != null) {
                count = targetInfos.size();
            }

            // One row per activity, in the order getActivitiesArray sorted them, so the tapped
            // index 'which' maps straight back into targetInfos.
            CharSequence[] strings = new CharSequence[count];
            if (count > 0) {
                PackageManager pm = mainActivity.getPackageManager();

                int i = 0;
                String activityName;
                for (ActivityInfo ai : targetInfos) {
                    String getLabelActivity = String.valueOf(ai.loadLabel(pm));
                    String getAppName = appDataModel.getAppName();

                    // Removes the package prefix, so a class <package>.ui.Main shows as .ui.Main.
                    // A class outside the package keeps its full name.
                    if (ai.name.startsWith(ai.packageName)) {
                        activityName = ai.name.replace(ai.packageName, "");
                    } else {
                        activityName = ai.name;
                    }

                    // The activity's own label is shown in bold above the class name only when it
                    // differs from the app name, ignoring case. For example, label Settings in app
                    // Notes gives <b>Settings</b><br>.SettingsActivity, while a label equal to
                    // Notes shows only the class name.
                    if (getLabelActivity.compareToIgnoreCase(getAppName) != 0) {
                        activityName = "<b>" + getLabelActivity + "</b><br>" + activityName;
                    }

                    // Both branches turn the bold and line-break tags into styled text for the
                    // dialog row.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        strings[i] = HtmlCompat.fromHtml(activityName, HtmlCompat.FROM_HTML_MODE_LEGACY);
                    } else {
                        strings[i] = Html.fromHtml(activityName);
                    }

                    i++;
                }
            }

            MyDebug.Log_d("__strings__", count + " -> " + Arrays.toString(strings));

            MaterialAlertDialogBuilder builder;
            builder = new MaterialAlertDialogBuilder(mainActivity);
            // For example: "Notes - 3 " followed by the activities string.
            String title = appDataModel.getAppName() + " - " + count + " " + mainActivity.getString(R.string.activities_key);
            builder.setTitle(title);

            builder.setNegativeButton(android.R.string.no, new IndexedClickListener(4));

            if (count > 0) {
                // Builds an explicit ACTION_MAIN intent from the chosen activity's package and
                // class name.
                DialogInterface.OnClickListener newEvent = (dialog, which) -> {
                    MyDebug.Log_d("___onClick___", which + " -> " + targetInfos.get(which) + " -> " + targetInfos.get(which).name + " -> " + targetInfos.get(which).packageName);

                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.setComponent(new ComponentName(targetInfos.get(which).packageName, targetInfos.get(which).name));

                    if (createShortcut) {
                        createShortcut(appDataModel, mainActivity, intent);
                    } else {
                        try {
                            // NEW_TASK with CLEAR_TASK starts the activity as the root of a fresh
                            // task. Any failure to start it, such as a SecurityException, shows
                            // the not_found toast.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            mainActivity.startActivity(intent);
                        } catch (Exception ignored) {
                            Toast.makeText(mainActivity, mainActivity.getString(R.string.not_found), Toast.LENGTH_LONG).show();
                        }
                    }
                };
                builder.setItems(strings, newEvent);
            }

            AlertDialog dialog = builder.create();

            // Dividers are styled only when there are at least two rows. The ListView exists here
            // because setItems was called whenever count is positive.
            if (count > 1) {
                ListView list = dialog.getListView();

                // Falls back to dark grey when the theme does not define dividerColor.
                @ColorInt int color = MaterialColors.getColor(mainActivity, R.attr.dividerColor, Color.DKGRAY);
                ColorDrawable divider = new ColorDrawable(color);
                list.setDivider(divider);
                list.setDividerHeight(2);
            }

            dialog.show();
        } catch (Exception e) {
            MyDebug.printStackTrace(e);
        }
    }

    /**
     * Returns copies of the package's exported activities, sorted. onlyCount matters only when the
     * package lookup throws: true turns the result into null, while false keeps the possibly empty
     * list. This lets a caller tell a failed lookup from a package without exported activities.
     */
    public static ArrayList<ActivityInfo> getActivitiesArray(CustomAppDataModel appDataModel, Activity mainActivity, boolean onlyCount) {
        ArrayList<ActivityInfo> activityInfoArrayList = new ArrayList<>();

        try {
            PackageManager pm = mainActivity.getPackageManager();
            PackageInfo pi = mainActivity.getPackageManager().getPackageInfo(appDataModel.getPackageName(), PackageManager.GET_ACTIVITIES);

            int count = 0;
            // A package with no activities, or none exported, gives an empty list and skips the
            // sort.
            if (pi.activities != null && pi.activities.length > 0) {
                List<ActivityInfo> activityInfos = new ArrayList<>(Arrays.asList(pi.activities));

                for (ActivityInfo activityInfo : activityInfos) {
                    if (activityInfo.exported) {
                        // Adds a copy made with the ActivityInfo copy constructor rather than the
                        // element of the array PackageManager returned.
                        activityInfoArrayList.add(new ActivityInfo(activityInfo));
                        count++;
                    }
                }
            }

            if (count > 0) {
                try {
                    // IndexedComparator(1) is tried only when the first comparator throws. If that
                    // one throws as well, the list stays in manifest order and the error is
                    // logged.
                    Collections.sort(activityInfoArrayList, new PackageComparator(0, pm));
                } catch (Exception ignored) {
                    try {
                        Collections.sort(activityInfoArrayList, new IndexedComparator(1));
                    } catch (Exception e) {
                        MyDebug.Log_d("___sort exception___", e.toString());
                    }
                }
            }
        } catch (Exception e) {
            MyDebug.printStackTrace(e);
            if (onlyCount) {
                activityInfoArrayList = null;
            }
        }

        return activityInfoArrayList;
    }

    /**
     * Builds an HTML <ul> with one <li> per activity already stored on the model. It uses the same
     * prefix stripping and bold-label rule as the shortcut dialog, and an empty stored list gives
     * <ul></ul>.
     */
    public static StringBuilder getActivitiesStringBuilder(CustomAppDataModel appDataModel, Activity mainActivity) {
        StringBuilder sb = new StringBuilder();

        ArrayList<ActivityInfo> activityInfoArrayList = appDataModel.getActivityInfoArrayList();

        PackageManager pm = mainActivity.getPackageManager();

        String activityName;

        sb.append("<ul>");
        for (ActivityInfo ai : activityInfoArrayList) {
            MyDebug.Log_d("__ActivityInfo__", appDataModel.getAppName() + " -> " + ai.name + " -> " + ai.loadLabel(pm));

            String getLabelActivity = String.valueOf(ai.loadLabel(pm));
            String getAppName = appDataModel.getAppName();

            if (ai.name.startsWith(ai.packageName)) {
                activityName = ai.name.replace(ai.packageName, "");
            } else {
                activityName = ai.name;
            }

            if (getLabelActivity.compareToIgnoreCase(getAppName) != 0) {
                activityName = "<b>" + getLabelActivity + "</b><br>" + activityName;
            }

            sb.append("<li>");
            sb.append(activityName);
            sb.append("</li>");
        }

        sb.append("</ul>");

        return sb;
    }

    /**
     * Orders two activities by visible label, ignoring case. A label that is empty or equal to its
     * app's name is replaced by '|' plus the full class name. Because '|' comes after letters and
     * digits, activities with their own label sort first and the others follow by class name. For
     * example, in app Notes, Settings sorts before an activity labelled Notes.
     */
    public static int compareActivityLabels(PackageManager pm, ActivityInfo a1, ActivityInfo a2) {
        String t1 = String.valueOf(a1.loadLabel(pm));

        String a1Label = String.valueOf(pm.getApplicationLabel(a1.applicationInfo));
        String a2Label;

        String a1Name;
        String a2Name;

        if (a1.name.startsWith(a1.packageName)) {
            a1Name = a1.name.replace(a1.packageName, "");
        } else {
            a1Name = a1.name;
        }

        // activities labelled like the app itself are sorted by class name
        if (t1.compareToIgnoreCase(a1Label) == 0) {
            t1 = "|" + a1.name;
        } else if (t1.isEmpty()) {
            t1 = "|" + a1.name;
        }

        String t2 = String.valueOf(a2.loadLabel(pm));

        a2Label = String.valueOf(pm.getApplicationLabel(a2.applicationInfo));

        if (a2.name.startsWith(a2.packageName)) {
            a2Name = a2.name.replace(a2.packageName, "");
        } else {
            a2Name = a2.name;
        }

        if (t2.compareToIgnoreCase(a2Label) == 0) {
            t2 = "|" + a2.name;
        } else if (t2.isEmpty()) {
            t2 = "|" + a2.name;
        }

        if (!t1.isEmpty() && !t2.isEmpty()) {
            if (t1.compareToIgnoreCase(t2) == 0) {
                // Equal labels, such as two activities both titled Share, fall back to the class
                // names with the package prefix removed.
                return a1Name.compareToIgnoreCase(a2Name);
            } else {
                return t1.compareToIgnoreCase(t2);
            }
        } else {
            return a1.name.compareToIgnoreCase(a2.name);
        }
    }

    /**
     * Plain case-insensitive order of the full class names, package included.
     */
    public static int compareActivityNames(ActivityInfo a1, ActivityInfo a2) {
        String t1 = a1.name;
        String t2 = a2.name;

        return t1.compareToIgnoreCase(t2);
    }

    /**
     * Runs three root deletions in order: /data/data/<pkg>/cache, then the internal cache path and
     * then the external cache paths derived from this app's own. Only the first deletion decides
     * the returned value. The other two run whatever its result, and their failures are only
     * logged. This app's own package returns false at once.
     */
    public static boolean clearAppCachewithRoot(String packageName, Context context) {
        boolean success;
        if (packageName.equalsIgnoreCase(context.getPackageName())) {
            return false;
        }

        success = clearAppCachewithRoot_dataCache(packageName, context);

        // also remove the internal and external cache folders
        clearAppCachewithRoot_getCacheDir(packageName, context);

        clearAppCachewithRoot_ExternalCacheDirs(packageName, context);

        return success;
    }

    private static boolean clearAppCachewithRoot_dataCache(String packageName, Context context) {
        if (packageName.equalsIgnoreCase(context.getPackageName())) {
            return false;
        }

        boolean success = false;
        try {
            // Commands go to the su shell through stdin, and "exit" ends it with the status of rm,
            // which su returns (non-zero also when root is refused).
            Process suProcess = Runtime.getRuntime().exec("su");

            DataOutputStream os = new DataOutputStream(suProcess.getOutputStream());

            // The package name goes into the rm -Rf command line as is. With -f, rm still exits 0
            // when the folder does not exist, so a package without that folder counts as success.
            String currCmd = "/data/data/" + packageName + "/cache";
            os.writeBytes("rm -Rf " + currCmd + "\n");
            os.flush();

            os.writeBytes("exit\n");
            os.flush();

            // True only when su exits 0, which here means rm succeeded.
            success = suProcess.waitFor() == 0;
            suProcess.destroy();
        } catch (Exception e) {
            if (e.getMessage() != null) {
                MyDebug.Log_d("__clearAppCachewithRoot Exception___", e.getMessage());
            }
        }

        return success;
    }

    /**
     * Derives the target's internal cache path by putting its package name in place of this app's
     * in this app's own getCacheDir path. For example, /data/user/0/<this package>/cache becomes
     * /data/user/0/<target>/cache. The path is then deleted as root, and the exit status is not
     * checked.
     */
    private static void clearAppCachewithRoot_getCacheDir(String packageName, Context context) {
        if (packageName.equalsIgnoreCase(context.getPackageName())) {
            return;
        }

        try {
            File cacheDir = context.getCacheDir();
            if (cacheDir != null) {
                String cacheDirPath = String.valueOf(cacheDir);
                if (!cacheDirPath.isEmpty()) {
                    // our own cache path with the target package name in place of ours
                    cacheDirPath = cacheDirPath.replace(context.getPackageName(), packageName);

                    MyDebug.Log_d("___getCacheDir___", cacheDirPath);
                    Process suProcess = Runtime.getRuntime().exec("su");

                    DataOutputStream os = new DataOutputStream(suProcess.getOutputStream());

                    String currCmd = cacheDirPath;
                    os.writeBytes("rm -Rf " + currCmd + "\n");
                    os.flush();

                    os.writeBytes("exit\n");
                    os.flush();

                    suProcess.waitFor();
                    suProcess.destroy();
                }
            }
        } catch (Exception e) {
            if (e.getMessage() != null) {
                MyDebug.Log_d("__clearAppCachewithRoot_getCacheDir Exception___", e.getMessage());
            }
        }
    }

    /**
     * Does the same for each of this app's external cache directories, starting one su process per
     * directory. For example, .../Android/data/<this package>/cache becomes
     * .../Android/data/<target>/cache. Null entries, which getExternalCacheDirs returns for
     * volumes that are not available, are skipped.
     */
    private static void clearAppCachewithRoot_ExternalCacheDirs(String packageName, Context context) {
        if (packageName.equalsIgnoreCase(context.getPackageName())) {
            return;
        }

        try {
            File[] arrayCacheDirs = context.getExternalCacheDirs();
            MyDebug.Log_d("___getExternalCacheDirs___", Arrays.toString(arrayCacheDirs));
            for (File externalCacheDir : arrayCacheDirs) {
                if (externalCacheDir != null) {
                    String externalCacheDirPath = String.valueOf(externalCacheDir);
                    if (!externalCacheDirPath.isEmpty()) {
                        externalCacheDirPath = externalCacheDirPath.replace(context.getPackageName(), packageName);

                        MyDebug.Log_d("___getExternalCacheDir___", externalCacheDirPath);
                        Process suProcess = Runtime.getRuntime().exec("su");

                        DataOutputStream os = new DataOutputStream(suProcess.getOutputStream());

                        String currCmd = externalCacheDirPath;
                        os.writeBytes("rm -Rf " + currCmd + "\n");
                        os.flush();

                        os.writeBytes("exit\n");
                        os.flush();

                        suProcess.waitFor();
                        suProcess.destroy();
                    }
                }
            }
        } catch (Exception e) {
            if (e.getMessage() != null) {
                MyDebug.Log_d("__clearAppCachewithRoot_ExternalCacheDirs Exception___", e.getMessage());
            }
        }
    }

    /**
     * Clears all of a package's data as root. Returns true only when pm clear exits 0. An
     * exception, for example when su cannot be started, gives false, and this app's own package
     * gives false without running anything.
     */
    public static boolean clearAppDatawithRoot(String packageName, Context context) {
        boolean success;
        if (packageName.equalsIgnoreCase(context.getPackageName())) {
            return false;
        }

        try {
            Process suProcess = Runtime.getRuntime().exec("su");

            DataOutputStream os = new DataOutputStream(suProcess.getOutputStream());

            // pm clear removes the package's data as well as its cache. su exits with pm's status.
            String currCmd = "pm clear " + packageName;
            os.writeBytes(currCmd + "\n");
            os.flush();

            os.writeBytes("exit\n");
            os.flush();

            // Waits for su to exit and takes its exit status as pm's result.
            success = suProcess.waitFor() == 0;
            suProcess.destroy();
        } catch (Exception e) {
            success = false;
            if (e.getMessage() != null) {
                MyDebug.Log_d("__clearAppDatawithRoot Exception___", e.getMessage());
            }
        }

        return success;
    }

    /**
     * Disables the package as root with pm disable. Returns true when su exits 0. With debug state
     * on, the enabled flag is read back and logged afterwards. An exception there is caught by the
     * same handler, and success keeps the value already set.
     */
    public static boolean disableAppwithRoot(String packageName, Context context) {
        boolean success = false;
        if (packageName.equalsIgnoreCase(context.getPackageName())) {
            return false;
        }

        try {
            Process suProcess = Runtime.getRuntime().exec("su");

            DataOutputStream os = new DataOutputStream(suProcess.getOutputStream());

            String currCmd = "pm disable " + packageName;
            os.writeBytes(currCmd + "\n");
            os.flush();

            os.writeBytes("exit\n");
            os.flush();

            success = suProcess.waitFor() == 0;
            suProcess.destroy();

            if (MyDebug.getCurrentDebugState()) {
                PackageManager pm = context.getPackageManager();
                if (pm != null) {
                    MyDebug.Log_d("___disableAppwithRoot___", "isEnabled: " + pm.getApplicationInfo(packageName, 0).enabled);
                }
            }
        } catch (Exception e) {
            MyDebug.printStackTrace(e);
        }

        return success;
    }

    /**
     * Re-enables the package as root with pm enable. Returns true when su exits 0 and false on any
     * exception or for this app's own package.
     */
    public static boolean enableAppwithRoot(String packageName, Context context) {
        boolean success = false;
        if (packageName.equalsIgnoreCase(context.getPackageName())) {
            return false;
        }

        try {
            Process suProcess = Runtime.getRuntime().exec("su");

            DataOutputStream os = new DataOutputStream(suProcess.getOutputStream());

            String currCmd = "pm enable " + packageName;
            os.writeBytes(currCmd + "\n");
            os.flush();

            os.writeBytes("exit\n");
            os.flush();

            success = suProcess.waitFor() == 0;
            suProcess.destroy();
        } catch (Exception e) {
            MyDebug.printStackTrace(e);
        }

        return success;
    }

    /**
     * Asks ActivityManager to kill the package's background processes. Returns true as soon as the
     * call returns, which does not show whether anything was running. This platform call needs the
     * KILL_BACKGROUND_PROCESSES permission; a SecurityException ends in the catch and gives false.
     */
    public static boolean terminateApp(String packageName, Context context) {
        if (packageName.equalsIgnoreCase(context.getPackageName())) {
            return false;
        }

        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager != null) {
                activityManager.killBackgroundProcesses(packageName);
                return true;
            }
            return false;
        } catch (Exception e) {
            if (e.getMessage() != null) {
                MyDebug.Log_d("__terminateApp Exception___", e.getMessage());
            }
            return false;
        }
    }

    /**
     * Turns an icon drawable into a Bitmap. A BitmapDrawable gives its own bitmap. On Oreo and
     * above, an adaptive icon is flattened onto a new ARGB_8888 bitmap of the layers' intrinsic
     * size. Any other drawable type, or an exception while drawing, gives null.
     */
    public static Bitmap getAppIcon(Drawable drawable) {
        try {
            if (drawable instanceof BitmapDrawable) {
                return ((BitmapDrawable) drawable).getBitmap();
            }

            // The background is listed first, so the foreground is drawn over it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && drawable instanceof AdaptiveIconDrawable) {
                Drawable[] layers = new Drawable[]{
                        ((AdaptiveIconDrawable) drawable).getBackground(),
                        ((AdaptiveIconDrawable) drawable).getForeground()
                };
                LayerDrawable layerDrawable = new LayerDrawable(layers);

                // LayerDrawable reports the largest intrinsic size among its layers. When neither
                // layer has one, the width is not positive, createBitmap throws, and the method
                // returns null.
                Bitmap bitmap = Bitmap.createBitmap(layerDrawable.getIntrinsicWidth(), layerDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                layerDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                layerDrawable.draw(canvas);

                return bitmap;
            }
        } catch (Exception e) {
            MyDebug.Log_d("___getAppIcon___", e.toString());
        }

        return null;
    }

    /**
     * Pins a launcher shortcut that opens launcherIntent, or the package's launch intent when that
     * is null. The app name serves as id and both labels, and the icon comes from getAppIcon. An
     * unsupported launcher, a missing launch intent or an icon that cannot be converted each end
     * in a snackbar. After a pin, the launcher fires the SHORTCUT_ADDED broadcast through the
     * PendingIntent, and the receiver registered here shows the confirmation.
     */
    public static void createShortcut(CustomAppDataModel appDataModel, Activity mainActivity, Intent launcherIntent) {
        if (!ShortcutManagerCompat.isRequestPinShortcutSupported(mainActivity)) {
            Utils.displaySnackBarbyResource(mainActivity, R.id.main_listview, R.string.feature_disabled_in_dark);
            return;
        }

        if (launcherIntent == null) {
            // A null intent means the caller wants the package's default launcher entry.
            launcherIntent = appDataModel.getLaunchIntentForPackage(mainActivity);
        }

        MyDebug.Log_d("___createShortcut launcherIntent__", String.valueOf(launcherIntent));

        if (launcherIntent != null) {
            Drawable applicationIcon = appDataModel.getApplicationIcon(mainActivity);

            Bitmap bitmap = CustomUtils.getAppIcon(applicationIcon);

            MyDebug.Log_d("___createShortcut bitmap__", String.valueOf(bitmap));

            if (bitmap != null) {
                ShortcutInfoCompat.Builder builder = new ShortcutInfoCompat.Builder(mainActivity, appDataModel.getAppName());

                // Works on a copy, so the caller's intent keeps its own action while the
                // shortcut's is set to ACTION_MAIN.
                Intent intentTemp = new Intent(launcherIntent);

                intentTemp.setAction(Intent.ACTION_MAIN);

                Intent[] intents = new Intent[]{
                        intentTemp
                };

                builder.setIntents(intents);

                builder.setShortLabel(appDataModel.getAppName());
                builder.setLongLabel(appDataModel.getAppName());

                IconCompat iconCompat = IconCompat.createWithBitmap(bitmap);
                builder.setIcon(iconCompat);

                // An empty app name throws IllegalArgumentException to the caller before any
                // receiver is registered.
                if (TextUtils.isEmpty(appDataModel.getAppName())) {
                    throw new IllegalArgumentException("Shortcut must have a non-empty label");
                } else if (intents.length == 0) {
                    throw new IllegalArgumentException("Shortcut must have an intent");
                } else {
                    final String shortcutUtils_ADDED_ACTION = "general.intent.action.SHORTCUT_ADDED";

                    ShortcutInfoCompat shortcutInfo = builder.build();

                    // Reset so this request's broadcast shows its snackbar even if an earlier
                    // shortcut already set the flag.
                    userAdvised = false;

                    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intentReceiver) {
                            // show the confirmation only once
                            if (!userAdvised) {
                                MyDebug.Log_d("___broadcast shortcut__", String.valueOf(intentReceiver));

                                // The receiver removes itself on its first delivery. If the
                                // broadcast never arrives, it stays registered on the activity.
                                context.unregisterReceiver(this);

                                Utils.displaySnackBarbyResource(mainActivity, R.id.main_listview, R.string.shortcut_created);

                                setUserAdvised();
                            }
                        }
                    };

                    // The receiver is registered before requestPinShortcut so the confirmation
                    // broadcast has a listener when it comes.
                    ContextCompat.registerReceiver(mainActivity, broadcastReceiver, new IntentFilter(shortcutUtils_ADDED_ACTION), ContextCompat.RECEIVER_EXPORTED);

                    Intent intent = new Intent(shortcutUtils_ADDED_ACTION);
                    // Explicit, as a mutable PendingIntent needs from Android 14 on.
                    intent.setPackage(mainActivity.getPackageName());
                    int pendingFlag = Utils.getPendingIntentFlag(mainActivity);
                    // Request code 123 with the same action and package matches the same
                    // PendingIntent on every call. The mutability flag comes from
                    // Utils.getPendingIntentFlag.
                    IntentSender intentSenderDef = PendingIntent.getBroadcast(mainActivity, 123, intent, pendingFlag).getIntentSender();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        ShortcutManager mgr = mainActivity.getSystemService(ShortcutManager.class);
                        mgr.requestPinShortcut(shortcutInfo.toShortcutInfo(), intentSenderDef);
                    } else {
                        // Below Oreo: the launcher's install-shortcut broadcast, ordered so that
                        // intentSenderDef is sent once the launcher has handled it.
                        ShortcutManagerCompat.requestPinShortcut(mainActivity, shortcutInfo, intentSenderDef);
                    }
                }
            } else {
                Utils.displaySnackBarbyResource(mainActivity, R.id.main_listview, R.string.feature_disabled_in_dark);
            }
        } else {
            Utils.displaySnackBarMultilinebyResource(mainActivity, R.id.main_listview, R.string.shortcut_cannot_be_created);
        }

    }

    public static boolean isUserAdvised() {
        return userAdvised;
    }

    public static void setUserAdvised() {
        // The receiver sets this after its first delivery. Only createShortcut sets it back to
        // false.
        CustomUtils.userAdvised = true;
    }

    public static int compareFileNames(File f1, File f2) {
        return f1.getName().compareToIgnoreCase(f2.getName());
    }

    /**
     * Compares display names ignoring case. Each call also advances importApkIndex and reports it
     * with progressText to the running scan task, so a long sort moves the progress bar. When
     * either name is null the two count as equal.
     */
    public static int compareDocumentFiles(String progressText, DocumentFile first, DocumentFile second) {
        int index = ++importApkIndex;
        if (importTask != null) {
            importTask.setCurrentApkFile(index, progressText);
        }

        if (first.getName() != null && second.getName() != null) {
            return first.getName().compareToIgnoreCase(second.getName());
        }
        return 0;
    }

    public static void onShortcutDialogCancel(DialogInterface dialog, int which) {
    }

    /**
     * Counts the ticked entries. A null or all-false array, including an empty one, gives false.
     */
    private static boolean getAtLeastOneItemSelected(boolean[] checkedItems) {
        if (checkedItems == null) {
            return false;
        }

        int counter = 0;
        for (boolean item : checkedItems) {
            if (item) {
                counter++;
            }
        }

        return counter != 0;
    }

    /**
     * Compares the number of ticked entries with the array length. Null gives false, but an empty
     * array gives true because 0 equals 0.
     */
    private static boolean getAllItemsSelected(boolean[] checkedItems) {
        if (checkedItems == null) {
            return false;
        }

        int counter = 0;
        for (boolean item : checkedItems) {
            if (item) {
                counter++;
            }
        }

        return counter == checkedItems.length;
    }

    /**
     * Needs a dialog that has been shown, because getButton returns null before show(). That is
     * why the caller disables the button only after dialogBuilder.show().
     */
    private static void setEnableImportButton(AlertDialog alertDialog, boolean enable) {
        if (alertDialog == null) {
            return;
        }

        //OK button
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(enable);
    }

    /**
     * Matches the authority of the external storage documents provider. Only URIs from that
     * provider are turned into file paths.
     */
    private static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    /**
     * Maps an external-storage document URI to a file path. The document id has the form
     * volume:relative path. 'primary' maps to the primary external storage root. Any other volume
     * is looked up in Utils.getStorageDirectories, then in Utils.getMediaRwArray, and finally the
     * single storage directory is used if exactly one exists. Other URIs, ids missing either part,
     * or no match give an empty string.
     */
    private static String getRealPathFromURI(Uri uri, Context context) {
        String result = "";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && isExternalStorageDocument(uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String[] split = docId.split(":");

            String[] storageDirectories = Utils.getStorageDirectories(context);
            ArrayList<String> mediaRwArray = Utils.getMediaRwArray();

            if (split.length > 1 && !split[0].isEmpty() && !split[1].isEmpty()) {
                if ("primary".equalsIgnoreCase(split[0])) {
                    // For example, primary:Download/a.apk gives <external storage
                    // root>/Download/a.apk.
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                } else {
                    for (String StorageDir : storageDirectories) {
                        // Matched by substring, so volume 1234-ABCD finds /storage/1234-ABCD. A
                        // trailing slash is added only when it is missing.
                        if (StorageDir.contains(split[0])) {
                            return new StringBuilder(StorageDir.endsWith("/") ? StorageDir : StorageDir + "/").append(split[1]).toString();
                        }
                    }

                    for (int i = 0; i < mediaRwArray.size(); i++) {
                        String ext = mediaRwArray.get(i);
                        if (ext.contains(split[0])) {
                            return new StringBuilder(ext.endsWith("/") ? ext : ext + "/").append(split[1]).toString();
                        }
                    }

                    // Last resort when the volume id matched nothing: with exactly one storage
                    // directory, the relative path is put under it.
                    if (storageDirectories.length == 1) {
                        String ext = storageDirectories[0];
                        if (!ext.endsWith("/")) {
                            ext += "/";
                        }
                        return new StringBuilder(ext).append(split[1]).toString();
                    }
                }
            }
        }

        return result;
    }

    public static List getImportApkDataModelList() {
        return importApkDataModelList;
    }

    /**
     * Called from the scan task's onPreExecute. The scan and sort helpers read it to report
     * progress and to stop on cancel.
     */
    public static void setImportTask(importApkFilesAsyncTask importAsyncTask) {
        CustomUtils.importTask = importAsyncTask;
    }

    public static importApkFilesAsyncTask getImportTask() {
        return importTask;
    }

    public static AlertDialog getImportDialog() {
        return importDialog;
    }

    public static void setImportDialog(AlertDialog importDialog) {
        CustomUtils.importDialog = importDialog;
    }

    public static ArrayList getImportApkStringsList() {
        return importApkStringsList;
    }

    /**
     * Runs on the scan task's background thread. It scans the configured folder for .apk files and
     * builds one dialog row per entry kept. Lollipop and above read the preference as a document
     * tree URI, and older versions as a plain directory path. Each entry's archive is then read
     * for a label, an APK of this app is removed, and after each file the task's cancel flag is
     * checked and its progress advanced.
     */
    public static void importAPKfiles(Activity mainActivity) {
        if (mainActivity == null) {
            return;
        }

        //specify the path to be explored
        String path = Utils.getPrefPath(mainActivity);
        Uri uriPath = Uri.parse(path);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            importApkDataModelList = queryFilesFromDeviceLollipop(uriPath, mainActivity, ".apk", mainActivity);
        } else {
            importApkDataModelList = queryFilesFromDeviceKitkat(uriPath, ".apk", mainActivity);
        }

        MyDebug.Log_d("__importAPKfiles1__", "list : " + importApkDataModelList.size());

        // A scan cancelled during the folder query returns here, before the row list is cleared.
        if (importTask != null) {
            if (importTask.isCancelled()) {
                return;
            }
        }

        if (importApkStringsList == null) {
            importApkStringsList = new ArrayList<>();
        } else {
            importApkStringsList.clear();
        }

        String fullInfo;
        String appLabel;
        String fileSource;

        PackageManager pm = mainActivity.getPackageManager();

        if (!importApkDataModelList.isEmpty() && pm != null) {
            if (importTask != null) {
                importTask.setMaxValue(importApkDataModelList.size());
            }

            try {
                for (int i = 0; i < importApkDataModelList.size(); i++) {
                    ImportApkDataModel apkDataModel = importApkDataModelList.get(i);

                    boolean displayApp = true;
                    appLabel = "";

                    // The path is empty when getRealPathFromURI could not map the document. The
                    // File then names nothing, so no package info is read and the row shows only
                    // the file name.
                    File file = new File(apkDataModel.getRealPath());
                    fileSource = apkDataModel.getRealFileName();
                    // Falls back to the File's own name when the entry has no stored file name.
                    if (fileSource.isEmpty()) {
                        fileSource = file.getName();
                    }

                    PackageInfo packageInfo = pm.getPackageArchiveInfo(file.getAbsolutePath(), 0);

                    MyDebug.Log_d("__importAPKfile__", "packageInfo = " + packageInfo + " -> thisPackageName = " + mainActivity.getPackageName());

                    if (packageInfo != null) {
                        try {
                            // An APK carrying this app's own package is dropped from the list and
                            // gets no dialog row.
                            if (packageInfo.packageName.equalsIgnoreCase(mainActivity.getPackageName())) {
                                displayApp = false;
                                importApkDataModelList.remove(i);
                            } else {
                                CharSequence seq;
                                // A label is used only when the manifest declares a label resource
                                // and PackageManager resolves it to text. Otherwise the row shows
                                // only the file name.
                                if (packageInfo.applicationInfo != null) {
                                    if (packageInfo.applicationInfo.labelRes != 0
                                            && (seq = pm.getText(packageInfo.packageName, packageInfo.applicationInfo.labelRes, null)) != null) {
                                        appLabel = seq.toString();
                                        appLabel = appLabel.trim();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            MyDebug.Log_d("__importAPKfile__", e.getMessage());
                        }
                    }

                    if (displayApp) {
                        fullInfo = fileSource;

                        // For example, base.apk with two attached splits shows as base.apk [+2
                        // split]. With the label Notes it becomes <b>Notes</b> (base.apk [+2
                        // split]).
                        int splitItems = apkDataModel.getSplitSourceDirs().size();
                        if (splitItems > 0) {
                            fullInfo += " [+" + splitItems + " split]";
                        }

                        if (!appLabel.isEmpty()) {
                            fullInfo = "<b>" + appLabel + "</b> (" + fullInfo + ")";
                        }

                        Spanned strings2 = HtmlUtils.toSpanned(fullInfo);

                        importApkStringsList.add(strings2);
                    }

                    if (importTask != null) {
                        if (importTask.isCancelled()) {
                            break;
                        }

                        // Positions are reported from 1, so the last file shows n of n.
                        importTask.setCurrentApkFile(i + 1, apkDataModel.getRealFileName());
                    }
                }
            } catch (Exception e) {
                MyDebug.Log_d("__importAPKfile__", e.getMessage());
            }

            MyDebug.Log_d("__importAPKfiles2__", "list : " + importApkDataModelList.size() + " -> " + importApkStringsList.size());
        }
    }

    /**
     * Entry point for import. Without file access it asks for permission and stops. With an empty
     * folder preference it prompts for a folder and stops. Otherwise it starts the scan task. A
     * null preference is not treated as empty and goes on to the scan.
     */
    public static void importAPKfilesProcedure(Activity mainActivity) {
        if (mainActivity == null) {
            return;
        }

        MyDebug.Log_d("__importAPKfiles__", "mainActivity : " + mainActivity);

        if (MyDebug.getCurrentDebugState()) {
            MyDebug.Log_d("__importAPKfiles__", "checkFileAccessStatus = " + Utils.checkFileAccessStatus(mainActivity));
        }

        if (!Utils.checkFileAccessStatus(mainActivity)) {
            Utils.checkFileAccessPermission(mainActivity);
            return;
        }

        String apkPath = Utils.getPrefPath(mainActivity);

        MyDebug.Log_d("___apkPath___", apkPath);

        if (apkPath != null) {
            if (apkPath.isEmpty()) {
                dialogAskForImportExportPath(mainActivity);
                return;
            }
        }

        importApkFilesAsyncTask myAsynctask = new importApkFilesAsyncTask(mainActivity);
        myAsynctask.execute();
    }

    public static void onImportPathDialogCancel(DialogInterface dialog, int which) {
    }

    /**
     * Opens settings with an extra naming the button_apk_export entry, for SettingsActivity to
     * scroll to.
     */
    public static void openApkExportSettings(Activity mainActivity, DialogInterface dialog, int which) {
        MyDebug.Log_d("___clicked____", String.valueOf(which));

        Intent intent = new Intent(mainActivity, SettingsActivity.class);
        intent.putExtra("scrollToParagraph", "button_apk_export");
        mainActivity.startActivity(intent);
    }

    /**
     * Explains that no import or export folder is set. The neutral button dismisses, and the
     * positive button opens the settings through IndexedDialogClickListener(2, mainActivity). Back
     * or touching outside cancels with no action.
     */
    private static void dialogAskForImportExportPath(Activity mainActivity) {
        if (mainActivity == null) {
            return;
        }

        try {
            final String dialogMessage = mainActivity.getString(R.string.no_apk_export_pathfile_settings_warning_key);
            final String dialogTitle = mainActivity.getString(R.string.button_export_key);

            MaterialAlertDialogBuilder builder;
            builder = new MaterialAlertDialogBuilder(mainActivity);
            builder.setTitle(dialogTitle);
            builder.setCancelable(true);
            builder.setMessage(dialogMessage);
            builder.setOnCancelListener(dialog -> {
            });
            builder.setNeutralButton(android.R.string.no, new IndexedClickListener(3));
            builder.setPositiveButton(mainActivity.getString(R.string.open_settings), new IndexedDialogClickListener(2, mainActivity));
            builder.show();
        } catch (RuntimeException ex) {
            MyDebug.Log_d("__dialogAskForImportExportPath Exception___", ex.toString());
        }

    }

    /**
     * Exports every checked list item through performPackageAsyncTask with run code 3, or only the
     * given app when nothing is checked. Without file access it requests permission and does
     * nothing else. On Lollipop and above an empty folder preference opens the folder prompt
     * instead.
     */
    public static void exportAPKfile(CustomAppDataModel appDataModel, Activity activity) {
        if (Utils.checkFileAccessStatus(activity)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                String apkPath = Utils.getPrefPath(activity);
                if (apkPath != null && apkPath.isEmpty()) {
                    dialogAskForImportExportPath(activity);
                    return;
                }
            }

            if (MainRecyclerViewAdapter.getSelectedItemsNum(-1) > 0) {
                MyDebug.Log_d("___exportAPKfile1___", String.valueOf(activity));
                performPackageAsyncTask myAsynctask = new performPackageAsyncTask(3, activity);
                myAsynctask.execute();
            } else {
                MyDebug.Log_d("___exportAPKfile2___", String.valueOf(activity));
                exportSingleApkFilesAsyncTask myAsynctask = new exportSingleApkFilesAsyncTask(appDataModel, activity);
                myAsynctask.execute();
            }
        } else {
            Utils.checkFileAccessPermission(activity);
        }
    }

    /**
     * Scans the folder off the main thread behind the shared progress dialog, then shows the
     * multi-choice dialog whose import button starts the install task. Its static handlers are
     * reached through the listener objects built in onPostExecute. They share one boolean array
     * that holds the tick state of each row.
     */
    @SuppressLint("StaticFieldLeak")
    public static class importApkFilesAsyncTask extends AsyncTask<Void, Integer, String> {
        private final Activity mainActivity;
        /**
         * Total from setMaxValue, used only to size the narrow-screen progress text.
         */
        private int maxnum = 0;
        private String currentApkFile;
        /**
         * True when the screen is at least 480dp wide. Then the full file name goes in the
         * progress text instead of an abbreviated one.
         */
        private boolean largeScreen = false;

        public importApkFilesAsyncTask(Activity mainActivity) {
            this.mainActivity = mainActivity;
        }

        @Override
        public void onCancelled() {
            super.onCancelled();

            MyDebug.Log_d("___onCancelled___", "___onCancelled___");

            if (MainActivity.progress != null) {
                MainActivity.progress.hide();
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // Registered first, so the scan helpers can report to this task and the cancel button
            // can reach it.
            CustomUtils.setImportTask(this);

            currentApkFile = "";

            largeScreen = AppUtils.getScreenWidthDp(mainActivity) >= 480;

            MainActivity.initProgressBar();

            if (MainActivity.progress != null) {
                if (!mainActivity.isFinishing()) {
                    // Resets the bar to 0 of 0 until the scan knows how many files the folder
                    // holds.
                    setMaxValue(0);
                    MainActivity.progress.setMessage(mainActivity.getString(R.string.import_apk_export_searching_progress_text));

                    MyDebug.Log_d("___progressbar___", String.valueOf(MainActivity.progress));

                    if (MainActivity.progress != null) {
                        if (mainActivity != null && !mainActivity.isFinishing()) {
                            MainActivity.progress.setButton(mainActivity.getString(android.R.string.cancel), new IndexedClickListener(2));
                            MainActivity.progress.show();
                        }
                    }
                }
            }
        }

        @Override
        public String doInBackground(Void... voids) {
            // Fills the shared lists. onPostExecute reads those lists, not this return value.
            CustomUtils.importAPKfiles(mainActivity);

            return "Finish";
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);

            if (MainActivity.progress != null) {
                MainActivity.progress.hide();
            }

            // No entries, or entries that all produced no row, end with the empty-folder snackbar
            // and no dialog.
            if (importApkDataModelList == null || importApkDataModelList.isEmpty() || importApkStringsList == null || importApkStringsList.isEmpty()) {
                Utils.displaySnackBarbyResource(mainActivity, R.id.main_listview, R.string.import_apk_no_apk_in_source_folder);
                return;
            }

            MyDebug.Log_d("___onPostExecute___", importApkDataModelList.size() + " -> " + importApkStringsList.size());

            // The rows come from the shared list. The boolean array starts all false and has one
            // slot per row, read and written by the tick handler, the import button and the
            // select-all toggle.
            Spanned[] strings = (Spanned[]) CustomUtils.getImportApkStringsList().toArray(new Spanned[0]);
            boolean[] booleanArray = new boolean[importApkStringsList.size()];

            final MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(mainActivity);
            dialogBuilder.setMultiChoiceItems(strings, booleanArray, new MultiChoiceListener(booleanArray, 0));
            dialogBuilder.setCancelable(true);

            int maxStringsSize = importApkStringsList.size();
            String dialogTitle = mainActivity.getString(R.string.import_apk_file_list_text, String.valueOf(maxStringsSize));
            dialogBuilder.setTitle(dialogTitle);

            dialogBuilder.setNegativeButton(android.R.string.cancel, new IndexedClickListener(0));
            dialogBuilder.setPositiveButton(R.string.button_import_key, new ParamClickListener(this, 0, booleanArray));
            DialogInterface.OnClickListener neutralListener = new IndexedClickListener(1);
            CharSequence neutralListenerString = dialogBuilder.getContext().getText(android.R.string.selectAll);
            dialogBuilder.setNeutralButton(neutralListenerString, neutralListener);

            CustomUtils.setImportDialog(dialogBuilder.show());

            AppUtils.setupDialogLayout(mainActivity, CustomUtils.getImportDialog());
            // Import starts disabled until a row is ticked. The button exists only after show().
            CustomUtils.setImportButtonEnabled(CustomUtils.getImportDialog(), false);
            // The neutral button's click listener is replaced after show, so that a click toggles
            // the selection and does not run the neutral listener set on the builder.
            CustomUtils.getImportDialog().getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new IndexedViewClickListener(0, booleanArray));
        }

        /**
         * Copies a tap into the shared array, then enables import while at least one row is
         * ticked.
         */
        public static void onMultiChoiceClick(boolean[] booleanArray, DialogInterface dialog, int which, boolean isChecked) {
            MyDebug.Log_d("___OnMultiChoiceClickListener___", which + " -> " + isChecked + " -> " + Arrays.toString(booleanArray));

            booleanArray[which] = isChecked;

            setImportButtonEnabled(getImportDialog(), CustomUtils.isAnyItemSelected(booleanArray));
        }

        /**
         * Counts the ticked rows from the ListView's checked positions to set the install progress
         * total. Without a ListView or its checked array, the whole list size is used. The install
         * task itself decides what to install from booleanArray, not from this count.
         */
        public static void onPositiveButtonClick(importApkFilesAsyncTask importAsynctask, boolean[] booleanArray, DialogInterface dialog, int which) {
            int selectedMax = CustomUtils.getImportApkDataModelList().size();

            ListView lv = CustomUtils.getImportDialog().getListView();
            if (lv != null) {
                SparseBooleanArray spa = lv.getCheckedItemPositions();
                if (spa != null) {
                    // A position that was checked and then unchecked stays in spa as false.
                    selectedMax = 0;
                    for (int i = 0; i < spa.size(); i++) {
                        if (spa.valueAt(i)) {
                            selectedMax++;
                        }
                    }

                    if (MyDebug.getCurrentDebugState()) {
                        MyDebug.Log_d("___setPositiveButton___", "checked size = " + spa.size() + " -> checked = " + spa + " -> booleans = " + Arrays.toString(booleanArray));
                    }
                }
            }

            // The install starts only while the main activity exists and is not finishing.
            if (MainActivity.getMainActivity() != null) {
                if (!MainActivity.getMainActivity().isFinishing()) {
                    performInstallApkFilesAsyncTask myAsynctask = new performInstallApkFilesAsyncTask(CustomUtils.getImportApkDataModelList(), importAsynctask.mainActivity, booleanArray, selectedMax);
                    myAsynctask.execute();
                }
            }
        }

        public static void onDialogOkClick(DialogInterface dialog, int which) {
        }

        /**
         * If every row is ticked, all are unticked; otherwise all are ticked. For example, three
         * rows with one ticked become all ticked, and a second press clears them. Each row's check
         * and its array slot are set in the same expression, so they stay equal.
         */
        public static void onSelectAllClick(boolean[] booleanArray, View view) {
            ListView lv = CustomUtils.getImportDialog().getListView();

            if (lv != null) {
                boolean allCheckedItems = CustomUtils.isAllItemsSelected(booleanArray);

                // toggle: select all, or deselect all when everything is already selected
                for (int i = 0; i < lv.getCount(); i++) {
                    if (MyDebug.getCurrentDebugState()) {
                        MyDebug.Log_d("___ListView_Item___", i + " -> " + (SpannableStringBuilder) lv.getItemAtPosition(i));
                    }
                    lv.setItemChecked(i, booleanArray[i] = !allCheckedItems);
                }

                CustomUtils.setImportButtonEnabled(CustomUtils.getImportDialog(), CustomUtils.isAnyItemSelected(booleanArray));
                if (MyDebug.getCurrentDebugState()) {
                    MyDebug.Log_d("___BUTTON_NEUTRALClickListener___", lv.getCheckedItemPositions() + " -> " + Arrays.toString(booleanArray));
                }
            }
        }

        public static void onDialogDismissClick(DialogInterface dialog, int which) {
        }

        /**
         * Cancels with interruption. The scan loops see isCancelled and stop at the next file.
         */
        public static void cancelPreExecuteTask(DialogInterface dialog, int which) {
            if (CustomUtils.getImportTask() != null) {
                CustomUtils.getImportTask().cancel(true);
            }
        }

        /**
         * setCurrentApkFile calls this directly as well as through AsyncTask.
         */
        @Override
        public void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);

            if (MainActivity.progress != null) {
                if (largeScreen) {
                    MainActivity.progress.setProgressNumberFormat(currentApkFile + " (%1d/%2d)");
                } else {
                    // The name is cut so the whole text stays near 35 characters. For example, "
                    // (3/12)" is 7 characters, so the name is abbreviated to fit in 28.
                    String temp = " (" + progress[0] + "/" + maxnum + ")";
                    MainActivity.progress.setProgressNumberFormat(Utils.abbreviateString(currentApkFile, "...", 0, 35 - temp.length()) + " (%1d/%2d)");
                }
                MainActivity.progress.setProgress(progress[0]);
            }
        }

        /**
         * A null name shows as empty text rather than "null".
         */
        public void setCurrentApkFile(int currentIndex, String currentApkFile) {
            if (currentApkFile == null) {
                this.currentApkFile = "";
            } else {
                this.currentApkFile = currentApkFile;
            }

            onProgressUpdate(currentIndex);
        }

        /**
         * Stores the total and resets the bar's format and position to 0. Nothing happens when the
         * shared progress dialog has not been created.
         */
        public void setMaxValue(int max) {
            if (MainActivity.progress != null) {
                this.maxnum = max;

                MainActivity.progress.setProgressNumberFormat("%1d/%2d");

                MainActivity.progress.setMax(max);
                MainActivity.progress.setProgress(0);
            }
        }

    }

    public static void setImportButtonEnabled(AlertDialog alertDialog, boolean enable) {
        setEnableImportButton(alertDialog, enable);
    }

    public static boolean isAnyItemSelected(boolean[] checkedItems) {
        return getAtLeastOneItemSelected(checkedItems);
    }

    public static boolean isAllItemsSelected(boolean[] checkedItems) {
        return getAllItemsSelected(checkedItems);
    }

    public static ProgressBar getProgressBar() {
        return progressBar;
    }

    public static void setProgressBar(ProgressBar progressBar) {
        CustomUtils.progressBar = progressBar;
    }

    /**
     * Rebuilds the main list data in the background with the inline progress bar.
     * MainActivity.isMainListUpdating is set for the whole run. The bar is styled and shown first,
     * the adapter data is erased and recreated, then the bar is hidden, the flag cleared and
     * MyViewModel.fetchItems called.
     */
    @SuppressLint("StaticFieldLeak")
    public static class BackgroundTask extends AsyncTask<Void, Integer, String> {
        private final Activity mainActivity;

        public BackgroundTask(Activity mainActivity) {
            this.mainActivity = mainActivity;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            MyDebug.Log_d("___onPreExecute1__", "isMainListUpdating = " + MainActivity.isMainListUpdating);

            MainActivity.isMainListUpdating = true;

            MyDebug.Log_d("___onPreExecute2__", "isMainListUpdating = true");

            if (mainActivity != null) {
                try {
                    CustomUtils.setProgressBar(mainActivity.findViewById(R.id.main_progressbar));

                    if (CustomUtils.getProgressBar() != null) {
                        View progressBarView = (View) CustomUtils.getProgressBar().getParent();
                        // Converts 15 dp to pixels, rounded to nearest. For example, at density
                        // 2.75 that is 41.25 + 0.5 = 41.75, truncated to 41.
                        int paddingSide = (int) (15 * mainActivity.getResources().getDisplayMetrics().density + 0.5f);

                        MyDebug.Log_d("___progressBar___", CustomUtils.getProgressBar().getPaddingLeft() + " -> " + CustomUtils.getProgressBar().getPaddingTop() + " -> " + CustomUtils.getProgressBar().getPaddingRight() + " -> " + CustomUtils.getProgressBar().getPaddingBottom());

                        CustomUtils.getProgressBar().setPaddingRelative(paddingSide, CustomUtils.getProgressBar().getPaddingTop(), paddingSide, CustomUtils.getProgressBar().getPaddingBottom());

                        // The height preference is in dp and converted the same way before it is
                        // set on the bar's layout params.
                        int height = (int) (SettingsUtils.getPreferenceMainWindowProgressBarHeight(mainActivity) * mainActivity.getResources().getDisplayMetrics().density + 0.5f);

                        ViewGroup.LayoutParams layoutparams = CustomUtils.getProgressBar().getLayoutParams();
                        layoutparams.height = height;
                        CustomUtils.getProgressBar().setLayoutParams(layoutparams);

                        CustomUtils.getProgressBar().setVisibility(View.VISIBLE);
                        CustomUtils.getProgressBar().bringToFront();

                        CustomUtils.getProgressBar().setProgress(0);
                    }
                } catch (Exception e) {
                    if (MyDebug.getCurrentDebugState()) {
                        MyDebug.printStackTrace(e);
                    }
                }
            }
        }

        @Override
        public String doInBackground(Void... voids) {
            try {
                MyDebug.Log_d("___doInBackground1__", "isMainListUpdating = " + MainActivity.isMainListUpdating);

                MainRecyclerViewAdapter.eraseNewList();
                MainRecyclerBuildArrayData.createArrayData(mainActivity, CustomUtils.getProgressBar(), null, -1, 0);
                MyDebug.Log_d("___doInBackground2__", "isMainListUpdating = " + MainActivity.isMainListUpdating);

            } catch (Exception e) {
                if (MyDebug.getCurrentDebugState()) {
                    MyDebug.printStackTrace(e);
                }
                // On failure the flag is cleared at once, and onPostExecute clears it again in
                // either case.
                MainActivity.isMainListUpdating = false;
            }

            return "Finish";
        }

        @Override
        public void onPostExecute(String unused) {
            super.onPostExecute(unused);

            if (CustomUtils.getProgressBar() != null) {
                CustomUtils.getProgressBar().setVisibility(View.GONE);
            }

            MyDebug.Log_d("___EraseMainArray_End__", "isMainListUpdating = " + MainActivity.isMainListUpdating + " -> size = " + MainRecyclerViewAdapter.getTempAdapterCount());

            MainActivity.isMainListUpdating = false;

            MyViewModel.fetchItems();
        }

        @Override
        public void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);

            if (CustomUtils.getProgressBar() != null) {
                CustomUtils.getProgressBar().setProgress(progress[0]);
            }
        }
    }

    /**
     * Applies one operation, chosen by runCode, to every checked item of the main adapter and
     * counts successes for the bar and the final snackbar. onPreExecute takes the adapter size and
     * checked count. doInBackground walks the items. performFinalTask reports the count and
     * refreshes the list, after normal completion and also after cancellation.
     */
    @SuppressLint("StaticFieldLeak")
    public static class performPackageAsyncTask extends AsyncTask<Integer, Integer, Integer> {

        private final int runCode;
        private final Activity mainActivity;
        private int maxnum = 0;
        private int result = 0;
        /**
         * -1 until onPreExecute chooses a value. It is 0, meaning no pause, for export and both
         * wipes, and a computed pause for the other codes.
         */
        private int sleeptime = -1;
        private boolean largeScreen = false;
        /**
         * The value of MainActivity.isMainListUpdating before the run. Remove-all puts it back at
         * the end, so the flag it sets during the run does not stick.
         */
        private boolean isMainListUpdating = false;
        /**
         * The item most recently visited by the loop, whose name onProgressUpdate puts in the
         * progress text.
         */
        private CustomAppDataModel appDataModel;
        private int maxindex = 0;
        /**
         * Points at this task, so the cancel button's handler can cancel it.
         */
        private AsyncTask<Integer, Integer, Integer> updateTask = null;

        public performPackageAsyncTask(int runCode, Activity myActivity) {
            this.runCode = runCode;
            appDataModel = null;
            this.mainActivity = myActivity;
        }

        /**
         * Cancels with interruption. A pause in progress throws InterruptedException, which is
         * logged, and the loop then stops at its isCancelled check.
         */
        public static void cancelUpdateTaskFromDialog(performPackageAsyncTask performAsynctask, DialogInterface dialog, int which) {
            if (performAsynctask.updateTask != null) {
                performAsynctask.updateTask.cancel(true);
            }
        }

        @Override
        public void onCancelled() {
            // onPostExecute does not run after a cancel, so the partial count is reported from
            // here.
            performFinalTask(result);

            super.onCancelled();
        }

        @Override
        public void onPreExecute() {
            updateTask = this;
            // maxindex bounds the loop over adapter positions, and maxnum is the checked total
            // shown on the bar and in messages.
            maxindex = MainRecyclerViewAdapter.getAdapterCount();
            maxnum = MainRecyclerViewAdapter.getSelectedItemsNum(maxindex);
            result = 0;

            largeScreen = AppUtils.getScreenWidthDp(mainActivity) >= 480;
            isMainListUpdating = MainActivity.isMainListUpdating;

            MainActivity.initProgressBar();

            if (MainActivity.progress != null) {
                if (mainActivity != null) {
                    if (!mainActivity.isFinishing()) {
                        MainActivity.progress.setProgress(result);

                        MainActivity.progress.setMax(maxnum);

                        switch (runCode) //runCode=1 is "Disable ALL!"
                        {
                            case 0:
                                MainActivity.progress.setMessage(
                                        mainActivity.getString(R.string.deleting_apps_key, maxnum)
                                );

                                // Only remove-all marks the main list as updating during the run.
                                // performFinalTask restores the saved value.
                                MainActivity.isMainListUpdating = true;
                                break;
                            case 1:
                                MainActivity.progress.setMessage(
                                        mainActivity.getString(R.string.disable_all_apps_key, maxnum)
                                );
                                break;
                            case 2:
                                MainActivity.progress.setMessage(
                                        mainActivity.getString(R.string.enable_all_apps_key, maxnum)
                                );
                                break;
                            case 3:
                                MainActivity.progress.setMessage(
                                        mainActivity.getString(R.string.export_all_apps_key, maxnum)
                                );
                                sleeptime = 0;
                                break;
                            case 4:
                                MainActivity.progress.setMessage(
                                        mainActivity.getString(R.string.cachewipe_all_apps_key, maxnum)
                                );
                                sleeptime = 0;
                                break;
                            case 5:
                                MainActivity.progress.setMessage(
                                        mainActivity.getString(R.string.datawipe_all_apps_key, maxnum)
                                );
                                sleeptime = 0;
                                break;
                            case 6:
                                MainActivity.progress.setMessage(
                                        mainActivity.getString(R.string.terminate_all_apps_key, maxnum)
                                );
                                break;
                        }

                        // pause between items so that the whole run lasts about one second
                        if (sleeptime < 0) {
                            int pauseMillis = 0;
                            // For example, 40 items give 1000/40 = 25 ms each. 300 items give 3,
                            // raised to the 5 ms floor. 0 items, or 1000 and more, also give 5 ms.
                            if (maxnum > 0 && maxnum < 1000) {
                                pauseMillis = 1000 / maxnum;
                            }

                            if (pauseMillis < 5) {
                                pauseMillis = 5;
                            }

                            sleeptime = pauseMillis;
                        }

                        MyDebug.Log_d("___progressbar___", String.valueOf(MainActivity.progress));

                        if (MainActivity.progress != null) {
                            if (mainActivity != null) {
                                if (!mainActivity.isFinishing()) {
                                    MainActivity.progress.setButton(mainActivity.getString(android.R.string.cancel),
                                            new IndexedDialogClickListener(3, this));
                                    MainActivity.progress.show();
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Hides the progress dialog and shows how many of maxnum items succeeded. It then
         * refreshes the main list according to runCode. Disable, enable and both wipes send
         * REFRESH_MAIN_LIST. Export and terminate send nothing. Remove-all restores the updating
         * flag, and it unchecks everything and sends REBUILD_MAIN_LIST only when no list update
         * was running beforehand. An unknown code shows no message but still rebuilds.
         */
        public void performFinalTask(int result) {
            MyDebug.Log_d("___performPackageAsyncTask___", "runcode = " + runCode + " -> success = " + result);

            boolean updatelistView = true;

            if (MainActivity.progress != null) {
                MainActivity.progress.hide();
            }

            String message = null;
            switch (runCode) {
                case 0:
                    message = mainActivity.getString(R.string.deleting_apps_successs, result, maxnum);

                    MainActivity.isMainListUpdating = isMainListUpdating;
                    updatelistView = !isMainListUpdating;
                    break;
                case 1:
                    message = mainActivity.getString(R.string.disable_all_apps_success, result, maxnum);

                    CustomUtils.sendBroadCastMessageUpdateList(mainActivity);
                    updatelistView = false;

                    break;
                case 2:
                    message = mainActivity.getString(R.string.enable_all_apps_success, result, maxnum);

                    CustomUtils.sendBroadCastMessageUpdateList(mainActivity);
                    updatelistView = false;

                    break;
                case 3:
                    updatelistView = false;
                    message = mainActivity.getString(R.string.export_all_apps_success, result, maxnum);

                    break;
                case 4:
                    message = mainActivity.getString(R.string.cachewipe_all_apps_success, result, maxnum);

                    CustomUtils.sendBroadCastMessageUpdateList(mainActivity);
                    updatelistView = false;

                    break;
                case 5:
                    message = mainActivity.getString(R.string.datawipe_all_apps_success, result, maxnum);

                    CustomUtils.sendBroadCastMessageUpdateList(mainActivity);
                    updatelistView = false;

                    break;
                case 6:
                    updatelistView = false;
                    message = mainActivity.getString(R.string.terminate_all_apps_success, result, maxnum);

                    break;
            }

            if (message != null) {
                if (!message.isEmpty()) {
                    Utils.displaySnackBarMultiline(mainActivity, R.id.main_listview, message);
                }
            }

            if (updatelistView) {
                MainActivity.ExecuteCheckboxAllSelectbyFlag(false);
                CustomUtils.sendBroadCastMessageRebuildList(mainActivity);
            }
        }

        // MAIN PROCEDURES
        // 0 = remove all
        // 1 = disable all
        // 2 = enable all
        // 3 = export apk
        // 4 = clear cache with root
        // 5 = delete data with destructive root
        // 6 = terminate packages
        @Override
        public Integer doInBackground(Integer... values) {

            MyDebug.Log_d("___REMOVE ALL PACKAGES RUNCODE____", String.valueOf(runCode));

            if (MainActivity.progress != null) {
                MainActivity.progress.setProgress(0);
            }

            // Visits every adapter position but acts only on checked items, so result counts
            // successes among checked items.
            for (int i = 0; i < maxindex && !isCancelled(); i++) {
                appDataModel = MainRecyclerViewAdapter.getAdapterItem(i);

                if (appDataModel != null && appDataModel.getChecked()) {
                    boolean operationDone = false;
                    switch (runCode) {
                        case 0:
                            operationDone = CustomUtils.removeSingleAppwithRoot(appDataModel.getPackageName(), mainActivity);
                            break;
                        case 1:
                            // Disable runs only on enabled apps and enable only on disabled ones,
                            // so items already in the wanted state are neither run nor counted.
                            // The model's flag follows a successful command.
                            if (appDataModel.isEnabled()) {
                                operationDone = CustomUtils.disableAppwithRoot(appDataModel.getPackageName(), mainActivity);
                                if (operationDone) {
                                    appDataModel.setEnabled(false);
                                }
                            }
                            break;
                        case 2:
                            if (!appDataModel.isEnabled()) {
                                operationDone = CustomUtils.enableAppwithRoot(appDataModel.getPackageName(), mainActivity);
                                if (operationDone) {
                                    appDataModel.setEnabled(true);
                                }
                            }
                            break;
                        case 3:
                            String exportResult = CustomUtils.exportSingleApk(appDataModel, mainActivity);
                            // Export counts as done only for a non-empty result. This app itself
                            // gives null, and the single-export task also treats an empty result
                            // as failure.
                            if (exportResult != null && !exportResult.isEmpty()) {
                                operationDone = true;
                            }
                            break;
                        case 4:
                            operationDone = CustomUtils.clearAppCachewithRoot(appDataModel.getPackageName(), mainActivity);
                            break;
                        case 5:
                            operationDone = CustomUtils.clearAppDatawithRoot(appDataModel.getPackageName(), mainActivity);
                            break;
                        case 6:
                            // System apps are skipped by terminate and not counted.
                            if (!appDataModel.getSystem()) {
                                operationDone = CustomUtils.terminateApp(appDataModel.getPackageName(),
                                        mainActivity);
                            }
                            break;
                    }

                    if (operationDone) {
                        MyDebug.Log_d("___doInBackground___", i + " - " + appDataModel.getAppName());

                        result++;

                        // The published value is the success count, so the bar shows successes
                        // rather than positions visited.
                        this.publishProgress(result);
                        if (sleeptime > 0) {
                            try {
                                Thread.sleep(sleeptime);
                            } catch (InterruptedException e) {
                                MyDebug.printStackTrace(e);
                            }
                        }
                    }
                }
            }

            return result;
        }

        @Override
        public void onPostExecute(Integer result) {
            performFinalTask(result);
        }

        @Override
        public void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);

            // Nothing is shown until the loop has reached its first item.
            if (MainActivity.progress == null || appDataModel == null) {
                return;
            } else {
                if (largeScreen) {
                    MainActivity.progress.setProgressNumberFormat(appDataModel.getAppName() + " (%1d/%2d)");
                } else {
                    String temp = " (" + progress[0] + "/" + maxnum + ")";

                    MainActivity.progress.setProgressNumberFormat(Utils.abbreviateString(appDataModel.getAppName(), "...", 0, 35 - temp.length()) + " (%1d/%2d)");
                }
                MainActivity.progress.setProgress(progress[0]);
            }
        }

    }

    /**
     * Exports one app off the main thread. A non-empty result is shown in the success snackbar and
     * an empty one as failure. Null, such as for this app itself, shows nothing.
     */
    @SuppressLint("StaticFieldLeak")
    public static class exportSingleApkFilesAsyncTask extends AsyncTask<Integer, Integer, String> {
        private final CustomAppDataModel appDataModel;
        private final Activity mainActivity;

        public exportSingleApkFilesAsyncTask(CustomAppDataModel appDataModel, Activity mainActivity) {
            this.appDataModel = appDataModel;
            this.mainActivity = mainActivity;
        }

        @Override
        public String doInBackground(Integer... voids) {
            return CustomUtils.exportSingleApk(appDataModel, mainActivity);
        }

        @Override
        public void onPostExecute(String result) {
            if (result != null) {
                if (!result.isEmpty()) {
                    Utils.displaySnackBarMultiline(mainActivity, R.id.main_listview, mainActivity.getString(R.string.exportApkStatus, result));
                } else {
                    Utils.displaySnackBarMultilinebyResource(mainActivity, R.id.main_listview, R.string.exportApkStatusFailure);
                }
            }
        }
    }

    /**
     * Installs each ticked entry of the scanned list as root, one at a time, and counts successes.
     * The bar's maximum is the ticked count passed in by the dialog. The loop runs over the whole
     * list and checks booleanArray at each index.
     */
    public static class performInstallApkFilesAsyncTask extends AsyncTask<Integer, Integer, Integer> {
        private final List<ImportApkDataModel> listFiles;
        private final Activity mainActivity;
        private final boolean[] booleanArray;
        private final int maxSelectedItems;
        private int maxnum = 0;
        private int result = 0;
        /**
         * The position shown in the narrow-screen text. It starts at 1 and grows by one on each
         * published success.
         */
        private int currentIndex = 1;
        private boolean largeScreen = false;
        private boolean isMainListUpdating = false;
        private AsyncTask<Integer, Integer, Integer> updateTask = null;

        public performInstallApkFilesAsyncTask(List<ImportApkDataModel> listFiles, Activity mainActivity, boolean[] booleanArray, int selectedMax) {
            this.listFiles = listFiles;
            this.mainActivity = mainActivity;
            this.booleanArray = booleanArray;
            this.maxSelectedItems = selectedMax;
        }

        public static void cancelUpdateTaskFromDialog(performInstallApkFilesAsyncTask performAsynctask, DialogInterface dialog, int which) {
            if (performAsynctask.updateTask != null) {
                performAsynctask.updateTask.cancel(true);
            }
        }

        @Override
        public void onCancelled() {
            performFinalTask(result);

            super.onCancelled();
        }

        @Override
        public void onPreExecute() {
            updateTask = this;
            // maxnum bounds the loop over listFiles, and maxSelectedItems is the total the bar and
            // messages show.
            maxnum = listFiles.size();
            result = 0;

            isMainListUpdating = MainActivity.isMainListUpdating;

            if (mainActivity != null) {
                largeScreen = AppUtils.getScreenWidthDp(mainActivity) >= 480;
                MainActivity.initProgressBar();

                if (MainActivity.progress != null) {
                    MainActivity.progress.setProgress(result);

                    MainActivity.progress.setMax(maxSelectedItems);

                    MainActivity.progress.setMessage(mainActivity.getString(R.string.import_apk_export_install_progress_text, maxSelectedItems));

                    MainActivity.progress.setButton(mainActivity.getString(android.R.string.cancel),
                            new IndexedDialogClickListener(0, this));

                    if (!MainActivity.getMainActivity().isFinishing()) {
                        try {
                            MainActivity.progress.show();
                        } catch (Exception e) {
                            if (MyDebug.getCurrentDebugState()) {
                                MyDebug.printStackTrace(e);
                            }
                        }
                    }
                }
            }
        }

        public void performFinalTask(int result) {
            // Restores the saved flag first. So the rebuild below happens only when at least one
            // install succeeded and no list update was running before the import.
            MainActivity.isMainListUpdating = isMainListUpdating;

            if (MainActivity.progress != null) {
                MainActivity.progress.hide();
            }

            String message = mainActivity.getString(R.string.import_apk_export_install_progress_end_text, result, maxSelectedItems);

            if (!message.isEmpty()) {
                Utils.displaySnackBarMultiline(mainActivity, R.id.main_listview, message);
            }

            // Unchecks all main list items, whether or not anything was installed.
            MainActivity.ExecuteCheckboxAllSelectbyFlag(false);

            if (this.result > 0 && !MainActivity.isMainListUpdating) {
                CustomUtils.sendBroadCastMessageRebuildList(mainActivity);
            }
        }

        @Override
        public Integer doInBackground(Integer... values) {
            if (MainActivity.progress != null) {
                MainActivity.progress.setProgress(currentIndex);
                MainActivity.progress.setProgressNumberFormat("%1d/%2d");
                MainActivity.progress.show();
            }

            // Set for the whole run and restored by performFinalTask.
            MainActivity.isMainListUpdating = true;

            for (int i = 0; i < maxnum && !isCancelled(); i++) {
                // Only positions ticked in the dialog are installed. The others are skipped
                // without counting.
                if (booleanArray[i]) {
                    ImportApkDataModel path = listFiles.get(i);

                    showCurrentImportedFile(path.getRealFileName());

                    MyDebug.Log_d("___import_file___", String.valueOf(path));

                    if (CustomUtils.installApkFromFolderWithRoot(path, mainActivity)) {
                        MyDebug.Log_d("___doInBackground___", i + " - " + path);

                        result++;

                        this.publishProgress(result);
                    }
                }
            }

            return result;
        }

        @Override
        public void onPostExecute(Integer result) {
            performFinalTask(result);
        }

        /**
         * Sets the label part of the progress text before each install starts, with the same
         * 35-character budget the other tasks use.
         */
        public void showCurrentImportedFile(String fileName) {
            if (MainActivity.progress != null) {
                if (largeScreen) {
                    MainActivity.progress.setProgressNumberFormat(fileName + " (%1d/%2d)");
                } else {
                    String temp = " (" + currentIndex + "/" + maxSelectedItems + ")";
                    MainActivity.progress.setProgressNumberFormat(Utils.abbreviateString(fileName, "...", 0, 35 - temp.length()) + " (%1d/%2d)");
                }
            }
        }

        @Override
        public void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);

            currentIndex++;

            if (MainActivity.progress != null) {
                MainActivity.progress.setProgress(progress[0]);
            }
        }

    }

    /**
     * Broadcasts the UPDATE_SINGLE_ITEMS action with a constant extra. A null activity sends
     * nothing.
     */
    public static void sendBroadCastMessagePartialUpdateList(Activity activity) {
        if (activity == null) {
            return;
        }

        Intent broadCastIntent = new Intent("it.zenreno.appmanager.intent.action.UPDATE_SINGLE_ITEMS");
        broadCastIntent.putExtra("value", "test");
        activity.sendBroadcast(broadCastIntent);
    }

    /**
     * Sent after disable, enable and the wipes, where the packages stay but their state changes.
     */
    public static void sendBroadCastMessageUpdateList(Activity activity) {
        if (activity == null) {
            return;
        }

        Intent broadCastIntent = new Intent("it.zenreno.appmanager.intent.action.REFRESH_MAIN_LIST");
        broadCastIntent.putExtra("value", "test");
        activity.sendBroadcast(broadCastIntent);
    }

    /**
     * Sent after removal or a successful install, where the set of packages changes.
     */
    public static void sendBroadCastMessageRebuildList(Activity activity) {
        if (activity == null) {
            return;
        }

        Intent broadCastIntent = new Intent("it.zenreno.appmanager.intent.action.REBUILD_MAIN_LIST");
        broadCastIntent.putExtra("value", "test");
        activity.sendBroadcast(broadCastIntent);
    }

    public static String exportSingleApk(CustomAppDataModel appDataModel, Activity activity) {
        return exportAPKSingleFile(appDataModel, activity);
    }

    /**
     * Copies the installed base APK to the export folder as '<app name> <version>.apk'. On
     * Lollipop and above it writes through the folder's document tree and also copies each split.
     * Older versions copy to a plain path. The returned value is the base copy's result, and a
     * split that fails stops the remaining splits without changing it. This app's own package
     * gives null.
     */
    private static String exportAPKSingleFile(CustomAppDataModel appDataModel, Activity activity) {
        String result = null;
        try {
            if (appDataModel.getPackageName().equalsIgnoreCase(activity.getPackageName())) {
                return result;
            }

            String filename = appDataModel.getAppName() + " " + appDataModel.getVersionName(activity) + ".apk";

            // Every character other than letters, digits, space, dot and hyphen becomes '_'. For
            // example, Notes+ 3.1.apk becomes Notes_ 3.1.apk.
            filename = filename.replaceAll("[^a-zA-Z0-9 .\\-]", "_");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                String exportPath = Utils.getPrefPath(activity);

                result = Utils.copyFileToSafFolder(activity, appDataModel.getSourceDir(), exportPath, filename);

                String[] splitSourceDirs = appDataModel.getApplicationInfo().splitSourceDirs;

                if (splitSourceDirs != null && splitSourceDirs.length > 0) {
                    for (int i = 0; i < splitSourceDirs.length; i++) {
                        String rawName = splitSourceDirs[i];
                        File file = new File(rawName);
                        // A split file split_config.en.apk is exported as Notes_
                        // 3.1__split_config.en.apk. Its __split_ marker and base-name prefix let
                        // the folder scan attach it back to Notes_ 3.1.apk.
                        String splitFileName = appDataModel.getAppName() + " " + appDataModel.getVersionName(activity) + "__" + file.getName();
                        splitFileName = splitFileName.replaceAll("[^a-zA-Z0-9 .\\-]", "_");
                        MyDebug.Log_d("___filename1___", i + " -> " + file.getName() + " -> " + splitFileName);

                        String splitResult = Utils.copyFileToSafFolder(activity, rawName, exportPath, splitFileName);
                        MyDebug.Log_d("___filename2___", i + " -> " + file.getName() + " -> " + splitResult);
                        // stop at the first split that cannot be copied
                        if (splitResult == null || splitResult.isEmpty()) {
                            break;
                        }
                    }
                }
            } else {
                String destinationPath = Utils.getPrefPath(activity) + "/" + filename;

                result = Utils.copyFileFromUri(appDataModel.getSourceDir(), destinationPath);
            }
        } catch (Exception e) {
            MyDebug.printStackTrace(e);
        }

        return result;
    }

    /**
     * Removes every checked app through performPackageAsyncTask with run code 0, or only
     * packageName when nothing is checked. A single removal rebuilds the list and shows a snackbar
     * only on success. A failure shows nothing.
     */
    public static void removeAppwithRoot(String packageName, Activity activity) {
        if (MainRecyclerViewAdapter.getSelectedItemsNum(-1) > 0) {
            performPackageAsyncTask myAsynctask = new performPackageAsyncTask(0, activity);
            myAsynctask.execute();
        } else if (removeSingleAppwithRoot(packageName, activity)) {
            sendBroadCastMessageRebuildList(activity);
            Utils.displaySnackBarbyResource(activity, R.id.main_listview, R.string.appremoved);
        }
    }

    public static boolean removeSingleAppwithRoot(String packageName, Context context) {
        boolean success;

        // This app's own package is refused before su is started.
        if (packageName.equalsIgnoreCase(context.getPackageName())) {
            return false;
        }

        try {
            Process suProcess = Runtime.getRuntime().exec("su");

            DataOutputStream os = new DataOutputStream(suProcess.getOutputStream());

            // su exits with the status of pm uninstall.
            String currCmd = "pm uninstall " + packageName;
            os.writeBytes(currCmd + "\n");
            os.flush();

            os.writeBytes("exit\n");
            os.flush();

            success = suProcess.waitFor() == 0;
            suProcess.destroy();
        } catch (Exception e) {
            success = false;

            MyDebug.printStackTrace(e);
        }

        return success;
    }

    /**
     * Errors from abandoning, for example an unknown session id, are swallowed and logged only
     * when debug state is on.
     */
    private static void abandonSessionId(int sessionId, PackageInstaller packageInstaller) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                packageInstaller.abandonSession(sessionId);
            } catch (Exception e) {
                if (MyDebug.getCurrentDebugState()) {
                    MyDebug.Log_d("___abandonSessionId_Exception___", e.toString());
                }
            }
        }
    }

    public static boolean installApkFromFolderWithRoot(ImportApkDataModel importApkDataModel, Context context) {
        return installAppfromFolderwithRoot(importApkDataModel, context);
    }

    /**
     * Below Lollipop the file is installed by path with pm install -r -t. -r replaces an installed
     * app and -t allows test-only packages.
     */
    private static boolean installAppfromFolderwithRoot(ImportApkDataModel importApkDataModel, Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return installAppfromFolderwithRootLollipop(importApkDataModel, context);
        } else {
            return performRootSuCommand("pm install -r -t " + quoteShellArgument(importApkDataModel.getRealPath()) + "\n");
        }
    }

    /**
     * Wraps the value in single quotes for the shell run by su, turning each embedded ' into '\''.
     * For example, /sdcard/a'b.apk becomes '/sdcard/a'\''b.apk'. A null value becomes the quoted
     * text null.
     */
    private static String quoteShellArgument(String value) {
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    /**
     * An APK with splits goes through a pm install session. The sizes are summed, this app's
     * leftover sessions are abandoned, and the files are written into a session from pm
     * install-create. If that fails, the first session from getAllSessions is tried, then one
     * created through PackageInstaller, and the last id tried is abandoned in finally. A lone APK
     * is piped with cat into pm install -S on Android 9 and above, and installed by path before
     * that.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private static boolean installAppfromFolderwithRootLollipop(ImportApkDataModel importApkDataModel, Context context) {
        boolean localSuccess = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            List<String> splitSourceDirs = importApkDataModel.getSplitSourceDirs();
            List<Uri> splitSourceUris = importApkDataModel.getSplitSourceUris();
            long totalSize = importApkDataModel.getMainDocumentSize(context);
            long splitSize;

            int splitMax = splitSourceDirs.size();
            if (splitMax > 0) {
                // split apks are installed through a pm install session
                int sessionId = 0;
                for (int i = 0; i < splitMax; i++) {
                    // Each split's size is read from its path. A size of 0 falls back to the size
                    // behind its URI, and the two lists are read by the same index.
                    splitSize = ImportApkDataModel.getSplitFileSize(context, splitSourceDirs.get(i));
                    MyDebug.Log_d("___splitFileSize___", "splitMax = " + splitMax + " -> Index = " + i + " -> " + totalSize + " -> " + splitSize);
                    if (splitSize == 0) {
                        splitSize = ImportApkDataModel.getSplitUriFileSize(context, splitSourceUris.get(i));
                    }
                    // For example, a 20 MB base with splits of 3 MB and 1 MB gives a 24 MB total
                    // for the session.
                    totalSize += splitSize;
                }

                final PackageInstaller packageInstaller = context.getPackageManager().getPackageInstaller();

                try {
                    destroyAllSessionIds(packageInstaller);

                    // A result of 0 means pm's reply could not be parsed, and the existing-session
                    // fallback below is tried.
                    sessionId = getPmInstallCreateSessionId(totalSize);

                    if (sessionId != 0) {
                        MyDebug.Log_d("___sessionId1___", "sessionId = " + sessionId + " -> totalSize = " + totalSize);
                        localSuccess = performPmInstallWrite(sessionId, context, importApkDataModel, splitMax, splitSourceDirs, splitSourceUris, packageInstaller);
                    } else {
                        localSuccess = false;
                    }

                    // fall back to an already existing session
                    if (!localSuccess) {
                        // getAllSessions lists sessions of every installer on the device. The
                        // first one listed is used.
                        List<PackageInstaller.SessionInfo> sessions = packageInstaller.getAllSessions();

                        if (!sessions.isEmpty()) {
                            sessionId = sessions.get(0).getSessionId();

                            MyDebug.Log_d("___sessionId2___", "sessionId = " + sessionId + " -> totalSize = " + totalSize);
                            localSuccess = performPmInstallWrite(sessionId, context, importApkDataModel, splitMax, splitSourceDirs, splitSourceUris, packageInstaller);
                        }
                    }

                    // last resort: a session created by this app
                    if (!localSuccess) {
                        // A full-install session sized to the same total, created by this app
                        // through PackageInstaller.
                        PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
                        params.setSize(totalSize);

                        sessionId = packageInstaller.createSession(params);

                        MyDebug.Log_d("___sessionId3___", "sessionId = " + sessionId + " -> totalSize = " + totalSize);
                        localSuccess = performPmInstallWrite(sessionId, context, importApkDataModel, splitMax, splitSourceDirs, splitSourceUris, packageInstaller);
                    }
                } catch (Exception e) {
                    if (MyDebug.getCurrentDebugState()) {
                        MyDebug.printStackTrace(e);
                    }
                    localSuccess = false;
                } finally {
                    MyDebug.Log_d("___sessionId___", "we can close the sessionId = " + sessionId);
                    // Runs after success as well as failure, on whichever id was tried last.
                    // Errors are swallowed by abandonSessionId.
                    abandonSessionId(sessionId, packageInstaller);
                }
            } else {
                String commandToExecute;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    // -S tells pm how many bytes to read from standard input.
                    // --bypass-low-target-sdk-block lifts the minimum target SDK check that
                    // Android 14 applies to installs.
                    commandToExecute = "cat " + quoteShellArgument(importApkDataModel.getRealPath()) + " | pm install --bypass-low-target-sdk-block -r -t -S " + totalSize;
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    commandToExecute = "cat " + quoteShellArgument(importApkDataModel.getRealPath()) + " | pm install -r -t -S " + totalSize;
                } else {
                    commandToExecute = "pm install -r -t " + quoteShellArgument(importApkDataModel.getRealPath()) + "\n";
                }

                localSuccess = performRootSuCommand(commandToExecute);
            }
        }

        return localSuccess;
    }

    /**
     * Pipes the base APK as split index 0, and each split as index 1, 2 and so on, into the
     * session with cat | pm install-write -S <size> <session> <index>. It stops at the first write
     * that fails, then commits with pm install-commit. Any failure abandons the session and
     * returns false, and an exception also gives false.
     */
    private static boolean performPmInstallWrite(int sessionId, Context context, ImportApkDataModel importApkDataModel, int splitMax, List<String> splitSourceDirs, List<Uri> splitSourceUris, PackageInstaller packageInstaller) {
        try {
            String baseFileName = importApkDataModel.getRealPath();

            String commandToExecute;
            long splitSize;

            // the base apk is written as split 0
            commandToExecute = "cat " + quoteShellArgument(baseFileName) + " | pm install-write -S " + importApkDataModel.getMainDocumentSize(context) + " " + sessionId + " 0";

            boolean localSuccess = performRootSuCommand(commandToExecute);

            if (localSuccess) {
                // From here success means all split writes and the commit passed. With zero splits
                // the loop does not run and this stays false, so no commit follows.
                localSuccess = false;
                int splitCounter = 0;
                for (int i = 0; i < splitMax; i++) {
                    splitCounter++;

                    String splitFileName = splitSourceDirs.get(i);

                    splitSize = ImportApkDataModel.getSplitFileSize(context, splitFileName);
                    MyDebug.Log_d("___splitFileSize___", "splitFileSize = " + splitSize + " -> " + splitFileName);

                    if (splitSize == 0) {
                        splitSize = ImportApkDataModel.getSplitUriFileSize(context, splitSourceUris.get(i));
                    }

                    commandToExecute = "cat " + quoteShellArgument(splitFileName) + " | pm install-write -S " + splitSize + " " + sessionId + " " + splitCounter;

                    localSuccess = performRootSuCommand(commandToExecute);

                    if (!localSuccess) {
                        break;
                    }
                }

                if (localSuccess) {
                    commandToExecute = "pm install-commit " + sessionId;

                    localSuccess = performRootSuCommand(commandToExecute);
                }

                if (!localSuccess) {
                    abandonSessionId(sessionId, packageInstaller);
                }
            } else {
                abandonSessionId(sessionId, packageInstaller);
            }

            return localSuccess;
        } catch (Exception e) {
            if (MyDebug.getCurrentDebugState()) {
                MyDebug.printStackTrace(e);
            }
        }

        return false;
    }

    /**
     * Creates a session as root and parses its id from the bracketed number in pm's reply. Output
     * without brackets, empty brackets, or text that is not an int gives 0, which the caller
     * treats as failure.
     */
    private static int getPmInstallCreateSessionId(long totalSize) {
        int sessionId = 0;
        try {
            String commandToExecute = "pm install-create -S " + totalSize;
            String outputString = performRootSuCommandWithOutputString(commandToExecute);
            if (!outputString.isEmpty()) {
                if (outputString.contains("[") && outputString.contains("]")) {
                    //Success: created install session [774361172]
                    int indexStart = outputString.indexOf("[");
                    int indexStop = outputString.indexOf("]");
                    // A ']' that comes before the first '[' leaves the id at 0.
                    if (indexStop - indexStart > 0) {
                        String subString = outputString.substring(++indexStart, indexStop);
                        MyDebug.Log_d("___outputString___", "subString = " + subString + " -> " + outputString);

                        int suSessionId = 0;

                        try {
                            suSessionId = Integer.parseInt(subString);
                        } catch (Exception e) {
                            if (MyDebug.getCurrentDebugState()) {
                                MyDebug.printStackTrace(e);
                            }
                        }

                        MyDebug.Log_d("___suSessionId___", "suSessionId = " + suSessionId);

                        sessionId = suSessionId;
                    }
                }
            }
        } catch (Exception e) {
            if (MyDebug.getCurrentDebugState()) {
                MyDebug.printStackTrace(e);
            }
        }

        return sessionId;
    }

    /**
     * getMySessions lists only sessions owned by this app. Sessions made by pm through su are not
     * among them.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private static void destroyAllSessionIds(PackageInstaller packageInstaller) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            List<PackageInstaller.SessionInfo> mSessions = packageInstaller.getMySessions();
            for (int i = 0; i < mSessions.size(); i++) {
                MyDebug.Log_d("___destroyAllSessionIds___", "close SessionId = " + mSessions.get(i).getSessionId());
                abandonSessionId(mSessions.get(i).getSessionId(), packageInstaller);
            }
        }
    }

    /**
     * Runs one command line as root with su -c, passed as one argument so the shell inside su
     * handles pipes such as cat | pm install. Standard output is read to the end before waiting,
     * so the command cannot stall on a full pipe. Returns true only for exit status 0. An
     * exception, including su failing to start, or an interrupt gives false.
     */
    public static boolean performRootSuCommand(String command) {
        try {
            Process p = Runtime.getRuntime().exec(new String[]{"su", "-c", command});

            MyDebug.Log_d("__performRootSuCommand1___", p + " -> " + command);

            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(p.getInputStream()));

            int read;
            char[] buffer = new char[1024];
            StringBuilder output = new StringBuilder();
            while ((read = reader.read(buffer)) > 0) {
                output.append(buffer, 0, read);
            }
            reader.close();

            MyDebug.Log_d("___performRootSuCommand_output___", String.valueOf(output));

            try {
                p.waitFor();
            } catch (InterruptedException ignored) {
                return false;
            }

            MyDebug.Log_d("__performRootSuCommand_End___", p + " -> " + command);

            int exitValue = p.exitValue();
            p.destroy();

            return exitValue == 0;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Like performRootSuCommand, but it returns whatever was read from standard output whatever
     * the exit status. An exception or interrupt returns the text read so far, possibly empty.
     */
    public static String performRootSuCommandWithOutputString(String command) {
        StringBuilder output = new StringBuilder();
        try {
            Process p = Runtime.getRuntime().exec(new String[]{"su", "-c", command});

            MyDebug.Log_d("__installAppfromFolder1___", p + " -> " + command);

            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(p.getInputStream()));
            int read;
            char[] buffer = new char[1024];
            while ((read = reader.read(buffer)) > 0) {
                output.append(buffer, 0, read);
            }

            reader.close();

            MyDebug.Log_d("___output___", String.valueOf(output));

            try {
                p.waitFor();
            } catch (InterruptedException ignored) {
                return String.valueOf(output);
            }

            MyDebug.Log_d("__installAppfromFolder_End___", p + " -> " + command);

            if (p.exitValue() == 0) {
                return String.valueOf(output);
            } else {
                return String.valueOf(output);
            }
        } catch (Exception e) {
            return String.valueOf(output);
        }
    }

    /**
     * Lists a plain directory taken from the URI's text and sorts it with IndexedComparator(0).
     * Each file whose lower-cased path ends with the filter, such as .apk, goes through
     * importApkDataModel. The progress maximum is the count of all files, while the position shown
     * counts only the files added.
     */
    private static List<ImportApkDataModel> queryFilesFromDeviceKitkat(Uri uri, String filterOnlyThisString, Activity activity) {
        List<ImportApkDataModel> apkList = new ArrayList<>();

        if (uri != null) {
            try {
                File dir = new File(uri.toString());

                File[] list = dir.listFiles();
                if (list != null) {
                    if (importTask != null) {
                        importTask.setMaxValue(list.length);
                    }

                    // This order decides the order of the entries and of the dialog rows.
                    Arrays.sort(list, new IndexedComparator(0));

                    String realPath;

                    int fileIndex = 0;
                    boolean displayApp;

                    for (File f : list) {
                        realPath = f.getPath();

                        MyDebug.Log_d("__fileList__", "realPath : " + realPath);

                        String fileSource;

                        if (!realPath.isEmpty() && realPath.toLowerCase().endsWith(filterOnlyThisString)) {
                            File file = new File(realPath);
                            fileSource = file.getName();

                            displayApp = importApkDataModel(uri, null, realPath, realPath, fileSource, apkList, activity);
                            if (displayApp) {
                                fileIndex++;
                            }
                        } else {
                            fileSource = "";
                            displayApp = false;
                        }

                        if (importTask != null) {
                            if (importTask.isCancelled()) {
                                return apkList;
                            }

                            if (displayApp) {
                                importTask.setCurrentApkFile(fileIndex, fileSource);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                if (MyDebug.getCurrentDebugState()) {
                    MyDebug.printStackTrace(e);
                }
            }
        }

        return apkList;
    }

    /**
     * Adds one entry for the file and returns true. An APK of this app itself is left out and
     * gives false. The flag stored on the entry is a separate matter: an archive that cannot be
     * parsed, or has no resolvable label, is still added and still returns true.
     */
    private static boolean importApkDataModel(Uri originalUri, DocumentFile fileDocument, String realPath, String originalPath, String fileSource, List<ImportApkDataModel> apkList, Activity activity) {
        // true when the apk carries a readable label
        boolean displayApp = false;

        File file = new File(realPath);
        PackageManager pm = activity.getPackageManager();

        PackageInfo packageInfo = pm.getPackageArchiveInfo(file.getAbsolutePath(), 0);

        if (packageInfo != null) {
            try {
                if (packageInfo.packageName.equalsIgnoreCase(activity.getPackageName())) {
                    MyDebug.Log_d("__importAPKfile__", "packageInfo = " + packageInfo.packageName + " -> thisPackageName = " + activity.getPackageName());

                    return false;
                } else {
                    if (packageInfo.applicationInfo != null) {
                        if (packageInfo.applicationInfo.labelRes != 0
                                && pm.getText(packageInfo.packageName, packageInfo.applicationInfo.labelRes, null) != null) {
                            displayApp = true;
                        }
                    }
                }
            } catch (Exception e) {
                MyDebug.Log_d("__importAPKfile__", e.getMessage());
                displayApp = false;
            }
        }

        apkList.add(new ImportApkDataModel(originalUri, fileDocument, realPath, originalPath, fileSource, displayApp));

        return true;
    }

    /**
     * Reads the folder as a document tree. It queries the child document ids, wraps each as a
     * DocumentFile, sorts them with PackageComparator(1, searchText), then keeps names ending with
     * the filter. Names containing __split_ are attached to a base entry already added instead of
     * becoming rows. A tree that cannot be opened gives an empty list.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private static List<ImportApkDataModel> queryFilesFromDeviceLollipop(Uri originalUri, Context context, String filterOnlyThisString, Activity activity) {
        List<ImportApkDataModel> apkList = new ArrayList<>();

        MyDebug.Log_d("__queryFilesFromDeviceLollipop__", "uri = " + originalUri);

        Uri uri = originalUri;

        DocumentFile documentFile = DocumentFile.fromTreeUri(context, uri);

        MyDebug.Log_d("__documentFile__", "docTree : " + documentFile + " - uri : " + uri);

        if (documentFile != null) {
            Uri[] subFiles;

            ContentResolver resolver = context.getContentResolver();
            Uri treeUri = documentFile.getUri();
            // Lists the children by document id only. Each child is then wrapped as a
            // single-document DocumentFile with the same context.
            Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(treeUri,
                    DocumentsContract.getDocumentId(treeUri));
            ArrayList<Uri> results = new ArrayList<>();
            Cursor c = null;
            try {
                // A failed query is logged and leaves results empty, so the scan finds no files.
                c = resolver.query(childrenUri, new String[]{
                        DocumentsContract.Document.COLUMN_DOCUMENT_ID
                }, null, null, null);
                while (c.moveToNext()) {
                    final String documentId = c.getString(0);
                    final Uri documentUri = DocumentsContract.buildDocumentUriUsingTree(treeUri,
                            documentId);
                    results.add(documentUri);
                }
            } catch (Exception e) {
                Log.w("DocumentFile", "Failed query: " + e);
            } finally {
                if (c != null) {
                    try {
                        c.close();
                    } catch (RuntimeException rethrown) {
                        // Runtime exceptions from close propagate; only checked ones are ignored.
                        throw rethrown;
                    } catch (Exception ignore) {
                    }
                }
            }

            subFiles = results.toArray(new Uri[results.size()]);
            int filesLen = subFiles.length;

            DocumentFile[] documentFiles = new DocumentFile[filesLen];
            for (int i = 0; i < subFiles.length; i++) {
                documentFiles[i] = DocumentFile.fromSingleUri(context, subFiles[i]);
            }

            MyDebug.Log_d("________DocumentFile________", "documentFiles : " + filesLen);

            if (importTask != null) {
                importTask.setMaxValue(filesLen);
            }

            // the sort comparator advances this counter to show progress
            importApkIndex = 0;

            String searchText = context.getString(android.R.string.search_go);

            // The sort runs before filtering, so every child passes through the comparator, .apk
            // or not. Calling setMaxValue again afterwards resets the bar to 0 for the import
            // pass.
            Arrays.sort(documentFiles, new PackageComparator(1, searchText));

            if (importTask != null) {
                importTask.setMaxValue(filesLen);
            }

            int displayIndex = 0;

            for (int i = 0; i < filesLen; i++) {
                DocumentFile document = documentFiles[i];

                // A child without a name skips both checks and goes straight to
                // importApkDataModel.
                if (document.getName() != null) {
                    if (!document.getName().toLowerCase().endsWith(filterOnlyThisString)) {
                        continue;
                    }

                    // a split apk is attached to its base apk, named like the base up to "__split_"
                    if (document.getName().toLowerCase().contains("__split_")) {
                        // For example, Notes_ 3.1__split_config.en.apk gives the base name Notes_
                        // 3.1, and the dot below makes it Notes_ 3.1.
                        int startIndexOfOriginal = document.getName().toLowerCase().indexOf("__split_");
                        String originalNameofApk = document.getName().substring(0, startIndexOfOriginal);
                        originalNameofApk += ".";

                        String realFileName = getRealPathFromURI(document.getUri(), context);
                        addSplitFileInImportApkArray(apkList, originalNameofApk, realFileName, document.getUri());
                        continue;
                    }
                }

                String realPath = getRealPathFromURI(document.getUri(), context);
                // realPath is empty when the URI cannot be mapped to a file path. The document URI
                // is kept as the original path.
                boolean displayApp = importApkDataModel(originalUri, document, realPath, String.valueOf(document.getUri()), document.getName(), apkList, activity);
                if (displayApp) {
                    displayIndex++;
                }

                if (importTask != null) {
                    if (importTask.isCancelled()) {
                        break;
                    }

                    if (displayApp) {
                        importTask.setCurrentApkFile(displayIndex, document.getName());
                    }
                }
            }
        }

        return apkList;
    }

    /**
     * Attaches the split's path and URI to the first entry whose file name starts with the base
     * name plus the dot, ignoring case. For example, Notes_ 3.1. matches Notes_ 3.1.apk but not
     * Notes_ 3.10.apk. A split whose base is not yet in the list, or has no mapped path, is
     * attached to nothing.
     */
    private static void addSplitFileInImportApkArray(List<ImportApkDataModel> importApkDataModel, String originalNameofApk, String realFileName, Uri originalUri) {
        for (ImportApkDataModel importApkDataModelSingle : importApkDataModel) {
            String fileName = new File(importApkDataModelSingle.getRealPath()).getName();
            boolean foundIt = fileName.toLowerCase().startsWith(originalNameofApk.toLowerCase());
            if (foundIt) {
                MyDebug.Log_d("___split_found___", fileName + " -> " + originalNameofApk + " -> " + realFileName);
                importApkDataModelSingle.addSplitSourceDir(realFileName);
                importApkDataModelSingle.addSplitSourceUri(originalUri);
                break;
            }
        }
    }

}

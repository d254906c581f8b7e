/*
 * Builds an HTML report about one installed package and shows it in a dialog. displayAppInfo
 * queries PackageManager and builds three buffers. The header holds the escaped app name and
 * package name. The body holds sections for flags, permissions, split APKs, installer, signing
 * certificates and launcher activities, plus providers, receivers and services when a preference
 * allows. The third buffer is a data block built by createClipboardStringBuilder. The private
 * helpers keep no state; each appends HTML to a StringBuilder it is handed, and any section with
 * nothing to show is left out. Caught lookup failures are logged, then either drop a section or
 * show the "unavailable" string.
 */
package it.zenreno.appmanager.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;
import android.text.TextUtils;

import app.locale.ResourceTextUtils;
import it.zenreno.appmanager.CustomUtils;
import it.zenreno.appmanager.MyDebug;
import it.zenreno.appmanager.R;
import it.zenreno.appmanager.SettingsUtils;
import it.zenreno.appmanager.Utils;
import it.zenreno.appmanager.model.CustomAppDataModel;

import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import dialog.DialogHelper;

public final class DisplayAppInfo {

    /**
     * Used as the log tag for the signing-certificate messages in getSigningCertificates and
     * printCertificateInfo.
     */
    private static final String TAG = "SigningCertUtils";

    /**
     * Throwing here, rather than only hiding the constructor, stops instances from being made
     * through reflection as well; every member is static.
     */
    private DisplayAppInfo() {
        throw new RuntimeException("Utility Class");
    }

    /**
     * Resolves a colour theme attribute by name to "#RRGGBB"; an unknown or unresolved attribute
     * gives defaultColor.
     */
    private static String getColorAttr(Context context, String attrName, String defaultColor) {
        String color = ResourceTextUtils.resolveColorAttr(context, attrName);
        // The resolver signals "not found" with an empty string, so only that case falls back; any
        // non-empty result is used as is.
        return color.isEmpty() ? defaultColor : color;
    }

    private static String escapeHtml(String text) {
        // A null stays null rather than becoming text, so putAvailableDataString later skips that
        // row instead of printing a literal "null".
        return text == null ? null : TextUtils.htmlEncode(text);
    }

    /**
     * Each byte becomes two lowercase hex digits, with a leading zero where needed. For example
     * the bytes 0x0A and -1 give "0aff", because %x formats a Byte through its unsigned value. A
     * null array gives "", which callers treat as "no digest".
     */
    private static String bytesToHex(byte[] bytes) {
        StringBuilder strBuf = new StringBuilder();
        try {
            if (bytes != null) {
                for (byte b : bytes) strBuf.append(String.format("%02x", b));
            }
        } catch(Exception e) {
            MyDebug.printStackTrace(e);
        }
        return strBuf.toString();
    }

    /**
     * Appends a titled block of "<b>label</b> : value<br>" rows to strBuf, taking values from the
     * model and labels from string resources. Rows whose value is null or empty are dropped by
     * putAvailableDataString, so the block can be shorter than the list of calls. Values that may
     * hold file paths or names are HTML-escaped before they are passed in.
     */
    public static void createClipboardStringBuilder(CustomAppDataModel customAppDataModel,
                                                    Activity activity,
                                                    StringBuilder strBuf) {
        strBuf.append("<h3><font color=").append(getColorAttr(activity, "web_paragraph_text_color", "#00897B")).append(">")
                .append(activity.getString(R.string.cust_data_string)).append("</font></h3>");

        // Insert data strings
        putAvailableDataString(strBuf, escapeHtml(customAppDataModel.getVersionName(activity)),
                activity.getString(R.string.installed_app_version_string), null);
        putAvailableDataString(strBuf, customAppDataModel.getVersionCodeString(),
                activity.getString(R.string.installed_app_version_code_string), null);
        putAvailableDataString(strBuf, customAppDataModel.getAppTotalSizeString(),
                activity.getString(R.string.installed_app_size_string), null);
        putAvailableDataString(strBuf, customAppDataModel.getAppTotalCacheSizeString(),
                activity.getString(R.string.installed_app_cache_size_string), null);
        putAvailableDataString(strBuf, customAppDataModel.getAppTotalCodeSizeString(),
                activity.getString(R.string.installed_app_code_size_string), null);
        putAvailableDataString(strBuf, customAppDataModel.getAppTotalDataSizeString(),
                activity.getString(R.string.installed_app_data_size_string), null);
        // This row takes its value from getSourceDirString under the APK size label, while the
        // full APK path is added later from getSourceDir.
        putAvailableDataString(strBuf, customAppDataModel.getSourceDirString(),
                activity.getString(R.string.apk_size_string), null);
        putAvailableDataString(strBuf, customAppDataModel.getNativeLibraryDirSizeString(),
                activity.getString(R.string.lib_size_string), null);
        putAvailableDataString(strBuf, customAppDataModel.getObbFolderSizeString(),
                activity.getString(R.string.obb_size_string), null);

        putAvailableDataString(strBuf, customAppDataModel.getLastUpdateTimeStringLongFormat(activity, true),
                activity.getString(R.string.last_update_string), null);
        putAvailableDataString(strBuf, customAppDataModel.getFirstInstallTimeStringLongFormat(activity, true),
                activity.getString(R.string.install_date_string), null);
        // Picks one display string for the last-used time. Only the exact values -2, -1 and 0 are
        // special: they choose the unavailable, unknown and never-used strings. Any other value is
        // formatted by the model.
        String lastUsedTimeString;
        try {
            // Below Lollipop the model is not asked at all and the unavailable string is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                long lastUsedTimeMillis = customAppDataModel.getLastUsedTime();
                if (lastUsedTimeMillis == -2L) {
                    lastUsedTimeString = activity.getString(R.string.usage_stats_unavailable_string);
                } else if (lastUsedTimeMillis == -1L) {
                    lastUsedTimeString = activity.getString(R.string.usage_stats_unknown_string);
                } else if (lastUsedTimeMillis == 0L) {
                    lastUsedTimeString = activity.getString(R.string.usage_stats_never_used_string);
                } else {
                    lastUsedTimeString = customAppDataModel.getLastUsedTimeString();
                }
            } else {
                lastUsedTimeString = activity.getString(R.string.usage_stats_unavailable_string);
            }
        } catch(Exception e) {
            if(MyDebug.getCurrentDebugState()) MyDebug.printStackTrace(e);
            lastUsedTimeString = activity.getString(R.string.usage_stats_unavailable_string);
        }
        putAvailableDataString(strBuf, lastUsedTimeString,
                activity.getString(R.string.last_time_used), null);

        int targetSdkVersion = customAppDataModel.getTargetSdkVersion();
        String targetSdkVersionString;
        // Zero or a negative value counts as unknown. For 33 with a non-empty OS name the text is
        // "33 (Android <name>)". With an empty name it is just "33".
        if(targetSdkVersion > 0) {
            String androidOSName = Utils.getAndroidOSName(targetSdkVersion, true, true);
            if(!androidOSName.isEmpty()) {
                targetSdkVersionString = targetSdkVersion + " (Android " + androidOSName + ")";
            } else {
                targetSdkVersionString = String.valueOf(targetSdkVersion);
            }
        } else {
            targetSdkVersionString = activity.getString(R.string.usage_stats_unavailable_string);
        }
        putAvailableDataString(strBuf, targetSdkVersionString,
                activity.getString(R.string.target_sdk_version_string), null);

        String minSdkVersionString;
        // Uses the same formatting as the target SDK, but inside a try block, so a failure in
        // getMinSdkVersion or getAndroidOSName yields the unavailable string instead of aborting
        // the whole block.
        try {
            int minSdkVersion = customAppDataModel.getMinSdkVersion();
            if(minSdkVersion > 0) {
                String androidOSName = Utils.getAndroidOSName(minSdkVersion, true, true);
                if (!androidOSName.isEmpty()) {
                    minSdkVersionString = minSdkVersion + " (Android " + androidOSName + ")";
                } else {
                    minSdkVersionString = String.valueOf(minSdkVersion);
                }
            } else {
                minSdkVersionString = activity.getString(R.string.usage_stats_unavailable_string);
            }
        } catch(Exception e) {
            if(MyDebug.getCurrentDebugState()) MyDebug.printStackTrace(e);
            minSdkVersionString = activity.getString(R.string.usage_stats_unavailable_string);
        }
        putAvailableDataString(strBuf, minSdkVersionString,
                activity.getString(R.string.min_sdk_version_string), null);

        // The three path rows always appear: a null or empty path shows the unavailable string,
        // and a real path is escaped first.
        putAvailableDataString(strBuf, (customAppDataModel.getDataDir() != null && !customAppDataModel.getDataDir().isEmpty()) ?
                        escapeHtml(customAppDataModel.getDataDir()) : activity.getString(R.string.usage_stats_unavailable_string),
                        activity.getString(R.string.full_path_string), null);
        putAvailableDataString(strBuf, (customAppDataModel.getSourceDir() != null && !customAppDataModel.getSourceDir().isEmpty()) ?
                        escapeHtml(customAppDataModel.getSourceDir()) : activity.getString(R.string.usage_stats_unavailable_string),
                        activity.getString(R.string.full_apk_path_string), null);
        putAvailableDataString(strBuf, (customAppDataModel.getNativeLibraryDir() != null && !customAppDataModel.getNativeLibraryDir().isEmpty()) ?
                        escapeHtml(customAppDataModel.getNativeLibraryDir()) : activity.getString(R.string.usage_stats_unavailable_string),
                        activity.getString(R.string.lib_path_string), null);
    }

    /**
     * Gathers everything for one package, then hands three HTML variants to DialogHelper. The
     * order matters: header and body must be complete, and the clipboard block built, before the
     * export strings are joined. Each section below appends to body only when its data is non-null
     * and non-empty.
     */
    public static void displayAppInfo(final CustomAppDataModel customAppDataModel,
                                      final Activity activity) {

        StringBuilder body = new StringBuilder();

        StringBuilder header = new StringBuilder();

        PackageManager packageManager = activity.getPackageManager();

        // These stay null if the lookup below fails, and every later section checks for null. They
        // can also be null on success when the package declares none of that kind.
        String[] mPermissions = null;
        ProviderInfo[] mProviderInfos = null;
        ActivityInfo[] mReceiverInfos = null;
        ServiceInfo[] mServiceInfos = null;
        try {
            // A single query with four flags ORed together fetches permissions, receivers,
            // providers and services at once, instead of four separate lookups.
            PackageInfo packageInfo = packageManager.getPackageInfo(customAppDataModel.getPackageName(),
                    PackageManager.GET_PERMISSIONS
                            | PackageManager.GET_RECEIVERS
                            | PackageManager.GET_PROVIDERS
                            | PackageManager.GET_SERVICES);
            mPermissions = packageInfo.requestedPermissions;
            mReceiverInfos = packageInfo.receivers;
            mServiceInfos = packageInfo.services;
            mProviderInfos = packageInfo.providers;
        } catch (PackageManager.NameNotFoundException e) {
            MyDebug.printStackTrace(e);
        }

        // Fetched separately with no extra flags; applicationInfoIsPresent gates the flags
        // section, so a failed lookup shows no flags section even though flags stays 0.
        ApplicationInfo applicationInfo = null;
        int flags = 0;
        boolean applicationInfoIsPresent = false;
        try {
            applicationInfo = packageManager.getApplicationInfo(customAppDataModel.getPackageName(), 0);
            MyDebug.Log_d("__applicationInfo.backupAgentName__", applicationInfo.backupAgentName);
            flags = applicationInfo.flags;
            applicationInfoIsPresent = true;
        } catch (PackageManager.NameNotFoundException e) {
            MyDebug.printStackTrace(e);
        }

        String quitQuestion = activity.getString(R.string.exit_verify);
        String flagsString = activity.getString(R.string.flags_string);
        String permissionsString = activity.getString(R.string.permissions_string);

        String appName = escapeHtml(customAppDataModel.getAppName());

        // Header
        if(!customAppDataModel.getPackageName().isEmpty()) {
            appName += "<br>\"" + escapeHtml(customAppDataModel.getPackageName()) + "\"";
        }
        header.append("<h2><font color=").append(getColorAttr(activity, "web_chapter_text_color", "#00897B")).append(">")
                .append(appName)
                .append("</font></h2>");

        // Flags
        if(applicationInfoIsPresent) {
            // getFlagsStrings returns names already sorted, so the list shows alphabetically
            // rather than by bit position.
            ArrayList<String> flagsArray = getFlagsStrings(flags);
            if (!flagsArray.isEmpty()) {
                body.append("<h3><font color=")
                        .append(getColorAttr(activity, "web_paragraph_text_color", "#00897B"))
                        .append(">")
                        .append(flagsString)
                        .append("</font></h3><ul>");
                for (int i = 0; i < flagsArray.size(); i++) {
                    // Underscores become spaces for display only, e.g. "ALLOW_BACKUP" shows as
                    // "ALLOW BACKUP".
                    String flag = flagsArray.get(i).replace("_", " ");
                    body.append("<li>").append(flag).append("</li>");
                }
                body.append("</ul>");
            }
        }

        // Permissions
        if (mPermissions != null && mPermissions.length > 0) {
            // Sorts the requestedPermissions array fetched above in place, ignoring case, so the
            // list order does not depend on manifest order.
            Arrays.sort(mPermissions, String.CASE_INSENSITIVE_ORDER);
            body.append("<h3><font color=")
                    .append(getColorAttr(activity, "web_paragraph_text_color", "#00897B"))
                    .append(">")
                    .append(permissionsString)
                    .append("</font></h3><ul>");
            for (String permission : mPermissions) {
                body.append("<li>").append(escapeHtml(permission)).append("</li>");
            }
            body.append("</ul>");
        }

        // Split APKs
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // This reads the split paths from the model's ApplicationInfo, not from the local
            // applicationInfo fetched above.
            String[] splitSourceDirsArray = customAppDataModel.getApplicationInfo().splitSourceDirs;
            if (splitSourceDirsArray != null && splitSourceDirsArray.length > 0) {
                // The title carries the count, e.g. three splits give "<split title> (3
                // <pieces>)".
                String splitApksTitle = activity.getString(R.string.split_apks_string) + " ("+splitSourceDirsArray.length+" "
                        +activity.getString(R.string.numeric_pieces_string)+")";
                body.append("<h3><font color=")
                        .append(getColorAttr(activity, "web_paragraph_text_color", "#00897B"))
                        .append(">")
                        .append(splitApksTitle)
                        .append("</font></h3><ul>");
                for (int i = 0; i < splitSourceDirsArray.length; i++) {
                    String element = splitSourceDirsArray[i];
                    // Only the last path component is shown, e.g.
                    // "/data/app/pkg/split_config.en.apk" is listed as "split_config.en.apk".
                    File actualFile = new File(element);
                    String APKElement = actualFile.getName();
                    MyDebug.Log_d("___filename1___", i + " -> " + actualFile.getName());
                    body.append("<li>\"").append(escapeHtml(APKElement)).append("\"</li>");
                }
                body.append("</ul>");
            }
        }

        // Installer(s) information
        String installerPackageName = customAppDataModel.getInstallerPackageName();
        // The whole installer section is skipped when the model reports no installer package.
        if(!installerPackageName.isEmpty()) {
            String installerLabel = "";
            try {
                // Looks up the installer's label. If this fails, installerLabel stays empty and
                // only the installer package name is shown.
                PackageInfo packageInfo = packageManager.getPackageInfo(installerPackageName, 0);
                ApplicationInfo installerAppInfo = packageInfo.applicationInfo;
                if(installerAppInfo != null) {
                    // String.valueOf guards against a null label by producing text; the empty
                    // check below then decides whether the label is shown in parentheses.
                    installerLabel = String.valueOf(packageManager.getApplicationLabel(installerAppInfo));
                }
                MyDebug.Log_d("___pinfo___", installerLabel);
            } catch (Exception e) {
                MyDebug.Log_d("___pinfo___", e.toString());
            }

            body.append("<h3><font color=").append(getColorAttr(activity, "web_paragraph_text_color", "#00897B")).append(">")
                    .append(activity.getString(R.string.installer_info_string))
                    .append("</font></h3><ul><li><b>")
                    .append(activity.getString(R.string.package_name_string))
                    .append("</b> : \"")
                    .append(escapeHtml(customAppDataModel.getInstallerPackageName()))
                    .append("\"");
            if(!installerLabel.isEmpty()) {
                body.append(" (").append(escapeHtml(installerLabel)).append(")");
            }
            body.append("</li></ul>");
        }

        // Certificate(s)
        StringBuilder outputString = getSigningCertificates(packageManager, customAppDataModel.getPackageName(), activity);
        if(outputString.length() > 0) {
            body.append("<h3><font color=").append(getColorAttr(activity, "web_paragraph_text_color", "#00897B")).append(">")
                    .append(activity.getString(R.string.signing_cert_title))
                    .append("</font></h3>").append(outputString);
        }

        // Activities
        ArrayList<ActivityInfo> activitiesArray = CustomUtils.getActivitiesArray(customAppDataModel, activity, true);
        if (activitiesArray != null && !activitiesArray.isEmpty()) {
            body.append("<h3><font color=")
                    .append(getColorAttr(activity, "web_paragraph_text_color", "#00897B"))
                    .append(">")
                    .append(activity.getString(R.string.launcher_label_string))
                    .append("</font></h3><ul>");
            for (ActivityInfo activityInfo : activitiesArray) {
                String actName = String.valueOf(activityInfo.loadLabel(packageManager));
                String customName = customAppDataModel.getAppName();
                String actNameClass;
                // Strips the package prefix to shorten class names; e.g. "com.example.Main" in
                // package "com.example" shows as ".Main". replace removes every occurrence, not
                // only the leading one.
                if (activityInfo.name.startsWith(activityInfo.packageName)) {
                    actNameClass = activityInfo.name.replace(activityInfo.packageName, "");
                } else {
                    actNameClass = activityInfo.name;
                }
                actNameClass = escapeHtml(actNameClass);
                // The activity label is shown in bold above the class only when it is non-empty
                // and differs, ignoring case, from the app name. An activity labelled "Settings"
                // in an app named "settings" shows only its class.
                if (actName.compareToIgnoreCase(customName) != 0) {
                    if (actName.length() != 0) actNameClass = "<b>" + escapeHtml(actName) + "</b><br>" + actNameClass;
                }
                body.append("<li>").append(actNameClass).append("</li>");
            }
            body.append("</ul>");
        }

        // Check if the additional data must be displayed
        if(SettingsUtils.getPreferenceMainWindowMoreInfoAdditionalData(activity)) {

            // Providers
            if (mProviderInfos != null && mProviderInfos.length > 0) {
                MyDebug.Log_d("__providerInfos__", "size = " + mProviderInfos.length + " -> " + Arrays.toString(mProviderInfos));
                ArrayList<String> mProviderInfoStrings = new ArrayList<>();
                // Only component class names are collected; insertArrayList sorts, escapes and
                // titles them.
                for (ProviderInfo mProviderInfo : mProviderInfos) {
                    mProviderInfoStrings.add(mProviderInfo.name);
                }
                insertArrayList(mProviderInfoStrings, body, activity.getString(R.string.providers_title), activity);
            }

            // Receivers
            if (mReceiverInfos != null && mReceiverInfos.length > 0) {
                MyDebug.Log_d("__activityInfos__", "size = " + mReceiverInfos.length + " -> " + Arrays.toString(mReceiverInfos));
                ArrayList<String> mReceiverInfoStrings = new ArrayList<>();
                for (ActivityInfo mReceiverInfo : mReceiverInfos) {
                    mReceiverInfoStrings.add(mReceiverInfo.name);
                }
                insertArrayList(mReceiverInfoStrings, body, activity.getString(R.string.receivers_title), activity);
            }

            // Services
            if (mServiceInfos != null && mServiceInfos.length > 0) {
                MyDebug.Log_d("__serviceInfos__", "size = " + mServiceInfos.length + " -> " + Arrays.toString(mServiceInfos));
                ArrayList<String> mServiceInfoStrings = new ArrayList<>();
                for (ServiceInfo mServiceInfo : mServiceInfos) {
                    mServiceInfoStrings.add(mServiceInfo.name);
                }
                insertArrayList(mServiceInfoStrings, body, activity.getString(R.string.services_title), activity);
            }

        }

        // Built last so that it reflects the same model state as the sections above. It is
        // included only in the two export variants, not in the on-screen layout.
        StringBuilder clipboardString = new StringBuilder();

        // Create clipboard string -> Application data
        createClipboardStringBuilder(customAppDataModel, activity, clipboardString);

        // Send everything to the Dialog
        StringBuilder webLayoutExport = new StringBuilder();
        // The "{@string/...}" tokens are literal text added around the content. This code does not
        // resolve them; they reach DialogHelper unchanged.
        webLayoutExport.append("{@string/mywebsite_export_about_header}")
                .append(header)
                .append(clipboardString)
                .append(body)
                .append("{@string/mywebsite_href_top}")
                .append("{@string/mywebsite_export_about_footer}");

        StringBuilder exportInfo = new StringBuilder();
        exportInfo.append(header)
                .append(clipboardString)
                .append(body);

        // The on-screen variant is header plus body only, without the data block.
        StringBuilder webLayout = new StringBuilder();
        webLayout.append(header)
                .append(body);

        DialogHelper dialogHelper = new DialogHelper();
        // The title is set on the helper before show is called.
        dialogHelper.title = customAppDataModel.getAppName();
        dialogHelper.show(activity, webLayout.toString(), exportInfo.toString(), webLayoutExport.toString(), quitQuestion,
                activity.getString(R.string.string_open_google_play), activity.getString(R.string.string_cancel),
                activity.getString(R.string.share_app_string), true);
    }

    /**
     * Hashes the raw signature bytes with the named algorithm and returns lowercase hex. An
     * unknown algorithm or any other failure is logged and returns "", which printCertificateInfo
     * then leaves out.
     */
    private static String getDigest(Signature sig, String algorithm) {
        String sigAlgo;
        try {
            MessageDigest msgDig = MessageDigest.getInstance(algorithm);
            sigAlgo = bytesToHex(msgDig.digest(sig.toByteArray()));
        } catch(Exception e) {
            MyDebug.printStackTrace(e);
            sigAlgo = "";
        }
        return sigAlgo;
    }

    /**
     * Checks bit positions 0 to 31 of the flags value through Utils.getBitBooleanValue and adds
     * the fixed name for each set position. A flags value of 0 gives an empty list, so the caller
     * writes no flags section.
     */
    private static ArrayList<String> getFlagsStrings(int flags) {
        ArrayList<String> flagsArray = new ArrayList<>();
        if(Utils.getBitBooleanValue(flags, 0)) flagsArray.add("SYSTEM");
        if(Utils.getBitBooleanValue(flags, 1)) flagsArray.add("DEBUGGABLE");
        if(Utils.getBitBooleanValue(flags, 2)) flagsArray.add("HAS_CODE");
        if(Utils.getBitBooleanValue(flags, 3)) flagsArray.add("PERSISTENT");
        if(Utils.getBitBooleanValue(flags, 4)) flagsArray.add("FACTORY_TEST");
        if(Utils.getBitBooleanValue(flags, 5)) flagsArray.add("ALLOW_TASK_REPARENTING");
        if(Utils.getBitBooleanValue(flags, 6)) flagsArray.add("ALLOW_CLEAR_USER_DATA");
        if(Utils.getBitBooleanValue(flags, 7)) flagsArray.add("UPDATED_SYSTEM_APP");
        if(Utils.getBitBooleanValue(flags, 8)) flagsArray.add("TEST_ONLY");
        if(Utils.getBitBooleanValue(flags, 9)) flagsArray.add("SUPPORTS_SMALL_SCREENS");
        if(Utils.getBitBooleanValue(flags, 10)) flagsArray.add("SUPPORTS_NORMAL_SCREENS");
        if(Utils.getBitBooleanValue(flags, 11)) flagsArray.add("SUPPORTS_LARGE_SCREENS");
        if(Utils.getBitBooleanValue(flags, 12)) flagsArray.add("RESIZEABLE_FOR_SCREENS");
        if(Utils.getBitBooleanValue(flags, 13)) flagsArray.add("SUPPORTS_SCREEN_DENSITIES");
        if(Utils.getBitBooleanValue(flags, 14)) flagsArray.add("VM_SAFE_MODE");
        if(Utils.getBitBooleanValue(flags, 15)) flagsArray.add("ALLOW_BACKUP");
        if(Utils.getBitBooleanValue(flags, 16)) flagsArray.add("KILL_AFTER_RESTORE");
        if(Utils.getBitBooleanValue(flags, 17)) flagsArray.add("RESTORE_ANY_VERSION");
        if(Utils.getBitBooleanValue(flags, 18)) flagsArray.add("EXTERNAL_STORAGE");
        if(Utils.getBitBooleanValue(flags, 19)) flagsArray.add("SUPPORTS_XLARGE_SCREENS");
        if(Utils.getBitBooleanValue(flags, 20)) flagsArray.add("LARGE_HEAP");
        if(Utils.getBitBooleanValue(flags, 21)) flagsArray.add("STOPPED");
        if(Utils.getBitBooleanValue(flags, 22)) flagsArray.add("SUPPORTS_RTL");
        if(Utils.getBitBooleanValue(flags, 23)) flagsArray.add("INSTALLED");
        if(Utils.getBitBooleanValue(flags, 24)) flagsArray.add("IS_DATA_ONLY");
        if(Utils.getBitBooleanValue(flags, 25)) flagsArray.add("IS_GAME");
        if(Utils.getBitBooleanValue(flags, 26)) flagsArray.add("FULL_BACKUP_ONLY");
        if(Utils.getBitBooleanValue(flags, 27)) flagsArray.add("USES_CLEARTEXT_TRAFFIC");
        if(Utils.getBitBooleanValue(flags, 28)) flagsArray.add("EXTRACT_NATIVE_LIBS");
        if(Utils.getBitBooleanValue(flags, 29)) flagsArray.add("HARDWARE_ACCELERATED");
        if(Utils.getBitBooleanValue(flags, 30)) flagsArray.add("SUSPENDED");
        if(Utils.getBitBooleanValue(flags, 31)) flagsArray.add("MULTIARCH");

        // Sorting ignores case and replaces bit order with alphabetical order; e.g. bits 0 and 2
        // give ["HAS_CODE", "SYSTEM"].
        Collections.sort(flagsArray, String.CASE_INSENSITIVE_ORDER);
        return flagsArray;
    }

    /**
     * Returns an HTML fragment with one numbered block per signature, or an empty builder when any
     * argument is null, the package is missing or anything throws. Results from each branch are
     * copied into outputString only after their loop finishes, so an exception partway through a
     * loop leaves outputString empty.
     */
    public static StringBuilder getSigningCertificates(PackageManager pm, String packageName, Context context) {
        StringBuilder outputString = new StringBuilder();
        try {
            if (pm != null && packageName != null && context != null) {
                // From Android P, SigningInfo is used. A package with several signers lists its
                // current APK signers; a single-signer package lists its signing-certificate
                // history, which can hold more than one certificate.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES);
                    if (packageInfo != null && packageInfo.signingInfo != null) {
                        SigningInfo signingInfo = packageInfo.signingInfo;

                        if (signingInfo.hasMultipleSigners()) {
                            MyDebug.Log_d(TAG, "Multiple signers:");
                            // The counter numbers certificates in iteration order;
                            // printCertificateInfo shows cnt + 1, so the first appears as 1.
                            int i = 0;
                            StringBuilder tempBuilder = new StringBuilder();
                            for (Signature sig : signingInfo.getApkContentsSigners()) {
                                printCertificateInfo(sig, tempBuilder, i++, context);
                            }
                            if(tempBuilder.length() > 0) outputString.append(tempBuilder);
                        } else {
                            MyDebug.Log_d(TAG, "Single signer:");
                            int i = 0;

                            StringBuilder tempBuilder = new StringBuilder();
                            for (Signature sig : signingInfo.getSigningCertificateHistory()) {
                                printCertificateInfo(sig, tempBuilder, i++, context);
                            }
                            if(tempBuilder.length() > 0) outputString.append(tempBuilder);
                        }
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                    if (packageInfo != null && packageInfo.signatures != null) {
                        MyDebug.Log_d(TAG, "Signatures (pre-P):");
                        int i = 0;
                        StringBuilder tempBuilder = new StringBuilder();
                        for (Signature sig : packageInfo.signatures) {
                            printCertificateInfo(sig, tempBuilder, i++, context);
                        }
                        if(tempBuilder.length() > 0) outputString.append(tempBuilder);
                    }
                } else {
                    PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                    if (packageInfo != null && packageInfo.signatures != null) {
                        MyDebug.Log_d(TAG, "Signatures (older):");
                        int i = 0;
                        StringBuilder tempBuilder = new StringBuilder();
                        for (Signature sig : packageInfo.signatures) {
                            printCertificateInfo(sig, tempBuilder, i++, context);
                        }
                        if(tempBuilder.length() > 0) outputString.append(tempBuilder);
                    }
                }
            }
        } catch(Exception e) {
            MyDebug.printStackTrace(e);
        }
        return outputString;
    }

    /**
     * Appends a titled, sorted, escaped list. Nothing is written unless the list is non-null and
     * non-empty, the title is non-null and non-empty, and the buffer is non-null. The sort
     * reorders the caller's list in place.
     */
    private static void insertArrayList(ArrayList<String> mInputStrings, StringBuilder outputBuffer, String titleString, Activity activity) {
        if(mInputStrings != null
                && !mInputStrings.isEmpty()
                && titleString != null
                && !titleString.isEmpty()
                && outputBuffer != null) {
            Collections.sort(mInputStrings, String.CASE_INSENSITIVE_ORDER);
            MyDebug.Log_d("__activityInfoStrings__", "size = " + mInputStrings.size() + " -> " + mInputStrings);
            outputBuffer.append("<h3><font color=")
                    .append(getColorAttr(activity, "web_paragraph_text_color", "#00897B"))
                    .append(">")
                    .append(titleString)
                    .append("</font></h3>");
            outputBuffer.append("<ul>");
            for(String element : mInputStrings) {
                outputBuffer.append("<li>").append(escapeHtml(element)).append("</li>");
            }
            outputBuffer.append("</ul>");
        }
    }

    /**
     * Writes one block for a signature: a bold "Certificate N" heading followed by a list of MD5,
     * SHA-1 and SHA-256 fingerprints. Each digest line is added only if that digest is non-empty.
     * If all three are empty, nothing is appended, but cnt has still been consumed by the caller,
     * so numbering can skip.
     */
    private static void printCertificateInfo(Signature sig, StringBuilder outputBuffer, final int cnt, final Context context) {
        String md5String;
        String shaString;
        String sha2String;
        try {
            // Each hex string has a fixed length on success: 32 characters for MD5, 40 for SHA-1
            // and 64 for SHA-256.
            md5String = getDigest(sig, "MD5");
            shaString = getDigest(sig, "SHA-1");
            sha2String = getDigest(sig, "SHA-256");
            MyDebug.Log_d(TAG, "  MD5: " + md5String);
            MyDebug.Log_d(TAG, "  SHA1: " + shaString);
            MyDebug.Log_d(TAG, "  SHA256: " + sha2String);

            StringBuilder tempSB = new StringBuilder();
            if(md5String != null && !md5String.isEmpty()) {
                tempSB.append("<li><b>MD5</b> : ").append(md5String).append("</li>");
            }
            if(shaString != null && !shaString.isEmpty()) {
                tempSB.append("<li><b>SHA1</b> : ").append(shaString).append("</li>");
            }
            if(sha2String != null && !sha2String.isEmpty()) {
                tempSB.append("<li><b>SHA256</b> : ").append(sha2String).append("</li>");
            }
            // The heading is written only once at least one digest line exists, so a signature
            // that yields no digests leaves no empty heading.
            if(tempSB.length() > 0) {
                outputBuffer.append("<b><font color=")
                        .append(getColorAttr(context, "web_list_option_color", "#00897B"))
                        .append(">")
                        .append(context.getString(R.string.signing_cert_certificate))
                        .append(" ").append(cnt + 1)
                        .append("</font></b> :<ul>").append(tempSB).append("</ul>");
            }
        } catch(Exception e) {
            MyDebug.printStackTrace(e);
        }
    }

    /**
     * Appends one "<b>title</b> : value<br>" row, or nothing when the value is null or empty. The
     * title is written unescaped, so callers pass resource strings there.
     */
    private static void putAvailableDataString(StringBuilder strBuf,
                                               String availableString,
                                               String titleString,
                                               String prependString) {
        if(availableString != null && !availableString.isEmpty()) {
            // A non-empty prependString goes after the value, separated by a space; every call in
            // this class passes null, so the else branch is the one used.
            if(prependString != null && !prependString.isEmpty()) {
                strBuf.append("<b>").append(titleString).append("</b> : ")
                        .append(availableString).append(" ").append(prependString).append("<br>");
            } else {
                strBuf.append("<b>").append(titleString).append("</b> : ")
                        .append(availableString).append("<br>");
            }
        }
    }
}

/*
 * Checks a web server for a newer APK of this app, downloads it into a local folder, verifies it
 * and hands it to the system package installer, with a fallback that lets the user pick an APK
 * file by hand. updateAppProcedure must run first, because it stores the activity and the base URL
 * in static fields that every later step reads. DownloadAppInfoXml fetches the update XML off the
 * main thread. parseByDOM fills the static apk* fields from it, then either records a status
 * (check-only mode) or asks the user through a dialog. Confirming starts DownloadAppFile, whose
 * result passes through verifyApkChecksum to installNewApkFile. All state is static, so a second
 * flow started before the first ends overwrites values the first still reads.
 */
package it.zenreno.appmanager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.text.Spanned;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import app.util.AppUtils;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import it.zenreno.appmanager.model.HtmlUtils;
import it.zenreno.appmanager.ui.UpdateAppUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

@SuppressWarnings({"JavaDoc"})
public final class UpdateAppClass {

    // Throwing here blocks instantiation even through reflection; all members are static.
    private UpdateAppClass() {
        throw new RuntimeException("Utility Class");
    }

    // Chunk size of the APK download loop; each chunk also triggers one progress update when the
    // content length is known.
    private static final int NUM_BYTES_READ_FROM_STREAM = 16;

    // Progress dialog of the running APK download; created in DownloadAppFile.onPreExecute and
    // dismissed in onCancelled or onPostExecute.
    private static ProgressDialog progressadd;
    // Activity captured by downloadAppInfoXml and used as the context by parseByDOM, both tasks,
    // the checksum step and the installer launch, so it must be set before any of them runs.
    private static Activity appContext;
    // The fields down to apkMinsdkversion are filled by parseByDOM from the children of <appinfo>.
    // Only apkCheckSum is cleared before each parse, so the others keep earlier values when a
    // later XML omits an element.
    private static String apkVersionString = "";
    private static String apkWhatsNew = "";
    private static String apkCheckSum = "";
    private static String apkChangedDate = "";
    // Server-side file name from the XML; DownloadAppFile swaps its extension for .apk, and every
    // later step uses that renamed value as the local file name.
    private static String apkFileName = "";
    // Base URL ending with '/', to which both the XML name and apkFileName are appended.
    private static String myBaseURL = "";
    // Integer from the versionname element; compared with this build's version code 18 and with
    // the downloaded archive's versionCode.
    private static int apkVersionName;
    private static int apkMinsdkversion;
    // apkFileSize comes from the XML filesize element, origFileSize from the HTTP content length
    // (-1 when the server sent none); the fallback check compares the two.
    private static long apkFileSize;
    private static long origFileSize;

    // When true, outcomes are stored as a status through UpdateAppUtils instead of being shown in
    // dialogs.
    private static boolean checkUpdateOnly;

    // Request code passed to startActivityForResult in installNewApkFile, so the calling activity
    // can recognize the installer's result.
    static final int PREMIUM_UPDATE_CONFIRM_CODE = 250;

    // Returns at once, since the work runs on an AsyncTask. The XML must sit directly under the
    // base URL, because its name is appended without any further path segment.
    public static void updateAppProcedure(Activity context, boolean checkOnly) {

        checkUpdateOnly = checkOnly;
        myBaseURL = getMirrorSiteURL(context);

        downloadAppInfoXml(context, myBaseURL + "it.zenreno.appmanager.xml");

    }

    public static void onResumeAppProcedure(Context context) {
    }

    // Picks the built-in base by debug state; both built-in bases embed the sdAppURLsubstring
    // resource as a path segment and already end with '/'.
    private static String getMirrorSiteURL(Context context) {
        String finalURL;
        if (MyDebug.getCurrentDebugState()) {
            finalURL = "https://192.168.1.100/download/Android/" + context.getString(R.string.sdAppURLsubstring) + "/";
        } else {
            finalURL = "https://www.appdownloads.example/download/Android/" + context.getString(R.string.sdAppURLsubstring) + "/";
        }
        // The system property "it.zenreno.appmanager.update.baseurl" (set by the start command and
        // the tests) points the base URL at a local update server instead of the addresses above.
        String baseURLSetting = System.getProperty("it.zenreno.appmanager.update.baseurl", "");
        // An override without a trailing slash gets one, so that appending a file name at the call
        // sites yields a path inside that folder rather than a changed last segment.
        if (!baseURLSetting.isEmpty()) {
            finalURL = baseURLSetting.endsWith("/") ? baseURLSetting : baseURLSetting + "/";
        }
        MyDebug.Log_d("__getMirrorSiteURL__", "finalURL = " + finalURL);
        return finalURL;
    }

    private static void downloadAppInfoXml(Activity context, String strurl) {
        // Stored before the task starts because the task's callbacks read it back through
        // getAppContext_.
        appContext = context;
        UpdateAppClass.DownloadAppInfoXml downloadAppInfoXml = new UpdateAppClass.DownloadAppInfoXml();
        downloadAppInfoXml.execute(strurl);
    }

    // Downloads the update XML as text on a background thread, then parses it on the UI thread.
    // The result is true only when the server answered 200 and the body was read; every other
    // outcome leaves a message in URLresponse for onPostExecute.
    @SuppressWarnings({"SameParameterValue", "UnusedReturnValue"})
    public static class DownloadAppInfoXml extends AsyncTask<String, Void, Boolean> {

        // XMLstring holds the body; URLresponse holds the server message or an error text;
        // httpResult stays -1 until a response code arrives.
        String URLresponse, XMLstring;
        String strurl = "";
        int httpResult = -1;

        @Override
        public void onPreExecute() {
        }

        @Override
        public Boolean doInBackground(String... strings) {
            Boolean bResult = false;
            strurl = strings[0];
            MyDebug.Log_d("__SendPacket__XML_URL__", strurl);
            try {
                URL url = new URL(strurl);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                if (MyDebug.getCurrentDebugState()) { // shorter timeout when debugging
                    int timeoutConnection = 2000;
                    urlConnection.setConnectTimeout(timeoutConnection);
                } else {
                    int timeoutConnection = 5000;
                    urlConnection.setConnectTimeout(timeoutConnection);
                }

                MyDebug.Log_d("before httpResult", URLresponse + " - " + httpResult);
                // getResponseCode sends the request itself, so a connection failure throws
                // IOException here and leaves httpResult at -1.
                httpResult =urlConnection.getResponseCode();
                MyDebug.Log_d("after httpResult", URLresponse + " - " + httpResult);

                if(httpResult == HttpURLConnection.HTTP_OK){
                    InputStream in = null;
                    try {
                        in = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
                        StringBuilder str = new StringBuilder();
                        String line;
                        // readLine strips each line terminator, and the loop puts back a '\n'
                        // after every line, including the last.
                        while((line = bufferedReader.readLine()) != null){
                            str.append(line).append('\n');
                        }
                        XMLstring = str.toString();

                        bResult = true;
                    } finally {
                        urlConnection.disconnect();
                    }
                } else {
                    URLresponse = urlConnection.getResponseMessage();
                    MyDebug.Log_d("NOT FOUND", URLresponse + " - " + httpResult);
                }
            } catch (MalformedURLException e) {
                MyDebug.Log_e("URL_IOException", e.getMessage());
            } catch (IOException e) {
                if (getAppContext_() != null) {
                    // An IOException replaces the server message with the urlXMLnotAccessible
                    // text, which onPostExecute shows when a network is present.
                    URLresponse = getAppContext_().getString(R.string.urlXMLnotAccessible);
                }
                MyDebug.Log_d("IOException", URLresponse + " -> " + e);
            }
            return bResult;
        }

        @Override
        public void onPostExecute(Boolean bResult) {

            // Any failure while parsing, including a missing element or a non-numeric field, ends
            // in showBadXml rather than an uncaught exception.
            if (bResult) {

                try {

                    UpdateAppClass.parseAppInfoXml(XMLstring);

                } catch (ParserConfigurationException e) {
                    MyDebug.Log_e("_ParserConfigurationException_", e.getMessage());
                    UpdateAppClass.showBadXml();
                } catch (SAXException e) {
                    MyDebug.Log_e("_SAXException_", e.getMessage());
                    UpdateAppClass.showBadXml();
                } catch (IOException e) {
                    MyDebug.Log_e("_IOException_", e.getMessage());
                    UpdateAppClass.showBadXml();
                } catch (NumberFormatException | NullPointerException e) {
                    // A document without <appinfo> or with a non-numeric field is a bad XML too
                    MyDebug.Log_e("_BadXmlException_", String.valueOf(e));
                    UpdateAppClass.showBadXml();
                }

            } else {
                // Failure is classified by checking connectivity after the fact: with no network
                // the device is blamed; otherwise the server reply or IOException text held in
                // URLresponse is reported.
                if (!Utils.checkNetworkConnection(getAppContext_())) {
                    if (UpdateAppClass.isCheckUpdateOnly()) {
                        // set status to 'Network is not reachable' (3)
                        UpdateAppUtils.setLastCheckUpdateStatus(getAppContext_(), UpdateAppUtils.UPDATE_CHECKED_DONE_NONETWORK);
                    } else {
                        UpdateAppClass.showMessage(getAppContext_(), getAppContext_().getString(R.string.no_internet_connection));
                    }
                } else {
                    if (UpdateAppClass.isCheckUpdateOnly()) {
                        // set status to 'XML file is not accessible' (4)
                        UpdateAppUtils.setLastCheckUpdateStatus(getAppContext_(), UpdateAppUtils.UPDATE_CHECKED_DONE_NOREASON);
                    } else {
                        UpdateAppClass.showMessage(getAppContext_(), URLresponse);
                    }
                }

            }

        }

    }

    private static void htmlMessageCancelAction(DialogInterface dialog, int which) {
    }

    private static void messageOkAction(DialogInterface dialog, int which) {
    }

    // Yes button of the update dialog: downloads the file named in the XML from the same base URL
    // the XML came from.
    private static void confirmDownloadAction(DialogInterface dialog, int which) {

        MyDebug.Log_d("", "ok button pressed");
        downloadApkfile(myBaseURL + apkFileName);

    }

    // Neutral button of the update dialog; like the one in the plain message dialog, it opens the
    // manual APK picker.
    private static void manualOpenHtmlAction(DialogInterface dialog, int which) {

        manualOpenApkFile();

    }

    private static void manualOpenAction(DialogInterface dialog, int which) {

        manualOpenApkFile();

    }

    // Opens the system document picker limited to local, openable APK files; the chosen document
    // comes back through AboutActivity.launchOpenFileActivity, not through this class.
    private static void manualOpenApkFile() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.putExtra("android.content.extra.SHOW_ADVANCED", true);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/vnd.android.package-archive");

        AboutActivity.launchOpenFileActivity.launch(intent);
    }

    // Copies a document's bytes to outFile in 8 KB chunks and returns true only if no exception
    // occurred during opening or copying; both streams are closed in the finally block even after
    // a failure, and errors while closing are only logged.
    private static boolean copyDocumentFile(Context context, Uri uri, File outFile) {
        boolean bCopyDocumentFile = false;
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            try {
                in = (FileInputStream) context.getContentResolver().openInputStream(uri);
                out = new FileOutputStream(outFile);
                byte[] buffer = new byte[8192];
                if (in != null) {
                    int len;
                    while ((len = in.read(buffer)) > 0) {
                        out.write(buffer, 0, len);
                    }
                }
                bCopyDocumentFile = true;
            } catch (Exception e) {
                MyDebug.Log_d("___copyFile Exception___", e.toString());
            }
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    MyDebug.Log_d("__in Exception__", e.toString());
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    MyDebug.Log_d("__out Exception__", e.toString());
                }
            }
        }
        return bCopyDocumentFile;
    }

    // Handles an APK picked by the user: copies the document into the cache under a fixed name,
    // reads the archive with PackageManager and starts the installer only when the archive has
    // this app's package name and a version code of at least 18. A null context, intent or data,
    // or a URI that is not a document, returns without any message; all later failures show the
    // invalid-file dialog.
    public static void openFileActivity(Activity context, Intent intent) {

        if (context == null) return;

        if (intent == null) {
            return;
        }

        if (intent != null) {

            Uri uri = intent.getData();

            if (uri == null) {
                return;
            }

            if (!DocumentsContract.isDocumentUri(context, uri)) {
                return;
            }

            // getExternalCacheDir returns null when shared storage is unavailable, so the internal
            // cache is the fallback.
            File cacheDir = context.getExternalCacheDir();
            if (cacheDir == null) {
                cacheDir = context.getCacheDir();
            }

            File outFile = new File(cacheDir, "test.apk");
            // An older copy must be deleted first; if deletion fails, the copy is skipped, bCopy
            // stays false and the invalid-file dialog follows.
            boolean deleteFile = true;
            if (outFile.exists()) {
                deleteFile = outFile.delete();
            }

            boolean bCopy = false;

            if (deleteFile) {
                bCopy = copyDocumentFile(context, uri, outFile);
            }

            // Only logging; the permission and MIME lookups here do not change the flow.
            MyDebug.Log_d("__onPostExecute__", "apk file downloaded = " + outFile.getAbsolutePath() + " -> canRead? = " + outFile.canRead() + " -> "
                    + (context.checkCallingOrSelfUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION) == PackageManager.PERMISSION_GRANTED
                    && !TextUtils.isEmpty(AppUtils.queryDocumentColumn(context, uri, "mime_type"))));

            boolean bShowDialog = true;

            PackageManager pm = context.getPackageManager();
            if (pm != null && bCopy) {
                PackageInfo packageInfo = null;
                try {
                    // Parse errors are caught so a broken archive ends as a null packageInfo,
                    // which keeps bShowDialog true.
                    packageInfo = pm.getPackageArchiveInfo(outFile.getAbsolutePath(), 0);
                } catch (Exception e) {
                    MyDebug.printStackTrace(e);
                }
                if (packageInfo != null) {
                    try {
                        int apkVersionCode = packageInfo.versionCode;
                        MyDebug.Log_d("__onPostExecute__", "packageInfo = " + packageInfo.packageName + " -> thisPackageName = " + context.getPackageName());
                        MyDebug.Log_d("__onPostExecute__", "versionCode = " + apkVersionCode + " -> apkVersionName = 18");

                        if (packageInfo.packageName.equalsIgnoreCase(context.getPackageName())) {
                            // 18 is the version code of this build
                            if (apkVersionCode >= 18) {
                                bShowDialog = false;
                            }
                        }
                    } catch (Exception e) {
                        MyDebug.printStackTrace(e);
                    }
                    if (!bShowDialog) {
                        // Started without a request code and without the checksum check, unlike
                        // the download path.
                        installNewApkFile(context, outFile, false);
                    }
                }
            }

            if (bShowDialog) {
                String title = context.getString(R.string.app_name);
                Utils.materialDisplayMessage(context, context.getString(R.string.download_invalid_file_error), title, false, false, true);
            }

        }
    }

    /** A reply that is no update XML ends the check as one that finds no APK file. */
    private static void showBadXml() {
        // Relies on the stored appContext, so it only works after downloadAppInfoXml has run.
        if (checkUpdateOnly) {
            UpdateAppUtils.setLastCheckUpdateStatus(appContext, UpdateAppUtils.UPDATE_CHECKED_DONE_NOTAVAILABLE);
        } else {
            DisplayMessage(appContext, appContext.getString(R.string.no_apk_file_found));
        }
    }

    // Public entry to DisplayMessage, used by the tasks and the checksum step.
    public static void showMessage(Activity context, String strmessage) {
        DisplayMessage(context, strmessage);
    }

    // Plain-text dialog titled with the app name, or app_info_sm when that is empty. The positive
    // button only closes it; the neutral button opens the manual APK picker, so every error
    // message also offers the manual route. A null context shows nothing.
    private static void DisplayMessage(Activity context, String strmessage) {

        if (context != null) {
            String title = context.getString(R.string.app_name);
            if (title.isEmpty()) {
                title = context.getString(R.string.app_info_sm);
            }

            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
            builder.setTitle(title);
            builder.setCancelable(true);
            builder.setMessage(strmessage);
            builder.setPositiveButton(android.R.string.yes, UpdateAppClass::onMessageOkClicked);
            builder.setNeutralButton(R.string.ok, UpdateAppClass::onManualOpenClicked);
            AppUtils.adjustDialogLayout(context, builder.show());

        }

    }

    // Update offer dialog: Yes starts the download, No only closes it, and the neutral button
    // opens the manual APK picker.
    private static void DisplayHtmlMessage(Activity context, Spanned strmessage) {

        if (context != null) {
            String title = context.getString(R.string.app_name);
            if (title.isEmpty()) {
                title = context.getString(R.string.app_info_sm);
            }

            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
            builder.setTitle(title);
            builder.setCancelable(true);
            builder.setMessage(strmessage);
            builder.setPositiveButton(android.R.string.yes, UpdateAppClass::confirmDownload);
            builder.setNegativeButton(android.R.string.no, UpdateAppClass::onHtmlMessageCancelClicked);
            builder.setNeutralButton(R.string.ok, UpdateAppClass::onManualOpenHtmlClicked);
            AppUtils.adjustDialogLayout(context, builder.show());

        }

    }

    // Reads the children of the first <appinfo> element into the static apk* fields, validates
    // them and ends in a status or a dialog. Element names match case-insensitively and unknown
    // elements are ignored. The what's-new element is matched against the whats_new_title string
    // resource, so its expected name follows the device language.
    private static void parseByDOM(String strXML) throws IOException, ParserConfigurationException, SAXException {

        if (appContext == null) {
            return;
        }

        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        // Do not process DTDs or external entities of the downloaded XML
        try {
            // Refusing any DOCTYPE makes parse throw SAXException for such documents, which ends
            // in showBadXml. When the parser lacks that feature, entity expansion is switched off
            // instead.
            documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            documentBuilderFactory.setExpandEntityReferences(false);
        }
        DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
        Document document = documentBuilder.parse(new InputSource(new StringReader(strXML)));

        // Normalize the document
        document.getDocumentElement().normalize();

        // Get the root element
        Node rootNode = document.getElementsByTagName("appinfo").item(0);

        apkCheckSum = "";

        // Only direct children are scanned; whitespace between elements appears as #text nodes,
        // which match no branch.
        for (int j = 0; j < rootNode.getChildNodes().getLength(); j++) {

            Node childNode = rootNode.getChildNodes().item(j);

            if (childNode.getNodeName().equalsIgnoreCase("versionname")) {
                // trim() strips the whitespace that getTextContent keeps; a non-numeric value
                // throws NumberFormatException, which the caller turns into showBadXml.
                apkVersionName = Integer.parseInt(childNode.getTextContent().trim());
            } else if (childNode.getNodeName().equalsIgnoreCase("versionstring")) {
                apkVersionString = childNode.getTextContent();
            } else if (childNode.getNodeName().equalsIgnoreCase("filename")) {
                apkFileName = childNode.getTextContent().trim();
            } else if (childNode.getNodeName().equalsIgnoreCase("filesize")) {
                // All non-digits are removed before parsing, so "1,234,567 bytes" becomes 1234567;
                // text without digits becomes "" and parseLong throws.
                apkFileSize = Long.parseLong(childNode.getTextContent().replaceAll("[^0-9]", ""));
            } else if (childNode.getNodeName().equalsIgnoreCase("checksum")) {
                apkCheckSum = childNode.getTextContent().trim();
            } else if (childNode.getNodeName().equalsIgnoreCase("minsdkversion")) {
                apkMinsdkversion = Integer.parseInt(childNode.getTextContent().trim());
            } else if (childNode.getNodeName().equalsIgnoreCase(appContext.getString(R.string.whats_new_title))) {
                apkWhatsNew = childNode.getTextContent();
            } else if (childNode.getNodeName().equalsIgnoreCase("filedate")) {
                // Date is in dd/MM/yyyy HH:mm format
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                Date date = null;
                try {
                    date = sdf.parse(childNode.getTextContent());
                    MyDebug.Log_d("___apkdate___", date + " -> source = " + childNode.getTextContent());
                } catch (Exception e) {
                    MyDebug.Log_d("___apkdateException___", e.toString());
                }
                if (date != null) {
                    // Re-rendered for the device locale with a medium date and a short time.
                    apkChangedDate = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(date);
                    MyDebug.Log_d("___apkChangedDate___", apkChangedDate);
                } else {
                    apkChangedDate = childNode.getTextContent();
                }
            }

        }

        MyDebug.Log_d("__APK__FOUND", apkVersionName + " - " + apkVersionString + " - " + apkFileName + " -  - " + apkChangedDate + " - " + apkFileSize + " - " + apkWhatsNew);

        // filesize and checksum are optional here; the other six values must be present. Since the
        // numeric and string fields are not reset, an element missing now still passes if an
        // earlier parse set it.
        if (apkVersionName <= 0 || apkVersionString.isEmpty() || apkFileName.isEmpty()
                || apkWhatsNew.isEmpty() || apkMinsdkversion <= 0 || apkChangedDate.isEmpty()) {
            if (checkUpdateOnly) {
                UpdateAppUtils.setLastCheckUpdateStatus(appContext, UpdateAppUtils.UPDATE_CHECKED_DONE_NOTAVAILABLE);
            } else {
                DisplayMessage(appContext, appContext.getString(R.string.no_apk_file_found));
            }
        } else {
            if (checkUpdateOnly) {
                // In check-only mode the next scheduled check is set only when the XML passed
                // validation.
                UpdateAppUtils.setUpdateNextSchedule(appContext);
            }
            // 18 is the version code of this build
            if (apkVersionName > 18) {
                // Example: minsdkversion 26 on a device with SDK_INT 24 takes the else branch,
                // which names the required and the installed Android versions.
                if (Build.VERSION.SDK_INT >= apkMinsdkversion) {
                    if (checkUpdateOnly) {
                        // set status to 'A new version is available' (2)
                        UpdateAppUtils.setLastCheckUpdateStatus(appContext, UpdateAppUtils.UPDATE_CHECKED_DONE_AVAILABLE);
                        // set the available versionCode
                        UpdateAppUtils.setLastCheckUpdateVersionCode(appContext, apkVersionName);
                    } else {
                        // The offer is built as HTML and converted by HtmlUtils.toSpanned;
                        // apkWhatsNew is appended unchanged, so any markup in it is rendered too.
                        String strTxtMessage = appContext.getString(R.string.apk_new_version_question) + "<br><br>"
                                + "<b>" + appContext.getString(R.string.apk_available_version) + "</b> " + apkVersionString + "<br>"
                                + "<b>" + appContext.getString(R.string.apk_size) + "</b> " + formatSizeString(apkFileSize) + "<br>"
                                + "<b>" + appContext.getString(R.string.apk_changed_date) + "</b> " + apkChangedDate;

                        if (MyDebug.getCurrentDebugState()) {
                            strTxtMessage += "<br>" + "<b>_URL :</b> " + myBaseURL + "<br>" + "<b>_File :</b> " + apkFileName;
                        }

                        strTxtMessage += "<br><br>" + apkWhatsNew;

                        DisplayHtmlMessage(appContext, HtmlUtils.toSpanned(strTxtMessage));
                    }
                } else {
                    if (checkUpdateOnly) {
                        UpdateAppUtils.setLastCheckUpdateStatus(appContext, UpdateAppUtils.UPDATE_CHECKED_DONE_NOTAVAILABLE);
                    } else {
                        String requiredAndroidVersionShort, requiredAndroidVersionLong;
                        String deviceAndroidVersionShort, deviceAndroidVersionLong;

                        requiredAndroidVersionShort = Utils.getAndroidOSName(apkMinsdkversion, false, true);
                        requiredAndroidVersionLong = Utils.getAndroidOSName(apkMinsdkversion, true, true);
                        deviceAndroidVersionShort = Utils.getAndroidOSName(Build.VERSION.SDK_INT, false, false);
                        deviceAndroidVersionLong = Utils.getAndroidOSName(Build.VERSION.SDK_INT, true, false);

                        // The detailed message needs all four names; if Utils.getAndroidOSName
                        // returns an empty string for either level, the simple message is used.
                        if (!requiredAndroidVersionShort.isEmpty() && !requiredAndroidVersionLong.isEmpty() && !deviceAndroidVersionShort.isEmpty() && !deviceAndroidVersionLong.isEmpty()) {
                            DisplayMessage(appContext, appContext.getString(R.string.needed_android_version_error, requiredAndroidVersionLong, requiredAndroidVersionShort, deviceAndroidVersionLong, deviceAndroidVersionShort));
                        } else {
                            DisplayMessage(appContext, appContext.getString(R.string.needed_android_version_error_simple));
                        }
                    }
                }
            } else {
                // Reached when the server's version is 18 or lower, that is, no newer build
                // exists.
                if (checkUpdateOnly) {
                    UpdateAppUtils.setLastCheckUpdateStatus(appContext, UpdateAppUtils.UPDATE_CHECKED_DONE_NOTAVAILABLE);
                } else {
                    DisplayMessage(appContext, appContext.getString(R.string.no_apk_file_found));
                }
            }
        }

    }

    // Divides by 1024 until the value drops below 1024 or the units run out. Example: 1536 gives
    // 1.5 with index 1, so "1.50 KB"; 5242880 gives "5.00 MB"; 512 stays "512.00 bytes".
    private static String formatSizeString(double size) {
        String[] units = new String[]{"bytes", "KB", "MB", "GB", "TB", "PB", "EB", "ZB", "YB"};
        int i = 0;
        while (i < units.length && size >= 1024) {
            size = size / 1024;
            i++;
        }
        MyDebug.Log_d("___formatSizeString___", "2 -> " + size);

        // %.2f follows the default locale, so the decimal separator may be a comma.
        return String.format("%.2f", size) + " " + units[i];
    }

    private static void downloadApkfile(String strurl) {
        UpdateAppClass.DownloadAppFile downloadAppFile = new UpdateAppClass.DownloadAppFile();
        downloadAppFile.execute(strurl);
    }

    // Downloads the APK with a cancellable progress dialog, writing it into the download folder
    // under the XML file name with an .apk extension. Success requires the byte count to match the
    // content length whenever the server sent one.
    @SuppressWarnings("UnusedReturnValue")
    public static class DownloadAppFile extends AsyncTask<String, Integer, Boolean> {

        String URLresponse;
        String strurl = "";
        int httpResult = -1;
        /**
         * Set to this task in onPreExecute, so both cancel routes act on the running download;
         * cancel(true) also interrupts the background thread.
         */
        private AsyncTask<String, Integer, Boolean> updateTask = null;

        /**
         * Static relay used by the dialog's cancel listener, which runs when the user dismisses
         * the dialog with back or an outside touch.
         */
        public static void onCancelProgress(final DownloadAppFile at, DialogInterface dialog) {
            at.cancelProgressAction(dialog);
        }

        private void cancelProgressAction(DialogInterface dialog) {
            if (updateTask != null) {
                updateTask.cancel(true);
            }
        }

        @SuppressWarnings("UnusedParameters")
        private void cancelButtonAction(DialogInterface dialog, int which) {
            updateTask.cancel(true);
        }

        /**
         * Static relay for the positive dialog button, which cancels the task even though its
         * label is the urlNotAccessible string.
         */
        public static void onCancelButton(final DownloadAppFile at, DialogInterface dialog, int which) {
            at.cancelButtonAction(dialog, which);
        }

        @Override
        public void onCancelled() {
            if (getProgressAdd() != null) {
                getProgressAdd().dismiss();
            }
            super.onCancelled();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            updateTask = this;
            try {

                if (getAppContext_() != null) {
                    setProgressAdd(new ProgressDialog(getAppContext_(), 0));
                    getProgressAdd().setMax(100);
                    getProgressAdd().setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    getProgressAdd().setCancelable(true);
                    getProgressAdd().setProgress(0);
                    getProgressAdd().setProgressNumberFormat("[0 Byte]");
                    getProgressAdd().setTitle(R.string.download_file_title);
                    getProgressAdd().setOnCancelListener(dialog -> onCancelProgress(DownloadAppFile.this, dialog));
                    getProgressAdd().setButton(DialogInterface.BUTTON_POSITIVE, getAppContext_().getString(R.string.urlNotAccessible), (dialog, which) -> onCancelButton(DownloadAppFile.this, dialog, which));
                    getProgressAdd().show();
                }

            } catch (Exception e) {
                MyDebug.Log_d("___DownloadAppFile___", e.toString());
            }

        }

        @Override
        public Boolean doInBackground(String... strings) {
            Boolean bResult = false;
            strurl = strings[0];
            MyDebug.Log_d("__SendPacket__APK__URL__", strurl);
            File outputFolder = null;
            if (getAppContext_() != null) {
                // A null folder aborts before any network access, and onPostExecute then reports a
                // failed download.
                outputFolder = resolveDownloadFolder(getAppContext_());
                MyDebug.Log_d("", String.valueOf(outputFolder));
            }
            if (outputFolder == null) {
                return false;
            }
            // Clears the folder's top-level entries first, so only the new APK remains there; on
            // API 24 and above this folder is the app's cache directory.
            deleteCachedFiles(outputFolder);
            if (getProgressAdd() != null) {
                getProgressAdd().setProgress(0);
                getProgressAdd().show();
            }
            try {
                URL url = new URL(strurl);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                if (MyDebug.getCurrentDebugState()) {
                    int timeoutConnection = 1000;
                    urlConnection.setConnectTimeout(timeoutConnection);
                } else {
                    int timeoutConnection = 1000;
                    urlConnection.setConnectTimeout(timeoutConnection);
                }

                httpResult = urlConnection.getResponseCode();
                if (httpResult != HttpURLConnection.HTTP_OK) {
                    URLresponse = urlConnection.getResponseMessage();
                    MyDebug.Log_d("NOT FOUND", URLresponse + " - " + httpResult);
                } else {

                    try {

                        urlConnection.connect();
                        //this will be useful so that you can show a typical 0-100% progress bar
                        setOrigFileSize(urlConnection.getContentLength());
                        MyDebug.Log_d("__apk origFileSize__", String.valueOf(getOrigFileSize()));

                        // Example: "app-2.1.zip" becomes "app-2.1.apk". A name without a dot gives
                        // index -1, substring throws, and the catch below turns that into a failed
                        // download.
                        int periodIdx = getApkFileName().lastIndexOf('.');
                        String newfilename = getApkFileName().substring(0, periodIdx) + ".apk";
                        setApkFileName(newfilename);

                        MyDebug.Log_d("__apk newfilename__", newfilename);

                        //download the file
                        File outputFile = new File(outputFolder.getPath(), newfilename);

                        InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                        OutputStream out = new FileOutputStream(outputFile);

                        byte[] buffer;
                        // 16 bytes are read at a time
                        if (MyDebug.getCurrentDebugState()) {
                            buffer = new byte[NUM_BYTES_READ_FROM_STREAM];
                        } else {
                            buffer = new byte[NUM_BYTES_READ_FROM_STREAM];
                        }

                        int readBytes;
                        long totalReadBytes = 0L;

                        NumberFormat progressFormat = new DecimalFormat("###,###,###");

                        // Cancellation is checked once per chunk; returning null ends the task,
                        // and onCancelled runs instead of onPostExecute.
                        while ((readBytes = in.read(buffer)) != -1) {

                            if (isCancelled()) {
                                // download cancelled
                                in.close();
                                out.close();
                                return null;
                            }

                            totalReadBytes += readBytes;
                            String progString = progressFormat.format(totalReadBytes);
                            getProgressAdd().setProgressNumberFormat("[" + progString + " Byte]");

                            if (getOrigFileSize() > 0) {
                                // Multiplying before dividing keeps the value integral: 512 of
                                // 2048 bytes gives 51200 / 2048 = 25.
                                int perCent = (int) ((totalReadBytes * 100) / getOrigFileSize());
                                // publishing the progress....
                                publishProgress(perCent);
                            }
                            out.write(buffer, 0, readBytes);

                        }
                        out.flush();
                        out.close();
                        in.close(); // close the streams

                        MyDebug.Log_d("__apk transferred bytes__", String.valueOf(totalReadBytes));
                        // -1: the server sent no content length, and the stream was read to its end
                        if (getOrigFileSize() < 0 || totalReadBytes == getOrigFileSize()) {
                            // A short read leaves bResult false, which onPostExecute reports as an
                            // unknown download error because httpResult is 200.
                            bResult = true;
                        }

                    } catch (Exception e) {
                        // Any failure while writing or reading lands here, and the stream is not
                        // checked further.
                        URLresponse = e.toString();
                        MyDebug.Log_d_tr("__RuntimeException__", URLresponse, e);
                    } finally {
                        urlConnection.disconnect();
                    }

                }
            } catch (MalformedURLException e) {
                MyDebug.Log_e("", e.getMessage());
            } catch (IOException e) {
                URLresponse = e.getMessage();
                MyDebug.Log_d("IOException", URLresponse);
            }
            return bResult;
        }

        @Override
        public void onPostExecute(Boolean bResult) {
            super.onPostExecute(bResult);

            // Without a stored activity, nothing is shown and the progress dialog is left open.
            if (getAppContext_() == null) {
                return;
            }

            if (getProgressAdd() != null) {
                getProgressAdd().dismiss();
            }

            if (bResult) {
                // Rebuilds the path from the renamed apkFileName, matching the file written in
                // doInBackground.
                File outputFolder = resolveDownloadFolder(getAppContext_());
                File outFile = null;
                if (outputFolder != null) {
                    outFile = new File(outputFolder.getPath(), getApkFileName());
                }
                MyDebug.Log_d("__onPostExecute__", "apk file downloaded = " + outFile);

                boolean bShowDialog = true;

                PackageManager pm = getAppContext_().getPackageManager();
                if (pm != null && outFile != null) {
                    PackageInfo packageInfo = pm.getPackageArchiveInfo(outFile.getAbsolutePath(), 0);
                    if (packageInfo != null) {
                        try {

                            int apkVersionCode = packageInfo.versionCode;
                            MyDebug.Log_d("__onPostExecute__", "packageInfo = " + packageInfo.packageName + " -> thisPackageName = " + getAppContext_().getPackageName());
                            MyDebug.Log_d("__onPostExecute__", "apkVersionCode = " + apkVersionCode + " -> webVersionCode = " + getApkVersionName() + " -> thisappVersionCode = 18");

                            // In release builds the archive must carry this app's package name, a
                            // version code equal to the XML versionname, and at least 18.
                            if (!MyDebug.getCurrentDebugState()) {
                                if (packageInfo.packageName.equalsIgnoreCase(getAppContext_().getPackageName())) {
                                    if (apkVersionCode == getApkVersionName()) {
                                        // 18 is the version code of this build
                                        if (apkVersionCode >= 18) {
                                            bShowDialog = false;
                                        }
                                    }
                                }
                            } else { // always accepted when debugging
                                bShowDialog = false;
                            }

                        } catch (Exception e) {
                            MyDebug.printStackTrace(e);
                        }
                        if (!bShowDialog) {
                            // Installation only happens after verifyApkChecksum agrees with the
                            // XML checksum or file size.
                            verifyApkChecksum();
                        }
                    }
                }

                if (bShowDialog) {
                    showMessage(getAppContext_(), getAppContext_().getString(R.string.apk_file_error));
                }

            } else {
                if (!Utils.checkNetworkConnection(getAppContext_())) {
                    showMessage(getAppContext_(), getAppContext_().getString(R.string.no_internet_connection));
                } else {
                    // A 404 gets its own message; every other failure with a working network,
                    // including a size mismatch, gets the generic one.
                    if (httpResult == HttpURLConnection.HTTP_NOT_FOUND) {
                        showMessage(getAppContext_(), getAppContext_().getString(R.string.no_apk_file_download_error));
                    } else {
                        showMessage(getAppContext_(), getAppContext_().getString(R.string.apk_file_unknown_download_error));
                    }
                }
            }

        }

        @Override
        public void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            // Receives the percentage published in doInBackground; with no content length nothing
            // is published and the bar stays at 0.
            if (getProgressAdd() != null) {
                getProgressAdd().setProgress(values[0]);
            }
        }

    }

    // Deletes each direct entry of the folder; a non-empty subdirectory cannot be removed by
    // File.delete and is only logged. A path that is not a directory is left alone.
    private static void deleteAllFilesfromCache(File folder) {
        if (folder.isDirectory()) { // just to check if it is a directory
            String[] children = folder.list();
            if (children != null) {
                for (String child : children) {
                    try {
                        if (!new File(folder, child).delete()) {
                            MyDebug.Log_d("__CANNOT_DELETE_FILE__", folder + " - " + child);
                        }
                    } catch (Exception e) {
                        MyDebug.Log_e("", e.getMessage());
                    }
                }
            }
        }
    }

    // Public entry used by DownloadAppFile.onPostExecute after the archive check passes.
    public static void verifyApkChecksum() {
        doApkFileCheckSum();
    }

    // Verifies the downloaded APK before installing. With a checksum in the XML it computes a
    // SHA-1 of the file; otherwise, or when hashing fails, it compares the HTTP content length
    // with the XML file size. A match starts the installer with a request code, and a mismatch
    // shows check_apk_file_error.
    private static void doApkFileCheckSum() {
        if (appContext == null) return;

        File folder = getDownloadFolder(appContext);

        File outFile = null;
        if (folder != null) {
            outFile = new File(folder.getPath(), apkFileName);
        }

        if (folder == null) return;

        MessageDigest digest = null;
        String checksum = null;
        // Hashing is only attempted when the XML supplied a checksum; a null result falls through
        // to the size comparison below.
        if (!apkCheckSum.isEmpty()) {
            try {
                digest = MessageDigest.getInstance("SHA-1");
            } catch (NoSuchAlgorithmException e) {
                MyDebug.Log_e("", e.getMessage());
            }
            try {
                if (digest != null) {
                    checksum = getFileChecksum(digest, outFile);
                }
            } catch (IOException e) {
                MyDebug.Log_e("", e.getMessage());
            }
            MyDebug.Log_d("checksum", "checksum = " + checksum);
        }

        boolean resultCompare;

        if (checksum != null && !checksum.isEmpty()) {
            // Case is ignored because getFileChecksum returns uppercase hex while the XML value
            // may be lowercase.
            resultCompare = checksum.equalsIgnoreCase(apkCheckSum);
            MyDebug.Log_d("resultCompare", "checksum resultCompare = " + resultCompare);
            if (resultCompare) {
                installNewApkFile(appContext, outFile, true);
            } else {
                showMessage(appContext, appContext.getString(R.string.check_apk_file_error));
            }
        } else { // compare with the simple file size if we have no checksum
            MyDebug.Log_d("file_size", "file_size = " + origFileSize + " (xml filesize = " + apkFileSize + ")");
            // Example: content length 5242880 and an XML filesize of "5,242,880" match. A server
            // without a content length gives -1, which never equals a parsed size, so the error
            // dialog appears.
            resultCompare = origFileSize == apkFileSize;
            if (resultCompare) {
                installNewApkFile(appContext, outFile, true);
            } else {
                showMessage(appContext, appContext.getString(R.string.check_apk_file_error));
            }
        }

    }

    // Starts the package installer for outFile; a null file does nothing. Only
    // ActivityNotFoundException is caught, and it is just logged.
    private static void installNewApkFile(Activity context, File outFile, boolean bForResult) {
        if (outFile == null) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);

            Uri apkURI;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The authority must match a FileProvider declared as the package name plus
                // ".provider" whose paths cover this folder; otherwise getUriForFile throws
                // IllegalArgumentException.
                apkURI = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", outFile);
            } else {
                // Below API 24 a plain file URI is used, which is why getDownloadFolder uses
                // external storage on those versions.
                apkURI = Uri.fromFile(outFile);
            }
            MyDebug.Log_d("__installNewApkFile__", "Data = " + apkURI + " - File = " + outFile);

            intent.setDataAndType(apkURI, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            if (bForResult) {
                context.startActivityForResult(intent, PREMIUM_UPDATE_CONFIRM_CODE);
            } else {
                context.startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            MyDebug.Log_d_tr("__startActivity__", "Error in installing the apk file!", e);
        }
    }

    // Feeds the file to the digest in 1 KB chunks, then renders the hash as uppercase hex, two
    // characters per byte.
    private static String getFileChecksum(MessageDigest digest, File file) throws IOException {
        FileInputStream fileInputStream;
        fileInputStream = new FileInputStream(file);

        byte[] byteArray = new byte[1024];
        int bytesCount;

        while ((bytesCount = fileInputStream.read(byteArray)) != -1) {
            digest.update(byteArray, 0, bytesCount);
        }

        fileInputStream.close();

        byte[] bytes = digest.digest();

        // Convert the digest bytes to hexadecimal
        StringBuilder sb = new StringBuilder();
        for (byte aByte : bytes) {
            // Adding 0x100 forces three hex digits, and the leading '1' is cut off: byte 0x0A
            // gives 266, "10a", then "0a"; byte -1 gives 255 + 256 = 511, "1ff", then "ff".
            sb.append(Integer.toString((aByte & 0xff) + 0x100, 16).substring(1));
        }

        //return complete hash
        return sb.toString().toUpperCase();
    }

    public static boolean isCheckUpdateOnly() {
        return checkUpdateOnly;
    }

    public static Activity getAppContext_() {
        return appContext;
    }

    // Holds -1 when the server sent no content length.
    public static long getOrigFileSize() {
        return origFileSize;
    }

    public static void setOrigFileSize(long filesize) {
        origFileSize = filesize;
    }

    public static int getApkVersionName() {
        return apkVersionName;
    }

    public static String getApkFileName() {
        return apkFileName;
    }

    public static void setApkFileName(String filename) {
        apkFileName = filename;
    }

    public static ProgressDialog getProgressAdd() {
        return progressadd;
    }

    public static void setProgressAdd(ProgressDialog progressDialog) {
        progressadd = progressDialog;
    }

    // Public entry used by DownloadAppInfoXml.onPostExecute; it propagates parser exceptions to
    // that caller.
    public static void parseAppInfoXml(String stringXml) throws IOException, ParserConfigurationException, SAXException {
        parseByDOM(stringXml);
    }

    public static File resolveDownloadFolder(Activity context) {
        return getDownloadFolder(context);
    }

    // Picks the internal cache on API 24 and above, otherwise the app's external Downloads folder,
    // with the internal cache as a fallback when external storage is unavailable.
    private static File getDownloadFolder(Context context) {
        File dir;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            dir = context.getCacheDir();
        } else {
            dir = context.getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            MyDebug.Log_d("__DOWNLOAD_DIR__", String.valueOf(dir));
            if (dir == null) {
                dir = context.getCacheDir();
            }
        }
        return dir;
    }

    public static void deleteCachedFiles(File folder) {
        deleteAllFilesfromCache(folder);

    }

    // Public method-reference targets for the dialog buttons; each one forwards to its private
    // action.
    public static void confirmDownload(DialogInterface dialog, int which) {
        confirmDownloadAction(dialog, which);

    }

    public static void onManualOpenHtmlClicked(DialogInterface dialog, int which) {
        manualOpenHtmlAction(dialog, which);

    }

    public static void onManualOpenClicked(DialogInterface dialog, int which) {
        manualOpenAction(dialog, which);

    }

    public static void onHtmlMessageCancelClicked(DialogInterface dialog, int which) {
        htmlMessageCancelAction(dialog, which);
    }

    public static void onMessageOkClicked(DialogInterface dialog, int which) {
        messageOkAction(dialog, which);
    }

}

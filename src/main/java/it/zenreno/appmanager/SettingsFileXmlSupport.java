package it.zenreno.appmanager;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Xml;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * Static helpers that export settings to an XML document and import them from one, chosen through
 * the system file picker. All state is static and is set by registerActivityLaunchersListeners.
 */
final class SettingsFileXmlSupport {
    private static final String PREF_APP_RELNUM = "appreleasenumber";
    private static final String PREF_PREFIX_KEY = "appsettingsheader";
    private static String XMLSTANDARDTAG = "";
    private static FragmentActivity mainFragmentActivity = null;

    //ActivityResultLauncher launchers
    static ActivityResultLauncher<Intent> launchOpenFileActivity;
    static ActivityResultLauncher<Intent> launchSaveFileActivity;

    /**
     * Throwing also blocks instantiation through reflection.
     */
    private SettingsFileXmlSupport() {
        //Utility class
        throw new RuntimeException("Utility Class");
    }

    /**
     * Get XML Boolean value from a Document by indexTag
     * @param doc XML Document
     * @param indexTag Index Tag to retrieve specific value
     * @param defValue Default Value to return in case something is going wrong and no data can be retrieved
     * @return return true if retrieved value is "true"
     */
    public static boolean getXMLbool(Document doc, String indexTag, boolean defValue) {
        ArrayList<String> tmpStrArray = new ArrayList<>();

        if (doc != null) {
            // Underscores are dropped exactly as the write helpers drop them, so "flag_a_b" reads
            // element "flagab". Two keys that differ only by underscores therefore share one
            // element name.
            String standardTag = indexTag.replace("_", "");
            doc.getDocumentElement().normalize();
            // The search covers the whole document regardless of nesting. Zero matches, several
            // matches (including two keys colliding after underscore removal) or an empty text all
            // yield defValue.
            NodeList nodeListStr = doc.getElementsByTagName(standardTag);

            for (int i = 0; i < nodeListStr.getLength(); i++) {
                tmpStrArray.add(nodeListStr.item(i).getTextContent());
            }
        }

        if ((tmpStrArray.size() == 1) && (!tmpStrArray.get(0).isEmpty())) {
            // Any non-empty text other than "true", in any letter case, returns false rather than
            // defValue; "yes" gives false.
            return (tmpStrArray.get(0).equalsIgnoreCase("true"));
        } else
            return defValue;
    }

    /**
     * Get XML Integer value from a Document by indexTag
     * @param doc XML Document
     * @param indexTag Index Tag to retrieve specific value
     * @param defValue Default Value to return in case something is going wrong and no data can be retrieved
     * @return return Integer value found
     */
    public static int getXMLint(Document doc, String indexTag, int defValue) {
        ArrayList<String> tmpStrArray = new ArrayList<>();

        if (doc != null) {
            String standardTag = indexTag.replace("_", "");
            doc.getDocumentElement().normalize();
            NodeList nodeListStr = doc.getElementsByTagName(standardTag);

            for (int i = 0; i < nodeListStr.getLength(); i++) {
                tmpStrArray.add(nodeListStr.item(i).getTextContent());
            }
        }

        if ((tmpStrArray.size() == 1) && (!tmpStrArray.get(0).isEmpty())) {
            // Non-numeric text such as "abc" gives defValue, as AppUtils.getXmlInt does, so one
            // bad number does not stop the rest of the import.
            try {
                return Integer.parseInt(tmpStrArray.get(0));
            } catch (NumberFormatException e) {
                return defValue;
            }
        } else
            return defValue;
    }

    /**
     * Get XML String value from a Document by indexTag
     * @param doc XML Document
     * @param indexTag Index Tag to retrieve specific value
     * @param defValue Default Value to return in case something is going wrong and no data can be retrieved
     * @return return the String value if exactly one element is found and it is not empty, defValue otherwise
     */
    public static String getXMLstring(Document doc, String indexTag, String defValue) {
        ArrayList<String> tmpStrArray = new ArrayList<>();

        if (doc != null) {
            String standardTag = indexTag.replace("_", "");
            doc.getDocumentElement().normalize();
            NodeList nodeListStr = doc.getElementsByTagName(standardTag);

            for (int i = 0; i < nodeListStr.getLength(); i++) {
                tmpStrArray.add(nodeListStr.item(i).getTextContent());
            }
        }

        if ((tmpStrArray.size() == 1) && (!tmpStrArray.get(0).isEmpty())) {
            return tmpStrArray.get(0);
        } else
            return defValue;
    }

    /**
     * Validate XML file checking begin of the file
     * @param strXMLcontent XML String content
     * @return true if it is XML file
     * @throws IOException IOException
     * @throws XmlPullParserException XmlPullParserException
     */
    private static boolean isValidXMLFile(String strXMLcontent) throws IOException, XmlPullParserException {
        // Only the first few pull events are read: root start tag, text, header start tag, header
        // text and header end tag. The rest of the file is not checked here, so a file can pass
        // and still fail DOM parsing later.
        boolean retValue = false;
        XmlPullParserFactory factoryInst = XmlPullParserFactory.newInstance();
        factoryInst.setNamespaceAware(true);
        XmlPullParser xmlpp = factoryInst.newPullParser();
        xmlpp.setInput(new StringReader(strXMLcontent));
        int eventType = xmlpp.getEventType();
        String standardTag = "";
        String indexTag = "";
        String indexTagValue = "";
        int bufferSize = 0;

        if (eventType == XmlPullParser.START_DOCUMENT) {
            MyDebug.println("Start document");
            eventType = xmlpp.next();

            if (eventType == XmlPullParser.START_TAG) {
                //firstTag found
                MyDebug.println("Start tag");
                standardTag = xmlpp.getName();
                MyDebug.println(standardTag);
                eventType = xmlpp.next();
                MyDebug.println(String.valueOf(eventType));

                // The text node between the root and the header is required. The writer's
                // indent-output supplies it as a newline plus indentation, so a compact file with
                // the header right after the root start tag stops here and is rejected.
                if (eventType == XmlPullParser.TEXT) {
                    MyDebug.println("Text tag");
                    eventType = xmlpp.next();

                    if (eventType == XmlPullParser.START_TAG) {
                        //headerTag found
                        MyDebug.println("Start tag");
                        indexTag = xmlpp.getName();
                        MyDebug.println(indexTag);
                        eventType = xmlpp.next();

                        if (eventType == XmlPullParser.TEXT) {
                            //headerTag data
                            MyDebug.println("Text tag");
                            indexTagValue = xmlpp.getText();
                            MyDebug.println(indexTagValue);
                            eventType = xmlpp.next();

                            if (eventType == XmlPullParser.END_TAG) {
                                MyDebug.println("End tag");
                                // The root must equal XMLSTANDARDTAG, which embeds the package
                                // name, so files exported under a different package name are
                                // refused. The header key has no underscores, so the replace
                                // leaves it unchanged and it matches the name writeXMLstring
                                // wrote.
                                if ((standardTag.compareTo(XMLSTANDARDTAG) == 0) &&
                                    (indexTag.compareTo(PREF_PREFIX_KEY.replace("_",""))==0)) {
                                    //Get buffer length
                                    bufferSize = indexTagValue.length();
                                    MyDebug.println(String.valueOf(bufferSize));

                                    if (bufferSize > 0) {
                                        //Valid XML File
                                        MyDebug.println("__It is a valid XML file__");
                                        retValue = true;
                                    }
                                }

                                if (MyDebug.getCurrentDebugState())
                                    MyDebug.Log_d("__indexTag__","indexTag = " + indexTagValue +
                                            " -> standardTag = " + standardTag + " -> retValue = " + retValue);
                            }
                        }
                    }
                }
            }
        }

        return retValue;
    }

    /**
     * Open file dialog to select the XML file
     */
    public static void openFile() {
        Intent intentFile;

        try {
            // Without a registered launcher the call does nothing. If launching throws, for
            // example when no app handles the intent, the not-supported toast is shown.
            if (launchOpenFileActivity != null) {
                intentFile = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intentFile.addCategory(Intent.CATEGORY_OPENABLE);
                intentFile.setType("text/xml");
                launchOpenFileActivity.launch(intentFile);
            }
        } catch (Exception e) {
            if (e.getMessage() != null)
                MyDebug.Log_e("___RUNTIME_EXCEPTION___", e.getMessage());
            if (mainFragmentActivity != null)
                Toast.makeText(mainFragmentActivity, mainFragmentActivity.getString(R.string.app_mgr_err_not_supported_device), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Entry point method to open the settings XML file
     * @param uri URI to the file
     */
    public static void openFileActivity(Uri uri) {
        String strXMLcontent = null;

        try {
            // A null uri leaves strXMLcontent null, which leads to the not-supported toast.
            if (uri != null) {
                strXMLcontent = readFileContent(uri);
            }

            try {
                // The not-supported toast appears when content is null, validation returns false,
                // or validating or applying the settings throws.
                if ((strXMLcontent != null) && (isValidXMLFile(strXMLcontent))) {
                    //Open settings
                    parseXMLstring(strXMLcontent);
                } else {
                    Toast.makeText(mainFragmentActivity, mainFragmentActivity.getString(R.string.app_mgr_import_not_supported), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                //Import failed
                if (mainFragmentActivity != null)
                    Toast.makeText(mainFragmentActivity, mainFragmentActivity.getString(R.string.app_mgr_import_not_supported), Toast.LENGTH_LONG).show();
            }

        } catch (IOException e) {
            //File could not be read
            if (mainFragmentActivity != null)
                Toast.makeText(mainFragmentActivity, mainFragmentActivity.getString(R.string.app_mgr_import_not_supported), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Parse XMLFile starting from the XMLfile content
     * @param strXMLcontent string XML content file
     */
    private static void parseXMLstring(String strXMLcontent) {
        // The text is encoded back to UTF-8 bytes because readFileContent has already decoded the
        // file into a String.
        ByteArrayInputStream is = new ByteArrayInputStream(strXMLcontent.getBytes(StandardCharsets.UTF_8));
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder dBuilder;
        Document doc = null;

        // If the parser does not support this feature, the exception is ignored and parsing still
        // goes ahead.
        try {
            //Reject DOCTYPE declarations so no external entities are resolved
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            //Feature not supported by this parser
        }

        try {
            dBuilder = dbf.newDocumentBuilder();

            try {
                doc = dBuilder.parse(is);
            } catch (IOException | SAXException e) {
                MyDebug.printStackTrace(e);
            }

        } catch (ParserConfigurationException e) {
            MyDebug.printStackTrace(e);
        }

        // A parse failure leaves doc null, so the current settings are left untouched.
        if ((mainFragmentActivity != null) && (doc != null)) {
            //Parse the XML file using DOM
            SettingsUtils.settingsReadFromXmlFile(mainFragmentActivity, doc);
        }
    }

    /**
     * Open XML file and return its content
     * @param uri URI to the file
     * @return XML file content
     * @throws IOException IOException
     */
    private static String readFileContent(Uri uri) throws IOException {
        String currentLine;
        InputStream inputStream;
        BufferedReader reader = null;
        StringBuilder retResult = new StringBuilder();

        // With no registered activity or no stream, an empty string is returned rather than null.
        if (mainFragmentActivity != null)
            inputStream = mainFragmentActivity.getContentResolver().openInputStream(uri);
        else
            inputStream = null;

        if (inputStream != null)
            reader = new BufferedReader(new InputStreamReader(inputStream));

        //Read file content
        if (reader != null) {
            // readLine drops line terminators and each line gets "\n", so CRLF files become LF and
            // non-empty content always ends with a newline.
            while ((currentLine = reader.readLine()) != null) {
                retResult.append(currentLine).append("\n");
            }
        }

        if (inputStream != null)
            inputStream.close();

        return retResult.toString();
    }

    /**
     * Register preferences listener defined on the mainFragment
     * @param mainActivity Main Activity
     * @param frg Preference Fragment
     * @param e Listener for the import and export buttons
     */
    public static void registerActivityLaunchersListeners(FragmentActivity mainActivity, PreferenceFragmentCompat frg, Preference.OnPreferenceClickListener e) {
        // The activity and XMLSTANDARDTAG are held statically and used by both import and export,
        // so this must run before either. A null activity clears the stored activity but keeps the
        // previous root tag.
        mainFragmentActivity = mainActivity;
        if (mainActivity != null)
            XMLSTANDARDTAG = mainActivity.getPackageName() + "_XMLFormatSettingsFile";

        if ((frg != null) && (e != null)) {
            // Buttons not present in frg are skipped; both buttons receive the same e.
            Preference button_importsettings = frg.findPreference("button_importsettings");

            if (button_importsettings != null)
                button_importsettings.setOnPreferenceClickListener(e);

            Preference button_exportsettings = frg.findPreference("button_exportsettings");

            if (button_exportsettings != null)
                button_exportsettings.setOnPreferenceClickListener(e);
        }
    }

    /**
     * Save XML file dialog
     */
    public static void saveFile() {
        Intent intentFile;

        try {
            if (launchSaveFileActivity != null) {
                // The suggested name is "appmgr_settings_" plus a 15-character stamp in the
                // header's pattern plus ".xml". The user can change it in the picker.
                String strFilename = "appmgr_settings_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()) + ".xml";
                intentFile = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                intentFile.addCategory(Intent.CATEGORY_OPENABLE);
                intentFile.setType("text/xml");
                intentFile.putExtra(Intent.EXTRA_TITLE, strFilename);
                launchSaveFileActivity.launch(intentFile);
            }
        } catch (Exception e) {
            if (e.getMessage() != null)
                MyDebug.Log_e("___RUNTIME_EXCEPTION___", e.getMessage());
            if (mainFragmentActivity != null)
                Toast.makeText(mainFragmentActivity, mainFragmentActivity.getString(R.string.app_mgr_err_not_supported_device), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Entry point method to save the XML file
     * @param uri URI to write the file
     */
    public static void saveFileActivity(Uri uri) {
        if (uri != null) {
            writeFileContent(uri);
        }
    }

    /**
     * Write XML file
     * @param uri URI to write the file
     */
    private static void writeFileContent(Uri uri) {
        XmlSerializer serializer;
        ParcelFileDescriptor pfd;
        FileOutputStream fileOutputStream;

        try {
            if (mainFragmentActivity != null)
                pfd = mainFragmentActivity.getContentResolver().openFileDescriptor(uri, "w");
            else
                pfd = null;

            if (pfd != null) {
                fileOutputStream = new FileOutputStream(pfd.getFileDescriptor());
                serializer = Xml.newSerializer();
                serializer.setOutput(fileOutputStream, "UTF-8");
                serializer.startDocument(null, true);
                // Indentation must stay on. It produces the whitespace text node between the root
                // tag and the header that isValidXMLFile requires on import.
                serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
                //Settings Generic Tag
                serializer.startTag(null, XMLSTANDARDTAG);
                //HeaderTag
                writeXMLstring(serializer, PREF_PREFIX_KEY, new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()));
                // A failure here only skips the release element; the export continues.
                try {
                    //ApplicationRelease
                    PackageInfo pInfo = mainFragmentActivity.getPackageManager().getPackageInfo(mainFragmentActivity.getPackageName(), 0);
                    // versionName goes through String.valueOf, so a null version is written as the
                    // text "null".
                    writeXMLstring(serializer, PREF_APP_RELNUM, pInfo.versionName);
                } catch (Exception e) {
                    MyDebug.printStackTrace(e);
                }

                //Settings Content
                SettingsUtils.settingsWritetoXmlFile(mainFragmentActivity, serializer);
                //Write on output stream
                serializer.endTag(null, XMLSTANDARDTAG);
                serializer.endDocument();
                serializer.flush();
                fileOutputStream.close();
                pfd.close();

                Toast.makeText(mainFragmentActivity, mainFragmentActivity.getString(R.string.app_mgr_export_success), Toast.LENGTH_LONG).show();
                // Returning here skips the failure toast below. That toast covers a null activity,
                // a null descriptor and any IOException.
                return;
            }
        } catch (IOException e) {
            MyDebug.printStackTrace(e);
        }

        if (mainFragmentActivity != null)
            Toast.makeText(mainFragmentActivity, mainFragmentActivity.getString(R.string.app_mgr_export_failure), Toast.LENGTH_LONG).show();
    }

    /**
     * Write boolean value with XMLSerializer to the XML Object referenced
     * @param serializer XMLSerializer pointer to Object
     * @param indexTag Index Tag representing boolean value
     * @param value Boolean Value
     */
    public static void writeXMLbool(XmlSerializer serializer, String indexTag, boolean value) {
        try {
            // Each write helper catches its own IOException, so a failed element is logged and the
            // following elements are still written.
            String standardTag = indexTag.replace("_", "");
            serializer.startTag(null, standardTag);
            serializer.text(String.valueOf(value));
            serializer.endTag(null, standardTag);
        } catch (IOException e) {
            MyDebug.printStackTrace(e);
        }
    }

    /**
     * Write Integer value with XMLSerializer to the XML Object referenced
     * @param serializer XMLSerializer pointer to Object
     * @param indexTag Index Tag representing Integer value
     * @param value Integer Value
     */
    public static void writeXMLint(XmlSerializer serializer, String indexTag, int value) {
        try {
            String standardTag = indexTag.replace("_", "");
            serializer.startTag(null, standardTag);
            serializer.text(String.valueOf(value));
            serializer.endTag(null, standardTag);
        } catch (IOException e) {
            MyDebug.printStackTrace(e);
        }
    }

    /**
     * Write String value with XMLSerializer to the XML Object referenced
     * @param serializer XMLSerializer pointer to Object
     * @param indexTag Index Tag representing String value
     * @param value String Value
     */
    public static void writeXMLstring(XmlSerializer serializer, String indexTag, String value) {
        try {
            String standardTag = indexTag.replace("_", "");
            serializer.startTag(null, standardTag);
            // String.valueOf turns a null value into the text "null".
            serializer.text(String.valueOf(value));
            serializer.endTag(null, standardTag);
        } catch (IOException e) {
            MyDebug.printStackTrace(e);
        }
    }
}

/*
 * Lists one directory's entries, folders first and then files, and tracks navigation inside one
 * chosen storage volume. All state is static, so the most recently constructed instance sets the
 * shared list, path label, context and adapter that every static method uses. The constructor
 * finds the storage roots and picks the starting volume. The list stays empty until
 * chooseDirectory or a navigation method runs. Navigation methods change m_dir and call
 * updateDirectory, which clears the list, rebuilds it through chooseDirectory and getAllDirData,
 * and notifies the adapter. getView renders each DirectoryDataModel as name, date, size or item
 * count, and a permission string.
 */
package it.zenreno.appmanager.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.os.EnvironmentCompat;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import it.zenreno.appmanager.MyDebug;
import it.zenreno.appmanager.R;
import it.zenreno.appmanager.Utils;
import it.zenreno.appmanager.model.DirectoryDataModel;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class DirectoryAdapter extends BaseAdapter {
    private final String startDirectory;
    /**
     * Appended to by getAllDirData and cleared only by updateDirectory.
     */
    private static ArrayList<DirectoryDataModel> listDirArray;
    private static TextView CurrentDirTextView;
    private static Context contextDir;
    private static BaseAdapter baseAdapter;

    // Path of the directory currently shown
    private static String m_dir = "";
    // SD card Directory
    private static String m_sdcardDirectory = "";
    /**
     * Storage roots with one trailing slash removed. indexStorageDirs selects the current root,
     * which back and start navigation treat as the top.
     */
    private static String[] storageDirectories;
    private static int indexStorageDirs = 0;
    /**
     * Takes the first canonical path chooseDirectory resolves. After that it is no longer empty,
     * so it keeps that value.
     */
    private static String defaultDir = "";

    /**
     * Overwrites the static state, so this instance becomes the adapter that updateDirectory
     * notifies. startDirectory is assigned before initInternalSDCard because that method reads it.
     */
    public DirectoryAdapter(Context contextdir, TextView currentdir, String startdir) {
        contextDir = contextdir;
        CurrentDirTextView = currentdir;
        listDirArray = new ArrayList<>();
        startDirectory = startdir;
        baseAdapter = this;
        initInternalSDCard(contextdir);
    }

    /**
     * Copies a File's flags, name, time and length into a new model appended to the shared list.
     * For a folder the count is its direct children, and it stays 0 when listFiles returns null,
     * for example for an unreadable folder.
     */
    private static void AddItemToList(File file) {
        boolean canexecute = file.canExecute();
        boolean canread = file.canRead();
        boolean canwrite = file.canWrite();
        boolean isdir = file.isDirectory();
        boolean isfile = file.isFile();
        boolean ishide = file.isHidden();
        String filename = file.getName();
        long filemodify = file.lastModified();
        long filesize = file.length();
        long foldfilecount = 0;
        if (isdir) {
            File[] fileitems = file.listFiles();
            MyDebug.Log_d("AddItemToList_after", "fileitems = " + Arrays.toString(fileitems));
            if (fileitems != null)
                foldfilecount = fileitems.length;
        }
        listDirArray.add(new DirectoryDataModel(canexecute, canread, canwrite, isdir, isfile, ishide, filename, filemodify, filesize, foldfilecount));
    }

    /**
     * Compares lower-cased names, so "b.txt" sorts after "Apple" because "apple" comes first.
     */
    public static int compareByName(File o1, File o2) {
        String filename1 = o1.getName();
        String filename2 = o2.getName();
        return filename1.toLowerCase().compareTo(filename2.toLowerCase());
    }

    /**
     * Resolves dir to a directory and loads it. An empty or missing path falls back to
     * m_sdcardDirectory, and a file path becomes its parent, so "/sdcard/x.apk" turns into the
     * canonical form of "/sdcard". If canonicalization throws, it returns without touching m_dir
     * or the list. Entries are appended, so callers that reload must clear listDirArray first.
     */
    public static void chooseDirectory(String dir) {
        if (dir.isEmpty()) {
            dir = m_sdcardDirectory;
        } else {
            File file = new File(dir);
            if (!file.exists()) {
                dir = m_sdcardDirectory;
            } else if (file.isFile()) {
                dir = file.getParent();
            }
        }
        // dir is null only when a file path has no parent. Then m_dir becomes null and nothing is
        // loaded, and the navigation methods skip work while m_dir is null.
        if (dir != null)
            try {
                dir = new File(dir).getCanonicalPath();
            } catch (IOException ignored) {
                return;
            }
        if (defaultDir.isEmpty()) {
            if (dir != null) {
                defaultDir = dir;
            }
        }
        m_dir = dir;
        if (dir != null) {
            getAllDirData(dir);
        }
    }

    private boolean createSubDir(String newDir) {
        File file = new File(newDir);
        if (!file.exists()) {
            return file.mkdir();
        }
        return false;
    }

    /**
     * Sets the path label, then fills the list. The return counts entries added of both kinds. It
     * is 0 when the path is not an existing directory. An exception is logged and ends the pass,
     * keeping the entries already added.
     */
    private static int getAllDirData(String dir) {
        int foldercount = 0;
        String dir1 = storageDirectories[indexStorageDirs];
        MyDebug.Log_d("___getAllDirData dir1___", dir + " -> " + dir1);
        // Inside the current root the label is relative to it: root "/storage/emulated/0" with dir
        // "/storage/emulated/0/Download" shows "Download", and the root itself shows an empty
        // label.
        if (dir.startsWith(dir1)) {
            // show the path relative to the selected storage
            String relativeDir = dir.substring(dir1.length());
            MyDebug.Log_d("___getAllDirData dir2___", dir + " -> " + relativeDir);
            if (relativeDir.startsWith("/")) {
                relativeDir = relativeDir.substring(1);
            }
            CurrentDirTextView.setText(relativeDir);
        } else {
            CurrentDirTextView.setText(dir);
        }
        try {
            // java.io.File drops the redundant trailing separators, so this names dir itself.
            File dirFile = new File(dir + "//");
            MyDebug.Log_d("getAllDirData_dir", dir);
            MyDebug.Log_d("getAllDirData_dirFile", dirFile.getName());
            // if directory exist
            if (!dirFile.exists() || !dirFile.isDirectory()) {
                MyDebug.Log_d("getAllDirData_notexist", "not exist or is a file");
                return foldercount;
            }

            int index = 0;
            MyDebug.Log_d("getAllDirData_preloop", "index = " + index);

            // get all file in that directory in listfiles object
            File[] listFiles = dirFile.listFiles();
            MyDebug.Log_d("getAllDirData_listFiles", "before sort = " + Arrays.toString(listFiles));
            if (listFiles != null) Arrays.sort(listFiles, DirectoryAdapter::compareByName);
            MyDebug.Log_d("getAllDirData_listFiles", "after sort = " + Arrays.toString(listFiles));
            if (listFiles != null) {
                // Both passes walk the same sorted array, giving folders then files, each group in
                // name order.
                for (int i = 0; i < listFiles.length; i++) {
                    File file = listFiles[i];
                    if (file.isDirectory()) {
                        AddItemToList(file);
                        foldercount++;
                    }
                }
            }
            if (listFiles != null) {
                for (int i = 0; i < listFiles.length; i++) {
                    File file = listFiles[i];
                    if (file.isFile()) {
                        AddItemToList(file);
                        foldercount++;
                    }
                }
            }
        } catch (Exception e) {
            MyDebug.Log_d("getAllDirData_catch", e.toString());
        }
        return foldercount;
    }

    /**
     * Jumps to the current storage root unless already there.
     */
    public void dostartButtonClickExecute() {
        String startDir = DirectoryAdapter.storageDirectories[DirectoryAdapter.indexStorageDirs];
        if (DirectoryAdapter.m_dir != null) {
            if (!DirectoryAdapter.m_dir.equals(startDir)) {
                DirectoryAdapter.m_dir = startDir;
                updateDirectory();
            }
        }
    }

    public void doRefreshButtonClickExecute() {
        updateDirectory();
    }

    /**
     * Asks for a folder name and creates it inside m_dir. On success it opens the new folder,
     * otherwise it shows a toast. The name is used as typed, so an empty name targets m_dir
     * itself, which already exists and fails.
     */
    public void doAddFolderButtonClickExecute(final Activity activity) {
        if (activity == null) return;
        final EditText edittext = new EditText(activity);
        MaterialAlertDialogBuilder alert = new MaterialAlertDialogBuilder(
                activity);
        String title = activity.getString(R.string.DirectoryAddFolderDialogString);
        alert.setTitle(title);
        alert.setView(edittext);
        alert.setPositiveButton(activity.getString(R.string.DirectoryAddFolderDialogOk), (dialog, whichButton) -> {
            String newdir = edittext.getText().toString();
            // createSubDir returns false both for an existing path and for a failed mkdir, so both
            // cases get the same toast.
            if (createSubDir(m_dir + "/" + newdir)) {
                m_dir = m_dir + "/" + newdir;
                updateDirectory();
            } else {
                Toast.makeText(activity,
                        activity.getString(R.string.DirectoryAddFolderDialogFoldernotcreated, newdir), Toast.LENGTH_SHORT).show();
            }
        });
        alert.setNegativeButton(activity.getString(R.string.DirectoryAddFolderDialogCancel), null);
        alert.show();
    }

    private String getSizefromlong(long size, Context context) {
        return Formatter.formatFileSize(context, size);
    }

    /**
     * Formats epoch milliseconds as short date and time in the default locale. File.lastModified
     * gives 0 for an unknown time, which shows the epoch.
     */
    public static String getTimefromlong(long time) {
        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(time));
    }

    /**
     * The single reload path. Clearing comes first because chooseDirectory only appends.
     * chooseDirectory may rewrite m_dir to its canonical form. A failure while notifying is only
     * logged.
     */
    private static void updateDirectory() {
        if (listDirArray != null) {
            listDirArray.clear();
        }
        if (m_dir != null) {
            chooseDirectory(m_dir);
        }
        try {
            if (baseAdapter != null)
                baseAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            if (MyDebug.getCurrentDebugState()) MyDebug.printStackTrace(e);
        }
    }

    /**
     * Moves to the parent directory, for example from ".../Download/Apk" to ".../Download".
     */
    public void doBackButtonClickExecute() {
        String storageRoot = storageDirectories[indexStorageDirs];
        if (m_dir != null) {
            // stops at the storage root and at the file system root, which has no parent
            if (!m_dir.equals(storageRoot) && new File(m_dir).getParent() != null) {
                m_dir = new File(m_dir).getParent();
                updateDirectory();
            }
        }
    }

    /**
     * Appends the clicked entry's name to m_dir and reloads. A file entry is not filtered out:
     * chooseDirectory maps the file path back to its parent, so the view stays where it was.
     * position must be in range or getItem throws.
     */
    public void doExecuteClick(int position) {
        DirectoryDataModel items = (DirectoryDataModel) getItem(position);
        m_dir = m_dir + "/" + items.getFileName();
        updateDirectory();
    }

    /**
     * Strips one trailing slash from each root so prefix checks and relative labels line up, for
     * example "/storage/emulated/0/" becomes "/storage/emulated/0". It then picks the first root
     * that startDirectory begins with and whose state is mounted or read-only. startDirectory must
     * be non-null.
     */
    private void initInternalSDCard(Context contextDir) {
        String[] listStorageDirs = Utils.getStorageDirectories(contextDir);
        String dirName = "/";
        int dirLen = dirName.length();
        for (int ind = 0; ind < listStorageDirs.length; ind++) {
            String str = listStorageDirs[ind];
            if (str.endsWith(dirName)) {
                listStorageDirs[ind] = str.substring(0, str.length() - dirLen);
            }
        }
        storageDirectories = listStorageDirs;
        MyDebug.Log_d("____strings____", Arrays.toString(listStorageDirs));
        for (int i = 0; i < storageDirectories.length; i++) {
            String str = storageDirectories[i];
            MyDebug.Log_d("___initInternalSDCard___", "starts with " + i + " -> " + startDirectory + " -> " + str);
            if (startDirectory.startsWith(str)) {
                MyDebug.Log_d("___initInternalSDCard(OK)___", "starts with " + i + " -> " + startDirectory + " -> " + str);
                File internalSD = new File(storageDirectories[i]);
                String SD_state = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? EnvironmentCompat.getStorageState(internalSD) : Environment.getStorageState(internalSD);
                boolean goodSDcard = isSdReadable(SD_state);
                MyDebug.Log_d("____SD_state____", SD_state + " -> " + goodSDcard);
                if (goodSDcard) {
                    indexStorageDirs = i;
                    m_sdcardDirectory = storageDirectories[i];
                    return;
                }
            }
        }

        // Reached when no matching root was readable. indexStorageDirs keeps its prior value, and
        // only m_sdcardDirectory falls back to the primary external storage path.
        String SD_state = Environment.getExternalStorageState();

        if (isSdReadable(SD_state)) {
            m_sdcardDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
            MyDebug.Log_d("___initSDcard___", m_sdcardDirectory);
            try {
                m_sdcardDirectory = new File(m_sdcardDirectory).getCanonicalPath();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * True for the mounted and mounted read-only states. Any other state, including null, gives
     * false.
     */
    private static boolean isSdReadable(String SD_state) {
        boolean mExternalStorageAvailable = false;
        try {
            MyDebug.Log_d("____isSdReadable state____", SD_state);

            if (Environment.MEDIA_MOUNTED.equals(SD_state)) {
                // We can read and write the media
                mExternalStorageAvailable = true;
                MyDebug.Log_d("____isSdReadable____", "External storage card is writable+readable.");
            } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(SD_state)) {
                // We can only read the media
                mExternalStorageAvailable = true;
                MyDebug.Log_d("____isSdReadable____", "External storage card is readable only.");
            } else {
                // Something else is wrong. It may be one of many other states, but all we need
                // to know is we can neither read nor write
                mExternalStorageAvailable = false;
            }
        } catch (Exception e) {
            return mExternalStorageAvailable;
        }
        return mExternalStorageAvailable;
    }

    /**
     * Switches to another root only if it is readable, jumping to its top and reloading. An
     * unreadable root leaves the index, path and list unchanged. index must lie within
     * storageDirectories or the array access throws.
     */
    public static void setIndexStorageDirs(int index) {
        File internalSD = new File(storageDirectories[index]);
        String SD_state = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? EnvironmentCompat.getStorageState(internalSD) : Environment.getStorageState(internalSD);
        boolean goodSDcard = isSdReadable(SD_state);
        MyDebug.Log_d("____SD_state____", SD_state + " -> " + goodSDcard);
        if (goodSDcard) {
            indexStorageDirs = index;
            m_sdcardDirectory = DirectoryAdapter.storageDirectories[index];
            m_dir = m_sdcardDirectory;
            updateDirectory();
        }
    }

    public int getIndexStorageDirs() {
        return indexStorageDirs;
    }

    @Override
    public int getCount() {
        return listDirArray.size();
    }

    @Override
    public Object getItem(int position) {
        return listDirArray.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public String getCurrentDirectory() {
        return m_dir;
    }

    /**
     * Builds the same joined path as doExecuteClick, but without navigating.
     */
    public String getSelectedFullName(int position) {
        DirectoryDataModel items = (DirectoryDataModel) getItem(position);
        return m_dir + "/" + items.getFileName();
    }

    /**
     * Returns the shared static array itself, so changes to it affect later navigation.
     */
    public String[] getStorageDirectories() {
        return storageDirectories;
    }

    /**
     * Reuses a recycled row when one is given. Every field is set on each call except the size
     * text: an entry that is neither file nor folder keeps the recycled row's old text.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.directory_single_item, parent, false);
        }
        DirectoryDataModel item = listDirArray.get(position);
        TextView fileName = view.findViewById(R.id.dd_text_file_name);
        fileName.setText(item.getFileName());

        TextView filetime = view.findViewById(R.id.dd_text_file_modify);
        filetime.setText(getTimefromlong(item.getModified()));

        TextView fileSize = view.findViewById(R.id.dd_text_file_size);

        if (item.getFile()) fileSize.setText(getSizefromlong(item.getFileSize(), contextDir));
        else if (item.getDir()) fileSize.setText(item.getFolderItems() + " items");

        TextView permission = view.findViewById(R.id.dd_text_permission);
        ImageView imgView = view.findViewById(R.id.image_view);
        if (item.getDir() && !item.getFile()) {
            imgView.setImageResource(R.drawable.ic_folder_document);
        } else {
            // Resource 0 clears an icon left on a recycled row.
            imgView.setImageResource(0);
        }
        // Missing permissions are dropped rather than shown as "-". A readable, writable folder
        // shows "-drw", and a file that is only readable shows "-r".
        String permissiontext = (item.getDir()) ? "-d" : "-";
        permissiontext = item.getRead() ? permissiontext + "r" : permissiontext + "";
        permissiontext = item.getWrite() ? permissiontext + "w" : permissiontext + "";
        permissiontext = item.getExecute() ? permissiontext + "x" : permissiontext + "";
        permission.setText(permissiontext);

        return view;
    }

}

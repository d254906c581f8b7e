/*
 * Lists the contents of a directory for a file picker and moves through the file system as the
 * user taps rows and buttons. The current directory, storage roots, row list, label and adapter
 * are all static, so every instance shares them and the newest constructor call replaces them. The
 * constructor picks the storage root that holds the start directory. Each navigation action
 * changes m_dir and calls updateDirectory, which clears the rows, lets chooseDirectory resolve the
 * path, lets getAllDirData rescan it, and then tells the list view to redraw. getView turns each
 * DirectoryDataModel row into a name, date, size or child count, and a short permission string.
 */
package it.zenreno.appmanager;

import android.annotation.SuppressLint;
import android.content.Context;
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

import it.zenreno.appmanager.model.DirectoryDataModel;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import androidx.core.os.EnvironmentCompat;

/**
 * Backs a list view with rows for one directory, while static helpers hold the navigation state
 * that the button handlers change.
 */
class DirectoryAdapter extends BaseAdapter {

    /**
     * Rows for the current directory; getAllDirData only appends to it, so it must be cleared
     * before each rescan.
     */
    private static ArrayList<DirectoryDataModel> listDirArray;
    
    /**
     * Used to format file sizes; each new instance replaces it.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context contextDir;
    
    /**
     * Current directory; chooseDirectory sets it to a canonical path, while item clicks and new
     * folders append "/name" to it first.
     */
    private static String m_dir = "" ;
    
    /**
     * Set from the first canonical directory chosen, and only while it is still empty.
     */
    private static String defaultDir = "";
    
    // sdcard directory
    private static String m_sdcardDirectory = "";
    
    /**
     * Read only by initInternalSDCard to decide which storage root to select.
     */
    private final String startDirectory;
    
    /**
     * Label showing the current path, relative to the selected storage root when it lies inside
     * it.
     */
    @SuppressLint("StaticFieldLeak")
    private static TextView CurrentDirTextView;
    
    /**
     * Storage root paths with any trailing slash removed, so prefix checks and equality checks
     * against m_dir line up.
     */
    private static String[] storageDirectories;
    
    /**
     * The newest instance, which the static updateDirectory notifies after a rescan.
     */
    private static BaseAdapter baseAdapter;
    
    /**
     * Index into storageDirectories of the selected root; it stays at its previous value if no
     * root holding the start directory is mounted.
     */
    private static int indexStorageDirs = 0;
    
    public DirectoryAdapter(Context context, TextView currentDirTextView, String startDirectory) {
        super();
        
        DirectoryAdapter.contextDir = context;

        DirectoryAdapter.CurrentDirTextView = currentDirTextView;
        // A new list replaces the shared one, dropping rows left by an earlier instance.
        listDirArray = new ArrayList<>();
        this.startDirectory = startDirectory;

        // baseAdapter and startDirectory are set before initInternalSDCard, which reads
        // startDirectory.
        baseAdapter = this;
        this.initInternalSDCard(context);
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

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Recycled row views are reused as they are, so every field below is set again for each
        // position.
        if (view == null) {
            LayoutInflater mLayoutInflater = LayoutInflater.from(parent.getContext());
            view = mLayoutInflater.inflate(R.layout.directory_single_item, parent, false);
        }
        
        DirectoryDataModel directoryDataModel = listDirArray.get(position);

        TextView textView = view.findViewById(R.id.tv_string_data_1_2);
        textView.setText(directoryDataModel.getFileName());

        textView = view.findViewById(R.id.tv_string_data_2_2);
        textView.setText(getTimefromlong(directoryDataModel.getModified()));

        textView = view.findViewById(R.id.tv_string_data_3_2);
        // Files show a formatted byte size and directories show how many direct children they
        // have.
        if (directoryDataModel.getFile()) {
            textView.setText(getSizefromlong(directoryDataModel.getFileSize(), contextDir));
        } else if (directoryDataModel.getDir()) {
            textView.setText(directoryDataModel.getFolderItems() + " items");
        }

        textView = view.findViewById(R.id.tv_string_data_4_2);

        ImageView img_type = view.findViewById(R.id.imageView);
        if (directoryDataModel.getDir() && !directoryDataModel.getFile()) {
            img_type.setImageResource(R.drawable.ic_folder_document);
        } else {
            // Clears any folder icon left on a recycled view.
            img_type.setImageResource(0);
        }

        // Flags that are missing are left out rather than shown as dashes: a readable, writable
        // directory gives "-drw", and a read-only file gives "-r".
        String permissions = directoryDataModel.getDir() ? "-d" : "-";
        permissions = directoryDataModel.getRead() ? permissions + "r" : permissions;
        permissions = directoryDataModel.getWrite() ? permissions + "w" : permissions;
        permissions = directoryDataModel.getExecute() ? permissions + "x" : permissions;
        
        textView.setText(permissions);

        return view;
    }


    /**
     * choose fragment directory to display
     * @param Directory_var directory
     */
    public static void chooseDirectory(String Directory_var) {
        
        String newDir = Directory_var;
        
        
        // if dir exists, go to it.
        File m_dirFile = new File(Directory_var);
        // An empty or nonexistent path falls back to the storage root, and an existing file is
        // replaced by its parent, so "/x/a.txt" lists "/x".
        if (!Directory_var.isEmpty() && m_dirFile.exists()) {
            // If file, can't go to it. Select dir it's contained in
            if (m_dirFile.isFile()){
                newDir = m_dirFile.getParent();
            }
        } 
        else {
            // Else, go to external directory
            newDir = m_sdcardDirectory;
        }
        
        
        // Get canonical version of initial directory.
        if (newDir != null) {
            try {
                // Resolves "..", "." and symbolic links, so the equality checks in the root and up
                // buttons compare like with like; on failure the method returns and leaves m_dir
                // as it was.
                newDir = new File(newDir).getCanonicalPath();
            } catch (IOException e) {
                return;
            }
        }

        // update default
        if (defaultDir.isEmpty() && newDir != null) {
            defaultDir = newDir;
        }

        // if dir exists, go to it.
        m_dir = newDir;
        // newDir can be null when the chosen file has no parent.
        if (m_dir != null) {
            getAllDirData(m_dir);
        }
    }

    /*==============================================================================================
                                         Create Sub Dir
    //==============================================================================================*/
    private boolean createSubDir(String newDir) {
        // Returns false if the path already exists; mkdir creates a single level and fails when
        // the parent is missing.
        File newDirFile = new File(newDir);
        if (!(newDirFile.exists()))
            return newDirFile.mkdir();
        return false;
    }
    
    /*==============================================================================================
                                         Get all curr Dir data
    //==============================================================================================*/
    private static int getAllDirData(String data) {
        // With root "/storage/emulated/0" and data "/storage/emulated/0/Download", the label reads
        // "Download"; at the root itself it is empty, and outside the root it shows the full path.
        String temp = storageDirectories[indexStorageDirs];
        MyDebug.Log_d("___getAllDirData dir1___", data + " -> " + temp);
        if (data.startsWith(temp)){
            temp = data.substring(temp.length());
            MyDebug.Log_d("___getAllDirData dir2___", data + " -> " + temp);
            if (temp.startsWith("/"))
                temp = temp.substring(1);
            CurrentDirTextView.setText(temp);
        }
        else
            CurrentDirTextView.setText(data);
        int dir_count = 0;
        File m_File;
        
        int file_count = 0;
        File[] fileitems = {};
        
        try {
            m_File = new File(data + "//");
            MyDebug.Log_d("getAllDirData_dir",data);
            MyDebug.Log_d("getAllDirData_dirFile",m_File.getName());
            // A missing path or a plain file adds no rows and returns 0.
            if (m_File.exists() && m_File.isDirectory()) {
                MyDebug.Log_d("getAllDirData_preloop","index = "+file_count);
                // listFiles gives null when the directory cannot be read, which the null checks
                // below turn into an empty listing.
                fileitems = m_File.listFiles();
                MyDebug.Log_d("getAllDirData_listFiles","before sort = " + Arrays.toString(fileitems));
                if (fileitems != null){
                    // Sorting by name, ignoring case, before the two passes keeps both the
                    // directories and the files in alphabetical order.
                    Arrays.sort(fileitems, DirectoryAdapter::compareFilesByName);
                }
                MyDebug.Log_d("getAllDirData_listFiles","after sort = " + Arrays.toString(fileitems));
                // directories first, then files
                if (fileitems != null){
                    // The first pass adds directories and the second adds files, so all folders
                    // come before all files; entries that are neither are skipped.
                    for (File fileitem : fileitems) {
                        if (fileitem.isDirectory()) {
                            AddItemToList(fileitem);
                            dir_count++;
                        }
                    }
                }
                if (fileitems != null){
                    for (File fileitem : fileitems) {
                        if (fileitem.isFile()) {
                            AddItemToList(fileitem);
                            // The count covers files as well as directories; chooseDirectory
                            // discards it.
                            dir_count++;
                        }
                    }
                }
            } else {
                MyDebug.Log_d("getAllDirData_notexist", "not exist or is a file");
                return 0;
            }
        } catch (Exception e) {
            // Exceptions are logged and swallowed, leaving whatever rows were added before the
            // failure.
            MyDebug.Log_d("getAllDirData_catch",e.toString());
        }
        return dir_count;
    }

    private String getSizefromlong(long mysize, Context contextDir) {
        // Formats bytes as a short size string with units, following the context's locale.
        return Formatter.formatFileSize(contextDir, mysize);
    }

    private String getTimefromlong(long mytimestamp) {
        // Short date and short time in the default locale, from milliseconds since the epoch.
        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(mytimestamp));
    }

    private void initInternalSDCard(Context context) {
        // Trailing slashes are removed once here, so "/storage/emulated/0/" becomes
        // "/storage/emulated/0".
        storageDirectories = Utils.getStorageDirectories(context);
        for (int i = 0; i < storageDirectories.length; i++) {
            String _tmp = storageDirectories[i];
            if (_tmp.endsWith("/")){
                _tmp = _tmp.substring(0, _tmp.length() - 1);
                storageDirectories[i] = _tmp;
            }
        }
        MyDebug.Log_d("____strings____",Arrays.toString(storageDirectories));
        // The first root that is a string prefix of startDirectory and is mounted, readable or
        // read-only, becomes the selected root.
        for (int i = 0; i < storageDirectories.length; i++) {
            String temp = storageDirectories[i];
            MyDebug.Log_d("___initInternalSDCard___", "starts with " + i + " -> " + startDirectory + " -> " + temp);
            if(startDirectory.startsWith(temp)){
                MyDebug.Log_d("___initInternalSDCard(OK)___", "starts with " + i + " -> " + startDirectory + " -> " + temp);
                File m_sdcard = new File(storageDirectories[i]);
                String _sd_condition = EnvironmentCompat.getStorageState(m_sdcard);
                boolean _isSdReadable = isSdReadable(_sd_condition);
                MyDebug.Log_d("____SD_state____",_sd_condition + " -> " + _isSdReadable);
                if (_isSdReadable){
                    indexStorageDirs = i;
                    m_sdcardDirectory = storageDirectories[i];
                    return;
                }
            }
        }

        // Fallback when no such root is readable: primary external storage, made canonical when
        // possible; if that is not readable either, m_sdcardDirectory keeps its previous value.
        String sd_condition = Environment.getExternalStorageState();
        boolean _isSdReadable = isSdReadable(sd_condition);
        if (_isSdReadable) {
            m_sdcardDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
            MyDebug.Log_d("___initSDcard___", m_sdcardDirectory);
            // Get canonical version of sdcard top level directory.
            try {
                m_sdcardDirectory = new File(m_sdcardDirectory).getCanonicalPath();
            } catch (IOException e) {
                // Ignore
            }
        }
    }

    /**
     * @param sdcard_state sdcard state
     * @return true :read/writable false: not read/writable
     */
    private static boolean isSdReadable(String sdcard_state) {
        // Both mounted and read-only mounted count as readable; any other state, including null,
        // gives false, because equals is called on the constant.
        boolean mExternalStorageAvailable = false;
        try {
            MyDebug.Log_d("____isSdReadable state____",sdcard_state);
            if (Environment.MEDIA_MOUNTED.equals(sdcard_state)) {
                mExternalStorageAvailable = true;
                MyDebug.Log_d("____isSdReadable____","External storage card is writable+readable.");

            } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(sdcard_state)) {
                // Can only read the media
                mExternalStorageAvailable = true;
                MyDebug.Log_d("____isSdReadable____","External storage card is readable only.");

            } else {
                mExternalStorageAvailable = false;
            }
            return mExternalStorageAvailable;
        } catch (Exception e) {
            return mExternalStorageAvailable;
        }
    }

    /**
     * Compare two filenames, ignoring case
     * @param file1 f1
     * @param file2 f2
     * @return a negative integer, zero, or a positive integer as the first argument is less than, equal to, or greater than the second
     */
    public static int compareFilesByName(File file1, File file2) {
        final String filename1 = file1.getName();
        final String filename2 = file2.getName();
        
        // Case is folded with the default locale, so "A.txt" sorts before "b.txt".
        return filename1.toLowerCase().compareTo (filename2.toLowerCase());
        
    }
    
    /**
     * si must be a valid index into storageDirectories; an unreadable root leaves all state
     * unchanged, and a readable one jumps to its top level and rescans.
     */
    public static void setIndexStorageDirs(int si) {
        String temp;
        temp = EnvironmentCompat.getStorageState(new File(storageDirectories[si]));
        boolean _isSdReadable = isSdReadable(temp);
        MyDebug.Log_d("____SD_state____",temp + " -> " + _isSdReadable);
        if (_isSdReadable){
            indexStorageDirs = si;
            m_sdcardDirectory = storageDirectories[si];
            m_dir = m_sdcardDirectory;
            updateDirectory();
        }
    }
    
    private static void updateDirectory() {
        // Clearing comes first because getAllDirData appends to the rows instead of replacing
        // them.
        listDirArray.clear();
        
        if (m_dir != null)
            DirectoryAdapter.chooseDirectory(m_dir);
        
        // Notifies only the newest instance, because that is the one baseAdapter holds.
        baseAdapter.notifyDataSetChanged();
    }
    
    /*
     * insert a single item in the list
     */
    private static void AddItemToList(File fileitem_){
        // Every field is read from the file system once here, so a row shows the state at scan
        // time until the next refresh.
        long mycount = 0;
        boolean execute = fileitem_.canExecute();
        boolean read = fileitem_.canRead();
        boolean write = fileitem_.canWrite();
        boolean isDir = fileitem_.isDirectory();
        boolean isFile = fileitem_.isFile();
        boolean isHidden = fileitem_.isHidden();
        String FileName = fileitem_.getName();
        long LastMod = fileitem_.lastModified();
        long FileSize = fileitem_.length();

        File[] fileitems;
        if (isDir){
            // Counts only direct children; a directory that cannot be listed shows 0 items.
            fileitems = fileitem_.listFiles();
            MyDebug.Log_d("AddItemToList_after","fileitems = " + Arrays.toString(fileitems));
            if (fileitems != null)
                mycount = fileitems.length;
        } else {
           mycount = 0;
        }
        
        DirectoryDataModel directoryDataModel_temp = new DirectoryDataModel(execute,read,write,isDir,isFile,isHidden,FileName,LastMod,FileSize,mycount);
        listDirArray.add(directoryDataModel_temp);

    }

    /*==============================================================================================
                                         Add Folder Button
    //==============================================================================================*/
    public void doAddFolderButtonClickExecute(final Context context) {
        final EditText txtDirName = new EditText(context);
        MaterialAlertDialogBuilder newdirDialogBox = new MaterialAlertDialogBuilder(context);
        newdirDialogBox.setTitle(context.getString(R.string.DirectoryAddFolderDialogString));
        newdirDialogBox.setView(txtDirName);
        newdirDialogBox.setPositiveButton(context.getString(R.string.DirectoryAddFolderDialogOk), (dialogInterface, i) -> {
            // On success the view moves into the new folder, and on failure a toast shows the name
            // that was typed.
            if (createSubDir(m_dir + "/" + txtDirName.getText().toString()))
            {
                m_dir += "/" + txtDirName.getText().toString();
                updateDirectory();
            } else {
                Toast.makeText(context, context.getString(R.string.DirectoryAddFolderDialogFoldernotcreated, txtDirName.getText().toString()), Toast.LENGTH_SHORT).show();
            }
        });
        newdirDialogBox.setNegativeButton(context.getString(R.string.DirectoryAddFolderDialogCancel), null);
        newdirDialogBox.show();
    }

    /*==============================================================================================
                                         Refresh Button
    //==============================================================================================*/
    public void doRefreshButtonClickExecute() {
        
        updateDirectory();
        
    }
    
    /*==============================================================================================
                                         Root Button
    //==============================================================================================*/
    public void dostartButtonClickExecute() {
        // Rescans only when not already at the selected root's exact path.
        String temp = storageDirectories[indexStorageDirs];
        if (m_dir != null) {
                if ((!m_dir.equals(temp))){
                    m_dir = temp;
                    updateDirectory();
                }
        }
    }
    
    /*==============================================================================================
                                         Up Dir Button
    //==============================================================================================*/
    public void doBackButtonClickExecute() {
        String temp = storageDirectories[indexStorageDirs];
        if (m_dir != null) {
            // Going up stops at the selected storage root (an exact string comparison against the
            // root path) and at the file system root, which has no parent.
            if ((!m_dir.equals(temp)) && new File(m_dir).getParent() != null){
                m_dir = new File(m_dir).getParent();
                updateDirectory();
            }
        }
    }
    
    /*==============================================================================================
                                         directory items click
    //==============================================================================================*/
    public void doExecuteClick(int position) {
        // Tapping "Music" in "/storage/emulated/0" gives "/storage/emulated/0/Music"; tapping a
        // file gives a file path, which chooseDirectory turns back into its parent, so the same
        // directory is listed again.
        DirectoryDataModel item = (DirectoryDataModel) getItem(position);
        m_dir += "/" + item.getFileName();
        updateDirectory();
    }

    /*==============================================================================================
                                         directory select full name
    //==============================================================================================*/
    public String getSelectedFullName(int position) {
        // Builds the full path of a row without changing the current directory.
        DirectoryDataModel item = (DirectoryDataModel) getItem(position);
        return m_dir + "/" + item.getFileName();
    }

    public String getCurrentDirectory() {
        return m_dir;
    }
    public String[] getStorageDirectories() {
        // Returns the shared array itself, not a copy, so any change a caller makes to it is seen
        // by the adapter.
        return storageDirectories;
    }

    public int getIndexStorageDirs() {
        return indexStorageDirs;
    }

}

/*
 * Lets the user browse storage folders and returns a chosen file or directory to the caller
 * through setResult. The extras "startingdir" and "extraparam" set the first folder and the mode.
 * In mode 0 a tapped file is returned; in mode 1 the current directory is returned when its path
 * label is tapped. Listing and navigation go through a DirectoryAdapter kept in a static field,
 * driven by the toolbar buttons and by a spinner of storage roots. On Android M and later the list
 * is built again once storage permission is granted.
 */
package it.zenreno.appmanager;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import dialog.DialogHelper;

import it.zenreno.appmanager.adapter.DirectoryAdapter;
import it.zenreno.appmanager.model.DirectoryDataModel;

import java.util.ArrayList;

public class DirectoryActivity
	extends AppCompatActivity
	implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener
{
	/**
	 * Request code matched in onRequestPermissionsResult to rebuild the list after a grant.
	 */
	private static final int MY_PERMISSIONS_REQUEST_STORAGE = 255;

	/**
	 * 0 returns a tapped file and 1 returns the current directory. Only a positive "extraparam"
	 * overrides the default.
	 */
	private int managerMode = 0;

	/**
	 * Static and replaced on every InitDirectoryList call, which can run twice in one creation
	 * when a permission grant triggers a rebuild.
	 */
	private static DirectoryAdapter dirAdapter;

	/**
	 * Used as the context for the about dialog and the add-folder action.
	 */
	private static Activity directoryActivity;

	private Toolbar mainToolbar;

    private String startDirectory = "";

    /**
     * Read by onItemSelected, and false only while InitDirectoryList is filling the views.
     */
    private boolean flagUpdate = true;

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

        SettingsUtils.SetActivityTheme(this);

        setContentView(R.layout.activity_directory);
        Toolbar mToolbar = findViewById(R.id.toolbar_main);
        mainToolbar = mToolbar;
        if(mToolbar != null) {
            setSupportActionBar(mToolbar);
        }

        directoryActivity = DirectoryActivity.this;

        if(getSupportActionBar() != null){
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setSubtitle(null);
            getSupportActionBar().setTitle(
                                    getString(R.string.directory_picker_title)
                                    );
        }

        Bundle mBundle = getIntent().getExtras();
        if(mBundle != null){

            // Empty when the extra is missing, and passed to the adapter as the starting folder.
            startDirectory = mBundle.getString("startingdir", "");

            int _mode = mBundle.getInt("extraparam", 0);
            // Zero or negative values keep mode 0.
            if(_mode > 0){
                managerMode = _mode;
            }
        }

        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
            int readPermission = ActivityCompat.checkSelfPermission(this, Manifest.
                                                                        permission.
                                                                        READ_EXTERNAL_STORAGE);
            int writePermission = ActivityCompat.checkSelfPermission(this, Manifest.
                                                                        permission.
                                                                        WRITE_EXTERNAL_STORAGE);
            // Both permissions are requested if either is missing. The list is still built right
            // below, and built again if the grant arrives.
            if((readPermission != PackageManager.PERMISSION_GRANTED) || (writePermission != PackageManager.PERMISSION_GRANTED)){
                // Request permission
                ActivityCompat.requestPermissions(this,
                    new String[] {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                        },
                MY_PERMISSIONS_REQUEST_STORAGE);
            }
        }

        InitDirectoryList();
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);

		getMenuInflater().inflate(R.menu.menu_directory, menu);

        Utils.setMenuIconsColor(mainToolbar, menu, true);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId()) {
			case android.R.id.home:
				// Home/up behaves like the back key.
				onBackPressed();
				return true;
			case R.id.action_about:
				DialogHelper about = new DialogHelper();
                // The help text is shown under the picker title.
                about.show(directoryActivity,
                            getString(R.string.directory_picker_help),
                            getString(R.string.directory_picker_title));
				return true;
			}

		return super.onOptionsItemSelected(item);
	}
	
    private void InitDirectoryList(){

        flagUpdate = false;

        TextView txtCurrentDir = findViewById(R.id.txtCurrentDir);
        txtCurrentDir.setOnClickListener(this);

        // A fresh adapter on each call, given the path label together with the start folder.
        dirAdapter = new DirectoryAdapter(this, txtCurrentDir, startDirectory);
        // Called on the class with the same start folder the new adapter was built with.
        DirectoryAdapter.chooseDirectory(startDirectory);

        ListView mListView = findViewById(R.id.dirlist);
        mListView.setAdapter(dirAdapter);
        mListView.setOnItemClickListener(this);

        findViewById(R.id.btnSave).setOnClickListener(this);
        findViewById(R.id.btnRefresh).setOnClickListener(this);
        findViewById(R.id.btnHome).setOnClickListener(this);
        findViewById(R.id.btnBack).setOnClickListener(this);

        Spinner foldersSpinner = findViewById(R.id.spinner_folder);
        if(foldersSpinner != null){
            foldersSpinner.setOnItemSelectedListener(this);

            // Spinner Drop down elements
            ArrayList<String> folders = new ArrayList<String>();

            // Creating adapter for spinner
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                        android.R.layout.simple_spinner_item, folders);

            // Drop down layout style
            dataAdapter.setDropDownViewResource(
                                android.R.layout.simple_spinner_dropdown_item);

            // Add data to the list of folders
            String[] storageDirs = dirAdapter.getStorageDirectories();

            if(storageDirs != null){
                for(String folder:storageDirs){
                    // Add item to adapter, without the "/storage/" prefix
                    if (folder.startsWith("/storage/")) {
                        // substring(9) drops the nine characters of "/storage/", so
                        // "/storage/emulated/0" is listed as "emulated/0".
                        String title = folder.substring(9);
                        MyDebug.Log_d(
                                    "__str___",
                                    title + " -->> " + folder);
                        dataAdapter.add(title);
                    }
                    else {
                        dataAdapter.add(folder);
                    }
                }
            }

            // attaching data adapter to spinner
            foldersSpinner.setAdapter(dataAdapter);

            // Each storage entry is added once, in array order, so spinner positions line up with
            // the adapter's storage index.
            foldersSpinner.setSelection(dirAdapter.getIndexStorageDirs());
        }
        flagUpdate = true;
    }

	@Override
	public void onClick(View view)
	{
		int id = view.getId();
		switch (id) {
			case R.id.btnBack:
				dirAdapter.doBackButtonClickExecute();
				break;

			case R.id.btnSave:
				dirAdapter.doAddFolderButtonClickExecute(
											directoryActivity);
				break;

			case R.id.btnRefresh:
				dirAdapter.doRefreshButtonClickExecute();
				break;

			case R.id.btnHome:
				dirAdapter.dostartButtonClickExecute();
				break;

			case R.id.txtCurrentDir:
				// Only mode 1 returns a directory; in any other mode a tap on the label does
				// nothing.
				if(managerMode == 1){
					Intent i = new Intent();
					Bundle b = new Bundle();

					// The result carries the path under "selectedfilename" with "isselectedfile"
					// set to 1, the same pair used for a file pick.
					b.putString("selectedfilename",
									dirAdapter.getCurrentDirectory());

					b.putInt("isselectedfile", 1);

					i.putExtras(b);

					setResult(RESULT_OK, i);
					finish();
				}
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parentView, View view, int pos, long id)
	{
		int nId = parentView.getId();
		// Only the directory list is handled, and its items are cast to DirectoryDataModel.
		if (nId == R.id.dirlist) {

			MyDebug.Log_d(
                    "__onItemClick____",
                    parentView + " - " + view + " - " + pos + " - " + id
		    );

			DirectoryDataModel mDir = (DirectoryDataModel) dirAdapter.getItem(pos);

			// A directory opens inside the list. A file is returned only in mode 0 and is
			// otherwise ignored.
			if(mDir.getDir()){
				dirAdapter.doExecuteClick(pos);
			}
			else if(mDir.getFile() && managerMode == 0){
				Intent i = new Intent();
				Bundle b = new Bundle();

				b.putString("selectedfilename",
								dirAdapter.getSelectedFullName(pos));

				b.putInt("isselectedfile", 1);

				i.putExtras(b);

				setResult(RESULT_OK, i);
				finish();
			}
		}
	}

    @Override
    public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id)
	{
        if(flagUpdate){
            // On selecting a spinner item
            String item = (String) parent.getItemAtPosition(position);

            // Logging selected spinner item
            MyDebug.Log_d("Spinner item string", item);
            MyDebug.Log_d("Spinner item position", String.valueOf(position));
            MyDebug.Log_d("Spinner item id", String.valueOf(id));

            // Only a change of storage root reaches the adapter, and reselecting the current index
            // does nothing.
            if (position != dirAdapter.getIndexStorageDirs()) {
                DirectoryAdapter.setIndexStorageDirs(position);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
	{}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// the static fields let go of this instance unless a newer one has replaced them
		if (directoryActivity == this)
		{
			directoryActivity = null;
			dirAdapter = null;
		}
	}
	
	@Override
	public void onRequestPermissionsResult(
				int requestCode, String permissions[], int[] grantResults)
	{
		super.onRequestPermissionsResult(
							requestCode,
							permissions,
							grantResults
						);
		switch (requestCode) {
			case MY_PERMISSIONS_REQUEST_STORAGE: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					// A granted request rebuilds the list; a denial or an empty result leaves the
					// list built in onCreate.
					InitDirectoryList();

				}
				return;
			}
		}
	}

}

/*
 * Takes a package archive opened by content URI, reads its package name and label, and hands the
 * URI to the system installer as a sub-activity. The name and label are parsed before the
 * installer starts, so they are ready when the result arrives in onActivityResult. On success the
 * launch intent is looked up; depending on a preference, the code either shows a dialog offering
 * to run the app or finishes at once. Each success path and each dialog choice sends a broadcast
 * asking the main list to rebuild, then finishes this transparent activity.
 */
package it.zenreno.appmanager;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.List;

public class InstallPackageActivity extends AppCompatActivity
{
	/**
	 * Set only in onActivityResult after a successful install; runPackageAndRefresh starts it.
	 */
	Intent packageIntent = null;
	/**
	 * Filled by addPackageInfo; while null, the run dialog is never offered.
	 */
	ApplicationInfo packageApplicationInfo = null;
	/**
	 * Application label; the dialog leaves it out when null.
	 */
	String packageString = null;
	/**
	 * Request code matched in onActivityResult; results for any other code are ignored.
	 */
	static final int REQUEST_INSTALL = 21500;
	
	/**
	 * Fills the app info and label only when the archive yields a non-empty package name. On any
	 * failure they stay null, and onActivityResult then skips the run dialog.
	 */
	private void addPackageInfo (Uri packageUri, PackageManager packageManager)
	{
		if ((packageUri != null) && (packageManager != null))
		{
			try
			{
				// getPackageArchiveInfo takes a file path, not a URI, so the archive must first be
				// resolved to a path.
				String packagePath = getPath (this, packageUri);

				MyDebug.Log_d ("___addPackageInfo___", "pathString : " + packagePath);
				
				if (packagePath != null)
				{
					PackageInfo packageInfo = packageManager.getPackageArchiveInfo (packagePath, PackageManager.GET_ACTIVITIES);
					
					if (packageInfo != null)
					{
						ApplicationInfo applicationInfo = packageInfo.applicationInfo;
						
						if (applicationInfo != null)
						{
							MyDebug.Log_d ("____appInfo___", String.valueOf (applicationInfo.packageName));
							
							if ((applicationInfo.packageName != null) && (! applicationInfo.packageName.isEmpty()))
							{
								packageApplicationInfo = applicationInfo;
									
								packageString = String.valueOf (packageManager.getApplicationLabel (applicationInfo));
							}
						}
					}
				}
			}
			catch (Exception e)
			{
				// Errors are swallowed so that the install still goes ahead, only without the run
				// dialog.
				MyDebug.Log_d ("___addPackageInfo Exception___", e.toString());
			}
		}
	}
	
	/**
	 * Callers must ensure packageApplicationInfo is non-null first, as onActivityResult does. Each
	 * way out of the dialog (back, No, Yes) broadcasts the refresh and finishes, so the activity
	 * stays until the user chooses.
	 */
	private void dialogAskForRunPackage (Activity activity)
	{
		if (activity != null)
		{
			try
			{
				String messageString = "Package \"" + packageApplicationInfo.packageName + "\" ";
				
				// With name "pkg.name" and label "Demo" the message reads Package "pkg.name"
				// (Demo) followed by the confirmation string.
				if (packageString != null)
					messageString += "(" + packageString + ") ";
				
				messageString += activity.getString (R.string.dialog_would_you_run_package_confirm_string);

				String titleString = activity.getString (R.string.dialog_message_confirm_string);
				
				MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder (activity);
				
				builder.setTitle (titleString).setCancelable (true).setMessage (messageString);
				// Back or an outside touch ends like No: refresh and finish.
				builder.setOnCancelListener (this::dismissAndRefresh);
				builder.setNegativeButton (android.R.string.no, new DialogInterface.OnClickListener()
				{
					public void onClick (DialogInterface dialog, int whichButton)
					{
						cancelAndRefresh (dialog, whichButton);
					}
				});
				builder.setPositiveButton (activity.getString (R.string.dialog_yes_script_button), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick (DialogInterface dialog, int whichButton)
					{
						runPackageAndRefresh (activity, dialog, whichButton);
					}
				});

				builder.show();
			}
			catch (Exception e)
			{
				MyDebug.Log_d ("__dialogAskForRunPackage Exception___", e.toString());
			}
		}
	}

	/**
	 * Turns a URI into a filesystem path for the three system document providers and for plain
	 * content and file URIs; returns null when no path can be found.
	 */
	private String getPath (final Context context, final Uri uri)
	{
		String pathString = null;
		Uri contentUri = uri;
		String selection = null;
		String[] selectionArgs = null;

		if (DocumentsContract.isDocumentUri (context.getApplicationContext(), uri))
		{
			// ExternalStorageProvider
			if (isExternalStorageDocument (uri))
			{
				final String docId = DocumentsContract.getDocumentId (uri);
				// A document id such as "primary:Download/x.apk" gives "<external storage
				// dir>/Download/x.apk"; the part before the colon is dropped.
				final String[] split = docId.split (":");
					
				return (Environment.getExternalStorageDirectory() + "/" + split[1]);
			}

			// DownloadsProvider
			else if (isDownloadsDocument (uri))
			{
				final String id = DocumentsContract.getDocumentId (uri);                            
				// The numeric download id is appended to the public downloads URI, and that URI is
				// queried for its data column below.
				contentUri = ContentUris.withAppendedId (Uri.parse ("content://downloads/public_downloads"), Long.parseLong (id));                            
			}

			// MediaProvider
			else if (isMediaDocument (uri))
			{
				final String docId = DocumentsContract.getDocumentId (uri);
				final String[] split = docId.split (":");
				// An id such as "image:42" picks the images table and queries row _id 42; any
				// other type keeps the document URI but still applies the _id selection.
				final String type = split[0];

				if ("image".equals (type))
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				else if ("video".equals (type))
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				else if ("audio".equals (type))
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

				selection = "_id=?";
				selectionArgs = new String[]{ split[1]};
			}
		}

		// Reads the data column of the first row; an empty result leaves the path null.
		if ("content".equalsIgnoreCase (contentUri.getScheme()))
		{
			final String[] projection = {MediaStore.Files.FileColumns.DATA};
			Cursor cursor = null;

			try
			{
				cursor = context.getContentResolver().query (contentUri, projection, selection, selectionArgs, null);
					
				if (cursor != null)
				{
					final int column_index = cursor.getColumnIndexOrThrow (MediaStore.Files.FileColumns.DATA);
						
					if (cursor.moveToFirst())
					{
						pathString = cursor.getString (column_index);
						cursor.close();
					}
					else
						cursor.close();
				}
			}
			catch (Exception e)
			{
				MyDebug.Log_d ("___getPath____", e.toString());
			}
			finally
			{
				if (cursor != null)
					cursor.close();
			}
		} 
		else if ("file".equalsIgnoreCase (contentUri.getScheme()))
			pathString = uri.getPath();

		return pathString;
	}

	/**
	 * Each of these three predicates compares the authority with a system provider's; a null
	 * authority gives false.
	 */
	private boolean isDownloadsDocument (Uri uri)
	{   
		return "com.android.providers.downloads.documents".equals (uri.getAuthority());
	}
	
	private boolean isExternalStorageDocument (Uri uri)
	{   
		return "com.android.externalstorage.documents".equals (uri.getAuthority());
	}

	private boolean isMediaDocument (Uri uri)
	{   
		return "com.android.providers.media.documents".equals (uri.getAuthority());
	}
	
	/**
	 * The signature matches DialogInterface.OnCancelListener so it can serve as a method
	 * reference; the dialog argument is not used.
	 */
	void dismissAndRefresh (DialogInterface dialog)
	{
		refreshMainWindow();

		finish();
	}

	void cancelAndRefresh (DialogInterface dialog, int whichButton)
	{
		refreshMainWindow();

		finish();
	}

	/**
	 * Relies on packageIntent being non-null, which onActivityResult checks before showing the
	 * dialog. NEW_TASK with CLEAR_TASK starts the app in a fresh task of its own.
	 */
	void runPackageAndRefresh (Activity activity, DialogInterface dialog, int whichButton)
	{
		MyDebug.Log_d ("___clicked____", String.valueOf (whichButton));
    					
		packageIntent.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

		activity.startActivity (packageIntent);
				
		refreshMainWindow();

		finish();
	}
	
	private void refreshMainWindow()
	{
		// Receivers registered for this action rebuild the main list; the broadcast is sent on
		// success paths only, never after a cancel or error.
		Intent intent = new Intent ("it.zenreno.appmanager.intent.action.REBUILD_MAIN_LIST");
						
		intent.putExtra ("value", "test");
						
		sendBroadcast (intent);
	}

	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult (requestCode, resultCode, data);

		try
		{
			MyDebug.Log_d ("__InstallPackageActivity onActivityResult__", "" + requestCode + " -> " + resultCode + " -> " + data);

			switch (requestCode)
			{
				case REQUEST_INSTALL:
					switch (resultCode)
					{
						case RESULT_OK:
							// The launch intent exists only now that the package is installed;
							// null when it has no launchable activity.
							if (packageApplicationInfo != null)
								packageIntent = getPackageManager().getLaunchIntentForPackage (packageApplicationInfo.packageName);

							// The dialog needs all three: the preference on, a launch intent, and
							// parsed package info; otherwise a success toast is shown and the
							// activity finishes.
							if ((SettingsUtils.getPreferenceShowWindowAfterInstallation (this)) && (packageIntent != null) && (packageApplicationInfo != null))
								dialogAskForRunPackage (this);
							else
							{
								Toast.makeText (this, getString (R.string.toast_installer_ok_string), Toast.LENGTH_LONG).show();
								
								refreshMainWindow();
								
								finish();
							}
							break;
						
						case RESULT_CANCELED:
							// Finishes without asking for a list rebuild.
							Toast.makeText (this, getString (R.string.toast_installer_cancel_string), Toast.LENGTH_LONG).show();
							finish();
							break;
						
						default:
							// Any result code other than OK or CANCELED is reported as an
							// installer error.
							Toast.makeText (this, getString (R.string.toast_installer_error_string), Toast.LENGTH_LONG).show();
							finish();
							break;
					}
					break;

				default:
					break;
			}
		}
		catch (Exception e)
		{
			if (MyDebug.getCurrentDebugState())
				MyDebug.printStackTrace (e);

			// Any failure while handling the result still closes the activity.
			finish();
		}
	}

	@Override
	public void onCreate (Bundle icicle)
	{
		// The theme has to be applied before super.onCreate so the window is built with it.
		SettingsUtils.SetTransparentTheme (this);

		super.onCreate (icicle);

		try
		{
			Intent intent = getIntent();
			String action = intent.getAction();
			
			MyDebug.Log_d ("___intent/action___", "Intent = " + intent + " -> action = " + action + " -> scheme = " + intent.getScheme() + " -> Uri = " + intent.getData());
			
			// Only ACTION_VIEW with a content scheme goes on to install; every other intent
			// finishes at once.
			if ((action != null) && (action.compareTo (Intent.ACTION_VIEW) == 0))
			{
				String scheme = intent.getScheme();
				ContentResolver resolver = this.getContentResolver();

				if ((scheme != null) && (scheme.compareTo (ContentResolver.SCHEME_CONTENT) == 0))
				{
					// nel caso ok viene toccato un file
					Uri contentUri = intent.getData();
					
					if (contentUri != null)
					{
						// This query only feeds the debug log. An empty cursor gives no name.
						Cursor cursor = resolver.query (contentUri, null, null, null, null);

						if (cursor != null)
						{
							int index = cursor.moveToFirst() ? cursor.getColumnIndex (OpenableColumns.DISPLAY_NAME) : -1;

							if (index >= 0)
							{
								String fileName = cursor.getString (index);
								
								MyDebug.Log_d ("___intent/action___", "Content intent detected: " + action + " : " + intent.getDataString() + " : " + intent.getType() + " : " + fileName + " -> uri = " + contentUri);
							}

							cursor.close();
						}
					}

					PackageManager packageManager = this.getPackageManager();
					
					if (packageManager != null)
					{
						if (MyDebug.getCurrentDebugState())
						{
							// Resolving handlers is debug-only work, skipped when logging is off.
							final List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities (intent, 0);
						
							MyDebug.Log_d ("___resolveInfos1___", "size = " + resolveInfos.size() + " -> " + resolveInfos);
						}	
							
						// Must run before the installer starts so the package name is available
						// when the result returns.
						addPackageInfo (contentUri, packageManager);
					}
					
					Intent installIntent = new Intent (Intent.ACTION_INSTALL_PACKAGE);
					installIntent.setData (contentUri);
					
					// Without this grant the installer could not open the content URI.
					installIntent.setFlags (Intent.FLAG_GRANT_READ_URI_PERMISSION);
					
					installIntent.putExtra (Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
					//il parametro EXTRA_RETURN_RESULT: deve essere impostato true per richiamare l'attività installer come sottoprocesso
					installIntent.putExtra (Intent.EXTRA_RETURN_RESULT, true);
					
					// The outcome comes back to onActivityResult under REQUEST_INSTALL.
					startActivityForResult (installIntent, REQUEST_INSTALL);
				}
				else
					finish();
			}
			else
				finish();
		}
		catch (Exception e)
		{
			if (MyDebug.getCurrentDebugState())
				MyDebug.printStackTrace (e);

			finish();
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// Zero animations let the transparent activity appear and vanish without a visible
		// transition.
		overridePendingTransition (0, 0);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();

		overridePendingTransition (0, 0);
	}

	@Override
	public void onDestroy ()
	{
		super.onDestroy();

		MyDebug.Log_d ("__InstallPackageActivity onDestroy__", "__InstallPackageActivity onDestroy");
	}
}

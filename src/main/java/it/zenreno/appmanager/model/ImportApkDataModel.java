/*
 * Holds the state of one APK import and works out file sizes for it. Sizes come first from a
 * content resolver query of the OpenableColumns.SIZE column on the first row, and
 * getMainDocumentSize falls back to the file length at realPath when that yields nothing positive.
 * Split parts build up through the add methods, and the getters hand out the live lists.
 */
package it.zenreno.appmanager.model;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import androidx.documentfile.provider.DocumentFile;

import it.zenreno.appmanager.MyDebug;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Describes one APK import: target folder, source document, real path, main document URI string,
 * file name and split parts. realFileName and hasReadableLabel are fixed at construction. The
 * split lists start empty and only grow.
 */
public final class ImportApkDataModel {
	private final boolean hasReadableLabel;
	/**
	 * Filesystem paths of split parts in the order they were added; getSplitSourceDirs returns
	 * this same list, so changes made by callers show up here.
	 */
	private final List<String> splitSourceDirs;
	/**
	 * Split part URIs, filled only through addSplitSourceUri; this class keeps no index link
	 * between these and splitSourceDirs.
	 */
	private final List<Uri> splitSourceUris;
	private final String realFileName;
	private Uri importApkFolder;
	private DocumentFile sourceDocumentFile;
	private String realPath;
	/**
	 * Turned into a Uri with Uri.parse each time the main document size is queried.
	 */
	private String mainDocumentString;

	public ImportApkDataModel(Uri importApkFolder, DocumentFile sourceDocumentFile,
							  String realPath, String mainDocumentString, String realFileName,
							  boolean hasReadableLabel) {
		this.importApkFolder = importApkFolder;
		this.sourceDocumentFile = sourceDocumentFile;
		this.realPath = realPath;
		this.mainDocumentString = mainDocumentString;
		this.realFileName = realFileName;
		this.splitSourceDirs = new ArrayList<>();
		this.splitSourceUris = new ArrayList<>();
		this.hasReadableLabel = hasReadableLabel;
	}

	@SuppressWarnings("unused")
	public static long getSplitUriFileSize(Context c, Uri uri) {
		try (Cursor cursor = c.getContentResolver().query(uri, null, null, null, null)) {
			if (cursor != null) {
				int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
				cursor.moveToFirst();
				String newFileSize = cursor.getString(sizeIndex);
				try {
					long file_size = Long.parseLong(newFileSize);
					return file_size > 0 ? file_size : 0;
				} catch (Exception e) {
					if (MyDebug.getCurrentDebugState()) MyDebug.printStackTrace(e);
				}
			}
		} catch (Exception e) {
			if (MyDebug.getCurrentDebugState()) MyDebug.printStackTrace(e);

		}
		return 0;
	}

	/**
	 * Returns File.length of path, which is 0 for a file that does not exist. The path is expected
	 * to be non-null, because new File(null) throws before the try is reached.
	 */
	public static long getSplitFileSize(Context c, String path) {
		File file = new File(path);
		long file_size;
		try {
			file_size = file.length();
		} catch (Exception e) {
			if (MyDebug.getCurrentDebugState()) MyDebug.printStackTrace(e);
			file_size = 0;
		}
		return file_size;
	}

	public Uri getImportApkFolder() {
		return importApkFolder;
	}

	public void setImportApkFolder(Uri importApkFolder) {
		this.importApkFolder = importApkFolder;
	}

	public DocumentFile getSourceDocumentFile() {
		return sourceDocumentFile;
	}

	public void setSourceDocumentFile(DocumentFile sourceDocumentFile) {
		this.sourceDocumentFile = sourceDocumentFile;
	}

	public String getRealPath() {
		return realPath;
	}

	public void setRealPath(String realPath) {
		this.realPath = realPath;
	}

	public String getMainDocumentString() {
		return mainDocumentString;
	}

	public void setMainDocumentString(String mainDocumentString) {
		this.mainDocumentString = mainDocumentString;
	}

	public String getRealFileName() {
		return realFileName;
	}

	/**
	 * Returns the internal list itself, not a copy.
	 */
	public List<String> getSplitSourceDirs() {
		return this.splitSourceDirs;
	}

	/**
	 * Appends one path on each call and never replaces the list. addSplitSourceUri behaves the
	 * same way.
	 */
	public void addSplitSourceDir(String path) {
		this.splitSourceDirs.add(path);
	}

	public List<Uri> getSplitSourceUris() {
		return splitSourceUris;
	}

	public void addSplitSourceUri(Uri uri) {
		this.splitSourceUris.add(uri);
	}

	/**
	 * Tries the provider first and the file length second. A query giving "1048576" returns
	 * 1048576; a size of 0 or null moves on to realPath, where a 2048-byte file returns 2048.
	 */
	public long getMainDocumentSize(Context c) {
		long mainDocumentSize = 0;
		try (Cursor cursor = c.getContentResolver().query(Uri.parse(mainDocumentString), null, null, null, null)) {
			MyDebug.Log_d("___getMainDocumentSize1___", cursor + " -> " + mainDocumentString);
			if (cursor != null) {
				int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
				cursor.moveToFirst();
				String newFileSize = cursor.getString(sizeIndex);
				MyDebug.Log_d("___getMainDocumentSize2___", newFileSize + " -> " + mainDocumentString);
				try {
					mainDocumentSize = Long.parseLong(newFileSize);
					if (mainDocumentSize <= 0) mainDocumentSize = 0;
				} catch (Exception e) {
					if (MyDebug.getCurrentDebugState()) MyDebug.printStackTrace(e);
					mainDocumentSize = 0;
				}
			}
		} catch (Exception e) {
			if (MyDebug.getCurrentDebugState()) MyDebug.printStackTrace(e);
			// A failing query, an empty cursor or an unparsable URI falls through to realPath.
			mainDocumentSize = 0;
		}

		// fall back to the file size at the real path
		if (mainDocumentSize <= 0) {
			try {
				// Any exception here, such as one from a null realPath, is caught, and the method
				// then returns mainDocumentSize, which is 0 at this point.
				long file_size = getSplitFileSize(c, realPath);
				MyDebug.Log_d("___getMainDocumentSize3___", file_size + " -> " + realPath);
				return file_size > 0 ? file_size : 0;
			} catch (Exception e) {
				if (MyDebug.getCurrentDebugState()) MyDebug.printStackTrace(e);
			}
		}

		return mainDocumentSize;
	}

	@Override
	public String toString() {
		// Prints every field except hasReadableLabel, each on its own line.
		return "\nImportApkDataModel : \n" +
				"sourceDocumentFile : " + sourceDocumentFile + "\n" +
				"realPath : " + realPath + "\n" +
				"mainDocumentString : " + mainDocumentString + "\n" +
				"realFileName : " + realFileName + "\n" +
				"importApkFolder : " + importApkFolder + "\n" +
				"splitSourceDirs : " + splitSourceDirs + "\n" +
				"splitSourceUris : " + splitSourceUris + "\n";
	}
}

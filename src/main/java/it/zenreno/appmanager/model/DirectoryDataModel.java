/*
 * Mutable value holder describing one directory entry: its execute, read and write flags, whether
 * it is a directory, a file or hidden, its name, last-modified value, size and item count. The
 * constructor sets all ten fields at once, and each getter or setter reads or replaces exactly one
 * field with no checks or derived values, so any value passed in is kept as given.
 */
package it.zenreno.appmanager.model;

@SuppressWarnings("unused")
public class DirectoryDataModel {
	private boolean canexecute;
	private boolean canread;
	private boolean canwrite;
	private boolean isdir;
	/**
	 * Kept apart from isdir with no check between them, so both or neither may be true.
	 */
	private boolean isfile;
	private boolean ishidden;
	private String filename;
	private long lastmodified;
	private long filesize;
	private long folderitems;

	/**
	 * All six leading parameters are booleans taken by position, so the order is fixed: execute,
	 * read, write, directory, file, hidden. Swapping two compiles without error but silently
	 * stores the wrong flags.
	 */
	public DirectoryDataModel(boolean executed, boolean read, boolean written,
			boolean isdirectory, boolean isfile, boolean hidden, String name,
			long modified, long size, long folderitems) {
		this.canexecute = executed;
		this.canread = read;
		this.canwrite = written;
		this.isdir = isdirectory;
		this.isfile = isfile;
		this.ishidden = hidden;
		this.filename = name;
		this.lastmodified = modified;
		this.filesize = size;
		this.folderitems = folderitems;
	}

	public boolean getDir() {
		return this.isdir;
	}

	public boolean getExecute() {
		return this.canexecute;
	}

	public boolean getFile() {
		return this.isfile;
	}

	public String getFileName() {
		return this.filename;
	}

	public long getFileSize() {
		return this.filesize;
	}

	public long getFolderItems() {
		return this.folderitems;
	}

	public boolean getHidden() {
		return this.ishidden;
	}

	public long getModified() {
		return this.lastmodified;
	}

	public boolean getRead() {
		return this.canread;
	}

	public boolean getWrite() {
		return this.canwrite;
	}

	public void setDir(boolean isdir) {
		this.isdir = isdir;
	}

	public void setExecute(boolean executed) {
		this.canexecute = executed;
	}

	public void setFile(boolean isfile) {
		this.isfile = isfile;
	}

	public void setFileName(String name) {
		this.filename = name;
	}

	public void setFileSize(long size) {
		this.filesize = size;
	}

	public void setFolderItems(long folderitems) {
		this.folderitems = folderitems;
	}

	public void setHidden(boolean hidden) {
		this.ishidden = hidden;
	}

	public void setModified(long modified) {
		this.lastmodified = modified;
	}

	public void setRead(boolean read) {
		this.canread = read;
	}

	public void setWrite(boolean written) {
		this.canwrite = written;
	}
}

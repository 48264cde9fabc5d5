package com.briderio.tnxops;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.briderio.trenotes.MainApplication;
import com.briderio.trenotes.ReminderMgr;
import com.briderio.trenotes.exceptions.FileExternalChangedException;
import com.briderio.trenotes.exceptions.Version5NotSupportedException;
import com.briderio.trenotes.exceptions.VersionNotSupportedException;
import com.briderio.utility.AndroidFileUtility;
import com.briderio.utility.BinaryReaderLE;
import com.briderio.utility.BinaryWriterLE;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;

/**
 * Represents a data file, which stores the collection of items, reminders,
 * categories and other data.
 * <p>
 * This class provides methods for loading the header data from the file
 * (loadHeader), and then the actual data (loadData).
 * <p>
 * The "categories" and "reminders" objects are available after loadHeader()
 * is called; items and categories are filled in by loadData().
 */
public class DataFile {
	 
    public final static int VIEWDEFAULT = 0;
    public final static int VIEWCATEGORY = 1;
    public final static int VIEWDUEDATE = 2;
    public final static int VIEWPRIORITY = 3;
    public final static int VIEWPROGRESS = 4;
    public final static int MAXVIEWTYPE = VIEWPROGRESS;
	
	static public final int DATAVERSION = 610;
	
	public final static int PLAINTEXT = 0;
	public final static int RICHINK = 1;
	public final static int RICHTEXTFMT = 2;
	private final static int FLAGHIDECHECK = 1;
	private final static int FLAGSHOWEDIT = 2;
	private final static int FLAGSHOWDUE = 4;
	private final static int FLAGSHOWSTAT = 8;
	private final static int FLAGHIDENOSTAT = 16;
	private final static int FLAGHIDECHKBOX = 32;
	private final static int FLAGHIDEPRG = 64;
	private final static int FLAGRICHTEXT = 256;
	private final static int FLAGSHOWPRIORITY = 512;
	private final static int FLAGOTHERSORTASC = 128;
	

	// exported info and settings
	public String filename = null;
	public BasicItem root = null;
	public boolean readOnly = false;
	public long lastWriteTime = 0;
	public int otherSort = StdItem.SORTNAME;
	public boolean otherSortAscending = true;
	public boolean hideCompleted = false;
	public boolean showStatistics = false;
	public boolean showPriority = false;
	public boolean showDueDate = false;
	public boolean hideNoStatus = false;
	public boolean hideCheckBox = false;
	public boolean hideProgressBar = false;
	public int noteType = PLAINTEXT;
	public int viewType = VIEWDEFAULT; // Default view for the data file
	public boolean modified = false;
	
	/*
	 * Hash of the password as stored in the data file.
	 */
	public byte[] password = null;
	
	/*
	 * "showNote" stores the state of whether the note was shown at the time the
	 * data file was last saved.
	 */
	public boolean showNote = false;
	private short win2State = StdItem.STATUSPROGRESS;

	public ReminderMgr reminders;

	public TreeSet<String> categories;

	private HashMap<Integer, StdItem> linkRefs = null;
	private ArrayList<StdItem> linksToFix = null;
	private HashMap<Integer, Integer> saveLinkRefs = null;
	private int nextID = -1;
	private int fileVersion = DATAVERSION;
	private BinaryReaderLE reader = null;

	public int itemCount = 0;

	/**
	 * Loads only the header information from the file and initialises the
	 * required fields to hold the data.
	 */
	public void loadHeader(Context context, Uri uri) throws IOException, VersionNotSupportedException {
		String scheme = uri.getScheme();
		if (scheme != null && scheme.equals("file")) {
			File file = new File(uri.getPath());
			readOnly = !file.canWrite();
			lastWriteTime = file.lastModified();
			loadHeader(new FileInputStream(file));
		} else {
			Cursor c = context.getContentResolver().query(uri, null, null, null, null, null);
			try {
				if (c != null) {
					if (c.moveToFirst()) {
						// read-only unless the write-support flag (2) is set
						int colIndex = c.getColumnIndex("flags");
						if (colIndex >= 0)
							readOnly = (c.getInt(colIndex) & 2) != 2;
						
						colIndex = c.getColumnIndex("last_modified");
						if (colIndex >= 0 && !c.isNull(colIndex))
							lastWriteTime = c.getLong(colIndex);
					}
				}
			} finally {
				if (c != null) {
					c.close();
				}
			}
			ParcelFileDescriptor descriptor = context.getContentResolver().openFileDescriptor(uri, "r");
			loadHeader(new ParcelFileDescriptor.AutoCloseInputStream(descriptor));
		}
	}

	private void loadHeader(FileInputStream inputStream) throws IOException, VersionNotSupportedException {

		linkRefs = new HashMap<Integer, StdItem>();
		linksToFix = new ArrayList<StdItem>();
		reminders = new ReminderMgr();
		categories = new TreeSet<String>();
		
		reader = new BinaryReaderLE(inputStream);

		fileVersion = reader.readInt();
		if (fileVersion < DATAVERSION) {
			// file versions < 500 are not supported
			if (fileVersion < 500) {
				throw new Version5NotSupportedException();
			}
		} else if (fileVersion > DATAVERSION) {
			// If file is too new to be read, alert the user
			throw new VersionNotSupportedException();
		}

		if (fileVersion <= 501) {
			String passwordString = reader.readString();
			if (passwordString != null) {
				try {
					MessageDigest md = MessageDigest.getInstance("MD5");
					md.update(passwordString.getBytes("UTF-16BE"));
					password = md.digest();
				} catch (NoSuchAlgorithmException e) {
				}
			}
		} else {
			// read hash of password
			password = reader.readShortByteArray();
		}

		int flags = reader.readInt();

		otherSortAscending = (flags & FLAGOTHERSORTASC) == FLAGOTHERSORTASC;
		showDueDate = (flags & FLAGSHOWDUE) == FLAGSHOWDUE;
		hideCompleted = (flags & FLAGHIDECHECK) == FLAGHIDECHECK;
		showNote = (flags & FLAGSHOWEDIT) == FLAGSHOWEDIT;
		showStatistics = (flags & FLAGSHOWSTAT) == FLAGSHOWSTAT;
		if (fileVersion > 555)
			showPriority = (flags & FLAGSHOWPRIORITY) == FLAGSHOWPRIORITY;

		if (fileVersion <= 501) {
			noteType = PLAINTEXT;
			if ((flags & FLAGRICHTEXT) == FLAGRICHTEXT)
				noteType = RICHINK;
		} else {
			noteType = reader.readShort();
		}
	}
	
	/**
	 * Loads the body of the data file, assuming that loadHeader() has been
	 * called successfully. The loaded items are available under the root item.
	 * 
	 * @throws IOException
	 */
	public void loadData() throws IOException {
		// load normal data
		if (fileVersion >= 600)
			win2State = reader.readShort();

		// Use the default view type, if no valid value specified.
		viewType = reader.readShort();
		if (viewType < 0 || viewType > MAXVIEWTYPE)
			viewType = VIEWDEFAULT;
		otherSort = reader.readShort();

		int flags = reader.readInt();
		hideNoStatus = (flags & FLAGHIDENOSTAT) == FLAGHIDENOSTAT;
		hideCheckBox = (flags & FLAGHIDECHKBOX) == FLAGHIDECHKBOX;
		hideProgressBar = (flags & FLAGHIDEPRG) == FLAGHIDEPRG;
		reader.readInt(); // spare value

		root = new BasicItem(reader, fileVersion);
		root.iconID = BasicItem.ROOTICON;

		// read the branch (recursive)
		loadBranch(root, 1);

		// fix any linked items that have forward-references
		restoreLinks();
	}

	/*
	 * Internal methods used by loadData() for reading items and links.
	 */

	protected void loadBranch(BasicItem itemBranch, int level) throws IOException {
		int rlevel;
		boolean loop;
		StdItem item = null;
		BasicItem lastItem = null;
		BasicItem itemBranchArg = itemBranch;

		// for all items loaded
		loop = true;
		while (loop) {
			try {
				// Demo version loads a limited number of items
				if (MainApplication.isDemo && itemCount >= 10)
					break;

				// get child level
				rlevel = reader.readInt();

				if (lastItem == null)
					lastItem = itemBranchArg;

				// number used for link info
				int fileid = reader.readInt();

				item = new StdItem();

				// Restore the item from the data
				item.restore(reader, fileVersion);

				item.fileID = fileid;

				// add item category to list
				if (item.categories.size() > 0 && !categories.contains(item.categories.get(0).name)) {
					categories.add(item.categories.get(0).name);
				}

				if (level == rlevel) {
					itemBranch.add(item);
				} else if (level + 1 == rlevel) {
					lastItem.add(item);
					itemBranch = lastItem;
					level++;
				} else if (level > rlevel) {
					// return to higher level
					while (level > rlevel) {
						itemBranch = itemBranch.parent;
						level--;
					}
					itemBranch.add(item);
				} else
					break;

				itemCount++;

				// add to reflink list
				linkRefs.put(fileid, item);

				// add link items
				int cnt = reader.readInt();
				if (cnt > 0) {
					LinkItem litem;
					boolean fix = false;
					for (int a = 0; a < cnt; a++) {
						litem = new LinkItem();
						litem.restore(reader, fileVersion);
						// add linkitem to item
						item.links.add(litem);
						// if fix needed then add to list for later
						// fixing of links
						if (litem.getLink() != null && litem.getLink().startsWith("!"))
							fix = true;
					}
					if (fix) {
						// add item to short list
						linksToFix.add(item);
					}
				}

				// remember previous item
				lastItem = item;

			} catch (EOFException ex) {
				loop = false; // exit loop
			}
		}
	}

	protected void restoreLinks() {
		StdItem targetItem;
		ArrayList<LinkItem> toremove = new ArrayList<LinkItem>();

		// go through short list of items-to-fix
		for (StdItem item : linksToFix) {
			// empty the temp remove list
			toremove.clear();
			for (LinkItem litem : item.links) {
				// an item link refers to another item in this file
				if (litem.linkType == LinkItem.LINKITEM
						&& litem.getLink().substring(0, 1).compareToIgnoreCase("!") == 0) {
					targetItem = linkRefs.get(new Integer(litem.getLink().substring(1)));
					if (targetItem != null) {
						litem.setItemLink(targetItem);
					} else {
						// collect item to remove and plunge on
						toremove.add(litem);
					}
				}
			}
			// Remove any link items that were marked to be removed
			for (LinkItem litem : toremove) {
				item.links.remove(litem);
			}
		}
	}

	// ///////////////////////////////////////////////////////////////////////////////
	
	public void save(File dataDir, int newVersion) throws FileExternalChangedException, IOException {
		this.saveLinkRefs = new HashMap<Integer, Integer>();
	
		if (newVersion <= 501)
			return;

		// Refuse to overwrite a file that was changed since it was loaded
		if (lastWriteTime > 0) {
			File currentFile = new File(filename);

			if (currentFile.exists() && currentFile.lastModified() > lastWriteTime)
				throw new FileExternalChangedException();
		}

		linkRefs = new HashMap<Integer,StdItem>();

		// Save to temp file, then physically copy over old one.
		File tempFile = File.createTempFile("AnTreNotes", "data", dataDir);

		nextID = 1;

		BinaryWriterLE writer = new BinaryWriterLE(new FileOutputStream(tempFile));
		try {

		writer.writeInt(newVersion);

		/*
		 * Password hashes are stored as a short num-bytes + the array. If
		 * there is no password (null) store a zero-length value.
		 */
		if (password != null) {
			writer.writeShortByteArray(password);
		} else {
			writer.writeShort((short) 0);
		}

		int flags = 0;
		if (otherSortAscending)
			flags |= FLAGOTHERSORTASC;
		if (showDueDate)
			flags |= FLAGSHOWDUE;
		if (hideCompleted)
			flags |= FLAGHIDECHECK;
		if (showStatistics)
			flags |= FLAGSHOWSTAT;
		if (showPriority)
			flags |= FLAGSHOWPRIORITY;
		if (showNote)
			flags |= FLAGSHOWEDIT;
		writer.writeInt(flags);
		writer.writeShort((short) noteType);
		if (newVersion >= 600)
			writer.writeShort(win2State);
		writer.writeShort((short) viewType);
		writer.writeShort((short) otherSort);
		flags = 0;
		if (hideNoStatus)
			flags |= FLAGHIDENOSTAT;
		if (hideCheckBox)
			flags |= FLAGHIDECHKBOX;
		if (hideProgressBar)
			flags |= FLAGHIDEPRG;
		writer.writeInt(flags);
		writer.writeInt(0); // spare value
		root.store(writer, newVersion);
		SaveBranch(writer, root, 1, newVersion);
		writer.flush();
		} catch (IOException e) {
			try {
				writer.close();
			} finally {
				tempFile.delete();
			}
			throw e;
		}
		writer.close();

		// Copy the file
		File targetFile = new File(filename);
		FileInputStream inStream = new FileInputStream(tempFile);
		FileOutputStream outStream = new FileOutputStream(targetFile);
		AndroidFileUtility.copyFile(inStream, outStream);

		lastWriteTime = targetFile.lastModified();

		tempFile.delete();
	}

	protected void SaveBranch(BinaryWriterLE writer, BasicItem itemBranch, int level,
			int newVersion) throws IOException {
		int fileid;

		for (BasicItem child : itemBranch.children) {

			StdItem item = (StdItem) child;
			Integer intRef = new Integer(item.key);
			if (saveLinkRefs.containsKey(intRef)) {
				fileid = saveLinkRefs.get(intRef).intValue();
			} else {
				// set fileid and increase for next id
				fileid = nextID;
				nextID++;
				saveLinkRefs.put(intRef, new Integer(fileid));
			}
			// level of this child
			writer.writeInt(level);
			// fileid
			writer.writeInt(fileid);
			// save current item
			item.store(writer, newVersion);

			// Save linked items of current item
			ArrayList<LinkItem> links = new ArrayList<LinkItem>();
			for (LinkItem litem : item.links) {
				try {
					LinkItem linkitem = (LinkItem) litem.clone();
					// fix linked item file references
					if (linkitem.getItemLink() != null) {
						StdItem linkitemStd = (StdItem) linkitem.getItemLink();
						if (!linkitemStd.deleted) {
							intRef = new Integer(linkitemStd.key);
							if (saveLinkRefs.containsKey(intRef)) {
								fileid = saveLinkRefs.get(intRef).intValue();
							} else {
								fileid = nextID;
								nextID++;
								saveLinkRefs.put(intRef, new Integer(fileid));
							}
							// set fileid
							linkitem.setLink(String.format("!%d", fileid));
							// collect
							links.add(linkitem);
						}
					} else {
						// link without an item reference is stored as is
						links.add(linkitem);
					}
				} catch (CloneNotSupportedException e) {
				}
			}
			// Save link count and links
			writer.writeInt(links.size());
			for (LinkItem litem : links) {
				litem.store(writer, newVersion); // save link
			}

			if (item.getChildren().size() > 0) {
				SaveBranch(writer, item, level + 1, newVersion);
			}
		}
	}

	public void close() throws IOException {
		if (reader != null)
			reader.close();
	}

	public StdItem findItem(int key) {
		return findBranch(root, key);
	}

	private StdItem findBranch(BasicItem itemBranch, int key) {

		// go through all items until you find the right one
		for (BasicItem child : itemBranch.children) {

			// Does the key match the current item?
			if (key == child.key) {
				return (StdItem) child;
			}

			// Does the item have children?
			if (child.hasChildren()) {
				// Also check them
				StdItem branchItem = findBranch(child, key);
				if (branchItem != null)
					return branchItem;
			}
		}
		return null;
	}

	public StdItem findItemByFileID(int key) {
		return findBranchByFileID(root, key);
	}

	private StdItem findBranchByFileID(BasicItem itemBranch, int fileid) {

		// go through all items until you find the right one
		for (BasicItem child : itemBranch.children) {

			// Does the file id match the current item?
			if (fileid == child.fileID) {
				return (StdItem) child;
			}

			// Does the item have children?
			if (child.hasChildren()) {
				// Also check them
				StdItem branchItem = findBranchByFileID(child, fileid);
				if (branchItem != null)
					return branchItem;
			}
		}
		return null;
	}
	
	public void addCategory(StdItem item) {
		if (item.categories.size() > 0) {
			String catName = item.categories.get(0).name;
			if (catName.length() > 0)
				if (!categories.contains(catName))
					categories.add(catName);
		}
	}
	
	/**
	 * Expands all possible (ie. items that actually have children) tree nodes.
	 */
	public void expandAll() {
		expandBranch(root);
	}
	
	protected void expandBranch(BasicItem item) {
		
		for (BasicItem child : item.children) {
			if (child.hasChildren() && !child.expanded) {
				child.expanded = true;
			} 
			expandBranch(child);
		}
	}
	
	public void collapseAll() {
		collapseBranch(root);
	}

	protected void collapseBranch(BasicItem item) {
		
		for (BasicItem child : item.children) {
			if (child.hasChildren() && child.expanded) {
				child.expanded = false;
			}
			collapseBranch(child);
		}
	}

	/**
	 * @return The total number of items in all branches of the data file
	 * (except root, obviously)
	 */
	public int countItems() {
		if (root == null)
			return 0;
		else
			return countBranch(root);
	}
	
	protected int countBranch(BasicItem item) {
		int count = 0;
		
		for (BasicItem child : item.children) {
			count++;
			count = count + countBranch(child);
		}
		return count;
	}

	/**
	 * Calculates the password hash.
	 * 
	 * @param passwordString
	 * @return MD5 hash of the password in UTF-16BE (big-endian) encoding
	 * @throws NoSuchAlgorithmException
	 * @throws UnsupportedEncodingException
	 */
	public static byte[] generatePasswordHash(String passwordString)
			throws NoSuchAlgorithmException, UnsupportedEncodingException {
	    MessageDigest md = MessageDigest.getInstance("MD5");
	    byte[] bigEndian = passwordString.getBytes("UTF-16BE"); 
	    return md.digest(bigEndian);
	}
	
}

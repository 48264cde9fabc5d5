package com.briderio.tnxops;

import com.briderio.trenotes.BranchStats;
import com.briderio.utility.BinaryReaderLE;
import com.briderio.utility.BinaryWriterLE;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class BasicItem implements Comparable<BasicItem> {

	// Item fields...
	protected String name;
	protected int key = 0;
	protected int level = 0;
	protected ArrayList<BasicItem> children = null;
	public boolean deleted = false;
	public boolean expanded = false;
	public boolean sortAscending = true; // State for Last Sort direction
	public int childrenSort = SORTMANUAL;
	public BasicItem parent = null;
	protected static Random KeyGen = new Random(System.currentTimeMillis()); // Utility
	public int fileID = 0; // Used only for loading and saving
	public int iconID = DEFAULTICON;

	public boolean displayExpanded = false;
	
	private final static int FLAGEXPANDED = 1;
	private final static int FLAGSORTASC = 2;
	
	public final static int ROOTICON = 0;
	public final static int DEFAULTICON = 826;
	public final static int NAMEMAXLENGTH = 128;

	public final static int STATUSNONE = 0;
	public final static int STATUSCHECKBOX = 1;
	public final static int STATUSPROGRESS = 2;
	
    /* NOTE: These are the hard values saved in data files! */
    // refer to StdItemComparator for sorting info
    public final static int SORTCATEGORY = 2;
    public final static int SORTCREATED = 5;
    public final static int SORTDUEDATE = 4;
    public final static int SORTNAME = 0;
    public final static int SORTPRIORITY = 1;
    public final static int SORTPROGRESS = 3;
    public final static int SORTMANUAL = 15;
    
	
	// default constructor
	public BasicItem() {
		key = KeyGen.nextInt();
		children = new ArrayList<BasicItem>();
	}

	public BasicItem(int i, String n) {
		setName(n);
		this.iconID = i;
		key = KeyGen.nextInt();
		children = new ArrayList<BasicItem>();
	}

	public BasicItem(BinaryReaderLE reader, int ver) throws IOException {
		key = KeyGen.nextInt();
		children = new ArrayList<BasicItem>();
		restore(reader, ver);
	}

	public String getName() {
		return name;
	}

	public void setName(String val) {
		name = val != null ? val : "";
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int val) {
		level = val;
		for (BasicItem child : children)
			child.setLevel(level + 1);
	}

	public ArrayList<BasicItem> getChildren() {
		return children;
	}

	public boolean hasChildren() {
		return (!children.isEmpty() ? true : false);
	}

	public void add(BasicItem val) {
		val.parent = this;
		val.setLevel(level + 1);
		children.add(val);
		updateStatus(); // Do this now that an item has been added
		sortChildren();
		updateParentProgressSort();
	}
	
	/**
	 * Inserts a child at the specified location.
	 */
	public void insert(int index, BasicItem val) {
		if (index < 0 || index > children.size())
			throw new IndexOutOfBoundsException("Invalid child index");
		
		val.parent = this;
		val.setLevel(level + 1);
		children.add(index, val);
		updateStatus(); // Do this now that an item has been added
		sortChildren();
		updateParentProgressSort();
	}
	
	public int indexOf(BasicItem val) {
		return children.indexOf(val);
	}

	public void removeAt(int index) {
		children.get(index).parent = null;
		children.remove(index);
		updateStatus(); // Do this now that an item has been removed
		updateParentProgressSort();
	}

	public void remove(BasicItem val) {
		val.parent = null;
		children.remove(val);
		updateStatus(); // Do this now that an item has been removed
		updateParentProgressSort();
	}
	
	public void sortChildren() {
		if (childrenSort != SORTMANUAL){
			Collections.sort(children, new StdItemComparator(childrenSort, sortAscending));
		}
	}
	
	public void updateParentProgressSort() {
		BasicItem p = parent; 
		while (p != null && p.childrenSort == SORTPROGRESS) {
			Collections.sort(p.children,  new StdItemComparator(p.childrenSort, p.sortAscending));
			p = p.parent;
		}
	}
	
	public void updateStatus() { /* Override in subclasses */ }

	public void clear() {
		children.clear();
		updateStatus(); // Do this now that items have been removed
	}

	/** Recursively sets Deleted=true for this & all subchildren. */
	public void delete() {
		deleted = true;
		for (BasicItem child : children)
			child.delete();
	}

	/**
	 * Initializes the statistics values and calculates based on this item's
	 * children.
	 */
	public BranchStats calculateStatistics() {
		BranchStats branchStats = new BranchStats();

		for (BasicItem child : children) {
			StdItem childStd = (StdItem) child;
			switch (childStd.getProgress()) {
			case 0:
				branchStats.setCountNotStarted(branchStats.getCountNotStarted() + 1);
				break;
			case 100:
				branchStats.setCountDone(branchStats.getCountDone() + 1);
				break;
			default:
				branchStats.setCountInProgress(branchStats.getCountInProgress() + 1);
				break;
			}
		}
		return (branchStats);
	}

	public String getFullPath() {
		if (parent != null) {
			return String.format("%s\\%s", parent.getFullPath(), name);
		} else {
			return name;
		}
	}

	public String getFullUniquePath() {
		if (parent != null) {
			return String.format("%s\\%s", parent.getFullUniquePath(), Integer.toString(key));
		} else {
			return Integer.toString(key);
		}
	}
	
	// Compare items by name
	@Override
	public int compareTo(BasicItem item) {
		return name.compareTo(item.name);
	}

	public void restore(BinaryReaderLE reader, int ver) throws IOException {
		int flags;
		
		// read icon
		if (StdItem.class == this.getClass()) {
			// icons below 800 are replaced by the default icon
			iconID = reader.readShort();
			if (iconID < 800)
				iconID = DEFAULTICON;
		} else {
			iconID = reader.readShort();
		}

		// read name & level
		setName(reader.readString());
		level = reader.readInt();

		// expanded & sorting ascending?
		flags = reader.readInt();
		expanded = ((flags & FLAGEXPANDED) == FLAGEXPANDED);
		sortAscending = ((flags & FLAGSORTASC) == FLAGSORTASC);

		// child sort instruction
		childrenSort = reader.readShort();
		if (childrenSort < 0 || childrenSort > 15)
			childrenSort = StdItem.SORTNAME;

		// Version 500 files may have SORTCREATED stored in place of manual sort
		if (ver == 500 && childrenSort == 5)
			childrenSort = StdItem.SORTMANUAL;
	}

	public void store(BinaryWriterLE writer, int ver) throws IOException {
		int i;
		writer.writeShort((short) iconID);
		writer.writeString(name);
		writer.writeInt(level);

		i = 0;
		if (expanded)
			i = FLAGEXPANDED;
		if (sortAscending)
			i |= FLAGSORTASC;
		writer.writeInt(i);

		writer.writeShort((short) childrenSort);
	}

}

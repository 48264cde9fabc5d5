/*
 * Keeps two lists of file entries, pinned and recent, and shows them as the two groups of an
 * expandable list, with pinned first. load builds both lists from URI lines in app-private text
 * files and drops any entry that the subclass's loadMetaData rejects. load must run before any
 * other method, because it creates the lists. save writes the URIs back in list order. The add
 * methods keep one entry per URI; pinned entries stay sorted, and recent entries stay newest
 * first, capped by the MaxRecent preference.
 */
package com.briderio.filemgr;

import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Pair;
import android.widget.BaseExpandableListAdapter;

import com.briderio.trenotes.R;
import com.briderio.utility.TextFile;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public abstract class BaseRecentFileAdapter extends BaseExpandableListAdapter
{
	public static final String DEFMAXRECENTFILES = "15";
	private ArrayList<RecentFileItem> pinnedFiles;
	private ArrayList<RecentFileItem> recentFiles;
	private ArrayList<String> headers;
	private int maxRecentFiles;

	public void load(Context context) throws IOException	{
		pinnedFiles = new ArrayList<>();
		recentFiles = new ArrayList<>();
		headers = new ArrayList<>();
		headers.add(context.getString(R.string.favourite));
		headers.add(context.getString(R.string.recentfiles));
		// A MaxRecent value that is not a whole number makes Integer.parseInt throw
		// NumberFormatException.
		maxRecentFiles = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("MaxRecent",
				DEFMAXRECENTFILES));
		// A FileNotFoundException from either file ends loading quietly, so the lists keep what
		// was read up to that point; other IOExceptions reach the caller.
		try	{
			String[] lines = TextFile.readTextLinesUtf8(context.openFileInput("PinnedFiles.txt"));
			for(String line :lines) {
				RecentFileItem item = new RecentFileItem();
				item.fileUri = Uri.parse(line);
				if(loadMetaData(item))
					pinnedFiles.add(item);
			}
			Collections.sort(pinnedFiles);
			lines = TextFile.readTextLinesUtf8(context.openFileInput("RecentFiles.txt"));
			for(String line :lines) {
				RecentFileItem item = new RecentFileItem();
				item.fileUri = Uri.parse(line);
				if(loadMetaData(item))
					recentFiles.add(item);
			}
		}	catch(FileNotFoundException ex)	{
		}
	}

	/**
	 * Fills in the item's details from its fileUri. Returning false drops the item during load and
	 * makes addPinnedFile and addRecentFile do nothing.
	 */
	protected abstract boolean loadMetaData(RecentFileItem item);
	
	public void save(Context context) throws IOException	{
		// Each list is written as one URI string per line, in current list order, replacing the
		// earlier file contents.
		String[] lines = new String[pinnedFiles.size()];
		int row = 0;
		for(RecentFileItem item : pinnedFiles)	{
			lines[row++] = item.fileUri.toString();
		}
		TextFile.writeTextFileUtf8(context.openFileOutput("PinnedFiles.txt", Context.MODE_PRIVATE), lines);
		lines = new String[recentFiles.size()];
		row = 0;
		for(RecentFileItem item : recentFiles)	{
			lines[row++] = item.fileUri.toString();
		}
		TextFile.writeTextFileUtf8(context.openFileOutput("RecentFiles.txt", Context.MODE_PRIVATE), lines);
	}

	public void addPinnedFile(RecentFileItem item)	{
		pinnedFiles.add(item);
		Collections.sort(pinnedFiles);
	}

	public void addPinnedFile(Uri uri)	{
		RecentFileItem item = new RecentFileItem();
		item.fileUri = uri;
		if(!loadMetaData(item))
			return;
		// An entry with the same URI is replaced, so the URI appears once. Only the first match is
		// removed, and the loop breaks right after changing the list.
		for(RecentFileItem item1 : pinnedFiles)	{
			if(item1.fileUri.compareTo(uri) == 0)	{
				pinnedFiles.remove(item1);
				break;
			}
		}
		pinnedFiles.add(item);
		Collections.sort(pinnedFiles);
	}

	public void moveRecentFileToTop(RecentFileItem item)	{
		recentFiles.remove(item);
		recentFiles.add(0, item);
	}

	public void addRecentFile(Uri uri)	{
		RecentFileItem item = new RecentFileItem();
		item.fileUri = uri;
		if(!loadMetaData(item))
			return;
		for(RecentFileItem item1 : recentFiles)	{
			if(item1.fileUri.compareTo(uri) == 0)	{
				recentFiles.remove(item1);
				break;
			}
		}
		// Trims the last entry when full, after any duplicate was removed. With a cap of 15 and 15
		// other entries, the last one is dropped and the list stays at 15. If the URI was already
		// present, its removal leaves 14 and nothing else goes.
		if(recentFiles.size() >= maxRecentFiles)	{
			recentFiles.remove(recentFiles.size() - 1);
		}
		recentFiles.add(0, item);
	}

	public void removePinnedFile(RecentFileItem item)	{
		pinnedFiles.remove(item);
	}
	
	public void removeRecentFile(RecentFileItem item)	{
		recentFiles.remove(item);
		
	}
	
	public void clearPinnedFiles()	{
		pinnedFiles.clear();
	}
	
	public void clearRecentFiles()	{
		recentFiles.clear();
	}

	public void reloadMaxRecentFiles(Context context)	{
		maxRecentFiles = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("MaxRecent",
						DEFMAXRECENTFILES));
	}
	
	/**
	 * Returns (group, child) positions as the expandable list uses them, with 0 for pinned and 1
	 * for recent, matching by equals. Returns null when the item is in neither list.
	 */
	public Pair<Integer, Integer> findItem(RecentFileItem item)	{
		int pos = pinnedFiles.indexOf(item);
		if(pos != -1)
			return new Pair<>(0, pos);
		pos = recentFiles.indexOf(item);
		if(pos != -1)
			return new Pair<>(1, pos);
		return null;
	}
	
	/**
	 * Pinned entries are searched first, so a URI present in both lists yields its pinned entry.
	 */
	public RecentFileItem findItem(Uri uri)	{
		for(RecentFileItem item : pinnedFiles)	{
			if(item.fileUri.compareTo(uri) == 0)
				return item;
		}
		for(RecentFileItem item : recentFiles)	{
			if(item.fileUri.compareTo(uri) == 0)
				return item;
		}
		return null;
	}
	
	@Override
	public int getGroupCount() {
		return headers.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		switch(groupPosition)	{
		case 0:
			return pinnedFiles.size();
		case 1:
			return recentFiles.size();
		}
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return headers.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		switch(groupPosition)	{
		case 0:
			return pinnedFiles.get(childPosition);
		case 1:
			return recentFiles.get(childPosition);
		}
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Child ids come from each item's key, which hasStableIds tells the list it may rely on across
	 * changes.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		switch(groupPosition)	{
		case 0:
			return pinnedFiles.get(childPosition).key;
		case 1:
			return recentFiles.get(childPosition).key;
		}
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}

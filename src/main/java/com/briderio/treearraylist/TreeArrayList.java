/*
 * Keeps a tree of StdItem2 nodes flattened into one list in display order, where an expanded node
 * is followed by its included descendants, depth-first. Adding, expanding and collapsing keep that
 * order by inserting or cutting whole runs of rows, and getLevel is used to find where a node's
 * run ends.
 */
package com.briderio.treearraylist;

import com.briderio.trenotes.StdItem2;

import java.util.ArrayList;
import java.util.List;

public class TreeArrayList<T extends StdItem2>
{
	protected ArrayList<T> data = new ArrayList<T>();
	public boolean displayOnly=false;//can be used for displaying(with editing too), but not saving.(to avoid messing up the expanded setting)

	public int size()
	{
		return data.size();
	}

	protected boolean isExpanded(T obj)
	{
		if(displayOnly)
			return obj.displayExpanded;
		else
			return obj.expanded;
	}
	protected void setExpanded(T obj,boolean expanded)
	{
		if(displayOnly)
			obj.displayExpanded=expanded;
		else
			obj.expanded=expanded;
	}
	/**
	 * Hook for subclasses to filter children; the base class includes all of them.
	 */
	protected boolean shouldInclude(T obj)
	{
		return true;
	}
	public boolean add(T obj)
	{
		data.add(obj);

		if(isExpanded(obj) && !obj.getChildren().isEmpty())
		{
			for(StdItem2 child: obj.getChildren())
			{
				if(shouldInclude((T)child))
					add((T)child);
			}
		}

		return true;
	}

	/**
	 * Returns the index just past the inserted run. For example, an unexpanded item inserted at 3
	 * returns 4, while an expanded one whose two included leaf children land at 4 and 5 returns 6.
	 */
	public int add(int index, T obj)
	{
		data.add(index, obj);
		int startIndex = index+1;

		if(isExpanded(obj) && !obj.getChildren().isEmpty())
		{
			for(StdItem2 child: obj.getChildren())
			{
				if(shouldInclude((T)child))
					startIndex = add(startIndex, (T)child);
			}
		}

		return startIndex;
	}

	public boolean remove(T obj)
	{
		return data.remove(obj);
	}

	public void remove(int index)
	{
		data.remove(index);
	}

	/**
	 * Inserts the children unconditionally, so it assumes they are not already in the list.
	 */
	public void expandItem(int index, T item)
	{
		setExpanded(item, true);
		int startIndex = index+1;
		for(StdItem2 child: item.getChildren())
		{
			if(shouldInclude((T)child))
				startIndex = add(startIndex, (T)child);
		}
	}

	/**
	 * The rows after the item that have a greater level are its visible descendants. For example,
	 * an item at 2 with level 1, rows 3 and 4 at level 2 and row 5 at level 1 gives endIndex 5;
	 * rows 3 and 4 are removed and 5 is returned. A run that reaches the end of the list returns
	 * 0.
	 */
	public int collapseItem(int index, T item)
	{
		setExpanded(item, false);

		int startIndex = index + 1;
		if(startIndex >= data.size())
			return index;
		int endIndex = startIndex;

		int iLevel = item.getLevel();

		//Find the end of the item's visible descendants
		while(data.get(endIndex).getLevel() > iLevel)
		{
			//Descendants run to the end of the list; 0 marks that case
			endIndex++;
			if(endIndex >= data.size())
			{
				endIndex = 0;
				break;
			}
		}

		if((endIndex-startIndex) == 1)
		{
			data.remove(startIndex);
		}
		else if(endIndex == 0)
		{
			List<T> tempList = data.subList(0, startIndex);

			ArrayList<T> newData = new ArrayList<T>(tempList.size());
			newData.addAll(tempList);

			// Replacing data means that a list obtained earlier from getArray no longer reflects
			// this one.
			data = newData;
		}
		else
		{
			List<T> tempList = data.subList(0, startIndex);
			List<T> tempList2 = data.subList(endIndex, data.size());

			ArrayList<T> newData = new ArrayList<T>(tempList.size()+tempList2.size());
			newData.addAll(tempList);
			newData.addAll(tempList2);

			data = newData;
		}

		return endIndex;
	}

	public T get(int index)
	{
		return data.get(index);
	}

	public ArrayList<T> getArray()
	{
		return data;
	}

	public int indexOf(T obj)
	{
		return data.indexOf(obj);
	}
}

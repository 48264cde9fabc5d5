/*
 * Builds the flat list of visible tree rows from the open file's root, keeping only items the
 * current filter accepts. The walk is depth-first and descends only into expanded items, so
 * collapsed subtrees and the subtree of any filtered-out item are left out. The filter is created
 * in generate, so shouldInclude relies on generate having run first.
 */
package com.briderio.trenotes;

import com.briderio.treearraylist.TreeArrayList;

public class TreeListArray extends TreeArrayList<StdItem2>
{
	ItemFilters filter = null;

	public void generate()
	{
		// Display-only mode uses a filter built without the file; otherwise the filter is built
		// from the current file.
		if(displayOnly)
		{
			filter = new ItemFilters();
		}
		else
		{
			filter = new ItemFilters(MainApplication.getInstance().state.file);
		}
		
		processBranch(MainApplication.getInstance().state.file.root, filter);
	}
	
	public void regenerate()
	{
		// Clears the old rows so generate does not append duplicates.
		data.clear();
		generate();
	}
	
	private void processBranch(BasicItem2 parent, ItemFilters filter)
	{
		for(StdItem2 item : parent.getChildren())
		{	
			if(filter.shouldInclude(item))
			{
				data.add(item);
				
				if(isExpanded(item)) //only iterate children if we're expanded, otherwise we'll catch tons of items we don't want
				{
					processBranch(item, filter);
				}
			}
		}
	}
	
	@Override
	protected boolean shouldInclude(StdItem2 child)
	{
		return filter.shouldInclude(child);
	}	
}

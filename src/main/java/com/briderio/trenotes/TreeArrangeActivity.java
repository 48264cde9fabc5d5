/*
 * Shows every item of the open file's tree as one flat, draggable list and lets the user move an
 * item by dragging it onto another row. The list is rebuilt by a depth-first walk from the file's
 * root, so row order matches tree order. A drop either inserts the item beside the target row or
 * makes it a child of that row, depending on a stored preference the user switches from the
 * options menu. After each move the levels under the moved item are recomputed, the list is
 * regenerated with its scroll position kept, and the file's levels are saved.
 */
package com.briderio.trenotes;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

public class TreeArrangeActivity extends AppCompatActivity
{
	/**
	 * Flattened depth-first copy of the tree, with each parent directly followed by its whole
	 * subtree; it is rebuilt from the tree after every drop.
	 */
	private ArrayList<StdItem2> listData;
	private TreeArrayAdapter adapter;
	private DragSortController listControl;
	private DragSortListView listView;
	/**
	 * True to insert a dropped item next to the target row, false to make it a child of the target
	 * row.
	 */
	private boolean dropSibling;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dragndroplist);

		dropSibling =  new Configs(this).isDropAsSibling();
		
		listData = new ArrayList<StdItem2>();
		// The list must be filled before the adapter is attached, because the adapter reads
		// listData directly for its count and rows.
		generate();
		adapter = new TreeArrayAdapter();
		
	    listView = (DragSortListView) findViewById(android.R.id.list);
	    listControl = new DragSortController(listView);
	    listControl.setBackgroundColor(Color.TRANSPARENT);
	    // Dragging starts only from the row's handle view, and removing rows is turned off so
	    // drags only reorder.
	    listControl.setDragHandleId(R.id.DragHandle);
	    listControl.setRemoveEnabled(false);
	    listControl.setSortEnabled(true);
	    listControl.setDragInitMode(0);
	    
	    listView.setFloatViewManager(listControl);
	    listView.setOnTouchListener(listControl);
	    listView.setDragEnabled(true);

	    listView.setAdapter(adapter);
	    
	    listView.setDropListener(new DragSortListView.DropListener() 
	    {
	    	public void drop(int from, int to) 
	    	{
	    		StdItem2 item = listData.get(from);
	    		// A null parent means a top-level item, whose real container is the file's root.
	    		BasicItem2 parent = item.parent == null ? MainApplication.getInstance().state.file.root : item.parent;
	    		
	    		if(to >= listData.size()) //can happen when dropping onto nothing
	    		{
	    			to = listData.size()-1;
	    		}
	    		
	    		BasicItem2 toItem = listData.get(to);
	    		if(toItem == item)
	    		{
	    			return;
	    		}

	    		// Refuse to drop an item onto one of its own descendants, which would attach the
	    		// subtree inside itself.
	    		if(isDropToChild(item, toItem))
	    		{
	    			return;
	    		}
	    		
	    		// The item is detached before indexOf is called on the new parent, so when both
	    		// rows share a parent the index already reflects the removal.
	    		parent.remove(item);
	    		listData.remove(from);

	    		if(dropSibling)
	    		{
	    			BasicItem2 newParent = toItem.parent == null ? MainApplication.getInstance().state.file.root : toItem.parent;
	    			
		    		// Example with siblings A,B,C,D: dragging A (from 0) to C (to 2) removes A, C
		    		// is then at 1 and A goes in at 2, giving B,C,A,D; dragging D (from 3) to B
		    		// (to 1) inserts D at B's index 1, giving A,D,B,C.
		    		int index = newParent.indexOf((StdItem2) toItem);
		    		if (to < from)  
		    		{
		    			newParent.insert(index, item);
		    		}
		    		else
		    		{
		    			newParent.insert(index+1, item);
		    		}
	    		}
	    		else
	    		{
	    			// In child mode the item is handed to the target row's add method.
	    			toItem.add(item);
	    		}
	    		
	    		// Recomputes levels for the moved item's descendants from the item's current
	    		// level.
	    		updateLevel(item, item.level + 1);
	    		
	    		//rebuild the list data while keeping the current scroll position
	    		DragSortListView list = (DragSortListView) findViewById(android.R.id.list);
	    		// Scroll state is saved before clearing and restored after the rebuild, so the
	    		// list does not jump back to the top.
	    		Parcelable state = list.onSaveInstanceState();
	    		listData.clear();
	    		generate();
	    		adapter.notifyDataSetChanged();
	    		list.onRestoreInstanceState(state);

	    		final int listIndex = listData.indexOf(item);
	    		// If the moved item is now off screen, the scroll is posted to run after the list
	    		// has laid out the new data, and puts the row 50 pixels below the top.
	    		if(listIndex < list.getFirstVisiblePosition() || listIndex > list.getLastVisiblePosition())
	    		{
	    			list.post(new Runnable() 
	    			{
	                    @Override
	                    public void run() 
	                    {
	                        list.setSelectionFromTop(listIndex, 50);
	                    }
	                });
	    		}
	    		
	    		MainApplication.getInstance().state.file.saveLevels(); //parents and levels changed when item was dragged so save
	    	}
	    });
	    
	    listView.setRemoveListener(new DragSortListView.RemoveListener() 
	    {
	    	public void remove(int which) 
	    	{
	    		// Ignores positions outside the list.
	    		if(which < 0 || which >= listData.size())
	    		{
	    			return;
	    		}
	    		
	    		listData.remove(which);
	    	}
	    });
	    
	    getSupportActionBar().setDisplayHomeAsUpEnabled(true); //show a back arrow instead of app icon in the action bar
	    supportInvalidateOptionsMenu();
	}
	
	/**
	 * Stores the chosen drop mode in Configs so it persists, then refreshes the options menu.
	 */
	private void updateDropOptions(boolean asSibling) 
	{
		dropSibling = asSibling;
		Configs c = new Configs(this);
		c.setDropSibling(dropSibling);
		supportInvalidateOptionsMenu();
	}

	private void generate()
	{
		processBranch(MainApplication.getInstance().state.file.root);
	}
	
	/**
	 * Adds each child and then its whole subtree before moving to the next child, regardless of
	 * any expanded state.
	 */
	private void processBranch(BasicItem2 parent)
	{
		for(StdItem2 item : parent.getChildren())
		{	
			listData.add(item);
			processBranch(item);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.dragdrop, menu);
	    return true;
	}
	
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)	
    {
        super.onPrepareOptionsMenu(menu);
        return true;
    }    
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
	    // Handle item selection
	    switch (item.getItemId()) 
	    {
	        case R.id.options: //show a popup menu with the drop options
	        {
	    		final View anchorView = findViewById(R.id.options);
	    		PopupMenu pm = new PopupMenu(this, anchorView);
	    		pm.getMenuInflater().inflate(R.menu.dragdropoptions, pm.getMenu());
	    		// Ticks the entry that matches the current drop mode.
	    		pm.getMenu().findItem(dropSibling ? R.id.dropsibling : R.id.dropchild).setChecked(true);
	    		pm.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
	    		{
	    			@Override
	    			public boolean onMenuItemClick(MenuItem item)
	    			{
	    				// Popup choices go back through this same method, so the dropchild and
	    				// dropsibling cases below handle them.
	    				return onOptionsItemSelected(item);
	    			}
	    		});
	    		pm.show();
	            break;
	        }
	        case R.id.dropchild: //as sibling / as child
	        {
	        	updateDropOptions(false);
	        	break;
	        }
	        case R.id.dropsibling:
	        {
	        	updateDropOptions(true);
	        	break;
	        }
	        case android.R.id.home:
	        {
	            onBackPressed();
	            break;
	        }
	        default:
	        {
	            return false;
	        }
	    }

	    return true;
	}
	
	/**
	 * Gives each direct child the given level and each deeper generation one more, for example
	 * level 3 for children, 4 for grandchildren.
	 */
	public static void updateLevel(BasicItem2 parent, int level)
	{
		for(StdItem2 child : parent.children)
		{
			child.level = level;

			if(child.hasChildren())
			{
				updateLevel(child, level + 1); 
			}
		}
	}
	
	/**
	 * Walks up from dropItem through its ancestors and returns true as soon as one of them has
	 * dragItem as its parent.
	 */
	private boolean isDropToChild(BasicItem2 dragItem, BasicItem2 dropItem)
	{
		while(dropItem != null)
		{
			if(dropItem.parent == dragItem)
			{
				return true;
			}

			dropItem = dropItem.parent;
		}
		
		return false;
	}
	
	/**
	 * Returns the first index from parentIndex on whose level is not above maxLevel, or the list
	 * size if none; with levels 1,2,3,2,1 from index 1 and maxLevel 1 it returns 4.
	 */
	private int getLastChildIndex(int parentIndex, int maxLevel)
	{
		int index = parentIndex;
		while(index < listData.size() && listData.get(index).level > maxLevel)
		{
			index++;
		}
		
		return index;
	}
	
	private class TreeArrayAdapter extends BaseAdapter 
	{
		private int levelWidth;

		public TreeArrayAdapter()
		{
			// Per-level indent in pixels, converted from the dp value stored in Configs.
			levelWidth = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, new Configs(TreeArrangeActivity.this).getIndentValue(), getResources().getDisplayMetrics()));	
		}
	
		@Override
		public int getCount() 
		{
			return listData.size();
		}

		@Override
		public Object getItem(int position) 
		{
			return listData.get(position);
		}

	    @Override
	    public long getItemId(int position) 
	    {
	    	// Every row reports id 0.
	    	return 0;
	    }
		
		@Override
	    public View getView(int position, View convertView, ViewGroup parent) 
		{
			ItemRowCache cache;
			
			// New rows are inflated once and their child views cached in the tag; recycled rows
			// reuse that cache.
			if(convertView == null)
			{
				convertView = getLayoutInflater().inflate(R.layout.dragdroprow, parent, false);
				cache = new ItemRowCache();
				cache.levelImage = (ImageView) convertView.findViewById(R.id.LevelImg);
				cache.itemImage = (ImageView) convertView.findViewById(R.id.ImageView01);
				cache.itemText = (TextView) convertView.findViewById(R.id.TextView01);
				cache.itemCheck = (CheckBox) convertView.findViewById(R.id.ItemCheckbox);
				convertView.setTag(cache);
			}
			else
			{
				cache = (ItemRowCache) convertView.getTag();
			}
	
			StdItem2 item = listData.get(position);
			if(item != null)
			{
				cache.levelImage.setTag(position);
				cache.itemImage.setTag(position);
				
				ImageView levelImage = (ImageView) convertView.findViewById(R.id.LevelImg);
				// The level image is only visible for items that have children, but it still takes
				// space so text stays aligned.
				levelImage.setVisibility( item.children.isEmpty() ? View.INVISIBLE : View.VISIBLE);    
				levelImage.setImageResource(R.drawable.grayexpanded);
				
				//update the padding on level image object so tree levels are visible
				int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());							
				// Example: level 3 with levelWidth 20 px and pad 4 px gives 2*20+4 = 44 px of left
				// padding; top-level items get just pad.
				int levelPadding = (item.level - 1) * levelWidth + pad;
				levelImage.setPadding(levelPadding, pad, pad, pad);
				
				//item's icon
				if(item.showIcon)
				{
					cache.itemImage.setVisibility(View.VISIBLE);
					cache.itemImage.setImageDrawable(getResources().getDrawable(MainApplication.getInstance().images.getImageByID(item.iconID)));
				}
				else
				{
					cache.itemImage.setVisibility(View.GONE);					
				}
				
				//item's name
				int parentSort = item.parent == null ? MainApplication.getInstance().state.file.root.childrenSort : item.parent.childrenSort;
				// Text is black when the parent's childrenSort is 15 and light blue for any other
				// value.
				cache.itemText.setTextColor(parentSort == 15 ? Color.BLACK : Color.parseColor("#87ceeb"));
				cache.itemText.setText(item.name);
			}	
	        return convertView;
	    }
	}
}

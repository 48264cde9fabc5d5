/*
 * Shows the items of the open file from the shared MainApplication state as an expandable list of
 * groups, and lets the user create, edit, copy, delete, sort, filter and update the progress of
 * those items. ItemDataView builds the groups from state.file.root through an ItemFilters built
 * from the same file, and the inner adapter reads only from that ItemDataView. After any change
 * the code regenerates viewData, calls notifyDataSetChanged and, where needed, re-expands and
 * reselects the affected child. Selection is passed to other screens through state.currentItem,
 * state.linkTo and state.linkFile, and child activities report back through onActivityResult by
 * request code. onActivityCreated must run first, because it creates viewData, adapter and
 * mainList, which the other methods use.
 */
package com.briderio.trenotes;

import android.app.Activity;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;

import com.briderio.utility.DateUtility;

import java.util.Locale;

/**
 * Acts as the click listener for list rows and for the checkbox and progress bar inside each row;
 * getChildView registers it on both controls.
 */
public class ItemDataViewFragment extends Fragment implements View.OnClickListener, ExpandableListView.OnChildClickListener {
	/**
	 * Request codes given to startActivityForResult; onActivityResult branches on them, so each
	 * must stay distinct.
	 */
	private static final int OPTIONREQ = 510;
	private static final int NEWITEMREQ = 501;
	private static final int EDITITEMREQ = 502;
	private static final int EDITNOTEREQ = 503;
	private static final int EDITLINKREQ = 504;
	private static final int VIEWITEMREQ = 505;
	private static final int FINDREQ = 511;
	private DataViewListAdapter adapter = null;
	private ItemDataView viewData = null;
	/**
	 * Display settings read from Configs in onActivityCreated and again after the options screen
	 * returns; each bound row passes them to setDisplayTextView.
	 */
	private float itemFontSize = 0;
	private boolean useGrayColour = false;
	private boolean useNormFont = false;
	/**
	 * Read from the launching intent's "Type" extra; when it is 4, a progress change rebuilds the
	 * whole list, because the changed item can move to another position.
	 */
	private int viewType;
	/**
	 * Position of the row whose progress bar was tapped, kept so the progress dialog's OK handler
	 * can reselect that row after a rebuild.
	 */
	private ViewPosition lastPos = null;
	/**
	 * True when the activity layout has a visible details pane; it selects the row layout, the way
	 * selection is shown, and whether a detail fragment or ItemViewActivity displays an item.
	 */
	private boolean dualPane = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call, onCreateOptionsMenu and onOptionsItemSelected are not called for this
		// fragment.
		setHasOptionsMenu(true);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.groupview, container, false);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Checked here and not in onCreateView, because the details container belongs to the
		// activity layout, which exists by this point.
		View detailsFrame = getActivity().findViewById(R.id.details);
		dualPane = detailsFrame != null && detailsFrame.getVisibility() == View.VISIBLE;
		
        Configs cfg = new Configs(getActivity());
		itemFontSize = cfg.getItemFontSizePt();
		useGrayColour = cfg.isUseGrayColour();
		useNormFont = cfg.isUseNormalFont();        
        // A missing "Type" extra falls back to 3.
        viewType = getActivity().getIntent().getIntExtra("Type", 3);
        
		// The sort key and direction come from the file's saved metadata, so the list opens in the
		// order that onSortItem last stored.
		viewData = new ItemDataView(getActivity(), viewType, MainApplication.getInstance().state.file.otherSort, 
					MainApplication.getInstance().state.file.otherSortAscending);
        viewData.generate(MainApplication.getInstance().state.file.root, new ItemFilters(MainApplication.getInstance().state.file));
        
        adapter = new DataViewListAdapter();
        mainList = (ExpandableListView)getView().findViewById(R.id.grouplist);
        mainList.setAdapter(adapter);
        mainList.setOnChildClickListener(this);
        // A long press on a child row starts the contextual action mode. A long press on a group
        // header returns false, so the list's default handling still runs.
        mainList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view,
					int pos, long id) {
				// The listener receives a flat list position, which is converted to a packed
				// group/child position; the packed value is what currentPosition and
				// onPrepareActionMode use.
				long pk = mainList.getExpandableListPosition(pos);
				if(ExpandableListView.getPackedPositionType(pk) == 
						ExpandableListView.PACKED_POSITION_TYPE_CHILD){
					// An action mode that is already open is ended first; its destroy callback
					// sets contextMode to null and, in single pane, clears the highlighted
					// selection.
					if(contextMode != null)
						contextMode.finish();
					currentPosition = pk;
					// In dual pane the list's own checked state marks the row and the item loads
					// into the detail pane. In single pane the adapter's currentPosition drives
					// the background highlight in getChildView.
					if(dualPane){
						mainList.clearChoices();
						mainList.setItemChecked(pos, true);
						showSummary();
					}else{
						adapter.setCurrentSelection(pk);
					}
					// Every action in actionModeCallback works on state.currentItem, which
					// onPrepareActionMode derives from currentPosition.
					contextMode = ((AppCompatActivity)getActivity()).startSupportActionMode(actionModeCallback);
					return true;
				}
				return false;
			}
        	
        });
        handleSearch(getActivity().getIntent());
	}
	
	/**
	 * Rebuilds the groups from the current root with fresh filters and rebinds the visible rows;
	 * it does not change the expansion or the selection.
	 */
	public void reloadData(){
		viewData.regenerate(MainApplication.getInstance().state.file.root, new ItemFilters(MainApplication.getInstance().state.file));
		adapter.notifyDataSetChanged();
	}

	/**
	 * Passes a search query on to ItemFindActivity under FINDREQ; any intent whose action is not
	 * ACTION_SEARCH is ignored.
	 */
	public void handleSearch(Intent intent){
		if(Intent.ACTION_SEARCH.equals(intent.getAction())){
			String key = intent.getStringExtra(SearchManager.QUERY);
	        Intent itemIntent = new Intent(getActivity(), ItemFindActivity.class);
	        itemIntent.setAction(Intent.ACTION_SEARCH);
	        itemIntent.putExtra(SearchManager.QUERY, key);
	        startActivityForResult(itemIntent, FINDREQ);
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// When the find flag is set on return, it is cleared so the handling below runs once. A
		// pending linkFile takes precedence over linkTo: it is handed back to the caller and the
		// activity closes. Otherwise the list jumps to the linked item.
		if(MainApplication.getInstance().state.atFindScreen){
			MainApplication.getInstance().state.atFindScreen = false;
			if(MainApplication.getInstance().state.linkFile != null){
				Intent data = new Intent();
				data.putExtra("Filename", MainApplication.getInstance().state.linkFile);
				// Cleared before finishing so the same file name is not returned a second time.
				MainApplication.getInstance().state.linkFile = null;
				// 12 is the same custom result code that onActivityResult passes up when a viewer
				// or link editor returns it.
				getActivity().setResult(12, data);
				getActivity().finish();
			}else if(MainApplication.getInstance().state.linkTo != null){
				goLink();
			}
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.dataviewmenu, menu);
	}
	@Override
	public void onPrepareOptionsMenu(Menu menu){
		// In demo mode New is disabled once the file holds 10 items; for example itemCount 9
		// leaves it enabled and 10 disables it.
		if(MainApplication.isDemo){
			menu.findItem(R.id.New).setEnabled(MainApplication.getInstance().state.file.itemCount < 10);
		}
	}
	/**
	 * Maps the stored sort code to the checked menu entry: 1 priority, 3 progress, 4 due date, 5
	 * created. Every other value, 0 included, checks Name. These codes must match the ones
	 * onSortItem writes.
	 */
	private void updateSortMenu(Menu menu){
		switch(MainApplication.getInstance().state.file.otherSort){
		default:	
			menu.findItem(R.id.SortName).setChecked(true); break;
		case 1:
			menu.findItem(R.id.SortPriority).setChecked(true); break;
		case 3:	
			menu.findItem(R.id.SortProgress).setChecked(true); break;
		case 4:
			menu.findItem(R.id.SortDue).setChecked(true); break;
		case 5:
			menu.findItem(R.id.SortCreated).setChecked(true); break;
		}
		menu.findItem(R.id.SortAsc).setChecked(MainApplication.getInstance().state.file.otherSortAscending);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.New:{
			Intent data = new Intent();
			data.setClass(getActivity(), ItemEditActivity.class);
			data.putExtra("New", true);		
			data.putExtra("NoteType", MainApplication.getInstance().state.file.noteType);
			startActivityForResult(data, NEWITEMREQ);
			return true;
		}
		case R.id.Options:{
			Intent data = new Intent();
			data.setClass(getActivity(), OptionsActivity.class);
			startActivityForResult(data, OPTIONREQ);
			return true;
		}
		case R.id.About:{
			startActivity(new Intent(getActivity(), AboutActivity.class));
			return true;
		}
		case R.id.Show:
			showOptionDlg();
			return true;
		case R.id.search:
            getActivity().onSearchRequested();
        	return true;
		case R.id.SortName:
		case R.id.SortProgress:
		case R.id.SortPriority:
		case R.id.SortCreated:
		case R.id.SortDue:
		case R.id.SortAsc:
			return onSortItem(item);
		case R.id.Order:
		{
			// Anchors the sort popup to the Order action's view; when the activity has no view
			// with that id, the New view is used as the anchor.
			View v = getActivity().findViewById(R.id.Order);
			if(v == null)
				v = getActivity().findViewById(R.id.New);
		    PopupMenu popup = new PopupMenu(getActivity(), v);
		    MenuInflater inflater = popup.getMenuInflater();
		    inflater.inflate(R.menu.itemsort, popup.getMenu());
		    updateSortMenu(popup.getMenu());
		    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
		        @Override
		        public boolean onMenuItemClick(MenuItem item) {
		            // Popup choices go back through this method, which sends the sort ids on to
		            // onSortItem.
		            return onOptionsItemSelected(item);
		        }
		    });
		    popup.show(); return true;}
		default:
			return false;
		}
	}
	/**
	 * Each sort choice stores its code (0 name, 3 progress, 1 priority, 4 due, 5 created) or flips
	 * the ascending flag. It then pushes the key into viewData, rebuilds the list, invalidates the
	 * menu so the checked state updates, and saves the file metadata.
	 */
	private boolean onSortItem(MenuItem item){
        switch (item.getItemId()) {
        case R.id.SortName:
        	MainApplication.getInstance().state.file.otherSort = 0;
        	viewData.setSortKey(MainApplication.getInstance().state.file.otherSort, MainApplication.getInstance().state.file.otherSortAscending);
    		viewData.regenerate(MainApplication.getInstance().state.file.root, new ItemFilters(MainApplication.getInstance().state.file));
    		adapter.notifyDataSetChanged();
    		getActivity().supportInvalidateOptionsMenu();
        	MainApplication.getInstance().state.file.saveMetaData();
        	return true;
        case R.id.SortProgress:
        	MainApplication.getInstance().state.file.otherSort = 3;
        	viewData.setSortKey(MainApplication.getInstance().state.file.otherSort, MainApplication.getInstance().state.file.otherSortAscending);
    		viewData.regenerate(MainApplication.getInstance().state.file.root, new ItemFilters(MainApplication.getInstance().state.file));
    		adapter.notifyDataSetChanged();
    		getActivity().supportInvalidateOptionsMenu();
        	MainApplication.getInstance().state.file.saveMetaData();
        	return true;
        case R.id.SortPriority:
        	MainApplication.getInstance().state.file.otherSort = 1;
        	viewData.setSortKey(MainApplication.getInstance().state.file.otherSort, MainApplication.getInstance().state.file.otherSortAscending);
    		viewData.regenerate(MainApplication.getInstance().state.file.root, new ItemFilters(MainApplication.getInstance().state.file));
    		adapter.notifyDataSetChanged();
    		getActivity().supportInvalidateOptionsMenu();
        	MainApplication.getInstance().state.file.saveMetaData();
        	return true;	
        case R.id.SortDue:
        	MainApplication.getInstance().state.file.otherSort = 4;
        	viewData.setSortKey(MainApplication.getInstance().state.file.otherSort, MainApplication.getInstance().state.file.otherSortAscending);
    		viewData.regenerate(MainApplication.getInstance().state.file.root, new ItemFilters(MainApplication.getInstance().state.file));
    		adapter.notifyDataSetChanged();
    		getActivity().supportInvalidateOptionsMenu();
        	MainApplication.getInstance().state.file.saveMetaData();
        	return true;
        case R.id.SortCreated:
        	MainApplication.getInstance().state.file.otherSort = 5;
        	viewData.setSortKey(MainApplication.getInstance().state.file.otherSort, MainApplication.getInstance().state.file.otherSortAscending);
    		viewData.regenerate(MainApplication.getInstance().state.file.root, new ItemFilters(MainApplication.getInstance().state.file));
    		adapter.notifyDataSetChanged();
    		getActivity().supportInvalidateOptionsMenu();
        	MainApplication.getInstance().state.file.saveMetaData();
        	return true;
        case R.id.SortAsc:
        	// Only the direction changes here; the stored sort key stays as it was.
        	MainApplication.getInstance().state.file.otherSortAscending = !MainApplication.getInstance().state.file.otherSortAscending;
         	viewData.setSortKey(MainApplication.getInstance().state.file.otherSort, MainApplication.getInstance().state.file.otherSortAscending);
    		viewData.regenerate(MainApplication.getInstance().state.file.root, new ItemFilters(MainApplication.getInstance().state.file));
    		adapter.notifyDataSetChanged();
    		getActivity().supportInvalidateOptionsMenu();
        	MainApplication.getInstance().state.file.saveMetaData();
        	return true;
		default:
			return false;
        }
	}
	
	/**
	 * The dialog edits a working copy of the seven show/hide flags, so Cancel leaves the file
	 * untouched. Index order must match the entries of R.array.showhideoptions.
	 */
	private void showOptionDlg(){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		final boolean opts[] = new boolean[7];
		opts[0] = MainApplication.getInstance().state.file.showPriority;
		opts[1] = MainApplication.getInstance().state.file.showDueDate;
		opts[2] = MainApplication.getInstance().state.file.showStatistics;
		opts[3] = MainApplication.getInstance().state.file.hideCompleted;
		opts[4] = MainApplication.getInstance().state.file.hideNoStatus;
		opts[5] = MainApplication.getInstance().state.file.hideCheckBox;
		opts[6] = MainApplication.getInstance().state.file.hideProgressBar;
		builder.setMultiChoiceItems(R.array.showhideoptions, opts,
				new DialogInterface.OnMultiChoiceClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int item, boolean isChecked) {
						// Records each toggle in the copy only; nothing is applied until OK is
						// pressed.
						opts[item] = isChecked;
					}
				});		
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Copies the choices back into the file. The list is rebuilt rather than just
				// rebound, because the hide flags change which items the filters keep.
				MainApplication.getInstance().state.file.showPriority = opts[0];
				MainApplication.getInstance().state.file.showDueDate = opts[1];
				MainApplication.getInstance().state.file.showStatistics = opts[2];
				MainApplication.getInstance().state.file.hideCompleted = opts[3];
				MainApplication.getInstance().state.file.hideNoStatus = opts[4];
				MainApplication.getInstance().state.file.hideCheckBox = opts[5];
				MainApplication.getInstance().state.file.hideProgressBar = opts[6];
				dialog.dismiss();
				viewData.regenerate(MainApplication.getInstance().state.file.root, new ItemFilters(MainApplication.getInstance().state.file));
				adapter.notifyDataSetChanged();
	        	MainApplication.getInstance().state.file.saveMetaData();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.show();
	}
	
	/**
	 * Serves groups and children straight from viewData, so notifyDataSetChanged must follow each
	 * regenerate for the list to match it.
	 */
	private class DataViewListAdapter extends BaseExpandableListAdapter{
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return viewData.getChildItem(groupPosition, childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// The child id is the item's instanceKey, and the group id is the group's key;
			// hasStableIds returns true on the basis of these keys.
			KeyedItem ii = (KeyedItem) getChild(groupPosition, childPosition);
			return ii.instanceKey; 
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// View-holder pattern: a new row is inflated and its subviews are looked up once into
			// an ItemRowCache stored as the tag; recycled rows reuse that cache.
			View row = convertView;
			ItemRowCache cache = null;
			
			if(row == null){
				// Dual pane uses the wider row layout.
				row = getActivity().getLayoutInflater().inflate(dualPane ? R.layout.itemrowex: R.layout.itemrow, parent, false);
				cache = new ItemRowCache();
				cache.levelImage = (ImageView)row.findViewById(R.id.LevelImg);
				cache.itemImage = (ImageView)row.findViewById(R.id.ImageView01);
				cache.itemText = (TextView)row.findViewById(R.id.TextView01);
				cache.itemCheck = (CheckBox)row.findViewById(R.id.ItemCheckbox);
				cache.itemProgress = (ProgressBar)row.findViewById(R.id.ItemPrgBar);
				cache.itemPriority = (TextView)row.findViewById(R.id.PriorityView);
				cache.itemDueDate = (TextView)row.findViewById(R.id.DueDateView);
				cache.itemExtraInfo = (LinearLayout)row.findViewById(R.id.ExtraInfoLayout);
				cache.rightLayout = (RelativeLayout)row.findViewById(R.id.RightLayout);
				cache.itemBranchStats = (TextView)row.findViewById(R.id.BranchStatsView);
				cache.noteIndicator = (ImageView)row.findViewById(R.id.IndNote);
				cache.linkIndicator = (ImageView)row.findViewById(R.id.IndLink);
				// Listeners are attached only when a row is inflated. Rebinding changes only the
				// ViewPosition tag that onClick reads.
				cache.itemCheck.setOnClickListener(ItemDataViewFragment.this);
				cache.itemProgress.setOnClickListener(ItemDataViewFragment.this);
				row.setTag(cache);
			}else{
				cache = (ItemRowCache)row.getTag();
			}
			
			StdItem2 item = viewData.getChildItem(groupPosition, childPosition).item;
			// In single pane the row whose packed position equals currentPosition is highlighted.
			// Every other row is reset to 0, because a recycled row may still carry an earlier
			// highlight.
			if(!dualPane){
				if(ExpandableListView.getPackedPositionForChild(groupPosition, childPosition) == currentPosition)
					row.setBackgroundColor(getResources().getColor(R.color.selected));
				else
					row.setBackgroundColor(0);
			}
			if(item != null){
				ViewPosition pos = new ViewPosition(groupPosition, childPosition);
				// Both controls carry the row's group and child, so onClick can find the item
				// without any per-row listener.
				cache.itemCheck.setTag(pos);
				cache.itemProgress.setTag(pos);
				
				cache.levelImage.setVisibility(View.INVISIBLE);
				// item image icon
				cache.itemImage.setClickable(false);
				if(item.showIcon){
					cache.itemImage.setVisibility(View.VISIBLE);
					cache.itemImage.setImageDrawable(getResources().getDrawable(MainApplication.getInstance().images.getImageByID(item.iconID)));
				}else
					cache.itemImage.setVisibility(View.GONE);
				
				// Stays true only if no priority, due date, note or link indicator is shown, in
				// which case the extra-info strip is removed. With due dates enabled, the strip
				// stays visible even when this item has no date.
				boolean noExtraInfo = true;
				//item priority
				if(MainApplication.getInstance().state.file.showPriority){
					cache.itemPriority.setVisibility(View.VISIBLE);
					// Priority is shown as a whole number after casting to int.
					cache.itemPriority.setText(String.format("%d", (int)item.priority));
					noExtraInfo = false;
				}else
					cache.itemPriority.setVisibility(View.INVISIBLE);
				//item due date
				if(MainApplication.getInstance().state.file.showDueDate){
					cache.itemDueDate.setVisibility(View.VISIBLE);					
					if(item.taskDate != null)
						cache.itemDueDate.setText(DateUtility.formatShortDate(getActivity(), item.taskDate.getTime()));
					else
						cache.itemDueDate.setVisibility(View.INVISIBLE);
					noExtraInfo = false;
				}else
					cache.itemDueDate.setVisibility(View.INVISIBLE);
				//item note indicator
				if(item.itemNote != null){
					cache.noteIndicator.setVisibility(View.VISIBLE);
					noExtraInfo = false;
				}else
					cache.noteIndicator.setVisibility(View.INVISIBLE);
				//item link indicator
				if(item.links.size() > 0){
					cache.linkIndicator.setVisibility(View.VISIBLE);
					noExtraInfo = false;
				}else
					cache.linkIndicator.setVisibility(View.INVISIBLE);
				//item statistics
				cache.itemBranchStats.setVisibility(View.GONE);
				
				cache.itemExtraInfo.setVisibility(noExtraInfo ? View.GONE: View.VISIBLE);

				item.setDisplayTextView(cache.itemText, itemFontSize, useGrayColour, useNormFont);
				
				// statusType 0 hides the status controls, 1 shows a checkbox and 2 shows a
				// progress bar. When autoStatus is set, the control is shown but is not clickable.
				switch(item.statusType){
				case 0:
					cache.rightLayout.setVisibility(View.GONE);
					break;
				case 1:
					cache.rightLayout.setVisibility(View.VISIBLE);
					cache.itemCheck.setVisibility(View.VISIBLE);
					cache.itemProgress.setVisibility(View.GONE);
					// Checked only at exactly 100; for example progress 60 shows an empty box.
					cache.itemCheck.setChecked(item.getProgress() == 100);
					cache.itemCheck.setClickable(!item.autoStatus);
					break;
				case 2:
					cache.rightLayout.setVisibility(View.VISIBLE);	
					cache.itemCheck.setVisibility(View.GONE);
					cache.itemProgress.setVisibility(View.VISIBLE);
					cache.itemProgress.setProgress(item.getProgress());
					cache.itemProgress.setClickable(!item.autoStatus);
					break;
				}				
			}
			return row;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return viewData.getChildren(groupPosition).size(); 
		}

		@Override
		public Object getGroup(int groupPosition) {
			return viewData.getGroup(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return viewData.getGroupsCount();
		}

		@Override
		public long getGroupId(int groupPosition) {
			ItemGroup gg = viewData.getGroup(groupPosition);
			return gg.key;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
				ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				LayoutInflater vi = getActivity().getLayoutInflater();
				// Group rows are inflated without a parent view.
				view = vi.inflate(R.layout.folderrow, null);
			}
			
			ItemGroup gg = viewData.getGroup(groupPosition);
			if (gg != null) {
				ImageView img = (ImageView)view.findViewById(R.id.ImageView01);
				img.setImageResource(gg.imageID);
				String s = gg.displayText;
				// Appends the counts as "[not started,in progress,done]"; for example a group
				// "Work" with counts 2, 1 and 3 shows "Work [2,1,3]".
				if(MainApplication.getInstance().state.file.showStatistics){
					s = String.format(Locale.getDefault(), "%s [%d,%d,%d]", s,
						gg.statistics.CountNotStarted,
						gg.statistics.CountInProgress,
						gg.statistics.CountDone);					
				}
				TextView txt = (TextView) view.findViewById(R.id.TextView01);
				txt.setText(s);
			}
			return view;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
        
		/**
		 * Writes the fragment's currentPosition, which holds a packed position, and rebinds so
		 * getChildView redraws the highlight; clearSelection uses -1 for no selection.
		 */
		public void setCurrentSelection(long pos){
			currentPosition = pos;
			notifyDataSetChanged();
			
		}
		public long getCurrentSelection(){ return currentPosition; }
		public void clearSelection(){
			currentPosition = -1;
			notifyDataSetChanged();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The editor returns the new item's ID. The item is looked up in the file, added under the
		// root, and in demo mode counted. After the rebuild the list expands its group and selects
		// it, and the levels are saved.
		if(requestCode == NEWITEMREQ){
			if(resultCode == Activity.RESULT_OK){
				BasicItem2 par = MainApplication.getInstance().state.file.root;
				long iid = data.getLongExtra("ItemID",-1);
				StdItem2 ii = MainApplication.getInstance().state.file.findItemByID(iid);
				par.add(ii);
				if(MainApplication.isDemo)
					MainApplication.getInstance().state.file.itemCount++;
				viewData.regenerate(MainApplication.getInstance().state.file.root, new ItemFilters(MainApplication.getInstance().state.file));
				adapter.notifyDataSetChanged();
				ViewPosition pos = viewData.getPosition(ii);
				ExpandableListView lst = (ExpandableListView)getView().findViewById(R.id.grouplist);
				lst.expandGroup(pos.group);
				lst.setSelectedChild(pos.group, pos.child, true);
	        	MainApplication.getInstance().state.file.saveLevels();
			}
		}else if(requestCode == EDITITEMREQ && resultCode == Activity.RESULT_OK){
			// The editor worked on state.currentItem. Its status is recomputed when it is
			// automatic, and its siblings are re-sorted because edited fields can change their
			// order. After the rebuild the item is reselected and the detail pane is refreshed.
			if(MainApplication.getInstance().state.currentItem.autoStatus)
				MainApplication.getInstance().state.currentItem.updateStatus();
			MainApplication.getInstance().state.currentItem.parent.sortChildren();
			viewData.regenerate(MainApplication.getInstance().state.file.root, new ItemFilters(MainApplication.getInstance().state.file));
			adapter.notifyDataSetChanged();
			ViewPosition pos = viewData.getPosition(MainApplication.getInstance().state.currentItem);
			ExpandableListView lst = (ExpandableListView)getView().findViewById(R.id.grouplist);
			lst.expandGroup(pos.group);
			lst.setSelectedChild(pos.group, pos.child, true);
			ItemViewFragment detailfrag = (ItemViewFragment)getFragmentManager()
					.findFragmentById(R.id.details);
			if(detailfrag != null)
				detailfrag.refreshDisplay();
	        MainApplication.getInstance().state.file.saveLevels();
		}else if(requestCode == EDITNOTEREQ && resultCode == Activity.RESULT_OK){
			// A note edit changes only the note indicator and the details, so a rebind is enough
			// and no rebuild is done.
			adapter.notifyDataSetChanged();
			ItemViewFragment detailfrag = (ItemViewFragment)getFragmentManager()
				.findFragmentById(R.id.details);
			if(detailfrag != null)
				detailfrag.refreshDisplay();
		}else if(requestCode == VIEWITEMREQ){
			// 11 asks to jump to state.linkTo; 12 passes the viewer's file result up to this
			// activity's caller and closes it.
			if(resultCode == 11)
				goLink();
			else if(resultCode == 12){
				getActivity().setResult(12, data);
				getActivity().finish();
			}
		}else if(requestCode == EDITLINKREQ){
			if(resultCode != Activity.RESULT_CANCELED){
				if(resultCode == Activity.RESULT_OK){
					adapter.notifyDataSetChanged();
				}else{
					// The link editor reports its custom codes offset from RESULT_OK. Since
					// RESULT_OK is -1, a result of 11 gives 11 - (-1) - 1 = 11, which means jump
					// to the link.
					int rr = resultCode - Activity.RESULT_OK - 1;
					if(rr == 11)
						goLink();
					else if(rr == 12){
						getActivity().setResult(12, data);
						getActivity().finish();
					}				
				}
			}
		}else if(requestCode == OPTIONREQ){
	        // Settings are read again whatever the result code, and the rows are rebound with the
	        // new font and colour values.
	        Configs cfg = new Configs(getActivity());
	        itemFontSize = cfg.getItemFontSizePt();
	        useGrayColour = cfg.isUseGrayColour();
	        useNormFont = cfg.isUseNormalFont();
			adapter.notifyDataSetChanged();
		}
	}
	/**
	 * Finds state.linkTo in the current grouping, then expands and selects it. In dual pane it
	 * also makes that item current and posts showSummary, so the detail load runs after the
	 * current UI work has finished.
	 */
	public void goLink(){
		ViewPosition pos = viewData.getPosition(MainApplication.getInstance().state.linkTo);
		ExpandableListView lst = (ExpandableListView)getView().findViewById(R.id.grouplist);
		lst.expandGroup(pos.group);
		lst.setSelectedChild(pos.group, pos.child, true);
		if(dualPane){
			MainApplication.getInstance().state.currentItem = MainApplication.getInstance().state.linkTo;
			getView().post(new Runnable(){
				@Override
				public void run(){
					showSummary();
				}});
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
			int childPosition, long id) {
		// Makes the tapped child the current item before showSummary reads it.
		v.setSelected(true);
		MainApplication.getInstance().state.currentItem = ((KeyedItem)adapter.getChild(groupPosition, childPosition)).item;
		showSummary();
		return true;
	}
	/**
	 * Dual pane loads state.currentItem into the detail fragment, if one is attached. Single pane
	 * opens ItemViewActivity with the item ID, and its result comes back under VIEWITEMREQ.
	 */
	private void showSummary(){
		if(dualPane){
			ItemViewFragment frag = (ItemViewFragment)getActivity()
					.getSupportFragmentManager().findFragmentById(R.id.details);
			if(frag != null)
				frag.loadItem(MainApplication.getInstance().state.currentItem);
		}else{
	        Intent data = new Intent();
	        data.setClass(getActivity(), ItemViewActivity.class);
	        data.putExtra("ItemID", MainApplication.getInstance().state.currentItem.itemID);
    		startActivityForResult(data, VIEWITEMREQ);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The tag is the ViewPosition that getChildView set on the checkbox or progress bar.
		ViewPosition pos = (ViewPosition)v.getTag();
		
		switch(id){
		case R.id.ItemCheckbox:{
			StdItem2 ii = ((KeyedItem)adapter.getChild(pos.group, pos.child)).item;
			// Toggles between 0 and 100 only; any progress other than 0, such as 40, becomes 0,
			// and 0 becomes 100.
			ii.setProgress(ii.getProgress() == 0 ? 100 : 0);
			MainApplication.getInstance().state.file.updateItem(ii);
			// When sorting by this view type or hiding completed items, the row can move or
			// vanish, so the list is rebuilt. It is reselected only when completed items stay
			// visible.
			if(viewType == 4 || MainApplication.getInstance().state.file.hideCompleted){
				//must refresh the list as position has changed
				viewData.regenerate(MainApplication.getInstance().state.file.root, new ItemFilters(MainApplication.getInstance().state.file));
				adapter.notifyDataSetChanged();
				ExpandableListView lst = (ExpandableListView)getView().findViewById(R.id.grouplist);
				lst.expandGroup(pos.group);
				if(!MainApplication.getInstance().state.file.hideCompleted)					
					lst.setSelectedChild(pos.group, pos.child, true);
			}else{
				//this will just update the visible items
				adapter.notifyDataSetChanged();
			}
		}break;
		case R.id.ItemPrgBar:{
			// The tapped item becomes current, and its position is kept so the dialog can reselect
			// it after a rebuild.
			MainApplication.getInstance().state.currentItem = ((KeyedItem)adapter.getChild(pos.group, pos.child)).item;
			this.lastPos = pos;
			showProgressDlg();
		}break;
		}
			
	}
	/**
	 * The seek bar starts at the current item's progress, and the label shows the value with a
	 * percent sign, such as "75%". OK writes the value back to state.currentItem, refreshes the
	 * list the same way the checkbox path does, and refreshes the detail pane.
	 */
	private void showProgressDlg(){			
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
		final View progressView = inflater.inflate(R.layout.setprogress, null);
		builder.setView(progressView);
		final SeekBar prgCtrl = (SeekBar)progressView.findViewById(R.id.PrgCtrl);
		final TextView prgValue = (TextView)progressView.findViewById(R.id.PrgValue);
		prgCtrl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				prgValue.setText(String.format("%d%%", progress));
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}});
		
		prgCtrl.setProgress(MainApplication.getInstance().state.currentItem.getProgress());
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				MainApplication.getInstance().state.currentItem.setProgress(prgCtrl.getProgress());
				if(viewType == 4){
					//must refresh the list as position has changed
					viewData.regenerate(MainApplication.getInstance().state.file.root, new ItemFilters(MainApplication.getInstance().state.file));
					adapter.notifyDataSetChanged();
					ExpandableListView lst = (ExpandableListView)getView().findViewById(R.id.grouplist);
					lst.expandGroup(lastPos.group);
					lst.setSelectedChild(lastPos.group, lastPos.child, true);
				}else{
					//this will just update the visible items
					adapter.notifyDataSetChanged();
				}
				ItemViewFragment detailfrag = (ItemViewFragment)getFragmentManager()
						.findFragmentById(R.id.details);
				if(detailfrag != null)
					detailfrag.refreshDisplay();
				dialog.dismiss();				
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();				
			}
		});
		builder.show();
	}
	/**
	 * On confirm, the current item is detached from its parent, removed from the file and deleted,
	 * and then the list is rebuilt. In demo mode the item counter is decremented.
	 */
	private void showDeleteDlg(){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(getString(R.string.askdel, MainApplication.getInstance().state.currentItem.name));
		builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				MainApplication.getInstance().state.currentItem.parent.remove(MainApplication.getInstance().state.currentItem);
				MainApplication.getInstance().state.file.deleteItem(MainApplication.getInstance().state.currentItem);
				MainApplication.getInstance().state.currentItem.delete();
				viewData.regenerate(MainApplication.getInstance().state.file.root, new ItemFilters(MainApplication.getInstance().state.file));
				adapter.notifyDataSetChanged();
				if(MainApplication.isDemo)
					MainApplication.getInstance().state.file.itemCount--;
				
				// Posted so the transaction that removes the detail fragment runs after the
				// dialog's click handling, and the pane no longer shows the deleted item.
				getView().post(new Runnable(){
					@Override
					public void run(){
						Fragment frag = getActivity().getSupportFragmentManager().findFragmentById(R.id.details);
						if(frag != null)
							getActivity().getSupportFragmentManager().beginTransaction()
								.remove(frag).commit();
					}
				});								
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.show();
	}
	private ExpandableListView mainList = null;
	/**
	 * Packed position of the long-pressed child; -1 means no selection. The adapter reads it for
	 * highlighting, and onPrepareActionMode reads it to pick the current item.
	 */
	private long currentPosition = -1;
	/**
	 * The open contextual action mode, or null when there is none; it is set by the long-click
	 * listener and cleared in onDestroyActionMode.
	 */
	private ActionMode contextMode = null;	
	private ActionMode.Callback actionModeCallback = new ActionMode.Callback(){
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.itemviewpopup, menu);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			if(MainApplication.isDemo){
				menu.findItem(R.id.CreateCopy).setEnabled(MainApplication.getInstance().state.file.itemCount < 10);
			}

			// Resolves state.currentItem from currentPosition, so every action below, and the
			// screens it opens, work on the long-pressed item.
			MainApplication.getInstance().state.currentItem = ((KeyedItem)adapter.getChild(
					ExpandableListView.getPackedPositionGroup(currentPosition),
					ExpandableListView.getPackedPositionChild(currentPosition)
					)).item;
			return true;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch(item.getItemId()){
			case R.id.CreateCopy:
				try{
					// The copy is inserted right after the original among its siblings; for
					// example, an original at index 2 puts the copy at index 3. It is then
					// registered with the file, counted in demo mode, and selected after the
					// rebuild.
					StdItem2 newItem = (StdItem2)MainApplication.getInstance().state.currentItem.clone();
					MainApplication.getInstance().state.currentItem.parent.insert(
							MainApplication.getInstance().state.currentItem.parent.children.indexOf(MainApplication.getInstance().state.currentItem) + 1, newItem);
					if(MainApplication.isDemo)
						MainApplication.getInstance().state.file.itemCount++;
					MainApplication.getInstance().state.file.addItem(newItem);
					viewData.regenerate(MainApplication.getInstance().state.file.root, new ItemFilters(MainApplication.getInstance().state.file));
					adapter.notifyDataSetChanged();
					ViewPosition pos = viewData.getPosition(newItem);
					ExpandableListView lst = (ExpandableListView)getView().findViewById(R.id.grouplist);
					lst.expandGroup(pos.group);
					lst.setSelectedChild(pos.group, pos.child, true);
				}catch (CloneNotSupportedException e) {
					// A failed clone only shows its message, and the list is left as it was.
					Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
				}
				return true;

			case R.id.delete: 
				showDeleteDlg();
				return true;
			case R.id.edit: {
				Intent data = new Intent();
				data.setClass(getActivity(), ItemEditActivity.class);
				// With New false, the editor works on state.currentItem, and EDITITEMREQ handling
				// then re-sorts and reselects it.
				data.putExtra("New", false);
				data.putExtra("NoteType", MainApplication.getInstance().state.file.noteType);
				startActivityForResult(data, EDITITEMREQ);
				}return true;

			case R.id.EditNote:{
				Intent data = new Intent();
				data.setClass(getActivity(), NoteEditFragment.class);
				startActivityForResult(data, EDITNOTEREQ);}
				return true;
			case R.id.EditLinks:{
				Intent data = new Intent();
				data.setClass(getActivity(), LinkEditActivity.class);
				startActivityForResult(data, EDITLINKREQ);}
				return true;
			default:
				return false;
			}
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// In single pane the highlight is cleared and the rows are redrawn; in dual pane the
			// list's checked state is left in place.
			if(!dualPane){
				adapter.clearSelection();
				mainList.invalidateViews();
			}
			contextMode = null;
		}
	};
}

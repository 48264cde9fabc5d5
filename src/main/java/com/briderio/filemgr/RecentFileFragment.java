/*
 * Shows pinned and recent note files in a two-group expandable list and turns each user action
 * into opening, creating, converting or removing a file. The nested adapter reads size, date and
 * write permission from the local file system and draws each row with a storage icon and an
 * optional path and date line. Opening a file starts the list editor and records its URI in
 * currentFileUri, so onResume and the OPENFILEREQ result can refresh that row afterwards. Files
 * with the tnx extension go through a TnxConverterFragment instead; uiHandler and the LOGINREQ
 * result set its answer and call notify on its lockObj. The list is loaded in onActivityCreated
 * and saved in every onPause.
 */
package com.briderio.filemgr;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;

import com.briderio.help.HelpRecentFileDialog;
import com.briderio.tnxops.BasicItem;
import com.briderio.tnxops.DataFile;
import com.briderio.tnxops.LinkItem;
import com.briderio.tnxops.StdItem;
import com.briderio.tnxops.TnxConverterFragment;
import com.briderio.tnxops.TnxUiHandler;
import com.briderio.trenotes.AboutActivity;
import com.briderio.trenotes.BasicItem2;
import com.briderio.trenotes.Configs;
import com.briderio.trenotes.DataFile9;
import com.briderio.trenotes.FileOverwriteDialog;
import com.briderio.trenotes.LinkItem2;
import com.briderio.trenotes.ListEditActivity;
import com.briderio.trenotes.LoginActivity;
import com.briderio.trenotes.MainApplication;
import com.briderio.trenotes.OptionsActivity;
import com.briderio.trenotes.OptionsActivity3;
import com.briderio.trenotes.R;
import com.briderio.trenotes.StdItem2;
import com.briderio.trenotes.exceptions.FileExternalChangedException;
import com.briderio.trenotes.exceptions.VersionNotSupportedException;
import com.briderio.utility.AndroidFileUtility;
import com.briderio.utility.BitmapUtilities;
import com.briderio.utility.DateTime;
import com.briderio.utility.DateUtility;
import com.briderio.utility.QuestionDialog;
import com.briderio.utility.StorageUtils;
import com.slezica.tools.async.ManagedAsyncTask;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Set;

import net.lingala.zip4j.exception.ZipException;

public class RecentFileFragment extends Fragment implements ExpandableListView.OnChildClickListener{

	/**
	 * Bit flags kept in RecentFileItem.fileFlags; being distinct powers of two, each is tested on
	 * its own with a bitwise and.
	 */
	public static final int CANWRITE = 2;
	public static final int CANDELETE = 4;
	
	/**
	 * Request codes for startActivityForResult; onActivityResult picks its branch by comparing
	 * against them.
	 */
	private static final int OPENREQ = 1000;
	private static final int NEWFILEREQ = 1002;
	private static final int OPENFILEREQ = 1003;
	private static final int OPTIONREQ = 1004;
	private static final int LOGINREQ = 1005;
	private RecentFileAdapter adapter;
	
	/**
	 * Changed only when MainApplication.isDemo is set: incremented after a new file is created,
	 * decremented after a delete, and kept in the instance bundle and in Configs.
	 */
	private int fileCount = 0;
	/**
	 * Set by openTndxFile and cleared whenever an entry is removed from the list, so onResume
	 * never tries to refresh an entry that is gone.
	 */
	private Uri currentFileUri;
	private Configs configs;
	
	/**
	 * Storage volumes from StorageUtils; entry 0 serves as the primary storage root when building
	 * a row's path text.
	 */
	private ArrayList<StorageUtils.StorageInfo> mDrives;
	private class RecentFileAdapter extends BaseRecentFileAdapter {

		/**
		 * Fills filename, size, date and flags only for URIs with the file scheme and returns
		 * true; a missing or other scheme returns false and leaves the item untouched.
		 */
		@Override
		protected boolean loadMetaData(RecentFileItem item) {
			
			String scheme = item.fileUri.getScheme();
			
			if(scheme == null)
				return false;
			else if(scheme.equals("file")) {
				File f = new File(item.fileUri.getPath());
				item.filename = f.getName();
				item.fileSize = f.length();
				// A writable file gets both bits, so a fileFlags of 0 becomes 6; a read-only file
				// gets neither and loses the delete entry in the popup.
				if(f.canWrite())
					item.fileFlags |= CANDELETE | CANWRITE;
				item.fileDate = new DateTime(f.lastModified());
			}
			else
				return false;
			
			return true;
		}	

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			
			// Recycled header views are reused as they are; only the text is rebound for the
			// current group.
			if(convertView == null)
				convertView = getActivity().getLayoutInflater().inflate(R.layout.recentfileheader, null);
			
			TextView tv = convertView.findViewById(R.id.HeaderText);
			
			tv.setText((String)getGroup(groupPosition));
			
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			
			
			RecentFileItem rfItem =  (RecentFileItem)this.getChild(groupPosition, childPosition);
			if(convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.recentfileitem, null);
				// The popup listener is attached only when a row view is first inflated, and rows
				// are recycled, so the item it acts on is read from the anchor's tag rather than
				// captured from this call.
				convertView.findViewById(R.id.popup).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View anchor) {
						
						final RecentFileItem curItem = (RecentFileItem)anchor.getTag();
						// position.first is the group index: 0 is the pinned group and 1 the
						// recent group, as the remove calls below rely on.
						final Pair<Integer, Integer> position =  findItem(curItem);
						
						PopupMenu pm = new PopupMenu(getActivity(), anchor);
			            pm.getMenuInflater().inflate(R.menu.recentpopup, pm.getMenu());
			            // Read-only opening is offered but disabled in demo mode.
			            pm.getMenu().findItem(R.id.openreadonly).setEnabled(!MainApplication.isDemo);
			            
			            // A pinned item cannot be pinned again, so the pin entry is dropped for
			            // group 0.
			            if(position.first == 0)
			            	pm.getMenu().removeItem(R.id.setfav);
			            
			            // Delete stays only when the CANDELETE bit is set; a null item keeps the
			            // entry.
			            if((curItem != null) && ((curItem.fileFlags & CANDELETE) != CANDELETE))
			            	pm.getMenu().removeItem(R.id.delete);
			            
			            pm.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			    			public boolean onMenuItemClick(MenuItem item) {
			    				switch(item.getItemId())  {
			    				case R.id.delete:
			    					
			    					DeleteFileDialog.newInstance(curItem.filename, 
			    							new DeleteFileDialog.OnDialogAction() {
			    						
			    						@Override
			    						public void onOK() {
			    							File f = new File(curItem.fileUri.getPath());
			    							
			    							// The list entry is removed only after the file itself
			    							// was deleted; if File.delete fails the list is left
			    							// unchanged and a toast is shown.
			    							if(f.delete()) {
			    								
			    								if(position.first == 0)
			    									removePinnedFile(curItem);
			    								else
			    									removeRecentFile(curItem);
			    								
			    								currentFileUri = null;
			    								notifyDataSetChanged();
			    								if(MainApplication.isDemo)
			    									fileCount--;
			    							}
			    							else
			    								Toast.makeText(getActivity(), R.string.cantdel, Toast.LENGTH_SHORT).show();
			    						}
			    	
			    						@Override
			    						public void onCancel() {
			    							// do nothing
			    						}
			    					}).show(getFragmentManager(), "dialog");
			    					
			    					return true;
			    				case R.id.openreadonly:
			    					openTndxFile(curItem.fileUri, true);
			    					
			    					return true;
			    				case R.id.removefromlist:
			    					if(position.first == 0)
			    						removePinnedFile(curItem);
			    					else
			    						removeRecentFile(curItem);
			    					
			    					currentFileUri = null;
			    					notifyDataSetChanged();
			    					
			    					return true;
			    				case R.id.setfav:
			    					// Pinning moves the item rather than copying it: it leaves the
			    					// recent group before it joins the pinned one.
			    					removeRecentFile(curItem);
			    					addPinnedFile(curItem);
			    					notifyDataSetChanged();
			    					
			    					return true;
			    				} 
			    				
			    				// Unhandled ids return false so the click is not consumed.
			    				return false;
			    			}
			            });	
			            pm.show();
					}
				});
			}
			
			// The tag is rewritten on every bind, which keeps the shared popup listener pointing
			// at the item now shown in this recycled row.
			convertView.findViewById(R.id.popup).setTag(rfItem);
			
			if(rfItem != null) {
				ImageView iv = convertView.findViewById(R.id.ImageView01);
				
				String path = rfItem.fileUri.getPath();
				
				String pathText = null;
				// Primary storage gets the device overlay and a path relative to the first drive,
				// external volumes get the SD overlay, and anything else gets the network overlay
				// with pathText left null, so such rows can show only a date.
				if(AndroidFileUtility.isPrimaryStorage(path)) {
					iv.setImageBitmap(BitmapUtilities.overlayBitmap(BitmapFactory.decodeResource(getResources(),
							   R.drawable.toplevel),
							   BitmapFactory.decodeResource(getResources(),
							   R.drawable.deviceoverlay)));
					
					pathText = AndroidFileUtility.extractPath(path, mDrives.get(0).path, rfItem.filename);
				}
				else if(isExternalStorage(path)) {
					iv.setImageBitmap(BitmapUtilities.overlayBitmap(BitmapFactory.decodeResource(getResources(),
						   R.drawable.toplevel),
						   BitmapFactory.decodeResource(getResources(),
						   R.drawable.sdoverlay)));
			
					pathText = AndroidFileUtility.extractExternalPath(mDrives, path, rfItem.filename);
				}
				else {
					iv.setImageBitmap(BitmapUtilities.overlayBitmap(BitmapFactory.decodeResource(getResources(),
						   R.drawable.toplevel),
						   BitmapFactory.decodeResource(getResources(),
						   R.drawable.netoverlay)));
			
				}
			
				TextView tv = convertView.findViewById(R.id.name);
				tv.setText(rfItem.filename);
				
				tv  = convertView.findViewById(R.id.date);
				// With both options on, path and date share two lines, or either one alone when
				// the other is missing; path alone needs non-null pathText; with neither option
				// the line is hidden.
				if(configs.showRecentModifiedDate() &&
						configs.showRecentPath()) {
					tv.setVisibility(View.VISIBLE);
					if(pathText == null) {
						if(rfItem.fileDate != null)
							tv.setText(DateUtility.formatFullDate(getActivity(), rfItem.fileDate.getTime()));
					}
					else {
						if(rfItem.fileDate != null)
							tv.setText(String.format("%s\n%s", pathText, DateUtility.formatFullDate(getActivity(), rfItem.fileDate.getTime())));
						else
							tv.setText(pathText);
					}
				}
				else if(configs.showRecentPath() && (pathText != null)) {
					tv.setVisibility(View.VISIBLE);
					tv.setText(pathText);
				}
				else if(configs.showRecentModifiedDate()) {
					tv.setVisibility(View.VISIBLE);
					if(rfItem.fileDate != null)
						tv.setText(DateUtility.formatFullDate(getActivity(), rfItem.fileDate.getTime()));
				}
				else
					tv.setVisibility(View.GONE);
			}
			
			return(convertView);
		}
		
		/**
		 * Returns false when one or no volume is known; otherwise a path counts as external when
		 * it starts with the path of any non-internal volume.
		 */
		public boolean isExternalStorage(String path) {
			
			if((mDrives.size() <= 1))
				return false;
			
			for(StorageUtils.StorageInfo info: mDrives) {
				if(!info.internal && path.startsWith(info.path))
					return true;
			}
			return false;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, 
							ViewGroup container,
							Bundle savedInstanceState) {
		return inflater.inflate(R.layout.groupview, container, false);
	}
	
	TnxConverterFragment convertObj;
	/**
	 * Callbacks from the converter fragment; the answering ones record a decision and then wake
	 * the converter through lockObj.
	 */
	private TnxUiHandler uiHandler = new TnxUiHandler() {
		
		protected void onAskOverwrite(String filename) {
			
			// notify must run while holding lockObj's monitor, hence the synchronized blocks; the
			// answer is set before notify so it is in place when the converter resumes.
			FileOverwriteDialog dlg = FileOverwriteDialog.newInstance(filename, new FileOverwriteDialog.OnDialogAction() {

				@Override
				public void onOK() {
					convertObj.setAnswer(true);
					synchronized(convertObj.lockObj){
						convertObj.lockObj.notify();
					}
				}

				@Override
				public void onCancel() {
					convertObj.setAnswer(false);
					synchronized(convertObj.lockObj){
						convertObj.lockObj.notify();
					}
				}
			});
			
			dlg.show(getFragmentManager(), "dialog");
		}
		
		protected void onException(String message) {
			Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
		}

		@Override
		protected void onException(int resid) {
			Toast.makeText(getActivity(), resid, Toast.LENGTH_SHORT).show();
		}
		
		// The finished converter fragment is removed before the converted file is handed to the
		// editor.
		protected void onConversionCompleted(String filename) {
			getFragmentManager().beginTransaction().remove(convertObj).commit();
			openTndxFile(Uri.fromFile(new File(filename)));
		}
		
		// The stored hash goes to LoginActivity; its outcome comes back through onActivityResult
		// under LOGINREQ.
		protected void onPromptPassword(byte[] hash) {
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			
			intent.putExtra("Version8", true);
			intent.putExtra("CheckPassword", hash);
			startActivityForResult(intent, LOGINREQ);			
		}
		
		protected void onConvert(final String filename, final String newPwd, final String outputFilename) {
			
			// Runs the conversion off the UI thread; execute passes filename and newPwd, which
			// arrive as param[0] and param[1].
			new ManagedAsyncTask<String, Void, Exception>(getActivity(), getString(R.string.converting)) {

				private String newFilename;
				
				@Override
				protected Exception doInBackground(String... param) {
					
					DataFile oldFile = new DataFile();
					
					try	{
						oldFile.filename = param[0];
						oldFile.loadHeader(getActivity(), Uri.fromFile(new File(param[0])));
						oldFile.loadData();
						
						DataFile9 newFile = new DataFile9();
						
						newFile.createNewFile(getActivity());
						
						// The new file gets a password only if the old one had one, hashed from
						// the password supplied as param[1].
						if(oldFile.password != null) {

							newFile.password = DataFile9.generatePasswordHash(param[1]);
						}
						
						newFile.showDueDate = oldFile.showDueDate;
						newFile.hideCompleted = oldFile.hideCompleted;
						newFile.showNote = oldFile.showNote;
						newFile.showStatistics = oldFile.showStatistics;
						newFile.showPriority = oldFile.showPriority;
						newFile.noteType = oldFile.noteType;
						newFile.hideNoStatus = oldFile.hideNoStatus;
						newFile.hideCheckBox = oldFile.hideCheckBox;
						newFile.hideProgressBar = oldFile.hideProgressBar;
				
						newFile.otherSort = oldFile.otherSort;
						newFile.otherSortAscending = oldFile.otherSortAscending;
						// File-level settings are saved before any item is copied; the root's own
						// name and sort order are then set by hand, since copyBranch copies only
						// children.
						newFile.saveMetaData();
						
						newFile.root.setName(oldFile.root.getName());
						newFile.root.childrenSort = oldFile.root.childrenSort;
						newFile.root.sortAscending = oldFile.root.sortAscending;
						// Fresh maps for each run: oldNewMap turns old file IDs into new item IDs,
						// and linksToFix compares by identity so two links with equal fields stay
						// separate entries.
						oldNewMap = new HashMap<Integer, Long>();
						itemsToFix = new ArrayList<StdItem2>();
						linksToFix = Collections.newSetFromMap(new IdentityHashMap<LinkItem2, Boolean>());
						copyBranch(newFile, oldFile.root, newFile.root);
						
						// Second pass over the links whose targets were copied later; an item
						// listed twice meets each of them once. By now oldNewMap covers every
						// copied item. A link whose old ID is still unknown is removed from both
						// the item and the file.
						for(StdItem2 item: itemsToFix) {
							
							Iterator<LinkItem2> links = item.links.iterator();
							while(links.hasNext()) {
								LinkItem2 link = links.next();
								// item links whose target was copied later
								if(link.type == 5 && linksToFix.remove(link)) {
									
									// Keys are the old int file IDs, while linkItemID still holds
									// that old ID as a long, hence the cast.
									if(oldNewMap.containsKey((int)link.linkItemID)) {
										link.linkItemID = oldNewMap.get((int)link.linkItemID);
										link.name = newFile.findItemByID(link.linkItemID).getName();
										newFile.updateLink(item.itemID, link);
									}
									else {
										links.remove();
										newFile.deleteLink(link.linkID);
									}
								}
							}
						}
						
						// String.replace changes every occurrence, so a.tnx becomes a.tndx next to
						// the original.
						newFilename = oldFile.filename.replace(".tnx", ".tndx");
						
						newFile.saveAs(getActivity(), newFilename);
						newFile.close();
						
						// The original is kept under an .old name only after the new file has been
						// saved and closed.
						File oldF = new File(oldFile.filename);
						File oldBackup = new File(oldFile.filename.replace(".tnx", ".old"));
						// The message is shown on the UI thread, as this one has no looper.
						if(!oldF.renameTo(oldBackup))
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(getActivity(), "Rename failed.", Toast.LENGTH_SHORT).show();
								}
							});
					} 
					catch (IOException e) {
						return e;
					} catch (NoSuchAlgorithmException e) {
						return e;
					} catch (FileExternalChangedException e) {
						return null;
					} catch (VersionNotSupportedException e) {
						return e;
					} catch (ZipException e) {
						return e;
					}
					return null;
				} 

				// The converter is woken whether or not the task failed.
				protected void onPostExecute(Exception error) {
					if(error != null)
						Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
					
					synchronized(convertObj.lockObj){
						convertObj.lockObj.notify();
					}
				}
				
				private HashMap<Integer, Long> oldNewMap;
				private ArrayList<StdItem2> itemsToFix;
				private Set<LinkItem2> linksToFix;
				
				// Copies depth-first in pre-order: each item is added and entered in oldNewMap
				// before its links and children are handled. A link to an earlier item resolves at
				// once; for example, if item A links to B and B is copied later, A's link is
				// deferred with B's old ID and fixed in the second pass.
				protected void copyBranch(DataFile9 file, BasicItem oldBranch, BasicItem2 newBranch) {
					
					for(BasicItem oldChild: oldBranch.getChildren()) {
						// Every child of the old tree is cast to StdItem.
						StdItem oldStdItem = (StdItem)oldChild;
						StdItem2 newItem = new StdItem2(oldStdItem.iconID, oldStdItem.getName());
						
						newItem.childrenSort = oldStdItem.childrenSort;
						newItem.sortAscending = oldStdItem.sortAscending;
						newItem.expanded = oldStdItem.expanded;
						if(oldStdItem.dueDate != null)
							newItem.taskDate = new DateTime(oldStdItem.dueDate.getTimeInMillis());
						newItem.taskDuration = oldStdItem.taskTime;
						newItem.durationType = oldStdItem.timeType;
						newItem.textColour = oldStdItem.textColour;
						newItem.setProgress(oldStdItem.getProgress());
						// Items at progress 100 get the conversion time as their completion date.
						if(newItem.getProgress() == 100)
							newItem.completionDate = DateTime.now();
						newItem.statusType = oldStdItem.statusType;
						newItem.showIcon = oldStdItem.showIcon;
						newItem.autoStatus = oldStdItem.autoStatus;
						newItem.italic = oldStdItem.italic;
						newItem.bold = oldStdItem.bold;
						
						// Only the first old category is carried over, added to the new file
						// through addCategory with -1.
						if(oldStdItem.categories.size() > 0)
							newItem.category = file.addCategory(oldStdItem.categories.get(0).name, -1);
						newItem.priority = oldStdItem.priority;
						
						if(oldStdItem.isReminderSet())
							newItem.setReminder(oldStdItem.getReminderTime());
						newItem.itemNote = oldStdItem.itemNote;
						newItem.createdTime = new DateTime(oldStdItem.createdTime.getTimeInMillis());
						
						file.addItem(newItem);
						newBranch.add(newItem);
						oldNewMap.put(oldStdItem.fileID, newItem.itemID);
						
						// linkIndex is the link's position within its item and grows for every
						// link, deferred ones included, so the order of the old list is kept.
						int linkIndex = 0;
						for(LinkItem link: oldStdItem.links) {
							
							LinkItem2 newlink = null;

							switch(link.linkType) {
							case 4:
								// Type 4 links lose their first three characters, and a missing
								// name falls back to the remaining link text.
								newlink = new LinkItem2(4, 
										link.getLink().substring(3));//strip the 3-character link prefix
								
								if(link.name == null)
									newlink.name = newlink.link;
								else
									newlink.name = link.name;
	
								break;
							case 5:
								newlink = new LinkItem2();
								newlink.type = 5;
								if(oldNewMap.containsKey(link.getItemLink().fileID)) {
									newlink.linkItemID = oldNewMap.get(link.getItemLink().fileID);
									newlink.name = link.getItemLink().getName();
								}
								else {
									// The target is not copied yet, so the old ID is stored for
									// now and the link is queued on its item for the second pass.
									newlink.linkItemID = link.getItemLink().fileID;
						
									itemsToFix.add(newItem);
									linksToFix.add(newlink);
								}
										
								
								break;
							default: {
								newlink = new LinkItem2(link.linkType, link.getLink());
								if(link.name == null)
									newlink.name = newlink.link;
	
								else
									newlink.name = link.name;
							}
							}

							file.addLink(newItem.itemID, newlink, linkIndex);
							newItem.links.add(newlink);
							linkIndex++;
						}
		
						if(oldStdItem.hasChildren())
							copyBranch(file, oldStdItem, newItem);
					}
				}
			}.execute(filename, newPwd);
		}
	};
	
	/**
	 * Builds the list once the view exists: it restores currentFileUri and the demo count from the
	 * bundle on recreation, otherwise takes the demo count from Configs, then loads the adapter
	 * and expands both groups.
	 */
	@Override
	public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);
		
		setHasOptionsMenu(true);
		
		if(getView() == null)
			return;
		
		mDrives = StorageUtils.getStorageList();
		
		configs = new Configs(getActivity());
		
		if(bundle != null) {
			if(bundle.containsKey("CurrentUri")) {
				currentFileUri = Uri.parse(bundle.getString("CurrentUri"));
			}
			
			if(MainApplication.isDemo)
				fileCount = bundle.getInt("DemoFileCount");

		}
		else {
			if(MainApplication.isDemo)
				fileCount = configs.getDemoFileCount();
		}

	    ExpandableListView lv = getView().findViewById(R.id.grouplist);

	    adapter = new RecentFileAdapter();
	    try {
			adapter.load(getActivity());
		} catch (IOException e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	    lv.setAdapter(adapter);
	    lv.expandGroup(0);
	    lv.expandGroup(1);
	    
	    lv.setOnChildClickListener(this);
	    
	    if(bundle == null) {
	    	// On a fresh start the favourites offer comes first, and only while an initial folder
	    	// is set and the offer was never made; the flag is stored before the dialog so it
	    	// appears only once. Otherwise the help dialog may show.
	    	if(!configs.isFavDirAdded() && configs.isInitialFolderSet()) {
	    		configs.setFavDirAdded(true);
	    		
	    		showAddFavDlg();
	    	}
	    	else if(new Configs(getActivity()).shouldShowRecentFileHelp())
				new HelpRecentFileDialog().show(getFragmentManager(), "help");
	    }
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) { 
		super.onSaveInstanceState(bundle);
		
		// Only non-null state is written, which is why onActivityCreated checks containsKey before
		// reading CurrentUri.
		if(currentFileUri != null)
			bundle.putString("CurrentUri", currentFileUri.toString());
		if(MainApplication.isDemo)
			bundle.putInt("DemoFileCount", fileCount);
	}
	
	/**
	 * Every pause writes the demo count and the list, so changes survive the process being killed
	 * while in the background.
	 */
	public void onPause() {
		
		super.onPause();
		
		if(MainApplication.isDemo)
			configs.setDemoFileCount(fileCount);
		
	    try {
			adapter.save(getActivity());
		} catch (IOException e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// The file last opened may have been changed by the editor, so its row's size and date are
		// read again when this screen returns.
		if(currentFileUri != null) {
	    	
			RecentFileItem current = adapter.findItem(currentFileUri);
			if(current != null)  { 

				adapter.loadMetaData(current);
				adapter.notifyDataSetChanged();
			}
    	}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case R.id.About:
			
	    	Intent aboutIntent = new Intent(getActivity(), AboutActivity.class);
	    	
	    	startActivity(aboutIntent);
			
			return true;
		case R.id.clearfav: {
			Bundle delDlgBundle = new Bundle();
			delDlgBundle.putString("Message", getString(R.string.askdelfilefav));
			delDlgBundle.putString("PosBtnText", getString(R.string.remove));
			delDlgBundle.putString("NegBtnText", getString(android.R.string.cancel));
						
			QuestionDialog.showDialog(getFragmentManager(), delDlgBundle, new QuestionDialog.OnQuestionDialogListener() {
							
				@Override
				public void onConfirm() {
					adapter.clearPinnedFiles();
					adapter.notifyDataSetChanged(); 				
				}

				@Override
				public void onCancel() {
									
				}
			});
			
			return true;
		}
		case R.id.clearrecent: {
			
			Bundle delDlgBundle = new Bundle();
			delDlgBundle.putString("Message", getString(R.string.askdelfilerecent));
			delDlgBundle.putString("PosBtnText", getString(R.string.remove));
			delDlgBundle.putString("NegBtnText", getString(android.R.string.cancel));
						
			QuestionDialog.showDialog(getFragmentManager(), delDlgBundle, new QuestionDialog.OnQuestionDialogListener() {
							
				@Override
				public void onConfirm() {
					adapter.clearRecentFiles();
					adapter.notifyDataSetChanged(); 				
				}

				@Override
				public void onCancel() {
									
				}
			});
			
			return true;
		}
		case R.id.Options:
	    	
			// Below SDK 11 the older options screen is started; both return under OPTIONREQ.
			if(Build.VERSION.SDK_INT < 11) {
				Intent optionsIntent = new Intent(getActivity(), OptionsActivity.class);
				
				startActivityForResult(optionsIntent, OPTIONREQ);
			}
			else {
				Intent optionsIntent = new Intent(getActivity(), OptionsActivity3.class);
				
				startActivityForResult(optionsIntent, OPTIONREQ);
			}
			
			return true;
		case R.id.open: {
			
			Intent openIntent = new Intent(getActivity(), FileMgrActivity.class);
	    	
			openIntent.putExtra("DirOnly", false);
	    	
	    	startActivityForResult(openIntent, OPENREQ);
			
			return true;
		}
	    case R.id.NewBtn: {
	    	Intent newIntent = new Intent(getActivity(), NewFileActivity.class);
	    	
	    	newIntent.putExtra("Extension", ".tndx");
	    	newIntent.putExtra("InitialPath", configs.getInitialFolder());
	    	
	    	startActivityForResult(newIntent, NEWFILEREQ);
	    	
	    	return(true);
	    }
	    default:
	    	return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * A missing file is dropped from its group (1 is recent, anything else pinned) instead of
	 * being opened. An opened recent file moves to the top of its group, while pinned order stays
	 * as it is; every click is consumed.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		
		RecentFileItem rfItem = (RecentFileItem)adapter.getChild(groupPosition, childPosition);
		
		File f = new File(rfItem.fileUri.getPath());
				
		if(!f.exists()) {
			Toast.makeText(getActivity(), R.string.filenotfound, Toast.LENGTH_SHORT).show();
			if(groupPosition == 1)
				adapter.removeRecentFile(rfItem);
			else
				adapter.removePinnedFile(rfItem);
			adapter.notifyDataSetChanged();
			return(true);
		}
		
		// The extension is passed as tndx here, so list entries always go straight to the editor
		// and never to the converter.
		openFile(rfItem.fileUri, "tndx");
		if(groupPosition == 1) {
			adapter.moveRecentFileToTop(rfItem);
			adapter.notifyDataSetChanged();
		}

		return(true);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Creates an empty file with the chosen note type, adds it to the recent group and opens
		// it; the demo count grows only after saving succeeded.
		if((requestCode == NEWFILEREQ) && (resultCode == Activity.RESULT_OK)) {
        	
        	try {
				String filename = data.getStringExtra("Filename");
				
				DataFile9 newFile = new DataFile9();
				
				newFile.createNewFile(getActivity());
				
				newFile.noteType = data.getIntExtra("NoteType", 0);
				
				newFile.setModified(true);
				
				newFile.saveAs(getActivity(), filename);
				
				newFile.close();
				
				Uri fileUri = Uri.fromFile(new File(filename));
				
				adapter.addRecentFile(fileUri);
				adapter.notifyDataSetChanged();
				if(MainApplication.isDemo)
					fileCount++;
				
				openTndxFile(fileUri);
	        	
	    	} 
			catch (Resources.NotFoundException e1) {
				Toast.makeText(getActivity(), e1.getMessage(), Toast.LENGTH_SHORT).show();
			} 
			catch (IOException e1) {
				Toast.makeText(getActivity(), e1.getMessage(), Toast.LENGTH_SHORT).show();
			} catch (ZipException e1) {
				Toast.makeText(getActivity(), e1.getMessage(), Toast.LENGTH_SHORT).show();
			} catch (FileExternalChangedException e1) {

			}
        }
		else if((requestCode == OPENREQ) && (resultCode == Activity.RESULT_OK)) {
			
			// Only tndx files join the recent group here; other extensions are passed to openFile
			// as they are.
			Uri fileUri = Uri.fromFile(new File(data.getStringExtra("Filename")));
				
			String fileExt = AndroidFileUtility.getFileExtension(fileUri.toString());
			
			boolean isTndx = (fileExt.compareTo("tndx") == 0);
			
			if(isTndx) {
				adapter.addRecentFile(fileUri);
				adapter.notifyDataSetChanged();
			}
			
			openFile(fileUri, fileExt);
		}
		else if(requestCode == OPENFILEREQ) {

			
			RecentFileItem rfItem =  adapter.findItem(currentFileUri);
			if(rfItem !=null) { 
				
				adapter.loadMetaData(rfItem);
				adapter.notifyDataSetChanged();				
			}
			
			// RESULT_FIRST_USER is 1, so only codes above it get here; a result code of 12 gives
			// 11 after subtracting 1 and opens the file named in the result.
			if(resultCode > Activity.RESULT_FIRST_USER) {
				switch(resultCode - 1) {
				case 11:
					File f = new File(data.getStringExtra("Filename"));
					
					String fileExt = AndroidFileUtility.getFileExtension(f.getName());
					
					openFile(Uri.fromFile(f), fileExt);
					
					break;
				}
				
			}
			
		}
		else if(requestCode == OPTIONREQ) {
			// The options screen may change the maximum list length, so the adapter reloads that
			// limit.
			adapter.reloadMaxRecentFiles(getActivity());
			adapter.notifyDataSetChanged();
		}
		else if((requestCode == LOGINREQ)) {
			
			// The password is stored on the converter before the answer and the notify, so it is
			// in place when the converter resumes.
			if(resultCode == Activity.RESULT_OK) {

				convertObj.newPwd = data.getStringExtra("Password");
				
				convertObj.setAnswer(true);
				
				synchronized(convertObj.lockObj) {
					convertObj.lockObj.notify();
				}
			}
			else {
				
				convertObj.setAnswer(false);
				
				synchronized(convertObj.lockObj) {
					convertObj.lockObj.notify();
				}
			}
		}
		else
			super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Only the exact, case-sensitive extension tnx starts the converter, whose completion callback
	 * opens the result; every other extension opens directly in the editor.
	 */
	private void openFile(Uri fileUri, String fileExt) {
		
		if(fileExt.compareTo("tnx") == 0) {
			convertObj = new TnxConverterFragment();
						
			convertObj.uiHandler = uiHandler;
			
			getFragmentManager().beginTransaction().add(convertObj, "Converter").commit();
			convertObj.convertToLatest(fileUri.getPath());
		}
		else
			openTndxFile(fileUri);

	}

	private void openTndxFile(Uri fileUri) {
		openTndxFile(fileUri, false);
	}
	
	/**
	 * Records the URI for later metadata refresh and starts the list editor with the file URI and
	 * the read-only choice as extras.
	 */
	private void openTndxFile(Uri fileUri, boolean readOnly) {

		currentFileUri = fileUri;
    	  	
    	Intent editIntent = new Intent("com.briderio.trenotes.action.EDIT");
    	editIntent.setClass(getActivity(),  ListEditActivity.class);
    	editIntent.putExtra("Filename", fileUri.toString());
    	editIntent.putExtra("ReadOnly", readOnly);
    	startActivity(editIntent);	
	}

	/**
	 * Offers to fill the recent list with tndx files from the default folder. The MaxRecent
	 * preference is stored as a string and parsed, defaulting to 15; DefFolder defaults to the
	 * external storage root.
	 */
	private void showAddFavDlg() {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		final int maxRecentFiles = Integer.parseInt(prefs.getString("MaxRecent", "15"));
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.app_name);
		builder.setMessage(getString(R.string.addfavfiles, maxRecentFiles));
		builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
								
				String defaultFolder = prefs.getString("DefFolder", Environment.getExternalStorageDirectory().getAbsolutePath());
				
				File f = new File(defaultFolder);
				
				File[] list = f.listFiles(new FilenameFilter() {

					@Override
					public boolean accept(File dir, String filename) {
						return(AndroidFileUtility.getFileExtension(filename).compareTo("tndx")==0);
					}
				});
				
				// listFiles returns null when the folder is missing or cannot be read, in which
				// case nothing is added.
				if(list != null) {
					int count = 0;
					for(File file: list) {
						adapter.addRecentFile(Uri.fromFile(file));
						if(count++ > maxRecentFiles)
							break;
					}
				        
			        adapter.notifyDataSetChanged();
				}
		              
				// Both buttons end by showing the help dialog when Configs asks for it, so help
				// follows the offer whichever answer is given.
				if(new Configs(getActivity()).shouldShowRecentFileHelp())
					new HelpRecentFileDialog().show(getFragmentManager(), "help");
			}
		});
		builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();

				if(new Configs(getActivity()).shouldShowRecentFileHelp())
					new HelpRecentFileDialog().show(getFragmentManager(), "help");
			}
		});
		builder.show();
	}
}

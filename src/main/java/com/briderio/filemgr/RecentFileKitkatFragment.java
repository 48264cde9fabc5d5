/*
 * Shows the user's note files in an expandable list with pinned files in group 0 and recent files
 * in group 1. It opens, creates and deletes those files through the Storage Access Framework or
 * plain file paths, and converts "tnx" files to the newer format. The adapter is loaded in
 * onActivityCreated and saved in every onPause. Each activity this fragment starts returns to
 * onActivityResult, which picks a branch by request code. During a conversion, a headless
 * TnxConverterFragment calls back through uiHandler, and the fragment replies by setting fields on
 * convertObj and calling notify on convertObj.lockObj, which wakes a thread waiting on that lock.
 */
package com.briderio.filemgr;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.provider.OpenableColumns;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;

import com.briderio.help.HelpNewFileDialog;
import com.briderio.help.HelpOpenDialog;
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
import com.briderio.utility.UriHelper;
import com.google.android.material.snackbar.Snackbar;
import com.slezica.tools.async.ManagedAsyncTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Set;

import net.lingala.zip4j.exception.ZipException;

public class RecentFileKitkatFragment extends Fragment implements ExpandableListView.OnChildClickListener{
	/**
	 * Request codes passed to startActivityForResult; each one selects the branch of
	 * onActivityResult that handles the reply, so every value must stay distinct.
	 */
	private static final int OPENREQ = 1000;
	private static final int SAVEREQ = 1001;
	private static final int NEWFILEREQ = 1002;
	private static final int OPENFILEREQ = 1003;
	private static final int OPTIONREQ = 1004;
	private static final int LOGINREQ = 1005;
	private static final int NEWFILEOREQ = 1006;
	
	/**
	 * Created and loaded in onActivityCreated; onPause, onResume, the menu handlers and
	 * onChildClick all use this same instance.
	 */
	private RecentFileAdapter adapter;
	private Configs configs;
	/**
	 * Uri last passed to openTndxFile. It is kept across recreation so onResume can refresh that
	 * entry's size and date after the editor returns.
	 */
	private Uri currentFileUri;
	//for new (old ui) dialog
	private String newFilename;
	/**
	 * Note type returned by NewFileActivity. It is applied later, when the SAVEREQ or NEWFILEOREQ
	 * result creates the file, so it is saved in the instance state.
	 */
	private int newNoteType;
	/**
	 * Storage volumes read once at setup; getChildView treats the first entry as primary storage
	 * when shortening paths.
	 */
	private ArrayList<StorageUtils.StorageInfo> mDrives;
	/**
	 * Non-null only while a tnx conversion runs: it is set in openFile and cleared in
	 * onConversionCompleted. While it is set, new-file results go to the converter instead of
	 * creating and opening an empty file.
	 */
	TnxConverterFragment convertObj;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.groupview, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
		// Everything below needs the inflated list, so nothing is set up without a view.
		if (getView() == null)
			return;

		mDrives = StorageUtils.getStorageList();
		configs = new Configs(getActivity());
		// Restores the values written by onSaveInstanceState; the keys here must match those used
		// there.
		if(savedInstanceState != null){
			newNoteType = savedInstanceState.getInt("NewFileType");
			newFilename = savedInstanceState.getString("NewFilename");
			if(savedInstanceState.containsKey("CurrentUri"))
				currentFileUri = Uri.parse(savedInstanceState.getString("CurrentUri"));
		}

		ExpandableListView list = (ExpandableListView) getView().findViewById(R.id.grouplist);

		// Creating the expandable list adapter
		adapter = new RecentFileAdapter();
	
		// A load failure only shows a toast, and the list is still attached with whatever the
		// adapter holds.
		try {
			adapter.load(getActivity());
		} catch (IOException e1) {
			Toast.makeText(getActivity(), e1.getMessage(), Toast.LENGTH_SHORT).show();
		}
		list.setAdapter(adapter);
		// Both groups, pinned (0) and recent (1), start expanded.
		list.expandGroup(0);
		list.expandGroup(1);
		list.setOnChildClickListener(this);
		
		// Checking savedInstanceState == null limits the help to first creation, so it is not
		// shown again after a configuration change.
		if(savedInstanceState == null && new Configs(getActivity()).shouldShowRecentFileHelp()){
			HelpRecentFileDialog dlg = new HelpRecentFileDialog();
			dlg.show(getFragmentManager(), "help");
		}
	}
	
	@Override
	public void onPause() {
		// Saving on every pause keeps pins, removals and reorders made since the last load.
		super.onPause();
		try {
			adapter.save(getActivity());
		} catch (IOException e1) {
			Toast.makeText(getActivity(), e1.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The editor may have changed the file, so the matching entry's metadata is reread and the
		// list redrawn.
		if(currentFileUri != null){
			//we are returning from a file we opened
			RecentFileItem foundItem = adapter.findItem(currentFileUri);
			if(foundItem != null){
				adapter.loadMetaData(foundItem);
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("NewFileType", newNoteType);
		outState.putString("NewFilename", newFilename);
		if(currentFileUri != null)
			outState.putString("CurrentUri", currentFileUri.toString());
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.open:
			// When open-file help is enabled, this branch shows only the help dialog and does not
			// start the picker itself.
			if(new Configs(getActivity()).shouldShowOpenFileHelp()){
				HelpOpenDialog dlg = new HelpOpenDialog();
				dlg.show(getFragmentManager(), "help");
			}else{
				startOpenDlg();
			}
			break;
		case R.id.NewBtn:
			// The reply arrives at the NEWFILEREQ branch, which carries the chosen name and note
			// type into the create-document flow.
			Intent intent = new Intent(getActivity(), NewFileActivity.class);
			intent.putExtra("Extension", ".tndx");
			intent.putExtra("HideFolder", true);
			intent.putExtra("NoFolder", true);
			startActivityForResult(intent, NEWFILEREQ);
			break;
		case R.id.About:
			Intent aboutIntent = new Intent(getActivity(), AboutActivity.class);
			startActivity(aboutIntent);
			break;
		case R.id.Options:
			// Both options screens use OPTIONREQ, so on return the recent-file limit is reloaded
			// whichever screen was shown.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
				intent = new Intent(getActivity(), OptionsActivity.class);
				startActivityForResult(intent, OPTIONREQ);
			}else{
				intent = new Intent(getActivity(), OptionsActivity3.class);
				startActivityForResult(intent, OPTIONREQ);
			}
			break;
		case R.id.clearfav:
			Bundle args = new Bundle();
			args.putString("Message", getString(R.string.askdelfilefav));
			args.putString("PosBtnText", getString(R.string.remove));
			args.putString("NegBtnText", getString(android.R.string.cancel));
			// The pinned list is cleared only on confirmation; cancel leaves it unchanged.
			QuestionDialog.showDialog(getFragmentManager(), args, new QuestionDialog.OnQuestionDialogListener(){
				@Override
				public void onConfirm() {
					adapter.clearPinnedFiles();
					adapter.notifyDataSetChanged();
				}
				@Override
				public void onCancel() {
				}
			});
			break;
		case R.id.clearrecent:
			Bundle args2 = new Bundle();
			args2.putString("Message", getString(R.string.askdelfilerecent));
			args2.putString("PosBtnText", getString(R.string.remove));
			args2.putString("NegBtnText", getString(android.R.string.cancel));
			// Same confirmation flow as above, but it clears the recent group.
			QuestionDialog.showDialog(getFragmentManager(), args2, new QuestionDialog.OnQuestionDialogListener(){
				@Override
				public void onConfirm() {
					adapter.clearRecentFiles();
					adapter.notifyDataSetChanged();
				}
				@Override
				public void onCancel() {
				}
			});
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the name part of the returned path is kept, e.g. "/a/b/Work.tndx" gives
		// "Work.tndx", which becomes the suggested title in the save picker. This happens
		// directly, or after the new-file help when that help is enabled.
		if(requestCode == NEWFILEREQ && resultCode == Activity.RESULT_OK){
			newNoteType = data.getIntExtra("NoteType", 0);
			Configs configs = new Configs(getActivity());
			File newFile = new File(data.getStringExtra("Filename"));
			if(configs.shouldShowNewFileHelp()){
				HelpNewFileDialog.showDialog(getFragmentManager(), newFile.getName());
			}else{
				startSaveDlg(newFile.getName());
			}
		}else if(requestCode == NEWFILEOREQ && resultCode == Activity.RESULT_OK){
			try{
				// This is the fallback path taken when no app handles ACTION_CREATE_DOCUMENT. The
				// file is written as a plain file inside the chosen directory.
				File saveFile = new File(data.getStringExtra("Directory"), newFilename); //need to put newFilename here in case screen was rotated
				DataFile9 dataFile = new DataFile9();
				dataFile.createNewFile(this.getActivity());
				dataFile.noteType = newNoteType;
				dataFile.setModified(true);
				dataFile.saveAs(this.getActivity(), saveFile.getAbsolutePath());
				dataFile.close();

				// A file: uri needs no persistable permission, so it is added to the recent list
				// directly.
				Uri uri = Uri.fromFile(saveFile);
				adapter.addRecentFile(uri);
				adapter.notifyDataSetChanged();
				// During a conversion, the converter receives the new uri and is woken; otherwise
				// the empty file just written is opened in the editor.
				if(convertObj != null){
					convertObj.newFileUri = uri;
					synchronized (convertObj.lockObj) {
						convertObj.lockObj.notify();
					}
				}else{
					openTndxFile(uri);
				}
			} catch (FileExternalChangedException e) {
			} catch (Resources.NotFoundException e) {
				Toast.makeText(this.getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
			} catch (IOException e) {
				Toast.makeText(this.getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
			} catch (ZipException e){
				Toast.makeText(this.getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}else if(requestCode == OPENREQ && resultCode == Activity.RESULT_OK){
			if (data == null) {
				return;
			}
			Uri uri = data.getData();
			
			// For file: uris only the extension matters. Only tndx files join the recent list, but
			// any extension is passed to openFile, which converts "tnx" and opens everything else
			// as tndx.
			if(uri.getScheme().startsWith("file")){
				String filename = AndroidFileUtility.getFileExtension(uri.toString());
				//for file we don't need permission. Just check extension
				boolean isTndx = filename.compareTo("tndx") == 0;
				if(isTndx){
					adapter.addRecentFile(uri);
					adapter.notifyDataSetChanged();
				}
				openFile(uri, filename);
			}else{
				// Taking a persistable grant lets the uri be reopened from the recent list in
				// later sessions. The display name is then queried to get the extension.
				getActivity().getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
						Intent.FLAG_GRANT_READ_URI_PERMISSION);
				Cursor cursor = getActivity().getContentResolver().query(uri, null, null, null, null, null);
			try {
				if (cursor != null && cursor.moveToFirst()) {
					int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
					String filename = AndroidFileUtility.getFileExtension(cursor.getString(nameIndex));
					boolean isTndx = filename.compareTo("tndx") == 0;
					// Content uris are limited to tndx and tnx. Only tndx is recorded, because a
					// tnx file is converted and the new file is recorded instead.
					if (!isTndx && filename.compareTo("tnx") != 0) {
						showInvalidFileDlg();
					} else {
						if (isTndx) {
							adapter.addRecentFile(uri);
							adapter.notifyDataSetChanged();
						}
						openFile(uri, filename);
					}
				}
			} finally {
				if (cursor != null)
					cursor.close();
			}
			}
		} else if(requestCode == SAVEREQ && resultCode == Activity.RESULT_OK){
			// The uri of the document just created by the save picker.
			Uri uri = data.getData();
			try{
				// The grant is attempted first; on failure a toast appears only for non-file uris,
				// and the flow continues either way.
				getActivity().getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
					Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}catch(SecurityException se){
				//on some devices the passed in uri does not have persistable permission
				if(!uri.getScheme().startsWith("file"))
					Toast.makeText(getActivity(), se.getMessage(), Toast.LENGTH_SHORT).show();
			}
			
			// The new document is recorded before its content exists, so it is listed even if
			// writing it fails below.
			adapter.addRecentFile(uri);
			adapter.notifyDataSetChanged();
			if(convertObj != null){
				convertObj.newFileUri = uri;
				synchronized (convertObj.lockObj) {
					convertObj.lockObj.notify();
				}
			}else{
				// Writes an empty file of the chosen note type into the created document and then
				// opens it as tndx.
				DataFile9 dataFile = new DataFile9();
				try {
					dataFile.createNewFile(this.getActivity());
					dataFile.noteType = newNoteType;
					dataFile.setModified(true);
					dataFile.saveAs(this.getActivity(), uri);
					dataFile.close();

					openFile(uri, "tndx");
				} catch (FileExternalChangedException e) {
				} catch (IOException e) {
					Toast.makeText(this.getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
				} catch (ZipException e) {
					Toast.makeText(this.getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		}else if(requestCode == OPENFILEREQ){
			//need this to force list edit activity to get a new state
			if(MainApplication.getInstance().state != null)
				MainApplication.getInstance().state.file = null;
			
			// Only a result code of 12 carries a Filename extra, which is opened by its extension.
			if (resultCode - 1 == 11){
				File file = new File(data.getStringExtra("Filename"));
				String filename = AndroidFileUtility.getFileExtension(file.getName());
				openFile(Uri.fromFile(file), filename);
			}
		}else if(requestCode == OPTIONREQ){
			// Runs for any result code, because the options screen may have changed the maximum
			// number of recent files.
			adapter.reloadMaxRecentFiles(getActivity());
			adapter.notifyDataSetChanged();
		}else if(requestCode == LOGINREQ){
			// convertObj must be set here, since only the converter starts LoginActivity. The
			// answer and the password, if any, are stored before the waiting thread is woken.
			if(resultCode == Activity.RESULT_OK){
				convertObj.newPwd = data.getStringExtra("Password");
				convertObj.setAnswer(true);
				synchronized (convertObj.lockObj) {
					convertObj.lockObj.notify();
				}
			}else{
				convertObj.setAnswer(false);
				synchronized (convertObj.lockObj) {
					convertObj.lockObj.notify();
				}
			}
		}else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Any MIME type is accepted, so the extension check is done in the OPENREQ branch.
	 */
	public void startOpenDlg() {
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("*/*");
		startActivityForResult(intent, OPENREQ);
	}
	
	/**
	 * Starts the create-document picker with filename as the suggested name; the result arrives at
	 * SAVEREQ.
	 */
	public void startSaveDlg(String filename){
		try{
			Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
		    intent.addCategory(Intent.CATEGORY_OPENABLE);
		    intent.setType("*/*");
		    intent.putExtra(Intent.EXTRA_TITLE, filename);

		    startActivityForResult(intent, SAVEREQ);
		}catch(ActivityNotFoundException e){
			// Fallback when no app handles the create intent. The name is kept in a field because
			// the directory picker returns only the directory, and NEWFILEOREQ joins the two.
			this.newFilename = filename;
			Intent intent = new Intent(getActivity(), FileMgrActivity.class);
			intent.putExtra("DirOnly", true);
			intent.putExtra("InitialPath", configs.getInitialFolder());
			startActivityForResult(intent, NEWFILEOREQ);
		}
	}

	private void openFile(Uri uri, String filename) {
		// A tnx file is handed to a converter fragment, which is added without a container and
		// given uiHandler for its callbacks. The converted file is opened later in
		// onConversionCompleted.
		if(filename.compareTo("tnx") == 0){ //v8 file
			convertObj = new TnxConverterFragment();
			convertObj.uiHandler = uiHandler;
			getFragmentManager().beginTransaction().add(convertObj, "Converter").commit();
			convertObj.convertToLatestKitkat(uri);
			
		}else{
			openTndxFile(uri);
		}
	}
	
	private void openTndxFile(Uri uri) {
		openTndxFile(uri, false);
	}
	
	/**
	 * Records the uri so onResume can refresh its entry. The editor receives the uri as a string
	 * and the read-only flag.
	 */
	private void openTndxFile(Uri uri, boolean readOnly) {
		currentFileUri = uri;
		Intent intent = new Intent("com.briderio.trenotes.action.EDIT");
		intent.setClass(getActivity(), ListEditActivity.class);
		intent.putExtra("Filename", uri.toString());
		intent.putExtra("ReadOnly", readOnly);

		startActivity(intent);
	}
	
	private void showInvalidFileDlg(){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.app_name);
		builder.setMessage(R.string.invalidfile);
		// Pressing OK reopens the file picker, so the user can choose another file right away.
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				startOpenDlg();
			}
		});
		builder.show();
	}

	/**
	 * Shows a help message before the save picker; the "do not show" checkbox is stored inverted
	 * as the show-new-file-help setting.
	 */
	private void showNewHelp(final String filename){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.app_name);
		LayoutInflater inflater = getActivity().getLayoutInflater();
		final View v = inflater.inflate(R.layout.helpmsg, null);
		TextView txt = (TextView)v.findViewById(R.id.Msg);
		txt.setText(R.string.recentfilehelp3);
		builder.setView(v);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				CheckBox chk = (CheckBox)v.findViewById(R.id.donotshow);
				configs.setShowNewFileHelp(!chk.isChecked());
				dialog.dismiss();
				startSaveDlg(filename);
			}
		});
		builder.show();
	}
	
	/**
	 * Callbacks from TnxConverterFragment. Each reply that the converter waits for ends with a
	 * notify on convertObj.lockObj.
	 */
	private TnxUiHandler uiHandler = new TnxUiHandler(){

		@Override
		protected void onAskOverwrite(String path) {
			File file = new File(path);
			if(configs.shouldShowNewFileHelp()){
				HelpNewFileDialog.showDialog(getFragmentManager(), file.getName());
			}else{
				startSaveDlg(file.getName());
			}
		}

		@Override
		protected void onException(String message) {
			Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
		}

		@Override
		protected void onException(int messageId) {
			Toast.makeText(getActivity(), messageId, Toast.LENGTH_SHORT).show();
		}

		@Override
		protected void onConversionCompleted(String newFile) {
			getFragmentManager().beginTransaction().remove(convertObj).commit();
			openTndxFile(Uri.parse(newFile));
			convertObj = null;
		}

		@Override
		protected void onPromptPassword(byte[] checkPassword) {
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			intent.putExtra("Version8", true);
			intent.putExtra("CheckPassword", checkPassword);
			startActivityForResult(intent, LOGINREQ);
		}

		@Override
		protected void onConvert(String source, String pwd, String dest) {
			// doInBackground returns the exception to report, or null; onPostExecute shows it and
			// always notifies the converter afterwards.
			new ManagedAsyncTask<String, Void, Exception>(getActivity(), getString(R.string.converting)){
				protected Exception doInBackground(String... args) {
					DataFile file = new DataFile();
					DataFile9 saveFile = null;
					try {
						file.loadHeader(getActivity(), Uri.parse(args[0]));
						file.loadData();
						saveFile = new DataFile9();
						saveFile.createNewFile(getActivity());
						// The password is applied only when the old file had one, so args[1] must
						// then be non-null.
						if(file.password != null)
							saveFile.setPassword(args[1].toCharArray());
						saveFile.showDueDate = file.showDueDate;
						saveFile.hideCompleted = file.hideCompleted;
						saveFile.showNote = file.showNote;
						saveFile.showStatistics = file.showStatistics;
						saveFile.showPriority = file.showPriority;
						saveFile.noteType = file.noteType;
						saveFile.hideNoStatus = file.hideNoStatus;
						saveFile.hideCheckBox = file.hideCheckBox;
						saveFile.hideProgressBar = file.hideProgressBar;
						saveFile.otherSort = file.otherSort;
						saveFile.otherSortAscending = file.otherSortAscending;
						// Display and sort settings are copied one by one and stored before any
						// items are added.
						saveFile.saveMetaData();
						
						saveFile.root.setName(file.root.getName());
						saveFile.root.childrenSort = file.root.childrenSort;
						saveFile.root.sortAscending = file.root.sortAscending;
						// Resetting these per conversion keeps ids and links from an earlier run
						// out of this one.
						oldNewMap = new HashMap<Integer, Long>();
						itemsToFix = new ArrayList<StdItem2>();
						// Identity-based, so two distinct link objects with equal content are
						// tracked separately.
						linksToFix = Collections.newSetFromMap(new IdentityHashMap<LinkItem2, Boolean>());
						copyBranch(saveFile, file.root, saveFile.root);
						
						//copy the item links, fixing linked items
						for(StdItem2 item : itemsToFix){
							Iterator<LinkItem2> links = item.links.iterator();
							while(links.hasNext()){
								LinkItem2 link = links.next();
								// Handles links whose target was copied after the linking item. An
								// item can appear in itemsToFix once per unresolved link, so
								// removing the link from linksToFix ensures each link is handled
								// only once. For example, if an item links to old fileID 9 and
								// oldNewMap maps 9 to 42, the link becomes 42 and takes that
								// item's name; a target missing from the map is deleted from both
								// the item and the file.
								if(link.type == LinkItem.LINKITEM && linksToFix.remove(link)){
									// linkItemID still holds the old fileID as a long, and the map
									// is keyed by Integer, hence the cast.
									if(oldNewMap.containsKey((int)link.linkItemID)){
										link.linkItemID = oldNewMap.get((int)link.linkItemID);
										link.name = saveFile.findItemByID(link.linkItemID).getName();
										saveFile.updateLink(item.itemID, link);
									}else{
										links.remove();
										saveFile.deleteLink(link.linkID);
									}
									
								}
							}
						}
						// Setting saveFile to null after closing stops the finally block from
						// closing it a second time.
						saveFile.saveAs(getActivity(), Uri.parse(args[2]));
						saveFile.close();
						saveFile = null;
					} catch (IOException e) {
						return e;
					} catch (FileExternalChangedException e) {
					} catch (VersionNotSupportedException v){
						return v;
					} catch (ZipException e) {
						return e;
					} finally {
						// Reached with a non-null saveFile only when an exception stopped the
						// copy; close failures are ignored.
						if(saveFile != null){
							try {
								saveFile.close();
							} catch (Exception e) {
							}
						}
					}

					return null;
				}

				@Override
				protected void onPostExecute(Exception e) {
					if(e != null){
						Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
					}
					// The converter is woken whether or not the copy succeeded.
					synchronized(convertObj.lockObj){
						convertObj.lockObj.notify();
					}
				}
			}.execute(source, pwd, dest);

		}
		
		// Maps each copied item's old fileID to its new itemID.
		private HashMap<Integer,Long> oldNewMap;
		// Items holding at least one unresolved item link, possibly repeated.
		private ArrayList<StdItem2> itemsToFix;
		// Item links whose linkItemID still holds an old fileID.
		private Set<LinkItem2> linksToFix;
		// Depth-first copy of the old tree into saveFile. Each item is added to the file before
		// its links, because addLink is given the item's itemID. oldNewMap, itemsToFix and
		// linksToFix must be fresh before the top-level call.
		protected void copyBranch(DataFile9 saveFile, BasicItem source, BasicItem2 dest) {
			for(BasicItem basic : source.getChildren()){
				// Every child of the old tree is assumed to be a StdItem.
				StdItem prevItem = (StdItem) basic;
				StdItem2 newItem = new StdItem2(prevItem.iconID, prevItem.getName());
				newItem.childrenSort = prevItem.childrenSort;
				newItem.sortAscending = prevItem.sortAscending;
				newItem.expanded = prevItem.expanded;
				if(prevItem.dueDate != null){
					newItem.taskDate = new DateTime(prevItem.dueDate.getTimeInMillis());
				}
				newItem.taskDuration = prevItem.taskTime;
				newItem.durationType = prevItem.timeType;
				newItem.textColour = prevItem.textColour;
				newItem.setProgress(prevItem.getProgress());
				// A fully complete item gets the conversion time as its completion date, since no
				// completion date is copied from the old item.
				if(newItem.getProgress() == 100){
					newItem.completionDate = DateTime.now();
				}
				newItem.statusType = prevItem.statusType;
				newItem.showIcon = prevItem.showIcon;
				newItem.autoStatus = prevItem.autoStatus;
				newItem.italic = prevItem.italic;
				newItem.bold = prevItem.bold;
				// Only the first category of the old item is kept, and it is added to the new
				// file's categories.
				if(prevItem.categories.size() > 0){
					newItem.category = saveFile.addCategory(prevItem.categories.get(0).name, -1);
				}
				newItem.priority = prevItem.priority;
				if(prevItem.isReminderSet()){
					newItem.setReminder(prevItem.getReminderTime());
				}
				newItem.itemNote = prevItem.itemNote;
				newItem.createdTime = new DateTime(prevItem.createdTime.getTimeInMillis());
				
				saveFile.addItem(newItem);
				dest.add(newItem);
				// The mapping is stored before this item's links are copied, so a link to itself
				// or to any earlier item resolves immediately.
				oldNewMap.put(prevItem.fileID, newItem.itemID);
				//copy the item's links, fixing item links later
				int pos = 0;
				for(LinkItem prevLink : prevItem.links){
					LinkItem2 newLink;
					switch(prevLink.linkType){
					case LinkItem.LINKPHONE:
						// The "ph:" prefix of the old phone link is dropped, e.g. "ph:555" becomes
						// "555".
						newLink = new LinkItem2(LinkItem.LINKPHONE, prevLink.getLink().substring(3));
						if(prevLink.name == null)
							newLink.name = newLink.link;
						else
							newLink.name = prevLink.name;
						break;
					case LinkItem.LINKITEM:
						newLink = new LinkItem2();
						newLink.type = LinkItem.LINKITEM;
						// A target already copied, meaning earlier in the depth-first order, is
						// resolved now. Otherwise the old fileID is kept as a placeholder, the
						// link is queued, and its name is filled in by the second pass.
						if(oldNewMap.containsKey(prevLink.getItemLink().fileID)){
							newLink.linkItemID = oldNewMap.get(prevLink.getItemLink().fileID);
							newLink.name = prevLink.getItemLink().getName();
						}else{
							newLink.linkItemID = prevLink.getItemLink().fileID;
							itemsToFix.add(newItem);
							linksToFix.add(newLink);
						}
						break;
					default:
						// Other link types keep their link text, and a missing name falls back to
						// that text.
						newLink = new LinkItem2(prevLink.linkType, prevLink.getLink());
						if(prevLink.name == null)
							newLink.name = newLink.link;
						else
							newLink.name = prevLink.name;
						break;
					
					}
					// Unresolved links are stored too and later updated or deleted by their
					// linkID.
					saveFile.addLink(newItem.itemID, newLink, pos);
					
					newItem.links.add(newLink);
					++pos;
				}
				
				// Recursing after the parent is stored keeps the same parent-before-child order as
				// the old tree.
				if(prevItem.hasChildren()){
					copyBranch(saveFile, prevItem, newItem);
				}
			}
			
		}
	};
	
	/**
	 * Adds metadata loading and row views to the list storage handled by BaseRecentFileAdapter.
	 */
	private class RecentFileAdapter extends BaseRecentFileAdapter{
		
		public RecentFileAdapter() {
		}
		
		/**
		 * Fills name, size, flags and date for an entry and reports whether the entry can be used;
		 * onChildClick relies on the result.
		 */
		protected boolean loadMetaData(RecentFileItem item){
			String scheme = item.fileUri.getScheme();
			if(scheme == null)
				return false;
			// For file: uris the values come from File and the method returns true. Write and
			// delete flags are added only when the file is writable, and the delete flag decides
			// whether the row menu offers Delete.
			if(scheme.equals("file")){
				File file = new File(item.fileUri.getPath());
				item.filename = file.getName();
				item.fileSize = file.length();
				if(file.canWrite())
					item.fileFlags |= Document.FLAG_SUPPORTS_WRITE | Document.FLAG_SUPPORTS_DELETE;
				item.fileDate = new DateTime(file.lastModified());
			}else{
				Cursor cursor = null;
				 try{
				// For content uris true is returned only when the provider returns a row. A
				// SecurityException, such as a withdrawn grant, gives false.
				cursor = getActivity().getContentResolver().query(item.fileUri, null, null, null, null, null);
				if(cursor != null && cursor.moveToFirst()){
					int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
					item.filename = cursor.getString(nameIndex);
					int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
					// Size is taken only when the provider reports one; flags replace any earlier
					// value rather than adding to it.
					if(!cursor.isNull(sizeIndex))
						item.fileSize = cursor.getLong(sizeIndex);
					item.fileFlags = cursor.getInt(cursor.getColumnIndex(Document.COLUMN_FLAGS));
					int lastModifiedIndex = cursor.getColumnIndex(Document.COLUMN_LAST_MODIFIED);
					if(!cursor.isNull(lastModifiedIndex)){
						long millis = cursor.getLong(lastModifiedIndex);
						item.fileDate = new DateTime(millis);
					}
					return true;
				}
				}catch(SecurityException e){
					return false;
				}
				finally{
					if(cursor != null)
						cursor.close();
				}
				return false;
			}
			return true;
		}

		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = getActivity().getLayoutInflater();
				convertView = inflater.inflate(R.layout.recentfileheader, null);
			}

			TextView text = (TextView) convertView.findViewById(R.id.HeaderText);
			// Each group object is the header text string.
			text.setText((String)getGroup(groupPosition));
			return convertView;
		}

		public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			final RecentFileItem item = (RecentFileItem) getChild(groupPosition, childPosition);
			String pathName = null;
			if (convertView == null) {
				LayoutInflater inflater = getActivity().getLayoutInflater();
				convertView = inflater.inflate(R.layout.recentfileitem, null);
				// The listener is attached only when a row is inflated. It reads its item from the
				// view tag, which is reset on every bind, so a recycled row acts on the item it
				// currently shows.
				convertView.findViewById(R.id.popup).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final RecentFileItem curItem = (RecentFileItem) v.getTag();
						// The first value of the pair is the group index; 0 means pinned, and "set
						// as favourite" is removed there.
						final Pair<Integer, ?> position = findItem(curItem);
						PopupMenu popup = new PopupMenu(getActivity(), v);
						MenuInflater inflater = popup.getMenuInflater();
						inflater.inflate(R.menu.recentpopup, popup.getMenu());
						MenuItem menuItem = popup.getMenu().findItem(R.id.openreadonly);
						// Read-only opening is disabled in demo mode.
						menuItem.setEnabled(!MainApplication.isDemo);
						if(position.first == 0){
							popup.getMenu().removeItem(R.id.setfav);
						}
						if(curItem != null && (curItem.fileFlags & Document.FLAG_SUPPORTS_DELETE) != Document.FLAG_SUPPORTS_DELETE){
							popup.getMenu().removeItem(R.id.delete);
						}
						popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
							@Override
							public boolean onMenuItemClick(MenuItem item) {
								switch (item.getItemId()) {
									case R.id.delete:
										DeleteFileDialog dlg = DeleteFileDialog.newInstance(curItem.filename, new DeleteFileDialog.OnDialogAction() {
											@Override
											public void onOK() {
												// A file: uri is deleted through File and a content
												// uri through its document provider. On success the
												// entry is removed from the group it was in, and on
												// failure a snackbar shows.
												if (curItem.fileUri.getScheme().equals("file")) {
													File file = new File(curItem.fileUri.getPath());
													if (!file.delete()) {
														Snackbar.make(getView(), R.string.cantdel, Snackbar.LENGTH_SHORT).show();
													} else {
														if (position.first == 0) {
															removePinnedFile(curItem);
														} else {
															removeRecentFile(curItem);
														}
														notifyDataSetChanged();

													}

												} else {//docprovider
													try {
														if (DocumentsContract.deleteDocument(getActivity().getContentResolver(), curItem.fileUri)) {
															if (position.first == 0) {
																removePinnedFile(curItem);
															} else {
																removeRecentFile(curItem);
															}
															notifyDataSetChanged();
														} else {
															Snackbar.make(getView(), R.string.cantdel, Snackbar.LENGTH_SHORT).show();
														}

													} catch (FileNotFoundException e) {
														Snackbar.make(getView(), R.string.cantdel, Snackbar.LENGTH_SHORT).show();
													}
												}
											}

											@Override
											public void onCancel() {
											}
										});
										dlg.show(getFragmentManager(), "dialog");
										break;
									case R.id.openreadonly:
										openTndxFile(curItem.fileUri, true);
										break;
									case R.id.removefromlist:
										if (position.first == 0) {
											removePinnedFile(curItem);
										} else {
											removeRecentFile(curItem);
										}
										notifyDataSetChanged();
										break;
									case R.id.setfav:
										// Moves the entry from the recent group to the pinned
										// group.
										removeRecentFile(curItem);
										addPinnedFile(curItem);
										notifyDataSetChanged();
										break;
									default:
										return false;
								}
								return true;
							}
						});
						popup.show();
					}
				});
			}
			// Must run on every bind, not only after inflation, so the popup targets this row's
			// item.
			convertView.findViewById(R.id.popup).setTag(item);
			if(item != null){
				// Each row uses the same base icon with an overlay for where the file lives. A
				// display path is computed only for device and SD storage, so other locations
				// leave pathName null.
				boolean isLocal = item.fileUri.getScheme().startsWith("file");
				ImageView imageView = (ImageView)convertView.findViewById(R.id.ImageView01);
				if(isLocal){
					String path = item.fileUri.getPath();
					if(AndroidFileUtility.isPrimaryStorage(path)){
						Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.toplevel);
						Bitmap overlay = BitmapFactory.decodeResource(getResources(), R.drawable.deviceoverlay);
						imageView.setImageBitmap(BitmapUtilities.overlayBitmap(bitmap, overlay));

						// The first storage entry is taken as the primary volume's root when
						// shortening the path.
						pathName = AndroidFileUtility.extractPath(path, mDrives.get(0).path, item.filename);
					}else if(isExternalStorage(path)){
						Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.toplevel);
						Bitmap overlay = BitmapFactory.decodeResource(getResources(), R.drawable.sdoverlay);
						imageView.setImageBitmap(BitmapUtilities.overlayBitmap(bitmap, overlay));
						pathName = AndroidFileUtility.extractExternalPath(mDrives, path, item.filename);
					}else{
						Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.toplevel);
						Bitmap overlay = BitmapFactory.decodeResource(getResources(), R.drawable.netoverlay);
						imageView.setImageBitmap(BitmapUtilities.overlayBitmap(bitmap, overlay));
					}
				}else{
					if(UriHelper.isPrimaryStorage(item.fileUri)){
						Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.toplevel);
						Bitmap overlay = BitmapFactory.decodeResource(getResources(), R.drawable.deviceoverlay);
						imageView.setImageBitmap(BitmapUtilities.overlayBitmap(bitmap, overlay));
						pathName = UriHelper.getUriPath(item.fileUri, item.filename);
					}else if(UriHelper.isExternalStorage(item.fileUri)){
						Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.toplevel);
						Bitmap overlay = BitmapFactory.decodeResource(getResources(), R.drawable.sdoverlay);
						imageView.setImageBitmap(BitmapUtilities.overlayBitmap(bitmap, overlay));
						pathName = UriHelper.getUriPath(item.fileUri, item.filename);
					}else if(UriHelper.isGoogleDrive(item.fileUri)){
						Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.toplevel);
						Bitmap overlay = BitmapFactory.decodeResource(getResources(), R.drawable.gdriveoverlay);
						imageView.setImageBitmap(BitmapUtilities.overlayBitmap(bitmap, overlay));
					}else if(UriHelper.isDownloads(item.fileUri)){
						Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.toplevel);
						Bitmap overlay = BitmapFactory.decodeResource(getResources(), R.drawable.dloverlay);
						imageView.setImageBitmap(BitmapUtilities.overlayBitmap(bitmap, overlay));
					}else{
						Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.toplevel);
						Bitmap overlay = BitmapFactory.decodeResource(getResources(), R.drawable.netoverlay);
						imageView.setImageBitmap(BitmapUtilities.overlayBitmap(bitmap, overlay));
					}
				}
				TextView text = (TextView) convertView.findViewById(R.id.name);
				text.setText(item.filename);

				TextView tv = (TextView) convertView.findViewById(R.id.date);
				// With both settings on, the path is on the first line and the date on the second.
				// With no path, only the date is shown.
				if (configs.showRecentModifiedDate() && configs.showRecentPath()) {
					tv.setVisibility(View.VISIBLE);
					if (pathName == null) {
						if (item.fileDate != null) {
							tv.setText(DateUtility.formatFullDate(getActivity(), item.fileDate.getTime()));
						}
					} else {
						if (item.fileDate != null) {
							tv.setText(String.format("%s\n%s", pathName, DateUtility.formatFullDate(getActivity(), item.fileDate.getTime())));
						} else {
							tv.setText(pathName);
						}
					}
				} else if (configs.showRecentPath() && pathName != null) {
					tv.setVisibility(View.VISIBLE);
					tv.setText(pathName);
				} else if (configs.showRecentModifiedDate()) {
					tv.setVisibility(View.VISIBLE);
					if (item.fileDate != null) {
						tv.setText(DateUtility.formatFullDate(getActivity(), item.fileDate.getTime()));
					}
				} else {
					tv.setVisibility(View.GONE);
				}
			}
			return convertView;
		}
		
		/**
		 * With one or no storage volume this always returns false. Otherwise it returns true when
		 * path starts with the path of any non-internal volume.
		 */
		public boolean isExternalStorage(String path) {
			if(mDrives.size() <= 1)
				return false;
			for (StorageUtils.StorageInfo storage : mDrives) {
				if (!storage.internal) {
					if (path.startsWith(storage.path)) {
						return true;
					}
				}
			}
			return false;
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		final RecentFileItem item = (RecentFileItem) adapter.getChild(groupPosition, childPosition);
		// loadMetaData doubles as the availability check, and the file is then opened as tndx
		// whatever its extension. For a recent entry, the move to the top is posted so it runs
		// after the click has been handled.
		if(adapter.loadMetaData(item)){ //check if item exist
			openFile(item.fileUri, "tndx");
			if(groupPosition == 1){
				final View view = getView();
				view.post(new Runnable(){
					@Override
					public void run() {
						adapter.moveRecentFileToTop(item);
						adapter.notifyDataSetChanged();
					}});
			}
		}else{
			// An unusable entry is dropped from its own group: 1 is recent, and any other group is
			// pinned.
			Toast.makeText(getActivity(), R.string.filenotfound, Toast.LENGTH_SHORT).show();
			if(groupPosition == 1){
				adapter.removeRecentFile(item);
			}else{
				adapter.removePinnedFile(item);
			}
			adapter.notifyDataSetChanged();
		}
		return true;
	}
}

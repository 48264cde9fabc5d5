/*
 * Edits the link list of the item held in application state as currentItem. The list works on a
 * copy (`content`) that is cloned from editItem.links, or restored from saved state, and shown
 * through LinkDataAdapter in a drag-to-sort list. The toolbar adds links through dialogs and child
 * activities, and their results come back through onActivityResult. A long press starts an action
 * mode that edits or deletes the row at curSel. save() writes the copy back to the document and
 * rebuilds editItem.links; it runs on back, on home and before a link is followed. Photo links go
 * from a temp camera file, through a save-location request, to a background copy in PhotoCopyTask.
 */
package com.briderio.trenotes;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.briderio.filemgr.FileMgrActivity;
import com.briderio.utility.AndroidFileUtility;
import com.briderio.utility.QuestionDialog;
import com.briderio.utility.UriHelper;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class LinkEditActivity extends AppCompatActivity implements AdapterView.OnItemClickListener
{
	public final static int GOLINK = 10;
	/**
	 * Result code set when a type 5 row is clicked; before finishing, state.srcLink and
	 * state.linkTo are filled in so the caller can jump from this item to the linked one.
	 */
	public final static int GOTNLINK = 11;

	//Private statics
	private final static int PICKCONTACT = 1000;
	/**
	 * Request codes for startActivityForResult. onActivityResult dispatches on them, so each must
	 * differ from the others and from ADDITEMDLG and ADDFILEDLG.
	 */
	private final static int LINKOPENREQ = 1001;
	private final static int ADDPHOTOREQ = 1002;
	private final static int SAVEREQ = 1003;
	private final static int NEWFILEOREQ = 1004;

	//Public statics
	public final static int ADDITEMDLG = 505;
	/**
	 * ADDITEMDLG and ADDFILEDLG also serve as request codes for the item picker and the file
	 * manager in onActivityResult.
	 */
	public final static int ADDFILEDLG = 506;

	/**
	 * Working copy of the links. Adding, removing, reordering and editing touch only this list
	 * until save() copies it back, except that deletions also go to the document at once. The
	 * adapter reads and mutates this list directly.
	 */
	private ArrayList<LinkItem2> content;
	private StdItem2 editItem;
	private LinkDataAdapter adapter;
	private DragSortListView listView;
	private DragSortController listControl;
	/**
	 * Position of the long-pressed row, or -1 for none. onDestroyActionMode does not reset it, so
	 * a delete confirmation that arrives after the action mode closes still finds its row.
	 */
	private int curSel = -1;
	/**
	 * Temp file the camera writes into. It is kept in saved state so it survives recreation while
	 * the camera or save picker is open, and PhotoCopyTask copies from it and then deletes it.
	 */
	private File photoPath;
    /**
     * Name the user typed for the photo; getValidFilename of it plus ".jpg" becomes the suggested
     * or actual target file name.
     */
    private String photoName;
	/**
	 * Non-null only while the row action mode is shown; onDestroyActionMode sets it back to null.
	 */
	private ActionMode contextMode = null;
	/**
	 * Set once starting ACTION_CREATE_DOCUMENT throws ActivityNotFoundException and the file
	 * manager is used instead. While true, a cancelled SAVEREQ result leaves the temp photo in
	 * place.
	 */
	private boolean forXiaomi = false;

	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editlinks);

		setTitle(R.string.links);

		// Photo fields are restored before anything else so that a pending ADDPHOTOREQ, SAVEREQ or
		// NEWFILEOREQ result can still find the temp file and name.
		if (savedInstanceState != null)
        {
            if (savedInstanceState.containsKey("PhotoPath"))
                photoPath = new File(savedInstanceState.getString("PhotoPath"));

            if (savedInstanceState.containsKey("PhotoName"))
                photoName = savedInstanceState.getString("PhotoName");

            forXiaomi = savedInstanceState.getBoolean("ForXiaomi");
        }

		// Precondition: state.currentItem must be set before this activity starts; header,
		// cloning, saving and file-map keys all use it.
		editItem = MainApplication.getInstance().state.currentItem;

		//Display Header
		ImageView img = findViewById(R.id.HeaderImg);
		img.setImageResource(MainApplication.getInstance().images.getImageByID(editItem.iconID));

		TextView textView = findViewById(R.id.HeaderText);
		// Bold and italic are applied in turn; when both are set, the second call replaces the
		// style with BOLD_ITALIC rather than dropping bold.
		if (editItem.bold)
			textView.setTypeface(textView.getTypeface() , Typeface.BOLD);
		if (editItem.italic)
			textView.setTypeface(textView.getTypeface() , editItem.bold ? Typeface.BOLD_ITALIC : Typeface.ITALIC);
		textView.setText(editItem.name);

		// A fresh start clones the item's links; a recreated activity takes the parcelled list
		// instead, so unsaved reordering and edits are kept.
		if (savedInstanceState == null)
		{
			content = new ArrayList<>(editItem.links.size());

			for (LinkItem2 ori : editItem.links)
			{
				// A type 5 link whose target item is marked deleted is left out of the copy.
				// Because save() rebuilds editItem.links from the copy, it also disappears from
				// editItem.links once saved.
				if (ori.type == 5)
				{
					StdItem2 link = MainApplication.getInstance().state.file.findItemByID(ori.linkItemID);
					if (link.deleted) continue; //Deleted Item
				}

				LinkItem2 item;
				try
				{
					// Each link is cloned so the working list holds its own objects, separate from
					// the ones in editItem.links.
					item = (LinkItem2) ori.clone();
					content.add(item);
				}
				catch (CloneNotSupportedException e)
				{
					//Will not happen
				}
			}
		}
		else
			content = savedInstanceState.getParcelableArrayList("LinkItems");

		adapter = new LinkDataAdapter(R.layout.linkrow);

		//Setup List
		listView = findViewById(R.id.LinkList);
		// Rows can be dragged only by their R.id.DragHandle view, starting on touch down; sorting
		// is on and swipe removal is off.
		listControl = new DragSortController(listView);
		listControl.setBackgroundColor(0);
		listControl.setDragHandleId(R.id.DragHandle);
		listControl.setRemoveEnabled(false);
		listControl.setSortEnabled(true);
		listControl.setDragInitMode(DragSortController.ON_DOWN);
		listView.setFloatViewManager(listControl);
		listView.setOnTouchListener(listControl);
		listView.setDragEnabled(true);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// Any open action mode is finished first, which clears the highlight through
		// onDestroyActionMode. curSel is set before startSupportActionMode because
		// onCreateActionMode reads it to hide Edit for type 5 rows.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				if (contextMode != null)
					contextMode.finish();

				curSel = position;
				contextMode = startSupportActionMode(actionModeCallback);
				adapter.setCurrentSelection(position);

				return true;
			}
		});
		// Reorders the working list by remove-then-insert; for example [A,B,C] with from 0 and to
		// 2 becomes [B,C] and then [B,C,A]. The action mode is closed first because curSel would
		// now point at a shifted row.
		listView.setDropListener(new DragSortListView.DropListener()
		{
			@Override
			public void drop(int from, int to)
			{
				if (contextMode != null)
					contextMode.finish();

				LinkItem2 item = content.get(from);
				content.remove(from);
				content.add(to, item);
				adapter.notifyDataSetChanged();
			}
		});
		listView.setRemoveListener(new DragSortListView.RemoveListener()
		{
			@Override
			public void remove(int which)
			{
				if (which >= 0 && which <= content.size())
				{
					content.remove(which);
					adapter.notifyDataSetChanged();
				}
			}
		});

        // A second toolbar carries the add-link menu, separate from the action bar's linkmenu
        // handled in onOptionsItemSelected.
        Toolbar toolBar = findViewById(R.id.tool2);

        toolBar.inflateMenu(R.menu.linktools);
        toolBar.setOnMenuItemClickListener(toolMenuListener);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Runs after the adapter exists. curSel is restored before the action mode is restarted so
        // onCreateActionMode sees the right row when it sets up the menu.
        if (savedInstanceState != null)
        {
            curSel = savedInstanceState.getInt("CurrentSelection");
            if (savedInstanceState.getBoolean("ContextMode", false))
            {
                contextMode = startSupportActionMode(actionModeCallback);
                adapter.setCurrentSelection(curSel);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle saveState)
    {
        super.onSaveInstanceState(saveState);

        // The whole working list is parcelled; the action mode itself cannot be saved, so only a
        // flag is stored and onCreate starts a new one.
        saveState.putParcelableArrayList("LinkItems" , content);

        if (photoPath != null)
            saveState.putString("PhotoPath" , photoPath.getAbsolutePath());
        if (photoName != null)
            saveState.putString("PhotoName" , photoName);
        saveState.putInt("CurrentSelection" , curSel);
        saveState.putBoolean("ContextMode" , contextMode != null);
        saveState.putBoolean("ForXiaomi" , forXiaomi);
    }

    @Override
	public void onBackPressed()
	{
		// Saving and RESULT_OK happen only when no action mode is active.
		if (contextMode == null)
		{
			save();
			setResult(RESULT_OK);
		}

		super.onBackPressed();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
	    MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.linkmenu , menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection
		switch (item.getItemId())
		{
            // Leaves without save(), so reordering, adds and edits are dropped. Deletions done
            // through deleteCurrentLink or deleteAll have already reached the document and stay.
            case R.id.CancelBtn:
				setResult(RESULT_CANCELED);
				finish();

				return true;
            // Saves here and then again inside onBackPressed when no action mode is open; both
            // calls write the same list.
            case android.R.id.home:
				save();
				setResult(RESULT_OK);
				onBackPressed();

				return true;
            // After confirmation the action mode is closed and every link is removed from the
            // document at once, not on save.
            case R.id.DeleteAll:
                Bundle bundle = new Bundle();
                bundle.putString("Message" , getString(R.string.dellinks));
                bundle.putString("PosBtnText" , getString(R.string.delete));
                bundle.putString("NegBtnText" , getString(android.R.string.cancel));

                QuestionDialog.showDialog(getSupportFragmentManager() , bundle , new QuestionDialog.OnQuestionDialogListener()
                {
                    @Override
                    public void onConfirm()
                    {
                        if (contextMode != null)
                            contextMode.finish();

                        deleteAll();
                    }

                    @Override
                    public void onCancel() {}
                });

                return true;
            default:
                return  super.onOptionsItemSelected(item);
		}
	}

	Toolbar.OnMenuItemClickListener toolMenuListener = new Toolbar.OnMenuItemClickListener()
	{
		@Override
		public boolean onMenuItemClick(MenuItem item)
		{
			switch (item.getItemId())
			{
                // The codes 503, 502 and 504 go to LinkAddDialog; addLink later maps them to types
                // 2, 3 and 4.
                case R.id.addmaillink:
					LinkAddDialog.newInstance(503).show(getSupportFragmentManager() , "addlink");

					return true;
                case R.id.addweblink:
					LinkAddDialog.newInstance(502).show(getSupportFragmentManager() , "addlink");

					return true;
                // The first choice opens the manual entry dialog with code 504. The second opens
                // the contacts picker limited to phone entries, and its answer arrives as
                // PICKCONTACT.
                case R.id.addphonelink:
					AlertDialog.Builder builder = new AlertDialog.Builder(LinkEditActivity.this);

					builder.setItems(R.array.addphonelink , new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog , int which)
						{
							dialog.dismiss();
							switch (which)
							{
								case 0:
									LinkAddDialog.newInstance(504).show(getSupportFragmentManager() , "addlink");
									break;
								case 1:
									Intent intent = new Intent(Intent.ACTION_PICK , ContactsContract.Contacts.CONTENT_URI);
									intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
									startActivityForResult(intent , PICKCONTACT);
									break;
							}
						}
					});

					builder.setNegativeButton(R.string.cancel , new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog , int which)
						{
							dialog.cancel();
						}
					});

					builder.show();

					return true;
                // Single-selection item picker; its result carries "SelectedID" and is handled
                // under ADDITEMDLG.
                case R.id.additemlink:
					Intent intent = new Intent();
					intent.putExtra("MultiSelect" , false);
					intent.putExtra("Title" , getString(R.string.selitemlink));
					intent.setClass(LinkEditActivity.this , PickTreeitemActivity.class);
					startActivityForResult(intent , ADDITEMDLG);

					return true;
                // File manager with an all-files mask and files allowed; it returns "Filename"
                // under ADDFILEDLG.
                case R.id.addfilelink:
					Intent intent2 = new Intent();
					intent2.putExtra("FileMask" , "*.*");
					intent2.putExtra("DirOnly" , false);
					intent2.setClass(LinkEditActivity.this , FileMgrActivity.class);
					startActivityForResult(intent2 , ADDFILEDLG);

					return true;
                case R.id.addphotolink:
                    addPhotoLinkDialog();

                    return true;
                default:
					return false;
			}
		}
	};

	/**
	 * Dispatches on the request code; any code not matched here falls through to the superclass.
	 */
	@Override
	protected void onActivityResult(int requestCode , int resultCode , Intent data)
	{
		// Builds a type 5 link to the chosen item. The stored name is copied, but getView shows
		// the target's current name instead.
		if (requestCode == ADDITEMDLG && resultCode == Activity.RESULT_OK)
		{
			LinkItem2 item = new LinkItem2();
			item.type = 5;

			StdItem2 temp = MainApplication.getInstance().state.file.findItemByID(data.getLongExtra("SelectedID" , -1));
			item.linkItemID = temp.itemID;
			item.name = temp.name;

			adapter.add(item);
			adapter.notifyDataSetChanged();
		}
		else if (requestCode == ADDFILEDLG && resultCode == Activity.RESULT_OK)
		{
			LinkItem2 item = new LinkItem2();
			item.type = 1;
			item.link = data.getStringExtra("Filename");

            File file = new File(data.getStringExtra("Filename"));

            // Below API 19, a file under the open document's folder is stored relative to it. For
            // example, with document /sdcard/notes/list.dat and file /sdcard/notes/img/b.png, the
            // link becomes "img/b.png"; other files keep their full path.
            if (Build.VERSION.SDK_INT < 19)
            {
                File old = new File(MainApplication.getInstance().state.file.getFileUri().getPath());
                if (file.getAbsolutePath().startsWith(old.getParent()))
                    item.link = file.getAbsolutePath().replace(old.getParent() +
                            File.separator , "");
            }

			item.name = file.getName();

			adapter.add(item);
			adapter.notifyDataSetChanged();
		}
		else if (requestCode == PICKCONTACT && resultCode == RESULT_OK)
		{
			// Get the URI that points to the selected contact
			Uri contactUri = data.getData();

			// The first row of the picked contact supplies the display name and the Phone.NUMBER
			// column, stored as a type 4 link; with no row nothing is added.
			Cursor cursor = getContentResolver().query(contactUri , null , null , null , null);
			if (cursor.moveToFirst())
			{
				//Found
				LinkItem2 item = new LinkItem2();

				item.type = 4;
				item.name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
				item.link = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

				adapter.add(item);
				adapter.notifyDataSetChanged();
			}
			cursor.close();
		}
		else if (requestCode == LINKOPENREQ && resultCode == RESULT_OK)
		{
			// Records the chosen file in FileLinkMap for this document, item and
			// FileLinkHelper.fileLink, then opens it with ACTION_VIEW. On N and later the file:
			// URI is swapped for a FileProvider content URI with a read grant; getUriForFile
			// throws IllegalArgumentException for a file outside the provider's paths, and that
			// case is shown as linkfail.
			String fullName = data.getStringExtra("Filename");
			FileLinkMap map = new FileLinkMap();

			try
			{
				map.open(this);
				map.addFileLinkMap(MainApplication.getInstance().state.file.getFileUri() ,
								   editItem.itemID , FileLinkHelper.fileLink , fullName);

				Intent open = new Intent(Intent.ACTION_VIEW);
					Uri openUri = Uri.fromFile(new File(fullName));
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
					{
						openUri = FileProvider.getUriForFile(this ,
								"com.briderio.trenotes.fileProvider" , new File(fullName));
						open.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					}
					open.setDataAndType(openUri ,
										AndroidFileUtility.getMimeType(FileLinkHelper.fileLinkName));
					startActivity(open);
			}
			catch (IOException e)
			{
				Toast.makeText(this , e.getMessage() , Toast.LENGTH_SHORT).show();
			}
			catch (ActivityNotFoundException e)
			{
				Toast.makeText(this , R.string.appnotfound , Toast.LENGTH_SHORT).show();
			}
			catch (IllegalArgumentException e)
			{
				Toast.makeText(this , R.string.linkfail , Toast.LENGTH_SHORT).show();
			}
			finally
			{
				// Runs on every path, including the failure paths above, so the map is always
				// closed.
				map.close();
			}
		}
		else if (requestCode == ADDPHOTOREQ)
		{
			if (resultCode == RESULT_OK)
			{
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
				{
					Intent saveIntent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
					saveIntent.addCategory(Intent.CATEGORY_OPENABLE);
					saveIntent.setType("*/*");
					saveIntent.putExtra(Intent.EXTRA_TITLE, AndroidFileUtility.getValidFilename(photoName) + ".jpg");

					try
					{
						startActivityForResult(saveIntent, SAVEREQ);
					}
					catch (ActivityNotFoundException e)
					{
                        forXiaomi = true;

                        Intent xiaomi = new Intent(this , FileMgrActivity.class);
                        xiaomi.putExtra("DirOnly" , true);

                        //Get current path
                        String path = UriHelper.getPathFromUri(this , MainApplication.getInstance().state.file.getFileUri());
                        File temp = new File(path);
                        xiaomi.putExtra("InitialPath" , temp.getParentFile().getAbsolutePath());
                        startActivityForResult(xiaomi , NEWFILEOREQ);
					}
				}
				else
				{
					Uri file = MainApplication.getInstance().state.file.getFileUri();
					File sys = new File(new File(file.getPath()).getParentFile() ,
										AndroidFileUtility.getValidFilename(photoName) + ".jpg");
					copyPhotoToLocation(Uri.fromFile(sys));
				}
			}
		}
		else if (requestCode == SAVEREQ)
		{
			// On success the photo is copied to the chosen URI; on cancel the temp file is deleted
			// unless the file manager fallback was used.
			if (resultCode == RESULT_OK) copyPhotoToLocation(data.getData());
            else if (!forXiaomi)
            {
                //Delete temp photo
                if (!photoPath.delete())
                    Toast.makeText(this , R.string.cantdel , Toast.LENGTH_SHORT).show();
            }
		}
		else if (requestCode == NEWFILEOREQ && resultCode == RESULT_OK)
		{
			// The chosen directory plus getValidFilename(photoName) + ".jpg" gives the target
			// file.
			String path = data.getStringExtra("Directory");
			File sub = new File(path , AndroidFileUtility.getValidFilename(photoName) + ".jpg");
			copyPhotoToLocation(Uri.fromFile(sub));
		}
		else
			super.onActivityResult(requestCode , resultCode , data);
	}

	/**
	 * An empty link is refused with a toast. Otherwise the row at curSel is changed in place and
	 * reaches the document only when save() runs.
	 */
	public void updateCurrentLink(String name , String link)
	{
		if (link.length() == 0)
		{
			Toast.makeText(this , R.string.needlink , Toast.LENGTH_SHORT).show();

			return;
		}

		LinkItem2 item = (LinkItem2) adapter.getItem(curSel);
		item.link = link;
		item.name = name;

		adapter.notifyDataSetChanged();
	}

	/**
	 * The FileLinkMap entry is removed by link name; a map error is shown but does not stop the
	 * link from being deleted. The link is then deleted from the document by linkID at once, so
	 * Cancel cannot bring it back.
	 */
	public void deleteCurrentLink()
	{
		LinkItem2 item = (LinkItem2) adapter.getItem(curSel);

		//Remove from file map
		FileLinkMap map = new FileLinkMap();

		try
		{
			map.open(this);
			map.deleteFileLinkMap(MainApplication.getInstance().state.file.getFileUri() ,
								  editItem.itemID , item.name);
		}
		catch (IOException e)
		{
			Toast.makeText(this , e.getMessage() , Toast.LENGTH_SHORT).show();
		}
		finally
		{
			map.close();
		}

		//Now to database
		MainApplication.getInstance().state.file.deleteLink(item.linkID);
		adapter.remove(curSel);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Empty text is refused; an empty name falls back to the text. For example, code 502 with name
	 * "" and text "abc" gives a type 3 link named "abc" with link "abc".
	 */
	public void addLink(int type , String name , String text)
	{
		LinkItem2 item = new LinkItem2();

		if (text.length() == 0)
		{
			Toast.makeText(this , R.string.needlink , Toast.LENGTH_SHORT).show();

			return;
		}

		switch (type)
		{
			case 503:
				item.link = text;
				if (name.length() == 0) item.name = text;
				else item.name = name;
				item.type = 2;
				break;
			case 502:
				item.link = text;
				if (name.length() == 0) item.name = text;
				else item.name = name;
				item.type = 3;
				break;
			case 504:
				item.link = text;
				if (name.length() == 0) item.name = text;
				else item.name = name;
				item.type = 4;
				break;
			default:
				break;
		}

		adapter.add(item);
		adapter.notifyDataSetChanged();
	}

    /**
     * Every link is deleted from the document by its linkID before the working list is cleared;
     * the count is read once, before the loop.
     */
    private void deleteAll()
    {
        int count = adapter.getCount();

        for (int i = 0; i < count; i ++)
        {
            LinkItem2 item = (LinkItem2) adapter.getItem(i);
            MainApplication.getInstance().state.file.deleteLink(item.linkID);
        }

        adapter.clear();
        adapter.notifyDataSetChanged();
    }

	/**
	 * Rebuilds editItem.links in the order shown. Each row's index is passed as its position, so a
	 * drag reorder is stored. A linkID of -1 adds a new link; any other value updates an existing
	 * one. Rows removed earlier are not touched here because they were already deleted from the
	 * document.
	 */
	private void save()
	{
		int count = adapter.getCount();
		editItem.links.clear();

		for (int curNo = 0; curNo < count; curNo ++)
		{
			LinkItem2 item = (LinkItem2) adapter.getItem(curNo);

			if (item.linkID == -1)
				MainApplication.getInstance().state.file.addLink(editItem.itemID , item , curNo);
			else
				MainApplication.getInstance().state.file.updateLink(editItem.itemID , item , curNo);

			editItem.links.add(item);
		}
	}

	/**
	 * Saves first so pending changes persist before the activity may leave. Types 2 and 3 open the
	 * stored text with ACTION_VIEW, type 4 dials it, type 5 returns GOTNLINK, and type 1 goes
	 * through FileLinkHelper.openFileLink.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent , View view , int position , long id)
	{
		save(); //Save everything not done
		if (contextMode != null)
			contextMode.finish();

		LinkItem2 item = (LinkItem2) adapter.getItem(position);

		switch (item.type)
		{
			case 3:
			case 2:

				Intent intent = new Intent(Intent.ACTION_VIEW);
				try
				{
					intent.setData(Uri.parse(item.link));
					startActivity(intent);
				}
				catch (ActivityNotFoundException e)
				{
					Toast.makeText(this , R.string.callfail , Toast.LENGTH_SHORT).show();
				}

				break;
			case 5:
				// srcLink and linkTo are read by whoever handles GOTNLINK after this activity
				// finishes.
				MainApplication.getInstance().state.srcLink = editItem;
				MainApplication.getInstance().state.linkTo = MainApplication.getInstance()
								 .state.file.findItemByID(item.linkItemID);

				//Update list before
				save();

				//We will now act like go link
				setResult(GOTNLINK);
				finish();

				break;
			case 4:
				try
				{
					Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
					phoneIntent.setData(Uri.parse("tel:" + item.link));
					startActivity(phoneIntent);
				}
				catch (ActivityNotFoundException e)
				{
					Toast.makeText(this , R.string.callfail , Toast.LENGTH_SHORT).show();
				}
				break;
			case 1:
			{
				try
				{
					// A result of 1 asks the user to pick the file. A result of 2 saves and
					// finishes with result code 12, passing FileLinkHelper.fileLink as "Filename".
					// Any other result does nothing more here.
					int result = FileLinkHelper.openFileLink(this , item , editItem.itemID);

					if (result == 1) showFileLinkMessage();
					else if (result == 2)
					{
						save();

						Intent fileData = new Intent();
						fileData.putExtra("Filename" , FileLinkHelper.fileLink);

						setResult(12 , fileData);
						finish();
					}
				}
				catch (IOException ex)
				{
					Toast.makeText(this , ex.getMessage() , Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}
	}

	/**
	 * After OK, the file manager opens in file-pick mode; the chosen file comes back as
	 * LINKOPENREQ, where it is mapped and opened.
	 */
	public void showFileLinkMessage()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(R.string.app_name);
		builder.setMessage(R.string.filelinkmsg);

        builder.setPositiveButton(R.string.ok , new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog , int which)
            {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.putExtra("FileMask" , "*.*");
                intent.putExtra("PickFile" , true);
                intent.setClass(LinkEditActivity.this , FileMgrActivity.class);
                startActivityForResult(intent , LINKOPENREQ);
            }
        });

        builder.show();
	}

    /**
     * Kept in each row's tag so recycled rows skip findViewById.
     */
    private class RowCache
    {
        public ImageView itemImage = null;
        public TextView itemText = null;
    }

    /**
     * Reads and mutates the activity's content list directly; add, clear, remove and selection
     * changes each refresh the list. currentSelection is the highlighted row, or -1 for none.
     */
    private class LinkDataAdapter extends BaseAdapter
    {
        private int layoutID;
		private int currentSelection = -1;

        public LinkDataAdapter(int layoutID)
        {
            super();
            this.layoutID = layoutID;
        }

        public void add(LinkItem2 newItem)
        {
            content.add(newItem);
            notifyDataSetChanged();
        }

        public void clear()
        {
            content.clear();
            notifyDataSetChanged();
        }

        public void remove(int which)
        {
            content.remove(which);
            notifyDataSetChanged();
        }

		public void setCurrentSelection(int which)
		{
			currentSelection = which;
			notifyDataSetChanged();
		}

		public int getCurrentSelection()
		{
			return currentSelection;
		}

		public void clearSelection()
		{
			currentSelection = -1;
			notifyDataSetChanged();
		}

        @Override
        public int getCount()
        {
            return content.size();
        }

        @Override
        public Object getItem(int position)
        {
            return content.get(position);
        }

        /**
         * Ids are positions, so they change when rows move.
         */
        @Override
        public long getItemId(int position)
        {
            return position;
        }

        /**
         * Reuses convertView and its RowCache when one is given. findItemByID runs for every row,
         * but its result is used only for type 5, whose icon and text come from the linked item
         * rather than from the stored name.
         */
        @Override
        public View getView(int position , View convertView , ViewGroup parent)
        {
            View row = convertView;

            LinkItem2 item = content.get(position);
            RowCache cache;

            if (row == null)
            {
                LayoutInflater inflater = getLayoutInflater();
                row = inflater.inflate(layoutID , parent , false);

                cache = new RowCache();
                cache.itemImage = row.findViewById(R.id.ImageView01);
                cache.itemText = row.findViewById(R.id.TextView01);

                row.setTag(cache);
            }
            else
                cache = (RowCache) row.getTag();

            if (item == null)
                return row;

			//Try find item if link
			StdItem2 temp = MainApplication.getInstance().state.file.findItemByID(item.linkItemID);
			//Highlight if needed
			if (position == currentSelection)
				row.setBackgroundColor(getResources().getColor(R.color.selected));
			else
				row.setBackgroundColor(0);

            switch (item.type)
            {
				case 5:
					Resources mResources = getResources();
					cache.itemImage.setImageDrawable(mResources
								.getDrawable(MainApplication.getInstance().images.getImageByID(temp.iconID)));
					break;
                case 2:
                    cache.itemImage.setImageResource(R.drawable.linkmail);
                    break;
                case 3:
                    cache.itemImage.setImageResource(R.drawable.linkweb);
                    break;
                case 4:
                    cache.itemImage.setImageResource(R.drawable.linkphone);
                    break;
                // File links show the photo icon when the link name is an image file name, and the
                // generic file icon otherwise.
                case 1:
                    if (AndroidFileUtility.isImageFile(item.name))
                        cache.itemImage.setImageResource(R.drawable.linkphoto);
                    else
                        cache.itemImage.setImageResource(R.drawable.linkfile);
                    break;
            }

			if (item.type == 5)
				cache.itemText.setText(temp.name);
			else
				cache.itemText.setText(item.name);

            return row;
        }
    }

	/**
	 * Drives the row action mode for the link at curSel, with Edit and Delete from linkpopup.
	 */
	private ActionMode.Callback actionModeCallback = new ActionMode.Callback()
	{
		@Override
		public boolean onCreateActionMode(ActionMode mode , Menu menu)
		{
			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.linkpopup , menu);

			// Edit is hidden for type 5 links; their name and icon come from the linked item.
			if (curSel != -1)
			{
				LinkItem2 item = (LinkItem2) adapter.getItem(curSel);
				MenuItem edit = menu.findItem(R.id.edit);
				edit.setVisible(item.type != 5); //Can't edit internal link
			}

			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode , Menu menu)
		{
			// Returning false tells the framework the menu was not changed; its contents are fixed
			// in onCreateActionMode.
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode , MenuItem item)
		{
			// Edit opens LinkEditDialog for the row. Delete asks first, and deleteCurrentLink runs
			// only on confirm. After either, the mode is finished, but curSel is kept for the
			// pending dialog.
			final LinkItem2 curItem = (LinkItem2) adapter.getItem(curSel);

			switch(item.getItemId())
			{
				case R.id.edit: //Single Item
					if (curItem != null)
						LinkEditDialog.newInstance(curItem).show(getSupportFragmentManager() , "editlink");
					break;
				case R.id.delete:
					if (curItem != null)
                    {
                        Bundle bundle = new Bundle();
                        bundle.putString("Message" , getString(R.string.dellink , curItem.name));
                        bundle.putString("PosBtnText" , getString(R.string.delete));
                        bundle.putString("NegBtnText" , getString(android.R.string.cancel));

                        QuestionDialog.showDialog(getSupportFragmentManager() , bundle , new QuestionDialog.OnQuestionDialogListener()
                        {
                            @Override
                            public void onConfirm()
                            {
                                deleteCurrentLink();
                            }

                            @Override
                            public void onCancel() {}
                        });
                    }
					break;
				default:
					return false;
			}

			if (contextMode != null)
				contextMode.finish();

			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode)
		{
			contextMode = null;
			adapter.clearSelection(); //Clear Current
		}
	};

	/** Asks for a photo name, then takes the photo into a temp file **/
	private void addPhotoLinkDialog()
	{
		// The temp file is created in the app's external files directory. On N and later the
		// camera gets a FileProvider content URI with read and write grants; earlier versions get
		// the file: URI. The result arrives as ADDPHOTOREQ.
		PhotoLinkDialog.showDialog(getSupportFragmentManager() , new PhotoLinkDialog.OnPhotoLinkDialogListener()
		{
			@Override
			public void onAddLink(String name)
			{
                photoName = name;

                Intent imgIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

				try
				{
					photoPath = File.createTempFile("photo", ".jpg", getExternalFilesDir(null)); //Make app temp
				}
				catch (IOException e)
				{
					Toast.makeText(LinkEditActivity.this , e.getMessage() , Toast.LENGTH_SHORT).show();

					// When no temp file can be made, the camera is not started and photoPath keeps
					// its previous value.
					return;
				}

				Uri file = Uri.fromFile(photoPath);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
				{
					imgIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					imgIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(LinkEditActivity.this,
														   "com.briderio.trenotes.fileProvider",photoPath));
				}
				else
					imgIntent.putExtra(MediaStore.EXTRA_OUTPUT, file);

				startActivityForResult(imgIntent, ADDPHOTOREQ);
			}

			@Override
			public void onCancel() {}
		});
	}

	/**
	 * Runs the copy off the UI thread; the link is added only if the copy succeeds.
	 */
	private void copyPhotoToLocation(Uri newFile)
	{
		new PhotoCopyTask().execute(newFile);
	}

	/**
	 * The single Uri parameter is the destination. The task returns the first exception thrown, or
	 * null on success, and builds a type 1 link as it goes.
	 */
	private class PhotoCopyTask extends AsyncTask<Uri , Void , Exception>
	{
	    private LinkItem2 item = new LinkItem2();

        public PhotoCopyTask()
		{
		    item.type = 1;
		}

		@Override
		protected Exception doInBackground(Uri... params)
		{
			try
			{
				// File destinations, and every destination below KitKat, are treated as plain
				// paths. The name comes from the file and the link is made relative when it lies
				// under the document's folder, as in the ADDFILEDLG case. The temp photo is then
				// copied there.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ||
					params[0].getScheme().startsWith("file"))
				{
					File newFile = new File(params[0].getPath());
					item.name = newFile.getName();
					item.link = newFile.getAbsolutePath();

                    File old = new File(MainApplication.getInstance().state.file.getFileUri().getPath());
                    if (newFile.getAbsolutePath().startsWith(old.getParent()))
                        item.link = newFile.getAbsolutePath().replace(old.getParent() +
                                File.separator, "");

					AndroidFileUtility.copyFile(new FileInputStream(photoPath),
												new FileOutputStream(params[0].getPath()));
				}
				else
				{
					// Content destinations take their name from OpenableColumns.DISPLAY_NAME and
					// are written through a descriptor opened in "w" mode. The link is the
					// resolved path when UriHelper finds one, made relative under the document's
					// folder, and otherwise the URI string itself.
					Cursor cursor = getContentResolver().query(params[0], null,
                            null, null, null, null);
					try
					{
						if (cursor != null && cursor.moveToFirst())
						{
							item.name = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
						}
					}
					finally
					{
						if (cursor != null)
							cursor.close();
					}

					ParcelFileDescriptor pfd = null;
					try
					{
						pfd = getContentResolver().openFileDescriptor(params[0], "w");
						FileOutputStream outStream = new FileOutputStream(pfd.getFileDescriptor());

						AndroidFileUtility.copyFile(new FileInputStream(photoPath), outStream);
					}
					finally
					{
						if (pfd != null)
                            pfd.close();
					}

					//Manually set link
					String path = UriHelper.getPathFromUri(LinkEditActivity.this , params[0]);

					if (path == null) item.link = params[0].toString();
					else
                    {
                        String old = UriHelper.getPathFromUri(LinkEditActivity.this, MainApplication.getInstance().state.file.getFileUri());
                        item.link = path;
                        if (old != null) {
                            File file = new File(old);
                            if (path.startsWith(file.getParent()))
                                item.link = path.replace(file.getParent() + File.separator, "");
                        }
                    }
				}

				//Delete old
                if (!photoPath.delete())
                    throw new IOException(getString(R.string.cantdel));

				// Reached only after the copy and the deletion of the temp file both succeed; the
				// list is changed on the UI thread because the ListView observes it.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						adapter.add(item);
						adapter.notifyDataSetChanged();
					}
				});

				return null;
			}
            catch (FileNotFoundException e)
			{
				return e;
			}
            catch (IOException e)
			{
				return e;
			}
            catch (Exception e)
			{
				return e;
			}
		}

		/**
		 * Runs on the UI thread; a non-null result means an earlier step failed, and its message
		 * is shown.
		 */
		@Override
		protected void onPostExecute(Exception e)
		{
			if (e != null)
				Toast.makeText(LinkEditActivity.this , e.getMessage() , Toast.LENGTH_LONG).show();
		}
	}
}

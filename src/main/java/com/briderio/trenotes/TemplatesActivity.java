/*
 * Lists the note templates held in the application's shared state and lets the user create, edit,
 * rename and delete them. The template store is opened and loaded the first time this screen needs
 * it, then reused. Creating or editing hands a `TemplateItem2` to `ItemEditActivity` through
 * `state.currentItem`; `onActivityResult` then writes it back to the store by request code. Rename
 * and delete act on `currentItem`, which the context menu records before showing its options.
 * `loadData` rebuilds the list from the store after changes that alter its contents or order.
 */
package com.briderio.trenotes;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;

public class TemplatesActivity extends AppCompatActivity 
							   implements AdapterView.OnItemClickListener {

	/**
	 * Request codes for `startActivityForResult`. `onActivityResult` uses them to tell a new
	 * template from an edited one.
	 */
	private static final int NEWITEMREQ = 501;
	private static final int EDITITEMREQ = 502;
	
	/**
	 * Set by a long-press or a tap on a row. The rename and delete dialogs read it, so it must be
	 * set before they open.
	 */
	private TemplateItem2 currentItem = null;
	
	private TemplateAdapter adapter;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

		setContentView(R.layout.templates);
		
		adapter = new TemplateAdapter(this, R.layout.tplrow);
		ListView list = (ListView)findViewById(R.id.TplList);
		list.setAdapter(adapter);
		registerForContextMenu(list);
		list.setOnItemClickListener(this);
		
		ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		
		// When opening the store throws, the shared field is set back to null so a later visit
		// tries again. The `return` keeps `loadData` from running on a null store.
		if (MainApplication.getInstance().state.templates == null)
		{			
			MainApplication.getInstance().state.templates = new ItemTemplates2();
			
			try {
				MainApplication.getInstance().state.templates.open(this);
			} catch (IOException e) {
				MainApplication.getInstance().state.templates = null;
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
			MainApplication.getInstance().state.templates.load();
		}
		loadData();
	}

	@Override
	public void onBackPressed() {
		
		// Hands the caller back its own launch intent with `RESULT_OK`.
		setResult(RESULT_OK, getIntent());
		
		super.onBackPressed();
	}


	private void loadData() {
			
		// The adapter is cleared and refilled from the store's list, so its order matches the
		// store's.
		adapter.clear();
		
		for (TemplateItem2 item : MainApplication.getInstance().state.templates.templates)
			adapter.add(item);
		
		adapter.notifyDataSetChanged();
	}
	
	
	// Create the menu based on the XML defintion
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	
		super.onCreateOptionsMenu(menu);
	
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.tplmenu, menu);
	
		return true;
	}	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId())
		{
		case R.id.New:
			showNewTemplateDlg();
			break;
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
	    case R.id.Delete:
	    	showDeleteDlg();
	        return true;
	    case R.id.Rename:
	    	showRenameDlg();
	        return true;
	    default:
	        return false;
	    }
	}	

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		
	    AdapterView.AdapterContextMenuInfo info = (AdapterContextMenuInfo)menuInfo;

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.tplpopup, menu);
		
		// Records the long-pressed template so the chosen menu action knows which one to act on.
		currentItem = adapter.getItem(info.position);
		menu.setHeaderTitle(currentItem.templateName);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	
		if (requestCode == NEWITEMREQ && resultCode == RESULT_OK)
		{
			// This is the same object `showNewTemplateDlg` put into shared state, with its name
			// and note type already set. After it is added and the list reloaded, the shared slot
			// is cleared.
			TemplateItem2 item = (TemplateItem2)MainApplication.getInstance().state.currentItem;
		
			MainApplication.getInstance().state.templates.addTemplate(item);
			
			loadData();
			MainApplication.getInstance().state.currentItem = null;
		}
		else if (requestCode == EDITITEMREQ && resultCode == RESULT_OK)
		{
			// The list is not reloaded here. Only the store is updated.
			MainApplication.getInstance().state.templates.updateTemplate((TemplateItem2)MainApplication.getInstance().state.currentItem);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		currentItem = adapter.getItem(position);

		// A tap opens the editor in template mode, like the new-template path but with the
		// template's own note type. The tapped template is handed over through shared state.
		Intent intent = new Intent();
        intent.setClass(this, ItemEditActivity.class);
        intent.putExtra("New", false);
        intent.putExtra("NoCheck", true);
        intent.putExtra("HideReminder", true);
        intent.putExtra("TemplateEdit", true);
        intent.putExtra("NoteType", currentItem.noteType);
        
        MainApplication.getInstance().state.currentItem = currentItem;
        
        startActivityForResult(intent, EDITITEMREQ);
	}
	
	/**
	 * The layout id passed to the constructor is kept and also used to inflate each row, which
	 * shows only the template name.
	 */
	private class TemplateAdapter extends ArrayAdapter<TemplateItem2>
    {
    	private int layoutID;
    
    	public TemplateAdapter(Context context, int textViewResourceId) {
    		super(context, textViewResourceId);
    		layoutID = textViewResourceId;
    	}
    
    	public View getView(int position, View convertView, ViewGroup parent) {
    
    		View retView = convertView;
    		
    		if (retView == null)
    		{
    			// The row is inflated against the list but not attached, so the list adds it
    			// itself.
    			retView = getLayoutInflater().inflate(layoutID, parent, false);
    		}
    		
    		TemplateItem2 item = getItem(position);
    		
    		if (item != null)
    		{
    			TextView text = (TextView)retView.findViewById(R.id.TextView01);
    			text.setText(item.templateName);
    		}
    		
    		return retView;
    	}
    }
	
	private void showRenameDlg() {

		// The name dialog reuses the new-template layout with its note-type spinner hidden, so
		// only the name can change.
		final EditText ctrl;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		LayoutInflater factory = getLayoutInflater();
		
		View dialogView = factory.inflate(R.layout.tplname, null);
		
		ctrl = (EditText)dialogView.findViewById(R.id.EditText01);
		dialogView.findViewById(R.id.NoteType).setVisibility(View.GONE);

		builder.setView(dialogView);
		
		ctrl.setText(currentItem.templateName);
		
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		   				
		   				// An empty name leaves the template unchanged.
		   				if (ctrl.getText().length() == 0)
		   					return;
		           		
		           		dialog.dismiss();
		
		           		currentItem.templateName = ctrl.getText().toString();
		           		
		           		MainApplication.getInstance().state.templates.updateTemplate(currentItem);
		           		// The store is re-sorted after the rename, and `loadData` then shows the
		           		// new order.
		           		MainApplication.getInstance().state.templates.sortTemplates();
		           		
		           		loadData();
					}
				});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		           }
		       });
		builder.show();
	}

	private void showDeleteDlg() {
				
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage(getString(R.string.deltpl, currentItem.templateName));

		builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	           		
	           		// The template is removed from both the adapter and the store, using its
	           		// `templateID`. `currentItem` is cleared after.
	           		adapter.remove(currentItem);
	           		
					MainApplication.getInstance().state.templates.deleteTemplate(currentItem.templateID);

	           		adapter.notifyDataSetChanged();
					
	           		currentItem = null;
	           		dialog.dismiss();
				}
			});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	                dialog.cancel();
	           }
	       });
		builder.show();
	}
	
	private void showNewTemplateDlg() {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		LayoutInflater factory = getLayoutInflater();
		
		final View layout = factory.inflate(R.layout.tplname, null);
		
		Spinner selType = (Spinner)layout.findViewById(R.id.NoteType);
		int initPos = 0;
		
		// The spinner starts at position 0 when the open file's note type is 0, and at position 1
		// for any other value.
		if (MainApplication.getInstance().state.file.noteType == 0) 
			initPos = 0;
		else
			initPos = 1;
		
		selType.setSelection(initPos);
		
		builder.setView(layout);
		
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					
					EditText ctrl = (EditText)layout.findViewById(R.id.EditText01);
					
					// An empty name starts nothing.
					if (ctrl.getText().length() == 0)
						return;
					
				    Spinner selType = (Spinner)layout.findViewById(R.id.NoteType);
					int selPos = selType.getSelectedItemPosition();
					int noteType;
					
					// Maps spinner position to note type. Position 1 gives type 3; position 0 or
					// any other gives 0. For example, choosing the second entry stores 3 on the
					// template and in the "NoteType" extra.
					if (selPos == 0)
						noteType = 0;
					else if (selPos == 1)
						noteType = 3;
					else
						noteType = 0;
					
					dialog.dismiss();
					
					Intent intent = new Intent();
		            intent.setClass(TemplatesActivity.this, ItemEditActivity.class);
		            intent.putExtra("New", false);
		            intent.putExtra("NoCheck", true);
		            intent.putExtra("HideReminder", true);
		            intent.putExtra("TemplateEdit", true);
		            intent.putExtra("NoteType", noteType);
		            
		            TemplateItem2 item = new TemplateItem2();
		            item.noteType = noteType;
		            
		            // The new template goes into shared state before the editor starts.
		            // `onActivityResult` reads it back from there under `NEWITEMREQ`.
		            MainApplication.getInstance().state.currentItem = item;
		            
		            item.templateName = ctrl.getText().toString();
		            
		            startActivityForResult(intent, NEWITEMREQ);
				}
			});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		           }
		       });
		builder.show();

	}
}

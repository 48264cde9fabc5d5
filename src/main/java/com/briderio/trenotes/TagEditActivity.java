/*
 * Edits a list of tags passed in by the caller and hands the edited list back as the activity
 * result. The list lives in the `tags` field, which the add button, the row delete buttons and
 * `TagsAdapter` all change or read directly. After each change the adapter is notified so the list
 * view redraws. Save, Back and the Up button all go through `saveData`, so they return `RESULT_OK`
 * with the list. Cancel returns `RESULT_CANCELED` with no data.
 */
package com.briderio.trenotes;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.briderio.utility.PopupDialog;

import java.util.ArrayList;
import java.util.Collections;

public class TagEditActivity extends AppCompatActivity {
	
	private TagsAdapter adapter;
	
	private ArrayList<ItemTag> tags;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
		
		PopupDialog.show(this);
		
		setContentView(R.layout.tagedit);
		ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		
		
		tags = new ArrayList<ItemTag>();
		
		// The list comes from the saved state when the activity is recreated, and from the
		// launching intent otherwise. Both use the key "Tags", which `onSaveInstanceState` and the
		// caller must also use.
		if (savedInstanceState != null)
		{
			tags = savedInstanceState.getParcelableArrayList("Tags");
		}
		else
		{
			tags = getIntent().getParcelableArrayListExtra("Tags");
		}
			
		setupDisplay();
		
	}
	

	private void setupDisplay() {
		
		Intent intent = getIntent();
		
		final AutoCompleteTextView nameEdit = (AutoCompleteTextView)findViewById(R.id.nameedit);
		nameEdit.setHint(R.string.entertag);
		
		ArrayList allTags;
		// Suggestions come from the template store when the caller sets the "TemplateEdit" extra.
		// Otherwise they come from the open file.
		if (intent.getBooleanExtra("TemplateEdit", false) == true)
			allTags = MainApplication.getInstance().state.templates.getAllTags();
		else
			allTags = MainApplication.getInstance().state.file.getAllTags();
		
		ArrayAdapter tagAdapter = new ArrayAdapter(this, 
				 android.R.layout.simple_dropdown_item_1line,
                 android.R.id.text1, 
                 allTags);
		nameEdit.setAdapter(tagAdapter);
		
		findViewById(R.id.addbtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty field is ignored. A name already in the list is added again as a second
				// entry, with no check. The list is re-sorted by `ItemTag`'s own ordering after
				// each add.
				if (nameEdit.getText().length() > 0)
				{
					tags.add(new ItemTag(nameEdit.getText().toString()));
					
					Collections.sort(tags);
					
					adapter.notifyDataSetChanged();
					
					nameEdit.setText("");
				}
			}
		});
		
		this.adapter = new TagsAdapter();
		ListView list = (ListView)findViewById(R.id.picklist);
		list.setAdapter(this.adapter);
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putParcelableArrayList("Tags", tags);
	}
    
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
    
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.savemenu, menu);
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId())
		{
		case R.id.SaveBtn:
			saveData();
			finish();
			break;
		case R.id.CancelBtn:
			setResult(RESULT_CANCELED);
			finish();
			break;
		// Up goes through `onBackPressed`, so it saves rather than cancels.
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		
		return true;
	}	


	@Override
	public void onBackPressed() {
		// Saving first means the result is set before the activity finishes.
		saveData();
		super.onBackPressed();
	}


	private void saveData() {
		// Clicking the add button here means text typed but not yet added still ends up in the
		// result. An empty field adds nothing.
		findViewById(R.id.addbtn).performClick();
		
		Intent intent = new Intent();
		intent.putParcelableArrayListExtra("Tags", tags);
		setResult(RESULT_OK, intent);
	}


	/**
	 * Reads the activity's `tags` list directly, and uses the row position as the item id.
	 */
	private class TagsAdapter extends BaseAdapter
    {
		public int getCount() {
			return tags.size();
		}

		public Object getItem(int pos) {
			return tags.get(pos);
		}

		public long getItemId(int pos) {
			return pos;
		}
		
		public View getView(final int pos, View convertView, ViewGroup parent) {

			View retView = convertView;
			
			if (retView == null)
			{
				retView = getLayoutInflater().inflate(R.layout.tagitem, null);
				
				retView.findViewById(R.id.delbtn).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The boxed tag is unboxed so that `remove(int)` removes by index rather
						// than `remove(Object)`.
						tags.remove(((Integer) v.getTag()).intValue());
						adapter.notifyDataSetChanged();
					}
				});
			}
			
			// Recycled rows show other positions, so the delete button carries the current one
			retView.findViewById(R.id.delbtn).setTag(pos);
			
			ItemTag tag = tags.get(pos);
			
			if (tag != null)
			{
				TextView text = (TextView)retView.findViewById(android.R.id.text1);

				text.setText(tag.name);
			}
			return retView;
		}
    }

}

/*
 * Screen for choosing or typing a category name and handing it back to the caller as the
 * CategoryName result extra. Choices come from the templates or the open file, depending on the
 * TemplateEdit extra, with a no-category entry put first; the same list feeds the autocomplete
 * field and a tap-to-choose list. Tapping a row, saving, the up arrow and back all end with
 * RESULT_OK, and only Cancel gives RESULT_CANCELED. An empty name or the first row yields a result
 * without the extra.
 */
package com.briderio.trenotes;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.briderio.utility.PopupDialog;

import java.util.ArrayList;

public class CategoryEditActivity extends AppCompatActivity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      PopupDialog.show(this);
      
      setContentView(R.layout.tagedit);

      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      
      View btnAdd = this.findViewById(R.id.addbtn);
      // The layout's add button has no use on this screen.
      btnAdd.setVisibility(View.GONE);
      // The starting name is filled in only on first creation, so text restored after a
      // configuration change is kept.
      if(savedInstanceState==null) {
        Intent inIntent = getIntent();
        String cate = inIntent.getStringExtra("CategoryName");
        
        AutoCompleteTextView nameEdit = (AutoCompleteTextView)this.findViewById(R.id.nameedit);
        nameEdit.setText(cate);
      }
      
      setupDisplay();
    }
    
    private void setupDisplay() {
      Intent inIntent = getIntent();
      boolean templateEdit = inIntent.getBooleanExtra("TemplateEdit", false);

      final AutoCompleteTextView nameEdit = (AutoCompleteTextView)this.findViewById(R.id.nameedit);
      nameEdit.setHint(R.string.entercate);

      ArrayList items;
      if(templateEdit) {
        items = MainApplication.getInstance().state.templates.getCategories();
      }
      else {
        items = MainApplication.getInstance().state.file.getCategories();
      }
      // Position 0 becomes the no-category row, which the click handler depends on.
      items.add(0, this.getString(R.string.nocate));

        ArrayAdapter<String> adapter01=new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, android.R.id.text1, items);
        // Suggestions appear after a single typed character.
        nameEdit.setThreshold(1);
        nameEdit.setAdapter(adapter01);

        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_list_item_1, android.R.id.text1, items);
        final ListView pickList = (ListView)this.findViewById(R.id.picklist);
        pickList.setAdapter(adapter);
        pickList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String cate;
            cate = (String)adapter.getItem(position);
            // The field is set before saveData, which reads its text.
            nameEdit.setText(cate);
            // The first entry means "no category"
            saveData(position==0);
            CategoryEditActivity.this.finish();
        }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.savemenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            // The up arrow goes through onBackPressed, so it saves as well.
            onBackPressed();
            return true;
        } else if (itemId == R.id.CancelBtn) {
            this.setResult(RESULT_CANCELED);
            this.finish();
            return true;
        } else if (itemId == R.id.SaveBtn) {
            saveData(false);
            this.finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
  public void onBackPressed() {
    saveData(false);
    
    super.onBackPressed();
  }

  /**
   * Always sets RESULT_OK; the name is added only when it is not empty and the no-category row was
   * not chosen.
   */
  private void saveData(boolean noCate) {
    Intent returnIntent = new Intent();
    AutoCompleteTextView nameEdit = (AutoCompleteTextView)this.findViewById(R.id.nameedit);
    String name = nameEdit.getText().toString();
    if(!noCate && name.length()!=0)
      returnIntent.putExtra("CategoryName", name);  
    setResult(RESULT_OK, returnIntent);
  }

}

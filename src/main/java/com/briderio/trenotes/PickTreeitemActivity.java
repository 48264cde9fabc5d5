/*
 * Shows the note tree as a pick list and returns the chosen item's ID to the caller. onCreate
 * reads the launching intent's extras, looks up the one item to hide, wires the optional root
 * button, and then displayData builds a TreeListArray and binds it through the inner adapter. A
 * row tap or the root button copies the launching intent, adds SelectedID (the item's ID, or -1
 * for the root) and finishes with RESULT_OK. The adapter and its expand/collapse listeners share
 * listData and itemToSkip with the activity, so every change to the list is followed by removing
 * that item again before the list redraws.
 */
package com.briderio.trenotes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class PickTreeitemActivity extends AppCompatActivity implements AdapterView.OnItemClickListener{
    /**
     * Flattened, display-only rows of the tree; displayData fills it and the toggle listener
     * changes it in place through expandItem and collapseItem.
     */
    private TreeListArray listData;
    private TreeArrayAdapter adapter;
    private LevelIndicator levelInd;

    private boolean multiSelect = false;
    /**
     * Item taken out of the list so it cannot be picked; it stays null when the intent does not
     * ask for one to be hidden.
     */
    private StdItem2 itemToSkip = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picklist);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        levelInd = new LevelIndicator(this);

        //get parameters
        Intent intent = getIntent();
        multiSelect = intent.getBooleanExtra("MultiSelect", false);
        // After the activity is recreated, the hidden item comes from the ID written in
        // onSaveInstanceState. Otherwise it comes from the intent's SelectedID, but only when
        // SetItemToSkip is true; a missing SelectedID becomes -1.
        if (savedInstanceState != null)
            itemToSkip = MainApplication.getInstance().state.file.findItemByID(savedInstanceState.getLong("SelectedItemID"));
         else {
            if (intent.getBooleanExtra("SetItemToSkip", false))
                itemToSkip = MainApplication.getInstance().state.file.findItemByID(intent.getLongExtra("SelectedID", -1L));
        }

        //setup root button
        Button rootBtn = findViewById(R.id.RootBtn);
        rootBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Copying the launching intent keeps its other extras in the result, and -1 stands
                // for the tree root rather than an item.
                Intent intent = new Intent(getIntent());
                intent.putExtra("SelectedID", -1L);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        //show/hide root button based on param
        rootBtn.setVisibility(intent.getBooleanExtra("AllowRootSel", false) ? View.VISIBLE : View.GONE);

        displayData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The ID is written only when an item is hidden, so a restore with nothing saved passes
        // getLong's default of 0 to findItemByID.
        if (itemToSkip != null)
            outState.putLong("SelectedItemID", itemToSkip.itemID);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The action-bar Up arrow acts like Back, so no SelectedID is returned.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void displayData()
    {
        TextView header = findViewById(R.id.HeaderText);
        header.setText(MainApplication.getInstance().state.file.root.name);

        listData = new TreeListArray();
        // The skipped item is removed only after generate() fills the list; the toggle listener
        // repeats the same removal after each expand or collapse.
        listData.displayOnly = true;
        listData.generate();
        listData.remove(itemToSkip);

        adapter = new PickTreeitemActivity.TreeArrayAdapter();
        ListView itemList = findViewById(R.id.ItemList);
        itemList.setAdapter(adapter);
        itemList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        Intent intent = new Intent(getIntent());
        // position indexes listData directly, so the tapped row maps to its StdItem2, and that
        // item's itemID becomes the result.
        intent.putExtra("SelectedID", ((StdItem2) adapter.getItem(position)).itemID);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private class TreeArrayAdapter extends BaseAdapter
    {
        /**
         * Indent per tree level in pixels, converted from the configured dp value; for example, 20
         * dp on a density-2 screen gives 40 px.
         */
        private int levelWidth;

        public TreeArrayAdapter()
        {
            super();
            levelWidth = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, new Configs(PickTreeitemActivity.this).getIndentValue(), getResources().getDisplayMetrics()));

        }

        @Override
        public int getCount() {
            return listData.size();
        }

        @Override
        public Object getItem(int position) {
            return listData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View row, ViewGroup parent)
        {
            ItemRowCache cache;
            // Recycled rows keep their child views in an ItemRowCache tag, so findViewById runs
            // only when a row is first inflated; the drag handle of the shared row layout is
            // hidden once, at that point.
            if(row == null)
            {
                LayoutInflater inflater = getLayoutInflater();
                row = inflater.inflate(R.layout.dragdroprow, parent, false);
                cache = new ItemRowCache();
                cache.levelImage = row.findViewById(R.id.LevelImg);
                cache.itemImage = row.findViewById(R.id.ImageView01);
                cache.itemText = row.findViewById(R.id.TextView01);
                cache.itemCheck = row.findViewById(R.id.ItemCheckbox);
                View d = row.findViewById(R.id.DragHandle);
                d.setVisibility(View.GONE);
                row.setTag(cache);
            }
            else
                cache = (ItemRowCache) row.getTag();

            // Final copies let the click listener below use this row's position and item.
            final int position2 = position;
            final StdItem2 item = listData.get(position);
            if (item != null)
            {
                cache.levelImage.setTag(position);
                cache.itemImage.setTag(position);

                // INVISIBLE rather than GONE keeps the indicator's space on leaf items, so names
                // at one level stay aligned.
                cache.levelImage.setVisibility(item.children.isEmpty() ? View.INVISIBLE : View.VISIBLE);
                cache.levelImage.setImageResource(levelInd.getLevelIndicator(item.displayExpanded));
                int smPad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
                // Left padding grows with depth: level 3 with levelWidth 40 px and smPad 4 px
                // gives 2*40+4 = 84 px, while level 1 gets only smPad.
                cache.levelImage.setPadding((item.level-1)*levelWidth+smPad, smPad, smPad, smPad);

                // Tapping the level indicator or the icon toggles the subtree. Expanding can bring
                // the hidden item back into listData, so it is removed again before the adapter
                // redraws.
                View.OnClickListener onToggle = new View.OnClickListener() {
                    public void onClick(View v) {
                        if (item.displayExpanded)
                            listData.collapseItem(position2, item);
                         else
                            listData.expandItem(position2, item);
                        listData.remove(itemToSkip);
                        adapter.notifyDataSetChanged();
                    }
                };
                cache.levelImage.setOnClickListener(onToggle);
                cache.itemImage.setOnClickListener(onToggle);

                // A hidden icon is GONE, not INVISIBLE, so the text moves left into its space.
                if (item.showIcon)
                {
                    cache.itemImage.setVisibility(View.VISIBLE);
                    cache.itemImage.setImageDrawable(getResources().getDrawable(MainApplication.getInstance().images.getImageByID(item.iconID)));
                }
                else
                    cache.itemImage.setVisibility(View.GONE);

                cache.itemText.setText(item.name);
            }

            return row;
        }
    }
}

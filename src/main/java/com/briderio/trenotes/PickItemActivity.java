/*
 * Lets the user browse the note tree level by level and pick one item, returning its ID to the
 * caller. Navigation uses the levels stack and currentParent of the application's shared
 * ListState. Tapping a row's icon or level arrow pushes the parent and descends, the back key pops
 * one level, and the header opens a dialog listing the stack to jump several levels up.
 * displayLevel refills the list from the chosen item's children, leaving out itemToSkip. Tapping a
 * row, or the optional root button, ends with RESULT_OK and a SelectedID extra, which is -1 for
 * the root.
 */
package com.briderio.trenotes;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

public class PickItemActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, View.OnClickListener
{
    private ItemDataAdapter adapter = null;
    /**
     * Only decides whether row checkboxes are shown; tapping a row still returns a single ID.
     */
    private boolean multiSelect = false;    //  this is set by the intent that launches

    /**
     * Compared by identity in displayLevel; since that item is never listed, the user also cannot
     * open it to reach its descendants.
     */
    private StdItem2 itemToSkip = null;     //  this is used so cannt drop item on itself child

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picklist);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Intent intent = getIntent();
        multiSelect = intent.getBooleanExtra("MultiSelect", false);  //  let the user select multiple items
        // Saved state takes precedence over the launch extras, so a recreated picker keeps
        // skipping the same item.
        if (savedInstanceState != null)     //  this will pull the saved itemToSkip
            itemToSkip = MainApplication.getInstance().state.file.findItemByID(savedInstanceState.getLong("SelectedItemID"));
        else if (intent.getBooleanExtra("SetItemToSkip", false)) //  thsi will pull the itemToSkioo and sets at launch
        {
            itemToSkip = MainApplication.getInstance().state.file.findItemByID(intent.getLongExtra("SelectedID", -1));
        }

        findViewById(R.id.HeaderLayout).setOnClickListener(this);   //  this will show the parent dialog
        Button rootBtn = findViewById(R.id.RootBtn);
        rootBtn.setOnClickListener(this);
        // Hidden unless the caller sets AllowRootSel, which offers the root itself as a target.
        rootBtn.setVisibility(intent.getBooleanExtra("AllowRootSel", false) ? View.VISIBLE : View.GONE);  //  should the root treenotes be selectable

        ListView list = findViewById(R.id.ItemList);
        list.setOnItemClickListener(this);
        adapter = new ItemDataAdapter(this, R.layout.itemrow);
        list.setAdapter(adapter);

        // The stack lives in the shared ListState, so a fresh picker discards whatever path
        // another screen left there; a recreated picker keeps it and resumes at the shared
        // currentParent, with null meaning the root.
        if (savedInstanceState == null)
        {
            MainApplication.getInstance().state.levels.clear();  //  a fresh picker starts at root with no levels above it
            displayLevel(MainApplication.getInstance().state.file.root, null);  // this will launch at the parent but could be lower
        }
        else
            displayLevel(MainApplication.getInstance().state.currentParent == null ? MainApplication.getInstance().state.file.root : MainApplication.getInstance().state.currentParent, null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Only the skipped item is saved here; the current level is recovered from the shared
        // ListState instead.
        if (itemToSkip != null)
            outState.putLong("SelectedItemID", itemToSkip.itemID);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home)
        {
            onBackPressed();
            return true;
        }
        // Returning false leaves any other menu item unhandled by this screen.
        return false;
    }

    private void showParentDlg()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setAdapter(new ParentListAdapter(), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int which)
            {
                // Rows list the stack from the bottom, so choosing row which pops every entry from
                // that one up; e.g. with levels [root, A, B], choosing A (which 1) gives cnt 2,
                // pops B then A, shows A and leaves [root].
                int cnt = MainApplication.getInstance().state.levels.size() - which;
                BasicItem2 item = null;
                for (int i = 0; i < cnt; i++)   //   we lest waht yoou choose whih wil be the atop item
                    item = MainApplication.getInstance().state.levels.pop();
                // The root is stored as a null currentParent and any other level is cast to
                // StdItem2; displayLevel sets the same value again.
                MainApplication.getInstance().state.currentParent = (MainApplication.getInstance().state.file.root == item) ? null : (StdItem2)item;
                displayLevel(item, null);
                dialogInterface.dismiss();      ///   remove the  dialog
            }
        });
        builder.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                dialogInterface.cancel();
            }
        });
        builder.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // A repeat count of 0 ignores the auto-repeated events of a held back key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)    //  the user pressed back key so go up a level
        {
            if (MainApplication.getInstance().state.levels.size() > 0)
            {
                // The current parent is passed so the list scrolls to the row of the level just
                // left; with an empty stack the key falls through to the default back handling.
                displayLevel(MainApplication.getInstance().state.levels.pop(), (StdItem2) MainApplication.getInstance().state.currentParent);
                return true;
            }
        }
        return super.onKeyDown(keyCode,event);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Starting from a copy of the launching intent returns all of the caller's extras, with
        // SelectedID set to the tapped row.
        Intent returnIntent = new Intent(getIntent());
        returnIntent.putExtra("SelectedID", (adapter.getItem(position)).itemID);
        setResult(RESULT_OK,returnIntent);
        finish();
    }

    private class ParentListAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            // Rows come from Stack.get, so row 0 is the bottom of the stack, the level nearest the
            // root.
            return MainApplication.getInstance().state.levels.size();
        }

        @Override
        public Object getItem(int i)
        {
            return MainApplication.getInstance().state.levels.get(i);
        }

        @Override
        public long getItemId(int i)
        {
            // Row IDs are not used; the dialog's click handler works from the position.
            return 0;
        }

        @Override
        public View getView(int i, View viewCache, ViewGroup parent)
        {
            View view = viewCache;
            if (view == null)
                view = getLayoutInflater().inflate(R.layout.parentrow, parent, false);
            BasicItem2 item = (BasicItem2) getItem(i);
            // Icon ID 0 marks the top level, which has its own drawable instead of an entry in the
            // icon set.
            if (item.iconID == 0)
                ((ImageView)view.findViewById(R.id.ImageView01)).setImageResource(R.drawable.toplevel);
            else
                ((ImageView)view.findViewById(R.id.ImageView01)).setImageResource(MainApplication.getInstance().images.getImageByID(item.iconID)); // set the image
            ((TextView) view.findViewById(R.id.TextView01)).setText(item.name);
            return view;
        }
    }

    private class ItemDataAdapter extends ArrayAdapter<StdItem2>
    {
        private int layoutID;
        public ItemDataAdapter(Context context, int layoutID)
        {
            super(context, layoutID);
            this.layoutID = layoutID;
        }
        @Override
        public View getView(int position, View viewCache, ViewGroup parent)
        {
            View rowView = viewCache;
            StdItem2 item = getItem(position);	//  get the current enty
            ItemRowCache rowBuffer;
            // New rows cache their views in an ItemRowCache tag; checkbox visibility and click
            // listeners are set only here, since they do not change from item to item.
            if (rowView == null)	// if we have not been down scrool then make the rows
            {
                rowView = getLayoutInflater().inflate(layoutID, parent, false);
                rowBuffer = new ItemRowCache();
                rowBuffer.levelImage = rowView.findViewById(R.id.LevelImg);
                rowBuffer.itemImage = rowView.findViewById(R.id.ImageView01);
                rowBuffer.itemText = rowView.findViewById(R.id.TextView01);
                rowBuffer.itemCheck = rowView.findViewById(R.id.ItemCheckbox);
                rowView.findViewById(R.id.ExtraInfoLayout).setVisibility(View.GONE);
                rowView.findViewById(R.id.ExtraInfo2).setVisibility(View.GONE);
                rowBuffer.itemCheck.setVisibility(multiSelect ? View.VISIBLE : View.GONE);
                rowView.findViewById(R.id.ItemPrgBar).setVisibility(View.GONE);
                rowBuffer.levelImage.setOnClickListener(PickItemActivity.this);
                rowBuffer.itemImage.setOnClickListener(PickItemActivity.this);
                rowBuffer.itemCheck.setOnClickListener(PickItemActivity.this);
                rowView.setTag(rowBuffer);
            }
            else
                rowBuffer = (ItemRowCache)rowView.getTag(); // pull the cached row
            if (item != null)
            {
                // Each clickable view stores its row position so onClick can find the item through
                // adapter.getItem.
                rowBuffer.levelImage.setTag(position);
                rowBuffer.itemImage.setTag(position);
                rowBuffer.itemCheck.setTag(position);
                //  set the level imgage
                if (!item.hasChildren())
                {
                    // INVISIBLE keeps the arrow's space so rows stay aligned; the icon also stops
                    // taking clicks because there is no level to open.
                    rowBuffer.levelImage.setVisibility(View.INVISIBLE);
                    rowBuffer.itemImage.setClickable(false);
                }
                else
                {
                    rowBuffer.levelImage.setVisibility(View.VISIBLE);
                    rowBuffer.itemImage.setClickable(true);
                }

                rowBuffer.itemImage.setVisibility(View.VISIBLE);
                rowBuffer.itemImage.setImageDrawable(getResources().getDrawable(MainApplication.getInstance().images.getImageByID(item.iconID)));

                rowBuffer.itemText.setText(item.name);
            }
            return rowView;
        }
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.HeaderLayout:
                // An empty stack means the root is shown, so there is nothing to jump to.
                if (!MainApplication.getInstance().state.levels.isEmpty())
                    showParentDlg();
                break;

            case R.id.RootBtn:
            {
                Intent returnIntent = new Intent(getIntent());
                // -1L is sent in place of an item ID to mean the root was picked.
                returnIntent.putExtra("SelectedID", -1L);
                setResult(RESULT_OK, returnIntent);
                finish();
            }
            break;

            case R.id.ImageView01:  //  the user clicked on level arrow so change levels
            case R.id.LevelImg:
            {
                // The tag set in getView gives the row position; only rows with children have a
                // visible arrow and a clickable icon, so item always has a level to open.
                StdItem2 item = adapter.getItem((Integer)view.getTag());
                MainApplication.getInstance().state.currentParent = item;
                // The item's parent, the level being left, is pushed so the back key and the
                // header dialog can return to it.
                MainApplication.getInstance().state.levels.push(item.parent);
                displayLevel(item, null); // just go down a level show the cinte
            }
            break;
        }
    }

    //  move down into a new level and just set to top of list
    private void displayLevel(BasicItem2 selItem, StdItem2 parentItem)
    {
        ((TextView) findViewById(R.id.HeaderText)).setText(selItem.name);
        //  make the  start icon
        if (selItem.iconID == 0)      //  this is the top level trenotes
        {
            ((ImageView) findViewById(R.id.HeaderImg)).setImageResource(R.drawable.toplevel);
            // The root has nothing above it, so the header arrow is hidden.
            findViewById(R.id.LevelImg).setVisibility(View.GONE);
        }
        else
        {
            ((ImageView) findViewById(R.id.HeaderImg)).setImageResource(MainApplication.getInstance().images.getImageByID(selItem.iconID));
            findViewById(R.id.LevelImg).setVisibility(View.VISIBLE);
        }

        //  clear all the old rows
        adapter.clear();
        // Rows are replaced by the children of selItem in their stored order.
        for (StdItem2 item : selItem.children)
        {
            if (itemToSkip == item) //  this is used so cannt drop item on itself or its child see discription
                continue;
            adapter.add(item);
        }

        adapter.notifyDataSetChanged();  //  add the rows

        ListView list = findViewById(R.id.ItemList);
        list.setOnItemClickListener(this);  //  set to drop items here

        //  just keep the entry at the top
        if (parentItem != null)
            list.setSelection(adapter.getPosition(parentItem));
        else
            list.setSelection(0);

        //  if you are not on the top then you have a current currentParent
        MainApplication.getInstance().state.currentParent = (MainApplication.getInstance().state.file.root == selItem) ? null : (StdItem2)selItem;
    }

}

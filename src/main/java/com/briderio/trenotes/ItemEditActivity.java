/*
 * Edits one item through a working copy, editItem, and writes it back only when save succeeds. For
 * a new item the copy is seeded from the application's current item; otherwise it is a clone of
 * that item. setup fills the views from editItem. Dialogs and child activities then update
 * editItem or the views directly. save reads the views back into editItem, registers its category
 * and tags, and either adds a new item to the file or copies every edited field onto the current
 * item. Intent extras (New, TemplateEdit, HideReminder, NoteType, NoCheck, AsChild) switch between
 * these paths, and onSaveInstanceState/setup carry the editItem-only fields across recreation.
 */
package com.briderio.trenotes;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.briderio.utility.DateTime;
import com.briderio.utility.DateUtility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;

import mabbas007.tagsedittext.TagsEditText;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Acts as its own click listener for the icon, reminder, due-date and colour buttons. It is also
 * the checked-change listener for the due-date and reminder boxes, and the tag listener that keeps
 * editItem.tags in step with the tag control.
 */
public class ItemEditActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, TagsEditText.TagsEditListener {
    /**
     * Request codes for startActivityForResult, matched against requestCode in onActivityResult.
     */
    private static final int IMGREQ = 501;
    private static final int CATEGORYREQ = 503;
    private static final int NOTEREQ = 505;
    /**
     * Working copy for every path. When an existing item is edited, the current item is not
     * touched until save copies the fields across.
     */
    private StdItem2 editItem;
    @BindView(R.id.Category)
    Button categoryBtn;
    @BindView(R.id.RemindCheck)
    CheckBox remindCheckBox;
    @BindView(R.id.Tags)
    TagsEditText tagEditCtrl;
    /**
     * Read from the TemplateEdit extra. It decides whether save registers categories and tags with
     * the templates or with the file, and it is forwarded to the category editor.
     */
    private boolean isTemplateEdit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.itemedit);
        ButterKnife.bind(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Must run after ButterKnife.bind, because setup uses the bound categoryBtn,
        // remindCheckBox and tagEditCtrl.
        setup(savedInstanceState);

        Intent it = getIntent();
        if (it != null) {
            // A missing New extra counts as a new item, the same default that setup and save use,
            // so the title, initial data and save path agree.
            if (it.getBooleanExtra("New", true)) {
                setTitle(R.string.newitem);
            } else {
                setTitle(R.string.edititem);
            }
        }

    }

    /**
     * Builds editItem from the intent and any saved state, then pushes its values into every view
     * and wires the listeners. Several listeners are attached after their view's initial value is
     * set, and that order decides which callbacks fire during setup.
     */
    private void setup(Bundle savedInstanceState) {
        final EditText name = findViewById(R.id.NameEdit);
        final Intent it = getIntent();
        isTemplateEdit = it.getBooleanExtra("TemplateEdit", false);
        Calendar rmdTime = null;

        if (it.getBooleanExtra("New", true)) {
            editItem = new StdItem2();
            // A new item inherits icon, priority, category, tags, text colour, status type, bold
            // and italic from the current item when one exists. Other fields keep StdItem2's
            // defaults.
            if (MainApplication.getInstance().state.currentItem != null) {
                editItem.iconID = MainApplication.getInstance().state.currentItem.iconID;
                editItem.priority = MainApplication.getInstance().state.currentItem.priority;
                if (MainApplication.getInstance().state.currentItem.category != null) {
                    try {
                        // The category is cloned and the tags are rebuilt by name, so edits to the
                        // new item's category or tag list do not reach the current item's objects.
                        editItem.category = (ItemCategory) MainApplication.getInstance().state.currentItem.category.clone();
                    } catch (CloneNotSupportedException e) {
                        editItem.category = null;
                    }
                }
                for (ItemTag tag : MainApplication.getInstance().state.currentItem.tags)
                    editItem.tags.add(new ItemTag(tag.name));
                editItem.textColour = MainApplication.getInstance().state.currentItem.textColour;
                editItem.statusType = MainApplication.getInstance().state.currentItem.statusType;
                editItem.bold = MainApplication.getInstance().state.currentItem.bold;
                editItem.italic = MainApplication.getInstance().state.currentItem.italic;
            }
        } else {
            try {
                // Editing a clone lets Cancel or a failed save leave the current item as it was.
                editItem = (StdItem2) MainApplication.getInstance().state.currentItem.clone();
            } catch (CloneNotSupportedException e) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
            name.setText(editItem.name);
        }
        // These run after editItem is built so that saved values override the inherited or cloned
        // ones. Icon, category, tags, note, text colour, due date and reminder are restored here,
        // because only they live in editItem alone. The other fields are read back from the views,
        // which restore their own state.
        if (savedInstanceState != null) {
            editItem.iconID = savedInstanceState.getInt("Image");
            editItem.category = savedInstanceState.getParcelable("Category");
            editItem.tags = savedInstanceState.getParcelableArrayList("Tags");
            editItem.itemNote = savedInstanceState.getString("Note");
            editItem.textColour = savedInstanceState.getInt("TextColour", editItem.textColour);
            // DueDate is written only when a due date exists, so a missing key restores as no due
            // date.
            editItem.taskDate = savedInstanceState.containsKey("DueDate") ? new DateTime(savedInstanceState.getLong("DueDate")) : null;
            // Reminder is likewise written only when a reminder is set, so without the key
            // editItem keeps whatever the clone or defaults gave it.
            if (savedInstanceState.containsKey("Reminder")) {
                Calendar rmd = Calendar.getInstance();
                rmd.setTimeInMillis(savedInstanceState.getLong("Reminder"));
                editItem.setReminder(rmd);
            }
        }

        // Offers the current date and time in six formats, from short date to medium date plus
        // time. Picking one replaces the whole name text rather than inserting at the cursor.
        findViewById(R.id.datepopup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // post queues the popup on the view's message queue, so it is built after the
                // click callback has returned.
                v.post(new Runnable() {

                    @Override
                    public void run() {
                        PopupMenu popup = new PopupMenu(ItemEditActivity.this, v);
                        Menu menu = popup.getMenu();
                        Calendar today = Calendar.getInstance();
                        menu.add(DateUtility.formatShortDate(ItemEditActivity.this,today.getTime()));
                        menu.add(DateUtility.formatMediumDate(ItemEditActivity.this,today.getTime()));
                        menu.add(DateUtility.formatLongDate(ItemEditActivity.this,today.getTime()));
                        menu.add(DateUtility.formatTime(ItemEditActivity.this,today.getTime()));
                        menu.add(DateUtility.formatFullDate(ItemEditActivity.this,today.getTime()));
                        menu.add(String.format("%s %s",DateUtility.formatMediumDate(ItemEditActivity.this,today.getTime()),
                                DateUtility.formatTime(ItemEditActivity.this,today.getTime())));

                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                name.setText(item.getTitle()); return true;
                            }
                        });
                        popup.show();
                    }
                });

            }
        });

        ImageButton imgBtn = findViewById(R.id.ImgBtn);
        imgBtn.setAdjustViewBounds(false);
        imgBtn.setScaleType(ImageView.ScaleType.CENTER);
        // The stored iconID is mapped to a drawable through the application's image list. The same
        // lookup is repeated wherever the icon changes.
        imgBtn.setImageResource(MainApplication.getInstance().images.getImageByID(editItem.iconID));
        imgBtn.setOnClickListener(this);

        categoryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(ItemEditActivity.this, CategoryEditActivity.class);
                if (editItem.category != null)
                    it.putExtra("CategoryName", editItem.category.name);
                it.putExtra("TemplateEdit", isTemplateEdit);
                // The chosen category comes back through onActivityResult under CATEGORYREQ, and
                // the current name is passed so the editor can show it.
                startActivityForResult(it, CATEGORYREQ);
            }
        });
        if (editItem.category != null)
            categoryBtn.setText(editItem.category.name);

        // Tags are shown from editItem. After this, onTagsChanged is the only path that writes the
        // control's tags back into editItem.tags.
        ArrayList<CharSequence> cs = ItemTag.convertToCharSequence(editItem.tags);
        tagEditCtrl.setTags(cs.toArray(new CharSequence[cs.size()]));
        tagEditCtrl.setTagsListener(this);
        tagEditCtrl.setTagsWithSpacesEnabled(true);
        // Suggestions come from every tag string in the file. With threshold 1 they appear after
        // one typed character.
        ArrayAdapter<String> adp = new ArrayAdapter<String>(this,
                android.R.layout.simple_dropdown_item_1line, android.R.id.text1, MainApplication.getInstance().
                state.file.getAllStringTags());
        tagEditCtrl.setAdapter(adp);
        tagEditCtrl.setThreshold(1);

        ((Spinner) findViewById(R.id.Priority)).setSelection(editItem.priority - 1);

        ((Spinner) findViewById(R.id.StatusType)).setSelection(editItem.statusType);
        ((CheckBox) findViewById(R.id.ShowIcon)).setChecked(editItem.showIcon);
        CheckBox autoCheck = (CheckBox) findViewById(R.id.Auto);
        // Registered before the initial setChecked, so a true autoStatus disables the progress bar
        // as soon as it is restored, and so does every later toggle.
        autoCheck.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        findViewById(R.id.progress).setEnabled(!isChecked);
                    }
                });
        autoCheck.setChecked(editItem.autoStatus);
        ((SeekBar) findViewById(R.id.progress)).setProgress(editItem.getProgress());
        ((CheckBox) findViewById(R.id.Bold)).setChecked(editItem.bold);
        ((CheckBox) findViewById(R.id.Italic)).setChecked(editItem.italic);
        ((TextView) findViewById(R.id.TextColourDemo)).setTextColor(editItem.textColour);

        // The due-date box mirrors whether editItem.taskDate is null. The button shows the date
        // only when there is one.
        Calendar dueDate = editItem.taskDate;
        CheckBox dueDateCheck = findViewById(R.id.DueDateCheck);
        dueDateCheck.setChecked(dueDate != null);
        // Attached after the initial setChecked, so restoring the box does not run
        // onCheckedChanged.
        dueDateCheck.setOnCheckedChangeListener(this);
        Button dueDateBtn = (Button) findViewById(R.id.DueDateBtn);
        if (dueDate != null)
            dueDateBtn.setText(DateUtility.formatShortDate(this,dueDate.getTime()));
        dueDateBtn.setOnClickListener(this);

        ((EditText) findViewById(R.id.TaskDurEdit)).setText(editItem.taskDuration);
        ((Spinner) findViewById(R.id.TaskDurType)).setSelection(editItem.durationType);

        // HideReminder hides the reminder date button, checkbox and time button, and skips
        // attaching their click listeners. The checkbox still gets its change listener below.
        boolean hideReminder = it.getBooleanExtra("HideReminder", false);
        Button remindDateBtn = (Button) findViewById(R.id.RemindDateBtn);
        if (hideReminder)
            remindDateBtn.setVisibility(View.GONE);
        else {
            remindDateBtn.setOnClickListener(this);
            // rmdTime is read only when the reminder is visible, and used at the date and time
            // labels only when isReminderSet is true.
            rmdTime = editItem.getReminderTime();
            if (editItem.isReminderSet()) {
                remindCheckBox.setChecked(true);
                remindDateBtn.setText(DateUtility.formatShortDate(this,rmdTime.getTime()));
            }
        }

        remindCheckBox.setOnCheckedChangeListener(this);

        Button remindTimeBtn = (Button) findViewById(R.id.RemindTimeBtn);
        if (hideReminder) {
            remindCheckBox.setVisibility(View.GONE);
            remindTimeBtn.setVisibility(View.GONE);
        } else {
            remindTimeBtn.setOnClickListener(this);
            if (editItem.isReminderSet()) {
                remindTimeBtn.setText(DateUtility.formatTime(this, rmdTime.getTime()));
            }
        }

        final EditText noteEdit = (EditText) findViewById(R.id.NoteEdit);
        // NoteType 0 edits the note inline. Any other type hides the field and edits the note in
        // NoteEditActivity, passing it through editItem.itemNote and taking it back under NOTEREQ.
        if (it.getIntExtra("NoteType", 0) == 0) {
            noteEdit.setText(editItem.itemNote);
        } else {
            noteEdit.setVisibility(View.GONE);
            Button noteBtn = (Button) findViewById(R.id.NoteBtn);
            noteBtn.setVisibility(View.VISIBLE);
            noteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent();
                    it.putExtra("ItemID", editItem.itemID);
                    it.putExtra("Note", editItem.itemNote);
                    it.putExtra("NoteType", getIntent().getIntExtra("NoteType", 0));
                    it.setClass(ItemEditActivity.this, NoteEditActivity.class);
                    startActivityForResult(it, NOTEREQ);
                }
            });
        }

        ((Button) findViewById(R.id.TextColourBtn)).setOnClickListener(this);
        final SeekBar prgBar = (SeekBar) findViewById(R.id.progress);
        final TextView prgValue = (TextView) findViewById(R.id.PrgValue);
        // Keeps the percentage label in step with the bar, so progress 42 shows "42%".
        prgBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                prgValue.setText(String.format("%d%%", progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Set again with the label written directly, because the earlier setProgress ran before
        // this listener existed. Setting the same value again would not call onProgressChanged.
        prgBar.setProgress(editItem.getProgress());
        prgValue.setText(String.format("%d%%", editItem.getProgress()));

    }

    /**
     * Saves only the fields that live solely in editItem, under the keys setup reads back. Views
     * hold the rest.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("Tags", editItem.tags);
        outState.putParcelable("Category", editItem.category);
        outState.putInt("Image", editItem.iconID);
        outState.putString("Note", editItem.itemNote);
        outState.putInt("TextColour", editItem.textColour);
        if (editItem.taskDate != null)
            outState.putLong("DueDate", editItem.taskDate.getTimeInMillis());
        if (editItem.isReminderSet())
            outState.putLong("Reminder", editItem.getReminderTime().getTimeInMillis());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        Intent it = getIntent();
        MenuInflater mnuIn = getMenuInflater();
        // NoCheck selects the plain save menu. The same extra also lets save accept an empty name.
        if (it.getBooleanExtra("NoCheck", false))
            mnuIn.inflate(R.menu.savemenu, menu);
        else
            mnuIn.inflate(R.menu.itemedit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Save finishes only when save returns true. Cancel leaves without saving. Up goes through
        // onBackPressed, which saves.
        switch (item.getItemId()) {
            case R.id.SaveBtn:
                if (save(true))
                    finish();
                break;
            case R.id.CancelBtn:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.ApplyTpl:
                showApplyTemplateDlg();
                break;
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                return false;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back always saves, but silently. When save refuses an empty name, the activity still
        // closes, and no RESULT_OK is set by save.
        save(false);
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_CANCELED counts as a pick, and the result code carries the
        // icon id plus one, so resultCode 5 gives iconID 4.
        if (requestCode == IMGREQ && resultCode != RESULT_CANCELED) {
            editItem.iconID = resultCode - 1;
            ((ImageButton) findViewById(R.id.ImgBtn)).setImageResource(MainApplication.getInstance().images.getImageByID(editItem.iconID));
        } else if (requestCode == CATEGORYREQ && resultCode == RESULT_OK) {
            // A null CategoryName clears the category and restores the default button text.
            String catName = data.getStringExtra("CategoryName");
            if (catName == null) {
                editItem.category = null;
                categoryBtn.setText(getString(R.string.set));
            } else {
                // Only the name is kept here. save later swaps it for the object returned by
                // addCategory.
                editItem.category = new ItemCategory(catName);
                categoryBtn.setText(catName);
            }
        } else if (requestCode == NOTEREQ && resultCode == RESULT_OK) {
            // A missing Note extra clears the note.
            editItem.itemNote = data.hasExtra("Note") ? data.getStringExtra("Note") : null;
        }
    }

    /**
     * Shared handler for the buttons registered with this. Any other id is ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ImgBtn:
                Intent intent = new Intent();
                intent.setClass(this, IconListActivity.class);
                intent.putExtra("Selection", editItem.iconID);
                startActivityForResult(intent, IMGREQ);
                break;
            case R.id.RemindDateBtn:
                showRemindDateDlg();
                break;
            case R.id.RemindTimeBtn:
                showRemindTimeDlg();
                break;
            case R.id.DueDateBtn:
                showDueDateDlg();
                break;
            case R.id.TextColourBtn:
                showColourDlg();
                break;
        }
    }

    /**
     * Returns false only when the name is empty and NoCheck is not set, showing a toast and
     * focusing the name when showMessage is true. Otherwise it copies the views into editItem,
     * registers category and tags, commits to the file and sets RESULT_OK.
     */
    private boolean save(boolean showMessage) {
        Intent intent = getIntent();
        Intent ret = new Intent();

        final EditText nameCtrl = (EditText) findViewById(R.id.NameEdit);
        if (nameCtrl.getText().length() == 0 && !intent.getBooleanExtra("NoCheck", false)) {
            if (showMessage) {
                Toast.makeText(this, R.string.needname, Toast.LENGTH_SHORT).show();
                nameCtrl.requestFocus();
            }
            return false;
        }
        editItem.name = nameCtrl.getText().toString();
        // Spinner positions are zero-based and priorities one-based: position 0 stores priority 1,
        // matching the minus one in setup and when applying a template.
        editItem.priority = ((Spinner) findViewById(R.id.Priority)).getSelectedItemPosition() + 1;

        editItem.statusType = ((Spinner) findViewById(R.id.StatusType)).getSelectedItemPosition();
        editItem.autoStatus = ((CheckBox) findViewById(R.id.Auto)).isChecked();
        // With automatic status the stored progress is 0, and the seek bar value is ignored.
        if (editItem.autoStatus)
            editItem.setProgress(0);
        else
            editItem.setProgress(((SeekBar) findViewById(R.id.progress)).getProgress());
        // Reaching 100 stamps completionDate with now. Below 100 it keeps whatever editItem
        // already held.
        if (editItem.getProgress() == 100)
            editItem.completionDate = DateTime.now();

        editItem.showIcon = ((CheckBox) findViewById(R.id.ShowIcon)).isChecked();
        // The category is replaced by the object returned from the templates' or the file's
        // addCategory, keyed by name, so the item refers to that collection's entry.
        if (editItem.category != null) {
            if (isTemplateEdit)
                editItem.category = MainApplication.getInstance().state.templates.addCategory(editItem.category.name, -1);
            else
                editItem.category = MainApplication.getInstance().state.file.addCategory(editItem.category.name, -1);
        }
        // Each tag is registered with the templates when editing a template, otherwise with the
        // file.
        for (ItemTag tag : editItem.tags)
            if (isTemplateEdit)
                MainApplication.getInstance().state.templates.addTag(tag);
            else
                MainApplication.getInstance().state.file.addTag(tag);
        editItem.bold = ((CheckBox) findViewById(R.id.Bold)).isChecked();
        editItem.italic = ((CheckBox) findViewById(R.id.Italic)).isChecked();

        // An unchecked box clears the due date. A checked one keeps the date set by the checkbox,
        // the dialog or a template.
        if (!((CheckBox) findViewById(R.id.DueDateCheck)).isChecked())
            editItem.taskDate = null;
        String taskDur = ((EditText) findViewById(R.id.TaskDurEdit)).getText().toString();
        // An empty duration is stored as null rather than an empty string.
        editItem.taskDuration = taskDur.length() == 0 ? null : taskDur;
        editItem.durationType = ((Spinner) findViewById(R.id.TaskDurType)).getSelectedItemPosition();

        // An unchecked reminder box removes the reminder. A checked one keeps the date and time
        // set through the dialogs.
        if (!remindCheckBox.isChecked())
            editItem.removeReminder();

        EditText noteEdit = (EditText) findViewById(R.id.NoteEdit);
        // isShown is false when the inline note is GONE, so a note from NoteEditActivity or a
        // template is kept as it is.
        if (noteEdit.isShown()) {
            if (noteEdit.getText().length() == 0)
                editItem.itemNote = null;
            else
                editItem.itemNote = noteEdit.getText().toString();
        }

        // A new item gets its creation time and is added to the file. The caller receives its
        // ItemID and the AsChild flag taken from the intent.
        if (intent.getBooleanExtra("New", true)) {
            ret.putExtra("AsChild", intent.getBooleanExtra("AsChild", false));
            editItem.createdTime = DateTime.now();
            MainApplication.getInstance().state.file.addItem(editItem);
            ret.putExtra("ItemID", editItem.itemID);
        } else {
            // Fields are copied onto the existing current item rather than replacing it, so other
            // references to that object see the edit. Fields not listed here, such as itemID and
            // createdTime, keep their values.
            StdItem2 item = MainApplication.getInstance().state.currentItem;
            item.name = editItem.name;
            item.priority = editItem.priority;
            item.statusType = editItem.statusType;
            item.autoStatus = editItem.autoStatus;
            item.setProgress(editItem.getProgress());
            item.completionDate = editItem.completionDate;
            item.showIcon = editItem.showIcon;
            item.iconID = editItem.iconID;
            item.category = editItem.category;
            // The tag list is cleared and refilled, so the current item keeps its own list object.
            item.tags.clear();
            item.tags.addAll(editItem.tags);
            item.textColour = editItem.textColour;
            item.bold = editItem.bold;
            item.italic = editItem.italic;
            item.taskDate = editItem.taskDate;
            item.taskDuration = editItem.taskDuration;
            item.durationType = editItem.durationType;
            // The reminder is copied when set and removed when not, so unchecking the box clears
            // it on the stored item.
            if (!editItem.isReminderSet()) item.removeReminder();
            else item.setReminder(editItem.getReminderTime());
            item.itemNote = editItem.itemNote;
            MainApplication.getInstance().state.file.updateItem(item);
        }
        setResult(RESULT_OK, ret);
        return true;
    }

    /**
     * Runs when the user toggles the due-date or reminder box, or when code checks them after a
     * dialog or template. Unchecking changes nothing here; save does the clearing.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.DueDateCheck:
                // Checking with no due date starts it at today, so save never keeps a checked box
                // with a null date.
                if (isChecked && editItem.taskDate == null) {
                    editItem.taskDate = DateTime.today();
                    ((Button) findViewById(R.id.DueDateBtn)).setText(DateUtility.formatShortDate(this,editItem.taskDate.getTime()));
                }
                break;
            case R.id.RemindCheck:
                // Checking with no reminder set only fills the button labels. When getReminderTime
                // returns the MINDATE sentinel, compared by identity, the labels show the current
                // date and time.
                if (isChecked && !editItem.isReminderSet()) {
                    Calendar rm = editItem.getReminderTime();
                    if (rm == StdItem2.MINDATE)
                        rm = Calendar.getInstance();
                    ((Button) findViewById(R.id.RemindDateBtn)).setText(DateUtility.formatShortDate(this,rm.getTime()));
                    ((Button) findViewById(R.id.RemindTimeBtn)).setText(DateUtility.formatTime(this,rm.getTime()));
                }
                break;
        }
    }

    /**
     * Lists only the templates whose noteType equals the intent's NoteType. itemIdxs maps a row in
     * that list to the template's index: with noteTypes [0,1,0] and NoteType 0 the rows are
     * templates 0 and 2, so which=1 picks template 2.
     */
    private void showApplyTemplateDlg() {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setTitle(R.string.applytpl);
        final ItemTemplates2 templates = MainApplication.getInstance().state.templates;
        ArrayList<String> tplNames = new ArrayList<>();
        // Sized for every template, but only the first idx entries are filled.
        final int[] itemIdxs = new int[templates.templates.size()];

        int idx = 0;
        int noteType = getIntent().getIntExtra("NoteType", 0);
        for (int i = 0; i < templates.templates.size(); i++)
            if (templates.templates.get(i).noteType == noteType) {
                tplNames.add(templates.templates.get(i).templateName);
                itemIdxs[idx++] = i;
            }
        if (tplNames.size() == 0) {
            Toast.makeText(this, R.string.notpl, Toast.LENGTH_SHORT).show();
            return;
        }
        bld.setItems(tplNames.toArray(new String[tplNames.size()]),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The template's values go into the views for fields save reads from
                        // views, and into editItem for icon, category, text colour, due date and a
                        // hidden note.
                        TemplateItem2 templ = templates.templates.get(itemIdxs[which]);
                        ((EditText) findViewById(R.id.NameEdit)).setText(templ.name);
                        ((Spinner) findViewById(R.id.Priority)).setSelection(templ.priority - 1);

                        ((Spinner) findViewById(R.id.StatusType)).setSelection(templ.statusType);
                        ((CheckBox) findViewById(R.id.Auto)).setChecked(templ.autoStatus);
                        editItem.iconID = templ.iconID;
                        ((ImageButton) findViewById(R.id.ImgBtn)).setImageResource(MainApplication.getInstance().images.getImageByID(editItem.iconID));
                        ((CheckBox) findViewById(R.id.ShowIcon)).setChecked(templ.showIcon);
                        // A template without a category clears an existing one, so the item takes
                        // the template's category exactly.
                        if (templ.category != null) {
                            editItem.category = new ItemCategory(templ.category.name);
                            categoryBtn.setText(templ.category.name);
                        } else if (editItem.category != null) {
                            editItem.category = null;
                            categoryBtn.setText(R.string.set);
                        }
                        // Non-empty template tags replace the shown tags. Empty ones clear the
                        // item's tags only when it had some.
                        if (templ.tags.size() > 0) {
                            ArrayList<CharSequence> csl = ItemTag.convertToCharSequence(templ.tags);
                            tagEditCtrl.setTags(csl.toArray(new CharSequence[csl.size()]));
                        } else if (editItem.tags.size() > 0) {
                            editItem.tags.clear();
                            tagEditCtrl.setTags();
                        }

                        editItem.textColour = templ.textColour;
                        ((TextView) findViewById(R.id.TextColourDemo)).setTextColor(editItem.textColour);
                        ((CheckBox) findViewById(R.id.Bold)).setChecked(templ.bold);
                        ((CheckBox) findViewById(R.id.Italic)).setChecked(templ.italic);

                        // The due-date box and button follow the template's date. A template with
                        // no date leaves the item without one.
                        editItem.taskDate = templ.taskDate;
                        Calendar dueDate = editItem.taskDate;
                        ((CheckBox) findViewById(R.id.DueDateCheck)).setChecked(dueDate != null);
                        Button dueDateBtn = (Button) findViewById(R.id.DueDateBtn);
                        if (dueDate != null)
                            dueDateBtn.setText(DateUtility.formatShortDate(ItemEditActivity.this,dueDate.getTime()));
                        else {
                            editItem.taskDate = null;
                            dueDateBtn.setText(R.string.setdate);
                        }

                        ((EditText) findViewById(R.id.TaskDurEdit)).setText(templ.taskDuration);
                        ((Spinner) findViewById(R.id.TaskDurType)).setSelection(templ.durationType);

                        EditText noteEdit = (EditText) findViewById(R.id.NoteEdit);
                        // The else pairs with the inner if, so a null template note leaves the
                        // current note untouched. Otherwise the note goes into the inline field
                        // or, when that is hidden, straight into editItem.
                        if (templ.itemNote != null)
                            if (noteEdit.isShown())
                                noteEdit.setText(templ.itemNote);
                            else
                                editItem.itemNote = templ.itemNote;
                    }
                });
        bld.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        bld.show();
    }

    /**
     * Opens at the reminder's date when one is set, otherwise today. Picking a date sets only the
     * reminder's date part and then checks the reminder box.
     */
    private void showRemindDateDlg() {
        Calendar date = Calendar.getInstance();
        if (editItem.isReminderSet())
            date = editItem.getReminderTime();
        DatePickerDialog dlg = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        Calendar date = Calendar.getInstance();
                        // This Calendar is built only for the label. set keeps the current time of
                        // day.
                        date.set(year, monthOfYear, dayOfMonth);
                        ((Button) findViewById(R.id.RemindDateBtn)).setText(DateUtility.formatShortDate(ItemEditActivity.this,date.getTime()));

                        editItem.setReminderDate(year, monthOfYear, dayOfMonth);

                        remindCheckBox.setChecked(true);
                        remindCheckBox.requestFocus();
                    }
                },
                date.get(Calendar.YEAR), date.get(Calendar.MONTH),
                date.get(Calendar.DAY_OF_MONTH));
        dlg.show();
    }

    /**
     * Opens at the reminder's time when one is set, otherwise now, in 12- or 24-hour form per the
     * system setting. Picking sets only the hour and minute of the reminder.
     */
    private void showRemindTimeDlg() {
        Calendar time = Calendar.getInstance();
        if (editItem.isReminderSet())
            time = editItem.getReminderTime();
        TimePickerDialog dlg = new TimePickerDialog(this,
                new TimePickerDialog.OnTimeSetListener() {
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // The labels combine the reminder's date, or today when none is set, with
                        // the picked hour and minute.
                        Calendar time = Calendar.getInstance();
                        if (editItem.isReminderSet())
                            time = editItem.getReminderTime();
                        time.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        time.set(Calendar.MINUTE, minute);
                        ((Button) findViewById(R.id.RemindDateBtn)).setText(DateUtility.formatShortDate(ItemEditActivity.this,time.getTime()));
                        ((Button) findViewById(R.id.RemindTimeBtn)).setText(DateUtility.formatTime(ItemEditActivity.this,time.getTime()));

                        editItem.setReminderTime(hourOfDay, minute);

                        remindCheckBox.setChecked(true);
                        remindCheckBox.requestFocus();
                    }
                }, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE),
                DateFormat.is24HourFormat(this));
        dlg.show();
    }

    /**
     * Opens at the due date when one is set, otherwise today. The new date comes from a Calendar
     * whose year, month and day are replaced, so it keeps the current time of day.
     */
    private void showDueDateDlg() {
        Calendar date = Calendar.getInstance();
        if (editItem.taskDate != null)
            date = editItem.taskDate;
        DatePickerDialog dlg = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        Calendar date = Calendar.getInstance();
                        date.set(year, monthOfYear, dayOfMonth);
                        ((Button) findViewById(R.id.DueDateBtn)).setText(DateUtility.formatShortDate(ItemEditActivity.this,date.getTime()));

                        editItem.taskDate = new DateTime(date.getTimeInMillis());

                        CheckBox dueDateCheck = (CheckBox) findViewById(R.id.DueDateCheck);
                        // The date is stored before the box is checked, so onCheckedChanged finds
                        // a non-null date and does not overwrite it with today.
                        dueDateCheck.setChecked(true);
                        dueDateCheck.requestFocus();
                    }
                },
                date.get(Calendar.YEAR), date.get(Calendar.MONTH),
                date.get(Calendar.DAY_OF_MONTH));
        dlg.show();
    }

    /**
     * Starts from the item's colour. OK stores the picked colour, Default resets to black, Cancel
     * keeps the colour, and the preview text follows each change.
     */
    private void showColourDlg() {
        int initialColour = editItem.textColour;

        AmbilWarnaDialog dlg = new AmbilWarnaDialog(this, initialColour, true, new AmbilWarnaDialog.OnAmbilWarnaListener() {
            @Override
            public void onOk(AmbilWarnaDialog dialog, int colour) {
                editItem.textColour = colour;
                ((TextView) findViewById(R.id.TextColourDemo)).setTextColor(editItem.textColour);
            }

            @Override
            public void onDefault(AmbilWarnaDialog dialog) {
                editItem.textColour = Color.BLACK;
                ((TextView) findViewById(R.id.TextColourDemo)).setTextColor(editItem.textColour);
            }

            @Override
            public void onCancel(AmbilWarnaDialog dialog) {

            }
        });
        dlg.show();
    }

    @Override
    public void onTagsChanged(Collection<String> collection) {
        editItem.tags.clear();
        for (String tag : collection)
            editItem.tags.add(new ItemTag(tag));
    }

    /**
     * Required by TagsEditListener. Nothing is done when editing finishes, because onTagsChanged
     * already keeps the tags current.
     */
    @Override
    public void onEditingFinished() {

    }
}

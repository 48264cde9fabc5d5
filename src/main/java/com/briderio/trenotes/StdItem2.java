/*
 * A note-tree item holding reminder, task date, progress, priority, style and category, either
 * loaded from a database row or built fresh. A reminder is marked by second 1 in reminderTime: the
 * setters write it, isReminderSet tests it and removeReminder sets it to zero. MINDATE, compared
 * by reference, means no reminder, so getReminderTime falls back to the task date. Progress flows
 * upward: setProgress and updateStatus average the children for auto-status items and then call
 * the parent. setDisplayTextView turns style and progress into a TextView's look.
 */
package com.briderio.trenotes;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.briderio.utility.DateTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

//	Item sub-class
public class StdItem2 extends BasicItem2 implements Cloneable, Comparable<StdItem2>
{
    public static final int NUMPRIORITY = 20;
	public static final int NUMTIMETYPES = 5;
	/**
	 * Shared sentinel for no reminder; the code tests it with == and !=, so only this instance
	 * means unset.
	 */
	public static final Calendar MINDATE = new GregorianCalendar(1,1,1,0,0,0);
	private Calendar reminderTime = MINDATE;

	protected int progress;

	public String itemNote = null;
	public ArrayList<LinkItem2> links;	//all links associated with the item
	public ItemCategory category;
	public String taskDuration;	//task duration length name, eg; 3 months
	public int durationType = -1;		//type of length for duration
	public int textColour = Color.BLACK;
	public ArrayList<ItemTag> tags;
    public DateTime createdTime = null;
    public DateTime taskDate = null;  //task date
	public int statusType = 1;

	public int priority = 10;
	public boolean showIcon = true;
	public boolean autoStatus = false;	//auto update status based on children tasks
	//display options
	public boolean italic = false;
	public boolean bold = false;

	public DateTime completionDate = null;
	public int notifyID = 0;

	public StdItem2()
	{
		super(826, "");
		createdTime = DateTime.now();
		links = new ArrayList<LinkItem2>();
		tags = new ArrayList<ItemTag>();
	}

	public StdItem2(int iconID, String name)
	{
		super(826, "");
		this.iconID = iconID;
		setName(name);
        createdTime = DateTime.now();
		links = new ArrayList<LinkItem2>();
		tags = new ArrayList<ItemTag>();
	}

    /**
     * Reads one row by column name; the parent stays null and the links and tags lists start
     * empty.
     */
    public StdItem2(Cursor cursor)
    {
        parent = null;
        links = new ArrayList<LinkItem2>();
        tags = new ArrayList<ItemTag>();
        itemID = cursor.getLong(cursor.getColumnIndex("ItemID"));
        setName(cursor.getString(cursor.getColumnIndex("Name")));
        level = cursor.getInt(cursor.getColumnIndex("Level"));
        iconID = cursor.getInt(cursor.getColumnIndex("Icon"));
        priority = cursor.getInt(cursor.getColumnIndex("Priority"));
        textColour = cursor.getInt(cursor.getColumnIndex("Colour"));
        bold = cursor.getInt(cursor.getColumnIndex("Bold")) == 1;
        italic = cursor.getInt(cursor.getColumnIndex("Italic")) == 1;
        showIcon = cursor.getInt(cursor.getColumnIndex("ShowIcon")) == 1;
        statusType = cursor.getInt(cursor.getColumnIndex("StatusType"));
        autoStatus = cursor.getInt(cursor.getColumnIndex("AutoUpdate")) == 1;
        progress = cursor.getInt(cursor.getColumnIndex("Progress"));
        taskDate = DataAccess.Companion.getDateTimeEx(cursor, cursor.getColumnIndex("TaskDate"));
        taskDuration = CursorExtensionsKt.getStringEx(cursor, cursor.getColumnIndex("TaskDuration"));
        durationType = CursorExtensionsKt.getIntEx(cursor, cursor.getColumnIndex("DurationType"));
        DateTime r = DataAccess.Companion.getDateTimeEx(cursor, cursor.getColumnIndex("ReminderDate"));
        // A null reminder column becomes MINDATE, meaning no reminder.
        reminderTime = r == null ? MINDATE : r;
        expanded = cursor.getInt(cursor.getColumnIndex("Expanded")) == 1;
        childrenSort = cursor.getInt(cursor.getColumnIndex("ChildrenSort"));
        sortAscending = cursor.getInt(cursor.getColumnIndex("SortAscending")) == 1;
        createdTime = DataAccess.Companion.getDateTimeEx(cursor, cursor.getColumnIndex("CreatedTime"));
        completionDate = DataAccess.Companion.getDateTimeEx(cursor, cursor.getColumnIndex("CompletedTime"));
        int c = cursor.getColumnIndex("CategoryID");
        // Category and note stay null when their columns are null.
        if (!cursor.isNull(c))
            category = new ItemCategory(CursorExtensionsKt.getLongEx(cursor, c), cursor.getString(cursor.getColumnIndex("CategoryName")));
        c = cursor.getColumnIndex("Note");
        if (!cursor.isNull(c))
            itemNote = cursor.getString(c);
        //children, tags and links need to be separately loaded
    }

	public boolean isReminderSet()
    {
        // Reads reminderTime itself rather than getReminderTime, so a task date alone never counts
        // as a set reminder.
        return reminderTime.get(Calendar.SECOND) == 1;
    }

    public Calendar getReminderTime()
    {
        // Compares by reference with MINDATE, and returns MINDATE only when neither date is set.
        if (reminderTime != MINDATE)
            return reminderTime;
        else if (taskDate != null)
            return taskDate;
        else
            return MINDATE;
    }

    public void removeReminder()
    {
        reminderTime.set(Calendar.SECOND, 0);
    }

    public void setReminderDate(int year, int month, int day)
    {
        // Keeps the current reminder's hour and minute, or the current time if none is set, and
        // writes second 1 to mark the reminder as set.
        Calendar r = getReminderTime();
        if (r == MINDATE)
            r = Calendar.getInstance();
        reminderTime = new GregorianCalendar(year, month, day, r.get(Calendar.HOUR_OF_DAY), r.get(Calendar.MINUTE), 1);
    }

    public void setReminderTime(int hour, int minute)
    {
        Calendar r = getReminderTime();
        if (r == MINDATE)
            r = Calendar.getInstance();
        reminderTime = new GregorianCalendar(r.get(Calendar.YEAR), r.get(Calendar.MONTH), r.get(Calendar.DATE),
                hour, minute, 1);
    }

    public void setReminder(Calendar reminder)
    {
        // The Calendar passed in is stored and its seconds set to 1, so the caller's object is
        // changed and then shared with this item.
        if (reminder== null)
            reminderTime = MINDATE;
        else
        {
            reminderTime = reminder;
            reminderTime.set(Calendar.SECOND, 1);
        }
    }

    public int getProgress()
    {
        return progress;
    }

    public void setProgress(int progress)
    {
        this.progress = progress;
        // For an auto-status item with children, updateStatus replaces the value just set with the
        // children's average.
        updateStatus();
    }

	public boolean isNoteEmpty()
	{
		return itemNote == null;
	}

	public void setDisplayTextView(TextView lbl, float defaultTextSize, boolean doCompleted, boolean noStrikethrough) {
        lbl.setTypeface(Typeface.create(lbl.getTypeface(), Typeface.NORMAL), Typeface.NORMAL);

        if (bold && italic)
            lbl.setTypeface(lbl.getTypeface(), Typeface.BOLD_ITALIC);
        else if (bold)
            lbl.setTypeface(lbl.getTypeface(), Typeface.BOLD);
        else if (italic)
            lbl.setTypeface(lbl.getTypeface(), Typeface.ITALIC);

        // A completed item turns gray only when doCompleted is set; otherwise the item's own
        // colour is used.
        if (getProgress() == 100 && doCompleted)
            lbl.setTextColor(Color.GRAY);
        else if (textColour != Color.BLACK)
            lbl.setTextColor(textColour);
        else
            lbl.setTextColor(Color.BLACK);

        // Scales the size by 160/72, so 9 becomes 20 sp.
        lbl.setTextSize(TypedValue.COMPLEX_UNIT_SP, defaultTextSize * 160 / 72);

        // Once progress reaches 100, a strikethrough covers the whole name unless noStrikethrough
        // is set.
        if (getProgress() >= 100 && !noStrikethrough) {
            SpannableString styledText = new SpannableString(name);
            styledText.setSpan(new StrikethroughSpan(), 0, name.length(), 0);
            lbl.setText(styledText, TextView.BufferType.SPANNABLE);
        } else
            lbl.setText(name);
    }

	@Override
	public void updateStatus() {
        int size = children.size();
		if (autoStatus && size > 0)
		{
		    int total = 0;
			for(StdItem2 child : children)
				total = total + child.getProgress();
			// The integer average truncates: children at 100, 0 and 0 give 33.
			progress = total / size;
		}
		// Walks up the tree so that auto-updating ancestors are recomputed too.
		if (parent != null)
			parent.updateStatus();
	}

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		Object obj = super.clone();
		StdItem2 c = (StdItem2)obj;
		if (category != null)
            c.category = (ItemCategory) category.clone();
		// The copy starts with no children and gets its own copies of category, links and tags, so
		// editing its lists does not touch this item's lists.
		c.children = new ArrayList<>();
		c.links = new ArrayList<LinkItem2>();
		for(LinkItem2 item : links)
			c.links.add((LinkItem2)item.clone());
		c.tags = new ArrayList<ItemTag>();
		for(ItemTag tg : tags)
		    c.tags.add((ItemTag)tg.clone());

		return obj;
	}

	@Override
	public int compareTo(@NonNull StdItem2 o) {

		// Natural order is by name alone, compared case-sensitively.
		return name.compareTo(o.name);
	}
}

/*
 * Models one node of an item tree that is loaded from an SQLite cursor, drawn into a TextView and
 * ordered by StdItem3Comparator. Children hang off `children` and point back through `parent`;
 * add, insert and the remove methods keep parent, level, auto progress and sort order in step.
 * Changing progress or the child list runs updateStatus up the ancestor chain, then re-sorts the
 * ancestors that sort by progress. A reminder lives in `reminderTime`, and a seconds field of 1
 * marks it as switched on.
 */
package com.briderio.trenotes

import android.graphics.Color
import android.database.Cursor
import android.graphics.Typeface
import android.text.SpannableString
import android.text.style.StrikethroughSpan
import android.util.TypedValue
import android.widget.TextView
import com.briderio.utility.DateTime
import com.briderio.utility.getThemeColour
import java.util.Calendar
import java.util.GregorianCalendar

open class StdItem3(iconID: Int = 826, name: String = ""): Comparable<StdItem3>, Cloneable {
    
    var parent: StdItem3? = null
	/**
	 * Setting a level also sets each child to value + 1, so one assignment renumbers the whole
	 * subtree.
	 */
	var level = 0
	    set(value) {
	        field = value;
            children.forEach{ it.level = value + 1}
        }
    var iconID = iconID
    var showIcon = true
	var itemID: Long = -1		//id for sqlite

	var textColour = Color.BLACK//Todo: Use theme colour
	var category: ItemCategory? = null
	var priority = 10
	
	var links = ArrayList<LinkItem2>()
		private set
	var tags = ArrayList<ItemTag>()
		private set
	var createdTime: DateTime = DateTime.now()
	
	var statusType = 1
	var autoStatus = false
	var children = ArrayList<StdItem3>()
		private set

	var taskDate: DateTime? = null
	var taskDuration: String? = null
	var durationType = -1

	var itemNote: String? = null

	/**
	 * This body runs after this() and after every property initializer, including those declared
	 * below, so each column read here overwrites a default. getColumnIndexOrThrow throws when a
	 * column is missing from the query, and integer flags count as true only when stored as 1.
	 */
	constructor(c: Cursor) : this() {
		itemID = c.getLong(c.getColumnIndexOrThrow("ItemID"))
		name = c.getString(c.getColumnIndexOrThrow("Name"))
		level = c.getInt(c.getColumnIndexOrThrow("Level"))
		iconID = c.getInt(c.getColumnIndexOrThrow("Icon"))
		priority = c.getInt(c.getColumnIndexOrThrow("Priority"))
		textColour = c.getInt(c.getColumnIndexOrThrow("Colour"))
		bold = c.getInt(c.getColumnIndexOrThrow("Bold")) == 1
		italic = c.getInt(c.getColumnIndexOrThrow("Italic")) == 1
		showIcon = c.getInt(c.getColumnIndexOrThrow("ShowIcon")) == 1
		statusType = c.getInt(c.getColumnIndexOrThrow("StatusType"))
		autoStatus = c.getInt(c.getColumnIndexOrThrow("AutoUpdate")) == 1
		progress = c.getInt(c.getColumnIndexOrThrow("Progress"))
        taskDate = DataAccess.getDateTimeEx(c, c.getColumnIndexOrThrow("TaskDate"))
        taskDuration = c.getStringEx(c.getColumnIndexOrThrow("TaskDuration"))
        durationType = c.getIntEx(c.getColumnIndexOrThrow("DurationType"))
		// A NULL reminder becomes MINDATE, which getReminderTime treats as unset.
		reminderTime = DataAccess.getDateTimeEx(c, c.getColumnIndexOrThrow("ReminderDate")) ?: MINDATE



		expanded = c.getInt(c.getColumnIndexOrThrow("Expanded")) == 1
		childrenSort = c.getInt(c.getColumnIndexOrThrow("ChildrenSort"))
        sortAscending = c.getInt(c.getColumnIndexOrThrow("SortAscending")) == 1


		// CreatedTime must not be NULL, because the !! throws otherwise.
		createdTime =  DataAccess.getDateTimeEx(c, c.getColumnIndexOrThrow("CreatedTime"))!!
		completionDate = DataAccess.getDateTimeEx(c, c.getColumnIndexOrThrow("CompletedTime"))

		val catIdIndex = c.getColumnIndexOrThrow("CategoryID")
		if (!c.isNull(catIdIndex)) {
            category = ItemCategory(
                c.getLongEx(catIdIndex),
                c.getString(c.getColumnIndexOrThrow("CategoryName"))
                )
        }

        val itemNoteIndex = c.getColumnIndexOrThrow("Note")
        if (!c.isNull(itemNoteIndex)) {
            itemNote = c.getString(itemNoteIndex)
        }
    }

	var bold = false
	var italic = false
    var expanded = false
	var name = name
    
    var childrenSort = SORTMANUAL
    var sortAscending = true;

    var displayExpanded = false
	/**
	 * This is the backing value of progress. updateStatus writes it directly, so the setter does
	 * not start updateStatus again.
	 */
	private var progressValue = 0
    var completionDate: DateTime? = null
	internal var reminderTime: Calendar = MINDATE//Todo: Move to Notification Class?

	var deleted = false;
	var notifyID = 0
    val hasChildren: Boolean
                get() = children.isNotEmpty()

    val isNoteEmpty: Boolean
        get() = itemNote == null

    // The reminder is switched on when the seconds field is 1
    val isReminderSet: Boolean
        get() = reminderTime.get(Calendar.SECOND) == 1

    val fullPath: String
        get() {
            return parent?.let {
                String.format("%s\\%s", it.fullPath, name)
            } ?: name
        }

    /**
     * Does the same walk using itemID, giving for example "3\17\42"; an unsaved item contributes
     * -1.
     */
    val fullUniquePath: String
        get() {
            return parent?.let {
                String.format("%s\\%s", it.fullUniquePath, itemID.toString())
            } ?: itemID.toString()
        }

    /**
     * Makes a shallow copy, so lists and object fields stay shared with the original; copy()
     * builds on it.
     */
    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * With autoStatus and at least one child, progress becomes the integer mean of the children's
     * values: 100, 50 and 0 give 50, while 100, 0 and 0 give 33. The parent then recomputes, so a
     * change climbs to the root, passing through items without autoStatus too.
     */
    open fun updateStatus() {
        if (autoStatus) {
            val numTasks = children.size
            if (numTasks > 0) {
                var totalProgress = 0
                children.forEach {
                    totalProgress += it.progressValue
                }
                progressValue = totalProgress / numTasks
            }
        }
        parent?.updateStatus()

    }

    /**
     * This item's progress affects its place among its siblings, and the parent's progress affects
     * the parent's place one level up, so each progress-sorted ancestor list is re-sorted.
     */
    open fun updateParentProgressSort() {
        val replaceSort = SORTPROGRESS
        var checkParent = this.parent
        // Only ancestors sorted by progress are re-sorted. The walk stops at the first ancestor
        // using another sort.
        while (checkParent != null && checkParent.childrenSort == replaceSort) {
            //Todo: This doesn't take in to account the children up and down the tree, ie other parents on the same list
            checkParent.children.sortWith(StdItem3Comparator(replaceSort, checkParent.sortAscending))
            checkParent = checkParent.parent
        }
    }

    /**
     * The order matters: parent and level are set first, then progress is recomputed up the tree,
     * then this list and the progress-sorted ancestors are sorted using the new values.
     */
    fun add(item: StdItem3) {
        item.parent = this
        item.level = level + 1
        children.add(item)
        updateStatus()
        sortChildren()
        updateParentProgressSort()
    }

    /**
     * index may equal children.size, which appends. Unless childrenSort is SORTMANUAL, the sort
     * that follows can move the item away from index.
     */
    fun insert(index: Int, item: StdItem3) {
        if(index < 0 || index > children.size) {
            throw IndexOutOfBoundsException("Invalid child index")
        }
        item.parent = this
        item.level = level + 1
        children.add(index, item)
        updateStatus()
        sortChildren()
        updateParentProgressSort()
    }

    fun indexOf(item: StdItem3): Int {
        return children.indexOf(item)
    }
    /**
     * Removing a child keeps the remaining order, so only ancestors are re-sorted, not this list.
     */
    fun removeAt(index: Int) {
        val obj = children[index]
        obj.parent = null
        children.removeAt(index)
        updateStatus()
        updateParentProgressSort()
    }
    /**
     * The item's parent is cleared even when the item is not in this list.
     */
    fun remove(item: StdItem3) {
        item.parent = null
        children.remove(item)
        updateStatus()
        updateParentProgressSort()
    }
    /**
     * The cleared children keep their parent and level values, and ancestors are not re-sorted.
     */
    fun removeChildren() {
        children.clear()
        updateStatus()
    }
    
    /**
     * Only flags the subtree; nothing is detached from its parent.
     */
    fun delete() {
        deleted = true
        for (c in children) {
            c.delete()
        }
    }

    fun anyVisibleChildren(filters: ItemFilters): Boolean {
        for (c: StdItem3 in children) {
            if(filters.shouldInclude(c)) {
                return true
            }
        }
        return false
    }

    /**
     * Counts direct children only: progress 0 is not started, exactly 100 is done, and any other
     * value, including one above 100, is in progress.
     */
    fun calculateStatistics(): BranchStats {
        val branchStats = BranchStats()
        children.forEach{ item ->
                when (item.progress) {
                    0 -> branchStats.countNotStarted++
                    100 -> branchStats.countDone++
                    else -> branchStats.countInProgress++
                }
        }
        return branchStats
    }
    
    fun sortChildren() {
        // Manual order keeps the current order.
        if(childrenSort != SORTMANUAL) {
            children.sortWith(StdItem3Comparator(childrenSort, sortAscending))
        }
    }

    /**
     * Keeps the date and time but clears the seconds flag, so isReminderSet becomes false.
     */
    fun removeReminder() {
        reminderTime[Calendar.SECOND] = 0
    }

    /**
     * A set reminder wins. Otherwise taskDate is used, and MINDATE only when both are absent.
     */
    fun getReminderTime(): Calendar {
        return reminderTime.takeIf { it != MINDATE }
                ?: taskDate //take any set value (including max date)
                ?: MINDATE
    }

    /**
     * month is 0-based, as in Calendar. The hour and minute come from getReminderTime, or from the
     * current time when that returns MINDATE, and seconds 1 switches the reminder on: an existing
     * 09:15 reminder becomes the given day at 09:15:01.
     */
    fun setReminderDate(year: Int, month: Int, day: Int) {
        var reminder = getReminderTime()
        if (reminder === MINDATE) {
            reminder = Calendar.getInstance()
        }
        reminderTime = GregorianCalendar(year, month, day, reminder.get(Calendar.HOUR_OF_DAY), reminder.get(Calendar.MINUTE), 1)
    }

    /**
     * Works like setReminderDate but keeps year, month and day and replaces hour and minute.
     */
    fun setReminderTime(hour: Int, min: Int) {
        var reminder = getReminderTime()
        if (reminder === MINDATE) {
            reminder = Calendar.getInstance()
        }
        reminderTime = GregorianCalendar(reminder.get(Calendar.YEAR), reminder.get(Calendar.MONTH), reminder.get(Calendar.DAY_OF_MONTH), hour, min, 1)
    }

    /**
     * The caller's Calendar is stored as it is and its seconds are set to 1, so later changes to
     * that object also change this reminder.
     */
    fun setReminder(date: Calendar) {
        reminderTime = date
        date.set(Calendar.SECOND, 1)
    }

    fun setDisplayTextView(ctrl: TextView, itemFontSize: Float, useGrayColour: Boolean, useNormFont: Boolean) {
        // Resets the style first, because the view may still carry bold or italic from an item it
        // showed before.
        ctrl.setTypeface(Typeface.create(ctrl.typeface, Typeface.NORMAL), Typeface.NORMAL)
        if (bold && italic) {
            ctrl.setTypeface(ctrl.typeface, Typeface.BOLD_ITALIC)
        }
        else if (bold) {
            ctrl.setTypeface(ctrl.typeface, Typeface.BOLD)
        }
        else if (italic) {
            ctrl.setTypeface(ctrl.typeface, Typeface.ITALIC)
        }
        
        // Colour order: gray for completed items when requested, then a custom colour, then the
        // theme colour.
        if(progress == 100 && useGrayColour) {
            ctrl.setTextColor(ctrl.context.getThemeColour(R.attr.colourGray))
        }
        else if (textColour != Color.BLACK) { //Todo: Use theme colour
            ctrl.setTextColor(textColour)
        }
        else ctrl.setTextColor(ctrl.context.getThemeColour(R.attr.colorOnBackground))

        // Uses 160/72 sp per point, so 12 pt gives about 26.7 sp.
        ctrl.setTextSize(TypedValue.COMPLEX_UNIT_SP, itemFontSize * 160f / 72) // convert pt to sp
        // Completed items are struck through unless useNormFont is set. Otherwise plain text
        // replaces any earlier span.
        if (progress >= 100 
            && !useNormFont) {
            val spanStr = SpannableString(name)
            spanStr.setSpan(StrikethroughSpan(), 0, name.length, 0)
            ctrl.setText(spanStr, TextView.BufferType.SPANNABLE)
        }
        else {
            ctrl.text = name
        }

    }

    override fun compareTo(other: StdItem3): Int {
        return name.compareTo(other.name)
    }

	/**
	 * Assigning runs updateStatus, so with autoStatus and children the assigned value is replaced
	 * by the children's mean, and the parent chain recomputes.
	 */
	var progress: Int
		get() = progressValue
		set(value) {
			progressValue = value
			updateStatus()
		}


    /**
     * The copy starts with no children but keeps the same parent reference, and it is not in that
     * parent's list. Category, links and tags are copied one by one, while fields such as
     * reminderTime and taskDate still refer to the original's objects.
     */
    open fun copy(): StdItem3 {
        val item = super.clone() as StdItem3
        item.children = ArrayList()
        category?.let {
            item.category = it.copy()
        }
        item.links = ArrayList()
        // The copy's links are new links: they get their own IDs when they are written.
        links.forEach{
            item.links.add(it.copy().apply { linkID = -1 })
        }
        item.tags = ArrayList()
        tags.forEach{
            item.tags.add(it.copy())
        }

        return item
    }
}

/*
 * Gathers one set of item attributes, together with per-attribute flags that choose which of them
 * get written, and applies that choice to a list of items and, if wanted, to all of their
 * descendants. The values can be seeded from a default item with initialize. They are carried
 * between screens by saveToBundle and the Bundle constructor, which must use matching keys. apply
 * writes only the fields whose flag is set, saves each item through the file, and then recurses
 * when isApplySubItems is true.
 */
package com.briderio.trenotes

import android.os.Bundle

import com.briderio.utility.DateTime

/**
 * Attributes to apply to multiple items or even branch
 */
class ApplyAttr {

    /**
     * Indexed by the ATTR constants (1 to 12), which fit inside the 16 slots. An index of 16 or
     * more makes isFlagSet or setFlag throw ArrayIndexOutOfBoundsException.
     */
    private var attrFlags = BooleanArray(16)

    /**
     * When true, apply walks each item's children depth-first after saving the item itself.
     */
    var isApplySubItems = false

    var statusType: Int = 1 // type

    var priority: Int = 10  // priority

    var showIcon = true

    var category: ItemCategory? = null

    /**
     * Equals 0xFF000000 as a signed Int, which is opaque black in Android's ARGB colour format.
     */
    var textColour: Int = -0x1000000  // text colour down the tree

    var iconID: Int = 0

    var progress: Int = 0

    var bold: Boolean = false

    var italic: Boolean = false

    var autoStatus: Boolean = false

    var taskDate: DateTime? = null

    var tags = ArrayList<ItemTag>()

    /**
     * Copies values only. It leaves attrFlags and isApplySubItems unchanged, so nothing is applied
     * until setFlag is called. Tags are appended rather than replaced, so calling it twice
     * duplicates them.
     */
    fun initialize(defItem: StdItem3) {
        iconID = defItem.iconID
        taskDate = defItem.taskDate
        statusType = defItem.statusType
        priority = defItem.priority
        showIcon = defItem.showIcon
        autoStatus = defItem.autoStatus
        italic = defItem.italic
        bold = defItem.bold
        textColour = defItem.textColour
        progress = defItem.progress
        // Stores a copy() result instead of the default item's own instance. If cloning fails, the
        // category ends up null.
        try {
            if (defItem.category != null)
                category = defItem.category!!.copy()
        } catch (ex: CloneNotSupportedException) {
            category = null
        }

        tags.addAll(defItem.tags)
    }

    constructor() {}

    fun isFlagSet(attr: Int): Boolean {
        return attrFlags[attr]
    }

    fun setFlag(attr: Int) {
        attrFlags[attr] = true
    }

    /**
     * Reads back the keys that saveToBundle writes. "Flags" and "Tags" are asserted non-null, so a
     * bundle that lacks them throws NullPointerException.
     */
    constructor(state: Bundle) {
        isApplySubItems = state.getBoolean("ApplySubItems")
        attrFlags = state.getBooleanArray("Flags")!!
        priority = state.getInt("Priority")
        category = state.getParcelable("Category")
        tags = state.getParcelableArrayList("Tags")!!
        iconID = state.getInt("Icon")
        textColour = state.getInt("TextColour")
        progress = state.getInt("Progress")
        statusType = state.getInt("StatusType")
        showIcon = state.getBoolean("ShowIcon")
        italic = state.getBoolean("Italic")
        bold = state.getBoolean("Bold")
        autoStatus = state.getBoolean("Auto")
        // taskDate stays null when the key is missing, which matches saveToBundle skipping it for
        // a null date.
        if (state.containsKey("TaskDate"))
            taskDate = DateTime.fromTimeMs(state.getLong("TaskDate"))
    }

    /**
     * Returns false and touches no item when no flag is set. Otherwise it returns true, even for
     * an empty list. For example, with only ATTRPRIORITY set and priority 10, every item and, with
     * sub-items on, every descendant gets priority 10 and keeps its other fields.
     */
    fun apply(file: DataFile9, children: ArrayList<StdItem3>): Boolean {
        var needSave = false
        for (b in this.attrFlags) {
            if (b) {
                needSave = true
                break
            }
        }
        if (!needSave)
            return false

        for (item in children) {
            if (isFlagSet(ATTRPRIORITY))
                item.priority = priority
            if (isFlagSet(ATTRCATEGORY)) {
                try {
                    // Each item gets its own copy, so the items do not share one category
                    // instance. A null category clears the item's category.
                    if (category == null)
                        item.category = null
                    else
                        item.category = category!!.copy()
                } catch (ex: CloneNotSupportedException) {
                    item.category = null
                }
            }
            if (isFlagSet(ATTRTAG)) {
                // Replaces the item's tags. The list's contents are the same ItemTag references
                // held by this object.
                item.tags.clear()
                item.tags.addAll(this.tags)
            }
            if (isFlagSet(ATTRICON))
                item.iconID = iconID
            if (isFlagSet(ATTRTEXTCOLOUR))
                item.textColour = textColour
            if (isFlagSet(ATTRPROGRESS))
                item.progress = progress
            if (isFlagSet(ATTRSTATUSTYPE))
                item.statusType = statusType
            if (isFlagSet(ATTRSHOWICON))
                item.showIcon = showIcon
            if (isFlagSet(ATTRITALIC))
                item.italic = italic
            if (isFlagSet(ATTRBOLD))
                item.bold = bold
            if (isFlagSet(ATTRAUTO))
                item.autoStatus = autoStatus
            if (isFlagSet(ATTRDUE))
                item.taskDate = taskDate
            // Saved after all flagged fields are set and before its children are visited.
            file.updateItem(item)
            if (isApplySubItems)
                // The recursive result is ignored. It would be true anyway, because the flag check
                // already passed.
                apply(file, item.children)
        }
        return true
    }

    fun saveToBundle(): Bundle {
        val b = Bundle()
        b.putBoolean("ApplySubItems", isApplySubItems)
        b.putBooleanArray("Flags", attrFlags)
        b.putInt("Priority", priority)
        // A null category is stored as null.
        b.putParcelable("Category", category)
        b.putParcelableArrayList("Tags", tags)
        b.putInt("Icon", iconID)
        b.putInt("TextColour", textColour)
        b.putInt("Progress", progress)
        b.putInt("StatusType", statusType)
        b.putBoolean("ShowIcon", showIcon)
        b.putBoolean("Italic", italic)
        b.putBoolean("Bold", bold)
        b.putBoolean("Auto", autoStatus)
        // Written only when present, so loading the bundle leaves taskDate null.
        if (taskDate != null)
            b.putLong("TaskDate", taskDate!!.timeInMillis)
        return b
    }
}

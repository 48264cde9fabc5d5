package com.briderio.trenotes.tnxops

import com.briderio.trenotes.BranchStats
import com.briderio.utility.BinaryReaderLE
import com.briderio.utility.BinaryWriterLE

import java.io.IOException
import java.util.Collections
import java.util.Random

/**
 * Base item for tree view
 */
open class BasicItem : Comparable<BasicItem> {
    /**
     * Name of item
     */
    var name: String? = null
        set(value) {
            // Null is stored as an empty string. The initial value bypasses this setter and stays
            // null until assigned.
            field = value ?: ""             // Don't allow null name
        }

    @JvmField
    var iconID: Int = DEFAULTICON

    /**
     * Indicates this item is expanded or not
     */
    @JvmField
    var expanded: Boolean = false

    /**
     * Expanded state to display
     */
    var displayExpanded: Boolean = false

    /**
     * Item indentation level
     */
    var level: Int = 0
    set(value) {
        field = value

        // Cascades recursively. Setting 2 gives children 3 and grandchildren 4, so a moved subtree
        // keeps consistent depths.
        for (item in children)              // Set child level
            item.level = value + 1
    }

    /**
     * Parent item of this item
     */
    @JvmField
    var parent: BasicItem? = null

    /**
     * Indicates this item has been deleted or not
     */
    @JvmField
    var deleted: Boolean = false

    /**
     * ID of the file containing this item
     */
    @JvmField
    var fileID: Int = 0

    /**
     * Ascending or descending sort for children
     */
    var sortAscending: Boolean = true

    /**
     * Sorting sequence of children items
     */
    var childrenSort: Int = SORTMANUAL

    /**
     * List of instant child items
     */
    @JvmField
    var children = ArrayList<BasicItem>()

    /**
     * Item comparison based on its name
     */
    override operator fun compareTo(another: BasicItem): Int {
        return this.name!!.compareTo(another.name!!)
    }

    /**
     * Indicates this item has child items or not
     */
    fun hasChildren(): Boolean {
        return children.isNotEmpty()
    }

    constructor() {

    }

    constructor(icon: Int, newName: String?) {
        name = newName
        iconID = icon
    }

    @Throws(IOException::class)
    constructor(reader: BinaryReaderLE, version: Int) {
        restore(reader, version)
    }

    /**
     * Add a child item
     *
     * @param item          Item to add
     */
    fun add(item: BasicItem) {
        // Parent and level are set before the item joins the list. updateStatus runs after the
        // list changes so it sees the new child.
        item.parent = this
        item.level = level + 1
        children.add(item)
        updateStatus()
        sortChildren()

        // This item's status may have changed, so ancestors sorted by progress are reordered too.
        updateParentProgressSort()
    }

    /**
     * Insert a child at specific location
     *
     * @param index     Location to insert
     * @param item      Item to add
     */
    fun insert(index: Int, item: BasicItem) {
        // An index equal to size is allowed and appends.
        if (index < 0 || index > children.size) throw IndexOutOfBoundsException("Invalid child index")

        item.parent = this
        item.level = level + 1
        children.add(index, item)
        updateStatus()
        // Under any mode other than SORTMANUAL, sorting overrides the requested index.
        sortChildren()

        updateParentProgressSort()
    }

    fun indexOf(item: BasicItem): Int {
        return children.indexOf(item)
    }

    /**
     * Remove child item at specific location
     *
     * @param index     Location to remove
     */
    fun removeAt(index: Int) {
        // An invalid index throws here, before anything changes.
        val item = children[index]
        item.parent = null
        children.removeAt(index)
        updateStatus()

        updateParentProgressSort()
    }

    /**
     * Remove a child item based on item object
     *
     * @param item      Item to remove
     */
    fun remove(item: BasicItem) {
        // The parent is cleared even when the item is not in this list.
        item.parent = null
        children.remove(item)
        updateStatus()

        updateParentProgressSort()
    }

    /**
     * Sort the child items
     */
    fun sortChildren() {
        // SORTMANUAL keeps insertion order.
        if (childrenSort != SORTMANUAL) Collections.sort(children, StdItemComparator(childrenSort, sortAscending))
    }

    // Update parent's order when reach progress sorting
    fun updateParentProgressSort() {
        var pItem = parent

        // The walk stops at the first ancestor not sorted by progress; ancestors above it are not
        // re-sorted.
        while (pItem != null && pItem.childrenSort == SORTPROGRESS) {
            Collections.sort(pItem.children, StdItemComparator(pItem.childrenSort, pItem.sortAscending))
            pItem = pItem.parent
        }
    }

    /**
     * Hook for subclasses, called after every change to the child list.
     */
    open fun updateStatus() {
    }

    /**
     * Clear all children items
     */
    fun clear() {
        children.clear()
        updateStatus()
    }

    /**
     * Indicates this item has been deleted
     */
    fun delete() {
        deleted = true

        // Items are only flagged; they stay in the children lists.
        for (item in children) {            // Mark under children to be deleted
            item.delete()
        }
    }

    /**
     * Calculate statistics of branch
     *
     * @return                      Statistics of branch
     */
    fun calculateStatistics(): BranchStats {
        val stats = BranchStats()

        for (item in children) {
            // Every child must be a StdItem. Progress 0 counts as not started, 100 as done, any
            // other value as in progress.
            val progress = (item as StdItem).getProgress()

            when (progress) {
                0 -> stats.countNotStarted += 1
                100 -> stats.countDone += 1
                else -> stats.countInProgress += 1
            }
        }

        return stats
    }

    /**
     * Random key of item
     */
    @JvmField
    var key: Int = KeyGen.nextInt()

    /**
     * Gets full path of node (the full tree name)
     *
     * @return              Full path in tree thru all its parents
     */
    fun getFullPath(): String? {
        // Names are joined with backslashes, e.g. "Home\Work\Task".
        return if (parent != null) String.format("%s\\%s", parent!!.getFullPath(), name) else name
    }

    /**
     * Gets full path of node (the full tree key)
     *
     * @return              Full path in tree thru all its parents
     */
    fun getFullUniquePath(): String {
        // Uses keys instead of names, e.g. "123\456", so items with the same name give different
        // paths.
        return if (parent != null) String.format("%s\\%s", parent!!.getFullUniquePath(), key.toString()) else key.toString()
    }

    /**
     * Restore item from item data
     *
     * @param reader        File reader for item data
     * @param version       Version of file
     */
    @Throws(IOException::class)
    open fun restore(reader: BinaryReaderLE, version: Int) {
        // The read order must mirror store(): short icon, name, int level, int options, then short
        // sort.
        iconID = reader.readShort().toInt()

        // Applies only to the exact StdItem class, not to its subclasses.
        if (iconID < 800 && this.javaClass == StdItem::class.java) iconID = DEFAULTICON       // Files are not allowed to use low icon IDs

        name = reader.readString()
        // The level setter also cascades to any existing children.
        level = reader.readInt()
        val options = reader.readInt()
        expanded = (options and FLAGEXPANDED) == FLAGEXPANDED
        sortAscending = (options and FLAGSORTASC) == FLAGSORTASC

        childrenSort = reader.readShort().toInt()

        // Values outside 0..SORTMANUAL fall back to SORTNAME. Values 6 to 14 pass unchanged.
        if (childrenSort < 0 || childrenSort > SORTMANUAL) childrenSort = 0

        // In version 500 files, a stored SORTCREATED is read as manual order.
        if (version == 500 && childrenSort == SORTCREATED) childrenSort = SORTMANUAL
    }

    /**
     * Store item to item data
     *
     * @param writer        File writer for item data
     * @param version       Version of file
     */
    @Throws(IOException::class)
    open fun store(writer: BinaryWriterLE, version: Int) {
        // Written as a short, so icon IDs above 32767 do not round-trip.
        writer.writeShort(iconID.toShort())
        writer.writeString(name)
        writer.writeInt(level)

        // Bitmask, e.g. expanded and ascending gives 0x3.
        var options: Int = if (expanded) FLAGEXPANDED else 0
        if (sortAscending) options = options or FLAGSORTASC

        writer.writeInt(options)
        writer.writeShort(childrenSort.toShort())
    }

    companion object {
        // Kind of icons
        const val ROOTICON = 0
        const val DEFAULTICON = 826

        // Constraints
        const val NAMEMAXLENGTH = 128

        // File options
        private const val FLAGEXPANDED = 0x1
        private const val FLAGSORTASC = 0x2

        // Sorting type for children
        const val SORTNAME = 0
        const val SORTPRIORITY = 1
        const val SORTCATEGORY = 2
        const val SORTPROGRESS = 3
        const val SORTDUEDATE = 4
        const val SORTCREATED = 5
        const val SORTMANUAL = 15

        /**
         * Random number generator for unique key
         */
        @JvmStatic
        protected var KeyGen = Random(System.currentTimeMillis())

        // Status of handling item if any
        const val STATUSNONE = 0
        const val STATUSCHECKBOX = 1
        const val STATUSPROGRESS = 2
    }
}

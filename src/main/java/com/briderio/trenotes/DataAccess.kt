/*
 * Reads and writes a note file kept as a SQLite database: file settings, a tree of items, their
 * tags, links and categories, item templates, and saved search texts. After open, the load methods
 * must run in order: loadMetaData, then loadLevels, which rebuilds the tree and fills an
 * ID-to-item dictionary, and then loadLinks and loadTags, which attach rows to items through that
 * dictionary. getTemplates fills a dictionary the same way before loadTemplateTags can use it.
 * Writes are small per-record inserts and updates, except saveMetaData and saveLevels, which
 * rewrite all settings or all tree positions inside one transaction.
 */
package com.briderio.trenotes

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteDoneException
import androidx.collection.LongSparseArray
import com.briderio.utility.DateTime
import java.io.File
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Holds at most one connection at a time. Every member except close, isExists and dbPath
 * dereferences db with !!, so calling any of them before open or after close throws
 * NullPointerException.
 */
class DataAccess {
    /**
     * The live connection, or null when the file is not open; close resets it to null.
     */
    private var db: SQLiteDatabase? = null
    /**
     * Path passed to the last open call; close leaves it set, so isExists and dbPath still report
     * the last file.
     */
    private var dbFile: String? = null

    /**
     * Opens read-write without the create flag, so a path with no database file makes openDatabase
     * throw and leaves both fields as they were only if the failure happens before dbFile is
     * assigned.
     */
    fun open(db: String) {
        // dbFile is stored before the open attempt, so a failed open still leaves the path
        // recorded.
        dbFile = db
        val database = SQLiteDatabase.openDatabase(db, null, SQLiteDatabase.OPEN_READWRITE)
        // SQLite keeps foreign-key enforcement off by default and the setting is per connection,
        // so it has to be switched on each time the file is opened.
        database.execSQL("PRAGMA foreign_keys=ON;")
        this.db = database
    }

    fun close() {
        if (db != null) {
            db!!.close()
            db = null
        }
    }

    val isExists: Boolean
        get() {
            // Checks the file on disk, not the connection, so this can be true while the database
            // is closed.
            if (dbFile != null) return File(dbFile).exists()
            return false
        }
    val dbPath: String?
        get() = dbFile

    /**
     * These three wrap the Android transaction calls and must be used in the order
     * beginTransaction, commit, endTransaction; endTransaction without a prior commit rolls the
     * work back.
     */
    fun beginTransaction() {
        db!!.beginTransaction()
    }

    fun commit() {
        // Only marks the transaction successful; nothing is written until endTransaction runs.
        db!!.setTransactionSuccessful()
    }

    fun endTransaction() {
        db!!.endTransaction()
    }

    /**
     * Fills settings on df as a side effect and returns a fresh RootItem that carries only the
     * root title and the root sort settings; the items themselves come later from loadLevels.
     */
    fun loadMetaData(df: DataFile9): RootItem {
        val item = RootItem()
        db!!.rawQuery("SELECT * FROM FileData", null).use { c ->
            if (c.moveToFirst()) {
                // Each FileData row overwrites the same fields, so if the table had several rows
                // the last one read would win.
                do {
                    df.dataVersion = c.getInt(c.getColumnIndex("Version"))
                    val idx = c.getColumnIndex("Password")
                    // A NULL Password column leaves df.password as it was instead of clearing it.
                    if (!c.isNull(idx)) df.password = c.getBlob(idx)
                } while (c.moveToNext())
            }
        }
        // FileValues is a key-value table: ValueCode picks the setting, and the value sits in
        // ValueInt (column 1) or ValueText (column 2) depending on its type.
        db!!.rawQuery("SELECT ValueCode, ValueInt, ValueText FROM FileValues", null).use { c ->
            if (c.moveToFirst()) {
                do {
                    // Codes not listed in the when, including MODIFIEDVALUE, are ignored here.
                    when (c.getInt(0)) {
                        ROOTTITLEVALUE -> item.name = c.getString(2)
                        OTHERSORTVALUE -> df.otherSort = c.getInt(1)
                        // Booleans are stored as integers, and only the value 1 reads as true; 0,
                        // other numbers and NULL all read as false.
                        OTHERSORTASCVALUE -> df.otherSortAscending = c.getInt(1) == 1
                        SHOWDUEDATEVALUE -> df.showDueDate = c.getInt(1) == 1
                        HIDECOMPLETEDVALUE -> df.hideCompleted = c.getInt(1) == 1
                        SHOWNOTEVALUE -> df.showNote = c.getInt(1) == 1
                        SHOWSTATVALUE -> df.showStatistics = c.getInt(1) == 1
                        SHOWPRIORITYVALUE -> df.showPriority = c.getInt(1) == 1
                        NOTETYPEVALUE -> df.noteType = c.getInt(1)
                        HIDENOSTATUSVALUE -> df.hideNoStatus = c.getInt(1) == 1
                        HIDECHECKBOXVALUE -> df.hideCheckBox = c.getInt(1) == 1
                        HIDEPROGRESSVALUE -> df.hideProgressBar = c.getInt(1) == 1
                        // A NULL ValueInt means no selection and becomes -1, which matches
                        // saveMetaData writing NULL when lastSelection is -1.
                        LASTSELVALUE -> if (c.isNull(1)) df.lastSelection = -1 else df.lastSelection =
                            c.getLong(
                                1
                            )
                        VIEWVALUE -> df.viewType = c.getInt(1)
                        ROOTSORTVALUE -> item.childrenSort = c.getInt(1)
                        ROOTSORTASCVALUE -> item.sortAscending = c.getInt(1) == 1
                        GROUPINGVALUE -> df.groupViewGrouping = c.getInt(1)
                        // Detail settings are stored as one text value that DetailSettings parses
                        // itself.
                        DETAILSETTINGS -> df.detailSettings.parseDbValue(c.getString(2))
                    }
                } while (c.moveToNext())
            }
        }
        return item
    }

    /**
     * Rewrites the FileData row and every setting code from df inside a single transaction, so an
     * exception partway leaves the stored settings unchanged.
     */
    fun saveMetaData(df: DataFile9) {
        try {
            db!!.beginTransaction()
            val cv = ContentValues()
            // The stored version is always the current DBVERSION constant, not df.dataVersion.
            cv.put("Version", DBVERSION)
            if (df.password == null) cv.putNull("Password") else cv.put("Password", df.password)
            // Updates without a WHERE clause, so every FileData row gets these values; if the
            // table is empty nothing is written.
            db!!.update("FileData", cv, null, null)
            // df.root must already be set; a null root throws here and the transaction is rolled
            // back.
            addMetaValue(ROOTTITLEVALUE, df.root!!.name)
            addMetaValue(OTHERSORTVALUE, df.otherSort)
            addMetaValue(OTHERSORTASCVALUE, df.otherSortAscending)
            addMetaValue(SHOWDUEDATEVALUE, df.showDueDate)
            addMetaValue(HIDECOMPLETEDVALUE, df.hideCompleted)
            addMetaValue(SHOWNOTEVALUE, df.showNote)
            addMetaValue(SHOWSTATVALUE, df.showStatistics)
            addMetaValue(SHOWPRIORITYVALUE, df.showPriority)
            addMetaValue(NOTETYPEVALUE, df.noteType)
            addMetaValue(HIDENOSTATUSVALUE, df.hideNoStatus)
            addMetaValue(HIDECHECKBOXVALUE, df.hideCheckBox)
            addMetaValue(HIDEPROGRESSVALUE, df.hideProgressBar)
            // The -1 value for no selection is written as NULL through the one-argument overload,
            // so loadMetaData can read it back as -1.
            if (df.lastSelection == -1L) addMetaValue(LASTSELVALUE) else addMetaValue(
                LASTSELVALUE,
                df.lastSelection
            )
            addMetaValue(VIEWVALUE, df.viewType)
            addMetaValue(ROOTSORTVALUE, df.root!!.childrenSort)
            addMetaValue(ROOTSORTASCVALUE, df.root!!.sortAscending)
            addMetaValue(GROUPINGVALUE, df.groupViewGrouping)
            addMetaValue(DETAILSETTINGS, df.detailSettings.getDbValue())
            db!!.setTransactionSuccessful()
        } finally {
            db!!.endTransaction()
        }
    }

    /**
     * Each addMetaValue overload is an upsert by ValueCode: it updates the existing row and
     * inserts one only when the update matched zero rows, so each code ends up with one row as
     * long as the table starts with none or one per code.
     */
    private fun addMetaValue(code: Int, value: String?) {
        val cv = ContentValues()
        cv.put("ValueCode", code)
        // Only ValueText is set, so an update leaves any old ValueInt for this code in place.
        cv.put("ValueText", value)
        val rowsAffected = db!!.update("FileValues", cv, "ValueCode = ?", arrayOf(code.toString()))
        if (rowsAffected == 0) db!!.insert("FileValues", null, cv)
    }

    private fun addMetaValue(code: Int, value: Boolean) {
        val cv = ContentValues()
        cv.put("ValueCode", code)
        // Booleans are written as 1 or 0 so that loadMetaData's comparison with 1 reads them back.
        if (value) cv.put("ValueInt", 1) else cv.put("ValueInt", 0)
        val rowsAffected = db!!.update("FileValues", cv, "ValueCode = ?", arrayOf(code.toString()))
        if (rowsAffected == 0) db!!.insert("FileValues", null, cv)
    }

    private fun addMetaValue(code: Int, value: Int) {
        val cv = ContentValues()
        cv.put("ValueCode", code)
        cv.put("ValueInt", value)
        val rowsAffected = db!!.update("FileValues", cv, "ValueCode = ?", arrayOf(code.toString()))
        if (rowsAffected == 0) db!!.insert("FileValues", null, cv)
    }

    private fun addMetaValue(code: Int, value: Long) {
        val cv = ContentValues()
        cv.put("ValueCode", code)
        cv.put("ValueInt", value)
        val rowsAffected = db!!.update("FileValues", cv, "ValueCode = ?", arrayOf(code.toString()))
        if (rowsAffected == 0) db!!.insert("FileValues", null, cv)
    }

    /**
     * Used to store a missing value as NULL in ValueInt, so a later load can tell it apart from
     * any number.
     */
    private fun addMetaValue(code: Int) {
        val cv = ContentValues()
        cv.put("ValueCode", code)
        cv.putNull("ValueInt")
        val rowsAffected = db!!.update("FileValues", cv, "ValueCode = ?", arrayOf(code.toString()))
        if (rowsAffected == 0) db!!.insert("FileValues", null, cv)
    }

    /**
     * Reads the flag straight from the database on each access; a missing row reads as false.
     */
    val modified: Boolean
        get() {
            db!!.rawQuery(
                "SELECT ValueInt FROM FileValues WHERE ValueCode = ?",
                arrayOf<String>(MODIFIEDVALUE.toString())
            ).use { c -> if (c.moveToFirst()) return c.getInt(0) == 1 }
            return false
        }

    /**
     * Uses the same update-then-insert pattern as addMetaValue but runs outside saveMetaData, so
     * the flag can be changed without rewriting the other settings.
     */
    fun setModified(modified: Boolean) {
        val cv = ContentValues()
        cv.put("ValueCode", MODIFIEDVALUE)
        if (modified) cv.put("ValueInt", 1) else cv.put("ValueInt", 0)
        val rowsAffected = db!!.update(
            "FileValues",
            cv,
            "ValueCode = ?", arrayOf<String>(MODIFIEDVALUE.toString())
        )
        if (rowsAffected == 0) db!!.insert("FileValues", null, cv)
    }

    /**
     * Rebuilds the item tree under root from the Levels table, which saveLevels writes in
     * pre-order. It also registers every item in itemDictionary, adds items with a reminder to
     * reminderItems, and counts them into df.itemCount.
     */
    fun loadLevels(
        df: DataFile9,
        root: RootItem,
        itemDictionary: LongSparseArray<StdItem3>,
        reminderItems: ArrayList<ReminderItem>
    ) {
        // Rows come in Levels.ListOrder, which is the pre-order position saveBranch assigned; the
        // LEFT JOIN keeps items with no category, which get a NULL CategoryName. The StdItem3
        // cursor constructor relies on these column aliases.
        db!!.rawQuery(
            "SELECT Levels.Level AS Level, Items.ItemID AS ItemID, Items.Name AS Name, Items.Priority AS Priority, Items.Icon AS Icon, Items.Colour AS Colour, Items.Bold AS Bold, Items.Italic AS Italic, Items.ShowIcon AS ShowIcon, Items.StatusType AS StatusType, Items.AutoUpdate AS AutoUpdate, Items.Progress AS Progress, Items.TaskDate AS TaskDate, Items.TaskDuration AS TaskDuration, Items.DurationType AS DurationType, Items.ReminderDate AS ReminderDate, Items.Expanded AS Expanded, Items.ChildrenSort AS ChildrenSort, Items.SortAscending AS SortAscending, Items.CreatedTime AS CreatedTime, Items.CompletedTime AS CompletedTime, Items.Note AS Note, Items.CategoryID AS CategoryID, Categories.Name AS CategoryName FROM Items INNER JOIN Levels ON Levels.ItemID = Items.ItemID LEFT JOIN Categories ON Items.CategoryID = Categories.CategoryID ORDER BY Levels.ListOrder",
            null
        ).use { cursor ->
            var previous: StdItem3 = root
            // level is the depth of the children of parent; top-level rows have Level 1 and attach
            // to root.
            var parent: StdItem3 = root
            var level = 1
            // Rebuild the tree from the flat list: a row one level deeper becomes a child of the
            // previous row, a shallower row climbs back up to the matching ancestor.
            if (cursor.moveToFirst()) do {
                val item: StdItem3 = StdItem3(cursor)
                itemDictionary.put(item.itemID, item)
                if (item.isReminderSet) reminderItems.add(ReminderItem(item))
                // For example, levels 1, 2, 2, 1: A goes under root, B makes A the parent and goes
                // under it, C joins B under A, and D climbs back to root.
                if (level == item.level) {
                    parent.add(item)
                } else if (level + 1 == item.level) {
                    previous.add(item)
                    level++
                    parent = previous
                } else {
                    // A row more than one level deeper than the one before has no parent to attach
                    // to, so reading stops at that row.
                    if (level <= item.level) break
                    // Climbs one ancestor per step until the depths match; going from level 3 to
                    // level 1 takes two steps.
                    while (level > item.level) {
                        level--
                        parent = parent.parent!!
                    }
                    parent.add(item)
                }
                df.itemCount++
                previous = item
            } while (cursor.moveToNext())
        }
    }

    /**
     * Writes one Levels row per descendant of parent in pre-order and returns the next free
     * ListOrder. For example, with root children A (children B, C) and D, starting at 1, A gets 1,
     * B 2, C 3, D 4, and the call returns 5.
     */
    private fun saveBranch(parent: StdItem3?, position: Long): Long {
        var position = position
        for (i in parent!!.children) {
            val cv = ContentValues()
            cv.put("ItemID", i.itemID)
            cv.put("Level", i.level)
            // The post-increment gives this item the current number and moves the counter on
            // before the item's children are numbered.
            cv.put("ListOrder", position++)
            db!!.insert("Levels", null, cv)
            // The recursive call returns the position after the whole subtree, so the next sibling
            // continues from there.
            if (i.children.size > 0) position = saveBranch(i, position)
        }
        return position
    }

    /**
     * Replaces the whole Levels table with the current tree; the delete and the inserts share one
     * transaction, so a failure keeps the old layout.
     */
    fun saveLevels(root: RootItem) {
        try {
            db!!.beginTransaction()
            db!!.delete("Levels", null, null)
            var position: Long = 1
            saveBranch(root, position)
            db!!.setTransactionSuccessful()
        } finally {
            db!!.endTransaction()
        }
    }

    /**
     * Maps an item's fields to the Items column values shared by addItem, updateItem and, through
     * getTemplateParams, the template writes. Dates are stored as text in formatDatabaseDate's
     * format, and missing values become NULL.
     */
    private fun getItemParams(item: StdItem3): ContentValues {
        val cv = ContentValues()
        cv.put("Name", item.name)
        cv.put("Priority", item.priority)
        cv.put("Icon", item.iconID)
        cv.put("Colour", item.textColour)
        cv.put("Bold", item.bold)
        cv.put("Italic", item.italic)
        cv.put("ShowIcon", item.showIcon)
        cv.put("StatusType", item.statusType)
        cv.put("AutoUpdate", item.autoStatus)
        cv.put("Progress", item.progress)
        if (item.taskDate == null) cv.putNull("TaskDate") else cv.put(
            "TaskDate",
            formatDatabaseDate(item.taskDate!!)
        )
        // Duration and its type are written or cleared together, so a stored duration never loses
        // its unit.
        if (item.taskDuration == null) {
            cv.putNull("TaskDuration")
            cv.putNull("DurationType")
        } else {
            cv.put("TaskDuration", item.taskDuration)
            cv.put("DurationType", item.durationType)
        }
        // The reminder is compared with MINDATE by reference, so only that exact object is written
        // as NULL; any other date is formatted and stored.
        if (item.reminderTime === MINDATE) cv.putNull("ReminderDate") else cv.put(
            "ReminderDate",
            formatDatabaseDate(item.reminderTime)
        )
        cv.put("Expanded", item.expanded)
        cv.put("ChildrenSort", item.childrenSort)
        cv.put("SortAscending", item.sortAscending)
        if (item.completionDate == null) cv.putNull("CompletedTime") else cv.put(
            "CompletedTime",
            formatDatabaseDate(item.completionDate!!)
        )
        // An item whose note is empty is stored with a NULL Note rather than its itemNote text.
        if (item.isNoteEmpty) cv.putNull("Note") else cv.put("Note", item.itemNote)

        if (item.category == null) cv.putNull("CategoryID") else cv.put("CategoryID", item.category!!.categoryID)
        // createdTime is always written, so it can't be null here.
        cv.put("CreatedTime", formatDatabaseDate(item.createdTime))
        return cv
    }

    /**
     * The new row's ID is written back into the item before the tags are stored, because
     * setItemTags keys the ItemTags rows by that ID.
     */
    fun addItem(item: StdItem3) {
        try {
            db!!.beginTransaction()
            item.itemID = db!!.insert("Items", null, getItemParams(item))
            // setItemTags opens a nested transaction; on Android, if it fails, ending the inner
            // transaction without success makes the outer one roll back too, so the item row and
            // its tags are saved together or not at all.
            setItemTags(item.itemID, item.tags)
            db!!.setTransactionSuccessful()
        } finally {
            db!!.endTransaction()
        }
    }

    /**
     * Rewrites every column from getItemParams, then replaces the item's tag rows in the same
     * transaction.
     */
    fun updateItem(item: StdItem3) {
        try {
            db!!.beginTransaction()
            db!!.update(
                "Items",
                getItemParams(item),
                "ItemID = ?",
                arrayOf<String>(item.itemID.toString())
            )
            setItemTags(item.itemID, item.tags)
            db!!.setTransactionSuccessful()
        } finally {
            db!!.endTransaction()
        }
    }

    /**
     * Removes only the Items row here; whatever else happens to related rows depends on the
     * schema's foreign keys, which open enables.
     */
    fun deleteItem(itemID: Long) {
        db!!.delete("Items", "ItemID = ?", arrayOf<String>(itemID.toString()))
    }

    fun getItem(itemID: Long): StdItem3? {
        // Level is selected as the constant 0 because there is no Levels join here, so the
        // returned item is not placed in the tree. Returns null when no row has this ID.
        db!!.rawQuery(
            "SELECT 0 AS Level, Items.ItemID AS ItemID, Items.Name AS Name, Items.Priority AS Priority, Items.Icon AS Icon, Items.Colour AS Colour, Items.Bold AS Bold, Items.Italic AS Italic, Items.ShowIcon AS ShowIcon, Items.StatusType AS StatusType, Items.AutoUpdate AS AutoUpdate, Items.Progress AS Progress, Items.TaskDate AS TaskDate, Items.TaskDuration AS TaskDuration, Items.DurationType AS DurationType, Items.ReminderDate AS ReminderDate, Items.Expanded AS Expanded, Items.ChildrenSort AS ChildrenSort, Items.SortAscending AS SortAscending, Items.CreatedTime AS CreatedTime, Items.CompletedTime AS CompletedTime, Items.Note AS Note, Items.CategoryID AS CategoryID, Categories.Name AS CategoryName FROM Items LEFT JOIN Categories ON Items.CategoryID = Categories.CategoryID WHERE Items.ItemID = ?",
            arrayOf<String>(itemID.toString())
        ).use { cursor -> if (cursor.moveToFirst()) return StdItem3(cursor) }
        return null
    }

    /**
     * Reuses the existing category with the same name if there is one; otherwise it inserts a new
     * row. simpleQueryForLong throws SQLiteDoneException when the query returns no row, and that
     * exception is what sends control to the insert.
     */
    fun addCategory(name: String, colour: Int): ItemCategory {
        val iCategory = ItemCategory(name = name)
        try {
            val stmt = db!!.compileStatement("SELECT CategoryID FROM Categories WHERE Name = ?")
            stmt.bindString(1, name)
            iCategory.categoryID = stmt.use { it.simpleQueryForLong() }
        } catch (ex: SQLiteDoneException) {
            val cv = ContentValues()
            cv.put("Name", name)
            // New categories are always inserted with a NULL Colour.
            cv.putNull("Colour")
            iCategory.categoryID = db!!.insert("Categories", null, cv)
        }
        return iCategory
    }

    /**
     * Returns null when no category has this ID.
     */
    fun getCategory(categoryID: Long): ItemCategory? {
        db!!.rawQuery(
            "SELECT Name FROM Categories WHERE CategoryID = ?",
            arrayOf<String>(categoryID.toString())
        ).use { cursor -> if (cursor.moveToFirst()) return ItemCategory(categoryID, cursor.getString(0)) }
        return null
    }

    fun deleteCategory(categoryID: Long) {
        db!!.delete("Categories", "CategoryID = ?", arrayOf<String>(categoryID.toString()))
    }

    /**
     * linkItemID -1 means the link points at no item and is stored as NULL; the other nullable
     * fields are stored as NULL when they are null.
     */
    fun getLinkParams(link: LinkItem2, itemID: Long): ContentValues {
        val cv = ContentValues()
        cv.put("ItemID", itemID)
        if (link.name == null) cv.putNull("Name") else cv.put("Name", link.name)
        cv.put("Type", link.type)
        if (link.link == null) cv.putNull("Link") else cv.put("Link", link.link)
        if (link.linkItemID == -1L) cv.putNull("LinkItemID") else cv.put(
            "LinkItemID",
            link.linkItemID
        )
        if (link.originalFilename == null) cv.putNull("OriginalFilename") else cv.put(
            "OriginalFilename",
            link.originalFilename
        )
        return cv
    }

    /**
     * position becomes ListOrder, which loadLinks uses to keep each item's links in order; the new
     * row ID is written back to link.linkID.
     */
    fun addLink(itemID: Long, link: LinkItem2, position: Int) {
        val cv = getLinkParams(link, itemID)
        cv.put("ListOrder", position)
        link.linkID = db!!.insert("Links", null, cv)
    }

    /**
     * This overload leaves ListOrder unchanged, while the three-argument version below also moves
     * the link.
     */
    fun updateLink(itemID: Long, link: LinkItem2) {
        val cv = getLinkParams(link, itemID)
        db!!.update("Links", cv, "LinkID = ?", arrayOf<String>(link.linkID.toString()))
    }

    fun updateLink(itemID: Long, link: LinkItem2, position: Int) {
        val cv = getLinkParams(link, itemID)
        cv.put("ListOrder", position)
        db!!.update("Links", cv, "LinkID = ?", arrayOf<String>(link.linkID.toString()))
    }

    /**
     * Must run after loadLevels has filled itemDictionary. Links whose item is not in the
     * dictionary, or whose item has a null links list, are dropped.
     */
    fun loadLinks(itemDictionary: LongSparseArray<StdItem3>) {
        db!!.rawQuery(
            "SELECT LinkID, ItemID, Name, Type, Link, LinkItemID, OriginalFilename FROM Links ORDER BY ItemID, ListOrder",
            null
        ).use { c ->
            if (c.moveToFirst()) {
                // Rows are sorted by ItemID, so each item's links come together and the dictionary
                // is searched once per item instead of once per row.
                var itemID: Long = -1
                var itm: StdItem3? = null
                do {
                    val id = c.getLong(c.getColumnIndex("ItemID"))
                    if (id != itemID) {
                        itm = itemDictionary.get(id)
                        itemID = id
                    }
                    val link = LinkItem2(c)
                    if (itm != null) itm.links?.add(link)
                } while (c.moveToNext())
            }
        }
    }

    fun deleteLink(linkID: Long) {
        db!!.delete("Links", "LinkID = ?", arrayOf<String>(linkID.toString()))
    }

    fun deleteItemLinks(itemID: Long) {
        db!!.delete("Links", "ItemID = ?", arrayOf<String>(itemID.toString()))
    }

    /**
     * Must run after loadLevels. Rows are sorted by tag name, so each item's tags end up in name
     * order, while the cached lookup only saves work when consecutive rows share an item.
     */
    fun loadTags(itemDictionary: LongSparseArray<StdItem3>) {
        db!!.rawQuery(
            "SELECT ItemTags.ItemID, ItemTags.TagID, Tags.Name FROM ItemTags INNER JOIN Tags ON Tags.TagID = ItemTags.TagID ORDER BY Tags.Name",
            null
        ).use { c ->
            if (c.moveToFirst()) {
                var itemID: Long = -1
                var itm: StdItem3? = null
                do {
                    val id = c.getLong(0)
                    if (id != itemID) {
                        itemID = id
                        itm = itemDictionary.get(itemID)
                    }
                    val tg = ItemTag(c.getLong(1), c.getString(2))
                    if (itm != null) itm.tags?.add(tg)
                } while (c.moveToNext())
            }
        }
    }

    fun deleteItemTags(itemID: Long) {
        db!!.delete("ItemTags", "ItemID = ?", arrayOf<String>(itemID.toString()))
    }

    /**
     * Replaces all tag rows for the item with the given list; an empty list just clears them. It
     * runs in its own transaction, which nests inside the caller's when called from addItem or
     * updateItem.
     */
    fun setItemTags(itemID: Long, tags: ArrayList<ItemTag>) {
        try {
            db!!.beginTransaction()
            db!!.delete("ItemTags", "ItemID = ?", arrayOf<String>(itemID.toString()))
            for (tg in tags) {
                val cv = ContentValues()
                cv.put("ItemID", itemID)
                cv.put("TagID", tg.tagID)
                db!!.insert("ItemTags", null, cv)
            }
            db!!.setTransactionSuccessful()
        } finally {
            db!!.endTransaction()
        }
    }

    /**
     * Every tag in the Tags table, sorted by name, whether or not any item uses it.
     */
    val allTags: ArrayList<ItemTag>
        get() {
            val allTags = ArrayList<ItemTag>()
            db!!.rawQuery("SELECT TagID, Name FROM Tags ORDER BY Name", null).use { c ->
                if (c.moveToFirst()) do {
                    val tagID = c.getLong(0)
                    val name = c.getString(1)
                    allTags.add(ItemTag(tagID, name))
                } while (c.moveToNext())
            }
            return allTags
        }

    /**
     * Same query as allTags but returns only the names.
     */
    val allStringTags: java.util.ArrayList<String>
        get() {
            val allTags = ArrayList<String>()
            db!!.rawQuery("SELECT TagID, Name FROM Tags ORDER BY Name", null).use { c ->
                if (c.moveToFirst()) do {
                    allTags.add(c.getString(1))
                } while (c.moveToNext())
            }
            return allTags
        }

    /**
     * Tags with no ItemTags row, sorted by name.
     */
    fun getUnusedTags(): ArrayList<ItemTag> {
        val unusedTags = ArrayList<ItemTag>()
        db!!.rawQuery(
            "SELECT TagID, Name FROM Tags WHERE NOT EXISTS (SELECT TagID FROM ItemTags WHERE ItemTags.TagID = Tags.TagID) ORDER BY Name",
            null
        ).use { c ->
            if (c.moveToFirst()) do {
                val tagID = c.getLong(0)
                val name = c.getString(1)
                unusedTags.add(ItemTag(tagID, name))
            } while (c.moveToNext())
        }
        return unusedTags
    }

    /**
     * Category names only, sorted by name.
     */
    val categories: ArrayList<String>
        get() {
            val allCategories = ArrayList<String>()
            db!!.rawQuery("SELECT CategoryID, Name FROM Categories ORDER BY Name", null)
                .use { c ->
                    if (c.moveToFirst()) do {
                        allCategories.add(c.getString(c.getColumnIndex("Name")))
                    } while (c.moveToNext())
                }
            return allCategories
        }

    /**
     * Categories that no Items row references, with their IDs.
     */
    fun getUnusedCategories(): ArrayList<ItemCategory> {
        val unusedCategories = ArrayList<ItemCategory>()
        db!!.rawQuery(
            "SELECT * FROM Categories WHERE NOT EXISTS (SELECT CategoryID FROM Items WHERE Items.CategoryID = Categories.CategoryID) ORDER BY Categories.Name",
            null
        ).use { c ->
            if (c.moveToFirst()) do {
                val categoryID = c.getLong(c.getColumnIndex("CategoryID"))
                val name = c.getString(c.getColumnIndex("Name"))
                unusedCategories.add(ItemCategory(categoryID, name))
            } while (c.moveToNext())
        }
        return unusedCategories
    }

    /**
     * Same lookup-then-insert pattern as addCategory: an existing tag with the same name supplies
     * its ID; otherwise a new row is inserted. Either way the ID is written into tag.tagID.
     */
    fun addTag(tag: ItemTag) {
        try {
            val stmt = db!!.compileStatement("SELECT TagID FROM Tags WHERE Name = ?")
            stmt.bindString(1, tag.name)
            tag.tagID = stmt.use { it.simpleQueryForLong() }
        } catch (ex: SQLiteDoneException) {
            val cv = ContentValues()
            cv.put("Name", tag.name)
            tag.tagID = db!!.insert("Tags", null, cv)
        }
    }

    fun deleteTag(tagID: Long) {
        db!!.delete("Tags", "TagID = ?", arrayOf<String>(tagID.toString()))
    }

    /**
     * Returns the ID of the saved search with this text and item type, adding a row if there is
     * none. isAdded is set only when a new row was inserted, so callers can tell a new entry from
     * one that already existed.
     */
    fun addSearchText(searchText: String?, itemType: Int): AddResult {
        val result = AddResult()
        try {
            val stmt =
                db!!.compileStatement("SELECT SearchID FROM SavedSearch WHERE SearchText = ? AND ItemType = ?")
            stmt.bindString(1, searchText)
            stmt.bindLong(2, itemType.toLong())
            result.id = stmt.use { it.simpleQueryForLong() }
        } catch (ex: SQLiteDoneException) {
            val cv = ContentValues()
            cv.put("SearchText", searchText)
            cv.put("ItemType", itemType)
            result.id = db!!.insert("SavedSearch", null, cv)
            result.isAdded = true
        }
        return result
    }

    /**
     * Clears the saved searches for one item type only.
     */
    fun clearSearchTexts(itemType: Int) {
        db!!.delete("SavedSearch", "ItemType = ?", arrayOf<String>(itemType.toString()))
    }

    fun getSearchTexts(itemType: Int): ArrayList<String> {
        val texts = ArrayList<String>()
        db!!.rawQuery(
            "SELECT SearchID, SearchText FROM SavedSearch WHERE ItemType = ? ORDER BY SearchText",
            arrayOf<String>(itemType.toString())
        ).use { c ->
            if (c.moveToFirst()) do {
                texts.add(c.getString(1))
            } while (c.moveToNext())
        }
        return texts
    }

    /**
     * An empty tag list returns false before any query runs.
     */
    fun isItemHasAllTags(itemID: Long, tags: ArrayList<ItemTag>): Boolean {
        val sbIDs = StringBuilder()
        for (tg in tags) {
            // The IDs are numbers joined with commas and placed directly into the IN list, because
            // one statement parameter can't stand for a whole list.
            sbIDs.append(tg!!.tagID.toString())
            sbIDs.append(",")
        }
        if (sbIDs.length == 0) return false
        // drop the trailing comma
        sbIDs.delete(sbIDs.length - 1, sbIDs.length)
        try {
            val sql = String.format(
                "SELECT 1 FROM ItemTags WHERE ItemID = ? AND TagID IN (%s)",
                sbIDs.toString()
            )
            val stmt = db!!.compileStatement(sql)
            stmt.bindLong(1, itemID)
            stmt.use { it.simpleQueryForLong() }
            return true
        } catch (ex: SQLiteDoneException) {
            return false
        }
    }

    /**
     * Starts from the item columns and adds the template fields, then drops the keys for
     * expansion, reminder, sorting and timestamps so that only template fields are written to
     * ItemTemplates.
     */
    private fun getTemplateParams(item: TemplateItem3): ContentValues {
        val cv = getItemParams(item)
        cv.put("TemplateName", item.templateName)
        cv.put("NoteType", item.noteType)
        cv.remove("Expanded")
        cv.remove("ReminderDate")
        cv.remove("ChildrenSort")
        cv.remove("SortAscending")
        cv.remove("CompletedTime")
        cv.remove("CreatedTime")

        return cv
    }

    /**
     * Opens no transaction of its own; addTemplate and updateTemplate call it inside theirs, so
     * the delete and the inserts commit together.
     */
    fun setTemplateTags(templateID: Long, tags: ArrayList<ItemTag>) {
        db!!.delete("TemplateTags", "TemplateID = ?", arrayOf<String>(templateID.toString()))
        for (tg in tags) {
            val cv = ContentValues()
            cv.put("TemplateID", templateID)
            cv.put("TagID", tg.tagID)
            db!!.insert("TemplateTags", null, cv)
        }
    }

    fun addTemplate(item: TemplateItem3) {
        try {
            db!!.beginTransaction()
            // insertOrThrow raises an exception instead of returning -1, so a failed insert skips
            // the tag writes and rolls back the transaction.
            item.templateID = db!!.insertOrThrow("ItemTemplates", null, getTemplateParams(item))
            setTemplateTags(item.templateID, item.tags)
            db!!.setTransactionSuccessful()
        } finally {
            db!!.endTransaction()
        }
    }

    fun deleteTemplate(templateID: Long) {
        db!!.delete("ItemTemplates", "TemplateID = ?", arrayOf<String>(templateID.toString()))
    }

    /**
     * Returns templates sorted by template name and also registers each one in templateDictionary,
     * which loadTemplateTags needs afterwards.
     */
    fun getTemplates(templateDictionary: LongSparseArray<TemplateItem3>): ArrayList<TemplateItem3> {
        val templates = ArrayList<TemplateItem3>()
        db!!.rawQuery(
            "SELECT ItemTemplates.TemplateID AS TemplateID, ItemTemplates.TemplateName AS TemplateName, ItemTemplates.NoteType AS NoteType, ItemTemplates.Name AS Name, ItemTemplates.Priority AS Priority, ItemTemplates.Icon AS Icon, ItemTemplates.Colour AS Colour, ItemTemplates.Bold AS Bold, ItemTemplates.Italic AS Italic, ItemTemplates.ShowIcon AS ShowIcon, ItemTemplates.StatusType AS StatusType, ItemTemplates.AutoUpdate AS AutoUpdate, ItemTemplates.Progress AS Progress, ItemTemplates.TaskDate AS TaskDate, ItemTemplates.TaskDuration AS TaskDuration, ItemTemplates.DurationType AS DurationType, ItemTemplates.Note AS Note, ItemTemplates.CategoryID AS CategoryID, Categories.Name AS CategoryName FROM ItemTemplates LEFT JOIN Categories ON ItemTemplates.CategoryID = Categories.CategoryID ORDER BY TemplateName",
            null
        ).use { c ->
            if (c.moveToFirst()) do {
                val template = TemplateItem3(c)
                templateDictionary.put(template.templateID, template)
                templates.add(template)
            } while (c.moveToNext())
        }
        return templates
    }

    /**
     * Same grouping pattern as loadTags: tag rows whose template is not in the dictionary, or
     * whose template has a null tags list, are skipped.
     */
    fun loadTemplateTags(templateDictionary: LongSparseArray<TemplateItem3>) {
        db!!.rawQuery(
            "SELECT TemplateTags.TemplateID, TemplateTags.TagID, Tags.Name FROM TemplateTags INNER JOIN Tags ON Tags.TagID = TemplateTags.TagID ORDER BY Tags.Name",
            null
        ).use { c ->
            if (c.moveToFirst()) {
                var templateID: Long = -1
                var templ: TemplateItem3? = null
                do {
                    val id = c.getLong(0)
                    if (id != templateID) {
                        templateID = id
                        templ = templateDictionary.get(templateID)
                    }
                    val tg = ItemTag(c.getLong(1), c.getString(2))
                    if (templ != null) templ.tags?.add(tg)
                } while (c.moveToNext())
            }
        }
    }

    fun deleteTemplateTags(templateID: Long) {
        db!!.delete("TemplateTags", "TemplateID = ?", arrayOf<String>(templateID.toString()))
    }

    /**
     * Rewrites the template row and replaces its tag rows in one transaction.
     */
    fun updateTemplate(item: TemplateItem3) {
        try {
            db!!.beginTransaction()
            db!!.update(
                "ItemTemplates",
                getTemplateParams(item),
                "TemplateID = ?",
                arrayOf<String>(item.templateID.toString())
            )
            setTemplateTags(item.templateID, item.tags)
            db!!.setTransactionSuccessful()
        } finally {
            db!!.endTransaction()
        }
    }

    /**
     * simpleQueryForString throws SQLiteDoneException when no item has this ID, and returns null
     * when the Note column is NULL.
     */
    fun getItemNote(itemID: Long): String? {
        val stmt = db!!.compileStatement("SELECT Note FROM Items WHERE ItemID = ?")
        stmt.bindLong(1, itemID)
        return stmt.use { it.simpleQueryForString() }
    }

    companion object {
        /**
         * DBVERSION is written into FileData by every saveMetaData call.
         */
        const val DBNAME: String = "TreNotes.tdb"
        const val DBVERSION: Int = 702

        /**
         * Codes 1 to 18 are the ValueCode keys in FileValues that loadMetaData and saveMetaData
         * handle.
         */
        private const val ROOTTITLEVALUE = 1
        private const val OTHERSORTVALUE = 2
        private const val OTHERSORTASCVALUE = 3
        private const val SHOWDUEDATEVALUE = 4
        private const val HIDECOMPLETEDVALUE = 5
        private const val SHOWNOTEVALUE = 6
        private const val SHOWSTATVALUE = 7
        private const val SHOWPRIORITYVALUE = 8
        private const val NOTETYPEVALUE = 9
        private const val HIDENOSTATUSVALUE = 10
        private const val HIDECHECKBOXVALUE = 11
        private const val HIDEPROGRESSVALUE = 12
        private const val LASTSELVALUE = 13
        private const val VIEWVALUE = 14
        private const val ROOTSORTVALUE = 15
        private const val ROOTSORTASCVALUE = 16
        private const val GROUPINGVALUE = 17
        private const val DETAILSETTINGS = 18

        /**
         * Kept apart from the settings codes because setModified and modified read and write this
         * flag on their own.
         */
        private const val MODIFIEDVALUE = 1000

        /**
         * Locale.US keeps the digits ASCII whatever the device locale is, so the text sorts and
         * parses the same everywhere. A new formatter is made on each call because
         * SimpleDateFormat is not thread-safe.
         */
        fun formatDatabaseDate(date: Calendar): String {
            val format = SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss", Locale.US)
            return format.format(date.time)
        }

        /**
         * Reverses formatDatabaseDate: returns null for a NULL column and also for text that
         * doesn't match the pattern, so callers can't tell those two cases apart.
         */
        fun getDateTimeEx(rs: Cursor, idx: Int): DateTime? {
            if (rs.isNull(idx)) return null

            val dtStr = rs.getString(idx)
            val dt = DateTime()
            val format = SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss", Locale.US)
            try {
                dt.timeInMillis = format.parse(dtStr)!!.time
            } catch (_: ParseException) {
                return null
            }

            return dt
        }
    }
}

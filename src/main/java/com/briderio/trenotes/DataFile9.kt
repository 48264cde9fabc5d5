/*
 * Keeps one open note document as a working copy: the chosen file is copied to an app-private zip,
 * its TreNotes.tdb database is extracted to a temp file, and all edits go straight to that
 * database through DataAccess. The usual order is open or createNewFile, then loadFile with the
 * password if needed, then load to build the item tree. save zips the database back and writes it
 * to the original Uri. close deletes both temp files. The class also tracks reminder alarms, demo
 * item limits and the stored document password.
 */
package com.briderio.trenotes

import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.DocumentsContract
import android.view.View
import androidx.collection.LongSparseArray
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import com.briderio.trenotes.exceptions.FileExternalChangedException
import com.briderio.trenotes.exceptions.NewVersionRequiredException
import com.briderio.utility.AndroidFileUtility
import com.briderio.utility.ZipFileOps
import com.google.android.material.snackbar.Snackbar
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.UnsupportedEncodingException
import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.zip.ZipException

/**
 * Must be opened before most members are used, because nearly every method dereferences db with !!
 * and throws when nothing is open.
 */
class DataFile9 {
    /**
     * Set by extractDatabase or openOnRestore and cleared by close; isOpened and modified both
     * read through it.
     */
    private var db: DataAccess? = null
    /**
     * Path of the extracted temp database; it stays on disk across instance saving so
     * openOnRestore can reopen it without unzipping again.
     */
    private var dbPath: File? = null
    /**
     * App-private copy of the document zip, always named work.tndx in filesDir, so opening a new
     * document overwrites the previous copy.
     */
    private var workingPath: File? = null

    var fileUri: Uri? = null
        private set

    var itemCount: Int = 0
    var root: RootItem? = null

    /**
     * loadMetaData is given this object; if dataVersion is above 702 afterwards, loadFile and
     * openOnRestore throw NewVersionRequiredException.
     */
    var dataVersion = 702
    var viewType = 0
    var showPriority: Boolean = false
    var showDueDate: Boolean = false
    var showNote: Boolean = false
    var noteType: Int = 0
    var showStatistics: Boolean = false
    var hideCompleted: Boolean = false
    var hideNoStatus: Boolean = false
    var hideProgressBar: Boolean = false
    var hideCheckBox: Boolean = false
    var otherSort: Int = 0
    var otherSortAscending = true
    var groupViewGrouping = 1

    /**
     * Item ID of the selection, with -1 for none; save records it from currentSelection and load
     * turns it back into an item when the ID is still in itemIDMap.
     */
    var lastSelection: Long = -1
    var currentSelection: StdItem3? = null
    /**
     * Taken from the file or the provider's last-modified column at open, and refreshed after a
     * save only for file-scheme Uris.
     */
    private var lastWriteTime: Long = 0
    var readOnly: Boolean = false
    /**
     * Has no value of its own: reads and writes go to the open database, so using it with no
     * document open throws.
     */
    var modified: Boolean
        get() = db!!.modified
        set(value) {
            db!!.setModified(value)
        }
    var detailSettings = DetailSettings()
    val allEvents = ArrayList<ReminderItem>()
    val eventsShown = ArrayList<ReminderItem>()
    var password: ByteArray? = null
    /**
     * Hex form of specialKey followed by the password, built by setPassword and read back by
     * password_2.
     */
    private var password2: String? = null
    /**
     * ID-to-item cache, filled by load and by findItemByID misses, and cleared at the start of
     * each load.
     */
    private var itemIDMap = LongSparseArray<StdItem3>()

    val isOpened: Boolean
        get() = db != null

    /**
     * The DbPath entry is written only while a database is open, and restoreInstance sets dbPath
     * only when that key is present.
     */
    fun saveInstance(state: Bundle) {
        state.putString("FileUri", fileUri.toString())
        state.putString("WorkingPath", workingPath!!.absolutePath)
        if (db != null) state.putString("DbPath", dbPath!!.absolutePath)
        state.putBoolean("ReadOnly", readOnly)
        state.putString("p2", password2)
    }

    /**
     * Returns false when no Uri was saved, so the caller knows there is nothing to reopen;
     * otherwise openOnRestore should follow.
     */
    fun restoreInstance(state: Bundle): Boolean {
        val uriString = state.getString("FileUri") ?: return false
        fileUri = uriString.toUri()
        @Suppress("KotlinConstantConditions")
        workingPath = File(state.getString("WorkingPath")!!)
        if (state.containsKey("DbPath"))
            dbPath = File(state.getString("DbPath")!!)
        readOnly = state.getBoolean("ReadOnly")
        password2 = state.getString("p2")
        return true
    }

    /**
     * For file-scheme Uris the name comes from the path; otherwise it is the provider's
     * display-name column from the first row, or null when the query has no row.
     */
    fun getFilename(context: Context): String? {
        val hFileUri = fileUri ?: return null

        if (hFileUri.scheme == "file") {
            return File(hFileUri.path!!).name
        }
        context.contentResolver.query(hFileUri, null, null, null, null, null).use { cursor ->
            if (cursor?.moveToFirst() == true) {
                return cursor.getString(cursor.getColumnIndex(DocumentsContract.Document.COLUMN_DISPLAY_NAME))
            }
        }
        return null
    }

    private fun prepareToEdit(context: Context, path: String): Boolean {
        return prepareToEdit(context, FileInputStream(path))
    }

    /**
     * Always overwrites work.tndx, then returns what ZipFileOps.isEncrypted reports for that copy,
     * which tells the caller whether a password is needed.
     */
    @Throws(IOException::class)
    private fun prepareToEdit(context: Context, input: InputStream): Boolean {
        workingPath = File(context.filesDir, "work.tndx")
        AndroidFileUtility.copyFile(input, FileOutputStream(workingPath!!))
        return ZipFileOps.isEncrypted(workingPath)
    }

    @Throws(IOException::class)
    private fun extractDatabase(context: Context, pwd: String?) {
        // When the database file is missing, one is created and then deleted at once, so only the
        // database directory is left for the temp file below.
        val fdb = context.getDatabasePath("TreNotes.tdb")
        if (!fdb.exists()) {
            context.openOrCreateDatabase(fdb.name, Context.MODE_PRIVATE, null)!!.close()
            fdb.delete()
        }
        // createTempFile makes an empty file with a unique name such as tre123tdb; it is deleted
        // first so the extraction writes a fresh file.
        val tempFile = File.createTempFile("tre", "tdb", fdb.parentFile)
        if (tempFile.exists()) {
            if (!tempFile.delete()) {
                throw IOException("Database already exists.")
            }
        }
        // Reads from workingPath, so prepareToEdit must have run first; pwd is null for
        // unencrypted documents.
        ZipFileOps.extractFile(workingPath, "TreNotes.tdb", pwd, tempFile)
        db = DataAccess()
        db!!.open(tempFile.absolutePath)
        db!!.setModified(false)
        dbPath = tempFile
    }

    /**
     * Uses the bundled empty document as the source, so a new document goes through the same
     * copy-and-extract path as an opened one, with no password and a default root title.
     */
    @Throws(IOException::class, ZipException::class)
    fun createNewFile(context: Context) {
        prepareToEdit(context, context.resources.openRawResource(R.raw.newfile))
        extractDatabase(context, null)
        root = RootItem()
        root!!.name = context.getString(R.string.deftitle)
    }

    /**
     * Returns whether the copy is encrypted; the caller then calls loadFile, with a password when
     * this is true.
     */
    @Throws(IOException::class, NewVersionRequiredException::class, ZipException::class)
    fun open(context: Context, pathUri: Uri): Boolean {
        // Releases any earlier document first, which deletes its temp files and clears fileUri.
        close()
        fileUri = pathUri
        return if (pathUri.scheme == "file") {
            val file = File(fileUri!!.path!!)
            readOnly = !file.canWrite()
            lastWriteTime = file.lastModified()
            prepareToEdit(context, file.absolutePath)
        } else {
            val resolver = context.contentResolver
            resolver.query(fileUri!!, null, null, null, null, null).use { cursor ->
                if (cursor?.moveToFirst() == true) {
                    // readOnly is true unless the flags column has the FLAG_SUPPORTS_WRITE bit;
                    // with flags holding only that bit, the masked value equals it and readOnly is
                    // false. A missing column counts as writable.
                    var cidx = cursor.getColumnIndex("flags")
                    if (cidx != -1) readOnly = cursor.getInt(cidx) and DocumentsContract.Document.FLAG_SUPPORTS_WRITE != DocumentsContract.Document.FLAG_SUPPORTS_WRITE
                    else readOnly = false

                    cidx = cursor.getColumnIndex(DocumentsContract.Document.COLUMN_LAST_MODIFIED)
                    if (cidx != -1 && !cursor.isNull(cidx)) {
                        lastWriteTime = cursor.getLong(cidx)
                    }
                }
            }
            // The provider is opened read-only here; writing back happens in save with mode "wt".
            val fd = resolver.openFileDescriptor(fileUri!!, "r")
            prepareToEdit(context, FileInputStream(fd!!.fileDescriptor))
        }
    }

    /**
     * Refreshes readOnly and lastWriteTime from the Uri, then reopens the temp database kept from
     * before. It does not unzip again, so restoreInstance must have restored dbPath.
     */
    @Throws(NewVersionRequiredException::class, SecurityException::class)
    fun openOnRestore(context: Context) {
        if (fileUri!!.scheme == "file") {
            val file = File(fileUri!!.path!!)
            readOnly = !file.canWrite()
            lastWriteTime = file.lastModified()
        } else {
            val resolver = context.contentResolver
            resolver.query(fileUri!!, null, null, null, null, null).use { cursor ->
                if (cursor?.moveToFirst() == true) {
                    val fidx = cursor.getColumnIndex("flags")
                    // Same write-flag test as in open, written as a single expression; a missing
                    // flags column gives false.
                    readOnly = fidx != -1 && cursor.getInt(fidx) and DocumentsContract.Document.FLAG_SUPPORTS_WRITE != DocumentsContract.Document.FLAG_SUPPORTS_WRITE
                    val cidx = cursor.getColumnIndex(DocumentsContract.Document.COLUMN_LAST_MODIFIED)
                    if (cidx != -1 && !cursor.isNull(cidx)) {
                        lastWriteTime = cursor.getLong(cidx)
                    }
                }
            }
        }
        // Any database still open in this object is closed before a fresh DataAccess opens the
        // temp file.
        db?.close()
        db = DataAccess()
        db!!.open(dbPath!!.absolutePath)
        root = db!!.loadMetaData(this)
        if (dataVersion > 702) {
            throw NewVersionRequiredException()
        }
    }

    /**
     * Safe to call when nothing is open, as every step checks for null first; afterwards isOpened
     * is false.
     */
    fun close() {
        db?.close()
        db = null
        dbPath?.delete()
        dbPath = null
        workingPath?.delete()
        workingPath = null
        fileUri = null
    }

    /**
     * Call after open or createNewFile has filled workingPath; the database must be extracted
     * before loadMetaData can read the root and view settings.
     */
    @Throws(IOException::class, ZipException::class, NewVersionRequiredException::class)
    fun loadFile(context: Context?, pwd: String?) {
        extractDatabase(context!!, pwd)

        root = db!!.loadMetaData(this)
        if (dataVersion > 702) {
            throw NewVersionRequiredException()
        }
    }

    /**
     * Rebuilds the item tree under root together with the ID map and reminder list, then tags and
     * links, which are matched to items through the map filled by loadLevels.
     */
    fun load() {
        itemIDMap.clear()
        allEvents.clear()
        itemCount = 0
        db!!.loadLevels(this, root!!, itemIDMap, allEvents)
        // In demo mode a document with more than 10 items opens read-only; demoOnItemAdd and
        // demoOnItemDelete keep this flag up to date later.
        if (MainApplication.isDemo())
            readOnly = itemCount > 10
        db!!.loadTags(itemIDMap)
        db!!.loadLinks(itemIDMap)
        if (lastSelection != -1L && itemIDMap.indexOfKey(lastSelection) >= 0)
            currentSelection = itemIDMap[lastSelection]
    }

    /**
     * Stores settings and tree levels in the database, closes it, zips it with the stored password
     * into a unique file in filesDir, and copies that zip over the document. The finally block
     * always reopens the database, even when writing fails.
     */
    @Throws(IOException::class, FileExternalChangedException::class, ZipException::class)
    fun save(context: Context) {
        // Read-only documents are never written, and their modified flag is left as it is.
        if (readOnly) return
        lastSelection = -1
        if (currentSelection != null)
            lastSelection = currentSelection!!.itemID
        db!!.saveMetaData(this)
        db!!.saveLevels(root!!)
        // Read before db is closed, because modified is read through the database.
        val isModified = modified
        db!!.close()

        val s = AndroidFileUtility.getUniqueFileName(context.filesDir, ".zip")
        // password_2 gives back the plain password, or null, so the zip is written with the same
        // password the document was saved with.
        ZipFileOps.createFile(s, "TreNotes.tdb", password_2, dbPath)
        try {
            if (fileUri!!.scheme == "file") {
                val targFile  = fileUri!!.path
                // For file-scheme Uris the zip is copied only when something changed; saveAs sets
                // modified first, so it always writes. A content Uri is written on every save.
                if (targFile != null && isModified) {
                    val f = File(targFile)
                    if (!f.exists()) {
                        f.createNewFile()
                    }
                    val fInStream = FileInputStream(s)
                    val fOutStream = FileOutputStream(targFile)
                    AndroidFileUtility.copyFile(fInStream, fOutStream)
                    lastWriteTime = File(targFile).lastModified()
                }
            } else {
                val resolver = context.contentResolver
                // Mode "wt" truncates the target, so a shorter zip leaves no old bytes at the end.
                resolver.openFileDescriptor(fileUri!!, "wt").use { targFd ->
                    val fOutStream = targFd!!.fileDescriptor.let { fd -> FileOutputStream(fd) }
                    fOutStream.use {
                        FileInputStream(s).use { fInStream ->
                            AndroidFileUtility.copyFile(fInStream, fOutStream)
                        }
                    }
                }
            }
            s.delete()
        } finally {
            // db was closed before zipping, so it must be reopened to keep the document editable;
            // modified is cleared even when the copy threw.
            db!!.open(dbPath!!.absolutePath)
            db!!.setModified(false)
        }
    }

    @Throws(IOException::class, FileExternalChangedException::class, ZipException::class)
    fun saveAs(context: Context, newPath: String) {
        saveAs(context, File(newPath).toUri())
    }

    /**
     * Points the document at the new Uri and marks it modified, so save always writes the full zip
     * there.
     */
    @Throws(IOException::class, FileExternalChangedException::class, ZipException::class)
    fun saveAs(context: Context, newUri: Uri) {
        fileUri = newUri
        modified = true
        save(context)
    }

    fun addCategory(name: String, colour: Int): ItemCategory {
        modified = true
        return db!!.addCategory(name, colour)
    }

    /**
     * Puts the item in the ID cache and, when it has a reminder and none is listed for it, adds it
     * to allEvents so setNextAlarm sees it.
     */
    fun addItem(newItem: StdItem3) {
        db!!.addItem(newItem)
        itemIDMap.put(newItem.itemID, newItem)
        if (newItem.isReminderSet) {
            val i = allEvents.firstOrNull { it.item == newItem }
            if (i == null) {
                allEvents.add(ReminderItem(newItem))
            }
        }
        modified = true
    }

    /**
     * Keeps allEvents in step with the item: a reminder entry is added if missing, and all entries
     * with this ID are removed once the reminder is cleared.
     */
    fun updateItem(item: StdItem3) {
        db!!.updateItem(item)
        if (item.isReminderSet) {
            val i = allEvents.firstOrNull { it.item == item }
            if (i == null) {
                allEvents.add(ReminderItem(item))
            }
        } else
            allEvents.removeAll { it.item.itemID == item.itemID }
        modified = true
    }

    /**
     * Walks the subtree depth-first, deleting each descendant's row, cache entry and reminders;
     * parent itself is left to deleteItem.
     */
    private fun deleteBranch(parent: StdItem3) {
        for (item in parent.children) {
            db!!.deleteItem(item.itemID)
            itemIDMap.remove(item.itemID)
            allEvents.removeAll { it.item.itemID == item.itemID }
            if (item.children.size > 0) deleteBranch(item)
        }
    }

    /**
     * Removes the item's row, cache entry and reminders, then the same for all of its descendants
     * through deleteBranch.
     */
    fun deleteItem(item: StdItem3) {
        db!!.deleteItem(item.itemID)
        item.delete()
        itemIDMap.remove(item.itemID)
        allEvents.removeAll { it.item.itemID == item.itemID }
        deleteBranch(item)
        modified = true
    }

    fun addLink(itemID: Long, link: LinkItem2, position: Int) {
        db!!.addLink(itemID, link, position)
        modified = true
    }

    fun updateLink(itemID: Long, link: LinkItem2, position: Int) {
        db!!.updateLink(itemID, link, position)
        modified = true
    }

    fun updateLink(itemID: Long, link: LinkItem2) {
        db!!.updateLink(itemID, link)
        modified = true
    }

    fun deleteLink(linkID: Long) {
        db!!.deleteLink(linkID)
        modified = true
    }

    fun deleteItemLinks(itemID: Long) {
        db!!.deleteItemLinks(itemID)
        modified = true
    }

    fun getCategory(categoryID: Long): ItemCategory? {
        return db!!.getCategory(categoryID)
    }

    fun getCategories(): java.util.ArrayList<String> {
        return db!!.categories
    }

    fun deleteCategory(categoryID: Long) {
        db!!.deleteCategory(categoryID)
        modified = true
    }

    fun addTag(tag: ItemTag) {
        db!!.addTag(tag)
        modified = true
    }

    fun deleteItemTags(itemID: Long) {
        db!!.deleteItemTags(itemID)
        modified = true
    }

    fun addSearchText(text: String?, itemType: Int): AddResult {
        val result = db!!.addSearchText(text, itemType)
        // Only raises the flag and never clears it, so adding text that is already present keeps
        // an earlier unsaved change marked.
        if (!modified)
            modified = result.isAdded
        return result
    }

    fun clearSearchTexts(itemType: Int) {
        db!!.clearSearchTexts(itemType)
        modified = true
    }

    fun getSearchTexts(itemType: Int): ArrayList<String> {
        return db!!.getSearchTexts(itemType)
    }

    fun getAllTags(): java.util.ArrayList<ItemTag> {
        return db!!.allTags
    }

    fun getAllStringTags(): java.util.ArrayList<String> {
        return db!!.allStringTags
    }

    fun isItemHasAllTags(itemID: Long, tags: java.util.ArrayList<ItemTag>): Boolean {
        return db!!.isItemHasAllTags(itemID, tags)
    }

    fun getUnusedCategories(): java.util.ArrayList<ItemCategory> {
        return db!!.getUnusedCategories()
    }

    fun getUnusedTags(): java.util.ArrayList<ItemTag> {
        return db!!.getUnusedTags()
    }

    fun deleteTag(tagID: Long) {
        db!!.deleteTag(tagID)
        modified = true
    }

    /**
     * Looks in the cache first, then asks the database, and caches a found item so the next lookup
     * does not query again.
     */
    fun findItemByID(itemID: Long): StdItem3? {
        var item = itemIDMap[itemID]
        if (item == null) {
            item = db!!.getItem(itemID)
            if (item != null)
                itemIDMap.put(itemID, item)
        }
        return item
    }

    fun saveMetaData() {
        db!!.saveMetaData(this)
        modified = true
    }

    fun saveLevels() {
        db!!.saveLevels(root!!)
        modified = true
    }

    fun expandAll() {
        expandBranch(root!!)
    }

    /**
     * Only items with children that are collapsed are changed and written back, and each write
     * marks the document modified; the walk still goes into every child.
     */
    protected fun expandBranch(parent: StdItem3) {
        for (item in parent.children) {
            if (item.hasChildren && !item.expanded) {
                item.expanded = true
                updateItem(item)
            }
            expandBranch(item)
        }
    }

    fun collapseAll() {
        collapseBranch(root!!)
    }

    protected fun collapseBranch(parent: StdItem3) {
        for (item in parent.children) {
            if (item.hasChildren && item.expanded) {
                item.expanded = false
                updateItem(item)
            }
            collapseBranch(item)
        }
    }

    /**
     * The index moves on only when the child at i is kept, because removeAt shifts the next child
     * into slot i.
     */
    fun deleteDoneItems(parent: StdItem3) {
        var item: StdItem3
        var i = 0
        while (i < parent.children.size) {
            item = parent.children[i]
            if (item.progress == 100) {
                parent.removeAt(i)
                deleteItem(item)
            } else
                ++i
            if (item.hasChildren)
                deleteDoneItems(item)
        }
    }

    /**
     * After sorting with ReminderComparator, only the first entry gets an alarm. Any earlier alarm
     * is replaced, or cancelled when no reminder is left.
     */
    fun setNextAlarm(context: Context, icons: ItemIcons) {
        allEvents.sortWith(ReminderComparator())
        if (allEvents.isNotEmpty()) {
            addAlarm(context, icons, allEvents[0])
        } else ContextCompat.getSystemService(context, AlarmManager::class.java)?.let { cancelAlarm(it, context) }
    }

    /**
     * Clears a notification already shown for this reminder, then cancels the pending alarm, since
     * all alarms share request code 0 and the same target, so only one can be pending.
     */
    private fun addAlarm(context: Context, icons: ItemIcons, item: ReminderItem) {
        if (item.notifyID > 0) {
            val notifies = ContextCompat.getSystemService(context, NotificationManager::class.java)
            notifies?.cancel(item.notifyID)
            item.notifyID = 0
        }
        // With no AlarmManager, nothing is scheduled; the notification cleared above stays
        // cleared.
        val mgr = ContextCompat.getSystemService(context, AlarmManager::class.java) ?: return
        cancelAlarm(mgr, context)
        // FLAG_IMMUTABLE only exists from API 23 (M). FLAG_UPDATE_CURRENT puts this item's extras
        // into a still-pending intent.
        val flags = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT
            else PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        val reminderTime = item.item.reminderTime.timeInMillis
        val aIntent = Intent(context, ReminderAction::class.java)
        aIntent.putExtra("ItemID", item.item.itemID)
        aIntent.putExtra("Title", item.item.name)
        aIntent.putExtra("Icon", icons.getImageByID(item.item.iconID))
        // CheckDate is the task date when one is set, otherwise the reminder time itself.
        if (item.item.taskDate == null)
            aIntent.putExtra("CheckDate", item.item.reminderTime.timeInMillis)
        else
            aIntent.putExtra("CheckDate", item.item.taskDate!!.timeInMillis)
        // Request code 0 with a ReminderAction intent is the same key cancelAlarm looks up, so
        // each new alarm replaces the previous one.
        val pending = PendingIntent.getBroadcast(context, 0, aIntent, flags)
        mgr.set(AlarmManager.RTC_WAKEUP, reminderTime, pending)
    }

    /**
     * Counts one more item and shows a snackbar only when the read-only state flips; for example,
     * going from 10 to 11 items makes the document read-only. Returns the new read-only state.
     */
    fun demoOnItemAdd(parent: View): Boolean {
        val oldVal = readOnly
        itemCount++
        readOnly = itemCount > 10

        if (oldVal != readOnly)
            Snackbar.make(parent, if (readOnly) R.string.demonosave else R.string.democansave, Snackbar.LENGTH_LONG)
                .show()
        return readOnly
    }

    /**
     * The reverse of demoOnItemAdd: going from 11 to 10 items makes the document writable again.
     */
    fun demoOnItemDelete(parent: View): Boolean {
        val oldVal = readOnly
        itemCount--
        readOnly = itemCount > 10

        if (oldVal != readOnly) {
            Snackbar.make(parent, if (readOnly) R.string.demonosave else R.string.democansave,
                Snackbar.LENGTH_LONG)
                .show()
        }
        return readOnly
    }

    /**
     * True only below 10 items, while readOnly starts only above 10.
     */
    fun demoWithinLimit(): Boolean {
        return itemCount < 10
    }

    /**
     * Returns a 32-byte SHA-256 digest of the password as UTF-16 text.
     */
    @Throws(UnsupportedEncodingException::class, NoSuchAlgorithmException::class)
    fun generatePasswordHash(pwd: String): ByteArray {
        val digest = MessageDigest.getInstance("SHA-256")
        // Java's "Unicode" charset writes a two-byte byte-order mark first, and the update below
        // skips it; "ab" encodes to FE FF 00 61 00 62, and only 00 61 00 62 is hashed.
        val bytes = pwd.toByteArray(charset("Unicode"))
        digest.update(bytes, 2, bytes.size - 2)
        return digest.digest()
    }

    // Device-specific prefix mixed into the hex-encoded stored password
    private val specialKey: String
        get() {
            // Uses Build.SERIAL, falls back to Build.ID when it is empty, and uses a fixed string
            // when the field cannot be found. password_2 strips exactly this many characters, so
            // the value must match the one used in setPassword.
            return try {
                val sysSerial = Build.SERIAL
                if (sysSerial.isEmpty()) Build.ID else sysSerial
            } catch (err: NoSuchFieldError) {
                "whOGT6vtHs"
            }
        }

    /**
     * Reverses setPassword: the hex string becomes bytes, then text, and the specialKey prefix is
     * cut off. With a key "AB" and password "x", "414278" gives the bytes 41 42 78, the text
     * "ABx", and the result "x".
     */
    val password_2: String?
        @Throws(UnsupportedEncodingException::class)
        get() {
            if (password2 == null) return null
            val bi = BigInteger(password2!!, 16)
            val bytes = bi.toByteArray()
            val pwd = String(bytes)
            val index = specialKey.length
            return pwd.substring(index)
        }

    @Throws(UnsupportedEncodingException::class)
    fun setPassword(pwd: CharArray?) {
        if (pwd == null) {
            password2 = null
        } else {
            val sb = StringBuilder(specialKey)
            sb.append(pwd)
            val bytes = sb.toString().toByteArray()
            val bi = BigInteger(bytes)
            password2 = bi.toString(16)
        }
    }

    /**
     * Builds the same hex string as setPassword and compares it, so the result depends on
     * specialKey being the same as when the password was set.
     */
    @Throws(UnsupportedEncodingException::class)
    fun isSamePassword(pwd: CharArray?): Boolean {
        if (pwd == null) {
            return password2 == null
        } else {
            val sb = StringBuilder(specialKey)
            sb.append(pwd)
            val bytes = sb.toString().toByteArray()
            val bi = BigInteger(bytes)
            return password2 == bi.toString(16)
        }
    }

    fun isNullPassword(): Boolean {
        return password2 == null
    }

    companion object {
        /**
         * FLAG_NO_CREATE makes getBroadcast return null when no matching alarm is pending, so
         * nothing new is created just to cancel it.
         */
        fun cancelAlarm(mgr: AlarmManager, context: Context) {
            val flags = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_NO_CREATE
            else
                PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE

            val targ = PendingIntent.getBroadcast(
                context,
                0,
                Intent(
                    context,
                    ReminderAction::class.java
                ),
                flags
            )
            // Cancels the one alarm that addAlarm schedules, because both use request code 0 and a
            // ReminderAction intent with no extras in the match.
            if (targ != null) mgr.cancel(targ)
        }
    }
}

/*
 * Reads and writes a tree of note items in a little-endian binary format, and provides lookups and
 * bulk expand or collapse over the loaded tree. Loading has two phases on one instance: loadHeader
 * opens the stream, checks the version and reads the password hash, display flags and note type,
 * then leaves the reader open so that loadData can read the view settings, the root and every item
 * record. After the items are read, restoreLinks resolves links between items. save writes the
 * same layout to a temporary file, renumbering items sequentially, and then copies it onto
 * File(filename).
 */
package com.briderio.trenotes.tnxops

import android.content.Context
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.DocumentsContract
import android.provider.OpenableColumns
import androidx.annotation.NonNull
import com.briderio.trenotes.exceptions.FileExternalChangedException
import com.briderio.trenotes.exceptions.Version5NotSupportedException
import com.briderio.trenotes.exceptions.VersionNotSupportedException
import com.briderio.utility.AndroidFileUtility
import com.briderio.utility.BinaryReaderLE
import com.briderio.utility.BinaryWriterLE
import java.io.EOFException
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.TreeSet

class DataFile {
    /**
     * Version read from the header; it decides which optional fields loadHeader, loadData and the
     * item restore calls expect.
     */
    private var fileVersion: Int = DATAVERSION
    /**
     * Created by loadHeader and left open, so loadData continues at the byte right after the
     * header; close releases it.
     */
    private var reader: BinaryReaderLE? = null

    var password: ByteArray? = null
    var noteType: Int = 0
    var otherSortAscending: Boolean = true
    var showDueDate: Boolean = false
    var hideCompleted: Boolean = false
    var showNote: Boolean = false
    var showStatistics: Boolean = false
    var showPriority: Boolean = false
    var viewType: Int = VIEWDEFAULT
    var otherSort: Int = 0
    var hideNoStatus: Boolean = false
    var hideCheckBox: Boolean = false
    var hideProgressBar: Boolean = false
    var root: BasicItem? = null
    /**
     * Read and written only for file versions 600 and above; older files keep the default of 2.
     */
    private var win2State: Short = 2
    var itemCount: Int = 0
    var categories: TreeSet<String>? = null
    /**
     * Maps the file IDs read from the stream to the loaded items, so restoreLinks can resolve
     * "!id" links; save replaces it with an empty map.
     */
    private var linkRefs: HashMap<Int, StdItem?> = HashMap<Int, StdItem?>()
    /**
     * Holds only the items that had at least one link starting with "!"; restoreLinks scans just
     * these.
     */
    private val linksToFix: ArrayList<StdItem> = ArrayList<StdItem>()
    /**
     * During save, maps an item's key to its sequential file ID. This lets an item that a link
     * reaches before the item itself is written keep the same ID later.
     */
    private val savelinkRefs: HashMap<Int, Int> = HashMap<Int, Int>()
    /**
     * Next file ID to hand out during save; save resets it to 1.
     */
    private var nextID: Int = -1
    var filename: String? = null
    var readOnly: Boolean = false
    var modified: Boolean = false
    /**
     * Modification time taken at load or at the last save; save compares the file's current time
     * against it, and 0 skips that check.
     */
    var lastWriteTime: Long = 0

    @Throws(IOException::class, VersionNotSupportedException::class)
    fun loadHeader(context: Context, fileUri: Uri) {
        // File URIs take their metadata straight from File; any other scheme is queried through
        // the content resolver.
        if (fileUri.scheme != null && fileUri.scheme == "file") {
            val file = File(fileUri.path!!)
            filename = file.name
            readOnly = !file.canWrite()
            lastWriteTime = file.lastModified()
            loadHeader(FileInputStream(file))
        } else {
            // If the query returns null or no row, filename, readOnly and lastWriteTime keep their
            // previous values.
            context.contentResolver.query(fileUri, null, null, null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    filename =
                        cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                    val flagsIndex = cursor.getColumnIndex(DocumentsContract.Document.COLUMN_FLAGS)
                    if (flagsIndex >= 0)
                        // The file is read-only when the provider flags lack FLAG_SUPPORTS_WRITE;
                        // without a flags column, readOnly is left unchanged.
                        readOnly =
                            (cursor.getInt(flagsIndex) and
                                    DocumentsContract.Document.FLAG_SUPPORTS_WRITE) != DocumentsContract.Document.FLAG_SUPPORTS_WRITE
                    val colIndex: Int =
                        cursor.getColumnIndex(DocumentsContract.Document.COLUMN_LAST_MODIFIED)
                    if (colIndex >= 0 && !cursor.isNull(colIndex)) {
                        lastWriteTime = cursor.getLong(colIndex)
                    }
                }
            }
            // AutoCloseInputStream is a FileInputStream, so it fits the private overload below.
            val pFD = context.contentResolver.openFileDescriptor(fileUri, "r")
            loadHeader(ParcelFileDescriptor.AutoCloseInputStream(pFD!!))
        }
    }

    @Throws(IOException::class, VersionNotSupportedException::class)
    private fun loadHeader(stream: FileInputStream) {
        // Categories start empty for each load; loadBranch fills them from each item's first
        // category.
        categories = TreeSet()
        reader = BinaryReaderLE(stream)

        fileVersion = reader!!.readInt()
        // Files below version 500 and above DATAVERSION are rejected with different exceptions
        // before anything else is read.
        if (fileVersion < 500) throw Version5NotSupportedException()
        if (fileVersion > DATAVERSION) throw VersionNotSupportedException()

        // Versions 500 and 501 store the password as text. It is hashed the same way as
        // generatePasswordHash, so it matches hashes made from typed passwords. A null string or a
        // missing MD5 leaves password unchanged.
        if (fileVersion <= 501) { // old format stores the password as text
            val pwd: String? = reader!!.readString()
            if (pwd != null) {
                try {
                    val md5 = MessageDigest.getInstance("MD5")
                    val hEnc = Charset.forName("UTF-16BE")
                    val pwdArray = pwd.toByteArray(hEnc)
                    md5.update(pwdArray)
                    password = md5.digest()
                } catch (e: NoSuchAlgorithmException) {
                }
            }
        } else {
            password = reader!!.readShortByteArray()
        }

        // One int packs several booleans as bits; for example, flag 0x84 sets otherSortAscending
        // and showDueDate and clears the other four.
        val flag: Int = reader!!.readInt()

        otherSortAscending = (flag and FLAGOTHERSORTASC) == FLAGOTHERSORTASC
        showDueDate = (flag and FLAGSHOWDUE) == FLAGSHOWDUE
        hideCompleted = (flag and FLAGHIDECHECK) == FLAGHIDECHECK
        showNote = (flag and FLAGSHOWEDIT) == FLAGSHOWEDIT
        showStatistics = (flag and FLAGSHOWSTAT) == FLAGSHOWSTAT
        // The priority bit counts only above version 555; older files leave showPriority as it
        // was.
        if (fileVersion > 555) {
            showPriority = (flag and FLAGSHOWPRIORITY) == FLAGSHOWPRIORITY
        }
        // Old files take the note type from the rich-text bit (version 501 with flag 0x100 gives
        // RICHINK); newer files store it as a short after the flags.
        if (fileVersion <= 501) {
            noteType =
                if ((flag and FLAGRICHTEXT) == FLAGRICHTEXT) RICHINK else PLAINTEXT
        } else {
            noteType = reader!!.readShort().toInt()
        }
    }

    @Throws(IOException::class)
    fun loadData() {
        // Must follow loadHeader on the same instance, because it reads from the reader that
        // loadHeader left at the end of the header.
        if (fileVersion >= 600) {
            win2State = reader!!.readShort()
        }
        viewType = reader!!.readShort().toInt()
        // A value outside 0..MAXVIEWTYPE, such as 7, falls back to VIEWDEFAULT.
        if (viewType < 0 || viewType > MAXVIEWTYPE) viewType = VIEWDEFAULT
        otherSort = reader!!.readShort().toInt()
        val flag: Int = reader!!.readInt()
        hideNoStatus = (flag and FLAGHIDENOSTAT) == FLAGHIDENOSTAT
        hideCheckBox = (flag and FLAGHIDECHKBOX) == FLAGHIDECHKBOX
        hideProgressBar = (flag and FLAGHIDEPRG) == FLAGHIDEPRG

        // This int is read and discarded; save writes 0 in this slot.
        reader!!.readInt()

        // The root record comes first and its icon is cleared. Items begin at level 1 directly
        // under it, and links are resolved only after the whole tree is read.
        root = BasicItem(reader!!, fileVersion)
        if (root!!.iconID != 0) root!!.iconID = 0
        loadBranch(root!!, 1)
        restoreLinks()
    }

    protected fun loadBranch(
        parent: BasicItem?,
        level: Int,
    ) {
        var parent: BasicItem? = parent
        var level: Int = level
        var item: StdItem? = null
        var lvlInc: Int = 0
        var key: Int = 0

        try {
            while (true) {
                // an item one level deeper becomes a child of the previously read item
                val lastItem: BasicItem? = item ?: parent
                item = StdItem()
                // Each record holds a level int, a file ID int, the item body, a link count and
                // that many links.
                lvlInc = reader!!.readInt()
                key = reader!!.readInt()


                item.restore(reader!!, fileVersion)
                item.fileID = key
                if (item.categories!!.isNotEmpty()) {
                    val category: String? = item.categories!![0].name
                    if (!categories!!.contains(category)) categories!!.add(category!!)
                }
                // Trace: item A at level 1 goes to root. Next, a level-2 record becomes A's child,
                // with parent set to A and level to 2. A following level-1 record climbs from A to
                // root and is added there. A record two or more levels deeper ends the loop.
                if (level == lvlInc) {
                    parent!!.add(item)
                } else if (level + 1 == lvlInc) {
                    lastItem!!.add(item)
                    parent = lastItem
                    level = level + 1
                } else if (level > lvlInc) {
                    while (level > lvlInc) {
                        level = level - 1
                        parent = parent!!.parent
                    }
                    parent!!.add(item)
                } else  break
                // Counts only the items placed in the tree; it is not reset between loads.
                itemCount++
                linkRefs[key] = item

                val linkCnt: Int = reader!!.readInt()
                if (linkCnt > 0) {
                    var hasFileLink: Boolean = false
                    for (i in 0 until linkCnt) {
                        val linkItem: LinkItem = LinkItem()
                        linkItem.restore(reader!!, fileVersion)
                        item.links!!.add(linkItem)
                        // A link text starting with "!" names another item by file ID; that target
                        // may come later in the stream, so it is resolved afterwards.
                        if (linkItem.link?.startsWith("!") == true)
                            hasFileLink = true
                    }

                    if (hasFileLink) linksToFix.add(item)
                }
            }//while
        } catch (e: EOFException) {
            // done
        }
    }

    /**
     * For each item in linksToFix, a type-5 link reading, say, "!12" gets itemLink set to
     * linkRefs[12]. Links whose target was not loaded are collected first and removed after the
     * scan, so the list is not changed while it is being iterated. A non-numeric suffix makes
     * toInt throw NumberFormatException.
     */
    protected fun restoreLinks() {
        val linksToDelete: ArrayList<LinkItem> = ArrayList<LinkItem>()
        for (parent: StdItem in linksToFix) {
            linksToDelete.clear()
            for (item: LinkItem in parent.links!!) {
                if (item.linkType == 5 &&
                    item.link!!.substring(0, 1).compareTo("!", true) == 0
                ) {
                    val branch: StdItem? = linkRefs[item.link!!.substring(1).toInt()]
                    if (branch != null) {
                        item.itemLink = branch
                    } else {
                        linksToDelete.add(item)
                    }
                }
            }
            for (item: LinkItem? in linksToDelete) {
                parent.links!!.remove(item)
            }
        }
    }

    @Throws(FileExternalChangedException::class, IOException::class)
    fun save(tempDir: File, version: Int) {
        // Versions 501 and below are not written; the method returns without touching any file.
        if (version <= 501) {
            return
        } else
        {
            // If the file on disk was modified after lastWriteTime, FileExternalChangedException
            // is thrown before anything is written.
            if (lastWriteTime > 0) {
                val fin: File = File(filename)
                if (fin.exists() && fin.lastModified() > lastWriteTime)
                    throw FileExternalChangedException()
            }
        }

        // savelinkRefs is cleared so that file IDs restart from 1 on every save.
        linkRefs = HashMap<Int, StdItem?>()
        savelinkRefs.clear()
        // The whole document is written to a temporary file in tempDir first and then copied over
        // the target.
        val tempFile: File = File.createTempFile("AnTreNotes", "data", tempDir)
        nextID = 1
        val strm: FileOutputStream = FileOutputStream(tempFile)
        val writer: BinaryWriterLE = BinaryWriterLE(strm)
        writer.writeInt(version)
        val password = this.password
        // A null password is written as a single short 0.
        if (password != null) {
            writer.writeShortByteArray(password)
        } else {
            writer.writeShort(0)
        }
        // Bits are packed as loadHeader reads them. FLAGRICHTEXT is never set, because the note
        // type is written as its own short.
        var flag: Int = if (otherSortAscending) FLAGOTHERSORTASC else 0
        if (showDueDate) flag = flag or FLAGSHOWDUE
        if (hideCompleted) flag = flag or FLAGHIDECHECK
        if (showNote) flag = flag or FLAGSHOWEDIT
        if (showStatistics) flag = flag or FLAGSHOWSTAT
        if (showPriority) flag = flag or FLAGSHOWPRIORITY
        writer.writeInt(flag)

        writer.writeShort(noteType.toShort())
        if (version >= 600) {
            writer.writeShort(win2State)
        }
        writer.writeShort(viewType.toShort())
        writer.writeShort(otherSort.toShort())
        flag = if (hideNoStatus) FLAGHIDENOSTAT else 0
        if (hideCheckBox) flag = flag or FLAGHIDECHKBOX
        if (hideProgressBar) flag = flag or FLAGHIDEPRG
        writer.writeInt(flag)
        // Fills the int slot that loadData skips.
        writer.writeInt(0)

        root!!.store(writer, version)
        SaveBranch(writer, root, 1, version)
        writer.flush()
        writer.close()
        val fout: File = File(filename)
        var strms: FileInputStream = FileInputStream(tempFile)
        var strml: FileOutputStream = FileOutputStream(fout)
        AndroidFileUtility.copyFile(strms, strml)
        // Taking the new modification time keeps the next save's external-change check from firing
        // on this save's own write.
        lastWriteTime = fout.lastModified()
        tempFile.delete()
    }

    /**
     * Writes depth-first in pre-order: for each child, its level, its ID, the item body, the
     * filtered links and then its children at lvl + 1, which is the order loadBranch reads.
     * Example: item A (key 40) links to B (key 77) before B is written, so B receives ID 3 through
     * the link, and 3 is then written as B's own ID.
     */
    protected fun SaveBranch(@NonNull writer: BinaryWriterLE, parent: BasicItem?, lvl: Int,
                             dataFileVer: Int) {
        var i: Int
        for (child in parent!!.children!!) {
            // Every child is expected to be a StdItem; any other type makes this cast throw.
            val item = child as StdItem
            if (savelinkRefs.containsKey(item.key)) {
                i = savelinkRefs[item.key]!!
            } else {
                i = nextID
                nextID++
                savelinkRefs[item.key] = i
            }
            writer.writeInt(lvl)
            writer.writeInt(i)
            item.store(writer, dataFileVer)

            // links to other items are stored as "!" followed by the target's file id
            val links: ArrayList<LinkItem> = ArrayList<LinkItem>()
            for (link: LinkItem in item.links!!) {
                try {
                    // Each link is cloned so that rewriting it to "!id" leaves the in-memory link
                    // untouched.
                    val copy = link.clone() as LinkItem
                    if (copy.itemLink != null) {
                        // Links to deleted items are dropped; links without an itemLink are
                        // written as they are.
                        if (!(copy.itemLink!!.deleted)) {
                            val linkKey: Int = copy.itemLink!!.key
                            if (savelinkRefs.containsKey(linkKey)) {
                                i = savelinkRefs[linkKey]!!
                            } else {
                                i = nextID
                                nextID++
                                savelinkRefs[linkKey] = i
                            }

                            copy.link = String.format("!%d", i)
                            links.add(copy)
                        }
                    } else
                        links.add(copy)
                } catch (e: CloneNotSupportedException) {
                }
            }
            // The count is taken after filtering, so it matches the number of link records that
            // follow.
            writer.writeInt(links.size)
            for (link: LinkItem in links) {
                link.store(writer, dataFileVer)
            }

            if (item.children!!.size > 0)
                SaveBranch(writer, item, lvl + 1, dataFileVer)
        } //repeat for siblings
    }

    @Throws(IOException::class)
    fun close() {
        // Releases the reader opened by loadHeader; it does nothing if no header was loaded.
        if (reader != null)
            reader!!.close()
    }

    /**
     * Searches depth-first by in-memory key and returns the first match, or null. The root itself
     * is never compared.
     */
    fun findItem(@NonNull key: Int): StdItem? {
        return findBranch(root!!, key)
    }

    private fun findBranch(@NonNull parent: BasicItem, @NonNull key: Int): StdItem? {
        var item: StdItem?
        val branch: ArrayList<BasicItem> = parent.children!!
        for (child: BasicItem in branch) {
            if (key == child.key) return child as StdItem

            if (child.hasChildren()) {
                item = findBranch(child, key)
                if (item != null) return item
            }
        }

        return null
    }

    /**
     * Same search as findItem, but it matches the fileID assigned while loading instead of the
     * key.
     */
    fun findItemByFileID(@NonNull fileID: Int): StdItem? {
        return findBranchByFileID(root!!, fileID)
    }

    private fun findBranchByFileID(@NonNull parent: BasicItem, @NonNull fileID: Int): StdItem? {
        var item: StdItem?
        val branch: ArrayList<BasicItem> = parent.children!!
        for (child: BasicItem in branch) {
            if (fileID == child.fileID) return child as StdItem

            if (child.hasChildren()) {
                item = findBranchByFileID(child, fileID)
                if (item != null) return item
            }
        }

        return null
    }

    /**
     * Only the item's first category is considered. Unlike loadBranch, empty names are skipped;
     * the TreeSet keeps the names sorted and unique.
     */
    fun addCategory(@NonNull item: StdItem) {
        if (item.categories!!.size > 0) {
            val category: String? = item.categories!![0].name
            if (category!!.isNotEmpty() && !categories!!.contains(category)) categories!!.add(category)
        }
    }

    fun expandAll() {
        expandBranch(root)
    }

    /**
     * Recurses into every item, but only items that have children are marked expanded.
     */
    protected fun expandBranch(parent: BasicItem?) {
        val branch: ArrayList<BasicItem> = parent!!.children!!
        for (item: BasicItem in branch) {
            if (item.hasChildren() && !item.expanded) item.expanded = true
            expandBranch(item)
        }
    }

    fun collapseAll() {
        collapseBranch(root)
    }

    protected fun collapseBranch(parent: BasicItem?) {
        val branch: ArrayList<BasicItem> = parent!!.children!!
        for (item: BasicItem in branch) {
            if (item.hasChildren() && item.expanded) item.expanded = false
            collapseBranch(item)
        }
    }

    /**
     * Counts every descendant of root, excluding root itself, and returns 0 when nothing is
     * loaded. It walks the tree each time, so the result can differ from itemCount.
     */
    fun countItems(): Int {
        return if (root == null) 0 else countBranch(root!!)
    }

    protected fun countBranch(@NonNull parent: BasicItem): Int {
        var count: Int = 0
        for (child: BasicItem in parent.children!!) {
            count++
            count += countBranch(child)
        }
        return count
    }

    companion object {
        /**
         * Newest version that loadHeader accepts and the version checks compare against; 0x262 is
         * 610 in decimal, above the 501, 555 and 600 thresholds.
         */
        const val DATAVERSION: Int = 0x262

        //viewType
        const val VIEWDEFAULT: Int = 0
        const val VIEWCATEGORY: Int = 1
        const val VIEWDUEDATE: Int = 2
        const val VIEWPRIORITY: Int = 3
        const val VIEWPROGRESS: Int = 4
        /**
         * Upper bound that loadData uses to validate viewType.
         */
        const val MAXVIEWTYPE: Int = 4

        const val PLAINTEXT: Int = 0
        const val RICHINK: Int = 1
        const val RICHTEXTFMT: Int = 2

        //flag constants
        private const val FLAGHIDECHECK: Int = 0x01
        private const val FLAGSHOWEDIT: Int = 0x02
        private const val FLAGSHOWDUE: Int = 0x04
        private const val FLAGSHOWSTAT: Int = 0x08
        /**
         * FLAGHIDENOSTAT, FLAGHIDECHKBOX and FLAGHIDEPRG belong to the second flag int handled by
         * loadData and save; the other flags belong to the header flag int.
         */
        private const val FLAGHIDENOSTAT: Int = 0x10
        private const val FLAGHIDECHKBOX: Int = 0x20
        private const val FLAGHIDEPRG: Int = 0x40
        private const val FLAGOTHERSORTASC: Int = 0x80
        private const val FLAGRICHTEXT: Int = 0x100
        private const val FLAGSHOWPRIORITY: Int = 0x200

        /**
         * Hashes the UTF-16BE bytes of the password with MD5 into 16 bytes, the same way
         * loadHeader hashes text passwords from version 500 and 501 files, so the results can be
         * compared with password.
         */
        @Throws(NoSuchAlgorithmException::class, UnsupportedEncodingException::class)
        fun generatePasswordHash(@NonNull pwd: String): ByteArray {
            val md5: MessageDigest = MessageDigest.getInstance("MD5")
            val hEnc: Charset = Charset.forName("UTF-16BE")
            val pwdArray: ByteArray = pwd.toByteArray(hEnc)
            return md5.digest(pwdArray)
        }
    }
}

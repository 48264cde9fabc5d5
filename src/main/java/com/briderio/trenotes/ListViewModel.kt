/*
 * Holds one open DataFile9 and runs the work on it (opening, password checks, loading, searching,
 * export, import and copying photos), returning each result through its own LiveData. Opening
 * comes first: checkFileForPassword, then checkFilePassword2 or loadMetaData, then
 * loadFileContents, which loads on Dispatchers.IO and then posts the same `file` instance to
 * tndxFile. Most later operations dereference `file.root!!` or `tndxFile.value!!`, so they need a
 * finished load. Background work runs inside viewModelScope with withContext(Dispatchers.IO), and
 * LiveData values are set only after switching back, on the main thread.
 */
package com.briderio.trenotes

import android.app.Application
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.OpenableColumns
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.briderio.trenotes.exceptions.NewVersionRequiredException
import com.briderio.utility.AndroidFileUtility
import com.briderio.utility.UriHelper
import com.briderio.utility.ZipFileOps
import com.briderio.utility.combineWith
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.UnsupportedEncodingException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.lingala.zip4j.exception.ZipException

class ListViewModel(application: Application) : AndroidViewModel(application) {
    val icons = MutableLiveData<ItemIcons>()
    val tndxFile = MutableLiveData<DataFile9>()
    val templates = MutableLiveData<ItemTemplates3>()
    /**
     * The single shared file that every method reads and changes; after loadFileContents, tndxFile
     * holds this same object, not a copy made here.
     */
    val file = DataFile9()
    val itemChanged = MutableLiveData<Boolean>()
    val findChanged = MutableLiveData<Boolean>()
    val groupItemChanged = MutableLiveData<Boolean>()
    val activatedLink = MutableLiveData<Pair<Long, Long>>()
    val activatedGrpLink = MutableLiveData<Pair<Long, Long>>()
    val openFileLink = MutableLiveData<String>()
    val photoLink = MutableLiveData<LinkItem2>()
    val colourSelected = MutableLiveData<Pair<Int, Int>>()
    val shouldUpdateMenu = MutableLiveData<Boolean>()
    val findResult = MutableLiveData<ArrayList<StdItem3>>()
    val exportStatus = MutableLiveData<String>()
    val importStatus = MutableLiveData<Pair<String, Long>>()
    val alarmSetNext = MutableLiveData<Boolean>()
    /**
     * The lambda treats the link as nullable, so the first two values of the Triple are null until
     * activatedGrpLink has been set.
     */
    val grpActivatedLinkWithUpdate =
        activatedGrpLink.combineWith(groupItemChanged) { link, updateFlag -> Triple(link?.first, link?.second, updateFlag) }
    val notifyViewTrigger = MutableLiveData<Long>()

    /**
     * Starting the flags at false means observers never read a null Boolean before the first real
     * update.
     */
    init {
        itemChanged.value = false
        findChanged.value = false
        groupItemChanged.value = false
        shouldUpdateMenu.value = false
        alarmSetNext.value = false
    }

    /** Loaded at once: the list reads the icons as soon as its file is shown. */
    fun loadIcons(context: Context) {
        val configs = Configs(context)
        val ic = ItemIcons(configs.isPrivateUse)
        ic.loadOrders(context.resources.openRawResource(R.raw.iconsgroups))
        // Set synchronously with setValue, so this method must be called on the main thread.
        icons.value = ic
    }

    fun reloadFile(context: Context, savedInstanceState: Bundle): Boolean {
        // A false result means nothing was reopened; a true result means loading has only been
        // started, because loadFileContents finishes asynchronously.
        if (!file.restoreInstance(savedInstanceState))
            return false
        file.openOnRestore(context)
        loadFileContents(context)
        return true
    }

    @Throws(NewVersionRequiredException::class, IOException::class)
    fun checkFileForPassword(context: Context, fileUri: Uri, isReadOnly: Boolean): Boolean {
        val isOpened = file.open(context, fileUri)
        // Read-only can be raised here but never cleared: if open already made the file read-only,
        // a false isReadOnly leaves it read-only.
        if (!file.readOnly)
            file.readOnly = isReadOnly
        return isOpened
    }

    @Throws(ZipException::class, IOException::class)
    fun checkFilePassword2(context: Context, pwd: CharArray): Boolean {
        try {
            file.setPassword(pwd)
            file.loadFile(context, file.password_2)
        } catch (e: ZipException) {
            // Only a bad-password ZipException maps to false; any other ZipException propagates. A
            // NewVersionRequiredException is swallowed, so that case returns true.
            if (ZipFileOps.isBadPassword(e))
                return false
            throw e
        } catch (e: NewVersionRequiredException) {
        }
        return true
    }

    fun getFilePassword(): ByteArray? {
        return file.password
    }

    fun getFileNoteType(): Int {
        return file.noteType
    }

    @Throws(UnsupportedEncodingException::class)
    fun updatePassword(pwd: CharArray) {
        // The old password is cleared before the new one is set, and the file is flagged as
        // modified.
        file.password = null
        file.setPassword(pwd)
        file.modified = true
    }

    @Throws(NewVersionRequiredException::class, IOException::class)
    fun loadMetaData(context: Context) {
        // Loads with a null password, for files that need none.
        file.loadFile(context, null)
    }

    fun loadItemTemplates(context: Context) {
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                val templ = ItemTemplates3()
                // The templates are closed even when load throws; in that case the exception
                // leaves the coroutine and templates is not updated.
                try {
                    templ.open(context)
                    templ.load()
                } finally {
                    templ.close()
                }
                templ
            }
            templates.value = result
        }
    }

    fun loadFileContents(context: Context, pwdUpgrade: Boolean = false) {
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                file.load()
                // With pwdUpgrade the file is saved straight after loading, still on the IO thread
                // and before observers get it.
                if (pwdUpgrade)
                    file.save(context)
                file
            }
            tndxFile.value = result
        }
    }

    fun copyPhotoToLocation(context: Context, photoPath: File, finalUri: Uri) {
        viewModelScope.launch {
            val result = try { withContext(Dispatchers.IO) {
                val item = LinkItem2(1)
                // The display name is taken only when the query returns a row; otherwise the item
                // keeps its default name.
                context.contentResolver.query(finalUri, null, null, null, null, null)?.use { cursor ->
                    if (cursor.moveToFirst()) {
                        item.name = cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME))
                    }
                }
                // Mode "wt" opens the target for writing and truncates it, so a larger earlier
                // file at the Uri leaves no trailing bytes.
                context.contentResolver.openFileDescriptor(finalUri, "wt")?.use {
                    AndroidFileUtility.copyFile(FileInputStream(photoPath), FileOutputStream(it.fileDescriptor))
                }

                // Use the file path for the link where there is one, otherwise the Uri
                val uriPath = UriHelper.getPathFromUri(context, finalUri)
                // A real path is used only below Android Q; on Q and later, or when no path
                // resolves, the link is the Uri string.
                if (uriPath != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    // Have the main tndx file path
                    val treePath = UriHelper.getPathFromUri(context, tndxFile.value!!.fileUri!!)
                    item.link = uriPath  // This may now be a relative path from the tndx file
                    if (treePath != null) {
                        // Check if linked file's path is under the tndx file's directory
                        val parent = File(treePath).parent!!
                        if (item.link!!.startsWith(parent)) {
                            item.link = uriPath.replace(File(treePath).parent + File.separator, "")
                        }
                    }
                } else {
                    item.link = finalUri.toString()
                }
                // finished with copy file delete
                if (!(photoPath.delete()))
                    throw IOException(context.getString(R.string.cantdel))
                item
            } } catch (e: IOException) {
                // Only IOException is caught here, outside withContext, so the toast is shown on
                // the main thread.
                Toast.makeText(context, e.message, Toast.LENGTH_SHORT).show()
                return@launch
            }
            photoLink.value = result
        }
    }

    fun findItems(findStr: String, itemFilters: ItemFilters) {
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                val foundItems = ArrayList<StdItem3>()
                // The search text is written into the caller's filters object, so the change
                // outlasts this search.
                itemFilters.setSearchText(findStr)
                findBranch(foundItems, file.root!!, itemFilters)
                foundItems.sortWith(StdItem3Comparator(SORTNAME, true))
                foundItems
            }
            findResult.value = result
        }
    }

    /**
     * Depth-first walk in child order. Children of an excluded item are still searched, and the
     * starting item itself is never tested.
     */
    private fun findBranch(data: ArrayList<StdItem3>, parent: StdItem3, itemFilters: ItemFilters) {
        for (item in parent.children) {
            if (itemFilters.shouldInclude(item)) {
                data.add(item)
            }
            if (item.hasChildren) {
                findBranch(data, item, itemFilters)
            }
        }
    }

    fun exportItems(context: Context, fileUri: Uri, type: Int, exportDelete: Boolean, currentItem: StdItem3? = null) {
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                var message = context.getString(R.string.exportdone)
                val theExport = DataExport(type)
                // Types 0 and 1 export the whole tree. Type 2 exports only currentItem and needs
                // it to be non-null. Any other type, or type 2 with a null item, does nothing yet
                // still reports exportdone.
                if (type == 0 || type == 1) {
                    // This local tndxFile shadows the LiveData property of the same name.
                    val tndxFile = DataFile9()
                    try {
                        tndxFile.createNewFile(context)
                        theExport.exportItems(tndxFile, file.root!!, tndxFile.root!!)
                        tndxFile.saveAs(context, fileUri)
                        // Done items are deleted only after saveAs returns, so a failed save
                        // leaves this file unchanged.
                        if (exportDelete)
                            file.deleteDoneItems(file.root!!)
                    } catch (e: Exception) {
                        // Any exception becomes the status message, and the default text is used
                        // only when the exception has no message.
                        message = e.message ?: "Error exporting"
                    } finally {
                        tndxFile.close()
                    }
                } else if (type == 2 && currentItem != null) {
                    val tndxFile = DataFile9()
                    try {
                        tndxFile.createNewFile(context)
                        // For the root item, the new file's root takes its name and the children
                        // are exported straight into it instead of under an added subitem.
                        val newCurrentItem = if (currentItem is RootItem) {
                            // Export into the root of the new file
                            tndxFile.root!!.name = currentItem.name
                            tndxFile.root!!
                        } else {
                            // Export just current item as subitem of new note
                            theExport.addItem(currentItem, tndxFile.root!!, tndxFile)
                        }
                        theExport.exportItems(tndxFile, currentItem, newCurrentItem)
                        tndxFile.saveAs(context, fileUri)
                        // The item is removed from its parent, from this file and from its own
                        // children, and this happens only after the new file has been saved.
                        if (exportDelete) {
                            currentItem.parent?.remove(currentItem)
                            file.deleteItem(currentItem)
                            currentItem.delete()
                            currentItem.removeChildren()
                        }
                    } catch (e: Exception) {
                        message = e.message ?: "Error exporting"
                    } finally {
                        tndxFile.close()
                    }
                }
                message
            }
            exportStatus.value = result
        }
    }

    fun exportNotes(context: Context, dirUri: Uri) {
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                try {
                    // Only SecurityException is caught and turned into a status message; any other
                    // exception leaves the coroutine and exportStatus is not set.
                    NoteExport(file.noteType).export(context, dirUri, file.root!!.name, file.root!!)
                } catch (e: SecurityException) {
                    e.message
                }
            }
            // result is only error message if there was one
            exportStatus.value = result ?: ""
        }
    }

    fun importTndxFile(context: Context, impFile: DataFile9, parent: StdItem3) {
        viewModelScope.launch {
            val message = withContext(Dispatchers.IO) {
                try {
                    // Loaded with a null password; a failure in either step returns its message at
                    // once, before anything is added to this file.
                    impFile.loadFile(context, null)
                    impFile.load()
                } catch (e: Exception) {
                    return@withContext e.message ?: context.getString(R.string.importfailed)
                }

                // Add the imported items to this file, then move them under the parent
                importLevel(impFile.root!!)
                // The imported items are registered while they still sit under the import root;
                // only afterwards are they attached to parent.
                val children = impFile.root!!.children
                for (item in children) {
                    parent.add(item)
                }

                // Each moved subtree gets level numbers starting one below the parent, and then
                // the levels of this file are saved.
                parent.updateLevel(parent.level + 1)
                file.saveLevels()
                context.getString(R.string.importdone)
            }
            // The -1L marks an import into the root; otherwise the parent's itemID is reported so
            // the view can find that item.
            importStatus.value = Pair(message, if (parent == file.root!!) -1L else parent.itemID)
        }
    }

    // Adds the items below parent, with their categories, tags and links, to this file
    private fun importLevel(parent: StdItem3) {
        for (item in parent.children) {
            if (item.category != null)
                // Each category is replaced by this file's category with the same name, so items
                // refer to this file's categories instead of the import's.
                item.category = file.addCategory(item.category!!.name, -1)
            for (tag in item.tags) {
                file.addTag(tag)
            }
            file.addItem(item)
            // Add links if there are any
            for ((i, link) in item.links.withIndex()) {
                file.addLink(item.itemID, link, i)
            }
            if (item.hasChildren) {
                importLevel(item)
            }
        }
    }
}

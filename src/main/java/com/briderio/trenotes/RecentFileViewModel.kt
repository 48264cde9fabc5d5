/*
 * Converts an older notes file into the current DataFile9 format and writes it to a chosen URI.
 * convertTnxToLatest does the work on the IO dispatcher: it loads the source, copies the file
 * settings and the root, then convertCopyBranch walks the item tree depth-first, copying items,
 * categories, reminders and links while recording old file IDs against new item IDs. Item links
 * whose targets had not been copied yet are repaired in a second pass. The outcome is reported
 * through convertDone or a Toast.
 */
package com.briderio.trenotes

import android.app.Application
import android.content.Context
import android.net.Uri
import android.util.Log
import android.widget.Toast

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.briderio.trenotes.tnxops.BasicItem
import com.briderio.trenotes.tnxops.DataFile
import com.briderio.trenotes.tnxops.StdItem
import com.briderio.utility.DateTime

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RecentFileViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Receives the destination URI once a conversion has been saved; nothing is posted when
     * conversion fails.
     */
    val convertDone: MutableLiveData<Uri> = MutableLiveData()

    /**
     * Any exception in the load, copy or save steps becomes a message string instead of
     * propagating; a given password is applied before the metadata is saved.
     */
    fun convertTnxToLatest(context: Context, convertSource: DataFile, destFileUri: Uri, password: CharArray? = null){
        // viewModelScope runs on the main thread, so the file work is wrapped in withContext and
        // only the LiveData update or Toast runs after it returns.
        viewModelScope.launch {
            val exceptionMessage = withContext(Dispatchers.IO){
                // Created outside the try so the finally block can close it whether or not
                // conversion succeeds.
                val newFile = DataFile9()
                try {
                    convertSource.loadData()
                    newFile.createNewFile(context)
                    newFile.noteType = convertSource.noteType
                    if(password != null)
                        newFile.setPassword(password)
                    newFile.showDueDate = convertSource.showDueDate
                    newFile.hideCompleted = convertSource.hideCompleted
                    newFile.showNote = convertSource.showNote
                    newFile.showStatistics = convertSource.showStatistics
                    newFile.showPriority = convertSource.showPriority
                    newFile.noteType = convertSource.noteType
                    newFile.hideNoStatus = convertSource.hideNoStatus
                    newFile.hideCheckBox = convertSource.hideCheckBox
                    newFile.hideProgressBar = convertSource.hideProgressBar
                    newFile.otherSort = convertSource.otherSort
                    newFile.otherSortAscending = convertSource.otherSortAscending
                    newFile.saveMetaData()
                    // A null root or root name throws here and ends up as the Toast message
                    // through the catch below.
                    val newRoot = newFile.root!!
                    val oldRoot = convertSource.root!!
                    newRoot.name = oldRoot.name!!
                    newRoot.childrenSort = oldRoot.childrenSort
                    newRoot.sortAscending = oldRoot.sortAscending
                    // oldNewMap keys are old fileIDs and its values are new itemIDs; forwardLinks
                    // holds links that still carry an old fileID, and itemsToFix holds the new
                    // items that own them.
                    val oldNewMap = HashMap<Int, Long>()
                    val itemsToFix: ArrayList<StdItem3> = ArrayList()
                    val forwardLinks = HashSet<LinkItem2>()
                    convertCopyBranch(newFile, oldRoot, newRoot, oldNewMap, itemsToFix, forwardLinks)
                    // Item links that pointed forward still hold old file IDs; map them to the new item IDs
                    for(n in itemsToFix){
                        val linkIterator = n.links.iterator()
                        while(linkIterator.hasNext()){
                            val l = linkIterator.next()
                            // Only type 5 (item) links hold an item ID that needs remapping.
                            // Links resolved during the copy already hold a new item ID; only
                            // the forward links still hold an old file ID.
                            if(l.type == LINKITEM && forwardLinks.remove(l)){
                                // The old fileID was stored widened to Long during the copy, so it
                                // is narrowed back to an Int to look up the map.
                                val oldID = l.linkItemID.toInt()
                                if(oldNewMap.containsKey(oldID)){
                                    l.linkItemID = oldNewMap[oldID]!!
                                    // The name comes from the copied target, because a forward
                                    // link was given an empty name during the copy.
                                    val newItem = newFile.findItemByID(l.linkItemID)!!
                                    l.name = newItem.name
                                    newFile.updateLink(n.itemID, l)
                                }
                                else{
                                    // A target that was never copied under the root has no new ID,
                                    // so the link is dropped from both the item's list and the
                                    // file; removing through the iterator keeps the loop valid.
                                    linkIterator.remove()
                                    newFile.deleteLink(l.linkID)
                                }
                            }
                        }
                    }
                    // Saved after the repair pass, so the remapped and deleted links are included.
                    newFile.saveAs(context, destFileUri)
                    null
                }
                catch (ex: Exception){
                    Log.e("RecentFileViewModel", ex.toString())
                    // Falls back to toString when the exception has no message, so the Toast still
                    // shows the exception type.
                    ex.message ?: ex.toString()

                }
                finally {
                    // Runs after saveAs on success and after the catch on failure.
                    newFile.close()
                }
            }
            if(exceptionMessage == null){
                convertDone.value = destFileUri
            }
            else{
                Toast.makeText(context, exceptionMessage, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Recursively copies each child of parent into a new StdItem3 under parentNode, in pre-order:
     * an item is added to the file and the map before its links are converted and before its
     * children are visited. Links to the item itself, its ancestors or anything copied earlier
     * resolve at once. Links to its own descendants or to later branches become forward links.
     */
    private fun convertCopyBranch(dataFile: DataFile9, parent: BasicItem, parentNode: StdItem3, oldNewMap: HashMap<Int, Long>, itemsToFix: ArrayList<StdItem3>, forwardLinks: HashSet<LinkItem2>){
        parent.children?.forEach { basicItem ->
            val oldItem = basicItem as StdItem
            val newItem = StdItem3(oldItem.iconID, oldItem.name?: "No name")
            newItem.childrenSort = oldItem.childrenSort
            newItem.sortAscending = oldItem.sortAscending
            newItem.expanded = oldItem.expanded
            oldItem.dueDate?.let{
                // The due date is carried over through its millisecond value; when there is no due
                // date, taskDate is left unset.
                newItem.taskDate = DateTime.fromTimeMs(it.timeInMillis)
            }
            newItem.taskDuration = oldItem.taskTime
            newItem.durationType = oldItem.timeType
            newItem.textColour = oldItem.textColour
            newItem.progress = oldItem.getProgress()
            // A fully complete item is stamped with the conversion time, not with the time it was
            // actually finished.
            if(newItem.progress == 100){
                newItem.completionDate = DateTime.now()
            }
            newItem.statusType = oldItem.statusType
            newItem.showIcon = oldItem.showIcon
            newItem.autoStatus = oldItem.autoStatus
            newItem.italic = oldItem.italic
            newItem.bold = oldItem.bold
            // Only the first category name is carried over, into the single category field; an
            // empty list leaves the category unset.
            val oldCategories = oldItem.categories!!
            if(oldCategories.isNotEmpty()){
                newItem.category = dataFile.addCategory(oldCategories[0].name!!, -1)
            }
            newItem.priority = oldItem.priority
            if(oldItem.isReminderSet){
                newItem.setReminder(oldItem.getReminderTime()!!)
            }
            newItem.itemNote = oldItem.itemNote
            newItem.createdTime = DateTime.fromTimeMs(oldItem.createdTime!!.timeInMillis)
            dataFile.addItem(newItem)
            parentNode.add(newItem)
            // Mapped before the links below are read, so a link to this same item resolves at once
            // and does not become a forward link.
            oldNewMap[oldItem.fileID] = newItem.itemID
            oldItem.links?.forEachIndexed { index, linkItem ->
                val newLink = when(linkItem.linkType){
                    LINKPHONE -> {
                        // Strips the "ph:" prefix, so "ph:555" becomes "555".
                        LinkItem2(LINKPHONE, linkItem.link!!.substring("ph:".length)).apply {
                            if(linkItem.name == null) name = link else name = linkItem.name
                        }
                    }
                    LINKITEM -> {
                        LinkItem2(LINKITEM).apply {
                            val tempItem = linkItem.itemLink!!
                            if(oldNewMap.containsKey(tempItem.fileID)){
                                linkItemID = oldNewMap[tempItem.fileID]!!
                                name = linkItem.itemLink!!.name
                            }
                            else{
                                // Keeps the old fileID for the repair pass and leaves the name
                                // empty until then.
                                linkItemID = tempItem.fileID.toLong()
                                name = ""
                                forwardLinks.add(this)
                                // An item with several forward links is queued only once; the
                                // check compares object references, not contents.
                                if(itemsToFix.none { it === newItem })
                                    itemsToFix.add(newItem)
                            }
                        }
                    }
                    else -> {
                        // Other link types keep their link text unchanged, and a missing name
                        // falls back to that text.
                        LinkItem2(linkItem.linkType, linkItem.link).apply {
                            if(linkItem.name == null) name = link else name = linkItem.name
                        }
                    }
                }
                // The old list index is passed so that the links keep their order in the file.
                dataFile.addLink(newItem.itemID, newLink, index)
                newItem.links.add(newLink)
            }
            if(oldItem.hasChildren()){
                convertCopyBranch(dataFile, oldItem, newItem, oldNewMap, itemsToFix, forwardLinks)
            }
        }
    }

}

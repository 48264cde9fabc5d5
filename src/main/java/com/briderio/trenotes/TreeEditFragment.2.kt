package com.briderio.trenotes

import android.os.Bundle
import android.view.ActionMode
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.CompoundButton
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.briderio.utility.DateTime
import com.briderio.utility.LineEditDialog
import com.google.android.material.floatingactionbutton.FloatingActionButton
import java.text.SimpleDateFormat
import java.util.Locale

class TreeEditFragment : Fragment() {

    private var exportDelete = false
    private var exportType = 0
    private lateinit var toolbar : Toolbar
    private var currentItemID : Long = 0
    private var currentItem : StdItem3? = null
    private var currentParent : StdItem3? = null
    private var parentID : Long = 0
    // NOTIFYBUNDLE HOLDS DATA RECEIVED FROM A NOTIFICATION THAT IS NOT YET PROCESSED, UNTIL THE FILE IS LOADED
    private var notifyBundle : Bundle? = null
    private lateinit var adapter: TreeArrayAdapter
    // CURRENTPOS KEEPS TRACK OF POSITION OF SELECTED ITEM, SO THAT IT CAN BE SELECTED AGAIN AFTER
    // REGENERATING THE ITEM LIST
    private var currentPos = 0
    private lateinit var fab: FloatingActionButton
    private lateinit var itemFilters: ItemFilters
    private var isFirstRun = false
    private val actMode = ActionModeCallback()
    private var contextMode: ActionMode? = null
    private var isContextMode = false
    // DUALPANE MEANS WE CAN BE BOTH A LIST VIEW, AND A DETAIL DISPLAY OF ITEM TOGETHER
    private var dualPane = false
    // EDITMODE MEANS A TAP ON A LIST ITEM SHOWS ITS CONTEXT MENU INSTEAD OF THE SUMMARY
    private var editMode = false
    /**
     * THIS MUST BE REGISTERED AS A FIELD, BEFORE THE FRAGMENT IS CREATED. A NULL URI MEANS NO
     * DOCUMENT WAS CHOSEN, SO NOTHING IS EXPORTED.
     */
    private val exportAllItemsGetUri: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.CreateDocument("application/octet-stream")) { uri ->
            if (uri != null) exportAllItems(uri)
        }

    /**
     * EVERY BRANCH EXCEPT ELSE RETURNS TRUE, MARKING THE MENU ITEM AS HANDLED. MOST BRANCHES
     * ASSUME THE FILE IS LOADED AND HAS A ROOT, OR THE !! CALLS THROW.
     */
    private fun onMenuItemSelected(item : MenuItem) : Boolean {
        // Handle item selection
        when (item.itemId) {
            R.id.rename-> {
                val df = LineEditDialog()
                val bundle = Bundle()
                bundle.putString("LineEditResult","EditRootName")
                bundle.putString("Hint", getString(R.string.name))
                bundle.putString("Text", getModel().tndxFile.value!!.root!!.name)
                df.arguments = bundle
                df.show(parentFragmentManager,"editroot")
            }
            R.id.sortName->{
                setParentSort(getModel().tndxFile.value!!.root!!,0)
                adapter.regenerate(getModel().tndxFile.value!!)
                if (currentItem != null) {
                    // REGENERATING CAN MOVE ITEMS, SO THE SELECTED ITEM'S POSITION IS LOOKED UP
                    // AGAIN RATHER THAN REUSING CURRENTPOS.
                    setListSelection(adapter.indexOf(currentItem!!) )
                }
            }
            R.id.sortCreated -> {
                setParentSort(getModel().tndxFile.value!!.root!!,5)
                adapter.regenerate(getModel().tndxFile.value!!)
                if (currentItem != null) {
                    setListSelection(adapter.indexOf(currentItem!!) )
                }
            }
            R.id.sortPriority -> {
                setParentSort(getModel().tndxFile.value!!.root!!,1) // COMPAREPRIORITY
                adapter.regenerate(getModel().tndxFile.value!!)
                if (currentItem != null) {
                    setListSelection(adapter.indexOf(currentItem!!) )
                }
            }
            R.id.sortDue -> {
                setParentSort(getModel().tndxFile.value!!.root!!, 4)
                adapter.regenerate(getModel().tndxFile.value!!)
                if (currentItem != null) {
                    setListSelection(adapter.indexOf(currentItem!!) )
                }
            }
            R.id.sortProgress -> {
                setParentSort(getModel().tndxFile.value!!.root!!, 3) // COMPAREPERCENTCOMPLETE
                adapter.regenerate(getModel().tndxFile.value!!)
                if (currentItem != null) {
                    setListSelection(adapter.indexOf(currentItem!!) )
                }
            }
            R.id.sortAsc -> {
                val root = getModel().tndxFile.value!!.root!!
                // THE SORT KEY IS KEPT AND ONLY THE DIRECTION FLIPS, SO THE CHILDREN ARE RE-SORTED
                // AND THE METADATA SAVED BY HAND HERE.
                root.sortAscending = !root.sortAscending
                root.sortChildren()
                getModel().tndxFile.value!!.saveMetaData()
                adapter.regenerate(getModel().tndxFile.value!!)
                if (currentItem != null) {
                    setListSelection(adapter.indexOf(currentItem!!) )
                }
            }
            R.id.sortManual -> {
                // UNLIKE THE OTHER SORTS, THE LIST IS NOT REGENERATED AND THE SELECTION IS NOT
                // RESTORED; THE ADAPTER IS ONLY NOTIFIED.
                setParentSort(getModel().tndxFile.value!!.root!!, 15)
                adapter.notifyDataSetChanged()
            }
            R.id.applyAttr -> {
                val df = SetAttrFragment()
                df.arguments = bundleOf("ResultKey" to "ApplyAttributes",
                    "ParentIsRoot" to true)
                df.show(parentFragmentManager, "setattr")
            }
            R.id.exportallitems -> {
                exportType = 2
                exportDelete = false
                // LOCALE.US KEEPS THE DIGITS ASCII, SO THE SUGGESTED NAME IS "EXPORT", EIGHT
                // DIGITS OF YEAR, MONTH AND DAY, THEN ".TNDX".
                val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.US)
                exportAllItemsGetUri.launch(String.format("Export%s.tndx", dateFormat.format(DateTime.today().getTime())))
            }
            else -> return false
       }
        return true
    }


    private fun onItemClick(parent: AdapterView<*>?, listView: View?, pos: Int, id: Long) {
        // POSITION -1 MEANS NO ROW WAS HIT, SO THE CURRENT SELECTION STAYS UNCHANGED.
        if (pos == -1) {
            return
        }
        // A PLAIN TAP ENDS ANY ACTION MODE BEFORE THE SELECTION CHANGES.
        if (contextMode != null) {
            contextMode!!.finish()
        }

        currentItem = adapter.getItem(pos) as StdItem3
        currentParent = currentItem!!.parent
        currentPos = pos

        // ONLY IN DUALPANE IS THE SELECTION STORED IN THE FILE AND THE FILE MARKED MODIFIED, SO
        // THAT ONFILELOADED CAN RESTORE IT ON THE NEXT FIRST RUN.
        if (dualPane) {
            adapter.setSelection(pos)

            val file = getModel().tndxFile.value!!
            file.currentSelection = currentItem
            file.isModified = true
        }
        updateToolbarMenu()

        if (editMode) {
            parent!!.showContextMenuForChild(listView)
        } else {
            showSummary()
        }
    }

    // A LONG CLICK STARTS THE ACTION MODE AND SELECTS THE ITEM
    private fun onItemLongClick(parent: AdapterView<*>?, listView: View?, pos: Int, id: Long) : Boolean {
        // THE ACTION MODE IS STARTED ONLY ONCE; LATER LONG CLICKS JUST MOVE THE SELECTION.
        if (contextMode == null) {
            contextMode = toolbar.startActionMode(actMode)
        }
        currentItem = adapter.getItem(pos) as StdItem3
        currentParent = currentItem!!.parent
        currentPos = pos

        if (dualPane) {
            adapter.setSelection(pos)

            val file = getModel().tndxFile.value!!
            file.currentSelection = currentItem
            file.isModified = true
            showSummary()
        } else {
            adapter.setSelection(pos)
        }

        return true
    }


    private fun onEditModeChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // THE SWITCH CAN FIRE BEFORE THE FILE IS LOADED AND THE ADAPTER EXISTS; THEN THE MODE IS
        // NOT RECORDED.
        if (!::adapter.isInitialized) return
        editMode = isChecked
        if (contextMode != null) {
            contextMode!!.finish()
        }
        if (editMode) {
            // THE FAB IS HIDDEN WHILE IN EDIT MODE AND SHOWN AGAIN WHEN IT ENDS.
            fab.hide()
        } else {
            fab.show()
        }
        updateToolbarMenu()
        val lv = requireView().findViewById<ListView>(R.id.itemlist)
        // RESETTING THE ADAPTER REBUILDS THE LIST VIEWS FOR THE NEW MODE
        lv.adapter = adapter

        // TEST IF DUALPANE AND MAKE ITEMVIEW EMPTY
        if (editMode && dualPane) {
            val iv: ItemViewFragment? = parentFragmentManager.findFragmentById(R.id.listdetails) as ItemViewFragment?
            iv?.clearDisplay()
        }
    }

    private fun onFileLoaded(df:DataFile9?) {
        // A NULL FILE MEANS NOTHING IS LOADED YET, SO THE LIST AND ALARMS ARE LEFT ALONE.
        if (df == null) {
            return
        }
        // ITEMS ARE KEPT BY ID, SO LOOK THEM UP NOW THAT THE FILE IS LOADED
        if (parentID != -1L) {
            // -1 MEANS NO PARENT ID WAS KEPT, SO CURRENTPARENT IS LEFT AS IT IS.
            currentParent = df.findItemByID(parentID)
        }
        // ON FIRST RUN IN DUALPANE MODE, RESTORE THE SELECTION SAVED IN THE FILE
        if (isFirstRun && dualPane) {
            currentItem = df.currentSelection
        } else if (currentItemID != -1L) {
            currentItem = df.findItemByID(currentItemID)
        }

        itemFilters = ItemFilters(df)
        // A NEW ADAPTER AND FILTERS ARE BUILT FOR EACH LOADED FILE, SO NO ITEMS FROM A PREVIOUS
        // FILE ARE SHOWN.
        adapter = TreeArrayAdapter(df)
        val lv = requireView().findViewById<ListView>(R.id.itemlist)
        lv.adapter = adapter
        requireView().findViewById<ProgressBar>(R.id.prgbar).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.headerText).text = df.root!!.name
        updateRootStatistics(df)

        // SET THE NEXT ALARM UNLESS A REMINDER ITEM IS WAITING TO BE SHOWN
        if (getModel().notifyViewTrigger.value == null) {
            df.setNextAlarm(requireContext(), getModel().icons.value!!)
        }

        updateToolbarMenu()

        // THE SAVED SELECTION IS HIGHLIGHTED, SCROLLED INTO VIEW AND SHOWN IN THE DETAIL PANE.
        if (isFirstRun && currentItem != null && dualPane) {
            val i = adapter.indexOf(currentItem!!)
            adapter.setSelection(i)
            requireView().findViewById<ListView>(R.id.itemlist).smoothScrollToPosition(i)
            showSummary()
        }

        // IF WE HAD ACTION MODE, RESTART IT
        if (isContextMode) {
            contextMode = toolbar.startActionMode(actMode)
            adapter.setSelection(currentPos)
            requireView().findViewById<ListView>(R.id.itemlist).smoothScrollToPosition(currentPos)
        }
        if (notifyBundle != null) {
            handleNotificationChanges(notifyBundle!!)
            // CLEARED AFTER HANDLING SO A LATER RELOAD DOES NOT APPLY THE SAME NOTIFICATION TWICE.
            notifyBundle = null
        }
        val v = getModel().notifyViewTrigger.value
        if (v != null) {
            showReminderItem(v)
            // CLEARED SO THE REMINDER ITEM IS SHOWN ONLY ONCE.
            getModel().notifyViewTrigger.value = null
        }
    }

}

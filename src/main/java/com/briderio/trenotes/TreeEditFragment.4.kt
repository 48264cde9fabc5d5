package com.briderio.trenotes

import android.app.Activity.RESULT_OK
import android.net.Uri
import android.util.Log
import android.view.ActionMode
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResultListener
import com.briderio.trenotes.exceptions.FileExternalChangedException
import com.briderio.utility.DateTime
import com.google.android.material.snackbar.Snackbar
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Locale
import net.lingala.zip4j.exception.ZipException

class TreeEditFragment : Fragment() {

    private lateinit var adapter: TreeArrayAdapter
    private var dualPane : Boolean = false
    private var currentItem : StdItem3? = null
    private var currentParent : StdItem3? = null
    private var currentPos: Int = 0
    private var contextMode: ActionMode? = null
    private var exportType = 0
    private var exportDelete = false
    private var itemFilters: ItemFilters


    private val exportItemsGetUri: ActivityResultLauncher<String>

    private fun setResultListeners() {
        setFragmentResultListener("ViewItem") { _, bundle ->
            when (bundle.getInt("ResultCode")) {
                // Only result code 2 refreshes the edited item; other codes are ignored.
                2 -> {
                    afterItemEdit()
                }
            }
        }
        setFragmentResultListener("EditPrg") { _, bundle ->
            setItemProgress(currentItem!!, bundle.getInt("Progress", 0))
        }
        setFragmentResultListener("EditRootName") { _, bundle ->
            model.tndxFile.value!!.root!!.name = bundle.getString("Text") ?: ""
            requireView().findViewById<TextView>(R.id.headerText).text = bundle.getString("Text") ?: ""
            model.tndxFile.value!!.saveMetaData()
        }
        setFragmentResultListener("AddItem") { _, bundle ->
            if (bundle.getInt("ResultCode") != RESULT_OK) return@setFragmentResultListener

            //Insert the new item under the chosen parent
            val added = model.tndxFile.value!!.findItemByID(bundle.getLong("ItemID", -1))
            if (added == null) return@setFragmentResultListener

            var parent : StdItem3? = currentParent
            if (bundle.getBoolean("AsChild", false))
                // "AsChild" with no current item ends the handler without inserting the item
                // anywhere.
                parent = currentItem ?: return@setFragmentResultListener
            if (parent == null)
                parent = model.tndxFile.value!!.root as StdItem3

            // Without "AsChild", and when there is a current position and a current item, the new
            // item goes right after the current item among its siblings. Otherwise it is appended
            // to the parent's children.
            if (currentPos != -1 && !bundle.getBoolean("AsChild", false)
                && currentItem != null)
                parent.insert(parent.indexOf(currentItem!!)+1, added)
            else
                parent.add(added)

            if (MainApplication.isDemo()) {
                model.tndxFile.value!!.demoOnItemAdd(requireView().findViewById<ListView>(R.id.itemlist))
            }

            // Alarms are rescheduled only when the new item carries a reminder.
            if (added.isReminderSet()) {
                model.tndxFile.value!!.setNextAlarm(requireContext(), model.icons.value!!)
            }

            // After adding a child, its parent becomes the current parent for the next add.
            if (bundle.getBoolean("AsChild", false))
                currentParent = parent

            //Update the TreeView
            var pos: Int
            // A new sibling goes after the current row and all of its visible descendants. For
            // example, if the current item is at row 3 with level 1, rows 4 and 5 have level 2 and
            // row 6 has level 1, the loop stops at 6 and the item is inserted there.
            if (currentPos != -1 && !bundle.getBoolean("AsChild", false)) {
                if (currentPos+1 < adapter.size) {
                    pos = currentPos + 1
                    while (pos < adapter.size &&
                        (adapter.getItem(pos) as StdItem3).level > added.level) {
                        pos++
                    }
                    adapter.add(pos, added)
                }
                else adapter.add(added)
            }
            else {
                if (parent == model.tndxFile.value!!.root) {
                    adapter.add(added)
                }
                else {
                    pos = adapter.indexOf(parent)
                    //Update the adapter
                    val wasExpanded = parent.expanded
                    // Collapsing and then expanding rebuilds the parent's child rows so the new
                    // child shows. A collapsed parent is just expanded.
                    if (wasExpanded) adapter.collapseItem(pos, parent)
                    adapter.expandItem(pos, parent)
                    model.tndxFile.value?.updateItem(parent)
                }
            }
            setListSelection(adapter.indexOf(added))
            updateToolbarMenu()
        }
        setFragmentResultListener("EditItem") { _, bundle ->
            if (bundle.getInt("ResultCode") != RESULT_OK) return@setFragmentResultListener
            //Update the item
            val updated = model.tndxFile.value!!.findItemByID(bundle.getLong("ItemID", -1))
            if (updated == null) return@setFragmentResultListener

            currentItem = updated
            afterItemEdit()

            if (dualPane) {
                val fragment =
                    parentFragmentManager.findFragmentById(R.id.listdetails) as ItemViewFragment?
                fragment?.refresh()
            }
        }
        setFragmentResultListener("CopyItem") { _, bundle ->

            val copyType = bundle.getInt("Selection")

            // Selections other than 0 or 1 do nothing.
            when (copyType) {
                0 -> copyItem(false)
                1 -> copyItem(true)
            }
        }
        setFragmentResultListener("EditLinks") { _, bundle ->
            if (bundle.getInt("ResultCode") != RESULT_OK) return@setFragmentResultListener

            Log.e("TreeEditFragment", "Edit links result processed!")

            adapter.notifyDataSetChanged()
            if (dualPane) {
                val fragment =
                    parentFragmentManager.findFragmentById(R.id.listdetails) as ItemViewFragment?
                fragment?.refresh()
            }
        }
        setFragmentResultListener("EditNote") { _, bundle ->
            if (bundle.getInt("ResultCode") != RESULT_OK) return@setFragmentResultListener

            Log.e("TreeEditFragment", "Edit note result processed!")

            val etNote = bundle.getString("Note") ?: ""
            // An empty note is stored as null rather than as an empty string.
            currentItem!!.itemNote = if (etNote.isNotEmpty()) etNote else null

            model.tndxFile.value!!.updateItem(currentItem!!)
            adapter.notifyDataSetChanged()

            if (dualPane) {
                val fragment =
                    parentFragmentManager.findFragmentById(R.id.listdetails) as ItemViewFragment?
                fragment?.refresh()
            }
        }
        setFragmentResultListener("DeleteItem") { _, bundle ->
            if (bundle.getInt("ResultCode") == RESULT_OK) {
                //Delete the selected item
                val item = currentItem
                if (item != null) {
                    // The item is collapsed first so its descendant rows leave the list along with
                    // it. It is then detached from its parent and the file before being deleted.
                    val wasExpanded = item.expanded
                    if (wasExpanded) {
                        val pos = currentPos
                        adapter.collapseItem(pos, item)
                    }
                    adapter.remove(item)
                    item.parent?.remove(item)
                    model.tndxFile.value!!.deleteItem(item)
                    item.delete()

                    contextMode?.finish()
                    // With the item gone, no row stays selected.
                    adapter.setSelection(-1)
                    if (dualPane) {
                        val fragment =
                            parentFragmentManager.findFragmentById(R.id.listdetails) as ItemViewFragment?
                        fragment?.clearDisplay()
                    }
                }
            }
        }
        setFragmentResultListener("ShowHide") { _, _ ->
            val file = model.tndxFile.value!!
            itemFilters.update(file)
            file.saveMetaData()
            adapter.regenerate(file)
            updateRootStatistics(file)

            if (dualPane && currentItem != null) {
                showSummary()
            }
            else if (dualPane) {
                val fragment =
                    parentFragmentManager.findFragmentById(R.id.listdetails) as ItemViewFragment?
                fragment?.clearDisplay()
            }

            // The redraw is posted so it runs after the regenerated adapter is in place.
            requireView().findViewById<ListView>(R.id.itemlist).post {
                requireView().findViewById<ListView>(R.id.itemlist).invalidateViews()
            }
        }
        setFragmentResultListener("Login2") { _, bundle ->
            if (bundle.getInt("ResultCode") == RESULT_OK) {
                model.loadFileContents(requireContext())
            }
            else requireActivity().finish()
        }
        setFragmentResultListener("ChangePassword") { _, bundle ->
            if (bundle.getInt("ResultCode") != RESULT_OK) return@setFragmentResultListener
            val newPwd = bundle.getCharArray("Password")
            if (newPwd != null) {
                try {
                    // The old password is cleared and the metadata saved before the new password
                    // is set, so the metadata write always happens with no password in place; the
                    // full save then runs with the new one.
                    model.tndxFile.value!!.setPassword(null as ByteArray?)
                    model.tndxFile.value!!.saveMetaData()
                    model.tndxFile.value!!.setPassword(newPwd)
                    model.tndxFile.value!!.save(requireContext())
                }
                catch (zipExp: Exception) {
                    if (zipExp is ZipException
                        || zipExp is IOException || zipExp is FileExternalChangedException
                        || zipExp is SecurityException) {
                        Toast.makeText(context, zipExp.message, Toast.LENGTH_SHORT).show()
                    }
                    else throw zipExp
                }
            }
            else {
                try {
                    // Same order as above, but the final save runs with the password cleared, so
                    // the file is saved unprotected.
                    model.tndxFile.value!!.setPassword(null as ByteArray?)
                    model.tndxFile.value!!.saveMetaData()
                    model.tndxFile.value!!.setPassword(null as CharArray?)
                    model.tndxFile.value!!.save(requireContext())
                } catch (zipExp: Exception) {
                    if (zipExp is ZipException
                        || zipExp is IOException || zipExp is FileExternalChangedException
                        || zipExp is SecurityException) {
                        Toast.makeText(context, zipExp.message, Toast.LENGTH_SHORT).show()
                    }
                    else throw zipExp
                }
            }
        }
        setFragmentResultListener("Arrange") { _, _ ->
            //The data file has been reordered.
            val lv = requireView().findViewById<ListView>(R.id.itemlist)
            // Regeneration is queued on the list view rather than run inside the result callback.
            lv.post {
                adapter.regenerate(model.tndxFile.value!!)
            }
        }
        setFragmentResultListener("ApplyAttributes") { _, bundle ->
            if (bundle.getInt("ResultCode") != RESULT_OK) return@setFragmentResultListener

            Toast.makeText(requireContext(), R.string.applyingattr, Toast.LENGTH_SHORT).show()

            var parent: StdItem3? = currentItem
            // "ParentIsRoot" overrides the current item. Attributes are applied to the parent's
            // children, not the parent itself.
            if (bundle.getBoolean("ParentIsRoot", false))
                parent = model.tndxFile.value!!.root as StdItem3?

            if (parent != null) {
                val bSet = bundle.getBundle("Attributes")!!
                val applyAttr = ApplyAttr(bSet)
                applyAttr.apply( model.tndxFile.value!!, parent.children)
                adapter.notifyDataSetChanged()
            }
        }
        setFragmentResultListener("MoveTo") { _, bundle ->
            if (bundle.getInt("ResultCode") == RESULT_OK) {
                //Remove currentItem from the old parent and add it to the selected parent
                var parent = currentItem?.parent
                // An item with no parent is treated as a child of the root.
                if (parent == null) parent = model.tndxFile.value!!.root as StdItem3

                parent.remove(currentItem!!)

                var newParent = model.tndxFile.value!!.findItemByID(
                    bundle.getLong("SelectedID", -1))
                // A missing or unknown "SelectedID" (default -1) moves the item under the root.
                if (newParent == null)
                    newParent = model.tndxFile.value!!.root as StdItem3

                newParent.add(currentItem!!)
                contextMode?.finish()
                adapter.regenerate(model.tndxFile.value!!)
                // This reselects the old row number, which after regeneration may hold a different
                // item.
                setListSelection(currentPos)

                model.tndxFile.value!!.saveLevels()
                updateToolbarMenu()
            }
        }
        setFragmentResultListener("CopyTo") { _, bundle ->
            if (bundle.getInt("ResultCode") == RESULT_OK) {
                //A new item is created and added to the selected parent
                var parent = model.tndxFile.value!!.findItemByID(
                    bundle.getLong("SelectedID", -1)
                )
                // Copies to the root are appended at the end of the list. Otherwise the parent's
                // rows are rebuilt, but only if the parent is visible (index not -1).
                val wasRoot: Boolean
                if (parent == null) {
                    parent = model.tndxFile.value!!.root as StdItem3
                    wasRoot = true
                }
                else wasRoot = false
                // The copy gets a fresh creation time and is registered with the file before being
                // attached to its parent.
                val newItem = currentItem!!.copy()
                newItem.createdTime = DateTime.now()

                model.tndxFile.value!!.addItem(newItem)
                parent.add(newItem)
                if (MainApplication.isDemo()) {
                    model.tndxFile.value!!.demoOnItemAdd(requireView().findViewById<ListView>(R.id.itemlist))
                }

                if (wasRoot) {
                    adapter.add(newItem)
                } else {
                    val pos = adapter.indexOf(parent)
                    if (pos != -1) {
                        val wasExpanded = parent.expanded
                        if (wasExpanded) adapter.collapseItem(pos, parent)
                        adapter.expandItem(pos, parent)
                    }
                }
                contextMode?.finish()
                setListSelection(adapter.indexOf(newItem))
                model.tndxFile.value!!.saveLevels()
                updateToolbarMenu()
            }
        }
        setFragmentResultListener("GroupView") { _, _ ->
            model.activatedLink.value = null
            val lv = requireView().findViewById<ListView>(R.id.itemlist)
            lv.post {
                adapter.regenerate(model.tndxFile.value!!)
            }
        }
        setFragmentResultListener("ExportItemsDialog") { _, bundle ->
            exportType = bundle.getInt("ExportType", 0)
            exportDelete = bundle.getBoolean("DelAfter", false)

            // Locale.US keeps the yyyyMMdd digits ASCII on any device, giving names like "Export"
            // followed by eight digits and ".tndx".
            val df = SimpleDateFormat("yyyyMMdd", Locale.US)
            exportItemsGetUri.launch(
                String.format("Export%s.tndx", df.format(DateTime.today().time))
            )
        }
        setFragmentResultListener("ImportItems") { _, bundle ->
            // Open the tndx file
            val importFile = DataFile9()
            val fileUri = bundle.getString("Filename") ?: return@setFragmentResultListener
            // A true result marks an encrypted file. Importing it is refused with a message, and
            // nothing is added.
            if (importFile.open(requireContext(), Uri.parse(fileUri))
            ) {
                //An encrypted file
                Snackbar
                    .make(requireView().findViewById<ListView>(R.id.itemlist),
                        R.string.nopwdfile, Snackbar.LENGTH_SHORT)
                    .show()
                return@setFragmentResultListener
            }

            // With no "SelectedID", the imported items go under the root.
            var parent = model.tndxFile.value!!.findItemByID(bundle.getLong("SelectedID", -1))
            if (parent == null)
                parent = model.tndxFile.value!!.root as StdItem3

            model.importTndxFile(requireContext(), importFile, parent)
        }
    }
}

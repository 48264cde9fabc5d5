package com.briderio.trenotes

import android.os.Bundle
import android.view.ActionMode
import android.widget.ListView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.briderio.trenotes.exceptions.FileExternalChangedException
import com.google.android.material.snackbar.Snackbar
import java.io.IOException
import java.util.Observable
import java.util.Stack
import net.lingala.zip4j.exception.ZipException

class TreeEditFragment : Fragment() {
    private var dualPane = false
    private var currentParent: StdItem3? = null
    private var currentItem: StdItem3? = null
    private var currentPos: Int = 0
    private var currentSelection: Int = 0
    private var editMode = false
    private var exportType: Int = 0
    private var exportDelete: Boolean = false
    private var itemFilters = ItemFilters()
    private var contextMode : ActionMode? = null
    private var notifyBundle: Bundle? = null
    private lateinit var adapter: TreeArrayAdapter

    private fun onViewCreatedLambda19(it: Pair<Long, Long>?) {
         if (it != null) {
            // Go to item
            val stack = Stack<StdItem3>()
            val item = model.tndxFile.value!!.findItemByID(it.second)
            if (item != null) {
                // Expand every collapsed ancestor, outermost first
                var p = item.parent
                while (p != null) {
                    stack.push(p)
                    p = p.parent
                }
                // Ancestors were pushed innermost first, so popping expands from the top down and
                // each ancestor's row is already in the adapter when indexOf looks it up.
                while (!stack.empty()) {
                    val p2 = stack.pop()
                    if (p2 != model.tndxFile.value!!.root && !p2.expanded) {
                        val pos = adapter.indexOf(p2)
                        adapter.expandItem(pos, p2)
                    }
                }
                adapter.notifyDataSetChanged()
                val pos = adapter.indexOf(item)
                currentItem = item
                setListSelection(pos)
                // Clear the link so the same target is not navigated to again when the value is
                // redelivered.
                model.activatedLink.value = null
                if (!dualPane)
                    showSummary()
            }
        }
    }

    private fun onViewCreatedLambda20(it: Pair<String, Long>?) {
         if (it != null) {
            Snackbar.make(view!!.findViewById<ListView>(R.id.itemlist), it.first, Snackbar.LENGTH_LONG).show()
            // Reset so the message is shown only once.
            model.importStatus.value = null
            adapter.regenerate(model.tndxFile.value!!)
            // Regenerating first puts the imported item in the adapter, then its ID is sent
            // through activatedLink to select it.
            model.activatedLink.value = Pair(0L, it.second)
        }
    }

    private fun onViewCreatedLambda22(it: String?) {
         if (it != null) {
            Snackbar.make(view!!.findViewById<ListView>(R.id.itemlist), it, Snackbar.LENGTH_LONG).show()
            model.exportStatus.value = null
            if (exportDelete) {
                // Rebuild and reposition old item
                adapter.regenerate(model.tndxFile.value!!)
                val current = currentItem
                // A deleted item has no row to select, so the selection is left as it is.
                if (current != null && !current.deleted) {
                    setListSelection(adapter.indexOf(current))
                }
            }
        }
    }

    private fun onViewCreatedLambda23(it: Boolean?) {
         if (it != null && it) {
            afterItemEdit()
            model.itemChanged.value = false
        }
    }

    private fun onViewCreatedLambda24(observer: Observable?, data: Any?) {
         if (data != null && data is Bundle) {
            if (model.tndxFile.value != null)
                handleNotificationChanges(data)
            else
                notifyBundle = data
        }
    }

    private fun onViewCreatedLambda25(it: Boolean?) {
         if (it != null && it) {
            // Cleared before scheduling so the request runs once per trigger.
            model.alarmSetNext.value = false
            model.tndxFile.value!!.setNextAlarm(requireContext(), model.icons.value!!)
        }
    }

    private fun onViewCreatedLambda26(it: Long?) {
         if (it != null && model.tndxFile.value != null)
            showReminderItem(it)
    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // -1 stands for no parent or item.
        outState.putLong("CurrentParentID", if (currentParent == null) -1 else currentParent!!.itemID)
        outState.putLong("CurrentItemID", if (currentItem == null) -1 else currentItem!!.itemID)
        outState.putInt("CurrentPos", currentPos)
        outState.putInt("CurrentSelection", currentSelection)
        outState.putBoolean("EditMode", editMode)
        outState.putParcelable("ItemFilter", itemFilters)
        // An ActionMode cannot be stored, so only whether one was active is recorded.
        outState.putBoolean("ContextMode", contextMode != null)
        outState.putInt("ExportType", exportType)
        outState.putBoolean("ExportDelete", exportDelete)
        val tf: DataFile9? = model.tndxFile.value
        tf?.saveInstance(outState)
    }

    override fun onPause() {
        super.onPause()
        // Saving here writes edits out whenever the fragment leaves the foreground.
        save()
    }

    override fun onResume() {
        super.onResume()
        updateToolbarMenu()
    }

    private fun save() {
        val tf: DataFile9? = model.tndxFile.value
        if (tf != null) {
            // Only an opened file with changes is written.
            if (tf.isOpened && tf.modified) {
                try {
                    tf.save(requireContext())
                }
                catch (e: FileExternalChangedException) {
                    Toast.makeText(context, R.string.extchg, Toast.LENGTH_SHORT).show()
                }
                catch (e: ZipException) {
                    Toast.makeText(requireContext(), R.string.savefail, Toast.LENGTH_SHORT).show()
                }
                catch (e: IOException) {
                    Toast.makeText(requireContext(), R.string.savefail, Toast.LENGTH_SHORT).show()
                }
                catch (e: SecurityException) {
                    Toast.makeText(requireContext(), e.message, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

}

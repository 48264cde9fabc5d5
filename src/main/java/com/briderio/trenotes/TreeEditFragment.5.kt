package com.briderio.trenotes

import android.database.sqlite.SQLiteCantOpenDatabaseException
import android.database.sqlite.SQLiteDatabaseCorruptException
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.Menu
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.briderio.trenotes.exceptions.NewVersionRequiredException
import com.briderio.utility.DateTime
import com.google.android.material.snackbar.Snackbar
import java.io.IOException
import kotlin.math.roundToInt

class TreeEditFragment : Fragment() {
    private var editMode = false
    private var dualPane = false

    private var itemFontSize = 0f
    private var useGrayColour = false
    private var useNormFont = false
    private var levelWidth = 0
    private lateinit var levelInd: LevelIndicator

    private var currentItem: StdItem3? = null
    private var currentParent: StdItem3? = null
    private var currentPos = -1

    private lateinit var adapter: TreeArrayAdapter
    private lateinit var toolbar: Toolbar

    private fun loadFile(fileUri: Uri, isReadOnly: Boolean): Boolean {
        try {
            // When the file needs a password, the login dialog is shown and the method returns
            // true without loading any contents here.
            if (model.checkFileForPassword(requireContext(), fileUri, isReadOnly)) {
                val loginFragment = LoginFragment2()
                loginFragment.arguments = Bundle()
                loginFragment.show(parentFragmentManager, "login")
                return true
            }
            model.loadMetaData(requireContext())
            // Note type 2 cannot be opened, so the activity is closed and false is returned.
            if (model.fileNoteType == 2) {
                Toast.makeText(requireContext(), R.string.notenotsupport, Toast.LENGTH_SHORT)
                    .show()
                requireActivity().finish()
                return false
            } else if (model.filePassword != null) {
                Snackbar.make(
                    requireView().findViewById(R.id.itemlist),
                    R.string.v8pwd,
                    Snackbar.LENGTH_LONG
                ).show()
                return false
            } else {
                model.loadFileContents(requireContext())
            }
        } catch (e: IOException) {
            Log.e("TreeEditFragment", e.toString())
            Toast.makeText(
                requireContext(),
                getString(R.string.loadfail) + ": " + e.message,
                Toast.LENGTH_SHORT
            ).show()
            requireActivity().finish()
        } catch (e: NewVersionRequiredException) {
            Toast.makeText(requireContext(), R.string.filetoonew, Toast.LENGTH_LONG).show()
            requireActivity().finish()
        } catch (e: SQLiteDatabaseCorruptException) {
            Toast.makeText(requireContext(), R.string.filecorrupted, Toast.LENGTH_LONG).show()
            requireActivity().finish()
        } catch (e: SQLiteCantOpenDatabaseException) {
            Log.e("TreeEditFragment", e.toString())
            Toast.makeText(
                requireContext(),
                getString(R.string.loadfail) + ": " + e.message,
                Toast.LENGTH_SHORT
            ).show()
            requireActivity().finish()
        }
        return true
    }

    private fun showSummary() {
        if (dualPane) {
            // In dual pane the details replace the right-hand pane. Otherwise they open as a
            // dialog tagged "itemview", which showReminderItem looks up to dismiss. Both paths
            // need currentItem to be non-null.
            parentFragmentManager.beginTransaction()
                .replace(R.id.listdetails,
                    ItemViewFragment().also {
                        it.arguments = Bundle().also { arg ->
                            arg.putString("ResultKey", "ViewItem")
                            arg.putInt("Origin", 20)
                            arg.putLong("ItemID", currentItem!!.itemID)
                        }
                    }
                )
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .commit()
        } else {
            ItemViewFragment().also {
                it.arguments = Bundle().also { arg ->
                    arg.putString("ResultKey", "ViewItem")
                    arg.putInt("Origin", 20)
                    arg.putLong("ItemID", currentItem!!.itemID)
                }
            }.show(parentFragmentManager, "itemview")
        }
    }

    /**
     * Does nothing when no item has this ID. The trigger is cleared only when the item is found.
     */
    fun showReminderItem(itemID: Long) {
        val tree = model.tndxFile.value!!
        val item = tree.findItemByID(itemID)
        if (item != null) {
            currentItem = item
            val dataFile = model.tndxFile.value!!
            val reminderItem = dataFile.eventsShown.firstOrNull { it.item.itemID==itemID }
            // Expire the shown reminder for this item
            if (reminderItem!=null) {
                reminderItem.item.removeReminder()
                val dataFile = model.tndxFile.value!!
                dataFile.updateItem(reminderItem.item)
                reminderItem.notifyID = 0
            }
            if (!dualPane) {
                // Any open item dialog is closed first so that only one "itemview" dialog is
                // shown.
                val frag = parentFragmentManager.findFragmentByTag("itemview")
                (frag as DialogFragment?)?.dismiss()
            }
            showSummary()
            model.notifyViewTrigger.value = null
        }
    }

    private fun setListSelection(pos: Int) {
        // Posted so it runs after the current message, once the list reflects pending adapter
        // changes. In dual pane a simulated click also drives the details pane; single pane only
        // moves the selection.
        requireView().findViewById<ListView>(R.id.itemlist).post {
            if (!dualPane) {
                requireView().findViewById<ListView>(R.id.itemlist).setSelection(pos)
            } else {
                requireView().findViewById<ListView>(R.id.itemlist)
                    .performItemClick(
                        requireView().findViewById<ListView>(R.id.itemlist),
                        pos,
                        requireView().findViewById<ListView>(R.id.itemlist)
                            .getItemIdAtPosition(pos)
                    )
                requireView().findViewById<ListView>(R.id.itemlist).smoothScrollToPosition(pos)
            }
        }
    }

    fun onSearch(query: String) {
        val frag = FindFragment()
        frag.arguments = Bundle().also {
            it.putString("FindText", query)
        }
        frag.show(parentFragmentManager, "find")
    }

    private fun loadListParams() {
        val options = Configs(requireContext())
        // The indent setting is in dp and is converted to whole pixels, e.g. 16 dp at density 2.0
        // gives 32 px.
        levelWidth = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, options.indentValue,
            resources.displayMetrics
        ).roundToInt()
        levelInd = LevelIndicator(requireContext())
        itemFontSize = options.itemFontSizePt
        useGrayColour = options.isUseGrayColour
        useNormFont = options.isUseNormalFont
    }

    private fun setParentSort(parent: StdItem3, sortKey: Int) {
        parent.childrenSort = sortKey
        parent.sortChildren()
        val tree = model.tndxFile.value!!
        // The root's sort order is stored with the file metadata; any other item stores it in its
        // own record.
        if (parent == tree.root!!) {
            val tree = model.tndxFile.value!!
            tree.saveMetaData()
        } else {
            val tree = model.tndxFile.value!!
            tree.updateItem(parent)
        }
    }

    private fun updateToolbarMenu() {
        val toolbar = toolbar
        val edit = toolbar.menu.findItem(R.id.itemedit)
        // A null edit item means the menu is not inflated yet, so the item-related entries are
        // skipped.
        if (edit != null) {
            edit.isVisible = dualPane && currentItem != null
            val itemView = toolbar.menu.findItem(R.id.show)
            itemView.isEnabled = !editMode
            if (edit.isVisible && currentItem != null) {
                updateItemMenu(toolbar.menu, currentItem!!)
            }
        }

        val search = toolbar.menu.findItem(R.id.search)
        search?.isVisible = !editMode

        val tree = model.tndxFile.value
        if (tree != null) {
            val save = toolbar.menu.findItem(R.id.savenow)
            // Save is offered for writable files, or for a demo that is still within its limit.
            save?.isVisible = (MainApplication.isDemo() && tree.demoWithinLimit()) || !tree.readOnly

            if (tree.root != null) {
                requireView().findViewById<SwitchCompat>(R.id.entrybtn).isEnabled =
                    tree.root!!.hasChildren
            } else {
                requireView().findViewById<SwitchCompat>(R.id.entrybtn).isEnabled = false
            }
        }
    }

    private fun updateSortMenu(menu: Menu, pref: StdItem3) {
        // Keys 0, 1, 3, 4 and 5 each select a named sort. Every other key, 2 included, shows as
        // manual.
        when (pref.childrenSort) {
            0 -> menu.findItem(R.id.sortName)?.isChecked = true
            1 -> menu.findItem(R.id.sortPriority).isChecked = true
            3 -> menu.findItem(R.id.sortProgress).isChecked = true
            4 -> menu.findItem(R.id.sortDue).isChecked = true
            5 -> menu.findItem(R.id.sortCreated).isChecked = true
            else -> menu.findItem(R.id.sortManual).isChecked = true
        }
        // Key 15 disables the ascending toggle.
        menu.findItem(R.id.sortAsc).setChecked(pref.sortAscending)
            .isEnabled = pref.childrenSort != 15
    }

    private fun updateRootStatistics(tree: DataFile9) {
        val root = tree.root!!
        if (tree.showStatistics) {
            val stats = root.calculateStatistics()
            // The header reads "name [not started,in progress,done]", e.g. "Home [3,1,2]".
            requireView().findViewById<TextView>(R.id.headerText).text = String.format(
                "%s [%d,%d,%d]",
                root.name,
                stats.countNotStarted,
                stats.countInProgress,
                stats.countDone
            )
        } else {
            requireView().findViewById<TextView>(R.id.headerText).text = root.name
        }
    }

    private fun afterItemEdit() {
        // Status is recalculated before re-sorting so that the sort sees the new value.
        if (currentItem != null && currentItem!!.autoStatus) {
            currentItem?.updateStatus()
        }
        currentItem?.parent?.sortChildren()
        // Collapsing and then expanding rebuilds only the parent's child rows. With no parent, or
        // a root parent, the whole list is regenerated.
        if ((currentParent != null) && (currentParent != (model.tndxFile.value!!).root)) {
            val pos = adapter.indexOf(currentParent!!)
            if (currentParent!!.expanded) {
                adapter.collapseItem(pos, currentParent!!)
            }
            adapter.expandItem(pos, currentParent!!)
        } else {
            adapter.regenerate(model.tndxFile.value!!)
        }
        if (currentItem != null) {
            setListSelection(adapter.indexOf(currentItem!!))
        }
        val tree = model.tndxFile.value!!
        // The next alarm is rescheduled because the edit may have changed a reminder or due date.
        tree.setNextAlarm(requireContext(), model.icons.value!!)
    }

    private fun updateItemProgress(item: StdItem3) {
        // The completion date is set only at exactly 100 and cleared otherwise.
        if (item.progress == 100) {
            item.completionDate = DateTime.now()
        } else {
            item.completionDate = null
        }
        val tree = model.tndxFile.value!!
        tree.updateItem(item)
        var parent = item.parent
        // Every ancestor is saved with a completion date that follows its own progress, read after
        // the item changed.
        while (parent != null) {
            if (parent.progress == 100) {
                parent.completionDate = DateTime.now()
            } else {
                parent.completionDate = null
            }
            val tree = model.tndxFile.value!!
            tree.updateItem(parent)
            // Resort parent if sort by progress
            if (parent.childrenSort == 3) {
                parent.sortChildren()
                val pos = adapter.indexOf(parent)
                if (parent.expanded) {
                    adapter.collapseItem(pos, parent)
                    adapter.expandItem(pos, parent)
                }
            }
            parent = parent.parent
        }
    }

    private fun setItemProgress(item: StdItem3, progress: Int) {
        currentItem = item
        currentParent = currentItem!!.parent
        item.progress = progress
        updateItemProgress(item)

        val tree = model.tndxFile.value!!
        var rmved = false
        if (tree.hideCompleted && item.progress == 100) {
            // -1 means the row position is unknown, so it is looked up; otherwise the stored
            // position is reused.
            if (currentPos == -1) {
                currentPos = adapter.indexOf(item)
            }
            if (currentItem!!.hasChildren) {
                // Remove the shown descendants, which follow the item in the list
                val j = currentPos + 1
                while (j < adapter.size) {
                    if ((adapter.getItem(j) as StdItem3).level <= item.level) {
                        break
                    } else {
                        adapter.removeAt(j)
                    }
                }
            }
            adapter.remove(item)
            rmved = true
            val n = adapter.size
            // Selection moves to the row that took the removed item's place, else to the last row.
            // With 5 rows and currentPos 4, n is 4, so row 3 is chosen.
            currentItem = if (n > currentPos) {
                adapter.getItem(currentPos) as StdItem3
            } else if (n > 0) {
                adapter.getItem(n - 1) as StdItem3
            } else {
                null
            }
        }

        adapter.notifyDataSetChanged()

        val tree1 = model.tndxFile.value!!
        updateRootStatistics(tree1)

        val detail = parentFragmentManager.findFragmentById(R.id.listdetails)
                as ItemViewFragment?
        if (detail != null) {
            // A removed item can no longer be shown, so the pane switches to the new current item
            // or is cleared.
            if (rmved) {
                if (currentItem != null) {
                    detail.setDisplayItem(currentItem!!)
                } else {
                    detail.clearDisplay()
                }
            } else {
                detail.refresh()
            }
        }
    }
}

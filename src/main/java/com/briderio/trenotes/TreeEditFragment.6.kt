package com.briderio.trenotes

import android.content.Intent
import android.net.Uri
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.briderio.trenotes.options.OptionsActivity3
import com.briderio.utility.DateTime
import com.briderio.utility.QuestionDialog
import java.text.SimpleDateFormat
import java.util.Locale

class TreeEditFragment : Fragment() {
    private lateinit var adapter: TreeArrayAdapter
    private var currentItem: StdItem3? = null
    private var exportType: Int = 0
    private var exportDelete = false
    private lateinit var toolbar: Toolbar
    private var currentPos = 0
    private val exportNotesGetUri: ActivityResultLauncher<Uri>
    private val exportItemsGetUri: ActivityResultLauncher<String>

    /**
     * Ordering and applying attributes act on an item's children, so both entries are hidden for
     * an item without any.
     */
    private fun updateItemMenu(menu: Menu, parent: StdItem3) {
        val hasChildren = parent.hasChildren
        menu.findItem(R.id.orderBy)?.isVisible = hasChildren
        menu.findItem(R.id.applyAttr)?.isVisible = hasChildren
    }

    private val importItemsGetGui: ActivityResultLauncher<Array<String>>
    private val setOptions: ActivityResultLauncher<Intent>

    private fun onToolbarItemSelected(item: MenuItem?): Boolean {
        var result = true

        when (item?.itemId) {
            R.id.savenow -> save()
            R.id.options -> setOptions.launch(Intent(requireContext(), OptionsActivity3::class.java))
            R.id.show -> ShowHideFragment().apply {
                arguments = bundleOf("ResultKey" to "ShowHide")
            }.show(parentFragmentManager, "showhide")

            R.id.about -> startActivity(Intent(requireContext(), AboutActivity::class.java))
            R.id.setPwd -> ChangePasswordFragment().apply {
                // True only when neither password field is set, so the dialog asks for a new
                // password instead of a change.
                arguments = bundleOf(
                    "NewPassword" to (getModel().tndxFile.value!!.password == null && getModel().tndxFile.value!!.password_2 == null),
                )
            }.show(parentFragmentManager, "setpwd")

            R.id.arrange -> TreeArrangeFragment().show(parentFragmentManager, "arrange")
            // Rebuilds the adapter from the file's new expansion state, moves the selection to the
            // top and then persists the levels. The same order is used for collapseAll.
            R.id.expandAll -> getModel().tndxFile.value.also { file ->
                if (file != null) {
                    file.expandAll()
                    adapter.regenerate(file)
                    setListSelection(0)
                    file.saveLevels()
                }
            }

            R.id.collapseAll -> getModel().tndxFile.value.also { file ->
                if (file != null) {
                    file.collapseAll()
                    adapter.regenerate(file)
                    setListSelection(0)
                    file.saveLevels()
                }
            }

            R.id.groupview -> GroupViewFragment().show(parentFragmentManager, "groupview")
            R.id.templates -> TemplatesFragment().show(parentFragmentManager, "templates")
            R.id.exportItems -> ExportDialog().show(parentFragmentManager, "exportitems")
            R.id.exportNotes -> exportNotesGetUri.launch(null)
            R.id.importitems -> importItemsGetGui.launch(arrayOf("*/*"))
            else -> {
                // Ids the toolbar does not handle fall through to the item menu; false is returned
                // only if neither handles the id.
                result = onItemMenuSelected(item)
            }
        }

        return result
    }

    private fun onItemMenuSelected(item: MenuItem?): Boolean {
        var result = true
        when (item?.itemId) {
            R.id.orderBy -> {
                // The popup is anchored to the toolbar at its end edge, because the menu item
                // itself has no view to anchor to.
                val popMenu = PopupMenu(requireContext(), toolbar, Gravity.END)
                popMenu.inflate(R.menu.ordermenu)
                currentItem?.let { updateSortMenu(popMenu.menu, it) }
                // Clicks in the sort popup come back into this method, which handles the sortXxx
                // ids further down.
                popMenu.setOnMenuItemClickListener { menuItem -> onItemMenuSelected(menuItem) }
                popMenu.show()
            }

            // -1L stands for "no item selected".
            R.id.addSibling -> ItemEditFragment().apply {
                arguments = bundleOf(
                    "ResultKey" to "AddItem",
                    "New" to true,
                    "CurrentItemID" to (currentItem?.itemID ?: -1L),
                    "NoteType" to getModel().tndxFile.value!!.noteType,
                )
            }.show(parentFragmentManager, "addsibling")

            R.id.addChild -> {
                ItemEditFragment().apply {
                    arguments = bundleOf(
                        "ResultKey" to "AddItem",
                        "New" to true,
                        "CurrentItemID" to (currentItem?.itemID ?: -1L),
                        "NoteType" to getModel().tndxFile.value!!.noteType,
                        "AsChild" to true,
                    )
                }.show(parentFragmentManager, "addchild")
            }

            R.id.edit -> {
                ItemEditFragment().apply {
                    // Editing requires a selected item; a null currentItem throws here.
                    arguments = bundleOf(
                        "ResultKey" to "EditItem",
                        "New" to false,
                        "NoteType" to getModel().tndxFile.value!!.noteType,
                        "CurrentItemID" to currentItem!!.itemID,
                    )
                }.show(parentFragmentManager, "edititem")
            }

            R.id.createCopy -> {
                // The copy dialog is offered only when there are children to include; otherwise
                // the item is copied alone with false.
                if (currentItem != null && currentItem!!.hasChildren) {
                    CopyItemDialog().show(parentFragmentManager, "copyitem")
                } else {
                    copyItem(false)
                }
            }

            R.id.editLinks -> {
                LinkEditFragment().apply {
                    arguments = bundleOf(
                        "ResultKey" to "EditLinks",
                        "Origin" to 20,
                        "ItemID" to currentItem!!.itemID,
                    )
                }.show(parentFragmentManager, "editlinks")
            }

            R.id.editNote -> {
                // Only note types 0, 3 and 4 open an editor; any other value does nothing.
                when (getModel().tndxFile.value!!.noteType) {
                    0 /* plain text */ -> {
                        NoteEditFragment().apply {
                            arguments = bundleOf(
                                "ResultKey" to "EditNote",
                                "ItemID" to currentItem!!.itemID,
                                "Note" to currentItem!!.itemNote,
                            )
                        }.show(parentFragmentManager, "editnote")
                    }

                    3 /* textile */ -> {
                        TextileEditFragment().apply {
                            arguments = bundleOf(
                                "ResultKey" to "EditNote",
                                "ItemID" to currentItem!!.itemID,
                                "Note" to currentItem!!.itemNote,
                            )
                        }.show(parentFragmentManager, "editnote")
                    }

                    4 /* markdown */ -> {
                        // This editor is shown on childFragmentManager, unlike the others, so its
                        // EditNote result reaches listeners registered on this fragment's child
                        // manager.
                        MarkdownEditFragment().apply {
                            arguments = bundleOf(
                                "ResultKey" to "EditNote",
                                "ItemID" to currentItem!!.itemID,
                                "Note" to currentItem!!.itemNote,
                            )
                        }.show(childFragmentManager, "editnote")
                    }
                }
            }

            R.id.delete -> QuestionDialog().apply {
                arguments = bundleOf(
                    "QuestionKey" to "DeleteItem",
                    "Message" to getString(R.string.askdel, currentItem!!.name),
                    "PosBtnText" to getString(R.string.delete),
                    "NegBtnText" to getString(android.R.string.cancel),
                )
            }.show(parentFragmentManager, "delete")

            R.id.moveTo -> {
                PickItemFragment().apply {
                    arguments = bundleOf(
                        "ResultKey" to "MoveTo",
                        "SkipItemID" to currentItem!!.itemID,
                        "AllowRootSel" to true,
                    )
                }.show(parentFragmentManager, "moveto")
            }

            R.id.copyTo -> {
                PickItemFragment().apply {
                    arguments = bundleOf(
                        "ResultKey" to "CopyTo",
                        "AllowRootSel" to true,
                    )
                }.show(parentFragmentManager, "copyto")
            }

            R.id.applyAttr -> {
                SetAttrFragment().apply {
                    arguments = bundleOf(
                        "ResultKey" to "ApplyAttributes",
                        "ParentIsRoot" to false,
                        "ItemID" to currentItem!!.itemID,
                    )
                }.show(parentFragmentManager, "setattr")
            }

            R.id.sortName -> {
                changeSortOrder(0)
            }

            R.id.sortPriority -> {
                changeSortOrder(1)
            }

            R.id.sortProgress -> {
                changeSortOrder(3)
            }

            R.id.sortDue -> {
                changeSortOrder(4)
            }

            R.id.sortCreated -> {
                changeSortOrder(5)
            }

            R.id.sortManual -> {
                // With no item selected, the root's order is changed. The list is only redrawn
                // here; nothing is re-sorted.
                setParentSort(
                    currentItem ?: getModel().tndxFile.value!!.root!!,
                    15
                )

                // Only the adapter is refreshed because manual order keeps the existing sequence.
                adapter.notifyDataSetChanged()
            }

            R.id.sortAsc -> {
                // With no item selected, the toggle applies to the root.
                val item = currentItem ?: getModel().tndxFile.value!!.root!!

                item.sortAscending = !item.sortAscending 

                // The root's sort flag is kept with the file metadata, while other items are saved
                // through updateItem.
                if (item == getModel().tndxFile.value!!.root!!) {
                    getModel().tndxFile.value!!.saveMetaData()
                } else {
                    getModel().tndxFile.value!!.updateItem(item)
                }
                // Children are re-sorted only after the new flag is stored.
                item.sortChildren()
                // collapse and expand again to rebuild the visible children in the new order
                currentItem?.let { selected ->
                    adapter.collapseItem(currentPos, selected)
                    adapter.expandItem(currentPos, selected)
                }
                adapter.notifyDataSetChanged()
            }

            R.id.exportitem -> {
                // These are read when exportItemsGetUri returns, so they must be set before
                // launch.
                exportType = 2
                exportDelete = false
                // The suggested name uses yyyyMMdd with Locale.US, so the digits stay ASCII
                // whatever the device locale.
                exportItemsGetUri.launch(
                    String.format(
                        "Export%s.tndx",
                        SimpleDateFormat("yyyyMMdd", Locale.US).format(DateTime.today().time)
                    )
                )
            }

            else -> result = false
        }

        return result
    }

}

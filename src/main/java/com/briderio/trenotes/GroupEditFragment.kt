/*
 * Shows one grouped page of the current file's items and keeps that page in step with edits. Each
 * time the loaded file changes, the page resumes, or a sort, search, filter or edit happens,
 * reload rebuilds ItemDataView from the file's root through ItemFilters, and DataViewListAdapter
 * draws the result. The selection is held twice: currentItem is the item itself, and
 * currentPosition is its packed list position. setSelection and reload recompute the position from
 * the item, and the row that matches it is drawn highlighted. Editors opened from the FAB, the
 * action mode or a row's check box or progress bar report back under the *GKEY result keys, and
 * their listeners change the file and call reload. ListViewModel is shared with the parent
 * GroupViewFragment and carries the file, the icons, and the link and update signals.
 */
package com.briderio.trenotes

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.CheckBox
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.ViewModelProvider
import com.briderio.utility.DateTime
import com.briderio.utility.DateUtility
import com.briderio.utility.QuestionDialog
import com.briderio.utility.getColour
import com.briderio.utility.loadDrawable
import com.briderio.utility.tintMenuIcons
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import java.util.Locale

/**
 * One tab of GroupViewFragment: the file's items grouped by argument "Type" (1 category, 2 due
 * date, 3 priority, 4 progress, 5 completion, 6 tag) in an expandable list. A tap shows the item
 * (ItemViewFragment, Origin 21); a long press offers the item actions; the FAB adds a top-level
 * item. Editors run on this page's child manager, so every page keeps its own result listeners.
 */
class GroupEditFragment : Fragment() {
    /**
     * Scoped to the activity, so the parent and every page share one ListViewModel;
     * requireActivity means the first use must come after the fragment is attached.
     */
    private val model: ListViewModel by lazy {
        ViewModelProvider(requireActivity())[ListViewModel::class.java]
    }
    /**
     * Holds the groups built by the last regenerate; the adapter, findPosition and the click
     * listeners all read positions from it.
     */
    private val viewData = ItemDataView()
    private lateinit var adapter: DataViewListAdapter
    private lateinit var mainList: ExpandableListView
    /**
     * Shows everything until the file observer or onSearch replaces it with filters built from the
     * file.
     */
    private var itemFilters = ItemFilters()
    /**
     * Search text from the group view's SearchView; null shows every item.
     */
    private var searchText: String? = null
    /**
     * Replaced by the "Type" argument in onViewCreated, and passed to regenerate to pick the
     * grouping.
     */
    private var viewType = VIEWCATEGORY
    /**
     * Chooses the row layout and whether the item is shown in the R.id.groupdetails pane or as a
     * dialog.
     */
    private var dualPane = false
    /**
     * Filled once per view by loadListParams from Configs and handed to setDisplayTextView for
     * every row.
     */
    private var itemFontSize = 0F
    private var useGrayColour = false
    private var useNormFont = false
    /**
     * The item that the action mode, note, progress and delete results act on; unlike
     * currentPosition it survives a reload unchanged.
     */
    private var currentItem: StdItem3? = null
    /**
     * Packed list position of the selected child row, or -1 when none.
     */
    private var currentPosition = -1L
    /**
     * Non-null while the item action mode is open; onDestroyActionMode clears it, and it decides
     * whether a long press starts a mode or refreshes the open one.
     */
    private var contextMode: ActionMode? = null

    /**
     * The fragment manager attaches the view, so the layout is inflated with attachToRoot false.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.grouplist, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing "Type" argument falls back to the category grouping.
        viewType = requireArguments().getInt("Type", VIEWCATEGORY)
        dualPane = resources.getBoolean(R.bool.dualpane)
        // Read before the adapter exists, so the first rows already use these display settings.
        loadListParams()

        // Both the adapter and mainList must be set before any reload, because reload reads
        // expanded groups from mainList and notifies the adapter.
        adapter = DataViewListAdapter()
        mainList = view.findViewById(R.id.expandlist)
        mainList.setAdapter(adapter)
        // An open action mode is closed first, because its actions would otherwise apply to the
        // newly tapped item; returning true consumes the click.
        mainList.setOnChildClickListener { _, _, groupPosition, childPosition, _ ->
            contextMode?.finish()
            setSelection(viewData.getChildItem(groupPosition, childPosition).item)
            showSummary()
            true
        }
        // The list reports a flat position here, which getExpandableListPosition turns into a
        // packed group/child position.
        mainList.setOnItemLongClickListener { _, _, pos, _ ->
            val pk = mainList.getExpandableListPosition(pos)
            // Only item rows have actions; a long press on a group row is left to the list.
            if (ExpandableListView.getPackedPositionType(pk) != ExpandableListView.PACKED_POSITION_TYPE_CHILD)
                return@setOnItemLongClickListener false
            // The long-pressed row becomes the selection, so the action mode acts on it.
            setSelection(viewData.getChildItem(ExpandableListView.getPackedPositionGroup(pk),
                ExpandableListView.getPackedPositionChild(pk)).item)
            // In single pane a long press opens only the action mode, not the item dialog.
            if (dualPane) showSummary()
            // The mode starts on the parent's toolbar only once; later long presses call
            // invalidate so onPrepareActionMode runs again for the new item.
            if (contextMode == null)
                contextMode = requireParentFragment().requireView()
                    .findViewById<MaterialToolbar>(R.id.toolbar).startActionMode(actMode)
            else
                contextMode?.invalidate()
            true
        }
        // Opens the editor for a new item with CurrentItemID -1; the ADDITEMGKEY listener then
        // places the saved item under the file's root.
        view.findViewById<ExtendedFloatingActionButton>(R.id.fab).setOnClickListener {
            ItemEditFragment().apply {
                arguments = bundleOf(
                    "ResultKey" to ADDITEMGKEY,
                    "New" to true,
                    "CurrentItemID" to -1L,
                    "NoteType" to model.tndxFile.value!!.noteType
                )
            }.show(childFragmentManager, "additem")
        }

        // A null file is ignored; a new file gets filters built from its own hide settings, with
        // the current search kept, before the groups are rebuilt.
        model.tndxFile.observe(viewLifecycleOwner) { file ->
            if (file != null) {
                itemFilters = makeFilters(file)
                reload()
            }
        }
        // Links followed from an item shown by this view, and edits made there. Only the visible
        // page acts, and it clears both values once handled.
        model.grpActivatedLinkWithUpdate.observe(viewLifecycleOwner) { value ->
            if (value == null || (parentFragment as GroupViewFragment?)?.currentPage != this)
                return@observe
            // The first component is not used here; the second is the followed link's item ID and
            // the third is the changed flag.
            val (_, linkID, changed) = value
            // The flag is a nullable Boolean, so only an explicit true triggers the update.
            if (changed == true) {
                model.groupItemChanged.value = false
                updateViewChanges()
            }
            // This runs after the update above, so goLink looks up positions in groups that have
            // already been rebuilt.
            if (linkID != null) {
                model.activatedGrpLink.value = null
                goLink(linkID)
            }
        }
        // The listeners are tied to viewLifecycleOwner, so they are dropped with the view and
        // registered again for each new one.
        setResultListeners()
    }

    /**
     * The link observer acts only when currentPage is this page, so resuming makes this page the
     * one that handles links. The cast requires the parent to be a GroupViewFragment.
     */
    override fun onResume() {
        super.onResume()
        (parentFragment as GroupViewFragment).currentPage = this
        // Sort or filters may have been changed on another page.
        if (model.tndxFile.value != null) reload()
    }

    /**
     * The mode is finished while the toolbar still exists; onDestroyActionMode then sets
     * contextMode to null.
     */
    override fun onDestroyView() {
        contextMode?.finish()
        super.onDestroyView()
    }

    /**
     * Sort choices of the group view's menu; other items are left to the caller.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Without a file no choice is handled, so the caller can try other handlers.
        val file = model.tndxFile.value ?: return false
        when (item.itemId) {
            // The sort key and direction are stored on the file itself, so every page sees them;
            // this is why onResume reloads.
            R.id.sortName -> file.otherSort = SORTNAME
            R.id.sortPriority -> file.otherSort = SORTPRIORITY
            R.id.sortProgress -> file.otherSort = SORTPROGRESS
            R.id.sortDue -> file.otherSort = SORTDUEDATE
            R.id.sortCreated -> file.otherSort = SORTCREATED
            R.id.sortAsc -> file.otherSortAscending = !file.otherSortAscending
            // The show/hide dialog returns early: saving and rebuilding happen later in the
            // SHOWHIDEGKEY listener.
            R.id.show -> {
                ShowHideFragment().apply {
                    arguments = bundleOf("ResultKey" to SHOWHIDEGKEY)
                }.show(childFragmentManager, "showhide")
                return true
            }
            else -> return false
        }
        // Persists the new sort, rebuilds this page, and sets shouldUpdateMenu so observers can
        // bring the menu's checked state up to date.
        file.saveMetaData()
        reload()
        model.shouldUpdateMenu.value = true
        return true
    }

    /**
     * Shows only the items whose name or note holds [query]; null shows every item again.
     */
    fun onSearch(query: String?) {
        // The text is kept even without a file, so the file observer's makeFilters applies it once
        // a file arrives.
        searchText = query
        val file = model.tndxFile.value ?: return
        itemFilters = makeFilters(file)
        reload()
    }

    /**
     * Rebuilds the groups after an item was changed elsewhere, keeping the selection.
     */
    fun updateViewChanges() {
        // detailView is non-null only in dual pane, so single pane just rebuilds the list.
        if (model.tndxFile.value == null) return
        reload()
        detailView()?.refresh()
    }

    /**
     * ItemFilters(file) starts with no search, so the page's search text has to be applied again
     * on every rebuild.
     */
    private fun makeFilters(file: DataFile9): ItemFilters {
        val filters = ItemFilters(file)
        searchText?.let { filters.setSearchText(it) }
        return filters
    }

    private fun loadListParams() {
        Configs(requireContext()).apply {
            itemFontSize = itemFontSizePt
            useGrayColour = isUseGrayColour
            useNormFont = isUseNormalFont
        }
    }

    /**
     * Regenerates the groups from the file. Groups open before stay open, and the current item
     * stays selected while it is still listed.
     */
    private fun reload() {
        // Open groups are recorded by display text before regenerate, because their indexes can
        // shift. For example, if "Work" is open at index 1 and a new group "Garden" is sorted in
        // at index 0, "Work" is found again by name and reopened at index 2.
        val file = model.tndxFile.value ?: return
        val expanded = HashSet<String>()
        for (i in 0 until viewData.groupCount)
            if (mainList.isGroupExpanded(i)) expanded.add(viewData.getGroup(i).displayText)
        // regenerate needs the file's root.
        viewData.regenerate(requireContext(), viewType, file.otherSort, file.otherSortAscending,
            file.root!!, itemFilters)
        adapter.notifyDataSetChanged()
        for (i in 0 until viewData.groupCount)
            if (expanded.contains(viewData.getGroup(i).displayText)) mainList.expandGroup(i)
        // If the selected item is no longer listed, for example because it is now filtered out,
        // the position becomes -1; currentItem itself is kept.
        currentPosition = currentItem?.let { findPosition(it) } ?: -1L
    }

    /**
     * Packed position of [item], or null when the item is not listed.
     */
    private fun findPosition(item: StdItem3): Long? {
        // A hit is accepted only if the indexes are in range and the row at them really holds this
        // item. A filtered-out item is reported as (0, 0), where the row holds some other item, so
        // the result is null.
        val (group, child) = viewData.getPosition(item)
        // getPosition answers (0, 0) for an item it does not hold.
        if (group >= viewData.groupCount || child >= viewData.getChildren(group).size ||
            viewData.getChildItem(group, child).item != item)
            return null
        return ExpandableListView.getPackedPositionForChild(group, child)
    }

    /**
     * Notifying the adapter redraws the rows, so the highlight moves to the new position or
     * disappears when item is null.
     */
    private fun setSelection(item: StdItem3?) {
        currentItem = item
        currentPosition = item?.let { findPosition(it) } ?: -1L
        adapter.notifyDataSetChanged()
    }

    /**
     * Opens the group holding the item and selects it.
     */
    private fun goLink(itemID: Long) {
        // An unknown ID leaves the current selection as it is.
        val item = model.tndxFile.value?.findItemByID(itemID) ?: return
        setSelection(item)
        // The item is found but not listed, for example because it is hidden by the filters, so
        // there is no group to open.
        if (currentPosition == -1L) return
        val group = ExpandableListView.getPackedPositionGroup(currentPosition)
        mainList.expandGroup(group)
        // Passing true to setSelectedChild also expands the group if needed, and the list scrolls
        // to the row.
        mainList.setSelectedChild(group, ExpandableListView.getPackedPositionChild(currentPosition), true)
        if (dualPane) showSummary()
    }

    /**
     * Returns null in single pane, and also in dual pane while no ItemViewFragment occupies
     * groupdetails.
     */
    private fun detailView() =
        if (dualPane) parentFragmentManager.findFragmentById(R.id.groupdetails) as ItemViewFragment? else null

    /**
     * Dual pane shows the item beside the tabs; otherwise it opens as a dialog whose
     * "GroupViewItem" result GroupViewFragment handles.
     */
    private fun showSummary() {
        // Without a selection nothing is shown.
        val item = currentItem ?: return
        val frag = ItemViewFragment().apply {
            arguments = bundleOf(
                "ResultKey" to VIEWITEMGKEY,
                "Origin" to FROMGRPVIEW,
                "ItemID" to item.itemID
            )
        }
        // In dual pane the detail fragment replaces whatever the parent's pane showed; the dialog
        // is instead shown on the manager that holds GroupViewFragment.
        if (dualPane)
            parentFragmentManager.beginTransaction()
                .replace(R.id.groupdetails, frag)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .commit()
        else
            frag.show(requireParentFragment().parentFragmentManager, "itemview")
    }

    /**
     * Sets the progress and the completion dates up the tree; the item may change group.
     */
    private fun setItemProgress(item: StdItem3, progress: Int) {
        // Walks from the item up to, but not including, the root. Each entry gets a completion
        // date of now if its progress is 100, otherwise null, and is written back. For example,
        // ticking a check box sets progress to 100 and dates the item now.
        val file = model.tndxFile.value ?: return
        item.progress = progress
        var entry: StdItem3? = item
        while (entry != null && entry != file.root) {
            entry.completionDate = if (entry.progress == 100) DateTime.now() else null
            file.updateItem(entry)
            entry = entry.parent
        }
        // Called after the loop so the parent's progress and sort order reflect the new value; the
        // reload that follows can move the item to another progress or completion group.
        item.updateParentProgressSort()
        reload()
        detailView()?.refresh()
    }

    /**
     * Every key here is registered on childFragmentManager, matching the editors this page shows
     * on that manager.
     */
    private fun setResultListeners() {
        // A result that is not RESULT_OK, or whose ItemID does not resolve to an item, is ignored.
        // A found item is added as a top-level item, and an alarm is scheduled only when it has a
        // reminder. The levels are saved, the list is reloaded before goLink so the new item has a
        // position, and then it is selected.
        childFragmentManager.setFragmentResultListener(ADDITEMGKEY, viewLifecycleOwner) { _, bundle ->
            if (bundle.getInt("ResultCode") != Activity.RESULT_OK) return@setFragmentResultListener
            val file = model.tndxFile.value ?: return@setFragmentResultListener
            val added = file.findItemByID(bundle.getLong("ItemID", -1)) ?: return@setFragmentResultListener
            file.root!!.add(added)
            if (MainApplication.isDemo())
                file.demoOnItemAdd(mainList)
            if (added.isReminderSet)
                file.setNextAlarm(requireContext(), model.icons.value!!)
            file.saveLevels()
            reload()
            goLink(added.itemID)
        }
        // Status is recomputed for autoStatus items, the item's siblings are sorted again, and the
        // item becomes the selection before updateViewChanges recomputes its position. The alarm
        // is reset after every edit, not only when a reminder is set.
        childFragmentManager.setFragmentResultListener(EDITITEMGKEY, viewLifecycleOwner) { _, bundle ->
            if (bundle.getInt("ResultCode") != Activity.RESULT_OK) return@setFragmentResultListener
            val file = model.tndxFile.value ?: return@setFragmentResultListener
            val updated = file.findItemByID(bundle.getLong("ItemID", -1)) ?: return@setFragmentResultListener
            if (updated.autoStatus)
                updated.updateStatus()
            updated.parent?.sortChildren()
            currentItem = updated
            updateViewChanges()
            file.setNextAlarm(requireContext(), model.icons.value!!)
        }
        // Writes the note to currentItem rather than looking up the ItemID in the result, so the
        // selection must not change while the editor is open; a missing "Note" counts as empty.
        childFragmentManager.setFragmentResultListener(EDITNOTEGKEY, viewLifecycleOwner) { _, bundle ->
            if (bundle.getInt("ResultCode") != Activity.RESULT_OK) return@setFragmentResultListener
            val item = currentItem ?: return@setFragmentResultListener
            val note = bundle.getString("Note") ?: ""
            // An empty note is stored as null.
            item.itemNote = if (note.isNotEmpty()) note else null
            model.tndxFile.value!!.updateItem(item)
            updateViewChanges()
        }
        // No ResultCode check here: any result applies, and a missing "Progress" sets 0.
        childFragmentManager.setFragmentResultListener(EDITPRGGKEY, viewLifecycleOwner) { _, bundle ->
            currentItem?.let { setItemProgress(it, bundle.getInt("Progress", 0)) }
        }
        // Only indicators can change, so the rows and the detail pane are redrawn without
        // rebuilding the groups.
        childFragmentManager.setFragmentResultListener(EDITLINKSGKEY, viewLifecycleOwner) { _, bundle ->
            // A followed item link arrives through grpActivatedLinkWithUpdate.
            if (bundle.getInt("ResultCode") != Activity.RESULT_OK) return@setFragmentResultListener
            adapter.notifyDataSetChanged()
            detailView()?.refresh()
        }
        // The item is detached from its parent, then deleted from the file, then deleted itself.
        // The action mode is closed before the selection is cleared, because its actions act on
        // currentItem. The detail pane, if there is one, is emptied last.
        childFragmentManager.setFragmentResultListener(DELITEMGKEY, viewLifecycleOwner) { _, bundle ->
            if (bundle.getInt("ResultCode") != Activity.RESULT_OK) return@setFragmentResultListener
            val file = model.tndxFile.value ?: return@setFragmentResultListener
            val item = currentItem ?: return@setFragmentResultListener
            item.parent?.remove(item)
            file.deleteItem(item)
            item.delete()
            if (MainApplication.isDemo())
                file.demoOnItemDelete(mainList)
            contextMode?.finish()
            setSelection(null)
            reload()
            detailView()?.clearDisplay()
        }
        // Any result counts. Filters are rebuilt from the file's hide settings with the search
        // kept, the metadata is saved, and the groups are rebuilt.
        childFragmentManager.setFragmentResultListener(SHOWHIDEGKEY, viewLifecycleOwner) { _, _ ->
            val file = model.tndxFile.value ?: return@setFragmentResultListener
            itemFilters = makeFilters(file)
            file.saveMetaData()
            updateViewChanges()
        }
    }

    /**
     * Item actions of the long-pressed row; the list-only actions of itempopup are hidden.
     */
    private val actMode = object : ActionMode.Callback {
        // itempopup is shared with the tree list; findItem returning null is tolerated for IDs the
        // menu lacks.
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            mode.menuInflater.inflate(R.menu.itempopup, menu)
            menu.tintMenuIcons(resources.getColour(R.color.colourBrand))
            for (id in intArrayOf(R.id.orderBy, R.id.addSibling, R.id.addChild, R.id.moveTo,
                    R.id.copyTo, R.id.applyAttr, R.id.exportitem))
                menu.findItem(id)?.isVisible = false
            return true
        }

        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            // In demo mode, copying is allowed only while demoWithinLimit holds; with no file it
            // is disabled. This runs again on each invalidate from a new long press.
            if (MainApplication.isDemo())
                menu.findItem(R.id.createCopy)?.isEnabled = model.tndxFile.value?.demoWithinLimit() ?: false
            return true
        }

        override fun onActionItemClicked(mode: ActionMode, menuItem: MenuItem): Boolean {
            // With no selection or no file the click is left unhandled.
            val item = currentItem ?: return false
            val file = model.tndxFile.value ?: return false
            when (menuItem.itemId) {
                // An existing item is edited with New false; the result comes back under
                // EDITITEMGKEY.
                R.id.edit -> ItemEditFragment().apply {
                    arguments = bundleOf(
                        "ResultKey" to EDITITEMGKEY,
                        "New" to false,
                        "NoteType" to file.noteType,
                        "CurrentItemID" to item.itemID
                    )
                }.show(childFragmentManager, "edititem")
                // The editor gets the current note; the result is applied to currentItem by the
                // EDITNOTEGKEY listener.
                R.id.editNote -> {
                    val args = bundleOf("ResultKey" to EDITNOTEGKEY, "ItemID" to item.itemID, "Note" to item.itemNote)
                    // Note types without an editor open nothing.
                    when (file.noteType) {
                        0 -> NoteEditFragment().apply { arguments = args }.show(childFragmentManager, "editnote")
                        3 -> TextileEditFragment().apply { arguments = args }.show(childFragmentManager, "editnote")
                        4 -> MarkdownEditFragment().apply { arguments = args }.show(childFragmentManager, "editnote")
                    }
                }
                R.id.editLinks -> LinkEditFragment().apply {
                    arguments = bundleOf(
                        "ResultKey" to EDITLINKSGKEY,
                        "Origin" to FROMGRPVIEW,
                        "ItemID" to item.itemID
                    )
                }.show(childFragmentManager, "editlinks")
                R.id.createCopy -> {
                    // The copy, without children, goes right after the item among its siblings.
                    val copy = item.copy()
                    // The copy gets a fresh creation time. It is added to the file before its
                    // links are added, so that copy.itemID is used when each link is stored with
                    // its index.
                    copy.createdTime = DateTime.now()
                    file.addItem(copy)
                    copy.links.forEachIndexed { i, l -> file.addLink(copy.itemID, l, i) }
                    // If the item has no parent, the copy is not inserted into the tree.
                    item.parent?.let { it.insert(it.indexOf(item) + 1, copy) }
                    if (MainApplication.isDemo())
                        file.demoOnItemAdd(mainList)
                    file.saveLevels()
                    reload()
                    // The list is reloaded before goLink so the copy has a position to select.
                    goLink(copy.itemID)
                }
                // The answer arrives on the DELITEMGKEY listener. The strings come from
                // this@GroupEditFragment because inside apply the receiver is the unattached
                // QuestionDialog, whose getString would require a context it does not have yet.
                R.id.delete -> QuestionDialog().apply {
                    arguments = bundleOf(
                        "QuestionKey" to DELITEMGKEY,
                        "Message" to this@GroupEditFragment.getString(R.string.askdel, item.name),
                        "PosBtnText" to this@GroupEditFragment.getString(R.string.delete),
                        "NegBtnText" to this@GroupEditFragment.getString(android.R.string.cancel)
                    )
                }.show(childFragmentManager, "delete")
                else -> return false
            }
            // true marks the action as handled for every branch that did not return false.
            return true
        }

        // Clearing the field lets the next long press start a fresh mode.
        override fun onDestroyActionMode(mode: ActionMode) {
            contextMode = null
        }
    }

    /**
     * Reads viewData on every call, so it follows each regenerate.
     */
    private inner class DataViewListAdapter : BaseExpandableListAdapter() {
        override fun getGroupCount() = viewData.groupCount

        override fun getChildrenCount(groupPosition: Int) = viewData.getChildren(groupPosition).size

        override fun getGroup(groupPosition: Int): Any = viewData.getGroup(groupPosition)

        override fun getChild(groupPosition: Int, childPosition: Int): Any =
            viewData.getChildItem(groupPosition, childPosition)

        /**
         * IDs come from keys that each regenerate creates afresh.
         */
        override fun getGroupId(groupPosition: Int) = viewData.getGroup(groupPosition).key.toLong()

        override fun getChildId(groupPosition: Int, childPosition: Int) =
            viewData.getChildItem(groupPosition, childPosition).key

        // Keys are made afresh by each regenerate, so they are stable only between rebuilds.
        override fun hasStableIds() = false

        /**
         * Every item row must be selectable for the child click listener to fire.
         */
        override fun isChildSelectable(groupPosition: Int, childPosition: Int) = true

        /**
         * Group rows are recycled without a holder, so their views are looked up on each bind.
         */
        override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View {
            val view = convertView ?: layoutInflater.inflate(R.layout.folderrow, parent, false)
            val group = viewData.getGroup(groupPosition)
            view.findViewById<ImageView>(R.id.imageView01).setImageResource(group.imageID)
            // Statistics add the not started, in progress and done counts: "Home [2,1,3]".
            view.findViewById<TextView>(R.id.textView01).text =
                if (model.tndxFile.value?.showStatistics == true)
                    // Formatting with the default locale keeps the counts in the user's digits.
                    String.format(Locale.getDefault(), "%s [%d,%d,%d]", group.displayText,
                        group.statistics.countNotStarted, group.statistics.countInProgress,
                        group.statistics.countDone)
                else group.displayText
            return view
        }

        override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean,
                                  convertView: View?, parent: ViewGroup): View {
            val rowView: View
            val holder: ItemRowViews
            if (convertView == null) {
                // A recycled row keeps the layout it was inflated with; dualPane is fixed for the
                // view, so every row shares one layout.
                rowView = layoutInflater.inflate(if (dualPane) R.layout.itemrowex else R.layout.itemrow, parent, false)
                holder = ItemRowViews(
                    rowView.findViewById(R.id.levelImg),
                    rowView.findViewById(R.id.imageView01),
                    rowView.findViewById(R.id.textView01),
                    rowView.findViewById(R.id.RightLayout),
                    rowView.findViewById<LinearLayout>(R.id.ExtraInfoLayout),
                    rowView.findViewById<LinearLayout>(R.id.ExtraInfo2),
                    rowView.findViewById(R.id.PriorityView),
                    rowView.findViewById(R.id.DueDateView),
                    rowView.findViewById(R.id.BranchStatsView),
                    rowView.findViewById(R.id.IndNote),
                    rowView.findViewById(R.id.IndLink)
                )
                // These views are looked up separately from the constructor and may be null; every
                // use goes through ?.
                holder.itemCheck = rowView.findViewById<CheckBox>(R.id.ItemCheckbox)
                holder.itemProgress = rowView.findViewById<ProgressBar>(R.id.ItemProgressBar)
                // The listeners read the row's item from the view tag when clicked, because
                // recycled rows show other items.
                holder.itemCheck?.setOnClickListener { v ->
                    val item = v.tag as StdItem3
                    setSelection(item)
                    // Ticking toggles between 0 and 100; any other progress becomes 0.
                    setItemProgress(item, if (item.progress == 0) 100 else 0)
                }
                holder.itemProgress?.setOnClickListener { v ->
                    val item = v.tag as StdItem3
                    setSelection(item)
                    ProgressDialog().apply {
                        arguments = bundleOf("ResultKey" to EDITPRGGKEY, "Progress" to item.progress)
                    }.show(childFragmentManager, "progress")
                }
                // The holder is stored on the row so that recycled rows skip the lookups and keep
                // the listeners attached above.
                rowView.tag = holder
            } else {
                rowView = convertView
                holder = rowView.tag as ItemRowViews
            }

            // The item tags are set on every bind, which is what lets the click listeners above
            // act on the item the row currently shows.
            val item = viewData.getChildItem(groupPosition, childPosition).item
            val file = model.tndxFile.value!!
            holder.itemCheck?.tag = item
            holder.itemProgress?.tag = item

            // The row is highlighted only when its packed position equals currentPosition, so
            // after a reload the highlight follows the recomputed position.
            rowView.setBackgroundColor(
                if (ExpandableListView.getPackedPositionForChild(groupPosition, childPosition) == currentPosition)
                    resources.getColour(R.color.selected)
                else Color.TRANSPARENT
            )
            // Groups are flat, so there is no level to show.
            holder.levelImage.visibility = View.INVISIBLE
            // The icon is not clickable, so a tap on it reaches the row's child click handler.
            holder.itemImage.isClickable = false
            if (item.showIcon) {
                holder.itemImage.visibility = View.VISIBLE
                // The icon is looked up in the shared icon set by the item's iconID.
                holder.itemImage.setImageDrawable(holder.itemImage.context.loadDrawable(model.icons.value!!.getImageByID(item.iconID)))
            } else
                holder.itemImage.visibility = View.GONE

            // The first extra row is hidden only when priority, due date, note and link are all
            // off; an enabled due date keeps it even for an item without one.
            var noExtra = true
            if (file.showPriority) {
                holder.itemPriority.visibility = View.VISIBLE
                holder.itemPriority.text = String.format(Locale.getDefault(), "%d", item.priority)
                noExtra = false
            } else
                holder.itemPriority.visibility = View.INVISIBLE
            if (file.showDueDate) {
                // INVISIBLE, unlike GONE, keeps the space, so rows with and without a due date
                // stay aligned.
                holder.itemDueDate.visibility = if (item.taskDate != null) View.VISIBLE else View.INVISIBLE
                item.taskDate?.let { holder.itemDueDate.text = DateUtility.formatShortDate(requireContext(), it.time) }
                noExtra = false
            } else
                holder.itemDueDate.visibility = View.INVISIBLE
            holder.noteIndicator.visibility = if (item.itemNote != null) View.VISIBLE else View.INVISIBLE
            holder.linkIndicator.visibility = if (item.links.isNotEmpty()) View.VISIBLE else View.INVISIBLE
            if (item.itemNote != null || item.links.isNotEmpty()) noExtra = false
            holder.itemExtraInfo.visibility = if (noExtra) View.GONE else View.VISIBLE
            // Branch statistics belong to the tree, not to the groups.
            holder.itemBranchStats.visibility = View.GONE
            holder.itemExtraInfo2.visibility = View.GONE

            // Draws the item's text with the Configs settings that loadListParams read.
            item.setDisplayTextView(holder.itemText, itemFontSize, useGrayColour, useNormFont)

            holder.showStatus(item)
            return rowView
        }
    }
}

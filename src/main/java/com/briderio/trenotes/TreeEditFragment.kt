/*
 * Shows the tree of items from the activity-scoped ListViewModel as an indented, expandable
 * ListView, and handles adding, editing, deleting, moving, copying, sorting, progress changes,
 * import, export and reminders for it. onCreate reads display options and registers the fragment
 * result listeners. onViewCreated wires the toolbar, search, fab and list listeners, loads the
 * file named by the launching intent (or reloads it from saved state), and then observes the
 * model's LiveData. onFileLoaded builds a TreeArrayAdapter over the file and restores selection
 * and action mode. Row taps and menus open dialogs with a result key; the matching listener
 * changes the item tree, then patches or regenerates the adapter's flat row list. currentItem,
 * currentParent and currentPos carry the item a dialog was opened for into its result handler, so
 * they must be set before the dialog is shown, and pending changes are written to the file in
 * onPause.
 */
package com.briderio.trenotes

import android.app.Activity.RESULT_OK
import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteCantOpenDatabaseException
import android.database.sqlite.SQLiteDatabaseCorruptException
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.provider.SearchRecentSuggestions
import android.util.Log
import android.util.TypedValue
import android.view.ActionMode
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.ViewModelProvider
import com.briderio.trenotes.exceptions.FileExternalChangedException
import com.briderio.trenotes.exceptions.NewVersionRequiredException
import com.briderio.trenotes.options.OptionsActivity3
import com.briderio.utility.AndroidFileUtility
import com.briderio.utility.DateTime
import com.briderio.utility.DateUtility
import com.briderio.utility.LineEditDialog
import com.briderio.utility.MessageDialog
import com.briderio.utility.ObservableData
import com.briderio.utility.QuestionDialog
import com.briderio.utility.getColour
import com.briderio.utility.loadDrawable
import com.briderio.utility.tintMenuIcons
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.Observable
import java.util.Observer
import java.util.Stack
import kotlin.math.roundToInt
import net.lingala.zip4j.exception.ZipException

/**
 * The toolbar, the fab and, in dual-pane layouts, the listdetails container belong to the host
 * activity; they are reached through requireActivity() and parentFragmentManager rather than
 * created here.
 */
class TreeEditFragment : Fragment() {

	/**
	 * The model is scoped to the activity, so the loaded file, icons and status LiveData outlive
	 * this fragment's view, and any fragment asking the same activity's ViewModelProvider gets
	 * this instance; it is lazy because requireActivity() throws before the fragment is attached.
	 */
	private val model: ListViewModel by lazy { ViewModelProvider(requireActivity()).get(ListViewModel::class.java) }

	/**
	 * Set only from saved state; onFileLoaded turns it back into currentItem once the file exists,
	 * and -1 means no item to restore.
	 */
	private var currentItemID: Long = -1L
	/**
	 * Parent of the item a row action or dialog was last opened for; null stands for the top
	 * level, and the AddItem handler then uses the file's root instead.
	 */
	private var currentParent: StdItem3? = null
	/**
	 * Saved-state id of currentParent, looked up again in onFileLoaded; -1 leaves currentParent
	 * untouched.
	 */
	private var parentID: Long = -1L
	private lateinit var adapter: TreeArrayAdapter
	/**
	 * Row index that getView paints with the selected colour; -1 highlights nothing. It changes
	 * only through the adapter's setSelection or restored state, and is saved with the instance.
	 */
	private var currentSelection = -1
	/**
	 * Restored from saved state so onFileLoaded can start the action mode again after recreation;
	 * onDestroyActionMode clears it.
	 */
	private var isContextMode = false
	/**
	 * Non-null exactly while the contextual action bar is shown; onItemLongClick uses it to choose
	 * between starting a new mode and invalidating the current one.
	 */
	private var contextMode: ActionMode? = null
    // EDITMODE MEANS A TAP ON A LIST ITEM SHOWS ITS CONTEXT MENU INSTEAD OF THE SUMMARY
	private var editMode = false
    // CURRENTPOS KEEPS TRACK OF POSITION OF SELECTED ITEM, SO THAT IT CAN BE SELECTED AGAIN AFTER
    // REGENERATING THE ITEM LIST
	private var currentPos = -1

	/**
	 * True only when onViewCreated got no saved state; onFileLoaded then takes the selection
	 * stored in the file (in dual pane) instead of the restored item id.
	 */
	private var isFirstRun: Boolean = false


	private lateinit var fab: FloatingActionButton

	/**
	 * Passed to anyVisibleChildren in getView to decide whether an item's expand indicator is
	 * shown; onFileLoaded rebuilds it from the file, and the ShowHide and GroupView results update
	 * it.
	 */
	private var itemFilters: ItemFilters = ItemFilters()
	/**
	 * These display options, together with levelWidth and levelInd, come from Configs in
	 * loadListParams and are read again when the options activity returns.
	 */
	private var useGrayColour = false
	private var useNormFont = false
	private var itemFontSize = 0f
    // DUALPANE MEANS WE CAN BE BOTH A LIST VIEW, AND A DETAIL DISPLAY OF ITEM TOGETHER
	private var dualPane = false
    private lateinit var levelInd: LevelIndicator
	/**
	 * Indent per tree level in pixels; a row's indicator gets left padding (level - 1) *
	 * levelWidth plus 6dp, so top-level rows get only the padding.
	 */
	private var levelWidth = 0

	private lateinit var toolbar: Toolbar
	internal lateinit var searchView: SearchView

	/**
	 * Export settings are kept in fields and saved state because the document picker answers
	 * later; the launcher callbacks read them when the URI arrives, and onExportStatus checks
	 * exportDelete to decide whether to rebuild the list.
	 */
	private var exportDelete = false
	private var exportType = 0
	/**
	 * The item that menus, dialogs and result handlers act on; many of them dereference it with
	 * !!, so a click, long click or restored id has to set it before those dialogs open.
	 */
	private var currentItem: StdItem3? = null
    // NOTIFYBUNDLE HOLDS DATA RECEIVED FROM A NOTIFICATION THAT IS NOT YET PROCESSED, UNTIL THE FILE IS LOADED
	private var notifyBundle: Bundle? = null
	// Kept so that onDestroyView can remove the same observer that onViewCreated added.
	private val notifyObserver = Observer(::onNotificationData)

	/**
	 * Callback for the contextual action bar started by onItemLongClick and by onFileLoaded; its
	 * menu clicks go to onItemMenuSelected, the same handler the toolbar uses for item actions.
	 */
	private val actMode = object : ActionMode.Callback {
		// Called when the action mode is created; startActionMode() was called
		override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
			// Inflate a menu resource providing context menu items
			mode?.menuInflater?.inflate(R.menu.itempopup, menu)
			// Icons are tinted in the brand colour each time the mode's menu is inflated.
			menu?.tintMenuIcons(resources.getColour(R.color.colourBrand))
			return true
		}

		// Called each time the action mode is shown. Always called after onCreateActionMode, but
		// may be called multiple times if the mode is invalidated.
		override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
			// Runs again on every invalidate, so a long click on another row shows or hides
			// orderBy and applyAttr for that row's item.
			currentItem?.let {
				updateItemMenu(menu!!, it)
			}

			return true
		}

		// Called when the user selects a contextual menu item
		override fun onActionItemClicked(mode: ActionMode?, item: MenuItem): Boolean {
			return onItemMenuSelected(item)
		}

		// Called when the user exits the action mode
		override fun onDestroyActionMode(mode: ActionMode?) {
			// In dual pane the highlight stays, since the detail pane still shows that item; in
			// single pane the selection is cleared and the rows are redrawn.
			if (!dualPane) {
				adapter.setSelection(-1)
				val v = requireView().findViewById<ListView>(R.id.itemlist)
				v.invalidateViews()
			}
			contextMode = null
			isContextMode = false
		}
	}

    /**
     * Launched with a suggested file name; the callback receives the chosen document URI, or null
     * when the picker is cancelled, which ends the callback.
     */
    private val exportAllItemsGetUri: ActivityResultLauncher<String> =
        registerForActivityResult(CreateBinaryDocument())
		{
			uri ->
			if (uri == null)
				return@registerForActivityResult

			try
			{
				// A persistable grant lets the document be reopened later; if it is refused only a
				// snackbar appears and the export still runs with the access granted for this
				// result.
				requireActivity().contentResolver.takePersistableUriPermission(
					uri, Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
			}
			catch (e: SecurityException)
			{
				Snackbar.make(requireView().findViewById<ListView>(R.id.itemlist), e.message ?: "Unable to request permission", Snackbar.LENGTH_LONG).show()
			}

			// Exports from the file's root, so the whole tree, using the exportType and
			// exportDelete set by the menu handler before launch.
			model.exportItems(requireContext(), uri, exportType, exportDelete, model.tndxFile.value!!.root)
		}

	private val exportItemsGetUri =
		registerForActivityResult(CreateBinaryDocument())
		{
			uri ->
			if (uri == null)
				return@registerForActivityResult

			try
			{
				requireActivity().contentResolver.takePersistableUriPermission(
					uri, Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
			}
			catch (e: SecurityException)
			{
				Snackbar.make(requireView().findViewById<ListView>(R.id.itemlist), e.message ?: "Unable to request permission", Snackbar.LENGTH_LONG).show()
			}

			// Exports currentItem, so the item selected when the export was asked for must still
			// be current when the picker returns.
			model.exportItems(requireContext(), uri, exportType, exportDelete, currentItem)
		}

	private val importItemsGetUri =
		registerForActivityResult(ActivityResultContracts.OpenDocument())
		{
			uri ->
			if (uri == null)
				return@registerForActivityResult

			// The cursor is closed by use; a query that returns null or an empty cursor does
			// nothing.
			requireActivity().contentResolver.query(uri, null, null, null, null, null)?.use { cursor ->
				if (cursor.moveToFirst())
				{
					val filename = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
					// Only a .tndx extension passes; any other name shows the invalid-file dialog
					// and stops before asking for permission.
					if (AndroidFileUtility.getFileExtension(filename) != "tndx")
					{
						MessageDialog.showDialog(
							parentFragmentManager, R.string.invalidfile, getString(R.string.invalidfile))
						return@use
					}
					try
					{
						requireActivity().contentResolver.takePersistableUriPermission(
							uri, Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
					}
					catch (e: SecurityException)
					{
						Snackbar.make(requireView().findViewById<ListView>(R.id.itemlist), e.message ?: "Unable to request permission", Snackbar.LENGTH_LONG).show()
					}
					// The user picks the parent to import under; the ImportItems listener then
					// reads Filename and SelectedID from the result bundle.
					PickItemFragment().apply {
						arguments = Bundle().apply {
							putString("ResultKey", "ImportItems")
							putBoolean("AllowRootSel", true)
							putString("Title", this@TreeEditFragment.getString(R.string.selimpparent))
							putString("Filename", uri.toString())
						}
					}.show(parentFragmentManager, "additemlink")
				}
			}
		}

	/**
	 * Asks for a directory tree rather than one document and passes the tree URI to the model's
	 * exportNotes.
	 */
	private val exportNotesGetUri =
		registerForActivityResult(ActivityResultContracts.OpenDocumentTree())
		{
			uri ->
			if (uri == null)
				return@registerForActivityResult

			model.exportNotes(requireContext(), uri)
		}

	/**
	 * The result code is ignored, so options are reloaded even if the options activity was
	 * cancelled; the adapter may not exist yet when no file has loaded.
	 */
	private val setOptions =
		registerForActivityResult(ActivityResultContracts.StartActivityForResult())
		{
			loadListParams()
			if (this::adapter.isInitialized)
				adapter.notifyDataSetChanged()
		}

	// A .tndx export is a zip, not text; activity 1.3 has no CreateDocument(mimeType), so the type is set here.
	private class CreateBinaryDocument : ActivityResultContracts.CreateDocument()
	{
		/**
		 * Keeps the platform's create-document intent and only replaces its MIME type.
		 */
		override fun createIntent(context: Context, input: String): Intent =
			super.createIntent(context, input).setType("application/octet-stream")
	}

	/**
	 * Each row is one shown item from TreeData's flat list, with an item's shown descendants
	 * following it at higher levels, which the AddItem, copy and progress code rely on. Every
	 * mutator forwards to TreeData and then calls notifyDataSetChanged so the ListView stays in
	 * step.
	 */
	private inner class TreeArrayAdapter(file: DataFile9) : BaseAdapter()
	{
		/**
		 * Built once from the file; regenerate rebuilds it in place after sorts, filters, moves
		 * and imports.
		 */
		private val listData: TreeData = TreeData().also { it.generate(file) }
		val size
			get() = listData.size

		fun regenerate(file: DataFile9)
		{
			listData.regenerate(file)
			notifyDataSetChanged()
		}

		fun indexOf(item: StdItem3): Int = listData.indexOf(item)

		fun add(item: StdItem3)
		{
			listData.add(item)
			notifyDataSetChanged()
		}

		fun add(idx: Int, item: StdItem3)
		{
			listData.add(idx, item)
			notifyDataSetChanged()
		}

		fun removeAt(pos: Int)
		{
			listData.removeAt(pos)
			notifyDataSetChanged()
		}

		fun remove(item: StdItem3)
		{
			listData.remove(item)
			notifyDataSetChanged()
		}

		fun expandItem(idx: Int, item: StdItem3)
		{
			listData.expandItem(idx, item)
			notifyDataSetChanged()
		}

		fun collapseItem(idx: Int, item: StdItem3)
		{
			listData.collapseItem(idx, item)
			notifyDataSetChanged()
		}

		/**
		 * Writes the fragment's currentSelection, so the highlight survives recreation through
		 * onSaveInstanceState.
		 */
		fun setSelection(idx: Int)
		{
			currentSelection = idx
			notifyDataSetChanged()
		}

        /**
         * A recycled row and its ItemRowViews holder are reused; listeners are attached only when
         * a row is first inflated, so they find their item through the position stored in each
         * view's tag, which is refreshed on every bind below.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var rowView = convertView
            val holder: ItemRowViews
            if (rowView == null) {
                rowView = createLayout(parent)

////// set up drawing elements
                val levelImg = rowView.findViewById<ImageView>(R.id.levelImg)
                val imageView01 = rowView.findViewById<ImageView>(R.id.imageView01)
                val textView01 = rowView.findViewById<TextView>(R.id.textView01)
                val rightLayout = rowView.findViewById<ViewGroup>(R.id.RightLayout)

                val extraInfo = rowView.findViewById<LinearLayout>(R.id.ExtraInfoLayout)
                val extraInfo2 = rowView.findViewById<LinearLayout>(R.id.ExtraInfo2)
                val priority = rowView.findViewById<TextView>(R.id.PriorityView)
                val duedate = rowView.findViewById<TextView>(R.id.DueDateView)
                val stats = rowView.findViewById<TextView>(R.id.BranchStatsView)
                val note = rowView.findViewById<ImageView>(R.id.IndNote)
                val link = rowView.findViewById<ImageView>(R.id.IndLink)
                holder = ItemRowViews(levelImg, imageView01, textView01, rightLayout,
                        extraInfo, extraInfo2, priority, duedate, stats, note, link)

////// set up interactor elements
                if (!editMode) {
                    holder.itemCheck = rowView.findViewById<CheckBox>(R.id.ItemCheckbox)
                    holder.itemProgress = rowView.findViewById<ProgressBar>(R.id.ItemProgressBar)

                    holder.itemCheck?.setOnClickListener(View.OnClickListener { v ->
                        val pos = v.tag as Int
                        val item = adapter.getItem(pos) as StdItem3
                        currentPos = pos
                        // Toggles between 0 and 100 only: any nonzero progress, such as 40,
                        // becomes 0, and 0 becomes 100.
                        setItemProgress(item, if (item.progress == 0) 100 else 0)
                    })

                    // Opens a ProgressDialog seeded with the item's progress; its EditPrg result
                    // applies the new value to currentItem, which is why currentItem is set first.
                    holder.itemProgress?.setOnClickListener(View.OnClickListener { v ->
                        val pos = v.tag as Int
                        currentItem = adapter.getItem(pos) as StdItem3
                        currentParent = currentItem?.parent
                        currentPos = pos
                        val progressdlg = ProgressDialog()
                        val args = Bundle()
                        args.putString("ResultKey", "EditPrg")
                        args.putInt("Progress", currentItem!!.progress)
                        progressdlg.arguments = args
                        progressdlg.show(parentFragmentManager, "progress")
                    })
                }

                rowView.tag = holder


                // Add buttons set currentItem, currentParent and currentPos before the dialog
                // opens, because the AddItem result handler reads them to place the new item.
                if (editMode) {
                    val addSiblingButton = rowView.findViewById<ImageView>(R.id.addSibling)
                    addSiblingButton.setOnClickListener(View.OnClickListener { v ->
                        val pos = v.tag as Int
                        currentItem = adapter.getItem(pos) as StdItem3
                        currentParent = currentItem!!.parent
                        // A top-level item has no parent, so the root stands in for it.
                        if (currentParent == null) {
                            currentParent = model.tndxFile.value!!.root!!
                        }
                        currentPos = pos

                        val itemdlg = ItemEditFragment()
                        val args = Bundle()

                        // currentPos is a real row here and AsChild is absent, so the AddItem
                        // handler inserts the new item just after currentItem among its siblings.
                        args.putString("ResultKey", "AddItem")
                        args.putBoolean("New", true)
                        args.putLong("CurrentItemID", currentItem?.itemID ?: -1)
                        args.putInt("NoteType", model.tndxFile.value!!.noteType)
                        itemdlg.arguments = args
                        itemdlg.show(parentFragmentManager, "addsibling")
                    })

                    // currentParent stays the item's own parent; with AsChild set, the AddItem
                    // handler uses currentItem as the parent instead.
                    val addChildButton = rowView.findViewById<ImageView>(R.id.AddChild)
                    addChildButton.setOnClickListener(View.OnClickListener { v ->
                        val pos = v.tag as Int
                        currentItem = adapter.getItem(pos) as StdItem3
                        currentParent = currentItem!!.parent
                        currentPos = pos

                        val itemdlg = ItemEditFragment()
                        val args = Bundle()

                        args.putString("ResultKey", "AddItem")
                        args.putBoolean("New", true)
                        args.putLong("CurrentItemID", currentItem?.itemID ?: -1)
                        args.putInt("NoteType", model.tndxFile.value!!.noteType)
                        args.putBoolean("AsChild", true)

                        itemdlg.arguments = args
                        itemdlg.show(parentFragmentManager, "addchild")
                    })


                }
                // Toggles expansion through TreeData directly and notifies once, then passes the
                // item to the file's updateItem after its expanded flag changed.
                holder.levelImage.setOnClickListener(View.OnClickListener { v ->
                    val pos = v.tag as Int
                    val item = getItem(pos) as StdItem3

                    if (item.expanded) {
                            listData.collapseItem(pos, item)
                    }
                    else {
                            listData.expandItem(pos, item)
                    }

                    // select the item being expanded/collapsed (if called in dualPane mode)
                    if (dualPane)
                        setListSelection(pos)
                    notifyDataSetChanged()
                    model.tndxFile.value?.updateItem(item)
                })

                // Tapping the item's icon acts like tapping its level indicator.
                holder.itemImage.setOnClickListener {holder.levelImage.callOnClick()}

            } else
                holder = rowView.tag as ItemRowViews

            val item = getItem(position) as StdItem3
            holder.levelImage.tag = position
            holder.itemImage.tag = position

            holder.itemCheck?.tag = position
            holder.itemProgress?.tag = position

            // Browse layouts may lack these buttons, in which case findViewById returns null and
            // the tag is skipped.
            rowView.findViewById<ImageView>(R.id.addSibling)?.tag = position
            rowView.findViewById<ImageView>(R.id.AddChild)?.tag = position

            // INVISIBLE rather than GONE keeps the indicator's space, so text stays aligned
            // whether or not the item has children that pass the filters.
            if (item.hasChildren) {
                holder.levelImage.visibility = if (item.anyVisibleChildren(itemFilters)) View.VISIBLE
                else View.INVISIBLE
            } else
                holder.levelImage.visibility = View.INVISIBLE
            holder.levelImage.setImageResource(levelInd.getLevelIndicator(item.expanded))
            // space at top and bottom of indicator
            val pad = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f, resources.displayMetrics).toInt()
            // For example a level 3 item with levelWidth 24px and pad 18px gets 2 * 24 + 18 = 66px
            // of left padding.
            val left = (item.level - 1) * levelWidth + pad
            holder.levelImage.setPadding(left, pad, pad, pad)

            if (item.showIcon) {
                holder.itemImage.visibility = View.VISIBLE
                // The icon drawable is looked up by the item's iconID in the model's icons, which
                // onViewCreated asks the model to load before any file is shown.
                holder.itemImage.setImageDrawable(holder.itemImage.context.loadDrawable(model.icons.value!!.getImageByID(item.iconID)))
            } else {
                holder.itemImage.visibility = View.GONE
            }

            /// don't display anything additional unless we're in Browse view mode
            if (!editMode) {
                // noextra keeps the first extra line visible if any of priority, due date, note or
                // link applies; nostats is separate because statistics have their own line.
                var noextra = true
                var nostats = true
                // set extra info and visibility accordingly
                if (model.tndxFile.value!!.showPriority) {
                    holder.itemPriority.visibility = View.VISIBLE
                    holder.itemPriority.text = String.format(Locale.getDefault(), "%d", item.priority)
                    noextra = false
                } else
                    holder.itemPriority.visibility = View.INVISIBLE

                // With showDueDate on, the first extra line counts as used even when the item has
                // no date and the date view itself is hidden.
                if (model.tndxFile.value!!.showDueDate) {
                    holder.itemDueDate.visibility = View.VISIBLE
                    if (item.taskDate != null)
                        holder.itemDueDate.text = DateUtility.formatShortDate(requireContext(), item.taskDate!!.time)
                    else
                        holder.itemDueDate.visibility = View.INVISIBLE
                    noextra = false
                } else
                    holder.itemDueDate.visibility = View.INVISIBLE

                if (model.tndxFile.value!!.showStatistics) {
                    if (item.hasChildren) {
                        holder.itemBranchStats.visibility = View.VISIBLE
                        val stats = item.calculateStatistics()
                        // Child counts by state, for example [2,1,5] for two not started, one in
                        // progress and five done.
                        holder.itemBranchStats.text = String.format(Locale.getDefault(), "[%d,%d,%d]",
                                stats.countNotStarted, stats.countInProgress, stats.countDone)
                    } else
                        holder.itemBranchStats.visibility = View.INVISIBLE
                    nostats = false
                } else
                    holder.itemBranchStats.visibility = View.INVISIBLE

                if (item.itemNote != null) {
                    holder.noteIndicator.visibility = View.VISIBLE
                    noextra = false
                } else {
                    holder.noteIndicator.visibility = View.INVISIBLE
                }

                if (!item.links.isEmpty()) {
                    holder.linkIndicator.visibility = View.VISIBLE
                    noextra = false
                } else {
                    holder.linkIndicator.visibility = View.INVISIBLE
                }

                holder.itemExtraInfo.visibility = if (noextra) View.GONE
                else View.VISIBLE
                holder.itemExtraInfo2.visibility = if (nostats) View.GONE
                else View.VISIBLE
            } else {
                holder.itemExtraInfo.visibility = View.GONE
                holder.itemExtraInfo2.visibility = View.GONE
            }

/////// Highlight selected item
            if (position == currentSelection && currentSelection != -1) {
                rowView!!.setBackgroundColor(resources.getColour(R.color.selected))
            } else {
                rowView!!.setBackgroundColor(Color.TRANSPARENT)
            }

            item.setDisplayTextView(holder.itemText, itemFontSize, useGrayColour, useNormFont)

            // Status widgets exist only in browse rows, so they are updated only there.
            if (!editMode) holder.showStatus(item)

            return rowView
        }



        /**
         * Edit mode inflates edititemrow; otherwise the dualpane resource chooses between
         * itemrowex and itemrow.
         */
        private fun createLayout(parent: ViewGroup): View {
            val rowView = if (editMode) layoutInflater.inflate(R.layout.edititemrow, parent, false)
            else {
                layoutInflater.inflate(if (resources.getBoolean(R.bool.dualpane)) R.layout.itemrowex else R.layout.itemrow,
                        parent, false)
            }

            return rowView

        }

		override fun getItem(position: Int): Any = listData[position]

		override fun getItemId(position: Int): Long = listData[position].itemID

		override fun getCount(): Int = listData.size
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View {
		return inflater.inflate(R.layout.treelist, container, false)
	}

	/**
	 * Result listeners are registered once per fragment instance rather than per view, so they
	 * survive view recreation; loadListParams only needs a context, which exists by now.
	 */
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		loadListParams()
		setResultListeners()
	}


	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// Decides whether onFileLoaded should use the file's stored selection or the ids restored
		// below.
		isFirstRun = savedInstanceState == null
		fab = requireActivity().findViewById(R.id.fab)

		dualPane = resources.getBoolean(R.bool.dualpane)

		// Icons and templates are requested before any file loads, since getView dereferences the
		// model's icons.
		model.loadIcons(requireContext())
		model.loadItemTemplates(requireContext())

		toolbar = requireActivity().findViewById(R.id.toolbar)
		toolbar.setOnMenuItemClickListener { onToolbarItemSelected(it) }

		// The search action must be in the activity toolbar's menu; its action view must be an
		// appcompat SearchView.
		val searchItem = toolbar.menu.findItem(R.id.search)!!
		searchView = searchItem.getActionView() as SearchView

		// Get the SearchView and set the searchable configuration
		val searchManager =
			requireActivity().getSystemService(Context.SEARCH_SERVICE) as SearchManager
		searchView.apply {
			setSearchableInfo(
				searchManager.getSearchableInfo(requireActivity().componentName)
			)

			queryHint = getString(R.string.findhint)
			// iconify the widget by default
			setIconifiedByDefault(true)
			setOnQueryTextListener(object : SearchView.OnQueryTextListener {

				override fun onQueryTextSubmit(query: String?): Boolean {
					// A submitted query is stored as a recent suggestion, the search view
					// collapses, and FindFragment opens; a null query is not handled, so the
					// SearchView's default handling follows.
					query?.let {
						val suggestions = SearchRecentSuggestions(
							activity,
							"com.briderio.trenotes.SuggestionProvider",
							SuggestionProvider.MODE
						)
						suggestions.saveRecentQuery(query, null)

						requireActivity().runOnUiThread {
							searchItem.collapseActionView()
							onSearch(query)
						}
						return true
					} ?: return false
				}

				override fun onQueryTextChange(newText: String?): Boolean {
					return false
				}
			})
			setOnSuggestionListener(SearchSuggestionListener(searchItem, this@TreeEditFragment))
		}

		// Fields are restored before the file exists; the saved ids are resolved into items later
		// in onFileLoaded.
		savedInstanceState?.let { sbi ->
			editMode = sbi.getBoolean("EditMode")
			currentPos = sbi.getInt("CurrentPos")
			currentSelection = sbi.getInt("CurrentSelection")
			itemFilters = sbi.getParcelable("ItemFilter") ?: ItemFilters()
			currentItemID = sbi.getLong("CurrentItemID")
			parentID = sbi.getLong("CurrentParentID")
			isContextMode = sbi.getBoolean("ContextMode")
			exportType = sbi.getInt("ExportType")
			exportDelete = sbi.getBoolean("ExportDelete")
		}


		// This listener adds a top-level item; it does nothing until a writable file is loaded.
		fab.setOnClickListener {
			// readOnly is null when no file is loaded, and null != false is true, so one check
			// covers both cases.
			if (model.tndxFile.value?.readOnly != false) return@setOnClickListener
			// With no parent and no position, the AddItem handler appends the new item under the
			// root and at the end of the list.
			currentParent = null
			currentPos = -1
			val dialog = ItemEditFragment()
			val args = Bundle()
			args.putString("ResultKey", "AddItem")
			args.putBoolean("New", true)
			args.putInt("NoteType", model.tndxFile.value!!.noteType)
			dialog.arguments = args
			dialog.show(parentFragmentManager, "addtop")
		}


		// Header tap ends any action mode and opens the root's sort and rename menu, with the
		// current sort checked.
		requireView().findViewById<LinearLayout>(R.id.titlelayout).setOnClickListener { linearLayout ->
			contextMode?.finish()
			val menu = PopupMenu(requireContext(), linearLayout)
			menu.menuInflater.inflate(R.menu.headerpopup, menu.menu)
			updateSortMenu(menu.menu, model.tndxFile.value!!.root!!)
			menu.setOnMenuItemClickListener { item ->
				onMenuItemSelected(item)
			}
			menu.show()
		}

		if (savedInstanceState == null) {
			// A launch without an intent action has nothing to open, so the activity is closed.
			if (requireActivity().intent.action == null) {
				requireActivity().finish()
				return
			}
			requireActivity().intent.action?.let { action ->
				val fileUri: Uri = when (action) {
					// Edit and view intents carry the file in the data URI; the app's own edit
					// action passes it as a string extra.
					Intent.ACTION_EDIT -> requireActivity().intent.data!!
					Intent.ACTION_VIEW -> requireActivity().intent.data!!
					"com.briderio.trenotes.action.EDIT" -> Uri.parse(requireActivity().intent.getStringExtra("FileUri"))
					else -> {
						requireActivity().finish()
						return
					}
				}

				// On false the rest of setup is skipped, including the list listeners and the
				// LiveData observers.
				if (!loadFile(fileUri, requireActivity().intent.getBooleanExtra("ReadOnly", false))) return
			}
		} else {
			// finish() does not return, so the setup below still runs even when reloading fails.
			if (!model.reloadFile(requireContext(), savedInstanceState)) requireActivity().finish()
		}

		requireView().findViewById<ListView>(R.id.itemlist).setOnItemClickListener(::onItemClick)
		requireView().findViewById<ListView>(R.id.itemlist).setOnItemLongClickListener(::onItemLongClick)

		// hide the button while scrolling down, show it again while scrolling up
		requireView().findViewById<ListView>(R.id.itemlist)
			.setOnScrollListener(object : AbsListView.OnScrollListener {
				// Compares the first visible row with the previous call: moving from row 3 to row
				// 5 hides the button, going back to row 4 shows it, and no change leaves it as it
				// is.
				var lastItem = 0
				override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {}

				override fun onScroll(
					view: AbsListView?,
					firstVisibleItem: Int,
					visibleItemCount: Int,
					totalItemCount: Int
				) {
					if (lastItem < firstVisibleItem) {
						fab.hide()
					} else
						if (lastItem > firstVisibleItem) {
							fab.show()
						}
					lastItem = firstVisibleItem
				}
			})


		// Edit mode turns the label red; otherwise it is grey, using the disabled secondary colour
		// when the gray option is on.
		requireView().findViewById<SwitchCompat>(R.id.entrybtn)
			.setOnCheckedChangeListener { cbtn, isEditMode ->
				onEditModeChanged(cbtn, isEditMode)
				if (editMode) {
					cbtn.setTextColor(Color.RED)
				} else {
					cbtn.setTextColor(
						if (useGrayColour)
							resources.getColour(R.color.secondaryTextColorDisabled)
						else Color.GRAY
					)
				}
			}

		// Each value posted to tndxFile, including after a successful login, goes through
		// onFileLoaded and builds a new adapter.
		model.tndxFile.observe(viewLifecycleOwner)
		{ file ->
			onFileLoaded(file)
		}

		// observe activatedLink from the model
		model.activatedLink.observe(viewLifecycleOwner) { link ->
			onActivatedLink(link)
		}

		model.importStatus.observe(viewLifecycleOwner) {
			onImportStatus(it)
		}

		model.exportStatus.observe(viewLifecycleOwner) {
			onExportStatus(it)
		}

		model.itemChanged.observe(viewLifecycleOwner) {
			onItemChanged(it)
		}

		// A java.util.Observable knows nothing of the view lifecycle, so the observer is added
		// here and removed in onDestroyView.
		ObservableData.getInstance().addObserver(notifyObserver)

		model.alarmSetNext.observe(viewLifecycleOwner) {
			onAlarmSetNext(it)
		}

		model.notifyViewTrigger.observe(viewLifecycleOwner)
		{
			onNotifyViewTrigger(it)
		}
	}

	override fun onDestroyView() {
		super.onDestroyView()
		ObservableData.getInstance().deleteObserver(notifyObserver)
	}


    /**
     * Handles the header popup, which always acts on the root, unlike onItemMenuSelected, which
     * acts on currentItem when there is one.
     */
    private fun onMenuItemSelected(item : MenuItem) : Boolean {
        // Handle item selection
        when (item.itemId) {
            R.id.rename-> {
                val df = LineEditDialog()
                val bundle = Bundle()
                bundle.putString("LineEditResult","EditRootName")
                bundle.putString("Hint", getString(R.string.name))
                bundle.putString("Text", model.tndxFile.value!!.root!!.name)
                df.arguments = bundle
                df.show(parentFragmentManager,"editroot")
            }
            R.id.sortName->{
                // After any sort the rows are rebuilt, then currentItem is selected at its new
                // row.
                setParentSort(model.tndxFile.value!!.root!!, SORTNAME)
                adapter.regenerate(model.tndxFile.value!!)
                if (currentItem != null) {
                    setListSelection(adapter.indexOf(currentItem!!) )
                }
            }
            R.id.sortCreated -> {
                setParentSort(model.tndxFile.value!!.root!!, SORTCREATED)
                adapter.regenerate(model.tndxFile.value!!)
                if (currentItem != null) {
                    setListSelection(adapter.indexOf(currentItem!!) )
                }
            }
            R.id.sortPriority -> {
                setParentSort(model.tndxFile.value!!.root!!, SORTPRIORITY)
                adapter.regenerate(model.tndxFile.value!!)
                if (currentItem != null) {
                    setListSelection(adapter.indexOf(currentItem!!) )
                }
            }
            R.id.sortDue -> {
                setParentSort(model.tndxFile.value!!.root!!, SORTDUEDATE)
                adapter.regenerate(model.tndxFile.value!!)
                if (currentItem != null) {
                    setListSelection(adapter.indexOf(currentItem!!) )
                }
            }
            R.id.sortProgress -> {
                setParentSort(model.tndxFile.value!!.root!!, SORTPROGRESS)
                adapter.regenerate(model.tndxFile.value!!)
                if (currentItem != null) {
                    setListSelection(adapter.indexOf(currentItem!!) )
                }
            }
            R.id.sortAsc -> {
                val root = model.tndxFile.value!!.root!!
                // Flips the direction for the root and re-sorts; as in setParentSort, the root's
                // sort settings are stored through saveMetaData.
                root.sortAscending = !root.sortAscending
                root.sortChildren()
                model.tndxFile.value!!.saveMetaData()
                adapter.regenerate(model.tndxFile.value!!)
                if (currentItem != null) {
                    setListSelection(adapter.indexOf(currentItem!!) )
                }
            }
            R.id.sortManual -> {
                setParentSort(model.tndxFile.value!!.root!!, SORTMANUAL)
                // Manual order leaves the order as it is, so the rows are only redrawn.
                adapter.notifyDataSetChanged()
            }
            R.id.applyAttr -> {
                val df = SetAttrFragment()
                df.arguments = bundleOf("ResultKey" to "ApplyAttributes",
                    "ParentIsRoot" to true)
                df.show(parentFragmentManager, "setattr")
            }
            R.id.exportallitems -> {
                // The suggested name is Export followed by today's date as yyyyMMdd digits; US
                // locale keeps the digits ASCII whatever the device locale.
                exportType = 2
                exportDelete = false
                val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.US)
                exportAllItemsGetUri.launch(String.format("Export%s.tndx", dateFormat.format(DateTime.today().getTime())))
            }
            else -> return false
       }
        return true
    }


    private fun onItemClick(parent: AdapterView<*>?, listView: View?, pos: Int, id: Long) {
        // No valid row was clicked, so nothing changes.
        if (pos == -1) {
            return
        }
        if (contextMode != null) {
            contextMode!!.finish()
        }

        currentItem = adapter.getItem(pos) as StdItem3
        currentParent = currentItem!!.parent
        currentPos = pos

        // In dual pane the selection is also stored in the file and marked modified, so onPause
        // saves it and the next first run restores it.
        if (dualPane) {
            adapter.setSelection(pos)

            val file = model.tndxFile.value!!
            file.currentSelection = currentItem
            file.modified = true
        }
        updateToolbarMenu()

        // Edit mode opens the row's context menu instead of the item summary.
        if (editMode) {
            parent!!.showContextMenuForChild(listView)
        } else {
            showSummary()
        }
    }

    // A LONG CLICK STARTS THE ACTION MODE AND SELECTS THE ITEM
    private fun onItemLongClick(parent: AdapterView<*>?, listView: View?, pos: Int, id: Long) : Boolean {
        currentItem = adapter.getItem(pos) as StdItem3
        currentParent = currentItem!!.parent
        currentPos = pos
        // THE ACTION MODE IS STARTED ONLY ONCE; LATER LONG CLICKS MOVE THE SELECTION AND PREPARE ITS MENU AGAIN.
        if (contextMode == null) {
            contextMode = toolbar.startActionMode(actMode)
            isContextMode = true
        } else contextMode!!.invalidate()

        // Both layouts highlight the row; only dual pane also shows the summary, in the detail
        // pane.
        if (dualPane) {
            adapter.setSelection(pos)

            val file = model.tndxFile.value!!
            file.currentSelection = currentItem
            file.modified = true
            showSummary()
        } else {
            adapter.setSelection(pos)
        }

        return true
    }


    private fun onEditModeChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Before a file has loaded, toggling the switch does nothing here.
        if (!::adapter.isInitialized) return
        editMode = isChecked
        if (contextMode != null) {
            contextMode!!.finish()
        }
        // The fab is hidden in edit mode, since items are added from the row buttons there.
        if (editMode) {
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
            // Edit mode has no item on display, so the detail pane is emptied.
            val iv: ItemViewFragment? = parentFragmentManager.findFragmentById(R.id.listdetails) as ItemViewFragment?
            iv?.clearDisplay()
        }
    }

    /**
     * A null value means no file yet, so nothing is built.
     */
    private fun onFileLoaded(df:DataFile9?) {
        if (df == null) {
            return
        }
        // ITEMS ARE KEPT BY ID, SO LOOK THEM UP NOW THAT THE FILE IS LOADED
        if (parentID != -1L) {
            currentParent = df.findItemByID(parentID)
        }
        // ON FIRST RUN IN DUALPANE MODE, RESTORE THE SELECTION SAVED IN THE FILE
        if (isFirstRun && dualPane) {
            currentItem = df.currentSelection
        } else if (currentItemID != -1L) {
            currentItem = df.findItemByID(currentItemID)
        }

        // Replaces any filter restored from saved state with one built from the file.
        itemFilters = ItemFilters(df)
        // A new adapter is built for each loaded file, so the rows follow the file's stored
        // expansion rather than the earlier list.
        adapter = TreeArrayAdapter(df)
        val lv = requireView().findViewById<ListView>(R.id.itemlist)
        lv.adapter = adapter
        requireView().findViewById<ProgressBar>(R.id.prgbar).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.headerText).text = df.root!!.name
        updateRootStatistics(df)

        // SET THE NEXT ALARM UNLESS A REMINDER ITEM IS WAITING TO BE SHOWN
        if (model.notifyViewTrigger.value == null) {
            df.setNextAlarm(requireContext(), model.icons.value!!)
        }

        updateToolbarMenu()

        // On a first run in dual pane, the stored selection is highlighted, scrolled to and shown
        // in the detail pane.
        if (isFirstRun && currentItem != null && dualPane) {
            val i = adapter.indexOf(currentItem!!)
            adapter.setSelection(i)
            requireView().findViewById<ListView>(R.id.itemlist).smoothScrollToPosition(i)
            showSummary()
        }

        // IF WE HAD ACTION MODE, RESTART IT
        if (isContextMode) {
            contextMode = toolbar.startActionMode(actMode)
            // Restores the highlight from the saved currentPos, which is a row index, not an item
            // id.
            adapter.setSelection(currentPos)
            requireView().findViewById<ListView>(R.id.itemlist).smoothScrollToPosition(currentPos)
        }
        // A notification that arrived before the file existed is applied now, then dropped so it
        // runs once.
        if (notifyBundle != null) {
            handleNotificationChanges(notifyBundle!!)
            notifyBundle = null
        }
        // A pending reminder item is shown and the trigger cleared, so it does not show again.
        val v = model.notifyViewTrigger.value
        if (v != null) {
            showReminderItem(v)
            model.notifyViewTrigger.value = null
        }
    }

    /**
     * The pair's second value is the id of the item to reveal; the first is not used here.
     */
    private fun onActivatedLink(it: Pair<Long, Long>?) {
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
                // For an item under A > B > C, C, B, A and the root are pushed and then popped
                // root first; expanding A first creates B's row, so indexOf(B) can find it.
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
                // LiveData hands its last value to each new observer, so the link is cleared to
                // stop it firing again after the view is recreated.
                model.activatedLink.value = null
                // In dual pane, setListSelection clicks the row, which already shows the summary.
                if (!dualPane)
                    showSummary()
            }
        }
    }

    /**
     * The pair holds the message and the id of an imported item; setting activatedLink reuses
     * onActivatedLink to expand to that item and select it.
     */
    private fun onImportStatus(it: Pair<String, Long>?) {
         if (it != null) {
            Snackbar.make(view!!.findViewById<ListView>(R.id.itemlist), it.first, Snackbar.LENGTH_LONG).show()
            model.importStatus.value = null
            adapter.regenerate(model.tndxFile.value!!)
            model.activatedLink.value = Pair(0L, it.second)
        }
    }

    private fun onExportStatus(it: String?) {
         if (it != null) {
            Snackbar.make(view!!.findViewById<ListView>(R.id.itemlist), it, Snackbar.LENGTH_LONG).show()
            model.exportStatus.value = null
            // Rows are rebuilt only when exportDelete is set, and the old selection is restored
            // only if currentItem was not deleted.
            if (exportDelete) {
                // Rebuild and reposition old item
                adapter.regenerate(model.tndxFile.value!!)
                val current = currentItem
                if (current != null && !current.deleted) {
                    setListSelection(adapter.indexOf(current))
                }
            }
        }
    }

    /**
     * The flag is set back to false so a redelivered value does not repeat the refresh.
     */
    private fun onItemChanged(it: Boolean?) {
         if (it != null && it) {
            afterItemEdit()
            model.itemChanged.value = false
        }
    }

    /**
     * Bundles are applied at once when a file is loaded; otherwise the latest is held for
     * onFileLoaded, replacing any earlier one.
     */
    private fun onNotificationData(observer: Observable?, data: Any?) {
         if (data != null && data is Bundle) {
            if (model.tndxFile.value != null)
                handleNotificationChanges(data)
            else
                notifyBundle = data
        }
    }

    /**
     * The flag is cleared before the alarm is set, so a redelivery does nothing.
     */
    private fun onAlarmSetNext(it: Boolean?) {
         if (it != null && it) {
            model.alarmSetNext.value = false
            model.tndxFile.value!!.setNextAlarm(requireContext(), model.icons.value!!)
        }
    }

    private fun onNotifyViewTrigger(it: Long?) {
         if (it != null && model.tndxFile.value != null)
            showReminderItem(it)
    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Items are saved by id, because after recreation they are looked up again in the reloaded
        // file.
        outState.putLong("CurrentParentID", if (currentParent == null) -1 else currentParent!!.itemID)
        outState.putLong("CurrentItemID", if (currentItem == null) -1 else currentItem!!.itemID)
        outState.putInt("CurrentPos", currentPos)
        outState.putInt("CurrentSelection", currentSelection)
        outState.putBoolean("EditMode", editMode)
        outState.putParcelable("ItemFilter", itemFilters)
        // Uses whether a mode is showing now, not the isContextMode field.
        outState.putBoolean("ContextMode", contextMode != null)
        outState.putInt("ExportType", exportType)
        outState.putBoolean("ExportDelete", exportDelete)
        val tf: DataFile9? = model.tndxFile.value
        // The file writes its own state into the same bundle, which the model's reloadFile reads
        // back.
        tf?.saveInstance(outState)
    }

    override fun onPause() {
        super.onPause()
        // Pending changes are written whenever the fragment leaves the foreground.
        save()
    }

    override fun onResume() {
        super.onResume()
        updateToolbarMenu()
    }

    private fun save() {
        val tf: DataFile9? = model.tndxFile.value
        if (tf != null) {
            // Writes only an open file with changes; each failure type shows a toast, and none is
            // rethrown.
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

    private fun setResultListeners() {
        // Results come from the item summary.
        setFragmentResultListener("ViewItem") { _, bundle ->
            when (bundle.getInt("ResultCode")) {
                // Only an edit refreshes the item; other codes are ignored.
                VIEWCHANGED -> {
                    afterItemEdit()
                }
            }
        }
        // Uses currentItem, set by the progress bar tap; a missing Progress value counts as 0.
        setFragmentResultListener("EditPrg") { _, bundle ->
            setItemProgress(currentItem!!, bundle.getInt("Progress", 0))
        }
        setFragmentResultListener("EditRootName") { _, bundle ->
            model.tndxFile.value!!.root!!.name = bundle.getString("Text") ?: ""
            requireView().findViewById<TextView>(R.id.headerText).text = bundle.getString("Text") ?: ""
            model.tndxFile.value!!.saveMetaData()
        }
        // The dialog has already created the item and stored it in the file; this handler places
        // it in the tree and the list. A missing or unknown ItemID ends it.
        setFragmentResultListener("AddItem") { _, bundle ->
            if (bundle.getInt("ResultCode") != RESULT_OK) return@setFragmentResultListener

            //Insert the new item under the chosen parent
            val added = model.tndxFile.value!!.findItemByID(bundle.getLong("ItemID", -1))
            if (added == null) return@setFragmentResultListener

            // Sibling of currentItem by default, child of currentItem with AsChild, and under the
            // root when there is no parent.
            var parent : StdItem3? = currentParent
            if (bundle.getBoolean("AsChild", false))
                parent = currentItem ?: return@setFragmentResultListener
            if (parent == null)
                parent = model.tndxFile.value!!.root!!

            if (currentPos != -1 && !bundle.getBoolean("AsChild", false)
                && currentItem != null)
                parent.insert(parent.indexOf(currentItem!!)+1, added)
            else
                parent.add(added)

            // Demo builds pass the list view to the file's demo hook after each add.
            if (MainApplication.isDemo()) {
                model.tndxFile.value!!.demoOnItemAdd(requireView().findViewById<ListView>(R.id.itemlist))
            }

            // Only a new item with a reminder makes the next alarm be set again.
            if (added.isReminderSet) {
                model.tndxFile.value!!.setNextAlarm(requireContext(), model.icons.value!!)
            }

            if (bundle.getBoolean("AsChild", false))
                currentParent = parent

            //Update the TreeView
            var pos: Int
            // A sibling row goes after currentItem's shown subtree: with currentPos 2 and rows 3
            // and 4 at a deeper level than the new item, row 5 at the same level, the new row
            // lands at 5.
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
                // Under the root the row is appended; under another item, collapsing and expanding
                // its row lists its children again, the new one included.
                if (parent == model.tndxFile.value!!.root) {
                    adapter.add(added)
                }
                else {
                    pos = adapter.indexOf(parent)
                    //Update the adapter
                    val wasExpanded = parent.expanded
                    if (wasExpanded) adapter.collapseItem(pos, parent)
                    adapter.expandItem(pos, parent)
                    model.tndxFile.value?.updateItem(parent)
                }
            }
            // The new item's row is selected, which in dual pane also shows it.
            setListSelection(adapter.indexOf(added))
            updateToolbarMenu()
        }
        // Refreshes and re-selects the edited item, then redraws the detail pane in dual pane.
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
        // Selection 0 copies the item alone and 1 copies it with its children; any other value
        // does nothing.
        setFragmentResultListener("CopyItem") { _, bundle ->

            val copyType = bundle.getInt("Selection")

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
        // An empty note is stored as null, so the note indicator is hidden for the item.
        setFragmentResultListener("EditNote") { _, bundle ->
            if (bundle.getInt("ResultCode") != RESULT_OK) return@setFragmentResultListener

            Log.e("TreeEditFragment", "Edit note result processed!")

            val etNote = bundle.getString("Note") ?: ""
            currentItem!!.itemNote = if (etNote.isNotEmpty()) etNote else null

            model.tndxFile.value!!.updateItem(currentItem!!)
            adapter.notifyDataSetChanged()

            if (dualPane) {
                val fragment =
                    parentFragmentManager.findFragmentById(R.id.listdetails) as ItemViewFragment?
                fragment?.refresh()
            }
        }
        // A collapse first removes the item's descendant rows, then its own row goes; the item
        // then leaves its parent, the file and finally itself through delete.
        setFragmentResultListener("DeleteItem") { _, bundle ->
            if (bundle.getInt("ResultCode") == RESULT_OK) {
                //Delete the selected item
                val item = currentItem
                if (item != null) {
                    val wasExpanded = item.expanded
                    if (wasExpanded) {
                        val pos = currentPos
                        adapter.collapseItem(pos, item)
                    }
                    adapter.remove(item)
                    item.parent?.remove(item)
                    model.tndxFile.value!!.deleteItem(item)
                    item.delete()
                    if (MainApplication.isDemo())
                        model.tndxFile.value!!.demoOnItemDelete(requireView().findViewById<ListView>(R.id.itemlist))

                    // The deleted item's context menu and highlight would refer to a missing row,
                    // so both are cleared.
                    contextMode?.finish()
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
            // Filters are updated and saved before the rows are rebuilt, so the list and root
            // statistics match the new settings.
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

            // Posted so the redraw comes after the rebuilt list is laid out.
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
                    model.tndxFile.value!!.password = null
                    model.tndxFile.value!!.saveMetaData()
                    model.tndxFile.value!!.setPassword(newPwd)
                    model.tndxFile.value!!.save(requireContext())
                }
                catch (e: Exception) {
                    // Save-related failures show their message; any other exception is rethrown.
                    if (e is ZipException
                        || e is IOException || e is FileExternalChangedException
                        || e is SecurityException) {
                        Toast.makeText(context, e.message, Toast.LENGTH_SHORT).show()
                    }
                    else throw e
                }
            }
            else {
                try {
                    model.tndxFile.value!!.password = null
                    model.tndxFile.value!!.saveMetaData()
                    model.tndxFile.value!!.setPassword(null)
                    model.tndxFile.value!!.save(requireContext())
                } catch (e: Exception) {
                    if (e is ZipException
                        || e is IOException || e is FileExternalChangedException
                        || e is SecurityException) {
                        Toast.makeText(context, e.message, Toast.LENGTH_SHORT).show()
                    }
                    else throw e
                }
            }
        }
        setFragmentResultListener("Arrange") { _, _ ->
            //The data file has been reordered.
            val lv = requireView().findViewById<ListView>(R.id.itemlist)
            // Posted so the rows are rebuilt after the arrange dialog's changes are done.
            lv.post {
                adapter.regenerate(model.tndxFile.value!!)
            }
        }
        setFragmentResultListener("ApplyAttributes") { _, bundle ->
            if (bundle.getInt("ResultCode") != RESULT_OK) return@setFragmentResultListener

            Toast.makeText(requireContext(), R.string.applyingattr, Toast.LENGTH_SHORT).show()

            // The attributes go to the children of currentItem, or of the root when ParentIsRoot
            // is set, never to the parent itself; without a parent nothing happens.
            var parent: StdItem3? = currentItem
            if (bundle.getBoolean("ParentIsRoot", false))
                parent = model.tndxFile.value!!.root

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
                // A top-level item is removed from the root.
                if (parent == null) parent = model.tndxFile.value!!.root!!

                parent.remove(currentItem!!)

                // An unknown or missing SelectedID moves the item to the top level.
                var newParent = model.tndxFile.value!!.findItemByID(
                    bundle.getLong("SelectedID", -1))
                if (newParent == null)
                    newParent = model.tndxFile.value!!.root!!

                newParent.add(currentItem!!)
                contextMode?.finish()
                adapter.regenerate(model.tndxFile.value!!)
                // The moved item's new row is looked up (-1 when it sits under a collapsed parent).
                currentPos = adapter.indexOf(currentItem!!)
                setListSelection(currentPos)

                // Levels change with the new parent, so they are saved after the move.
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
                // An unknown or missing SelectedID copies to the top level.
                val wasRoot: Boolean
                if (parent == null) {
                    parent = model.tndxFile.value!!.root!!
                    wasRoot = true
                }
                else wasRoot = false
                // Copies currentItem alone, with a new created time; its links are added to the
                // file again under the copy's id.
                val newItem = currentItem!!.copy()
                newItem.createdTime = DateTime.now()

                model.tndxFile.value!!.addItem(newItem)
                newItem.links.forEachIndexed { i, l -> model.tndxFile.value!!.addLink(newItem.itemID, l, i) }
                parent.add(newItem)
                if (MainApplication.isDemo()) {
                    model.tndxFile.value!!.demoOnItemAdd(requireView().findViewById<ListView>(R.id.itemlist))
                }

                if (wasRoot) {
                    adapter.add(newItem)
                } else {
                    // If the parent's row is not shown, the list needs no change; otherwise
                    // collapsing and expanding it lists the copy.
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
            // The group view's show/hide may have changed the file's filters.
            itemFilters.update(model.tndxFile.value!!)
            lv.post {
                adapter.regenerate(model.tndxFile.value!!)
            }
        }
        setFragmentResultListener("ExportItemsDialog") { _, bundle ->
            exportType = bundle.getInt("ExportType", 0)
            exportDelete = bundle.getBoolean("DelAfter", false)

            val df = SimpleDateFormat("yyyyMMdd", Locale.US)
            exportItemsGetUri.launch(
                String.format("Export%s.tndx", df.format(DateTime.today().time))
            )
        }
        setFragmentResultListener("ImportItems") { _, bundle ->
            // Open the tndx file
            val importFile = DataFile9()
            val fileUri = bundle.getString("Filename") ?: return@setFragmentResultListener
            if (importFile.open(requireContext(), Uri.parse(fileUri))
            ) {
                //An encrypted file
                Snackbar
                    .make(requireView().findViewById<ListView>(R.id.itemlist),
                        R.string.nopwdfile, Snackbar.LENGTH_SHORT)
                    .show()
                return@setFragmentResultListener
            }

            // An unknown or missing SelectedID imports under the root.
            var parent = model.tndxFile.value!!.findItemByID(bundle.getLong("SelectedID", -1))
            if (parent == null)
                parent = model.tndxFile.value!!.root!!

            model.importTndxFile(requireContext(), importFile, parent)
        }
    }

    /**
     * Returns true when the file loads, when the login dialog takes over (the Login2 result loads
     * it later), or after an error that closes the activity; false means setup should stop.
     */
    private fun loadFile(fileUri: Uri, isReadOnly: Boolean): Boolean {
        try {
            if (model.checkFileForPassword(requireContext(), fileUri, isReadOnly)) {
                val loginFragment = LoginFragment2()
                loginFragment.arguments = Bundle()
                loginFragment.show(parentFragmentManager, "login")
                return true
            }
            model.loadMetaData(requireContext())
            // A file whose note type is 2 is refused and the activity closes.
            if (model.getFileNoteType() == 2) {
                Toast.makeText(requireContext(), R.string.notenotsupport, Toast.LENGTH_SHORT)
                    .show()
                requireActivity().finish()
                return false
            } else if (model.getFilePassword() != null) {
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

    /**
     * Needs a non-null currentItem. In dual pane the summary replaces the detail pane; otherwise
     * it opens as a dialog tagged itemview, which showReminderItem dismisses before opening a new
     * one.
     */
    private fun showSummary() {
        if (dualPane) {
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
     * Public so callers outside this fragment can also open an item by id; an unknown id does
     * nothing.
     */
    fun showReminderItem(itemID: Long) {
        val tree = model.tndxFile.value!!
        val item = tree.findItemByID(itemID)
        if (item != null) {
            currentItem = item
            val dataFile = model.tndxFile.value!!
            // Only a reminder already in eventsShown for this item has it removed and its notify
            // id reset.
            val reminderItem = dataFile.eventsShown.firstOrNull { it.item.itemID==itemID }
            // Expire the shown reminder for this item
            if (reminderItem!=null) {
                reminderItem.item.removeReminder()
                val dataFile = model.tndxFile.value!!
                dataFile.updateItem(reminderItem.item)
                reminderItem.notifyID = 0
            }
            if (!dualPane) {
                val frag = parentFragmentManager.findFragmentByTag("itemview")
                (frag as DialogFragment?)?.dismiss()
            }
            showSummary()
            // Clearing the trigger keeps onFileLoaded and the observer from showing the item
            // again.
            model.notifyViewTrigger.value = null
        }
    }

    private fun setListSelection(pos: Int) {
        // Posted so it runs after pending list changes are laid out; in dual pane performItemClick
        // goes through onItemClick, which sets currentItem, the highlight and the detail pane,
        // while single pane only scrolls.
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

    /**
     * Called by the search view on submit and is public so the search suggestion listener can call
     * it too.
     */
    fun onSearch(query: String) {
        val frag = FindFragment()
        frag.arguments = Bundle().also {
            it.putString("FindText", query)
        }
        frag.show(parentFragmentManager, "find")
    }

    private fun loadListParams() {
        val options = Configs(requireContext())
        // Converts the indent option from dp to pixels: an indent of 16 at 3x density gives 48px.
        levelWidth = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, options.getIndentValue().toFloat(),
            resources.displayMetrics
        ).roundToInt()
        levelInd = LevelIndicator(requireContext())
        itemFontSize = options.itemFontSizePt
        useGrayColour = options.isUseGrayColour
        useNormFont = options.isUseNormalFont
    }

    /**
     * Sorts the parent's children by the key, then stores the setting through saveMetaData for the
     * root or updateItem for any other item.
     */
    private fun setParentSort(parent: StdItem3, sortKey: Int) {
        parent.childrenSort = sortKey
        parent.sortChildren()
        val tree = model.tndxFile.value!!
        if (parent == tree.root!!) {
            val tree = model.tndxFile.value!!
            tree.saveMetaData()
        } else {
            val tree = model.tndxFile.value!!
            tree.updateItem(parent)
        }
    }

    /**
     * Item actions appear in the toolbar only in dual pane with an item selected; search is hidden
     * and show is disabled in edit mode.
     */
    private fun updateToolbarMenu() {
        val toolbar = toolbar
        val edit = toolbar.menu.findItem(R.id.itemedit)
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
            // Save shows for a writable file, or in demo builds while within the demo limit.
            save?.isVisible = (MainApplication.isDemo() && tree.demoWithinLimit()) || !tree.readOnly

            if (tree.root != null) {
                // The edit-mode switch is enabled only when the root has children, since there are
                // no rows to edit otherwise.
                requireView().findViewById<SwitchCompat>(R.id.entrybtn).isEnabled =
                    tree.root!!.hasChildren
            } else {
                requireView().findViewById<SwitchCompat>(R.id.entrybtn).isEnabled = false
            }
        }
    }

    private fun updateSortMenu(menu: Menu, pref: StdItem3) {
        // Every other key, SORTCATEGORY included, shows as manual.
        when (pref.childrenSort) {
            SORTNAME -> menu.findItem(R.id.sortName)?.isChecked = true
            SORTPRIORITY -> menu.findItem(R.id.sortPriority).isChecked = true
            SORTPROGRESS -> menu.findItem(R.id.sortProgress).isChecked = true
            SORTDUEDATE -> menu.findItem(R.id.sortDue).isChecked = true
            SORTCREATED -> menu.findItem(R.id.sortCreated).isChecked = true
            else -> menu.findItem(R.id.sortManual).isChecked = true
        }
        // Manual order disables the ascending toggle.
        menu.findItem(R.id.sortAsc).setChecked(pref.sortAscending)
            .isEnabled = pref.childrenSort != SORTMANUAL
    }

    /**
     * With statistics on the header reads, for example, Tasks [3,2,7]; otherwise only the root's
     * name.
     */
    private fun updateRootStatistics(tree: DataFile9) {
        val root = tree.root!!
        if (tree.showStatistics) {
            val stats = root.calculateStatistics()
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

    /**
     * Updates an auto-status item, re-sorts its siblings, then lists the parent's children again
     * by collapsing and expanding its row; a top-level item or none rebuilds the whole list
     * instead.
     */
    private fun afterItemEdit() {
        if (currentItem != null && currentItem!!.autoStatus) {
            currentItem?.updateStatus()
        }
        currentItem?.parent?.sortChildren()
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
        // An edit may change reminders, so the next alarm is always set again.
        tree.setNextAlarm(requireContext(), model.icons.value!!)
    }

    /**
     * Reaching 100 stamps a completion date and anything less clears it; the same rule runs up
     * every ancestor, re-sorting any whose children are sorted by progress.
     */
    private fun updateItemProgress(item: StdItem3) {
        if (item.progress == 100) {
            item.completionDate = DateTime.now()
        } else {
            item.completionDate = null
        }
        val tree = model.tndxFile.value!!
        tree.updateItem(item)
        var parent = item.parent
        while (parent != null) {
            if (parent.progress == 100) {
                parent.completionDate = DateTime.now()
            } else {
                parent.completionDate = null
            }
            val tree = model.tndxFile.value!!
            tree.updateItem(parent)
            // Resort parent if sort by progress
            if (parent.childrenSort == SORTPROGRESS) {
                parent.sortChildren()
                val pos = adapter.indexOf(parent)
                // A collapsed parent has no child rows to reorder, so only an expanded one is
                // refreshed.
                if (parent.expanded) {
                    adapter.collapseItem(pos, parent)
                    adapter.expandItem(pos, parent)
                }
            }
            parent = parent.parent
        }
    }

    /**
     * Applies the progress, and when completed items are hidden and it reaches 100, removes the
     * item's row and its descendants' rows and moves currentItem to the row now at that position.
     */
    private fun setItemProgress(item: StdItem3, progress: Int) {
        currentItem = item
        currentParent = currentItem!!.parent
        item.progress = progress
        updateItemProgress(item)

        val tree = model.tndxFile.value!!
        var removed = false
        if (tree.hideCompleted && item.progress == 100) {
            // A currentPos of -1 is replaced by the item's row before rows are removed.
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
            removed = true
            val n = adapter.size
            // With 10 rows left and currentPos 4, the new current item is the one now at row 4; if
            // currentPos is past the end, the last row; with no rows, null.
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

        // The detail pane shows the next item after a removal, is cleared when none is left, and
        // is otherwise refreshed.
        val detail = parentFragmentManager.findFragmentById(R.id.listdetails)
                as ItemViewFragment?
        if (detail != null) {
            if (removed) {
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

    /**
     * Ordering and attribute actions only make sense for an item with children.
     */
    private fun updateItemMenu(menu: Menu, parent: StdItem3) {
        val hasChildren = parent.hasChildren
        menu.findItem(R.id.orderBy)?.isVisible = hasChildren
        menu.findItem(R.id.applyAttr)?.isVisible = hasChildren
    }


    /**
     * Actions not handled here fall through to onItemMenuSelected, because in dual pane the item
     * menu is shown in the toolbar.
     */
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
                // NewPassword is true only when the file has neither password field set.
                arguments = bundleOf(
                    "NewPassword" to (model.tndxFile.value!!.password == null && model.tndxFile.value!!.password_2 == null),
                )
            }.show(parentFragmentManager, "setpwd")

            R.id.arrange -> TreeArrangeFragment().show(parentFragmentManager, "arrange")
            // Expands or collapses every item in the file, rebuilds the rows, selects the first
            // one and saves the levels.
            R.id.expandAll -> model.tndxFile.value.also { file ->
                if (file != null) {
                    file.expandAll()
                    adapter.regenerate(file)
                    setListSelection(0)
                    file.saveLevels()
                }
            }

            R.id.collapseAll -> model.tndxFile.value.also { file ->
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
            R.id.importitems -> importItemsGetUri.launch(arrayOf("*/*"))
            else -> {
                result = onItemMenuSelected(item)
            }
        }

        return result
    }

    /**
     * Shared by the action mode, the dual-pane toolbar and the order popup; most actions act on
     * currentItem, and the sort actions fall back to the root when it is null.
     */
    private fun onItemMenuSelected(item: MenuItem?): Boolean {
        var result = true
        when (item?.itemId) {
            R.id.orderBy -> {
                // The order popup's items come back into this same method, where the sort cases
                // handle them.
                val popMenu = PopupMenu(requireContext(), toolbar, Gravity.END)
                popMenu.inflate(R.menu.ordermenu)
                currentItem?.let { updateSortMenu(popMenu.menu, it) }
                popMenu.setOnMenuItemClickListener { menuItem -> onItemMenuSelected(menuItem) }
                popMenu.show()
            }

            // Unlike the row buttons, this leaves currentPos and currentParent as the click that
            // selected currentItem set them.
            R.id.addSibling -> ItemEditFragment().apply {
                arguments = bundleOf(
                    "ResultKey" to "AddItem",
                    "New" to true,
                    "CurrentItemID" to (currentItem?.itemID ?: -1L),
                    "NoteType" to model.tndxFile.value!!.noteType,
                )
            }.show(parentFragmentManager, "addsibling")

            R.id.addChild -> {
                ItemEditFragment().apply {
                    arguments = bundleOf(
                        "ResultKey" to "AddItem",
                        "New" to true,
                        "CurrentItemID" to (currentItem?.itemID ?: -1L),
                        "NoteType" to model.tndxFile.value!!.noteType,
                        "AsChild" to true,
                    )
                }.show(parentFragmentManager, "addchild")
            }

            R.id.edit -> {
                ItemEditFragment().apply {
                    arguments = bundleOf(
                        "ResultKey" to "EditItem",
                        "New" to false,
                        "NoteType" to model.tndxFile.value!!.noteType,
                        "CurrentItemID" to currentItem!!.itemID,
                    )
                }.show(parentFragmentManager, "edititem")
            }

            R.id.createCopy -> {
                // Only an item with children asks whether to copy them; others are copied alone.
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
                // Note types other than these three open no editor.
                when (model.tndxFile.value!!.noteType) {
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
                        MarkdownEditFragment().apply {
                            arguments = bundleOf(
                                "ResultKey" to "EditNote",
                                "ItemID" to currentItem!!.itemID,
                                "Note" to currentItem!!.itemNote,
                            )
                        }.show(parentFragmentManager, "editnote")
                    }
                }
            }

            // The question dialog's DeleteItem result removes currentItem.
            R.id.delete -> QuestionDialog().apply {
                arguments = bundleOf(
                    "QuestionKey" to "DeleteItem",
                    "Message" to this@TreeEditFragment.getString(R.string.askdel, currentItem!!.name),
                    "PosBtnText" to this@TreeEditFragment.getString(R.string.delete),
                    "NegBtnText" to this@TreeEditFragment.getString(android.R.string.cancel),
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
                changeSortOrder(SORTNAME)
            }

            R.id.sortPriority -> {
                changeSortOrder(SORTPRIORITY)
            }

            R.id.sortProgress -> {
                changeSortOrder(SORTPROGRESS)
            }

            R.id.sortDue -> {
                changeSortOrder(SORTDUEDATE)
            }

            R.id.sortCreated -> {
                changeSortOrder(SORTCREATED)
            }

            R.id.sortManual -> {
                setParentSort(
                    currentItem ?: model.tndxFile.value!!.root!!,
                    SORTMANUAL
                )

                // Order is unchanged under manual sort, so the rows are only redrawn.
                adapter.notifyDataSetChanged()
            }

            R.id.sortAsc -> {
                val item = currentItem ?: model.tndxFile.value!!.root!!

                // The flipped direction is saved before sorting, through saveMetaData for the root
                // and updateItem otherwise.
                item.sortAscending = !item.sortAscending 

                if (item == model.tndxFile.value!!.root!!) {
                    model.tndxFile.value!!.saveMetaData()
                } else {
                    model.tndxFile.value!!.updateItem(item)
                }
                item.sortChildren()
                // collapse and expand again to rebuild the visible children in the new order
                currentItem?.let { selected ->
                    adapter.collapseItem(currentPos, selected)
                    adapter.expandItem(currentPos, selected)
                }
                adapter.notifyDataSetChanged()
            }

            R.id.exportitem -> {
                // The same export type and flag as the full export, but the picker callback
                // exports currentItem.
                exportType = 2
                exportDelete = false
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


	/**
	 * Sorts currentItem's children, or the root's when none is selected, then lists that item's
	 * children again by collapsing and expanding its row at currentPos.
	 */
	private fun changeSortOrder(order: Int)
	{
		val parent = currentItem ?: (model.tndxFile.value!!.root!!)
		setParentSort(parent, order)
		currentItem?.apply {
			adapter.collapseItem(currentPos, this)
			adapter.expandItem(currentPos, this)
		}
		adapter.notifyDataSetChanged()
		setListSelection(currentPos)
	}

	/**
	 * The copy gets a new created time and its links are added to the file under its new id; it
	 * then goes into the tree right after currentItem and into the list after currentItem's shown
	 * subtree.
	 */
	private fun copyItem(withChildren: Boolean)
	{
		val item = currentItem?.copy() ?: return
		item.createdTime = DateTime.now()
		model.tndxFile.value!!.addItem(item)
		item.links.forEachIndexed { i, l -> model.tndxFile.value!!.addLink(item.itemID, l, i) }
		currentItem?.apply {
			// The current item must have a parent here, or this throws. The copy goes right after the
			// current item among its siblings, as its row goes after the current item's subtree.
			parent!!.insert(parent!!.children.indexOf(this) + 1, item)
		}
		if (MainApplication.isDemo())
			model.tndxFile.value!!.demoOnItemAdd(
				requireView().findViewById<ListView>(R.id.itemlist))
		// The copy starts collapsed, so only its own row is added whatever its children are.
		item.expanded = false
		// Place the copy after the current item's visible subtree
		if (currentPos + 1 < adapter.size)
		{
			var idx = currentPos + 1
			do
			{
				val curItem = adapter.getItem(idx) as StdItem3
				if (curItem.level <= item.level)
					break
				++idx
			}
			while (idx < adapter.size)
			adapter.add(idx, item)
		}
		else
			adapter.add(item)
		// Children are copied into the tree only; their rows appear when the collapsed copy is
		// expanded.
		if (withChildren)
		{
			currentItem?.apply { copyChildren(this, item) }
		}
	}

	/**
	 * Copies depth first in the source's child order: each child is copied, given a new time,
	 * added to the file with its links, attached to the new parent, and its own children are
	 * copied under it.
	 */
	private fun copyChildren(parent: StdItem3, newParent: StdItem3)
	{
		for (i in parent.children)
		{
			val newItem = i.copy()
			newItem.createdTime = DateTime.now()
			model.tndxFile.value!!.addItem(newItem)
			newItem.links.forEachIndexed { i, l -> model.tndxFile.value!!.addLink(newItem.itemID, l, i) }
			newParent.add(newItem)
			if (MainApplication.isDemo())
			{
				model.tndxFile.value!!.demoOnItemAdd(
					requireView().findViewById<ListView>(R.id.itemlist))
			}
			copyChildren(i, newItem)
		}
	}

	/**
	 * SetNotification moves the item's event from allEvents to eventsShown and asks for the next
	 * alarm; ClearNotification removes the reminder and drops the shown event. A bundle with
	 * neither flag does nothing.
	 */
	private fun handleNotificationChanges(data: Bundle)
	{
		if (data.getBoolean("SetNotification", false))
		{
			var re = model.tndxFile.value!!.allEvents.firstOrNull {
				it.item.itemID == data.getLong("ItemID", -1) }
			if (re != null)
			{
				model.tndxFile.value!!.eventsShown.add(re)
				model.tndxFile.value!!.allEvents.remove(re)
			}
			model.alarmSetNext.value = true
		}
		else if (data.getBoolean("ClearNotification", false))
		{
			var re = model.tndxFile.value!!.eventsShown.firstOrNull {
				it.item.itemID == data.getLong("ItemID", -1) }
			if (re != null)
			{
				re.item.removeReminder()
				model.tndxFile.value!!.updateItem(re.item)
				re.notifyID = 0
				model.tndxFile.value!!.eventsShown.remove(re)
			}
		}
	}
}

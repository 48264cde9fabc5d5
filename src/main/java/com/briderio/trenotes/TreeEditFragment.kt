package com.briderio.trenotes

import android.app.Activity
import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.SearchRecentSuggestions
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.ListView
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.briderio.utility.ObservableData
import com.briderio.utility.getColour
import com.briderio.utility.tintMenuIcons
import com.google.android.material.floatingactionbutton.FloatingActionButton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

class TreeEditFragment : Fragment() {

	private val model: ListViewModel by lazy { ViewModelProvider(requireActivity()).get(ListViewModel::class.java) }

	private var currentItemID: Long = -1L
	private var currentParent: StdItem3? = null
	private var parentID: Long = -1L
	private lateinit var adapter: TreeArrayAdapter
	private var currentSelection = -1
	private var isContextMode = false
	private var contextMode: ActionMode? = null
	private var editMode = false
	private var currentPos = -1

	private var isFirstRun: Boolean = false


	private lateinit var fab: FloatingActionButton

	private var itemFilters: ItemFilters = ItemFilters()
	private var useGrayColour = false
	private var useNormFont = false
	private var itemFontSize = 0f
	private var dualPane = false
	private var levelInd: LevelIndicator? = null
	private var levelWidth = 0

	private lateinit var toolbar: Toolbar
	internal lateinit var searchView: SearchView

	private var exportDelete = false
	private var exportType = 0
	private var currentItem: StdItem3? = null
	private var notifyBundle: Bundle? = null

	private val actMode = object : ActionMode.Callback {
		// Called when the action mode is created; startActionMode() was called
		override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
			// Inflate a menu resource providing context menu items
			mode?.menuInflater?.inflate(R.menu.itempopup, menu)
			menu?.tintMenuIcons(resources.getColour(R.color.colourBrand))
			return true
		}

		// Called each time the action mode is shown. Always called after onCreateActionMode, but
		// may be called multiple times if the mode is invalidated.
		override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
			// The item menu is adjusted only when an item is selected; otherwise the inflated menu
			// is shown unchanged.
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
			// Only single-pane layouts drop the highlight when the bar closes; dual-pane keeps the
			// selection visible. Clearing contextMode lets the next long press start a new mode.
			if (!dualPane) {
				adapter.setSelection(-1)
				val v = requireView().findViewById<ListView>(R.id.itemlist)
				v.invalidateViews()
			}
			contextMode = null
		}
	}

	/**
	 * Result launchers must be registered while the fragment is being constructed, which is why
	 * they are property initialisers rather than set up in onViewCreated.
	 */
	private val exportNotesGetUri =
		registerForActivityResult(ExportNotesContract()) { uri: Uri? ->
			if (uri != null) {
				CoroutineScope(Dispatchers.Main).async {
					val stat = model.exportNotes(
						requireContext(),
						uri,
						exportType == R.id.exporto,
						exportDelete
					)
					// A null result means the export failed; otherwise the optional detail text is
					// shown first and the summary after it.
					if (stat != null) {
						stat.second?.let { showMessageDialog(it) }
						showMessageDialog(requireContext(), stat.first)
					} else showMessageDialog(requireContext(), "Export failed")
				}
			}
		}

	private val exportItemsGetUri =
		registerForActivityResult(ExportItemsContract()) { uri: Uri? ->
			if (uri != null) {
				CoroutineScope(Dispatchers.Main).async {
					val stat = model.exportItems(
						requireContext(),
						uri,
						exportType == R.id.exportto,
						exportDelete,
						currentItem!!
					)
					if (stat != null) {
						stat.second?.let { showMessageDialog(it) }
						showMessageDialog(requireContext(), stat.first)
					} else showMessageDialog(requireContext(), "Export failed")
				}
			}
		}

	private val exportAllItemsGetUri =
		registerForActivityResult(ExportAllItemsContract()) { uri: Uri? ->
			if (uri != null) {
				CoroutineScope(Dispatchers.Main).async {
					val stat = model.exportAllItems(
						requireContext(),
						uri,
						exportType == R.id.exportto
					)
					if (stat != null) {
						stat.second?.let { showMessageDialog(it) }
						showMessageDialog(requireContext(), stat.first)
					} else showMessageDialog(requireContext(), "Export failed")
				}
			}
		}

	private val importItemsGetGui =
		registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri: Uri? ->
			if (uri != null) {
				// The import runs directly on the main thread; currentItem may be null here and is
				// passed as it is.
				val stat = model.importItems(requireContext(), uri, currentItem)
				if (stat != null) {
					showMessageDialog(requireContext(), stat)
				} else showMessageDialog(requireContext(), "Import failed")
			}
		}


	private val setOptions =
		registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { res: ActivityResult ->
			if (res.resultCode == Activity.RESULT_OK) {
				res.data?.let {
					model.reReadyTndx()
					loadListParams()
					updateListAdapter()
					val data = model.first()
					if (data != null)
						selectItem(data)

					// The back indicator is created once and reused on later option changes.
					if (levelInd == null)
						levelInd =
							(requireActivity() as MainActivity).setupBackIndicator(levelWidth)

					updateTitle()
				}
			}
		}

	private inner class TreeArrayAdapter : BaseAdapter() {

		override fun getCount(): Int {
			return model.currentSize
		}

		override fun getItem(position: Int): StdItem3? = model[position]

		/**
		 * IDs are list positions, so they change whenever the list is re-sorted or filtered.
		 */
		override fun getItemId(position: Int): Long = position.toLong()

		override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
			// Every call builds a new row view and ignores convertView; a null item at the
			// position throws.
			return model[position]?.let {
				TreeItemView(requireContext(), it, useGrayColour).setupView(it)
			}!!
		}

		fun setSelection(index: Int) {
			currentSelection = index
			notifyDataSetChanged()
		}

	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View {
		return inflater.inflate(R.layout.treelist, container, false)
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		loadListParams()
		setResultListeners()
	}


	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		isFirstRun = savedInstanceState == null
		fab = requireActivity().findViewById(R.id.fab)

		dualPane = resources.getBoolean(R.bool.dualpane)

		model.loadIcons(requireContext())
		model.loadItemTemplates(requireContext())

		toolbar = requireActivity().findViewById(R.id.toolbar)
		toolbar.setOnMenuItemClickListener { onToolbarItemSelected(it) }

		// The toolbar menu must already contain the search item when the view is created.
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
					query?.let {
						// The authority string has to match the suggestion provider's declared
						// authority, or saved queries never show up as suggestions.
						val suggestions = SearchRecentSuggestions(
							activity,
							"com.briderio.trenotes.SuggestionProvider",
							SearchRecentSuggestions.DATABASE_MODE_QUERIES
						)
						suggestions.saveRecentQuery(query, null)

						requireActivity().runOnUiThread {
							searchItem.collapseActionView()
							onSearch(query)
						}
						// Returning true marks the submit as handled, so SearchView does not
						// launch its own search intent; a null query returns false and leaves the
						// default behaviour in place.
						return true
					} ?: return false
				}

				override fun onQueryTextChange(newText: String?): Boolean {
					return false
				}
			})
			setOnSuggestionListener(SearchSuggestionListener(searchItem, this@TreeEditFragment))
		}

		// Missing keys read back as 0, false or -1-free defaults, so a bundle without them
		// restores zero positions rather than -1.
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


		// This listener adds a top-level item; it needs tndxFile to be loaded already because of
		// the !! on its value.
		fab.setOnClickListener {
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


		// Any open contextual bar is closed before the header popup is shown.
		requireView().findViewById<LinearLayout>(R.id.titlelayout).setOnClickListener { linearLayout ->
			contextMode?.finish()
			val menu = PopupMenu(requireContext(), linearLayout)
			menu.menuInflater.inflate(R.menu.headerpopup, menu.menu)
			updateSortMenu(menu.menu, model.tndxFile.value!!.root!!)
			menu.setOnMenuItemClickListener { item ->
				when (item.itemId) {
					R.id.expandbtn -> model.setExpanded(true)
					R.id.collapsebtn -> model.setExpanded(false)
					R.id.doublesort -> model.sortTree(StdItem3.SORT_DOUBLE)
					R.id.alphabeticsort -> model.sortTree(StdItem3.SORT_ALPHA)
					R.id.datesort -> model.sortTree(StdItem3.SORT_DATE)
					R.id.nosort -> model.sortTree(StdItem3.SORT_NONE)
					R.id.reversesort -> model.sortTree(StdItem3.SORT_REVERSE)
					R.id.toggledates -> {
						useNormFont = !useNormFont
						model.refreshAdapters()
					}
				}
				// Every popup choice, including toggling dates, refreshes the adapter afterwards.
				updateListAdapter()
				if (!dualPane)
					requireView().findViewById<ListView>(R.id.itemlist).deferNotifyDataSetChanged()
				true
			}
			menu.show()
		}

		// A fresh launch takes its file from the intent. A missing or unknown action finishes the
		// activity, and the return skips all further setup, including the list listeners.
		if (savedInstanceState == null) {
			if (requireActivity().intent.action == null) {
				requireActivity().finish()
				return
			}
			requireActivity().intent.action?.let { action ->
				val fileUri: Uri = when (action) {
					Intent.ACTION_EDIT -> requireActivity().intent.data!!
					Intent.ACTION_VIEW -> requireActivity().intent.data!!
					"com.briderio.trenotes.action.EDIT" -> Uri.parse(requireActivity().intent.getStringExtra("FileUri"))
					else -> {
						requireActivity().finish()
						return
					}
				}

				if (!loadFile(fileUri, requireActivity().intent.getBooleanExtra("ReadOnly", false))) return
			}
		} else {
			// After recreation the file is reloaded from saved state instead of the intent.
			if (!model.reloadFile(requireContext(), savedInstanceState)) requireActivity().finish()
		}

		requireView().findViewById<ListView>(R.id.itemlist).setOnItemClickListener { adapterView, _, i, _ ->
			if (isContextMode) {
				contextMode!!.finish()
			} else {
				// close the keyboard
				val view = requireView().findFocus()
				view?.let {
					val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
					imm.hideSoftInputFromWindow(it.windowToken, 0)
				}
				selectItem(adapterView.getItemAtPosition(i) as StdItem3)
				// Only items with data move the note focus; selecting an empty item leaves the
				// note view as it was.
				if (currentItem!!.hasData)
					model.setNoteFocus(requireContext(), currentItem!!.toNote())
			}
		}
		requireView().findViewById<ListView>(R.id.itemlist).setOnItemLongClickListener { adapterView, _, pos, _ ->
			selectItem(adapterView.getItemAtPosition(pos) as StdItem3)
			// The contextual bar is started once; later long presses only change the selection,
			// and returning true stops a click from also firing.
			if (contextMode == null) {
				// Start the CAB using the ActionMode.Callback defined above
				contextMode = requireActivity().startActionMode(actMode)
				isContextMode = true
			}
			true
		}

		// hide the button while scrolling down, show it again while scrolling up
		requireView().findViewById<ListView>(R.id.itemlist)
			.setOnScrollListener(object : AbsListView.OnScrollListener {
				var lastItem = 0
				override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {}

				override fun onScroll(
					view: AbsListView?,
					firstVisibleItem: Int,
					visibleItemCount: Int,
					totalItemCount: Int
				) {
					// Comparing the previous first visible row with the new one: a larger index
					// means scrolling down, so the button hides; equal indexes leave it as it is.
					if (lastItem < firstVisibleItem) {
						fab.hide()
					} else
						if (lastItem > firstVisibleItem) {
							fab.show()
						}
					lastItem = firstVisibleItem
				}
			})


		requireView().findViewById<SwitchCompat>(R.id.entrybtn)
			.setOnCheckedChangeListener { cbtn, isEditMode ->
				editMode = isEditMode
				if (editMode) {
					cbtn.setTextColor(Color.RED)
					if (!dualPane) fab.show()
				} else {
					cbtn.setTextColor(
						if (useGrayColour)
							resources.getColour(R.color.secondaryTextColorDisabled)
						else Color.GRAY
					)
					fab.hide()
				}
			}

		model.tndxFile.observe(viewLifecycleOwner)
		{ file ->
			model.prepareList(itemFilters)

			updateTitle()

			// Only writable files get this listener; NoteType falls back to model.baseNoteType
			// when no file is loaded.
			if (!file.isReadOnly) requireActivity().findViewById<FloatingActionButton>(R.id.fab)
				.setOnClickListener {
					selectItem(null)
					currentPos = -1
					val dialog = ItemEditFragment()
					dialog.arguments = Bundle().apply {
						putString("ResultKey", "AddItem")
						putBoolean("New", true)
						putInt("NoteType", model.tndxFile.value?.noteType ?: model.baseNoteType)
					}
					dialog.show(parentFragmentManager, "addtop")
				}

		}

		// observe activatedLink from the model
		model.activatedLink.observe(viewLifecycleOwner) { link ->
			if (link.second == SegmentInfo.EMAIL) {
				val mailer = Intent(Intent.ACTION_SEND)
				mailer.type = "text/plain"
				mailer.putExtra(Intent.EXTRA_EMAIL, link.first)
				startActivity(Intent.createChooser(mailer, getString(R.string.email)))
			} else {
				val pageIntent = Intent(Intent.ACTION_VIEW)
				pageIntent.data = link.first
				startActivity(pageIntent)
			}
		}

		model.importStatus.observe(viewLifecycleOwner) {
			// first is the summary and second the detail text. With both, a dialog offering to
			// copy the detail is shown; with only a summary, a plain message; with no summary, the
			// detail or a generic failure message.
			if (it.first != null)
				it.second?.let { it1 ->
					BasicDialogsFragment("BasicDialogsFragmentTag").show(
						"Import completed",
						it.first, it1,
						"Copy", "Dismiss", getString(R.string.cantclip),
						childFragmentManager
					)
				}
				?: showMessageDialog(
					requireContext(),
					it.first
				)
			else
				it.second?.let { it1 -> showMessageDialog(it1) } ?: showMessageDialog(
					requireContext(),
					R.string.failedimport
				)
		}

		model.exportStatus.observe(viewLifecycleOwner) {
			// A null export status means the export failed.
			if (it != null)
				showMessageDialog(it)
			else
				showMessageDialog(requireContext(), R.string.failedexport)
		}

		model.itemChanged.observe(viewLifecycleOwner) {
			// Both currentItem and currentParent must be set whenever the model reports a changed
			// item.
			updateItemUI(currentItem!!, currentParent!!, currentPos, StdItem3.UIOP_FULL_UPDATE)
		}

		ObservableData.instance.addObserver { _, _ ->
			val root = model.tndxFile.value?.root as StdItem3
			// Groups are sorted against a clone of the root, then the whole tree is expanded and
			// the current item and position are cleared.
			val copy = root.clone() as StdItem3
			root.sortGroups(copy)
			model.setExpanded(true)
			currentPos = -1
			currentItem = null
		}

		model.alarmSetNext.observe(viewLifecycleOwner) {
			// Alarm updates are applied to currentParent only while a file is loaded, and touch
			// only its properties.
			if (model.tndxFile.value != null) updateItemUI(
				currentParent!!,
				currentParent!!,
				currentPos,
				StdItem3.UIOP_PROPERTIES
			)
		}

		model.notifyViewTrigger.observe(viewLifecycleOwner)
		{
			selectItem(model.item(it))
		}
	}



}

package com.briderio.trenotes

import android.content.Intent
import android.os.Bundle
import android.provider.OpenableColumns
import android.widget.BaseAdapter
import android.widget.ListView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import com.briderio.utility.AndroidFileUtility
import com.briderio.utility.DateTime
import com.briderio.utility.MessageDialog
import com.google.android.material.snackbar.Snackbar

class TreeEditFragment : Fragment()
{
	private var currentPos: Int = 0
	private var currentItem: StdItem3? = null
	private var currentSelection: Int = 0
	private lateinit var adapter: TreeArrayAdapter
	private val exportAllItemsGetUri =
		registerForActivityResult(ActivityResultContracts.OpenDocumentTree())
		{
			uri ->
			if (uri == null)
				return@registerForActivityResult

			// Export still runs when the persistable permission is refused; the snackbar only
			// reports the refusal.
			try
			{
				requireActivity().contentResolver.takePersistableUriPermission(
					uri, Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
			}
			catch (e: SecurityException)
			{
				Snackbar.make(requireView().findViewById<ListView>(R.id.itemlist), e.message ?: "Unable to request permission", Snackbar.LENGTH_LONG).show()
			}

			// Exports from the root, so the whole file is written.
			model.exportItems(requireContext(), uri, exportType, exportDelete, model.tndxFile.value!!.root)
		}

	private val exportItemsGetUri =
		registerForActivityResult(ActivityResultContracts.CreateDocument("text/plain"))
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

			model.exportItems(requireContext(), uri, exportType, exportDelete, currentItem)
		}

	private val importItemsGetGui =
		registerForActivityResult(ActivityResultContracts.OpenDocument())
		{
			uri ->
			if (uri == null)
				return@registerForActivityResult

			requireActivity().contentResolver.query(uri, null, null, null, null, null)?.use { cursor ->
				if (cursor.moveToFirst())
				{
					val filename = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
					// Any other extension shows a dialog and skips the parent picker.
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
					// The picker returns under the "ImportItems" key, may select the root, and
					// carries the document URI as a string.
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

	private val exportNotesGetUri =
		registerForActivityResult(ActivityResultContracts.CreateDocument("text/plain"))
		{
			uri ->
			if (uri == null)
				return@registerForActivityResult

			model.exportNotes(requireContext(), uri)
		}

	private val setOptions =
		registerForActivityResult(ActivityResultContracts.StartActivityForResult())
		{
			// The adapter may not be created yet when this result arrives.
			loadListParams()
			if (this::adapter.isInitialized)
				adapter.notifyDataSetChanged()
		}

	private var exportType: Int = 0
	private var exportDelete: Boolean = false

	private fun changeSortOrder(order: Int)
	{
		// With no current item, the root's children are sorted.
		val parent = currentItem ?: (model.tndxFile.value!!.root!!)
		setParentSort(parent, order)
		currentItem?.apply {
			// Collapsing then expanding rebuilds the current item's visible rows in the new order.
			adapter.collapseItem(currentPos, this)
			adapter.expandItem(currentPos, this)
		}
		adapter.notifyDataSetChanged()
		setListSelection(currentPos)
	}

	private fun copyItem(withChildren: Boolean)
	{
		// With no current item there is nothing to copy.
		val item = currentItem?.copy() ?: return
		item.createdTime = DateTime.now()
		model.tndxFile.value!!.addItem(item)
		currentItem?.apply {
			// The current item must have a parent here, or this throws. The copy takes the current
			// item's index among its siblings.
			parent!!.insert(parent!!.children.indexOf(this), item)
		}
		if (MainApplication.isDemo())
			model.tndxFile.value!!.demoOnItemAdd(
				requireView().findViewById<ListView>(R.id.itemlist))
		// The copy stays collapsed, so copyChildren only adds its children to the tree and never
		// to the adapter rows.
		item.expanded = false
		// Place the copy after the current item's visible subtree
		if (currentPos + 1 < adapter.size)
		{
			// Scan forward past rows deeper than the copy. With the current item at row 3 on level
			// 1 and rows 4 and 5 on level 2, row 6 on level 1 stops the scan and the copy goes in
			// at 6; if no row stops it, idx equals size and the copy is added at the end.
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
		if (withChildren)
		{
			currentItem?.apply { copyChildren(this, item) }
		}
	}

	private fun copyChildren(parent: StdItem3, newParent: StdItem3)
	{
		for (i in parent.children)
		{
			val newItem = i.copy()
			newItem.createdTime = DateTime.now()
			model.tndxFile.value!!.addItem(newItem)
			newParent.add(newItem)
			if (MainApplication.isDemo())
			{
				model.tndxFile.value!!.demoOnItemAdd(
					requireView().findViewById<ListView>(R.id.itemlist))
			}
			copyChildren(i, newItem)
		}
	}

	private fun handleNotificationChanges(data: Bundle)
	{
		// SetNotification wins if both flags are set. When ItemID is absent, -1 is compared. The
		// next alarm is requested even when no event matches.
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
			// The reminder is removed and saved before the event leaves eventsShown.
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

	/**
	 * Every mutator calls notifyDataSetChanged so the list redraws.
	 */
	private inner class TreeArrayAdapter(file: DataFile9) : BaseAdapter()
	{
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

		fun setSelection(idx: Int)
		{
			currentSelection = idx
			notifyDataSetChanged()
		}

		override fun getItem(position: Int): Any = listData[position]

		override fun getItemId(position: Int): Long = listData[position].itemID

		override fun getCount(): Int = listData.size
	}

}

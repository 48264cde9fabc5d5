package com.briderio.filepicker

import android.os.Bundle
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import java.io.File

/* once you have a list of your object, use the Adapter to display it with the viewholder */
class FilesAdapter(private val data: MutableList<File>, private val options: Bundle,
    private val listener :
    (View, Int) -> Unit,
    private val longListener : (View, Int) -> Boolean,
    private val checkListener : (View, Int, Boolean) -> Unit
)
    : RecyclerView.Adapter<FileHolder>() {

    /**
     * -1 means no single selection, since isSingleSelected compares positions directly and no row
     * has position -1.
     */
    protected var selection = -1

    /*
     Changes the selected item to the given position
     */
    var singleSelection : Int
        get() {
            return selection
        }
        set(pos) {
            selection = pos
            // The whole list is rebound because the row that lost the selection is not tracked.
            notifyDataSetChanged()
        }

    /**
     * Keys are adapter positions. Only true entries are stored, so size() is the number of
     * selected rows.
     */
    protected var selectedItems = SparseBooleanArray()

    /** create a view holder for a file row */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FileHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.filerow, parent, false)

        return FileHolder(view, listener, longListener, checkListener)
    }

    /* Return the size of your data set (invoked by the layout manager) */
    override fun getItemCount() = data.size

    /** bind the file at that position of the RecyclerView  */
    override fun onBindViewHolder(holder: FileHolder, position: Int) {
        // Rows are drawn from the multi-selection set here, not from the single selection.
        holder.bindFile(data[position], options, isSelected(position))
    }

    /* return a particular data item */
    fun getItem(position: Int): File {
        return data[position]
    }

    /*
    * Removes the specified data
    */
    fun remove(obj: File) {
        // The index has to be read before removal, because indexOf can no longer find the file
        // afterwards.
        val position = data.indexOf(obj)
        data.remove(obj)
        notifyItemRemoved(position)
    }

    /*
     Toggle the selection status of the item at a given position
 */
    fun toggleSelection(pos: Int) {
        // Deleting the entry rather than storing false keeps size() equal to the selected count.
        if (selectedItems.get(pos, false)) {
            selectedItems.delete(pos)
        } else {
            selectedItems.put(pos, true)
        }
        notifyDataSetChanged()
    }

    /*
     Set the selection status of the items in the given List
 */
    fun setSelections(sels : ArrayList<Int>) {
        // This adds to the current selections. A duplicate index just overwrites its own entry.
        for ((i, index) in sels.withIndex()){
            selectedItems.put(index, true)
        }
        notifyDataSetChanged()
    }

    /* Select all items  */
    fun selectAll() {
        // With 5 files this marks positions 0 through 4.
        for ((i, index) in (0 until itemCount).withIndex()) {
            selectedItems.put(index, true)
        }
        notifyDataSetChanged()
    }

    /*
     Clear the selection in single selection mode
*/
    fun clearSingleSelection() {
        selection = -1
        notifyDataSetChanged()
    }

    /*
     Clear the selection status for all items
 */
    fun clearSelections() {
        selectedItems.clear()
        notifyDataSetChanged()
    }

    /*
     Count the selected items

     @return Selected items count
 */
    fun getSelectedItemCount(): Int {
        return selectedItems.size()
    }

    /*
     Indicates if the item at position :pos: is selected

     @param pos Position of the item to check
     @return true if the item is selected, false otherwise
 */
    fun isSelected(pos: Int) = selectedItems.get(pos)

    /*
     Indicates if the item at position :pos: is selected by single selection mode

     @param pos Position of the item to check
     @return true if the item is selected, false otherwise
 */
    fun isSingleSelected(pos: Int) = pos == selection

    /*
     Return all selected items

     @return Array with the selected items
 */
    fun selectedPositions(): ArrayList<Int> {
        // SparseBooleanArray keeps its keys sorted, so toggling 4 and then 1 returns [1, 4].
        val items = ArrayList<Int>(selectedItems.size())
        for (i in 0 until selectedItems.size()) {
            items.add(selectedItems.keyAt(i))
        }
        return items
    }
}

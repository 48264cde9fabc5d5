/*
 * Decides which items a list shows. It holds four hide switches copied from a DataFile9 and an
 * optional lowercased search text, and shouldInclude tests each item against the status rules
 * first and the search last. It writes and reads these five fields as a Parcelable.
 */
package com.briderio.trenotes

import android.os.Parcel
import android.os.Parcelable
import java.util.Locale

/**
 * Decides which items are shown: the file's hide settings, and for a search the text that the
 * item's name or note must contain (case ignored). The default instance shows everything.
 */
class ItemFilters() : Parcelable {
    private var hideCompleted = false
    private var hideNoStatus = false
    private var hideCheckBox = false
    private var hideProgressBar = false
    private var searchText: String? = null

    /**
     * Copies only the hide settings; the search starts off.
     */
    constructor(file: DataFile9) : this() {
        update(file)
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: four ints, where 1 means
     * true, then the text.
     */
    constructor(parcel: Parcel) : this() {
        hideCompleted = parcel.readInt() == 1
        hideNoStatus = parcel.readInt() == 1
        hideCheckBox = parcel.readInt() == 1
        hideProgressBar = parcel.readInt() == 1
        searchText = parcel.readString()
    }

    /**
     * Leaves searchText as it is.
     */
    fun update(file: DataFile9) {
        hideCompleted = file.hideCompleted
        hideNoStatus = file.hideNoStatus
        hideCheckBox = file.hideCheckBox
        hideProgressBar = file.hideProgressBar
    }

    /**
     * An empty text turns the search off.
     */
    fun setSearchText(text: String) {
        // Lowercased once, with the same default locale that shouldInclude uses on names and
        // notes.
        searchText = if (text.isEmpty()) null else text.lowercase(Locale.getDefault())
    }

    /**
     * Status types other than 0, 1 and 2 skip the status test. For example, with hideCompleted
     * set, a check-box item at progress 100 is rejected before any search. An item with a null
     * note can match only by its name.
     */
    fun shouldInclude(item: StdItem3): Boolean {
        // Status types: 0 none, 1 check box, 2 progress bar
        when (item.statusType) {
            0 -> if (hideNoStatus) return false
            1 -> if (hideCheckBox) return false
            2 -> if (hideProgressBar) return false
        }
        if (hideCompleted && item.progress == 100) return false
        val text = searchText ?: return true
        return item.name.lowercase(Locale.getDefault()).contains(text) ||
                item.itemNote?.lowercase(Locale.getDefault())?.contains(text) == true
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (hideCompleted) 1 else 0)
        parcel.writeInt(if (hideNoStatus) 1 else 0)
        parcel.writeInt(if (hideCheckBox) 1 else 0)
        parcel.writeInt(if (hideProgressBar) 1 else 0)
        parcel.writeString(searchText)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ItemFilters> {
        override fun createFromParcel(parcel: Parcel): ItemFilters {
            return ItemFilters(parcel)
        }

        override fun newArray(size: Int): Array<ItemFilters?> {
            return arrayOfNulls(size)
        }
    }
}

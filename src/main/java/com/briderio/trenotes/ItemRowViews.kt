/*
 * Holds a tree row's child views and, through showStatus, switches the row's right side between
 * nothing, a check box and a progress bar according to the item's statusType.
 */
package com.briderio.trenotes

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * The views of one tree row, kept in the row's tag. The check box and progress bar exist only
 * outside edit mode.
 */
class ItemRowViews(
    val levelImage: ImageView,
    val itemImage: ImageView,
    val itemText: TextView,
    val rightLayout: ViewGroup,
    val itemExtraInfo: LinearLayout,
    val itemExtraInfo2: LinearLayout,
    val itemPriority: TextView,
    val itemDueDate: TextView,
    val itemBranchStats: TextView,
    val noteIndicator: ImageView,
    val linkIndicator: ImageView
) {
    var itemCheck: CheckBox? = null
    var itemProgress: ProgressBar? = null

    fun showStatus(item: StdItem3) {
        // Type 0 hides the whole right side, 1 shows a check box ticked only at progress 100 (99
        // shows it unticked), 2 shows the bar at item.progress; other values leave the row as it
        // was.
        when (item.statusType) {
            0 -> rightLayout.visibility = View.GONE
            1 -> {
                rightLayout.visibility = View.VISIBLE
                itemCheck?.visibility = View.VISIBLE
                itemProgress?.visibility = View.GONE
                itemCheck?.isChecked = item.progress == 100
                // An item whose status is computed automatically shows it but does not take taps.
                itemCheck?.isClickable = !item.autoStatus
            }
            2 -> {
                rightLayout.visibility = View.VISIBLE
                itemCheck?.visibility = View.GONE
                itemProgress?.visibility = View.VISIBLE
                itemProgress?.progress = item.progress
                itemProgress?.isClickable = !item.autoStatus
            }
        }
    }
}

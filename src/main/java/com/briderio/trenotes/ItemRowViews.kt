package com.briderio.trenotes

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
}

package com.briderio.trenotes

import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.briderio.utility.DateUtility
import com.briderio.utility.getColour
import com.briderio.utility.loadDrawable
import java.util.Locale

class TreeEditFragment : Fragment() {

    private lateinit var adapter: TreeArrayAdapter
    private var currentItem: StdItem3? = null
    private var currentParent: StdItem3? = null
    private var dualPane = false
    private var editMode = false
    private var itemFontSize = 0f
    private lateinit var levelInd: LevelIndicator
    private var levelWidth = 0
    private var useGrayColour = false
    private var useNormFont = false
    private var currentPos = 0
    private var itemFilters: ItemFilters? = null
    private var currentSelection = 0


    private inner class TreeArrayAdapter(private var listData: TreeData) : BaseAdapter() {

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

                    // Each listener fetches the item through the adapter at click time instead of
                    // capturing it, because the row may by then be showing a different item.
                    holder.itemCheck?.setOnClickListener(View.OnClickListener { v ->
                        val pos = v.tag as Int
                        val item = adapter.getItem(pos) as StdItem3
                        // Toggles between 0 and 100 only; any partial progress, such as 50, is
                        // cleared to 0.
                        setItemProgress(item, if (item.progress == 0) 100 else 0)
                    })

                    holder.itemProgress?.setOnClickListener(View.OnClickListener { v ->
                        val pos = v.tag as Int
                        // The item and its parent are kept on the fragment so the dialog result,
                        // which arrives later and is told apart by ResultKey, can be applied to
                        // them.
                        currentItem = adapter.getItem(pos) as StdItem3
                        currentParent = currentItem?.parent
                        val progressdlg = ProgressDialog()
                        val args = Bundle()
                        args.putString("ResultKey", "EditPrg")
                        args.putInt("Progress", currentItem!!.progress)
                        progressdlg.arguments = args
                        progressdlg.show(parentFragmentManager, "progress")
                    })
                }

                rowView.tag = holder


                if (editMode) {
                    val addSiblingButton = rowView.findViewById<ImageView>(R.id.addSibling)
                    addSiblingButton.setOnClickListener(View.OnClickListener { v ->
                        val pos = v.tag as Int
                        currentItem = adapter.getItem(pos) as StdItem3
                        currentParent = currentItem!!.parent
                        // A top-level item has no parent, so a sibling of it is added under the
                        // file's root.
                        if (currentParent == null) {
                            currentParent = model.tndxFile.value!!.root as StdItem3
                        }
                        currentPos = pos

                        val itemdlg = ItemEditFragment()
                        val args = Bundle()

                        args.putString("ResultKey", "AddItem")
                        args.putBoolean("New", true)
                        args.putLong("CurrentItemID", currentItem?.itemID ?: -1)
                        args.putInt("NoteType", model.tndxFile.value!!.noteType)
                        itemdlg.arguments = args
                        itemdlg.show(parentFragmentManager, "addsibling")
                    })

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
                holder.levelImage.setOnClickListener(View.OnClickListener { v ->
                    val pos = v.tag as Int
                    val item = getItem(pos) as StdItem3

                    // Expanding or collapsing changes which rows the list data holds, so the list
                    // is redrawn afterwards.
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
                    // Hands the item with its new expanded state back to the open file.
                    model.tndxFile.value?.updateItem(item)
                })

                // Tapping the icon behaves exactly like tapping the level indicator and toggles
                // expansion.
                holder.itemImage.setOnClickListener {holder.levelImage.callOnClick()}

            } else
                holder = rowView.tag as ItemRowViews

            val item = getItem(position) as StdItem3
            // Rows are recycled and their click listeners are attached only once, when the row is
            // created, so every listener reads its position from the view tag. These tags must be
            // refreshed on every call, or a click would act on the item the row showed before.
            holder.levelImage.tag = position
            holder.itemImage.tag = position

            holder.itemCheck?.tag = position
            holder.itemProgress?.tag = position

            rowView.findViewById<ImageView>(R.id.addSibling)?.tag = position
            rowView.findViewById<ImageView>(R.id.AddChild)?.tag = position

            // INVISIBLE rather than GONE keeps the indicator's space, so rows with and without
            // children stay aligned.
            if (item.hasChildren) {
                holder.levelImage.visibility = if (item.anyVisibleChildren(itemFilters)) View.VISIBLE
                else View.INVISIBLE
            } else
                holder.levelImage.visibility = View.INVISIBLE
            holder.levelImage.setImageResource(levelInd.getLevelIndicator(item.expanded))
            // space at top and bottom of indicator
            val pad = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f, resources.displayMetrics).toInt()
            // Indents by tree depth; level 1 gets only the padding. Example: level 3, levelWidth
            // 20 and pad 6 give a left padding of 2 * 20 + 6 = 46 px.
            val left = (item.level - 1) * levelWidth + pad
            holder.levelImage.setPadding(left, pad, pad, pad)

            if (item.showIcon) {
                holder.itemImage.visibility = View.VISIBLE
                holder.itemImage.setImageDrawable(holder.itemImage.context.loadDrawable(model.icons.value!!.getImageByID(item.iconID)))
            } else {
                holder.itemImage.visibility = View.GONE
            }

            /// don't display anything additional unless we're in Browse view mode
            if (!editMode) {
                var noextra = true
                var nostats = true
                // set extra info and visibility accordingly
                if (model.tndxFile.value!!.showPriority) {
                    holder.itemPriority.visibility = View.VISIBLE
                    holder.itemPriority.text = String.format(Locale.getDefault(), "%d", item.priority)
                    noextra = false
                } else
                    holder.itemPriority.visibility = View.INVISIBLE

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

                // The first extra row is hidden only when priority, due date, note and link
                // indicators are all off. An enabled due-date column keeps it shown even when this
                // item has no date.
                holder.itemExtraInfo.visibility = if (noextra) View.GONE
                else View.VISIBLE
                // Statistics sit in their own row, so that row's visibility depends only on the
                // statistics setting.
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

            if (!editMode) {
                // Status type 1 shows a checkbox and type 2 a progress bar. Any other value leaves
                // the right-hand column as the recycled row left it.
                when (item.statusType) {
                    0 -> holder.rightLayout.visibility = View.GONE
                    1 -> {
                        holder.rightLayout.visibility = View.VISIBLE
                        holder.itemCheck?.visibility = View.VISIBLE
                        holder.itemProgress?.visibility = View.GONE
                        // Checked only when progress is exactly 100.
                        holder.itemCheck?.isChecked = item.progress == 100
                        // Items whose status is derived automatically cannot be changed by
                        // tapping.
                        holder.itemCheck?.isClickable = !item.autoStatus
                    }
                    2 -> {
                        holder.rightLayout.visibility = View.VISIBLE
                        holder.itemCheck?.visibility = View.GONE
                        holder.itemProgress?.visibility = View.VISIBLE
                        holder.itemProgress?.progress = item.progress
                        holder.itemProgress?.isClickable = !item.autoStatus
                    }
                }
            }

            return rowView
        }



        private fun createLayout(parent: ViewGroup): View {
            // Edit mode uses its own row layout. Otherwise the dualpane resource selects the wider
            // browse layout.
            val rowView = if (editMode) layoutInflater.inflate(R.layout.edititemrow, parent, false)
            else {
                layoutInflater.inflate(if (resources.getBoolean(R.bool.dualpane)) R.layout.itemrowex else R.layout.itemrow,
                        parent, false)
            }

            return rowView

        }
    }

}

/*
 * Shows every node of the observed tree file in a drag-sort list inside a dialog, flattened
 * depth-first regardless of expansion, and lets the user drag rows to move nodes. A drop detaches
 * the dragged node from its parent and reattaches it either beside the target row or as the
 * target's last child. The toolbar menu picks between those two modes, and the choice is persisted
 * in Configs. After each move the inner adapter rebuilds its rows from the file, the scroll
 * position is restored and the file's levels are saved. The adapter only exists once the file
 * LiveData has delivered a non-null value.
 */
package com.briderio.trenotes

import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.briderio.utility.BaseDialogFragment
import com.briderio.utility.getColour
import com.briderio.utility.loadDrawable
import com.google.android.material.appbar.MaterialToolbar
import com.mobeta.android.dslv.DragSortController
import com.mobeta.android.dslv.DragSortListView
import kotlin.math.roundToInt

class TreeArrangeFragment : BaseDialogFragment() {

    private lateinit var adapter: TreeArrayAdapter
    private val model: ListViewModel by lazy {
        ViewModelProvider(requireActivity()).get(ListViewModel::class.java)
    }
    /**
     * When true a drop places the dragged node beside the target; when false it becomes the
     * target's child. It is read from Configs in onViewCreated and changed by updateDropOptions.
     */
    private var dropSibling = false
    override fun getLayoutID() = R.layout.dragdroplist
    /**
     * Pixel width of one indent step, converted from the configured dp value; e.g. 20 dp at
     * density 2.0 gives 40 px.
     */
    private var levelWidth = 0
    override fun getResultKey() = "Arrange"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val configs = Configs(requireContext())
        levelWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, configs.getIndentValue().toFloat(), resources.displayMetrics).roundToInt()

        requireView().findViewById<MaterialToolbar>(R.id.toolbar).run {
            setTitle(R.string.arrange)
            setNavigationOnClickListener {
                dismiss()
            }
            inflateMenu(R.menu.dragdrop)
            // Returning false for any other item lets the toolbar treat it as unhandled.
            setOnMenuItemClickListener {
                when (it.itemId) {
                    R.id.dropchild -> updateDropOptions(false)
                    R.id.dropsibling -> updateDropOptions(true)
                    else -> return@setOnMenuItemClickListener false
                }
                true
            }
        }

        dropSibling = configs.isDropAsSibling
        // Checks the menu item matching the stored mode so the menu opens showing the current
        // choice.
        requireView().findViewById<MaterialToolbar>(R.id.toolbar).menu.findItem(if (dropSibling) R.id.dropsibling else R.id.dropchild)?.isChecked = true

        val draglist = requireView().findViewById<DragSortListView>(R.id.draglist)
        val controller = DragSortController(draglist).apply {
            setDragHandleId(R.id.dragHandle)
            setRemoveEnabled(false)
            setSortEnabled(true)
            // ON_DOWN starts the drag as soon as the handle is touched.
            dragInitMode = DragSortController.ON_DOWN
            setBackgroundColor(Color.TRANSPARENT)
        }

        requireView().findViewById<DragSortListView>(R.id.draglist).run {
            setFloatViewManager(controller)
            setOnTouchListener(controller)
            setDragEnabled(true)

            // Runs when the user releases a row; from and to are positions in the adapter's flat
            // list, so they are mapped back to tree nodes here.
            setDropListener { from, to ->
                val item = this@TreeArrangeFragment.adapter[from]
                val parent = item.parent ?: model.tndxFile.value!!.root!!
                // A drop past the last row is clamped to the last row.
                val toItem = this@TreeArrangeFragment.adapter[(if (to >= this@TreeArrangeFragment.adapter.size) this@TreeArrangeFragment.adapter.size - 1 else to)]

                if (toItem == item) return@setDropListener

                // Moving a node into its own branch would make it its own ancestor, so such drops
                // are ignored and the tree is left unchanged.
                if (isDropToChild(item, toItem)) return@setDropListener

                parent.remove(item)

                this@TreeArrangeFragment.adapter.removeAt(from)

                if (dropSibling) {
                    val toItemParent = toItem.parent ?: model.tndxFile.value!!.root!!
                    // Moving down puts the node after the target; moving up puts it at the
                    // target's index, pushing the target down. E.g. from 2 to 5 inserts after the
                    // target, while from 5 to 2 inserts before it.
                    val insertIndex = toItemParent.indexOf(toItem).let {
                        if (to < from) it else it + 1
                    }
                    toItemParent.insert(insertIndex, item)
                } else {
                    // Child mode appends the node after the target's existing children.
                    toItem.add(item)
                }

                item.updateLevel(item.level + 1)
                // Saving and restoring the list state around the rebuild keeps the visible rows
                // from jumping back to the top.
                val topOfFirstVisibleTrackingState = onSaveInstanceState()
                this@TreeArrangeFragment.adapter.regenerate(model.tndxFile.value!!)
                onRestoreInstanceState(topOfFirstVisibleTrackingState)
                val position = this@TreeArrangeFragment.adapter.indexOf(item)
                // Posting defers the scroll until the list has laid out the rebuilt rows; the
                // moved node is then shown 50 px below the top edge.
                if (position < firstVisiblePosition || position > lastVisiblePosition) {
                    post { setSelectionFromTop(position, 50) }
                }

                model.tndxFile.value!!.saveLevels()
            }
        }

        // Each non-null file replaces the adapter outright; the drop listener reads this adapter,
        // so a file must arrive before any drop.
        model.tndxFile.observe(viewLifecycleOwner) { file ->
            if (file != null) {
                adapter = TreeArrayAdapter(file)
                requireView().findViewById<DragSortListView>(R.id.draglist).adapter = adapter
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Back closes the dialog, and the listener is removed at once so it acts only once per
        // press.
        dialog?.setOnKeyListener { di, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismiss()
                dialog?.setOnKeyListener(null)
                return@setOnKeyListener true
            }
            return@setOnKeyListener false
        }
    }

    /**
     * Lists all nodes below the root in depth-first pre-order, ignoring expansion, so every node
     * can be dragged; e.g. a root with A (children A1, A2) and B yields A, A1, A2, B.
     */
    private inner class TreeArrayAdapter(file: DataFile9) : BaseAdapter() {

        private val listData = arrayListOf<StdItem3>()

        init {
            generate(file)
        }

        val size: Int
            get() = listData.size

        private fun generate(file: DataFile9) {
            file.root!!.run {
                processBranch(this)
            }
        }

        /**
         * Clears first because generate only appends.
         */
        fun regenerate(file: DataFile9) {
            listData.clear()
            generate(file)
            notifyDataSetChanged()
        }

        private fun processBranch(parent: StdItem3) {
            parent.children.forEach {
                listData.add(it)
                processBranch(it)
            }
        }

        fun indexOf(item: StdItem3): Int {
            return listData.indexOf(item)
        }

        fun add(item: StdItem3) {
            listData.add(item)
            notifyDataSetChanged()
        }

        fun add(index: Int, item: StdItem3) {
            listData.add(index, item)
            notifyDataSetChanged()
        }

        fun removeAt(pos: Int) {
            listData.removeAt(pos)
            notifyDataSetChanged()
        }

        fun remove(item: StdItem3) {
            listData.remove(item)
            notifyDataSetChanged()
        }

        operator fun get(index: Int): StdItem3 {
            return listData[index]
        }

        override fun getItem(position: Int): Any? {
            return listData[position]
        }

        override fun getItemId(position: Int): Long {
            return listData[position].itemID
        }

        override fun getCount(): Int {
            return listData.size
        }

        override fun getView(position: Int, view: View?, parent: ViewGroup?): View {
            val v = view ?: layoutInflater.inflate(R.layout.dragdroprow, parent, false)

            val item = getItem(position) as StdItem3
            v.findViewById<ImageView>(R.id.levelImg).apply {
                tag = position
                // Shown only for nodes with children, but INVISIBLE rather than GONE so every row
                // keeps the same layout.
                visibility = if (item.hasChildren) View.VISIBLE else View.INVISIBLE
                setImageResource(R.drawable.ic_collapsedisabled)
                val gap = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f, resources.displayMetrics).toInt()
                // Left padding indents by level: with gap 12 px and levelWidth 40 px, a level-3
                // node gets 12 + 2 × 40 = 92 px.
                setPadding(gap + ((item.level - 1) * levelWidth), gap, gap, gap)
            }

            v.findViewById<ImageView>(R.id.imageView01).apply {
                tag = position
                if (item.showIcon) {
                    visibility = View.VISIBLE
                    setImageDrawable(context.loadDrawable(model.icons.value!!.getImageByID(item.iconID)))
                } else {
                    visibility = View.GONE
                    val gap = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f, resources.displayMetrics).toInt()
                    // With the icon gone, the level image takes six gaps of right padding instead
                    // of one.
                    v.findViewById<ImageView>(R.id.levelImg).setPadding(gap + ((item.level - 1) * levelWidth), gap, gap * 6, gap)
                }
            }

            v.findViewById<TextView>(R.id.textView01).run {
                // Names of children of manually sorted parents use the normal colour; all others,
                // including nodes with a null parent, use the sorted colour.
                setTextColor(if (item.parent?.childrenSort == SORTMANUAL) resources.getColour(R.color.color_on_surface) else resources.getColour(R.color.arrangesorted))
                text = item.name
            }

            return v
        }
    }

    /**
     * Stores the mode both in the field the drop listener reads and in Configs, then checks the
     * matching menu item.
     */
    private fun updateDropOptions(selectedDropOption: Boolean) {
        dropSibling = selectedDropOption
        Configs(requireContext()).setDropSibling(dropSibling)
        requireView().findViewById<MaterialToolbar>(R.id.toolbar).menu.findItem(if (dropSibling) R.id.dropsibling else R.id.dropchild)?.isChecked = true
    }

    // True when the target lies inside the branch of the dragged item
    private fun isDropToChild(from: StdItem3, to: StdItem3?): Boolean {
        // E.g. dragging A onto its grandchild C: C's parent B is not A, but B's parent is A, so
        // the walk returns true.
        var parent = to
        while (parent != null) {
            if (parent.parent == from) {
                return true
            }
            parent = parent.parent
        }
        return false
    }
}

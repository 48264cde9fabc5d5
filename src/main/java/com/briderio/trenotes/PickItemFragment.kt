/*
 * Shows the tree from the shared model's tndxFile as an expandable list and lets the user pick one
 * item or, through the header, the root. Picking copies the fragment's arguments into resultData,
 * adds SelectedID and Name, sets resultCode to RESULT_OK and dismisses. Each time tndxFile emits a
 * non-null file, the adapter is rebuilt and the row for SkipItemID is dropped with its shown
 * descendants. Expanding or collapsing a row drops them again.
 */
package com.briderio.trenotes

import android.app.Activity
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.briderio.utility.BaseDialogFragment
import com.briderio.utility.loadDrawable
import com.google.android.material.appbar.MaterialToolbar
import kotlin.math.roundToInt

class PickItemFragment : BaseDialogFragment() {
    /**
     * A missing ResultKey argument falls back to the literal "ResultKey".
     */
    override fun getResultKey(): String = requireArguments().getString("ResultKey", "ResultKey")

    /**
     * Scoped to the activity, so this is the activity's ListViewModel, not one owned by the
     * dialog. Lazy, so requireActivity runs on first use after attach.
     */
    private val model: ListViewModel by lazy {
        ViewModelProvider(this.requireActivity())[ListViewModel::class.java]
    }

    /**
     * Pixels added per tree level, set in onViewCreated before any row is drawn.
     */
    private var levelWidth = 0
    private lateinit var levelInd: LevelIndicator
    /**
     * -1 means no item is left out.
     */
    private var skipItemID: Long = -1
    private lateinit var adapter: TreeArrayAdapter     // initialized on model.tndxFile.observe

    override fun getLayoutID(): Int {
        return R.layout.picklist
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val cfgs = Configs(requireContext())
        // The configured indent is in dp. For example, 20 dp at density 2.0 gives 40 px.
        levelWidth = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            cfgs.getIndentValue().toFloat(),
            resources.displayMetrics
        ).roundToInt()
        levelInd = LevelIndicator(requireContext())

        // setup toolbar
        requireView().findViewById<MaterialToolbar>(R.id.toolbar).title =
            requireArguments().getString("Title", getString(R.string.selectitem))
        requireView().findViewById<MaterialToolbar>(R.id.toolbar).setNavigationOnClickListener {
            dismiss()
        }
        // The root menu entry shows only when the caller passes AllowRootSel = true.
        if (!requireArguments().getBoolean("AllowRootSel", false)) {
            val menu = requireView().findViewById<MaterialToolbar>(R.id.toolbar).menu
            menu?.findItem(R.id.root)?.isVisible = false
        }

        // Get SkipItemID
        skipItemID = savedInstanceState?.getLong("SkipItemID", -1)
            ?: requireArguments().getLong("SkipItemID", -1)

        // setup listview
        // Set OnClickListener for the header.
        requireView().findViewById<TextView>(R.id.headerText).setOnClickListener {
            // The root has no item ID, so -1 stands for it in SelectedID. Name needs tndxFile
            // loaded, or the !! throws.
            resultCode = Activity.RESULT_OK
            resultData = Bundle(arguments).also { resData ->
                resData.putLong("SelectedID", -1)
                resData.putString("Name", model.tndxFile.value!!.root?.name)
            }
            dismiss()
        }

        // click on item in list
        requireView().findViewById<ListView>(R.id.itemList)
            .setOnItemClickListener { _, _, position, _ ->
                resultCode = Activity.RESULT_OK
                (adapter.getItem(position) as StdItem3).let { item ->
                    resultData = Bundle(arguments).also { resData ->
                        resData.putLong("SelectedID", item.itemID)
                        // Copying the arguments returns the caller's own keys, such as ResultKey,
                        // with the choice.
                        resData.putString("Name", item.name)
                    }
                    dismiss()
                }
            }

        // A fresh adapter is built from the new file on each emission, so expansion state in the
        // old adapter is lost. A null file leaves the list as it was.
        model.tndxFile.observe(viewLifecycleOwner) { dataFile ->
            if (dataFile != null) {
                if (skipItemID != -1L) {
                    // Looked up again on each emission, because a new file holds new item objects.
                    itemToSkip = dataFile.findItemByID(skipItemID)
                }
                requireView().findViewById<TextView>(R.id.headerText).run {
                    text = dataFile.root!!.name
                }
                adapter = TreeArrayAdapter(dataFile)
                itemToSkip?.let {
                    adapter.remove(it)
                }
                requireView().findViewById<ListView>(R.id.itemList).run {
                    // Qualified because inside run, a bare adapter would be the ListView's own
                    // property.
                    adapter = this@PickItemFragment.adapter
                }
            }
        }
    }


    /**
     * Restored in onViewCreated ahead of the argument, so the skip survives recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putLong("SkipItemID", skipItemID)
    }

    /**
     * Read by the observer and by the expand toggle in getView, which may bring the row back.
     */
    private var itemToSkip: StdItem3? = null

    /**
     * Kept in each row's tag so recycled rows skip findViewById.
     */
    private data class RowCache(
        val levelImage: ImageView,
        val itemImage: ImageView,
        val itemText: TextView
    )

    /**
     * Rows come from listData, a flattened TreeData built from the file. Each row carries its own
     * level, expanded flag and children flag.
     */
    private inner class TreeArrayAdapter(file: DataFile9) : BaseAdapter() {
        private val listData = TreeData().also { it.generate(file) }

        var editMode = false

        /**
         * Notifies the list itself. expandItem and collapseItem below do not.
         */
        fun regenerate(file: DataFile9) {
            listData.regenerate(file)
            notifyDataSetChanged()
        }

        val size: Int
            get() = listData.size

        fun indexOf(item: StdItem3): Int {
            return listData.indexOf(item)
        }

        fun removeAt(pos: Int) {
            listData.removeAt(pos)
        }

        // The item's shown descendants go with it: moving an item under one of them would cut
        // its branch off the tree.
        fun remove(item: StdItem3) {
            val i = listData.indexOf(item)
            // An item hidden under a collapsed parent has no row, so nothing is removed.
            if (i == -1) return
            // Example with levels [1,2,3,2,1], removing index 1 (level 2): index 2 (level 3) goes,
            // then index 2 is level 2 and stops the loop, and index 1 goes, leaving [1,2,1].
            while (i + 1 < listData.size && listData[i + 1].level > item.level) listData.removeAt(i + 1)
            listData.removeAt(i)
        }

        fun expandItem(index: Int, item: StdItem3) {
            listData.expandItem(index, item)
        }

        fun collapseItem(index: Int, item: StdItem3) {
            listData.collapseItem(index, item)
        }

        override fun getItem(position: Int): Any {
            return listData[position]
        }

        /**
         * The row ID is the item's own ID.
         */
        override fun getItemId(position: Int): Long {
            return listData[position].itemID
        }

        override fun getCount(): Int {
            return listData.size
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val view = convertView ?: layoutInflater.inflate(
                R.layout.dragdroprow,
                parent, false
            )
            val cache: RowCache
            // Listeners are attached only when a row is inflated. A recycled row keeps them and
            // reads its current position from the tag.
            if (convertView == null) {
                cache = RowCache(
                        view.findViewById<ImageView>(R.id.levelImg),
                        view.findViewById<ImageView>(R.id.imageView01),
                        view.findViewById<TextView>(R.id.textView01)
                    )
                // The shared row layout has a drag handle, which this picker does not use.
                view.findViewById<ImageView>(R.id.dragHandle).visibility = View.GONE
                view.tag = cache
                cache.levelImage.setOnClickListener { h ->
                    val position = h.tag as Int
                    val item = getItem(position) as StdItem3
                    if (item.expanded) {
                        listData.collapseItem(position, item)
                    } else {
                        listData.expandItem(position, item)
                    }
                    // Expanding the skipped item's parent inserts it again, so it is removed once
                    // more before the list refreshes.
                    itemToSkip?.let {
                        adapter.remove(it)
                    }
                    notifyDataSetChanged()      // tells the listview it's been changed
                }
                cache.itemImage.setOnClickListener {
                    cache.levelImage.callOnClick() // clicking the icon toggles expansion too
                }

            } else {
                cache = view.tag as RowCache
            }
            val item = getItem(position) as StdItem3
            // Set on every bind, because a recycled row's listeners must see the position it now
            // shows.
            cache.levelImage.tag = position     // short term storage
            cache.itemImage.tag = position
            // INVISIBLE, not GONE, keeps the toggle's space so names line up across levels.
            cache.levelImage.visibility = if (item.hasChildren) View.VISIBLE else View.INVISIBLE
            cache.levelImage.setImageResource(levelInd.getLevelIndicator(item.expanded))

            val pad = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                6f,
                resources.displayMetrics
            ).toInt()
            // Level 1 gets only pad. At density 2.0, pad is 12 px, and with levelWidth 40 a level
            // 3 row gets 12 + 2 × 40 = 92 px.
            val indent = pad + (item.level - 1) * levelWidth
            cache.levelImage.setPadding(indent, pad, pad, pad)
            if (item.showIcon) {
                cache.itemImage.visibility = View.VISIBLE
                cache.itemImage.setImageDrawable(
                    cache.itemImage.context.loadDrawable(model.icons.value!!.getImageByID(item.iconID))
                )
            } else {
                cache.itemImage.visibility = View.GONE
                // This replaces the padding set above. Rows without an icon keep the indented
                // left pad and get a right gap of six times pad.
                cache.levelImage.setPadding(indent, pad, pad * 6, pad)
            }
            cache.itemText.text = item.name
            return view
        }
    }
}

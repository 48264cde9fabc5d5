/*
 * Shows a dialog listing the items that match the text passed in the "FindText" argument, using a
 * list view model shared with the host activity. When the model's tndxFile emits, the code builds
 * filters and asks the model to search; each findResult it publishes replaces the list's adapter.
 * A findChanged flag reruns the same search. Tapping a row opens ItemViewFragment, and the toolbar
 * action opens SetAttrFragment, whose result is applied to every listed item. Both child dialogs
 * report back through fragment result keys, which are handled below.
 */
package com.briderio.trenotes

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.LayoutDirection
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentTransaction
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.ViewModelProvider
import com.briderio.utility.BaseDialogFragment
import com.briderio.utility.loadDrawable
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.snackbar.Snackbar

class FindFragment : BaseDialogFragment() {
    /**
     * Taking the model from the activity's ViewModelProvider lets this dialog read and write the
     * same tndxFile, icons and activatedLink as the rest of the activity.
     */
    private val model: ListViewModel by lazy { requireActivity().run { ViewModelProvider(this)[ListViewModel::class.java] } }
    private lateinit var adapter: DataAdapter
    /**
     * Replaced whenever tndxFile emits, then reused unchanged when findChanged asks for a rerun.
     */
    private var itemFilters = ItemFilters()
    private var dualPane = false
    private var itemFontSize = 0F
    private var useGrayColour: Boolean = false
    private var useNormFont: Boolean = false

    override fun getLayoutID() = R.layout.findlist
    override fun getResultKey() = "FindItems"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //Configure toolbar
        requireView().findViewById<MaterialToolbar>(R.id.toolbar).apply {
            setTitle(R.string.findans)
            setNavigationOnClickListener { dismiss() }
            inflateMenu(R.menu.findmenu)
            setOnMenuItemClickListener {
                if (it.itemId == R.id.applyAttr) {
                    SetAttrFragment().apply {
                        arguments = Bundle().apply {
                            this.putString("ResultKey", "FindApplyAttributes")
                            this.putBoolean("ParentIsRoot", false)
                            this.putBoolean("NoSubItems", true)
                        }
                    }.show(parentFragmentManager, "setattr")
                    true
                }
                else {
                    false
                }
            }
        }

        // Read from a resource boolean, so its value can depend on the device configuration;
        // showSummary uses it to choose between an inline pane and a separate dialog.
        dualPane = resources.getBoolean(R.bool.dualpane)
        loadListParams()
        requireView().findViewById<ListView>(R.id.findlist).apply {
            setOnItemClickListener { _, _, position, _ ->
                this@FindFragment.adapter.getItem(position)?.run {
                    showSummary(this)
                } ?: return@setOnItemClickListener
            }
        }
        //Observe model's tndxFile.
        model.tndxFile.observe(viewLifecycleOwner) {
            if (it != null) {
                itemFilters = ItemFilters(it)
                // Without a "FindText" argument the search runs with an empty string.
                model.findItems(requireArguments().getString("FindText", ""), itemFilters)
            }
        }
        //Observe the find result.
        model.findResult.observe(viewLifecycleOwner) {
            it?.apply {
                // Each result gets a fresh adapter. The row-click and result listeners use this
                // lateinit field, so they depend on at least one findResult having arrived.
                adapter = DataAdapter(requireContext(), R.layout.findrow, this)
                requireView().findViewById<ListView>(R.id.findlist).adapter = adapter
                //Hide progress bar
                requireView().findViewById<ProgressBar>(R.id.prgbar).visibility = ProgressBar.GONE
                //Prompt if no result is found
                if (size == 0) {
                    Snackbar.make(
                        requireView().findViewById(R.id.findlist),
                        R.string.nomatch,
                        Snackbar.LENGTH_LONG
                    ).show()
                }
                //hide menu item if no item was found
                requireView().findViewById<MaterialToolbar>(R.id.toolbar).menu.findItem(R.id.applyAttr)?.apply {
                    // The apply action only makes sense for a non-empty list, so it is hidden when
                    // nothing matched.
                    isVisible = size > 0
                }
            }
        }
        //reload search if the list has changed
        model.findChanged.observe(viewLifecycleOwner) {
            if (it == true) {
                model.findItems(requireArguments().getString("FindText", ""), itemFilters)
                // Resetting to false stops this observer from repeating the search, because the
                // new false value is ignored by the check above.
                model.findChanged.value = false
            }
        }
        //Result from ItemViewFragment
        setFragmentResultListener("FindViewItem") { _, bundle ->
            when(bundle.getInt("ResultCode")) {
                // An edit only refreshes the rows, while a followed link also closes this dialog.
                VIEWCHANGED -> adapter.notifyDataSetChanged()
                GOLINK, GOTNLINK -> dismiss()
            }
        }
        //Apply attributes
        setFragmentResultListener("FindApplyAttributes") { _, bundle ->
            if (bundle.getInt("ResultCode") != Activity.RESULT_OK) return@setFragmentResultListener
            //Toast to indicate working
            Toast.makeText(requireContext(), R.string.applyingattr, Toast.LENGTH_SHORT).show()
            //Build array list of all items
            val sourceItems = ArrayList<StdItem3>(adapter.count)
            // Copies every row in its current order; the non-null assertion requires the adapter
            // to hold no null entries.
            for (i in 0 until adapter.count) sourceItems.add(adapter.getItem(i)!!)
            //Apply attributes
            ApplyAttr(bundle.getBundle("Attributes")!!).apply(model.tndxFile.value!!, sourceItems)
            // Redraws the rows so that attribute changes already made to the shown items appear.
            adapter.notifyDataSetChanged()
        }
    }

    private fun showSummary(item: StdItem3) {
        // In dual pane the viewer replaces the finddetails container in this fragment's own child
        // manager. Otherwise it opens as its own dialog on the parent manager. Both branches pass
        // the same arguments.
        if (dualPane)
            childFragmentManager.beginTransaction().apply {
                replace(R.id.finddetails, ItemViewFragment().apply {
                    arguments = Bundle().apply {
                        this.putString("ResultKey", "FindViewItem")
                        this.putInt("Origin", 20)
                        this.putLong("ItemID", item.itemID)
                    }
                })
                setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                commit()
            }
        else
            ItemViewFragment().apply {
                arguments = Bundle().apply {
                    this.putString("ResultKey", "FindViewItem")
                    this.putInt("Origin", 20)
                    this.putLong("ItemID", item.itemID)
                }
            }.show(parentFragmentManager, "itemview")
    }

    /**
     * Font size, gray colour and normal-font settings are read once per view creation, so later
     * changes to Configs only appear when the view is created again.
     */
    private fun loadListParams() {
        Configs(requireContext()).apply {
            itemFontSize = itemFontSizePt
            useGrayColour = isUseGrayColour
            useNormFont = isUseNormalFont
        }
    }

    private inner class DataAdapter(context: Context, private val resID: Int, listData: ArrayList<StdItem3>)
        : ArrayAdapter<StdItem3>(context, resID, listData) {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Rows are recycled. A RowCache is built only for a freshly inflated view and stored
            // in its tag, so a reused view gets its cached children back through the tag.
            val view: View = if (convertView == null) layoutInflater.inflate(resID, parent, false) else convertView
            val cache = if (convertView == null) RowCache(
                view.findViewById(R.id.imageView01),
                view.findViewById(R.id.textView01),
                view.findViewById(R.id.path),
                view.findViewById(R.id.goloc)
                ).apply {
                //Cache views
                this.itemImage.isClickable = false
                // Set once per inflated row, so the listener reads the position from the button's
                // tag at click time rather than capturing one. It publishes the clicked item's ID
                // as both halves of activatedLink and closes the dialog.
                this.goBtn.setOnClickListener {
                    model.activatedLink.value = Pair(getItem(it.tag as Int)!!.itemID, getItem(it.tag as Int)!!.itemID)
                    this@FindFragment.dismiss()
                }
                view.tag = this
            } else view.tag as RowCache
            getItem(position)?.apply {
                //Assign values to views
                cache.itemPath.tag = position
                cache.goBtn.tag = position
                if (this.showIcon) {
                    cache.itemImage.visibility = ImageView.VISIBLE
                    // Requires the model's icons to be loaded; the drawable is looked up by the
                    // item's iconID.
                    cache.itemImage.setImageDrawable(cache.itemImage.context.loadDrawable(model.icons.value!!.getImageByID(this.iconID)))
                } else
                    cache.itemImage.visibility = ImageView.GONE
                setDisplayTextView(cache.itemText, itemFontSize, useGrayColour, useNormFont)
                val sb = StringBuilder()
                // The path starts at the parent, so the item's own name is left out.
                var pathEntry = this.parent
                val isRTL = resources.configuration.layoutDirection == LayoutDirection.RTL
                // For an item whose parent is B, under A: RTL appends to give "B < A < " and then
                // trims the trailing three characters to get "B < A". LTR prepends to give " > A >
                // B" and then trims the leading three characters to get "A > B".
                if (isRTL)  //RTL
                    while (pathEntry != null) {
                        sb.append(pathEntry.name)
                        if (sb.isNotEmpty()) {
                            sb.append(" < ")
                        }
                        pathEntry = pathEntry.parent
                    }
                else  //LTR
                    while (pathEntry != null) {
                        sb.insert(0, pathEntry.name)
                        if (sb.isNotEmpty()) {
                            sb.insert(0, " > ")
                        }
                        pathEntry = pathEntry.parent
                    }
                //Remove leading/trailing 3 characters
                if (sb.isNotEmpty()) {
                    if (isRTL) sb.delete(sb.length - 3, sb.length)
                    else sb.delete(0, 3)
                }
                cache.itemPath.text = sb.toString()
            }
            return view
        }

    }

    /**
     * Holds one row's child views so they are found once per inflation. The path view and button
     * are also tagged with the position on every bind.
     */
    private data class RowCache(
        val itemImage: ImageView,
        val itemText: TextView,
        var itemPath: TextView,
        var goBtn: ImageView
    )

}

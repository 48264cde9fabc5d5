/*
 * Shows the app's icons in a grid with the user's favourite icons first, and lets the user pick
 * one. onViewCreated loads the icon ordering, builds displayIds in display order and finds the
 * grid position of the incoming selection. It then wires up the adapter, the click handler and the
 * toolbar. A click returns the chosen icon either as the hosting activity's result code or as the
 * dialog's result data, depending on the IsActivity argument, and close() then ends whichever host
 * is in use. ImageAdapter reads displayIds, favIconCount and selectedIndex, so those must be
 * filled before the adapter is attached.
 */
package com.briderio.trenotes

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.ImageView
import android.widget.Toast
import androidx.core.os.bundleOf
import com.briderio.utility.BaseDialogFragment
import com.briderio.utility.getColour
import com.briderio.utility.getThemeColour
import com.google.android.material.appbar.MaterialToolbar
import java.io.IOException

/**
 * A class that displays a list of images.  If used from an activity, the Selection item will be passed through the Result
 * If used in a dialog fragment, it will be passed back as the fragment's result data
 */
class IconListFragment() : BaseDialogFragment() {
    private lateinit var images: ItemIcons
    /**
     * Order indexes in grid order: the favourites first, then every other entry of images.orders
     * in its original order.
     */
    private lateinit var displayIds: ShortArray
    /**
     * Number of leading displayIds entries that are favourites; the adapter tints every position
     * below this count.
     */
    private var favIconCount = 0
    private lateinit var adapter: ImageAdapter
    /**
     * Grid position of the incoming selection, or -1 when no displayIds entry matches it.
     */
    private var selectedIndex = -1
    private var isActivity = false

    override fun getResultKey() = "PickIcon"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = requireArguments()

        isActivity = args.getBoolean("IsActivity", false)
        val ctx = requireContext()
        val configs = Configs(ctx)

        images = ItemIcons(configs.isPrivateUse)

        // Get the ids of fav image items
        val favIconIds = configs.favIcons


        // If the ordering resource cannot be read, the user sees the error text and the picker
        // closes before displayIds, the adapter or the listeners are set up.
        try {
            images.loadOrders(resources.openRawResource(R.raw.iconsgroups))
        } catch (ex: IOException) {
            Toast.makeText(requireContext(), ex.message, Toast.LENGTH_SHORT).show()
            close()
            return
        }

        displayIds = ShortArray(images.count)

        //Get the index of the Selection if there is one
        val orderIndex = images.getImageOrderIndex(requireArguments().getInt("Selection", 826))


        // counted starts at -1 so that the first nextSetBit search begins at 0; nextSetBit returns
        // -1 once no favourite bits remain. Example: with bits 2 and 5 set, orders[2] and
        // orders[5] become displayIds[0] and displayIds[1], and favIconCount ends at 2.
        var counted = -1
        var index = 0
        // Let's put the favourites in the picker
        while (true) {
            counted = favIconIds.nextSetBit(counted + 1)
            if (counted == -1)
                break
            displayIds[index] = images.orders[counted]

            if (orderIndex == displayIds[index])
                selectedIndex = index
            index++

            favIconCount++
        }
        var skipID = 0

        for (imageID in images.orders) {

            // skipID walks images.orders in step with imageID, so every entry whose favourite bit
            // is clear is appended after the favourites, and no favourite is added a second time.
            if (!favIconIds[skipID++]) {
                displayIds[index] = imageID

                if (orderIndex == displayIds[index])
                    selectedIndex = index
                ++index

            }
        }

        adapter = ImageAdapter()
        requireView().findViewById<GridView>(R.id.imglist).adapter = adapter

        // Check if we have an activity to return data to or just set the fragment result
        requireView().findViewById<GridView>(R.id.imglist).setOnItemClickListener { adapterView, view, index, row ->
            if (isActivity)
                // The activity result code carries the image id plus one, so id 0 is sent as 1.
                requireActivity().setResult(images.getImageIdFromOrderIndex(adapter.getItem(index) as Int) + 1)
            else {
                // For dialog use the result is stored on the fragment before close() dismisses it,
                // under the same Selection key that is read as the incoming argument.
                resultCode = Activity.RESULT_OK
                resultData = bundleOf("Selection" to images.getImageIdFromOrderIndex(adapter.getItem(index) as Int))
            }
            close()
        }

        requireView().findViewById<GridView>(R.id.imglist).setSelection(selectedIndex)

        requireView().findViewById<MaterialToolbar>(R.id.toolbar).setTitle(R.string.app_name)
        requireView().findViewById<MaterialToolbar>(R.id.toolbar).setNavigationOnClickListener { close() }
    }

    /**
     * Ends the host chosen by IsActivity: the whole activity when the picker runs as one,
     * otherwise only this dialog.
     */
    private fun close() {
        if (isActivity)
            requireActivity().finish()
        else
            dismiss()
    }

    /**
     * Grid adapter over displayIds; each item is an order index that ItemIcons turns into a
     * drawable resource.
     */
    inner class ImageAdapter : BaseAdapter() {
        private val PADDING = 6;

        override fun getItem(position: Int): Any {
            return displayIds[position].toInt()
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getCount(): Int {
            return displayIds.size
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            // Recycled views are reused as they are; only a newly made ImageView gets its scale
            // type and padding.
            var imageView: ImageView = convertView as ImageView? ?: ImageView(requireContext())


            // Only set up newly created views
            if (convertView == null) {
                val density = resources.displayMetrics
                imageView!!.adjustViewBounds = false
                imageView!!.scaleType = ImageView.ScaleType.CENTER
                // Padding is 6 density-independent pixels converted to pixels, for example 12 px
                // at density 2.0.
                val padVal = (PADDING * density.density).toInt()
                imageView!!.setPadding(padVal, padVal, padVal, padVal);
            }

            imageView!!.setImageResource(images.getImageByIndex(getItem(position) as Int))

            // The selection is checked first, so a selected favourite shows the selection colour.
            // The final branch clears the background so that a recycled view does not keep an
            // earlier tint.
            if (selectedIndex == position)
                imageView.setBackgroundColor(resources.getColour(R.color.colorSecondary))
            else if (position < favIconCount)
                imageView.setBackgroundColor(activity!!.getThemeColour(R.attr.favourite))
            else
                imageView.setBackgroundResource(0)
            return imageView
        }
    }

    override fun getLayoutID(): Int {
        return R.layout.imglist
    }

}

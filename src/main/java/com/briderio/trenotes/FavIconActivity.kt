/*
 * Lets the user mark icons as favourites in a grid and stores the marks in the app's Configs. On
 * start it reads the saved favourite BitSet and loads the icon order from a raw resource. It
 * closes straight away if that resource cannot be read. The adapter shows icons in that order and
 * highlights each position whose bit is set. A tap flips the bit at the tapped grid position and
 * redraws the grid. The OK menu item and the back button write the BitSet back and set RESULT_OK.
 * The toolbar's navigation button finishes without saving.
 */
package com.briderio.trenotes

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.briderio.utility.getThemeColour
import com.google.android.material.appbar.MaterialToolbar
import java.io.IOException
import java.util.BitSet

class FavIconActivity : AppCompatActivity(), AdapterView.OnItemClickListener {
    private lateinit var images: ItemIcons
    private lateinit var favIcons: BitSet
    private lateinit var adapter: ImageAdapter
    private lateinit var prefs: Configs

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.imglist)
        prefs = Configs(this)
        favIcons = prefs.favIcons
        images = ItemIcons(prefs.isPrivateUse)
        // The return skips the adapter and toolbar setup, since there is no icon order to show.
        try { images.loadOrders(resources.openRawResource(R.raw.iconsgroups)) }
        catch (e: IOException) {
            Toast.makeText(this, e.message, Toast.LENGTH_SHORT).show()
            finish();return
        }

        adapter = ImageAdapter()
        findViewById<GridView>(R.id.imglist).adapter = adapter
        findViewById<GridView>(R.id.imglist).onItemClickListener = this

        findViewById<MaterialToolbar>(R.id.toolbar).setTitle(R.string.app_name)
        // Finishes without calling save(), so neither the changed favourites nor RESULT_OK are
        // kept.
        findViewById<MaterialToolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }

        findViewById<MaterialToolbar>(R.id.toolbar).inflateMenu(R.menu.ok)
        findViewById<MaterialToolbar>(R.id.toolbar).setOnMenuItemClickListener {
            if (it.itemId == R.id.ok) {
                save()
                finish()
                return@setOnMenuItemClickListener true
            }
            return@setOnMenuItemClickListener false
        }
    }

    override fun onItemClick(parent: AdapterView<*>?, v: View, pos: Int, id: Long) {
        // Bits are keyed by grid position, not by icon index, so they stay meaningful only while
        // the loaded order stays the same.
        favIcons.flip(pos)
        adapter.notifyDataSetChanged()
    }

    override fun onBackPressed() {
        save()
        super.onBackPressed()
    }

    private fun save() {
        prefs.favIcons = favIcons
        setResult(RESULT_OK)
    }


    private inner class ImageAdapter : BaseAdapter() {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            // A recycled ImageView is reused as is; only a newly created one gets the one-time
            // setup below.
            val imageView: ImageView = convertView as ImageView? ?: ImageView(this@FavIconActivity)
            if (convertView == null) {
                val metrics = resources.displayMetrics
                with (imageView) {
                    adjustViewBounds = false
                    scaleType = ImageView.ScaleType.CENTER
                    // Six density-independent pixels, so at density 2.0 the padding is 12 px on
                    // each side.
                    val padding = (6 * metrics.density).toInt()
                    setPadding(padding, padding, padding, padding)
                    maxHeight = 54
                }
            }
            // getItem turns the grid position into an icon index through the loaded order, and
            // ItemIcons turns that index into a drawable.
            imageView.setImageResource(images.getImageByIndex(getItem(position)))
            if (favIcons[position]) {
                imageView.setBackgroundColor(imageView.context.getThemeColour(R.attr.favourite))
            } else {
                // Clears any highlight left on a recycled view from a favourite in another
                // position.
                imageView.setBackgroundResource(0)
            }
            return imageView
        }

        override fun getItem(position: Int) = images.orders[position]

        override fun getCount() = images.orders.size

        override fun getItemId(position: Int) = position.toLong()
    }
}

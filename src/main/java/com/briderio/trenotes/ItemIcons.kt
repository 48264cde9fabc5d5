package com.briderio.trenotes

import java.io.IOException
import java.io.InputStream

/**
 * The item icon table. Icon ids are what files store: 0 for the root and FIRSTICON..LASTICON for
 * items. An image index is the icon's position in that range (id - FIRSTICON); orders lists the
 * image indexes in display order, read from raw/iconsgroups.
 */
class ItemIcons(privateUse: Boolean) {
    var orders = ShortArray(0)
        private set

    val count: Int
        get() = orders.size

    /**
     * raw/iconsgroups is text: each line holds icon ids separated by spaces or commas, in display
     * order; a line starting with # (a group name) is skipped. Every id must lie in
     * FIRSTICON..LASTICON.
     */
    @Throws(IOException::class)
    fun loadOrders(input: InputStream) {
        val list = ArrayList<Short>()
        input.bufferedReader().use { reader ->
            reader.forEachLine { line ->
                val text = line.trim()
                if (text.isNotEmpty() && !text.startsWith("#")) {
                    for (s in text.split(' ', ',', '\t')) {
                        if (s.isEmpty()) continue
                        val id = s.toIntOrNull()
                        if (id == null || id < FIRSTICON || id > LASTICON)
                            throw IOException("Bad icon id in icon groups: $s")
                        list.add((id - FIRSTICON).toShort())
                    }
                }
            }
        }
        orders = list.toShortArray()
    }

    /**
     * Ids outside the table show the default icon.
     */
    fun getImageByID(iconID: Int): Int {
        if (iconID == ROOTICON) return R.drawable.itemicon_root
        val id = if (iconID < FIRSTICON || iconID > LASTICON) DEFAULTICON else iconID
        return images[(id - FIRSTICON) % images.size]
    }

    fun getImageByIndex(index: Int): Int {
        return getImageByID(FIRSTICON + index)
    }

    fun getImageByIndex(index: Short): Int {
        return getImageByIndex(index.toInt())
    }

    /**
     * The image index of an icon id, or -1 for an id outside the table.
     */
    fun getImageOrderIndex(iconID: Int): Short {
        return if (iconID < FIRSTICON || iconID > LASTICON) -1 else (iconID - FIRSTICON).toShort()
    }

    fun getImageIdFromOrderIndex(index: Int): Short {
        return (FIRSTICON + index).toShort()
    }

    companion object {
        const val FIRSTICON = 801
        const val LASTICON = 1077

        // Placeholder images, used in turn along the id range
        private val images = intArrayOf(
            R.drawable.itemicon_00, R.drawable.itemicon_01, R.drawable.itemicon_02, R.drawable.itemicon_03,
            R.drawable.itemicon_04, R.drawable.itemicon_05, R.drawable.itemicon_06, R.drawable.itemicon_07,
            R.drawable.itemicon_08, R.drawable.itemicon_09, R.drawable.itemicon_10, R.drawable.itemicon_11
        )

        /**
         * Number of icons in the table. Private use adds no icons to this table.
         */
        fun getCount(privateUse: Boolean): Int {
            return LASTICON - FIRSTICON + 1
        }
    }
}

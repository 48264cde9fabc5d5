/*
 * Maps the icon ids stored in files to drawable resources, and holds the display order used to
 * offer icons for picking. The table is fixed in the companion, and images is indexed by id -
 * FIRSTICON. The lookup and conversion methods move between ids and image indexes with that one
 * offset. The display order is instance state filled by loadOrders, so orders and count stay empty
 * until a call to it succeeds.
 */
package com.briderio.trenotes

import java.io.IOException
import java.io.InputStream

/**
 * The item icon table. Icon ids are what files store: 0 for the root and FIRSTICON..LASTICON for
 * items. An image index is the icon's position in that range (id - FIRSTICON); orders lists the
 * image indexes in display order, read from raw/iconsgroups.
 */
class ItemIcons(privateUse: Boolean) {
    /**
     * Holds image indexes (0-based, id - FIRSTICON), not ids, in display order. Only loadOrders
     * replaces the array, so callers see either the old one or a fully read new one. The input is
     * not checked for duplicates, so an index may appear more than once.
     */
    var orders = ShortArray(0)
        private set

    /**
     * Length of the display order, which need not match getCount. An icon missing from the groups
     * file is not counted here, and a repeated one is counted each time.
     */
    val count: Int
        get() = orders.size

    /**
     * raw/iconsgroups is text: each line holds icon ids separated by spaces or commas, in display
     * order; a line starting with # (a group name) is skipped. Every id must lie in
     * FIRSTICON..LASTICON.
     */
    @Throws(IOException::class)
    fun loadOrders(input: InputStream) {
        // Indexes are collected first, so a bad id that throws from inside the loop leaves the
        // previous orders in place.
        val list = ArrayList<Short>()
        input.bufferedReader().use { reader ->
            reader.forEachLine { line ->
                val text = line.trim()
                // Blank lines and lines whose trimmed text starts with # add nothing.
                if (text.isNotEmpty() && !text.startsWith("#")) {
                    // Separators may repeat or mix. For "801, 803" the split gives "801", "" and
                    // "803"; the empty piece is skipped below, so that line adds indexes 0 and 2.
                    for (s in text.split(' ', ',', '\t')) {
                        if (s.isEmpty()) continue
                        // A piece that is not a decimal number, such as "80a", gives null and
                        // fails the same way as an id out of range. The reader is still closed by
                        // use as the exception leaves.
                        val id = s.toIntOrNull()
                        if (id == null || id < FIRSTICON || id > LASTICON)
                            throw IOException("Bad icon id in icon groups: $s")
                        // Stored as the image index: id 801 becomes 0 and 1077 becomes 276, which
                        // fits in a Short.
                        list.add((id - FIRSTICON).toShort())
                    }
                }
            }
        }
        // Reached only when every line has parsed. An empty stream leaves orders empty and count
        // 0.
        orders = list.toShortArray()
    }

    /**
     * Ids outside the table show the default icon.
     */
    fun getImageByID(iconID: Int): Int {
        // The root id is tested first, so it gets its own image whatever the range test below
        // would give.
        if (iconID == ROOTICON) return R.drawable.itemicon_root
        // Any other id outside the table is replaced by DEFAULTICON, so 1078 or a negative id
        // shows the default image. DEFAULTICON is itself looked up in images, so it has to be an
        // id inside the range.
        val id = if (iconID < FIRSTICON || iconID > LASTICON) DEFAULTICON else iconID
        // The index is id - FIRSTICON: id 801 reads images[0] and 1077 reads images[276].
        return images[id - FIRSTICON]
    }

    /**
     * Turns an image index back into an id, so index 0 gives id 801. An index outside 0..276
     * becomes an id outside the table and so shows the default image.
     */
    fun getImageByIndex(index: Int): Int {
        return getImageByID(FIRSTICON + index)
    }

    /**
     * Lets elements of orders, which are Shorts, be passed in without converting them.
     */
    fun getImageByIndex(index: Short): Int {
        return getImageByIndex(index.toInt())
    }

    /**
     * The image index of an icon id, or -1 for an id outside the table.
     */
    fun getImageOrderIndex(iconID: Int): Short {
        // Inverse of the id-to-index step: 805 gives 4. Any id outside the table gives -1, which
        // callers must not use as an index.
        return if (iconID < FIRSTICON || iconID > LASTICON) -1 else (iconID - FIRSTICON).toShort()
    }

    /**
     * There is no range check here. Index 4 gives 805, but an index outside 0..276 gives an id
     * outside the table, which getImageByID then maps to the default image.
     */
    fun getImageIdFromOrderIndex(index: Int): Short {
        return (FIRSTICON + index).toShort()
    }

    /**
     * Table bounds shared by every instance. images has one entry per id, LASTICON - FIRSTICON + 1
     * = 277 entries, in id order.
     */
    companion object {
        const val FIRSTICON = 801
        const val LASTICON = 1077

        // Placeholder images, one for each icon id from FIRSTICON to LASTICON
        private val images = intArrayOf(
            R.drawable.itemicon_801, R.drawable.itemicon_802, R.drawable.itemicon_803, R.drawable.itemicon_804, R.drawable.itemicon_805, R.drawable.itemicon_806,
            R.drawable.itemicon_807, R.drawable.itemicon_808, R.drawable.itemicon_809, R.drawable.itemicon_810, R.drawable.itemicon_811, R.drawable.itemicon_812,
            R.drawable.itemicon_813, R.drawable.itemicon_814, R.drawable.itemicon_815, R.drawable.itemicon_816, R.drawable.itemicon_817, R.drawable.itemicon_818,
            R.drawable.itemicon_819, R.drawable.itemicon_820, R.drawable.itemicon_821, R.drawable.itemicon_822, R.drawable.itemicon_823, R.drawable.itemicon_824,
            R.drawable.itemicon_825, R.drawable.itemicon_826, R.drawable.itemicon_827, R.drawable.itemicon_828, R.drawable.itemicon_829, R.drawable.itemicon_830,
            R.drawable.itemicon_831, R.drawable.itemicon_832, R.drawable.itemicon_833, R.drawable.itemicon_834, R.drawable.itemicon_835, R.drawable.itemicon_836,
            R.drawable.itemicon_837, R.drawable.itemicon_838, R.drawable.itemicon_839, R.drawable.itemicon_840, R.drawable.itemicon_841, R.drawable.itemicon_842,
            R.drawable.itemicon_843, R.drawable.itemicon_844, R.drawable.itemicon_845, R.drawable.itemicon_846, R.drawable.itemicon_847, R.drawable.itemicon_848,
            R.drawable.itemicon_849, R.drawable.itemicon_850, R.drawable.itemicon_851, R.drawable.itemicon_852, R.drawable.itemicon_853, R.drawable.itemicon_854,
            R.drawable.itemicon_855, R.drawable.itemicon_856, R.drawable.itemicon_857, R.drawable.itemicon_858, R.drawable.itemicon_859, R.drawable.itemicon_860,
            R.drawable.itemicon_861, R.drawable.itemicon_862, R.drawable.itemicon_863, R.drawable.itemicon_864, R.drawable.itemicon_865, R.drawable.itemicon_866,
            R.drawable.itemicon_867, R.drawable.itemicon_868, R.drawable.itemicon_869, R.drawable.itemicon_870, R.drawable.itemicon_871, R.drawable.itemicon_872,
            R.drawable.itemicon_873, R.drawable.itemicon_874, R.drawable.itemicon_875, R.drawable.itemicon_876, R.drawable.itemicon_877, R.drawable.itemicon_878,
            R.drawable.itemicon_879, R.drawable.itemicon_880, R.drawable.itemicon_881, R.drawable.itemicon_882, R.drawable.itemicon_883, R.drawable.itemicon_884,
            R.drawable.itemicon_885, R.drawable.itemicon_886, R.drawable.itemicon_887, R.drawable.itemicon_888, R.drawable.itemicon_889, R.drawable.itemicon_890,
            R.drawable.itemicon_891, R.drawable.itemicon_892, R.drawable.itemicon_893, R.drawable.itemicon_894, R.drawable.itemicon_895, R.drawable.itemicon_896,
            R.drawable.itemicon_897, R.drawable.itemicon_898, R.drawable.itemicon_899, R.drawable.itemicon_900, R.drawable.itemicon_901, R.drawable.itemicon_902,
            R.drawable.itemicon_903, R.drawable.itemicon_904, R.drawable.itemicon_905, R.drawable.itemicon_906, R.drawable.itemicon_907, R.drawable.itemicon_908,
            R.drawable.itemicon_909, R.drawable.itemicon_910, R.drawable.itemicon_911, R.drawable.itemicon_912, R.drawable.itemicon_913, R.drawable.itemicon_914,
            R.drawable.itemicon_915, R.drawable.itemicon_916, R.drawable.itemicon_917, R.drawable.itemicon_918, R.drawable.itemicon_919, R.drawable.itemicon_920,
            R.drawable.itemicon_921, R.drawable.itemicon_922, R.drawable.itemicon_923, R.drawable.itemicon_924, R.drawable.itemicon_925, R.drawable.itemicon_926,
            R.drawable.itemicon_927, R.drawable.itemicon_928, R.drawable.itemicon_929, R.drawable.itemicon_930, R.drawable.itemicon_931, R.drawable.itemicon_932,
            R.drawable.itemicon_933, R.drawable.itemicon_934, R.drawable.itemicon_935, R.drawable.itemicon_936, R.drawable.itemicon_937, R.drawable.itemicon_938,
            R.drawable.itemicon_939, R.drawable.itemicon_940, R.drawable.itemicon_941, R.drawable.itemicon_942, R.drawable.itemicon_943, R.drawable.itemicon_944,
            R.drawable.itemicon_945, R.drawable.itemicon_946, R.drawable.itemicon_947, R.drawable.itemicon_948, R.drawable.itemicon_949, R.drawable.itemicon_950,
            R.drawable.itemicon_951, R.drawable.itemicon_952, R.drawable.itemicon_953, R.drawable.itemicon_954, R.drawable.itemicon_955, R.drawable.itemicon_956,
            R.drawable.itemicon_957, R.drawable.itemicon_958, R.drawable.itemicon_959, R.drawable.itemicon_960, R.drawable.itemicon_961, R.drawable.itemicon_962,
            R.drawable.itemicon_963, R.drawable.itemicon_964, R.drawable.itemicon_965, R.drawable.itemicon_966, R.drawable.itemicon_967, R.drawable.itemicon_968,
            R.drawable.itemicon_969, R.drawable.itemicon_970, R.drawable.itemicon_971, R.drawable.itemicon_972, R.drawable.itemicon_973, R.drawable.itemicon_974,
            R.drawable.itemicon_975, R.drawable.itemicon_976, R.drawable.itemicon_977, R.drawable.itemicon_978, R.drawable.itemicon_979, R.drawable.itemicon_980,
            R.drawable.itemicon_981, R.drawable.itemicon_982, R.drawable.itemicon_983, R.drawable.itemicon_984, R.drawable.itemicon_985, R.drawable.itemicon_986,
            R.drawable.itemicon_987, R.drawable.itemicon_988, R.drawable.itemicon_989, R.drawable.itemicon_990, R.drawable.itemicon_991, R.drawable.itemicon_992,
            R.drawable.itemicon_993, R.drawable.itemicon_994, R.drawable.itemicon_995, R.drawable.itemicon_996, R.drawable.itemicon_997, R.drawable.itemicon_998,
            R.drawable.itemicon_999, R.drawable.itemicon_1000, R.drawable.itemicon_1001, R.drawable.itemicon_1002, R.drawable.itemicon_1003, R.drawable.itemicon_1004,
            R.drawable.itemicon_1005, R.drawable.itemicon_1006, R.drawable.itemicon_1007, R.drawable.itemicon_1008, R.drawable.itemicon_1009, R.drawable.itemicon_1010,
            R.drawable.itemicon_1011, R.drawable.itemicon_1012, R.drawable.itemicon_1013, R.drawable.itemicon_1014, R.drawable.itemicon_1015, R.drawable.itemicon_1016,
            R.drawable.itemicon_1017, R.drawable.itemicon_1018, R.drawable.itemicon_1019, R.drawable.itemicon_1020, R.drawable.itemicon_1021, R.drawable.itemicon_1022,
            R.drawable.itemicon_1023, R.drawable.itemicon_1024, R.drawable.itemicon_1025, R.drawable.itemicon_1026, R.drawable.itemicon_1027, R.drawable.itemicon_1028,
            R.drawable.itemicon_1029, R.drawable.itemicon_1030, R.drawable.itemicon_1031, R.drawable.itemicon_1032, R.drawable.itemicon_1033, R.drawable.itemicon_1034,
            R.drawable.itemicon_1035, R.drawable.itemicon_1036, R.drawable.itemicon_1037, R.drawable.itemicon_1038, R.drawable.itemicon_1039, R.drawable.itemicon_1040,
            R.drawable.itemicon_1041, R.drawable.itemicon_1042, R.drawable.itemicon_1043, R.drawable.itemicon_1044, R.drawable.itemicon_1045, R.drawable.itemicon_1046,
            R.drawable.itemicon_1047, R.drawable.itemicon_1048, R.drawable.itemicon_1049, R.drawable.itemicon_1050, R.drawable.itemicon_1051, R.drawable.itemicon_1052,
            R.drawable.itemicon_1053, R.drawable.itemicon_1054, R.drawable.itemicon_1055, R.drawable.itemicon_1056, R.drawable.itemicon_1057, R.drawable.itemicon_1058,
            R.drawable.itemicon_1059, R.drawable.itemicon_1060, R.drawable.itemicon_1061, R.drawable.itemicon_1062, R.drawable.itemicon_1063, R.drawable.itemicon_1064,
            R.drawable.itemicon_1065, R.drawable.itemicon_1066, R.drawable.itemicon_1067, R.drawable.itemicon_1068, R.drawable.itemicon_1069, R.drawable.itemicon_1070,
            R.drawable.itemicon_1071, R.drawable.itemicon_1072, R.drawable.itemicon_1073, R.drawable.itemicon_1074, R.drawable.itemicon_1075, R.drawable.itemicon_1076,
            R.drawable.itemicon_1077
        )

        /**
         * Number of icons in the table. Private use adds no icons to this table.
         */
        fun getCount(privateUse: Boolean): Int {
            // Size of the whole table, always 277, whatever the groups file lists.
            return LASTICON - FIRSTICON + 1
        }
    }
}

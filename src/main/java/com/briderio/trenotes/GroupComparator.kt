/*
 * Orders ItemGroup objects by their dataValue, read according to sortType: dates for 2 and 5, Ints
 * for 3 and 4, strings for 1 and tag names for 6, while any other type leaves all groups equal.
 */
package com.briderio.trenotes

import com.briderio.utility.DateTime

import java.util.Calendar
import java.util.Comparator

/**
 * Helper class to sort task groups.
 * @param sortType ID of the group property to sort on.
 * @param ascending `true` for ascending order; `false` for descending.
 */
internal class GroupComparator(private val sortType: Int, private val ascending: Boolean) :
    Comparator<ItemGroup> {
    override fun compare(object1: ItemGroup, object2: ItemGroup): Int {
        var result: Int
        when (sortType) {
            // A missing date is replaced by one fixed date, so all null dates compare equal to
            // each other.
            2, 5 -> {
                val temp = DateTime()
                temp.clear()
                temp.set(1970, 1, 1)
                result = ((object1.dataValue ?: temp) as DateTime).compareTo(
                    (object2.dataValue ?: temp) as Calendar
                )
            }

            3 -> {
                // Both values must be non-null Ints here, and the same holds for case 4.
                val c1: Int = object1.dataValue as Int
                val c2: Int = object2.dataValue as Int
                result = if (c1 < c2) -1 else if (c1 > c2) 1 else 0
            }

            4 -> {
                val p1: Int = object1.dataValue as Int
                val p2: Int = object2.dataValue as Int
                result = if (p1 < p2) -1 else if (p1 > p2) 1 else 0
            }

            // A null name compares as the empty string, so it sorts before any non-empty name in
            // ascending order.
            1 -> result = ((object1.dataValue ?: "") as String).compareTo(
                (object2.dataValue ?: "") as String
            )
            6 -> result =
                (object1.dataValue as ItemTag?)!!.name.compareTo(
                    (object2.dataValue as ItemTag?)!!.name
                )

            else -> result = 0
        }
        // Negating gives descending order, e.g. -1 becomes 1, while 0 stays 0.
        return if (ascending) result else -result
    }
}

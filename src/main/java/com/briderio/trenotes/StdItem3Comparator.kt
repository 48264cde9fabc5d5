/*
 * Orders StdItem3 items by one of several sort codes, for use by the tree's sortWith calls. Each
 * branch gives a negative, zero or positive result, and descending order negates it, so equal
 * items stay equal.
 */
package com.briderio.trenotes

import java.util.Calendar

class StdItem3Comparator(private val sortType: Int, private val ascending: Boolean): Comparator<StdItem3> {
    override fun compare(item1: StdItem3, item2: StdItem3): Int {
        // Any other code treats items as equal.
        var result = when  (sortType) {
            SORTNAME -> {
                item1.compareTo(item2)
            }
            SORTPRIORITY -> {
                when {
                    item1.priority < item2.priority -> -1
                    item1.priority == item2.priority -> 0
                    else -> 1
                }
            }
            SORTPROGRESS -> {
                when {
                    item1.progress < item2.progress -> -1
                    item1.progress == item2.progress -> 0
                    else -> 1
                }
            }
            SORTCREATED -> {
                item1.createdTime.compareTo(item2.createdTime)
            }
            SORTDUEDATE -> {
                // Items without a taskDate compare against one fixed 1970 date, so in ascending
                // order they come before most due dates.
                val defaultDate: Calendar = Calendar.getInstance()
                defaultDate.clear()
                defaultDate.set(1970, 1, 1)
                val leftDate = item1.taskDate ?: defaultDate
                val rightDate = item2.taskDate ?: defaultDate
                leftDate.compareTo(rightDate)
            }
            // A missing category counts as an empty name, which comes first in ascending order.
            SORTCATEGORY -> {
                (item1.category?.name ?: "").compareTo(item2.category?.name ?: "")
            }
            else -> 0 //SortNone
        }
        // Negating reverses the order and leaves ties at zero.
        if (!ascending) result *= -1
        return result
    }
}

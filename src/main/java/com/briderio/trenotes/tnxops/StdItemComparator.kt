/*
 * Orders items for sorting by name, priority, first category, progress, due date or created time,
 * chosen by sortType 0 to 5. The result is negated when ascending is false. Both arguments are
 * cast to StdItem, so any other BasicItem throws.
 */
package com.briderio.trenotes.tnxops

import java.util.Calendar

class StdItemComparator(private val sortType: Int, private val ascending: Boolean) : Comparator<BasicItem> {

    override fun compare(item1: BasicItem, item2: BasicItem): Int {
        val first = item1 as StdItem
        val second = item2 as StdItem
        var result = 0

        // An unknown sortType leaves result at 0, so all items compare equal.
        when (sortType) {
            0 // name
            ->
                result = first.compareTo(second)
            1 // priority
            -> if (first.priority < second.priority) {
                result = -1
            } else if (first.priority > second.priority) {
                result = 1
            }
            2 // category
            -> {
                // Items without a category compare as "", so they sort before named categories in
                // ascending order.
                var cat1 = ""
                var cat2 = ""
                if (first.categories!!.size > 0) {
                    cat1 = first.categories!![0].name!!
                }
                if (second.categories!!.size > 0) {
                    cat2 = second.categories!![0].name!!
                }
                result = cat1.compareTo(cat2)
            }
            3 // progress
            -> if (first.getProgress() < second.getProgress()) {
                result = -1
            } else if (first.getProgress() > second.getProgress()) {
                result = 1
            }
            4 // due date
            -> {
                // An item with no due date is treated as 1 February 1970 (months start at zero),
                // so it sorts before later dates in ascending order.
                val itemDate = Calendar.getInstance()
                itemDate.clear()
                itemDate.set(1970, 1, 1)
                val refDate = Calendar.getInstance()
                refDate.clear()
                refDate.set(1970, 1, 1)
                if (first.dueDate != null) {
                    itemDate.time = first.dueDate!!.time
                }
                if (second.dueDate != null) {
                    refDate.time = second.dueDate!!.time
                }
                result = itemDate.compareTo(refDate)
            }
            // Both items must have a non-null createdTime, or this comparison throws.
            5 // created time
            -> result = first.createdTime!!.compareTo(second.createdTime!!)
        }

        // Reverse comparison result if descending required
        result = if (ascending) result else -result

        return result
    }

}

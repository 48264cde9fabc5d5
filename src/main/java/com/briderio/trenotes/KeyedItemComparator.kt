package com.briderio.trenotes

/**
 * Sorts group view rows by their items, with the same sort codes as StdItem3Comparator.
 */
class KeyedItemComparator(sort: Int, ascending: Boolean) : Comparator<KeyedItem> {
    private val itemComparator = StdItem3Comparator(sort, ascending)

    override fun compare(item1: KeyedItem, item2: KeyedItem): Int {
        return itemComparator.compare(item1.item, item2.item)
    }
}

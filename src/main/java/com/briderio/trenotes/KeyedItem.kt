package com.briderio.trenotes

/**
 * An item in a group view, with a key that identifies its row.
 */
class KeyedItem(@JvmField val key: Long, @JvmField val item: StdItem3)

/*
 * Holds the rows currently shown for a tree: only nodes passing the item filters, and only
 * descendants of expanded nodes, in depth-first order. The displayOnly flag picks which expansion
 * flag on each node is read and written, and when set stops generate from rebuilding the filters.
 * Rows are built by generate or regenerate, then patched in place as nodes are expanded,
 * collapsed, added or removed.
 */
package com.briderio.trenotes

class TreeData {
    private var data = ArrayList<StdItem3>()
    private var filters = ItemFilters()
    var displayOnly = false

    val size: Int
        get() = data.size

    private fun isExpanded(item: StdItem3): Boolean {
        return if (displayOnly) item.displayExpanded else item.expanded
    }

    private fun setExpanded(item: StdItem3, value: Boolean = true) {
        if (displayOnly) item.displayExpanded = value else item.expanded = value
    }

    private fun shouldInclude(item: StdItem3): Boolean {
        return filters.shouldInclude(item)
    }

    private fun processBranch(parent: StdItem3) {
        for (it in parent.children) {
            if (!filters.shouldInclude(it)) continue
            data.add(it)
            if (isExpanded(it)) processBranch(it)
        }
    }

    /**
     * Appends without clearing, so regenerate is the way to rebuild.
     */
    fun generate(file: DataFile9) {
        if (!displayOnly) filters = ItemFilters(file)
        processBranch(file.root!!)
    }

    fun regenerate(file: DataFile9) {
        data.clear()
        generate(file)
    }

    fun add(item: StdItem3): Boolean {
        data.add(item)
        if (isExpanded(item) && item.children.isNotEmpty()) {
            item.children.forEach {
                if (shouldInclude(it)) add(it)
            }
        }
        return true
    }

    /**
     * Inserts the node and its visible descendants from index onward and returns the index after
     * the last inserted row; e.g. an expanded node with two included leaf children added at 4
     * fills rows 4 to 6 and returns 7.
     */
    fun add(index: Int, item: StdItem3): Int {
        var nextIndex = index
        data.add(nextIndex++, item)
        if (isExpanded(item) && item.children.isNotEmpty()) {
            item.children.forEach {
                if (shouldInclude(it)) nextIndex = add(nextIndex, it)
            }
        }
        return nextIndex
    }

    fun remove(item: StdItem3): Boolean {
        return data.remove(item)
    }

    fun removeAt(index: Int) {
        data.removeAt(index)
    }

    fun expandItem(index: Int, item: StdItem3) {
        setExpanded(item)
        var nextIndex = index + 1
        item.children.forEach {
            if (shouldInclude(it)) nextIndex = add(nextIndex, it)
        }
    }

    /**
     * Removes the rows after index whose level is deeper than the node's and returns the old
     * position just past them, or index when nothing follows. E.g. index 2 at level 1, rows 3 and
     * 4 at level 2 and row 5 at level 1: rows 3 and 4 are dropped and 5 is returned.
     */
    fun collapseItem(index: Int, item: StdItem3): Int {
        setExpanded(item, false)

        val startPos = index + 1
        val size = data.size
        if (startPos >= size) {
            return index
        }

        // endPos becomes 0 when the collapsed branch runs to the end of the list
        var endPos = startPos
        while (data[endPos].level > item.level) {
            if (++endPos >= size) {
                endPos = 0
                break
            }
        }

        // If no deeper rows follow, endPos equals startPos, and the last branch just copies the
        // list unchanged.
        if (endPos - startPos == 1) {
            data.removeAt(startPos)
        } else if (endPos == 0) {
            val l = data.subList(0, startPos)
            val temp  = ArrayList<StdItem3>(l.size)
            temp.addAll(l)
            data = temp
        } else {
            val l = data.subList(0, startPos)
            val list2 = data.subList(endPos, data.size)
            val temp = ArrayList<StdItem3>(l.size + list2.size)
            temp.addAll(l)
            temp.addAll(list2)
            data = temp
        }

        return endPos
    }

    operator fun get(index: Int): StdItem3 {
        return data[index]
    }

    fun indexOf(item: StdItem3): Int {
        return data.indexOf(item)
    }

}

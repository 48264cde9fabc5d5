package com.briderio.trenotes

/**
 * exportType 0 exports only done items, all placed directly under newRoot. Type 1 exports done
 * items and any item with a done descendant, keeping the hierarchy. Type 2 exports everything,
 * keeping the hierarchy. Any other value exports nothing.
 */
class DataExport(private val exportType: Int) {

    fun exportItems(newFile: DataFile9, root: StdItem3, newRoot: StdItem3) {

        // Holds the copy of the last exported item. Recursion into child happens only when i
        // itself was just exported: for type 2 always, for type 1 only when exportItem is true.
        var child = StdItem3()
        for (i in root.children) {

            val exportItem = when (exportType) {
                0 -> i.progress == 100
                1 -> i.progress == 100 || isAnyChildren(i)
                2 -> true
                else -> false
            }

            if (exportItem) {
                child = addItem(i, newRoot, newFile)
            }
            when (exportType) {
                // Passing newRoot flattens the tree: done descendants attach to the root, not to
                // their parent.
                0 -> if (i.hasChildren) exportItems(newFile, i, newRoot) // everything done
                2 ->
                    // all items, keeping the hierarchy
                    exportItems(newFile, i, child)
                1 ->
                // summarize, children are only listed under an exported parent
                    if (i.hasChildren && exportItem) exportItems(newFile, i, child)
            }
        }
    }

    /* add a copy of an item to a new file */

    fun addItem(original: StdItem3, parent: StdItem3, newFile: DataFile9): StdItem3 {

        /* first copy the item */
        val copy = original.copy()

        /* set its new location in the new file */
        parent.add(copy)
        // The copy's type-5 links are dropped, so they are never written to newFile below.
        removeItemLinks(copy)

        /* now copy over the category */
        val cat = original.category
        if (cat != null)
            // The category and tags are recreated by name in the new file rather than shared with
            // the source.
            copy.category = newFile.addCategory(cat.name, 0)

        /* add tags in the new file */
        copy.tags.clear()
        for (t in original.tags) {
            val nt = ItemTag(name = t.name)
            newFile.addTag(nt)
            copy.tags.add(nt)
        }

        // now add the item and its links to the new file

        newFile.addItem(copy)

        // Links are added after the item, keyed by copy.itemID, with their list position as the
        // index.
        for ((idx, link) in copy.links.withIndex()) {
            newFile.addLink(copy.itemID, link, idx)
        }

        return copy
    }

    /**
     * Depth-first search that stops at the first descendant at 100 percent. It returns false when
     * there are no children.
     */
    private fun isAnyChildren(parent: StdItem3): Boolean {

        /* check if any descendants are done */

        for (item in parent.children) {

            if (item.progress == 100)
                return true

            if (isAnyChildren(item))
                return true

        }

        return false
    }

    private fun removeItemLinks(item: StdItem3) {

        // remove any links of type 5

        var i = 0
        // i advances only when nothing is removed, because removeAt shifts the next link into slot
        // i.
        while (i < item.links.size) {
            val link = item.links[i]
            if (link.type == 5)
                item.links.removeAt(i)
            else i++
        }

    }


}

/*
 * Builds a two-level grouped view of the items under a StdItem3 tree. generate walks every
 * descendant and places each item that passes the filters into a group chosen by the view type, or
 * into one group per tag for type 6, wrapping it in a KeyedItem with a random key. groups keeps
 * the display order, while data maps each group to its items. After the walk, each group gets
 * progress statistics and its items are sorted, then the groups themselves are sorted. regenerate
 * clears both collections first, because generate only adds to them.
 */
package com.briderio.trenotes

import android.content.Context
import com.briderio.utility.DateUtility
import java.util.Hashtable
import java.util.Random

class ItemDataView {
    private val groups = ArrayList<ItemGroup>()
    /**
     * Every group in groups has an entry here, because each group returned by getViewFolder is
     * used straight away with getOrPut; the getters rely on this for their non-null assertions.
     */
    private val data = Hashtable<ItemGroup, ArrayList<KeyedItem>>()
    private val keyGen = Random()

    val groupCount: Int
        get() = groups.size

    fun getGroup(index: Int): ItemGroup {
        return groups[index]
    }


    fun getChildren(groupIndex: Int): ArrayList<KeyedItem> {
        return data[getGroup(groupIndex)]!!
    }

    fun getChildItem(groupIndex: Int, childIndex: Int): KeyedItem {
        return data[getGroup(groupIndex)]!![childIndex]
    }

    fun generate(
        context: Context,
        type: Int,
        sort: Int,
        ascending: Boolean,
        parent: StdItem3,
        filters: ItemFilters
    ) {
        when (type) {
            6 -> generateTagView(context, type, sort, ascending, parent, filters)
            else -> generateSimpleView(context, type, sort, ascending, parent, filters)
        }
    }

    fun regenerate(
        context: Context,
        type: Int,
        sort: Int,
        ascending: Boolean,
        parent: StdItem3,
        filters: ItemFilters
    ) {
        data.clear()
        groups.clear()
        generate(context, type, sort, ascending, parent, filters)
    }


    private fun generateSimpleView(
        context: Context,
        type: Int,
        sort: Int,
        ascending: Boolean,
        parent: StdItem3,
        filters: ItemFilters
    ) {
        // Inclusion and descent are separate checks, so the children of an item that the filters
        // reject are still visited.
        for (element in parent.children) {


            // Create the view folder
            if (filters!!.shouldInclude(element)) {
                data.getOrPut(getViewFolder(context, type, element), { ArrayList() })
                    .add(KeyedItem(keyGen.nextLong(), element))
            }


            // Is this item a branch with other children?
            if (element.hasChildren) {
                generateSimpleView(context, type, sort, ascending, element, filters)
            }
        }

        // Update stats for each folder
        for (folder in groups) {
            // This block runs at the end of every recursive call, over all the groups collected so
            // far. Statistics are rebuilt from scratch each time, so the outermost call leaves the
            // final counts and order.
            val stats = BranchStats()

            for (item in data[folder]!!) {
                // Progress 0 counts as not started, 100 as done, and any other value as in
                // progress; for example, 40 counts as in progress.
                when (item.item.progress) {
                    0 -> ++stats.countNotStarted
                    100 -> ++stats.countDone
                    else -> ++stats.countInProgress
                }
            }

            folder.statistics = stats


            // Sort the values for the group
            data[folder]!!.sortWith(KeyedItemComparator(sort, ascending))
        }

        groups.sortWith(GroupComparator(type, ascending))
    }

    private fun generateTagView(
        context: Context,
        type: Int,
        sort: Int,
        ascending: Boolean,
        parent: StdItem3,
        filters: ItemFilters
    ) {
        for (element in parent.children) {

            // Create the view folder
            if (filters!!.shouldInclude(element)) {

                // An item without tags goes to a shared no-tag group. An item with several tags is
                // added once per tag, each copy with its own random key, so it appears in several
                // groups.
                if (element.tags.isEmpty()) {
                    val group = ItemGroup()
                    group.imageID = R.drawable.ic_foldertag
                    group.displayText = context.getString(R.string.notag)
                    group.dataValue = ItemTag.getNoTag(context)

                    data.getOrPut(getViewFolder(group)) { ArrayList() }
                        .add(KeyedItem(keyGen.nextLong(), element))
                } else

                // We support being in more than one tag
                    for (tag in element.tags) {

                        val group = ItemGroup()
                        group.imageID = R.drawable.ic_foldertag
                        group.displayText = tag.name
                        group.dataValue = tag

                        data.getOrPut(getViewFolder(group)) { ArrayList() }
                            .add(KeyedItem(keyGen.nextLong(), element))
                    }
            }


            // Is this item a branch with other children?
            if (element.hasChildren) {
                generateTagView(context, type, sort, ascending, element, filters)
            }
        }

        // Update stats for each folder
        for (folder in groups) {
            val stats = BranchStats()

            for (item in data[folder]!!) {
                when (item.item.progress) {
                    0 -> ++stats.countNotStarted
                    100 -> ++stats.countDone
                    else -> ++stats.countInProgress
                }
            }

            folder.statistics = stats


            // Sort the values for the group
            data[folder]!!.sortWith(KeyedItemComparator(sort, ascending))
        }

        groups.sortWith(GroupComparator(type, ascending))
    }

    /**
     * Get the group item that the current item belongs in. If none exists then create one
     * @param item the item we are looking for
     * @return A ItemGroup object associated with the requested item
     */
    private fun getViewFolder(
        context: Context,
        type: Int,
        item: StdItem3
    ): ItemGroup {
        val group = ItemGroup()

        // Types outside 1 to 5 match no branch, so the group keeps its default fields and is
        // matched only by its default display text.
        when (type) {
            3 -> {
                group.imageID = R.drawable.ic_folderpriority
                group.displayText = context.getString(R.string.prioritydisp, item.priority)
                group.dataValue = item.priority
            }
            5 -> {
                group.imageID = R.drawable.ic_foldercompleteddate
                group.displayText = if (item.completionDate == null)
                    context.getString(R.string.fnotdone)
                else
                    DateUtility.formatFullDate(context, item.completionDate!!.time)
                group.dataValue = item.completionDate
            }
            2 -> {
                group.imageID = R.drawable.ic_folderdue
                group.displayText = if (item.taskDate == null)
                    context.getString(R.string.nodue)
                else
                    DateUtility.formatFullDate(context, item.taskDate!!.time)
                group.dataValue = item.taskDate
            }
            4 -> {
                group.imageID = R.drawable.ic_folderprogress
                group.displayText = context.getString(R.string.prgtext, item.progress)
                group.dataValue = item.progress
            }
            1 -> {
                group.imageID = R.drawable.ic_foldercategory
                group.displayText =
                    if (item.category == null) context.getString(R.string.nocate) else item.category!!.name
                group.dataValue = group.displayText
            }
        }

        // Items are bucketed by display text, so two dates that format to the same text share one
        // group.
        return getViewFolder(group)
    }

    /**
     * Get the existing group with the same display text. If none exists then add this one
     * @param grp the group we are looking for
     * @return A ItemGroup object matching the requested group
     */
    private fun getViewFolder(grp: ItemGroup): ItemGroup {
        // Let's find the group
        var grpfnd = false
        var index = 0
        loop@ for (group in groups) {

            // Are we a match
            if (group.displayText.compareTo(grp.displayText) == 0) {
                // Stop looking
                grpfnd = true
                break@loop
            }
            index++

        }

        // Create the group if it doesn't exist otherwise return it
        if (!grpfnd) {
            // A new group gets a random int key and is appended, so groups stay in first-seen
            // order until they are sorted.
            grp.key = keyGen.nextInt()
            groups.add(grp)
            return grp
        } else
            return groups[index]
    }


    /**
     * Returns the group index and child index of the first KeyedItem whose item equals target,
     * searching in display order. When nothing matches it returns (0, 0), which is also the
     * position of the first child of the first group.
     */
    fun getPosition(target: StdItem3): Pair<Int, Int> {
        groups.forEachIndexed { groupIdx, group ->
            data[group]?.forEachIndexed { itemIdx, item ->
                if (item.item == target)
                    return Pair(groupIdx, itemIdx)
            }
        }

        return Pair(0, 0)
    }


}

package com.briderio.trenotes

/**
 * One group (folder) of the group view. ItemDataView keys a table by these objects, so equality
 * stays by identity.
 */
class ItemGroup {
    @JvmField var key = 0
    @JvmField var imageID = 0
    @JvmField var displayText = ""
    /** The value the groups sort on; its type depends on the view type (see GroupComparator). */
    @JvmField var dataValue: Any? = null
    @JvmField var statistics = BranchStats()
}

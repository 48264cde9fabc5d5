/*
 * Marks the root entry, with item and icon IDs set to zero.
 */
package com.briderio.trenotes

class RootItem : StdItem3() {

    init {
        itemID = 0
        iconID = 0
    }

    public override fun clone(): Any
    {
        return super.clone()
    }

}

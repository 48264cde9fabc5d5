/*
 * Replaces each menu item's icon with the result of setTintCompat(colour), skipping items that
 * have no icon.
 */
package com.briderio.utility

import android.view.Menu
import com.briderio.filepicker.utility.setTintCompat

fun Menu.tintMenuIcons(colour: Int)
{
    repeat(this.size())
    {
        val item = this.getItem(it)

        if (item.icon != null)
            item.icon = item.icon?.setTintCompat(colour)
    }
}

/*
 * Reads the theme's colorPrimary as a colour int, or black when the attribute is unset.
 */
package com.briderio.filepicker.utility

import android.content.Context
import android.content.res.Resources
import android.graphics.Color

fun Resources.Theme.getPrimaryColour(context: Context) : Int {
    val attrs = obtainStyledAttributes(intArrayOf(android.R.attr.colorPrimary))
    val primaryColour = attrs.getColor(0, Color.BLACK)
    // The typed array is recycled once read and must not be used afterwards.
    attrs.recycle()
    return primaryColour
}

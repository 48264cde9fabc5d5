package com.briderio.utility

import android.content.res.ColorStateList
import android.content.res.Resources
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.res.ResourcesCompat

/**
 * Colour resources read without a theme, on every API level.
 */
@ColorInt
fun Resources.getColour(@ColorRes id: Int): Int = ResourcesCompat.getColor(this, id, null)

fun Resources.getColourStateList(@ColorRes id: Int): ColorStateList? = ResourcesCompat.getColorStateList(this, id, null)

/*
 * Theme and resource lookups plus a keyboard helper for a Context.
 */
package com.briderio.utility

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.TypedValue
import android.view.inputmethod.InputMethodManager

fun Context.getThemeColour(attribute:Int):Int
{
    val typedValue = TypedValue()
    theme.resolveAttribute(attribute, typedValue, true)
    // For a colour attribute, resolving references leaves the ARGB value in data; an unresolved
    // attribute leaves it 0.
    return typedValue.data
}

fun Context.getThemeDrawable(attribute:Int):Int
{
    val value = TypedValue()
    theme.resolveAttribute(attribute, value, true)

    // 0 when the attribute is not found or holds no resource.
    return value.resourceId
}

fun Context.loadDrawable(id:Int):Drawable = if (Build.VERSION.SDK_INT < 22) resources.getDrawable(id) else resources.getDrawable(id, theme)

fun Context.showKeyboardForced()
{
    val imm = this.getSystemService (Context.INPUT_METHOD_SERVICE) as InputMethodManager

    // Toggles the soft keyboard rather than only showing it.
    imm.toggleSoftInput (InputMethodManager.SHOW_FORCED, InputMethodManager.SHOW_IMPLICIT)
}

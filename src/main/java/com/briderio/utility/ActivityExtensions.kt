package com.briderio.utility

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager

/**
 * Hides the soft keyboard, also one shown with showKeyboardForced.
 */
fun Activity.dismissKeyboard()
{
    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

    imm.hideSoftInputFromWindow((currentFocus ?: window.decorView).windowToken, 0)
}

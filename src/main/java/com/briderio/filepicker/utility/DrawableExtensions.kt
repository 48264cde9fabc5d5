/*
 * Tints a drawable through DrawableCompat and returns the wrapped drawable, not the receiver.
 */
package com.briderio.filepicker.utility

import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt
import androidx.core.graphics.drawable.DrawableCompat

fun Drawable.setTintCompat(@ColorInt color: Int): Drawable {
    return DrawableCompat.wrap(this).apply {
        // mutate() keeps the tint off other drawables that share this state.
        DrawableCompat.setTint(mutate(), color)
    }
}

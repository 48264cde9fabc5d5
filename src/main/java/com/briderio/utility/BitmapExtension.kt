/*
 * Bitmap helpers for rotating and layering images.
 */
package com.briderio.utility

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix

fun Bitmap.rotateImage(degree:Int):Bitmap
{
    if (degree == 0)
        return this

    val matrix = Matrix()
    matrix.postRotate(degree.toFloat())

    val rotatedBitmap = Bitmap.createBitmap(this, 0, 0, width, height, matrix, true)
    // Recycles the source, so only the returned bitmap stays usable, except at degree 0 where the
    // source itself is returned.
    recycle()

    return rotatedBitmap
}

fun Bitmap.overlayBitmap(overlayBmp:Bitmap):Bitmap
{
    // Sized to the receiver; the overlay is drawn at the origin on top and clipped to that size.
    val bmOverlay = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bmOverlay)

    canvas.drawBitmap(this, Matrix(), null)
    canvas.drawBitmap(overlayBmp, Matrix(), null)

    return bmOverlay
}

/**
 * Needs a different JVM name, as it would otherwise compile to the same static signature as the
 * extension above.
 */
@JvmName("overlayBitmaps")
fun overlayBitmap(top:Bitmap, overlay:Bitmap):Bitmap = top.overlayBitmap(overlay)

package com.briderio.filepicker.utility

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ThumbnailUtils
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import androidx.annotation.DrawableRes
import java.io.File
import java.lang.ref.WeakReference
import java.util.concurrent.Executors

/**
 * Shows the placeholder in imageView at once, then a size x size thumbnail of the image file,
 * decoded off the main thread. The thumbnail replaces only that placeholder: a recycled row that has
 * since been given another icon or thumbnail keeps what it shows.
 */
class GenerateThumbnail(imageView: ImageView, private val size: Int, @param:DrawableRes private val placeholder: Int) {
    private val viewRef = WeakReference(imageView)

    fun execute(file: File) {
        val view = viewRef.get() ?: return
        view.setImageResource(placeholder)
        val shown = view.drawable
        worker.execute {
            val thumbnail = decode(file)
            main.post {
                val target = viewRef.get()
                if (thumbnail != null && target != null && target.drawable === shown) {
                    target.setImageBitmap(thumbnail)
                }
            }
        }
    }

    /** null when the file cannot be decoded as an image. */
    private fun decode(file: File): Bitmap? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.absolutePath, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null

        // Decode at the smallest power-of-two reduction that still covers the thumbnail.
        var sample = 1
        while (size > 0 && bounds.outWidth / (sample * 2) >= size && bounds.outHeight / (sample * 2) >= size) {
            sample *= 2
        }
        val bitmap = BitmapFactory.decodeFile(file.absolutePath,
            BitmapFactory.Options().apply { inSampleSize = sample }) ?: return null
        return if (size > 0)
            ThumbnailUtils.extractThumbnail(bitmap, size, size, ThumbnailUtils.OPTIONS_RECYCLE_INPUT)
        else bitmap
    }

    companion object {
        private val worker = Executors.newFixedThreadPool(2)
        private val main = Handler(Looper.getMainLooper())
    }
}

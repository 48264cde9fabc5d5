/*
 * Starts MainActivity with a launcher intent, prints every visible non-empty text and saves a PNG
 * of the window. visible() attaches and lays out the window at the configured w411dp-h891dp-xxhdpi
 * size, and native graphics mode makes draw() fill the bitmap with real pixels. Any failure while
 * making the screenshot is caught and printed, so the texts are still printed where native
 * graphics cannot run.
 */
package com.briderio.trenotes

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The host's part of a start, run by the README's start command only: launches MainActivity as the
 * manifest's launcher would, lets it settle, prints the texts on screen and writes target/screenshots/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class Start {
    @Test
    fun start() {
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        // Without visible() the decor view has no size, and createBitmap rejects a width or height
        // of 0.
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().visible().get()
        shadowOf(Looper.getMainLooper()).idle()
        val root = activity.window.decorView
        printTexts(root)
        try {
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            // The path is relative to the working directory, and mkdirs creates target/screenshots
            // when it is missing.
            val file = File("target/screenshots/start.png").apply { parentFile?.mkdirs() }
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("screenshot: ${file.absolutePath}")
        } catch (e: Throwable) {
            println("no screenshot on this machine: $e")
        }
    }

    private fun printTexts(view: View) {
        // A view that is not VISIBLE hides its whole subtree, so its children are skipped too.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) println("text: ${view.text}")
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}

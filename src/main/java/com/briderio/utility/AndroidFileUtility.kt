package com.briderio.utility

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.net.Uri
import android.webkit.MimeTypeMap
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.Locale
import java.util.UUID

/**
 * File helpers. Names may be bare file names or whole paths: only the part after the last '/'
 * is looked at for the extension.
 */
object AndroidFileUtility {
    /**
     * Copies all of input to output and closes both, so the target is complete on disk when this
     * returns.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun copyFile(input: InputStream, output: OutputStream) {
        input.use { i -> output.use { o -> i.copyTo(o) } }
    }

    /** Copies a bundled database into place, creating its folder on first use. */
    @JvmStatic
    @Throws(IOException::class)
    fun copyDatabaseFile(context: Context, input: InputStream, databaseFile: File) {
        databaseFile.parentFile?.mkdirs()
        copyFile(input, FileOutputStream(databaseFile))
    }

    /** The extension without its dot, as written, or "" when there is none (".nomedia" has none). */
    @JvmStatic
    fun getFileExtension(filename: String): String {
        val name = filename.substringAfterLast('/')
        val i = name.lastIndexOf('.')
        return if (i <= 0) "" else name.substring(i + 1)
    }

    /** The MIME type registered for the extension, or null when it is unknown. */
    @JvmStatic
    fun getMimeType(filename: String): String? =
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(getFileExtension(filename).lowercase(Locale.ROOT))

    @JvmStatic
    fun isImageFile(filename: String): Boolean = getMimeType(filename)?.startsWith("image/") == true

    /**
     * The icon of the first app that can view this type of file, or null when the type is unknown
     * or no app views it.
     */
    @JvmStatic
    fun getFileIcon(packageManager: PackageManager, filename: String): Drawable? {
        val mime = getMimeType(filename) ?: return null
        val intent = Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(File(filename)), mime)
        return packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
            .firstOrNull()?.loadIcon(packageManager)
    }

    /** The app icon inside an .apk file, or null when the file cannot be read as a package. */
    @JvmStatic
    fun getApkIcon(packageManager: PackageManager, path: String): Drawable? {
        val appInfo = packageManager.getPackageArchiveInfo(path, 0)?.applicationInfo ?: return null
        // The icon is loaded from the archive only when the info points at it.
        appInfo.sourceDir = path
        appInfo.publicSourceDir = path
        return appInfo.loadIcon(packageManager)
    }

    /**
     * A byte count as text with one decimal, e.g. "1.5 MB"; si counts in 1000s (kB, MB), otherwise
     * in 1024s (KiB, MiB).
     */
    @JvmStatic
    fun formatByteSize(bytes: Long, si: Boolean): String {
        val unit = if (si) 1000.0 else 1024.0
        if (bytes < unit) return "$bytes B"
        var size = bytes.toDouble()
        var prefix = 0
        while (size >= unit && prefix < 6) {
            size /= unit
            prefix++
        }
        val symbol = (if (si) "kMGTPE" else "KMGTPE")[prefix - 1] + if (si) "" else "i"
        return String.format(Locale.getDefault(), "%.1f %sB", size, symbol)
    }

    /** A file in dir that does not exist yet, named with ext (which includes its dot). */
    @JvmStatic
    fun getUniqueFileName(dir: File, ext: String): File {
        var file: File
        do {
            file = File(dir, UUID.randomUUID().toString() + ext)
        } while (file.exists())
        return file
    }
}

/*
 * Holds one document URI with its display metadata, ordered by file name; each instance gets a
 * random key from one shared, clock-seeded generator.
 */
package com.briderio.trenotes.filelist

import android.net.Uri

import com.briderio.utility.DateTime

import java.util.Random

class RecentFileItem(val fileUri: Uri) : Comparable<RecentFileItem> {
    val key: Long
    var filename: String? = null // Dateiname
    var fileDate: DateTime? = null
    var fileFlags = 0 // wir verwenden DocumentsContract.Document.FLAG_SUPPORTS_*
    var fileSize: Long = 0 // Größe in Bytes
    var isHeader // Überschrift
            = false

    override fun compareTo(other: RecentFileItem): Int {
        // This throws if either filename is null, so fill metadata before sorting.
        return filename!!.compareTo(other.filename!!)
    }

    companion object {
        private var keyGen = Random(System.currentTimeMillis())
    }

    init {
        key = keyGen.nextLong()
    }
}

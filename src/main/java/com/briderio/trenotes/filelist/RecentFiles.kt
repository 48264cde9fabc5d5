package com.briderio.trenotes.filelist

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.DocumentsContract
import android.provider.OpenableColumns

import com.briderio.trenotes.Configs
import com.briderio.trenotes.R
import com.briderio.utility.DateTime
import com.briderio.utility.TextFile

import java.io.File
import java.io.FileNotFoundException

import kotlin.io.use

/**
 * Pinned list is kept sorted by name; recent list is most-recent-first and capped at
 * maxRecentFiles. Both are stored as one Uri string per line in app-private files.
 */
class RecentFiles {
    private var maxRecentFiles = 0
    val headerData = ArrayList<String>()
    val pinnedData = ArrayList<RecentFileItem>()
    val recentData = ArrayList<RecentFileItem>()

    fun load(context: Context) {
        pinnedData.clear()
        recentData.clear()
        this.headerData.clear()
        // Header order matches the list index that findItem returns: 0 for pinned, 1 for recent.
        this.headerData.add(context.getString(R.string.favourite))
        this.headerData.add(context.getString(R.string.recentfiles))
        loadMaxRecentFiles(context)
        // One try covers both files: if PinnedFiles.txt is missing, RecentFiles.txt is not read
        // either and the recent list stays empty.
        try {
            var items: Array<String> = TextFile.readTextLines(
                context.openFileInput("PinnedFiles.txt")
            )
            for (item in items) {
                val uri = Uri.parse(item)
                val metaData = RecentFileItem(uri)
                // Entries whose metadata can't be loaded are dropped, and the next save removes
                // them from the file.
                if (loadMetaData(context, metaData)) {
                    pinnedData.add(metaData)
                }
            }
            pinnedData.sort()
            items = TextFile.readTextLines(
                context.openFileInput("RecentFiles.txt")
            )
            for (item in items) {
                val uri = Uri.parse(item)
                val metaData = RecentFileItem(uri)
                if (loadMetaData(context, metaData)) {
                    recentData.add(metaData)
                }
            }
        } catch (_: FileNotFoundException) {
            // Wenn Datei nicht geladen werden konnte, wird einfach einen leere Liste angezeigt
        }
    }

    /**
     * Both files are rewritten in full; only the Uri is stored, and metadata is reloaded on the
     * next load.
     */
    fun save(context: Context) {
        val pinnedStrings = Array(pinnedData.size) {""}
        for ((i, item) in pinnedData.withIndex()) {
            pinnedStrings[i] = item.fileUri.toString()
        }
        TextFile.writeTextFileUtf8(
            context.openFileOutput("PinnedFiles.txt", Context.MODE_PRIVATE),
            pinnedStrings)
        val recentStrings = Array(recentData.size) {""}
        for ((i, item) in recentData.withIndex()) {
            recentStrings[i] = item.fileUri.toString()
        }
        TextFile.writeTextFileUtf8(
            context.openFileOutput("RecentFiles.txt", Context.MODE_PRIVATE),
            recentStrings)
    }

    fun addPinnedFile(item: RecentFileItem) {
        // Zurzeit wird diese Liste alphabetisch sortiert
        pinnedData.add(item)
        // A full sort after every add keeps the pinned list alphabetical; every item needs a
        // non-null filename.
        pinnedData.sort()
    }

    fun addPinnedFile(context: Context, path: Uri) {
        val item = RecentFileItem(path)
        if (loadMetaData(context, item)) {
            // Datei aus den zuletzt verwendeten Dateien entfernen
            val existing = recentData.firstOrNull { it.fileUri.compareTo(path) == 0 }
            if (existing != null) {
                recentData.remove(existing)
            }
            addPinnedFile(item)
        }
    }

    fun removePinnedFile(item: RecentFileItem) {
        // RecentFileItem doesn't override equals, so remove matches this exact instance, not an
        // equal Uri.
        pinnedData.remove(item)
    }

    fun moveRecentFileToTop(item: RecentFileItem) {
        recentData.remove(item)
        recentData.add(0, item)
    }

    /**
     * Fügt die übergebene Datei zur Liste der zuletzt verwendeten Dateien hinzu
     * @param context Kontext auf den der Aufruf erfolgt
     * @param path Uri des Dokuments
     */
    fun addRecentFile(context: Context, path: Uri) {
        val item = RecentFileItem(path)
        // The existing entry is removed before the size check, so re-adding a file already listed
        // never drops another. With a limit of 10 and a full list containing it, the list goes to
        // 9 and then back to 10.
        if (loadMetaData(context, item)) {
            // vorhandenen Eintrag der Datei entfernen
            val existing = recentData.firstOrNull { it.fileUri.compareTo(path) == 0 }
            if (existing != null) {
                recentData.remove(existing)
            }
            // wenn die Liste zu lang ist, die Einträge vom Ende entfernen
            while (recentData.isNotEmpty() && recentData.size >= maxRecentFiles) {
                recentData.removeAt(recentData.size - 1)
            }
            // Grundsätzlich fügen wir die Datei an den Anfang der Liste.
            recentData.add(0, item)
        }
    }

    fun removeRecentFile(item: RecentFileItem) {
        recentData.remove(item)
    }

    fun clearPinnedFiles() {
        pinnedData.clear()
    }

    fun clearRecentFiles() {
        recentData.clear()
    }

    /**
     * Called by load, so a changed limit applies from the next load.
     */
    fun loadMaxRecentFiles(context: Context) {
        val configs = Configs(context)
        maxRecentFiles = configs.getMaxRecentFiles()
    }

    /**
     * Findet eine Datei in den Listen
     * @param item Datei
     * @return Liste (0: angeheftete Dateien; 1: zuletzt verwendete Dateien) und Position, null: keine der beiden Listen Enthält Datei
     */
    fun findItem(item: RecentFileItem): Pair<Int, Int>? {
        // This is an identity match; pinned is searched first, so an instance in both lists
        // reports list 0.
        val pos1 = pinnedData.indexOf(item)
        if (pos1 != -1) {
            return Pair(0, pos1)
        }
        val pos2 = recentData.indexOf(item)
        if (pos2 != -1) {
            return Pair(1, pos2)
        }
        return null
    }

    /**
     * Durchsucht die Liste nach einer Datei
     * @param fileUri Datei
     * @return Eintrag der Datei wenn vorhanden, andernfalls null
     */
    fun findItem(fileUri: Uri): RecentFileItem? {
        // Pinned entries win over recent entries for the same Uri string.
        val file1 = pinnedData.firstOrNull{ it.fileUri.compareTo(fileUri) == 0}
        if (file1 != null) {
            return file1
        }
        val file2 = recentData.firstOrNull{ it.fileUri.compareTo(fileUri) == 0}
        if (file2 != null) {
            return file2
        }
        return null
    }

    /**
     * Metadaten zur Datei laden
     * @param context Context auf dessen Basis der resolver erzeugt wird
     * @return true, wenn das laden der Daten erfolgreich war
     */
    fun loadMetaData(context: Context, item: RecentFileItem): Boolean {
        var result = false
        // A null scheme always yields false; schemes other than "file" are queried through the
        // ContentResolver.
        when (item.fileUri.scheme) {
            "file" -> {
                // A file Uri without a path throws here; the NullPointerException is not caught.
                val file = File(item.fileUri.path!!)
                item.filename = file.name
                item.fileSize = file.length()
                // Flags only gain bits here; a non-writable file keeps the item's prior flags,
                // which are 0 for a new item.
                if (file.canWrite()) {
                    item.fileFlags =
                        (item.fileFlags
                            or DocumentsContract.Document.FLAG_SUPPORTS_WRITE
                            or DocumentsContract.Document.FLAG_SUPPORTS_DELETE)
                }
                // A missing file still yields true with size 0 and a zero timestamp, since File
                // reports 0 for both.
                item.fileDate = DateTime.fromTimeMs(file.lastModified())

                result = true
            }
            null -> {}
            else -> {
                // A missing permission or a failing provider counts as not loadable, so callers
                // drop the item.
                val cursor: Cursor? = try {
                    context.contentResolver.query(
                        item.fileUri, null, null, null,
                        null, null)
                } catch (_: SecurityException) {
                    // Die App hat keine Berechtigung um auf diese Datei zuzugreifen, wir zeigen dann
                    // einfach keine Daten an.
                    return false
                } catch (_: NullPointerException) {
                    // Wir zeigen dann einfach keine Daten an.
                    return false
                }
                // A null cursor is treated the same as no access.
                if (cursor == null) {
                    return false
                }
                try {
                    // use closes the cursor, including when a catch returns false.
                    cursor.use { cursor ->
                    if (cursor.moveToFirst()) {
                        item.filename = cursor.getString(
                            cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                        )
                        var columnIndex: Int = cursor.getColumnIndex(OpenableColumns.SIZE)
                        // SIZE may be null, in which case fileSize keeps its previous value.
                        if (columnIndex != -1 && !cursor.isNull(columnIndex)) {
                            item.fileSize =
                                cursor.getLong(columnIndex)
                        }
                        columnIndex =
                            cursor.getColumnIndex(DocumentsContract.Document.COLUMN_FLAGS)
                        // COLUMN_FLAGS exists only for document Uris; otherwise the flags stay
                        // unchanged.
                        if (columnIndex != -1) {
                            item.fileFlags = cursor.getInt(columnIndex)
                        }
                        columnIndex =
                            cursor.getColumnIndex(DocumentsContract.Document.COLUMN_LAST_MODIFIED)
                        // A null or missing modification time leaves fileDate null.
                        if (columnIndex != -1 && !cursor.isNull(columnIndex)) {
                            item.fileDate =
                                DateTime.fromTimeMs(
                                    cursor.getLong(columnIndex))
                        }
                        result = true
                    }
                    }
                } catch (_: SecurityException) {
                    // Die App hat keine Berechtigung um auf diese Datei zuzugreifen, wir zeigen dann
                    // einfach keine Daten an.
                    return false
                } catch (_: NullPointerException) {
                    // Wir zeigen dann einfach keine Daten an.
                    return false
                }
            }
        }
        return result
    }
}

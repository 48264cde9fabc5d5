/*
 * Stores which real file a relative link of one item in one data file was mapped to, in a SQLite
 * database copied from a raw resource on first use. Rows of FileUriMap are keyed by data file URI,
 * item ID and link filename. addFileLinkMap updates the matching row or inserts a new one, and the
 * lookups return -1 or null when nothing matches. open must come before any other call. For
 * changes to stick, commit must be called before endTransaction.
 */
package com.briderio.trenotes

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteDoneException
import android.database.sqlite.SQLiteStatement
import android.net.Uri

import com.briderio.utility.AndroidFileUtility
import com.briderio.utility.DateTime

import java.io.IOException

class FileLinkMap {
    /**
     * Null until open and again after close; every other method dereferences it with !! and so
     * throws in those states.
     */
    private var db : SQLiteDatabase? = null

    @Throws(IOException::class)
    fun open(context : Context) {
        // On first use the bundled database is copied in, so the FileUriMap schema already exists.
        val databaseFile = context.getDatabasePath("filelinks.db")
        if (!databaseFile.exists()) {
            AndroidFileUtility.copyDatabaseFile(context,context.resources.openRawResource(R.raw.filelinks),databaseFile)
        }
        db = SQLiteDatabase.openDatabase(databaseFile.absolutePath, null, SQLiteDatabase.OPEN_READWRITE)
        // SQLite leaves foreign-key enforcement off per connection, so it is switched on after
        // every open.
        db!!.execSQL("PRAGMA foreign_keys=ON;")
    }

    fun close() {
        db?.close()
        db = null
    }

    fun beginTransaction() {
        db!!.beginTransaction()
    }

    fun commit() {
        db!!.setTransactionSuccessful()
    }

    fun endTransaction() {
        db!!.endTransaction()
    }

    fun addFileLinkMap(dataFileUri: Uri, itemID: Long, linkFilename: String?, fileUri: String?) {
        val values = ContentValues().apply {
            put("TnFileUri", dataFileUri.toString())
            put("ItemID", itemID)
            put("LinkFilename", linkFilename)
            put("Uri", fileUri)
            // Stored in epoch milliseconds and rewritten on updates as well as inserts.
            put("UpdatedTime",  DateTime.now().timeInMillis)
        }
        // Looking up the key triple first keeps one row per key instead of adding duplicates.
        val existingID = getFileLinkMapID(dataFileUri, itemID, linkFilename)
        if (existingID != -1L) {
            db!!.update("FileUriMap", values, "MapID = ?", arrayOf(existingID.toString()))
        } else {
            db!!.insert("FileUriMap", null, values)
        }
    }

    fun getFileLinkMapID(dataFileUri: Uri, itemID: Long, linkFilename: String?): Long {
        val query = "SELECT MapID FROM FileUriMap WHERE TnFileUri = ? AND ItemID = ? AND LinkFilename = ?"
        val stmt: SQLiteStatement = db!!.compileStatement(query)
        stmt.bindString(1, dataFileUri.toString())
        stmt.bindLong(2,itemID)
        stmt.bindString(3, linkFilename)
        return try {
            // simpleQueryForLong throws SQLiteDoneException when no row matches, which becomes -1;
            // when several rows match, the first row's value is returned.
            stmt.simpleQueryForLong()
        } catch (e: SQLiteDoneException) {
            -1
        } finally {
            stmt.close()
        }
    }

    fun getFileLinkMapUri(dataFileUri: Uri, itemID: Long, linkFilename: String?): String? {
        val query = "SELECT Uri FROM FileUriMap WHERE TnFileUri = ? AND ItemID = ? AND LinkFilename = ?"
        val stmt: SQLiteStatement = db!!.compileStatement(query)
        stmt.bindString(1, dataFileUri.toString())
        stmt.bindLong(2,itemID)
        stmt.bindString(3, linkFilename)
        return try {
            // A missing row raises SQLiteDoneException, which becomes null; the caller reads that
            // null as a sign to prompt for a link.
            stmt.simpleQueryForString()
        } catch (e: SQLiteDoneException) {
            null
        } finally {
            stmt.close()
        }
    }

    fun deleteFileLinkMap(dataFileUri: Uri, itemID: Long, linkFilename: String?) {
        val existingID = getFileLinkMapID(dataFileUri, itemID, linkFilename)
        db!!.delete("FileUriMap", "MapID = ?", arrayOf(existingID.toString()))
    }
}

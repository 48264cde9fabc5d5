/*
 * Keeps recent search queries and serves them back as search suggestions. Each query reads the
 * stored rows from the base provider and copies them into a new MatrixCursor, giving every row the
 * app's search icon.
 */
package com.briderio.trenotes

import android.content.SearchRecentSuggestionsProvider
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri

class SuggestionProvider : SearchRecentSuggestionsProvider() {

    companion object {
        const val AUTHORITY = "com.briderio.trenotes.SuggestionProvider"
        const val MODE: Int = SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES
    }

    init {
        // setupSuggestions must run at construction, before any query reaches the base class.
        setupSuggestions(AUTHORITY, MODE)
    }

    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor {
        val cursor = super.query(uri, projection, selection, selectionArgs, sortOrder)
        // Icon shown next to each suggestion
        val iconUri = Uri.parse("android.resource://" + context!!.packageName + "/" + R.drawable.ico_search).toString()
        val columns = cursor!!.columnNames
        val newCursor = MatrixCursor(columns)
        if (cursor.moveToFirst()) {
            do {
                // addRow maps values by position, so this order must match the order of `columns`
                // from the base cursor.
                newCursor.addRow(
                    arrayOf(
                        cursor.getInt(cursor.getColumnIndex("suggest_format")),
                        iconUri,
                        cursor.getString(cursor.getColumnIndex("suggest_text_1")),
                        cursor.getString(cursor.getColumnIndex("suggest_intent_query")),
                        cursor.getInt(cursor.getColumnIndex("_id"))
                    )
                )
            } while (cursor.moveToNext())
        }
        // The rows have been copied, so the source cursor can be closed before returning.
        cursor.close()
        return newCursor

    }
}

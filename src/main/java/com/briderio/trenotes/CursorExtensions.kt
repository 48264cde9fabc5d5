/*
 * Null-checked Cursor readers: a NULL column gives null for strings and -1 for ints and longs, the
 * same as a stored -1.
 */
package com.briderio.trenotes

import android.database.Cursor

// null protected versions of cursor get* functions
fun Cursor.getStringEx(column: Int): String? {
    if (isNull(column)) return null
    else return getString(column)
}

fun Cursor.getIntEx(column: Int): Int {
    if (isNull(column)) return -1
    else return getInt(column)
}

fun Cursor.getLongEx(column: Int): Long {
    if (isNull(column)) return -1
    else return getLong(column)
}

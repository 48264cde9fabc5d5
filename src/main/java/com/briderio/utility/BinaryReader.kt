/*
 * Reads the big-endian values written by BinaryWriter: length-prefixed byte arrays and strings,
 * and a 16-byte date-time made of eight shorts. A length of zero or less yields null, so an empty
 * string or array written by BinaryWriter comes back as null.
 */
package com.briderio.utility

import java.io.DataInputStream
import java.io.InputStream
import java.util.Calendar
import java.util.GregorianCalendar

class BinaryReader(input:InputStream):DataInputStream(input)
{
    fun readByteArray():ByteArray? = with(readInt()){ if (this > 0) { ByteArray(this).apply { readFully(this, 0, this@with) }} else null }

    fun readString():String?
    {
        with(readInt())
        {
            if (this > 0)
            {
                val result = StringBuilder()
                repeat(this){ result.append(readChar()) }
                return result.toString()
            }

            return null
        }
    }

    fun readSystemTime():Calendar?
    {
        val year = readShort()
        val month = readShort()

        // dayOfWeek
        readShort()

        val day = readShort()
        val hour = readShort()
        val minute = readShort()
        val second = readShort()
        val millis = readShort()

        // Month is stored 1-based and 0 marks a null time; e.g. stored month 3 becomes Calendar
        // month 2, which is March.
        if (month.toInt() == 0)
            return null

        return GregorianCalendar(year.toInt(), month - 1, day.toInt(), hour.toInt(), minute.toInt(), second.toInt()).apply { set(Calendar.MILLISECOND, millis.toInt()) }
    }
}

/*
 * Writes the big-endian format that BinaryReader reads: an int length before byte arrays and
 * strings (0 for null), strings as two-byte chars, and dates as eight shorts.
 */
package com.briderio.utility

import java.io.DataOutputStream
import java.io.OutputStream
import java.util.Calendar

class BinaryWriter(out:OutputStream): DataOutputStream(out)
{
    fun writeByteArray(data:ByteArray?)
    {
        val length = data?.size ?: 0

        writeInt(length)
        if (data != null)
            write(data, 0, length)
    }

    fun writeString(data:String?)
    {
        writeInt(data?.length ?: 0)
        if (data != null)
            writeChars(data)
    }

    fun writeSystemTime(data:Calendar?)
    {
        if (data == null)
        {
            // Four zero ints fill the same 16 bytes as the eight shorts below, and their zero
            // month tells the reader to return null.
            writeInt(0)
            writeInt(0)
            writeInt(0)
            writeInt(0)
            return
        }

        writeShort(data[Calendar.YEAR].toShort().toInt())
        writeShort((data[Calendar.MONTH] + 1).toShort().toInt())
        // Calendar counts Sunday as 1, so it is stored as 0; the reader skips this field.
        writeShort((data[Calendar.DAY_OF_WEEK] - 1).toShort().toInt())
        writeShort(data[Calendar.DAY_OF_MONTH].toShort().toInt())
        writeShort(data[Calendar.HOUR_OF_DAY].toShort().toInt())
        writeShort(data[Calendar.MINUTE].toShort().toInt())
        writeShort(data[Calendar.SECOND].toShort().toInt())
        writeShort(data[Calendar.MILLISECOND].toShort().toInt())
    }
}

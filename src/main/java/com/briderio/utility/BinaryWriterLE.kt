/*
 * Writes little-endian values matching BinaryReaderLE, each encoded into a ByteBuffer and passed
 * to the buffered stream, so nothing reaches the underlying stream until the buffer fills or the
 * writer is flushed or closed. Nullable arrays and strings are prefixed by their length, with 0
 * for null.
 */
package com.briderio.utility

import java.io.BufferedOutputStream
import java.io.OutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Calendar

class BinaryWriterLE(out:OutputStream):BufferedOutputStream(out)
{
    fun writeInt(value:Int)
    {
        ByteBuffer.allocate(4).apply { order(ByteOrder.LITTLE_ENDIAN); putInt(value);write(this.array()) }
    }

    fun writeShort(value:Short)
    {
        ByteBuffer.allocate(2).apply { order(ByteOrder.LITTLE_ENDIAN); putShort(value); write(this.array()) }
    }

    /**
     * Writes the raw bytes with no length prefix, so the reader must already know the count; null
     * writes nothing.
     */
    fun writeBytes(value: ByteArray?)
    {
        if (value != null)
            ByteBuffer.allocate(value.size).apply { order(ByteOrder.LITTLE_ENDIAN); put(value); write(this.array()) }
    }

    fun writeByteArray(value: ByteArray?)
    {
        if (value == null)
            writeInt(0)
        else
        {
            writeInt(value.size)
            ByteBuffer.allocate(value.size).apply { order(ByteOrder.LITTLE_ENDIAN); put(value); write(this.array()) }
        }
    }

    fun writeShortByteArray(value: ByteArray?)
    {
        if (value == null)
            writeShort(0)
        else
        {
            // Sizes above 32767 wrap when cast to Short, e.g. 40000 is written as -25536, which
            // BinaryReaderLE reads back as null.
            writeShort(value.size.toShort())
            ByteBuffer.allocate(value.size).apply { order(ByteOrder.LITTLE_ENDIAN); put(value); write(this.array()) }
        }
    }

    fun writeChar(value:Char)
    {
        ByteBuffer.allocate(2).apply { order(ByteOrder.LITTLE_ENDIAN); putChar(value); write(this.array()) }
    }

    fun writeString(value:String?)
    {
        if (value == null)
            writeInt(0)
        else
        {
            // The prefix is the char count, and each char then takes two little-endian bytes, e.g.
            // "ab" takes 4 + 4 = 8 bytes.
            writeInt(value.length)
            value.toCharArray().forEach { writeChar(it) }
        }
    }

    fun writeSystemTime(value:Calendar?)
    {
        if (value == null)
        {
            writeInt(0)
            writeInt(0)
            writeInt(0)
            writeInt(0)
        }
        else
        {
            writeShort(value[Calendar.YEAR].toShort())
            writeShort((value[Calendar.MONTH] + 1).toShort())
            writeShort((value[Calendar.DAY_OF_WEEK] - 1).toShort())
            writeShort(value[Calendar.DAY_OF_MONTH].toShort())
            writeShort(value[Calendar.HOUR_OF_DAY].toShort())
            writeShort(value[Calendar.MINUTE].toShort())
            writeShort(value[Calendar.SECOND].toShort())
            writeShort(value[Calendar.MILLISECOND].toShort())
        }
    }
}

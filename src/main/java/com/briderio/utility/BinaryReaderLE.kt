/*
 * Reads the little-endian counterparts of BinaryWriterLE's values from a buffered stream. Every
 * read goes through readFully, so a value split over several underlying reads is assembled whole,
 * and a stream that ends early throws EOFException instead of yielding a partial value. Length
 * prefixes are 32-bit, except in readShortByteArray where they are 16-bit.
 */
package com.briderio.utility

import java.io.BufferedInputStream
import java.io.EOFException
import java.io.InputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Calendar
import java.util.GregorianCalendar

class BinaryReaderLE(input:InputStream):BufferedInputStream(input)
{
    // Reads until the array is full, as one value's bytes may arrive over several reads; the end
    // of the stream before that is reported as EOFException.
    private fun readFully(bytes:ByteArray)
    {
        var offset = 0
        while (offset < bytes.size)
        {
            val count = read(bytes, offset, bytes.size - offset)
            if (count == -1)
                throw EOFException()
            offset += count
        }
    }

    fun readInt():Int
    {
        // Little-endian order means the bytes 01 00 00 00 decode to 1.
        ByteBuffer.allocate(4).apply {
            order(ByteOrder.LITTLE_ENDIAN)
            readFully(this.array())
            return this.getInt()
        }
    }

    fun readShort():Short
    {
        ByteBuffer.allocate(2).apply {
            order(ByteOrder.LITTLE_ENDIAN)
            readFully(this.array())
            return this.getShort()
        }
    }

    fun readByteArray():ByteArray?
    {
        with(readInt())
        {
            if (this > 0)
            {
                val buffer = ByteBuffer.allocate(this)
                buffer.order(ByteOrder.LITTLE_ENDIAN)
                readFully(buffer.array())
                return ByteArray(this).apply { buffer.get(this) }
            }

            return null
        }
    }

    /**
     * The 16-bit length caps arrays at 32767 bytes; a zero or negative length returns null without
     * reading further.
     */
    fun readShortByteArray():ByteArray?
    {
        with(readShort())
        {
            if (this > 0)
            {
                val buffer = ByteBuffer.allocate(this.toInt())
                buffer.order(ByteOrder.LITTLE_ENDIAN)
                readFully(buffer.array())
                return ByteArray(this.toInt()).apply { buffer.get(this) }
            }

            return null
        }
    }

    fun readChar():Char
    {
        ByteBuffer.allocate(2).apply {
            order(ByteOrder.LITTLE_ENDIAN)
            readFully(this.array())
            return this.getChar()
        }
    }


    /**
     * The length counts chars, not bytes: a length of 3 consumes 4 + 3 × 2 = 10 bytes.
     */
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


    /**
     * Consumes exactly eight shorts (16 bytes) even when it returns null, so the stream stays
     * aligned for the next value.
     */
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

        // Month 0 arises from a null time, which BinaryWriterLE writes as 16 zero bytes.
        if (month.toInt() == 0)
            return null

        return GregorianCalendar(year.toInt(), month - 1, day.toInt(), hour.toInt(), minute.toInt(), second.toInt()).apply { set(Calendar.MILLISECOND, millis.toInt()) }
    }
}

package com.briderio.utility

import java.io.Serializable
import java.util.Calendar
import java.util.GregorianCalendar

/**
 * The calendar used for every item date. A new DateTime holds the current moment; it travels in
 * Bundles as a Serializable. month is 0-based, as in Calendar.
 */
class DateTime : GregorianCalendar, Serializable {
    constructor() : super()

    constructor(ms: Long) : super() {
        timeInMillis = ms
    }

    val year: Int
        get() = get(Calendar.YEAR)
    val month: Int
        get() = get(Calendar.MONTH)
    val day: Int
        get() = get(Calendar.DAY_OF_MONTH)
    val hour: Int
        get() = get(Calendar.HOUR_OF_DAY)
    val minute: Int
        get() = get(Calendar.MINUTE)

    /** Keeps the date and clears the time of day. */
    fun setMidnight() {
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }

    companion object {
        @JvmStatic
        fun now() = DateTime()

        /** Today at midnight. */
        @JvmStatic
        fun today() = DateTime().apply { setMidnight() }

        @JvmStatic
        fun fromTimeMs(ms: Long) = DateTime(ms)

        /** From Unix time, in seconds. */
        @JvmStatic
        fun fromUnixTime(seconds: Long) = DateTime(seconds * 1000)
    }
}

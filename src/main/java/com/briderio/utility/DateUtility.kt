package com.briderio.utility

import android.content.Context
import java.util.Date

/**
 * Date and time text in the user's locale. The short, medium, long and time forms follow the
 * device settings (including 12/24-hour time); the full form also names the weekday.
 */
object DateUtility {
    @JvmStatic
    fun formatShortDate(context: Context, date: Date): String =
        android.text.format.DateFormat.getDateFormat(context).format(date)

    @JvmStatic
    fun formatMediumDate(context: Context, date: Date): String =
        android.text.format.DateFormat.getMediumDateFormat(context).format(date)

    @JvmStatic
    fun formatLongDate(context: Context, date: Date): String =
        android.text.format.DateFormat.getLongDateFormat(context).format(date)

    @JvmStatic
    fun formatFullDate(context: Context, date: Date): String =
        java.text.DateFormat.getDateInstance(java.text.DateFormat.FULL).format(date)

    @JvmStatic
    fun formatTime(context: Context, date: Date): String =
        android.text.format.DateFormat.getTimeFormat(context).format(date)
}

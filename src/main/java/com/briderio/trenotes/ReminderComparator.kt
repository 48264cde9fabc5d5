/*
 * Orders reminders by their item's reminderTime, earliest first; null arguments throw.
 */
package com.briderio.trenotes

import java.util.Comparator

class ReminderComparator : Comparator<ReminderItem> {
    override fun compare(o1: ReminderItem?, o2: ReminderItem?): Int {
        return o1!!.item.reminderTime.compareTo(o2!!.item.reminderTime)
    }
}

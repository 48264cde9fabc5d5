/*
 * Pairs an item with a notification ID and an optional work UUID.
 */
package com.briderio.trenotes

import java.util.UUID

data class ReminderItem(var item: StdItem3, var notifyID: Int = 0, var workID: UUID? = null)

/*
 * Handles a reminder broadcast by posting a notification for one item. onReceive reads the item
 * ID, title and check date from the intent. It builds a notification whose tap opens
 * ListEditActivity for that item and whose dismissal broadcasts NotifyClearAction, and it
 * describes the due time with getDisplayDate. After posting, it advances the stored notify ID and
 * publishes the intent's extras, flagged with SetNotification, through ObservableData.
 */
package com.briderio.trenotes

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap

import com.briderio.utility.DateTime
import com.briderio.utility.ObservableData
import com.briderio.utility.loadDrawable

import java.util.Calendar
import java.util.concurrent.TimeUnit

class ReminderAction : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // A missing ItemID gives -1, and a missing CheckDate gives the current time, which shows
        // as the now text.
        val itemID = intent.getLongExtra("ItemID", -1)
        val itemTitle = intent.getStringExtra("Title")
        val checkDate = DateTime.fromTimeMs(intent.getLongExtra("CheckDate", DateTime.now().timeInMillis))
        val configs = Configs(context)
        val nmanager = ContextCompat.getSystemService(context, NotificationManager::class.java)
        // Without a NotificationManager nothing is posted and the notify ID is not advanced.
        if(nmanager == null)
            return

        val dateNow = DateTime.now()
        // Pins the current time to second 10 of its minute, so 09:30:47.5 becomes 09:30:10.0
        // before the difference is measured.
        dateNow.set(Calendar.SECOND, 10)
        dateNow.set(Calendar.MILLISECOND, 0)

        // FLAG_IMMUTABLE exists only from API 23, so earlier versions get FLAG_UPDATE_CURRENT
        // alone.
        val pendingFlags = if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M)
            PendingIntent.FLAG_UPDATE_CURRENT
        else
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        val notificationBuilder = NotificationCompat.Builder(context, "AnTreNotes01")

        val actIntent = Intent(context, ListEditActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            putExtra("FromReminder", true)
            putExtra("ItemID", itemID)
        }

        // The notify ID serves as the request code here, for the delete intent and as the
        // notification ID, and all three are read before it is incremented, so a new ID keeps
        // FLAG_UPDATE_CURRENT from replacing the extras of an earlier reminder's PendingIntents.
        notificationBuilder.setContentIntent(PendingIntent.getActivity(context, configs.getNotifyID(), actIntent, pendingFlags))
        val deleteIntent = Intent(context, NotifyClearAction::class.java).apply {
            putExtra("ItemID", itemID)
        }
        notificationBuilder.setDeleteIntent(PendingIntent.getBroadcast(context, configs.getNotifyID(), deleteIntent, pendingFlags))
        notificationBuilder.setContentTitle(itemTitle)
        notificationBuilder.setContentText(getDisplayDate(context, checkDate, dateNow))
        notificationBuilder.setAutoCancel(true)
        notificationBuilder.setDefaults(Notification.DEFAULT_ALL)
        notificationBuilder.setSmallIcon(R.drawable.ic_reminder)

        if (intent.hasExtra("Icon")) {
            val largeDrawable = context.loadDrawable(intent.getIntExtra("Icon", 0))
            notificationBuilder.setLargeIcon(largeDrawable.toBitmap())
        }

        nmanager.notify(configs.getNotifyID(), notificationBuilder.build())
        configs.setNotifyID(configs.getNotifyID() + 1)

        // Copies the received extras so that adding the SetNotification flag leaves the intent
        // itself unchanged.
        val updateData = Bundle(intent.extras)
        updateData.putBoolean("SetNotification", true)
        ObservableData.getInstance().updateValue(updateData)
    }

    /**
     * Builds the text from the whole seconds between checkDate and curTime, split into days, hours
     * and minutes, with leftover seconds dropped; a part that is zero is left out and a value of
     * exactly 1 uses the singular string. For 93660 seconds ahead: days 1, hours 93660/3600%24 =
     * 2, minutes 93660/60%60 = 1.
     */
    private fun getDisplayDate(context: Context, checkDate: DateTime, curTime: DateTime): String{
        val minuteRes: Int
        val hourRes: Int
        val dayRes: Int

        var difference = TimeUnit.MILLISECONDS.toSeconds(checkDate.timeInMillis - curTime.timeInMillis)
        val isFuture = difference > 0
        if(!isFuture)
            difference = -difference
        val minutes = difference/60%60
        val hours = difference/3600%24
        val days = difference/86400
        var diffString = ""
        if(isFuture && difference >= 60){
            diffString += context.getString(R.string.duein) + " "
        }
        // Less than a minute either way shows only the now text, with neither duein nor overdue.
        if(difference < 60){
            diffString += context.getString(R.string.now) + " "
        }
        else{
            if(days > 0){
                dayRes = if(days == 1L)
                    R.string.xday
                else
                    R.string.xdays
                diffString += context.getString(dayRes, days) + " "
            }
            if(hours > 0){
                hourRes = if(hours == 1L)
                    R.string.xhour
                else
                    R.string.xhours
                diffString += context.getString(hourRes, hours) + " "
            }
            if(minutes > 0){
                minuteRes = if(minutes == 1L)
                    R.string.xmin
                else
                    R.string.xmins
                diffString += context.getString(minuteRes, minutes) + " "
            }
        }
        // Removes the trailing space left after each part, plus any other leading or trailing
        // control characters.
        diffString = diffString.trim { it <= ' ' }
        if(!isFuture && difference >= 60){
            diffString += " " + context.getString(R.string.overdue)
        }
        return diffString
    }

}

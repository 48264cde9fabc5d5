/*
 * Keeps the reminders of note items, posts their notifications and schedules the next alarm.
 * loadEvents, addEvent and addAlarm fill allEvents. notifyReminders posts a notification for each
 * due item in that list, moves those items to eventsShown and reschedules. addAlarms sets the
 * single shared alarm to the earliest item still pending. Items leave through removeEvent,
 * removeShownEvent or clearShownReminders. notifyID both counts notifications and is stored on
 * each shown item, so a later addAlarm can cancel that item's notification.
 */
package com.briderio.trenotes;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class ReminderMgr {

    /**
     * Next notification ID, also used as the request code of each content PendingIntent so they
     * stay distinct; it goes up by one for each posted notification.
     */
    private int notifyID = 1000;
    /**
     * Items whose reminders have not been shown yet; addAlarms picks the earliest of them.
     */
    private ArrayList<StdItem2> allEvents = new ArrayList<>();
    private ArrayList<StdItem2> eventsShown = new ArrayList<>();

    public void addEvent(StdItem2 item)
    {
        // Duplicates are ignored, so adding an edited item again still leaves one entry.
        if (!allEvents.contains(item))
            allEvents.add(item);
    }

    public void addAlarm(StdItem2 item, Context context)
    {
        addEvent(item);
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification already showing for this item is cancelled, and its ID cleared, before
        // the reminder is scheduled again.
        if (item.notifyID > 0)
        {
            notificationManager.cancel(item.notifyID);
            item.notifyID = 0;
        }
        // Every alarm uses request code 0 and the same intent, so they share one PendingIntent; it
        // is set to the earliest pending reminder.
        addAlarms(context);
    }

    public void removeEvent(StdItem2 item)
    {
        allEvents.remove(item);
    }

    public void removeShownEvent(StdItem2 item)
    {
        item.notifyID = 0;
        eventsShown.remove(item);
    }

    public void loadEvents(BasicItem2 parent)
    {
        //add children who have reminders set
        for(StdItem2 item : parent.children)
        {
            // Recurses through the whole subtree. Unlike addEvent it does not check for
            // duplicates, so calling it twice on the same tree lists items twice.
            if (item.isReminderSet())
                allEvents.add(item);
            if (item.hasChildren())
                loadEvents(item);
        }
    }

    public void notifyReminders(Context context)
    {
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        Calendar now = Calendar.getInstance();
        // Reminder times carry 1 in their seconds field, so setting now to second 10 of the
        // current minute makes every reminder in this minute due. For example, a reminder at
        // 09:30:01 fires when now is 09:30:45, which becomes 09:30:10.
        now.set(Calendar.SECOND, 10);
        now.set(Calendar.MILLISECOND, 0);
        for(StdItem2 item : allEvents)
        {
            if (item.getReminderTime().compareTo(now) <= 0)
            {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "AnTreNotes01");

                Intent intent = new Intent(context, ListEditActivity.class);
                intent.putExtra("ItemID", item.itemID);
                intent.putExtra("FromReminder", true);
                // The request code is this notification's ID, so each item opens its own
                // ListEditActivity; with FLAG_UPDATE_CURRENT, a shared code would overwrite the
                // extras.
                builder.setContentIntent(PendingIntent.getActivity(context, notifyID, intent, PendingIntent.FLAG_UPDATE_CURRENT));
                
                item.notifyID = notifyID;
                // All delete intents use request code 0, so one PendingIntent serves the dismissal
                // of every notification.
                Intent clearIntent = new Intent(context, NotifyClearAction.class);
                final PendingIntent clearPendingIntent =
                        PendingIntent.getBroadcast(context, 0, clearIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setDeleteIntent(clearPendingIntent);
                builder.setContentTitle(item.name);
                builder.setContentText(getDisplayDate(item, now, context));
                builder.setAutoCancel(true);
                builder.setDefaults(NotificationCompat.DEFAULT_ALL);
                builder.setSmallIcon(R.drawable.reminder);

                notificationManager.notify(notifyID++, builder.build());

                eventsShown.add(item);
            }
        }
        // Shown items are removed after the loop, because removing from allEvents while iterating
        // over it would throw ConcurrentModificationException.
        for(StdItem2 item : eventsShown)
        {
            allEvents.remove(item);
        }
        // Schedule the shared alarm for the next pending reminder.
        addAlarms(context);
    }

    private String getDisplayDate(StdItem2 event, Calendar now, Context context)
    {
        // Counts from the task date when there is one, otherwise from the reminder time.
        Calendar date = event.taskDate == null ? event.getReminderTime() : event.taskDate;

        //subtract dates to get diff
        long diff=date.getTimeInMillis() - now.getTimeInMillis();
        //convert milliseconds to seconds since diff is in milliseconds
        long diffSeconds=TimeUnit.MILLISECONDS.toSeconds(diff);
        boolean inFuture = diffSeconds > 0;
        if (!inFuture)
            diffSeconds = -diffSeconds;

        // Splits the absolute difference into parts: 90,061 s gives day 1, hour 1, minute 1, and
        // leftover seconds are dropped.
        long minute = (diffSeconds / 60) % 60;
        long hour = (diffSeconds / (60 * 60)) % 24;
        long day = (diffSeconds / (24 * 60 * 60));

        String retVal = "";
        // The words added depend on the sign. 90,061 s ahead yields duein plus 1 day, 1 hour and 1
        // min. 3,660 s behind yields the hour and minute followed by overdue. Under a minute
        // either way yields only now.
        if (inFuture && diffSeconds >= 60)
        {
            retVal += context.getString(R.string.duein);
            retVal += " ";
        }
        if (diffSeconds < 60)
        {
            retVal += context.getString(R.string.now);
            retVal += " ";
        }
        if (day > 0)
        {
            retVal += context.getString(day == 1 ? R.string.xday : R.string.xdays, day);
            retVal += " ";
        }
        if (hour > 0)
        {
            retVal += context.getString(hour == 1 ? R.string.xhour : R.string.xhours, hour);
            retVal += " ";
        }
        if (minute > 0)
        {
            retVal += context.getString(minute == 1 ? R.string.xmin : R.string.xmins, minute);
            retVal += " ";
        }
        retVal = retVal.trim();

        if (!inFuture && diffSeconds >= 60)
            retVal += " " + context.getString(R.string.overdue);

        return retVal;
    }

    public void addAlarms(Context context)
    {
        AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // All alarms share one PendingIntent, so one alarm is set for the earliest pending reminder.
        StdItem2 earliest = null;
        for(StdItem2 item : allEvents)
        {
            // Only a strictly earlier time replaces the current pick, so on a tie the first item
            // found is kept.
            if (earliest == null || item.getReminderTime().compareTo(earliest.getReminderTime()) < 0)
                earliest = item;
        }
        if (earliest != null)
        {
            // ReminderAction posts the notification from these extras; FLAG_UPDATE_CURRENT puts
            // them into the shared PendingIntent.
            Intent intent = new Intent(context, ReminderAction.class);
            intent.putExtra("ItemID", earliest.itemID);
            intent.putExtra("Title", earliest.name);
            // CheckDate is the task date when one is set, else the reminder time, the same date
            // getDisplayDate counts from.
            intent.putExtra("CheckDate", (earliest.taskDate == null ? earliest.getReminderTime() : earliest.taskDate).getTimeInMillis());
            PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // RTC_WAKEUP fires at wall-clock time even while the device sleeps; no alarm is set
            // here when allEvents is empty.
            alarmMgr.set(AlarmManager.RTC_WAKEUP, earliest.getReminderTime().getTimeInMillis(), alarmIntent);
        }
    }

    /**
     * Clears the reminder flag on each shown item and forgets its notification.
     */
    public void clearShownReminders()
    {
        for(StdItem2 item : eventsShown)
        {
            item.removeReminder();
            item.notifyID = 0;
        }
        eventsShown.clear();
    }

    public static void removeReminders(Context context)
    {
        // This intent equals the one addAlarms uses with request code 0, and extras are not
        // compared, so it matches the pending alarm's PendingIntent and cancels it; every
        // notification of the app is then cleared as well.
        Intent intent = new Intent(context, ReminderAction.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarmMgr.cancel(pendingIntent);

        final NotificationManager notif = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notif.cancelAll();
    }

}

package com.calteto.radiofx_kernel.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.calteto.radiofx_kernel.ui.fragments.event.EventReminder;

/**
 * Alarms for event reminders. Each event has one alarm, which fires EventReminderReceiver at the
 * reminder's time (the event time less the advance chosen by the user).
 */
public final class AlarmHelper {
    static final String ACTION_EVENT_REMINDER = "com.calteto.radiofx_kernel.EVENT_REMINDER";
    static final String EXTRA_EVENT_ID = "event_id";

    private AlarmHelper() {
    }

    /**
     * Sets, or moves, the alarm of the reminder's event to the reminder's time.
     */
    public static void setAlarm(Context context, EventReminder reminder) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, reminder.getTime(),
                reminderIntent(context, reminder.getEventId()));
    }

    /**
     * Cancels the alarm of the event, if one is set.
     */
    public static void deleteAlarm(Context context, String eventId) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = reminderIntent(context, eventId);
        alarmManager.cancel(pendingIntent);
        pendingIntent.cancel();
    }

    /**
     * The event id is also put in the intent's data, so that each event gets its own
     * PendingIntent (extras alone do not tell PendingIntents apart).
     */
    private static PendingIntent reminderIntent(Context context, String eventId) {
        Intent intent = new Intent(context, EventReminderReceiver.class)
                .setAction(ACTION_EVENT_REMINDER)
                .setData(Uri.fromParts("event", eventId, null))
                .putExtra(EXTRA_EVENT_ID, eventId);
        return PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}

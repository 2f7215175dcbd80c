package com.calteto.radiofx_kernel.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.format.DateFormat;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.managers.RealmManager;
import com.calteto.radiofx_kernel.ui.activities.LoadingActivity;
import com.calteto.radiofx_kernel.ui.fragments.event.EventReminder;

import java.util.ArrayList;
import java.util.Date;

/**
 * Receives the alarms set by AlarmHelper and shows the event's reminder notification. A repeating
 * reminder is then moved to the event's next occurrence and its alarm set again. After a reboot,
 * which clears all alarms, the stored reminders are set again.
 */
public class EventReminderReceiver extends BroadcastReceiver {
    private static final String CHANNEL_ID = "event_reminders";

    @Override
    public void onReceive(Context context, Intent intent) {
        RealmManager realmManager = RealmManager.realmManager();
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            long now = System.currentTimeMillis();
            for (EventReminder reminder : new ArrayList<>(realmManager.getAllEventReminders())) {
                // A one-off reminder whose time has passed is not set again.
                if (reminder.isRepeating() || reminder.getTime() > now) {
                    scheduleNext(context, realmManager, reminder);
                }
            }
            return;
        }

        // A reminder deleted since its alarm was set shows nothing.
        EventReminder reminder = realmManager.getEventReminder(intent.getStringExtra(AlarmHelper.EXTRA_EVENT_ID));
        if (reminder == null) {
            return;
        }
        showNotification(context, reminder);
        if (reminder.isRepeating()) {
            scheduleNext(context, realmManager, reminder);
        }
    }

    /**
     * Moves the reminder on, occurrence by occurrence, to its first time after now and sets its
     * alarm. Nothing is set when the event has no later occurrence.
     */
    private static void scheduleNext(Context context, RealmManager realmManager, EventReminder reminder) {
        long now = System.currentTimeMillis();
        while (reminder.getTime() <= now) {
            long next = reminder.getNextTime();
            if (next < 0) {
                return;
            }
            realmManager.updateReminderTime(reminder, next);
        }
        AlarmHelper.setAlarm(context, reminder);
    }

    private static void showNotification(Context context, EventReminder reminder) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.event_reminder_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent open = new Intent(context, LoadingActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String startTime = DateFormat.getTimeFormat(context).format(new Date(reminder.getActualTime()));
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.bell_active)
                .setContentTitle(reminder.getEventName())
                .setContentText(context.getString(R.string.event_reminder_text, reminder.getStationName(), startTime))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        // Without POST_NOTIFICATIONS (API 33+) the system drops the notification.
        NotificationManagerCompat.from(context).notify(reminder.getEventId().hashCode(), builder.build());
    }
}

/*
 * Shows the wake-up countdown as an ongoing foreground notification whose chronometer counts down
 * to now plus the "duration" extra; tapping it opens LoadingActivity. A main-thread handler
 * removes the notification and stops the service once that time has passed. onDestroy drops the
 * pending runnable, so an early stop, such as the one AlarmReceiver sends, leaves nothing queued.
 */
package com.calteto.radiofx_kernel.wake_up_alarm;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.format.DateFormat;

import androidx.core.app.NotificationCompat;

import com.calteto.radiofx_kernel.MyFirebaseMessagingService;
import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.ui.activities.LoadingActivity;

/**
 * Wake-up alarm countdown: a foreground service showing the set alarm (notification id 1, on the
 * "radio_fx_12" channel the alarm screen creates) until "duration" milliseconds have passed, when
 * AlarmReceiver starts the station. Cancelling the alarm stops this service.
 */
public class RadioServiceAlarmManager extends Service {
    private static final String CHANNEL_ID = "radio_fx_12";
    private static final int NOTIFICATION_ID = 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable alarmTime = () -> {
        stopForeground(true);
        stopSelf();
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        long duration = intent.getLongExtra("duration", 0);
        // With duration 1_800_000 (30 minutes), wakeUpAt is now plus 30 minutes, the time that
        // both the text and the counting-down chronometer refer to. A missing extra gives 0, so
        // the service stops on the handler's next turn.
        long wakeUpAt = System.currentTimeMillis() + duration;

        PendingIntent openApp = PendingIntent.getActivity(this, 0, new Intent(this, LoadingActivity.class),
                MyFirebaseMessagingService.getFlagForPendingIntents(PendingIntent.FLAG_UPDATE_CURRENT));
        startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.bg_pin)
                .setContentTitle(getString(R.string.wake_up_alarm_title))
                .setContentText(getString(R.string.wake_up_alarm_text, DateFormat.getTimeFormat(this).format(wakeUpAt)))
                .setWhen(wakeUpAt)
                .setUsesChronometer(true)
                .setChronometerCountDown(true)
                .setOngoing(true)
                .setContentIntent(openApp)
                .build());

        // Clearing first means a repeated start replaces the pending stop, so only the latest
        // duration counts.
        handler.removeCallbacks(alarmTime);
        handler.postDelayed(alarmTime, duration);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(alarmTime);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

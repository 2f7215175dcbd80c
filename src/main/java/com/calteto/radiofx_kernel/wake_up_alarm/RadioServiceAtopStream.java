/*
 * Counts down a sleep timer in a foreground notification, then sends RadioService a command and
 * stops itself. onStartCommand sets up the channel and notification and posts stopStream on the
 * main looper after "STOP_AFTER" milliseconds. onDestroy removes that runnable, so stopping the
 * service early cancels the timer without sending the command.
 */
package com.calteto.radiofx_kernel.wake_up_alarm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.format.DateFormat;

import androidx.core.app.NotificationCompat;

import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.radio_service.RadioService;

/**
 * Sleep timer: a foreground service that pauses the radio once "STOP_AFTER" milliseconds have
 * passed, then stops itself. A new start replaces the running timer.
 */
public class RadioServiceAtopStream extends Service {
    private static final String CHANNEL_ID = "radio_fx_sleep_timer";
    private static final int NOTIFICATION_ID = 2;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable stopStream = () -> {
        // RadioService pauses on the "COMMAND" extra "PLAY".
        startService(new Intent(this, RadioService.class).putExtra("COMMAND", "PLAY"));
        stopForeground(true);
        stopSelf();
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        long stopAfter = intent.getLongExtra("STOP_AFTER", 0);
        // For STOP_AFTER 900_000 (15 minutes), stopAt is now plus 15 minutes: it is shown as a
        // clock time in the text and is the chronometer's target. A missing extra gives 0, and the
        // runnable then runs on the handler's next turn.
        long stopAt = System.currentTimeMillis() + stopAfter;

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist from Android O on, and a foreground notification there needs
        // one. Registering the same id again on a later start does not make a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.sleep_timer_title), NotificationManager.IMPORTANCE_LOW));
        }
        startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.bg_pin)
                .setContentTitle(getString(R.string.sleep_timer_title))
                .setContentText(getString(R.string.sleep_timer_text, DateFormat.getTimeFormat(this).format(stopAt)))
                .setWhen(stopAt)
                .setUsesChronometer(true)
                .setChronometerCountDown(true)
                .setOngoing(true)
                .build());

        // Removing first makes a new start replace the running timer instead of adding a second
        // one.
        handler.removeCallbacks(stopStream);
        handler.postDelayed(stopStream, stopAfter);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(stopStream);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

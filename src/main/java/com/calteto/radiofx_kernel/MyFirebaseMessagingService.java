/*
 * Receives Firebase Cloud Messaging callbacks. A new push token is handed to PreferencesManager,
 * and each incoming message becomes a system notification whose tap opens LoadingActivity.
 * getFlagForPendingIntents is public and static, so it can be called without a service instance.
 */
package com.calteto.radiofx_kernel;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.calteto.radiofx_kernel.managers.PreferencesManager;
import com.calteto.radiofx_kernel.ui.activities.LoadingActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Keeps the device's push token and shows each push message as a notification that opens the
 * app.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * PendingIntents must state their mutability from API 31; the app's are immutable.
     */
    public static int getFlagForPendingIntents(int flags) {
        // FLAG_IMMUTABLE exists only from API 23, so older devices get the flags unchanged.
        // Example: FLAG_UPDATE_CURRENT on API 33 becomes FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return flags | PendingIntent.FLAG_IMMUTABLE;
        }
        return flags;
    }

    @Override
    public void onNewToken(@NonNull String token) {
        // Runs each time FCM issues a token, and the token goes straight to PreferencesManager.
        PreferencesManager.setFcmToken(this, token);
    }

    /**
     * The title and text come from the message's notification part, else from its data keys
     * "title" and "body".
     */
    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        String title;
        String body;
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        if (notification != null) {
            title = notification.getTitle();
            body = notification.getBody();
        } else {
            Map<String, String> data = remoteMessage.getData();
            title = data.get("title");
            body = data.get("body");
        }
        // Only the title gets a fallback, the app name; a null body leaves the notification
        // without text.
        if (title == null) {
            title = getString(R.string.app_name);
        }

        String channelId = getString(R.string.smarttones_channel_name);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Channels are required from API 26 and are created again on every message; creating a
        // channel whose id already exists does not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(getString(R.string.smarttones_channel_description));
            channel.enableVibration(true);
            notificationManager.createNotificationChannel(channel);
        }

        Intent intent = new Intent(this, LoadingActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT means every notification refers to the same
        // PendingIntent, and each new one updates it rather than adding another. The intent
        // carries no extras, so every tap opens the same thing.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent,
                getFlagForPendingIntents(PendingIntent.FLAG_UPDATE_CURRENT));

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.bg_pin)
                .setContentTitle(title)
                .setContentText(body)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setAutoCancel(true)
                .setContentIntent(contentIntent);
        // The id is the clock reduced modulo Integer.MAX_VALUE, so it fits a non-negative int and
        // each message shows as a separate notification. Example: 2,147,483,650 ms gives id 3. Two
        // messages in the same millisecond would share an id, and the second would replace the
        // first.
        notificationManager.notify((int) (System.currentTimeMillis() % Integer.MAX_VALUE), builder.build());
    }
}

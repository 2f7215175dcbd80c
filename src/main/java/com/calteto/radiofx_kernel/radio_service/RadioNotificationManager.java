/*
 * Builds and updates the single playback notification for RadioService and turns its button taps
 * back into calls on that service. The constructor creates one broadcast PendingIntent per
 * transport action and registers nothing itself; each tap arrives in onReceive as a broadcast
 * carrying one of the ACTION_ strings. createNotification picks the buttons from the RadioStatus
 * and the podcast preference, with the large icon coming from getNotificationBuilder's cache. When
 * a logo URL is given, it starts a Picasso load, and on success it rebuilds and reposts the
 * notification under the same NOTIFICATION_ID. updateNotification and fetchStationImageAsync do
 * nothing unless they are called on the main thread.
 */
package com.calteto.radiofx_kernel.radio_service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.media.MediaMetadataCompat;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.calteto.radiofx_kernel.MyFirebaseMessagingService;
import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.managers.PreferencesManager;
import com.calteto.radiofx_kernel.ui.activities.MainActivity;
import com.calteto.radiofx_kernel.ui.activities.SingleMainActivity;
import com.calteto.radiofx_kernel.utils.EventReason;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

public  class RadioNotificationManager extends BroadcastReceiver {
    /**
     * Actions carried by the notification's button broadcasts; onReceive matches against these
     * exact strings, so the PendingIntents and the switch must use the same constants.
     */
    public static final String ACTION_PLAY = "com.example.radiostream.play";
    public static final String ACTION_PAUSE = "com.example.radiostream.pause";
    public static final String ACTION_REWIND = "com.example.radiostream.rewind";
    public static final String ACTION_FORWARD = "com.example.radiostream.forward";
    public static final String ACTION_PREVIOUS = "com.example.radiostream.previous";
    public static final String ACTION_NEXT = "com.example.radiostream.next";

    /**
     * Play and pause share 211, but their Intents differ in action, so Android keeps them as two
     * PendingIntents. contentIntent also uses 211 and stays separate because it is an activity
     * PendingIntent.
     */
    private static final int REQUEST_CODE = 211;
    private static final int REQUEST_CODE_REWIND = 212;
    private static final int REQUEST_CODE_FORWARD = 213;
    private static final int REQUEST_CODE_PREVIOUS = 214;
    private static final int REQUEST_CODE_NEXT = 215;

    /**
     * These are string resource ids, not channel ids; callers resolve them with getString.
     * notificationChannels lists exactly the channels created by createNotificationChannels.
     */
    public static final int DEFAULT_CHANNEL_ID = R.string.default_notification_channel_id;
    private static final int SMARTTONES_CHANNEL_ID = R.string.smarttones_channel_name;
    private static final int [] notificationChannels = new int[]{DEFAULT_CHANNEL_ID, SMARTTONES_CHANNEL_ID};

    private NotificationManagerCompat notificationManager;
    private RadioService mRadioService;

    private final PendingIntent playIntent;
    private final PendingIntent pauseIntent;
    private final PendingIntent rewindIntent;
    private final PendingIntent forwardIntent;
    private final PendingIntent previousIntent;
    private final PendingIntent nextIntent;
    private final PendingIntent contentIntent;

    /**
     * Large-icon cache: cachedBitmap holds either the decoded drawable cachedDrawableId or the
     * bitmap downloaded from cachedLogoUrl. A non-null cachedLogoUrl means the bitmap came from
     * that URL, and fetchStationImageAsync will not load that URL again.
     */
    private Bitmap cachedBitmap;
    private String cachedLogoUrl;
    private int cachedDrawableId = -1;
    /**
     * Kept in a field so the pending Picasso target stays strongly referenced, and so
     * onBitmapLoaded can tell whether a later fetch has replaced it.
     */
    private Target albumArtTarget;
    /**
     * Every post, repost and cancel in this class uses this one id, so each new notification
     * replaces the previous one instead of adding another.
     */
    private static final int NOTIFICATION_ID = 27;

    /**
     * singleActivity chooses which activity a tap on the notification body opens. The service is
     * stored only after every PendingIntent is built.
     */
    public RadioNotificationManager(RadioService radioService, boolean singleActivity) {
        notificationManager = NotificationManagerCompat.from(radioService);

        String pkgName = radioService.getPackageName();

        playIntent = PendingIntent.getBroadcast(radioService, REQUEST_CODE,
                new Intent(ACTION_PLAY).setPackage(pkgName),MyFirebaseMessagingService.getFlagForPendingIntents(PendingIntent.FLAG_UPDATE_CURRENT) );
        pauseIntent = PendingIntent.getBroadcast(radioService, REQUEST_CODE,
                new Intent(ACTION_PAUSE).setPackage(pkgName), MyFirebaseMessagingService.getFlagForPendingIntents(PendingIntent.FLAG_UPDATE_CURRENT));
        rewindIntent = PendingIntent.getBroadcast(radioService, REQUEST_CODE_REWIND,
                new Intent(ACTION_REWIND).setPackage(pkgName), MyFirebaseMessagingService.getFlagForPendingIntents(PendingIntent.FLAG_UPDATE_CURRENT));
        forwardIntent = PendingIntent.getBroadcast(radioService, REQUEST_CODE_FORWARD,
                new Intent(ACTION_FORWARD).setPackage(pkgName), MyFirebaseMessagingService.getFlagForPendingIntents(PendingIntent.FLAG_UPDATE_CURRENT));
        previousIntent = PendingIntent.getBroadcast(radioService, REQUEST_CODE_PREVIOUS,
                new Intent(ACTION_PREVIOUS).setPackage(pkgName), MyFirebaseMessagingService.getFlagForPendingIntents(PendingIntent.FLAG_UPDATE_CURRENT));
        nextIntent = PendingIntent.getBroadcast(radioService, REQUEST_CODE_NEXT,
                new Intent(ACTION_NEXT).setPackage(pkgName), MyFirebaseMessagingService.getFlagForPendingIntents(PendingIntent.FLAG_UPDATE_CURRENT));

        Intent intent = singleActivity ? new Intent(radioService, SingleMainActivity.class):
                new Intent(radioService, MainActivity.class);

        // CLEAR_TOP with SINGLE_TOP brings an existing instance of the activity to the front,
        // instead of stacking a new copy on each tap.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        contentIntent = PendingIntent.getActivity(radioService, REQUEST_CODE, intent, MyFirebaseMessagingService.getFlagForPendingIntents(PendingIntent.FLAG_UPDATE_CURRENT));

        mRadioService = radioService;

        // Clear any existing notification on creation
        notificationManager.cancel(NOTIFICATION_ID);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // Broadcasts without an action are ignored, as are broadcasts that arrive before a service
        // is attached. Unknown actions fall through the switch with no effect.
        if (action == null || mRadioService == null) {
            return;
        }

        switch (action) {
            case ACTION_PLAY:
                mRadioService.resume(true);
                break;
            case ACTION_PAUSE:
                mRadioService.pause(EventReason.NOTIFICATION_BUTTON);
                break;
            case ACTION_REWIND:
                mRadioService.seekReverse();
                break;
            case ACTION_FORWARD:
                // Seek 15 seconds forward
                mRadioService.seekForward(15L);
                break;
            case ACTION_PREVIOUS:
                mRadioService.playPreviousPodcastEpisode();
                break;
            case ACTION_NEXT:
                mRadioService.playNextPodcastEpisode();
                break;
        }
    }

    /**
     * Creates the two channels listed in notificationChannels in one system call. Each channel's
     * id is the resolved string of its resource id.
     */
    public static void createNotificationChannels(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<NotificationChannel> notificationChannelsList = new ArrayList<>();
        for (int notificationChannelId : notificationChannels) {
            String channelId = context.getString(notificationChannelId);
            String channelName = "";
            String description = "";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            boolean vibrate = false;
            int lightColor = Color.WHITE;
            // The smarttones channel keeps default importance, white light and vibration. The
            // default channel, which carries the playback notification, is low importance with
            // blue light and no vibration.
            if (notificationChannelId == SMARTTONES_CHANNEL_ID) {
                channelName = context.getString(SMARTTONES_CHANNEL_ID);
                description = context.getString(R.string.smarttones_channel_description);
                vibrate = true;
            } else if (notificationChannelId == DEFAULT_CHANNEL_ID) {
                channelName = context.getString(R.string.default_notification_channel_id);
                description = context.getString(R.string.default_notification_channel_description);
                lightColor = Color.BLUE;
                importance = NotificationManager.IMPORTANCE_LOW;
                vibrate = false;
            }

            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            channel.setDescription(description);
            channel.enableLights(true);
            channel.enableVibration(true);
            channel.setLightColor(lightColor);
            channel.enableVibration(vibrate);
            notificationChannelsList.add(channel);
        }

        manager.createNotificationChannels(notificationChannelsList);
    }

    /**
     * Title and text come from the media session's current metadata when it has a non-empty title
     * or subtitle, and otherwise from stationName and stationSchool. The buttons depend on
     * radioStatus and on PreferencesManager.isPodcastPlayPause. A non-empty stationLogo also
     * starts an asynchronous art fetch, which reposts the notification later.
     */
    public Notification createNotification(RadioService radioService, RadioStatus radioStatus, String stationName,
                                           String stationSchool, String stationLogo, int drawableLogo) {
        NotificationCompat.Builder notificationBuilder = getNotificationBuilder(radioService, drawableLogo);
        // Each metadata field overrides its argument on its own. For example, a session with title
        // "Song A" and an empty subtitle gives the title "Song A" with the passed stationSchool as
        // text.
        if (radioService.getMediaSession() != null) {
            MediaMetadataCompat mediaResource = radioService.getMediaSession().getController().getMetadata();
            if (mediaResource != null) {
                CharSequence title = mediaResource.getDescription().getTitle();
                CharSequence subtitle = mediaResource.getDescription().getSubtitle();
                if (title != null && title.length() > 0) {
                    stationName = title.toString();
                }
                if (subtitle != null && subtitle.length() > 0) {
                    stationSchool = subtitle.toString();
                }
            }
        }
        notificationBuilder.setContentTitle(stationName)
                .setContentText(stationSchool)
                .setGroup("RadioFx");

        // Linking the MediaStyle to the session token lets the system media controls reflect the
        // session. Without a session, the style still applies but is not linked.
        androidx.media.app.NotificationCompat.MediaStyle mediaStyle = new androidx.media.app.NotificationCompat.MediaStyle();
        if (radioService.getMediaSession() != null) {
            mediaStyle.setMediaSession(radioService.getMediaSession().getSessionToken());
        }

        boolean isPodcastPlayPause = PreferencesManager.isPodcastPlayPause(radioService);

        // A null status is treated as PLAYING, so the notification gets a Pause button.
        if (radioStatus == null) {
            radioStatus = RadioStatus.PLAYING;
        }
        switch (radioStatus) {
            case PLAYING:
            case RESUME:
                // Compact-view indices point into the order of addAction calls. In podcast mode,
                // indices 1, 2 and 3 are rewind, pause or play, and forward, so previous and next
                // appear only in the expanded view. In live mode, index 0 is the single button.
                if (isPodcastPlayPause) {
                    // Podcast mode: [⏮ Previous] [◀◀ Rewind] [⏸ Pause] [▶▶ Forward] [⏭ Next]
                    notificationBuilder
                            .addAction(R.drawable.baseline_skip_previous_24, radioService.getString(R.string.previous), previousIntent)
                            .addAction(R.drawable.back_10_seconds, "Rewind 15 seconds", rewindIntent)
                            .addAction(R.drawable.ic_pause, "Pause", pauseIntent)
                            .addAction(R.drawable.go_forward_15, "Forward 15 seconds", forwardIntent)
                            .addAction(R.drawable.baseline_skip_next_24, radioService.getString(R.string.next), nextIntent)
                            .setOngoing(true)
                            .setStyle(mediaStyle.setShowActionsInCompactView(1, 2, 3));
                } else {
                    // Live radio mode: [⏸ Pause]
                    notificationBuilder
                            .addAction(R.drawable.ic_pause, "Pause", pauseIntent)
                            .setOngoing(true)
                            .setStyle(mediaStyle.setShowActionsInCompactView(0));
                }
                break;
            // setOngoing(false) while paused lets the user swipe the notification away. The
            // playing states set it to true.
            case PAUSED:
                if (isPodcastPlayPause) {
                    // Podcast mode: [⏮ Previous] [◀◀ Rewind] [▶ Play] [▶▶ Forward] [⏭ Next]
                    notificationBuilder
                            .addAction(R.drawable.baseline_skip_previous_24, radioService.getString(R.string.previous), previousIntent)
                            .addAction(R.drawable.back_10_seconds, "Rewind 15 seconds", rewindIntent)
                            .addAction(R.drawable.ic_play, "Play", playIntent)
                            .addAction(R.drawable.go_forward_15, "Forward 15 seconds", forwardIntent)
                            .addAction(R.drawable.baseline_skip_next_24, radioService.getString(R.string.next), nextIntent)
                            .setOngoing(false)
                            .setStyle(mediaStyle.setShowActionsInCompactView(1, 2, 3));
                } else {
                    // Live radio mode: [▶ Play]
                    notificationBuilder
                            .addAction(R.drawable.ic_play, "Play", playIntent)
                            .setOngoing(false)
                            .setStyle(mediaStyle.setShowActionsInCompactView(0));
                }
                break;
            // Connecting and error states add no buttons and show their state only as sub text.
            case CONNECTING:
                notificationBuilder
                        .setSubText("Connecting...")
                        .setOngoing(true)
                        .setStyle(mediaStyle);
                break;
            case ERROR:
                notificationBuilder
                        .setSubText("Error while playing stream")
                        .setOngoing(false)
                        .setStyle(mediaStyle);
                break;
        }
        // Repeats the channel given to the builder constructor, so the notification always targets
        // the default channel.
        notificationBuilder.setChannelId(radioService.getApplicationContext().getString(DEFAULT_CHANNEL_ID));
        // The returned notification uses whatever bitmap is cached now. A downloaded logo reaches
        // the user only through the repost in onBitmapLoaded.
        if (!TextUtils.isEmpty(stationLogo)) {
            fetchStationImageAsync(stationLogo, notificationBuilder);
        }
        return notificationBuilder.build();
    }

    /**
     * The logo drawable is decoded again only when nothing is cached or drawableLogo differs from
     * the cached id. A new decode also clears cachedLogoUrl, because the cached bitmap no longer
     * matches any URL. With the same id as before, a previously downloaded bitmap stays the large
     * icon.
     */
    public NotificationCompat.Builder getNotificationBuilder(RadioService radioService,
                                                             int drawableLogo) {
        if (cachedBitmap == null || cachedDrawableId != drawableLogo) {
            cachedBitmap = BitmapFactory.decodeResource(radioService.getResources(), drawableLogo);
            cachedDrawableId = drawableLogo;
            cachedLogoUrl = null;
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(radioService, radioService.getApplicationContext().getString(DEFAULT_CHANNEL_ID) );
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setShowWhen(false)
                .setSmallIcon(R.drawable.bg_pin)
                .setColor(Color.WHITE)
                .setContentIntent(contentIntent)
                .setLargeIcon(cachedBitmap);

        return builder;
    }

    /**
     * Posts only when called on the main looper. From any other thread the update is dropped
     * without error.
     */
    public void updateNotification(RadioService radioService, RadioStatus radioStatus, String stationName,
                                   String stationSchool, String stationLogo, int drawableLogo) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Notification notification = createNotification(radioService, radioStatus, stationName, stationSchool,
                    stationLogo, drawableLogo);
            notificationManager.notify(NOTIFICATION_ID, notification);
        }
    }

    /**
     * Fetch station image asynchronously and update notification when loaded.
     */

    public void fetchStationImageAsync( String stationLogo, NotificationCompat.Builder builder) {
        // fetchStationImageAsync returns silently off the main thread, so a caller on another
        // thread gets no art update.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Image loading should be on the main thread
            return;
        }
        // Skips the load when the URL already supplied the cached bitmap. A load that is still in
        // flight has not set cachedLogoUrl, so calling again with the same URL starts a new load
        // and replaces the target.
        if (TextUtils.isEmpty(stationLogo) || stationLogo.equals(cachedLogoUrl)) {
            return;
        }
        // Each call replaces albumArtTarget, so only the most recent request can update the cache
        // or the notification.
        albumArtTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // Ignores results from replaced targets, null bitmaps, and loads that finish with
                // no service. The rebuild passes null as stationLogo so no new fetch starts, and
                // getNotificationBuilder keeps the downloaded bitmap when the service's
                // drawableLogo matches cachedDrawableId.
                if (bitmap != null && mRadioService != null && this == albumArtTarget) {
                    cachedBitmap = bitmap;
                    cachedLogoUrl = stationLogo;
                    // Update MediaMetadata with new bitmap
                    mRadioService.updateAlbumArtBitmap(bitmap);
                    // Rebuild notification with new large icon
                    Notification notification = createNotification(
                            mRadioService,
                            mRadioService.getCurrentRadioStatus(),
                            mRadioService.getCurrentStationName(),
                            mRadioService.getCurrentStationSchool(),
                            null,
                            mRadioService.drawableLogo
                    );

                     // The reposted notification is shown only when the POST_NOTIFICATIONS
                     // permission is granted. Otherwise the art is still stored in the cache and
                     // in the session metadata.
                     if(ActivityCompat.checkSelfPermission( mRadioService.getApplicationContext(),
                             android.Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                         notificationManager.notify(NOTIFICATION_ID, notification);
                     }
                }
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                // Keep default logo
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {}
        };

        // Picasso runs onBitmapLoaded or onBitmapFailed later on the main thread. On failure the
        // cached drawable logo stays.
        Picasso.get().load(stationLogo).into(albumArtTarget);
    }

    /**
     * Clear any cached logo URL to force reload next time
     */
    public void clearCachedLogo() {
        // Leaves cachedBitmap in place. Only the URL check in fetchStationImageAsync is reset, so
        // the next call with the same URL downloads again.
        cachedLogoUrl = null;
    }

    public void hideNotification() {
        // Removes only this class's notification, using the shared id.
        notificationManager.cancel(NOTIFICATION_ID);
    }

    /**
     * Exposes the shared id for code outside this class that posts or cancels the same
     * notification.
     */
    public static int getNotificationId() {
        return NOTIFICATION_ID;
    }
}

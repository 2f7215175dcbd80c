package com.calteto.radiofx_kernel.radio_service;
import android.Manifest;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ServiceCompat;
import androidx.core.content.ContextCompat;
import androidx.media.MediaBrowserServiceCompat;
import com.calteto.radiofx_kernel.managers.AnalyticsManager;
import com.calteto.radiofx_kernel.managers.PreferencesManager;
import com.calteto.radiofx_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.radiofx_kernel.toggles.GlobalAppToggle;
import com.calteto.radiofx_kernel.utils.EventReason;

import io.realm.Realm;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.inject.Inject;

public class RadioService extends MediaBrowserServiceCompat implements RadioPlaybackManager.RadioPlayerCallback, AudioManager.OnAudioFocusChangeListener {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private RadioPlaybackManager mRadioManager;
    private MediaSessionCompat mediaSession;

    String podcast_url;

    private RadioNotificationManager mRadioNotificationManager;
    private boolean isNotificationReceiverRegistered;


    @Inject
    GlobalAppToggle mGlobalAppToggle;


    private String mStationId;

    private String mStationGroup;

    private String sCurrentStationId;
    private AnalyticsManager mAnalyticsManager;
    private String sCurrentStationGroup;
    RadioStatus status;

    private Bitmap currentAlbumArtBitmap;

    private String mCurrentStationUrl;

    private String mStationAdsUrl;
    private List<MediaBrowserCompat.MediaItem> mediaItems;
    private List<MediaBrowserCompat.MediaItem> voiceSearchStations;

    private int audioFocusResult = AudioManager.AUDIOFOCUS_NONE;

    private boolean playing = true;
    private boolean isShuttingDown;
    private boolean isForegroundNotificationStarted;


    private MediaControllerCompat.TransportControls transportControls;



    private void play(String path, boolean isRestarted) {
        isShuttingDown = false;
        // A running podcast is ended only when a non-null path differs from it after trimming.
        // Playing the same URL again keeps the podcast going.
        if (isPodcastPlaybackActive() && path != null && !TextUtils.equals(podcast_url.trim(), path.trim())) {
            endPodcastPlayback();
        }


        // On the first play the station is adopted without recording time. On a station switch,
        // time is charged to the previous station and its cached art and logo are dropped so they
        // don't show for the new one.
        if (sCurrentStationId == null) {
            sCurrentStationId = mStationId;
            sCurrentStationGroup = mStationGroup;


        } else if (!sCurrentStationId.equals(mStationId)) {

            mAnalyticsManager.recordListeningTime(
                    sCurrentStationId,
                    sCurrentStationGroup,
                    EventReason.CHANGED_STATION);
            currentAlbumArtBitmap = null;
            if (mRadioNotificationManager != null) {
                mRadioNotificationManager.clearCachedLogo();
            }

        }
        // This is logged on every call, including restarts of the same station and calls that
        // return below without playing.
        mAnalyticsManager.logSessionStarted(mStationId, mStationGroup);
        sCurrentStationId = mStationId;
        sCurrentStationGroup = mStationGroup;


        // Focus is requested before the null-path check, so a null path still requests focus.
        // Playback starts only with a path and focus held.
        requestAudioFocus();
        if (path == null || !hasAudioFocusForPlayback()) {
            return;
        }

        Log.e("TAG", "onBindViews: AUDIOFOCUS_REQUEST_GRANTED");
        if (!isNotificationReceiverRegistered) {
            registerNotificationReceiverIfNeeded();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.example.radiostream.pause");
            filter.addAction("com.example.radiostream.play");
            filter.addAction("com.example.radiostream.previous");
            filter.addAction("com.example.radiostream.next");

            ContextCompat.registerReceiver(this, mRadioNotificationManager,
                    filter, ContextCompat.RECEIVER_EXPORTED);
            isNotificationReceiverRegistered = true;
            Log.e("TAG", "onBindViews: isNotificationReceiverRegistered");
        }
        mRadioManager.play(path, isRestarted, mStationId, mGlobalAppToggle.ismIsAlbumArtToggle());
        // While a podcast is active, the station's media-session state is left as is.
        if (isPodcastPlaybackActive()) {
            return;
        }

        if (mStationId != null && !mStationId.isEmpty()) {
            transportControls.playFromMediaId(mStationId, null);

            if (mStationId != null && !mStationId.isEmpty()) {

                mediaSession.setActive(true);
                setMediaPlaybackState(PlaybackStateCompat.STATE_PLAYING);

            } else if (PreferencesManager.isPodcastPlayPause(this)) {
                mediaSession.setActive(true);
                setMediaPlaybackState(PlaybackStateCompat.STATE_PLAYING);

            }
            setMediaPlaybackState(PlaybackStateCompat.STATE_PLAYING);

        }


    }

    public void resume(boolean isForResumingPodcast) {
        isShuttingDown = false;
        mAnalyticsManager.recordSessionOrAddEvent(mStationId, mStationGroup, isForResumingPodcast);

        requestAudioFocus();
        if (audioFocusResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            // If the manager cannot resume, the live stream is restarted from mCurrentStationUrl.
            // The second argument is true only when an ads URL is set.
            if (!mRadioManager.resume()) {
                Log.e("TAG", "onBindViews: goToLive");

                mRadioManager.play(mCurrentStationUrl,
                        mStationAdsUrl != null,
                        mStationId,
                        mGlobalAppToggle.ismIsAlbumArtToggle()
                );
                if (mStationId != null && !mStationId.isEmpty()) {
                    transportControls.playFromMediaId(mStationId, null);
                    setMediaPlaybackState(PlaybackStateCompat.STATE_PLAYING);
                }
            } else {
                transportControls.play();
            }
        }
        playing = true;


    }

    public void goToLive() {
        mAnalyticsManager.recordSessionOrAddEvent(mStationId, mStationGroup, false);
        requestAudioFocus();
        if (audioFocusResult != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            return;
        }
        // The podcast is ended only after focus is granted. Without focus, goToLive changes
        // nothing but the analytics event.
        endPodcastPlayback();
        if (!mRadioManager.goToLive()) {
            Log.e("TAG", "onBindViews: goToLive");

            mRadioManager.play(mCurrentStationUrl,
                    mStationAdsUrl != null,
                    mStationId,
                    mGlobalAppToggle.ismIsAlbumArtToggle()
            );
            if (mStationId != null && !mStationId.isEmpty()) {
                transportControls.playFromMediaId(mStationId, null);

            }
            setMediaPlaybackState(PlaybackStateCompat.STATE_PLAYING);
        } else {
            transportControls.play();
            setMediaPlaybackState(PlaybackStateCompat.STATE_PLAYING);
        }
    }

    public void seekForward(long time) {
        // The cast keeps the low 32 bits, so time must fit in an int. For example, 3,000,000,000
        // would become negative.
        mRadioManager.forward((int) time);
    }

    public void seekToPodcastTime(String podcastUrl, long milliSeconds) {
        seekToPodcastTime(podcastUrl, milliSeconds, true);
    }

    public void seekToPodcastTime(String podcastUrl, long milliSeconds, boolean selectLiveTab) {
        // Same station-switch accounting as play(), except cached album art is kept here.
        if (sCurrentStationId == null) {
            sCurrentStationId = mStationId;
            sCurrentStationGroup = mStationGroup;


        } else if (!sCurrentStationId.equals(mStationId)) {
            mAnalyticsManager.recordListeningTime(
                    sCurrentStationId,
                    sCurrentStationGroup,
                    EventReason.CHANGED_STATION);
        }
        sCurrentStationId = mStationId;
        sCurrentStationGroup = mStationGroup;


        requestAudioFocus();
        if (podcastUrl == null || !hasAudioFocusForPlayback()) {
            return;
        }
        if (!isNotificationReceiverRegistered) {
            registerNotificationReceiverIfNeeded();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.example.radiostream.pause");
            filter.addAction("com.example.radiostream.play");
            filter.addAction("com.example.radiostream.previous");
            filter.addAction("com.example.radiostream.next");


            ContextCompat.registerReceiver(this, mRadioNotificationManager,
                    filter, ContextCompat.RECEIVER_EXPORTED);

            isNotificationReceiverRegistered = true;
        }
        // Stored trimmed so the comparison in play() matches. It is stored only once focus is
        // held.
        podcast_url = podcastUrl.trim();
        PreferencesManager.setPodcastPlayPause(getApplicationContext(), true);
        mRadioManager.seekToLastTime(podcastUrl, milliSeconds, false);
        // With selectLiveTab false or no station id, only the session is activated. The media id
        // is not replayed.
        if (selectLiveTab && mStationId != null && !mStationId.isEmpty()) {
            transportControls.playFromMediaId(mStationId, null);
            setMediaPlaybackState(PlaybackStateCompat.STATE_PLAYING);
        } else if (PreferencesManager.isPodcastPlayPause(this)) {
            mediaSession.setActive(true);
            setMediaPlaybackState(PlaybackStateCompat.STATE_PLAYING);
        }
    }


    public long getPodcastTime() {
        return mRadioManager.getPodcastCurrentDuration();
    }

    public void seekReverse() {
        mRadioManager.reverse();
    }

    /**
     * This filter also covers rewind and forward. Once registered, repeat calls do nothing.
     */
    private void registerNotificationReceiverIfNeeded() {
        if (isNotificationReceiverRegistered) {
            return;
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.example.radiostream.pause");
        filter.addAction("com.example.radiostream.play");
        filter.addAction("com.example.radiostream.rewind");
        filter.addAction("com.example.radiostream.forward");
        filter.addAction("com.example.radiostream.previous");
        filter.addAction("com.example.radiostream.next");


        ContextCompat.registerReceiver(this, mRadioNotificationManager,
                filter, ContextCompat.RECEIVER_EXPORTED);
        isNotificationReceiverRegistered = true;
    }

    public void pause(EventReason reason) {


        mAnalyticsManager.addEventWithReason(AudioEventType.pause, mStationId, new Date(), reason);
        mRadioManager.pause();

        transportControls.pause();

        // Only the main pause button gives up audio focus. Other pause reasons keep it.
        if (reason == EventReason.MAIN_PAUSE_BUTTON) {
            abandonAudioFocus();
        }
    }

    private void updateNotification(RadioStatus status, String stationName, String podcastName, String imageUrl, int playActionRes) {
        // Once shutdown starts, late status updates are ignored so the notification is not brought
        // back.
        if (isShuttingDown) {
            return;
        }
        this.status = status;
        // These states keep the service in the foreground. Any other status drops foreground mode.
        if (status == RadioStatus.PLAYING
                || status == RadioStatus.CONNECTING
                || status == RadioStatus.PAUSED
                || status == RadioStatus.RESUME
        ) {
            if (!isForegroundNotificationStarted) {
                ServiceCompat.startForeground(
                        this,
                        RadioNotificationManager.getNotificationId(),
                        mRadioNotificationManager.createNotification(
                                this, status, stationName, podcastName, imageUrl, playActionRes
                        ),
                        ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK
                );

            } else if (ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) ==
                    PackageManager.PERMISSION_GRANTED) {
                mRadioNotificationManager.updateNotification(
                        this, status, stationName, podcastName, imageUrl, playActionRes
                );
            }
        } else if (isForegroundNotificationStarted) {
            // Passing false keeps the notification visible after leaving the foreground.
            stopForeground(false);
            isForegroundNotificationStarted = false;
        }

    }


    /**
     * Returns null when items aren't loaded yet. Ids must match exactly, prefix included.
     */
    private MediaBrowserCompat.MediaItem getMediaById(String mediaId) {
        if (mediaItems == null) {
            return null;
        }
        for (MediaBrowserCompat.MediaItem item : mediaItems) {
            if (Objects.equals(item.getMediaId(), mediaId)) {
                return item;
            }
        }
        return null;
    }

    private void ensureStationsLoaded() {
        // An empty list counts as not loaded, so each call retries. A failure stores an empty list
        // so callers see no stations instead of an exception.
        if (voiceSearchStations == null || voiceSearchStations.isEmpty()) {
            try {
                voiceSearchStations = loadChildrenForParent("stations");
            } catch (Exception exception) {
                Log.e("RadioService", "ensureStationsLoaded failed", exception);
                voiceSearchStations = Collections.emptyList();
            }
        }
    }

    private MediaBrowserCompat.MediaItem findStationMatch(String query, Bundle extras) {
        if (voiceSearchStations == null || voiceSearchStations.isEmpty()) {
            return null;
        }

        StringBuilder builder = new StringBuilder();
        if (query != null) {
            builder.append(query);
        }
        if (extras != null) {
            appendExtra(builder, extras, MediaStore.EXTRA_MEDIA_TITLE);
            appendExtra(builder, extras, MediaStore.EXTRA_MEDIA_ARTIST);
            appendExtra(builder, extras, MediaStore.EXTRA_MEDIA_ALBUM);
            appendExtra(builder, extras, MediaStore.EXTRA_MEDIA_GENRE);
        }

        // The query and any title, artist, album and genre extras are joined with spaces and
        // lower-cased. For example, query "jazz" with title extra "Jazz FM" gives the target "jazz
        // jazz fm".
        String target = builder.toString().trim().toLowerCase();
        if (target.isEmpty()) {
            return null;
        }

        int bestScore = 0;
        MediaBrowserCompat.MediaItem best = null;

        // Scores each station against the query; the first station with the highest score wins.
        for (MediaBrowserCompat.MediaItem item : voiceSearchStations) {
            MediaDescriptionCompat description = item.getDescription();
            String title = safeLower(description.getTitle());
            String subtitle = safeLower(description.getSubtitle());
            String body = safeLower(description.getDescription());
            // Prefixes are removed so "station_42" and "live_42" both compare as "42".
            String mediaId = safeLower(stripBrowsePrefix(description.getMediaId()));

            // Scores are 100 for an exact title, subtitle or id match, 75 for a title or subtitle
            // prefix, 50 for containment, 45 when the target contains the title or subtitle, and
            // 25 for a body match. A station scoring 0 is never chosen, so null means nothing
            // matched.
            int score = 0;
            if (target.equals(title) || target.equals(subtitle) || target.equals(mediaId)) {
                score = 100;
            } else if ((!title.isEmpty() && title.startsWith(target)) || (!subtitle.isEmpty() && subtitle.startsWith(target))) {
                score = 75;
            } else if (title.contains(target) || subtitle.contains(target) || (!mediaId.isEmpty() && mediaId.contains(target))) {
                score = 50;
            } else if ((!title.isEmpty() && target.contains(title)) || (!subtitle.isEmpty() && target.contains(subtitle))) {
                score = 45;
            } else if (!body.isEmpty() && body.contains(target)) {
                score = 25;
            }

            if (score > bestScore) {
                bestScore = score;
                best = item;
            }
        }

        return best;
    }

    private void appendExtra(StringBuilder builder, Bundle extras, String key) {
        String value = extras.getString(key);
        if (value != null && !value.isEmpty()) {
            builder.append(' ').append(value);
        }
    }

    private String safeLower(CharSequence value) {
        if (value == null) {
            return "";
        }
        return value.toString().trim().toLowerCase();
    }

    /**
     * For example, "station_42" becomes "42" and "live_42" becomes "42". Other ids are returned
     * unchanged and null becomes "".
     */
    private String stripBrowsePrefix(String mediaId) {
        if (mediaId == null) {
            return "";
        }
        if (mediaId.startsWith("station_")) {
            return mediaId.substring("station_".length());
        }
        if (mediaId.startsWith("live_")) {
            return mediaId.substring("live_".length());
        }
        return mediaId;
    }

    /**
     * Browse ids become playable ids, for example "station_42" becomes "live_42". Other ids pass
     * through unchanged.
     */
    private String playableMediaIdFor(MediaBrowserCompat.MediaItem item) {
        String mediaId = item.getMediaId();
        if (mediaId == null) {
            return null;
        }
        if (mediaId.startsWith("station_")) {
            return "live_" + mediaId.substring("station_".length());
        }
        return mediaId;
    }

    void playFromVoiceQuery(String query, Bundle extras) {
        playFromVoiceQuery(query, extras, 0);
    }

    private void playFromVoiceQuery(String query, Bundle extras, int attempt) {
        ensureStationsLoaded();

        // Stations may still be loading; retry a few times before falling back.
        if ((voiceSearchStations == null || voiceSearchStations.isEmpty()) && attempt < 10) {
            // Attempt counts up from 0, so there are at most 10 delayed retries of 500 ms each
            // (about 5 s). After that the call goes on with an empty list and ends in
            // playDefaultStation. The retries run on the main looper.
            mainHandler.postDelayed(() -> playFromVoiceQuery(query, extras, attempt + 1), 500);
            return;
        }

        // A blank query (a generic "play" request) goes straight to the default.
        if (query == null || query.trim().isEmpty()) {
            playDefaultStation(extras);
            return;
        }

        MediaBrowserCompat.MediaItem match = findStationMatch(query, extras);
        String mediaId = match == null ? null : playableMediaIdFor(match);

        if (mediaId != null) {
            playFromMediaId(mediaId);
            return;
        }

        playDefaultStation(extras);
    }

    private void playDefaultStation(Bundle extras) {
        ensureStationsLoaded();
        // If a station URL or podcast URL is already set, that playback is resumed instead of
        // choosing a station. The result of resume() is not checked.
        if (mCurrentStationUrl != null || !TextUtils.isEmpty(podcast_url)) {
            requestAudioFocus();
            mRadioManager.resume();
            mediaSession.setActive(true);
            setMediaPlaybackState(PlaybackStateCompat.STATE_PLAYING);
            playing = true;
            return;
        }

        if (voiceSearchStations == null || voiceSearchStations.isEmpty()) {
            return;
        }

        // Falls back to the first loaded station, in list order.
        String mediaId = playableMediaIdFor(voiceSearchStations.get(0));
        if (mediaId != null) {
            playFromMediaId(mediaId);
        }
    }


    /**
     * Prepares the station in a paused state without starting playback. Any exception is logged
     * and the session is left as it was at that point.
     */
    private void prepareStationFromMediaItem(MediaBrowserCompat.MediaItem item) {
        try {
            String mediaId = playableMediaIdFor(item);
            // If the id cannot be resolved, the item passed in is used as is.
            MediaBrowserCompat.MediaItem resolved = mediaId == null ? null : resolveMediaItem(mediaId);
            if (resolved != null) {
                item = resolved;
            }

            MediaDescriptionCompat description = item.getDescription();
            Bundle extras = description.getExtras();
            applyStationExtras(extras);
            mediaSession.setActive(true);
            setMediaSessionMetadata(item, false);
            setMediaPlaybackState(PlaybackStateCompat.STATE_PAUSED);

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Cached items win. Otherwise the id prefix decides how the item is built, and unknown
     * prefixes give null.
     */
    private MediaBrowserCompat.MediaItem resolveMediaItem(String mediaId) {
        MediaBrowserCompat.MediaItem cachedItem = getMediaById(mediaId);
        if (cachedItem != null) {
            return cachedItem;
        }

        if (mediaId.startsWith("episode_")) {
            return resolveEpisodeMediaItem(mediaId);
        }
        if (mediaId.startsWith("live_")) {
            return buildLiveStreamMediaItem(mediaId.substring("live_".length()), mediaId);
        }
        if (mediaId.startsWith("station_")) {
            String stationId = mediaId.substring("station_".length());
            // try-with-resources closes the Realm instance before the item is built. Stations
            // without attributes or with podcasts enabled yield null here.
            try (Realm realm = Realm.getDefaultInstance()) {
                UsersMetadata station = realm.where(UsersMetadata.class)
                        .equalTo("id", stationId)
                        .findFirst();
                if (station == null || station.getAttributes() == null) {
                    return null;
                }
                if (station.getAttributes().isEnablePodcast()) {
                    return null;
                }
            }
            // The stripped id identifies the stream, and the original "station_" id is kept as the
            // item's id.
            return buildLiveStreamMediaItem(stationId, mediaId);
        }
        return null;
    }

}

package com.calteto.radiofx_kernel.radio_service;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;
import androidx.media.MediaBrowserServiceCompat;
import com.calteto.radiofx_kernel.LibCore;
import com.calteto.radiofx_kernel.managers.AnalyticsManager;
import com.calteto.radiofx_kernel.managers.PodcastProgressStore;
import com.calteto.radiofx_kernel.managers.PreferencesManager;
import com.calteto.radiofx_kernel.model.apipodcast.PodcastChannel;
import com.calteto.radiofx_kernel.toggles.GlobalAppToggle;
import com.calteto.radiofx_kernel.utils.EventReason;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;

public class RadioService extends MediaBrowserServiceCompat implements
        RadioPlaybackManager.RadioPlayerCallback,
        AudioManager.OnAudioFocusChangeListener {

        @Inject
        GlobalAppToggle mGlobalAppToggle;
    private static final String TAG = "RadioService";
    /**
     * Shared by every service instance. It runs at most two tasks at once on daemon threads named
     * PodcastFeed-1, PodcastFeed-2 and so on, which do not keep the process alive and run just
     * below normal priority.
     */
    private static final ExecutorService FEED_EXECUTOR = java.util.concurrent.Executors.newFixedThreadPool(2,
            new ThreadFactory() {
                private final AtomicInteger count = new AtomicInteger();

                @Override
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable, "PodcastFeed-" + count.incrementAndGet());
                    thread.setDaemon(true);
                    thread.setPriority(Thread.NORM_PRIORITY - 1);
                    return thread;
                }
            });
    public static final int TYPE_AUDIO = 1;
    public static final int TYPE_VIDEO = 2;
    private static final long VOICE_SEARCH_ACTIONS = 68609L;
    private static final int VOICE_SEARCH_MAX_ATTEMPTS = 10;
    private static final long VOICE_SEARCH_RETRY_DELAY_MS = 500;
    private static final int CONNECT_TIMEOUT_MS = 10_000;
    private static final int READ_TIMEOUT_MS = 15_000;
    private static final String CUSTOM_ACTION_PODCAST_REWIND = "com.calteto.radiofx_kernel.action.PODCAST_REWIND_15";
    private static final String CUSTOM_ACTION_PODCAST_FORWARD = "com.calteto.radiofx_kernel.action.PODCAST_FORWARD_15";
    private static final String CUSTOM_ACTION_PODCAST_NEXT_EPISODE = "com.calteto.radiofx_kernel.action.PODCAST_NEXT_EPISODE";
    private static final String CUSTOM_ACTION_PODCAST_PREVIOUS_EPISODE = "com.calteto.radiofx_kernel.action.PODCAST_PREVIOUS_EPISODE";
    private static final int PODCAST_SEEK_INTERVAL_SECONDS = 15;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * ConcurrentHashMap rejects null keys and values, so a null station id or list cannot be
     * stored here.
     */
    private final Map<String, List<PodcastChannel>> podcastCacheByStation = new ConcurrentHashMap<>();
    private final Map<String, List<PodcastChannel>> aaPodcastCacheByFeed = new ConcurrentHashMap<>();
    /**
     * Starts at -1 before any podcast is chosen.
     */
    private int aaSelectedPodcastIndex = -1;
    MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();
    final Messenger mMessenger = new Messenger(new RadioCommandHandler());

    private RadioNotificationManager mRadioNotificationManager;
    private MediaSessionCompat mediaSession;
    private boolean isAudioFocusLost;
    private String albumArt;
    private String songTitle;
    private long actions;
    private AudioManager mAudioManager;
    private AudioAttributes playbackAttributes;
    private AudioFocusRequest audioFocusRequest;
    private boolean isForegroundNotificationStarted;
    private boolean isShuttingDown;
    private String mediaBrowserClientPackage;
    private boolean isNotificationReceiverRegistered;
    private RadioPlaybackManager mRadioManager;
private AnalyticsManager mAnalyticsManager;

private MediaControllerCompat.TransportControls transportControls;
    private List<MediaBrowserCompat.MediaItem> mediaItems;

    private List<MediaBrowserCompat.MediaItem> voiceSearchStations;

    private static final String MY_MEDIA_ROOT_ID = "my_media_root_id";
    /**
     * These static fields call LibCore.getCore() when the class loads, so LibCore must be set up
     * before RadioService is first touched.
     */
    public static final String METADATA_ACTION = LibCore.getCore().getAppId() + "metadata_action";
    public static final String PLAYER_DURATION = LibCore.getCore().getAppId() + "player_action";
    public static final String PODCAST_DURATION = LibCore.getCore().getAppId() + "player_action";

    public static final String METADATA = "metadata";
    public static final String PLAYER_LENGTH = "player_length";
    public static final String PLAYER_DATA = "player_data";
    public static final String PODCAST_DATA = "podcast_data";
    public static boolean checkCompletion = false;

    public static final String METADATA_ALBUM_ART ="metadata_album_art";
    public static final String STATION_CHANGE_ACTION ="station_change_action";
    public static final String UPDATED_STATION_ID = "updated_station_id";
    public static String STATION_URL = "station_url";;
    public static String STATION_TYPE = "station_type";
    public static String STATION_AD_URL = "station_ad_url";;
    public static String STATION_NAME = "station_name";
    public static String STATION_SCHOOL = "station_school";
    public static String STATION_LOGO = "station_logo";
    public static String STATION_ID = "station_id";
    public static String STATION_BUNDLE_ID = "station_extras";
    public static String STATION_GROUP = "station_group";
    private static final String EXTRA_PODCAST_URL = "PODCAST_URL";
    private static final String EXTRA_PODCAST_TITLE = "EXTRA_PODCAST_TITLE";
    private static final String EXTRA_PODCAST_SUB_TITLE = "EXTRA_PODCAST_SUB_TITLE";
    public static final String STREAM_TYPE = "STREAM_TYPE";

    private static final String TYPE_PODCAST_CHANNEL = "TYPE_PODCAST_CHANNEL";
    private static final String TYPE_PODCAST_EPISODE = "TYPE_PODCAST_EPISODE";
    private static final String TYPE_STREAM = "TYPE_STREAM";
    public static final String EXTRA_VOICE_QUERY = "extra_voice_query";


    private static final String ROOT = "ROOT";
    private static final String LIVE_STREAMS = "LIVE_STREAMS";
    private static final String PODCASTS = "PODCASTS";
    private static final String PREFIX_LIVE = "live_";
    private static final String PREFIX_PODCASTS = "podcasts_";
    private static final String PREFIX_CHANNEL = "channel_";
    private static final String PREFIX_EPISODE = "episode_";
    private static final String PREFIX_STATION = "station_";
    private static final String PREFIX_PODCAST_ITEM = "podcast_item_";;
    private static final String SESSION_TAG = "MY_MEDIA_SESSION";
    private static final String ANDROID_AUTO_PACKAGE = "com.google.android.projection.gearhead";
    private static final int AA_BROWSE_TITLE_MAX = 80;
    private static final int AA_BROWSE_SUBTITLE_MAX = 80;
    private static final int AA_MAX_BROWSE_EPISODES = 40;

    /**
     * Locates an episode as a station id plus an index into that station's channel list and an
     * index into that channel's episodes.
     */
    private static final class EpisodeCoordinates {
        final String stationId;
        final int channelIndex;
        final int episodeIndex;

        EpisodeCoordinates(String stationId, int channelIndex, int episodeIndex) {
            this.stationId = stationId;
            this.channelIndex = channelIndex;
            this.episodeIndex = episodeIndex;
        }
    }
    Bitmap bitmapLogo;
    public int drawableLogo;
    private String mCurrentStationUrl;
    private String mStationAdsUrl;
    private String mCurrentStationName;
    private String mCurrentStationSchool;
    private String mStationLogoUrl;
    private String sCurrentStationId;
    private String mStationId;
    private String sCurrentStationGroup;
    private String mStationGroup;
    private AudioFocusRequest mFocusRequest;
    private Bitmap currentAlbumArtBitmap;
    private String currentPodcastArtUrl;
    private String currentPodcastMediaId;
    String episodeSubtitle;
    String episodeTitle;
    String podcast_url;
    RadioStatus status;
    private boolean isCalledOutside = false;
    private int audioFocusResult = 0;
    private boolean playing = true;
    private boolean nameUpdated=false;
    public RadioStatus getCurrentRadioStatus(){
        return status;
    }

    public String getCurrentStationName(){
        return mCurrentStationName;
    }

    public String getCurrentStationSchool(){
        return mCurrentStationSchool;
    }

    public MediaSessionCompat getMediaSession() {
        return mediaSession;
    }

    /**
     * Does nothing if the session or the bitmap is null. It copies the current metadata so title
     * and other keys survive, then puts the bitmap under all three art keys.
     */
    public void updateAlbumArtBitmap(Bitmap albumArtBitmap) {
        if (mediaSession != null && albumArtBitmap != null) {
            // Store the latest album art bitmap
            currentAlbumArtBitmap = albumArtBitmap;
            
            // Get current metadata and update with new album art
            MediaMetadataCompat currentMetadata = mediaSession.getController().getMetadata();
            MediaMetadataCompat.Builder metadataBuilder;
            
            if (currentMetadata != null) {
                metadataBuilder = new MediaMetadataCompat.Builder(currentMetadata);
            } else {
                metadataBuilder = new MediaMetadataCompat.Builder();
            }
            
            // Update all album art keys
            metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, albumArtBitmap);
            metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, albumArtBitmap);
            metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, albumArtBitmap);
            
            // Set the updated metadata
            mediaSession.setMetadata(metadataBuilder.build());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only the first matching branch runs, so a voice query wins over COMMAND, a podcast
        // request and a station URL. START_STICKY can bring the service back with a null intent,
        // which is why every branch checks for null.
        if (intent != null && intent.hasExtra(EXTRA_VOICE_QUERY)) {
            String query = intent.getStringExtra(EXTRA_VOICE_QUERY);
            playFromVoiceQuery(query, intent.getExtras());
        } else if (intent != null && intent.hasExtra("COMMAND")) {
            // If COMMAND is present but its value is null, requireNonNull throws here.
            if (Objects.requireNonNull(intent.getStringExtra("COMMAND")).equals("PLAY")) {
                pause(EventReason.STOP_SERVICE_BUTTON);
            }
        } else if (intent != null && intent.getBooleanExtra("play_podcast", false)){
            Log.e("updateMediaSessionMetadata",""+"onStartCommand: "+playing +"STATION_URL" +mCurrentStationUrl+"mCurrentStationName"+mCurrentStationName);
            playPodcastFromIntent(
                    intent.getStringExtra("podcast_url"),
                    intent.getLongExtra("podcast_time", 0L)
            );
        }else if (intent != null && intent.hasExtra(STATION_URL)) {
            Log.e("updateMediaSessionMetadata",""+"onStartCommand: "+playing +"STATION_URL" +mCurrentStationUrl+"mCurrentStationName"+mCurrentStationName);
            mCurrentStationUrl = (intent.getStringExtra(STATION_URL));
            mStationAdsUrl = (intent.getStringExtra(STATION_AD_URL));
            mCurrentStationName = (intent.getStringExtra(STATION_NAME));
            mCurrentStationSchool = intent.getStringExtra(STATION_SCHOOL);
            mStationLogoUrl = (intent.getStringExtra(STATION_LOGO));
            mStationId = (intent.getStringExtra(STATION_ID));
            mStationGroup = (intent.getStringExtra(STATION_GROUP));
            if (mRadioManager != null) {
                mRadioManager.setEnableVideo(
                        intent.getIntExtra(STREAM_TYPE, RadioService.TYPE_AUDIO)
                                == RadioService.TYPE_VIDEO
                );
            }
            // When an ad URL is present it is played instead of the station URL, and the station
            // URL is not started by this call.
            if (mStationAdsUrl!=null)
            play(mStationAdsUrl,false);
            else
            play(mCurrentStationUrl,false);
            isCalledOutside=true;
            PreferencesManager.setAlarmEnable(getApplicationContext(),false);
        }
        return START_STICKY;
    }

    /**
     * An empty URL is ignored. A start position of -1 saves the previous podcast's progress and
     * then plays from the start. Zero or less also plays from the start, and a positive value
     * seeks to that time.
     */
    private void playPodcastFromIntent(String podcastUrl, long startPositionMs) {
        if (TextUtils.isEmpty(podcastUrl)) return;

        // This must run before podcast_url is replaced below, because the save reads the URL of
        // the episode that was playing.
        if (startPositionMs==-1){
            Log.e("TAG,", "onDestroy:sss onTaskRemoved14" );
            savePodcastProgressIfNeeded();
        }
        podcast_url = podcastUrl.trim();
        if (startPositionMs <= 0) {
            play(podcast_url, false);
            return;
        }

        Log.e(TAG, "playPodcastEpisodeFromAuto: 1");
        seekToPodcastTime(podcast_url, startPositionMs);
    }

    /**
     * Saves only when a podcast URL is set, the play/pause preference is on and the position is
     * above zero. Progress is keyed by the trimmed URL, so stored keys match lookups made with
     * trimmed URLs.
     */
    private void savePodcastProgressIfNeeded() {
        if (TextUtils.isEmpty(podcast_url) || !PreferencesManager.isPodcastPlayPause(this)) return;
        long position = getPodcastTime();
        if (position > 0) {
            PodcastProgressStore.saveMillis(getApplicationContext(), podcast_url.trim(), position);
        }
    }



    /**
     * podcastUrl must not be null because it is trimmed right away. Requesting the URL that is
     * already loaded resumes it instead of reloading the stream.
     */
    private void playPodcastEpisodeFromAuto(String podcastUrl,
                                            String mediaId,
                                            MediaBrowserCompat.MediaItem podcastItem) {
        String cleaned = podcastUrl.trim();
        PreferencesManager.setPodcastPlayPause(getApplicationContext(), true);

        // The trimmed URLs are compared, and a null current URL never matches. Only the statuses
        // listed here count as loaded. Other statuses fall through to a fresh play.
        if (TextUtils.equals(podcast_url != null ? podcast_url.trim() : null, cleaned)
                && status != null
                && (status == RadioStatus.PAUSED
                || status == RadioStatus.PLAYING
                || status == RadioStatus.RESUME
                || status == RadioStatus.CONNECTING)) {

            // The session is made active and audio focus is requested before playback resumes,
            // matching the fresh-play path below.
            mediaSession.setActive(true);
            requestAudioFocus();

            // Only a paused player needs resume(). PLAYING, RESUME and CONNECTING keep going and
            // only refresh state, metadata and queue.
            if (status == RadioStatus.PAUSED) {
                mRadioManager.resume();
            }

            // The state is reported as playing even while the stream is still connecting.
            setMediaPlaybackState(PlaybackStateCompat.STATE_PLAYING);
            setMediaSessionMetadata(podcastItem, true);
            currentPodcastMediaId = mediaId;
            syncPodcastSelectionFromMediaId(mediaId);
            updatePodcastPlaybackQueue(podcastItem);
            playing = true;
            return;
        }

        // The previous episode's progress is saved only when the episode really changes, and
        // before podcast_url is overwritten.
        if (!TextUtils.isEmpty(podcast_url) && !TextUtils.equals(podcast_url.trim(), cleaned)) {
            Log.e("TAG,", "onDestroy:sss onTaskRemoved18");
            savePodcastProgressIfNeeded();
        }

        podcast_url = cleaned;
        currentPodcastMediaId = mediaId;
        syncPodcastSelectionFromMediaId(mediaId);

        mediaSession.setActive(true);
        requestAudioFocus();

        // A stored position above zero resumes the episode there. Otherwise it starts from the
        // beginning.
        long savedPositionMs = PodcastProgressStore.getMillis(getApplicationContext(), cleaned);
        if (savedPositionMs > 0) {
            Log.e(TAG, "playPodcastEpisodeFromAuto: 2");
            seekToPodcastTime(cleaned, savedPositionMs, false);
        } else {
            mRadioManager.play(cleaned, false, mediaId, false);
        }
        setMediaPlaybackState(PlaybackStateCompat.STATE_PLAYING);
        setMediaSessionMetadata(podcastItem, true);
        updatePodcastPlaybackQueue(podcastItem);
        playing = true;
    }


    /**
     * Builds the queue from the episode's channel when its media id parses to coordinates. An
     * unparsable id or an empty channel leaves a one-item queue.
     */
    private void updatePodcastPlaybackQueue(MediaBrowserCompat.MediaItem podcastItem) {
        if (mediaSession == null || podcastItem == null) return;

        EpisodeCoordinates coords = parseEpisodeMediaId(podcastItem.getDescription().getMediaId());
        List<MediaSessionCompat.QueueItem> queueItems = coords != null
                ? buildEpisodeQueue(coords)
                : Collections.emptyList();

        // Without a channel queue, fall back to a queue holding only the current episode
        if (queueItems.isEmpty()) {
            MediaDescriptionCompat desc = podcastItem.getDescription();
            MediaSessionCompat.QueueItem currentOnly =
                    new MediaSessionCompat.QueueItem(desc, 0L);
            mediaSession.setQueue(Collections.singletonList(currentOnly));
            mediaSession.setQueueTitle(desc.getTitle());
            return;
        }

        mediaSession.setQueue(queueItems);
        mediaSession.setQueueTitle(podcastItem.getDescription().getTitle());
    }

    private void clearPlaybackQueue() {
        if (mediaSession == null) return;
        mediaSession.setQueue(Collections.emptyList());
        mediaSession.setQueueTitle(null);
    }

    /**
     * Does nothing unless a podcast is active. Progress is saved before the URL is cleared, since
     * the save needs that URL. The preference is turned off and the queue emptied so no stale
     * episode list stays on the session.
     */
    private void endPodcastPlayback() {
        if (!isPodcastPlaybackActive()) return;
        savePodcastProgressIfNeeded();
        podcast_url = null;
        currentPodcastMediaId = null;
        PreferencesManager.setPodcastPlayPause(getApplicationContext(), false);
        clearPlaybackQueue();
    }

}

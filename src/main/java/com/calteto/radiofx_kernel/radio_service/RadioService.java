package com.calteto.radiofx_kernel.radio_service;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.provider.MediaStore;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ServiceCompat;
import androidx.core.content.ContextCompat;
import androidx.media.MediaBrowserServiceCompat;
import com.calteto.radiofx_kernel.DaggerCore;
import com.calteto.radiofx_kernel.LibCore;
import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.managers.AnalyticsManager;
import com.calteto.radiofx_kernel.managers.PodcastProgressStore;
import com.calteto.radiofx_kernel.managers.PreferencesManager;
import com.calteto.radiofx_kernel.managers.RealmManager;
import com.calteto.radiofx_kernel.model.Attributes;
import com.calteto.radiofx_kernel.model.AudioAd;
import com.calteto.radiofx_kernel.model.PodcastItem;
import com.calteto.radiofx_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.radiofx_kernel.model.apipodcast.PodcastChannel;
import com.calteto.radiofx_kernel.model.apipodcast.PodcastEpisode;
import com.calteto.radiofx_kernel.model.apipodcast.TempDataHolder;
import com.calteto.radiofx_kernel.toggles.GlobalAppToggle;
import com.calteto.radiofx_kernel.ui.activities.LoadingActivity;
import com.calteto.radiofx_kernel.ui.activities.RadioInteractorActivity;
import com.calteto.radiofx_kernel.ui.activities.SingleMainActivity;
import com.calteto.radiofx_kernel.ui.fragments.tabs.RadioInteractorFragment;
import com.calteto.radiofx_kernel.utils.EventReason;
import com.calteto.radiofx_kernel.utils.Utils;
import com.google.gson.Gson;
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;
import io.realm.Sort;
import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

import javax.inject.Inject;
import org.xmlpull.v1.XmlPullParser;

public class RadioService extends MediaBrowserServiceCompat implements
        RadioPlaybackManager.RadioPlayerCallback,
        AudioManager.OnAudioFocusChangeListener {

        /**
         * Filled by the DaggerCore inject call in onCreate; the album-art toggle, metadata toggle
         * and single-station flag read from it below all assume onCreate has already run.
         */
        @Inject
        GlobalAppToggle mGlobalAppToggle;
    private static final String TAG = "RadioService";
    /**
     * Static, so every instance of the service shares these two threads; feed parsing and the
     * blocking feed checks for per-feed podcast browsing run here, and results go back to the main
     * thread through mainHandler.
     */
    private static final ExecutorService FEED_EXECUTOR = java.util.concurrent.Executors.newFixedThreadPool(2,
            new ThreadFactory() {
                // Counter that numbers the pool threads in creation order, giving names such as
                // PodcastFeed-1 and PodcastFeed-2.
                private final AtomicInteger count = new AtomicInteger();

                @Override
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable, "PodcastFeed-" + count.incrementAndGet());
                    // Daemon threads do not keep the process's JVM alive on their own, and the
                    // lowered priority keeps feed work behind playback and UI threads.
                    thread.setDaemon(true);
                    thread.setPriority(Thread.NORM_PRIORITY - 1);
                    return thread;
                }
            });
    /**
     * Values carried in the STREAM_TYPE extra; onStartCommand enables video only when the extra
     * equals TYPE_VIDEO, and a missing extra counts as TYPE_AUDIO.
     */
    public static final int TYPE_AUDIO = 1;
    public static final int TYPE_VIDEO = 2;
    private static final long VOICE_SEARCH_ACTIONS = 68609L;
    /**
     * playFromVoiceQuery uses the literals 10 and 500, which equal these two constants; changing
     * these values alone does not change the retry behaviour.
     */
    private static final int VOICE_SEARCH_MAX_ATTEMPTS = 10;
    private static final long VOICE_SEARCH_RETRY_DELAY_MS = 500;
    /**
     * parseFeed sets its timeouts with the literals 10_000 and 15_000, the same values as these
     * constants.
     */
    private static final int CONNECT_TIMEOUT_MS = 10_000;
    private static final int READ_TIMEOUT_MS = 15_000;
    /**
     * onCustomAction compares the incoming action key with string literals equal to these four
     * ids, and addPodcastCustomActions registers the same literals, so an id changed here must be
     * changed in both places.
     */
    private static final String CUSTOM_ACTION_PODCAST_REWIND = "com.calteto.radiofx_kernel.action.PODCAST_REWIND_15";
    private static final String CUSTOM_ACTION_PODCAST_FORWARD = "com.calteto.radiofx_kernel.action.PODCAST_FORWARD_15";
    private static final String CUSTOM_ACTION_PODCAST_NEXT_EPISODE = "com.calteto.radiofx_kernel.action.PODCAST_NEXT_EPISODE";
    private static final String CUSTOM_ACTION_PODCAST_PREVIOUS_EPISODE = "com.calteto.radiofx_kernel.action.PODCAST_PREVIOUS_EPISODE";
    /**
     * seekPodcastForward passes the literal 15 to RadioPlaybackManager.forward, matching this
     * value.
     */
    private static final int PODCAST_SEEK_INTERVAL_SECONDS = 15;

    /**
     * Main-looper handler used to retry voice searches, to deliver browse results and to run
     * notifyChildrenChanged after feed parsing, so shared fields such as mediaItems and
     * aaSelectedPodcastIndex are changed on the main thread in those paths.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Station id to parsed channels, written by schedulePodcastFeedRefresh on a pool thread and
     * read on the main thread, which is why a concurrent map is used.
     */
    private final Map<String, List<PodcastChannel>> podcastCacheByStation = new ConcurrentHashMap<>();
    /**
     * Per-feed cache keyed by aaPodcastFeedKey, e.g. "ab|2" for feed 2 of station ab; used when a
     * station offers several podcast feeds and each one is browsed as its own folder.
     */
    private final Map<String, List<PodcastChannel>> aaPodcastCacheByFeed = new ConcurrentHashMap<>();
    /**
     * -1 means no per-feed podcast is selected; loadPodcastChannels with an index sets it, the
     * three-argument overload resets it to -1, and while it is 0 or more the channel and episode
     * lookups read aaPodcastCacheByFeed instead of Realm or the station caches.
     */
    private int aaSelectedPodcastIndex = -1;
    /**
     * Shared builder that setMediaSessionMetadata, onMetadataAlbumArtUpdate and onPodcastTimer add
     * keys to; updateMediaSessionMetadata replaces it with its own fresh builder, so keys set
     * earlier survive between calls unless one of these methods clears them.
     */
    MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();
    /**
     * Its binder is returned from onBind to non-browser clients; RadioCommandHandler's no-argument
     * Handler constructor ties it to the looper of the thread that constructs the service.
     */
    final Messenger mMessenger = new Messenger(new RadioCommandHandler());

    private RadioNotificationManager mRadioNotificationManager;
    private MediaSessionCompat mediaSession;
    /**
     * Set on a transient focus loss while playing, so the next AUDIOFOCUS_GAIN resumes playback; a
     * permanent loss leaves it unset and a gain then does nothing.
     */
    private boolean isAudioFocusLost;
    private String albumArt;
    private String songTitle;
    private long actions;
    private AudioManager mAudioManager;
    private AudioAttributes playbackAttributes;
    private AudioFocusRequest audioFocusRequest;
    /**
     * Lets updateNotification call startForeground once and plain notification updates afterwards;
     * cleared whenever stopForeground runs.
     */
    private boolean isForegroundNotificationStarted;
    /**
     * Set at the start of stopPlaybackAndClearNotification; while true, focus changes, status
     * changes and notification updates are ignored, and play() and resume() clear it.
     */
    private boolean isShuttingDown;
    /**
     * Package name recorded by onGetRoot for the latest browser connection, read by
     * isAndroidAutoClient.
     */
    private String mediaBrowserClientPackage;
    /**
     * Tracks whether mRadioNotificationManager is registered as a broadcast receiver, so play()
     * registers it once and shutdown unregisters it once.
     */
    private boolean isNotificationReceiverRegistered;
    private RadioPlaybackManager mRadioManager;
private AnalyticsManager mAnalyticsManager;

private MediaControllerCompat.TransportControls transportControls;
    /**
     * The list most recently sent to a browse client; getMediaById searches only this list, so
     * items from the last browsed level resolve directly and anything else goes through the prefix
     * rules in resolveMediaItem.
     */
    private List<MediaBrowserCompat.MediaItem> mediaItems;

    /**
     * Station-level browse items from the "stations" parent, refreshed by onLoadChildren or
     * ensureStationsLoaded and searched by voice-query matching.
     */
    private List<MediaBrowserCompat.MediaItem> voiceSearchStations;

    /**
     * onGetRoot and loadChildrenForParent use the same literal root id, so both must match this
     * value.
     */
    private static final String MY_MEDIA_ROOT_ID = "my_media_root_id";
    /**
     * Broadcast actions are prefixed with the app id from LibCore, read once when the class is
     * loaded.
     */
    public static final String METADATA_ACTION = LibCore.getCore().getAppId() + "metadata_action";
    public static final String PLAYER_DURATION = LibCore.getCore().getAppId() + "player_action";
    /**
     * Same string as PLAYER_DURATION, so a receiver for one action gets both broadcasts;
     * onCompletionPodcast's intent carries podcast_data while onPodcastTimer's carries player_data
     * and player_length.
     */
    public static final String PODCAST_DURATION = LibCore.getCore().getAppId() + "player_action";

    public static final String METADATA = "metadata";
    public static final String PLAYER_LENGTH = "player_length";
    public static final String PLAYER_DATA = "player_data";
    public static final String PODCAST_DATA = "podcast_data";
    /**
     * Set to true by onCompletion; nothing in this class sets it back to false.
     */
    public static boolean checkCompletion = false;

    public static final String METADATA_ALBUM_ART ="metadata_album_art";
    public static final String STATION_CHANGE_ACTION ="station_change_action";
    public static final String UPDATED_STATION_ID = "updated_station_id";
    /**
     * These station keys are shared by started intents, onBind extras, the PLAY message map and
     * browse-item extras; they are non-final static fields, so a reassignment elsewhere changes
     * the key for all of them.
     */
    public static String STATION_URL = "station_url";;
    public static String STATION_TYPE = "station_type";
    public static String STATION_AD_URL = "station_ad_url";;
    public static String STATION_NAME = "station_name";
    public static String STATION_SCHOOL = "station_school";
    public static String STATION_LOGO = "station_logo";
    public static String STATION_ID = "station_id";
    public static String STATION_BUNDLE_ID = "station_extras";
    public static String STATION_GROUP = "station_group";
    /**
     * The code below uses string literals equal to these podcast extra keys ("PODCAST_URL",
     * "EXTRA_PODCAST_TITLE", "EXTRA_PODCAST_SUB_TITLE") rather than the constants.
     */
    private static final String EXTRA_PODCAST_URL = "PODCAST_URL";
    private static final String EXTRA_PODCAST_TITLE = "EXTRA_PODCAST_TITLE";
    private static final String EXTRA_PODCAST_SUB_TITLE = "EXTRA_PODCAST_SUB_TITLE";
    public static final String STREAM_TYPE = "STREAM_TYPE";

    private static final String TYPE_PODCAST_CHANNEL = "TYPE_PODCAST_CHANNEL";
    private static final String TYPE_PODCAST_EPISODE = "TYPE_PODCAST_EPISODE";
    private static final String TYPE_STREAM = "TYPE_STREAM";
    public static final String EXTRA_VOICE_QUERY = "extra_voice_query";


    /**
     * The browse tree is built with literals equal to these prefixes; parsing helpers such as
     * parseEpisodeMediaId and channelStationIdFromParent depend on the exact prefix text.
     */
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
    /**
     * isAndroidAutoClient compares against a literal equal to this value and also accepts any
     * package whose name contains "gearhead".
     */
    private static final String ANDROID_AUTO_PACKAGE = "com.google.android.projection.gearhead";
    /**
     * Browse titles, subtitles and now-playing texts are truncated with the literal 80, and
     * buildEpisodeMediaItems stops at the literal 40; both match these constants.
     */
    private static final int AA_BROWSE_TITLE_MAX = 80;
    private static final int AA_BROWSE_SUBTITLE_MAX = 80;
    private static final int AA_MAX_BROWSE_EPISODES = 40;
    private static final int MAX_AA_DESCRIPTION_LENGTH = 80;

    /**
     * Parsed form of an "episode_<stationId>_<channelIndex>_<episodeIndex>" media id, e.g.
     * episode_ab_1_3 gives station ab, channel 1, episode 3; indexes are positions in the channel
     * list (ordered by id where it comes from Realm) and in that channel's episode list.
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
    /**
     * Last decoded logo bitmap, replaced by several metadata and browse paths;
     * updateMediaSessionMetadata uses it as the display icon when no station logo URL exists, and
     * applyPodcastArtToMetadata prefers it over decoding small_logo.
     */
    Bitmap bitmapLogo;
    /**
     * Resource id of the small_logo drawable, looked up again on every status change and passed to
     * the notification as playActionRes; getIdentifier gives 0 when no such drawable exists.
     */
    public int drawableLogo;
    private String mCurrentStationUrl;
    private String mStationAdsUrl;
    private String mCurrentStationName;
    private String mCurrentStationSchool;
    private String mStationLogoUrl;
    /**
     * sCurrentStationId and sCurrentStationGroup name the station the analytics session is
     * counting; play() and seekToPodcastTime compare them with mStationId to record listening time
     * when the station changes.
     */
    private String sCurrentStationId;
    private String mStationId;
    private String sCurrentStationGroup;
    private String mStationGroup;
    private AudioFocusRequest mFocusRequest;
    /**
     * Album art pushed through updateAlbumArtBitmap; play() clears it on a station change, and
     * updateMediaSessionMetadata re-applies it for live streams only.
     */
    private Bitmap currentAlbumArtBitmap;
    private String currentPodcastArtUrl;
    private String currentPodcastMediaId;
    /**
     * Podcast now-playing texts; skip and play helpers truncate them to 80 characters before
     * publishing.
     */
    String episodeSubtitle;
    String episodeTitle;
    /**
     * Non-empty means podcast playback is active (see isPodcastPlaybackActive), and its trimmed
     * value is the key for saved positions in PodcastProgressStore.
     */
    String podcast_url;
    /**
     * Holds the status last passed to updateNotification, which is the only place in this class
     * that assigns it; while shutting down it is not updated.
     */
    RadioStatus status;
    private boolean isCalledOutside = false;
    /**
     * Starts at 0 and holds either the last requestAudioFocus result or the value written by
     * onAudioFocusChange; play() and seekToPodcastTime accept granted or delayed, resume() and
     * goToLive() accept only granted.
     */
    private int audioFocusResult = 0;
    /**
     * Starts true; session callbacks and resume paths set it, and the focus-loss handler reads it
     * to decide whether to resume on a later gain.
     */
    private boolean playing = true;
    /**
     * Becomes true once session metadata has been published; onMetadataAlbumArtUpdate publishes
     * and broadcasts art only after that.
     */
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
     * Merges the bitmap into the session's current metadata with a local builder, leaving the
     * metadataBuilder field untouched; a null bitmap or a released session leaves everything as it
     * was.
     */
    public void updateAlbumArtBitmap(Bitmap albumArtBitmap) {
        if (mediaSession != null && albumArtBitmap != null) {
            // Store the latest album art bitmap
            currentAlbumArtBitmap = albumArtBitmap;
            
            // Get current metadata and update with new album art
            MediaMetadataCompat currentMetadata = mediaSession.getController().getMetadata();
            MediaMetadataCompat.Builder metadataBuilder;
            
            // Copying the current metadata keeps title, artist and duration so only the three art
            // keys change.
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

    /**
     * Checks the intent in a fixed order and acts on the first match: voice query, COMMAND,
     * play_podcast, then STATION_URL; the null checks matter because START_STICKY lets the system
     * restart the service with a null intent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra(EXTRA_VOICE_QUERY)) {
            String query = intent.getStringExtra(EXTRA_VOICE_QUERY);
            playFromVoiceQuery(query, intent.getExtras());
        } else if (intent != null && intent.hasExtra("COMMAND")) {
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
            // The video flag is set before play() so the manager starts the stream in the chosen
            // mode.
            if (mRadioManager != null) {
                mRadioManager.setEnableVideo(
                        intent.getIntExtra(STREAM_TYPE, RadioService.TYPE_AUDIO)
                                == RadioService.TYPE_VIDEO
                );
            }
            // When an ad URL is present the ad is played instead of the station stream; the
            // station URL stays stored for onCompletion and resume.
            if (mStationAdsUrl!=null)
            play(mStationAdsUrl,false);
            else
            play(mCurrentStationUrl,false);
            // Also turns off the alarm preference, so starting a station this way cancels a
            // pending alarm setting.
            isCalledOutside=true;
            PreferencesManager.setAlarmEnable(getApplicationContext(),false);
        }
        return START_STICKY;
    }

    /**
     * Entry for podcast requests from intents and the PLAY_PODCAST message: an empty URL is
     * ignored, a start of 0 or less plays from the beginning, and a positive start seeks with
     * selectLiveTab true, e.g. 90000 goes to seekToPodcastTime(url, 90000).
     */
    private void playPodcastFromIntent(String podcastUrl, long startPositionMs) {
        if (TextUtils.isEmpty(podcastUrl)) return;

        // -1 is the go-live marker: the position of the episode that is still loaded is saved
        // under the old podcast_url before the field is replaced below.
        if (startPositionMs==-1){
            Log.e("TAG,", "onDestroy:sss onTaskRemoved14" );
            // Go live clears the play/pause preference before this arrives, so the save here
            // does not wait for it.
            if (!TextUtils.isEmpty(podcast_url) && getPodcastTime() > 0) {
                PodcastProgressStore.saveMillis(getApplicationContext(), podcast_url.trim(), getPodcastTime());
            }
        }
        // The trimmed URL becomes the new progress key before play() so play() does not treat it
        // as a different podcast and end podcast mode.
        podcast_url = podcastUrl.trim();
        if (startPositionMs <= 0) {
            play(podcast_url, false);
            return;
        }

        Log.e(TAG, "playPodcastEpisodeFromAuto: 1");
        seekToPodcastTime(podcast_url, startPositionMs);
    }

    /**
     * Saves only when a podcast URL is set, the podcast preference flag is on and the player
     * reports a position above zero, so a fresh or stopped player does not overwrite a saved
     * position with 0.
     */
    private void savePodcastProgressIfNeeded() {
        if (TextUtils.isEmpty(podcast_url) || !PreferencesManager.isPodcastPlayPause(this)) return;
        long position = getPodcastTime();
        if (position > 0) {
            PodcastProgressStore.saveMillis(getApplicationContext(), podcast_url.trim(), position);
        }
    }



    /**
     * Plays an episode chosen from the browse tree or the queue: the same URL in an active state
     * is kept and only resumed if paused, while a different URL saves the old episode's position,
     * then resumes from a saved position or starts at 0.
     */
    private void playPodcastEpisodeFromAuto(String podcastUrl,
                                            String mediaId,
                                            MediaBrowserCompat.MediaItem podcastItem) {
        String cleaned = podcastUrl.trim();
        // Set before the save below so savePodcastProgressIfNeeded passes its preference check for
        // the episode still loaded.
        PreferencesManager.setPodcastPlayPause(getApplicationContext(), true);

        // Re-selecting the episode already loaded must not restart it; PLAYING, RESUME and
        // CONNECTING keep running and only PAUSED calls resume.
        if (TextUtils.equals(podcast_url != null ? podcast_url.trim() : null, cleaned)
                && status != null
                && (status == RadioStatus.PAUSED
                || status == RadioStatus.PLAYING
                || status == RadioStatus.RESUME
                || status == RadioStatus.CONNECTING)) {

            mediaSession.setActive(true);
            requestAudioFocus();

            if (status == RadioStatus.PAUSED) {
                mRadioManager.resume();
            }

            // Metadata, media id, holder selection and queue are refreshed even on this path so
            // the now-playing view matches the chosen item.
            setMediaPlaybackState(PlaybackStateCompat.STATE_PLAYING);
            setMediaSessionMetadata(podcastItem, true);
            currentPodcastMediaId = mediaId;
            syncPodcastSelectionFromMediaId(mediaId);
            updatePodcastPlaybackQueue(podcastItem);
            playing = true;
            return;
        }

        // The save runs before podcast_url is replaced at the next step, because getPodcastTime
        // still reports the old episode's position and the key must be the old URL.
        if (!TextUtils.isEmpty(podcast_url) && !TextUtils.equals(podcast_url.trim(), cleaned)) {
            Log.e("TAG,", "onDestroy:sss onTaskRemoved18");
            savePodcastProgressIfNeeded();
        }

        podcast_url = cleaned;
        currentPodcastMediaId = mediaId;
        syncPodcastSelectionFromMediaId(mediaId);

        mediaSession.setActive(true);
        requestAudioFocus();

        // A saved position above zero seeks with selectLiveTab false, so no station id is sent
        // through transportControls; otherwise the manager plays the URL directly, bypassing
        // play() and its analytics and receiver registration.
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
     * The queue lists the current channel's episodes from Realm with queue ids equal to episode
     * indexes, matching setActiveQueueItemId in createPlaybackStateBuilder.
     */
    private void updatePodcastPlaybackQueue(MediaBrowserCompat.MediaItem podcastItem) {
        if (mediaSession == null || podcastItem == null) return;

        // Ids that are not episode_ ids, and channels with no Realm episodes, fall through to the
        // single-item queue below.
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

    /**
     * Empties the session queue and its title, used when podcast mode ends.
     */
    private void clearPlaybackQueue() {
        if (mediaSession == null) return;
        mediaSession.setQueue(Collections.emptyList());
        mediaSession.setQueueTitle(null);
    }

    /**
     * Does nothing outside podcast mode; the save must run before podcast_url is cleared because
     * the save reads that field, and clearing the URL also switches playback-state actions back to
     * the live set.
     */
    private void endPodcastPlayback() {
        if (!isPodcastPlaybackActive()) return;
        savePodcastProgressIfNeeded();
        podcast_url = null;
        currentPodcastMediaId = null;
        PreferencesManager.setPodcastPlayPause(getApplicationContext(), false);
        clearPlaybackQueue();
    }

    /**
     * Order matters: the session is built and the component injected before the callback and
     * notification manager use mGlobalAppToggle, and playbackAttributes must exist before
     * requestAudioFocus builds its request.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // Flags let the session receive hardware media buttons and transport controls, which are
        // routed to the callback below.
        mediaSession = new MediaSessionCompat(this, "MY_MEDIA_SESSION");
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_STOP | PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID | PlaybackStateCompat.ACTION_PREPARE_FROM_SEARCH);
        mediaSession.setPlaybackState(stateBuilder.build());
        // Injection fills mGlobalAppToggle, which onPlayFromMediaId paths and the notification
        // manager read.
        DaggerCore.getComponent().inject(this);

        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onPlay() {
                super.onPlay();
                // With neither a station nor a podcast loaded, play falls back to the first known
                // station instead of resuming nothing.
                if (mCurrentStationUrl == null && TextUtils.isEmpty(podcast_url)) {
                    playDefaultStation(null);
                    return;
                }
                // Focus is requested, but onPlay resumes regardless of the result.
                requestAudioFocus();

                mRadioManager.resume();
                mediaSession.setActive(true);
                setMediaPlaybackState(PlaybackStateCompat.STATE_PLAYING);
                playing = true;
            }

            @Override
            public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
                // In podcast mode, next and fast-forward keys seek forward and previous and rewind
                // keys seek back instead of changing items; only ACTION_DOWN is handled here, so
                // each press acts once and other events go to the default handling.
                if (isPodcastPlaybackActive()) {
                    KeyEvent keyEvent = mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                    if (keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_MEDIA_NEXT
                                || keyEvent.getKeyCode() == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
                            seekPodcastForward();
                            return true;
                        }
                        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PREVIOUS
                                || keyEvent.getKeyCode() == KeyEvent.KEYCODE_MEDIA_REWIND) {
                            seekPodcastBackward();
                            return true;
                        }
                    }
                }
                return super.onMediaButtonEvent(mediaButtonEvent);
            }

            // Both seek helpers do nothing outside podcast mode.
            @Override
            public void onFastForward() {
                seekPodcastForward();
            }

            @Override
            public void onRewind() {
                seekPodcastBackward();
            }

            // Seeking is only honoured in podcast mode; the episode is reloaded at the new
            // position without a station-id call, and the state is reported as playing even if it
            // was paused.
            @Override
            public void onSeekTo(long pos) {
                if (isPodcastPlaybackActive() && !TextUtils.isEmpty(podcast_url)) {
                    seekToPodcastTime(podcast_url, pos, false);
                    setMediaPlaybackState(PlaybackStateCompat.STATE_PLAYING);
                }
            }

            // In podcast mode previous goes to the next higher episode index and next to the next
            // lower one (see skipPodcastByDelta); otherwise the default handling runs.
            @Override
            public void onSkipToPrevious() {
                if (isPodcastPlaybackActive()) {
                    skipToPreviousPodcast();
                    return;
                }
                super.onSkipToPrevious();
            }

            @Override
            public void onSkipToNext() {
                if (isPodcastPlaybackActive()) {
                    skipToNextPodcast();
                    return;
                }
                super.onSkipToNext();
            }

            // Dispatches the four podcast custom actions registered by addPodcastCustomActions;
            // unknown keys go to the default handling.
            @Override
            public void onCustomAction(String actionKey, Bundle extras) {
                if ("com.calteto.radiofx_kernel.action.PODCAST_REWIND_15".equals(actionKey)) {
                    seekPodcastBackward();
                    return;
                }
                if ("com.calteto.radiofx_kernel.action.PODCAST_FORWARD_15".equals(actionKey)) {
                    seekPodcastForward();
                    return;
                }
                if ("com.calteto.radiofx_kernel.action.PODCAST_PREVIOUS_EPISODE".equals(actionKey)) {
                    playPreviousPodcastEpisode();
                    return;
                }
                if ("com.calteto.radiofx_kernel.action.PODCAST_NEXT_EPISODE".equals(actionKey)) {
                    playNextPodcastEpisode();
                    return;
                }
                super.onCustomAction(actionKey, extras);
            }

            @Override
            public void onPause() {
                // Progress is saved before the player pauses, so a later resume or episode switch
                // starts from this point.
                super.onPause();
                Log.e("TAG,","onDestroy:sss onTaskRemoved19");
                savePodcastProgressIfNeeded();
                mRadioManager.pause();
                setMediaPlaybackState(PlaybackStateCompat.STATE_PAUSED);
                playing = false;
            }

            @Override
            public void onPlayFromSearch(String query, Bundle extras) {
                super.onPlayFromSearch(query, extras);
                playFromVoiceQuery(query, extras);
            }

            // Prepares without playing: the best voice match, or else the first station, becomes
            // the current station with metadata published and the state set to paused.
            @Override
            public void onPrepareFromSearch(String query, Bundle extras) {
                super.onPrepareFromSearch(query, extras);
                ensureStationsLoaded();
                MediaBrowserCompat.MediaItem match = findStationMatch(query, extras);
                // No match falls back to the first loaded station so the prepared state is never
                // empty when any station exists.
                if (match == null && voiceSearchStations != null && !voiceSearchStations.isEmpty()) {
                    match = voiceSearchStations.get(0);
                }
                if (match != null) {
                    prepareStationFromMediaItem(match);
                }
            }

            @Override
            public void onPlayFromMediaId(String mediaId, Bundle extras) {
                // play(), resume(), goToLive() and seekToPodcastTime also send the raw station id
                // here through transportControls, so changes to playFromMediaId affect those paths
                // too.
                super.onPlayFromMediaId(mediaId, extras);
                playFromMediaId(mediaId);
            }

            /*
             * The system calls this method when the user wishes to stop playback
             */
            @Override
            public void onStop() {
                // Saves the podcast position before stopping, then publishes STATE_STOPPED.
                super.onStop();
                Log.e("TAG,","onDestroy:sss onTaskRemoved20");
                savePodcastProgressIfNeeded();
                mRadioManager.stop();
                setMediaPlaybackState(PlaybackStateCompat.STATE_STOPPED);
                playing = false;
            }
        });

        // Publishing the token lets browse clients connect to this session.
        setSessionToken(mediaSession.getSessionToken());
        mediaSession.setActive(true);
        // A controller on the service's own session; calls through these controls come back into
        // the callback above.
        transportControls = new MediaControllerCompat(this, mediaSession).getTransportControls();
        mAudioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

        playbackAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();
        // Focus is requested once at creation; play paths request it again before starting audio.
        requestAudioFocus();

        // The manager reports back through this service as its RadioPlayerCallback.
        mRadioManager = new RadioPlaybackManager(getApplicationContext());
        mRadioManager.setRadioPlayerCallback(this);

        // The notification manager is later registered as a broadcast receiver for notification
        // button actions in play().
        mRadioNotificationManager = new RadioNotificationManager(this, mGlobalAppToggle.isSingleStation());
        mAnalyticsManager = new AnalyticsManager(this);
    }

    /**
     * Resolves a browse media id into playback: episode_ ids go to the podcast path, anything else
     * is treated as a live stream whose URL comes from the item's media URI or the current station
     * URL.
     */
    private void playFromMediaId(String mediaId) {
        Log.e("RadioService","playPodcastEpisodeFromAuto: "+mediaId);
        MediaBrowserCompat.MediaItem item = resolveMediaItem(mediaId);
        if (item == null) {
            Log.e("RadioService","playPodcastEpisodeFromAuto: media item null");
            return;
        }
        MediaDescriptionCompat description = item.getDescription();
        Bundle extras = description.getExtras();

        // Episodes from the browse list carry neither PODCAST_URL nor a media URI, so they reach
        // the third lookup, which re-resolves the episode and keeps the browse title, subtitle and
        // icon.
        if (mediaId.startsWith("episode_")) {
            CharSequence title = description.getTitle();
            CharSequence subtitle = description.getSubtitle();
            Uri descriptionIconUri = description.getIconUri();
            // The URL is looked up in order: PODCAST_URL extra, then the media URI, then a fresh
            // resolve of the episode.
            String podcastUrl = extras != null ? extras.getString("PODCAST_URL") : null;
            Log.e("RadioService","playPodcastEpisodeFromAuto: media item null"+podcastUrl);
            if (TextUtils.isEmpty(podcastUrl) && description.getMediaUri() != null) {
                podcastUrl = description.getMediaUri().toString();
            }
            if (TextUtils.isEmpty(podcastUrl)) {
                MediaBrowserCompat.MediaItem resolved = resolveEpisodeMediaItem(mediaId);
                if (resolved != null) {
                    item = withBrowseDisplay(resolved, title, subtitle, descriptionIconUri);
                    MediaDescriptionCompat resolvedDescription = item.getDescription();
                    extras = resolvedDescription.getExtras();
                    if (extras != null) {
                        podcastUrl = extras.getString("PODCAST_URL");
                    }
                    if (TextUtils.isEmpty(podcastUrl) && resolvedDescription.getMediaUri() != null) {
                        podcastUrl = resolvedDescription.getMediaUri().toString();
                    }
                }
            }
            // applyStationExtras overwrites every station field, with null for keys the bundle
            // lacks; without extras the station fields are reloaded from Realm using the station
            // id parsed from the episode id.
            if (!TextUtils.isEmpty(podcastUrl)) {
                if (extras != null) {
                    applyStationExtras(extras);
                } else {
                    applyStationExtrasFromStationId(parseEpisodeStationId(mediaId));
                }
                Log.e("RadioService","playPodcastEpisodeFromAuto: playPodcastEpisodeFromAuto");
                playPodcastEpisodeFromAuto(podcastUrl, mediaId, item);
            }
            return;
        }

        // Live items built by buildLiveStreamMediaItem carry full station extras, which replace
        // the current station fields here.
        if (extras != null) {
            applyStationExtras(extras);
        }
        // An item without a media URI replays the current station URL; with neither, nothing
        // plays.
        String radioUrl = description.getMediaUri() != null
                ? description.getMediaUri().toString()
                : mCurrentStationUrl;

        if (TextUtils.isEmpty(radioUrl)) {
            return;
        }

        requestAudioFocus();
        mediaSession.setActive(true);
        // Ending podcast mode first saves the episode's position and switches the playback actions
        // back to the live set before the live stream starts.
        endPodcastPlayback();
        // The second argument is whether an ad URL is known for the station; the URL played is
        // radioUrl.
        mRadioManager.play(
                radioUrl,
                mStationAdsUrl != null,
                mStationId,
                mGlobalAppToggle.ismIsAlbumArtToggle()
        );
        setMediaSessionMetadata(item, false);
        setMediaPlaybackState(PlaybackStateCompat.STATE_PLAYING);
        playing = true;
        // Tells other components which station is now playing, using the literal action and key
        // values of STATION_CHANGE_ACTION and UPDATED_STATION_ID.
        if (!TextUtils.isEmpty(mStationId)) {
            Intent stationChange = new Intent("station_change_action");
            stationChange.putExtra("updated_station_id", mStationId);
            sendBroadcast(stationChange);
        }
    }
    /**
     * Moves to episode index + 1; does nothing unless the podcast preference flag is on.
     */
    public void skipToPreviousPodcast() {
        if (!PreferencesManager.isPodcastPlayPause(this)) {
            return;
        }
        skipPodcastByDelta(1);
    }
    /**
     * Releases focus held through the shared AudioFocusRequest and marks the result failed, so
     * play paths request focus again before starting audio.
     */
    private void abandonAudioFocus() {
        if (mAudioManager == null) {
            return;
        }
        if (audioFocusRequest != null) {
            mAudioManager.abandonAudioFocusRequest(audioFocusRequest);
        }
        audioFocusResult = AudioManager.AUDIOFOCUS_REQUEST_FAILED;
    }
    /**
     * Moves to episode index - 1; does nothing unless the podcast preference flag is on.
     */
    public void skipToNextPodcast() {
        if (!PreferencesManager.isPodcastPlayPause(RadioService.this)) return;
        skipPodcastByDelta(-1);
    }
    /**
     * Switches to the episode delta positions away in the holder's current list, e.g. selected 3
     * with delta 1 plays index 4; targets outside the list, or episodes without an audio URL,
     * leave playback unchanged.
     */
    private void skipPodcastByDelta(int delta) {
        ensurePodcastEpisodeListForSkip();
        TempDataHolder holder = TempDataHolder.getInstance();
        List<PodcastEpisode> currentEpisodeList = holder.getCurrentEpisodeList();
        int index = holder.getSelectedEpisodeIndex();
        if (currentEpisodeList == null || currentEpisodeList.isEmpty() || index < 0) {
            Log.e("RadioService", "skipPodcastByDelta: episode list still empty after sync");
            return;
        }
        // A list or selection still empty after the sync above is logged and skipped rather than
        // guessed.
        int targetIndex = index + delta;
        if (targetIndex >= 0 && targetIndex < currentEpisodeList.size()) {
            PodcastEpisode episode = currentEpisodeList.get(targetIndex);
            String audioUrl = resolveEpisodeAudioUrl(episode);
            if (TextUtils.isEmpty(audioUrl)) {
                return;
            }
            // The media id is rebuilt only when station and channel are known, so
            // resolveCurrentEpisodeCoordinates and the queue highlight follow the new episode.
            holder.setSelectedEpisodeIndex(targetIndex);
            if (!TextUtils.isEmpty(holder.getSelectedStationId()) && holder.getSelectedChannelIndex() >= 0) {
                currentPodcastMediaId = buildEpisodeMediaId(
                        holder.getSelectedStationId(),
                        holder.getSelectedChannelIndex(),
                        targetIndex
                );
            }
            String title = resolveEpisodeAudioTitle(episode);
            String subtitle = resolveEpisodeAudioSubTitle(episode);
            episodeTitle = !TextUtils.isEmpty(title)
                    ? truncateAaText(title, MAX_AA_DESCRIPTION_LENGTH)
                    : "";
            episodeSubtitle = !TextUtils.isEmpty(subtitle)
                    ? truncateAaText(subtitle, MAX_AA_DESCRIPTION_LENGTH)
                    : "";
            currentPodcastArtUrl = resolvePodcastEpisodeArtUrl(episode);
            // Utils.songInfo joins the untruncated title and subtitle with " : ", while the
            // now-playing fields use the truncated copies.
            Utils.songInfo = title + " : " + subtitle;
            // The old URL's position is saved before podcast_url is replaced below; the new URL
            // then resumes from its own saved position or starts at 0.
            PodcastProgressStore.saveMillis(
                    RadioService.this.getApplicationContext(),
                    podcast_url,
                    getPodcastTime()
            );
            podcast_url = audioUrl.trim();
            long resumeMillis = PodcastProgressStore.getMillis(
                    RadioService.this.getApplicationContext(),
                    podcast_url
            );
            if (resumeMillis <= 0L) {
                play(podcast_url, false);
            } else {
                seekToPodcastTime(podcast_url, resumeMillis);
            }
            songTitle = Utils.songInfo;
            updateMediaSessionMetadata();
        }
    }
    /**
     * Makes sure the holder has an episode list and selection before a skip: it keeps an existing
     * selection, else syncs from the current media id, else searches Realm for the playing URL and
     * syncs from the id found.
     */
    private void ensurePodcastEpisodeListForSkip() {
        TempDataHolder holder = TempDataHolder.getInstance();
        List<PodcastEpisode> episodes = holder.getCurrentEpisodeList();
        if (episodes != null && !episodes.isEmpty() && holder.getSelectedEpisodeIndex() >= 0) {
            return;
        }
        // A sync that yields episodes is enough here even if the selection index came out
        // negative; skipPodcastByDelta checks the index again.
        if (!TextUtils.isEmpty(currentPodcastMediaId)) {
            syncPodcastSelectionFromMediaId(currentPodcastMediaId);
            episodes = holder.getCurrentEpisodeList();
            if (episodes != null && !episodes.isEmpty()) {
                return;
            }
        }
        // Coordinates come from currentPodcastMediaId or, when that is empty, from a Realm scan
        // matching podcast_url.
        EpisodeCoordinates coordinates = resolveCurrentEpisodeCoordinates();
        if (coordinates != null) {
            syncPodcastSelectionFromMediaId(buildEpisodeMediaId(
                    coordinates.stationId,
                    coordinates.channelIndex,
                    coordinates.episodeIndex
            ));
        }
    }
    /**
     * Copies the coordinates of an episode_ id into the shared TempDataHolder (channels when
     * found, plus station, channel and episode indexes) and makes that station current; episode
     * lists read from the holder afterwards depend on this.
     */
    private void syncPodcastSelectionFromMediaId(String mediaId) {
        EpisodeCoordinates coords = parseEpisodeMediaId(mediaId);
        if (coords == null) {
            return;
        }
        TempDataHolder holder = TempDataHolder.getInstance();
        // Channels are stored only when found, so an earlier channel list for the station stays in
        // the holder otherwise.
        List<PodcastChannel> podcastChannels = resolveAaPodcastChannels(coords.stationId);
        if (podcastChannels != null && !podcastChannels.isEmpty()) {
            holder.setChannels(coords.stationId, podcastChannels);
        }
        holder.setSelectedStationId(coords.stationId);
        holder.setSelectedChannelIndex(coords.channelIndex);
        holder.setSelectedEpisodeIndex(coords.episodeIndex);
        if (!TextUtils.isEmpty(coords.stationId)) {
            mStationId = coords.stationId;
        }
    }
    /**
     * When opened from AA: use the podcast selected in the library and its cached list.
     * Otherwise falls back to the held, cached or Realm channels.
     * @return null when the station id is empty or the selected AA feed has no cached channels.
     */
    private List<PodcastChannel> resolveAaPodcastChannels(String stationId) {
        if (TextUtils.isEmpty(stationId)) {
            return null;
        }
        // With a per-feed selection active there is no fallback to other sources, so the returned
        // channel positions always refer to that one feed.
        if (aaSelectedPodcastIndex >= 0) {
            String key = aaPodcastFeedKey(stationId, aaSelectedPodcastIndex);
            List<PodcastChannel> feedList = aaPodcastCacheByFeed.get(key);
            if (feedList != null && !feedList.isEmpty()) {
                return feedList;
            }
            return null;
        }
        List<PodcastChannel> channels = TempDataHolder.getInstance().getChannels(stationId);
        if (channels != null && !channels.isEmpty()) {
            return channels;
        }
        channels = podcastCacheByStation.get(stationId);
        if (channels != null && !channels.isEmpty()) {
            return channels;
        }
        // Realm lists of two or more channels are copied and sorted by id, the same ascending
        // order used to build channel_ and episode_ ids; null ids sort as empty strings.
        channels = RealmManager.realmManager().getPodcastChannels(stationId);
        if (channels != null && channels.size() > 1) {
            List<PodcastChannel> ordered = new java.util.ArrayList<>(channels);
            ordered.sort((left, right) -> {
                String leftId = left != null && left.getId() != null ? left.getId() : "";
                String rightId = right != null && right.getId() != null ? right.getId() : "";
                return leftId.compareTo(rightId);
            });
            return ordered;
        }
        // Null or single-channel Realm results are returned unsorted since their order cannot
        // matter.
        return channels;
    }
    /**
     * Builds the per-feed cache key, e.g. station ab and feed 2 give "ab|2"; the "|" keeps station
     * ab from matching keys of station abc.
     */
    private static String aaPodcastFeedKey(String stationId, int podcastIndex) {
        return stationId + "|" + podcastIndex;
    }
    /**
     * Records which feed is selected and pushes its channels into the shared holder; switching
     * feeds resets the channel index (0 when the feed has one channel, else -1) and the episode
     * index to -1, while the same feed only fills a missing channel index for single-channel
     * feeds.
     */
    private void setAaCurrentPodcastSelection(String stationId, int podcastIndex, List<PodcastChannel> channels) {
        boolean podcastChanged = aaSelectedPodcastIndex != podcastIndex;
        aaSelectedPodcastIndex = podcastIndex;
        if (!TextUtils.isEmpty(stationId)) {
            mStationId = stationId;
        }
        TempDataHolder holder = TempDataHolder.getInstance();
        holder.setSelectedStationId(stationId);
        if (channels != null && !channels.isEmpty()) {
            holder.setChannels(stationId, channels);
            if (podcastChanged) {
                holder.setSelectedChannelIndex(channels.size() == 1 ? 0 : -1);
                holder.setSelectedEpisodeIndex(-1);
            } else {
                if (holder.getSelectedChannelIndex() < 0 && channels.size() == 1) {
                    holder.setSelectedChannelIndex(0);
                }
            }
        } else if (podcastChanged) {
            holder.setSelectedChannelIndex(-1);
            holder.setSelectedEpisodeIndex(-1);
        }
    }
    /**
     * Builds the AudioFocusRequest once and reuses it, so abandonAudioFocus releases the same
     * request; because delayed gain is accepted the result may be AUDIOFOCUS_REQUEST_DELAYED, and
     * focus later arrives through onAudioFocusChange.
     */
    public void requestAudioFocus() {
        if (mAudioManager == null) {
            return;
        }
        if (audioFocusRequest == null) {
            audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(playbackAttributes)
                    .setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener(this)
                    .build();
        }
        audioFocusResult = mAudioManager.requestAudioFocus(audioFocusRequest);
        Log.d("RadioService", "requestAudioFocus result=" + audioFocusResult);
    }
    /**
     * Like abandonAudioFocus, but falls back to the listener-based abandon when no request object
     * was ever built.
     */
    private void abandonAudioFocusInternal() {
        if (mAudioManager == null) {
            return;
        }
        if (audioFocusRequest != null) {
            mAudioManager.abandonAudioFocusRequest(audioFocusRequest);
        } else {
            mAudioManager.abandonAudioFocus(this);
        }
        audioFocusResult = AudioManager.AUDIOFOCUS_REQUEST_FAILED;
    }
    /**
     * Delayed focus counts as enough to start playback in play() and seekToPodcastTime.
     */
    private boolean hasAudioFocusForPlayback() {
        return audioFocusResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
                || audioFocusResult == AudioManager.AUDIOFOCUS_REQUEST_DELAYED;
    }
    /**
     * Returns the id after the given one in the last browse list; an id not in the list makes
     * indexOf return -1 and the first item is returned, and the last item has no successor, so get
     * throws.
     */
    private String getNextMediaId(String currentMediaId) {
        MediaBrowserCompat.MediaItem mediaItem = getMediaById(currentMediaId);
        int currentIdx = mediaItems.indexOf(mediaItem);
        MediaBrowserCompat.MediaItem nextItem = mediaItems.get(currentIdx + 1);
        return nextItem.getMediaId();
    }

    /*
     *==================================================================
     * MediaBrowserServiceCompat implementation
     *==================================================================
     */

    /**
     * Called when a client binds to the service. Browser clients get the media browser binder,
     * other clients get the command messenger after the station extras are read.
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Browser clients get the MediaBrowserServiceCompat binder; all other binds overwrite the
        // station fields from the intent (null where extras are missing) and get the command
        // Messenger.
        if (MediaBrowserServiceCompat.SERVICE_INTERFACE.equals(intent.getAction())) {
            return super.onBind(intent);
        }
        else {
            mCurrentStationUrl = intent.getStringExtra(STATION_URL);
            mStationAdsUrl = intent.getStringExtra(STATION_AD_URL);
            mCurrentStationName = intent.getStringExtra(STATION_NAME);
            mCurrentStationSchool = intent.getStringExtra(STATION_SCHOOL);
            mStationLogoUrl = intent.getStringExtra(STATION_LOGO);
            mStationId = intent.getStringExtra(STATION_ID);
            mStationGroup = intent.getStringExtra(STATION_GROUP);
            return mMessenger.getBinder();
        }
    }

    /**
     * Focus changes are ignored during shutdown; a gain resumes only after a transient loss, a
     * permanent loss pauses with MAIN_PAUSE_BUTTON, which also abandons focus in pause(), and
     * transient losses pause but keep the focus request.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        if (isShuttingDown) return;
        switch (focusChange) {
            // The value 1 written here equals AUDIOFOCUS_REQUEST_GRANTED and the 0 written in the
            // loss cases equals AUDIOFOCUS_REQUEST_FAILED, the values resume() and
            // hasAudioFocusForPlayback test.
            case AudioManager.AUDIOFOCUS_GAIN:
                audioFocusResult = 1;
                if (isAudioFocusLost) {
                    resume(false);
                    isAudioFocusLost = false;
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                audioFocusResult = 0;
                pause(EventReason.MAIN_PAUSE_BUTTON);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                audioFocusResult = 0;
                pause(EventReason.AUDIO_SOURCE_WAS_CHANGED);
                if (playing) {
                    isAudioFocusLost = true;
                }
                break;
            // A duck request is handled like a transient loss: playback pauses instead of lowering
            // volume.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                audioFocusResult = 0;
                pause(EventReason.AUDIO_SOURCE_WAS_CHANGED);
                if (playing) {
                    isAudioFocusLost = true;
                }
                break;
        }
    }


    /**
     * Turns a player status into a broadcast for the UI and refreshes the notification with the
     * current station texts; statuses without a mapped action, such as CONNECTING, only update the
     * notification.
     */
    @Override
    public void onPlaybackStatusChanged(RadioStatus status) {
        if (isShuttingDown) return;
        String action;
        // Looked up on each status change before the notification uses it.
        drawableLogo = getResources().getIdentifier("small_logo", "drawable", getPackageName());
        switch (status) {
            case PLAYING:
                action = RadioInteractorActivity.ACTION_PLAYBACK_STARTED;
                break;
            case PAUSED:
                action = RadioInteractorActivity.ACTION_PLAYBACK_PAUSED;
                break;
            case RESUME:
                action = RadioInteractorActivity.ACTION_PLAYBACK_RESUME;
                break;
            case ERROR:
                action = RadioInteractorActivity.ACTION_PLAYBACK_ERROR;
                break;
            case NO_INTERNET:
                action = RadioInteractorFragment.ACTION_PLAYBACK_NO_INTERNET;
                break;
            case NONE:
                action = RadioInteractorFragment.ACTION_PLAYBACK_NONE;
                break;
            default:
                action = null;
        }

        if (action != null) {
            Intent intent = new Intent(action);
            sendBroadcast(intent);
        }
        // updateNotification also stores this status in the status field, which other methods use
        // to pick paused or playing states.
        updateNotification(status, mCurrentStationName, mCurrentStationSchool, mStationLogoUrl, drawableLogo);
    }


    /**
     * Player errors are shown to the user as a short toast with the reason text.
     */
    @Override
    public void onError(String error) {

        Toast.makeText(this, "Stop Because :  " + error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Relies on LoadingActivity.getAdId being non-null, since isEmpty is called on it directly.
     */
    @Override
    public void onCompletion() {
        checkCompletion = true;
        // On stream end, the same station URL is played again, with the ad id when one is present.
        if (LoadingActivity.getAdId.isEmpty()) {

            play(mCurrentStationUrl, false);

        } else {
            play(withAdTrackingId(mCurrentStationUrl), false);
        }

    }

    /**
     * The stream URL with the ad id appended as "lsid=gaid:<id>": joined with "&" when a query
     * already exists and with "?" otherwise. For example, ".../live" becomes
     * ".../live?lsid=gaid:<id>".
     */
    private static String withAdTrackingId(String url) {
        // Example: a URL already holding "?a=1" gets "&lsid=gaid:" plus the id, while one without
        // a query gets "?" as separator.
        String separator = url != null && url.contains("?") ? "&" : "?";
        return url + separator + "lsid=gaid:" + LoadingActivity.getAdId;
    }

    /**
     * Announces that a podcast episode finished by broadcasting podcast_data true on the shared
     * PODCAST_DURATION action.
     */
    @Override
    public void onCompletionPodcast() {
        Intent intent = new Intent(PODCAST_DURATION);

        intent.putExtra("podcast_data", true);
        sendBroadcast(intent);

    }

    /**
     * Stream metadata longer than five characters is taken as the song title; shorter or null
     * metadata falls back to "school : name" of the current station, and both paths republish
     * session metadata, refresh the notification and broadcast the text.
     */
    @Override
    public void onMetadataUpdated(String metadata) {
        Intent intent = new Intent(METADATA_ACTION);
        // Example: "Artist - Song" is kept as songTitle, while "" or "ads" uses the station
        // fallback.
        if (metadata != null && metadata.length() > 5) {

            this.songTitle = metadata;

            Log.e("RadioService","onMetadataUpdated: "+songTitle);
            Log.e("RadioService","onMetadataUpdated: "+ mCurrentStationName);

            Log.e("RadioService","onMetadataUpdated: "+mCurrentStationSchool);
            updateMediaSessionMetadata();

            updateNotification(status, Utils.getFormattedSongTitle(songTitle), Utils.getFormattedSongArtist(songTitle), mStationLogoUrl, drawableLogo);

        } else {
            // The fallback puts the station school before the name, separated by " : ".
            this.songTitle = mCurrentStationSchool + " : " + mCurrentStationName;
            updateMediaSessionMetadata();
            updateNotification(status, mCurrentStationName, mCurrentStationSchool, mStationLogoUrl, drawableLogo);
        }

        // With the metadata toggle off the broadcast carries Utils.getFormattedSongDetails of the
        // title; with it on, the raw title is sent.
        if (!mGlobalAppToggle.ismIsMetaToggle()) {
            intent.putExtra("metadata", Utils.getFormattedSongDetails(songTitle));

            sendBroadcast(intent);

        } else {
            intent.putExtra("metadata", songTitle);

            sendBroadcast(intent);
        }
    }

    /**
     * Broadcasts position and length as received, then in podcast mode parses both as
     * milliseconds, publishes the duration and updates the session position; e.g. "125000" and
     * "1800000" give position 125000 and duration 1800000.
     */
    @Override
    public void onPodcastTimer(String duration, String totalLength) {
        Intent intent = new Intent(PLAYER_DURATION);
        intent.putExtra("player_data", duration);
        intent.putExtra("player_length", totalLength);
        sendBroadcast(intent);
        // Outside podcast mode the session keeps its live state and no duration is published.
        if (!isPodcastPlaybackActive()) {
            return;
        }
        long pos = parseDurationMillis(duration);
        long dur = parseDurationMillis(totalLength);
        // A zero or unparsable length leaves the published duration as it was.
        if (dur > 0) {
            metadataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, dur);
            if (mediaSession != null) {
                mediaSession.setMetadata(metadataBuilder.build());
            }
        }
        updatePodcastPlaybackPosition(pos);
    }

    /**
     * Does nothing when the album-art toggle is off; otherwise stores the art URL (or uses the
     * station logo when the URL is null) on the shared builder, and publishes and broadcasts only
     * once metadata has been published at least once.
     */
    @Override
    public void onMetadataAlbumArtUpdate(String albumArtUrl) {
        Log.e("RadioService","onMetadataAlbumArtUpdate:21 "+albumArtUrl);

        // The ALBUM key gets the song details formatted by the same toggle rule as
        // onMetadataUpdated.
        if (mGlobalAppToggle.ismIsAlbumArtToggle()) {
            Intent intent = new Intent(METADATA_ACTION);
            if (albumArtUrl != null) {
                this.albumArt = albumArtUrl;
                intent.putExtra("metadata_album_art", albumArtUrl);
                Log.e("updateMediaSessionMetadata", "RadioCommands.PLAY" + mCurrentStationUrl);

                if (!mGlobalAppToggle.ismIsMetaToggle()) {
                    metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, Utils.getFormattedSongDetails(songTitle));
                } else {
                    metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, songTitle);
                }

                metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, Uri.parse(albumArtUrl).toString());
            } else {
                // Without track art the station logo URL becomes the album art and is sent in the
                // broadcast instead.
                if (!mGlobalAppToggle.ismIsMetaToggle()) {
                    metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, Utils.getFormattedSongDetails(songTitle));
                } else {
                    metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, songTitle);
                }
                intent.putExtra("metadata_album_art", mStationLogoUrl);
                metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, mStationLogoUrl);
            }

            // Before the first metadata publish the art stays on the builder only, and the next
            // setMediaSessionMetadata clears the art keys it covers.
            if (nameUpdated) {
                mediaSession.setMetadata(metadataBuilder.build());
                // The art URL wins over the station logo; with both null no art is added and the
                // broadcast still goes out.
                String logoUrlToUse = albumArtUrl != null ? albumArtUrl : mStationLogoUrl;
                if (logoUrlToUse != null) {
                    intent.putExtra("metadata_album_art", logoUrlToUse);
                    metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, Uri.parse(logoUrlToUse).toString());
                    if (nameUpdated) {
                        mediaSession.setMetadata(metadataBuilder.build());
                    }
                    if (mRadioNotificationManager != null) {
                        // A notification update before any status is stored uses PLAYING as the
                        // status.
                        RadioStatus statusToUse = status != null ? status : RadioStatus.PLAYING;
                        updateNotification(statusToUse, mCurrentStationName, mCurrentStationSchool, logoUrlToUse, drawableLogo);
                    }
                }
                sendBroadcast(intent);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroy releases the player and the media session, unlike onUnbind, which only stops the
        // player.
        stopPlaybackAndClearNotification(true);
    }

    /**
     * When the app's task is removed, playback is released and the service stops itself.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        stopPlaybackAndClearNotification(true);
        stopSelf();
    }

    /**
     * Stops playback, focus, session state, receiver, notification and analytics; each step sits
     * in its own try so one failure does not skip the rest, and the first block runs once per
     * shutdown while the release block runs on every call with clearMediaSession true.
     */
    private void stopPlaybackAndClearNotification(boolean clearMediaSession) {
        // A later onDestroy after onUnbind skips this block but still reaches the release block
        // below, so the player and session are freed.
        if (!isShuttingDown) {
            isShuttingDown = true;
            try {
                // The position is saved before the player is released, because getPodcastTime
                // reads it from the player.
                if (PreferencesManager.isPodcastPlayPause(this) && podcast_url != null) {
                    PodcastProgressStore.saveMillis(getApplicationContext(), podcast_url, getPodcastTime());
                }
            } catch (Exception e) {
                Log.e("RadioService", "stopPlaybackAndClearNotification podcast save", e);
            }
            // Focus is abandoned before the session goes inactive so other apps can take audio
            // right away.
            try {
                abandonAudioFocus();
            } catch (Exception ignored) {
            }
            try {
                if (mediaSession != null) {
                    setMediaPlaybackState(PlaybackStateCompat.STATE_STOPPED);
                    mediaSession.setActive(false);
                }
            } catch (Exception ignored) {
            }
            // true releases the player for destroy or task removal; false only stops it, so a
            // later bind can reuse it.
            try {
                if (mRadioManager != null) {
                    if (clearMediaSession) {
                        mRadioManager.release();
                    } else {
                        mRadioManager.stop();
                    }
                }
            } catch (Exception e) {
                Log.e("RadioService", "stopPlaybackAndClearNotification player", e);
            }
            // Unregistering clears the flag so play() can register the receiver again after a
            // restart.
            try {
                if (isNotificationReceiverRegistered) {
                    unregisterReceiver(mRadioNotificationManager);
                    isNotificationReceiverRegistered = false;
                }
            } catch (Exception ignored) {
            }
            // stopForeground(true) removes the notification along with the foreground state.
            try {
                stopForeground(true);
                isForegroundNotificationStarted = false;
                if (mRadioNotificationManager != null) {
                    mRadioNotificationManager.hideNotification();
                }
            } catch (Exception ignored) {
            }
            // Listening time for the current station is recorded with APP_WAS_CLOSED.
            try {
                if (mAnalyticsManager != null) {
                    mAnalyticsManager.recordListeningTime(mStationId, mStationGroup, EventReason.APP_WAS_CLOSED);
                }
            } catch (Exception ignored) {
            }
        }
        // The session is released and nulled; setMediaPlaybackState and updateMediaSessionMetadata
        // check for null and do nothing afterwards.
        if (clearMediaSession) {
            try {
                if (mRadioManager != null) {
                    mRadioManager.release();
                }
            } catch (Exception e) {
                Log.e("RadioService", "stopPlaybackAndClearNotification release", e);
            }
            try {
                if (mediaSession != null) {
                    mediaSession.setActive(false);
                    mediaSession.release();
                    mediaSession = null;
                }
            } catch (Exception ignored) {
            }
            try {
                stopForeground(true);
                isForegroundNotificationStarted = false;
                if (mRadioNotificationManager != null) {
                    mRadioNotificationManager.hideNotification();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Unbinding stops playback but keeps the session and player for reuse.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        stopPlaybackAndClearNotification(false);
        return super.onUnbind(intent);
    }

    /**
     * Rebuilds session metadata from scratch (not merging) from the podcast or station fields,
     * then makes this builder the shared one and refreshes the notification; the duration is set
     * to -1 here and onPodcastTimer later fills in the real podcast duration.
     */
    private void updateMediaSessionMetadata() {

        if (mediaSession != null) {
            // Fresh builder, so keys added earlier by setMediaSessionMetadata or album-art updates
            // are dropped unless set again below.
            MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();
            // The podcast preference flag, not podcast_url, chooses the layout here.
            boolean isPodcast = PreferencesManager.isPodcastPlayPause(this);
            // Without an episode title the station layout is used even in podcast mode; an empty
            // subtitle repeats the title as artist and subtitle.
            if (isPodcast && !TextUtils.isEmpty(episodeTitle)) {
                metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, episodeTitle);
                metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, episodeTitle);
                if (!TextUtils.isEmpty(episodeSubtitle)) {
                    metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, episodeSubtitle);
                    metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, episodeSubtitle);
                } else {
                    metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, episodeTitle);
                    metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, episodeTitle);
                }
            } else {
                // Live layout: station name as title, school as subtitle, artist from songTitle
                // formatted by the metadata toggle.
                metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, mCurrentStationName);
                metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, mCurrentStationSchool);
                if (!mGlobalAppToggle.ismIsMetaToggle()) {
                    metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, Utils.getFormattedSongDetails(songTitle));
                } else {
                    metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, songTitle);
                }
            }

            // Set album art
            Log.e("RadioService","updateMediaSessionMetadata: "+mStationLogoUrl);

            // Podcast art prefers the episode art URL and falls back to the station logo URL;
            // applyPodcastArtToMetadata then validates it.
            if (isPodcast) {
                String artUrl = !TextUtils.isEmpty(currentPodcastArtUrl)
                        ? currentPodcastArtUrl
                        : mStationLogoUrl;
                applyPodcastArtToMetadata(metadataBuilder, artUrl);
            } else if (mStationLogoUrl != null) {
                // For mtttot app, use bitmap instead of URI
                if (getPackageName().equals("com.pivotradio.mtttot")) {
                    int resourceId = getResources().getIdentifier("small_logo", "drawable", getPackageName());
                    Bitmap logoBitmap = android.graphics.BitmapFactory.decodeResource(getResources(), resourceId);
                    metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, logoBitmap);
                } else {
                    metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, mStationLogoUrl);
                }
            } else {
                // With no logo URL the last decoded bitmapLogo becomes the display icon, which may
                // be null.
                metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, bitmapLogo);
            }

            // Live album art from updateAlbumArtBitmap overrides the logo in all three bitmap
            // keys.
            if (!isPodcast && currentAlbumArtBitmap != null) {
                metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, currentAlbumArtBitmap);
                metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, currentAlbumArtBitmap);
                metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, currentAlbumArtBitmap);
            }
            metadataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, -1);
            metadataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, -1);
            mediaSession.setMetadata(metadataBuilder.build());
            // Later album-art and timer updates add to this builder.
            this.metadataBuilder = metadataBuilder;
            nameUpdated = true;

            // No notification update happens before a status is known; in podcast mode the
            // notification shows the episode art URL, in live mode no image URL is passed.
            if (status != null) {
                if (isPodcast) {
                    updateNotification(status, episodeTitle, episodeSubtitle, currentPodcastArtUrl, drawableLogo);
                } else {
                    updateNotification(status, mCurrentStationName, mCurrentStationSchool, null, drawableLogo);
                }
            }
        }
    }

    /**
     * Picks podcast art: the episode image when it is an http or https URL, else the station logo
     * under the same rule, else null; values are trimmed before return.
     */
    private String resolvePodcastEpisodeArtUrl(PodcastEpisode episode) {
        if (episode != null) {
            String episodeImage = episode.getImage();
            if (isValidPodcastArtUrl(episodeImage)) {
                return episodeImage.trim();
            }
        }
        if (isValidPodcastArtUrl(mStationLogoUrl)) {
            return mStationLogoUrl.trim();
        }
        return null;
    }

    private static boolean isValidPodcastArtUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        url = url.trim();
        return url.startsWith("http://") || url.startsWith("https://");
    }

    /**
     * Art URLs go into the three URI keys; without a valid URL a bitmap is used, bitmapLogo first
     * and the small_logo drawable otherwise, but only for one fixed package name or when
     * bitmapLogo exists, so other cases end with no art.
     */
    private void applyPodcastArtToMetadata(MediaMetadataCompat.Builder metadataBuilder, String artUrl) {
        // Clear all art keys before setting new ones.
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, null);
        metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, null);
        metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, null);
        metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, null);

        if (isValidPodcastArtUrl(artUrl)) {
            String trimmedUrl = artUrl.trim();
            metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, trimmedUrl);
            metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, trimmedUrl);
            metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ART_URI, trimmedUrl);
            return;
        }

        // The drawable id is looked up even when bitmapLogo is used, since the decode only happens
        // when bitmapLogo is null.
        if (getPackageName().equals("com.pivotradio.mtttot") || bitmapLogo != null) {
            int resourceId = getResources().getIdentifier("small_logo", "drawable", getPackageName());
            Bitmap logoBitmap = bitmapLogo != null
                    ? bitmapLogo
                    : android.graphics.BitmapFactory.decodeResource(getResources(), resourceId);
            metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, logoBitmap);
        }
    }

    /**
     * Plays the episode at the selected index minus one; at index 0, or with no selection (-1),
     * nothing plays.
     */
    public void playNextPodcastEpisode() {
        if (!PreferencesManager.isPodcastPlayPause(this)) {
            return;
        }
        ensurePodcastEpisodeListForSkip();
        List<PodcastEpisode> eps = TempDataHolder.getInstance().getCurrentEpisodeList();
        if (eps == null || eps.isEmpty()) {
            return;
        }
        int cur = TempDataHolder.getInstance().getSelectedEpisodeIndex();
        // Example: selected index 2 plays index 1.
        int nextIdx = cur - 1;
        if (nextIdx >= 0) {
            playEpisodeAtIndex(nextIdx);
        }
    }

    /**
     * Switches to the episode at idx in the holder's current list: saves the old position, updates
     * selection, media id, texts and art, publishes metadata, then resumes from the saved position
     * or plays from 0.
     */
    private void playEpisodeAtIndex(int idx) {
        List<PodcastEpisode> eps = TempDataHolder.getInstance().getCurrentEpisodeList();
        if (eps == null || idx < 0 || idx >= eps.size()) {
            return;
        }
        PodcastEpisode ep = eps.get(idx);
        String url = resolveEpisodeAudioUrl(ep);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Saved under the old URL before podcast_url is replaced.
        if (!TextUtils.isEmpty(podcast_url)) {
            PodcastProgressStore.saveMillis(getApplicationContext(), podcast_url, getPodcastTime());
        }
        TempDataHolder holder = TempDataHolder.getInstance();
        holder.setSelectedEpisodeIndex(idx);
        if (!TextUtils.isEmpty(holder.getSelectedStationId()) && holder.getSelectedChannelIndex() >= 0) {
            currentPodcastMediaId = buildEpisodeMediaId(holder.getSelectedStationId(),
                    holder.getSelectedChannelIndex(), idx);
        }
        podcast_url = url.trim();
        // Podcast flag is set before updateMediaSessionMetadata so the episode layout and art are
        // used.
        PreferencesManager.setPodcastPlayPause(getApplicationContext(), true);
        episodeTitle = resolveEpisodeAudioTitle(ep);
        episodeSubtitle = resolveEpisodeAudioSubTitle(ep);
        if (!TextUtils.isEmpty(episodeTitle)) {
            episodeTitle = truncateAaText(episodeTitle, 80);
        }
        if (!TextUtils.isEmpty(episodeSubtitle)) {
            episodeSubtitle = truncateAaText(episodeSubtitle, 80);
        }
        currentPodcastArtUrl = resolvePodcastEpisodeArtUrl(ep);
        // Built from the truncated texts, unlike skipPodcastByDelta, which uses the untruncated
        // ones.
        songTitle = episodeTitle + " : " + episodeSubtitle;
        updateMediaSessionMetadata();
        // Looked up with the trimmed URL, matching the key used when positions are saved.
        long seekMs = PodcastProgressStore.getMillis(getApplicationContext(), podcast_url);
        if (seekMs <= 0) {
            play(podcast_url, false);
        } else {
            seekToPodcastTime(podcast_url, seekMs);
        }
    }

    /**
     * Plays the episode at the selected index plus one when it exists; with no selection (-1) it
     * plays index 0.
     */
    public void playPreviousPodcastEpisode() {
        if (!PreferencesManager.isPodcastPlayPause(this)) {
            return;
        }
        ensurePodcastEpisodeListForSkip();
        List<PodcastEpisode> eps = TempDataHolder.getInstance().getCurrentEpisodeList();
        if (eps == null || eps.isEmpty()) {
            return;
        }
        int cur = TempDataHolder.getInstance().getSelectedEpisodeIndex();
        // Example: 3 episodes and selected index 1 plays index 2; selected index 2 plays nothing.
        int nextIdx = cur + 1;
        if (nextIdx < eps.size()) {
            playEpisodeAtIndex(nextIdx);
        }
    }

    /**
     * Common start path for live streams and podcast URLs: ends podcast mode if the path is a
     * different URL, records analytics for station changes, requests focus, registers the
     * notification receiver once, then starts the manager and, for live stations, marks the
     * session playing.
     */
    private void play(String path, boolean isRestarted) {
        // Clearing the flag re-enables status, focus and notification handling after a previous
        // shutdown.
        isShuttingDown = false;
        // Callers that switch episodes set podcast_url to the new URL before calling, so this
        // check keeps podcast mode; any other URL saves the episode's position and leaves podcast
        // mode.
        if (isPodcastPlaybackActive() && path != null && !TextUtils.equals(podcast_url.trim(), path.trim())) {
            endPodcastPlayback();
        }


        // The first play adopts the current station as the analytics session without recording a
        // change.
        if (sCurrentStationId == null) {
            sCurrentStationId = mStationId;
            sCurrentStationGroup = mStationGroup;


        } else if (!sCurrentStationId.equals(mStationId)) {

            // A different station records listening time for the previous one and drops its album
            // art and cached notification logo.
            mAnalyticsManager.recordListeningTime(
                    sCurrentStationId,
                    sCurrentStationGroup,
                    EventReason.CHANGED_STATION);
            currentAlbumArtBitmap = null;
            if (mRadioNotificationManager != null) {
                mRadioNotificationManager.clearCachedLogo();
            }

        }
        // A session start is logged on every call, even when the code below returns without
        // playing.
        mAnalyticsManager.logSessionStarted(mStationId, mStationGroup);
        sCurrentStationId = mStationId;
        sCurrentStationGroup = mStationGroup;


        requestAudioFocus();
        // A null path or focus not granted or delayed stops here, after analytics were already
        // logged.
        if (path == null || !hasAudioFocusForPlayback()) {
            return;
        }

        Log.e("TAG", "onBindViews: AUDIOFOCUS_REQUEST_GRANTED");
        // The notification receiver is registered only once until shutdown unregisters it.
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
        // The album-art toggle is forwarded so the manager knows whether to look up track art.
        mRadioManager.play(path, isRestarted, mStationId, mGlobalAppToggle.ismIsAlbumArtToggle());
        // Podcast playback stops here; the live-only session updates below do not run for
        // episodes.
        if (isPodcastPlaybackActive()) {
            return;
        }

        // Sends the raw station id through the session's transport controls and publishes
        // STATE_PLAYING; without a station id the state is not touched here.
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

    /**
     * Resumes after a pause or focus gain: only a granted result (not delayed) proceeds, a manager
     * that cannot resume replays the station stream, and playing is set true even when focus was
     * refused.
     */
    public void resume(boolean isForResumingPodcast) {
        isShuttingDown = false;
        // Analytics are recorded before the focus check, so a refused resume still logs a session
        // event.
        mAnalyticsManager.recordSessionOrAddEvent(mStationId, mStationGroup, isForResumingPodcast);

        requestAudioFocus();
        if (audioFocusResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            // false from the manager means nothing resumable is loaded, so the live stream is
            // started fresh.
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
                // Going through transportControls lets the session's onPlay update its state.
                transportControls.play();
            }
        }
        // Set regardless of the focus result above.
        playing = true;


    }

    /**
     * Returns to the live stream: focus must be granted, podcast mode is ended (saving the episode
     * position), and the manager either jumps to live or replays the station stream.
     */
    public void goToLive() {
        mAnalyticsManager.recordSessionOrAddEvent(mStationId, mStationGroup, false);
        requestAudioFocus();
        // Delayed focus is not enough here, unlike in play().
        if (audioFocusResult != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            return;
        }
        endPodcastPlayback();
        // false means the manager could not jump to live, so the station URL is played again.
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
        // The long is cast to int before reaching the manager.
        mRadioManager.forward((int) time);
    }

    /**
     * This overload sends the station id through transportControls after seeking when one is
     * known.
     */
    public void seekToPodcastTime(String podcastUrl, long milliSeconds) {
        seekToPodcastTime(podcastUrl, milliSeconds, true);
    }

    /**
     * Loads a podcast URL at a given position: records analytics for station changes, needs
     * granted or delayed focus, registers the notification receiver, enters podcast mode and
     * seeks; with selectLiveTab false no station id is sent.
     */
    public void seekToPodcastTime(String podcastUrl, long milliSeconds, boolean selectLiveTab) {
        // Unlike play(), a station change here does not clear album art or the cached logo.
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


        // A null URL or missing focus returns after analytics were updated.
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
        // The trimmed URL is the progress key; the flag switches now-playing texts and playback
        // actions to podcast mode.
        podcast_url = podcastUrl.trim();
        PreferencesManager.setPodcastPlayPause(getApplicationContext(), true);
        // The manager receives the URL as passed, without trimming.
        mRadioManager.seekToLastTime(podcastUrl, milliSeconds, false);
        if (selectLiveTab && mStationId != null && !mStationId.isEmpty()) {
            transportControls.playFromMediaId(mStationId, null);
            setMediaPlaybackState(PlaybackStateCompat.STATE_PLAYING);
        } else if (PreferencesManager.isPodcastPlayPause(this)) {
            // Without the station-id call the session is activated directly and marked playing.
            mediaSession.setActive(true);
            setMediaPlaybackState(PlaybackStateCompat.STATE_PLAYING);
        }
    }


    /**
     * Reports the player's current position; it is saved with PodcastProgressStore.saveMillis and
     * passed as a playback position, so callers treat it as milliseconds.
     */
    public long getPodcastTime() {
        return mRadioManager.getPodcastCurrentDuration();
    }

    /**
     * The manager decides how far to go back; seekPodcastBackward also uses this call.
     */
    public void seekReverse() {
        mRadioManager.reverse();
    }

    /**
     * Registers the notification manager for its button actions; unlike the inline filters in
     * play() and seekToPodcastTime, this filter also includes rewind and forward.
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

    /**
     * Logs a pause event, pauses the player and sends pause through transportControls so the
     * session's onPause saves podcast progress and publishes STATE_PAUSED.
     */
    public void pause(EventReason reason) {


        mAnalyticsManager.addEventWithReason(AudioEventType.pause, mStationId, new Date(), reason);
        mRadioManager.pause();

        transportControls.pause();

        // Only the main pause button gives up focus; transient reasons keep it so a later focus
        // gain can resume.
        if (reason == EventReason.MAIN_PAUSE_BUTTON) {
            abandonAudioFocus();
        }
    }

    /**
     * Stores the status and keeps the foreground notification in step: active statuses start the
     * foreground service once and update the notification afterwards, and other statuses leave the
     * foreground state while keeping the notification shown.
     */
    private void updateNotification(RadioStatus status, String stationName, String podcastName, String imageUrl, int playActionRes) {
        // During shutdown the status field is not updated either.
        if (isShuttingDown) {
            return;
        }
        this.status = status;
        // PLAYING, CONNECTING, PAUSED and RESUME count as active, so a paused player keeps the
        // service in the foreground.
        if (status == RadioStatus.PLAYING
                || status == RadioStatus.CONNECTING
                || status == RadioStatus.PAUSED
                || status == RadioStatus.RESUME
        ) {
            // The first active status starts the foreground service with the media-playback type
            // whatever the notification permission; later updates need POST_NOTIFICATIONS granted.
            if (!isForegroundNotificationStarted) {
                ServiceCompat.startForeground(
                        this,
                        RadioNotificationManager.getNotificationId(),
                        mRadioNotificationManager.createNotification(
                                this, status, stationName, podcastName, imageUrl, playActionRes
                        ),
                        ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK
                );
                isForegroundNotificationStarted = true;

            } else if (ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) ==
                    PackageManager.PERMISSION_GRANTED) {
                mRadioNotificationManager.updateNotification(
                        this, status, stationName, podcastName, imageUrl, playActionRes
                );
            }
        } else if (isForegroundNotificationStarted) {
            // stopForeground(false) keeps the notification on screen after the service leaves the
            // foreground, e.g. after ERROR or NONE.
            stopForeground(false);
            isForegroundNotificationStarted = false;
        }

    }


    /**
     * Linear search of the last browse result by media id; null before any browse.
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

    /**
     * Loads the station list synchronously from Realm when none is held; a failure stores an empty
     * list, and because an empty list triggers loading, the next call tries again.
     */
    private void ensureStationsLoaded() {
        if (voiceSearchStations == null || voiceSearchStations.isEmpty()) {
            try {
                voiceSearchStations = loadChildrenForParent("stations");
            } catch (Exception exception) {
                Log.e("RadioService", "ensureStationsLoaded failed", exception);
                voiceSearchStations = Collections.emptyList();
            }
        }
    }

    /**
     * Scores each station's title, subtitle, stripped media id and description against the joined
     * query text and returns the best; with no query text or no score above 0 it returns null.
     */
    private MediaBrowserCompat.MediaItem findStationMatch(String query, Bundle extras) {
        if (voiceSearchStations == null || voiceSearchStations.isEmpty()) {
            return null;
        }

        // The query and the title, artist, album and genre extras are joined with spaces, e.g.
        // query "jazz" plus title extra "fm" gives "jazz fm".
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

        // Lowercasing both sides makes matches case-insensitive.
        String target = builder.toString().trim().toLowerCase();
        if (target.isEmpty()) {
            return null;
        }

        // A station needs a score above 0 to be chosen, and only a strictly higher score replaces
        // the current best.
        int bestScore = 0;
        MediaBrowserCompat.MediaItem best = null;

        // Scores each station against the query; the first station with the highest score wins.
        for (MediaBrowserCompat.MediaItem item : voiceSearchStations) {
            MediaDescriptionCompat description = item.getDescription();
            String title = safeLower(description.getTitle());
            String subtitle = safeLower(description.getSubtitle());
            String body = safeLower(description.getDescription());
            String mediaId = safeLower(stripBrowsePrefix(description.getMediaId()));

            // Scores: exact title, subtitle or id is 100; title or subtitle starting with the
            // query 75; containing it 50; title or subtitle inside the query 45 (e.g. "play jazz
            // fm now" against "jazz fm"); description containing it 25.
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

    /**
     * Adds a non-empty extra preceded by a space so words from different fields stay apart.
     */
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
     * Removes a station_ or live_ prefix, e.g. "station_42" gives "42", so voice queries can match
     * raw station ids.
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
     * Browse station items are browsable station_ folders, so their ids are turned into live_ ids
     * that resolve to playable streams, e.g. "station_42" gives "live_42".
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

    /**
     * Entry used by onStartCommand and onPlayFromSearch; starts at attempt 0.
     */
    void playFromVoiceQuery(String query, Bundle extras) {
        playFromVoiceQuery(query, extras, 0);
    }

    /**
     * Waits for stations, then plays the best match; an empty query or no match plays the default
     * station, and after the last retry the query is handled with whatever list is held.
     */
    private void playFromVoiceQuery(String query, Bundle extras, int attempt) {
        ensureStationsLoaded();

        // Stations may still be loading; retry a few times before falling back.
        if ((voiceSearchStations == null || voiceSearchStations.isEmpty()) && attempt < 10) {
            mainHandler.postDelayed(() -> playFromVoiceQuery(query, extras, attempt + 1), 500);
            return;
        }

        // An empty query resumes current playback or plays the first station.
        if (query == null || query.trim().isEmpty()) {
            playDefaultStation(extras);
            return;
        }

        // The matched station is played through its live_ id.
        MediaBrowserCompat.MediaItem match = findStationMatch(query, extras);
        String mediaId = match == null ? null : playableMediaIdFor(match);

        if (mediaId != null) {
            playFromMediaId(mediaId);
            return;
        }

        playDefaultStation(extras);
    }

    /**
     * Resumes whatever is loaded (station or podcast) instead of switching; with nothing loaded it
     * plays the first station in the list, and with no stations it does nothing.
     */
    private void playDefaultStation(Bundle extras) {
        ensureStationsLoaded();
        // Resume is forced without checking the focus result.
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

        String mediaId = playableMediaIdFor(voiceSearchStations.get(0));
        if (mediaId != null) {
            playFromMediaId(mediaId);
        }
    }


    /**
     * Makes a station current without starting audio: the station_ id is turned into a live_ id to
     * get an item with full station extras, then metadata is published with the state set to
     * paused; any failure is printed and swallowed.
     */
    private void prepareStationFromMediaItem(MediaBrowserCompat.MediaItem item) {
        try {
            String mediaId = playableMediaIdFor(item);
            MediaBrowserCompat.MediaItem resolved = mediaId == null ? null : resolveMediaItem(mediaId);
            if (resolved != null) {
                item = resolved;
            }

            MediaDescriptionCompat description = item.getDescription();
            Bundle extras = description.getExtras();
            applyStationExtras(extras);
            mediaSession.setActive(true);
            setMediaSessionMetadata(item, false);
            // STATE_PAUSED lets the client show the station ready to play.
            setMediaPlaybackState(PlaybackStateCompat.STATE_PAUSED);

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Resolves a media id: the last browse list first, then by prefix to an episode, a live stream
     * or, for station_ ids, a live stream unless the station has podcasts; anything else gives
     * null.
     */
    private MediaBrowserCompat.MediaItem resolveMediaItem(String mediaId) {
        MediaBrowserCompat.MediaItem cachedItem = getMediaById(mediaId);
        if (cachedItem != null) {
            return cachedItem;
        }

        // Episode ids are resolved from caches or Realm.
        if (mediaId.startsWith("episode_")) {
            return resolveEpisodeMediaItem(mediaId);
        }
        if (mediaId.startsWith("live_")) {
            return buildLiveStreamMediaItem(mediaId.substring("live_".length()), mediaId);
        }
        // Raw station ids without a prefix resolve only if they appear in the last browse list.
        if (mediaId.startsWith("station_")) {
            String stationId = mediaId.substring("station_".length());
            try (Realm realm = Realm.getDefaultInstance()) {
                UsersMetadata station = realm.where(UsersMetadata.class)
                        .equalTo("id", stationId)
                        .findFirst();
                if (station == null || station.getAttributes() == null) {
                    return null;
                }
                // A podcast-enabled station is a folder in the browse tree, so its station_ id is
                // not playable here.
                if (station.getAttributes().isEnablePodcast()) {
                    return null;
                }
            }
            // Realm is opened again inside buildLiveStreamMediaItem after the check above closed
            // its instance.
            return buildLiveStreamMediaItem(stationId, mediaId);
        }
        return null;
    }

    /**
     * Finds an episode by coordinates and builds a playable item carrying the audio URL in both
     * PODCAST_URL and the media URI, plus the station's extras from Realm; it returns null when
     * the episode or its audio URL cannot be found.
     */
    private MediaBrowserCompat.MediaItem resolveEpisodeMediaItem(String mediaId) {
        EpisodeCoordinates ep = parseEpisodeMediaId(mediaId);
        if (ep == null) {
            return null;
        }
        String stationId = ep.stationId;
        String episodeMediaId = mediaId;
        int channelIndex = ep.channelIndex;
        int episodeIndex = ep.episodeIndex;

        PodcastEpisode episode = null;
        Bundle stationExtras = new Bundle();

        // Source order: the selected feed's cache, then any cached feed of this station, then
        // Realm channels sorted by id.
        List<PodcastChannel> aaSelectedChannels = (aaSelectedPodcastIndex >= 0)
                ? aaPodcastCacheByFeed.get(aaPodcastFeedKey(stationId, aaSelectedPodcastIndex))
                : null;
        if (aaSelectedChannels == null || aaSelectedChannels.isEmpty()) {
            aaSelectedChannels = findAaFeedChannelsForStation(stationId);
        }
        // Out-of-range indexes leave the episode null so Realm is tried next.
        if (aaSelectedChannels != null && channelIndex >= 0 && channelIndex < aaSelectedChannels.size()) {
            PodcastChannel ch = aaSelectedChannels.get(channelIndex);
            if (ch != null && ch.getEpisodes() != null && episodeIndex >= 0 && episodeIndex < ch.getEpisodes().size()) {
                episode = ch.getEpisodes().get(episodeIndex);
            }
        }

        try (Realm realm = Realm.getDefaultInstance()) {
            UsersMetadata station = realm.where(UsersMetadata.class)
                    .equalTo("id", stationId)
                    .findFirst();
            if (station != null && station.getAttributes() != null) {
                stationExtras = buildStationExtrasFromManaged(station);
            }
            // The Realm lookup uses the same ascending-id order that produced the channel index in
            // the media id.
            if (episode == null) {
                RealmResults<PodcastChannel> channels = realm.where(PodcastChannel.class)
                        .equalTo("stationId", stationId)
                        .sort("id", Sort.ASCENDING)
                        .findAll();
                if (channelIndex >= 0 && channelIndex < channels.size()) {
                    PodcastChannel row = channels.get(channelIndex);
                    RealmList<PodcastEpisode> episodes = row.getEpisodes();
                    if (episodes != null && episodeIndex >= 0 && episodeIndex < episodes.size()) {
                        episode = episodes.get(episodeIndex);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("RadioService", "resolveEpisodeMediaItem failed for " + episodeMediaId, e);
        }

        // Without an episode or an audio URL the id cannot be played and null is returned.
        if (episode == null) {
            return null;
        }

        String mediaUrl = resolveEpisodeAudioUrl(episode);
        resolveEpisodeAudioTitle(episode);
        String subtitle = resolveEpisodeAudioSubTitle(episode);
        if (TextUtils.isEmpty(mediaUrl)) {
            return null;
        }
        mediaUrl = mediaUrl.trim();

        // PODCAST_URL lets playFromMediaId read the URL from the extras without resolving again.
        stationExtras.putString("PODCAST_URL", mediaUrl);
        // A missing title becomes "Episode" here, while browse lists number it as "Episode N".
        String finalTitle = TextUtils.isEmpty(episode.getTitle())
                ? "Episode"
                : truncateAaText(episode.getTitle(), 80);
        // The episode's own subtitle is preferred over the one picked by
        // resolveEpisodeAudioSubTitle; both paths truncate to 80 characters.
        String finalSubtitle = TextUtils.isEmpty(episode.getSubtitle())
                ? subtitle
                : episode.getSubtitle();
        if (!TextUtils.isEmpty(finalSubtitle)) {
            finalSubtitle = truncateAaText(finalSubtitle, 80);
        } else {
            finalSubtitle = null;
        }
        stationExtras.putString("EXTRA_PODCAST_TITLE", finalTitle);
        if (!TextUtils.isEmpty(finalSubtitle)) {
            stationExtras.putString("EXTRA_PODCAST_SUB_TITLE", finalSubtitle);
        }
        MediaDescriptionCompat.Builder db = new MediaDescriptionCompat.Builder()
                .setMediaId(episodeMediaId)
                .setTitle(finalTitle)
                .setMediaUri(Uri.parse(mediaUrl))
                .setExtras(stationExtras);
        if (!TextUtils.isEmpty(finalSubtitle)) {
            db.setSubtitle(finalSubtitle);
        }
        // The episode image is used as icon, else the station logo from the extras.
        if (!TextUtils.isEmpty(episode.getImage())) {
            db.setIconUri(Uri.parse(episode.getImage().trim()));
        } else if (!TextUtils.isEmpty(stationExtras.getString(STATION_LOGO))) {
            db.setIconUri(Uri.parse(stationExtras.getString(STATION_LOGO)));
        }
        return new MediaBrowserCompat.MediaItem(db.build(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE);
    }

    /**
     * Returns a playable copy of an item with the given display title, subtitle and icon taking
     * precedence, so a re-resolved episode keeps the text the user saw while browsing.
     */
    private MediaBrowserCompat.MediaItem withBrowseDisplay(MediaBrowserCompat.MediaItem item,
                                                              CharSequence displayTitle,
                                                              CharSequence displaySubtitle,
                                                              Uri browseIconUri) {
        MediaDescriptionCompat raw = item.getDescription();
        // Extras are copied into a new bundle so the source item is not changed.
        Bundle extras = raw.getExtras() != null
                ? new Bundle(raw.getExtras())
                : new Bundle();
        // Title order: given title, item title, then "Episode".
        String titleStr = displayTitle != null
                ? displayTitle.toString()
                : (raw.getTitle() != null ? raw.getTitle().toString() : "Episode");
        String subStr = displaySubtitle != null
                ? displaySubtitle.toString()
                : (raw.getSubtitle() != null ? raw.getSubtitle().toString() : null);
        extras.putString("EXTRA_PODCAST_TITLE", titleStr);
        if (!TextUtils.isEmpty(subStr)) {
            extras.putString("EXTRA_PODCAST_SUB_TITLE", subStr);
        }

        MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder()
                .setMediaId(raw.getMediaId())
                .setTitle(titleStr)
                .setExtras(extras);
        if (!TextUtils.isEmpty(subStr)) {
            builder.setSubtitle(subStr);
        }
        if (raw.getMediaUri() != null) {
            builder.setMediaUri(raw.getMediaUri());
        }
        // The browse icon wins over the resolved item's icon.
        if (browseIconUri != null) {
            builder.setIconUri(browseIconUri);
        } else if (raw.getIconUri() != null) {
            builder.setIconUri(raw.getIconUri());
        }
        return new MediaBrowserCompat.MediaItem(builder.build(),
                MediaBrowserCompat.MediaItem.FLAG_PLAYABLE);
    }

    /**
     * Returns the first cached feed of a station that has channels; ConcurrentHashMap iteration
     * order is not fixed, so with several cached feeds which one comes back may vary.
     */
    private List<PodcastChannel> findAaFeedChannelsForStation(String stationId) {
        if (TextUtils.isEmpty(stationId) || aaPodcastCacheByFeed.isEmpty()) {
            return null;
        }
        // The "|" in the prefix keeps station ab from matching keys of station abc.
        String prefix = stationId + "|";
        for (Map.Entry<String, List<PodcastChannel>> e : aaPodcastCacheByFeed.entrySet()) {
            if (e.getKey() == null || !e.getKey().startsWith(prefix)) {
                continue;
            }
            List<PodcastChannel> channels = e.getValue();
            if (channels != null && !channels.isEmpty()) {
                return channels;
            }
        }
        return null;
    }

    /**
     * Returns the station id of an episode_ id, or null for any other id.
     */
    private String parseEpisodeStationId(String mediaId) {
        EpisodeCoordinates ep = parseEpisodeMediaId(mediaId);
        return ep != null ? ep.stationId : null;
    }

    /**
     * Reloads station fields from Realm; an empty id or missing record leaves them unchanged, and
     * errors are logged.
     */
    private void applyStationExtrasFromStationId(String stationId) {
        if (TextUtils.isEmpty(stationId)) {
            return;
        }
        try (Realm realm = Realm.getDefaultInstance()) {
            UsersMetadata station = realm.where(UsersMetadata.class)
                    .equalTo("id", stationId)
                    .findFirst();
            if (station != null && station.getAttributes() != null) {
                applyStationExtras(buildStationExtrasFromManaged(station));
            }
        } catch (Exception e) {
            Log.e("RadioService", "applyStationExtrasFromStationId failed for " + stationId, e);
        }
    }

    /**
     * Builds a playable live item from the Realm station record with the school as title and name
     * as subtitle; a missing record, missing attributes or empty stream URL give null.
     */
    private MediaBrowserCompat.MediaItem buildLiveStreamMediaItem(String stationId, String stationMediaId) {
        try (Realm realm = Realm.getDefaultInstance()) {
            UsersMetadata station = realm.where(UsersMetadata.class)
                    .equalTo("id", stationId)
                    .findFirst();

            if (station == null || station.getAttributes() == null) {
                return null;
            }

            Attributes attr = station.getAttributes();
            String url = attr.getStream();
            if (TextUtils.isEmpty(url)) {
                return null;
            }

            // Full station extras let playFromMediaId set every station field from this item.
            MediaDescriptionCompat.Builder b = new MediaDescriptionCompat.Builder()
                    .setMediaId(stationMediaId)
                    .setTitle(attr.getStationSchool())
                    .setSubtitle(attr.getStationName())
                    .setMediaUri(Uri.parse(url))
                    .setExtras(buildStationExtrasFromManaged(station));

            if (!TextUtils.isEmpty(attr.getStationLogo())) {
                // One fixed package gets the bundled small_logo bitmap as icon; others use the
                // logo URL.
                if(getPackageName().equals("com.pivotradio.mtttot")) {
                    int imgId = getResources().getIdentifier("small_logo",
                            "drawable", getPackageName());
                    b.setIconBitmap(BitmapFactory.decodeResource(getResources(), imgId));

                } else {
                    b.setIconUri(Uri.parse(attr.getStationLogo()));
                }
            }
            return new MediaBrowserCompat.MediaItem(b.build(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE);
        } catch (Exception e) {
            Log.e("RadioService", "buildLiveStreamMediaItem failed for " + stationId, e);
            return null;
        }
    }

    /**
     * Lists a channel's episodes: per-feed selection delegates to the feed cache; otherwise Realm
     * is tried, then podcastCacheByStation, then TempDataHolder, and if all are empty a background
     * refresh of the station's first feed is scheduled and an empty list returned.
     */
    private List<MediaBrowserCompat.MediaItem> loadChannelEpisodeItems(String parentMediaId, String stationId, int channelIndex) {
        // A per-feed selection reads only that feed's cache.
        if (aaSelectedPodcastIndex >= 0) {
            return loadAaFeedChannelEpisodeItems(parentMediaId, stationId, channelIndex, aaSelectedPodcastIndex);
        }
        List<MediaBrowserCompat.MediaItem> out = new ArrayList<>();
        Bundle stationExtras = new Bundle();
        String feedProxyUrl = null;
        try (Realm realm = Realm.getDefaultInstance()) {
            UsersMetadata station = realm.where(UsersMetadata.class)
                    .equalTo("id", stationId)
                    .findFirst();
            if (station != null && station.getAttributes() != null) {
                stationExtras = buildStationExtrasFromManaged(station);
                // The first feed URL is used; an empty feed list makes get(0) throw, the catch
                // logs it, and the cache fallbacks below still run.
                if (station.getAttributes().getPodcast() != null) {
                    feedProxyUrl = station.getAttributes().getPodcast()
                            .getList().get(0).getUrl();
                }
            }
            // Same ascending-id order as the channel_ ids, so channelIndex lands on the same
            // channel.
            RealmResults<PodcastChannel> channels = realm.where(PodcastChannel.class)
                    .equalTo("stationId", stationId)
                    .sort("id", Sort.ASCENDING)
                    .findAll();
            if (channelIndex >= 0 && channelIndex < channels.size()) {
                PodcastChannel row = channels.get(channelIndex);
                RealmList<PodcastEpisode> episodes = row.getEpisodes();
                if (episodes != null && !episodes.isEmpty()) {
                    return buildEpisodeMediaItems(episodes, stationId, channelIndex, stationExtras, parentMediaId);
                }
            }
        } catch (Exception e) {
            Log.e("RadioService", "loadChannelEpisodeItems realm failed for " + parentMediaId, e);
        }
        // Fall back to the in-memory caches when Realm has no episodes for this channel
        List<PodcastChannel> channels = podcastCacheByStation.get(stationId);
        // The station cache wins over the holder, and only a null cache falls through to the
        // holder.
        if (channels == null) {
            channels = TempDataHolder.getInstance().getChannels(stationId);
        }
        if (channels != null && channelIndex >= 0 && channelIndex < channels.size()) {
            PodcastChannel ch = channels.get(channelIndex);
            if (ch != null && ch.getEpisodes() != null && !ch.getEpisodes().isEmpty()) {
                return buildEpisodeMediaItems(ch.getEpisodes(), stationId, channelIndex,
                        stationExtras, parentMediaId);
            }
        }
        // The refresh calls notifyChildrenChanged for this parent when parsing finishes, so the
        // client reloads and gets the episodes.
        if (!TextUtils.isEmpty(feedProxyUrl)) {
            schedulePodcastFeedRefresh(stationId, feedProxyUrl, parentMediaId);
        }
        return out;
    }

    /**
     * Lists episodes of one channel of one feed from aaPodcastCacheByFeed; a miss schedules a
     * refresh for that feed and returns an empty list until the client reloads.
     */
    private List<MediaBrowserCompat.MediaItem> loadAaFeedChannelEpisodeItems(String parentMediaId, String stationId,
                                                                              int channelIndex, int feedIndex) {
        List<MediaBrowserCompat.MediaItem> out = new ArrayList<>();
        Bundle stationExtras = new Bundle();
        String feedProxyUrl = null;
        // Realm is only read for the station extras and the feed URL; episodes come from the feed
        // cache.
        try (Realm realm = Realm.getDefaultInstance()) {
            UsersMetadata station = realm.where(UsersMetadata.class)
                    .equalTo("id", stationId)
                    .findFirst();
            if (station != null && station.getAttributes() != null) {
                stationExtras = buildStationExtrasFromManaged(station);
                if (station.getAttributes().getPodcast() != null
                        && station.getAttributes().getPodcast().getList() != null
                        && feedIndex >= 0 && feedIndex < station.getAttributes().getPodcast().getList().size()) {
                    feedProxyUrl = station.getAttributes().getPodcast()
                            .getList().get(feedIndex).getUrl();
                }
            }
        } catch (Exception e) {
            Log.e("RadioService", "loadAaFeedChannelEpisodeItems failed for " + parentMediaId, e);
        }
        // Channel position refers to the cached feed's list order, not Realm order.
        List<PodcastChannel> channels = aaPodcastCacheByFeed.get(aaPodcastFeedKey(stationId, feedIndex));
        if (channels != null && channelIndex >= 0 && channelIndex < channels.size()) {
            PodcastChannel ch = channels.get(channelIndex);
            if (ch != null && ch.getEpisodes() != null && !ch.getEpisodes().isEmpty()) {
                // Browsing a channel makes its feed the selection, so later skips use these
                // channels.
                setAaCurrentPodcastSelection(stationId, feedIndex, channels);
                TempDataHolder holder = TempDataHolder.getInstance();
                // Fills the channel index only when the holder has none, keeping an index chosen
                // earlier.
                if (holder.getSelectedChannelIndex() < 0) {
                    holder.setSelectedChannelIndex(channelIndex);
                }
                return buildEpisodeMediaItems(ch.getEpisodes(), stationId, channelIndex, stationExtras, parentMediaId);
            }
        }
        // A cached feed with episodes is posted straight back; otherwise the feed is fetched.
        if (!TextUtils.isEmpty(feedProxyUrl)) {
            scheduleAaPodcastFeedRefresh(stationId, feedProxyUrl, parentMediaId, feedIndex);
        }
        return out;
    }

    /**
     * Turns episodes into playable browse items with ids "episode_<stationId>_<channelIndex>_<i>",
     * skipping null episodes or ones without audio, and stops at 40 items.
     */
    private List<MediaBrowserCompat.MediaItem> buildEpisodeMediaItems(Iterable<PodcastEpisode> episodes,
                                                                      String stationId, int channelIndex,
                                                                      Bundle stationExtras, String mediaId) {
        List<MediaBrowserCompat.MediaItem> items = new ArrayList<>();
        // i counts every position, skipped ones included, so ids keep the list position that
        // resolveEpisodeMediaItem looks up; e.g. [null, A, B] gives A index 1 and B index 2.
        int i = 0;
        // The station logo is the icon fallback for episodes without an image.
        String stationLogo = stationExtras != null ? stationExtras.getString(STATION_LOGO) : null;
        for (PodcastEpisode episode : episodes) {
            if (episode == null) {
                i++;
                continue;
            }
            try {
                String audioUrl = resolveEpisodeAudioUrl(episode);
                if (TextUtils.isEmpty(audioUrl)) {
                    i++;
                    continue;
                }
                audioUrl = audioUrl.trim();
                // Episode items get no media URI or PODCAST_URL, so playFromMediaId resolves them
                // again to find the audio.
                MediaDescriptionCompat.Builder episodeBuilder = new MediaDescriptionCompat.Builder()
                        .setMediaId("episode_" + stationId + "_" + channelIndex + "_" + i);
                if (!TextUtils.isEmpty(episode.getImage())) {
                    episodeBuilder.setIconUri(Uri.parse(episode.getImage().trim()));
                } else if (!TextUtils.isEmpty(stationLogo)) {
                    episodeBuilder.setIconUri(Uri.parse(stationLogo.trim()));
                }
                String displayTitle;
                // A missing title becomes "Episode N" with N counted from 1.
                if (TextUtils.isEmpty(episode.getTitle())) {
                    displayTitle = "Episode " + (i + 1);
                } else {
                    displayTitle = truncateAaText(episode.getTitle(), 80);
                }
                // Subtitles come from the episode's getter or the resolver, truncated to 80
                // characters; empty ones are left out.
                String displaySubtitle = !TextUtils.isEmpty(episode.getSubtitle())
                        ? episode.getSubtitle()
                        : resolveEpisodeAudioSubTitle(episode);
                if (!TextUtils.isEmpty(displaySubtitle)) {
                    displaySubtitle = truncateAaText(displaySubtitle, 80);
                } else {
                    displaySubtitle = null;
                }
                episodeBuilder.setTitle(displayTitle);
                if (!TextUtils.isEmpty(displaySubtitle)) {
                    episodeBuilder.setSubtitle(displaySubtitle);
                }
                // Only the station id and display texts travel in these extras; full station data
                // is loaded when the episode is played.
                Bundle episodeExtras = new Bundle();
                episodeExtras.putString(STATION_ID, stationId);
                episodeExtras.putString("EXTRA_PODCAST_TITLE", displayTitle);
                if (!TextUtils.isEmpty(displaySubtitle)) {
                    episodeExtras.putString("EXTRA_PODCAST_SUB_TITLE", displaySubtitle);
                }
                episodeBuilder.setExtras(episodeExtras);
                items.add(new MediaBrowserCompat.MediaItem(episodeBuilder.build(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
                // The cap is checked after adding, so at most 40 items are returned.
                if (items.size() >= 40) {
                    Log.w("RadioService", "buildEpisodeMediaItems: AA cap 40 episodes for " + mediaId);
                    break;
                }
            } catch (Exception ex) {
                // A failing episode is logged and skipped, and i still advances below so later ids
                // stay aligned.
                Log.w("RadioService", "Skipping episode " + i + " for " + mediaId, ex);
            }
            i++;
        }
        return items;
    }

    /**
     * Keep only the station fields Android Auto reads, so the extras stay small.
     */
    private static Bundle buildLeanStationExtrasForAa(Bundle full) {
        Bundle lean = new Bundle();
        if (full == null) {
            return lean;
        }
        copyAaExtra(lean, full, STATION_URL);
        copyAaExtra(lean, full, STATION_NAME);
        copyAaExtra(lean, full, STATION_SCHOOL);
        copyAaExtra(lean, full, STATION_LOGO);
        copyAaExtra(lean, full, STATION_ID);
        copyAaExtra(lean, full, STATION_GROUP);
        copyAaExtra(lean, full, STATION_AD_URL);
        return lean;
    }

    /**
     * Empty or missing values are not copied, so the destination has no key for them.
     */
    private static void copyAaExtra(Bundle dst, Bundle src, String key) {
        String v = src.getString(key);
        if (!TextUtils.isEmpty(v)) {
            dst.putString(key, v);
        }
    }

    /**
     * Cuts text to at most maxLen characters, e.g. a 100-character title keeps its first 80; null
     * stays null.
     */
    private static String truncateAaText(String text, int maxLen) {
        if (text == null) {
            return null;
        }
        return text.length() <= maxLen ? text : text.substring(0, maxLen);
    }

    /**
     * Uses the getter's audio URL when it is non-empty, else the realmGet$audioUrl accessor.
     */
    private String resolveEpisodeAudioUrl(PodcastEpisode podcastEpisode) {
        return !TextUtils.isEmpty(podcastEpisode.getAudioUrl())
                ? podcastEpisode.getAudioUrl()
                : podcastEpisode.realmGet$audioUrl();
    }

    /**
     * The choice between getter and realmGet$ accessor depends on whether getAudioUrl is
     * non-empty, not on the title itself; the subtitle helper below follows the same rule.
     */
    private String resolveEpisodeAudioTitle(PodcastEpisode podcastEpisode) {
        return !TextUtils.isEmpty(podcastEpisode.getAudioUrl())
                ? podcastEpisode.getTitle()
                : podcastEpisode.realmGet$title();
    }

    private String resolveEpisodeAudioSubTitle(PodcastEpisode podcastEpisode) {
        return !TextUtils.isEmpty(podcastEpisode.getAudioUrl())
                ? podcastEpisode.getSubtitle()
                : podcastEpisode.realmGet$subtitle();
    }

    /** True if Realm has no channels or every channel has no parsed episodes yet. */
    private boolean stationNeedsPodcastFetch(String stationId) {
        // Assumes getPodcastChannels never returns null, since isEmpty is called directly.
        List<PodcastChannel> cached = RealmManager.realmManager().getPodcastChannels(stationId);
        // No channels, or channels without any episodes, both mean a fetch is needed.
        if (cached.isEmpty()) {
            return true;
        }
        for (PodcastChannel ch : cached) {
            if (ch != null && ch.getEpisodes() != null && !ch.getEpisodes().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Parses a station feed on the pool thread, stores the channels in memory and Realm, then on
     * the main thread tells browse clients that the given parent and the station's podcasts_
     * folder changed; an empty parse does nothing.
     */
    private void schedulePodcastFeedRefresh(String stationId, String feedUrl, String podcastsParentId) {
        FEED_EXECUTOR.execute(() -> {
            // parseFeed returns an empty list on any failure, so failures leave the caches
            // untouched.
            List<PodcastChannel> parsed = parseFeed(feedUrl);
            if (parsed.isEmpty()) {
                return;
            }
            // Stored in memory first so a reload triggered by the notify below finds the channels
            // even before Realm is read.
            podcastCacheByStation.put(stationId, parsed);
            RealmManager.realmManager().savePodcastChannels(stationId, parsed);
            // notifyChildrenChanged is called on the main thread.
            mainHandler.post(() -> {
                if (!TextUtils.isEmpty(podcastsParentId)) {
                    notifyChildrenChanged(podcastsParentId);
                }
                notifyChildrenChanged("podcasts_" + stationId);
            });
        });
    }

    /**
     * Loads a single feed for Android Auto, cached per feed key. A cached feed with episodes is used
     * right away; otherwise the feed is parsed and the selection is updated if it is still the selected index.
     */
    private void scheduleAaPodcastFeedRefresh(String stationId, String feedUrl, String channelParentId, int podcastSelectId) {
        // Same "station|index" key used by every per-feed lookup.
        String cacheKey = aaPodcastFeedKey(stationId, podcastSelectId);
        List<PodcastChannel> localCached = aaPodcastCacheByFeed.get(cacheKey);
        // A cached feed counts only if at least one channel holds episodes; otherwise it is
        // fetched again.
        if (localCached != null && !localCached.isEmpty()) {
            boolean hasEp = false;
            for (PodcastChannel ch : localCached) {
                if (ch != null && ch.getEpisodes() != null && !ch.getEpisodes().isEmpty()) {
                    hasEp = true;
                    break;
                }
            }
            if (hasEp) {
                final List<PodcastChannel> finalCached = localCached;
                final String finalPodcastsParentId = channelParentId;
                final String finalStationId = stationId;
                final int finalSelectId = podcastSelectId;
                // Posted to the main thread so the selection change and notify happen there like
                // the fetched case.
                mainHandler.post(() -> {
                    setAaCurrentPodcastSelection(finalStationId, finalSelectId, finalCached);
                    if (!TextUtils.isEmpty(finalPodcastsParentId)) {
                        notifyChildrenChanged(finalPodcastsParentId);
                    }
                });
                return;
            }
        }
        final String finalStationId = stationId;
        final String finalFeedUrl = feedUrl;
        final String finalPodcastsParentId = channelParentId;
        final int finalSelectId = podcastSelectId;
        // The parsed feed replaces the cached entry for this key.
        FEED_EXECUTOR.execute(() -> {
            List<PodcastChannel> parsed = parseFeed(finalFeedUrl);
            if (parsed.isEmpty()) {
                return;
            }
            aaPodcastCacheByFeed.put(cacheKey, parsed);
            mainHandler.post(() -> {
                // The selection is applied only if the user has not picked another feed meanwhile,
                // so a slow fetch does not overwrite a newer choice.
                if (aaSelectedPodcastIndex == finalSelectId) {
                    setAaCurrentPodcastSelection(finalStationId, finalSelectId, parsed);
                }
                if (!TextUtils.isEmpty(finalPodcastsParentId)) {
                    notifyChildrenChanged(finalPodcastsParentId);
                }
                // Matches the "podcast_item_<index>|<stationId>" ids built in
                // loadChildrenForParent, so that feed folder reloads.
                notifyChildrenChanged("podcast_item_" + finalSelectId + "|" + finalStationId);
            });
        });
    }

    /**
     * Copies station data from the Realm record into a bundle while the Realm instance is still
     * open, so the bundle stays usable after it closes.
     */
    private Bundle buildStationExtrasFromManaged(UsersMetadata user) {
        Bundle bundle = new Bundle();
        Attributes attr = user.getAttributes();
        if (attr != null) {
            bundle.putString(STATION_URL, attr.getStream());
            bundle.putString(STATION_NAME, attr.getStationName());
            bundle.putString(STATION_SCHOOL, attr.getStationSchool());
            bundle.putString(STATION_LOGO, attr.getStationLogo());
            bundle.putString(STATION_ID, user.getId());
            // The group comes from LibCore for every station, not from the record.
            bundle.putString(STATION_GROUP, LibCore.getCore().getStationGroup());
            // The first audio ad's URL becomes the station ad URL; stations without ads get no
            // key.
            if (attr.getAudioAds() != null
                    && attr.getAudioAds().getAudios() != null
                    && !attr.getAudioAds().getAudios().isEmpty()) {
                bundle.putString(STATION_AD_URL, ((AudioAd) attr.getAudioAds().getAudios().get(0)).getAudio());
            }
        }
        return bundle;
    }

    /**
     * Replaces all seven station fields from the bundle; a null bundle changes nothing, while
     * missing keys set fields to null.
     */
    private void applyStationExtras(Bundle extras) {
        if (extras == null) {
            return;
        }
        Log.e("updateMediaSessionMetadata", "RadioCommandsss.PLAY" + mCurrentStationUrl);
        this.mCurrentStationUrl = extras.getString(STATION_URL);
        this.mStationAdsUrl = extras.getString(STATION_AD_URL);
        this.mCurrentStationName = extras.getString(STATION_NAME);
        this.mCurrentStationSchool = extras.getString(STATION_SCHOOL);
        this.mStationLogoUrl = extras.getString(STATION_LOGO);
        this.mStationId = extras.getString(STATION_ID);
        this.mStationGroup = extras.getString(STATION_GROUP);
    }

    /**
     * Prefetches only single-feed podcast stations whose Realm channels have no episodes;
     * multi-feed stations are fetched per feed when browsed.
     */
    private void prefetchPodcastFeedIfNeeded(String stationId, Attributes attr) {
        if (attr == null
                || !attr.isEnablePodcast()
                || attr.getPodcast() == null
                || attr.getPodcast().getList().isEmpty()) {
            return;
        }
        // Both the declared total and the list size must be at most 1 to count as single-feed.
        if (attr.getPodcast().getTotal() <= 1 && attr.getPodcast().getList().size() <= 1) {
            if (!stationNeedsPodcastFetch(stationId)) {
                return;
            }
            schedulePodcastFeedRefresh(stationId,
                    ((PodcastItem) attr.getPodcast().getList().get(0)).getUrl(),
                    "podcasts_" + stationId);
        }
    }

    /**
     * Removes a known prefix, e.g. "podcasts_42" with "podcasts_" gives "42".
     */
    private String stationIdFromParent(String parent, String prefix) {
        return parent.substring(prefix.length());
    }

    /**
     * Takes everything between "channel_" and the last underscore, so station ids may contain
     * underscores, e.g. "channel_ab_c_2" gives "ab_c"; no underscore, or one in first position,
     * gives "".
     */
    private String channelStationIdFromParent(String parent) {
        String rest = parent.substring("channel_".length());
        int last = rest.lastIndexOf('_');
        if (last <= 0) {
            return "";
        }
        return rest.substring(0, last);
    }

    /**
     * Parses the number after the last underscore, e.g. "channel_ab_c_2" gives 2; no underscore or
     * a non-number gives -1.
     */
    private int channelIndexFromParent(String parent) {
        String rest = parent.substring("channel_".length());
        int last = rest.lastIndexOf('_');
        if (last < 0) {
            return -1;
        }
        try {
            return Integer.parseInt(rest.substring(last + 1));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Publishes metadata for a chosen item on the shared builder: podcast items take episode texts
     * and art with the real duration, live items take logo art and station texts, and both set
     * media id and title; all fields set here also feed later notifications.
     */
    private void setMediaSessionMetadata(MediaBrowserCompat.MediaItem mediaItem, boolean podcast) {
        long podcastDurationMs = -1L;

        // Art and album keys from the previous item are cleared first so they do not leak onto
        // this one.
        metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, null);
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, null);
        metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, null);
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, null);

        // Resets album art so track art from a live stream is not reused later.
        if (podcast) {
            albumArt = null;
            // Fall back to the extras when the description has no title or subtitle
            CharSequence episodeTitleCs = mediaItem.getDescription().getTitle();
            CharSequence episodeSubtitleCs = mediaItem.getDescription().getSubtitle();

            Bundle extras = mediaItem.getDescription().getExtras();
            if (extras != null) {
                if (episodeTitleCs == null && !TextUtils.isEmpty(extras.getString("EXTRA_PODCAST_TITLE"))) {
                    episodeTitleCs = extras.getString("EXTRA_PODCAST_TITLE");
                }
                if (episodeSubtitleCs == null && !TextUtils.isEmpty(extras.getString("EXTRA_PODCAST_SUB_TITLE"))) {
                    episodeSubtitleCs = extras.getString("EXTRA_PODCAST_SUB_TITLE");
                }
            }

            // Empty strings, not null, mark missing episode texts.
            episodeTitle = episodeTitleCs != null ? episodeTitleCs.toString() : "";
            episodeSubtitle = episodeSubtitleCs != null ? episodeSubtitleCs.toString() : "";
            // The item's icon URI is written to all three art URI keys, while only an http or
            // https value is kept in currentPodcastArtUrl for later rebuilds.
            if (mediaItem.getDescription().getIconUri() != null) {
                String artStr = mediaItem.getDescription().getIconUri().toString();
                currentPodcastArtUrl = isValidPodcastArtUrl(artStr) ? artStr.trim() : null;
                metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, artStr);
                metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, artStr);
                metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ART_URI, artStr);
            } else {
                // Without an icon, the station logo is tried, then the small_logo drawable as
                // bitmap.
                String fromRoot = resolvePodcastEpisodeArtUrl(null);
                currentPodcastArtUrl = fromRoot;
                if (isValidPodcastArtUrl(fromRoot)) {
                    metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, fromRoot);
                    metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, fromRoot);
                } else {
                    int idPodcast = getResources().getIdentifier("small_logo", "drawable", getPackageName());
                    bitmapLogo = BitmapFactory.decodeResource(getResources(), idPodcast);
                    metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, bitmapLogo);
                }
            }
            Log.e("RadioService", "setMediaSessionMetadata: checl" + mediaItem);

            // Subtitle order for artist and display subtitle: episode subtitle, then episode
            // title, then station school.
            if (!TextUtils.isEmpty(episodeSubtitle)) {
                metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, episodeSubtitle);
                metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, episodeSubtitle);
            } else if (!TextUtils.isEmpty(episodeTitle)) {
                metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, episodeTitle);
                metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, episodeTitle);
            } else {
                metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, mCurrentStationSchool);
                metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, mCurrentStationSchool);
            }

            // A total of 0 or less is published as -1, an unknown duration.
            if (mRadioManager != null) {
                podcastDurationMs = mRadioManager.getPodcastTotalDuration();
                if (podcastDurationMs <= 0) {
                    podcastDurationMs = -1L;
                }
            }

        } else {
            // Items whose subtitle or title is one of a fixed set of station names use the item's
            // bitmap or a bundled drawable as icon; these comparisons throw if the item has no
            // subtitle or title.
            if (mediaItem.getDescription().getSubtitle().equals("La Mera Mera") ||
                    mediaItem.getDescription().getSubtitle().equals("WBIB1110-FM")
                    || mediaItem.getDescription().getSubtitle().equals("WMWV FM")
                    || mediaItem.getDescription().getSubtitle().equals("SF State Radio")
                    || mediaItem.getDescription().getTitle().equals("Classic Hits Einstine Radio")
                    || mediaItem.getDescription().getTitle().equals("102.3FM - WGRT")
                    || mediaItem.getDescription().getSubtitle().equals("KSTV-FM")) {

                if (mediaItem.getDescription().getIconBitmap() != null) {
                    bitmapLogo = mediaItem.getDescription().getIconBitmap();
                    metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, bitmapLogo);
                } else {
                    // One name in this set uses its own drawable; the rest use small_logo.
                    int idLocal = mediaItem.getDescription().getSubtitle().equals("WMWV FM")
                            ? getResources().getIdentifier("wmwv_logo", "drawable", getPackageName())
                            : getResources().getIdentifier("small_logo", "drawable", getPackageName());
                    bitmapLogo = BitmapFactory.decodeResource(getResources(), idLocal);
                    metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, bitmapLogo);
                }
            } else if (Objects.equals(mediaItem.getDescription().getMediaId(), "Opry 100 Radio")) {
                // Fixed media ids below use the item's icon bitmap, which may be null and then
                // clears the icon.
                int id = getResources().getIdentifier("opry_logo", "drawable", getPackageName());
                bitmapLogo = BitmapFactory.decodeResource(getResources(), id);
                metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, bitmapLogo);
            } else if (Objects.equals(mediaItem.getDescription().getMediaId(), "Hometown 1")
                    || Objects.equals(mediaItem.getDescription().getMediaId(), "Hometown 3") ||
                    Objects.equals(mediaItem.getDescription().getMediaId(), "Hometown 2")) {
                bitmapLogo = mediaItem.getDescription().getIconBitmap();
                metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, bitmapLogo);
            } else if (Objects.equals(mediaItem.getDescription().getMediaId(), "Route 650")) {
                bitmapLogo = mediaItem.getDescription().getIconBitmap();
                metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, bitmapLogo);
            } else if (Objects.equals(mediaItem.getDescription().getMediaId(), "Legends of Country Radio")) {
                bitmapLogo = mediaItem.getDescription().getIconBitmap();
                metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, bitmapLogo);
            } else if (Objects.equals(mediaItem.getDescription().getMediaId(), "TDUCK")) {
                bitmapLogo = mediaItem.getDescription().getIconBitmap();
                metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, bitmapLogo);
            } else if (Objects.equals(mediaItem.getDescription().getMediaId(), "TAVN Free-Form")) {
                bitmapLogo = mediaItem.getDescription().getIconBitmap();
                metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, bitmapLogo);
            } else if (Objects.equals(mediaItem.getDescription().getMediaId(), "HOT ROCK")) {
                bitmapLogo = mediaItem.getDescription().getIconBitmap();
                metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, bitmapLogo);
            } else if (Objects.equals(mediaItem.getDescription().getMediaId(), "Hot Classic")) {
                bitmapLogo = mediaItem.getDescription().getIconBitmap();
                metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, bitmapLogo);
            } else if (Objects.equals(mediaItem.getDescription().getMediaId(), "106.1 The Buck HD-2")) {
                bitmapLogo = mediaItem.getDescription().getIconBitmap();
                metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, bitmapLogo);
            } else if (Objects.equals(mediaItem.getDescription().getMediaId(), "HOT EASY")) {
                bitmapLogo = mediaItem.getDescription().getIconBitmap();
                metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, bitmapLogo);
            } else if (Objects.equals(mediaItem.getDescription().getMediaId(), "HOT GOLD")) {
                bitmapLogo = mediaItem.getDescription().getIconBitmap();
                metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, bitmapLogo);
            } else if (Objects.equals(mediaItem.getDescription().getMediaId(), "HOT CLUB")) {
                bitmapLogo = mediaItem.getDescription().getIconBitmap();
                metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, bitmapLogo);
            } else if (Objects.equals(mediaItem.getDescription().getMediaId(), "KHKA Honolulu, HI")) {
                bitmapLogo = mediaItem.getDescription().getIconBitmap();
                metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, bitmapLogo);

            } else if (Objects.equals(mediaItem.getDescription().getMediaId(), "Hawaii\u2019s News & Sports")) {
                bitmapLogo = mediaItem.getDescription().getIconBitmap();
                metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, bitmapLogo);
            } else if (getPackageName().equals("com.pivotradio.mtttot")) {
                bitmapLogo = mediaItem.getDescription().getIconBitmap();
                metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, bitmapLogo);
            } else if (Objects.equals(mediaItem.getDescription().getMediaId(), "HOT TREFFERS")) {
                bitmapLogo = mediaItem.getDescription().getIconBitmap();
                metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, bitmapLogo);
            } else if (albumArt != null && mGlobalAppToggle.ismIsAlbumArtToggle()) {
                // With the album-art toggle on, the stored track art URL takes precedence over the
                // item's logo.
                metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, albumArt);
            } else {
                Log.e("updateMediaSessionMetadata", "ssRadioCommandsss.PLAY" + mStationLogoUrl);
                // Only with a non-null icon URI, it replaces mStationLogoUrl, which the log
                // above prints before the change.
                if (mediaItem.getDescription().getIconUri() != null) {
                    this.mStationLogoUrl = mediaItem.getDescription().getIconUri().toString();
                    metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, mediaItem.getDescription().getIconUri().toString());
                }
            }

            // The item title becomes the station name and a present subtitle becomes the school,
            // which updateMediaSessionMetadata and notifications use later.
            mCurrentStationName = mediaItem.getDescription().getTitle().toString();
            if (mediaItem.getDescription().getSubtitle() != null) {
                mCurrentStationSchool = mediaItem.getDescription().getSubtitle().toString();
            }
            // songTitle keeps whatever the last metadata callback stored; it is shown as artist
            // before the station school.
            if (songTitle != null) {
                metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, songTitle);
                metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, songTitle);
            } else if (mCurrentStationSchool != null) {
                metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, mCurrentStationSchool);
                metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, mCurrentStationSchool);
            }

        }

        // String.valueOf turns a null media id into the text "null".
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, String.valueOf(mediaItem.getDescription().getMediaId()));
        CharSequence titleCs = mediaItem.getDescription().getTitle();
        String titleStr = titleCs != null ? titleCs.toString() : "";
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, titleStr);
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, titleStr);

        // Live items get -1 so clients show no progress bar.
        metadataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, podcast ? podcastDurationMs : -1L);
        mediaSession.setMetadata(metadataBuilder.build());
        nameUpdated = true;

    }

    /**
     * A null or empty list, or one whose channels hold no episodes, counts as not cached, so the
     * caller goes on to fetch the feed.
     */
    private static boolean aaFeedHasPlayableContent(List<PodcastChannel> channels) {
        if (channels == null || channels.isEmpty()) return false;
        for (PodcastChannel channel : channels) {
            if (channel != null && channel.getEpisodes() != null && !channel.getEpisodes().isEmpty()) return true;
        }
        return false;
    }

    /**
     * Podcast mode is tracked twice: this non-empty URL and the PreferencesManager flag;
     * endPodcastPlayback clears both, and the podcast play paths set both.
     */
    private boolean isPodcastPlaybackActive() {
        return !TextUtils.isEmpty(podcast_url);
    }

    /**
     * Moves forward by 15 in podcast mode and republishes the state with the new position.
     */
    private void seekPodcastForward() {
        if (isPodcastPlaybackActive() && mRadioManager != null) {
            mRadioManager.forward(15);
            refreshPodcastPlaybackState();
        }
    }

    private void seekPodcastBackward() {
        if (isPodcastPlaybackActive() && mRadioManager != null) {
            // Moves back by the manager's own amount, then republishes the state.
            mRadioManager.reverse();
            refreshPodcastPlaybackState();
        }
    }

    /**
     * Reports paused when the player status is PAUSED or the service flag says not playing,
     * otherwise playing.
     */
    private void refreshPodcastPlaybackState() {
        int state = status == RadioStatus.PAUSED || !playing
                ? PlaybackStateCompat.STATE_PAUSED
                : PlaybackStateCompat.STATE_PLAYING;
        setMediaPlaybackState(state);
    }

    /**
     * Plays the episode at the given coordinates through the same path as browse selection,
     * applying the resolved station extras first; unresolvable episodes or empty URLs do nothing.
     */
    private void playEpisodeAt(EpisodeCoordinates c) {
        String mediaId = buildEpisodeMediaId(c.stationId, c.channelIndex, c.episodeIndex);
        MediaBrowserCompat.MediaItem item = resolveEpisodeMediaItem(mediaId);
        if (item == null) return;

        MediaDescriptionCompat description = item.getDescription();
        Bundle extras = description.getExtras();
        String url = extras != null ? extras.getString("PODCAST_URL") : null;
        if (TextUtils.isEmpty(url) && description.getMediaUri() != null) {
            url = description.getMediaUri().toString();
        }
        // The URL comes from PODCAST_URL or the media URI, the same order as playFromMediaId.
        if (TextUtils.isEmpty(url)) return;
        if (extras != null) applyStationExtras(extras);
        playPodcastEpisodeFromAuto(url.trim(), mediaId, item);
    }

    /**
     * Current episode coordinates from the media id, or from a Realm search for the playing URL
     * when no id is held; null outside podcast mode.
     */
    private EpisodeCoordinates resolveCurrentEpisodeCoordinates() {
        if (!TextUtils.isEmpty(currentPodcastMediaId)) {
            return parseEpisodeMediaId(currentPodcastMediaId);
        }
        if (TextUtils.isEmpty(podcast_url)) return null;
        String mediaId = findEpisodeMediaIdForUrl(podcast_url.trim());
        return parseEpisodeMediaId(mediaId);
    }

    /**
     * Searches Realm channels for an episode whose trimmed audio URL equals the given one and
     * returns its episode_ id built from its positions; null when nothing matches.
     */
    private String findEpisodeMediaIdForUrl(String url) {
        if (TextUtils.isEmpty(url)) return null;
        final String trim = url.trim();
        try (Realm realm = Realm.getDefaultInstance()) {
            RealmResults<PodcastChannel> channels;
            // With a current station only its channels are searched, in the same id order as
            // channel_ ids.
            if (!TextUtils.isEmpty(mStationId)) {
                channels = realm.where(PodcastChannel.class)
                        .equalTo("stationId", mStationId)
                        .sort("id", Sort.ASCENDING)
                        .findAll();
            } else {
                // Without a station id every channel is scanned in one id-sorted list.
                channels = realm.where(PodcastChannel.class).sort("id", Sort.ASCENDING).findAll();
            }
            for (int ci = 0; ci < channels.size(); ci++) {
                PodcastChannel channel = channels.get(ci);
                if (channel == null || channel.getEpisodes() == null) continue;
                RealmList<PodcastEpisode> episodes = channel.getEpisodes();
                for (int ei = 0; ei < episodes.size(); ei++) {
                    String eUrl = resolveEpisodeAudioUrl(episodes.get(ei));
                    if (TextUtils.equals(trim, eUrl != null ? eUrl.trim() : null)) {
                        return buildEpisodeMediaId(channel.getStationId(), ci, ei);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Example: station ab, channel 1, episode 3 give "episode_ab_1_3"; parseEpisodeMediaId
     * reverses it.
     */
    private String buildEpisodeMediaId(String stationId, int channelIndex, int episodeIndex) {
        return "episode_" + stationId + "_" + channelIndex + "_" + episodeIndex;
    }

    /**
     * Counts episodes of one Realm channel in id order; out-of-range channels or missing lists
     * give 0.
     */
    private int getEpisodeCount(EpisodeCoordinates c) {
        try (Realm realm = Realm.getDefaultInstance()) {
            RealmResults<PodcastChannel> channels = realm.where(PodcastChannel.class)
                    .equalTo("stationId", c.stationId)
                    .sort("id", Sort.ASCENDING)
                    .findAll();
            if (c.channelIndex < 0 || c.channelIndex >= channels.size()) return 0;
            PodcastChannel channel = channels.get(c.channelIndex);
            RealmList<PodcastEpisode> episodes = channel != null ? channel.getEpisodes() : null;
            return episodes != null ? episodes.size() : 0;
        }
    }

    /**
     * Builds the session queue from every episode of the channel, with queue ids equal to episode
     * indexes; episodes that cannot be resolved are left out, so ids may skip numbers.
     */
    private List<MediaSessionCompat.QueueItem> buildEpisodeQueue(EpisodeCoordinates c) {
        List<MediaSessionCompat.QueueItem> queue = new ArrayList<>();
        int count = getEpisodeCount(c);
        for (int i = 0; i < count; i++) {
            String childId = buildEpisodeMediaId(c.stationId, c.channelIndex, i);
            MediaBrowserCompat.MediaItem item = resolveEpisodeMediaItem(childId);
            // Each resolve opens Realm again, so large channels make this loop slower.
            if (item != null) {
                queue.add(new MediaSessionCompat.QueueItem(item.getDescription(), i));
            }
        }
        return queue;
    }

    /**
     * Parses from the right so station ids may contain underscores: "episode_ab_c_1_3" gives
     * station ab_c, channel 1, episode 3; non-numeric parts or an empty station id give null.
     */
    private EpisodeCoordinates parseEpisodeMediaId(String mediaId) {
        if (TextUtils.isEmpty(mediaId) || !mediaId.startsWith("episode_")) return null;
        String payload = mediaId.substring("episode_".length());
        // An underscore in first position means an empty part, e.g. "episode__1_3" reaches
        // channelSep 0 and returns null.
        int episodeSep = payload.lastIndexOf('_');
        if (episodeSep <= 0) return null;
        try {
            int episodeIndex = Integer.parseInt(payload.substring(episodeSep + 1));
            String channelPayload = payload.substring(0, episodeSep);
            int channelSep = channelPayload.lastIndexOf('_');
            if (channelSep <= 0) return null;
            int channelIndex = Integer.parseInt(channelPayload.substring(channelSep + 1));
            String stationId = channelPayload.substring(0, channelSep);
            return new EpisodeCoordinates(stationId, channelIndex, episodeIndex);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Adds rewind, forward, previous-episode and next-episode buttons in that order, with ids
     * matching onCustomAction.
     */
    private void addPodcastCustomActions(PlaybackStateCompat.Builder state) {
        state.addCustomAction(new PlaybackStateCompat.CustomAction.Builder("com.calteto.radiofx_kernel.action.PODCAST_REWIND_15",
                getString(R.string.back_10_seconds), R.drawable.back_10_seconds).build());
        state.addCustomAction(new PlaybackStateCompat.CustomAction.Builder("com.calteto.radiofx_kernel.action.PODCAST_FORWARD_15",
                getString(R.string.forward_10_seconds), R.drawable.go_forward_15).build());
        state.addCustomAction(new PlaybackStateCompat.CustomAction.Builder("com.calteto.radiofx_kernel.action.PODCAST_PREVIOUS_EPISODE",
                getString(R.string.previous), R.drawable.baseline_skip_previous_24).build());
        state.addCustomAction(new PlaybackStateCompat.CustomAction.Builder("com.calteto.radiofx_kernel.action.PODCAST_NEXT_EPISODE",
                getString(R.string.next), R.drawable.baseline_skip_next_24).build());
    }
    /**
     * Builds the playback state for the current mode: podcast actions plus custom buttons or live
     * actions, buffered position, active queue item and speed.
     */
    private PlaybackStateCompat.Builder createPlaybackStateBuilder(int state, long position) {
        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();
        if (isPodcastPlaybackActive()) {
            stateBuilder.setActions(buildPodcastPlaybackActions(state));
            addPodcastCustomActions(stateBuilder);
        } else {
            stateBuilder.setActions(buildLivePlaybackActions(state));
        }
        // In podcast mode the buffered position is raised to the episode's total length when that
        // is larger.
        long bufferedPosition = position;
        if (isPodcastPlaybackActive() && mRadioManager != null) {
            long total = mRadioManager.getPodcastTotalDuration();
            if (total > bufferedPosition) bufferedPosition = total;
        }
        stateBuilder.setBufferedPosition(bufferedPosition);
        // The active queue item id is the episode index, matching queue ids from
        // buildEpisodeQueue.
        if (isPodcastPlaybackActive()) {
            EpisodeCoordinates current = resolveCurrentEpisodeCoordinates();
            if (current != null) stateBuilder.setActiveQueueItemId(current.episodeIndex);
        }
        // Speed comes from the state so clients move the position forward only while playing.
        stateBuilder.setState(state, position, getPlaybackSpeed(state));
        return stateBuilder;
    }

    /**
     * Negative player positions are reported as 0; outside podcast mode the position is unknown.
     */
    private long getPodcastPlaybackPosition() {
        if (!isPodcastPlaybackActive()) return PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN;
        long currentPosition = getPodcastTime();
        return Math.max(currentPosition, 0L);
    }

    /**
     * Publishes a new position with paused or playing chosen from the stored status only, unlike
     * refreshPodcastPlaybackState, which also checks the playing flag.
     */
    private void updatePodcastPlaybackPosition(long position) {
        int state = status == RadioStatus.PAUSED
                ? PlaybackStateCompat.STATE_PAUSED
                : PlaybackStateCompat.STATE_PLAYING;
        mediaSession.setPlaybackState(createPlaybackStateBuilder(state, position).build());
    }

    /**
     * Parses a millisecond string; empty or non-numeric text gives 0, e.g. "abc" gives 0.
     */
    private long parseDurationMillis(String duration) {
        if (TextUtils.isEmpty(duration)) {
            return 0L;
        }
        try {
            return Long.parseLong(duration);
        } catch (Exception e) {
            return 0L;
        }
    }

    /**
     * Central state publisher: position from the player in podcast mode or unknown for live,
     * actions for the current mode, then a notification refresh; a released session makes it do
     * nothing.
     */
    private void setMediaPlaybackState(int state) {
        if (mediaSession == null) return;
        long position = isPodcastPlaybackActive()
                ? getPodcastPlaybackPosition()
                : PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN;
        mediaSession.setPlaybackState(createPlaybackStateBuilder(state, position).build());
        // The notification only changes once a status is known and the manager exists; texts
        // follow the podcast preference flag.
        if (status != null && mRadioNotificationManager != null) {
            if (PreferencesManager.isPodcastPlayPause(this)) {
                updateNotification(status, episodeTitle, episodeSubtitle, null, drawableLogo);
            } else {
                updateNotification(status, mCurrentStationName, mCurrentStationSchool, null, drawableLogo);
            }
        }
    }

    /**
     * Makes sure one feed of a station is cached, parsing it on the calling thread when needed,
     * then selects it; the parameters shadow the fields of the same names, so the field is written
     * through this.
     */
    private void ensureAaPodcastFeedCached(String mStationId, int aaSelectedPodcastIndex) {
        final String feedKey = aaPodcastFeedKey(mStationId, aaSelectedPodcastIndex);
        // A cached feed with episodes is selected right away without touching Realm or the
        // network.
        if (aaFeedHasPlayableContent(aaPodcastCacheByFeed.get(feedKey))) {
            this.aaSelectedPodcastIndex = aaSelectedPodcastIndex;
            return;
        }
        String podcastUrl = null;
        // The feed URL comes from the station's podcast list at this index; out-of-range indexes
        // give no URL.
        try (Realm realm = Realm.getDefaultInstance()) {
            UsersMetadata usersMetadata = realm.where(UsersMetadata.class)
                    .equalTo("id", mStationId)
                    .findFirst();

            if (usersMetadata != null
                    && usersMetadata.getAttributes() != null
                    && usersMetadata.getAttributes().getPodcast() != null
                    && usersMetadata.getAttributes().getPodcast().getList() != null
                    && aaSelectedPodcastIndex >= 0
                    && aaSelectedPodcastIndex < usersMetadata.getAttributes().getPodcast().getList().size()) {
                podcastUrl = ((PodcastItem) usersMetadata.getAttributes().getPodcast().getList().get(aaSelectedPodcastIndex)).getUrl();
            }
        }

        if (TextUtils.isEmpty(podcastUrl)) {
            Log.e("RadioService", "ensureAaPodcastFeedCached: no URL for " + mStationId + " index " + aaSelectedPodcastIndex);
            return;
        }
        Log.d("RadioService", "ensureAaPodcastFeedCached: fetching index=" + aaSelectedPodcastIndex + " url=" + podcastUrl);
        // parseFeed does network I/O; onLoadChildren calls this from FEED_EXECUTOR, and
        // loadPodcastChannels reaches it inside that same background path.
        List<PodcastChannel> parsed = parseFeed(podcastUrl.trim());
        if (parsed.isEmpty()) {
            Log.e("RadioService", "ensureAaPodcastFeedCached: empty parse for " + podcastUrl);
            return;
        }
        // An empty parse leaves cache and selection unchanged.
        aaPodcastCacheByFeed.put(feedKey, parsed);
        this.aaSelectedPodcastIndex = aaSelectedPodcastIndex;
        setAaCurrentPodcastSelection(mStationId, aaSelectedPodcastIndex, parsed);
    }

    /**
     * Parses "podcast_item_<index>|<stationId>", e.g. "podcast_item_2|ab" gives feed 2 of station
     * ab, and caches that feed.
     */
    private void ensureAaMultiPodcastFeedReady(String parentMediaId) {
        String payload = parentMediaId.substring("podcast_item_".length());
        int split = payload.indexOf('|');
        // No "|" or one in first position means a malformed id, which is ignored.
        if (split <= 0) return;
        int i;
        try {
            i = Integer.parseInt(payload.substring(0, split));
        } catch (NumberFormatException e) {
            return;
        }
        String staId = payload.substring(split + 1);
        ensureAaPodcastFeedCached(staId, i);
    }

    /**
     * For a channel_ parent, caches the feed currently selected for its station.
     */
    private void ensureAaMultiPodcastFeedReadyForChannel(String parentMediaId, int mAaSelectedPodcastIndex) {
        String stationId = channelStationIdFromParent(parentMediaId);
        if (!TextUtils.isEmpty(stationId) && mAaSelectedPodcastIndex >= 0) {
            ensureAaPodcastFeedCached(stationId, mAaSelectedPodcastIndex);
        }
    }

    /**
     * Every client gets the same root, and its package is kept for isAndroidAutoClient.
     */
    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        Log.d("AA_TEST", "Client Package = " + clientPackageName);
        mediaBrowserClientPackage = clientPackageName;

        // Uses the same literal as MY_MEDIA_ROOT_ID.
        return new BrowserRoot("my_media_root_id", null);
    }

    /**
     * True for the Android Auto host package or any package whose name contains "gearhead".
     */
    private boolean isAndroidAutoClient() {
        if (TextUtils.isEmpty(mediaBrowserClientPackage)) return false;
        return "com.google.android.projection.gearhead".equals(mediaBrowserClientPackage)
                || mediaBrowserClientPackage.contains("gearhead");
    }

    /**
     * Sends browse children later: per-feed podcast and channel parents are built on FEED_EXECUTOR
     * because feed parsing may hit the network, other parents on the main thread; every result
     * replaces mediaItems.
     */
    @Override
    public void onLoadChildren(@NonNull String parentMediaId,
                               @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        // detach lets sendResult be called after this method returns, from the posted tasks.
        result.detach();
        boolean parentIsAaPodcast = parentMediaId.startsWith("podcast_item_");
        // Channel parents count as per-feed only while a feed index is selected at the time of the
        // request.
        boolean parentIsAaChannel = parentMediaId.startsWith("channel_")
                && aaSelectedPodcastIndex >= 0;
        if (parentIsAaPodcast || parentIsAaChannel) {
            // Feed parsing may hit the network, so it runs off the main thread
            FEED_EXECUTOR.execute(() -> {
                try {
                    // Failure to cache the feed is logged, and children are still built from
                    // whatever is cached.
                    if (parentIsAaPodcast) {
                        ensureAaMultiPodcastFeedReady(parentMediaId);
                    } else {
                        ensureAaMultiPodcastFeedReadyForChannel(parentMediaId, aaSelectedPodcastIndex);
                    }
                } catch (Exception e) {
                    Log.e("RadioService", "AA podcast feed ensure failed for " + parentMediaId, e);
                }
                // Errors become an empty list so the client always gets a result.
                List<MediaBrowserCompat.MediaItem> children;
                try {
                    children = loadChildrenForParent(parentMediaId);
                } catch (Exception e) {
                    Log.e("RadioService", "onLoadChildren failed for " + parentMediaId, e);
                    children = Collections.emptyList();
                }
                final List<MediaBrowserCompat.MediaItem> loaded = children;
                // mediaItems and sendResult are handled on the main thread.
                mainHandler.post(() -> {
                    mediaItems = loaded;
                    result.sendResult(loaded);
                });
            });
            return;
        }

        // Posting keeps non-podcast parents on the main thread too, after this call has returned.
        mainHandler.post(() -> {
            List<MediaBrowserCompat.MediaItem> children;
            try {
                children = loadChildrenForParent(parentMediaId);
            } catch (Exception e) {
                Log.e("RadioService", "onLoadChildren failed for " + parentMediaId, e);
                children = Collections.emptyList();
            }
            mediaItems = children;

            // Browsing the station list also refreshes the list used for voice search.
            if ("stations".equals(parentMediaId)) {
                voiceSearchStations = children;
            }

            result.sendResult(children);
        });
    }

    /**
     * Builds one level of the browse tree from Realm: root gives a Stations folder, stations gives
     * one folder per station, station_ gives a live item and a Podcasts folder, podcasts_ gives
     * feeds or channels, podcast_item_ gives a feed's channels, channel_ gives episodes; unknown
     * ids give an empty list.
     */
    private List<MediaBrowserCompat.MediaItem> loadChildrenForParent(String parentMediaId) {
        List<MediaBrowserCompat.MediaItem> items = new ArrayList<>();
        try (Realm realm = Realm.getDefaultInstance()) {
            // The root holds a single browsable "stations" entry.
            if ("my_media_root_id".equals(parentMediaId)) {
                items.add(new MediaBrowserCompat.MediaItem(new MediaDescriptionCompat.Builder()
                        .setMediaId("stations")
                        .setTitle("Stations")
                        .build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
            } else if ("stations".equals(parentMediaId)) {
                // Every station record becomes a browsable station_ folder even though it carries
                // a stream URI; records without a logo or stream are skipped after their extras
                // are built.
                RealmResults<UsersMetadata> listRes = realm.where(UsersMetadata.class).findAll();
                for (UsersMetadata data : listRes) {
                    if (data == null || data.getAttributes() == null) {
                        continue;
                    }
                    Attributes att = data.getAttributes();
                    Bundle extra = new Bundle();
                    extra.putString(STATION_URL, att.getStream());
                    extra.putString(STATION_NAME, att.getStationName());
                    extra.putString(STATION_SCHOOL, att.getStationSchool());
                    extra.putString(STATION_LOGO, att.getStationLogo());
                    extra.putString(STATION_ID, data.getId());
                    extra.putString(STATION_GROUP, LibCore.getCore().getStationGroup());
                    if (att.getStationLogo() == null || att.getStream() == null) {
                        continue;
                    }
                    extra.putString(STATION_GROUP, LibCore.getCore().getStationGroup());
                    MediaDescriptionCompat description;
                    // These stations share one cached logo bitmap
                    if (att.getStationName().equals("La Mera Mera")
                            || att.getStationName().equals("KSTV-FM") || att.getStationName().equals("WBIB1110-FM")
                            || att.getStationSchool().equals("Classic Hits Einstine Radio")
                            || att.getStationSchool().equals("102.3FM - WGRT")) {
                        // The shared logo bitmap is decoded once and kept in a static field of
                        // SingleMainActivity.
                        if (SingleMainActivity.bitMapLogo == null) {
                            int logoResId = att.getStationName().equals("WMWV FM")
                                    ? getResources().getIdentifier("wmwv_logo", "drawable", getPackageName())
                                    : getResources().getIdentifier("small_logo", "drawable", getPackageName());
                            SingleMainActivity.bitMapLogo = BitmapFactory.decodeResource(getResources(), logoResId);
                        }
                        description = new MediaDescriptionCompat.Builder()
                                .setMediaId("station_" + data.getId())
                                .setTitle(att.getStationSchool())
                                .setSubtitle(att.getStationName())
                                .setIconBitmap(SingleMainActivity.bitMapLogo)
                                .setDescription(att.getStationDescription())
                                .setMediaUri(Uri.parse(att.getStream()))
                                .setExtras(extra)
                                .build();
                    } else if (data.getId().equals("Route 650")) {
                        bitmapLogo = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("route", "drawable", getPackageName()));
                        description = new MediaDescriptionCompat.Builder()
                                .setMediaId("station_" + data.getId())
                                .setTitle(att.getStationSchool())
                                .setSubtitle(att.getStationName())
                                .setIconBitmap(bitmapLogo)
                                .setDescription(att.getStationDescription())
                                .setMediaUri(Uri.parse(att.getStream()))
                                .setExtras(extra)
                                .build();
                    } else if (data.getId().equals("Legends of Country Radio")) {
                        Log.e("onLoadChildren: ", att.getStationSchool());
                        bitmapLogo = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("legends_of_country", "drawable", getPackageName()));
                        description = new MediaDescriptionCompat.Builder()
                                .setMediaId("station_" + data.getId())
                                .setTitle(att.getStationSchool())
                                .setSubtitle(att.getStationName())
                                .setIconBitmap(bitmapLogo)
                                .setDescription(att.getStationDescription())
                                .setMediaUri(Uri.parse(att.getStream()))
                                .setExtras(extra)
                                .build();
                    } else if (data.getId().equals("TDUCK")) {
                        bitmapLogo = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("tduck_logo", "drawable", getPackageName()));
                        description = new MediaDescriptionCompat.Builder()
                                .setMediaId("station_" + data.getId())
                                .setTitle("Campus Sports Network")
                                .setSubtitle(data.getId())
                                .setIconBitmap(bitmapLogo)
                                .setDescription(att.getStationDescription())
                                .setMediaUri(Uri.parse(att.getStream()))
                                .setExtras(extra)
                                .build();
                    } else if (data.getId().equals("Hometown 1") || data.getId().equals("Hometown 2") ||
                            data.getId().equals("Hometown 3")) {
                        bitmapLogo = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("small_logo", "drawable", getPackageName()));
                        description = new MediaDescriptionCompat.Builder()
                                .setMediaId("station_" + data.getId())
                                .setTitle(data.getId())
                                .setSubtitle(data.getId())
                                .setIconBitmap(bitmapLogo)
                                .setDescription(att.getStationDescription())
                                .setMediaUri(Uri.parse(att.getStream()))
                                .setExtras(extra)
                                .build();
                    } else if (data.getId().equals("Opry 100 Radio")) {
                        bitmapLogo = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("opry_logo", "drawable", getPackageName()));
                        description = new MediaDescriptionCompat.Builder()
                                .setMediaId("station_" + data.getId())
                                .setTitle(att.getStationSchool())
                                .setSubtitle(att.getStationName())
                                .setIconBitmap(bitmapLogo)
                                .setDescription(att.getStationDescription())
                                .setMediaUri(Uri.parse(att.getStream()))
                                .setExtras(extra)
                                .build();
                    } else if (data.getId().equals("HOT ROCK")) {
                        bitmapLogo = BitmapFactory.decodeResource(getResources(), R.drawable.rock);
                        description = new MediaDescriptionCompat.Builder()
                                .setMediaId("station_" + data.getId())
                                .setTitle(data.getId())
                                .setSubtitle(data.getId())
                                .setIconBitmap(bitmapLogo)
                                .setDescription(att.getStationDescription())
                                .setMediaUri(Uri.parse(att.getStream()))
                                .setExtras(extra)
                                .build();
                    } else if (data.getId().equals("Hot Classic")) {
                        bitmapLogo = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("hot_classic", "drawable", getPackageName()));
                        description = new MediaDescriptionCompat.Builder()
                                .setMediaId("station_" + data.getId())
                                .setTitle(data.getId().toUpperCase())
                                .setSubtitle(data.getId().toUpperCase())
                                .setIconBitmap(bitmapLogo)
                                .setDescription(att.getStationDescription())
                                .setMediaUri(Uri.parse(att.getStream()))
                                .setExtras(extra)
                                .build();
                    } else if (data.getId().equals("106.1 The Buck HD-2")) {
                        bitmapLogo = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("buckhd_logo", "drawable", getPackageName()));
                        description = new MediaDescriptionCompat.Builder()
                                .setMediaId("station_" + data.getId())
                                .setTitle(data.getId())
                                .setSubtitle(data.getId())
                                .setIconBitmap(bitmapLogo)
                                .setDescription(att.getStationDescription())
                                .setMediaUri(Uri.parse(att.getStream()))
                                .setExtras(extra)
                                .build();
                    } else if (data.getId().equals("TAVN Free-Form")) {
                        bitmapLogo = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("tavn_free_form", "drawable", getPackageName()));
                        description = new MediaDescriptionCompat.Builder()
                                .setMediaId("station_" + data.getId())
                                .setTitle(data.getId())
                                .setSubtitle(data.getId())
                                .setIconBitmap(bitmapLogo)
                                .setDescription(att.getStationDescription())
                                .setMediaUri(Uri.parse(att.getStream()))
                                .setExtras(extra)
                                .build();
                    } else if (data.getId().equals("HOT EASY")) {
                        bitmapLogo = BitmapFactory.decodeResource(getResources(), R.drawable.easy);
                        description = new MediaDescriptionCompat.Builder()
                                .setMediaId("station_" + data.getId())
                                .setTitle(data.getId())
                                .setSubtitle(data.getId())
                                .setIconBitmap(bitmapLogo)
                                .setDescription(att.getStationDescription())
                                .setMediaUri(Uri.parse(att.getStream()))
                                .setExtras(extra)
                                .build();
                    } else if (data.getId().equals("HOT TREFFERS")) {
                        bitmapLogo = BitmapFactory.decodeResource(getResources(), R.drawable.funk);
                        description = new MediaDescriptionCompat.Builder()
                                .setMediaId("station_" + data.getId())
                                .setTitle(data.getId())
                                .setSubtitle(data.getId())
                                .setIconBitmap(bitmapLogo)
                                .setDescription(att.getStationDescription())
                                .setMediaUri(Uri.parse(att.getStream()))
                                .setExtras(extra)
                                .build();
                    } else if (data.getId().equals("HOT CLUB")) {
                        bitmapLogo = BitmapFactory.decodeResource(getResources(),R.drawable.club);
                        description = new MediaDescriptionCompat.Builder()
                                .setMediaId("station_" + data.getId())
                                .setTitle(data.getId())
                                .setSubtitle(data.getId())
                                .setIconBitmap(bitmapLogo)
                                .setDescription(att.getStationDescription())
                                .setMediaUri(Uri.parse(att.getStream()))
                                .setExtras(extra)
                                .build();
                    } else if (data.getId().equals("HOT GOLD")) {
                        bitmapLogo = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("gold", "drawable", getPackageName()));
                        description = new MediaDescriptionCompat.Builder()
                                .setMediaId("station_" + data.getId())
                                .setTitle(data.getId())
                                .setSubtitle(data.getId())
                                .setIconBitmap(bitmapLogo)
                                .setDescription(att.getStationDescription())
                                .setMediaUri(Uri.parse(att.getStream()))
                                .setExtras(extra)
                                .build();
                    } else if (data.getId().equals("KHKA Honolulu, HI")) {
                        bitmapLogo = BitmapFactory.decodeResource(getResources(), R.drawable.cbs_logo);
                        description = new MediaDescriptionCompat.Builder()
                                .setMediaId("station_" + data.getId())
                                .setTitle("CBS 1500")
                                .setSubtitle(data.getId())
                                .setIconBitmap(bitmapLogo)
                                .setDescription(att.getStationDescription())
                                .setMediaUri(Uri.parse(att.getStream()))
                                .setExtras(extra)
                                .build();
                    } else if (data.getId().equals("Hawaii’s News & Sports")) {
                        bitmapLogo = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("the_new", "drawable", getPackageName()));
                        description = new MediaDescriptionCompat.Builder()
                                .setMediaId("station_" + data.getId())
                                .setTitle("The New 1420")
                                .setSubtitle(data.getId())
                                .setIconBitmap(bitmapLogo)
                                .setDescription(att.getStationDescription())
                                .setMediaUri(Uri.parse(att.getStream()))
                                .setExtras(extra)
                                .build();
                    } else if (getPackageName().equals("com.pivotradio.mtttot")) {
                        bitmapLogo = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("small_logo", "drawable", getPackageName()));
                        description = new MediaDescriptionCompat.Builder()
                                .setMediaId("station_" + data.getId())
                                .setTitle(att.getStationSchool())
                                .setSubtitle(att.getStationName())
                                .setIconBitmap(bitmapLogo)
                                .setDescription(att.getStationDescription())
                                .setMediaUri(Uri.parse(att.getStream()))
                                .setExtras(extra)
                                .build();
                    } else {
                        description = new MediaDescriptionCompat.Builder()
                                .setMediaId("station_" + data.getId())
                                .setTitle(att.getStationSchool())
                                .setSubtitle(att.getStationName())
                                .setDescription(att.getStationDescription())
                                .setIconUri(Uri.parse(att.getStationLogo()))
                                .setMediaUri(Uri.parse(att.getStream()))
                                .setExtras(extra)
                                .build();
                    }
                    // Browsable flag: opening a station lists its live item and podcasts instead
                    // of playing at once.
                    items.add(new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
                }
            } else if (parentMediaId.startsWith("station_")) {
                // A missing station record gives an empty folder.
                String stationId = stationIdFromParent(parentMediaId, "station_");
                UsersMetadata data = realm.where(UsersMetadata.class).equalTo("id", stationId).findFirst();
                if (data == null || data.getAttributes() == null) {
                    return Collections.emptyList();
                }
                Attributes att = data.getAttributes();
                // Visiting a station starts a background feed fetch for single-feed podcast
                // stations so episodes are ready when Podcasts is opened.
                prefetchPodcastFeedIfNeeded(stationId, att);
                // One package shows no live item, and stations without a stream URL show none
                // either.
                if (!TextUtils.isEmpty(att.getStream()) && !isInflexionPointApp()) {
                    MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder()
                            .setMediaId("live_" + stationId)
                            .setTitle(att.getStationSchool())
                            .setSubtitle(att.getStationName())
                            .setMediaUri(Uri.parse(att.getStream()));
                    if (!TextUtils.isEmpty(att.getStationLogo())) {
                        if (getPackageName().equals("com.pivotradio.mtttot")) {
                            int logoResId = getResources().getIdentifier("small_logo", "drawable", getPackageName());
                            Bitmap icon = BitmapFactory.decodeResource(getResources(), logoResId);
                            builder.setIconBitmap(icon);
                        } else {
                            builder.setIconUri(Uri.parse(att.getStationLogo()));
                        }
                    }
                    items.add(new MediaBrowserCompat.MediaItem(builder.build(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
                }
                // The Podcasts folder id is podcasts_ plus the station id.
                if (att.isEnablePodcast()) {
                    MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder()
                            .setMediaId("podcasts_" + stationId)
                            .setTitle("Podcasts")
                            .setSubtitle(att.getStationName());
                    if (!TextUtils.isEmpty(att.getStationLogo())) {
                        Log.e("RadioService", "resolveEpisodeMediaItem: getStationLogo" + att.getStationLogo() );
                        if (getPackageName().equals("com.pivotradio.mtttot")) {
                            int logoResId = getResources().getIdentifier("small_logo", "drawable", getPackageName());
                            Bitmap icon = BitmapFactory.decodeResource(getResources(), logoResId);
                            builder.setIconBitmap(icon);
                        } else {
                            builder.setIconUri(Uri.parse(att.getStationLogo()));
                        }
                    }
                    items.add(new MediaBrowserCompat.MediaItem(builder.build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
                }
            } else if (parentMediaId.startsWith("podcasts_")) {
                // Stations without a podcast list give an empty folder.
                String stationId = stationIdFromParent(parentMediaId, "podcasts_");
                UsersMetadata data = realm.where(UsersMetadata.class).equalTo("id", stationId).findFirst();
                if (data == null || data.getAttributes() == null
                        || data.getAttributes().getPodcast() == null
                        || data.getAttributes().getPodcast().getList() == null
                        || data.getAttributes().getPodcast().getList().isEmpty()) {
                    return Collections.emptyList();
                }
                Attributes att = data.getAttributes();
                // The list size is capped by the declared total when that total is positive, e.g.
                // 3 feeds with total 2 show 2.
                int count = att.getPodcast().getList().size();
                if (att.getPodcast().getTotal() > 0) {
                    count = Math.min(count, att.getPodcast().getTotal());
                }
                // With one feed the feed level is skipped and its channels or episodes are listed
                // directly.
                if (count == 1) {
                    prefetchPodcastFeedIfNeeded(stationId, att);
                    return loadPodcastChannels(
                            stationId,
                            parentMediaId,
                            att.getPodcast().getList().get(0).getUrl()
                    );
                }
                // Feeds without a URL are skipped but i is kept, so podcast_item_ ids always equal
                // list positions.
                for (int i = 0; i < count; i++) {
                    String feedUrl = att.getPodcast().getList().get(i).getUrl();
                    String title = att.getPodcast().getList().get(i).getTitle();
                    if (TextUtils.isEmpty(feedUrl)) {
                        continue;
                    }
                    // The feed index goes before "|" and the station id after it, the form
                    // ensureAaMultiPodcastFeedReady and the podcast_item_ branch parse.
                    MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder()
                            .setMediaId("podcast_item_" + i + "|" + stationId);
                    if (TextUtils.isEmpty(title)) {
                        title = "Podcast " + (i + 1);
                    }
                    builder.setTitle(title)
                            .setSubtitle(att.getStationName());
                    if (!TextUtils.isEmpty(att.getStationLogo())) {
                        builder.setIconUri(Uri.parse(att.getStationLogo()));
                    }
                    items.add(new MediaBrowserCompat.MediaItem(builder.build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
                }
            } else if (parentMediaId.startsWith("podcast_item_")) {
                // Media id format: podcast_item_<index>|<stationId>
                String payload = parentMediaId.substring("podcast_item_".length());
                // No separator or an empty index part gives an empty folder.
                int sep = payload.indexOf('|');
                if (sep <= 0) {
                    return Collections.emptyList();
                }

                int podcastIndex;
                try {
                    podcastIndex = Integer.parseInt(payload.substring(0, sep));
                } catch (NumberFormatException ignored) {
                    return Collections.emptyList();
                }

                // An index outside the station's feed list gives an empty folder.
                String stationId = payload.substring(sep + 1);
                UsersMetadata data = realm.where(UsersMetadata.class).equalTo("id", stationId).findFirst();
                if (data == null || data.getAttributes() == null
                        || data.getAttributes().getPodcast() == null
                        || data.getAttributes().getPodcast().getList() == null
                        || podcastIndex < 0 || podcastIndex >= data.getAttributes().getPodcast().getList().size()) {
                    return Collections.emptyList();
                }

                // The four-argument overload selects this feed before listing.
                return loadPodcastChannels(
                        stationId,
                        parentMediaId,
                        data.getAttributes().getPodcast().getList().get(podcastIndex).getUrl(),
                        podcastIndex
                );
            } else if (parentMediaId.startsWith("channel_")) {
                // A channel_ id carries station id and channel position; malformed ids give an
                // empty station or -1 index and an empty list.
                return loadChannelEpisodeItems(
                        parentMediaId,
                        channelStationIdFromParent(parentMediaId),
                        channelIndexFromParent(parentMediaId)
                );
            } else {
                return Collections.emptyList();
            }
        }
        // Realm is closed by the try-with-resources before items are returned, which is why
        // station data is copied into bundles above.
        return items;
    }

    /**
     * Lists the channels of one feed: selects the feed, fetches it on the calling thread when no
     * cached channel has episodes, expands a single channel straight into episodes, and otherwise
     * returns channel folders.
     */
    private List<MediaBrowserCompat.MediaItem> loadPodcastChannels( String stationId, String parentId,
                                                                     String feedUrl, int podcastIdx) {
        // Set first so every later channel or episode lookup reads this feed's cache.
        aaSelectedPodcastIndex = podcastIdx;

        List<MediaBrowserCompat.MediaItem> items = new ArrayList<>();
        final String cacheKey = aaPodcastFeedKey(stationId, podcastIdx);

        String stationLogo = null;
        try (Realm realm = Realm.getDefaultInstance()) {
            UsersMetadata meta = realm.where(UsersMetadata.class)
                    .equalTo("id", stationId)
                    .findFirst();
            if (meta != null && meta.getAttributes() != null) {
                stationLogo = meta.getAttributes().getStationLogo();
            }
        }

        // The cached feed for this station and index, checked before any fetch.
        List<PodcastChannel> savedPodcastChannels = aaPodcastCacheByFeed.get(cacheKey);

        // A fetch runs only when a feed URL is known and no cached channel has episodes.
        if (!aaFeedHasPlayableContent(savedPodcastChannels) && !TextUtils.isEmpty(feedUrl)) {
            ensureAaPodcastFeedCached(stationId,podcastIdx);
            savedPodcastChannels = aaPodcastCacheByFeed.get(cacheKey);
        }
        // Nothing parsed clears the channel and episode selection and returns an empty folder.
        if (savedPodcastChannels == null || savedPodcastChannels.isEmpty()) {
            setAaCurrentPodcastSelection(stationId,podcastIdx, null);
            Log.e("RadioService", "loadPodcastChannels(multi): no channels for " + cacheKey + " url=" + feedUrl);
            return items;
        }
        setAaCurrentPodcastSelection( stationId,podcastIdx, savedPodcastChannels);
        // A single channel is expanded into its episodes under the same parent id.
        if (savedPodcastChannels.size() == 1) {
            return loadAaFeedChannelEpisodeItems( parentId,stationId, 0, podcastIdx);
        }
        for (int i = 0; i < savedPodcastChannels.size(); i++) {
            PodcastChannel feedChannel = savedPodcastChannels.get(i);
            if (feedChannel == null) {
                continue;
            }
            // Channel ids carry the position in the cached feed list; untitled channels become
            // "Channel N" counted from 1.
            MediaDescriptionCompat.Builder desc = new MediaDescriptionCompat.Builder()
                    .setMediaId("channel_" + stationId + "_" + i)
                    .setTitle(!TextUtils.isEmpty(feedChannel.getTitle()) ? feedChannel.getTitle() : "Channel " + (i + 1))
                    .setSubtitle(feedChannel.getSubtitle());
            if (!TextUtils.isEmpty(feedChannel.getImage())) {
                desc.setIconUri(Uri.parse(feedChannel.getImage()));
            }
            items.add(new MediaBrowserCompat.MediaItem(desc.build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
        }
        return items;
    }

    /**
     * Lists the station's stored podcast channels; a single channel is expanded straight into its episodes.
     */
    private List<MediaBrowserCompat.MediaItem> loadPodcastChannels(String stationId, String parentId, String feedUrl) {
        // Clears any per-feed selection so channel and episode lookups use Realm and the station
        // caches.
        aaSelectedPodcastIndex = -1;

        List<MediaBrowserCompat.MediaItem> items = new ArrayList<>();
        // Closed in the finally below on every return path.
        Realm realm = Realm.getDefaultInstance();
        try {
            String stationLogo = null;
            UsersMetadata meta = realm.where(UsersMetadata.class)
                    .equalTo("id", stationId)
                    .findFirst();
            if (meta != null && meta.getAttributes() != null) {
                stationLogo = meta.getAttributes().getStationLogo();
            }

            // Media ids below carry a position in this ascending-id order, so any lookup by that
            // index needs the same sort to land on the same channel.
            RealmResults<PodcastChannel> podcastChannels = realm.where(PodcastChannel.class)
                    .equalTo("stationId", stationId)
                    .sort("id", Sort.ASCENDING)
                    .findAll();

            // No stored channels schedules a feed fetch that notifies this parent when done, and
            // returns an empty folder until then.
            if (podcastChannels.isEmpty()) {
                if (!TextUtils.isEmpty(feedUrl)) {
                    schedulePodcastFeedRefresh(stationId, feedUrl, parentId);
                }
                return items;
            }
            // A single channel is shown as its episodes directly, using channel index 0.
            if (podcastChannels.size() == 1) {
                return loadChannelEpisodeItems( parentId,stationId, 0);
            }

            for (int i = 0; i < podcastChannels.size(); i++) {
                PodcastChannel feedChannel = podcastChannels.get(i);
                if (feedChannel == null) {
                    continue;
                }
                // Channel icons prefer the channel image and fall back to the station logo.
                MediaDescriptionCompat.Builder desc = new MediaDescriptionCompat.Builder()
                        .setMediaId("channel_" + stationId + "_" + i)
                        .setTitle(feedChannel.getTitle())
                        .setSubtitle(feedChannel.getSubtitle());
                if (!TextUtils.isEmpty(feedChannel.getImage())) {
                    desc.setIconUri(Uri.parse(feedChannel.getImage()));
                } else if (!TextUtils.isEmpty(stationLogo)) {
                    desc.setIconUri(Uri.parse(stationLogo));
                }
                items.add(new MediaBrowserCompat.MediaItem(desc.build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
            }
            return items;
        } finally {
            realm.close();
        }
    }



    /**
     * Builds extras holding the station id and a browsable content-style hint with value 1.
     */
    private static Bundle getBundle(UsersMetadata item) {
        Bundle result = new Bundle();
        result.putString(STATION_ID, item.getId());
        result.putInt("android.media.browse.CONTENT_STYLE_BROWSABLE_HINT", 1);
        return result;
    }

    /**
     * Downloads and parses a feed into channels; a non-2xx status or any exception returns what
     * was parsed so far, usually an empty list, and never throws.
     */
    private List<PodcastChannel> parseFeed(String url) {
        List<PodcastChannel> channels = new ArrayList<>();
        InputStream stream = null;
        HttpURLConnection connection = null;

        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(10_000);
            connection.setReadTimeout(15_000);
            // gzip is requested, and the stream is unwrapped below only when the response says it
            // is gzip.
            connection.setRequestProperty("Accept-Encoding", "gzip");
            connection.setRequestProperty("User-Agent", "RadioFx/Android (PodcastClient)");

            // Status codes outside 200–299 give an empty list without reading the body.
            int responseCode = connection.getResponseCode();
            if (responseCode < 200 || responseCode >= 300) {
                Log.w("TAG", "parseFeed: HTTP " + responseCode + " for " + url);
                return channels;
            }

            stream = connection.getInputStream();
            String contentEncoding = connection.getContentEncoding();
            if ("gzip".equalsIgnoreCase(contentEncoding)) {
                stream = new GZIPInputStream(stream);
            }
            // A 16 KiB buffer reduces small reads while the pull parser walks the stream.
            stream = new BufferedInputStream(stream, 16 * 1024);

            XmlPullParser parser = Xml.newPullParser();
            // With namespaces on, getPrefix reports "itunes" for itunes-prefixed tags, which the
            // fill helpers check.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(stream, null);
            parseXml(parser, channels);
        } catch (Exception e) {
            // Channels that were already closed before a failure stay in the returned list.
            Log.e("TAG", "parseFeed failed", e);
        } finally {
            if (stream != null) {
                try { stream.close(); } catch (Exception ignored) { }
            }
            if (connection != null) {
                try { connection.disconnect(); } catch (Exception ignored) { }
            }
        }
        return channels;
    }

    /**
     * Walks the pull events: a channel tag starts a channel, an item tag starts an episode, tags
     * inside an item fill the episode and other tags inside a channel fill the channel; episodes
     * are added when their item closes and channels when they close.
     */
    private static void parseXml(XmlPullParser parser, List<PodcastChannel> channels) throws Exception {
        PodcastChannel channel = null;
        PodcastEpisode episode = null;
        // insideChannel is true between an item's start and end tags.
        boolean insideChannel = false;

        int eventType = parser.getEventType();
        while(eventType != XmlPullParser.END_DOCUMENT){
            // getName and getPrefix are read for every event; for text events they are null and
            // the event is skipped.
            String tagName = parser.getName();
            String namespace = parser.getPrefix();
            if (eventType == XmlPullParser.START_TAG && tagName != null) {
                if (tagName.equalsIgnoreCase("channel")) {
                    channel = new PodcastChannel();
                } else if (tagName.equalsIgnoreCase("item")) {
                    // Items outside any channel are parsed but dropped at their end tag because
                    // channel is null.
                    insideChannel = true;
                    episode = new PodcastEpisode();
                } else if (insideChannel){
                    // Child tags of an item fill the episode, whichever namespace they use.
                    fillEpisodeFromStart(parser, tagName, namespace, episode);
                } else if (channel != null){
                    fillChannelFromStart(parser, tagName, namespace, channel);
                }
            }else if (eventType == XmlPullParser.END_TAG && tagName != null){
                // nextText inside the fill helpers consumes up to each element's end tag, so only
                // item and channel end tags reach this check.
                if (insideChannel && tagName.equalsIgnoreCase("item")){
                    if (channel != null) {
                        channel.getEpisodes().add(episode);
                    }
                    episode = null;
                    insideChannel = false;
                } else if (!insideChannel && tagName.equalsIgnoreCase("channel")){
                    // A channel closing while an item is still open is not recorded, since
                    // insideChannel is true then.
                    if (channel != null) {
                        channels.add(channel);
                    }
                    channel = null;
                }
            }
            // Advances to the next event; parser errors propagate to parseFeed's catch.
            eventType = parser.next();
        }
    }

    /**
     * Copies one child tag into the episode: enclosure url and length attributes, itunes image
     * href, duration from an attribute or text, and title, description, pubDate and subtitle text
     * in any namespace.
     */
    private static void fillEpisodeFromStart(XmlPullParser parser, String tagName, String namespace, PodcastEpisode episode) throws Exception {
        boolean isItunes = "itunes".equalsIgnoreCase(namespace);
        // The enclosure's url attribute becomes the audio URL played later.
        if (tagName.equalsIgnoreCase("enclosure")) {
            episode.realmSet$audioUrl(parser.getAttributeValue(null, "url"));
            episode.realmSet$length(parser.getAttributeValue(null, "length"));
        } else if (tagName.equalsIgnoreCase("image") && isItunes) {
            // Only the itunes image tag is read; a plain image element is ignored.
            episode.realmSet$image(parser.getAttributeValue(null, "href"));
        } else if (tagName.equalsIgnoreCase("duration")) {
            // An itunes duration prefers a duration attribute and falls back to the element text.
            if (isItunes) {
                String duration = parser.getAttributeValue(null, "duration");
                if (!TextUtils.isEmpty(duration)) {
                    episode.realmSet$duration(duration);
                } else {
                    episode.realmSet$duration(safeNextText(parser));
                }
            } else {
                episode.realmSet$duration(safeNextText(parser));
            }
        } else if (tagName.equalsIgnoreCase("title")) {
            episode.realmSet$title(safeNextText(parser));
        } else if (tagName.equalsIgnoreCase("description")) {
            episode.realmSet$description(safeNextText(parser));
        } else if (tagName.equalsIgnoreCase("pubDate")) {
            episode.realmSet$pubDate(safeNextText(parser));
        } else if (tagName.equalsIgnoreCase("subtitle")) {
            episode.realmSet$subtitle(safeNextText(parser));
        }
    }

    /**
     * Copies one channel-level tag into the channel: itunes image href, itunes duration, and
     * title, description, subtitle and pubDate text; any tag inside the channel but outside items
     * may overwrite these.
     */
    private static void fillChannelFromStart(XmlPullParser parser, String tagName, String namespace, PodcastChannel channel) throws Exception {
        boolean isItunes = "itunes".equalsIgnoreCase(namespace);
        if (tagName.equalsIgnoreCase("image") && isItunes) {
            channel.realmSet$image(parser.getAttributeValue(null, "href"));
        } else if (tagName.equalsIgnoreCase("duration") && isItunes) {
            // Non-itunes duration tags are ignored at channel level.
            String duration = parser.getAttributeValue(null, "duration");
            if (!TextUtils.isEmpty(duration)) {
                channel.realmSet$duration(duration);
            } else {
                channel.realmSet$duration(safeNextText(parser));
            }
        } else if (tagName.equalsIgnoreCase("title")) {
            channel.realmSet$title(safeNextText(parser));
        } else if (tagName.equalsIgnoreCase("description")) {
            channel.realmSet$description(safeNextText(parser));
        } else if (tagName.equalsIgnoreCase("subtitle")) {
            channel.realmSet$subtitle(safeNextText(parser));
        } else if (tagName.equalsIgnoreCase("pubDate")) {
            channel.realmSet$pubDate(safeNextText(parser));
        }
    }

    /**
     * Returns the element's text, or "" when nextText fails, e.g. when the element holds child
     * elements.
     */
    private static String safeNextText(XmlPullParser parser) {
        try {
            return parser.nextText();
        } catch (Exception e) {
            return "";
        }
    }

     /**
      * Handles Messenger commands whose what is a RadioCommands ordinal; any unrecognised value
      * pauses with MAIN_PAUSE_BUTTON.
      */
     class RadioCommandHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // UPDATE_STATE hands control to the manager's own state change.
            if (msg.what == RadioCommands.UPDATE_STATE.ordinal()) {
                mRadioManager.changeState();
            } else if (msg.what == RadioCommands.PLAY.ordinal()) {
                // PLAY may carry a map of station fields; without one the current fields are
                // played again.
                if (msg.obj != null) {
                    Map<String, String> stationData = ((Map<String, String>) msg.obj);
                    mCurrentStationUrl = stationData.get(STATION_URL);
                    mStationAdsUrl = stationData.get(STATION_AD_URL);
                    Log.e("updateMediaSessionMetadata", "onBindViews: RadioCommands.PLAY" + mCurrentStationUrl);

                    mCurrentStationName = stationData.get(STATION_NAME);
                    mCurrentStationSchool = stationData.get(STATION_SCHOOL);
                    mStationLogoUrl = stationData.get(STATION_LOGO);
                    mStationId = stationData.get(STATION_ID);
                    mStationGroup = stationData.get(STATION_GROUP);

                }
                Log.e("TAG", "onBindViews: Play1");

                // Without an ad id the ad URL plays when present, else the station URL; with an ad
                // id the station URL gets the lsid parameter from withAdTrackingId.
                if (LoadingActivity.getAdId.isEmpty()) {
                    if (mStationAdsUrl != null) {
                        play(mStationAdsUrl, true);
                    } else {
                        Log.e("TAG", "onBindViews: Play");
                        play(mCurrentStationUrl, false);
                    }
                } else if (mStationAdsUrl != null) {
                    play(mStationAdsUrl, true);
                } else {
                    // A null station URL is passed as null, which makes play() return after
                    // analytics without starting audio.
                    play(mCurrentStationUrl == null ? null : withAdTrackingId(mCurrentStationUrl), false);
                }
            } else if (msg.what == RadioCommands.GO_LIVE.ordinal()) {
                goToLive();
            } else if (msg.what == RadioCommands.FORWARD.ordinal()) {
                // FORWARD_TIME is read as an int and passed to the manager through seekForward.
                int numberToForward = msg.getData().getInt("FORWARD_TIME");
                seekForward(numberToForward);
            }else if (msg.what == RadioCommands.NEXT.ordinal()){
                // Unless updateTime is true, the old URL's position is saved before podcast_url is
                // replaced.
                if (!msg.getData().getBoolean("updateTime")) {
                    PodcastProgressStore.saveMillis(getApplicationContext(), podcast_url, getPodcastTime());
                }
                // The new URL is stored untrimmed here.
                podcast_url = msg.getData().getString("PODCAST_URL");
                // PODCAST_TIME goes straight to seekToPodcastTime's milliSeconds parameter; 0 or
                // less plays from the start.
                long seconds = msg.getData().getLong("PODCAST_TIME");
                if (seconds <= 0) {
                    play(podcast_url, false);
                } else {
                    seekToPodcastTime(podcast_url,seconds);
                }

            } else if (msg.what == RadioCommands.REVERSE.ordinal()) {
                seekReverse();
            } else if (msg.what == RadioCommands.PLAY_PODCAST.ordinal()) {
                // Delegates to playPodcastFromIntent, so a PODCAST_TIME of -1 also saves the
                // current episode's position first.
                playPodcastFromIntent(msg.getData().getString("PODCAST_URL"),msg.getData().getLong("PODCAST_TIME"));
            } else if (msg.what == RadioCommands.RESUME.ordinal()) {
                resume(false);
            }else {
                // Any other command, including an explicit pause, ends here.
                pause(EventReason.MAIN_PAUSE_BUTTON);
            }

        }
    }

    /**
     * One package hides live items in station folders, leaving only podcasts.
     */
    private boolean isInflexionPointApp() {
        return "com.radiofx.inflexionpoint".equals(getPackageName());
    }

    // Fixed action masks: pause is offered while playing (state 3), play otherwise.
    private long buildLivePlaybackActions(int playbackState) {
        if (playbackState == 3) {
            return 69123L;
        }
        return 69125L;
    }

    /**
     * Same state rule as the live masks, with separate fixed values for podcast playback.
     */
    private long buildPodcastPlaybackActions(int playbackState) {
        if (playbackState == 3) {
            return 69451L;
        }
        return 69453L;
    }

    /**
     * Speed 1 while playing and 0 otherwise, so clients stop moving the position while paused.
     */
    private float getPlaybackSpeed(int playbackState) {
        return (playbackState == 3) ? 1f : 0f;
    }
}

package com.calteto.radiofx_kernel.radio_service;

import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Messenger;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import androidx.media.MediaBrowserServiceCompat;
import com.calteto.radiofx_kernel.DaggerCore;
import com.calteto.radiofx_kernel.managers.AnalyticsManager;
import com.calteto.radiofx_kernel.managers.PodcastProgressStore;
import com.calteto.radiofx_kernel.managers.PreferencesManager;
import com.calteto.radiofx_kernel.managers.RealmManager;
import com.calteto.radiofx_kernel.model.apipodcast.PodcastChannel;
import com.calteto.radiofx_kernel.model.apipodcast.PodcastEpisode;
import com.calteto.radiofx_kernel.model.apipodcast.TempDataHolder;
import com.calteto.radiofx_kernel.toggles.GlobalAppToggle;
import com.calteto.radiofx_kernel.utils.Utils;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;

public class RadioService extends MediaBrowserServiceCompat implements RadioPlaybackManager.RadioPlayerCallback, AudioManager.OnAudioFocusChangeListener {

    public static String STATION_URL = "station_url";
    public static String STATION_AD_URL = "station_ad_url";
    public static String STATION_NAME = "station_name";
    public static String STATION_SCHOOL = "station_school";
    public static String STATION_LOGO = "station_logo";
    public static String STATION_ID = "station_id";
    public static String STATION_GROUP = "station_group";

    String podcast_url, episodeTitle, episodeSubtitle;

    private RadioPlaybackManager mRadioManager;
    private RadioNotificationManager mRadioNotificationManager;
    private String mCurrentStationUrl, mStationAdsUrl, mStationId, mStationGroup;
    private String mCurrentStationName;
    private String mCurrentStationSchool;
    private String mStationLogoUrl;
    private AudioManager mAudioManager;

    private AudioAttributes playbackAttributes;
    private MediaSessionCompat mediaSession;
    private List<MediaBrowserCompat.MediaItem> mediaItems;
    private List<MediaBrowserCompat.MediaItem> voiceSearchStations;
    private MediaControllerCompat.TransportControls transportControls;
    private AudioFocusRequest audioFocusRequest;
    private final Map<String, List<PodcastChannel>> podcastCacheByStation = new ConcurrentHashMap<>();
    /** Loaded feed podcast list; target of AA series index. */
    private final Map<String, List<PodcastChannel>> aaPodcastCacheByFeed = new ConcurrentHashMap<>();
    /** Podcast index last selected from AA; -1 if none. */
    private int aaSelectedPodcastIndex = -1;
    private static final int MAX_AA_DESCRIPTION_LENGTH = 80;
    final Messenger mMessenger = new Messenger(new RadioCommandHandler());
    private int audioFocusResult = AudioManager.AUDIOFOCUS_REQUEST_FAILED;
    private AudioFocusRequest mFocusRequest;
    private boolean playing = true;
    private String currentPodcastArtUrl;
    private String currentPodcastMediaId;
    private String songTitle;
    private AnalyticsManager mAnalyticsManager;
    @Inject
    GlobalAppToggle mGlobalAppToggle;

    /** Station, channel and episode indexes encoded in an episode media id. */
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

    @Override
    public void onCreate() {
        super.onCreate();

        mediaSession = new MediaSessionCompat(this, "MY_MEDIA_SESSION");
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_STOP | PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID | PlaybackStateCompat.ACTION_PREPARE_FROM_SEARCH);
        mediaSession.setPlaybackState(stateBuilder.build());
        DaggerCore.getComponent().inject(this);

        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onPlay() {
                super.onPlay();
                if (mCurrentStationUrl == null && TextUtils.isEmpty(podcast_url)) {
                    playDefaultStation(null);
                    return;
                }
                requestAudioFocus();

                mRadioManager.resume();
                mediaSession.setActive(true);
                setMediaPlaybackState(PlaybackStateCompat.STATE_PLAYING);
                playing = true;
            }

            @Override
            public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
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

            @Override
            public void onFastForward() {
                seekPodcastForward();
            }

            @Override
            public void onRewind() {
                seekPodcastBackward();
            }

            @Override
            public void onSeekTo(long pos) {
                if (isPodcastPlaybackActive() && !TextUtils.isEmpty(podcast_url)) {
                    seekToPodcastTime(podcast_url, pos, false);
                    setMediaPlaybackState(PlaybackStateCompat.STATE_PLAYING);
                }
            }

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

            @Override
            public void onPrepareFromSearch(String query, Bundle extras) {
                super.onPrepareFromSearch(query, extras);
                ensureStationsLoaded();
                MediaBrowserCompat.MediaItem match = findStationMatch(query, extras);
                if (match == null && voiceSearchStations != null && !voiceSearchStations.isEmpty()) {
                    match = voiceSearchStations.get(0);
                }
                if (match != null) {
                    prepareStationFromMediaItem(match);
                }
            }

            @Override
            public void onPlayFromMediaId(String mediaId, Bundle extras) {
                super.onPlayFromMediaId(mediaId, extras);
                playFromMediaId(mediaId);
            }

            /*
             * The system calls this method when the user wishes to stop playback
             */
            @Override
            public void onStop() {
                super.onStop();
                Log.e("TAG,","onDestroy:sss onTaskRemoved20");
                savePodcastProgressIfNeeded();
                mRadioManager.stop();
                setMediaPlaybackState(PlaybackStateCompat.STATE_STOPPED);
                playing = false;
            }
        });

        setSessionToken(mediaSession.getSessionToken());
        mediaSession.setActive(true);
        transportControls = new MediaControllerCompat(this, mediaSession).getTransportControls();
        mAudioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

        playbackAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();
        requestAudioFocus();

        mRadioManager = new RadioPlaybackManager(getApplicationContext());
        mRadioManager.setRadioPlayerCallback(this);

        mRadioNotificationManager = new RadioNotificationManager(this, mGlobalAppToggle.isSingleStation());
        mAnalyticsManager = new AnalyticsManager(this);
    }

    private void playFromMediaId(String mediaId) {
        Log.e("RadioService","playPodcastEpisodeFromAuto: "+mediaId);
        MediaBrowserCompat.MediaItem item = resolveMediaItem(mediaId);
        if (item == null) {
            Log.e("RadioService","playPodcastEpisodeFromAuto: media item null");
            return;
        }
        MediaDescriptionCompat description = item.getDescription();
        Bundle extras = description.getExtras();

        if (mediaId.startsWith("episode_")) {
            CharSequence title = description.getTitle();
            CharSequence subtitle = description.getSubtitle();
            Uri descriptionIconUri = description.getIconUri();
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

        if (extras != null) {
            applyStationExtras(extras);
        }
        String radioUrl = description.getMediaUri() != null
                ? description.getMediaUri().toString()
                : mCurrentStationUrl;

        if (TextUtils.isEmpty(radioUrl)) {
            return;
        }

        requestAudioFocus();
        mediaSession.setActive(true);
        endPodcastPlayback();
        mRadioManager.play(
                radioUrl,
                mStationAdsUrl != null,
                mStationId,
                mGlobalAppToggle.ismIsAlbumArtToggle()
        );
        setMediaSessionMetadata(item, false);
        setMediaPlaybackState(PlaybackStateCompat.STATE_PLAYING);
        playing = true;
        if (!TextUtils.isEmpty(mStationId)) {
            Intent stationChange = new Intent("station_change_action");
            stationChange.putExtra("updated_station_id", mStationId);
            sendBroadcast(stationChange);
        }
    }
    public void skipToPreviousPodcast() {
        if (!PreferencesManager.isPodcastPlayPause(this)) {
            return;
        }
        skipPodcastByDelta(1);
    }
    private void abandonAudioFocus() {
        if (mAudioManager == null) {
            return;
        }
        if (mFocusRequest != null) {
            mAudioManager.abandonAudioFocusRequest(mFocusRequest);
            mFocusRequest = null;
        }
        audioFocusResult = AudioManager.AUDIOFOCUS_REQUEST_FAILED;
    }
    public void skipToNextPodcast() {
        if (!PreferencesManager.isPodcastPlayPause(RadioService.this)) return;
        skipPodcastByDelta(-1);
    }
    private void skipPodcastByDelta(int delta) {
        ensurePodcastEpisodeListForSkip();
        TempDataHolder holder = TempDataHolder.getInstance();
        List<PodcastEpisode> currentEpisodeList = holder.getCurrentEpisodeList();
        int index = holder.getSelectedEpisodeIndex();
        if (currentEpisodeList == null || currentEpisodeList.isEmpty() || index < 0) {
            Log.e("RadioService", "skipPodcastByDelta: episode list still empty after sync");
            return;
        }
        int targetIndex = index + delta;
        if (targetIndex >= 0 && targetIndex < currentEpisodeList.size()) {
            PodcastEpisode episode = currentEpisodeList.get(targetIndex);
            String audioUrl = resolveEpisodeAudioUrl(episode);
            if (TextUtils.isEmpty(audioUrl)) {
                return;
            }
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
            Utils.songInfo = title + " : " + subtitle;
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
    private void ensurePodcastEpisodeListForSkip() {
        TempDataHolder holder = TempDataHolder.getInstance();
        List<PodcastEpisode> episodes = holder.getCurrentEpisodeList();
        if (episodes != null && !episodes.isEmpty() && holder.getSelectedEpisodeIndex() >= 0) {
            return;
        }
        if (!TextUtils.isEmpty(currentPodcastMediaId)) {
            syncPodcastSelectionFromMediaId(currentPodcastMediaId);
            episodes = holder.getCurrentEpisodeList();
            if (episodes != null && !episodes.isEmpty()) {
                return;
            }
        }
        EpisodeCoordinates coordinates = resolveCurrentEpisodeCoordinates();
        if (coordinates != null) {
            syncPodcastSelectionFromMediaId(buildEpisodeMediaId(
                    coordinates.stationId,
                    coordinates.channelIndex,
                    coordinates.episodeIndex
            ));
        }
    }
    private void syncPodcastSelectionFromMediaId(String mediaId) {
        EpisodeCoordinates coords = parseEpisodeMediaId(mediaId);
        if (coords == null) {
            return;
        }
        TempDataHolder holder = TempDataHolder.getInstance();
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
        return channels;
    }
    private static String aaPodcastFeedKey(String stationId, int podcastIndex) {
        return stationId + "|" + podcastIndex;
    }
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
    private boolean hasAudioFocusForPlayback() {
        return audioFocusResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
                || audioFocusResult == AudioManager.AUDIOFOCUS_REQUEST_DELAYED;
    }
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
}

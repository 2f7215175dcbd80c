package com.calteto.radiofx_kernel.radio_service;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media.MediaBrowserServiceCompat;
import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.managers.PreferencesManager;
import com.calteto.radiofx_kernel.model.PodcastItem;
import com.calteto.radiofx_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.radiofx_kernel.model.apipodcast.PodcastChannel;
import com.calteto.radiofx_kernel.model.apipodcast.PodcastEpisode;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;
import io.realm.Sort;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RadioService extends MediaBrowserServiceCompat implements
        RadioPlaybackManager.RadioPlayerCallback,
        AudioManager.OnAudioFocusChangeListener {
    private String currentPodcastMediaId;
    public int drawableLogo;
    String episodeSubtitle;
    String episodeTitle;
    private RadioNotificationManager mRadioNotificationManager;
    String podcast_url;
    RadioStatus status;
    private List<MediaBrowserCompat.MediaItem> voiceSearchStations;
    private boolean playing = true;
    private MediaSessionCompat mediaSession;
    private RadioPlaybackManager mRadioManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String mediaBrowserClientPackage;
    private final Map<String, List<PodcastChannel>> aaPodcastCacheByFeed = new ConcurrentHashMap<>();
    private int aaSelectedPodcastIndex = -1;
    /**
     * A null or empty list counts as not cached, so the caller goes on to fetch the feed.
     */
    private static boolean aaFeedHasPlayableContent(List<PodcastChannel> channels) {
        if (channels == null || channels.isEmpty()) return false;
        for (PodcastChannel channel : channels) {
            if (channel != null && channel.getEpisodes() != null && !channel.getEpisodes().isEmpty()) return true;
        }
        // Reached only with a non-empty list.
        return !channels.isEmpty();
    }

    private boolean isPodcastPlaybackActive() {
        // Podcast mode is defined solely by a non-empty podcast_url; everything else is treated as
        // live radio.
        return !TextUtils.isEmpty(podcast_url);
    }

    private void seekPodcastForward() {
        if (isPodcastPlaybackActive() && mRadioManager != null) {
            mRadioManager.forward(15);
            refreshPodcastPlaybackState();
        }
    }

    private void seekPodcastBackward() {
        if (isPodcastPlaybackActive() && mRadioManager != null) {
            mRadioManager.reverse();
            refreshPodcastPlaybackState();
        }
    }

    private void refreshPodcastPlaybackState() {
        // Reports paused if either the status says PAUSED or the playing flag is false.
        int state = status == RadioStatus.PAUSED || !playing
                ? PlaybackStateCompat.STATE_PAUSED
                : PlaybackStateCompat.STATE_PLAYING;
        setMediaPlaybackState(state);
    }

    private void playEpisodeAt(EpisodeCoordinates c) {
        String mediaId = buildEpisodeMediaId(c.stationId, c.channelIndex, c.episodeIndex);
        MediaBrowserCompat.MediaItem item = resolveEpisodeMediaItem(mediaId);
        // An episode id that no longer resolves makes this a silent no-op.
        if (item == null) return;

        MediaDescriptionCompat description = item.getDescription();
        Bundle extras = description.getExtras();
        // The PODCAST_URL extra takes priority; the media URI is only the fallback.
        String url = extras != null ? extras.getString("PODCAST_URL") : null;
        if (TextUtils.isEmpty(url) && description.getMediaUri() != null) {
            url = description.getMediaUri().toString();
        }
        if (TextUtils.isEmpty(url)) return;
        // Station extras are applied before playback starts.
        if (extras != null) applyStationExtras(extras);
        playPodcastEpisodeFromAuto(url.trim(), mediaId, item);
    }

    private EpisodeCoordinates resolveCurrentEpisodeCoordinates() {
        // A stored media id is preferred; otherwise the URL is matched against every stored
        // episode, which costs a Realm scan.
        if (!TextUtils.isEmpty(currentPodcastMediaId)) {
            return parseEpisodeMediaId(currentPodcastMediaId);
        }
        if (TextUtils.isEmpty(podcast_url)) return null;
        String mediaId = findEpisodeMediaIdForUrl(podcast_url.trim());
        return parseEpisodeMediaId(mediaId);
    }

    private String findEpisodeMediaIdForUrl(String url) {
        if (TextUtils.isEmpty(url)) return null;
        final String trim = url.trim();
        try (Realm realm = Realm.getDefaultInstance()) {
            RealmResults<PodcastChannel> channels;
            // With no current station, channels of all stations are searched.
            if (!TextUtils.isEmpty(mStationId)) {
                channels = realm.where(PodcastChannel.class)
                        .equalTo("stationId", mStationId)
                        .sort("id", Sort.ASCENDING)
                        .findAll();
            } else {
                channels = realm.where(PodcastChannel.class).sort("id", Sort.ASCENDING).findAll();
            }
            // ci and ei are positions in the id-ascending channel list and in that channel's
            // episode list. They must follow the same ordering as getEpisodeCount for the ids to
            // resolve to the same episode.
            for (int ci = 0; ci < channels.size(); ci++) {
                PodcastChannel channel = channels.get(ci);
                if (channel == null || channel.getEpisodes() == null) continue;
                RealmList<PodcastEpisode> episodes = channel.getEpisodes();
                for (int ei = 0; ei < episodes.size(); ei++) {
                    String eUrl = resolveEpisodeAudioUrl(episodes.get(ei));
                    // Both sides are trimmed before comparing, and the first match wins.
                    if (TextUtils.equals(trim, eUrl != null ? eUrl.trim() : null)) {
                        return buildEpisodeMediaId(channel.getStationId(), ci, ei);
                    }
                }
            }
        }
        return null;
    }

    /**
     * The format is episode_<stationId>_<channelIndex>_<episodeIndex>, and parseEpisodeMediaId
     * reverses it.
     */
    private String buildEpisodeMediaId(String stationId, int channelIndex, int episodeIndex) {
        return "episode_" + stationId + "_" + channelIndex + "_" + episodeIndex;
    }

    private int getEpisodeCount(EpisodeCoordinates c) {
        try (Realm realm = Realm.getDefaultInstance()) {
            RealmResults<PodcastChannel> channels = realm.where(PodcastChannel.class)
                    .equalTo("stationId", c.stationId)
                    .sort("id", Sort.ASCENDING)
                    .findAll();
            // An out-of-range channel index yields 0, which leaves the queue empty.
            if (c.channelIndex < 0 || c.channelIndex >= channels.size()) return 0;
            PodcastChannel channel = channels.get(c.channelIndex);
            RealmList<PodcastEpisode> episodes = channel != null ? channel.getEpisodes() : null;
            return episodes != null ? episodes.size() : 0;
        }
    }

    private List<MediaSessionCompat.QueueItem> buildEpisodeQueue(EpisodeCoordinates c) {
        List<MediaSessionCompat.QueueItem> queue = new ArrayList<>();
        int count = getEpisodeCount(c);
        for (int i = 0; i < count; i++) {
            String childId = buildEpisodeMediaId(c.stationId, c.channelIndex, i);
            MediaBrowserCompat.MediaItem item = resolveEpisodeMediaItem(childId);
            if (item != null) {
                // The queue item id is the episode index, the same value passed to
                // setActiveQueueItemId. Episodes that fail to resolve are skipped, so list
                // position and id can differ.
                queue.add(new MediaSessionCompat.QueueItem(item.getDescription(), i));
            }
        }
        return queue;
    }

    /**
     * Parsing works from the right, so station ids may contain underscores. For example,
     * "episode_abc_def_2_7" gives station "abc_def", channel 2, episode 7. A missing separator, an
     * empty station, or a non-numeric index returns null.
     */
    private EpisodeCoordinates parseEpisodeMediaId(String mediaId) {
        if (TextUtils.isEmpty(mediaId) || !mediaId.startsWith("episode_")) return null;
        String payload = mediaId.substring("episode_".length());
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
     * Controllers send these action strings back when the user taps the buttons. They are added
     * only in podcast mode.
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
    private PlaybackStateCompat.Builder createPlaybackStateBuilder(int state, long position) {
        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();
        if (isPodcastPlaybackActive()) {
            stateBuilder.setActions(buildPodcastPlaybackActions(state));
            addPodcastCustomActions(stateBuilder);
        } else {
            stateBuilder.setActions(buildLivePlaybackActions(state));
        }
        // The buffered position is raised to the total duration when that is larger, and is never
        // below the playback position.
        long bufferedPosition = position;
        if (isPodcastPlaybackActive() && mRadioManager != null) {
            long total = mRadioManager.getPodcastTotalDuration();
            if (total > bufferedPosition) bufferedPosition = total;
        }
        stateBuilder.setBufferedPosition(bufferedPosition);
        if (isPodcastPlaybackActive()) {
            EpisodeCoordinates current = resolveCurrentEpisodeCoordinates();
            if (current != null) stateBuilder.setActiveQueueItemId(current.episodeIndex);
        }
        stateBuilder.setState(state, position, getPlaybackSpeed(state));
        return stateBuilder;
    }

    private long getPodcastPlaybackPosition() {
        if (!isPodcastPlaybackActive()) return PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN;
        long currentPosition = getPodcastTime();
        // Negative positions are clamped to 0.
        return Math.max(currentPosition, 0L);
    }

    private void updatePodcastPlaybackPosition(long position) {
        // Here the state follows status only; the playing flag is not consulted.
        int state = status == RadioStatus.PAUSED
                ? PlaybackStateCompat.STATE_PAUSED
                : PlaybackStateCompat.STATE_PLAYING;
        mediaSession.setPlaybackState(createPlaybackStateBuilder(state, position).build());
    }

    /**
     * An empty or unparsable value yields 0 rather than throwing.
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

    private void setMediaPlaybackState(int state) {
        // This can be called before the session exists, in which case nothing is published.
        if (mediaSession == null) return;
        long position = isPodcastPlaybackActive()
                ? getPodcastPlaybackPosition()
                : PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN;
        mediaSession.setPlaybackState(createPlaybackStateBuilder(state, position).build());
        if (status != null && mRadioNotificationManager != null) {
            // The preference decides whether the notification shows the episode or the station
            // text.
            if (PreferencesManager.isPodcastPlayPause(this)) {
                updateNotification(status, episodeTitle, episodeSubtitle, null, drawableLogo);
            } else {
                updateNotification(status, mCurrentStationName, mCurrentStationSchool, null, drawableLogo);
            }
        }
    }
    private String mStationId;
    private List<MediaBrowserCompat.MediaItem> mediaItems;
    private String mCurrentStationName;
    private String mCurrentStationSchool;
    /**
     * The parameters shadow the fields of the same name. The field index is updated only on a
     * cache hit or after a successful parse, so a failed fetch leaves the previous selection in
     * place.
     */
    private void ensureAaPodcastFeedCached(String mStationId, int aaSelectedPodcastIndex) {
        final String feedKey = aaPodcastFeedKey(mStationId, aaSelectedPodcastIndex);
        if (aaFeedHasPlayableContent(aaPodcastCacheByFeed.get(feedKey))) {
            this.aaSelectedPodcastIndex = aaSelectedPodcastIndex;
            return;
        }
        String podcastUrl = null;
        // The Realm instance is closed before parseFeed runs, so it is not held during the network
        // fetch.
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
                // The index is bounds-checked against the station's podcast list above.
                podcastUrl = ((PodcastItem) usersMetadata.getAttributes().getPodcast().getList().get(aaSelectedPodcastIndex)).getUrl();
            }
        }

        if (TextUtils.isEmpty(podcastUrl)) {
            Log.e("RadioService", "ensureAaPodcastFeedCached: no URL for " + mStationId + " index " + aaSelectedPodcastIndex);
            return;
        }
        Log.d("RadioService", "ensureAaPodcastFeedCached: fetching index=" + aaSelectedPodcastIndex + " url=" + podcastUrl);
        List<PodcastChannel> parsed = parseFeed(podcastUrl.trim());
        if (parsed.isEmpty()) {
            Log.e("RadioService", "ensureAaPodcastFeedCached: empty parse for " + podcastUrl);
            return;
        }
        // Only non-empty parse results are cached, so a failed or empty fetch is retried on the
        // next browse.
        aaPodcastCacheByFeed.put(feedKey, parsed);
        this.aaSelectedPodcastIndex = aaSelectedPodcastIndex;
        setAaCurrentPodcastSelection(mStationId, aaSelectedPodcastIndex, parsed);
    }

    private void ensureAaMultiPodcastFeedReady(String parentMediaId) {
        // The caller guarantees the "podcast_item_" prefix. The format is
        // podcast_item_<index>|<stationId>; for example, "podcast_item_2|abc" gives index 2 and
        // station "abc". A missing or leading '|' or a non-numeric index does nothing.
        String payload = parentMediaId.substring("podcast_item_".length());
        int split = payload.indexOf('|');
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

    private void ensureAaMultiPodcastFeedReadyForChannel(String parentMediaId, int mAaSelectedPodcastIndex) {
        String stationId = channelStationIdFromParent(parentMediaId);
        if (!TextUtils.isEmpty(stationId) && mAaSelectedPodcastIndex >= 0) {
            ensureAaPodcastFeedCached(stationId, mAaSelectedPodcastIndex);
        }
    }

    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        Log.d("AA_TEST", "Client Package = " + clientPackageName);
        mediaBrowserClientPackage = clientPackageName;

        // Every client gets the same root, and rootHints are ignored.
        return new BrowserRoot("my_media_root_id", null);
    }

    private boolean isAndroidAutoClient() {
        if (TextUtils.isEmpty(mediaBrowserClientPackage)) return false;
        // Matches the exact package name or any package name containing "gearhead".
        return "com.google.android.projection.gearhead".equals(mediaBrowserClientPackage)
                || mediaBrowserClientPackage.contains("gearhead");
    }

    @Override
    public void onLoadChildren(@NonNull String parentMediaId,
                               @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        // The result is sent later from a posted task, and the library requires detach() before
        // this method returns.
        result.detach();
        boolean parentIsAaPodcast = parentMediaId.startsWith("podcast_item_");
        // Channel parents take the feed path only once a podcast index has been selected.
        boolean parentIsAaChannel = parentMediaId.startsWith("channel_")
                && aaSelectedPodcastIndex >= 0;
        if (parentIsAaPodcast || parentIsAaChannel) {
            // Feed parsing may hit the network, so it runs off the main thread
            FEED_EXECUTOR.execute(() -> {
                try {
                    if (parentIsAaPodcast) {
                        ensureAaMultiPodcastFeedReady(parentMediaId);
                    } else {
                        ensureAaMultiPodcastFeedReadyForChannel(parentMediaId, aaSelectedPodcastIndex);
                    }
                } catch (Exception e) {
                    // A failed feed fetch is logged, and children are still built from whatever is
                    // already stored.
                    Log.e("RadioService", "AA podcast feed ensure failed for " + parentMediaId, e);
                }
                List<MediaBrowserCompat.MediaItem> children;
                try {
                    children = loadChildrenForParent(parentMediaId);
                } catch (Exception e) {
                    Log.e("RadioService", "onLoadChildren failed for " + parentMediaId, e);
                    children = Collections.emptyList();
                }
                final List<MediaBrowserCompat.MediaItem> loaded = children;
                // The result is delivered and mediaItems is written on the main thread, the same
                // thread as the other branch.
                mainHandler.post(() -> {
                    mediaItems = loaded;
                    result.sendResult(loaded);
                });
            });
            return;
        }

        // Other parents also load via post, so the result is always sent after this method
        // returns.
        mainHandler.post(() -> {
            List<MediaBrowserCompat.MediaItem> children;
            try {
                children = loadChildrenForParent(parentMediaId);
            } catch (Exception e) {
                Log.e("RadioService", "onLoadChildren failed for " + parentMediaId, e);
                children = Collections.emptyList();
            }
            mediaItems = children;

            if ("stations".equals(parentMediaId)) {
                // Only the "stations" listing refreshes the voice-search list.
                voiceSearchStations = children;
            }

            result.sendResult(children);
        });
    }

    /**
     * An immutable (station, channel position, episode position) triple parsed from or built into
     * an episode media id.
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
}

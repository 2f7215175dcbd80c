package com.calteto.radiofx_kernel.radio_service;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.text.TextUtils;
import android.util.Log;
import androidx.media.MediaBrowserServiceCompat;
import com.calteto.radiofx_kernel.model.Attributes;
import com.calteto.radiofx_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.radiofx_kernel.model.apipodcast.PodcastChannel;
import com.calteto.radiofx_kernel.model.apipodcast.PodcastEpisode;
import com.calteto.radiofx_kernel.model.apipodcast.TempDataHolder;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;
import io.realm.Sort;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RadioService extends MediaBrowserServiceCompat implements
        RadioPlaybackManager.RadioPlayerCallback, AudioManager.OnAudioFocusChangeListener {

    public static String STATION_LOGO = "station_logo";
    public static String STATION_ID = "station_id";

    /**
     * Channel lists cached per station id, checked after Realm and before TempDataHolder when no
     * podcast feed is selected.
     */
    private final Map<String, List<PodcastChannel>> podcastCacheByStation = new ConcurrentHashMap<>();
    /** Podcast channels cached per podcast feed; keys start with {@code stationId|}. */
    private final Map<String, List<PodcastChannel>> aaPodcastCacheByFeed = new ConcurrentHashMap<>();
    /**
     * -1 means no feed is selected; any value of 0 or more sends episode browsing and lookup to
     * aaPodcastCacheByFeed under that feed index.
     */
    private int aaSelectedPodcastIndex = -1;

    /**
     * Turns an episode media id back into a playable item. The channel and episode indices must
     * point at the same positions that buildEpisodeMediaItems counted when it built the id.
     * Returns null when the id does not parse, the episode is not found, or it has no audio URL.
     */
    private MediaBrowserCompat.MediaItem resolveEpisodeMediaItem(String mediaId) {
        EpisodeCoordinates ep = parseEpisodeMediaId(mediaId);
        if (ep == null) {
            return null;
        }
        String stationId = ep.stationId;
        // The original id is kept so the playable item matches the browsed item.
        String episodeMediaId = mediaId;
        int channelIndex = ep.channelIndex;
        int episodeIndex = ep.episodeIndex;

        PodcastEpisode episode = null;
        Bundle stationExtras = new Bundle();

        // Lookup order is the selected feed's cache, then any cached feed of this station, then
        // Realm.
        List<PodcastChannel> aaSelectedChannels = (aaSelectedPodcastIndex >= 0)
                ? aaPodcastCacheByFeed.get(aaPodcastFeedKey(stationId, aaSelectedPodcastIndex))
                : null;
        if (aaSelectedChannels == null || aaSelectedChannels.isEmpty()) {
            aaSelectedChannels = findAaFeedChannelsForStation(stationId);
        }
        if (aaSelectedChannels != null && channelIndex >= 0 && channelIndex < aaSelectedChannels.size()) {
            PodcastChannel ch = aaSelectedChannels.get(channelIndex);
            if (ch != null && ch.getEpisodes() != null && episodeIndex >= 0 && episodeIndex < ch.getEpisodes().size()) {
                episode = ch.getEpisodes().get(episodeIndex);
            }
        }

        // Realm is also opened when the episode came from a cache, because station extras such as
        // the logo only come from here.
        try (Realm realm = Realm.getDefaultInstance()) {
            UsersMetadata station = realm.where(UsersMetadata.class)
                    .equalTo("id", stationId)
                    .findFirst();
            if (station != null && station.getAttributes() != null) {
                stationExtras = buildStationExtrasFromManaged(station);
            }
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
            // A Realm failure does not discard an episode already found in a cache; extras then
            // stay empty and no logo fallback applies.
            Log.e("RadioService", "resolveEpisodeMediaItem failed for " + episodeMediaId, e);
        }

        if (episode == null) {
            return null;
        }

        String mediaUrl = resolveEpisodeAudioUrl(episode);
        resolveEpisodeAudioTitle(episode);
        String subtitle = resolveEpisodeAudioSubTitle(episode);
        if (TextUtils.isEmpty(mediaUrl)) {
            return null;
        }
        // Trimmed only after the empty check, so a URL that is only whitespace still gets through
        // as an empty URI.
        mediaUrl = mediaUrl.trim();

        stationExtras.putString("PODCAST_URL", mediaUrl);
        // The plain "Episode" fallback differs from the numbered "Episode N" shown in browse
        // lists.
        String finalTitle = TextUtils.isEmpty(episode.getTitle())
                ? "Episode"
                : truncateAaText(episode.getTitle(), 80);
        String finalSubtitle = TextUtils.isEmpty(episode.getSubtitle())
                ? subtitle
                : episode.getSubtitle();
        if (!TextUtils.isEmpty(finalSubtitle)) {
            finalSubtitle = truncateAaText(finalSubtitle, 80);
        } else {
            // Empty subtitles become null, so neither the description nor the extras get a
            // subtitle.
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
        if (!TextUtils.isEmpty(episode.getImage())) {
            db.setIconUri(Uri.parse(episode.getImage().trim()));
        } else if (!TextUtils.isEmpty(stationExtras.getString(STATION_LOGO))) {
            db.setIconUri(Uri.parse(stationExtras.getString(STATION_LOGO)));
        }
        return new MediaBrowserCompat.MediaItem(db.build(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE);
    }

    /**
     * Rebuilds an item with browse-specific text and icon. The extras are copied into a new
     * Bundle, so the source item's extras are not changed. The result is always FLAG_PLAYABLE,
     * whatever flags the input had.
     */
    private MediaBrowserCompat.MediaItem withBrowseDisplay(MediaBrowserCompat.MediaItem item,
                                                              CharSequence displayTitle,
                                                              CharSequence displaySubtitle,
                                                              Uri browseIconUri) {
        MediaDescriptionCompat raw = item.getDescription();
        Bundle extras = raw.getExtras() != null
                ? new Bundle(raw.getExtras())
                : new Bundle();
        // A null argument keeps the item's own text; a missing title falls back to "Episode".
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
        // An explicit browse icon overrides the item's own icon.
        if (browseIconUri != null) {
            builder.setIconUri(browseIconUri);
        } else if (raw.getIconUri() != null) {
            builder.setIconUri(raw.getIconUri());
        }
        return new MediaBrowserCompat.MediaItem(builder.build(),
                MediaBrowserCompat.MediaItem.FLAG_PLAYABLE);
    }

    /**
     * Returns the first non-empty channel list from any feed of this station. ConcurrentHashMap
     * has no iteration order, so when a station has several cached feeds, which one is returned is
     * not fixed.
     */
    private List<PodcastChannel> findAaFeedChannelsForStation(String stationId) {
        if (TextUtils.isEmpty(stationId) || aaPodcastCacheByFeed.isEmpty()) {
            return null;
        }
        // The "|" delimiter stops station "1" from matching keys of station "12".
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

    private String parseEpisodeStationId(String mediaId) {
        EpisodeCoordinates ep = parseEpisodeMediaId(mediaId);
        return ep != null ? ep.stationId : null;
    }

    /**
     * Does nothing for an empty id or an unknown station; Realm errors are only logged.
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
     * Returns null when the station, its attributes or its stream URL is missing, or on any error.
     * The logo icon is set only when a logo URL exists.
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

            MediaDescriptionCompat.Builder b = new MediaDescriptionCompat.Builder()
                    .setMediaId(stationMediaId)
                    .setTitle(attr.getStationSchool())
                    .setSubtitle(attr.getStationName())
                    .setMediaUri(Uri.parse(url))
                    .setExtras(buildStationExtrasFromManaged(station));

            if (!TextUtils.isEmpty(attr.getStationLogo())) {
                // For this one package a bundled "small_logo" drawable is used as the icon bitmap
                // instead of the station's logo URL.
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
     * Looks in Realm first, then podcastCacheByStation, then TempDataHolder. When nothing is found
     * it schedules a feed refresh and returns an empty list for now.
     */
    private List<MediaBrowserCompat.MediaItem> loadChannelEpisodeItems(String parentMediaId, String stationId, int channelIndex) {
        // Once a feed is selected, episodes come only from that feed's cache.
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
                if (station.getAttributes().getPodcast() != null) {
                    feedProxyUrl = station.getAttributes().getPodcast()
                            .getList().get(0).getUrl();
                }
            }
            RealmResults<PodcastChannel> channels = realm.where(PodcastChannel.class)
                    .equalTo("stationId", stationId)
                    .sort("id", Sort.ASCENDING)
                    .findAll();
            if (channelIndex >= 0 && channelIndex < channels.size()) {
                PodcastChannel row = channels.get(channelIndex);
                RealmList<PodcastEpisode> episodes = row.getEpisodes();
                if (episodes != null && !episodes.isEmpty()) {
                    // The items are built inside the try block because Realm-managed episodes are
                    // only readable while this Realm instance is open.
                    return buildEpisodeMediaItems(episodes, stationId, channelIndex, stationExtras, parentMediaId);
                }
            }
        } catch (Exception e) {
            Log.e("RadioService", "loadChannelEpisodeItems realm failed for " + parentMediaId, e);
        }
        // Fall back to the in-memory caches when Realm has no episodes for this channel
        List<PodcastChannel> channels = podcastCacheByStation.get(stationId);
        // TempDataHolder is consulted only when the station has no cache entry at all; an empty
        // cached list does not fall through.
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
        // A refresh is requested only when every source came up empty.
        if (!TextUtils.isEmpty(feedProxyUrl)) {
            schedulePodcastFeedRefresh(stationId, feedProxyUrl, parentMediaId);
        }
        return out;
    }

    /**
     * Realm supplies only station extras and the feed URL at feedIndex. Episodes come only from
     * the feed cache; on a cache miss a refresh is scheduled and an empty list is returned.
     */
    private List<MediaBrowserCompat.MediaItem> loadAaFeedChannelEpisodeItems(String parentMediaId, String stationId,
                                                                              int channelIndex, int feedIndex) {
        List<MediaBrowserCompat.MediaItem> out = new ArrayList<>();
        Bundle stationExtras = new Bundle();
        String feedProxyUrl = null;
        try (Realm realm = Realm.getDefaultInstance()) {
            UsersMetadata station = realm.where(UsersMetadata.class)
                    .equalTo("id", stationId)
                    .findFirst();
            if (station != null && station.getAttributes() != null) {
                stationExtras = buildStationExtrasFromManaged(station);
                // Guards against a missing list or a feed index past its end, which would
                // otherwise throw inside the Realm block.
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
        List<PodcastChannel> channels = aaPodcastCacheByFeed.get(aaPodcastFeedKey(stationId, feedIndex));
        if (channels != null && channelIndex >= 0 && channelIndex < channels.size()) {
            PodcastChannel ch = channels.get(channelIndex);
            if (ch != null && ch.getEpisodes() != null && !ch.getEpisodes().isEmpty()) {
                // Records this feed as the current selection so later lookups of episode ids
                // resolve against these channels.
                setAaCurrentPodcastSelection(stationId, feedIndex, channels);
                TempDataHolder holder = TempDataHolder.getInstance();
                // Sets the channel only when none is chosen yet, so an earlier choice is kept.
                if (holder.getSelectedChannelIndex() < 0) {
                    holder.setSelectedChannelIndex(channelIndex);
                }
                return buildEpisodeMediaItems(ch.getEpisodes(), stationId, channelIndex, stationExtras, parentMediaId);
            }
        }
        if (!TextUtils.isEmpty(feedProxyUrl)) {
            scheduleAaPodcastFeedRefresh(stationId, feedProxyUrl, parentMediaId, feedIndex);
        }
        return out;
    }

    /**
     * Builds up to 40 playable episode items with ids of the form
     * "episode_<stationId>_<channelIndex>_<i>".
     */
    private List<MediaBrowserCompat.MediaItem> buildEpisodeMediaItems(Iterable<PodcastEpisode> episodes,
                                                                      String stationId, int channelIndex,
                                                                      Bundle stationExtras, String mediaId) {
        List<MediaBrowserCompat.MediaItem> items = new ArrayList<>();
        // i counts every entry, including skipped ones, so it always equals the episode's position
        // in the source list. For example, with a null first entry, the second episode gets index
        // 1 and the title "Episode 2".
        int i = 0;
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
                MediaDescriptionCompat.Builder episodeBuilder = new MediaDescriptionCompat.Builder()
                        .setMediaId("episode_" + stationId + "_" + channelIndex + "_" + i);
                if (!TextUtils.isEmpty(episode.getImage())) {
                    episodeBuilder.setIconUri(Uri.parse(episode.getImage().trim()));
                } else if (!TextUtils.isEmpty(stationLogo)) {
                    episodeBuilder.setIconUri(Uri.parse(stationLogo.trim()));
                }
                String displayTitle;
                if (TextUtils.isEmpty(episode.getTitle())) {
                    displayTitle = "Episode " + (i + 1);
                } else {
                    displayTitle = truncateAaText(episode.getTitle(), 80);
                }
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
                Bundle episodeExtras = new Bundle();
                episodeExtras.putString(STATION_ID, stationId);
                episodeExtras.putString("EXTRA_PODCAST_TITLE", displayTitle);
                if (!TextUtils.isEmpty(displaySubtitle)) {
                    episodeExtras.putString("EXTRA_PODCAST_SUB_TITLE", displaySubtitle);
                }
                episodeBuilder.setExtras(episodeExtras);
                items.add(new MediaBrowserCompat.MediaItem(episodeBuilder.build(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
                // The limit is checked after adding, so exactly 40 items are returned and later
                // episodes are dropped.
                if (items.size() >= 40) {
                    Log.w("RadioService", "buildEpisodeMediaItems: AA cap 40 episodes for " + mediaId);
                    break;
                }
            } catch (Exception ex) {
                // A failing episode is skipped, but execution falls through to i++ so later
                // indices stay aligned.
                Log.w("RadioService", "Skipping episode " + i + " for " + mediaId, ex);
            }
            i++;
        }
        return items;
    }

    /**
     * Parsed parts of an episode media id: the station, a channel position in the station's
     * channel list, and an episode position in that channel.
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

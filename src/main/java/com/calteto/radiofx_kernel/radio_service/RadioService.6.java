package com.calteto.radiofx_kernel.radio_service;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;
import android.util.Log;
import androidx.media.MediaBrowserServiceCompat;

import com.google.gson.Gson;
import com.calteto.radiofx_kernel.LibCore;
import com.calteto.radiofx_kernel.managers.RealmManager;
import com.calteto.radiofx_kernel.model.Attributes;
import com.calteto.radiofx_kernel.model.AudioAd;
import com.calteto.radiofx_kernel.model.PodcastItem;
import com.calteto.radiofx_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.radiofx_kernel.model.apipodcast.PodcastChannel;
import com.calteto.radiofx_kernel.model.apipodcast.PodcastEpisode;
import com.calteto.radiofx_kernel.toggles.GlobalAppToggle;
import java.util.List;
import java.util.Map;
import java.util.Objects;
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
    private String albumArt = null;
    Bitmap bitmapLogo;
    private String currentPodcastArtUrl;
    String episodeTitle, episodeSubtitle;
    private String mStationAdsUrl;
    private String mCurrentStationUrl;
    private String mCurrentStationName;
    private String mCurrentStationSchool;
    private String mStationLogoUrl;
    private String mStationId;
    private String mStationGroup;
    private String songTitle;

    @Inject
    GlobalAppToggle mGlobalAppToggle;

    private RadioPlaybackManager mRadioManager;
    private MediaSessionCompat mediaSession;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Both caches are written from feed-executor threads and read from the main thread, hence the
     * concurrent maps.
     */
    private final Map<String, List<PodcastChannel>> podcastCacheByStation = new ConcurrentHashMap<>();
    /**
     * Keyed by aaPodcastFeedKey(stationId, selectId), so each station and podcast index pair has
     * its own entry.
     */
    private final Map<String, List<PodcastChannel>> aaPodcastCacheByFeed = new ConcurrentHashMap<>();
    /**
     * -1 means no podcast is selected; it is compared on the main thread when a feed parse
     * finishes.
     */
    private int aaSelectedPodcastIndex = -1;
    /**
     * This builder is reused across calls, so any key not written in a call keeps its value from
     * the previous item until overwritten.
     */
    MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();
    private boolean nameUpdated = false;

    /**
     * Keep only the station fields Android Auto reads, so the extras stay small.
     */
    private static Bundle buildLeanStationExtrasForAa(Bundle full) {
        // Never returns null; a null input gives an empty bundle.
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
     * Null or empty values are left out, so readers of the lean bundle get null rather than "".
     */
    private static void copyAaExtra(Bundle dst, Bundle src, String key) {
        String v = src.getString(key);
        if (!TextUtils.isEmpty(v)) {
            dst.putString(key, v);
        }
    }

    /**
     * Null passes through. "Morning Show" with maxLen 7 gives "Morning". maxLen must not be
     * negative, or substring throws.
     */
    private static String truncateAaText(String text, int maxLen) {
        if (text == null) {
            return null;
        }
        return text.length() <= maxLen ? text : text.substring(0, maxLen);
    }

    /**
     * podcastEpisode must not be null.
     */
    private String resolveEpisodeAudioUrl(PodcastEpisode podcastEpisode) {
        return !TextUtils.isEmpty(podcastEpisode.getAudioUrl())
                ? podcastEpisode.getAudioUrl()
                : podcastEpisode.realmGet$audioUrl();
    }

    /**
     * The source is chosen by whether getAudioUrl is set, so title and URL come from the same
     * accessor family.
     */
    private String resolveEpisodeAudioTitle(PodcastEpisode podcastEpisode) {
        return !TextUtils.isEmpty(podcastEpisode.getAudioUrl())
                ? podcastEpisode.getTitle()
                : podcastEpisode.realmGet$title();
    }

    private String resolveEpisodeAudioSubTitle(PodcastEpisode podcastEpisode) {
        return !TextUtils.isEmpty(podcastEpisode.getAudioUrl())
                ? podcastEpisode.getSubtitle()
                : podcastEpisode.realmGet$title();
    }

    /** True if Realm has no channels or every channel has no parsed episodes yet. */
    private boolean stationNeedsPodcastFetch(String stationId) {
        List<PodcastChannel> cached = RealmManager.realmManager().getPodcastChannels(stationId);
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

    private void schedulePodcastFeedRefresh(String stationId, String feedUrl, String podcastsParentId) {
        FEED_EXECUTOR.execute(() -> {
            List<PodcastChannel> parsed = parseFeed(feedUrl);
            // An empty parse returns without touching either cache or Realm, so a failed fetch
            // keeps stored channels.
            if (parsed.isEmpty()) {
                return;
            }
            // Memory cache and Realm are filled before the browse nodes are told to reload, so a
            // reload sees the new data.
            podcastCacheByStation.put(stationId, parsed);
            RealmManager.realmManager().savePodcastChannels(stationId, parsed);
            mainHandler.post(() -> {
                // When called from prefetch, the parent id equals "podcasts_" + stationId, so that
                // node is notified twice.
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
        String cacheKey = aaPodcastFeedKey(stationId, podcastSelectId);
        List<PodcastChannel> localCached = aaPodcastCacheByFeed.get(cacheKey);
        // A cached feed only counts as a hit if at least one channel has episodes; otherwise it is
        // parsed again.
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
                // A cache hit still goes through the main thread so selection and notification
                // happen there, as on the network path; it applies the selection without the index
                // check.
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
        FEED_EXECUTOR.execute(() -> {
            List<PodcastChannel> parsed = parseFeed(finalFeedUrl);
            if (parsed.isEmpty()) {
                return;
            }
            aaPodcastCacheByFeed.put(cacheKey, parsed);
            mainHandler.post(() -> {
                // A parse can finish after the user picked another podcast; the selection is only
                // replaced if the same index is still selected, but the cache entry and
                // notifications still go out.
                if (aaSelectedPodcastIndex == finalSelectId) {
                    setAaCurrentPodcastSelection(finalStationId, finalSelectId, parsed);
                }
                if (!TextUtils.isEmpty(finalPodcastsParentId)) {
                    notifyChildrenChanged(finalPodcastsParentId);
                }
                // Only the network path notifies the item node, e.g. "podcast_item_2|abc" for
                // index 2 of station abc.
                notifyChildrenChanged("podcast_item_" + finalSelectId + "|" + finalStationId);
            });
        });
    }

    /**
     * A null attributes object yields an empty bundle. The id comes from the user, the group from
     * LibCore, and only the first audio ad is used.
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
            bundle.putString(STATION_GROUP, LibCore.getCore().getStationGroup());
            if (attr.getAudioAds() != null
                    && attr.getAudioAds().getAudios() != null
                    && !attr.getAudioAds().getAudios().isEmpty()) {
                bundle.putString(STATION_AD_URL, ((AudioAd) attr.getAudioAds().getAudios().get(0)).getAudio());
            }
        }
        return bundle;
    }

    private void applyStationExtras(Bundle extras) {
        // A null bundle leaves all current station fields unchanged.
        if (extras == null) {
            return;
        }
        Log.e("updateMediaSessionMetadata", "RadioCommandsss.PLAY" + mCurrentStationUrl);
        // Every field is overwritten, with null when a key is absent, so a lean bundle without an
        // ad URL clears mStationAdsUrl. The log above prints the URL from before this assignment.
        this.mCurrentStationUrl = extras.getString(STATION_URL);
        this.mStationAdsUrl = extras.getString(STATION_AD_URL);
        this.mCurrentStationName = extras.getString(STATION_NAME);
        this.mCurrentStationSchool = extras.getString(STATION_SCHOOL);
        this.mStationLogoUrl = extras.getString(STATION_LOGO);
        this.mStationId = extras.getString(STATION_ID);
        this.mStationGroup = extras.getString(STATION_GROUP);
    }

    private void prefetchPodcastFeedIfNeeded(String stationId, Attributes attr) {
        if (attr == null
                || !attr.isEnablePodcast()
                || attr.getPodcast() == null
                || attr.getPodcast().getList().isEmpty()) {
            return;
        }
        // Only single-feed stations are prefetched here; stations with several feeds are skipped.
        // getList() must not be null.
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
     * parent must start with prefix; it is not checked. ("podcasts_42", "podcasts_") gives "42".
     */
    private String stationIdFromParent(String parent, String prefix) {
        return parent.substring(prefix.length());
    }

    /**
     * Splits at the last underscore so station ids may contain underscores: "channel_ab_cd_3"
     * gives "ab_cd". No underscore, or an empty station part as in "channel__3", gives "".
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
     * "channel_ab_cd_3" gives 3; no underscore or a non-numeric suffix gives -1. Unlike the
     * station helper, "channel__3" still gives 3.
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

    private void setMediaSessionMetadata(MediaBrowserCompat.MediaItem mediaItem, boolean podcast) {
        long podcastDurationMs = -1L;

        // Only these four art keys are reset per call; the display icon URI and art URI keys are
        // not, and can carry over from an earlier item.
        metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, null);
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, null);
        metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, null);
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, null);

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

            // Empty strings, not null, so later isEmpty checks cover both cases.
            episodeTitle = episodeTitleCs != null ? episodeTitleCs.toString() : "";
            episodeSubtitle = episodeSubtitleCs != null ? episodeSubtitleCs.toString() : "";
            if (mediaItem.getDescription().getIconUri() != null) {
                String artStr = mediaItem.getDescription().getIconUri().toString();
                // Only a valid, trimmed URL is remembered, but the raw string is still put into
                // the metadata either way.
                currentPodcastArtUrl = isValidPodcastArtUrl(artStr) ? artStr.trim() : null;
                metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, artStr);
                metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, artStr);
                metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ART_URI, artStr);
            } else {
                // With no icon URI, a feed-level art URL is tried before the bundled small_logo
                // drawable.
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
            Log.e("RadioService", "setMediaSessionMetadata: checl" + new Gson().toJson(mediaItem));

            // Subtitle source order: episode subtitle, then episode title, then the station
            // subtitle.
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

            if (mRadioManager != null) {
                podcastDurationMs = mRadioManager.getPodcastTotalDuration();
                // A non-positive duration from the player is stored as -1 so controllers show no
                // progress bar; it also stays -1 when there is no player.
                if (podcastDurationMs <= 0) {
                    podcastDurationMs = -1L;
                }
            }

        } else {
            // Title and subtitle are dereferenced with no null check, so every non-podcast item
            // must carry both or this throws.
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
                    // Only reached when the item has no icon bitmap; one station gets its own
                    // drawable, the rest get small_logo.
                    int idLocal = mediaItem.getDescription().getSubtitle().equals("WMWV FM")
                            ? getResources().getIdentifier("wmwv_logo", "drawable", getPackageName())
                            : getResources().getIdentifier("small_logo", "drawable", getPackageName());
                    bitmapLogo = BitmapFactory.decodeResource(getResources(), idLocal);
                    metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, bitmapLogo);
                }
            } else if (Objects.equals(mediaItem.getDescription().getMediaId(), "Opry 100 Radio")) {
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
                metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, albumArt);
            } else {
                Log.e("updateMediaSessionMetadata", "ssRadioCommandsss.PLAY" + mStationLogoUrl);
                // Requires a non-null icon URI. It also replaces mStationLogoUrl, which the log
                // above prints before the change.
                this.mStationLogoUrl = mediaItem.getDescription().getIconUri().toString();
                metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, mediaItem.getDescription().getIconUri().toString());
            }

            mCurrentStationName = mediaItem.getDescription().getTitle().toString();
            if (mediaItem.getDescription().getSubtitle() != null) {
                mCurrentStationSchool = mediaItem.getDescription().getSubtitle().toString();
            }
            // Song title wins over the station subtitle; if both are null the artist and subtitle
            // keys keep whatever the previous call set.
            if (songTitle != null) {
                metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, songTitle);
                metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, songTitle);
            } else if (mCurrentStationSchool != null) {
                metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, mCurrentStationSchool);
                metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, mCurrentStationSchool);
            }

        }

        // A null media id is stored as the string "null", not as a missing key.
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, String.valueOf(mediaItem.getDescription().getMediaId()));
        CharSequence titleCs = mediaItem.getDescription().getTitle();
        String titleStr = titleCs != null ? titleCs.toString() : "";
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, titleStr);
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, titleStr);

        // Live streams always report -1, meaning unknown duration.
        metadataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, podcast ? podcastDurationMs : -1L);
        mediaSession.setMetadata(metadataBuilder.build());
        // Set only after the metadata has been published.
        nameUpdated = true;

    }

}

package com.calteto.radiofx_kernel.radio_service;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import androidx.media.MediaBrowserServiceCompat;
import com.calteto.radiofx_kernel.managers.PodcastProgressStore;
import com.calteto.radiofx_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.radiofx_kernel.model.apipodcast.PodcastChannel;
import com.calteto.radiofx_kernel.model.apipodcast.PodcastEpisode;
import com.calteto.radiofx_kernel.ui.activities.LoadingActivity;
import com.calteto.radiofx_kernel.utils.EventReason;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;

import org.xmlpull.v1.XmlPullParser;

public class RadioService extends MediaBrowserServiceCompat implements
        RadioPlaybackManager.RadioPlayerCallback,
         AudioManager.OnAudioFocusChangeListener {

    public static String STATION_URL = "station_url";
     public static String STATION_AD_URL = "station_ad_url";
     public static String STATION_NAME = "station_name";
     public static String STATION_SCHOOL = "station_school";
     public static String STATION_LOGO = "station_logo";
    public static String STATION_ID = "station_id";
    public static String STATION_GROUP = "station_group";

    private RadioPlaybackManager mRadioManager;

     private String mCurrentStationUrl, mCurrentStationName, mCurrentStationSchool,
            mStationLogoUrl,mStationAdsUrl,mStationId,mStationGroup;

    String podcast_url;
    /**
     * Keyed by aaPodcastFeedKey(stationId, index). As a ConcurrentHashMap it rejects null keys and
     * null values.
     */
    private final Map<String, List<PodcastChannel>> aaPodcastCacheByFeed = new ConcurrentHashMap<>();
    private int aaSelectedPodcastIndex = -1;



    private List<MediaBrowserCompat.MediaItem> loadPodcastChannels( String stationId, String parentId,
                                                                     String feedUrl, int podcastIdx) {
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

        List<PodcastChannel> savedPodcastChannels = aaPodcastCacheByFeed.get(cacheKey);

        // The feed is fetched only when the cached list has nothing playable and a URL exists. The
        // cache is read again afterwards, because the call above fills it under the same key.
        if (!aaFeedHasPlayableContent(savedPodcastChannels) && !TextUtils.isEmpty(feedUrl)) {
            ensureAaPodcastFeedCached(stationId,podcastIdx);
            savedPodcastChannels = aaPodcastCacheByFeed.get(cacheKey);
        }
        if (savedPodcastChannels == null || savedPodcastChannels.isEmpty()) {
            // Clears the current selection so that an empty feed leaves no stale channels
            // selected.
            setAaCurrentPodcastSelection(stationId,podcastIdx, null);
            Log.e("RadioService", "loadPodcastChannels(multi): no channels for " + cacheKey + " url=" + feedUrl);
            return items;
        }
        setAaCurrentPodcastSelection( stationId,podcastIdx, savedPodcastChannels);
        // A single channel is expanded straight into its episodes instead of showing a one-entry
        // folder.
        if (savedPodcastChannels.size() == 1) {
            return loadAaFeedChannelEpisodeItems( parentId,stationId, 0, podcastIdx);
        }
        for (int i = 0; i < savedPodcastChannels.size(); i++) {
            PodcastChannel feedChannel = savedPodcastChannels.get(i);
            // Null entries are skipped, but i still advances, so the index in each media id stays
            // equal to the channel's position in the cached list.
            if (feedChannel == null) {
                continue;
            }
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
        // -1 marks that no multi-feed podcast index is selected on this path.
        aaSelectedPodcastIndex = -1;

        List<MediaBrowserCompat.MediaItem> items = new ArrayList<>();
        Realm realm = Realm.getDefaultInstance();
        try {
            String stationLogo = null;
            UsersMetadata meta = realm.where(UsersMetadata.class)
                    .equalTo("id", stationId)
                    .findFirst();
            if (meta != null && meta.getAttributes() != null) {
                stationLogo = meta.getAttributes().getStationLogo();
            }

            // Media ids below carry a position in this descending-id order, so any lookup by that
            // index needs the same sort to land on the same channel.
            RealmResults<PodcastChannel> podcastChannels = realm.where(PodcastChannel.class)
                    .equalTo("stationId", stationId)
                    .sort("id", Sort.DESCENDING)
                    .findAll();

            // An empty store only schedules a refresh; this call still returns an empty list, and
            // the entries appear only on a later load.
            if (podcastChannels.isEmpty()) {
                if (!TextUtils.isEmpty(feedUrl)) {
                    schedulePodcastFeedRefresh(stationId, feedUrl, parentId);
                }
                return items;
            }
            if (podcastChannels.size() == 1) {
                return loadChannelEpisodeItems( parentId,stationId, 0);
            }

            for (int i = 0; i < podcastChannels.size(); i++) {
                PodcastChannel feedChannel = podcastChannels.get(i);
                if (feedChannel == null) {
                    continue;
                }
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
            // Every value is read from the managed results before this point, because Realm
            // objects cannot be accessed once their instance is closed.
            realm.close();
        }
    }



    private static Bundle getBundle(UsersMetadata item) {
        Bundle result = new Bundle();
        result.putString(STATION_ID, item.getId());
        result.putInt("android.media.browse.CONTENT_STYLE_BROWSABLE_HINT", 1);
        return result;
    }

    /**
     * Returns an empty list on a non-2xx status or on any failure, so callers cannot tell an error
     * from an empty feed. Waits are bounded at 10 s to connect and 15 s per read.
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
            connection.setRequestProperty("Accept-Encoding", "gzip");
            connection.setRequestProperty("User-Agent", "RadioFx/Android (PodcastClient)");

            int responseCode = connection.getResponseCode();
            if (responseCode < 200 || responseCode >= 300) {
                Log.w("TAG", "parseFeed: HTTP " + responseCode + " for " + url);
                return channels;
            }

            stream = connection.getInputStream();
            String contentEncoding = connection.getContentEncoding();
            // The stream is unwrapped only when the server declares gzip; asking for gzip does not
            // guarantee it.
            if ("gzip".equalsIgnoreCase(contentEncoding)) {
                stream = new GZIPInputStream(stream);
            }
            stream = new BufferedInputStream(stream, 16 * 1024);

            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            // A null encoding lets the parser detect the charset from the document itself.
            parser.setInput(stream, null);
            // If parsing throws partway, the channels already closed stay in the list, so a
            // truncated feed returns a partial result rather than an empty one.
            parseXml(parser, channels);
        } catch (Exception e) {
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

    private static void parseXml(XmlPullParser parser, List<PodcastChannel> channels) throws Exception {
        PodcastChannel channel = null;
        PodcastEpisode episode = null;
        boolean insideChannel = false;

        int eventType = parser.getEventType();
        while(eventType != XmlPullParser.END_DOCUMENT){
            // With namespace processing on, this is the local name, so itunes:title and title both
            // match "title". Whichever comes later in the item wins.
            String tagName = parser.getName();
            String namespace = parser.getPrefix();
            if (eventType == XmlPullParser.START_TAG && tagName != null) {
                if (tagName.equalsIgnoreCase("channel")) {
                    channel = new PodcastChannel();
                } else if (tagName.equalsIgnoreCase("item")) {
                    // While set, every start tag fills the current episode, so an episode tag with
                    // the same local name as a channel tag never reaches the channel. The flag is
                    // set by an item start and cleared by the matching item end.
                    insideChannel = true;
                    episode = new PodcastEpisode();
                } else if (insideChannel){
                    fillEpisodeFromStart(parser, tagName, namespace, episode);
                } else if (channel != null){
                    fillChannelFromStart(parser, tagName, namespace, channel);
                }
            }else if (eventType == XmlPullParser.END_TAG && tagName != null){
                if (insideChannel && tagName.equalsIgnoreCase("item")){
                    if (channel != null) {
                        // Items are kept only while a channel is open; an item outside any channel
                        // is parsed and then dropped.
                        channel.getEpisodes().add(episode);
                    }
                    episode = null;
                    insideChannel = false;
                } else if (!insideChannel && tagName.equalsIgnoreCase("channel")){
                    if (channel != null) {
                        channels.add(channel);
                    }
                    channel = null;
                }
            }
            eventType = parser.next();
        }
    }

    private static void fillEpisodeFromStart(XmlPullParser parser, String tagName, String namespace, PodcastEpisode episode) throws Exception {
        boolean isItunes = "itunes".equalsIgnoreCase(namespace);
        if (tagName.equalsIgnoreCase("enclosure")) {
            episode.realmSet$audioUrl(parser.getAttributeValue(null, "url"));
            episode.realmSet$length(parser.getAttributeValue(null, "length"));
        } else if (tagName.equalsIgnoreCase("image") && isItunes) {
            episode.realmSet$image(parser.getAttributeValue(null, "href"));
        } else if (tagName.equalsIgnoreCase("duration")) {
            if (isItunes) {
                // A duration given as an attribute takes priority over the element text.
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

    private static void fillChannelFromStart(XmlPullParser parser, String tagName, String namespace, PodcastChannel channel) throws Exception {
        boolean isItunes = "itunes".equalsIgnoreCase(namespace);
        if (tagName.equalsIgnoreCase("image") && isItunes) {
            channel.realmSet$image(parser.getAttributeValue(null, "href"));
        } else if (tagName.equalsIgnoreCase("duration") && isItunes) {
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
     * nextText leaves the parser on the element's end tag, which the main loop then steps past;
     * only item and channel end tags matter there. A failure yields "" instead of aborting the
     * whole feed.
     */
    private static String safeNextText(XmlPullParser parser) {
        try {
            return parser.nextText();
        } catch (Exception e) {
            return "";
        }
    }

     class RadioCommandHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == RadioCommands.UPDATE_STATE.ordinal()) {
                mRadioManager.changeState();
            } else if (msg.what == RadioCommands.PLAY.ordinal()) {
                // Without an obj, the previously stored station fields are reused and the last
                // station is played again.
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

                // An ad URL, when present, is always played first, whether or not an ad id exists.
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
                    if (mCurrentStationUrl != null) {
                        // The tracking parameter is joined with "&" when a query already exists
                        // and with "?" otherwise. For example, ".../live" becomes
                        // ".../live?lsid=gaid:<id>".
                        if (mCurrentStationUrl.contains("?")) {
                            mCurrentStationUrl = mCurrentStationUrl + "&lsid=gaid:" + LoadingActivity.getAdId;
                        } else
                            mCurrentStationUrl = mCurrentStationUrl + "?lsid=gaid:" + LoadingActivity.getAdId;
                    }
                    play(mCurrentStationUrl, false);
                }
            } else if (msg.what == RadioCommands.GO_LIVE.ordinal()) {
                goToLive();
            } else if (msg.what == RadioCommands.FORWARD.ordinal()) {
                // Reads 0 when FORWARD_TIME is absent.
                int numberToForward = msg.getData().getInt("FORWARD_TIME");
                seekForward(numberToForward);
            }else if (msg.what == RadioCommands.NEXT.ordinal()){
                if (!msg.getData().getBoolean("updateTime")) {
                    // Progress for the outgoing podcast is saved before podcast_url is
                    // overwritten, because reversing these steps would store the time under the
                    // new URL. An updateTime flag of true skips the save.
                    PodcastProgressStore.saveMillis(getApplicationContext(), podcast_url, getPodcastTime());
                }
                podcast_url = msg.getData().getString("PODCAST_URL");
                long seconds = msg.getData().getLong("PODCAST_TIME");
                // A missing PODCAST_TIME reads as 0, so the episode plays from the start.
                if (seconds <= 0) {
                    play(podcast_url, false);
                } else {
                    seekToPodcastTime(podcast_url,seconds);
                }

            } else if (msg.what == RadioCommands.REVERSE.ordinal()) {
                seekReverse();
            } else if (msg.what == RadioCommands.PLAY_PODCAST.ordinal()) {
                playPodcastFromIntent(msg.getData().getString("PODCAST_URL"),msg.getData().getLong("PODCAST_TIME"));
            } else if (msg.what == RadioCommands.RESUME.ordinal()) {
                resume(false);
            }else {
                pause(EventReason.MAIN_PAUSE_BUTTON);
            }

        }
    }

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

    private long buildPodcastPlaybackActions(int playbackState) {
        if (playbackState == 3) {
            return 69451L;
        }
        return 69453L;
    }

    private float getPlaybackSpeed(int playbackState) {
        // Reports speed 1 only in state 3 and 0 in every other state, matching the action masks
        // above.
        return (playbackState == 3) ? 1f : 0f;
    }

    /**
     * An immutable triple of a station id and channel and episode positions.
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

package com.calteto.radiofx_kernel.radio_service;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.text.TextUtils;
import android.util.Log;
import androidx.media.MediaBrowserServiceCompat;
import com.calteto.radiofx_kernel.LibCore;
import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.model.Attributes;
import com.calteto.radiofx_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.radiofx_kernel.ui.activities.SingleMainActivity;

import io.realm.Realm;
import io.realm.RealmResults;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Media browser service that exposes stations, their live streams and their podcast feeds as a
 * browsable tree built from Realm data.
 */
public class RadioService extends MediaBrowserServiceCompat implements RadioPlaybackManager.RadioPlayerCallback,
        AudioManager.OnAudioFocusChangeListener {

    /**
     * These are the keys for each station item's extras bundle. Code reading the extras must use
     * the same keys.
     */
    public static String STATION_URL = "station_url";
    public static String STATION_NAME = "station_name";
    public static String STATION_SCHOOL = "station_school";
    public static String STATION_LOGO = "station_logo";
    public static String STATION_ID = "station_id";
    public static String STATION_GROUP = "station_group";
    /**
     * Holds the bitmap for the station item most recently built with a per-station drawable.
     */
    Bitmap bitmapLogo;

    /**
     * Builds the browse tree one level at a time. The root holds "stations", which lists
     * "station_<id>" folders. Each of those holds "live_<id>" (playable) and "podcasts_<id>". From
     * there the tree goes through "podcast_item_<i>|<id>" down to "channel_" ids. An unknown or
     * unresolvable id gives an empty list, never null. The Realm instance closes when this method
     * returns, so only values read out of Realm objects may end up in the returned items.
     */
    private List<MediaBrowserCompat.MediaItem> loadChildrenForParent(String parentMediaId) {
        List<MediaBrowserCompat.MediaItem> items = new ArrayList<>();
        try (Realm realm = Realm.getDefaultInstance()) {
            if ("my_media_root_id".equals(parentMediaId)) {
                items.add(new MediaBrowserCompat.MediaItem(new MediaDescriptionCompat.Builder()
                        .setMediaId("stations")
                        .setTitle("Stations")
                        .build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
            } else if ("stations".equals(parentMediaId)) {
                // All stored stations are listed, in the order Realm returns them.
                RealmResults<UsersMetadata> listRes = realm.where(UsersMetadata.class).findAll();
                for (UsersMetadata data : listRes) {
                    // Null rows and rows without attributes are skipped, since every field below
                    // comes from the attributes.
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
                    // Every station gets the same group value from LibCore.
                    extra.putString(STATION_GROUP, LibCore.getCore().getStationGroup());
                    // The extras are filled before this check, but an entry without a logo or a
                    // stream is dropped entirely. This happens even in branches that use a bundled
                    // bitmap instead of the logo. Every branch below parses the stream, and the
                    // default branch parses the logo, so both must be non-null past this point.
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
                        // The decoded bitmap is kept in SingleMainActivity.bitMapLogo and reused
                        // from then on. Whichever matching station is reached first decides which
                        // drawable every station in this group shows.
                        if (SingleMainActivity.bitMapLogo == null) {
                            // In this branch "WMWV FM" can only arrive through one of the school
                            // matches above. Every other station here gets small_logo.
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
                        // bitmapLogo is overwritten for every matching station. Each description
                        // takes the bitmap at build time, so the field only ever holds the last
                        // one decoded.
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
                        // This station uses a fixed title, with its id as the subtitle, instead of
                        // the stored school and name.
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
                        // This one also uses a fixed title, with the id as the subtitle.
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
                        // This is the only branch that uses the station's own logo. It is passed
                        // as an icon URI rather than a decoded bitmap.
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
                    // Station entries are browsable, not playable. Playback starts from the live_
                    // child one level down.
                    items.add(new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
                }
            } else if (parentMediaId.startsWith("station_")) {
                String stationId = stationIdFromParent(parentMediaId, "station_");
                UsersMetadata data = realm.where(UsersMetadata.class).equalTo("id", stationId).findFirst();
                if (data == null || data.getAttributes() == null) {
                    return Collections.emptyList();
                }
                Attributes att = data.getAttributes();
                prefetchPodcastFeedIfNeeded(stationId, att);
                // The live entry appears only when a stream exists and isInflexionPointApp() is
                // false. A station with no stream and podcasts disabled yields an empty list.
                if (!TextUtils.isEmpty(att.getStream()) && !isInflexionPointApp()) {
                    MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder()
                            .setMediaId("live_" + stationId)
                            .setTitle(att.getStationSchool())
                            .setSubtitle(att.getStationName())
                            .setMediaUri(Uri.parse(att.getStream()));
                    // An icon is set only when a logo string exists. In the mtttot package that
                    // string only switches the icon on; the bundled small_logo is what gets shown.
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
                // The podcasts folder is added independently of the live entry, so a station can
                // show either one, both, or neither.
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
                String stationId = stationIdFromParent(parentMediaId, "podcasts_");
                UsersMetadata data = realm.where(UsersMetadata.class).equalTo("id", stationId).findFirst();
                // A missing or empty feed list gives no children, so this check keeps the get(0)
                // and the loop below in range.
                if (data == null || data.getAttributes() == null
                        || data.getAttributes().getPodcast() == null
                        || data.getAttributes().getPodcast().getList() == null
                        || data.getAttributes().getPodcast().getList().isEmpty()) {
                    return Collections.emptyList();
                }
                Attributes att = data.getAttributes();
                // The number of feeds shown is the list size, capped by total only when total is
                // positive. A list of 5 with total 3 shows 3, total 0 shows 5, and total 8 still
                // shows 5.
                int count = att.getPodcast().getList().size();
                if (att.getPodcast().getTotal() > 0) {
                    count = Math.min(count, att.getPodcast().getTotal());
                }
                // A single feed skips the per-feed folder and returns that feed's channels
                // directly, so the user never sees a one-entry podcast list. This call passes no
                // index, unlike the podcast_item_ path.
                if (count == 1) {
                    prefetchPodcastFeedIfNeeded(stationId, att);
                    return loadPodcastChannels(
                            stationId,
                            parentMediaId,
                            att.getPodcast().getList().get(0).getUrl()
                    );
                }
                // Feeds with an empty URL are skipped, but i keeps counting, so the index in each
                // media id is always the feed's position in the full list. Resolving a
                // podcast_item_ id depends on that position.
                for (int i = 0; i < count; i++) {
                    String feedUrl = att.getPodcast().getList().get(i).getUrl();
                    String title = att.getPodcast().getList().get(i).getTitle();
                    if (TextUtils.isEmpty(feedUrl)) {
                        continue;
                    }
                    MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder()
                            .setMediaId("podcast_item_" + i + "|" + stationId);
                    if (TextUtils.isEmpty(title)) {
                        // The fallback title is numbered from 1, so i = 0 becomes "Podcast 1".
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
                // indexOf finds the first '|'. The index part is digits, so a station id that
                // itself contains '|' still comes through whole in the substring after it.
                int sep = payload.indexOf('|');
                // A result of -1 means there is no separator, and 0 means the index part is empty.
                // Both give an empty list.
                if (sep <= 0) {
                    return Collections.emptyList();
                }

                int podcastIndex;
                try {
                    // parseInt also accepts a sign, so "-1" parses. The range check below turns a
                    // negative index into an empty list.
                    podcastIndex = Integer.parseInt(payload.substring(0, sep));
                } catch (NumberFormatException ignored) {
                    return Collections.emptyList();
                }

                String stationId = payload.substring(sep + 1);
                UsersMetadata data = realm.where(UsersMetadata.class).equalTo("id", stationId).findFirst();
                // The index is checked against the full list size, not against the count capped by
                // total at the podcasts_ level. An index past that cap still resolves here.
                if (data == null || data.getAttributes() == null
                        || data.getAttributes().getPodcast() == null
                        || data.getAttributes().getPodcast().getList() == null
                        || podcastIndex < 0 || podcastIndex >= data.getAttributes().getPodcast().getList().size()) {
                    return Collections.emptyList();
                }

                return loadPodcastChannels(
                        stationId,
                        parentMediaId,
                        data.getAttributes().getPodcast().getList().get(podcastIndex).getUrl(),
                        podcastIndex
                );
            } else if (parentMediaId.startsWith("channel_")) {
                // Channel ids carry the station id and channel index, and the helpers read both
                // back out of the media id.
                return loadChannelEpisodeItems(
                        parentMediaId,
                        channelStationIdFromParent(parentMediaId),
                        channelIndexFromParent(parentMediaId)
                );
            } else {
                // Any other prefix has no children.
                return Collections.emptyList();
            }
        }
        return items;
    }
}

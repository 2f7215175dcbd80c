/*
 * Holds a podcast channel and its episodes both as a Realm object and as a Parcelable, so a stored
 * channel can be written into a Parcel and rebuilt. Writing and reading a parcel go field by field
 * in one fixed order, with the episodes last as a typed list rebuilt through
 * PodcastEpisode.CREATOR. Only title, subtitle, image and stationId have plain setters;
 * description, pubDate and duration are written through the realmSet$ methods.
 */
package com.calteto.radiofx_kernel.model.apipodcast;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * One channel of a podcast RSS feed with its episodes, stored per station under an id built from
 * the station and the channel position. A new channel starts with an empty episode list. The
 * realmGet$/realmSet$ accessors read and write the same fields as the getters and setters.
 */
public class PodcastChannel extends RealmObject implements Parcelable {
    /**
     * Realm keeps at most one channel per id value.
     */
    @PrimaryKey
    private String id;
    private String stationId;
    private String title;
    private String subtitle;
    private String description;
    private String pubDate;
    private String image;
    private String duration;
    /**
     * Initialised here so the list already exists when the Parcel constructor body runs;
     * readTypedList fills an existing list rather than creating one.
     */
    private RealmList<PodcastEpisode> episodes = new RealmList<>();

    public PodcastChannel() {
    }

    /**
     * Reads the strings in the exact order writeToParcel writes them, then the episodes;
     * reordering either side alone shifts every later field.
     */
    protected PodcastChannel(Parcel in) {
        id = in.readString();
        stationId = in.readString();
        title = in.readString();
        subtitle = in.readString();
        description = in.readString();
        pubDate = in.readString();
        image = in.readString();
        duration = in.readString();
        in.readTypedList(episodes, PodcastEpisode.CREATOR);
    }

    /**
     * Parcel uses this to rebuild channels, for example from a parcelable list; newArray only
     * sizes the array.
     */
    public static final Creator<PodcastChannel> CREATOR = new Creator<PodcastChannel>() {
        @Override
        public PodcastChannel createFromParcel(Parcel in) {
            return new PodcastChannel(in);
        }

        @Override
        public PodcastChannel[] newArray(int size) {
            return new PodcastChannel[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public RealmList<PodcastEpisode> getEpisodes() {
        return episodes;
    }

    public void setEpisodes(RealmList<PodcastEpisode> episodes) {
        this.episodes = episodes;
    }

    public String realmGet$title() {
        return title;
    }

    public String realmGet$subtitle() {
        return subtitle;
    }

    public String realmGet$description() {
        return description;
    }

    public String realmGet$image() {
        return image;
    }

    public String realmGet$pubDate() {
        return pubDate;
    }

    public void realmSet$title(String value) {
        title = value;
    }

    public void realmSet$subtitle(String value) {
        subtitle = value;
    }

    public void realmSet$description(String value) {
        description = value;
    }

    public void realmSet$image(String value) {
        image = value;
    }

    public void realmSet$pubDate(String value) {
        pubDate = value;
    }

    /**
     * duration is set only here or from a parcel.
     */
    public void realmSet$duration(String value) {
        duration = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(stationId);
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeString(description);
        dest.writeString(pubDate);
        dest.writeString(image);
        dest.writeString(duration);
        // Writes the list size and then each episode through PodcastEpisode.writeToParcel, which
        // the constructor's readTypedList undoes.
        dest.writeTypedList(episodes);
    }
}

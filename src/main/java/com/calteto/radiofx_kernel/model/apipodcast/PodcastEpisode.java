/*
 * Holds one episode as a Realm object and as a Parcelable, so a stored episode, or a whole channel
 * through PodcastChannel, can be written into a Parcel and rebuilt. The nine string fields go into
 * the parcel and come back out in one fixed order, and the realmGet$/realmSet$ methods implement
 * the Realm proxy interface over those same fields. id and length are reachable only through that
 * interface, not through plain getters or setters.
 */
package com.calteto.radiofx_kernel.model.apipodcast;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.com_calteto_radiofx_kernel_model_apipodcast_PodcastEpisodeRealmProxyInterface;

/**
 * One episode of a podcast RSS channel (an item). Stored with its channel under an id built from
 * the station, channel and episode position. The realmGet$/realmSet$ accessors are the ones the
 * Realm proxy interface names; they read and write the same fields as the getters and setters.
 */
public class PodcastEpisode extends RealmObject implements Parcelable,
        com_calteto_radiofx_kernel_model_apipodcast_PodcastEpisodeRealmProxyInterface {
    /**
     * Realm allows at most one stored episode per id value.
     */
    @PrimaryKey
    private String id;
    private String title;
    private String subtitle;
    private String description;
    private String pubDate;
    private String image;
    private String audioUrl;
    /**
     * length and duration are kept as strings exactly as given, with no parsing here.
     */
    private String length;
    private String duration;

    /**
     * Realm needs a public no-argument constructor to create the episodes it reads back; all
     * fields start null.
     */
    public PodcastEpisode() {
    }

    /**
     * Reads the nine strings in the order writeToParcel writes them; a field added to one method
     * but not the other shifts every later value.
     */
    protected PodcastEpisode(Parcel in) {
        id = in.readString();
        title = in.readString();
        subtitle = in.readString();
        description = in.readString();
        pubDate = in.readString();
        image = in.readString();
        audioUrl = in.readString();
        length = in.readString();
        duration = in.readString();
    }

    /**
     * Parcel calls createFromParcel for each episode, including those PodcastChannel reads with
     * readTypedList; newArray only allocates the array.
     */
    public static final Creator<PodcastEpisode> CREATOR = new Creator<PodcastEpisode>() {
        @Override
        public PodcastEpisode createFromParcel(Parcel in) {
            return new PodcastEpisode(in);
        }

        @Override
        public PodcastEpisode[] newArray(int size) {
            return new PodcastEpisode[size];
        }
    };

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPubDate() {
        return pubDate;
    }

    public void setPubDate(String pubDate) {
        this.pubDate = pubDate;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    @Override
    public String realmGet$title() {
        return title;
    }

    @Override
    public String realmGet$subtitle() {
        return subtitle;
    }

    @Override
    public String realmGet$description() {
        return description;
    }

    @Override
    public String realmGet$pubDate() {
        return pubDate;
    }

    @Override
    public String realmGet$image() {
        return image;
    }

    @Override
    public String realmGet$audioUrl() {
        return audioUrl;
    }

    /**
     * id has no plain getter, so this is the way to read the key.
     */
    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$length() {
        return length;
    }

    @Override
    public String realmGet$duration() {
        return duration;
    }

    @Override
    public void realmSet$title(String value) {
        title = value;
    }

    @Override
    public void realmSet$subtitle(String value) {
        subtitle = value;
    }

    @Override
    public void realmSet$description(String value) {
        description = value;
    }

    @Override
    public void realmSet$pubDate(String value) {
        pubDate = value;
    }

    @Override
    public void realmSet$image(String value) {
        image = value;
    }

    @Override
    public void realmSet$audioUrl(String value) {
        audioUrl = value;
    }

    /**
     * The only setter for the key; Realm does not allow changing the primary key of an object once
     * it is stored, so set it beforehand.
     */
    @Override
    public void realmSet$id(String value) {
        id = value;
    }

    /**
     * length has no plain accessor; this pair is the only way to write and read it.
     */
    @Override
    public void realmSet$length(String value) {
        length = value;
    }

    @Override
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
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeString(description);
        dest.writeString(pubDate);
        dest.writeString(image);
        dest.writeString(audioUrl);
        dest.writeString(length);
        dest.writeString(duration);
    }
}

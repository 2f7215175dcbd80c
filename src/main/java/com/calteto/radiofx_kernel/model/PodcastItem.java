/*
 * Carries one feed entry between Realm storage and Android parcels. The Parcel constructor and
 * writeToParcel move the three strings in one shared order, and CREATOR rebuilds items from a
 * parcel.
 */
package com.calteto.radiofx_kernel.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmObject;

/**
 * One podcast feed of a station: its RSS URL, title and description. Parcelable so the feed list
 * can go into fragment arguments.
 */
public class PodcastItem extends RealmObject implements Parcelable {
    private String url;
    private String title;
    private String description;

    /**
     * Realm needs a public no-argument constructor to create the objects it reads back.
     */
    public PodcastItem() {
    }

    /**
     * Reads url, title and description in exactly the order writeToParcel writes them; changing
     * one order without the other mixes up the fields.
     */
    protected PodcastItem(Parcel in) {
        url = in.readString();
        title = in.readString();
        description = in.readString();
    }

    public static final Creator<PodcastItem> CREATOR = new Creator<PodcastItem>() {
        @Override
        public PodcastItem createFromParcel(Parcel in) {
            return new PodcastItem(in);
        }

        @Override
        public PodcastItem[] newArray(int size) {
            return new PodcastItem[size];
        }
    };

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(title);
        dest.writeString(description);
    }
}

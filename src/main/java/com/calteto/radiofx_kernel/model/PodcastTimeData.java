package com.calteto.radiofx_kernel.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The saved playback position (ms) of one podcast episode, keyed by the episode's source.
 */
public class PodcastTimeData extends RealmObject {
    @PrimaryKey
    private String id;
    private long time;

    public void setId(String id) {
        this.id = id;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}

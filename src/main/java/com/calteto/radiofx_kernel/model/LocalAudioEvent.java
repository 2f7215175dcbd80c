package com.calteto.radiofx_kernel.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * An audio event (play, pause, ...) recorded on the device for a station, at a time (ms).
 */
public class LocalAudioEvent extends RealmObject {
    @PrimaryKey
    private String id;
    private String stationId;
    private String type;
    private long timestamp;

    public void setId(String id) {
        this.id = id;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}

/*
 * Keeps a station's event calendar as one Realm row. Gson fills events from the JSON "data" array
 * and meta from the paging block, and the caller supplies the key through setId.
 */
package com.calteto.radiofx_kernel.model.apiResponseEventsList;

import com.calteto.radiofx_kernel.model.PagingMeta;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A station's calendar of events (shows), stored under the id "EventsList".
 */
public class ApiResponseEventsList extends RealmObject {
    /**
     * Realm keeps at most one object per primary-key value, so only one calendar can be stored
     * under a given id.
     */
    @PrimaryKey
    private String id;
    @SerializedName("data")
    private RealmList<Event> events;
    private PagingMeta meta;

    public void setId(String id) {
        this.id = id;
    }

    public RealmList<Event> getEvents() {
        return events;
    }

    public void setEvents(RealmList<Event> events) {
        this.events = events;
    }

    public PagingMeta getMeta() {
        return meta;
    }

    public void setMeta(PagingMeta meta) {
        this.meta = meta;
    }
}

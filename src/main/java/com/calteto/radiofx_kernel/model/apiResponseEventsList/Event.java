package com.calteto.radiofx_kernel.model.apiResponseEventsList;

import io.realm.RealmObject;

/**
 * One event (show) of a station's calendar; owner is the username of the station that runs it.
 */
public class Event extends RealmObject {
    private int id;
    private String type;
    private String owner;
    private Attribute attributes;

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getOwner() {
        return owner;
    }

    public Attribute getAttributes() {
        return attributes;
    }
}

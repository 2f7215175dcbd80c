package com.calteto.radiofx_kernel.model.apiResponseEventsList;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * An event's details: title, description, tags, the id of the station that runs it, its first
 * start (ISO-8601 with offset), its repeat rule (RFC 5545 RRULE, empty for a one-off event) and
 * its length in minutes.
 */
public class Attribute extends RealmObject {
    private String title;
    private String description;
    private RealmList<String> tags;
    private String owner;
    private String start;
    private String rrule;
    private int duration;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public RealmList<String> getTags() {
        return tags;
    }

    public String getOwner() {
        return owner;
    }

    public String getStart() {
        return start;
    }

    public String getRrule() {
        return rrule;
    }

    public int getDuration() {
        return duration;
    }
}

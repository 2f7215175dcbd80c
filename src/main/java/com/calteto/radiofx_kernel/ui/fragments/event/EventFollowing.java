package com.calteto.radiofx_kernel.ui.fragments.event;

import com.calteto.radiofx_kernel.model.apiResponseEventsList.Event;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A followed event (show), kept with the event so the followed-shows page can list it.
 */
public class EventFollowing extends RealmObject {
    @PrimaryKey
    private String eventId;
    private Event event;

    public EventFollowing() {
    }

    public EventFollowing(Event event) {
        this.eventId = String.valueOf(event.getId());
        this.event = event;
    }

    public String getEventId() {
        return eventId;
    }

    public Event getEvent() {
        return event;
    }
}

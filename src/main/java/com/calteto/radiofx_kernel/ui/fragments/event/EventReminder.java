package com.calteto.radiofx_kernel.ui.fragments.event;

import com.calteto.radiofx_kernel.model.apiResponseEventsList.Event;
import com.calteto.radiofx_kernel.ui.adapters.events.EventWrapper;

import java.util.GregorianCalendar;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A reminder for an event, one per event id. time is when the alarm rings (the occurrence less the
 * minutes in advance), actualTime the occurrence it was set for. A repeating reminder moves on to
 * the event's next occurrence after it rings.
 */
public class EventReminder extends RealmObject {
    @PrimaryKey
    private String eventId;
    private String eventName;
    private String stationName;
    private String stationId;
    private String start;
    private String rrule;
    private int inAdvance;
    private boolean repeating;
    private long time;
    private long actualTime;

    public EventReminder() {
    }

    public String getEventId() {
        return eventId;
    }

    public String getEventName() {
        return eventName;
    }

    public String getStationName() {
        return stationName;
    }

    public boolean isRepeating() {
        return repeating;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getActualTime() {
        return actualTime;
    }

    /**
     * When the alarm for the event's next occurrence after the one that time points at should ring,
     * or -1 when the event does not repeat any more.
     */
    public long getNextTime() {
        long advance = inAdvance * 60_000L;
        long next = EventWrapper.nextStart(start, rrule, time + advance);
        return next < 0 ? -1 : next - advance;
    }

    public static class Builder {
        private GregorianCalendar date;
        private int inAdvance;
        private Event event;
        private boolean repeat;
        private String stationName;
        private String stationId;

        public Builder atTime(GregorianCalendar date) {
            this.date = date;
            return this;
        }

        /** Minutes before the occurrence. */
        public Builder inAdvance(int minutes) {
            this.inAdvance = minutes;
            return this;
        }

        public Builder withEvent(Event event) {
            this.event = event;
            return this;
        }

        public Builder shouldRepeat(boolean repeat) {
            this.repeat = repeat;
            return this;
        }

        public Builder forStation(String stationName) {
            this.stationName = stationName;
            return this;
        }

        public Builder setStationId(String stationId) {
            this.stationId = stationId;
            return this;
        }

        public EventReminder build() {
            EventReminder reminder = new EventReminder();
            reminder.eventId = String.valueOf(event.getId());
            reminder.eventName = event.getAttributes().getTitle();
            reminder.start = event.getAttributes().getStart();
            reminder.rrule = event.getAttributes().getRrule();
            reminder.stationName = stationName;
            reminder.stationId = stationId;
            reminder.inAdvance = inAdvance;
            reminder.repeating = repeat;
            reminder.actualTime = date.getTimeInMillis();
            reminder.time = reminder.actualTime - inAdvance * 60_000L;
            return reminder;
        }
    }
}

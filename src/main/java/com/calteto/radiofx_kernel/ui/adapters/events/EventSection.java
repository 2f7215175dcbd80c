package com.calteto.radiofx_kernel.ui.adapters.events;

import java.util.GregorianCalendar;
import java.util.List;

/**
 * One day of the calendar: the day (at its start), its header text and the occurrences on it.
 */
public class EventSection {
    private final GregorianCalendar date;
    private final String sectionName;
    private final List<EventWrapper> events;

    public EventSection(GregorianCalendar date, String sectionName, List<EventWrapper> events) {
        this.date = date;
        this.sectionName = sectionName;
        this.events = events;
    }

    public GregorianCalendar getDate() {
        return date;
    }

    public String getSectionName() {
        return sectionName;
    }

    public List<EventWrapper> getEvents() {
        return events;
    }

    public int getEventsSize() {
        return events.size();
    }
}

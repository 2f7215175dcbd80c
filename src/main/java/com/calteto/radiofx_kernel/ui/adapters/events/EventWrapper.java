/*
 * Pairs an event with the start of one occurrence and expands an event's repeat rule into those
 * occurrences. occurrences calls nextStart over and over, each time passing the previous start,
 * until a start reaches the end of the window or none is left. nextStart parses the rule into a
 * map and walks calendar days from the event's first day until a day matches and falls after the
 * given instant. equals and hashCode both use the event id and the start in milliseconds, so
 * wrappers work as hash keys.
 */
package com.calteto.radiofx_kernel.ui.adapters.events;

import com.calteto.radiofx_kernel.model.apiResponseEventsList.Event;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One occurrence of an event: the event and the date and time this occurrence starts. Two wrappers
 * are equal when they name the same event at the same instant.
 */
public class EventWrapper {
    private static final String[] DAYS = {"MO", "TU", "WE", "TH", "FR", "SA", "SU"};

    private final Event event;
    private final GregorianCalendar eventDate;

    public EventWrapper(Event event, GregorianCalendar eventDate) {
        this.event = event;
        this.eventDate = eventDate;
    }

    public Event getEvent() {
        return event;
    }

    public GregorianCalendar getEventDate() {
        return eventDate;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof EventWrapper)) return false;
        EventWrapper other = (EventWrapper) o;
        return event.getId() == other.event.getId()
                && eventDate.getTimeInMillis() == other.eventDate.getTimeInMillis();
    }

    @Override
    public int hashCode() {
        return 31 * event.getId() + Long.hashCode(eventDate.getTimeInMillis());
    }

    /**
     * The occurrences of the event that start in [from, to), in time order.
     */
    public static List<EventWrapper> occurrences(Event event, long from, long to) {
        List<EventWrapper> list = new ArrayList<>();
        String start = event.getAttributes().getStart();
        String rrule = event.getAttributes().getRrule();
        // from - 1 is passed because nextStart only returns starts strictly later than its
        // argument, so an occurrence exactly at from is kept.
        long time = nextStart(start, rrule, from - 1);
        // Each call rescans from the event's first day, so the cost grows with how far the window
        // lies past the start.
        while (time >= 0 && time < to) {
            GregorianCalendar date = new GregorianCalendar();
            date.setTimeInMillis(time);
            list.add(new EventWrapper(event, date));
            time = nextStart(start, rrule, time);
        }
        return list;
    }

    /**
     * Start of the first occurrence later than the instant {@code after}, or -1 when there is none.
     * start is an ISO-8601 date-time ("2025-01-06T18:00:00Z"); rrule is an iCalendar repeat rule
     * ("FREQ=WEEKLY;INTERVAL=1;BYDAY=MO,WE;UNTIL=20251231T000000Z;COUNT=10"), empty or null for a
     * one-off event. Repeats fall on the start's local time of day in the device's time zone.
     */
    public static long nextStart(String start, String rrule, long after) {
        ZoneId zone = ZoneId.systemDefault();
        // The start must carry an offset or a Z. Without one, OffsetDateTime.parse throws
        // DateTimeParseException.
        ZonedDateTime first = OffsetDateTime.parse(start).atZoneSameInstant(zone);
        long firstMillis = first.toInstant().toEpochMilli();
        if (rrule == null || rrule.isEmpty()) {
            return firstMillis > after ? firstMillis : -1;
        }
        Map<String, String> rule = new HashMap<>();
        // Parts that have no '=' are skipped, keys are upper-cased, and a repeated key overwrites
        // the earlier value.
        for (String part : rrule.split(";")) {
            String[] pair = part.split("=", 2);
            if (pair.length == 2) rule.put(pair[0].trim().toUpperCase(), pair[1].trim());
        }
        // FREQ defaults to DAILY, INTERVAL to 1, and COUNT to unlimited. A non-numeric INTERVAL or
        // COUNT throws NumberFormatException.
        String freq = rule.containsKey("FREQ") ? rule.get("FREQ").toUpperCase() : "DAILY";
        int interval = rule.containsKey("INTERVAL") ? Integer.parseInt(rule.get("INTERVAL")) : 1;
        int count = rule.containsKey("COUNT") ? Integer.parseInt(rule.get("COUNT")) : Integer.MAX_VALUE;
        long until = Long.MAX_VALUE;
        if (rule.containsKey("UNTIL")) {
            String u = rule.get("UNTIL");
            // A date-only UNTIL ends at the last millisecond of that local day. For example,
            // 20251231 becomes 2026-01-01 00:00 minus 1 ms. Otherwise the UNTIL value must match
            // yyyyMMdd'T'HHmmss plus a zone such as Z.
            until = u.length() == 8
                    ? LocalDate.parse(u, DateTimeFormatter.BASIC_ISO_DATE).plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli() - 1
                    : ZonedDateTime.parse(u, DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmssX")).toInstant().toEpochMilli();
        }
        List<DayOfWeek> byDay = new ArrayList<>();
        if (rule.containsKey("BYDAY")) {
            for (String d : rule.get("BYDAY").split(",")) {
                String code = d.trim().toUpperCase();
                for (int i = 0; i < DAYS.length; i++) {
                    // endsWith lets forms such as 2MO or -1FR match their weekday, and the leading
                    // number is ignored. DAYS starts at Monday, so index i maps to DayOfWeek.of(i
                    // + 1).
                    if (code.endsWith(DAYS[i])) byDay.add(DayOfWeek.of(i + 1));
                }
            }
        }
        LocalDate firstDay = first.toLocalDate();
        // Weeks are counted between Mondays, so every day of the starting week is in week 0.
        LocalDate firstWeek = firstDay.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        // Days are tried one by one; a rule that matches nothing stops a year past the later of
        // its start and the instant asked about.
        LocalDate last = ZonedDateTime.ofInstant(Instant.ofEpochMilli(Math.max(after, firstMillis)), zone)
                .toLocalDate().plusDays(400);
        int seen = 0;
        for (LocalDate day = firstDay; !day.isAfter(last); day = day.plusDays(1)) {
            boolean match;
            switch (freq) {
                case "WEEKLY":
                    // With INTERVAL=2 and a start on Monday 2025-01-06, the week of 01-13 is 1 and
                    // is skipped, while the week of 01-20 is 2 and matches. Without BYDAY, only
                    // the start's weekday matches.
                    long weeks = ChronoUnit.WEEKS.between(firstWeek, day.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)));
                    match = weeks % interval == 0
                            && (byDay.isEmpty() ? day.getDayOfWeek() == firstDay.getDayOfWeek() : byDay.contains(day.getDayOfWeek()));
                    break;
                case "MONTHLY":
                    // Monthly repeats keep the start's day of the month. A start on the 31st
                    // therefore skips months that have fewer days.
                    match = ChronoUnit.MONTHS.between(firstDay.withDayOfMonth(1), day.withDayOfMonth(1)) % interval == 0
                            && day.getDayOfMonth() == firstDay.getDayOfMonth();
                    break;
                case "YEARLY":
                    // Yearly repeats keep the start's month and day, so a 29 February start recurs
                    // only in leap years.
                    match = (day.getYear() - firstDay.getYear()) % interval == 0
                            && day.getMonth() == firstDay.getMonth() && day.getDayOfMonth() == firstDay.getDayOfMonth();
                    break;
                default:
                    // DAILY and any FREQ not handled above fall here: every interval-th day,
                    // narrowed by BYDAY when it is given.
                    match = ChronoUnit.DAYS.between(firstDay, day) % interval == 0
                            && (byDay.isEmpty() || byDay.contains(day.getDayOfWeek()));
                    break;
            }
            if (!match) continue;
            // Each occurrence uses the start's local time of day in the device zone.
            long time = day.atTime(first.toLocalTime()).atZone(zone).toInstant().toEpochMilli();
            if (time < firstMillis) continue;
            // seen counts matches from the start, including those before after, so COUNT caps the
            // whole series. Once the count is passed or UNTIL is exceeded, there is no later
            // occurrence.
            if (++seen > count || time > until) return -1;
            if (time > after) return time;
        }
        // Reached only when the 400-day scan ends without a match.
        return -1;
    }
}

package com.calteto.radiofx_kernel;

import static org.junit.Assert.assertEquals;

import com.calteto.radiofx_kernel.model.apiResponseEventsList.Event;
import com.calteto.radiofx_kernel.ui.adapters.events.EventWrapper;
import com.google.gson.Gson;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The repeat rules the calendar, the followed-shows page and repeating reminders expand: where a
 * series ends (COUNT, UNTIL) and which days a rule picks (weekly with interval and days, monthly).
 */
@RunWith(RobolectricTestRunner.class)
public class RepeatRuleTest {
  private TimeZone zone;

  @Before
  public void inUtc() {
    zone = TimeZone.getDefault();
    TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
  }

  @After
  public void restore() {
    TimeZone.setDefault(zone);
  }

  @Test
  public void countAndUntilEndTheSeries() {
    // Monday 6 Jan 2025, Mondays and Wednesdays: COUNT=3 gives Mon 6, Wed 8, Mon 13.
    assertEquals(List.of("2025-01-06T18:00:00Z", "2025-01-08T18:00:00Z", "2025-01-13T18:00:00Z"),
        starts("2025-01-06T18:00:00Z", "FREQ=WEEKLY;BYDAY=MO,WE;COUNT=3"));
    // UNTIL as a date takes in that whole day; as a date-time it ends at that instant.
    assertEquals(List.of("2025-01-06T18:00:00Z", "2025-01-07T18:00:00Z", "2025-01-08T18:00:00Z"),
        starts("2025-01-06T18:00:00Z", "FREQ=DAILY;UNTIL=20250108"));
    assertEquals(List.of("2025-01-06T18:00:00Z", "2025-01-07T18:00:00Z"),
        starts("2025-01-06T18:00:00Z", "FREQ=DAILY;UNTIL=20250108T175959Z"));
  }

  @Test
  public void intervalsAndMonthlyPickTheRightDays() {
    assertEquals(List.of("2025-01-06T18:00:00Z", "2025-01-20T18:00:00Z", "2025-02-03T18:00:00Z"),
        starts("2025-01-06T18:00:00Z", "FREQ=WEEKLY;INTERVAL=2;COUNT=3"));
    // The 31st: months without one are skipped.
    assertEquals(List.of("2025-01-31T18:00:00Z", "2025-03-31T18:00:00Z", "2025-05-31T18:00:00Z"),
        starts("2025-01-31T18:00:00Z", "FREQ=MONTHLY;COUNT=3"));
  }

  /** Every start of the series in 2025. */
  private static List<String> starts(String start, String rrule) {
    List<String> starts = new ArrayList<>();
    Event event = new Gson().fromJson("{\"id\":1,\"attributes\":{\"start\":\"" + start + "\",\"rrule\":\"" + rrule + "\"}}", Event.class);
    for (EventWrapper w : EventWrapper.occurrences(event, Instant.parse("2025-01-01T00:00:00Z").toEpochMilli(),
        Instant.parse("2026-01-01T00:00:00Z").toEpochMilli())) {
      starts.add(Instant.ofEpochMilli(w.getEventDate().getTimeInMillis()).toString());
    }
    return starts;
  }
}

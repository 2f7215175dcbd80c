/*
 * Tests the events calendar reached from the home screen's circular menu: listing and tag
 * filtering, the detail view, reminders with their alarms and notifications, following shows on
 * the backend, and the drawer's followed-shows page. Each test launches through home();
 * openCalendar clicks the CALENDAR-tagged menu view and waits for rows. Rows are found by scanning
 * the events list for children whose id is root_view and matching their event_name text. The
 * @Before clears followed events and stored reminders so tests see none of each other's state; the
 * server is shared through Backend.start.
 */
package com.calteto.radiofx_kernel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.calteto.radiofx_kernel.managers.PreferencesManager;
import com.calteto.radiofx_kernel.managers.RealmManager;
import com.calteto.radiofx_kernel.radio_service.RadioService;
import com.calteto.radiofx_kernel.server.StationServer;
import com.calteto.radiofx_kernel.ui.activities.LoadingActivity;
import com.calteto.radiofx_kernel.ui.fragments.event.EventReminder;
import io.realm.Realm;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The station's events calendar from the home screen's menu, reminders with their alarms, following
 * shows, and the drawer's followed-shows page. Station wkrf's shows in the backend's data: 301 The
 * Morning Crew (weekdays), 302 Weekend Countdown (Saturdays), 30 Sunday Jazz Brunch (Sundays), so
 * each shows within the calendar's seven days.
 */
@RunWith(RobolectricTestRunner.class)
// its own sandbox (native graphics): a custom shadow only binds reliably where no other test ran first
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h2400dp", shadows = DeviceSpinner.class)   // tall: every day laid out
public class EventsTest {
  private static StationServer server;

  @BeforeClass
  public static void backend() throws Exception {
    server = Backend.start();
  }

  @Before
  public void nothingFollowedOrReminded() {
    RealmManager.realmManager().clearEventFollowing();
    // Deleting every stored EventReminder clears reminders left by earlier tests, which would
    // change the bells and alarms.
    Realm.getDefaultInstance().executeTransaction(realm -> realm.delete(EventReminder.class));
  }

  @Test
  public void calendarListsTheShowsByDayAndATagNarrowsIt() throws Exception {
    Activity calendar = openCalendar();
    List<View> rows = rows(calendar);
    assertTrue(names(rows).contains("The Morning Crew"));
    assertTrue(names(rows).contains("Weekend Countdown"));
    assertEquals("05:00 PM", text(row(calendar, "Weekend Countdown"), R.id.time));   // 12:00 at -05:00, shown in UTC

    // Clicks the tag chip labelled countdown, which must narrow the list.
    click(calendar, "countdown");
    for (String name : names(rows(calendar))) assertEquals("Weekend Countdown", name);
    assertEquals(1, rows(calendar).size());
  }

  @Test
  public void aShowOpensItsDetails() throws Exception {
    Activity calendar = openCalendar();
    row(calendar, "The Morning Crew").performClick();
    ShadowLooper.idleMainLooper();
    // The details open inside the calendar activity, so their views are looked up there.
    assertEquals("The Morning Crew", ((TextView) calendar.findViewById(R.id.event_detail_title)).getText().toString());
    assertEquals("talk, news", ((TextView) calendar.findViewById(R.id.event_detail_tags)).getText().toString());
  }

  @Test
  public void aReminderIsStoredShowsTheBellAndRingsAtTheSetTime() throws Exception {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    Activity calendar = openCalendar();
    ImageView bell = row(calendar, "Weekend Countdown").findViewById(R.id.reminder);
    // The bell opens the reminder dialog; setInDialog idles first, so the dialog is showing.
    bell.performClick();
    setInDialog(1, 0);   // 5 minutes before, once

    assertEquals(R.drawable.bell_active, shadowOf(bell.getDrawable()).getCreatedFromResId());
    EventReminder reminder = RealmManager.realmManager().getEventReminder("302");
    // The trigger time is the show time less the advance: 5 × 60,000 = 300,000 ms earlier.
    assertEquals(reminder.getActualTime() - 5 * 60_000, reminder.getTime());
    ShadowAlarmManager alarms = shadowOf(calendar.getSystemService(AlarmManager.class));
    ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
    // The alarm must fire at exactly the stored reminder time.
    assertEquals(reminder.getTime(), alarm.getTriggerAtMs());

    alarms.fireAlarm(alarm);
    ShadowLooper.idleMainLooper();
    List<Notification> shown = shadowOf(calendar.getSystemService(NotificationManager.class)).getAllNotifications();
    // Firing the alarm must post exactly one notification, titled with the show's name.
    assertEquals(1, shown.size());
    assertEquals("Weekend Countdown", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
  }

  @Test
  public void tappingTheBellAgainRemovesTheReminderAndItsAlarm() throws Exception {
    Activity calendar = openCalendar();
    ImageView bell = row(calendar, "The Morning Crew").findViewById(R.id.reminder);
    bell.performClick();
    setInDialog(2, 1);   // 15 minutes before, repeating
    ShadowAlarmManager alarms = shadowOf(calendar.getSystemService(AlarmManager.class));
    // A repeating reminder still schedules a single alarm.
    assertEquals(1, alarms.getScheduledAlarms().size());

    // A second tap on an active bell removes the reminder without a dialog.
    bell.performClick();
    ShadowLooper.idleMainLooper();
    assertNull(RealmManager.realmManager().getEventReminder("301"));
    assertTrue(alarms.getScheduledAlarms().isEmpty());
    assertEquals(R.drawable.bell_passive, shadowOf(bell.getDrawable()).getCreatedFromResId());
  }

  @Test
  public void followingAShowTellsTheBackendAndUnfollowingReverses() throws Exception {
    // Registers a messaging token first; the server lists the following device as device: followed
    // by that token.
    Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("device-events-test");
    Activity calendar = openCalendar();
    ImageView follow = row(calendar, "The Morning Crew").findViewById(R.id.follow_iv);
    follow.performClick();
    Screens.await(() -> server.getFollowers("301").contains("device:device-events-test"));
    assertTrue(server.getFollowers("301").contains("device:device-events-test"));
    assertEquals(R.drawable.checkmark_selected, shadowOf(follow.getDrawable()).getCreatedFromResId());

    reopen(calendar);   // each row drawn anew from what is stored
    calendar = Screens.follow();
    awaitRows(calendar);
    ImageView otherShow = row(calendar, "Sunday Jazz Brunch").findViewById(R.id.follow_iv);
    // Another show keeps the unfollowed checkmark, so following is per show.
    assertEquals(R.drawable.checkmark_white, shadowOf(otherShow.getDrawable()).getCreatedFromResId());

    follow = row(calendar, "The Morning Crew").findViewById(R.id.follow_iv);
    follow.performClick();
    // Unfollowing is awaited until the show has no followers left.
    Screens.await(() -> server.getFollowers("301").isEmpty());
    assertFalse(server.getFollowers("301").contains("device:device-events-test"));
    assertEquals(R.drawable.checkmark_white, shadowOf(follow.getDrawable()).getCreatedFromResId());
  }

  @Test
  public void theDrawersFollowedShowsPageListsWhatIsFollowed() throws Exception {
    Activity calendar = openCalendar();
    row(calendar, "Weekend Countdown").findViewById(R.id.follow_iv).performClick();
    // Closes the calendar before home() makes a new launch.
    calendar.finish();

    Activity home = home();
    home.findViewById(R.id.follow_menu_item).performClick();
    Activity following = Screens.follow();
    RecyclerView list = following.findViewById(R.id.shows_following_list);
    // The page fills its list after opening; exactly one row shows that only the followed show is
    // listed.
    Screens.await(() -> list.getChildCount() > 0);
    assertEquals(1, list.getChildCount());
    assertEquals("Weekend Countdown", text(list.getChildAt(0), R.id.event_name));
  }

  // ------------------------------------------------------------------ helpers

  /**
   * The home screen, reached from the launcher with the tutorial done. Robolectric binds no
   * service: the device would hand over RadioService's Messenger; here a quiet one takes the
   * screen's player commands.
   */
  private static Activity home() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    PreferencesManager.setCompletedTutorial(app);
    // The binder is registered before launch because the screen binds while it is being created.
    shadowOf(app).setComponentNameAndServiceForBindService(new Intent(app, RadioService.class).getComponent(),
        new Messenger(new Handler(Looper.getMainLooper())).getBinder());
    Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, LoadingActivity.class);
    Robolectric.buildActivity(LoadingActivity.class, main).setup().visible();
    Activity home = Screens.follow();
    Intent other;
    // Each started intent with no component, such as the permission prompt, is consumed, so later
    // lookups see only screens of the app.
    while ((other = Screens.nextStarted()) != null && other.getComponent() == null) {   // the permission prompt
      shadowOf(app).getNextStartedActivity();
    }
    return home;
  }

  /** Home, then the menu's calendar icon. */
  private static Activity openCalendar() throws Exception {
    Activity home = home();
    ViewGroup menu = home.findViewById(R.id.circularMenu);
    // The menu adds its items after the screen appears, so the CALENDAR-tagged item is awaited.
    Screens.await(() -> menu.findViewWithTag("CALENDAR") != null);
    menu.findViewWithTag("CALENDAR").performClick();
    Activity calendar = Screens.follow();
    awaitRows(calendar);
    return calendar;
  }

  private static void reopen(Activity calendar) {
    // Starting the same intent and finishing the old activity makes the calendar build every row
    // again.
    calendar.startActivity(calendar.getIntent());
    calendar.finish();
  }

  private static void awaitRows(Activity calendar) throws InterruptedException {
    Screens.await(() -> !rows(calendar).isEmpty());
  }

  private static List<View> rows(Activity calendar) {
    List<View> rows = new ArrayList<>();
    ViewGroup list = calendar.findViewById(R.id.events_list);
    // A null list gives no rows, so awaitRows keeps waiting until the list exists; only children
    // with the row root id count, and any other children are skipped.
    for (int i = 0; list != null && i < list.getChildCount(); i++) {
      if (list.getChildAt(i).getId() == R.id.root_view) rows.add(list.getChildAt(i));
    }
    return rows;
  }

  private static List<String> names(List<View> rows) {
    List<String> names = new ArrayList<>();
    for (View row : rows) names.add(text(row, R.id.event_name));
    return names;
  }

  private static View row(Activity calendar, String name) {
    for (View row : rows(calendar)) if (text(row, R.id.event_name).equals(name)) return row;
    // The message lists the names present, which shows what the calendar held when the row was
    // missing.
    throw new AssertionError("no row " + name + " in " + names(rows(calendar)));
  }

  private static String text(View parent, int id) {
    return ((TextView) parent.findViewById(id)).getText().toString();
  }

  private static void click(Activity activity, String text) {
    ViewGroup tags = activity.findViewById(R.id.events_tags);
    for (int i = 0; i < tags.getChildCount(); i++) {
      // Clicks every tag whose label matches exactly, then idles once so the filter applies.
      if (((TextView) tags.getChildAt(i)).getText().toString().equals(text)) tags.getChildAt(i).performClick();
    }
    ShadowLooper.idleMainLooper();
  }

  /** Picks the advance and frequency in the reminder dialog, then "Set". */
  private static void setInDialog(int advance, int frequency) {
    // Idles first so the dialog opened by the bell click is showing.
    ShadowLooper.idleMainLooper();
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertNotNull(dialog);
    ((Spinner) dialog.findViewById(R.id.time_spinner)).setSelection(advance);
    ((Spinner) dialog.findViewById(R.id.frequency_spinner)).setSelection(frequency);
    // With DeviceSpinner as the shadow, the selections reach the real spinner method, and this
    // idle lets them be reported through layout before Set is pressed.
    ShadowLooper.idleMainLooper();
    dialog.findViewById(R.id.set).performClick();
    ShadowLooper.idleMainLooper();
  }
}

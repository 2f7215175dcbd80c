/*
 * Exercises each item of the home screen's side drawer: home() launches the app from
 * LoadingActivity with the tutorial done, then each test clicks drawer views and checks the next
 * screen, dialog, started service, scheduled alarm or stored setting. signIn makes a session
 * without the UI, over plain HTTP to the backend, and writes the returned user and token straight
 * into Realm. The @Before logout makes each test start signed out, so only the tests that call
 * signIn see a user. The backend is started once per class and reused.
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
import android.app.AlertDialog;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;
import com.calteto.radiofx_kernel.managers.PreferencesManager;
import com.calteto.radiofx_kernel.managers.RealmManager;
import com.calteto.radiofx_kernel.radio_service.RadioService;
import com.calteto.radiofx_kernel.ui.activities.AccountSettingsActivity;
import com.calteto.radiofx_kernel.ui.activities.AuthActivity;
import com.calteto.radiofx_kernel.ui.activities.HelpActivity;
import com.calteto.radiofx_kernel.ui.activities.HelpDetailsActivity;
import com.calteto.radiofx_kernel.ui.activities.LoadingActivity;
import com.calteto.radiofx_kernel.ui.activities.SingleMainActivity;
import com.calteto.radiofx_kernel.wake_up_alarm.RadioServiceAlarmManager;
import com.calteto.radiofx_kernel.wake_up_alarm.RadioServiceAtopStream;
import com.calteto.radiofx_kernel.model.apiResponseActivate.ApiResponseActivate;
import com.calteto.radiofx_kernel.server.StationServer;
import com.google.gson.Gson;
import io.realm.Realm;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The home screen's side drawer: header, language, sleep timer, wake-up alarm, help, settings, accessibility. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
  @BeforeClass
  public static void backend() throws Exception {
    Backend.start();
  }

  @Before
  public void signedOut() {
    // Logs out without checking first; the one test that needs a user calls signIn after this.
    RealmManager.realmManager().logout();
  }

  /** Launches the app with the tutorial done, the radio service bound as a device binds it; returns the home screen. */
  static SingleMainActivity home() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    PreferencesManager.setCompletedTutorial(app);
    // Drains activities recorded by earlier launches, so only this launch's starts remain.
    while (shadowOf(app).getNextStartedActivity() != null) { }
    Screens.bindRadioService();
    Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, LoadingActivity.class);
    Robolectric.buildActivity(LoadingActivity.class, main).setup().visible();
    return (SingleMainActivity) Screens.follow();
  }

  /** Signs in with the code the backend sends and keeps the session as the app does (user and token). */
  static void signIn(String phone) throws Exception {
    // Backend.start returns the running server when there is one, so signIn also works outside
    // this class's setup.
    StationServer server = Backend.start();
    post(server, "api/auth/temp-password", "{\"phone\":\"" + phone + "\"}");
    // Requests a code for the number, then verifies with the code the server recorded; the verify
    // answer is the session JSON.
    String body = post(server, "api/auth/temp-password/verify",
        "{\"phone\":\"" + phone + "\",\"code\":\"" + server.getSentCode(phone) + "\"}");
    // Parsed with plain Gson into the same response type the API layer returns.
    ApiResponseActivate session = new Gson().fromJson(body, ApiResponseActivate.class);
    try (Realm realm = Realm.getDefaultInstance()) {
      // User data and meta are upserted in one transaction, so user and token appear together;
      // copyToRealmOrUpdate replaces same-key rows left by an earlier sign-in.
      realm.executeTransaction(r -> {
        r.copyToRealmOrUpdate(session.getData());
        r.copyToRealmOrUpdate(session.getMeta());
      });
    }
  }

  private static String post(StationServer server, String path, String json) throws Exception {
    HttpURLConnection http = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
    http.setDoOutput(true);
    http.setRequestProperty("Content-Type", "application/json");
    // Writing a body turns the request into a POST; getInputStream throws on an error status,
    // which fails the test.
    http.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
    try (InputStream in = http.getInputStream()) {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }

  static void click(Activity activity, int id) {
    // Unlike the click in AuthTest, this does not check visibility or a listener; the idle runs
    // work the click posted.
    activity.findViewById(id).performClick();
    ShadowLooper.idleMainLooper();
  }

  private static String text(Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  @Test
  public void signedOutHeaderOffersSignInWhichOpensTheSignInScreen() throws Exception {
    SingleMainActivity home = home();
    assertEquals(View.VISIBLE, home.findViewById(R.id.sign_in_signup_menu_item).getVisibility());
    assertEquals(View.GONE, home.findViewById(R.id.user_name).getVisibility());
    click(home, R.id.sign_in);
    Intent next = Screens.nextStarted();
    assertEquals(AuthActivity.class.getName(), next.getComponent().getClassName());
    // The sign-in entry must pass the LOG_IN extra to the auth screen.
    assertTrue(next.hasExtra("LOG_IN"));
  }

  @Test
  public void signedInHeaderShowsTheNameAndSettingsShowsTheAccount() throws Exception {
    signIn("+15550100001");

    SingleMainActivity home = home();
    assertEquals("Alex Rivera", text(home, R.id.user_name));
    assertEquals(View.VISIBLE, home.findViewById(R.id.user_image).getVisibility());
    assertEquals(View.GONE, home.findViewById(R.id.sign_in_signup_menu_item).getVisibility());
    click(home, R.id.account_settings_menu_item);
    Activity settings = Screens.follow();
    assertTrue(settings instanceof AccountSettingsActivity);
    // The account name is the formatted full-name string with the first and last names as its
    // arguments.
    assertEquals(settings.getString(R.string.account_full_name, "Alex", "Rivera"), text(settings, R.id.account_name));
  }

  @Test
  public void languageChosenIsAppliedAndHoldsAfterARestart() throws Exception {
    SingleMainActivity home = home();
    click(home, R.id.language_menu_item);
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    ListView list = dialog.getListView();
    String[] values = home.getResources().getStringArray(R.array.language_value);
    // the last choice of the dialog is the last language of the list
    list.performItemClick(list.getChildAt(list.getCount() - 1), list.getCount() - 1, 0);
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();
    // The value array follows the order of the dialog's items, so its last value is the tag
    // expected.
    String chosen = values[values.length - 1];
    assertEquals(chosen, AppCompatDelegate.getApplicationLocales().toLanguageTags());

    // Clears the applied locale, so the relaunch has to restore it from storage.
    AppCompatDelegate.setApplicationLocales(androidx.core.os.LocaleListCompat.getEmptyLocaleList());
    home();
    // The choice is kept as Realm's stored string value and applied again on launch.
    assertEquals(chosen, RealmManager.realmManager().getStringValue());
    assertEquals(chosen, AppCompatDelegate.getApplicationLocales().toLanguageTags());
  }

  @Test
  public void sleepTimerPausesTheRadioAfterTheChosenTime() throws Exception {
    SingleMainActivity home = home();
    // Drains the services that launching home started, so the timer's start comes next.
    while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) { }
    click(home, R.id.sleep_menu_item);
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();   // the default: 1 min
    ShadowLooper.idleMainLooper();
    Intent timer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    assertEquals(RadioServiceAtopStream.class.getName(), timer.getComponent().getClassName());
    // One minute in milliseconds: 60 × 1000 = 60,000.
    assertEquals(60_000L, timer.getLongExtra("STOP_AFTER", 0));

    // Robolectric only records startService, so the timer service is created and started by hand.
    Robolectric.buildService(RadioServiceAtopStream.class, timer).create().startCommand(0, 1);
    // Nothing is started at 59 seconds; the last second crosses the 60-second deadline.
    ShadowLooper.idleMainLooper(59, java.util.concurrent.TimeUnit.SECONDS);
    assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
    ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    Intent stop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    assertEquals(RadioService.class.getName(), stop.getComponent().getClassName());
    assertEquals("PLAY", stop.getStringExtra("COMMAND"));   // RadioService pauses on it
  }

  @Test
  public void wakeUpAlarmFiresAtTheChosenTimeWithTheStationAndCanBeCancelled() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    // Notification permission is granted up front, so the wake-up path runs without a permission
    // request.
    shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    SingleMainActivity home = home();
    click(home, R.id.wake_menu_item);
    TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
    Calendar at = Calendar.getInstance();
    // Two hours ahead, so the time lies in the future on any clock; e.g. at 22:30 it picks 00:30,
    // and the assertion below expects the alarm on the next day.
    at.add(Calendar.HOUR_OF_DAY, 2);
    picker.updateTime(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
    picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();

    ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Activity.ALARM_SERVICE));
    ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
    assertNotNull(alarm);
    // The picker carries only the hour and minute, so seconds and milliseconds are zeroed;
    // comparing whole seconds allows sub-second differences.
    at.set(Calendar.SECOND, 0);
    at.set(Calendar.MILLISECOND, 0);
    assertEquals(at.getTimeInMillis() / 1000, alarm.getTriggerAtMs() / 1000);
    assertTrue(((android.widget.Checkable) home.findViewById(R.id.wake_up_icon_switch)).isChecked());

    // the alarm time comes: the receiver plays the station it carries
    alarms.fireAlarm(alarm);
    ShadowLooper.idleMainLooper();
    Intent play = null;
    // Drains every started service and keeps the last RadioService start among them.
    for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
      if (started.getComponent().getClassName().equals(RadioService.class.getName())) play = started;
    }
    assertNotNull(play);
    assertTrue(play.getStringExtra(RadioService.STATION_URL).endsWith("/stream/wkrf.pls"));

    // With an alarm set, the same item asks for cancellation; confirming must clear both the
    // schedule and the stored flag.
    click(home, R.id.wake_menu_item);
    AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
    confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();
    assertNull(alarms.peekNextScheduledAlarm());
    assertFalse(PreferencesManager.isAlarmEnabled(app));
  }

  @Test
  public void helpListsTheTopicsATopicOpensItsDetailsAndTheLastItsLink() throws Exception {
    SingleMainActivity home = home();
    click(home, R.id.help_menu_item);
    Activity help = Screens.follow();
    assertTrue(help instanceof HelpActivity);
    RecyclerView list = help.findViewById(R.id.recycler_view);
    int count = list.getAdapter().getItemCount();
    // The second-to-last topic is the contact topic, whose details name the app and its email.
    list.findViewHolderForAdapterPosition(count - 2).itemView.performClick();
    Activity details = Screens.follow();
    assertTrue(details instanceof HelpDetailsActivity);
    String contact = text(details, R.id.help_details_text);
    assertTrue(contact, contact.contains(help.getString(R.string.app_name)) && contact.contains(help.getString(R.string.email)));

    // The last topic opens no screen of the app; it starts a mailto view intent.
    list.findViewHolderForAdapterPosition(count - 1).itemView.performClick();
    Intent link = Screens.nextStarted();
    assertEquals(Intent.ACTION_VIEW, link.getAction());
    assertEquals("mailto:" + help.getString(R.string.email), link.getDataString());
  }

  @Test
  public void accessibilitySwitchReloadsTheHomePageInItsAccessibleForm() throws Exception {
    SingleMainActivity home = home();
    click(home, R.id.accessibility_toggle_layout);
    Screens.await(() -> false);
    // The switch is stored under the "accessibility preference" key of the app's shared
    // preferences.
    assertTrue(PreferencesManager.getSharedPreferences(home).getBoolean("accessibility preference", false));
    boolean accessible = false;
    // The accessible home fragment is a child of a top-level fragment, so both levels of fragment
    // managers are searched.
    for (androidx.fragment.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
      for (androidx.fragment.app.Fragment child : f.getChildFragmentManager().getFragments()) {
        accessible |= child instanceof com.calteto.radiofx_kernel.ui.fragments.tabs.AccHomeFragment;
      }
    }
    assertTrue(accessible);
  }

  @Test
  public void deepLinkExtraOpensItsLink() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    // A first launch sets the tutorial flag and the service binder before the deep-link start.
    home();
    Intent start = new Intent(app, SingleMainActivity.class).putExtra("DeepLink", "http://127.0.0.1/pages/wkrf/about");
    Robolectric.buildActivity(SingleMainActivity.class, start).setup().visible();
    // 600 ms of virtual time lets a delayed opening of the link run.
    ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
    Intent link = Screens.nextStarted();
    assertEquals(Intent.ACTION_VIEW, link.getAction());
    assertEquals("http://127.0.0.1/pages/wkrf/about", link.getDataString());
  }
}

/*
 * Drives the single-station home screen under Robolectric against a local backend started once for
 * the class, opening it each time through the launcher's loading screen. Each test starts signed
 * out, calls openHome, then taps, drags or reads views and checks what the screen shows, which
 * intents it starts, the stream volume, or what the backend recorded. openHome creates the radio
 * service by hand and hands the screen a relaying binder, so every command the screen sends is
 * noted in commands before the service receives it. settle and Screens.await give the main looper
 * time while replies from other threads arrive, so most checks follow one of them.
 */
package com.calteto.radiofx_kernel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import com.calteto.radiofx_kernel.managers.PreferencesManager;
import com.calteto.radiofx_kernel.managers.RealmManager;
import com.calteto.radiofx_kernel.model.apiResponseActivate.ApiResponseActivate;
import com.calteto.radiofx_kernel.radio_service.RadioCommands;
import com.calteto.radiofx_kernel.radio_service.RadioService;
import com.calteto.radiofx_kernel.rest.ApiManager;
import com.calteto.radiofx_kernel.server.StationServer;
import com.calteto.radiofx_kernel.ui.activities.CircleMenuActionActivity;
import com.calteto.radiofx_kernel.ui.activities.LoadingActivity;
import com.calteto.radiofx_kernel.ui.activities.SingleMainActivity;
import com.calteto.radiofx_kernel.ui.customviews.CircleMenuLayout;
import com.google.android.material.tabs.TabLayout;
import io.realm.Realm;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import retrofit2.Response;

/**
 * The single-station home screen (SingleMainActivity with TabsFragment and HomeFragment), opened
 * from the start as the app opens it: LoadingActivity with the tutorial done.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
  /**
   * Kept static so the push test can read what this one backend recorded.
   */
  private static StationServer server;

  private Application app;
  /**
   * Replaced by each openHome call.
   */
  private RadioService service;
  /**
   * Names of the commands that reached the service, in order of arrival; JUnit builds a new test
   * instance per method, so each test starts with an empty list.
   */
  private final List<String> commands = new ArrayList<>();

  @BeforeClass
  public static void backend() throws Exception {
    server = Backend.start();
  }

  @Before
  public void signedOut() throws Exception {
    app = RuntimeEnvironment.getApplication();
    Providers.startAll(app);   // a device starts the manifest's providers (Firebase, Picasso) with the app
    // Every test starts signed out; the push test signs in after this.
    RealmManager.realmManager().logout();
  }

  @Test
  public void showsTheStationsNameSchoolLogoAndThemeColour() throws Exception {
    Activity home = openHome();
    // Parsed once so that the player background and the status bar are compared to the same value.
    int theme = Color.parseColor("#C62828");
    assertEquals("Kernel Radio 98.1", this.<TextView>view(home, R.id.text_name).getText().toString());
    assertEquals("WKRF", this.<TextView>view(home, R.id.text_title).getText().toString());   // the school, in the app bar
    // The cast expects a plain colour background; any other drawable type fails the test with a
    // ClassCastException.
    assertEquals(theme, ((ColorDrawable) view(home, R.id.playerView).getBackground()).getColor());
    assertEquals(theme, home.getWindow().getStatusBarColor());
    ImageView logo = view(home, R.id.stationLogoImageView);
    // The logo arrives after the screen opens, so the test waits for a drawable before checking
    // it.
    Screens.await(() -> logo.getDrawable() != null);
    assertNotNull("the station logo inside the ring", logo.getDrawable());
  }

  @Test
  public void playAndPauseDriveTheStream() throws Exception {
    Activity home = openHome();
    ImageView button = view(home, R.id.playPauseButton);
    Screens.await(() -> icon(button) == R.drawable.pause);   // the service reports the stream started
    assertEquals(R.drawable.pause, icon(button));
    // After each click the test waits until the relay has noted the command, then checks the icon.
    button.performClick();
    Screens.await(() -> commands.contains("PAUSE"));
    assertEquals(R.drawable.play, icon(button));
    button.performClick();
    Screens.await(() -> commands.contains("RESUME"));
    assertEquals(R.drawable.pause, icon(button));
  }

  @Test
  public void theMenuShowsTheEnabledItemsAndATapOpensItsPage() throws Exception {
    Activity home = openHome();
    // settle runs the main looper so the work the tap posted has finished before the menu is read.
    view(home, R.id.circleMenuCenter).performClick();
    settle();
    CircleMenuLayout menu = view(home, R.id.circularMenu);
    assertEquals(View.VISIBLE, menu.getVisibility());
    List<Object> tags = new ArrayList<>();
    // The tags are gathered in child order, so the expected list checks both the items and their
    // order.
    for (int i = 0; i < menu.getChildCount(); i++) tags.add(menu.getChildAt(i).getTag());
    // the toggles in res/raw/app_toggles.json, then the station's own podcast link
    assertEquals(List.of("CHAT", "CALENDAR", "PHONE", "INFO", "FACEBOOK", "TWITTER", "INSTAGRAM", "PODCAST",
        "TAG_PODCAST_LINK"), tags);
    // Empties the queue of started activities, so the intent read next is the one the INFO tap
    // starts.
    drainStarted();
    menu.findViewWithTag("INFO").performClick();
    Intent page = Screens.nextStarted();
    assertEquals(CircleMenuActionActivity.class.getName(), page.getComponent().getClassName());
    assertEquals(CircleMenuActionActivity.ACTION_SHOW_INFO, page.getAction());
    assertEquals("wkrf", page.getStringExtra("com.calteto.radiofx_kernel.ARG_STATION"));
  }

  @Test
  public void thePhoneItemAsksForTheCallPermissionAndOnceGrantedOffersTheCall() throws Exception {
    Activity home = openHome();
    // The opening prompt must be answered first, because answerPermissionPrompt always reads the
    // next request, which would otherwise be this one rather than the phone's.
    answerPermissionPrompt(home, PackageManager.PERMISSION_DENIED);   // the notifications prompt the screen opens with
    view(home, R.id.circleMenuCenter).performClick();
    settle();
    this.<CircleMenuLayout>view(home, R.id.circularMenu).findViewWithTag("PHONE").performClick();
    // Granting adds CALL_PHONE to the app's permissions before the result arrives, so the screen's
    // later check finds it granted.
    assertEquals(List.of(Manifest.permission.CALL_PHONE), answerPermissionPrompt(home, PackageManager.PERMISSION_GRANTED));
    settle();
    Dialog call = ShadowDialog.getLatestDialog();
    assertNotNull("the call popup", call);
    assertEquals("Call the station at +1 555 010 9810",
        ((TextView) call.findViewById(android.R.id.message)).getText().toString());
  }

  @Test
  public void shareSendsTheStationsShareText() throws Exception {
    Activity home = openHome();
    drainStarted();
    view(home, R.id.share).performClick();
    Intent chooser = Screens.nextStarted();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    // The chooser wraps the actual send intent in its EXTRA_INTENT extra.
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    assertEquals("I am listening to RadioFX. Join me! "
        + "https://play.google.com/store/apps/details?id=com.calteto.radiofx_kernel",
        send.getStringExtra(Intent.EXTRA_TEXT));
  }

  @Test
  public void theVolumeBarSetsTheStreamVolume() throws Exception {
    Activity home = openHome();
    AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    // Starting at 1 means reaching the maximum can only come from the drag.
    audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
    SeekBar bar = view(home, R.id.seekBar);
    drag(bar, bar.getWidth());   // to the loud end
    assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
  }

  @Test
  public void theTabBarShowsTheEnabledTabsAndSwitches() throws Exception {
    Activity home = openHome();
    TabLayout tabs = view(home, R.id.tabLayout);
    List<String> names = new ArrayList<>();
    for (int i = 0; i < tabs.getTabCount(); i++) names.add(tabs.getTabAt(i).getText().toString());
    assertEquals(List.of("Home", "Favorites", "BROWSE"), names);   // no international tab toggle
    // Index 2 is BROWSE; tapping the tab's view is what a user does, and the pager should follow.
    tabs.getTabAt(2).view.performClick();
    settle();
    assertEquals(2, this.<ViewPager>view(home, R.id.viewpager).getCurrentItem());
  }

  @Test
  public void theUpdateCheckDoesNothingWhenNoUpdateIsOffered() throws Exception {
    Activity home = openHome();
    // One more settle gives the update check time to get its answer and log it.
    settle();
    // Play's library answers that no Play Store is here to offer an update: the check ends there
    assertTrue(ShadowLog.getLogsForTag("NowPlayingActivity").stream()
        .anyMatch(item -> item.msg.startsWith("checkUpdate: -9")));
    // With no IntentSender request recorded, no update flow was launched.
    assertNull("no update flow", Shadows.shadowOf(home).getLastIntentSenderRequest());
    assertFalse(home.isFinishing());
  }

  @Test
  public void pushRegistrationAndActivationReachTheBackendWhenSignedIn() throws Exception {
    PreferencesManager.setFcmToken(app, "fcm-home-1");   // as MyFirebaseMessagingService.onNewToken stores it
    // blockingGet waits for the backend's sign-in reply on this thread.
    Response<ApiResponseActivate> signIn = ApiManager.loginWithFacebook(app, "fb-home", "home.listener@example.com",
        "10001").blockingGet();
    // the session as RealmManager.saveUser stores it (its push-token refresh needs Firebase, not started here)
    Realm.getDefaultInstance().executeTransaction(r -> {
      r.copyToRealmOrUpdate(signIn.body().getData());
      r.copyToRealmOrUpdate(signIn.body().getMeta());
    });
    // The backend files the push registration under this id, and the room's active users under
    // this username.
    String userId = signIn.body().getData().getId();
    String username = signIn.body().getData().getAttributes().getUsername();

    openHome();
    // Registration and joining the room arrive separately, so the wait covers both, and the null
    // checks come before contains.
    Screens.await(() -> server.getPushRegistration(userId) != null && server.getActiveUsers("room-wkrf") != null
        && server.getActiveUsers("room-wkrf").contains(username));
    assertEquals("fcm-home-1", server.getPushRegistration(userId).get("token").getAsString());
    assertEquals("wkrf", server.getPushRegistration(userId).get("stationId").getAsString());
    assertTrue(server.getActiveUsers("room-wkrf").contains(username));
  }

  /**
   * The launcher start with the tutorial done. As a device would, the radio service the home
   * screen starts runs its start command and its binder reaches the screen; the commands that
   * reach it are noted in {@link #commands}.
   */
  private Activity openHome() throws Exception {
    // With the tutorial marked done, the loading screen goes on to the home screen.
    PreferencesManager.setCompletedTutorial(app);
    Intent bind = new Intent(app, RadioService.class);
    // Created but not started; the start command is delivered below, once the screen asks for it.
    service = Robolectric.buildService(RadioService.class, bind).create().get();
    Messenger real = new Messenger(service.onBind(bind));
    // Runs on the main looper, so noting and relaying happen only while the looper is run, as in
    // settle or Screens.await.
    Messenger noted = new Messenger(new Handler(Looper.getMainLooper()) {
      @Override
      public void handleMessage(Message msg) {
        // what is taken as an ordinal of RadioCommands; a value outside that range throws
        // ArrayIndexOutOfBoundsException.
        commands.add(RadioCommands.values()[msg.what].name());
        try {
          // The copy is needed because the message being handled is still in use, and Android
          // refuses to send a message that is in use.
          real.send(Message.obtain(msg));
        } catch (RemoteException e) {
          throw new AssertionError(e);
        }
      }
    });
    // A bind for this intent now receives the relay's binder instead of the service's own.
    Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
        new ComponentName(app, RadioService.class), noted.getBinder());
    Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setClass(app, LoadingActivity.class);
    // setup runs the create, start and resume steps; visible attaches the window so views are laid
    // out.
    Robolectric.buildActivity(LoadingActivity.class, main).setup().visible();
    Activity home = Screens.follow();
    // The screen reached after loading must be the single-station one.
    assertEquals(SingleMainActivity.class, home.getClass());
    // Robolectric only records startService, so the test waits for the screen's request and calls
    // onStartCommand itself with start id 1.
    Screens.await(() -> Shadows.shadowOf(app).peekNextStartedService() != null);
    Intent start = Shadows.shadowOf(app).getNextStartedService();
    service.onStartCommand(start, 0, 1);
    settle();
    return home;
  }

  /** About a second of the main looper, with the backend's replies arriving meanwhile. */
  private static void settle() throws InterruptedException {
    // 20 rounds of 50 ms advance the looper clock by 1000 ms, while the 20 ms sleeps give other
    // threads about 400 ms of real time to deliver.
    for (int i = 0; i < 20; i++) {
      ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
      Thread.sleep(20);
    }
  }

  /** The user answers the system's permission prompt that the screen opened; returns what it asked for. */
  private static List<String> answerPermissionPrompt(Activity activity, int answer) {
    // The permission request is read as the next activity started for a result; if no prompt was
    // opened, this is null and the test fails here.
    Intent prompt = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
    String[] asked = prompt.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
    int[] answers = new int[asked.length];
    Arrays.fill(answers, answer);
    // A denial needs no change to the app's permissions; only a grant is recorded before the
    // result is delivered.
    if (answer == PackageManager.PERMISSION_GRANTED) Shadows.shadowOf(activity.getApplication()).grantPermissions(asked);
    // The result pairs each asked permission with the same answer, as a system prompt's result
    // does.
    Shadows.shadowOf(activity).receiveResult(prompt, Activity.RESULT_OK, new Intent()
        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, answers));
    return List.of(asked);
  }

  private void drainStarted() {
    // Each call removes one intent, so the empty loop runs until the queue is empty.
    while (Shadows.shadowOf(app).getNextStartedActivity() != null) { }
  }

  @SuppressWarnings("unchecked")
  private <V extends View> V view(Activity activity, int id) {
    V view = (V) activity.findViewById(id);
    // Failing with the id's resource name reads better than a later NullPointerException.
    if (view == null) throw new AssertionError("no view " + app.getResources().getResourceEntryName(id));
    return view;
  }

  private static int icon(ImageView view) {
    // The shadow reports which drawable resource the icon was loaded from, so tests can compare it
    // with R.drawable ids.
    return Shadows.shadowOf(view.getDrawable()).getCreatedFromResId();
  }

  /** A finger on the bar's start, moved to x, lifted. */
  private static void drag(View view, float x) throws InterruptedException {
    // All three events share the down time t, with event times spaced 50 ms apart.
    long t = SystemClock.uptimeMillis();
    float y = view.getHeight() / 2f;
    // The press starts at x = 0, the bar's start, at half its height.
    view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, y, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
    // settle lets the screen apply the new progress before the volume is read.
    settle();
  }
}

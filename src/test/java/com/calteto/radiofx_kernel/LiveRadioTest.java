/*
 * Drives live radio end to end under Robolectric against a shared local StationServer. The
 * launcher activity routes to the home screen, and the start intents that screen sends are handed
 * by hand to a RadioService built by a ServiceController. Each test opens the home screen, then
 * waits with Screens.await until the service status, the ExoPlayer held by RadioPlaybackManager,
 * the views or the notifications reach the expected state. setUp wires the bind before any screen
 * opens, so the screen's bind reaches this controller's service. tearDown brings the server back
 * up and destroys that service, so each test starts fresh.
 */
package com.calteto.radiofx_kernel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlayer;
import com.calteto.radiofx_kernel.managers.PreferencesManager;
import com.calteto.radiofx_kernel.radio_service.RadioPlaybackManager;
import com.calteto.radiofx_kernel.radio_service.RadioService;
import com.calteto.radiofx_kernel.radio_service.RadioStatus;
import com.calteto.radiofx_kernel.server.StationServer;
import com.calteto.radiofx_kernel.ui.activities.LoadingActivity;
import com.calteto.radiofx_kernel.utils.Utils;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Live radio from the home screen: the RadioService that the home screen starts and binds plays
 * the station's stream from the backend replacement, and its state reaches the screen and the
 * playback notification.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveRadioTest {
  /**
   * Every title the stream can announce. Which one is on air is not fixed, so the title test
   * checks only membership.
   */
  private static final java.util.List<String> SONGS =
      java.util.Arrays.asList("The Lanterns - Northern Lights", "Mira Vale - Paper Boats", "Static Bloom - Night Drive");
  /**
   * Started once and shared by all tests in the class. setDown switches it to failing answers,
   * which is why tearDown resets it.
   */
  private static StationServer server;
  private Application app;
  private ServiceController<RadioService> controller;
  /**
   * Counts the start ids given to onStartCommand, so each delivered start gets a new, rising id.
   */
  private int startId;

  @BeforeClass
  public static void backend() throws Exception {
    server = Backend.start();
  }

  @Before
  public void setUp() throws Exception {
    app = RuntimeEnvironment.getApplication();
    // Runs the manifest's content providers before any activity is built, so libraries that start
    // from them are ready.
    Providers.startAll(app);
    Shadows.shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);   // the home screen asks
    // Set before the launcher activity is built, so that launch sees the tutorial as done.
    PreferencesManager.setCompletedTutorial(app);
    // The device creates the service on the first start or bind; a bind reaches its command messenger.
    controller = Robolectric.buildService(RadioService.class).create();
    ComponentName name = new ComponentName(app, RadioService.class);
    // Any bind intent naming RadioService gets this controller's own binder, so the screen talks
    // to this service instance and not to a second one.
    Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
        new Intent().setComponent(name), name, controller.get().onBind(new Intent().setComponent(name)));
  }

  @After
  public void tearDown() {
    // A test that takes the server down could otherwise leave it failing for the tests after it.
    server.setDown(false);
    controller.destroy();
  }

  @Test
  public void homeScreenPlaysTheStationThroughItsPlaylistThenPausesAndResumes() throws Exception {
    // openHome also delivers the start intents, which is what makes the service begin loading the
    // stream.
    Activity home = openHome();
    awaitStatus(RadioStatus.PLAYING);
    ExoPlayer player = RadioPlaybackManager.getInstance().getExoPlayer();
    // wkrf's stream is a PLS playlist; the player gets the stream it names
    assertEquals(server.getBaseUrl() + "stream/wkrf", uri(player.getCurrentMediaItem()));
    // STATE_READY with playWhenReady true means the stream is buffered and playing, not just
    // queued.
    Screens.await(() -> player.getPlaybackState() == ExoPlayer.STATE_READY);
    assertTrue(player.getPlayWhenReady());
    ImageView button = home.findViewById(R.id.playPauseButton);
    // drawableOf compares resource ids, so the icon is checked by the drawable it was created
    // from.
    assertEquals(R.drawable.pause, drawableOf(button));

    button.performClick();
    awaitStatus(RadioStatus.PAUSED);
    // The icon changes after the status does, so it is awaited on its own.
    Screens.await(() -> drawableOf(button) == R.drawable.play);
    assertEquals(R.drawable.play, drawableOf(button));
    assertFalse(player.getPlayWhenReady());
    AudioManager audio = app.getSystemService(AudioManager.class);
    // Pausing alone must release audio focus, before any resume asks for it again.
    assertNotNull(Shadows.shadowOf(audio).getLastAbandonedAudioFocusRequest());   // the main pause gives focus back

    button.performClick();
    Screens.await(() -> drawableOf(button) == R.drawable.pause);
    assertEquals(R.drawable.pause, drawableOf(button));
    assertTrue(player.getPlayWhenReady());
    // Reads the most recent focus request, which is the one the resume just made.
    assertEquals("focus asked for as media, so the system ducks and routes it as music", AudioAttributes.USAGE_MEDIA,
        Shadows.shadowOf(audio).getLastAudioFocusRequest().audioFocusRequest.getAudioAttributes().getUsage());
  }

  @Test
  public void songTitleFromTheStreamAndItsAlbumArtReachTheHomeScreen() throws Exception {
    Activity home = openHome();
    TextView track = home.findViewById(R.id.trackName);
    // the stream's ICY StreamTitle is "Artist - Title" of the song on air
    Screens.await(() -> SONGS.contains(track.getText().toString()));
    assertTrue(track.getText().toString(), SONGS.contains(track.getText().toString()));
    // The art URL is a static field that stays null until a lookup for the current title has set
    // it.
    Screens.await(() -> Utils.songAlbumArt != null);
    assertTrue(Utils.songAlbumArt, Utils.songAlbumArt.startsWith(server.getBaseUrl() + "images/art-"));
  }

  @Test
  public void playbackNotificationShowsTheStationAndItsButtonsActOnTheService() throws Exception {
    openHome();
    awaitStatus(RadioStatus.PLAYING);
    ExoPlayer player = RadioPlaybackManager.getInstance().getExoPlayer();
    Screens.await(() -> player.getPlaybackState() == ExoPlayer.STATE_READY);   // the stream has started
    // A foreground notification shows the service was promoted to the foreground while playing.
    assertNotNull(Shadows.shadowOf(controller.get()).getLastForegroundNotification());

    // Sending the button's PendingIntent reaches the service the same way a tap would. action
    // throws AssertionError when no button has that title.
    action(playbackNotification(), "Pause").actionIntent.send();
    awaitStatus(RadioStatus.PAUSED);
    // Read again after pausing, because the service reposts the notification with Play in place of
    // Pause.
    Notification paused = playbackNotification();
    assertEquals("Kernel Radio 98.1", paused.extras.getString(Notification.EXTRA_TITLE));
    assertEquals("WKRF", paused.extras.getString(Notification.EXTRA_TEXT));
    Screens.await(() -> !player.getPlayWhenReady());
    assertFalse(player.getPlayWhenReady());

    action(paused, "Play").actionIntent.send();
    Screens.await(() -> player.getPlayWhenReady());
    assertTrue(player.getPlayWhenReady());
    // Once playing again, the reposted notification offers Pause.
    assertNotNull(action(playbackNotification(), "Pause"));
  }

  @Test
  public void deadStreamReportsErrorAndTheHomeScreenRetriesLive() throws Exception {
    // openHomeScreen does not deliver the starts, so the server can fail before the service first
    // fetches anything.
    Activity home = openHomeScreen();
    server.setDown(true);   // the station's playlist and stream answer 500
    // Only now does the service get its start intents and ask for the failing playlist.
    deliverStarts();
    awaitStatus(RadioStatus.ERROR);
    ImageView button = home.findViewById(R.id.playPauseButton);
    Screens.await(() -> !button.isEnabled());
    assertFalse(button.isEnabled());
    assertEquals(R.drawable.play, drawableOf(button));

    server.setDown(false);
    // Advancing the main looper's clock runs the screen's delayed retry without waiting in real
    // time.
    ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);   // the screen goes live again after 10 s
    awaitStatus(RadioStatus.PLAYING);
    Screens.await(button::isEnabled);
    assertTrue(button.isEnabled());
    assertEquals(R.drawable.pause, drawableOf(button));
  }

  @Test
  public void removingTheAppsTaskStopsPlaybackAndClearsTheNotification() throws Exception {
    openHome();
    awaitStatus(RadioStatus.PLAYING);
    ExoPlayer player = RadioPlaybackManager.getInstance().getExoPlayer();
    assertNotNull(playbackNotification());

    // Called directly, because swiping the app away has no equivalent under Robolectric.
    controller.get().onTaskRemoved(new Intent());   // the user swipes the app away
    Screens.await(() -> player.getPlaybackState() == ExoPlayer.STATE_IDLE);
    assertEquals(ExoPlayer.STATE_IDLE, player.getPlaybackState());
    assertTrue(Shadows.shadowOf(controller.get()).isStoppedBySelf());
    // The notification must be gone entirely, not just updated.
    assertTrue(Shadows.shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    assertNotNull(Shadows.shadowOf(app.getSystemService(AudioManager.class)).getLastAbandonedAudioFocusRequest());
  }

  // ------------------------------------------------------------------ helpers

  /** Starts the app at its launcher activity and opens the home screen it routes to. */
  private Activity openHome() throws Exception {
    Activity home = openHomeScreen();
    deliverStarts();
    return home;
  }

  private Activity openHomeScreen() throws Exception {
    // ACTION_MAIN with CATEGORY_LAUNCHER builds the same intent a launcher tap sends.
    Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, LoadingActivity.class);
    Robolectric.buildActivity(LoadingActivity.class, main).setup().visible();
    Activity home = Screens.follow();
    // Waits until the home screen has sent its start intent, so deliverStarts has something to
    // hand over.
    Screens.await(() -> Shadows.shadowOf(app).peekNextStartedService() != null);
    return home;
  }

  /** Hands the service the start intents the app sent, as the device does. */
  private void deliverStarts() {
    // getNextStartedService removes each intent it returns. The loop ends once the queue is empty,
    // and a later call delivers only newer starts.
    for (Intent start; (start = Shadows.shadowOf(app).getNextStartedService()) != null; ) {
      // Pre-increment makes the first start id 1.
      controller.withIntent(start).startCommand(0, ++startId);
    }
  }

  private void awaitStatus(RadioStatus status) throws InterruptedException {
    Screens.await(() -> controller.get().getCurrentRadioStatus() == status);
    // Asserting after the wait puts the expected and actual status in the failure message.
    assertEquals(status, controller.get().getCurrentRadioStatus());
  }

  private Notification playbackNotification() {
    // Looks up the notification posted under id 27, the one these tests treat as the playback
    // notification.
    return Shadows.shadowOf(app.getSystemService(NotificationManager.class)).getNotification(27);
  }

  private static Notification.Action action(Notification notification, String title) {
    for (Notification.Action action : notification.actions) {
      // contentEquals is used because an action's title is a CharSequence, not necessarily a
      // String.
      if (title.contentEquals(action.title)) return action;
    }
    throw new AssertionError("no " + title + " button");
  }

  private static String uri(MediaItem item) {
    // localConfiguration holds the URI the player actually loads, such as the stream a playlist
    // named.
    return item.localConfiguration.uri.toString();
  }

  private static int drawableOf(ImageView view) {
    // Gives the resource id the view's drawable was inflated from.
    return Shadows.shadowOf(view.getDrawable()).getCreatedFromResId();
  }
}

/*
 * Tests RadioService as an outside caller reaches it: a voice-search intent sent to
 * LoadingActivity, commands injected into the service's media session, and a MediaBrowserCompat
 * that walks the browse tree. setUp builds the service through Screens.bindMediaBrowserService, so
 * a browser's connect reaches that same instance, and tearDown disconnects any browser before
 * destroying the service. Each test ends in assertPlays, which reads the RadioPlaybackManager
 * singleton's ExoPlayer. The helpers wait with Screens.await, which runs the main looper until a
 * condition holds or 30 s pass and then returns without failing, so the next assertion is what
 * reports a timeout.
 */
package com.calteto.radiofx_kernel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.media.MediaBrowserCompat;
import androidx.media3.exoplayer.ExoPlayer;
import com.calteto.radiofx_kernel.managers.PreferencesManager;
import com.calteto.radiofx_kernel.radio_service.RadioPlaybackManager;
import com.calteto.radiofx_kernel.radio_service.RadioService;
import com.calteto.radiofx_kernel.server.StationServer;
import com.calteto.radiofx_kernel.ui.activities.LoadingActivity;
import java.util.ArrayList;
import java.util.List;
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
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The RadioService as other apps reach it: voice search ("play <station>") through LoadingActivity
 * and the media session, and the media-browser tree that cars and watches browse and play from.
 */
@RunWith(RobolectricTestRunner.class)
public class RadioBrowseTest {
  /**
   * Started once for the class and shared by every test; its base URL is the prefix of each
   * expected stream URI.
   */
  private static StationServer server;
  private Application app;
  /**
   * A new service per test: session() reaches into its media session, and deliverStarts hands it
   * the recorded start intents.
   */
  private ServiceController<RadioService> controller;
  /**
   * Set only by the browsing test, so it stays null in the others.
   */
  private MediaBrowserCompat browser;
  /**
   * Start ids for startCommand, incremented before each delivery so the first is 1.
   */
  private int startId;

  @BeforeClass
  public static void backend() throws Exception {
    server = Backend.start();
  }

  @Before
  public void setUp() throws Exception {
    app = RuntimeEnvironment.getApplication();
    Providers.startAll(app);
    PreferencesManager.setCompletedTutorial(app);
    controller = Screens.bindMediaBrowserService();
  }

  @After
  public void tearDown() {
    // Disconnect before destroy so the browser is not left bound to a destroyed service.
    if (browser != null) browser.disconnect();
    controller.destroy();
  }

  @Test
  public void voiceSearchReceivedByTheSplashScreenPlaysTheMatchingStation() throws Exception {
    Intent voice = new Intent(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH).setClass(app, LoadingActivity.class)
        .putExtra(SearchManager.QUERY, "kernel radio");
    Robolectric.buildActivity(LoadingActivity.class, voice).setup().visible();
    // Robolectric records startService without running the service; peek only checks that a start
    // arrived, and deliverStarts then consumes and runs it.
    Screens.await(() -> Shadows.shadowOf(app).peekNextStartedService() != null);
    deliverStarts();
    assertPlays("stream/wkrf");
  }

  @Test
  public void sessionSearchForAnUnknownNamePlaysTheDefaultStation() throws Exception {
    loadStations();
    // "Jazz Planet" names no loaded station, yet the stream expected is still wkrf.
    session("onPlayFromSearch", "Jazz Planet");
    assertPlays("stream/wkrf");
  }

  @Test
  public void browserGetsTheStationsWithTheirLiveStreamAndPodcastsAndPlaysOneByMediaId() throws Exception {
    loadStations();
    // A no-op connection callback and no root hints; the binding registered in setUp lets this
    // connect reach the controller's service.
    browser = new MediaBrowserCompat(app, new ComponentName(app, RadioService.class),
        new MediaBrowserCompat.ConnectionCallback(), null);
    browser.connect();
    Screens.await(() -> browser.isConnected());
    assertEquals("my_media_root_id", browser.getRoot());
    assertEquals(List.of("stations"), ids(children(browser.getRoot())));

    List<MediaBrowserCompat.MediaItem> stations = children("stations");
    assertEquals(List.of("station_wkrf"), ids(stations));
    assertEquals("Kernel Radio 98.1", stations.get(0).getDescription().getSubtitle().toString());
    List<MediaBrowserCompat.MediaItem> station = children("station_wkrf");
    // Only the live item is checked as playable; the podcasts item is checked by id alone.
    assertEquals(List.of("live_wkrf", "podcasts_wkrf"), ids(station));
    assertTrue(station.get(0).isPlayable());

    session("onPlayFromMediaId", "live_wkrf");
    assertPlays("stream/wkrf");
  }

  // ------------------------------------------------------------------ helpers

  /** The app's start: the splash screen loads the stations into the local store. */
  private void loadStations() throws Exception {
    Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, LoadingActivity.class);
    Robolectric.buildActivity(LoadingActivity.class, main).setup().visible();
    Screens.await(() -> Screens.nextStarted() != null);
  }

  /** A controller's command as the system hands it to the service's media session. */
  private void session(String command, String argument) {
    // Reflection takes the mCbStub field of the object the service's session exposes as its
    // platform session, and calls the named command on it with a caller package, pid 0, uid 0, the
    // argument and empty extras. This delivers the command as if another app's controller had sent
    // it.
    Object stub = ReflectionHelpers.getField(controller.get().getMediaSession().getMediaSession(), "mCbStub");
    ReflectionHelpers.callInstanceMethod(stub, command,
        ClassParameter.from(String.class, "com.google.android.googlequicksearchbox"),
        ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0),
        ClassParameter.from(String.class, argument), ClassParameter.from(Bundle.class, new Bundle()));
  }

  private List<MediaBrowserCompat.MediaItem> children(String parent) throws InterruptedException {
    List<MediaBrowserCompat.MediaItem> loaded = new ArrayList<>();
    // A one-element array so the anonymous callback can set the flag the awaiting lambda reads.
    boolean[] done = {false};
    browser.subscribe(parent, new MediaBrowserCompat.SubscriptionCallback() {
      @Override
      public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children) {
        // Clearing first means that, if the callback runs more than once, the list holds only the
        // last delivery.
        loaded.clear();
        loaded.addAll(children);
        done[0] = true;
      }
    });
    Screens.await(() -> done[0]);
    // Unsubscribing lets a later call for the same parent register a fresh callback and wait
    // again.
    browser.unsubscribe(parent);
    return loaded;
  }

  private static List<String> ids(List<MediaBrowserCompat.MediaItem> items) {
    List<String> ids = new ArrayList<>();
    for (MediaBrowserCompat.MediaItem item : items) ids.add(item.getMediaId());
    return ids;
  }

  private void deliverStarts() {
    // Each pass consumes one recorded start intent and runs it on the service with flags 0, until
    // none are left.
    for (Intent start; (start = Shadows.shadowOf(app).getNextStartedService()) != null; ) {
      controller.withIntent(start).startCommand(0, ++startId);
    }
  }

  private void assertPlays(String stream) throws InterruptedException {
    // The player may not exist yet, and may exist before it has an item, so both must be non-null.
    Screens.await(() -> RadioPlaybackManager.getInstance().getExoPlayer() != null
        && RadioPlaybackManager.getInstance().getExoPlayer().getCurrentMediaItem() != null);
    ExoPlayer player = RadioPlaybackManager.getInstance().getExoPlayer();
    assertEquals(server.getBaseUrl() + stream, player.getCurrentMediaItem().localConfiguration.uri.toString());
    assertTrue(player.getPlayWhenReady());
  }
}

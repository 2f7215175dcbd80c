/*
 * Checks the media-browser tree that RadioService offers to outside controllers. After the
 * launcher start has run, a MediaBrowserCompat connects to the service that
 * Screens.bindMediaBrowserService wired up. It opens a station folder and then its podcast folder,
 * and checks the episode items. It then plays one episode by calling the session's callback stub
 * as the system would, and waits until the shared ExoPlayer's current item is that episode's audio
 * URL. children subscribes, waits for a non-empty load and unsubscribes, so folders must be opened
 * in order from station to podcasts.
 */
package com.calteto.radiofx_kernel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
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

/** A station's podcasts in the media-browser tree that cars and watches browse and play from. */
@RunWith(RobolectricTestRunner.class)
public class PodcastBrowseTest {
  private static StationServer server;
  private Application app;
  private ServiceController<RadioService> controller;
  /**
   * Made inside the test, so tearDown disconnects it only when the test got that far.
   */
  private MediaBrowserCompat browser;

  @BeforeClass
  public static void backend() throws Exception {
    server = Backend.start();
  }

  @Before
  public void setUp() throws Exception {
    app = RuntimeEnvironment.getApplication();
    Providers.startAll(app);
    PreferencesManager.setCompletedTutorial(app);
    // Gives the controller whose service answers the browser's bind.
    controller = Screens.bindMediaBrowserService();
  }

  @After
  public void tearDown() {
    if (browser != null) browser.disconnect();
    controller.destroy();
  }

  @Test
  public void browserListsTheStationsPodcastEpisodesAndPlaysOne() throws Exception {
    Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, LoadingActivity.class);
    Robolectric.buildActivity(LoadingActivity.class, main).setup().visible();
    // The launcher start must have reached the service before the browser connects.
    Screens.await(() -> Screens.nextStarted() != null);
    browser = new MediaBrowserCompat(app, new ComponentName(app, RadioService.class),
        new MediaBrowserCompat.ConnectionCallback(), null);
    browser.connect();
    Screens.await(() -> browser.isConnected());

    children("station_wkrf");   // opening the station fetches its feed
    List<MediaBrowserCompat.MediaItem> episodes = children("podcasts_wkrf");   // its one channel, opened
    // Episode ids come back in feed order. The second one is the one played below.
    assertEquals(List.of("episode_wkrf_0_0", "episode_wkrf_0_1"), ids(episodes));
    assertEquals("Listener call-in", episodes.get(1).getDescription().getTitle().toString());
    assertTrue(episodes.get(1).isPlayable());

    session("onPlayFromMediaId", "episode_wkrf_0_1");
    String audio = server.getBaseUrl() + "podcasts/wkrf/morning-crew/ep2.wav";
    // getExoPlayer and the current item can be null until playback begins, hence the checks before
    // the URI compare.
    Screens.await(() -> RadioPlaybackManager.getInstance().getExoPlayer() != null
        && RadioPlaybackManager.getInstance().getExoPlayer().getCurrentMediaItem() != null
        && audio.equals(RadioPlaybackManager.getInstance().getExoPlayer().getCurrentMediaItem().localConfiguration.uri.toString()));
    ExoPlayer player = RadioPlaybackManager.getInstance().getExoPlayer();
    assertEquals(audio, player.getCurrentMediaItem().localConfiguration.uri.toString());
    assertTrue(player.getPlayWhenReady());
  }

  /** A controller's command as the system hands it to the service's media session. */
  private void session(String command, String argument) {
    // The session's internal callback stub is reached by reflection, so the command enters by the
    // same path a remote controller's call takes.
    Object stub = ReflectionHelpers.getField(controller.get().getMediaSession().getMediaSession(), "mCbStub");
    // The arguments are a caller package name, two ints passed as zero, the media id and empty
    // extras.
    ReflectionHelpers.callInstanceMethod(stub, command,
        ClassParameter.from(String.class, "com.google.android.googlequicksearchbox"),
        ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0),
        ClassParameter.from(String.class, argument), ClassParameter.from(Bundle.class, new Bundle()));
  }

  private List<MediaBrowserCompat.MediaItem> children(String parent) throws InterruptedException {
    List<MediaBrowserCompat.MediaItem> loaded = new ArrayList<>();
    // A one-element array lets the anonymous callback set a flag that the wait's lambda can read.
    boolean[] done = {false};
    browser.subscribe(parent, new MediaBrowserCompat.SubscriptionCallback() {
      @Override
      public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children) {
        loaded.clear();
        loaded.addAll(children);
        done[0] = !children.isEmpty();   // a folder whose feed is still loading comes again once it is in
      }
    });
    Screens.await(() -> done[0]);
    // Unsubscribing stops later callbacks from clearing and refilling the list after it is
    // returned.
    browser.unsubscribe(parent);
    return loaded;
  }

  private static List<String> ids(List<MediaBrowserCompat.MediaItem> items) {
    List<String> ids = new ArrayList<>();
    for (MediaBrowserCompat.MediaItem item : items) ids.add(item.getMediaId());
    return ids;
  }

}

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

/**
 * Live radio from the home screen: the RadioService that the home screen starts and binds plays
 * the station's stream from the backend replacement, and its state reaches the screen and the
 * playback notification.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveRadioTest {
  private static StationServer server;
  private Application app;
  private ServiceController<RadioService> controller;
  private int startId;

  @BeforeClass
  public static void backend() throws Exception {
    server = Backend.start();
  }

  @Before
  public void setUp() throws Exception {
    app = RuntimeEnvironment.getApplication();
    Providers.startAll(app);
    Shadows.shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);   // the home screen asks
    PreferencesManager.setCompletedTutorial(app);
    // The device creates the service on the first start or bind; a bind reaches its command messenger.
    controller = Robolectric.buildService(RadioService.class).create();
    ComponentName name = new ComponentName(app, RadioService.class);
    Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
        new Intent().setComponent(name), name, controller.get().onBind(new Intent().setComponent(name)));
  }

  @After
  public void tearDown() {
    server.setDown(false);
    controller.destroy();
  }

  @Test
  public void homeScreenPlaysTheStationThroughItsPlaylistThenPausesAndResumes() throws Exception {
    Activity home = openHome();
    awaitStatus(RadioStatus.PLAYING);
    ExoPlayer player = RadioPlaybackManager.getInstance().getExoPlayer();
    // wkrf's stream is a PLS playlist; the player gets the stream it names
    assertEquals(server.getBaseUrl() + "stream/wkrf", uri(player.getCurrentMediaItem()));
    Screens.await(() -> player.getPlaybackState() == ExoPlayer.STATE_READY);
    assertTrue(player.getPlayWhenReady());
    ImageView button = home.findViewById(R.id.playPauseButton);
    assertEquals(R.drawable.pause, drawableOf(button));

    button.performClick();
    awaitStatus(RadioStatus.PAUSED);
    Screens.await(() -> drawableOf(button) == R.drawable.play);
    assertEquals(R.drawable.play, drawableOf(button));
    assertFalse(player.getPlayWhenReady());
    AudioManager audio = app.getSystemService(AudioManager.class);
    assertNotNull(Shadows.shadowOf(audio).getLastAbandonedAudioFocusRequest());   // the main pause gives focus back

    button.performClick();
    Screens.await(() -> drawableOf(button) == R.drawable.pause);
    assertEquals(R.drawable.pause, drawableOf(button));
    assertTrue(player.getPlayWhenReady());
  }

  // ------------------------------------------------------------------ helpers

  /** Starts the app at its launcher activity and opens the home screen it routes to. */
  private Activity openHome() throws Exception {
    Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, LoadingActivity.class);
    Robolectric.buildActivity(LoadingActivity.class, main).setup().visible();
    Activity home = Screens.follow();
    Screens.await(() -> Shadows.shadowOf(app).peekNextStartedService() != null);
    deliverStarts();
    return home;
  }

  /** Hands the service the start intents the app sent, as the device does. */
  private void deliverStarts() {
    for (Intent start; (start = Shadows.shadowOf(app).getNextStartedService()) != null; ) {
      controller.withIntent(start).startCommand(0, ++startId);
    }
  }

  private void awaitStatus(RadioStatus status) throws InterruptedException {
    Screens.await(() -> controller.get().getCurrentRadioStatus() == status);
    assertEquals(status, controller.get().getCurrentRadioStatus());
  }

  private static String uri(MediaItem item) {
    return item.localConfiguration.uri.toString();
  }

  private static int drawableOf(ImageView view) {
    return Shadows.shadowOf(view.getDrawable()).getCreatedFromResId();
  }
}

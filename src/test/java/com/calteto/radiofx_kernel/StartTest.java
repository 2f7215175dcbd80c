/*
 * Tests the launcher start of LoadingActivity against the shared StationServer, with the server's
 * mode chosen before each launch: healthy, failing with 500, or answering with no stations. A test
 * reads the outcome either as the class of the next started activity or as the message of the
 * latest shown dialog. The server is static and shared by every test in the class, so @After turns
 * both failure modes off again.
 */
package com.calteto.radiofx_kernel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import com.calteto.radiofx_kernel.managers.PreferencesManager;
import com.calteto.radiofx_kernel.server.StationServer;
import com.calteto.radiofx_kernel.ui.activities.AuthActivity;
import com.calteto.radiofx_kernel.ui.activities.LoadingActivity;
import com.calteto.radiofx_kernel.ui.activities.SingleMainActivity;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/** The start: the launcher intent to LoadingActivity, which loads the stations and routes on. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
  private static StationServer server;

  @BeforeClass
  public static void backend() throws Exception {
    server = Backend.start();
  }

  @After
  public void reset() {
    server.setDown(false);
    server.setEmptyStations(false);
  }

  /**
   * Builds through setup and visible, then returns the controller so a test can drive further
   * lifecycle steps.
   */
  private static ActivityController<LoadingActivity> launch() {
    Application app = RuntimeEnvironment.getApplication();
    Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setClass(app, LoadingActivity.class);
    return Robolectric.buildActivity(LoadingActivity.class, main).setup().visible();
  }

  @Test
  public void firstStartLoadsTheStationAndOpensOnboarding() throws Exception {
    launch();
    assertEquals(AuthActivity.class.getName(), nextStartedAfterLoading());
    // The extra's default is false, so a start without GET_STARTED fails here.
    assertTrue(Screens.nextStarted().getBooleanExtra("GET_STARTED", false));
  }

  @Test
  public void withTheTutorialDoneItOpensTheSingleStationHome() throws Exception {
    PreferencesManager.setCompletedTutorial(RuntimeEnvironment.getApplication());
    launch();
    assertEquals(SingleMainActivity.class.getName(), nextStartedAfterLoading());
  }

  @Test
  public void aSecondResumeDuringTheSplashStillOpensTheHomeOnce() throws Exception {
    PreferencesManager.setCompletedTutorial(RuntimeEnvironment.getApplication());
    // Pause and resume while loading is still in flight.
    launch().pause().resume();   // the screen goes off and on again while the splash shows
    assertEquals(SingleMainActivity.class.getName(), nextStartedAfterLoading());
    // Consumes the first start, so any start still recorded afterwards must be a second one.
    Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    // A fixed wait rather than await, because the condition checked next is that nothing happens.
    Screens.settle(2000);   // time for a second answer to arrive
    assertNull(Screens.nextStarted());
  }

  @Test
  public void backendAnswering500ShowsServiceIsDown() throws Exception {
    server.setDown(true);
    launch();
    assertEquals(RuntimeEnvironment.getApplication().getString(R.string.service_is_down), Screens.dialogMessage());
  }

  @Test
  public void emptyStationListShowsNotSupported() throws Exception {
    server.setEmptyStations(true);
    launch();
    assertEquals(RuntimeEnvironment.getApplication().getString(R.string.not_supported_station_data),
        Screens.dialogMessage());
  }

  /**
   * Only peeks at the next start, so callers can read the same intent again; if nothing starts
   * within 30 s, this fails with a null pointer.
   */
  private static String nextStartedAfterLoading() throws InterruptedException {
    Screens.await(() -> Screens.nextStarted() != null);
    return Screens.nextStarted().getComponent().getClassName();
  }
}

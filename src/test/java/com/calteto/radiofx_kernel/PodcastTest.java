/*
 * Exercises the podcast page and podcast playback on the home screen, using helpers shared from
 * StationPagesTest. Before each test, the radio service is wired, the home screen opened and its
 * start intents delivered. Tests then open the page from the circular menu item tagged
 * TAG_PODCAST_LINK. playEpisode taps an episode row, waits for the page to finish, delivers the
 * start the tap caused, and resumes the home screen once it shows podcast mode with a total time.
 * Results are read from the views and from the shared ExoPlayer; the length check reads the stub
 * data file directly.
 */
package com.calteto.radiofx_kernel;

import static com.calteto.radiofx_kernel.StationPagesTest.all;
import static com.calteto.radiofx_kernel.StationPagesTest.follow;
import static com.calteto.radiofx_kernel.StationPagesTest.openHome;
import static com.calteto.radiofx_kernel.StationPagesTest.runServiceStarts;
import static com.calteto.radiofx_kernel.StationPagesTest.tapMenu;
import static com.calteto.radiofx_kernel.StationPagesTest.text;
import static com.calteto.radiofx_kernel.StationPagesTest.view;
import static com.calteto.radiofx_kernel.StationPagesTest.wireRadioService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import androidx.media3.common.Player;
import com.calteto.radiofx_kernel.radio_service.RadioPlaybackManager;
import com.calteto.radiofx_kernel.radio_service.RadioService;
import com.calteto.radiofx_kernel.server.StationServer;
import com.google.gson.JsonParser;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/** The podcast page of the circular menu: the station's feed, its episodes, and playing one. */
@RunWith(RobolectricTestRunner.class)
public class PodcastTest {
  private static StationServer server;
  private ServiceController<RadioService> service;
  /**
   * The controller is kept, not just the activity, so playEpisode can resume home after the
   * podcast page closes.
   */
  private ActivityController<? extends Activity> home;

  @BeforeClass
  public static void backend() throws Exception {
    server = Backend.start();
  }

  @Before
  public void startAtHome() throws Exception {
    service = wireRadioService();
    home = openHome();
    // Delivers the home screen's starts so the service is running live before any podcast is
    // opened.
    runServiceStarts(service);
  }

  @After
  public void reset() {
    // Needed because the failing-feed test takes the shared server down.
    server.setDown(false);
  }

  @Test
  public void thePodcastPageListsTheFeedsEpisodes() throws Exception {
    Activity page = openPodcasts();
    assertEquals(List.of("Festival preview", "Listener call-in"), titles(page));
    // The path is relative to the test's working directory.
    long seconds = JsonParser.parseString(Files.readString(Paths.get("stubs/server/data/stations.json"))).getAsJsonObject()
        .getAsJsonArray("stations").get(0).getAsJsonObject().getAsJsonArray("podcasts").get(0).getAsJsonObject()
        .getAsJsonArray("episodes").get(0).getAsJsonObject().get("seconds").getAsLong();   // the first episode's length in the data
    // Minutes and zero-padded seconds: 95 s gives 95/60 = 1 and 95%60 = 35, so "(1:35)".
    assertEquals(String.format("Who plays where :  (%d:%02d)", seconds / 60, seconds % 60), text(page, "tv_subtitle"));
    for (View date : all(page.getWindow().getDecorView(), "tv_pub_date")) {   // the feed's dates, shown the device's way
      // A "+0000" offset in the text would mean the raw feed timestamp was shown unformatted.
      assertFalse(((TextView) date).getText().toString().contains("+0000"));
    }
  }

  @Test
  public void aFeedThatFailsToLoadShowsAnEmptyList() throws Exception {
    server.setDown(true);
    Activity page = tapMenu(home, "TAG_PODCAST_LINK");
    // The progress bar hides once loading ends, even when it failed.
    Screens.await(() -> !view(page, "progressBar").isShown());
    assertFalse(view(page, "progressBar").isShown());
    assertTrue(view(page, "recyclerViewPodcast").isShown());
    assertTrue(titles(page).isEmpty());
  }

  @Test
  public void tappingAnEpisodePlaysItAndHomeShowsPodcastMode() throws Exception {
    // Index 1 is the second row, "Listener call-in".
    playEpisode(1);
    Activity h = home.get();
    Screens.await(() -> "02:00".equals(text(h, "tvTotalTime")));
    assertEquals("Listener call-in : Your stories", text(h, "trackName"));
    assertTrue(view(h, "playPausePodcastView").isShown());
    assertEquals("02:00", text(h, "tvTotalTime"));   // the length the service reports: episode 2 is 120 s
  }

  @Test
  public void nextAndPreviousPlayTheNeighbouringEpisodes() throws Exception {
    playEpisode(1);
    Activity h = home.get();
    // No wait follows the clicks, so the track name must change as soon as each click is handled.
    view(h, "btnNext").performClick();
    assertEquals("Festival preview : Who plays where", text(h, "trackName"));
    view(h, "btnPrevious").performClick();
    assertEquals("Listener call-in : Your stories", text(h, "trackName"));
  }

  @Test
  public void goLiveReturnsToTheStream() throws Exception {
    playEpisode(1);
    Activity h = home.get();
    view(h, "goLiveLayout").performClick();
    // Waits for the live button to come back before checking that the podcast controls are hidden.
    Screens.await(() -> view(h, "playPauseButton").isShown());
    assertFalse(view(h, "playPausePodcastView").isShown());
    assertTrue(view(h, "playPauseButton").isShown());
  }

  @Test
  public void forwardAndBackSeekMoveThePlayersPosition() throws Exception {
    playEpisode(1);
    Activity h = home.get();
    // How far each seek moved the player. The position itself is not compared: here the player's
    // audio runs unpaced, so after a seek it may race on to the end of what it has loaded.
    List<Long> moves = new ArrayList<>();
    // Added before either click, so both seeks are recorded.
    RadioPlaybackManager.getInstance().getExoPlayer().addListener(new Player.Listener() {
      @Override
      public void onPositionDiscontinuity(Player.PositionInfo from, Player.PositionInfo to, int reason) {
        // Only seeks count, each as a jump in position: from 20000 ms to 35000 ms records 15000.
        if (reason == Player.DISCONTINUITY_REASON_SEEK) moves.add(to.positionMs - from.positionMs);
      }
    });
    view(h, "btnForward").performClick();
    Screens.await(() -> moves.size() == 1);
    view(h, "btnBackward").performClick();
    Screens.await(() -> moves.size() == 2);
    assertEquals(List.of(15_000L, -15_000L), moves);
  }

  @Test
  public void leavingAnEpisodeAndComingBackResumesWhereItWas() throws Exception {
    playEpisode(1);
    Activity h = home.get();
    // Waits until at least 30 s is shown, so resuming is clearly different from starting over.
    Screens.await(() -> shownMillis(h) >= 30_000);
    long seen = shownMillis(h);
    view(h, "goLiveLayout").performClick();
    Screens.await(() -> view(h, "playPauseButton").isShown());
    playEpisode(1);   // from the start it would be some 10 s in by now
    assertTrue("left at " + seen + " ms, back at " + position(), position() >= seen);
  }

  // ------------------------------------------------------------

  private Activity openPodcasts() throws Exception {
    // Waits for rows, since the feed loads after the page opens.
    Activity page = tapMenu(home, "TAG_PODCAST_LINK");
    Screens.await(() -> !titles(page).isEmpty());
    return page;
  }

  /** Taps the episode's row on the podcast page, then comes back to the home screen as it plays. */
  private void playEpisode(int index) throws Exception {
    // Tapped directly rather than through tapMenu, because follow(home) needs the page's
    // controller to close it afterwards.
    home.get().getWindow().getDecorView().findViewWithTag("TAG_PODCAST_LINK").performClick();
    ActivityController<? extends Activity> page = follow(home);
    Activity p = page.get();
    // Waits until the row at index exists before picking it.
    Screens.await(() -> titles(p).size() > index);
    View row = all(p.getWindow().getDecorView(), "tv_title").get(index);
    while (!row.isClickable()) row = (View) row.getParent();
    row.performClick();
    // Tapping an episode makes the page finish itself.
    Screens.await(p::isFinishing);
    // Delivers the start intent the tap sent to the service.
    runServiceStarts(service);
    // Takes the page down and resumes home, as going back to the home screen would.
    page.pause().stop().destroy();
    home.resume();
    Screens.await(() -> view(home.get(), "playPausePodcastView").isShown()
        && text(home.get(), "tvTotalTime").matches("0[1-9]:\\d\\d"));
  }

  private static long shownMillis(Activity h) {
    String[] mmss = text(h, "tvCurrentTime").split(":");
    // Turns "mm:ss" into milliseconds: "01:05" gives (1*60 + 5)*1000 = 65000.
    return (Long.parseLong(mmss[0]) * 60 + Long.parseLong(mmss[1])) * 1000;
  }

  private static long position() {
    return RadioPlaybackManager.getInstance().getExoPlayer().getCurrentPosition();
  }

  private static List<String> titles(Activity page) {
    List<String> out = new ArrayList<>();
    for (View v : all(page.getWindow().getDecorView(), "tv_title")) out.add(((TextView) v).getText().toString());
    return out;
  }
}

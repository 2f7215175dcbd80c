/*
 * Drives the app from its launcher start to the home screen, then opens station pages and checks
 * their text, web-view URLs, play and pause, and closing. Pages are opened by tapping the circular
 * menu's tagged items or by calling NavigationManager directly. Each test first binds
 * RadioService, then starts the app, then delivers the service starts the app queued. follow()
 * takes the next activity intent the app started, pauses the screen below it and builds the new
 * one, so each test moves from screen to screen through it. One backend serves every test in the
 * class, and its base URL appears in expected values.
 */
package com.calteto.radiofx_kernel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import com.calteto.radiofx_kernel.managers.NavigationManager;
import com.calteto.radiofx_kernel.managers.PreferencesManager;
import com.calteto.radiofx_kernel.managers.RealmManager;
import com.calteto.radiofx_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.radiofx_kernel.radio_service.RadioService;
import com.calteto.radiofx_kernel.radio_service.RadioStatus;
import com.calteto.radiofx_kernel.server.StationServer;
import com.calteto.radiofx_kernel.ui.activities.CircleMenuActionActivity;
import com.calteto.radiofx_kernel.ui.activities.LoadingActivity;
import java.util.ArrayList;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/** The station pages a tap on the home screen's circular menu opens (CircleMenuActionActivity). */
@RunWith(RobolectricTestRunner.class)
public class StationPagesTest {
  /**
   * Started once for the whole class and shared by every test; expected URLs are built from its
   * base URL.
   */
  private static StationServer server;
  private ServiceController<RadioService> service;
  /**
   * Whatever activity LoadingActivity routes to: follow() resolves its class from the started
   * intent, hence the wildcard type.
   */
  private ActivityController<? extends Activity> home;

  @BeforeClass
  public static void backend() throws Exception {
    server = Backend.start();
  }

  @Before
  public void startAtHome() throws Exception {
    // The service is bound before the home screen opens; its start commands are delivered only
    // after, because openHome is what queues the start intents that runServiceStarts drains.
    service = wireRadioService();
    home = openHome();
    runServiceStarts(service);
  }

  @Test
  public void infoShowsTheStationsDetails() throws Exception {
    Activity page = tapMenu(home, "INFO");
    assertEquals("About Kernel Radio 98.1", text(page, "station_name"));
    assertEquals("Hits, talk and the Morning Crew, live from the kernel city since 1998.",
        text(page, "station_description"));
    assertEquals("+1 555-010-9811", text(page, "station_phone"));
    assertEquals("studio@wkrf.example", text(page, "station_email"));
    // The website is expected as this run's backend base URL plus a path, so it changes with the
    // server's port.
    assertEquals(server.getBaseUrl() + "pages/wkrf/about", text(page, "station_website"));
  }

  @Test
  public void facebookLoadsTheStationsPageInTheWebView() throws Exception {
    Activity page = tapMenu(home, "FACEBOOK");
    assertEquals("https://www.facebook.com/100200300400", loadedUrl(page, "social_view"));
  }

  @Test
  public void podcastLinkLoadsTheHostsPageInTheWebView() throws Exception {
    Activity page = tapMenu(home, "PODCAST");
    assertEquals(page.getString(R.string.podcast_link), loadedUrl(page, "social_view"));
  }

  @Test
  public void aPageTheStationHasNotShowsWorkInProgress() throws Exception {
    // The SPORT action is sent straight to the calendar screen with the station read from Realm by
    // id; no menu item is tapped.
    NavigationManager.getInstance().sendToCalendarScreen(home.get(), CircleMenuActionActivity.ACTION_SPORT, station());
    Activity page = follow(home).get();
    assertTrue(view(page, "work").isShown());
    // The page should show the "work" view and keep the web view hidden.
    assertFalse(view(page, "social_view").isShown());
  }

  @Test
  public void contestRulesShowTheRulesText() throws Exception {
    // Waits until the rules button is shown, because a click on a view not yet shown would not
    // open the page.
    Screens.await(() -> view(home.get(), "rules_button").isShown());
    view(home.get(), "rules_button").performClick();
    Activity page = follow(home).get();
    assertEquals(page.getString(R.string.rules), text(page, "station_name"));
    assertEquals("One entry per listener. Winner drawn live on air.", text(page, "station_description"));
    assertFalse(view(page, "layoutPhone").isShown());
  }

  @Test
  public void linkPageLoadsItsUrl() throws Exception {
    String link = server.getBaseUrl() + "pages/wkrf/contact";
    NavigationManager.getInstance().sendToWebViewWithLink(home.get(), CircleMenuActionActivity.ACTION_LINK, link, station());
    Activity page = follow(home).get();
    // Finds the first WebView in the tree by type, so the test does not depend on that page's view
    // ids.
    WebView web = (WebView) find(page.getWindow().getDecorView(), WebView.class);
    assertEquals(link, Shadows.shadowOf(web).getLastLoadedUrl());
  }

  @Test
  public void headerPlayAndPauseDriveTheStream() throws Exception {
    Activity page = tapMenu(home, "INFO");
    // Waits for the service to report PLAYING before it checks the icon, then waits for the icon
    // to follow.
    Screens.await(() -> service.get().getCurrentRadioStatus() == RadioStatus.PLAYING);
    ImageView button = (ImageView) view(page, "playPausebutton");
    // the page has heard from the service that the stream plays, as the user sees by its pause icon
    Screens.await(() -> Shadows.shadowOf(button.getDrawable()).getCreatedFromResId() == R.drawable.pause);
    button.performClick();
    Screens.await(() -> service.get().getCurrentRadioStatus() == RadioStatus.PAUSED);
    assertEquals(RadioStatus.PAUSED, service.get().getCurrentRadioStatus());
    view(page, "playPausebutton").performClick();
    // After a pause, a second tap is expected to report RESUME rather than PLAYING.
    Screens.await(() -> service.get().getCurrentRadioStatus() == RadioStatus.RESUME);
    assertEquals(RadioStatus.RESUME, service.get().getCurrentRadioStatus());
  }

  @Test
  public void closeReturnsToTheHomeScreen() throws Exception {
    Activity page = tapMenu(home, "INFO");
    view(page, "cancel").performClick();
    // Only the page's finishing is checked; the home controller stays paused because follow()
    // paused it.
    assertTrue(page.isFinishing());
  }

  // ------------------------------------------------------------ the device's part

  /** A device binds the app to its RadioService and runs the service's start commands. */
  static ServiceController<RadioService> wireRadioService() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    Providers.startAll(app);
    return Screens.bindRadioService();
  }

  static void runServiceStarts(ServiceController<RadioService> service) {
    Application app = RuntimeEnvironment.getApplication();
    // Drains every queued started-service intent until the shadow returns null; only RadioService
    // intents are delivered, and the rest are dropped.
    for (Intent i; (i = Shadows.shadowOf(app).getNextStartedService()) != null; ) {
      if (RadioService.class.getName().equals(i.getComponent().getClassName())) {
        // Each delivered intent uses flags 0 and start id 1.
        service.withIntent(i).startCommand(0, 1);
      }
    }
  }

  /** The launcher start with onboarding done, followed to the home screen. */
  static ActivityController<? extends Activity> openHome() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    // With the tutorial marked done, the launcher start should route to the home screen instead of
    // onboarding.
    PreferencesManager.setCompletedTutorial(app);
    Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, LoadingActivity.class);
    Robolectric.buildActivity(LoadingActivity.class, main).setup().visible();
    // No controller is passed, so LoadingActivity is not paused when the home screen is built.
    ActivityController<? extends Activity> home = follow(null);
    // The INFO tag appears once the circular menu is filled, which is when tapMenu can find its
    // items.
    Screens.await(() -> home.get().getWindow().getDecorView().findViewWithTag("INFO") != null);
    return home;
  }

  /** Opens the activity the app started; the one below is paused, as on a device. */
  static ActivityController<? extends Activity> follow(ActivityController<? extends Activity> below) throws Exception {
    // Waits until the app has started some activity before the intent is taken from the shadow's
    // queue.
    Screens.await(() -> Screens.nextStarted() != null);
    Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    // The screen below is paused before the new one is built, matching the order of a device's
    // lifecycle.
    if (below != null) below.pause();
    ActivityController<? extends Activity> opened = Robolectric.buildActivity(
        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().visible();
    // Runs tasks the new screen posted while it was set up.
    ShadowLooper.idleMainLooper();
    return opened;
  }

  static Activity tapMenu(ActivityController<? extends Activity> home, String tag) throws Exception {
    home.get().getWindow().getDecorView().findViewWithTag(tag).performClick();
    Activity page = follow(home).get();
    // Advances the main looper by 500 ms, so delayed work posted by the new page runs before
    // assertions.
    ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    return page;
  }

  static UsersMetadata station() {
    return RealmManager.realmManager().getStationById("wkrf");
  }

  static View view(Activity a, String idName) {
    // Ids are resolved by their resource name at runtime, so tests can name views as strings.
    return a.findViewById(a.getResources().getIdentifier(idName, "id", a.getPackageName()));
  }

  static String text(Activity a, String idName) {
    // Throws ClassCastException if the named view is not a TextView.
    return ((TextView) view(a, idName)).getText().toString();
  }

  static List<View> all(View root, String idName) {
    List<View> out = new ArrayList<>();
    collect(root, root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName()), out);
    return out;
  }

  private static void collect(View v, int id, List<View> out) {
    // Collects matches in depth-first preorder, the root included.
    if (v.getId() == id) out.add(v);
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, out);
    }
  }

  private static View find(View v, Class<?> type) {
    // Returns the first view of the type in depth-first order, the root checked first, or null if
    // none matches.
    if (type.isInstance(v)) return v;
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
        View found = find(((ViewGroup) v).getChildAt(i), type);
        if (found != null) return found;
      }
    }
    return null;
  }

  private static String loadedUrl(Activity page, String webViewId) {
    // Reads the last URL the web view was asked to load, as the Robolectric shadow recorded it.
    return Shadows.shadowOf((WebView) view(page, webViewId)).getLastLoadedUrl();
  }
}

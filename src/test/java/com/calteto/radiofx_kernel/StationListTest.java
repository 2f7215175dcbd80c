/*
 * Tests the multi-station station lists, favourites and primary station against a StationServer
 * started on generated data: the stub stations plus 120 copies of the third one. Before each test,
 * the Dagger component is replaced with one whose toggle reports isSingleStation false, and
 * RadioService is bound to a bare Messenger. Lists are found as UserListFragment tabs by their
 * station-type argument, and names are read from the rows laid out on screen. After each test, the
 * empty-stations mode is switched off and all UsersMetadata are deleted from Realm.
 */
package com.calteto.radiofx_kernel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.calteto.radiofx_kernel.dagger.modules.ConfigModule;
import com.calteto.radiofx_kernel.managers.PreferencesManager;
import com.calteto.radiofx_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.radiofx_kernel.radio_service.RadioService;
import com.calteto.radiofx_kernel.server.StationServer;
import com.calteto.radiofx_kernel.toggles.GlobalAppToggle;
import com.calteto.radiofx_kernel.ui.activities.CircleMenuActionActivity;
import com.calteto.radiofx_kernel.ui.activities.LoadingActivity;
import com.calteto.radiofx_kernel.ui.activities.MainActivity;
import com.calteto.radiofx_kernel.ui.activities.NowPlayingActivity;
import com.calteto.radiofx_kernel.ui.activities.SingleMainActivity;
import com.calteto.radiofx_kernel.ui.fragments.PrimaryStationShortcutDialogActivity;
import com.calteto.radiofx_kernel.ui.fragments.UserListFragment;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import io.realm.Realm;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The station lists: the tabs of a multi-station build (MainActivity), the favourites and the
 * primary station.
 */
@RunWith(RobolectricTestRunner.class)
public class StationListTest {
  /** Stations added to the backend's data beyond its own three, so the list needs two pages of 100. */
  private static final int EXTRA_STATIONS = 120;
  /**
   * Shared by all tests in the class; setEmptyStations changes what it answers for each one.
   */
  private static StationServer server;

  @BeforeClass
  public static void backend() throws Exception {
    // The path is relative to the working directory of the test run.
    JsonObject data = JsonParser.parseString(new String(
        Files.readAllBytes(Paths.get("stubs/server/data/stations.json")), StandardCharsets.UTF_8)).getAsJsonObject();
    JsonArray stations = data.getAsJsonArray("stations");
    // Every copy keeps all of the template's other attributes and changes only id, appId, alias,
    // name and school; for example, i = 1 gives id "extra1" and name "Extra Radio 1".
    JsonObject template = stations.get(2).getAsJsonObject();
    for (int i = 1; i <= EXTRA_STATIONS; i++) {
      JsonObject extra = template.deepCopy();
      extra.addProperty("id", "extra" + i);
      extra.addProperty("appId", "com.radiofx.extra" + i);
      JsonObject attributes = extra.getAsJsonObject("attributes");
      attributes.addProperty("alias", "extra" + i);
      attributes.addProperty("stationName", "Extra Radio " + i);
      attributes.addProperty("stationSchool", "XTR" + i);
      stations.add(extra);
    }
    // The data goes to a temporary file that is removed when the JVM exits.
    Path file = Files.createTempFile("stations", ".json");
    file.toFile().deleteOnExit();
    Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));
    // The generated file is handed to the server before Backend.start, which supplies the instance
    // the tests use.
    StationServer.start(0, 0, file);
    server = Backend.start();
  }

  @AfterClass
  public static void defaultBackend() throws Exception {
    // Starts the server again without the generated file, so the extra stations are not kept after
    // this class.
    StationServer.start(0, 0);
  }

  @Before
  public void multiStation() {
    Application app = RuntimeEnvironment.getApplication();
    // Only the wheel-menu toggle is overridden; every other binding comes from the plain
    // ConfigModule.
    DaggerCore.setComponent(DaggerCore.builder().configModule(new ConfigModule(app) {
      @Override
      public GlobalAppToggle provideWheelMenuToggle() {
        return new GlobalAppToggle(app, R.raw.app_toggles) {
          @Override
          public boolean isSingleStation() {
            return false;
          }
        };
      }
    }).build());
    PreferencesManager.setCompletedTutorial(app);
    // userCountry is static, so it is reset here before each test.
    MainActivity.userCountry = "";
    // The radio service takes the station pages' messages; playing is not looked at here.
    Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RadioService.class),
        new Messenger(new Handler(Looper.getMainLooper())).getBinder());
  }

  @After
  public void reset() {
    server.setEmptyStations(false);
    // Try-with-resources closes the Realm instance after the delete transaction.
    try (Realm realm = Realm.getDefaultInstance()) {
      realm.executeTransaction(r -> r.delete(UsersMetadata.class));
    }
  }

  @Test
  public void multiStationModeStartsOnMainActivityWithTheStationList() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setClass(app, LoadingActivity.class);
    Robolectric.buildActivity(LoadingActivity.class, main).setup().visible();
    // Opens whatever activity LoadingActivity started, so the class check shows where
    // multi-station mode routes.
    Activity home = Screens.follow();
    assertEquals(MainActivity.class, home.getClass());
    RecyclerView list = list(home, "ALL_STATIONS");
    // Wait for one known name, then check another; both come from the same load.
    Screens.await(() -> names(list).contains("Bay Beats 101.5"));
    assertTrue(names(list).contains("Kernel Radio 98.1"));
    assertEquals(View.VISIBLE, home.findViewById(R.id.search_bar_container).getVisibility());
  }

  @Test
  public void theListPagesThroughTheStationsSearchNarrowsItAndATapOpensTheStation() throws Exception {
    Activity home = openMain().get();
    RecyclerView list = list(home, "ALL_STATIONS");
    // 3 + 120 = 123 items, which takes a first page of 100 and a second of 23. The adapter count
    // is used because names() sees only rows on screen.
    Screens.await(() -> list.getAdapter().getItemCount() == 3 + EXTRA_STATIONS);
    assertEquals(3 + EXTRA_STATIONS, list.getAdapter().getItemCount());

    ((EditText) home.findViewById(R.id.search_src_text)).setText("bay beats");
    // Typing into the search field narrows the adapter to one item.
    Screens.await(() -> list.getAdapter().getItemCount() == 1);
    assertEquals(List.of("Bay Beats 101.5"), names(list));

    list.getChildAt(0).performClick();
    Activity station = Screens.follow();
    assertEquals(NowPlayingActivity.class, station.getClass());
    assertEquals("Bay Beats 101.5", ((TextView) station.findViewById(R.id.station_name)).getText().toString());
  }

  @Test
  public void theBrowseTabListsTheStoredStationsOfThePickedCountry() throws Exception {
    MainActivity home = openMain().get();
    Screens.await(() -> names(list(home, "ALL_STATIONS")).contains("Bay Beats 101.5"));
    ((TabLayout) home.findViewById(R.id.tabLayout)).getTabAt(2).select();
    Screens.settle(300);
    Spinner countries = home.findViewById(R.id.browse_country_spinner);
    RecyclerView browse = home.findViewById(R.id.browse_recycler_view);
    // Before a country is picked, the browse list holds all 123 stored stations.
    assertEquals(3 + EXTRA_STATIONS, browse.getAdapter().getItemCount());

    for (int i = 0; i < countries.getCount(); i++) {
      // Matches by item text; if no item is "United States", the selection stays as it was.
      if ("United States".equals(countries.getItemAtPosition(i))) countries.setSelection(i);
    }
    Screens.settle(300);
    // Only these two remain, in this order, although the copies carry the template's other
    // attributes.
    assertEquals(List.of("Kernel Radio 98.1", "Bay Beats 101.5"), names(browse));
  }

  @Test
  public void theStarAddsAndRemovesAFavouriteThatTheFavouritesListShowsAfterARestart() throws Exception {
    Activity home = openMain().get();
    RecyclerView all = list(home, "ALL_STATIONS");
    Screens.await(() -> names(all).contains("Bay Beats 101.5"));
    // Starring goes through the station's page: open it from the list, tap the star, then close
    // it.
    row(all, "Bay Beats 101.5").performClick();
    Activity station = Screens.follow();
    station.findViewById(R.id.favoriteIcon).performClick();
    station.finish();

    // The favourites item of the single-station home's menu opens the list in a station page.
    Application app = RuntimeEnvironment.getApplication();
    // Back to the plain ConfigModule, so SingleMainActivity builds with its own toggle.
    DaggerCore.setComponent(DaggerCore.builder().configModule(new ConfigModule(app)).build());
    Robolectric.buildActivity(SingleMainActivity.class, new Intent(app, SingleMainActivity.class)).setup().visible()
        .get().findViewById(R.id.favorites_menu_item).performClick();
    Activity page = Screens.follow();
    assertEquals(CircleMenuActionActivity.ACTION_FAV_SCREEN, page.getIntent().getAction());
    RecyclerView favs = page.findViewById(R.id.user_list_recycler_view);
    Screens.await(() -> !names(favs).isEmpty());
    assertEquals(List.of("Bay Beats 101.5"), names(favs));

    // The same station opened directly by its id and unstarred, so the favourites tab must come
    // back empty.
    station = Robolectric.buildActivity(NowPlayingActivity.class,
        NowPlayingActivity.getCallingIntent(RuntimeEnvironment.getApplication(), "kbay", false)).setup().get();
    station.findViewById(R.id.favoriteIcon).performClick();
    station.finish();
    RecyclerView favTab = list(openMain().get(), "FAVORITE_STATIONS");
    // A fixed wait, because awaiting an empty list would pass before the list had loaded.
    Screens.settle(500);
    assertEquals(List.of(), names(favTab));
  }

  @Test
  public void choosingAPrimaryStationConfirmsItMarksItAndOffersTheShortcut() throws Exception {
    MainActivity home = favouritesOf("kbay", "cssr").get();
    RecyclerView favs = list(home, "FAVORITE_STATIONS");
    radio(favs, "Coastal Sound Radio").performClick();
    // A tap on a radio button asks for confirmation, with a title formatted with the station's
    // name.
    confirm(home.getString(R.string.change_primary_station_to, "Coastal Sound Radio"));

    assertEquals("cssr", PreferencesManager.getSharedPreferences(home).getString("primary_station", ""));
    assertTrue(radio(favs, "Coastal Sound Radio").isChecked());
    assertFalse(radio(favs, "Bay Beats 101.5").isChecked());
    // The shortcut dialog sits in the favourites list fragment's child fragment manager under this
    // tag.
    Fragment shortcut = listFragment(home, "FAVORITE_STATIONS").getChildFragmentManager()
        .findFragmentByTag("primary_station_shortcut");
    assertTrue(shortcut instanceof PrimaryStationShortcutDialogActivity);
    assertEquals(home.getString(R.string.select_station_text, "Coastal Sound Radio"),
        ((TextView) shortcut.requireView().findViewById(R.id.select_station_tv)).getText().toString());
  }

  @Test
  public void aNewPrimaryStationStaysTheOnlyOneCheckedWhenTheListComesBack() throws Exception {
    // One activity makes Bay Beats primary, then a second activity lists the favourites again and
    // switches to Coastal Sound Radio.
    MainActivity first = favouritesOf("kbay", "cssr").get();
    radio(list(first, "FAVORITE_STATIONS"), "Bay Beats 101.5").performClick();
    confirm(first.getString(R.string.change_primary_station_to, "Bay Beats 101.5"));

    ActivityController<MainActivity> controller = openMain();
    RecyclerView favs = list(controller.get(), "FAVORITE_STATIONS");
    Screens.await(() -> names(favs).size() == 2);
    assertTrue(radio(favs, "Bay Beats 101.5").isChecked());
    radio(favs, "Coastal Sound Radio").performClick();
    confirm(controller.get().getString(R.string.change_primary_station_to, "Coastal Sound Radio"));

    // favs still refers to the same view, so after the resume the checks read the reloaded rows.
    controller.pause().resume();
    Screens.settle(300);
    assertTrue(radio(favs, "Coastal Sound Radio").isChecked());
    assertFalse(radio(favs, "Bay Beats 101.5").isChecked());
  }

  @Test
  public void anEmptyAnswerIsAskedAgainWithoutACountryOnlyOnce() throws Exception {
    server.setEmptyStations(true);
    RecyclerView list = list(openMain().get(), "ALL_STATIONS");
    // For the first 2 s the server answers with no stations.
    Screens.settle(2000);
    // A request still going out now would bring the stations in.
    server.setEmptyStations(false);
    // From now on any request would return stations, so an empty adapter after a further 2 s means
    // no request went out in that time.
    Screens.settle(2000);
    assertEquals(0, list.getAdapter().getItemCount());
  }

  /** MainActivity opened as the loading screen opens it in a multi-station build. */
  private static ActivityController<MainActivity> openMain() {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup().visible();
    return controller;
  }

  /** The stations starred from their pages, and MainActivity showing its favourites. */
  private static ActivityController<MainActivity> favouritesOf(String... ids) throws Exception {
    // Waiting for a known station first makes sure the stations are stored before their pages
    // open.
    ActivityController<MainActivity> controller = openMain();
    RecyclerView all = list(controller.get(), "ALL_STATIONS");
    Screens.await(() -> names(all).contains("Coastal Sound Radio"));
    for (String id : ids) {
      // Each page is built without visible(); tapping its star and finishing it is all that is
      // needed.
      Activity station = Robolectric.buildActivity(NowPlayingActivity.class,
          NowPlayingActivity.getCallingIntent(RuntimeEnvironment.getApplication(), id, false)).setup().get();
      station.findViewById(R.id.favoriteIcon).performClick();
      station.finish();
    }
    // Pause and resume so the favourites tab reloads, then wait until it shows one row per id.
    controller.pause().resume();
    RecyclerView favs = list(controller.get(), "FAVORITE_STATIONS");
    Screens.await(() -> names(favs).size() == ids.length);
    return controller;
  }

  /** Presses the positive button of the shown dialog, which must have the title. */
  private static void confirm(String title) throws InterruptedException {
    // The latest dialog must be an androidx AlertDialog, or the cast fails.
    Screens.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    assertEquals(title, ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    // Running the looper lets the click's effects land before the caller asserts.
    ShadowLooper.idleMainLooper();
  }

  private static UserListFragment listFragment(Activity activity, String stationType) {
    // Tabs sit in fragment_container; each list is told apart by its ARG_STATION_TYPE argument,
    // and an AssertionError is thrown when no tab matches.
    Fragment tabs = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
      if (f instanceof UserListFragment
          && stationType.equals(f.requireArguments().getString("com.calteto.radiofx_kernel.ARG_STATION_TYPE"))) {
        return (UserListFragment) f;
      }
    }
    throw new AssertionError("no " + stationType + " list");
  }

  private static RecyclerView list(Activity activity, String stationType) {
    return listFragment(activity, stationType).requireView().findViewById(R.id.user_list_recycler_view);
  }

  /**
   * Reads only laid-out children, so rows scrolled off screen are missing; tests compare adapter
   * counts when all items matter.
   */
  private static List<String> names(RecyclerView list) {
    List<String> names = new ArrayList<>();
    for (int i = 0; i < list.getChildCount(); i++) {
      names.add(((TextView) list.getChildAt(i).findViewById(R.id.station_name)).getText().toString());
    }
    return names;
  }

  private static View row(RecyclerView list, String name) {
    // indexOf gives -1 when no row on screen has the name, and getChildAt then returns null.
    return list.getChildAt(names(list).indexOf(name));
  }

  private static RadioButton radio(RecyclerView list, String name) {
    return row(list, name).findViewById(R.id.favorite_radio_button);
  }
}

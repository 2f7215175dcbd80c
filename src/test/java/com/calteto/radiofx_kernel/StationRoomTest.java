package com.calteto.radiofx_kernel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.managers.PreferencesManager;
import com.calteto.radiofx_kernel.managers.RealmManager;
import com.calteto.radiofx_kernel.model.APIResponsePollInfo.APIResponsePollInfo;
import com.calteto.radiofx_kernel.model.APIResponsePollInfo.Answer;
import com.calteto.radiofx_kernel.model.apiResponseActivate.ApiResponseActivate;
import com.calteto.radiofx_kernel.rest.ApiManager;
import com.calteto.radiofx_kernel.server.StationServer;
import com.calteto.radiofx_kernel.ui.activities.LoadingActivity;
import com.calteto.radiofx_kernel.utils.Utils;
import io.realm.Realm;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** The station's room: the home screen joining it, the pinned DJ message, polls, contests and the chat page. */
@RunWith(RobolectricTestRunner.class)
public class StationRoomTest {
  private static final String ROOM = "room-wkrf";
  private static StationServer server;

  @BeforeClass
  public static void backend() throws Exception {
    server = Backend.start();
  }

  @Before
  public void fresh() throws Exception {
    Providers.startAll(RuntimeEnvironment.getApplication());   // Firebase and the others, as on a device
    server.setPollState(11, 1);   // the station's poll, its contest and the contest's question run
    server.setPollState(21, 1);
    server.setPollState(22, 1);
    Screens.settle(1000);   // screens left from the test before take these in before the app's statics start over
    Utils.setSocketAndOtherApiCallNull();   // the home screen's socket and caches are static
    RealmManager.realmManager().logout();
  }

  @Test
  public void homeJoinsTheStationRoom() throws Exception {
    String user = signIn();
    home();
    Screens.await(() -> server.getActiveUsers(ROOM).contains(user));
    assertTrue(server.getActiveUsers(ROOM).contains(user));
  }

  @Test
  public void pinnedDjMessageShows() throws Exception {
    server.pinMessage(ROOM, "DJ Mike", "Festival ticket draw at 5pm today!");
    Activity first = home();
    TextView shown = first.findViewById(R.id.fixed_chat_message);
    Screens.await(() -> shown.isShown() && shown.getText().length() > 0);
    first.finish();
    Activity home = home();   // opened again: the pin now comes from the app's store
    TextView message = home.findViewById(R.id.fixed_chat_message);
    Screens.await(() -> message.isShown() && message.getText().length() > 0);
    assertEquals("DJ Mike", ((TextView) home.findViewById(R.id.fixed_chat_name)).getText().toString());
    assertEquals("Festival ticket draw at 5pm today!", message.getText().toString());
  }

  @Test
  public void socketRefusingTheTokenSignsTheUserOut() throws Exception {
    signIn();
    // The session ends on the backend (signed out elsewhere), so the app's token is refused.
    assertEquals(204, post("api/auth/logout", "", RealmManager.realmManager().getUserMeta().getJwt()));
    Activity home = home();
    Screens.await(() -> !RealmManager.realmManager().isUserLoggedIn());
    assertFalse(RealmManager.realmManager().isUserLoggedIn());
    assertTrue(home.isFinishing());
    assertEquals(home.getIntent().getComponent(), Screens.nextStarted().getComponent());
  }

  @Test
  public void pollStartedOnTheBackendAppears() throws Exception {
    server.setPollState(11, 0);
    Activity home = home();
    View poll = home.findViewById(R.id.pollViewLayout);
    Screens.await(home.findViewById(R.id.contestViewLayout)::isShown);   // then the polls load: none running
    Screens.settle(1000);
    assertFalse(poll.isShown());
    server.setPollState(11, 1);
    Screens.await(poll::isShown);
    assertEquals("Song of the summer?", ((TextView) home.findViewById(R.id.poll_question)).getText().toString());
  }

  @Test
  public void signedInVoteShowsTheBackendsCounts() throws Exception {
    signIn();
    Activity home = home();
    View answers = home.findViewById(R.id.poll_items_pre_vote);
    Screens.await(() -> shows(answers, "Paper Boats"));
    home.findViewById(R.id.pollsHeading).performClick();
    ViewGroup results = home.findViewById(R.id.poll_items_after_vote);
    withText(answers, "Paper Boats").performClick();
    Screens.await(() -> results.isShown() && results.getChildCount() > 1);
    // the backend's counts for the poll, with this vote
    APIResponsePollInfo polls = ApiManager.getPolls(RuntimeEnvironment.getApplication(), "wkrf").blockingGet().body();
    double total = 0;
    int paperBoats = 0;
    for (Answer answer : polls.getMeta().getAnswers()) {
      total += answer.getVotesCount();
      if (answer.getId() == 112) {
        paperBoats = (int) answer.getVotesCount();
        assertTrue(answer.isUserAnswered());
      }
    }
    View row = (View) withText(results, "Paper Boats").getParent();
    assertEquals(Math.round(paperBoats / total * 100) + "%", ((TextView) row.findViewById(R.id.percentage)).getText().toString());
  }

  @Test
  public void closedPollStaysClosedAfterARestart() throws Exception {
    signIn();
    Activity home = home();
    View answers = home.findViewById(R.id.poll_items_pre_vote);
    Screens.await(() -> shows(answers, "Paper Boats"));
    home.findViewById(R.id.pollsHeading).performClick();
    ViewGroup results = home.findViewById(R.id.poll_items_after_vote);
    withText(answers, "Night Drive").performClick();
    Screens.await(() -> results.isShown() && results.getChildCount() > 1);
    home.findViewById(R.id.crossImage).performClick();    // collapse, open again: now it can be closed
    home.findViewById(R.id.pollsHeading).performClick();
    home.findViewById(R.id.poll_expand).performClick();
    assertFalse(home.findViewById(R.id.pollViewLayout).isShown());

    home.finish();
    Utils.setSocketAndOtherApiCallNull();   // a new process: the app's statics start over
    Activity again = home();
    Screens.await(again.findViewById(R.id.contestViewLayout)::isShown);   // then the polls load
    Screens.settle(1000);
    assertFalse(again.findViewById(R.id.pollViewLayout).isShown());
  }

  @Test
  public void signedOutVoteAsksToSignIn() throws Exception {
    Activity home = home();
    View answers = home.findViewById(R.id.poll_items_pre_vote);
    Screens.await(() -> shows(answers, "Paper Boats"));
    home.findViewById(R.id.pollsHeading).performClick();
    withText(answers, "Paper Boats").performClick();
    Screens.await(() -> ShadowDialog.getLatestDialog() != null);
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
    assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.sign_in).isShown());
  }

  @Test
  public void anotherListenersContestAnswerLeavesThePollPanelToThePoll() throws Exception {
    Activity home = home();   // signed out
    TextView question = home.findViewById(R.id.poll_question);
    Screens.await(() -> "Song of the summer?".equals(question.getText().toString()) && server.getListeners(ROOM) >= 1);
    assertEquals(200, post("api/polls/22/answers", "{\"answerId\":222}", newListener().getMeta().getJwt()));
    Screens.settle(1000);
    assertEquals("Song of the summer?", question.getText().toString());
    assertTrue(home.findViewById(R.id.contestViewLayout).isShown());
  }

  @Test
  public void contestIsEnteredShowsPrizeAndRulesAndEnds() throws Exception {
    signIn();
    Activity home = home();
    View contest = home.findViewById(R.id.contestViewLayout);
    TextView prize = home.findViewById(R.id.contest_prize);
    Screens.await(() -> prize.getText().length() > 0);
    assertEquals("Two passes to Summer Festival Live", prize.getText().toString());
    home.findViewById(R.id.rules_button).performClick();
    Intent rules = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals("com.calteto.radiofx_kernel.ACTION_SHOW_RULES", rules.getAction());
    assertEquals("One entry per listener. Winner drawn live on air.",
        rules.getStringExtra("com.calteto.radiofx_kernel.ACTION_SHOW_RULES"));

    contest.performClick();   // the contest's question; answering it enters the contest
    ViewGroup results = home.findViewById(R.id.contest_items_after_vote);
    withText(home.findViewById(R.id.contest_items_pre_vote), "Mira Vale").performClick();
    Screens.await(() -> results.isShown() && results.getChildCount() > 1);
    assertEquals(222, ApiManager.getMyAnswer(RuntimeEnvironment.getApplication(), "22").blockingGet()
        .body().getData().get(0).getId());

    server.setPollState(21, 0);   // the backend takes the contest down
    Screens.await(() -> !contest.isShown());
    assertFalse(contest.isShown());
  }

  @Test
  public void chatPageShowsTheRoomsMessagesAndNewOnes() throws Exception {
    signIn();
    Activity chat = chatPage();
    Screens.await(() -> server.getListeners(ROOM) >= 2);   // the chat page's socket has joined, beside the home screen's
    View list = chat.findViewById(R.id.chat_messages);
    Screens.await(() -> shows(list, "Welcome to the show, requests are open."));
    assertTrue(shows(list, "Welcome to the show, requests are open."));
    // the user's own message comes back through the room
    ((EditText) chat.findViewById(R.id.chat_input)).setText("Play Night Drive please");
    chat.findViewById(R.id.chat_send).performClick();
    Screens.await(() -> shows(list, "Play Night Drive please"));
    assertTrue(shows(list, "Lee Park"));
    // and so does another listener's
    server.postMessage(ROOM, "DJ Mike", "Next up: Paper Boats");
    Screens.await(() -> shows(list, "Next up: Paper Boats"));
    assertTrue(shows(list, "Next up: Paper Boats"));
  }

  // ------------------------------------------------------------------ helpers

  /** The home screen's chat item, which opens the station's chat page. */
  private static Activity chatPage() throws Exception {
    Activity home = home();
    home.findViewById(R.id.circularMenu).findViewWithTag("CHAT").performClick();
    Intent chat = Screens.nextStarted();
    assertEquals("com.calteto.radiofx_kernel.ACTION_CHAT", chat.getAction());
    return Screens.follow();
  }

  private static boolean shows(View list, String text) {
    try {
      return withText(list, text) != null;
    } catch (AssertionError e) {
      return false;
    }
  }

  /** Lets replies already on their way arrive. */
  private static View withText(View v, String text) {
    if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
        View found = withText(((ViewGroup) v).getChildAt(i), text);
        if (found != null) return found;
      }
    }
    if (v.getParent() == null) throw new AssertionError("no view reads " + text);
    return null;
  }

  /**
   * Registers a new listener (the backend keeps votes per user), signs in through the backend's
   * temporary-password flow and keeps the user and token where RealmManager.saveUser keeps them
   * (its push-token refresh needs Firebase, not set up here). Returns the username.
   */
  private static String signIn() throws Exception {
    ApiResponseActivate body = newListener();
    try (Realm realm = Realm.getDefaultInstance()) {
      realm.executeTransaction(r -> {
        r.copyToRealmOrUpdate(body.getData());
        r.copyToRealmOrUpdate(body.getMeta());
      });
    }
    return body.getData().getAttributes().getUsername();
  }

  /** A listener registered and signed in on the backend, as from another phone. */
  private static ApiResponseActivate newListener() throws Exception {
    String phone = "+1555" + (System.nanoTime() % 10_000_000);
    assertEquals(200, post("api/users/register", "{\"data\":{\"phone\":\"" + phone
        + "\",\"attributes\":{\"firstName\":\"Lee\",\"lastName\":\"Park\"}}}", null));
    Application app = RuntimeEnvironment.getApplication();
    ApiManager.requestTempPassword(app, phone).blockingGet();
    return ApiManager.useTempPassword(app, phone, server.getSentCode(phone)).blockingGet().body();
  }

  private static int post(String path, String json, String jwt) throws Exception {
    HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
    connection.setRequestMethod("POST");
    connection.setRequestProperty("Content-Type", "application/json");
    if (jwt != null) connection.setRequestProperty("Authorization", "JWT " + jwt);
    connection.setDoOutput(true);
    connection.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
    return connection.getResponseCode();
  }

  /** Starts the app from the launcher with onboarding done and opens the home screen it routes to. */
  private static Activity home() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    PreferencesManager.setCompletedTutorial(app);
    // The radio service the home screen binds to, as a device would bind it.
    Screens.bindRadioService();
    while (Shadows.shadowOf(app).getNextStartedActivity() != null) {   // drop what the app started before
    }
    Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, LoadingActivity.class);
    Robolectric.buildActivity(LoadingActivity.class, main).setup().visible();
    return Screens.follow();
  }
}

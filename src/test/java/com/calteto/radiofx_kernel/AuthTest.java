/*
 * Drives the auth screen's sign-up, sign-in, resend, refusal and Facebook paths, and logout from
 * the home drawer, under Robolectric against the StationServer that Backend.start returns. Each
 * test launches the app through LoadingActivity, then works the screens with click and type; click
 * idles the main looper after each click, so the next step's views exist. Verification codes are
 * read back from the server's getSentCode rather than from any message. The shared state is the
 * Realm session: the @Before hook logs out, so each test starts signed out, and the static server
 * is set once per class. open registers a binder for RadioService before following to the next
 * screen, because the home screen binds to it.
 */
package com.calteto.radiofx_kernel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import com.calteto.radiofx_kernel.managers.PreferencesManager;
import com.calteto.radiofx_kernel.managers.RealmManager;
import com.calteto.radiofx_kernel.model.apiResponseActivate.ApiResponseActivate;
import com.calteto.radiofx_kernel.rest.ApiManager;
import com.calteto.radiofx_kernel.model.apiResponseActivate.ApiResponseActivateAttributes;
import com.calteto.radiofx_kernel.radio_service.RadioService;
import com.calteto.radiofx_kernel.server.StationServer;
import com.calteto.radiofx_kernel.ui.activities.AuthActivity;
import com.calteto.radiofx_kernel.ui.activities.LoadingActivity;
import com.calteto.radiofx_kernel.ui.activities.SingleMainActivity;
import com.calteto.radiofx_kernel.ui.views.otpview.OtpTextView;
import com.facebook.FacebookActivity;
import com.google.android.material.textfield.TextInputLayout;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Sign-up, sign-in and sign-out, from the first start on. */
@RunWith(RobolectricTestRunner.class)
public class AuthTest {
  /**
   * Phone numbers of accounts the backend already has: codes are requested for both, and sign-up
   * with the first must be refused as already registered.
   */
  private static final String ALEX = "+15550100001";
  private static final String SAM = "+15550100002";
  /**
   * Set once in backend() and shared by every test and by the static signIn and signedInOnBackend
   * helpers.
   */
  private static StationServer server;

  @BeforeClass
  public static void backend() throws Exception {
    // Backend.start reuses the server StationServer.get returns when one is running and resets its
    // down and empty-stations flags, so classes that run earlier leave no outage behind.
    server = Backend.start();
  }

  @Before
  public void signedOut() {
    // Logs out only when a session exists; firstStart asserts the launch lands on AuthActivity,
    // which needs this signed-out start.
    if (RealmManager.realmManager().isUserLoggedIn()) RealmManager.realmManager().logout();
  }

  @Test
  public void signUpByPhoneRegistersAndOpensHomeSignedIn() throws Exception {
    Activity auth = firstStart();
    click(auth, R.id.auth_choice_radiofx);
    type(auth, R.id.first_name, "Robin");
    type(auth, R.id.last_name, "Lane");
    click(auth, R.id.next_button);
    type(auth, R.id.etMonth, "04");
    type(auth, R.id.etDay, "12");
    type(auth, R.id.etYear, "1990");
    click(auth, R.id.next_button);
    click(auth, R.id.gender_female);
    // The number ends in the last digits of the nanosecond clock, so repeated runs against the
    // same server register a new number instead of hitting the already-registered refusal; e.g.
    // nanoTime ending in 4321 gives +15550174321.
    String phone = "+1555017" + (System.nanoTime() % 10000);
    type(auth, R.id.auth_form_first, phone);
    click(auth, R.id.auth_form_submit);
    // Waits for both the recorded code and the OTP view, since typeCode needs the view and the
    // code reaches the server on its own schedule.
    Screens.await(() -> server.getSentCode(phone) != null && auth.findViewById(R.id.otp_view) != null);
    typeCode(auth, server.getSentCode(phone));
    click(auth, R.id.submit_button);
    Activity home = open();
    // open follows whatever the app started after submit; landing on the home class shows the code
    // was accepted.
    assertEquals(SingleMainActivity.class, home.getClass());
    assertEquals("Robin Lane", ((TextView) home.findViewById(R.id.user_name)).getText().toString());
    assertEquals(View.VISIBLE, home.findViewById(R.id.logout_menu_item).getVisibility());
    ApiResponseActivateAttributes user = RealmManager.realmManager().getUser().getAttributes();
    // The birthday is stored as year-month-day from the three separate fields: 04, 12 and 1990
    // become 1990-04-12.
    assertEquals("1990-04-12 female", user.getBirthday() + " " + user.getGender());
  }

  @Test
  public void signInByPhoneWithTheSentCodeOpensHomeSignedIn() throws Exception {
    Activity auth = firstStart();
    click(auth, R.id.auth_choice_sign_in);
    type(auth, R.id.auth_form_first, ALEX);
    click(auth, R.id.auth_form_submit);
    Screens.await(() -> server.getSentCode(ALEX) != null);
    typeCode(auth, server.getSentCode(ALEX));
    click(auth, R.id.submit_button);
    Activity home = open();
    assertEquals("Alex Rivera", ((TextView) home.findViewById(R.id.user_name)).getText().toString());
  }

  @Test
  public void sendAgainSendsANewCodeAndLocksTheButtonAgain() throws Exception {
    Activity auth = firstStart();
    click(auth, R.id.auth_choice_sign_in);
    type(auth, R.id.auth_form_first, SAM);
    click(auth, R.id.auth_form_submit);
    Screens.await(() -> server.getSentCode(SAM) != null);
    String first = server.getSentCode(SAM);
    View again = auth.findViewById(R.id.send_code_again_button);
    // The resend button starts disabled while its countdown runs.
    assertFalse(again.isEnabled());
    Thread.sleep(200);   // the answer to the first request restarts the countdown too
    // Each pass advances the main looper by 61 seconds of virtual time and checks again; repeating
    // covers the second countdown restart that the first request's answer starts.
    Screens.await(() -> {
      ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
      return again.isEnabled();
    });
    click(auth, R.id.send_code_again_button);
    Screens.await(() -> !again.isEnabled());
    assertFalse(again.isEnabled());
    // A different code proves a second request reached the backend, not just that the button
    // locked again.
    assertNotEquals(first, server.getSentCode(SAM));
  }

  /** The backend's refusals reach the user as its error dialogs, and nobody is signed in. */
  @Test
  public void backendRefusalsShowItsErrors() throws Exception {
    Activity auth = firstStart();
    click(auth, R.id.auth_choice_sign_in);
    type(auth, R.id.auth_form_first, "+15550109999");
    click(auth, R.id.auth_form_submit);
    assertEquals("No account uses the number +15550109999", Screens.dialogMessage());
    ShadowDialog.getLatestDialog().dismiss();

    auth.onBackPressed();
    ShadowLooper.idleMainLooper();
    type(auth, R.id.auth_form_first, ALEX);
    click(auth, R.id.auth_form_submit);
    Screens.await(() -> server.getSentCode(ALEX) != null);
    String code = server.getSentCode(ALEX);
    // Changes only the first digit, so the code keeps its length but cannot match: a leading 0
    // becomes 1, any other digit becomes 0; e.g. 4821 becomes 0821 and 0821 becomes 1821.
    typeCode(auth, code.startsWith("0") ? "1" + code.substring(1) : "0" + code.substring(1));
    click(auth, R.id.submit_button);
    assertEquals("The code is not valid", Screens.dialogMessage());
    ShadowDialog.getLatestDialog().dismiss();

    // A fresh launch puts the flow back at the auth choices for the sign-up path.
    auth = firstStart();
    click(auth, R.id.auth_choice_radiofx);
    // Emptying the first name and leaving the last name untouched must both raise the same
    // empty-field error when Next is clicked.
    type(auth, R.id.first_name, "");
    click(auth, R.id.next_button);
    // The errors are read from the TextInputLayout wrappers, not from the edit texts.
    assertEquals(auth.getString(R.string.field_cant_be_empty),
        ((TextInputLayout) auth.findViewById(R.id.first_name_l)).getError().toString());
    assertEquals(auth.getString(R.string.field_cant_be_empty),
        ((TextInputLayout) auth.findViewById(R.id.last_name_l)).getError().toString());
    type(auth, R.id.first_name, "Alex");
    type(auth, R.id.last_name, "Again");
    click(auth, R.id.next_button);
    // click asserts each view is shown and enabled, so gender_other being clickable right after
    // prefer_not_to_say shows that this choice moves past the birthday step without a date.
    click(auth, R.id.prefer_not_to_say);
    click(auth, R.id.gender_other);
    type(auth, R.id.auth_form_first, ALEX);
    click(auth, R.id.auth_form_submit);
    assertEquals("The number " + ALEX + " is already registered", Screens.dialogMessage());
    // A refusal must leave no session behind.
    assertFalse(RealmManager.realmManager().isUserLoggedIn());
  }

  @Test
  public void facebookLoginGoesThroughTheSdkAndACancelLeavesTheUserOnTheScreen() throws Exception {
    Activity auth = firstStart();
    click(auth, R.id.auth_choice_facebook);
    // The Facebook choice must launch the SDK's login activity for a result, not a screen of the
    // app.
    ShadowActivity.IntentForResult login = Shadows.shadowOf(auth).getNextStartedActivityForResult();
    assertEquals(FacebookActivity.class.getName(), login.intent.getComponent().getClassName());
    // Consumes the same launch as recorded on the application, so it is not taken for a new screen
    // afterwards.
    Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    // Delivers a cancelled result, as when the user backs out of the SDK; the idle that follows
    // gives any delayed reaction two seconds of virtual time.
    Shadows.shadowOf(auth).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
    ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    assertFalse(auth.isFinishing());
    assertNull(Screens.nextStarted());
    assertFalse(RealmManager.realmManager().isUserLoggedIn());
  }

  @Test
  public void logOutFromTheDrawerSignsOutOnBothSides() throws Exception {
    // The session is made through the API, not the UI, so the launch goes straight to home.
    signIn(ALEX);
    // The completed tutorial lets start reach the home screen.
    PreferencesManager.setCompletedTutorial(RuntimeEnvironment.getApplication());
    // Kept so the backend can be asked later whether this token's session still exists.
    String jwt = RealmManager.realmManager().getUserMeta().getJwt();
    Activity home = start();
    openDrawer(home);
    click(home, R.id.logout_menu_item);
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // The positive button confirms the logout; open then picks up the screen the app shows next.
    home = open();
    assertEquals(View.VISIBLE, home.findViewById(R.id.sign_in_signup_menu_item).getVisibility());
    assertEquals(View.GONE, home.findViewById(R.id.logout_menu_item).getVisibility());
    assertFalse(RealmManager.realmManager().isUserLoggedIn());
    // The backend side of logout can finish after the local side, so the test waits for the 401.
    Screens.await(() -> signedInOnBackend(jwt) == 401);
    assertEquals(401, signedInOnBackend(jwt));
    openDrawer(home);
    click(home, R.id.sign_in);
    Activity signIn = open();
    // The drawer's sign-in entry must open the auth screen in sign-in mode, shown by its title.
    assertEquals(signIn.getString(R.string.sign_in),
        ((TextView) signIn.findViewById(R.id.auth_choice_title)).getText().toString());
  }

  /** The session the code sign-in gives, stored as the app stores it. */
  private static void signIn(String phone) throws InterruptedException {
    Application app = RuntimeEnvironment.getApplication();
    // blockingGet makes each request synchronous, so the code is recorded on the server before it
    // is read.
    ApiManager.requestTempPassword(app, phone).blockingGet();
    ApiResponseActivate session = ApiManager.useTempPassword(app, phone, server.getSentCode(phone)).blockingGet().body();
    RealmManager.realmManager().saveUser(app, session.getData(), session.getMeta(), null, null);
    // The await covers a session write that finishes after saveUser returns, before the caller
    // starts the app.
    Screens.await(() -> RealmManager.realmManager().isUserLoggedIn());
  }

  /** The backend's answer to a second logout with this token: 401 once the session is gone. */
  private static int signedInOnBackend(String jwt) {
    try {
      HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "api/auth/logout").openConnection();
      c.setRequestMethod("POST");
      c.setRequestProperty("Authorization", "JWT " + jwt);
      c.setDoOutput(true);
      // Closing the empty body sends the POST with no payload; getResponseCode then returns a 401
      // status without throwing.
      c.getOutputStream().close();
      return c.getResponseCode();
    } catch (IOException e) {
      // A network failure fails the test instead of being read as a status.
      throw new AssertionError(e);
    }
  }

  private static Activity firstStart() throws InterruptedException {
    Activity auth = start();
    assertEquals(AuthActivity.class, auth.getClass());
    return auth;
  }

  /**
   * Launched as the launcher would, so LoadingActivity chooses the first screen; the returned
   * activity is whatever it started.
   */
  private static Activity start() throws InterruptedException {
    Application app = RuntimeEnvironment.getApplication();
    Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setClass(app, LoadingActivity.class);
    Robolectric.buildActivity(LoadingActivity.class, main).setup().visible();
    return open();
  }

  /**
   * Opens the screen the app started. Robolectric hands a bind no binder; the home screen's binds
   * to RadioService get one that takes the player's commands (playback is not part of these jobs).
   */
  private static Activity open() throws InterruptedException {
    Application app = RuntimeEnvironment.getApplication();
    Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
        new ComponentName(app, RadioService.class), new Messenger(new Handler(Looper.getMainLooper())).getBinder());
    return Screens.follow();
  }

  private static void openDrawer(Activity home) {
    ((DrawerLayout) home.findViewById(R.id.drawerLayout)).openDrawer(GravityCompat.START, false);
    // The drawer opens without animation, so one looper idle leaves its items shown for click's
    // isShown check.
    ShadowLooper.idleMainLooper();
  }

  private static void click(Activity activity, int id) {
    View view = activity.findViewById(id);
    // Fails the test when the view is hidden, disabled or has no click listener, so a click on the
    // wrong screen is never silent; the idle then runs work the click posted, such as a screen
    // change.
    assertTrue(view.isShown() && view.isEnabled() && view.performClick());
    ShadowLooper.idleMainLooper();
  }

  /**
   * Sets the text directly with no looper idle: text watchers run at once, but posted work waits
   * for the next click.
   */
  private static void type(Activity activity, int id, String text) {
    ((TextView) activity.findViewById(id)).setText(text);
  }

  /**
   * Sets the whole code at once on the OTP view's inner edit text.
   */
  private static void typeCode(Activity activity, String code) {
    ((OtpTextView) activity.findViewById(R.id.otp_view))
        .getOtpEditText().setText(code);
  }
}

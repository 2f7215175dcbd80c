package com.calteto.radiofx_kernel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.view.View;
import android.widget.TextView;
import com.calteto.radiofx_kernel.managers.RealmManager;
import com.calteto.radiofx_kernel.model.apiResponseActivate.ApiResponseActivateAttributes;
import com.calteto.radiofx_kernel.radio_service.RadioService;
import com.calteto.radiofx_kernel.server.StationServer;
import com.calteto.radiofx_kernel.ui.activities.AuthActivity;
import com.calteto.radiofx_kernel.ui.activities.LoadingActivity;
import com.calteto.radiofx_kernel.ui.activities.SingleMainActivity;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** Sign-up, sign-in and sign-out, from the first start on. */
@RunWith(RobolectricTestRunner.class)
public class AuthTest {
  private static StationServer server;

  @BeforeClass
  public static void backend() throws Exception {
    server = Backend.start();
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
    String phone = "+1555017" + (System.nanoTime() % 10000);
    type(auth, R.id.auth_form_first, phone);
    click(auth, R.id.auth_form_submit);
    Screens.await(() -> server.getSentCode(phone) != null && auth.findViewById(R.id.otp_view) != null);
    typeCode(auth, server.getSentCode(phone));
    click(auth, R.id.submit_button);
    Activity home = home();
    assertEquals(SingleMainActivity.class, home.getClass());
    assertEquals("Robin Lane", ((TextView) home.findViewById(R.id.user_name)).getText().toString());
    assertEquals(View.VISIBLE, home.findViewById(R.id.logout_menu_item).getVisibility());
    ApiResponseActivateAttributes user = RealmManager.realmManager().getUser().getAttributes();
    assertEquals("1990-04-12 female", user.getBirthday() + " " + user.getGender());
  }

  private static Activity firstStart() throws InterruptedException {
    Application app = RuntimeEnvironment.getApplication();
    Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setClass(app, LoadingActivity.class);
    Robolectric.buildActivity(LoadingActivity.class, main).setup().visible();
    Activity auth = Screens.follow();
    assertEquals(AuthActivity.class, auth.getClass());
    return auth;
  }

  /**
   * Follows to the home screen. Robolectric hands a bind no binder; the home screen's binds to
   * RadioService get one that takes the player's commands (playback is not part of these jobs).
   */
  private static Activity home() throws InterruptedException {
    Application app = RuntimeEnvironment.getApplication();
    Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
        new ComponentName(app, RadioService.class), new Messenger(new Handler(Looper.getMainLooper())).getBinder());
    return Screens.follow();
  }

  private static void click(Activity activity, int id) {
    assertTrue(activity.findViewById(id).performClick());
    ShadowLooper.idleMainLooper();
  }

  private static void type(Activity activity, int id, String text) {
    ((TextView) activity.findViewById(id)).setText(text);
  }

  private static void typeCode(Activity activity, String code) {
    ((com.calteto.radiofx_kernel.ui.views.otpview.OtpTextView) activity.findViewById(R.id.otp_view))
        .getOtpEditText().setText(code);
  }
}

/*
 * Two separate checks, run with the shared server started. A Firebase data message handed straight
 * to the messaging service must post a notification with its title and body, and tapping it must
 * open LoadingActivity. The SmartTones web screen must load its HTML extra with a base URL built
 * from the uri extra.
 */
package com.calteto.radiofx_kernel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import com.calteto.radiofx_kernel.ui.activities.LoadingActivity;
import com.calteto.radiofx_kernel.ui.activities.SmartTonesWebView;
import com.google.firebase.messaging.RemoteMessage;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A push message shown as a notification; a SmartTones page shown in the web screen. */
@RunWith(RobolectricTestRunner.class)
public class PushAndWebTest {
  @BeforeClass
  public static void backend() throws Exception {
    Backend.start();
  }

  @Test
  public void pushMessageShowsANotificationThatOpensTheApp() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    // Built directly, so onMessageReceived can be called without any messaging connection.
    MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    // Data-only message: the title and body arrive as data keys, not as a notification payload.
    service.onMessageReceived(new RemoteMessage.Builder("station@fcm.googleapis.com")
        .addData("title", "Festival tonight").addData("body", "Tune in at 6pm").build());

    NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    // Takes the first posted notification, the only one this test expects.
    Notification shown = shadowOf(manager).getAllNotifications().get(0);
    assertEquals("Festival tonight", shadowOf(shown).getContentTitle().toString());
    assertEquals("Tune in at 6pm", shadowOf(shown).getContentText().toString());
    // getSavedIntent gives the intent wrapped in the notification's tap PendingIntent.
    Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
    assertEquals(LoadingActivity.class.getName(), opens.getComponent().getClassName());
  }

  @Test
  public void smartTonesPageLoadsItsHtml() {
    Application app = RuntimeEnvironment.getApplication();
    Intent page = new Intent(app, SmartTonesWebView.class)
        .putExtra("html", "<h1>Your SmartTones</h1>").putExtra("uri", "wallet").putExtra("title", "Wallet");
    SmartTonesWebView screen = Robolectric.buildActivity(SmartTonesWebView.class, page).setup().visible().get();
    WebView web = screen.findViewById(R.id.webSmart);
    assertEquals("<h1>Your SmartTones</h1>", shadowOf(web).getLastLoadDataWithBaseURL().data);
    assertEquals("file:///wallet", shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
  }
}

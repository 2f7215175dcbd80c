package com.calteto.radiofx_kernel;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;
import androidx.media.MediaBrowserServiceCompat;
import java.util.function.BooleanSupplier;
import com.calteto.radiofx_kernel.radio_service.RadioService;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Drives the app as a user would: starts screens, waits for the backend, follows started activities. */
final class Screens {
  /** Runs the main looper until the condition holds (background replies arrive meanwhile). */
  static void await(BooleanSupplier done) throws InterruptedException {
    long end = System.currentTimeMillis() + 30_000;   // a loaded machine answers slowly
    while (System.currentTimeMillis() < end && !done.getAsBoolean()) {
      ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
      Thread.sleep(25);
    }
    ShadowLooper.idleMainLooper();
  }

  /** Runs the main looper for about ms of wall time, so background replies can arrive. */
  static void settle(long ms) throws InterruptedException {
    for (long t = 0; t < ms; t += 50) {
      ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
      Thread.sleep(25);
    }
  }

  /** A device binds the app's real RadioService when a screen asks; Robolectric needs its binder handed in. */
  static ServiceController<RadioService> bindRadioService() {
    Application app = RuntimeEnvironment.getApplication();
    ServiceController<RadioService> service = Robolectric.buildService(RadioService.class).create();
    Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RadioService.class),
        service.get().onBind(new Intent(app, RadioService.class)));
    return service;
  }

  /** A media browser (a car, a watch) binds the app's real RadioService by its service interface. */
  static ServiceController<RadioService> bindMediaBrowserService() {
    Application app = RuntimeEnvironment.getApplication();
    ServiceController<RadioService> service = Robolectric.buildService(RadioService.class).create();
    ComponentName name = new ComponentName(app, RadioService.class);
    Intent browse = new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE).setComponent(name);
    Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(browse, name, service.get().onBind(browse));
    return service;
  }

  static Intent nextStarted() {
    return Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
  }

  /** Waits until the app starts an activity, then opens it as the device would. */
  static Activity follow() throws InterruptedException {
    await(() -> nextStarted() != null);
    Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    if (next == null) throw new AssertionError("no activity started");
    try {
      Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
      Activity activity = Robolectric.buildActivity(type, next).setup().visible().get();
      ShadowLooper.idleMainLooper();
      return activity;
    } catch (ClassNotFoundException e) {
      throw new AssertionError(e);
    }
  }

  /** The message of the dialog shown last, waiting for one to show. */
  static String dialogMessage() throws InterruptedException {
    await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    Dialog dialog = ShadowDialog.getLatestDialog();
    if (dialog == null) throw new AssertionError("no dialog shown");
    TextView message = dialog.findViewById(android.R.id.message);
    return message.getText().toString();
  }

  private Screens() {}
}

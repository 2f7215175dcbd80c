package com.calteto.radiofx_kernel;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.List;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as a launcher would: the manifest's MAIN/LAUNCHER activity, under Robolectric.
 * Then reads commands, one a line, from standard input (with main) or from -Dlaunch="cmd;cmd":
 *   tree | click ID-OR-TEXT | type ID TEXT | shot FILE | wait MS | back | quit
 * Each screen is written to target/screenshots/launch-N.png and its views are printed.
 * Run: tools/launch.sh (plain java, stdin works), or mvn test -Dtest=Launch -Dlaunch="click Podcasts".
 * Not picked up by a plain mvn test: its name doesn't end in Test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {
  private Activity activity;
  private android.app.Service radio;
  private int shots;

  public static void main(String[] args) {
    System.setProperty("launch.stdin", "true");   // not a static field: Robolectric loads this class anew
    org.junit.runner.Result result = JUnitCore.runClasses(Launch.class);
    result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
    System.exit(result.wasSuccessful() ? 0 : 1);
  }

  @org.junit.BeforeClass
  public static void backend() throws Exception {
    Backend.start();   // before the Application reads the backend's address
  }

  @Test
  public void launch() throws Exception {
    android.content.Context context = RuntimeEnvironment.getApplication();
    Providers.startAll(context);
    Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setPackage(context.getPackageName());
    // A device binds the real RadioService when a screen asks; Robolectric needs its binder handed in.
    radio = Screens.bindRadioService().get();
    List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(main, 0);
    String name = found.get(0).activityInfo.name;
    System.out.println("launching " + name);
    main.setClassName(context, name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), main)
        .setup().visible().get();
    for (int i = 0; i < 40 && Screens.nextStarted() == null; i++) {   // the backend's answer
      Thread.sleep(50);
      settle(50);
    }
    screen(null);
    if (follow()) screen(null);
    BufferedReader in = Boolean.getBoolean("launch.stdin") ? new BufferedReader(new InputStreamReader(System.in))
        : new BufferedReader(new java.io.StringReader(System.getProperty("launch", "").replace(';', '\n')));
    for (String line; (line = in.readLine()) != null; ) {
      if (line.isBlank()) continue;
      String[] cmd = line.trim().split("\\s+", 2);
      switch (cmd[0]) {
        case "quit": return;
        case "tree": tree(activity.getWindow().getDecorView(), ""); break;
        case "click": view(cmd[1]).performClick(); settle(300); follow(); screen(null); break;
        case "type": String[] field = cmd[1].split("\\s+", 2); ((TextView) view(field[0])).setText(field[1]); settle(300); break;
        case "shot": screen(cmd[1]); break;
        case "wait": Thread.sleep(Long.parseLong(cmd[1])); settle(Long.parseLong(cmd[1])); if (follow()) screen(null); break;
        case "back": activity.onBackPressed(); settle(300); follow(); screen(null); break;
        default: System.out.println("? tree | click ID-OR-TEXT | type ID TEXT | shot FILE | wait MS | back | quit");
      }
    }
  }

  /** Opens the screens the app started, as a device would, and prints each one reached. */
  private boolean follow() throws Exception {
    boolean reached = false;
    for (Intent next; (next = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication())
        .getNextStartedActivity()) != null; ) {
      if (next.getComponent() == null) {
        System.out.println("started (outside the app): " + next);
        continue;
      }
      System.out.println("screen reached: " + next.getComponent().getClassName());
      activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
          .asSubclass(Activity.class), next).setup().visible().get();
      settle(500);
      reached = true;
    }
    return reached;
  }

  /** The view with this id name, else the clickable view around a text that reads so. */
  private View view(String idOrText) {
    int id = activity.getResources().getIdentifier(idOrText, "id", activity.getPackageName());
    View v = id != 0 ? activity.findViewById(id) : withText(activity.getWindow().getDecorView(), idOrText);
    while (v != null && !v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
    if (v == null) throw new IllegalArgumentException("no view " + idOrText);
    return v;
  }

  private static View withText(View v, String text) {
    if (v instanceof TextView && ((TextView) v).getText().toString().equalsIgnoreCase(text)) return v;
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
        View found = withText(((ViewGroup) v).getChildAt(i), text);
        if (found != null) return found;
      }
    }
    return null;
  }

  private void settle(long ms) {
    ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
    ShadowLooper.idleMainLooper();
    // the start commands the app sent to its radio service, delivered as a device does
    for (Intent command; (command = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication())
        .getNextStartedService()) != null; ) {
      if (command.getComponent() != null && command.getComponent().getClassName().equals(radio.getClass().getName())) {
        radio.onStartCommand(command, 0, 1);
        ShadowLooper.idleMainLooper();
      }
    }
  }

  private void screen(String path) throws Exception {
    View root = activity.getWindow().getDecorView();
    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    File file = new File(path != null ? path : "target/screenshots/launch-" + (shots++) + ".png");
    file.getAbsoluteFile().getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("screen: " + file);
    if (path == null) tree(root, "");
  }

  private void tree(View v, String indent) {
    if (v.getVisibility() != View.VISIBLE) return;
    String id = v.getId() > 0 && (v.getId() >>> 24) != 0 ? safeName(v) : "";
    String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
    if (!id.isEmpty() || !text.isEmpty() || v == activity.getWindow().getDecorView()) {
      System.out.println(indent + v.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text);
      indent += "  ";
    }
    if (v instanceof ViewGroup) {
      ViewGroup g = (ViewGroup) v;
      for (int i = 0; i < g.getChildCount(); i++) tree(g.getChildAt(i), indent);
    }
  }

  private static String safeName(View v) {
    try {
      return v.getResources().getResourceEntryName(v.getId());
    } catch (RuntimeException e) {
      return "";
    }
  }
}

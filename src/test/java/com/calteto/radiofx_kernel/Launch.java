package com.calteto.radiofx_kernel;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as a launcher would: the manifest's MAIN/LAUNCHER activity, under Robolectric.
 * Then reads commands, one a line, from standard input (with main) or from -Dlaunch="cmd;cmd":
 *   tree | click ID-TEXT-OR-DESCRIPTION | type ID TEXT | shot FILE | wait MS | back | quit
 * Each screen is written to target/screenshots/launch-N.png and its views are printed, the dialogs and
 * popups shown over it first; click and type look in those first too.
 * Run: tools/launch.sh (plain java, stdin works), or mvn test -Dtest=Launch -Dlaunch="click Podcasts".
 * Not picked up by a plain mvn test: its name doesn't end in Test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = DeviceSpinner.class)
public class Launch {
  private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();   // the top first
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
    open(Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), main));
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
      try {
        switch (cmd[0]) {
          case "quit": return;
          case "tree": tree(); break;
          case "click": click(cmd[1]); settle(300); follow(); screen(null); break;
          case "type": String[] field = cmd[1].split("\\s+", 2); type(field[0], field[1]); settle(300); break;
          case "shot": screen(cmd[1]); break;
          case "wait": Thread.sleep(Long.parseLong(cmd[1])); settle(Long.parseLong(cmd[1])); if (follow()) screen(null); break;
          case "back": back(); settle(300); follow(); screen(null); break;
          default: System.out.println("? tree | click ID-TEXT-OR-DESCRIPTION | type ID TEXT | shot FILE | wait MS | back | quit");
        }
      } catch (IllegalArgumentException e) {
        System.out.println(e.getMessage());
      }
    }
  }

  /**
   * Covers the current screen with the next one, as a device does: a finished or no-history screen
   * goes, and a new task clears them all.
   */
  private void open(ActivityController<? extends Activity> next) throws Exception {
    if (!screens.isEmpty()) {
      screens.peek().pause().stop();
      boolean noHistory = (activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).flags
          & android.content.pm.ActivityInfo.FLAG_NO_HISTORY) != 0;
      if (activity.isFinishing() || noHistory) screens.pop().destroy();
      if ((next.getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
        while (!screens.isEmpty()) screens.pop().destroy();
      }
    }
    screens.push(next.setup().visible());
    activity = next.get();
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
      open(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
          .asSubclass(Activity.class), next));
      settle(500);
      reached = true;
    }
    if (activity.isFinishing() && screens.size() > 1) {   // closed: the screen below comes back
      screens.pop().pause().stop().destroy();
      while (screens.peek().get().isFinishing() && screens.size() > 1) screens.pop().destroy();
      activity = screens.peek().restart().resume().get();
      System.out.println("back to screen: " + activity.getClass().getName());
      settle(500);
      reached = true;
    }
    return reached;
  }

  /** The back key goes to the top window: a dialog or popup over the screen, else the screen. */
  private void back() {
    List<View> windows = above();
    if (windows.isEmpty()) {
      activity.onBackPressed();
      return;
    }
    windows.get(0).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    windows.get(0).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
  }

  /** The dialogs and popups shown over the current screen, the top one first. */
  private List<View> above() {
    List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
    List<View> above = new ArrayList<>();
    for (int i = windows.size() - 1; i > windows.indexOf(activity.getWindow().getDecorView()); i--) {
      if (windows.get(i).isShown()) above.add(windows.get(i));
    }
    return above;
  }

  /** The view with this id name, else one whose text or description reads so: over the screen first. */
  private View find(String idOrText) {
    int id = activity.getResources().getIdentifier(idOrText, "id", activity.getPackageName());
    List<View> windows = above();
    windows.add(activity.getWindow().getDecorView());
    for (View window : windows) {
      View v = id != 0 ? window.findViewById(id) : withText(window, idOrText);
      if (v != null) return v;
    }
    throw new IllegalArgumentException("no view " + idOrText);
  }

  /** Taps the clickable view at or around the one found, or the row of a list that holds it. */
  private void click(String idOrText) {
    View v = find(idOrText);
    while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) {
      v = (View) v.getParent();
    }
    if (v.isClickable() || !(v.getParent() instanceof AdapterView)) {
      v.performClick();
      return;
    }
    AdapterView<?> list = (AdapterView<?>) v.getParent();
    int position = list.getPositionForView(v);
    list.performItemClick(v, position, list.getItemIdAtPosition(position));
  }

  private void type(String idOrText, String text) {
    TextView into = field(find(idOrText));
    if (into == null) throw new IllegalArgumentException("no field to type in at " + idOrText);
    into.setText(text);
  }

  /** The view if it takes text, else the editable field inside it, as a keyboard types into. */
  private static TextView field(View v) {
    if (v instanceof TextView) return (TextView) v;
    for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
      TextView found = field(((ViewGroup) v).getChildAt(i));
      if (found instanceof EditText) return found;
    }
    return null;
  }

  private static View withText(View v, String text) {
    if (v.getVisibility() != View.VISIBLE) return null;   // what a user can't see, a user can't tap
    if (v instanceof TextView && ((TextView) v).getText().toString().equalsIgnoreCase(text)) return v;
    if (v.getContentDescription() != null && v.getContentDescription().toString().equalsIgnoreCase(text)) return v;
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
    Canvas canvas = new Canvas(bitmap);
    root.draw(canvas);
    List<View> windows = above();
    for (int i = windows.size() - 1; i >= 0; i--) {   // each dialog or popup where its window sits
      View window = windows.get(i);
      WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
      Rect at = new Rect();
      Gravity.apply(params.gravity == 0 ? Gravity.CENTER : params.gravity, window.getWidth(), window.getHeight(),
          new Rect(0, 0, root.getWidth(), root.getHeight()), params.x, params.y, at);
      canvas.save();
      canvas.translate(at.left, at.top);
      window.draw(canvas);
      canvas.restore();
    }
    File file = new File(path != null ? path : "target/screenshots/launch-" + (shots++) + ".png");
    file.getAbsoluteFile().getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("screen: " + file);
    if (path == null) tree();
  }

  /** The views of the dialogs and popups over the screen, then the screen's. */
  private void tree() {
    for (View window : above()) tree(window, "");
    tree(activity.getWindow().getDecorView(), "");
  }

  private void tree(View v, String indent) {
    if (v.getVisibility() != View.VISIBLE) return;
    String id = v.getId() > 0 && (v.getId() >>> 24) != 0 ? safeName(v) : "";
    String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
    String description = v.getContentDescription() != null ? " [" + v.getContentDescription() + "]" : "";
    if (!id.isEmpty() || !text.isEmpty() || !description.isEmpty() || !(v.getParent() instanceof View)) {
      System.out.println(indent + v.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text + description);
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

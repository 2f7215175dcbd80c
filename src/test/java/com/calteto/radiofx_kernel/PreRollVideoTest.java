/*
 * Covers the pre-roll video ad on the home screen. launchWithVideoAd runs the launcher start
 * against the shared server and waits for its service start. It then edits the first station
 * stored in Realm so that it carries one video ad and has video ads enabled, so the next home
 * screen reads that ad. The tests follow to SingleMainActivity and check the ad layout, its
 * countdown and close button, and the tabs that appear once the ad is gone. A later home screen
 * must not show the ad again, and a delayed focus answer must skip it.
 */
package com.calteto.radiofx_kernel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import com.calteto.radiofx_kernel.managers.PreferencesManager;
import com.calteto.radiofx_kernel.model.Attributes;
import com.calteto.radiofx_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.radiofx_kernel.ui.activities.LoadingActivity;
import com.calteto.radiofx_kernel.ui.activities.SingleMainActivity;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import io.realm.Realm;
import java.util.concurrent.TimeUnit;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The home screen's start: the pre-roll video ad of a station that runs video ads, then the home screen. */
@RunWith(RobolectricTestRunner.class)
public class PreRollVideoTest {
  private static String base;

  @BeforeClass
  public static void backend() throws Exception {
    base = Backend.start().getBaseUrl();
  }

  /** Loads the stations as the launcher start does; the stored station then runs this video ad. */
  private static void launchWithVideoAd(String videoUrl) throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    PreferencesManager.setCompletedTutorial(app);
    Screens.bindRadioService();
    Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, LoadingActivity.class);
    Robolectric.buildActivity(LoadingActivity.class, main).setup().visible();
    // Waits for the launcher's service start before touching the stored station.
    Screens.await(() -> Screens.nextStarted() != null);
    Gson gson = new Gson();
    // try-with-resources closes this Realm instance after the transaction.
    try (Realm realm = Realm.getDefaultInstance()) {
      realm.executeTransaction(r -> {
        UsersMetadata station = r.where(UsersMetadata.class).findFirst();
        // Goes through a JsonObject so fields can be added to the attributes and turned back into
        // an Attributes object.
        JsonObject attributes = gson.toJsonTree(station.getAttributes()).getAsJsonObject();
        JsonObject video = new JsonObject();
        video.addProperty("video", videoUrl);
        video.addProperty("link", base + "pages/wkrf/about");
        video.addProperty("videoIdentifier", "preroll-1");
        JsonArray list = new JsonArray();
        list.add(video);
        JsonObject videos = new JsonObject();
        videos.add("videoList", list);
        attributes.add("video", videos);
        attributes.addProperty("enableVideoAds", true);
        // Stored inside the transaction, so the home screen built next reads the ad.
        station.setAttributes(gson.fromJson(attributes, Attributes.class));
      });
    }
  }

  @Test
  public void videoAdPlaysWithCountdownAndCloseThenTheHomeScreenAndIsNotShownAgain() throws Exception {
    launchWithVideoAd(base + "podcasts/wkrf/morning-crew/ep1.wav");   // 90 s
    SingleMainActivity home = (SingleMainActivity) Screens.follow();
    assertEquals(View.VISIBLE, home.findViewById(R.id.videoLayout).getVisibility());
    // The tabs are not inflated while the ad is showing.
    assertNull(home.findViewById(R.id.tabLayout));
    TextView timer = home.findViewById(R.id.timerText);
    Screens.await(() -> timer.getVisibility() == View.VISIBLE);
    // A 90 s ad counts down from "01:30", so the minutes are 00 or 01.
    assertTrue(timer.getText().toString(), timer.getText().toString().matches("0[01]:\\d\\d"));
    // Runs the main looper 11 s ahead, by which point the close button has appeared.
    ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
    assertEquals(View.VISIBLE, home.findViewById(R.id.closeVideoAd).getVisibility());

    home.findViewById(R.id.closeVideoAd).performClick();
    // Lets the work posted by the close click run before checking.
    ShadowLooper.idleMainLooper();
    assertEquals(View.GONE, home.findViewById(R.id.videoLayout).getVisibility());
    assertNotNull(home.findViewById(R.id.tabLayout));

    // A fresh home screen must go straight to the tabs, since the ad was already shown.
    Activity again = Robolectric.buildActivity(SingleMainActivity.class).setup().visible().get();
    ShadowLooper.idleMainLooper();
    assertEquals(View.GONE, again.findViewById(R.id.videoLayout).getVisibility());
    assertNotNull(again.findViewById(R.id.tabLayout));
  }

  @Test
  public void focusNotGrantedAtOnceSkipsTheAdAndSetsUpTheHomeScreen() throws Exception {
    launchWithVideoAd(base + "podcasts/wkrf/morning-crew/ep1.wav");
    AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
    // Set before the home screen is built, so the ad's focus request gets the delayed answer.
    shadowOf(audio).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_DELAYED);
    SingleMainActivity home = (SingleMainActivity) Screens.follow();
    assertEquals(View.GONE, home.findViewById(R.id.videoLayout).getVisibility());
    assertNotNull(home.findViewById(R.id.tabLayout));
  }
}

/*
 * Starts the radio through AdsTest.home() and its service, then checks two records. The first is
 * the analytics messages read back from ShadowLog under AnalyticsHelper.TAG; the second is the
 * LocalAudioEvent types that Realm holds for station "wkrf".
 */
package com.calteto.radiofx_kernel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.calteto.radiofx_kernel.managers.RealmManager;
import com.calteto.radiofx_kernel.model.LocalAudioEvent;
import com.calteto.radiofx_kernel.ui.activities.SingleMainActivity;
import com.calteto.radiofx_kernel.utils.AnalyticsHelper;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** The analytics events the home screen's menu and the radio's play and pause record. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
  @BeforeClass
  public static void backend() throws Exception {
    Backend.start();
  }

  private static List<String> events(String tag) {
    List<String> messages = new ArrayList<>();
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) messages.add(item.msg);
    return messages;
  }

  private static List<String> audioEvents(String stationId) {
    List<String> types = new ArrayList<>();
    for (LocalAudioEvent event : RealmManager.realmManager().getEventsByStationId(stationId)) types.add(event.getType());
    return types;
  }

  @Test
  public void menuTapPlayAndPauseRecordTheirEvents() throws Exception {
    // Old Realm events and log entries are cleared first, so the earliest audio event and the last
    // log message come from this run.
    RealmManager.realmManager().deleteEventsByStationId("wkrf");
    ShadowLog.clear();
    SingleMainActivity home = AdsTest.home();
    Intent started;
    // Feeds the recorded service intents to the service as AdsTest does; this starts playback,
    // which is what records the "play" event.
    while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
      AdsTest.service.onStartCommand(started, 0, 1);
    }
    Screens.await(() -> !audioEvents("wkrf").isEmpty());
    assertEquals("play", audioEvents("wkrf").get(0));

    // Two centre taps, each followed by a second of looper time, open and then close the wheel.
    home.findViewById(R.id.circleMenuCenter).performClick();
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    home.findViewById(R.id.circleMenuCenter).performClick();
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    List<String> logged = events(AnalyticsHelper.TAG);
    // The show message is checked with contains because other messages follow it, while the hide
    // message must be the last one. Each expected string ends with a Bundle's text form of the
    // station id and sign-in state.
    assertTrue(logged.toString(), logged.contains("Station_Show_Wheel Bundle[{stationId=wkrf, userLoggedIn=false}]"));
    assertEquals("Station_Hide_Wheel Bundle[{stationId=wkrf, userLoggedIn=false}]", logged.get(logged.size() - 1));

    // The tap on the playing radio pauses it, so the newest stored event must be "pause".
    home.findViewById(R.id.playPauseButton).performClick();
    Screens.await(() -> audioEvents("wkrf").contains("pause"));
    List<String> audio = audioEvents("wkrf");
    assertEquals("pause", audio.get(audio.size() - 1));
  }
}

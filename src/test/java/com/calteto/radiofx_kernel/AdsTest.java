/*
 * Robolectric tests for banner and audio ads, run against the Backend that is started once per
 * class. Each test switches on its ad toggle by swapping the Dagger component, then drives the
 * real screens from LoadingActivity and waits on the view tree. The static home() and service are
 * shared with AnalyticsTest, which reuses them to start playback.
 */
package com.calteto.radiofx_kernel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Application;
import com.calteto.radiofx_kernel.ui.activities.CircleMenuActionActivity;
import android.widget.ImageView;
import com.ad.core.adManager.AdManager;
import com.calteto.radiofx_kernel.utils.AdsWizAudioAds;
import android.content.Intent;
import com.calteto.radiofx_kernel.managers.PreferencesManager;
import com.calteto.radiofx_kernel.radio_service.RadioService;
import com.calteto.radiofx_kernel.ui.activities.LoadingActivity;
import org.robolectric.Robolectric;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.calteto.radiofx_kernel.dagger.modules.ConfigModule;
import com.calteto.radiofx_kernel.toggles.GlobalAppToggle;
import com.calteto.radiofx_kernel.ui.NimbusAdHelper;
import com.calteto.radiofx_kernel.ui.activities.SingleMainActivity;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Banner and audio ads, switched on in the app's toggles. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
  @BeforeClass
  public static void backend() throws Exception {
    Backend.start();
  }

  @Before
  public void noBannerLoadedYet() throws Exception {
    // The static "instance" field is set to null through reflection, so each test starts with no
    // helper left from an earlier one.
    Field instance = NimbusAdHelper.class.getDeclaredField("instance");
    instance.setAccessible(true);
    instance.set(null, null);
  }

  /** The app's toggles from res/raw/app_toggles.json with the named ones switched on. */
  private static void togglesWith(String... on) {
    Application app = RuntimeEnvironment.getApplication();
    // Installs a new component whose config module returns the usual toggles with each named
    // boolean field set to true. A name with no such field throws AssertionError and fails the
    // test. Only provideWheelMenuToggle is overridden, so everything else is provided as the
    // module builds it.
    DaggerCore.setComponent(DaggerCore.builder().configModule(new ConfigModule(app) {
      @Override
      public GlobalAppToggle provideWheelMenuToggle() {
        GlobalAppToggle toggle = super.provideWheelMenuToggle();
        try {
          for (String name : on) {
            Field field = GlobalAppToggle.class.getDeclaredField(name);
            field.setAccessible(true);
            field.setBoolean(toggle, true);
          }
        } catch (ReflectiveOperationException e) {
          throw new AssertionError(e);
        }
        return toggle;
      }
    }).build());
  }

  /** The banner area: the bottom frame the screen adds to its content. */
  private static FrameLayout bannerArea(Activity screen) {
    ViewGroup content = screen.findViewById(android.R.id.content);
    // The match is on the exact class, so FrameLayout subclasses in the content are skipped. When
    // no frame is found, a new empty one is returned, so awaits that poll getChildCount keep
    // waiting instead of failing on null.
    for (int i = 0; i < content.getChildCount(); i++) {
      if (content.getChildAt(i).getClass() == FrameLayout.class) return (FrameLayout) content.getChildAt(i);
    }
    return new FrameLayout(screen);
  }

  @Test
  public void homeScreenShowsTheBannerAndKeepsItAcrossTheRefreshTimer() throws Exception {
    togglesWith("mIsNimbusBannerAdsEnable");
    SingleMainActivity home = DrawerTest.home();
    Screens.await(() -> bannerArea(home).getChildCount() > 0);
    FrameLayout area = bannerArea(home);
    assertEquals(View.VISIBLE, area.getVisibility());
    assertEquals(1, area.getChildCount());
    assertEquals("Ad", ((TextView) area.getChildAt(0)).getText().toString());

    // Moves the main looper 61 seconds ahead so tasks delayed by up to a minute run; afterwards
    // the area must still be visible and hold exactly one view.
    ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
    assertEquals(View.VISIBLE, area.getVisibility());
    assertEquals(1, area.getChildCount());

    home.toggleAdView(false, false);
    assertEquals(View.GONE, area.getVisibility());
  }

  @Test
  public void stationPageShowsTheBannerInItsBannerArea() throws Exception {
    togglesWith("mIsNimbusBannerAdsEnable");
    SingleMainActivity home = home();
    Screens.await(() -> bannerArea(home).getChildCount() > 0);
    // The centre tap opens the circular menu, and a second of looper time passes before its item
    // tagged "INFO" is tapped. The page that tap starts must show its own banner.
    home.findViewById(R.id.circleMenuCenter).performClick();
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    home.findViewById(R.id.circularMenu).findViewWithTag("INFO").performClick();
    Activity page = Screens.follow();
    assertTrue(page instanceof CircleMenuActionActivity);
    Screens.await(() -> bannerArea(page).getChildCount() > 0);
    assertEquals(View.VISIBLE, bannerArea(page).getVisibility());
    assertEquals("Ad", ((TextView) bannerArea(page).getChildAt(0)).getText().toString());
  }

  static RadioService service;

  /** As DrawerTest.home(), keeping the radio service so the intents that start it reach it. */
  static SingleMainActivity home() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    Providers.startAll(app);
    PreferencesManager.setCompletedTutorial(app);
    // Empties the record of activities already started, so it holds only what is launched from
    // here on.
    while (shadowOf(app).getNextStartedActivity() != null) { }
    service = Screens.bindRadioService().get();
    Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, LoadingActivity.class);
    Robolectric.buildActivity(LoadingActivity.class, main).setup().visible();
    return (SingleMainActivity) Screens.follow();
  }

  /** The icon the play/pause button shows. */
  private static int icon(SingleMainActivity home) {
    ImageView button = home.findViewById(R.id.playPauseButton);
    return shadowOf(button.getDrawable()).getCreatedFromResId();
  }

  @Test
  public void tapWhileTheStreamPlaysRunsTheAudioAdThenTheRadioTakesTheTap() throws Exception {
    togglesWith("mIsAdsEnable");
    AdsWizAudioAds.adManager = null;
    SingleMainActivity home = home();
    Intent started;
    // Robolectric records startService calls without running them. Each recorded intent is handed
    // to the kept service until none is left, which lets the stream start so the button shows
    // pause.
    while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
      service.onStartCommand(started, 0, 1);
    }
    Screens.await(() -> icon(home) == R.drawable.pause);

    home.findViewById(R.id.playPauseButton).performClick();
    Screens.await(() -> icon(home) == R.drawable.play);
    assertNotNull(AdsWizAudioAds.adManager);
    assertFalse(AdsWizAudioAds.isAdwizzContinue);

    // The second tap must resume the radio and keep the same AdManager instance, which assertSame
    // checks.
    AdManager ad = AdsWizAudioAds.adManager;
    home.findViewById(R.id.playPauseButton).performClick();
    Screens.await(() -> icon(home) == R.drawable.pause);
    assertSame(ad, AdsWizAudioAds.adManager);
  }
}

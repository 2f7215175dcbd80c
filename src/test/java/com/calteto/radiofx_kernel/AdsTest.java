package com.calteto.radiofx_kernel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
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
    Field instance = NimbusAdHelper.class.getDeclaredField("instance");
    instance.setAccessible(true);
    instance.set(null, null);
  }

  /** The app's toggles from res/raw/app_toggles.json with the named ones switched on. */
  private static void togglesWith(String... on) {
    Application app = RuntimeEnvironment.getApplication();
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
  private static FrameLayout bannerArea(SingleMainActivity screen) {
    ViewGroup content = screen.findViewById(android.R.id.content);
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

    ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
    assertEquals(View.VISIBLE, area.getVisibility());
    assertEquals(1, area.getChildCount());

    home.toggleAdView(false, false);
    assertEquals(View.GONE, area.getVisibility());
  }
}

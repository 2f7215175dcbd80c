/*
 * Checks that the toggle object built by the dependency-injection factory from a ConfigModule over
 * the test application carries the values of the app's raw JSON config: single station and chat
 * on, ads and onboarding-screen disabling off.
 */
package com.calteto.radiofx_kernel;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calteto.radiofx_kernel.dagger.modules.ConfigModule;
import com.calteto.radiofx_kernel.dagger.modules.ConfigModule_ProvideWheelMenuToggleFactory;
import com.calteto.radiofx_kernel.toggles.GlobalAppToggle;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The feature toggles come from the raw JSON config through the injector's factory. */
@RunWith(RobolectricTestRunner.class)
public class ConfigTest {
  @Test
  public void togglesAreReadFromTheRawConfig() {
    // The generated factory's create and get build one toggle object without the injector's full
    // graph.
    GlobalAppToggle toggle = ConfigModule_ProvideWheelMenuToggleFactory
        .create(new ConfigModule(RuntimeEnvironment.getApplication())).get();
    assertTrue(toggle.isSingleStation());
    assertTrue(toggle.isChatEnabled());
    assertFalse(toggle.ismIsAdsEnable());       // "is_ads_enable": false
    assertFalse(toggle.ismIsOnboardingScreenDisable());
  }
}

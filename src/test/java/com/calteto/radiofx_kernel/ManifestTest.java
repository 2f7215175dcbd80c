package com.calteto.radiofx_kernel;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ManifestTest {
  @Test
  public void appNameComesFromResources() {
    assertEquals("RadioFX", RuntimeEnvironment.getApplication().getString(R.string.app_name));
  }
}

/*
 * Checks that LoadingActivity shows the no-internet popup when its backend cannot be reached, and
 * shows it again when the activity is recreated. Before the class runs, the radiofx.api property
 * is pointed at port 1 on the local host.
 */
package com.calteto.radiofx_kernel;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import com.calteto.radiofx_kernel.ui.activities.LoadingActivity;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartWithoutBackendTest {
  @BeforeClass
  public static void noBackend() {
    System.setProperty("radiofx.api", "http://127.0.0.1:1/");   // nothing listens there
  }

  @Test
  public void unreachableBackendShowsTheNoNetworkPopup() throws Exception {
    Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setClass(RuntimeEnvironment.getApplication(), LoadingActivity.class);
    ActivityController<LoadingActivity> loading = Robolectric.buildActivity(LoadingActivity.class, main).setup().visible();
    assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_internet), Screens.dialogMessage());
    // The count before recreating, so the test can require exactly one new popup: await stops at
    // one more, and the equality also rejects two.
    int shown = ShadowDialog.getShownDialogs().size();
    loading.recreate();   // the device turns: the screen is made anew and tries again
    Screens.await(() -> ShadowDialog.getShownDialogs().size() > shown);
    assertEquals("the popup again", shown + 1, ShadowDialog.getShownDialogs().size());
  }
}

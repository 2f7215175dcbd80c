package com.calteto.radiofx_kernel;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.widget.AbsSpinner;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric's spinner reports a selection at once, before the dialog is laid out; a device
 * reports it when the spinner lays out its selected item. Used by EventsTest and the launcher.
 */
@Implements(AbsSpinner.class)
public class DeviceSpinner extends ShadowAbsSpinner {
  @RealObject AbsSpinner spinner;

  @Implementation
  protected void setSelection(int position) {
    reflector(SpinnerReflector.class, spinner).setSelection(position);
  }

  @ForType(AbsSpinner.class)
  interface SpinnerReflector {
    @Direct
    void setSelection(int position);
  }
}

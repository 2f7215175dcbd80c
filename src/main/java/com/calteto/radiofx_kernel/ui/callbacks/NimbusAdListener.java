/*
 * Reports the outcome of an ad request: the loaded ad's controller, or the error.
 */
package com.calteto.radiofx_kernel.ui.callbacks;

import com.adsbynimbus.NimbusError;
import com.adsbynimbus.render.AdController;

public interface NimbusAdListener {

    void onAdLoaded(AdController adController);

    void onAdError(NimbusError error);
}

package com.calteto.radiofx_kernel.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.util.Log;

import com.adsbynimbus.NimbusAdManager;
import com.adsbynimbus.NimbusError;
import com.adsbynimbus.render.AdController;
import com.adsbynimbus.render.AdEvent;
import com.adsbynimbus.request.NimbusRequest;
import com.adsbynimbus.request.NimbusRequestsAdMob;
import com.adsbynimbus.request.NimbusResponse;
import com.calteto.radiofx_kernel.LibCore;

/**
 * Shows one full-screen Nimbus video ad, then runs a callback.
 */
public class NimbusVideoAds {
    private static final String TAG = "NimbusVideoAds";

    private final Activity activity;

    public NimbusVideoAds(Activity activity) {
        this.activity = activity;
    }

    /**
     * Requests a video ad for the placement and shows it over the activity. onFinished runs once:
     * when the ad has been closed, or when no ad could be shown. With adMobEnabled the request
     * also carries the app's AdMob unit (string "admob_interstitial_identifier" in the resources
     * of LibCore's app id); without that string a plain Nimbus request is made.
     */
    public void showAds(String placement, boolean adMobEnabled, Runnable onFinished) {
        NimbusRequest request = NimbusRequest.forVideoAd(placement);
        if (adMobEnabled) {
            try {
                String appId = LibCore.getCore().getAppId();
                Resources appResources = activity.getPackageManager().getResourcesForApplication(appId);
                int id = appResources.getIdentifier("admob_interstitial_identifier", "string", appId);
                request = NimbusRequestsAdMob.withAdMobInterstitial(request, appResources.getString(id));
            } catch (Exception e) {
                Log.w(TAG, "No AdMob unit, plain Nimbus request", e);
            }
        }

        new NimbusAdManager().showBlockingAd(request, activity, new NimbusAdManager.Listener() {
            @Override
            public void onAdResponse(NimbusResponse nimbusResponse) {
            }

            @Override
            public void onAdRendered(AdController adController) {
                adController.listeners().add(event -> {
                    if (event == AdEvent.DESTROYED) {
                        onFinished.run();
                    }
                });
            }

            @Override
            public void onError(NimbusError error) {
                Log.e(TAG, "Video ad failed: " + error.getMessage());
                onFinished.run();
            }
        });
    }
}

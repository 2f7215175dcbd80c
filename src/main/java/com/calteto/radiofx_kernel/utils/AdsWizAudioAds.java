/*
 * Requests audio ads from a fixed server and zone, then puts the manager it gets back into one
 * static field, attaches the caller's listener, and prepares and plays it. The fields are static,
 * so every instance shares them and each new request replaces the manager that an earlier call
 * stored.
 */
package com.calteto.radiofx_kernel.utils;

import com.ad.core.adFetcher.AdRequest;
import com.ad.core.adFetcher.AdRequestConnection;
import com.ad.core.adManager.AdManager;
import com.ad.core.adManager.AdManagerListener;
import com.obleno.core.adFetcher.OblenoAdRequest;
import com.obleno.core.adFetcher.OblenoAdZone;

import java.util.Collections;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class AdsWizAudioAds {
    /**
     * This class only ever clears these two flags, and it does so only when the request callback
     * reports an error.
     */
    public static Boolean isAdwizzContinue = false;
    public static Boolean isAdwizz = false;
    AdRequestConnection adRequestConnection;
    /**
     * Holds the most recent manager across all instances, and each manager that a later callback
     * delivers replaces it.
     */
    public static AdManager adManager;
    public static String isPlayPauseAdd="";
    public void playAds( AdManagerListener ads) {
        OblenoAdRequest.Builder builder = new OblenoAdRequest.Builder()
                .withServer("radiofx.deliveryengine.obleno.com")
                .withZones(Collections.singletonList(new OblenoAdZone("2")));
        builder.build(new Function1<AdRequest, Unit>() {
            @Override
            public Unit invoke(AdRequest adRequest) {
                // The connection is kept in an instance field, so each instance keeps a reference
                // only to its latest request.
                adRequestConnection = new AdRequestConnection(adRequest);
                adRequestConnection.requestAds((adManager, ense) -> {
                    // This branch does not return, so a manager delivered together with an error
                    // still gets installed and played by the block below.
                    if (ense != null) {
                        isAdwizzContinue = false;
                        isAdwizz = false;
                        // drop the listener of the previously stored manager
                        if (AdsWizAudioAds.adManager != null)
                        AdsWizAudioAds.adManager.removeAdManagerListener();
                    }
                    if (adManager != null) {
                        // Only a different manager loses its listener; if the same manager comes
                        // back, setListener below replaces its listener instead.
                        if (AdsWizAudioAds.adManager != null && AdsWizAudioAds.adManager != adManager) {
                            AdsWizAudioAds.adManager.removeAdManagerListener();
                        }
                        AdsWizAudioAds.adManager = adManager;
                        AdsWizAudioAds.adManager.setListener(ads);
                        // prepare is called before play on each manager that gets installed.
                        AdsWizAudioAds.adManager.prepare();
                        AdsWizAudioAds.adManager.play();
                    }
                    return null;
                });
                return null;
            }
        });

    }
}

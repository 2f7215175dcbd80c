// Stand-in for the AdsWizz audio-ads SDK (com.ad.core), which is not served by Maven Central.
// The connection contacts no ad server: every request is answered, on the main thread, with an
// AdManager holding one ad that ends as soon as it plays.
package com.ad.core.adFetcher;

import android.os.Handler;
import android.os.Looper;

import com.ad.core.adManager.AdManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class AdRequestConnection {
    /** The request is not sent anywhere. */
    public AdRequestConnection(AdRequest adRequest) {
    }

    public void requestAds(Function2<AdManager, Error, Unit> completion) {
        new Handler(Looper.getMainLooper()).post(() -> completion.invoke(new AdManager(), null));
    }
}

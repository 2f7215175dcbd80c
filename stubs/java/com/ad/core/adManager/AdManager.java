// Stand-in for the AdsWizz audio-ads SDK (com.ad.core), which is not served by Maven Central.
// It plays no audio: prepare() reports ReadyForPlay and play() reports AllAdsCompleted at once.
// Events are posted to the main thread and go to the listener set when they are delivered.
package com.ad.core.adManager;

import android.os.Handler;
import android.os.Looper;

import com.ad.core.adBaseManager.AdEvent;

public class AdManager {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdManagerListener listener;

    public void setListener(AdManagerListener listener) {
        this.listener = listener;
    }

    public void removeAdManagerListener() {
        listener = null;
    }

    public void prepare() {
        post(AdEvent.Type.ReadyForPlay);
    }

    public void play() {
        post(AdEvent.Type.AllAdsCompleted);
    }

    /** The ad has ended by the time anyone can pause it: nothing to do. */
    public void pause() {
    }

    /** See pause(). */
    public void resume() {
    }

    private void post(AdEvent.Type type) {
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onEventReceived(this, new AdEvent(type));
            }
        });
    }
}

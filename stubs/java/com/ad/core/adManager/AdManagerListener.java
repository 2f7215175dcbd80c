// Stand-in for the AdsWizz audio-ads SDK (com.ad.core), which is not served by Maven Central:
// receives the events of an AdManager.
package com.ad.core.adManager;

import com.ad.core.adBaseManager.AdData;
import com.ad.core.adBaseManager.AdEvent;

public interface AdManagerListener {
    void onEventReceived(AdManager adManager, AdEvent event);

    void onEventErrorReceived(AdManager adManager, AdData adData, Error error);
}

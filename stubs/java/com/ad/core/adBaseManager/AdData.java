// Stand-in for the AdsWizz audio-ads SDK (com.ad.core), which is not served by Maven Central:
// the ad an error event is about.
package com.ad.core.adBaseManager;

public interface AdData {
}

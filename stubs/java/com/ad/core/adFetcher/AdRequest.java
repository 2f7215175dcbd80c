// Stand-in for the AdsWizz audio-ads SDK (com.ad.core), which is not served by Maven Central:
// the request type that AdRequestConnection takes.
package com.ad.core.adFetcher;

public interface AdRequest {
}

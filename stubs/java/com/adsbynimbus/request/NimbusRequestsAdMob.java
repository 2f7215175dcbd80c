// Stand-in for the Nimbus ads SDK (com.adsbynimbus), which is not served by Maven Central:
// the AdMob extension. The stand-in mediates nothing, so the request is returned as it is.
package com.adsbynimbus.request;

public final class NimbusRequestsAdMob {
    private NimbusRequestsAdMob() {
    }

    public static NimbusRequest withAdMobBanner(NimbusRequest request, String adUnitId) {
        return request;
    }

    public static NimbusRequest withAdMobInterstitial(NimbusRequest request, String adUnitId) {
        return request;
    }
}

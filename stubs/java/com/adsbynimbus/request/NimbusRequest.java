// Stand-in for the Nimbus ads SDK (com.adsbynimbus), which is not served by Maven Central:
// a request for one ad at a placement.
package com.adsbynimbus.request;

import com.adsbynimbus.openrtb.request.Format;

public class NimbusRequest {
    public final String position;
    /** The banner size; null for a video ad. */
    public final Format format;

    private NimbusRequest(String position, Format format) {
        this.position = position;
        this.format = format;
    }

    public static NimbusRequest forBannerAd(String position, Format format) {
        return new NimbusRequest(position, format);
    }

    public static NimbusRequest forVideoAd(String position) {
        return new NimbusRequest(position, null);
    }
}

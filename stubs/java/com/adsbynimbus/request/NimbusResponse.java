// Stand-in for the Nimbus ads SDK (com.adsbynimbus), which is not served by Maven Central:
// the answer to a request.
package com.adsbynimbus.request;

public class NimbusResponse {
    public final NimbusRequest request;

    public NimbusResponse(NimbusRequest request) {
        this.request = request;
    }
}

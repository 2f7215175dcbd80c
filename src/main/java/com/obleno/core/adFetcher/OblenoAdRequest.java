package com.obleno.core.adFetcher;

import com.ad.core.adFetcher.AdRequest;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * An audio-ad request to an Obleno delivery-engine server for one or more zones, built with
 * {@link Builder}.
 */
public class OblenoAdRequest implements AdRequest {
    private final String server;
    private final List<OblenoAdZone> zones;

    private OblenoAdRequest(String server, List<OblenoAdZone> zones) {
        this.server = server;
        this.zones = zones;
    }

    public static class Builder {
        private String server;
        private final List<OblenoAdZone> zones = new ArrayList<>();

        public Builder withServer(String server) {
            this.server = server;
            return this;
        }

        public Builder withZones(List<OblenoAdZone> zones) {
            this.zones.addAll(zones);
            return this;
        }

        /**
         * Hands the finished request to the callback.
         */
        public void build(Function1<AdRequest, Unit> onBuilt) {
            onBuilt.invoke(new OblenoAdRequest(server, new ArrayList<>(zones)));
        }
    }
}

package com.obleno.core.adFetcher;

/**
 * An ad zone of the Obleno delivery engine, named by its zone id.
 */
public class OblenoAdZone {
    private final String zoneId;

    public OblenoAdZone(String zoneId) {
        this.zoneId = zoneId;
    }
}

package com.calteto.radiofx_kernel.utils;

/**
 * Told by the station list when the user picks a new primary station; the id is already saved.
 */
public interface PrimaryStationUpdater {
    void updatePrimaryStation(String stationId);
}

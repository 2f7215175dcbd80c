package com.calteto.radiofx_kernel.model.apipodcast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The process-wide podcast selection shared by the podcast screens, the home screen and the radio
 * service: the podcast channels fetched per station, and the selected station, channel and
 * episode (-1 when none is selected).
 */
public class TempDataHolder {
    private static TempDataHolder instance;

    private final Map<String, List<PodcastChannel>> channelsByStation = new HashMap<>();
    private String selectedStationId;
    private int selectedChannelIndex = -1;
    private int selectedEpisodeIndex = -1;

    private TempDataHolder() {
    }

    public static synchronized TempDataHolder getInstance() {
        if (instance == null) {
            instance = new TempDataHolder();
        }
        return instance;
    }

    public synchronized void setChannels(String stationId, List<PodcastChannel> channels) {
        channelsByStation.put(stationId, channels);
    }

    public synchronized List<PodcastChannel> getChannels(String stationId) {
        return channelsByStation.get(stationId);
    }

    public synchronized String getSelectedStationId() {
        return selectedStationId;
    }

    public synchronized void setSelectedStationId(String selectedStationId) {
        this.selectedStationId = selectedStationId;
    }

    public synchronized int getSelectedChannelIndex() {
        return selectedChannelIndex;
    }

    public synchronized void setSelectedChannelIndex(int selectedChannelIndex) {
        this.selectedChannelIndex = selectedChannelIndex;
    }

    public synchronized int getSelectedEpisodeIndex() {
        return selectedEpisodeIndex;
    }

    public synchronized void setSelectedEpisodeIndex(int selectedEpisodeIndex) {
        this.selectedEpisodeIndex = selectedEpisodeIndex;
    }

    /**
     * The episodes of the selected channel of the selected station, or null when the station has
     * no channels or the channel index is not one of them.
     */
    public synchronized List<PodcastEpisode> getCurrentEpisodeList() {
        List<PodcastChannel> channels = channelsByStation.get(selectedStationId);
        if (channels == null || selectedChannelIndex < 0 || selectedChannelIndex >= channels.size()) {
            return null;
        }
        PodcastChannel channel = channels.get(selectedChannelIndex);
        return channel != null ? channel.getEpisodes() : null;
    }

    /**
     * Forgets every fetched channel and the whole selection.
     */
    public synchronized void clearAll() {
        channelsByStation.clear();
        selectedStationId = null;
        selectedChannelIndex = -1;
        selectedEpisodeIndex = -1;
    }
}

package com.calteto.radiofx_kernel.rest.requests;

/**
 * Album art look-up for the song now playing. itunes is null on the first pass and holds the
 * search results as JSON on the second.
 */
public class RequestAlbumArt {
    private String stationId;
    private String songDetails;
    private String itunes;

    public RequestAlbumArt(String stationId, String songDetails, String itunes) {
        this.stationId = stationId;
        this.songDetails = songDetails;
        this.itunes = itunes;
    }
}

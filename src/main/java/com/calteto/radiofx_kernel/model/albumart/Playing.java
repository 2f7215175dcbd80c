package com.calteto.radiofx_kernel.model.albumart;

/**
 * The song now playing: its album art URL, null or empty when none was found.
 */
public class Playing {
    private String albumArt;

    public String getAlbumArt() {
        return albumArt;
    }
}

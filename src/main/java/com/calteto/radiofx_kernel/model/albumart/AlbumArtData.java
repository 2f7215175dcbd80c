package com.calteto.radiofx_kernel.model.albumart;

/**
 * The album-art look-up's answer for the song now playing.
 */
public class AlbumArtData {
    private Playing playing;

    public Playing getPlaying() {
        return playing;
    }
}

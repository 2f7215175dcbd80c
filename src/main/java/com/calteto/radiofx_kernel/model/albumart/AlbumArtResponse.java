package com.calteto.radiofx_kernel.model.albumart;

/**
 * Body of the album-art look-up.
 */
public class AlbumArtResponse {
    private AlbumArtData data;

    public AlbumArtData getData() {
        return data;
    }
}

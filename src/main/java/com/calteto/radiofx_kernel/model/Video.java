package com.calteto.radiofx_kernel.model;

import io.realm.RealmObject;

/**
 * A station's video ad: the video URL, the page a click opens and the id analytics report it by.
 */
public class Video extends RealmObject {
    private String video;
    private String link;
    private String videoIdentifier;

    public String getVideo() {
        return video;
    }

    public String getLink() {
        return link;
    }

    public String getVideoIdentifier() {
        return videoIdentifier;
    }
}

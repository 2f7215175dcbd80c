package com.calteto.radiofx_kernel.model;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * A station's video ads; the first is shown.
 */
public class VideoList extends RealmObject {
    private RealmList<Video> videoList;

    public RealmList<Video> getVideoList() {
        return videoList;
    }
}

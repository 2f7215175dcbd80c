package com.calteto.radiofx_kernel.model;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * A station's audio ads; the first is played before the stream.
 */
public class AudioAds extends RealmObject {
    private RealmList<AudioAd> audios;

    public RealmList<AudioAd> getAudios() {
        return audios;
    }
}

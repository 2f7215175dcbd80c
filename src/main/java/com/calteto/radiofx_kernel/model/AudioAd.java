package com.calteto.radiofx_kernel.model;

import io.realm.RealmObject;

/**
 * A station's audio ad: the audio URL and the id analytics report it by.
 */
public class AudioAd extends RealmObject {
    private String audio;
    private String audioIdentifier;

    public String getAudio() {
        return audio;
    }

    public String getAudioIdentifier() {
        return audioIdentifier;
    }
}

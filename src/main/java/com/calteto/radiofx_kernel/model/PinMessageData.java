package com.calteto.radiofx_kernel.model;

import io.realm.RealmObject;

/**
 * The pin of a station chat.
 */
public class PinMessageData extends RealmObject {
    private PinMessageAttributes attributes;

    public PinMessageAttributes getAttributes() {
        return attributes;
    }
}

package com.calteto.radiofx_kernel.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The message pinned at the top of a station chat.
 */
public class PinMessageResponse extends RealmObject {
    @PrimaryKey
    private String id;
    private PinMessageData data;

    public void setId(String id) {
        this.id = id;
    }

    public PinMessageData getData() {
        return data;
    }

    public void setData(PinMessageData data) {
        this.data = data;
    }
}

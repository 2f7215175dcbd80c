/*
 * Holds the content of the pinned chat message, reached from a stored pin through data, then
 * attributes, then message.
 */
package com.calteto.radiofx_kernel.model;

import com.calteto.radiofx_kernel.model.apiResponseMessage.MessageAttributes;

import io.realm.RealmObject;

/**
 * The pinned chat message.
 */
public class PinMessageAttributes extends RealmObject {
    private MessageAttributes message;

    public MessageAttributes getMessage() {
        return message;
    }
}

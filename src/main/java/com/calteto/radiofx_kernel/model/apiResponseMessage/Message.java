package com.calteto.radiofx_kernel.model.apiResponseMessage;

import io.realm.RealmObject;

/**
 * One chat message (type "message") as the chat socket and the chat history send it.
 */
public class Message extends RealmObject {
    private String type;
    private MessageAttributes attributes;

    public String getType() {
        return type;
    }

    public MessageAttributes getAttributes() {
        return attributes;
    }
}

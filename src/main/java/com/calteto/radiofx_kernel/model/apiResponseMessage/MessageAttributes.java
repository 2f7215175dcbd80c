package com.calteto.radiofx_kernel.model.apiResponseMessage;

import io.realm.RealmObject;

/**
 * A chat message's content: its text, the same text with profanity masked, a media reference
 * (empty for a text message) and its sender.
 */
public class MessageAttributes extends RealmObject {
    private String text;
    private String sanitizedText;
    private String media;
    private ChatUser user;

    public String getText() {
        return text;
    }

    public String getSanitizedText() {
        return sanitizedText;
    }

    public String getMedia() {
        return media;
    }

    public ChatUser getUser() {
        return user;
    }
}

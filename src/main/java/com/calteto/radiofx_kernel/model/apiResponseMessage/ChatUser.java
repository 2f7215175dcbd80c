package com.calteto.radiofx_kernel.model.apiResponseMessage;

import io.realm.RealmObject;

/**
 * The sender of a chat message: the user's id and display name.
 */
public class ChatUser extends RealmObject {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}

package com.calteto.radiofx_kernel.model;

import io.realm.RealmObject;

/**
 * A station's account on a social network: Twitter and Instagram are opened by username, Facebook
 * by page id.
 */
public class SocialAccount extends RealmObject {
    private String id;
    private String username;

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }
}

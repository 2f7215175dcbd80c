package com.calteto.radiofx_kernel.model.apiResponseActivate;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The session of the signed-in user ("meta" of the activation response): the JWT sent with
 * authenticated requests and the chat socket. The response carries no id, so the one stored row
 * (key null) is replaced by each save.
 */
public class ApiResponseActivateMeta extends RealmObject {
    @PrimaryKey
    private String id;
    private String jwt;

    public String getJwt() {
        return jwt;
    }
}

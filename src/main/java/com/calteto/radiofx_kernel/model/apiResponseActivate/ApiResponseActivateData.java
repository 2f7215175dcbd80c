package com.calteto.radiofx_kernel.model.apiResponseActivate;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The signed-in user ("data" of the activation response), stored by the user's id. A stored row
 * means the user is logged in.
 */
public class ApiResponseActivateData extends RealmObject {
    @PrimaryKey
    private String id;
    private ApiResponseActivateAttributes attributes;

    public String getId() {
        return id;
    }

    public ApiResponseActivateAttributes getAttributes() {
        return attributes;
    }
}

package com.calteto.radiofx_kernel.rest.requests;

import io.realm.RealmObject;

/**
 * The "data" part of a sign-up request: the resource type, the user's attributes and the phone
 * number the account is tied to.
 */
public class RequestData extends RealmObject {
    private String type;
    private String phone;
    private RequestAttributes attributes;

    public void setType(String type) {
        this.type = type;
    }

    public RequestAttributes getAttributes() {
        return attributes;
    }

    public void setAttributes(RequestAttributes attributes) {
        this.attributes = attributes;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}

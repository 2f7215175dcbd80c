package com.calteto.radiofx_kernel.rest.requests;

import io.realm.RealmObject;

/**
 * Sign-up request body, built up step by step by the registration screens and kept in Realm
 * until it is sent.
 */
public class RequestUserRegistration extends RealmObject {
    private RequestData data;

    public RequestData getData() {
        return data;
    }

    public void setData(RequestData data) {
        this.data = data;
    }
}

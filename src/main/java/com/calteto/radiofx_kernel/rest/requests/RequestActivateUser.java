package com.calteto.radiofx_kernel.rest.requests;

/**
 * Marks the logged-in user as active in a station's chat room. The token is sent as the
 * Authorization header, not in the body.
 */
public class RequestActivateUser {
    private String roomId;
    private transient String jwt;

    public RequestActivateUser(String roomId, String jwt) {
        this.roomId = roomId;
        this.jwt = jwt;
    }

    public String getJwt() {
        return jwt;
    }
}

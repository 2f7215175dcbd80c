package com.calteto.radiofx_kernel.model.apiResponseActivate;

/**
 * Body of a sign-in (activation, temporary password, Facebook login): the user and the session.
 */
public class ApiResponseActivate {
    private ApiResponseActivateData data;
    private ApiResponseActivateMeta meta;

    public ApiResponseActivateData getData() {
        return data;
    }

    public ApiResponseActivateMeta getMeta() {
        return meta;
    }
}

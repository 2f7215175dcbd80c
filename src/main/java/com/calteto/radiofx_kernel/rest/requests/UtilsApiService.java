package com.calteto.radiofx_kernel.rest.requests;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * Requests that take a whole URL instead of a path on the API endpoint.
 */
public interface UtilsApiService {
    @GET
    Call<ResponseBody> getPls(@Url String url);
}

package com.calteto.radiofx_kernel.rest;

import android.content.Context;
import android.util.Log;

import com.calteto.radiofx_kernel.model.apiResponseError.APIResponseError;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * Reads the error list the backend sends with a failed response.
 */
public class ErrorUtils {

    /**
     * Returns null when the response has no error body or the body is not the backend's JSON
     * error list (for example a proxy's HTML page).
     */
    public static APIResponseError parseError(Context context, Response<?> response) {
        ResponseBody errorBody = response.errorBody();
        if (errorBody == null) {
            return null;
        }
        try {
            return new Gson().fromJson(errorBody.string(), APIResponseError.class);
        } catch (IOException | JsonParseException e) {
            Log.w("ErrorUtils", "parseError: " + e);
            return null;
        }
    }
}

package com.calteto.radiofx_kernel.model;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * Body of the iTunes search: the number of results and the results, kept as they came so they can
 * be sent on to the album-art look-up unchanged.
 */
public class ApiITuneResponse {
    private int resultCount;
    private List<JsonObject> results;

    public int getResultCount() {
        return resultCount;
    }
}

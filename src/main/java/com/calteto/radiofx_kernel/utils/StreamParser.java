/*
 * Fetches a station URL through Retrofit and hands the response body to a subclass, which pulls
 * out the stream URL and reports through Callback. getStreamFromStationUrl queues the request; a
 * null body or a transport failure goes straight to failedToParseUrl. Otherwise
 * parseStreamUrlFromCallback gets the body stream plus a reader over it, and reporting the result
 * is left to the subclass.
 */
package com.calteto.radiofx_kernel.utils;

import com.calteto.radiofx_kernel.rest.requests.UtilsApiService;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public abstract class StreamParser {
    private static Retrofit retrofit;

    /**
     * Character buffer size of the BufferedReader handed to subclasses.
     */
    private static final int BUFFER_SIZE = 1024;

    private String stationUrl;
    Callback callback;

    StreamParser(String radioUrl, Callback callback) {
        this.stationUrl = radioUrl;
        this.callback = callback;
    }

    /**
     * Built lazily once and shared by all instances; synchronized so two first calls cannot build
     * two clients.
     */
    private synchronized static Retrofit getRetrofit() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder().baseUrl("https://mock.mock/").build();
        }
        return retrofit;
    }

    public void getStreamFromStationUrl() {
        getRetrofit().create(UtilsApiService.class).getPls(stationUrl).enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                ResponseBody body = response.body();
                // Retrofit gives a null body for non-2xx responses, so HTTP error statuses also
                // end in failedToParseUrl here.
                if (body == null) {
                    callback.failedToParseUrl();
                    return;
                }

                // The reader wraps this same stream, so a subclass reading through both would see
                // bytes the other has already consumed.
                InputStream inputStream = body.byteStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(inputStream), BUFFER_SIZE);

                parseStreamUrlFromCallback(inputStream, br);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                callback.failedToParseUrl();
            }
        });
    }

    protected abstract void parseStreamUrlFromCallback(InputStream inputStream, BufferedReader br);

    public interface Callback {
        void onUrlParsed(String url);

        void failedToParseUrl();
    }
}

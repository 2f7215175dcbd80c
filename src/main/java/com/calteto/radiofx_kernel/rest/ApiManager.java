package com.calteto.radiofx_kernel.rest;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.calteto.radiofx_kernel.LibCore;
import com.calteto.radiofx_kernel.managers.PreferencesManager;
import com.calteto.radiofx_kernel.managers.RealmManager;
import com.calteto.radiofx_kernel.model.APIResponsePollInfo.APIResponsePollInfo;
import com.calteto.radiofx_kernel.model.APIResponseQuestMyAnswer.APIResponseGetMyAnswer;
import com.calteto.radiofx_kernel.model.ApiITuneResponse;
import com.calteto.radiofx_kernel.model.PinMessageResponse;
import com.calteto.radiofx_kernel.model.albumart.AlbumArtResponse;
import com.calteto.radiofx_kernel.model.apiResponseActivate.ApiResponseActivate;
import com.calteto.radiofx_kernel.model.apiResponseEventsList.ApiResponseEventsList;
import com.calteto.radiofx_kernel.model.apiResponseMessage.ApiResponseMessages;
import com.calteto.radiofx_kernel.model.apiResponseUsers.ApiResponseUsers;
import com.calteto.radiofx_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.radiofx_kernel.rest.requests.RequestUserRegistration;
import com.calteto.radiofx_kernel.rest.requests.RequestActivateUser;
import com.calteto.radiofx_kernel.rest.requests.RequestAlbumArt;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Calls to the station backend at LibCore's API endpoint. Every request runs on the io scheduler,
 * so callers may subscribe from the main thread.
 */
public class ApiManager {
    private static final String TAG = "ApiManager";

    private static ApiService apiService;
    private static String apiBaseUrl;

    /**
     * Built on first use, and again when the endpoint setting has changed since.
     */
    private static synchronized ApiService api() {
        String baseUrl = LibCore.getCore().getApiEndPoint();
        if (apiService == null || !baseUrl.equals(apiBaseUrl)) {
            apiService = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                    .build()
                    .create(ApiService.class);
            apiBaseUrl = baseUrl;
        }
        return apiService;
    }

    /**
     * "JWT <token>" for a logged-in user, else null (Retrofit then sends no header).
     */
    private static String userAuthorization() {
        RealmManager realmManager = RealmManager.realmManager();
        return realmManager.isUserLoggedIn() ? "JWT " + realmManager.getUserMeta().getJwt() : null;
    }

    private static void logResult(String call, Single<Response<ResponseBody>> request) {
        request.subscribe(response -> Log.d(TAG, call + ": HTTP " + response.code()),
                error -> Log.w(TAG, call + " failed: " + error));
    }

    /**
     * One page of the stations of this app's group. In single-station mode only the stations
     * registered for this app id are returned. An empty or null country means any country.
     */
    public static Single<Response<ApiResponseUsers>> getUsers(Context context, int offset, int limit, String country, boolean isSingle) {
        return api().getUsers(LibCore.getCore().getStationGroup(),
                isSingle ? LibCore.getCore().getAppId() : null, country, offset, limit);
    }

    /**
     * Registers this device's push token for the station. Once accepted it is not sent again.
     */
    public static void callPushApi(Activity activity, String fcmToken, String userId, String stationGroup, UsersMetadata station) {
        Context appContext = activity.getApplicationContext();
        Map<String, String> body = new HashMap<>();
        body.put("token", fcmToken);
        body.put("userId", userId);
        body.put("group", stationGroup);
        body.put("stationId", station.getId());
        api().registerPush(body).subscribe(response -> {
            Log.d(TAG, "callPushApi: HTTP " + response.code());
            if (response.isSuccessful()) {
                PreferencesManager.setGlobalNotificationApiImplemented(appContext, true);
            }
        }, error -> Log.w(TAG, "callPushApi failed: " + error));
    }

    /**
     * Tells the backend that the logged-in user is present in the station's chat room.
     */
    public static void getUserActivate(Context context, RequestActivateUser request) {
        logResult("getUserActivate", api().activateUser("JWT " + request.getJwt(), request));
    }

    /**
     * Stores the user's new push token on the backend.
     */
    public static void refreshToken(Context context, String authorization, String fcmToken, String username) {
        Map<String, String> body = new HashMap<>();
        body.put("token", fcmToken);
        logResult("refreshToken", api().refreshToken(authorization, username, body));
    }

    /**
     * Follows a show as the logged-in user, or as this device when nobody is logged in.
     * onResult, when given, receives the backend's reply.
     */
    public static void subscribeToEvent(Context context, String eventId, Consumer<Response<ResponseBody>> onResult) {
        Single<Response<ResponseBody>> request = api().followEvent(userAuthorization(), eventId, PreferencesManager.getFcmToken(context));
        if (onResult == null) {
            logResult("subscribeToEvent", request);
        } else {
            request.subscribe(onResult, error -> Log.w(TAG, "subscribeToEvent failed: " + error));
        }
    }

    public static void unsubscribeFromEvent(Context context, String eventId) {
        logResult("unsubscribeFromEvent", api().unfollowEvent(userAuthorization(), eventId, PreferencesManager.getFcmToken(context)));
    }

    /**
     * Album art for the song now playing, from the backend's catalogue or, on the second pass,
     * from the search results sent along.
     */
    public static Observable<Response<AlbumArtResponse>> filterAlbumArt(Context context, RequestAlbumArt request) {
        return api().filterAlbumArt(request);
    }

    /**
     * iTunes-style music search: term, entity (e.g. "song"), media (e.g. "music") and result limit.
     */
    public static Observable<Response<ApiITuneResponse>> searchMusicVideos(Context context, String term, String entity, String media, int limit) {
        return api().searchMusic(term, entity, media, limit);
    }

    /**
     * Reports that the station's stream failed on this device.
     */
    public static void sendStreamReport(Context context, String stationAlias, RequestStreamReportMessages report) {
        logResult("sendStreamReport", api().sendStreamReport(stationAlias, report));
    }

    /**
     * The station's shows, each with its first start and repeat rule.
     */
    public static Single<Response<ApiResponseEventsList>> getEvents(Context context, String stationId) {
        return api().getEvents(stationId);
    }

    /**
     * The room's recent chat messages, newest first.
     */
    public static Single<Response<ApiResponseMessages>> getChatMessages(Context context, String roomId) {
        return api().getChatMessages(roomId);
    }

    /**
     * The message pinned in the room; data is null when nothing is pinned.
     */
    public static Single<Response<PinMessageResponse>> getPinnedMessage(Context context, String roomId) {
        return api().getPinnedMessage(roomId);
    }

    /**
     * The station's polls, ended ones first and running ones last, with the vote counts of the
     * last poll that belongs to no contest.
     */
    public static Single<Response<APIResponsePollInfo>> getPolls(Context context, String stationId) {
        return api().getPolls(userAuthorization(), stationId, "poll");
    }

    /**
     * The station's contests, each with its question poll and entrants.
     */
    public static Single<Response<APIResponsePollInfo>> getContests(Context context, String stationId) {
        return api().getPolls(userAuthorization(), stationId, "contest");
    }

    /**
     * The signed-in user's answer to a poll (none yet: empty data) and the poll's vote counts.
     */
    public static Single<Response<APIResponseGetMyAnswer>> getMyAnswer(Context context, String pollId) {
        return api().getMyAnswer(userAuthorization(), pollId);
    }

    /**
     * Votes for an answer as the signed-in user; a second vote replaces the first.
     */
    public static Single<Response<APIResponseGetMyAnswer>> sendPollAnswer(Context context, String pollId, int answerId) {
        Map<String, Integer> body = new HashMap<>();
        body.put("answerId", answerId);
        return api().sendPollAnswer(userAuthorization(), pollId, body);
    }

    public static Single<Response<ResponseBody>> enterContest(Context context, String contestId) {
        return api().enterContest(userAuthorization(), contestId);
    }

    /**
     * Creates the account collected by the sign-up steps; the backend then sends a sign-in code
     * to its phone number.
     */
    public static Single<Response<ResponseBody>> registerUser(Context context, RequestUserRegistration registration) {
        return api().registerUser(registration);
    }

    /**
     * Has a sign-in code sent to the phone number of an account.
     */
    public static Single<Response<ResponseBody>> requestTempPassword(Context context, String phone) {
        Map<String, String> body = new HashMap<>();
        body.put("phone", phone);
        return api().requestTempPassword(body);
    }

    /**
     * Signs in with the code sent to the phone number.
     */
    public static Single<Response<ApiResponseActivate>> useTempPassword(Context context, String phone, String code) {
        Map<String, String> body = new HashMap<>();
        body.put("phone", phone);
        body.put("code", code);
        return api().useTempPassword(body);
    }

    /**
     * Signs in with a Facebook access token; email and zip code (both may be null) complete a new
     * account.
     */
    public static Single<Response<ApiResponseActivate>> loginWithFacebook(Context context, String facebookToken, String email, String zipCode) {
        Map<String, String> body = new HashMap<>();
        body.put("token", facebookToken);
        body.put("email", email);
        body.put("zipCode", zipCode);
        return api().loginWithFacebook(body);
    }

    /**
     * Ends the session of the token on the backend.
     */
    public static void logout(Context context, String jwt) {
        logResult("logout", api().logout("JWT " + jwt));
    }
}

/*
 * Declares the backend endpoints as a Retrofit interface; ApiManager builds the implementation
 * with a Gson converter and an RxJava 2 call adapter that subscribes on the io scheduler, and
 * every ApiManager call goes through it. Because each method returns Response<T>, an HTTP error
 * status arrives as a normal result whose error body ErrorUtils can read, and only network or
 * conversion failures reach the error callback.
 */
package com.calteto.radiofx_kernel.rest;

import com.calteto.radiofx_kernel.model.APIResponsePollInfo.APIResponsePollInfo;
import com.calteto.radiofx_kernel.model.APIResponseQuestMyAnswer.APIResponseGetMyAnswer;
import com.calteto.radiofx_kernel.model.ApiITuneResponse;
import com.calteto.radiofx_kernel.model.PinMessageResponse;
import com.calteto.radiofx_kernel.model.albumart.AlbumArtResponse;
import com.calteto.radiofx_kernel.model.apiResponseActivate.ApiResponseActivate;
import com.calteto.radiofx_kernel.model.apiResponseEventsList.ApiResponseEventsList;
import com.calteto.radiofx_kernel.model.apiResponseMessage.ApiResponseMessages;
import com.calteto.radiofx_kernel.model.apiResponseUsers.ApiResponseUsers;
import com.calteto.radiofx_kernel.rest.requests.RequestActivateUser;
import com.calteto.radiofx_kernel.rest.requests.RequestAlbumArt;
import com.calteto.radiofx_kernel.rest.requests.RequestUserRegistration;

import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.Single;
import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The station backend's REST paths, relative to LibCore's API endpoint.
 */
public interface ApiService {

    /**
     * Retrofit drops a query parameter whose value is null, so a null appId (multi-station mode)
     * or country leaves that filter out; offset and limit page through the group.
     */
    @GET("api/users")
    Single<Response<ApiResponseUsers>> getUsers(@Query("group") String group,
                                                @Query("appId") String appId,
                                                @Query("country") String country,
                                                @Query("offset") int offset,
                                                @Query("limit") int limit);

    /**
     * Sent without an Authorization header; the map carries token, userId, group and stationId.
     */
    @POST("api/push")
    Single<Response<ResponseBody>> registerPush(@Body Map<String, String> body);

    /**
     * The username in the path picks the account, and the body is just the new token under
     * "token".
     */
    @PUT("api/users/{username}/push-token")
    Single<Response<ResponseBody>> refreshToken(@Header("Authorization") String authorization,
                                                @Path("username") String username,
                                                @Body Map<String, String> body);

    /**
     * Gson skips the transient jwt field of RequestActivateUser, so the body holds only roomId and
     * the token travels in this header alone.
     */
    @POST("api/chat/activate")
    Single<Response<ResponseBody>> activateUser(@Header("Authorization") String authorization,
                                                @Body RequestActivateUser body);

    /**
     * Following and unfollowing share one path and differ only in the HTTP method; device is the
     * stored FCM token, and the header is omitted when nobody is logged in.
     */
    @POST("api/events/{eventId}/followers")
    Single<Response<ResponseBody>> followEvent(@Header("Authorization") String authorization,
                                               @Path("eventId") String eventId,
                                               @Query("device") String device);

    /**
     * Same path and parameters as followEvent; DELETE removes the follow.
     */
    @DELETE("api/events/{eventId}/followers")
    Single<Response<ResponseBody>> unfollowEvent(@Header("Authorization") String authorization,
                                                 @Path("eventId") String eventId,
                                                 @Query("device") String device);

    /**
     * An Observable rather than a Single: the adapter emits the one response and then completes.
     */
    @POST("api/album-art")
    Observable<Response<AlbumArtResponse>> filterAlbumArt(@Body RequestAlbumArt body);

    @GET("api/itunes/search")
    Observable<Response<ApiITuneResponse>> searchMusic(@Query("term") String term,
                                                       @Query("entity") String entity,
                                                       @Query("media") String media,
                                                       @Query("limit") int limit);

    /**
     * The station is named here by its alias, not its id.
     */
    @POST("api/stations/{alias}/stream-reports")
    Single<Response<ResponseBody>> sendStreamReport(@Path("alias") String alias,
                                                    @Body RequestStreamReportMessages body);

    @GET("api/events")
    Single<Response<ApiResponseEventsList>> getEvents(@Query("station") String stationId);

    @GET("api/chat/rooms/{roomId}/messages")
    Single<Response<ApiResponseMessages>> getChatMessages(@Path("roomId") String roomId);

    @GET("api/chat/rooms/{roomId}/pinned")
    Single<Response<PinMessageResponse>> getPinnedMessage(@Path("roomId") String roomId);

    /**
     * One path serves polls and contests; ApiManager passes type "poll" or "contest".
     */
    @GET("api/polls")
    Single<Response<APIResponsePollInfo>> getPolls(@Header("Authorization") String authorization,
                                                   @Query("station") String stationId,
                                                   @Query("type") String type);

    @GET("api/polls/{pollId}/answers/mine")
    Single<Response<APIResponseGetMyAnswer>> getMyAnswer(@Header("Authorization") String authorization,
                                                         @Path("pollId") String pollId);

    /**
     * The body is the single-entry map {"answerId": n} built by sendPollAnswer.
     */
    @POST("api/polls/{pollId}/answers")
    Single<Response<APIResponseGetMyAnswer>> sendPollAnswer(@Header("Authorization") String authorization,
                                                            @Path("pollId") String pollId,
                                                            @Body Map<String, Integer> body);

    /**
     * No body: the contest id in the path and the user in the header are all that is sent.
     */
    @POST("api/contests/{contestId}/entries")
    Single<Response<ResponseBody>> enterContest(@Header("Authorization") String authorization,
                                                @Path("contestId") String contestId);

    /**
     * None of the sign-up and sign-in calls below sends an Authorization header; only the code
     * check and Facebook sign-in answer with ApiResponseActivate.
     */
    @POST("api/users/register")
    Single<Response<ResponseBody>> registerUser(@Body RequestUserRegistration body);

    @POST("api/auth/temp-password")
    Single<Response<ResponseBody>> requestTempPassword(@Body Map<String, String> body);

    @POST("api/auth/temp-password/verify")
    Single<Response<ApiResponseActivate>> useTempPassword(@Body Map<String, String> body);

    @POST("api/auth/facebook")
    Single<Response<ApiResponseActivate>> loginWithFacebook(@Body Map<String, String> body);

    /**
     * Takes only the header, whose token is the session that ends.
     */
    @POST("api/auth/logout")
    Single<Response<ResponseBody>> logout(@Header("Authorization") String authorization);
}

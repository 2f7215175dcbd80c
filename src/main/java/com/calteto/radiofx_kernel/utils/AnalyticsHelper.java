/*
 * Builds Firebase Analytics parameter bundles and logs app events, mostly through one-line track
 * methods that pick a fixed event name and pass it to one of a few bundle builders. The rich
 * builders for banners, video, audio ads, alarms and timers combine a station id, a payload
 * identifier, a schema version, the current timestamp, the station group and, when a user is
 * logged in, that user's gender, age and username. The simple builders carry only the login state
 * and the station id. Some form methods only write to Logcat, and private helpers build JSONObject
 * payloads that hold bucketed age or minute labels.
 */
package com.calteto.radiofx_kernel.utils;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.calteto.radiofx_kernel.LibCore;
import com.calteto.radiofx_kernel.managers.RealmManager;
import com.calteto.radiofx_kernel.model.apiResponseActivate.ApiResponseActivateAttributes;

import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.Years;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, and the class keeps no instance state.
 */
public class AnalyticsHelper {

    public static final String TAG = "Analytics";
    public static final String STATION_ID = "stationId";
    /**
     * Sent as the "version" int in every rich bundle; the field is a non-final static, so changing
     * it affects all events built afterwards.
     */
    private static int CURRENT_VERSION = 3;

    /**
     * A JSONException is swallowed here, so the caller gets back an empty object rather than an
     * exception.
     */
    private static JSONObject loadJson(String stationId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(STATION_ID, stationId);
        }
        catch (JSONException e){

        }
        return jsonObject;
    }

    /**
     * Maps an age to a five-year label from 20 upward. For example, 27 fails the 0-19 and 20-24
     * tests and lands on "25 - 29". Ages of 60 or more, and any negative age, fall through to
     * "60+".
     */
    private static  JSONObject loadJsonWithAge(int age) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (age >= 0 && age <=19) {
                jsonObject.put("Age", "0 - 19");
            }
            else if (age >= 20 && age <=24) {
                jsonObject.put("Age", "20 - 24");
            }
            else if (age >= 25 && age <=29) {
                jsonObject.put("Age", "25 - 29");
            }
            else if (age >= 30 && age <=34) {
                jsonObject.put("Age", "30 - 34");
            }
            else if (age >= 35 && age <=39) {
                jsonObject.put("Age", "35 - 39");
            }
            else if (age >= 40 && age <=44) {
                jsonObject.put("Age", "40 - 44");
            }
            else if (age >= 45 && age <=49) {
                jsonObject.put("Age", "45 - 49");
            }
            else if (age >= 50 && age <=54) {
                jsonObject.put("Age", "50 - 54");
            }
            else if (age >= 55 && age <=59) {
                jsonObject.put("Age", "55 - 59");
            }
            else {
                jsonObject.put("Age", "60+");
            }
        }
        catch (JSONException e){

        }
        return jsonObject;
    }

    /**
     * Stores the argument as a string under "Hour" without parsing or checking it.
     */
    private static  JSONObject reportEventWithTime(String stationId) {
        JSONObject js = new JSONObject();
        try {
            js.put("Hour",stationId);
        }
        catch (JSONException e){

        }
        return js;
    }

    private static JSONObject loadJsonEvent(String stationId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Sub Event", stationId);
        }
        catch (JSONException e){

        }
        return jsonObject;
    }

    /**
     * The event argument becomes the key and subEvent its value, so each call yields a one-entry
     * object whose key changes from call to call.
     */
    private static JSONObject loadJsonEventNSubEvent(String event, String subEvent) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(event, subEvent);
        }
        catch (JSONException e){

        }
        return jsonObject;
    }

    /**
     * Buckets minutes in steps of 20. For example, 45 fails the 0-19 and 20-39 tests and becomes
     * "40 - 59". Values of 120 or more, and negatives, become "120+".
     */
    private static JSONObject reportEventWithMin(int min, String events) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (min >= 0 && min <=19) {
                jsonObject.put("Minutes", "0 - 19");
            }
            else if (min >= 20 && min <=39) {
                jsonObject.put("Minutes", "20 - 39");
            }
            else if (min >= 40 && min <=59) {
                jsonObject.put("Minutes", "40 - 59");
            }
            else if (min >= 60 && min <=79) {
                jsonObject.put("Minutes", "60 - 79");
            }
            else if (min >= 80 && min <=99) {
                jsonObject.put("Minutes", "80 - 99");
            }
            else if (min >= 100 && min <=119) {
                jsonObject.put("Minutes", "100 - 119");
            }
            else {
                jsonObject.put("Minutes", "120+");
            }

            // The match must be exact, including the constant's trailing space, and events must
            // not be null because equals is called on it.
            if (events.equals(AVERAGE_LISTEN_TIME_EVENT))
            jsonObject.put("Total User", "Counts");
        }
        catch (JSONException e){

        }
        return jsonObject;
    }

    /**
     * Unlike the other JSON helpers, this one is public and stores the duration as a number rather
     * than a range label.
     */
    public static JSONObject reportEventWithTimeNId(String id, int min) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("stationId", id);
            jsonObject.put("duration", min);
        }
        catch (JSONException e){

        }
        return jsonObject;
    }

    /**
     * The bundle is built before the Firebase instance is fetched, and building it reads the login
     * state and the stored user at call time.
     */
    public static void formEventIdWithForBanner(Context context, String iD, String eventName, String cMs) {
        FirebaseAnalytics firebaseAnalytics;
        Bundle params = getBundleForBanner(iD, cMs);
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        firebaseAnalytics.logEvent(eventName, params);
    }

    public static void formEventIdWithForAudioAds(Context context, String iD, String eventName, String cMs) {
        FirebaseAnalytics firebaseAnalytics;
        // A null identifier skips both the bundle build and the log call, so no audio-ad event is
        // sent at all.
        if (cMs != null) {
            Bundle params = getBundleForAudioAds(iD, cMs);
            firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            firebaseAnalytics.logEvent(eventName, params);
        }
    }

    /**
     * The event name is always "set_alarm"; the EventName argument ends up as the "event_time"
     * parameter, not as the event name.
     */
    public static void setWakeUpAlarm(Context context, String EventName, String iD) {
        FirebaseAnalytics firebaseAnalytics;
        Bundle params = getBundleForAlarm(EventName, iD);
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        firebaseAnalytics.logEvent("set_alarm", params);
    }
    /**
     * Follows the alarm pattern: the event is always "set_timer" and the first argument is stored
     * as "timer_length".
     */
    public static void setSleepTimeSelected(Context context, String EventName, String iD) {
        FirebaseAnalytics firebaseAnalytics;
        Bundle params = getBundleSetTimer(EventName, iD);
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        firebaseAnalytics.logEvent("set_timer", params);
    }

    /**
     * Shares its shape with the banner, video, alarm and timer builders: station id, identifier,
     * version, an ISO-8601 timestamp of now, the login flag and the station group, followed by the
     * user fields.
     */
    public static Bundle getBundleForAudioAds(String iD, String cMs) {
        Bundle params = new Bundle();
        RealmManager realmManager = RealmManager.realmManager();
        params.putString("stationId",iD);
        params.putString("audio_Identifier", cMs);
        params.putInt("version", CURRENT_VERSION);
        params.putString("reportedAt",  new DateTime(new Date()).toDateTimeISO().toString());
        boolean isLoggedIn = realmManager.isUserLoggedIn();
        params.putBoolean("userLoggedIn", isLoggedIn);
        params.putString("stationGroup", LibCore.getCore().getStationGroup());
        // Age counts the whole years from the stored birthday to today, so one day before a 34th
        // birthday the value is still 33.
        if (isLoggedIn) {
            ApiResponseActivateAttributes attributes = realmManager.getUser().getAttributes();
            Years age = Years.yearsBetween(new LocalDate(attributes.getBirthday()), new LocalDate());
            params.putString("gender", attributes.getGender());
            params.putInt("age",age.getYears());
            params.putString("userName",attributes.getUsername());
        }
        else  {
            params.putString("gender", "");
            params.putInt("age", 0);
            params.putString("userName", "");
        }

        return params;
    }

    public static void formEventIdWithForVideo(Context context, String iD, String eventName, String cMs) {
        FirebaseAnalytics firebaseAnalytics;
        Bundle params = getBundleForVideo(iD, cMs);
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        firebaseAnalytics.logEvent(eventName, params);
    }

    /**
     * cMs is stored as-is under the "userLoggedIn" key; most of the callers below pass the login
     * flag converted to a string.
     */
    public static void formEvent(Context context, String EventName, String cMs) {
        FirebaseAnalytics firebaseAnalytics;
        Bundle params = getCommonBundle(cMs);
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        firebaseAnalytics.logEvent(EventName, params);
        Log.i(TAG, EventName + " "+EventName);
    }

    /**
     * The login flag is read fresh from the Realm manager instead of being passed in, and cMs
     * becomes "stationId".
     */
    public static void formEventWithId(Context context, String EventName, String cMs) {
        FirebaseAnalytics firebaseAnalytics;
        Bundle params = getCommonBundleForId(cMs);
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        firebaseAnalytics.logEvent(EventName, params);
        Log.i(TAG, EventName + " "+params.toString());
    }

    /**
     * Builds the same bundle and log line as formEventWithId; only the method name differs.
     */
    public static void formEventWithIdAlarm(Context context, String EventName, String cMs) {
        FirebaseAnalytics firebaseAnalytics;
        Bundle params = getCommonBundleForId(cMs);
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        firebaseAnalytics.logEvent(EventName, params);
        Log.i(TAG, EventName + " "+params.toString());
    }

    /**
     * This method and the form methods after it only write to Logcat and send nothing to Firebase.
     * Their extra arguments appear only where the log line concatenates them.
     */
    public static void formEventWithAge(String EventName, int cMs) {
        Log.i(TAG, EventName + "Age: "+cMs);
    }

    public static void formEventEngUser(String EventName, String cMs) {
        Log.i(TAG, EventName);
    }

    public static void formEventEngUserSubEvent(String EventName, String subEvent, String cMs) {
        Log.i(TAG, EventName);
    }

    public static void formEventTotalActvity(String EventName, String cMs) {
        Log.i(TAG, EventName);
    }

    public static void formEventSessStartWithTime(String event, String type) {
        Log.i(TAG, event + " "+type);
    }

    public static void formEventTotalLisTime(String event, int min) {
        Log.i(TAG, event + " "+min);
    }

    public static final String POSTED_ON_EVENT = "Posted On";
    public static final String LOGGED_IN_EVENT = "Logged In";
    public static final String TOTAL_MESSAGES_EVENT = "Total Messages";
    public static final String ENGAGED_LISTENERS_EVENT = "Engaged Listeners";
    public static final String TOTAL_ACTIVITY_EVENT = "Total Activity";
    /**
     * The trailing space is part of the value, and reportEventWithMin compares against it exactly.
     */
    public static final String AVERAGE_LISTEN_TIME_EVENT = "Average Listen Time ";
    public static final String FAVORITE_SHOW_EVENT = "Station Favorite";
    public static final String LOGINS_COUNT = "Total logins";
    public static final String MESSAGES_COUNT = "Messages count";
    /**
     * STATION_FAV and FAVORITE_SHOW hold the same string, so their values cannot tell them apart.
     */
    public static final String STATION_FAV = "Station favorited";
    public static final String FAVORITE_SHOW = "Station favorited";

    //////////////// LOG IN - SIGN UP - LOG OUT - ACTIVATE - FACEBOOK SIGN UP - FACEBOOK SIGN IN ////////////////
    public static void trackUserLogIn (Context context) { formEvent(context, "User_Log_In", String.valueOf(RealmManager.realmManager().isUserLoggedIn())); }
    /**
     * Like the log-in tracker above, this reads the login flag when it runs, so a call made after
     * sign-in finishes reports "true" and one made after log-out reports "false".
     */
    public static void trackUserSignUp (Context context) { formEvent(context, "User_Sign_Up", String.valueOf(RealmManager.realmManager().isUserLoggedIn())); }
    public static void trackUserLogOut (Context context) { formEvent(context, "User_Log_Out", String.valueOf(RealmManager.realmManager().isUserLoggedIn())); }
    public static void trackUserActivate (Context context) { formEvent(context, "User_Activate", String.valueOf(RealmManager.realmManager().isUserLoggedIn())); }
    public static void trackUserFacebookSignUp (Context context) { formEvent(context, "User_Facebook_Sign_Up", String.valueOf(RealmManager.realmManager().isUserLoggedIn())); }
    public static void trackUserFacebookSignIn (Context context) { formEvent(context, "User_Facebook_Sign_In", String.valueOf(RealmManager.realmManager().isUserLoggedIn())); }

    //////////////// RADIO STALL ////////////////
    public static void trackStationPlayPause(Context context, String iD) { formEvent(context, "Station_Radio_Stall", iD); }

    //////////////// WHEEL OPEN ITEMS ////////////////
    public static void trackWheelInstagram(Context context, String iD) { formEventWithId(context, "Wheel_Open_Instagram", iD); }
    /**
     * Each wheel tracker sends a fixed event name with the id as "stationId", along with the
     * current login flag.
     */
    public static void trackWheelFacebook(Context context, String iD) { formEventWithId(context, "Wheel_Open_Facebook", iD); }
    public static void trackWheelTwitter(Context context, String iD) { formEventWithId(context, "Wheel_Open_Twitter", iD); }
    public static void trackWheelChat(Context context, String iD) { formEventWithId(context, "Wheel_Open_Chat", iD); }
    public static void trackWheelBlog(Context context, String iD) { formEventWithId(context, "Wheel_Open_Blog", iD); }
    public static void trackWheelNews(Context context, String iD) { formEventWithId(context, "Wheel_Open_News", iD); }
    public static void trackWheelFootball(Context context, String iD) { formEventWithId(context, "Wheel_Open_Football", iD); }
    public static void trackWheelVideo(Context context, String iD) { formEventWithId(context, "Wheel_Open_Video", iD); }
    public static void trackWheelStream(Context context, String iD) { formEventWithId(context, "Wheel_Open_Stream", iD); }
    public static void trackWheelTraffic(Context context, String iD) { formEventWithId(context, "Wheel_Open_Traffic", iD); }
    public static void trackWheelSchedule(Context context, String iD) { formEventWithId(context, "Wheel_Open_Schedule", iD); }
    public static void trackWheelInfo(Context context, String iD) { formEventWithId(context, "Wheel_Open_Info", iD); }
    public static void trackWheelPhone(Context context, String iD) { formEventWithId(context, "Wheel_Open_Phone", iD); }
    public static void trackWheelPodcast(Context context, String iD) { formEventWithId(context, "Wheel_Open_Podcasts", iD); }
    public static void trackWheelRadioChart(Context context, String iD) { formEventWithId(context, "Wheel_Open_Radio_Charts", iD); }
    public static void trackWheelWeather(Context context, String iD) { formEventWithId(context, "Wheel_Open_Weather", iD); }

    //////////////// WHEEL SHOW/HIDE ////////////////
    public static void trackStationShowWheel(Context context, String iD) { formEventWithId(context, "Station_Show_Wheel", iD); }
    public static void trackStationHideWheel(Context context, String iD) { formEventWithId(context, "Station_Hide_Wheel", iD); }

    //////////////// START PLAYBACK - STOP PLAYBACK ////////////////
    public static void trackStationStartPlayback(Context context, String iD) { formEventWithId(context, "Station_Start_Playback", iD); }
    public static void trackStationStopPlayback(Context context, String iD) { formEventWithId(context, "Station_Stop_Playback", iD); }

    //////////////// ADD TO FAVORITES - REMOVE FROM FAVORITES ////////////////
    public static void trackStationAddToFavorites(Context context, String iD) { formEventWithId(context, "Station_Add_to_Favorites", iD); }
    public static void trackStationRemoveFromFavorites(Context context, String iD) { formEventWithId(context, "Station_Remove_from_Favorites", iD); }

    //////////////// SHOW SHARE ////////////////
    public static void trackStationShowShare(Context context, String iD) { formEventWithId(context, "Station_Show_Share", iD); }

    //////////////// MAIN OPEN STATION ////////////////
    public static void trackMainOpenStation(Context context, String iD, String gender, String birthday) {
        FirebaseAnalytics firebaseAnalytics;
        JSONObject jsonObject = new JSONObject();
        Bundle params = new Bundle();
        try {
            jsonObject.put("stationId", iD);
            params.putString("stationId", iD);

            // A null birthday or gender leaves that key out entirely instead of sending an empty
            // value.
            if (birthday != null) {
                jsonObject.put("userBirthday", birthday);
                params.putString("userBirthday", birthday);
            }

            if (gender != null) {
                params.putString("userGender", gender);
                jsonObject.put("userGender", gender);
            }

            // logEvent sits inside the try block, so if any put throws a JSONException the event
            // is not logged, while the Logcat line below still runs.
            firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            firebaseAnalytics.logEvent("Main_Open_Station", params);

        } catch (JSONException e) {

        }
        Log.i(TAG, "Main - Open Station" + iD + " : " + gender + " : " + birthday);
    }
    /**
     * Like the user trackers, these report the login state read at the time of the call.
     */
    public static void trackMainShowAllStations(Context context) { formEvent(context, "Main_Show_All_Stations", String.valueOf(RealmManager.realmManager().isUserLoggedIn())); }
    public static void trackMainShowBrowser(Context context) { formEvent(context, "Main_Show_Browser", String.valueOf(RealmManager.realmManager().isUserLoggedIn())); }
    public static void trackMainShowFavorites(Context context) { formEvent(context, "Main_Show_Favorites", String.valueOf(RealmManager.realmManager().isUserLoggedIn())); }

    //////////////// POLL EXPAND RESULTS - POLL EXPAND VOTING - POLL COLLAPSE - POLL VOTE ////////////////
    public static void trackPollExpandResults(Context context, String iD) { formEventWithId(context, "Poll_Expand_Results", iD); }
    public static void trackPollExpandVoting(Context context, String iD) { formEventWithId(context, "Poll_Expand_Voting", iD); }
    public static void trackPollCollapse(Context context, String iD) { formEventWithId(context, "Poll_Collapse", iD); }
    public static void trackPollVote(Context context, String iD) { formEventWithId(context, "Poll_Vote", iD); }

    //////////////// CHAT SEND MESSAGE ////////////////
    public static void trackChatSendMessage(Context context, String iD) { formEventWithId(context, "Chat_Send_Message", iD); }

    //////////////// CONTEST EXPAND RESULTS - CONTEST EXPAND VOTING - CONTEST COLLAPSE - CONTEST VOTE ////////////////
    public static void trackContestExpandResults(Context context, String iD) { formEventWithId(context, "Contest_Expand_Results", iD); }
    public static void trackContestExpandVoting(Context context, String iD) { formEventWithId(context, "Contest_Expand_Voting", iD); }
    public static void trackContestCollapse(Context context, String iD) { formEventWithId(context, "Contest_Collapse", iD); }
    public static void trackContestVote(Context context, String iD) { formEventWithId(context, "Contest_Vote", iD); }

    //////////////// BANNER VIEW - BANNER CLICK - VIDEO VIEW - VIDEO CLICK ////////////////
    public static void bannerClick(Context context, String iD, String cMs) { formEventIdWithForBanner(context, iD, "Banner_Click", cMs); }
    /**
     * Banner and video events go through the rich builders, so they also carry the version,
     * timestamp, station group and user fields.
     */
    public static void bannerDisplay(Context context, String iD, String cMs) { formEventIdWithForBanner(context, iD, "Banner_View", cMs); }
    public static void videoDisplay(Context context, String iD, String cMs) { formEventIdWithForVideo(context, iD, "Video_View", cMs);}
    public static void videoClick(Context context, String iD, String cMs) { formEventIdWithForVideo(context, iD, "Video_Click", cMs); }

    /**
     * Same shape as the audio-ad bundle, with the identifier under "bannerIdentifier". Key
     * spellings differ from builder to builder, and changing one changes the parameter name that
     * gets sent.
     */
    public static Bundle getBundleForBanner(String iD, String cMs) {
        Bundle params = new Bundle();
        RealmManager realmManager = RealmManager.realmManager();
        params.putString("stationId",iD);
        params.putString("bannerIdentifier", cMs);
        params.putInt("version", CURRENT_VERSION);
        params.putString("reportedAt",  new DateTime(new Date()).toDateTimeISO().toString());
        boolean isLoggedIn = realmManager.isUserLoggedIn();
        params.putBoolean("userLoggedIn", isLoggedIn);
        params.putString("stationGroup", LibCore.getCore().getStationGroup());
        if (isLoggedIn) {
            ApiResponseActivateAttributes attributes = realmManager.getUser().getAttributes();
            Years age = Years.yearsBetween(new LocalDate(attributes.getBirthday()), new LocalDate());
            params.putString("gender", attributes.getGender());
            params.putInt("age",age.getYears());
            params.putString("userName",attributes.getUsername());
        }
        else  {
            params.putString("gender", "");
            params.putInt("age", 0);
            params.putString("userName", "");
        }

        return params;
    }
    /**
     * The identifier key here is "VideoIdentifier", capitalised unlike the banner and audio keys;
     * the user block follows the same logged-in and logged-out rules.
     */
    public static Bundle getBundleForVideo(String iD, String cMs) {
        Bundle params = new Bundle();
        RealmManager realmManager = RealmManager.realmManager();
        params.putString("VideoIdentifier", cMs);
        params.putString("stationId", iD);
        params.putInt("version", CURRENT_VERSION);
        params.putString("reportedAt", new DateTime(new Date()).toDateTimeISO().toString());
        boolean isLoggedIn = realmManager.isUserLoggedIn();
        params.putBoolean("userLoggedIn", isLoggedIn);
        params.putString("stationGroup", LibCore.getCore().getStationGroup());
        if (isLoggedIn) {
            ApiResponseActivateAttributes attributes = realmManager.getUser().getAttributes();
            Years age = Years.yearsBetween(new LocalDate(attributes.getBirthday()), new LocalDate());
            params.putString("gender", attributes.getGender());
            params.putInt("age", age.getYears());
            params.putString("userName", attributes.getUsername());
        } else {
            params.putString("gender", "");
            params.putInt("age", 0);
            params.putString("userName", "");
        }
        return params;
    }
    /**
     * The only builder that takes the login value from its caller instead of reading it.
     */
    public static Bundle getCommonBundle(String cMs) {
        Bundle params = new Bundle();
        params.putString("userLoggedIn", cMs);
        return params;
    }

    public static Bundle getCommonBundleForId(String cMs) {
        Bundle params = new Bundle();
        params.putString("userLoggedIn", String.valueOf(RealmManager.realmManager().isUserLoggedIn()));
        params.putString("stationId", cMs);
        return params;
    }
    /**
     * timer_date and reportedAt come from two separate clock reads, so they can differ by a few
     * milliseconds.
     */
    public static Bundle getBundleSetTimer(String event_time,String cMs) {
        Bundle params = new Bundle();
        RealmManager realmManager = RealmManager.realmManager();
        params.putString("stationId",cMs);
        params.putString("timer_date",  new DateTime(new Date()).toDateTimeISO().toString());
        params.putInt("version", CURRENT_VERSION);
        params.putString("timer_length",event_time);
        params.putString("reportedAt",  new DateTime(new Date()).toDateTimeISO().toString());
        boolean isLoggedIn = realmManager.isUserLoggedIn();
        params.putBoolean("userLoggedIn", isLoggedIn);
        params.putString("stationGroup", LibCore.getCore().getStationGroup());
        if (isLoggedIn) {
            ApiResponseActivateAttributes attributes = realmManager.getUser().getAttributes();
            Years age = Years.yearsBetween(new LocalDate(attributes.getBirthday()), new LocalDate());
            params.putString("gender", attributes.getGender());
            params.putInt("age",age.getYears());
            params.putString("userName",attributes.getUsername());
        }
        else  {
            params.putString("gender", "");
            params.putInt("age", 0);
            params.putString("userName", "");
        }

        return params;
    }
    /**
     * Mirrors the timer bundle, with event_date and event_time in place of timer_date and
     * timer_length.
     */
    public static Bundle getBundleForAlarm(String event_time,String cMs) {
        Bundle params = new Bundle();
        RealmManager realmManager = RealmManager.realmManager();
        params.putString("stationId",cMs);
        params.putString("event_date",  new DateTime(new Date()).toDateTimeISO().toString());
        params.putInt("version", CURRENT_VERSION);
        params.putString("event_time",event_time);
        params.putString("reportedAt",  new DateTime(new Date()).toDateTimeISO().toString());
        boolean isLoggedIn = realmManager.isUserLoggedIn();
        params.putBoolean("userLoggedIn", isLoggedIn);
        params.putString("stationGroup", LibCore.getCore().getStationGroup());
        if (isLoggedIn) {
            ApiResponseActivateAttributes attributes = realmManager.getUser().getAttributes();
            Years age = Years.yearsBetween(new LocalDate(attributes.getBirthday()), new LocalDate());
            params.putString("gender", attributes.getGender());
            params.putInt("age",age.getYears());
            params.putString("userName",attributes.getUsername());
        }
        else  {
            params.putString("gender", "");
            params.putInt("age", 0);
            params.putString("userName", "");
        }

        return params;
    }
    /**
     * Builds the same two keys, with the same sources, as getCommonBundleForId.
     */
    public static Bundle getCommonDataForBanners(String cMs) {
        Bundle params = new Bundle();
        params.putString("userLoggedIn", String.valueOf(RealmManager.realmManager().isUserLoggedIn()));
        params.putString("stationId", cMs);
        return params;
    }
    /**
     * Adds the duration as an int next to the same two string keys.
     */
    public static Bundle getCommonBundleForIdTime(String cMs, int events) {
        Bundle params = new Bundle();
        params.putString("userLoggedIn", String.valueOf(RealmManager.realmManager().isUserLoggedIn()));
        params.putString("stationId", cMs);
        params.putInt("duration", events);
        return params;
    }

}

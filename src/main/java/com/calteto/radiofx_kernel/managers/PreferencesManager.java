/*
 * Static helpers over one private SharedPreferences file, with each value stored under its own key
 * constant. Reads fall back to a default when the key was never written: false for flags, an empty
 * string for the push token and null for the station map. Writes go through apply(), which updates
 * the in-memory copy at once and writes to disk in the background, so a read right after a set
 * already sees the new value.
 */
package com.calteto.radiofx_kernel.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

/**
 * The app's flags and small values, kept in its SharedPreferences.
 */
public class PreferencesManager {
    /**
     * Stored values are found only by these strings; renaming one leaves the old value unreadable,
     * and its getter returns the default.
     */
    private static final String PODCAST_PLAY_PAUSE = "podcast_play_pause";
    private static final String CHAT_FRAGMENT = "chat_fragment";
    private static final String PROFANITY_FILTER = "profanity_filter";
    private static final String ALARM_ENABLED = "alarm_enabled";
    private static final String VIDEO_PLAY_COMPLETED = "video_play_completed";
    private static final String TRY_ONCE = "try_once";
    private static final String COMPLETED_BANNERS_PLAY = "completed_banners_play";
    private static final String TUTORIAL_COMPLETED = "tutorial_completed";
    private static final String SHOW_LETS_STARTED = "show_lets_started";
    private static final String FCM_TOKEN = "fcm_token";
    private static final String GLOBAL_NOTIFICATION_API = "global_notification_api";
    private static final String STATION_MAP = "station_map";

    /**
     * Never instantiated; every member is static.
     */
    private PreferencesManager() {
    }

    public static SharedPreferences getSharedPreferences(Context context) {
        // packageName + "_preferences" is the file name that Android's default SharedPreferences
        // use, so both share values. Each call fetches the file again, and the platform caches it
        // by name.
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /**
     * True while a podcast, not the live stream, is the current audio.
     */
    public static boolean isPodcastPlayPause(Context context) {
        return getSharedPreferences(context).getBoolean(PODCAST_PLAY_PAUSE, false);
    }

    public static void setPodcastPlayPause(Context context, boolean podcast) {
        getSharedPreferences(context).edit().putBoolean(PODCAST_PLAY_PAUSE, podcast).apply();
    }

    /**
     * True when sign-in or sign-up was opened from the chat.
     */
    public static boolean isChatFragment(Context context) {
        return getSharedPreferences(context).getBoolean(CHAT_FRAGMENT, false);
    }

    public static void setChatFragment(Context context, boolean fromChat) {
        getSharedPreferences(context).edit().putBoolean(CHAT_FRAGMENT, fromChat).apply();
    }

    public static boolean isProfanityFilterSet(Context context) {
        return getSharedPreferences(context).getBoolean(PROFANITY_FILTER, false);
    }

    public static boolean isAlarmEnabled(Context context) {
        return getSharedPreferences(context).getBoolean(ALARM_ENABLED, false);
    }

    public static void setAlarmEnable(Context context, boolean enabled) {
        getSharedPreferences(context).edit().putBoolean(ALARM_ENABLED, enabled).apply();
    }

    /**
     * True once the pre-roll video has played to its end or been closed.
     */
    public static boolean isVideoPlay(Context context) {
        return getSharedPreferences(context).getBoolean(VIDEO_PLAY_COMPLETED, false);
    }

    public static void setVideoPlayCompleted(Context context, boolean completed) {
        getSharedPreferences(context).edit().putBoolean(VIDEO_PLAY_COMPLETED, completed).apply();
    }

    public static void setTryOnce(Context context, boolean tried) {
        getSharedPreferences(context).edit().putBoolean(TRY_ONCE, tried).apply();
    }

    public static void setCompletedBannersPlay(Context context, boolean completed) {
        getSharedPreferences(context).edit().putBoolean(COMPLETED_BANNERS_PLAY, completed).apply();
    }

    public static boolean isTutorialCompleted(Context context) {
        return getSharedPreferences(context).getBoolean(TUTORIAL_COMPLETED, false);
    }

    public static void setCompletedTutorial(Context context) {
        // Takes no argument and writes only true; no method here sets the flag back to false.
        getSharedPreferences(context).edit().putBoolean(TUTORIAL_COMPLETED, true).apply();
    }

    public static boolean isShowLetsStarted(Context context) {
        return getSharedPreferences(context).getBoolean(SHOW_LETS_STARTED, false);
    }

    public static String getFcmToken(Context context) {
        // Returns an empty string rather than null when no token was stored, so callers must test
        // for empty, not null.
        return getSharedPreferences(context).getString(FCM_TOKEN, "");
    }

    public static void setFcmToken(Context context, String token) {
        getSharedPreferences(context).edit().putString(FCM_TOKEN, token).apply();
    }

    /**
     * True once this device's push token has been registered with the backend.
     */
    public static boolean isGlobalNotificationApiImplemented(Context context) {
        return getSharedPreferences(context).getBoolean(GLOBAL_NOTIFICATION_API, false);
    }

    public static void setGlobalNotificationApiImplemented(Context context, boolean registered) {
        getSharedPreferences(context).edit().putBoolean(GLOBAL_NOTIFICATION_API, registered).apply();
    }

    /**
     * The saved map, or null when none was saved.
     */
    public static HashMap<String, String> getHashMap(Context context) {
        // Reading with a null default tells an unsaved map apart from a saved empty one: an empty
        // map is stored as "{}" and comes back as an empty HashMap.
        String json = getSharedPreferences(context).getString(STATION_MAP, null);
        if (json == null) {
            return null;
        }
        // The anonymous TypeToken subclass keeps the HashMap<String, String> type at run time, so
        // Gson builds that map type rather than guessing one.
        return new Gson().fromJson(json, new TypeToken<HashMap<String, String>>() {}.getType());
    }

    public static void saveHashMap(Context context, HashMap<String, String> map) {
        // The whole map is written as one JSON string that replaces the old one: keys missing from
        // map are gone after the save.
        getSharedPreferences(context).edit().putString(STATION_MAP, new Gson().toJson(map)).apply();
    }
}

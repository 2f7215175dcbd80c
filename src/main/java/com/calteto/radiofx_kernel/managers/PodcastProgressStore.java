/*
 * Keeps one playback position per source string in a private SharedPreferences file, under keys
 * built from a SHA-256 hex digest of that string. saveMillis stores a seed flag together with the
 * position. getMillis returns the stored position when the flag is set. Otherwise it reads the
 * Realm PodcastTimeData row whose id equals the raw source, stores that value with the flag, and
 * returns it.
 */
package com.calteto.radiofx_kernel.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.calteto.radiofx_kernel.model.PodcastTimeData;

import io.realm.Realm;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SharedPreferences-backed playback position store.
 *
 * Migration: on first read for a given source string, if no SharedPrefs entry
 * exists, the value is lazily migrated from the existing Realm PodcastTimeData
 * object so the resume point is kept.
 */
public final class PodcastProgressStore {

    private static final String PREFS_NAME = "podcast_progress_v1";

    private PodcastProgressStore() {}

    /**
     * Builds the key from the digest: 32 bytes become 64 lowercase hex characters, each padded to
     * two digits, so 0x0a gives "0a" and a byte of -1 gives "ff". If SHA-256 is unavailable, the
     * shorter hex of String.hashCode is used instead.
     */
    private static String hashUrl(String url) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] hash = md.digest(url.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(hash.length * 2);
            for (byte b : hash) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return Integer.toHexString(url.hashCode());
        }
    }

    /**
     * Setting the seed flag here stops a later getMillis from replacing this value with the Realm
     * one. A null context or empty source is ignored, and apply() commits asynchronously.
     */
    public static void saveMillis(Context context, String source, long millis) {
        if (context == null || TextUtils.isEmpty(source)) return;
        Context appContext = context.getApplicationContext();
        String key = hashUrl(source);
        appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(seedKey(key), true)
                .putLong(msKey(key), millis)
                .apply();
    }

    public static long getMillis(Context context, String source) {
        if (context == null || TextUtils.isEmpty(source)) return 0L;
        Context appContext = context.getApplicationContext();
        String key = hashUrl(source);
        SharedPreferences prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The flag, not the position key, marks a source as known, so a stored 0 is returned as
        // is.
        if (!prefs.getBoolean(seedKey(key), false)) {
            // Lazy migration from Realm on first read.
            long migrated = readLegacyRealmMillis(source);
            // Written even when migrated is 0, so the Realm lookup does not repeat for this
            // source.
            prefs.edit().putBoolean(seedKey(key), true).putLong(msKey(key), migrated).apply();
            return migrated;
        }
        return prefs.getLong(msKey(key), 0L);
    }

    private static String seedKey(String hashed) { return "s_" + hashed; }
    private static String msKey(String hashed)   { return "m_" + hashed; }

    /**
     * Opens the default Realm on the calling thread and closes it through try-with-resources;
     * returns 0 when no row matches.
     */
    private static long readLegacyRealmMillis(String source) {
        if (TextUtils.isEmpty(source)) return 0L;
        try (Realm realm = Realm.getDefaultInstance()) {
            PodcastTimeData obj = realm.where(PodcastTimeData.class)
                    .equalTo("id", source)
                    .findFirst();
            return obj != null ? obj.getTime() : 0L;
        }
    }
}

/*
 * Starts podcast playback by sending RadioService an intent with a URL and a resume position in
 * milliseconds. It also remembers the last started URL and position in static fields. Saved
 * positions come from PodcastProgressStore, and the cache lets a repeat start of the same URL skip
 * that read. startPlaybackNonBlocking does the read on a single daemon thread, then starts the
 * service and runs the callback on the main thread.
 */
package com.calteto.radiofx_kernel.radio_service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.calteto.radiofx_kernel.managers.PodcastProgressStore;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class PodcastPlaybackHelper {

    // ===== EXTRAS (каноничные ключи) =====
    public static final String EXTRA_PLAY_PODCAST = "play_podcast";
    public static final String EXTRA_PODCAST_URL = "podcast_url";
    public static final String EXTRA_PODCAST_TIME = "podcast_time";

    /**
     * Read and written from the lookup thread, the main thread and callers. The two fields are
     * written one after the other, not as a unit.
     */
    private static volatile String lastStartedUrl;
    private static volatile long lastStartedSeekTime;

    /**
     * A single daemon thread runs lookups in the order they are submitted and does not keep the
     * process alive.
     */
    private static final ExecutorService SEEK_LOOKUP_EXECUTOR =
            Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "podcast-seek-lookup");
                t.setDaemon(true);
                return t;
            });

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private PodcastPlaybackHelper() {
    }

    // ============================================================
    // SYNC API (может блокировать UI, если вызвана из main thread)
    // ============================================================

    public static long getSeekTime(Context context, String url) {
        if (TextUtils.isEmpty(url)) return 0L;

        // A cache hit returns the remembered position without reading the store, even if newer
        // progress has been saved since.
        if (url.equals(lastStartedUrl)) return lastStartedSeekTime;

        long seek = 0L;
        if (context != null) {
            seek = PodcastProgressStore.getMillis(context, url);
        }

        // Caches this lookup as though playback had started, so wasRecentlyStarted returns true
        // for this URL from now on.
        lastStartedUrl = url;
        lastStartedSeekTime = seek;
        return seek;
    }

    public static void startPlayback(Context context, String url, long seekTime) {
        if (context == null || TextUtils.isEmpty(url)) return;

        // Records the explicit position, so a later lookup of this URL returns it instead of the
        // stored value.
        lastStartedUrl = url;
        lastStartedSeekTime = seekTime;

        Intent i = new Intent(context.getApplicationContext(), RadioService.class);
        i.putExtra(EXTRA_PLAY_PODCAST, true);
        i.putExtra(EXTRA_PODCAST_URL, url);
        i.putExtra(EXTRA_PODCAST_TIME, seekTime);

        context.getApplicationContext().startService(i);
    }

    public static boolean wasRecentlyStarted(String url) {
        return url != null && url.equals(lastStartedUrl);
    }

    public static void clearLastStarted() {
        lastStartedUrl = null;
        // Makes the next lookup of any URL read the store again.
        lastStartedSeekTime = 0L;
    }

    private static long readResumeMillisOffMainThread(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) return 0L;
        return PodcastProgressStore.getMillis(context, url);
    }

    // Читает позицию вне main thread, затем запускает сервис на main thread
    public static void startPlaybackNonBlocking(Context context, String url, Runnable afterStart) {
        if (context == null || TextUtils.isEmpty(url)) return;

        final Context appCtx = context.getApplicationContext();

        // A cached URL starts at once on the caller's thread, and afterStart is still sent to the
        // main thread.
        if (url.equals(lastStartedUrl)) {
            startPlayback(appCtx, url, lastStartedSeekTime);
            runOnMainSafely(afterStart);
            return;
        }

        SEEK_LOOKUP_EXECUTOR.execute(() -> {
            long seek = readResumeMillisOffMainThread(appCtx, url);

            // The cache update and startService both happen on the main thread. afterStart runs
            // only after the service has been asked to start.
            MAIN_HANDLER.post(() -> {
                lastStartedUrl = url;
                lastStartedSeekTime = seek;

                startPlayback(appCtx, url, seek);
                runOnMainSafely(afterStart);
            });
        });
    }

    private static void runOnMainSafely(Runnable r) {
        if (r == null) return;
        // Runs inline on the main thread; otherwise it posts to the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            MAIN_HANDLER.post(r);
        }
    }
}

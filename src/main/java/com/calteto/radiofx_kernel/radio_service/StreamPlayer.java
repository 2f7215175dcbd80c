/*
 * Plays audio and video streams through an ExoPlayer and binds it to a PlayerView, custom buttons,
 * an optional progress bar and a go-live indicator. play() builds a media item with a MIME type
 * guessed from the URL. The player listener then drives the button icons, buffering feedback, the
 * listener callbacks and a limited number of delayed retries after errors. While playing, a
 * main-thread runnable polls once per second to update the bar and to show the go-live button when
 * playback lags the live edge. Fullscreen moves the PlayerView into the window's decor view,
 * forces landscape and enables swipe gestures; release() stops polling and frees the player.
 */
package com.calteto.radiofx_kernel.radio_service;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.OptIn;
import androidx.fragment.app.FragmentActivity;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.Tracks;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.ui.PlayerView;

import com.google.gson.Gson;
import com.calteto.radiofx_kernel.R;

import java.lang.ref.WeakReference;

public class StreamPlayer {

    /* ================= CONSTANTES ================= */

    private static final int MAX_RETRY = 5;
    private static final long LIVE_THRESHOLD_MS = 10_000L;

    /* ================= CORE ================= */

    private ExoPlayer player;
    /**
     * Weak references keep this object from holding the activity or view alive, so get() can
     * return null and the fullscreen methods check for it.
     */
    private final WeakReference<Activity> activityRef;
    private final WeakReference<PlayerView> playerViewRef;

    /**
     * The callbacks and click setup dereference all four buttons without checks, so they must be
     * non-null; only seekBar is null-checked.
     */
    private final ImageButton btnPlayPause;
    private final ImageButton btnBackward;
    private final ImageButton btnForward;
    private final ProgressBar seekBar;
    private final ImageView btnGoLive;

    private final StreamPlayerListener listener;

    /* ================= STATE ================= */

    private boolean isFullscreen = false;
    /**
     * Counts retries since the last play() or the last STATE_READY, and stops at MAX_RETRY.
     */
    private int retryCount = 0;

    /**
     * Uses the main looper, the same thread the player is built on, so the progress runnable can
     * call the player directly.
     */
    private final Handler progressHandler =
            new Handler(Looper.getMainLooper());

    /* ================= FULLSCREEN ================= */

    private ViewGroup originalParent;
    /**
     * Captured in enterFullscreen before the view is detached and reused by exitFullscreen, so
     * these are only meaningful while isFullscreen is true.
     */
    private ViewGroup.LayoutParams originalParams;
    private int originalIndex;
    private OrientationEventListener orientationListener;

    /* ================= LISTENERS ================= */

    private final Player.Listener playerListener =
            new Player.Listener() {

                // Forwards to detectVideo, which only logs whether a supported video track exists.
                @Override
                public void onTracksChanged(@NonNull Tracks tracks) {
                    detectVideo(tracks);
                }

                @Override
                public void onIsPlayingChanged(boolean playing) {
                    // Posting starts the self-rescheduling progress loop and removeCallbacks stops
                    // it, so polling runs only while the player reports playing.
                    if (playing) {
                        progressHandler.post(updateProgressAction);
                        btnPlayPause.setImageResource(R.drawable.pause);
                    } else {
                        progressHandler.removeCallbacks(updateProgressAction);
                        btnPlayPause.setImageResource(R.drawable.play);
                    }
                }

                @Override
                public void onPlaybackStateChanged(int state) {
                    // With no listener, none of the state handling below runs, including the
                    // button alpha and seek bar changes.
                    if (listener == null) return;

                    if (state == Player.STATE_BUFFERING) {
                        // Half alpha and an indeterminate bar signal buffering until STATE_READY
                        // restores both.
                        btnPlayPause.setAlpha(.5f);
                        if (seekBar != null) seekBar.setIndeterminate(true);
                        listener.onBuffering();
                    }
                    if (state == Player.STATE_READY) {
                        if (player != null && player.isPlaying())
                            progressHandler.post(updateProgressAction);
                        btnPlayPause.setAlpha(1f);
                        if (seekBar != null) {
                            seekBar.setIndeterminate(false);
                            // Fills the bar relative to its current max; for live items the
                            // progress loop then replaces max and progress with the window values.
                            seekBar.setProgress(100);
                        }
                        // Reaching READY resets the retry budget, so a later failure gets the full
                        // MAX_RETRY attempts again.
                        retryCount = 0;
                        listener.onReady();
                    }
                    if (state == Player.STATE_ENDED) {
                        listener.onEnded();
                    }
                }

                @Override
                public void onPlayerError(@NonNull PlaybackException error) {
                    // The error is reported first; the retry is scheduled even when no listener is
                    // set.
                    if (listener != null)
                        listener.onError(error.getMessage());

                    retry();
                }
            };

    /* ================= COMPONENTS ================= */

    public StreamPlayer(FragmentActivity activity,
                        PlayerView playerView,
                        ImageButton btnBackward,
                        ImageButton btnPlayPause,
                        ImageButton btnForward,
                        ProgressBar seekBar,
                        ImageView btnGoLive,
                        StreamPlayerListener listener) {
        // Weak references are created before initPlayer and setupCustomActions run, because both
        // use them or the buttons assigned here.
        this.activityRef = new WeakReference<>(activity);
        this.playerViewRef = new WeakReference<>(playerView);
        this.listener = listener;
        this.btnPlayPause = btnPlayPause;
        this.btnBackward = btnBackward;
        this.btnGoLive = btnGoLive;
        this.btnForward = btnForward;
        this.seekBar = seekBar;

        initPlayer(activity, playerView);
        setupCustomActions();
    }

    /* ================= INIT ================= */

    @OptIn(markerClass = UnstableApi.class)
    private void initPlayer(Context ctx, PlayerView playerView) {

        // Arguments are min buffer, max buffer, buffer to start and buffer to resume after a
        // rebuffer; keeping them at 0.5 to 1 second makes start-up fast and stays close to live,
        // with little slack against network stalls.
        DefaultLoadControl load =
                new DefaultLoadControl.Builder()
                        .setBufferDurationsMs(
                                500,   // min buffer
                                1000,  // max buffer
                                500,   // play start
                                500    // resume
                        )
                        .build();

        // Cross-protocol redirects let an http URL that redirects to https (or back) keep loading;
        // connect and read each time out after 15 s.
        DefaultHttpDataSource.Factory http =
                new DefaultHttpDataSource.Factory()
                        .setAllowCrossProtocolRedirects(true)
                        .setConnectTimeoutMs(15000)
                        .setReadTimeoutMs(15000);

        // DefaultDataSource sends network URIs through the configured HTTP factory and still
        // handles local schemes; the 1 s live offset is the factory default for live items.
        DefaultMediaSourceFactory mediaFactory =
                new DefaultMediaSourceFactory(
                        new DefaultDataSource.Factory(ctx, http))
                        .setLiveTargetOffsetMs(1000);

        // Building on the main looper puts all player calls and callbacks on the UI thread, the
        // same thread as the handlers and click listeners.
        player = new ExoPlayer.Builder(ctx)
                .setLooper(Looper.getMainLooper())
                .setLoadControl(load)
                .setTrackSelector(new DefaultTrackSelector(ctx))
                .setRenderersFactory(new DefaultRenderersFactory(ctx))
                .setMediaSourceFactory(mediaFactory)
                .build();

        AudioAttributes audioAttributes =
                new AudioAttributes.Builder()
                        .setUsage(C.USAGE_MEDIA)
                        .setContentType(C.AUDIO_CONTENT_TYPE_MOVIE)
                        .build();

        // Passing true makes the player manage audio focus, so it reacts when another app takes
        // focus.
        player.setAudioAttributes(audioAttributes, true);

        // Setting null first detaches whatever player the view was bound to before attaching this
        // one.
        playerView.setPlayer(null);
        playerView.setPlayer(player);

        // The controller's fullscreen button uses the same enter and exit paths; both return early
        // if already in the requested state.
        playerView.setFullscreenButtonClickListener(isFull -> {
            if (isFull) {
                enterFullscreen();
            } else {
                exitFullscreen();
            }
        });


        player.addListener(playerListener);
    }

    /* ================= PLAYBACK ================= */

    public void play(String url) {
        // Null or empty URLs, and any call after release(), are ignored without an error.
        if (player == null || url == null || url.isEmpty()) return;

        // A new stream starts with a fresh retry budget.
        retryCount = 0;

        // The live configuration targets 1 s behind the live edge and caps playback speed at 1.0,
        // so the player will not speed up to catch up.
        MediaItem item = new MediaItem.Builder()
                .setUri(url)
                .setMimeType(detectMime(url))
                .setLiveConfiguration(
                        new MediaItem.LiveConfiguration.Builder()
                                .setTargetOffsetMs(1000)
                                .setMaxPlaybackSpeed(1.0f)
                                .build())
                .build();

        // setMediaItem replaces any previous item; play() before the player is ready only sets
        // play-when-ready, and playback starts once buffering completes.
        player.setMediaItem(item);
        player.prepare();
        player.play();
        // Logs the current tracks as JSON at error level.
        Log.e("initPlayer: ",new Gson().toJson(player.getCurrentTracks()));
    }

    public void pause() {
        if (player != null) player.pause();
    }

    public void resumePlayback() {
        if (player != null) player.play();
    }

    /**
     * Matches by substring on the lowercased URL, so "live.M3U8?token=1" is treated as HLS;
     * anything without .m3u8 or .aac is labelled MPEG audio.
     */
    private String detectMime(String url) {
        String u = url.toLowerCase();
        if (u.contains(".m3u8")) return MimeTypes.APPLICATION_M3U8;
        if (u.contains(".aac")) return MimeTypes.AUDIO_AAC;
        return MimeTypes.AUDIO_MPEG;
    }

    /**
     * Each error schedules one re-prepare of the current item after 2 s, up to five; from the
     * sixth consecutive error on, retries stop until play() or READY resets the count.
     */
    private void retry() {
        if (retryCount >= MAX_RETRY) return;
        retryCount++;
        new Handler(Looper.getMainLooper())
                .postDelayed(() -> {
                    // A release() during the 2 s delay nulls the player, so the pending retry does
                    // nothing.
                    if (player != null) {
                        player.prepare();
                        player.play();
                    }
                }, 2000);
    }

    /* ================= PROGRESO & GO LIVE ================= */

    private final Runnable updateProgressAction =
            new Runnable() {
                // Only live items update the bar and the go-live button, but the runnable
                // reschedules itself either way until it is removed.
                @Override
                public void run() {
                    if (player == null) return;

                    if (player.isCurrentMediaItemLive()) {
                        player.getCurrentTracks();
                        // For a live item, duration spans the seekable window and position is
                        // measured within it, so their difference is the lag behind the live edge;
                        // e.g. 60000 - 52000 = 8000 ms, which is over 5000, so go-live shows.
                        long duration = player.getDuration();
                        long current = player.getCurrentPosition();
                        long relation = duration - current;
                        if (seekBar != null) {
                            // The bar's max and progress are set in milliseconds from the window,
                            // replacing the 100 set on READY.
                            seekBar.setMax((int)duration);
                            seekBar.setProgress((int)current);
                        }

                        if (relation > 5000L) {
                            if (btnGoLive.getVisibility() != View.VISIBLE)
                                btnGoLive.setVisibility(View.VISIBLE);
                        } else {
                            if (btnGoLive.getVisibility() != View.GONE)
                                btnGoLive.setVisibility(View.GONE);
                        }
                    }

                    // Reschedules every second; only removeCallbacks in onIsPlayingChanged or
                    // release() ends the loop.
                    progressHandler.postDelayed(this, 1000);
                }
            };

    /* ================= FULLSCREEN ================= */

    private void initOrientation(Activity activity) {
        // Degrees 60–120 and 240–300 count as landscape and enter fullscreen; within 30° of 0 or
        // 180 counts as portrait and exits. The bands in between, such as 45, change nothing,
        // which avoids flapping near the boundaries.
        orientationListener =
                new OrientationEventListener(
                        activity,
                        SensorManager.SENSOR_DELAY_NORMAL) {

                    @Override
                    public void onOrientationChanged(int o) {
                        if (o == ORIENTATION_UNKNOWN) return;

                        if ((o >= 60 && o <= 120)
                                || (o >= 240 && o <= 300)) {
                            if (!isFullscreen)
                                enterFullscreen();
                        } else if ((o <= 30 || o >= 330)
                                || (o >= 150 && o <= 210)) {
                            if (isFullscreen)
                                exitFullscreen();
                        }
                    }
                };

        // The listener is enabled only when the device can report orientation.
        if (orientationListener.canDetectOrientation())
            orientationListener.enable();
    }

    /**
     * Parent, index and layout params must be read before removeView, since the view has no parent
     * afterwards; the cast assumes the parent is a ViewGroup.
     */
    private void enterFullscreen() {
        Activity activity = activityRef.get();
        PlayerView pv = playerViewRef.get();
        if (activity == null || pv == null || isFullscreen) return;

        isFullscreen = true;
        if (listener != null) listener.enterFullScreen();
        originalParent = (ViewGroup) pv.getParent();
        originalIndex = originalParent.indexOfChild(pv);
        originalParams = pv.getLayoutParams();
        originalParent.removeView(pv);
        btnGoLive.setVisibility(View.GONE);
        // Relies on the decor view being a FrameLayout so the view can be added with match-parent
        // FrameLayout params over all content.
        FrameLayout root = (FrameLayout) activity
                .getWindow()
                .getDecorView();

        root.addView(pv,
                new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

        // SENSOR_LANDSCAPE allows either landscape direction.
        activity.setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        // The built-in controller is enabled only in fullscreen; exitFullscreen hides and disables
        // it again.
        pv.setUseController(true);
        pv.showController();

        hideSystemUI(activity);
        // Each entry installs a new touch listener, replacing the previous one.
        setupGestures(activity,pv);

    }

    /**
     * Reverses enterFullscreen: removes the view from the decor view and re-inserts it at its
     * recorded index with its recorded params, so the surrounding layout order is restored.
     */
    private void exitFullscreen() {
        Activity activity = activityRef.get();
        PlayerView pv = playerViewRef.get();
        if (activity == null || pv == null || !isFullscreen) return;

        isFullscreen = false;

        FrameLayout root = (FrameLayout) activity
                .getWindow()
                .getDecorView();

        root.removeView(pv);

        pv.hideController();
        pv.setUseController(false);

        originalParent.addView(pv,
                originalIndex,
                originalParams);

        // Orientation is locked to portrait rather than restored to what was requested before
        // entering fullscreen.
        activity.setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        showSystemUI(activity);
        // The listener is notified only after the view is back in its original parent.
        if (listener != null) listener.exitFullScreen();
    }

    /* ================= CUSTOM ACTIONS ================= */

    private void setupCustomActions() {

        // While buffering isPlaying() is false, so a tap then calls play().
        btnPlayPause.setOnClickListener(v -> {
            if (player == null) return;
            if (player.isPlaying()) player.pause();
            else player.play();
        });

        btnBackward.setOnClickListener(v -> {
            if (player == null) return;
            // No seek-back increment is set on the builder, so the player's default increment
            // applies.
            player.seekBack();
        });

        btnForward.setOnClickListener(v -> {
            if (player == null) return;
            // Jumps 10 s ahead only if more than 10 s remain; otherwise it goes to the default
            // position, which for a live item is near the live edge. E.g. duration 60000, position
            // 55000 leaves 5000, so it takes the default position.
            long remaining = player.getDuration() - player.getCurrentPosition();

            if (remaining > 10_000) {
                player.seekTo(player.getCurrentPosition() + 10_000);
            } else {
                player.seekToDefaultPosition();
            }
        });

        // Hides the button and fills the bar at once; if playback still lags more than 5 s, the
        // progress loop shows the button again.
        btnGoLive.setOnClickListener(v -> {
            if (player != null) {
                player.seekToDefaultPosition();
                btnGoLive.setVisibility(View.GONE);
                if (seekBar != null)
                    seekBar.setProgress(seekBar.getMax());
            }
        });
    }

    /* ================= GESTOS FULLSCREEN ================= */

    private void setupGestures(Activity activity, PlayerView pv) {

        // ===== VOLUMEN =====
        AudioManager audio =
                (AudioManager) activity
                        .getSystemService(Context.AUDIO_SERVICE);

        int maxVol =
                audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // ===== BRILLO =====
        Window window = activity.getWindow();

        // ===== TOUCH LISTENER =====
        pv.setOnTouchListener(new View.OnTouchListener() {

            // Start values come from ACTION_DOWN, so each move sets the level as an absolute
            // offset from the touch start rather than adding small steps.
            float startX;
            float startY;
            float startVolume;
            float startBrightness;

            boolean isRightSide;

            @Override
            public boolean onTouch(View v, MotionEvent e) {

                // The listener stays attached after leaving fullscreen, so this check is what
                // turns the gestures off.
                if (!isFullscreen) return false;

                // Only ACTION_DOWN and ACTION_MOVE are handled; every other action falls through
                // and returns false.
                switch (e.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        startX = e.getX();
                        startY = e.getY();
                        // Touches starting on the right half adjust volume and those on the left
                        // adjust brightness.
                        isRightSide =
                                startX > pv.getWidth() / 2f;
                        startVolume = audio.getStreamVolume(
                                AudioManager.STREAM_MUSIC);
                        // A negative screenBrightness means the window follows the system
                        // brightness; the move branch treats that as 0.5.
                        startBrightness =
                                window.getAttributes().screenBrightness;
                        break;

                    case MotionEvent.ACTION_MOVE:

                        // Screen y grows downward, so dragging up gives a positive dy and raises
                        // the level.
                        float dy = startY - e.getY();
                        float percent =
                                dy / pv.getHeight();

                        if (isRightSide) {

                            // ==== VOLUMEN ====
                            // The percent is the drag since ACTION_DOWN. Example: maxVol 15 and an
                            // upward drag of 20% of the height add 3 steps to the volume at ACTION_DOWN.
                            int newVol =
                                    (int)(startVolume + percent * maxVol);

                            // Clamps to 0..maxVol, so dragging past the top or bottom of the view
                            // cannot overflow the stream range.
                            newVol =
                                    Math.max(0,
                                            Math.min(maxVol, newVol));

                            // Flags 0 changes the volume without showing the system volume UI.
                            audio.setStreamVolume(
                                    AudioManager.STREAM_MUSIC,
                                    newVol,
                                    0);

                        } else {

                            // ==== BRILLO ====
                            WindowManager.LayoutParams lp =
                                    window.getAttributes();

                            float brightness =
                                    startBrightness < 0
                                            ? 0.5f
                                            : startBrightness;

                            // Example: starting at 0.5, an upward drag of 30% of the height gives
                            // 0.8.
                            brightness += percent;

                            // The lower bound of 0.01 keeps the window brightness above zero.
                            brightness =
                                    Math.max(0.01f,
                                            Math.min(1f,
                                                    brightness));

                            lp.screenBrightness =
                                    brightness;

                            window.setAttributes(lp);
                        }

                        break;
                }

                // Returning false lets the PlayerView also receive the events, so taps still
                // toggle the controller during swipes.
                return false; // importante: NO consumir
            }
        });
    }

    /* ================= SYSTEM UI ================= */

    private void hideSystemUI(Activity activity) {
        // IMMERSIVE_STICKY lets a swipe reveal the bars briefly before they hide again, without
        // clearing these flags.
        View v = activity.getWindow().getDecorView();
        v.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    private void showSystemUI(Activity activity) {
        View v = activity.getWindow().getDecorView();
        // Clears every flag set by hideSystemUI, bringing the status and navigation bars back.
        v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    /* ================= BACK ================= */

    public boolean onBackPressed() {
        // Returning true tells the caller the back press was consumed by leaving fullscreen and
        // default back handling should be skipped.
        if (isFullscreen) {
            exitFullscreen();
            return true;
        }
        return false;
    }

    /* ================= RELEASE ================= */

    public void release() {
        // Stops the orientation callbacks and the progress loop before freeing the player, so
        // neither runs against a released instance.
        if (orientationListener != null)
            orientationListener.disable();

        progressHandler.removeCallbacks(updateProgressAction);

        PlayerView pv = playerViewRef.get();
        if (pv != null)
            pv.setPlayer(null);

        // Nulling the player turns later play(), click handlers and pending retries into no-ops.
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Sets hasVideo when any track group is a supported video type, stops at the first match, and
     * logs the result.
     */
    private void detectVideo(Tracks tracks) {
        boolean hasVideo = false;

        for (Tracks.Group group : tracks.getGroups()) {
            if (group.getType() == C.TRACK_TYPE_VIDEO && group.isSupported()) {
                hasVideo = true;
                break;
            }
        }

        Log.d("STREAM_TYPE", "Video stream = " + hasVideo);
        PlayerView pv = playerViewRef.get();
    }
}

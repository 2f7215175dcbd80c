/*
 * Drives radio and podcast playback through one Player, first resolving .m3u and .pls playlist
 * URLs with a StreamParser and then handing the stream URL to startMedia, which resets or creates
 * the player and prepares it asynchronously. The player reports back through onPlayerPrepared,
 * onPlayerCompletion, onPlayerError and updateMetadata. Each of these moves mRadioStatus, and
 * changeState pushes the new status to the RadioPlayerCallback on the main looper. Player work is
 * posted through playerHandler(), which returns the main-thread handler, so it runs on the same
 * looper the ExoMediaPlayer is built with. A new stream title starts an album-art lookup that can
 * fall back to one iTunes search and a second album-art request. After release() the released flag
 * silences state callbacks, completion, errors, metadata and timer rescheduling.
 */
package com.calteto.radiofx_kernel.radio_service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.media3.common.Metadata;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.extractor.metadata.icy.IcyInfo;
import androidx.media3.extractor.metadata.id3.TextInformationFrame;

import com.google.gson.Gson;
import com.calteto.radiofx_kernel.managers.PreferencesManager;
import com.calteto.radiofx_kernel.managers.RealmManager;
import com.calteto.radiofx_kernel.model.ApiITuneResponse;
import com.calteto.radiofx_kernel.model.albumart.AlbumArtResponse;
import com.calteto.radiofx_kernel.rest.ApiManager;
import com.calteto.radiofx_kernel.rest.requests.RequestAlbumArt;
import com.calteto.radiofx_kernel.utils.AnalyticsHelper;
import com.calteto.radiofx_kernel.utils.Connectivity;
import com.calteto.radiofx_kernel.utils.M3uParser;
import com.calteto.radiofx_kernel.utils.PlsParser;
import com.calteto.radiofx_kernel.utils.StreamParser;
import com.calteto.radiofx_kernel.utils.Utils;

import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.Objects;

import retrofit2.Response;

public class RadioPlaybackManager implements StreamParser.Callback {
    private static final float VOLUME_NORMAL = 1.0f;

    private static final String TAG = "RadioPlayer";
    private static final String M3U_EXTENSION = ".m3u";
    private static final String PLS_EXTENSION = ".pls";
    /**
     * Wall-clock milliseconds of the last pause that actually stopped a playing player; resume()
     * compares it with the current time to choose between resuming and jumping to live.
     */
    private long pauseTime;
    /**
     * Self-rescheduling podcast progress task; while it is non-null, startPodcastTimer returns
     * early, so at most one timer runs.
     */
    private Runnable podcastRunnable;
    /**
     * Assigned by the constructor, so getInstance returns the most recently constructed manager,
     * or null before any exists.
     */
    private static RadioPlaybackManager instance = null;
    private Context mContext;
    private Player mediaPlayer;
    private final WifiManager.WifiLock wifiLock;
    private final HandlerThread mPlayerThread;
    private final  Handler mPlayerHandler;
    private String mCurrentStationUrl;
    private String mStationId;
    /**
     * Set by release() and read inside posted tasks; once true, changeState, onPlayerCompletion,
     * onPlayerError and updateMetadata do nothing, and canPost stops the podcast timer from
     * rescheduling.
     */
    private volatile boolean released = false;
    /**
     * Last title forwarded to the listener; updateMetadata compares against it, so a repeated
     * title neither notifies again nor re-requests album art.
     */
    String title = "";
    private RadioStatus mRadioStatus = RadioStatus.NONE;
    private RadioPlayerCallback mRadioPlayerCallback;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Serialized iTunes search result for the current title. Null marks the first album-art
     * request for that title; non-null marks the retry carrying the search result, after which no
     * further search is made.
     */
    private String responseContent;
    /**
     * Becomes true when ads are unavailable for a play call, or when a stream completes in
     * continuous mode; resume() then reports RESUME instead of PLAYING. No code in this class sets
     * it back to false.
     */
    private boolean onCompletion = false;
    private boolean mIsAlbumArt = false;
    private boolean isAudioAdsAvailable = false;
    private boolean enableVideo = false;
    /**
     * Number of setBadConnection reports since the last successful prepare; checkBadConnection
     * restarts the station once it reaches 2.
     */
    private int mBadConnectionCounter = 0;
    /**
     * Written by the podcast timer task and read by the public getters; volatile so a reader on
     * another thread sees the latest value.
     */
    private volatile long mCurrentPodcastPosition = 0L;
    private volatile long mCurrentPodcastTotalTime = 0L;


    /**
     * Returns null when the player is not an ExoMediaPlayer, including before the constructor's
     * posted ensureMediaPlayer has run and after a release.
     */
    public ExoPlayer getExoPlayer() {
        if (mediaPlayer instanceof ExoMediaPlayer) {
            return ((ExoMediaPlayer) mediaPlayer).getPlayer();
        }
        return null;
    }

    public boolean isVideoEnabled() {
        return enableVideo;
    }

    /**
     * Changing the mode only drops the current player and builds no new one here. The next
     * startMedia finds mediaPlayer null, or a mismatched video flag, and creates a fresh
     * ExoMediaPlayer with the new setting. The release runs directly when already on the main
     * thread and is posted otherwise.
     */
    public void setEnableVideo(boolean enableVideo) {
        if (this.enableVideo == enableVideo) {
            return;
        }
        this.enableVideo = enableVideo;
        Runnable releaseTask = () -> {
            Player oldPlayer = mediaPlayer;
            mediaPlayer = null;
            if (oldPlayer != null) {
                oldPlayer.release();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            releaseTask.run();
        } else {
            mMainHandler.post(releaseTask);
        }
    }

    /**
     * Creates the wifi lock and a HandlerThread with its own handler, then posts player creation
     * to the main looper so the ExoMediaPlayer is built there whichever thread calls the
     * constructor.
     */
    RadioPlaybackManager(Context context) {
        instance = this;
        mContext = context;
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "radio_fx");
        mPlayerThread = new HandlerThread("RadioPlayerThread");
        mPlayerThread.start();
        mPlayerHandler = new Handler(mPlayerThread.getLooper());
        // Creation is deferred, so mediaPlayer stays null until the main looper runs this message;
        // startMedia and startMediaLastInstance call ensureMediaPlayer again before using the
        // player.
        mMainHandler.post(this::ensureMediaPlayer);
    }

    /**
     * All player tasks in this class are posted here, to the main-thread handler rather than
     * mPlayerHandler, so they run in plain main-looper FIFO order.
     */
    private Handler playerHandler() {
        return mMainHandler;
    }

    /**
     * Builds a player only when none exists, using the current enableVideo flag and a partial wake
     * lock so the CPU keeps running with the screen off.
     */
    private void ensureMediaPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new ExoMediaPlayer(mContext, this, Looper.getMainLooper(), enableVideo);
            mediaPlayer.setWakeMode(mContext, PowerManager.PARTIAL_WAKE_LOCK);
        }
    }

    public static RadioPlaybackManager getInstance() {
        return instance;
    }

    /**
     * Receives the stream URL resolved from a playlist and moves onto the main looper before
     * calling startMedia.
     */
    @Override
    public void onUrlParsed(String url) {
        Handler uiHandler = new Handler(Looper.getMainLooper());
        uiHandler.post(()-> {
            startMedia(url);

        });
    }

    /**
     * Playlist parsing failed: the status becomes ERROR, and the player is reset and the wifi lock
     * dropped before listeners are notified.
     */
    @Override
    public void failedToParseUrl() {
        mRadioStatus = RadioStatus.ERROR;
        Log.e("TAG", "onBindViews:failedToParseUrl");
        releaseResources(true);
        changeState();
    }

    public void play(String url, boolean isAudioAdsAvailable, String stationId, boolean isAlbumArt) {
        this.isAudioAdsAvailable = isAudioAdsAvailable;
        this.mIsAlbumArt = isAlbumArt;
        // Marks completion in advance, so a later resume() reports RESUME rather than PLAYING.
        if (!this.isAudioAdsAvailable) {
            this.onCompletion = true;
        }
        mCurrentStationUrl = url;
        mStationId = stationId;
        if (mCurrentStationUrl != null) {
            Log.e("TAG", "onBindViews: startMedia" +  mCurrentStationUrl);

            if (mRadioStatus == RadioStatus.PAUSED
                    && !mCurrentStationUrl.endsWith(M3U_EXTENSION)
                    && !mCurrentStationUrl.endsWith(PLS_EXTENSION) && mediaPlayer != null) {
                // just restart playing current station
                startMedia(mCurrentStationUrl);
                return;
            }
        }

        StreamParser streamParser = null;
        if (mCurrentStationUrl != null) {
            if (mCurrentStationUrl.endsWith(M3U_EXTENSION) ||
                    mCurrentStationUrl.split("\\?")[0].endsWith(M3U_EXTENSION)) {
                streamParser = new M3uParser(mCurrentStationUrl, this);
            }
            if (mCurrentStationUrl.endsWith(PLS_EXTENSION) ||
                    mCurrentStationUrl.split("\\?")[0].endsWith(PLS_EXTENSION)) {
                streamParser = new PlsParser(mCurrentStationUrl, this);
            }
        }

        if (streamParser != null) {
            streamParser.getStreamFromStationUrl();
        } else {
            startMedia(mCurrentStationUrl);
        }
    }
    public boolean isConnectionFast() {
        return Connectivity.isConnectedFast(mContext);
    }

    /**
     * Restarts the current station once two or more bad-connection reports have accumulated,
     * unless playback is paused or stopped. Example: two setBadConnection calls while PLAYING
     * leave the counter at 2, so the next check calls play() and zeroes it.
     */
    public void checkBadConnection() {
        if (mRadioStatus != RadioStatus.PAUSED && mRadioStatus != RadioStatus.STOPPED) {
            if(mBadConnectionCounter >= 2) {
                play(mCurrentStationUrl,isAudioAdsAvailable,mStationId,mIsAlbumArt);
                mBadConnectionCounter = 0;
            }
        }
    }

    public void setBadConnection() {
        Log.e("TAG", "setBadConnection: +setBadConnection" + mBadConnectionCounter );
        mBadConnectionCounter += 1;
    }

    /**
     * Returns false only when online with no player. Offline, it falls back to a full play() of
     * the saved station instead of resuming the buffer.
     */
    public boolean resume() {
        if (!hasInternetConnection()) {
            Log.e("TAG", "resume: " );
            play(mCurrentStationUrl,isAudioAdsAvailable,mStationId,mIsAlbumArt);
            return true;
        }
        if (mediaPlayer != null) {
            playerHandler().post(() -> {
                long etime = System.currentTimeMillis();
                long diff = etime - pauseTime;
                // 300000 ms is five minutes. A six-minute pause (360000 ms) jumps to the live
                // edge, a two-minute pause resumes where it stopped, and a pauseTime of 0, before
                // any real pause, always gives the jump.
                if(diff > 300000){
                    mediaPlayer.seekToLive();
                    mRadioStatus = RadioStatus.PLAYING;
                }else {
                    mediaPlayer.resume();
                    if (onCompletion) {
                        mRadioStatus = RadioStatus.RESUME;
                    } else {
                        mRadioStatus = RadioStatus.PLAYING;
                    }
                }
                changeState();
            });
            return true;
        }
        return false;
    }

    /**
     * Same offline fallback as resume(): a full play() that returns true. After an error the
     * player holds no playable stream, so it returns false and the caller plays the station again.
     */
    public boolean goToLive(){
        if (!hasInternetConnection()) {
            Log.e("TAG", "onBindViews:goToLive");
            play(mCurrentStationUrl,isAudioAdsAvailable,mStationId,mIsAlbumArt);
            return true;
        }
        if (mediaPlayer != null && mRadioStatus != RadioStatus.ERROR) {
            playerHandler().post(() -> {
                mediaPlayer.seekToLive();
                mRadioStatus = RadioStatus.PLAYING;
                changeState();
            });
            return true;
        }
        return false;

    }
    /**
     * Posts a forward seek of the given milliseconds; no status change is reported.
     */
    public void forward(int milliSec) {
        if (mediaPlayer != null ) {
            playerHandler().post(() -> {
                mediaPlayer.seekForward(milliSec);
            });
        }
    }
    /**
     * Routes like play() but restarts at lastTime through prepareAsyncLastTime; the station id and
     * album-art flag are left as they were. On the playlist path the resolved URL goes through
     * onUrlParsed to startMedia, which takes no position.
     */
    public void seekToLastTime(String url,long lastTime,boolean isAdsAvailable) {
        this.isAudioAdsAvailable = isAdsAvailable;
        if (!this.isAudioAdsAvailable) {
            this.onCompletion = true;
        }
        mCurrentStationUrl = url;
        if (mCurrentStationUrl != null) {
            if (mRadioStatus == RadioStatus.PAUSED
                    && !mCurrentStationUrl.endsWith(M3U_EXTENSION)
                    && !mCurrentStationUrl.endsWith(PLS_EXTENSION) && mediaPlayer != null) {
                startMediaLastInstance(mCurrentStationUrl, lastTime);
                return;
            }
        }
        StreamParser streamParser = null;
        if (mCurrentStationUrl != null) {
            if (mCurrentStationUrl.endsWith(M3U_EXTENSION) ||
                    mCurrentStationUrl.split("\\?")[0].endsWith(M3U_EXTENSION)) {
                streamParser = new M3uParser(mCurrentStationUrl, this);
            }
            if (mCurrentStationUrl.endsWith(PLS_EXTENSION) ||
                    mCurrentStationUrl.split("\\?")[0].endsWith(PLS_EXTENSION)) {
                streamParser = new PlsParser(mCurrentStationUrl, this);
            }
        }

        if (streamParser != null) {
            streamParser.getStreamFromStationUrl();
        } else {
            startMediaLastInstance(mCurrentStationUrl, lastTime);
        }
    }
    public void reverse() {
        if (mediaPlayer != null ) {
            playerHandler().post(() -> mediaPlayer.seekReverse());
        }
    }
    public long getPodcastCurrentDuration() {
        return mCurrentPodcastPosition;
    }


    public long getPodcastTotalDuration() {
        return mCurrentPodcastTotalTime;
    }

    /**
     * The pause itself is posted, but the status becomes PAUSED and listeners are notified at
     * once, even if nothing was playing. pauseTime is recorded only when the player really was
     * playing. Only the wifi lock is dropped and the player is kept, so resume() can continue the
     * same stream.
     */
    public void pause() {
        if (mRadioStatus == RadioStatus.PLAYING || mRadioStatus == RadioStatus.RESUME) {
            playerHandler().post(() -> {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                     pauseTime = System.currentTimeMillis();

                }
                releaseResources(false);
            });
        }

        this.mRadioStatus = RadioStatus.PAUSED;
        changeState();
    }

    /**
     * Resets the player and drops the wifi lock but, unlike pause(), posts no state change to the
     * listener.
     */
    public void stop() {
        mRadioStatus = RadioStatus.STOPPED;
        releaseResources(true);
    }

    /**
     * Refuses after release() as well as when the HandlerThread is gone, even though the posts
     * themselves go to the main handler.
     */
    private boolean canPost() {
        return !released
                && mPlayerThread != null
                && mPlayerThread.isAlive()
                && mPlayerThread.getLooper() != null;
    }

    /**
     * Used by the podcast timer to reschedule itself; when canPost fails the runnable is not
     * reposted and the timer ends.
     */
    private void postDelayedToPlayerThread(Runnable r, long delayMs) {
        if (!canPost()) {
            return;
        }

        try {
            playerHandler().postDelayed(r, delayMs);
        } catch (IllegalStateException e) {
            Log.e(TAG, "Dead HandlerThread", e);
        }
    }

    /**
     * The flag is set first so pending tasks and callbacks bail out. The podcast task is then
     * removed from both handlers, and the main queue is cleared before the final release task is
     * posted, so that task survives the clearing. If the HandlerThread is unusable, only the wifi
     * lock is released.
     */
    public void release() {
        released = true;

        try {
            if (podcastRunnable != null) {
                mPlayerHandler.removeCallbacks(podcastRunnable);
                playerHandler().removeCallbacks(podcastRunnable);
                podcastRunnable = null;
            }

            // Removes only what was queued through mMainHandler; the separate Handler created in
            // onUrlParsed keeps its messages.
            mMainHandler.removeCallbacksAndMessages(null);

            if (mPlayerThread == null
                    || !mPlayerThread.isAlive()
                    || mPlayerThread.getLooper() == null) {

                releaseWifiLock();
                return;
            }

            playerHandler().post(() -> {
                try {
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }

                    releaseWifiLock();

                } catch (Exception e) {
                    Log.e(TAG, "release error", e);
                }
            });

        } catch (Exception e) {
            Log.e(TAG, "release error", e);
        }
    }

    void setRadioPlayerCallback(RadioPlayerCallback callback) {
        mRadioPlayerCallback = callback;
    }

    /**
     * Delivers asynchronously on the main looper. The status is read when the message runs, so two
     * quick changes can both report the later value; the callback is read into a local inside the
     * message and checked for null there.
     */
    void changeState() {
        if (released) {
            return;
        }

        mMainHandler.post(() -> {
            RadioPlayerCallback callback = mRadioPlayerCallback;
            if (callback != null) {
                callback.onPlaybackStatusChanged(mRadioStatus);
            }
        });
    }

    /**
     * Counts a connecting network as connected; no active network means offline.
     */
    boolean hasInternetConnection() {
        ConnectivityManager cm = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork == null) {
            return false;
        }

        return activeNetwork.isConnectedOrConnecting();
    }

    void noInternetChangeState() {
        mRadioStatus = RadioStatus.NO_INTERNET;
        changeState();
    }

    /**
     * With the podcast play-pause preference off, a finished stream sets onCompletion and calls
     * onCompletion; with it on, the listener gets onCompletionPodcast. Nothing is reported after
     * release or without a listener.
     */
    void onPlayerCompletion() {
        if (released) {
            return;
        }

        RadioPlayerCallback callback = mRadioPlayerCallback;
        if (callback == null) {
            return;
        }

        if (!PreferencesManager.isPodcastPlayPause(mContext)) {
            onCompletion = true;
            callback.onCompletion();
        } else {
            callback.onCompletionPodcast();
        }
    }

    /**
     * A pauseTime of 0 marks a fresh start that needs start(); any other value comes from the
     * restart-at-position path, whose setup does not call start().
     */
    void onPlayerPrepared(long pauseTime) {
        if (pauseTime == 0L) {
            configMediaPlayer();
        } else {
            configMediaPlayerForPauseTime(pauseTime);
        }
    }
    /**
     * Rejects a null or empty URL synchronously, on the caller's thread. Otherwise, on the main
     * looper, it rebuilds the player if its video mode no longer matches enableVideo, resets a
     * reused one, reports CONNECTING, sets the source and prepares asynchronously, and
     * onPlayerPrepared then starts playback. The wifi lock is taken only after prepareAsync; any
     * exception resets the player and passes the message to onError.
     */
    private void startMedia(final String mediaUrl) {
        if (TextUtils.isEmpty(mediaUrl)) {
            if (mRadioPlayerCallback != null) {
                mRadioPlayerCallback.onError("Station URL is empty");
            }
            return;
        }

        playerHandler().post(() -> {
            try {
                if (mediaPlayer instanceof ExoMediaPlayer) {

                    boolean videoEnabled =
                            ((ExoMediaPlayer) mediaPlayer).isVideoEnabled();

                    if (videoEnabled != enableVideo) {
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                }

                if (mediaPlayer == null) {
                    ensureMediaPlayer();
                } else {
                    mediaPlayer.reset();
                }
                mRadioStatus = RadioStatus.CONNECTING;
                changeState();
                // Inverts the podcast play-pause preference: true means podcasts play on
                // continuously, and the player receives it that way.
                boolean isPlayPodcastContinuously =
                        !PreferencesManager.isPodcastPlayPause(mContext);

                mediaPlayer.setDataSource(
                        mediaUrl,
                        mContext,
                        isPlayPodcastContinuously
                );

                mediaPlayer.prepareAsync();

                if (wifiLock != null && !wifiLock.isHeld()) {
                    wifiLock.acquire();
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                mMainHandler.post(() -> {
                    releaseMediaPlayer();

                    if (mRadioPlayerCallback != null) {
                        mRadioPlayerCallback.onError(ex.getMessage());
                    }
                });            }
        });
    }
    /**
     * Counterpart of startMedia that restores a position: a null URL does nothing, the video mode
     * is not rechecked, continuous play is always off, and after a failure only onError is called,
     * without resetting the player.
     */
    private void startMediaLastInstance(final String mediaUrl,long lastTime) {
        playerHandler().post(() -> {
            try {
                if (mediaUrl != null) {
                    if (mediaPlayer == null) {
                        ensureMediaPlayer();
                    } else {
                        mediaPlayer.reset();
                    }

                    mRadioStatus = RadioStatus.CONNECTING;
                    changeState();

                    mediaPlayer.setDataSource(mediaUrl, mContext,false);
                    mediaPlayer.prepareAsyncLastTime(lastTime);

                    if (wifiLock != null && !wifiLock.isHeld())
                        wifiLock.acquire();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                mMainHandler.post(() -> {
                    if (mRadioPlayerCallback != null) {
                        mRadioPlayerCallback.onError(ex.getMessage());
                    }
                });

            }
        });
    }

    /**
     * Fresh-start path after preparation: full volume, start, PLAYING, and the bad-connection
     * count cleared. In podcast play-pause mode the progress timer also starts.
     */
    private void configMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(VOLUME_NORMAL, VOLUME_NORMAL);
            mediaPlayer.start();
            mRadioStatus = RadioStatus.PLAYING;
            mBadConnectionCounter = 0;
            changeState();
            if(PreferencesManager.isPodcastPlayPause(mContext)) {
                startPodcastTimer(0);
            }
        }
    }
    /**
     * Path for a restored position: sets volume and reports PLAYING without calling start(). The
     * podcast-timer check runs even when mediaPlayer is null.
     */
    private void configMediaPlayerForPauseTime(long pauseTime) {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(VOLUME_NORMAL, VOLUME_NORMAL);
            mRadioStatus = RadioStatus.PLAYING;
            mBadConnectionCounter = 0;
            changeState();
        }
        if(PreferencesManager.isPodcastPlayPause(mContext)) {
            startPodcastTimer(pauseTime);
        }
    }

    /**
     * Ticks once per second. Each tick copies position and total from the player into the volatile
     * fields, reports them to the listener as strings, and reposts itself through
     * postDelayedToPlayerThread until release() makes canPost fail. A tick that finds mediaPlayer
     * null still reschedules.
     */
    private void startPodcastTimer(long initialPosition) {
        if (podcastRunnable != null) {
            return;
        }

        podcastRunnable = new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer != null) {

                    mCurrentPodcastPosition = mediaPlayer.getPodcastTime();
                    long podcastPosition = mCurrentPodcastPosition;

                    mCurrentPodcastTotalTime = mediaPlayer.getPodcastTotalTime();
                    long podcastTotalDuration = mCurrentPodcastTotalTime;

                    if (mRadioPlayerCallback != null) {
                        mRadioPlayerCallback.onPodcastTimer(
                                String.valueOf(podcastPosition),
                                String.valueOf(podcastTotalDuration)
                        );
                    }
                }

                postDelayedToPlayerThread(this, 1000);
            }
        };

        postToPlayerThread(podcastRunnable);
    }

    /**
     * Posts the first tick immediately, but only while the HandlerThread is alive.
     */
    private void postToPlayerThread(Runnable r) {
        if (!isPlayerThreadAlive()) {
            Log.w(TAG, "Player thread already dead");
            return;
        }

        try {
            playerHandler().post(r);
        } catch (IllegalStateException e) {
            Log.e(TAG, "Failed posting to player thread", e);
        }
    }
    private boolean isPlayerThreadAlive() {
        return mPlayerThread != null
                && mPlayerThread.isAlive()
                && mPlayerThread.getLooper() != null;
    }

    /**
     * The wifi lock is always released; the player is reset only when asked, and pause() does not
     * ask, so the stream can continue.
     */
    private void releaseResources(boolean releaseMediaPlayer) {
        if (releaseMediaPlayer) {
            releaseMediaPlayer();
        }

        releaseWifiLock();
    }

    /**
     * The held check matters because releasing a reference-counted WifiLock that is not held
     * throws.
     */
    private void releaseWifiLock() {
        if (!wifiLock.isHeld()) {
            return;
        }
        wifiLock.release();
    }

    /**
     * Resets rather than releases and keeps the reference, so the next startMedia reuses this
     * instance after another reset.
     */
    private void releaseMediaPlayer() {
        if (mediaPlayer == null) {
            return;
        }

        Player playerToRelease = mediaPlayer;
        Log.e("TAG", "onBindViews: releaseMediaPlayer");

        playerHandler().post(playerToRelease::reset);
    }


    /**
     * Drops only the wifi lock and keeps the player, reports ERROR, then records an analytics
     * event with the login state on the main thread.
     */
    void onPlayerError(Player mp, int what, int extra) {
        Log.e("TAG", "onBindViews: onPlayerError");
        if (released) {
            return;
        }
        releaseResources(false);

        mRadioStatus = RadioStatus.ERROR;
        changeState();
        mMainHandler.post(()->{
            String userLoggedIn = String.valueOf(RealmManager.realmManager().isUserLoggedIn());
            AnalyticsHelper.trackStationPlayPause(mContext, userLoggedIn);
        });
    }

    /**
     * Extracts the title on the caller's thread, then compares and stores it on the main looper,
     * so only a changed, non-empty title reaches the listener. A new title clears responseContent,
     * which restarts the two-step album-art lookup. Throwables are logged, not propagated.
     */
    void updateMetadata(Metadata metadata) {
        if (released || metadata == null || metadata.length() == 0) {
            return;
        }

        try {
            String parsedTitle = extractTitleSafely(metadata);

            if (TextUtils.isEmpty(parsedTitle)) {
                Log.d(TAG, "Ignoring empty metadata");
                return;
            }

            Log.d(TAG, "Parsed title = [" + parsedTitle + "]");

            mMainHandler.post(() -> {
                if (!released
                        && mRadioPlayerCallback != null
                        && !TextUtils.equals(title, parsedTitle)) {

                    title = parsedTitle;
                    mRadioPlayerCallback.onMetadataUpdated(parsedTitle);
                    responseContent = null;

                    if (mIsAlbumArt) {
                        filterAlbumArt(
                                mContext,
                                new RequestAlbumArt(
                                        mStationId,
                                        Utils.getFormattedSongDetails(title),
                                        responseContent
                                )
                        );
                    }
                }
            });

        } catch (Throwable e) {
            Log.e(TAG, "updateMetadata crash", e);
        }
    }

    /**
     * An ICY entry with a non-empty title wins immediately. Otherwise ID3 text frames are
     * gathered, TPE1 as artist and TIT2 as song, with later frames overwriting earlier ones.
     * Example: only TPE1 "Band" gives "Band - ", only TIT2 "Song" gives " - Song", and neither
     * gives "", which updateMetadata ignores.
     */
    private static String extractTitleSafely(Metadata metadata) {
        String artist = "";
        String songTitle = "";

        for (int i = 0; i < metadata.length(); i++) {
            Metadata.Entry entry = metadata.get(i);

            if (entry instanceof IcyInfo) {
                IcyInfo icyInfo = (IcyInfo) entry;

                if (!TextUtils.isEmpty(icyInfo.title)) {
                    return icyInfo.title;
                }

            } else if (entry instanceof TextInformationFrame) {
                TextInformationFrame frame = (TextInformationFrame) entry;

                if ("TPE1".equals(frame.id)) {
                    artist = frame.value;
                }

                if ("TIT2".equals(frame.id)) {
                    songTitle = frame.value;
                }
            }
        }

        if (!TextUtils.isEmpty(artist) || !TextUtils.isEmpty(songTitle)) {
            return artist + " - " + songTitle;
        }

        return "";
    }
    /**
     * Results are observed on the io scheduler, so setUpAlbumArt and the listener's album-art
     * callback run off the main thread. Errors are dropped, and nothing is sent to the listener in
     * that case.
     */
    public void filterAlbumArt(Context context, RequestAlbumArt request) {
        Disposable mDisposable = ApiManager.filterAlbumArt(context, request).observeOn(Schedulers.io())
                .subscribeWith(new DisposableObserver<Response<AlbumArtResponse>>() {
                    @Override
                    public void onNext(Response<AlbumArtResponse> response) {
                        if (response != null && response.isSuccessful()) {
                            setUpAlbumArt(Objects.requireNonNull(response.body()));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * When responseContent is set, this is the final stage: it sends the art or null and stops. On
     * the first stage it sends art if present; otherwise it runs one iTunes search on the title
     * after Utils.removeAlphaNumericValues, and setUpITune retries. A new title therefore makes at
     * most two album-art requests and one search.
     */
    public void setUpAlbumArt(AlbumArtResponse response){
        if(responseContent != null){
            if(response.getData().getPlaying()!= null && response.getData().getPlaying().getAlbumArt() != null && !response.getData().getPlaying().getAlbumArt().isEmpty()) {
                sendDataToActivity(response.getData().getPlaying().getAlbumArt());
            } else {
                sendDataToActivity(null);
            }
            return;
        }
        if(response.getData().getPlaying()!= null && response.getData().getPlaying().getAlbumArt() != null && !response.getData().getPlaying().getAlbumArt().isEmpty()) {
            sendDataToActivity(response.getData().getPlaying().getAlbumArt());
        } else {
            searchMusicVideos(mContext, Utils.removeAlphaNumericValues(title), "song", "music", 10);
        }
    }

    /**
     * Reached from the io-scheduler observers; a null URL tells the listener there is no art.
     */
    private void sendDataToActivity(String albumArtUrl) {
        if (mRadioPlayerCallback != null) {
            mRadioPlayerCallback.onMetadataAlbumArtUpdate(albumArtUrl);
        }
    }

    /*---********************iTunes Filter API************/
    public void searchMusicVideos(Context context,String request, String types, String api, int count) {
        // Handled like filterAlbumArt: delivery on the io scheduler, ignored errors, and only a
        // successful response reaches setUpITune, whose body may be null.
        Disposable mDisposable = ApiManager.searchMusicVideos(context,request, types, api, count).observeOn(Schedulers.io())
                .subscribeWith(new DisposableObserver<Response<ApiITuneResponse>>() {
                    @Override
                    public void onNext(Response<ApiITuneResponse> response) {
                        if (response != null && response.isSuccessful()) {
                            setUpITune(response.body());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
    /**
     * A non-empty result is serialized to JSON into responseContent and sent with a second
     * album-art request, which makes the next setUpAlbumArt final. Zero results send null art, and
     * a null body sends nothing.
     */
    public void setUpITune(ApiITuneResponse apiITuneResponse){
        if(apiITuneResponse != null){
            if(apiITuneResponse.getResultCount() > 0) {
                Gson gson = new Gson();
                responseContent = gson.toJson(apiITuneResponse);

                filterAlbumArt(mContext, new RequestAlbumArt(mStationId, Utils.getFormattedSongDetails(title), responseContent));
            } else {
                sendDataToActivity(null);
            }
        }
    }

    /**
     * Status changes and podcast ticks arrive on the main looper and album-art updates on the io
     * scheduler; onError for an empty URL arrives on the thread that called play.
     */
    interface RadioPlayerCallback {

        void onPlaybackStatusChanged(RadioStatus state);
        void onMetadataUpdated(String meta);
        void onMetadataAlbumArtUpdate(String meta);
        void onError(String message);
        void onCompletion();
        void onCompletionPodcast();
        void onPodcastTimer(String currentTime, String totalTime);
    }
}

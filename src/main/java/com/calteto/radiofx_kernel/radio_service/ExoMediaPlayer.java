/*
 * Wraps a Media3 ExoPlayer behind the Player interface for radio streams and podcasts, and
 * forwards the player's events to RadioPlaybackManager. setDataSource only builds a pending
 * MediaItem. prepareAsync or prepareAsyncLastTime then loads it, starts playback and reports
 * preparation to the manager. State, error and metadata callbacks from the player drive the
 * manager's connection checks, completion handling and metadata updates. The isPlaying flag
 * belongs to this class: start, resume and seekToLive set it, stop, reset and release clear it,
 * and player events never change it. stop, reset and release are moved onto the player's
 * application looper, while the other methods call the player directly.
 */
package com.calteto.radiofx_kernel.radio_service;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Metadata;
import androidx.media3.common.PlaybackException;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.Renderer;
import androidx.media3.exoplayer.RenderersFactory;
import androidx.media3.exoplayer.audio.MediaCodecAudioRenderer;
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;
import androidx.media3.exoplayer.metadata.MetadataRenderer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.extractor.DefaultExtractorsFactory;

public class ExoMediaPlayer implements Player, androidx.media3.common.Player.Listener {

    private static final String TAG = "ExoMediaPlayer";
    private final ExoPlayer mPlayer;
    private final RadioPlaybackManager mRadioPlaybackManager;
    private final boolean videoEnabled;
    private boolean isPlaying = false;
    /**
     * Makes the buffering branch run once per entry into STATE_BUFFERING. Any other state clears
     * it, so the next buffering spell is handled again.
     */
    private boolean isBuffering = false;
    /**
     * Built by setDataSource and consumed by the prepare methods. It is null before any source is
     * set and after reset, and then both prepare methods do nothing.
     */
    private MediaItem mPendingMediaItem;

    public ExoMediaPlayer(Context context, RadioPlaybackManager radioPlaybackManager, Looper looper) {
        this(context, radioPlaybackManager, looper, false);
    }


    public ExoMediaPlayer(Context context, RadioPlaybackManager radioPlaybackManager, Looper looper, boolean enableVideo) {
        mRadioPlaybackManager = radioPlaybackManager;
        this.videoEnabled = enableVideo;

        // Values are in milliseconds, in DefaultLoadControl's order. The player keeps at least 10
        // s and at most 30 s buffered, starts playing once 10 ms are buffered, and resumes after a
        // rebuffer once 20 ms are buffered. The builder rejects a start threshold above the
        // minimum, or a maximum below the minimum.
        int minBuffer = 10_000;
        int maxBuffer = 30_000;
        int playbackBuffer = 10;
        int rebufferBuffer = 20;

        DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                .setBufferDurationsMs(minBuffer, maxBuffer, playbackBuffer, rebufferBuffer)
                .build();

        DefaultTrackSelector trackSelector = new DefaultTrackSelector(context);

        // Sends a fixed browser-like user agent and follows redirects that switch between http and
        // https, which the default factory refuses.
        DefaultHttpDataSource.Factory httpDataSourceFactory =
                new DefaultHttpDataSource.Factory()
                        .setUserAgent("Mozilla/5.0 (Android) ExoPlayer")
                        .setAllowCrossProtocolRedirects(true);

        // Audio-only renderer set: one MediaCodec audio renderer and one metadata renderer. The
        // video and text outputs it receives are ignored. The metadata renderer is what lets
        // stream metadata reach onMetadata.
        RenderersFactory audioRendersFactory = (eventHandler,
                                                videoRendererEventListener,
                                                audioRendererEventListener,
                                                textRendererOutput,
                                                metadataRendererOutput) -> {

            Renderer audioRenderer = new MediaCodecAudioRenderer(
                    context,
                    MediaCodecSelector.DEFAULT,
                    eventHandler,
                    audioRendererEventListener
            );

            Renderer metaRenderer = new MetadataRenderer(
                    metadataRendererOutput,
                    eventHandler.getLooper()
            );

            return new Renderer[]{audioRenderer, metaRenderer};
        };

        // Constant-bitrate seeking lets a stream with no seek index still be seeked, by estimating
        // byte offsets from its bitrate.
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory()
                .setConstantBitrateSeekingEnabled(true)
                .setMp3ExtractorFlags(1);

        DefaultMediaSourceFactory mediaSourceFactory =
                new DefaultMediaSourceFactory(context, extractorsFactory)
                        .setDataSourceFactory(httpDataSourceFactory);

        // With video on, the full default renderer set is used; otherwise only the audio and
        // metadata renderers above are created.
        RenderersFactory renderersFactory = videoEnabled
                ? new DefaultRenderersFactory(context)
                : audioRendersFactory;

        // setLooper fixes the thread for player calls and listener callbacks. runOnPlayerThread
        // reads it back through getApplicationLooper.
        mPlayer = new ExoPlayer.Builder(context, renderersFactory)
                .setLooper(looper)
                .setLoadControl(loadControl)
                .setTrackSelector(trackSelector)
                .setMediaSourceFactory(mediaSourceFactory)
                .setUsePlatformDiagnostics(false)
                .build();

        // The false argument turns off ExoPlayer's own audio focus handling, so the player neither
        // requests focus nor pauses when focus is lost.
        mPlayer.setAudioAttributes(
                new AudioAttributes.Builder()
                        .setContentType(videoEnabled
                                ? C.AUDIO_CONTENT_TYPE_MOVIE
                                : C.AUDIO_CONTENT_TYPE_MUSIC)
                        .setUsage(C.USAGE_MEDIA)
                        .build(),
                false
        );

        mPlayer.addListener(this);
    }


    /**
     * Runs r inline when the caller is already on the player's looper. Otherwise it posts r there,
     * so the work may finish after the caller has returned.
     */
    private void runOnPlayerThread(Runnable r) {
        Looper player = mPlayer.getApplicationLooper();
        if (Looper.myLooper() == player) {
            r.run();
        } else {
            new Handler(player).post(r);
        }
    }

    @Override
    public boolean isPlaying() {
        return isPlaying;
    }

    @Override
    public void setDataSource(String url, Context context) {
        // The two-argument form treats every URL as a live radio stream.
        this.setDataSource(url, context, true);
    }

    public ExoPlayer getPlayer() {
        return mPlayer;
    }

    public boolean isVideoEnabled() {
        return videoEnabled;
    }

    @Override
    public void setDataSource(String url, Context context, boolean isRadio) {

        // Uri.parse does not validate the string. A malformed URL only fails once prepare loads
        // it, and that failure arrives through onPlayerError.
        Uri uri = Uri.parse(url);

        MediaItem.Builder builder = new MediaItem.Builder()
                .setUri(uri);

        // For radio, the player aims to stay 3000 ms behind the live edge. Podcasts get no live
        // configuration.
        if (isRadio) {
            builder.setLiveConfiguration(
                    new MediaItem.LiveConfiguration.Builder()
                            .setTargetOffsetMs(3000)
                            .build()
            );
        }

        // Only stored here; nothing reaches the player until a prepare method runs. Calling
        // setDataSource twice keeps just the last URL.
        mPendingMediaItem = builder.build();
    }

    @Override
    public void setAudioStreamType(int streamType) {
        // Не нужен — оставляем для совместимости
    }

    @Override
    public void setWakeMode(Context context, int mode) {
    }

    @Override
    public void prepareAsync() {
        if (mPendingMediaItem == null) return;
        mPlayer.setMediaItem(mPendingMediaItem);
        mPlayer.prepare();
        mPlayer.setPlayWhenReady(true);
        // prepare() is asynchronous, so the manager hears "prepared" as soon as loading begins,
        // not when STATE_READY is reached. The 0 stands for the default start position.
        mRadioPlaybackManager.onPlayerPrepared(0);
    }

    @Override
    public void prepareAsyncLastTime(long lastTime) {
        if (mPendingMediaItem == null) return;

        // lastTime is a start position in milliseconds; for example, 90000 resumes 1.5 minutes in.
        // Zero or a negative value starts at the default position, yet that same value is still
        // passed to onPlayerPrepared.
        if (lastTime > 0) {
            mPlayer.setMediaItem(mPendingMediaItem, lastTime);
        } else {
            mPlayer.setMediaItem(mPendingMediaItem);
        }

        mPlayer.prepare();
        mPlayer.setPlayWhenReady(true);
        mRadioPlaybackManager.onPlayerPrepared(lastTime);
    }

    @Override
    public void pause() {
        mPlayer.setPlayWhenReady(false);
    }

    @Override
    public void resume() {
        mPlayer.setPlayWhenReady(true);
        isPlaying = true;
    }

    @Override
    public void start() {
        mPlayer.setPlayWhenReady(true);
        isPlaying = true;
    }

    @Override
    public void stop() {
        // The flag clears on the player thread together with stop, so a caller on another thread
        // may still read true for a moment.
        runOnPlayerThread(() -> {
            mPlayer.stop();
            isPlaying = false;
        });
    }

    @Override
    public void reset() {
        // Empties both the player's playlist and the pending item, so setDataSource must be called
        // again before either prepare method does anything.
        runOnPlayerThread(() -> {
            mPlayer.stop();
            mPlayer.clearMediaItems();
            mPendingMediaItem = null;
            isPlaying = false;
        });
    }

    @Override
    public void release() {
        // Cleared at once for callers on other threads, and again on the player thread once
        // release has run.
        isPlaying = false;
        runOnPlayerThread(() -> {
            if (mPlayer == null) return;
            Log.d(TAG, "release thread = " + Thread.currentThread().getName());
            mPlayer.release();
            isPlaying = false;
        });
    }

    @Override
    public void setVolume(float left, float right) {
        // Используем правый канал
        mPlayer.setVolume(right);
    }

    @Override
    public void seekToLive() {
        // Jumps to the item's default position, which for a live stream follows the live offset
        // set in setDataSource, and resumes playback.
        mPlayer.seekToDefaultPosition();
        mPlayer.setPlayWhenReady(true);
        isPlaying = true;
    }

    @Override
    public void seekForward(long millisseconds) {
        // The argument is multiplied by 1000, so it is read as seconds. Exactly 15 becomes a
        // relative skip: at 60000 ms the target is 75000 ms. Any other value is an absolute
        // position; for example, 120 goes to 120000 ms.
        long duration = millisseconds * 1000;
        long currentPosition = mPlayer.getCurrentPosition();
        long totalDuration = mPlayer.getDuration();

        if (duration == 15 * 1000) {
            duration += currentPosition;
        }

        // Seeks only when the target lies before the end. While the duration is unknown,
        // getDuration returns the negative C.TIME_UNSET, so no seek happens.
        if (duration < totalDuration) {
            mPlayer.seekTo(duration);
        }
    }

    @Override
    public void seekForwardPodcast(long millisseconds) {
        // Absolute position in milliseconds, passed on with no bounds check.
        mPlayer.seekTo(millisseconds);
    }

    @Override
    public void seekReverse() {
        long currentPosition = mPlayer.getCurrentPosition();
        long duration = currentPosition - 15 * 1000; // 15 сек назад
        // Within the first 15 s the target is zero or less, so nothing happens rather than a jump
        // to the start.
        if (duration > 0) {
            mPlayer.seekTo(duration);
        }
    }

    @Override
    public long getPodcastTime() {
        return mPlayer != null ? mPlayer.getCurrentPosition() : 0;
    }

    @Override
    public long getPodcastTotalTime() {
        long duration = mPlayer.getDuration();
        // An unknown duration (C.TIME_UNSET) is reported as 0.
        return duration > 0 ? duration : 0;
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        // state: ExoPlayer.STATE_READY, STATE_BUFFERING, STATE_ENDED, etc.
        Log.d(TAG, "state: " + state);

        if (state == androidx.media3.common.Player.STATE_BUFFERING) {

            if (!isBuffering) {
                isBuffering = true;
                // Buffering while playback is wanted on a fast connection only asks the manager to
                // check the connection. Buffering while paused or on a slow connection marks it
                // bad at once.
                if (mPlayer != null && mPlayer.getPlayWhenReady() && mRadioPlaybackManager.isConnectionFast()) {
                    mRadioPlaybackManager.checkBadConnection();
                } else {
                    mRadioPlaybackManager.setBadConnection();
                }
            }
        } else {
            isBuffering = false;
        }

        if (state == androidx.media3.common.Player.STATE_IDLE) { // нет интернета
            // IDLE while internet is available, such as after stop, is ignored here.
            if (!mRadioPlaybackManager.hasInternetConnection()) {
                mRadioPlaybackManager.noInternetChangeState();
            }
        }

        // Обработка окончания воспроизведения
        if (state == androidx.media3.common.Player.STATE_ENDED) {
            mRadioPlaybackManager.onPlayerCompletion();
        }
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        // Only the Media3 error code is forwarded; the extra value is always 0.
        mRadioPlaybackManager.onPlayerError(this, error.errorCode, 0);
    }

    @Override
    public void onMetadata(Metadata metadata) {
        // Empty metadata is dropped, so the manager only receives entries that hold at least one
        // frame.
        if (metadata.length() > 0) {
            mRadioPlaybackManager.updateMetadata(metadata);
        }
    }
}

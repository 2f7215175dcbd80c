/*
 * Playback contract implemented by ExoMediaPlayer: a source is set, prepared asynchronously,
 * controlled, then released, with added calls for live-radio and podcast seeking.
 */
package com.calteto.radiofx_kernel.radio_service;

import android.content.Context;

import java.io.IOException;

public interface Player {

    boolean isPlaying();

    void setDataSource(String url, Context context)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;

    /**
     * This default ignores isRadio and calls the two-argument form. An implementation whose
     * two-argument form calls this one must therefore override it, or the calls recurse forever.
     */
    default void setDataSource(String url, Context context, boolean isRadio) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        setDataSource(url, context);
    }

    void setAudioStreamType(int streamType);

    void setWakeMode(Context context, int mode);

    void prepareAsync() throws IllegalStateException;

    void prepareAsyncLastTime(long lastTime) throws IllegalStateException;

    void pause();

    void resume();

    void start();

    void stop();

    void reset();

    void release();

    void setVolume(float left, float right);

    void seekToLive();

    void seekForward(long millisseconds);

    void seekForwardPodcast(long millisseconds);

    void seekReverse();

    long getPodcastTime();

    long getPodcastTotalTime();
}

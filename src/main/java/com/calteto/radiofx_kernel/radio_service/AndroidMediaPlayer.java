/*
 * Wraps one Android MediaPlayer behind the Player interface and forwards its completion, error and
 * prepared callbacks to the RadioPlaybackManager given at construction. Each prepare call records
 * a start time that onPrepared hands to the manager, so the manager chooses where playback begins.
 * The seek methods work in milliseconds and keep targets within 0 and the duration.
 */
package com.calteto.radiofx_kernel.radio_service;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.IOException;

class AndroidMediaPlayer implements Player, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener {
    private MediaPlayer mediaPlayer;
    private RadioPlaybackManager radioPlaybackManager;
    /**
     * Start position in milliseconds reported to the manager once preparation completes,
     * overwritten by every prepare call.
     */
    private long lastTime;

    /**
     * Every listener callback dereferences the manager, which is why null is rejected before this
     * object registers itself for all three callbacks.
     */
    AndroidMediaPlayer(RadioPlaybackManager rpm) {
        if (rpm == null) {
            throw new IllegalArgumentException("RadioPlaybackManager cannot be null");
        }
        radioPlaybackManager = rpm;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnPreparedListener(this);
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    @Override
    public void setAudioStreamType(int streamType) {
        mediaPlayer.setAudioStreamType(streamType);
    }

    @Override
    public void setDataSource(String url, Context context) throws IOException, IllegalArgumentException,
            SecurityException, IllegalStateException {
        mediaPlayer.setDataSource(url);
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        lastTime = 0L;
        mediaPlayer.prepareAsync();
    }

    @Override
    public void prepareAsyncLastTime(long podcastLastTime) throws IllegalStateException {
        lastTime = podcastLastTime;
        mediaPlayer.prepareAsync();
    }

    @Override
    public void pause() {
        mediaPlayer.pause();
    }

    @Override
    public void setWakeMode(Context context, int mode) {
        mediaPlayer.setWakeMode(context, mode);
    }

    @Override
    public void reset() {
        mediaPlayer.reset();
    }

    @Override
    public void start() {
        mediaPlayer.start();
    }

    @Override
    public void resume() {
        mediaPlayer.start();
    }

    @Override
    public void seekToLive() {
        mediaPlayer.seekTo(mediaPlayer.getCurrentPosition());
    }

    @Override
    public void seekForward(long timeInMilliseconds) {
        int currPosition = mediaPlayer.getCurrentPosition();
        int duration = mediaPlayer.getDuration();

        // Exactly 15000 is read as a relative skip from the current position, and any other value
        // is an absolute target. Example: at 40000 ms, 15000 gives 55000 while 90000 gives 90000,
        // and a target past the end is clamped to the duration.
        long seek = timeInMilliseconds == 15000 ? timeInMilliseconds + currPosition : timeInMilliseconds;

        if (seek > duration) {
            mediaPlayer.seekTo(duration);
        } else {
            mediaPlayer.seekTo((int) seek);
        }
    }

    @Override
    public void seekForwardPodcast(long seekTime) {
        // Seeks only when the absolute target lies strictly before the end, and otherwise does
        // nothing.
        if (mediaPlayer.getDuration() > seekTime) {
            mediaPlayer.seekTo((int) seekTime);
        }
    }

    @Override
    public void seekReverse() {
        int currPosition = mediaPlayer.getCurrentPosition();

        // Steps back 15 seconds, stopping at the start. From 40000 ms the result is 25000, and
        // from 10000 ms it is 0.
        if ((currPosition - 15000) > 0) {
            mediaPlayer.seekTo(currPosition - 15000);
        } else {
            mediaPlayer.seekTo(0);
        }
    }

    @Override
    public long getPodcastTime() {
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public long getPodcastTotalTime() {
        return mediaPlayer.getDuration();
    }

    @Override
    public void stop() {
        mediaPlayer.stop();
    }

    @Override
    public void setVolume(float v1, float v2) {
        mediaPlayer.setVolume(v1, v2);
    }

    @Override
    public void release() {
        mediaPlayer.release();
    }

    @Override // MediaPlayer.OnCompletionListener
    public void onCompletion(MediaPlayer mediaPlayer) {
        radioPlaybackManager.onPlayerCompletion();
    }

    @Override // MediaPlayer.OnErrorListener
    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
        radioPlaybackManager.onPlayerError(this, i, i1);
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener for it.
        return true;
    }

    @Override // MediaPlayer.OnPreparedListener
    public void onPrepared(MediaPlayer mp) {
        // The start position passed on is the saved time, or 0 when none was given.
        radioPlaybackManager.onPlayerPrepared(lastTime);
    }
}

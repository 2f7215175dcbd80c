/*
 * Two playback commands, play and pause, for whatever can start and stop audio.
 */
package com.calteto.radiofx_kernel.ui.callbacks;

public interface PlayPause {

    void play();

    void pause();
}

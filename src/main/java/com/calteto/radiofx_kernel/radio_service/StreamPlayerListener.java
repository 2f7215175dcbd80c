/*
 * Callbacks StreamPlayer raises for buffering, ready, ended, errors and fullscreen changes.
 */
package com.calteto.radiofx_kernel.radio_service;

public interface StreamPlayerListener {
    void onBuffering();
    void onReady();
    void onEnded();
    void onError(String message);
    void enterFullScreen();
    void exitFullScreen();

}

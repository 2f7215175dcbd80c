package com.calteto.radiofx_kernel.radio_service;

/**
 * Player state that RadioPlaybackManager reports to its callback, and that the service maps to
 * broadcasts, session state and the notification.
 */
public enum RadioStatus {
    NONE,
    CONNECTING,
    PLAYING,
    PAUSED,
    RESUME,
    STOPPED,
    ERROR,
    NO_INTERNET
}

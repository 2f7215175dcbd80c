package com.calteto.radiofx_kernel.utils;

/**
 * Why playback was paused or stopped; attached to the analytics events of that pause or stop.
 */
public enum EventReason {
    STOP_SERVICE_BUTTON,
    MAIN_PAUSE_BUTTON,
    AUDIO_SOURCE_WAS_CHANGED,
    APP_WAS_CLOSED,
    CHANGED_STATION,
    NOTIFICATION_BUTTON
}

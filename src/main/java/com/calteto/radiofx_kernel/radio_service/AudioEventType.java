package com.calteto.radiofx_kernel.radio_service;

/**
 * Type of a listening event recorded by AnalyticsManager.
 */
public enum AudioEventType {
    pause
}

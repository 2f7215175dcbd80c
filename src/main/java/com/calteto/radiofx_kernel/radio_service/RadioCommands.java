package com.calteto.radiofx_kernel.radio_service;

/**
 * Commands sent to RadioService through its Messenger. A command travels as its ordinal in
 * Message.what; any command the handler does not name pauses.
 */
public enum RadioCommands {
    UPDATE_STATE,
    PLAY,
    PAUSE,
    RESUME,
    GO_LIVE,
    FORWARD,
    REVERSE,
    NEXT,
    PLAY_PODCAST
}

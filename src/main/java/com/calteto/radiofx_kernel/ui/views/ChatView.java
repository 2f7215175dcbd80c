/*
 * Callbacks through which a chat presenter reports fetched messages, incoming messages, failed
 * sends, and socket errors, disconnects and resets.
 */
package com.calteto.radiofx_kernel.ui.views;

import com.calteto.radiofx_kernel.model.apiResponseMessage.ApiResponseMessages;
import com.calteto.radiofx_kernel.model.apiResponseMessage.Message;

/**
 * Receives the chat room's messages and socket state.
 */
public interface ChatView extends BaseView {

    /**
     * Receives the socket event's arguments as a raw Object array.
     */
    void onSocketError(Object[] args);

    void onNewMessageReceived(Message message, boolean showNotification);

    void onFailedToSendMessage();

    void onMessagesFetched(ApiResponseMessages apiResponseMessages);

    void onNewMessagesFetched(ApiResponseMessages apiResponseMessages);

    void onSocketDisconnect();

    void onResetChat();
}

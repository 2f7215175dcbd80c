/*
 * Keeps one Socket.IO connection for a single chat room and passes its events to a ChatView (new
 * messages, send failures, auth errors) and a NowPlayingView (poll and contest broadcasts).
 * connect stores both views and calls createSocketIfNeeded, which reads the user's JWT, builds a
 * websocket-only socket, subscribes each listener to an event name ending in "." + roomId, and
 * connects; once connected, onConnectListener joins the room. setChatView swaps the views without
 * touching the socket. disconnect removes the same event/listener pairs that createSocketIfNeeded
 * added, so the two lists must be changed together.
 */
package com.calteto.radiofx_kernel.utils;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.calteto.radiofx_kernel.LibCore;
import com.calteto.radiofx_kernel.managers.RealmManager;
import com.calteto.radiofx_kernel.model.APIResponsePollInfo.Datum;
import com.calteto.radiofx_kernel.model.APIResponsePollInfo.Datum_;
import com.calteto.radiofx_kernel.model.APIResponseQuestMyAnswer.APIResponseGetMyAnswer;
import com.calteto.radiofx_kernel.model.apiResponseMessage.Message;
import com.calteto.radiofx_kernel.ui.fragments.tabs.HomeFragment;
import com.calteto.radiofx_kernel.ui.views.ChatView;
import com.calteto.radiofx_kernel.ui.views.NowPlayingView;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatSocketHelper {
    private static final String TAG = "ChatSocketHelper";

    /**
     * Read once, when the class is first loaded, so LibCore's core must already be set up by then;
     * later endpoint changes are not seen by this helper.
     */
    private static final String SOCKET_ADDRESS = LibCore.getCore().getApiEndPoint();

    /**
     * Refreshed on every createSocketIfNeeded call; if the Realm lookup throws, the previous value
     * stays (null on the first call), which TextUtils.isEmpty treats the same as an empty token.
     */
    private String mToken;
    /**
     * Fixed per instance; it is the suffix of every subscribed event name and the id sent both
     * when joining and when sending messages.
     */
    private final String roomId;
    /**
     * Both views may be null; every listener checks for null before forwarding, so events that
     * arrive while no view is set are dropped.
     */
    private ChatView chatView;
    private NowPlayingView nowPlayingView;
    /**
     * Null before the first connect and after disconnect; createSocketIfNeeded builds a socket
     * only while this is null, and sendMessage sends only while it is set.
     */
    private Socket socket;

    public ChatSocketHelper(final String roomId) {
        this.roomId = roomId;
    }

    /**
     * Only a JSONObject error whose "message" is exactly "Authentication failed" reaches
     * chatView.onSocketError; other JSON messages are ignored and other argument types are logged
     * by class name. Whatever the payload, the shared HomeFragment helper and this helper are then
     * disconnected, so after any connect error there is no socket until connect is called again.
     */
    private void showSocketError(final Object[] args) {
        if (args != null && args.length > 0) {
            final Object arg = args[0];
            if (arg instanceof JSONObject) {
                final String message = ((JSONObject) arg).optString("message");
                if ("Authentication failed".equals(message)) {
                    if (chatView != null && "Authentication failed".equals(message)) {
                        chatView.onSocketError(args);
                    }
                }
            } else {
                Log.e("SocketError", "Unexpected error type: " + arg.getClass().getSimpleName());
            }

        }
        // When this helper is the one stored in HomeFragment, it is disconnected here first, and
        // the disconnect call below then does nothing because socket is already null.
        if (HomeFragment.mChatSocketHelper != null) {
            HomeFragment.mChatSocketHelper.disconnect();
            HomeFragment.mChatSocketHelper = null;
        }
        disconnect();

    }

    /**
     * Runs on each connect event and emits "chat.rooms.join" with {"id": roomId, "withoutChat":
     * true}; the server's ack is only logged, and a failure while building or sending the payload
     * is logged and swallowed.
     */
    private final Emitter.Listener onConnectListener = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            try {
                // This local is named roomId and hides the field, which is why the field is
                // reached through ChatSocketHelper.this on the next line.
                final JSONObject roomId = new JSONObject();
                roomId.put("id", ChatSocketHelper.this.roomId);
                roomId.put("withoutChat", true);
                // Rechecked because disconnect sets socket to null, and the connect event can
                // arrive after that.
                if (socket != null) {
                    socket.emit("chat.rooms.join", roomId,
                            new Ack() {
                                @Override
                                public void call(Object... args) {
                                    Log.e(TAG, "call: " + new Gson().toJson(args));
                                }
                            });
                }

            } catch (Exception e) {
                Log.e(TAG, "call: " + e);
                e.printStackTrace();
            }
        }
    };

    private final Emitter.Listener onConnectErrorListener = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            showSocketError(args);
        }
    };

    /**
     * Only logs; nothing here reconnects or tells either view that the link dropped.
     */
    private final Emitter.Listener onSocketDisconnectListener = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            Log.e(TAG, "onSocketDisconnectListener: " + new Gson().toJson(args));
        }
    };

    /**
     * Expects args[0] to be a JSONObject with a "data" object, which Gson maps to a Message and
     * hands to the chat view with false as the second argument. A payload without "data" throws
     * JSONException, which is logged and the event dropped.
     */
    private final Emitter.Listener onNewMessageListener = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            try {
                final JSONObject jsonObject = ((JSONObject) args[0]).getJSONObject("data");
                final Gson gson = new Gson();
                final Message message = gson.fromJson(jsonObject.toString(), Message.class);
                if (chatView != null) {
                    chatView.onNewMessageReceived(message, false);
                }
            } catch (JSONException e) {
                Log.e(TAG, ": ");
                e.printStackTrace();
            }

        }
    };
    /**
     * The answer listeners (created, deleted, updated) share one shape: the "data" object of the
     * payload is mapped to Datum_ and passed to the matching NowPlayingView method; a missing
     * "data" is caught and only printed.
     */
    private final Emitter.Listener onPollAnswerCreatedListener = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            Log.d(TAG, "onPollAnswerCreatedListener");
            try {

                final JSONObject jsonObject = (JSONObject) args[0];
                final JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                Log.d(TAG, jsonObject.toString());
                Log.d(TAG, jsonObjectData.toString());
                final Gson gson = new Gson();
                final Datum_ message = gson.fromJson(jsonObjectData.toString(), Datum_.class);
                if (nowPlayingView != null) {
                    nowPlayingView.onPollAnswerCreated(message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    };
    private final Emitter.Listener onPollAnswerDeletedListener = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            Log.d(TAG, "onPollAnswerDeletedListener");
            try {

                final JSONObject jsonObject = (JSONObject) args[0];
                final JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                Log.d(TAG, jsonObject.toString());
                Log.d(TAG, jsonObjectData.toString());
                final Gson gson = new Gson();
                final Datum_ message = gson.fromJson(jsonObjectData.toString(), Datum_.class);
                if (nowPlayingView != null) {
                    nowPlayingView.onPollAnswerDeleted(message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    };
    private final Emitter.Listener onPollAnswerUpdatedListener = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            Log.d(TAG, "Answer Updated");
            try {

                final JSONObject jsonObject = (JSONObject) args[0];
                final JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                Log.d(TAG, jsonObject.toString());
                Log.d(TAG, jsonObjectData.toString());
                final Gson gson = new Gson();
                final Datum_ message = gson.fromJson(jsonObjectData.toString(), Datum_.class);
                if (nowPlayingView != null) {
                    nowPlayingView.onPollAnswerUpdated(message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    };
    /**
     * Unlike the other poll listeners, this maps the whole payload, not its "data" child, to
     * APIResponseGetMyAnswer, and it catches any exception, not only JSONException.
     */
    private final Emitter.Listener onPollUserAnsweredListener = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            Log.d(TAG, "Answered");
            try {
                final JSONObject jsonObject = (JSONObject) args[0];
                Log.d(TAG, jsonObject.toString());
                final Gson gson = new Gson();
                final APIResponseGetMyAnswer message = gson.fromJson(jsonObject.toString(), APIResponseGetMyAnswer.class);
                if (nowPlayingView != null) {
                    nowPlayingView.onPollAnswered(message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };
    /**
     * Poll and contest listeners map "data" to Datum; only the NowPlayingView method they call
     * differs.
     */
    private final Emitter.Listener onPollUpdatedListener = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            Log.d(TAG, "Updated");
            try {

                final JSONObject jsonObject = (JSONObject) args[0];
                final JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                Log.d(TAG, jsonObject.toString());
                Log.d(TAG, jsonObjectData.toString());
                final Gson gson = new Gson();
                final Datum message = gson.fromJson(jsonObjectData.toString(), Datum.class);
                if (nowPlayingView != null) {
                    nowPlayingView.onPollUpdated(message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    };
    /**
     * Same Datum mapping as a poll update, but routed to the view's contest-update method.
     */
    private final Emitter.Listener onContestUpdatedListener = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            Log.d(TAG, "Updated");
            try {

                final JSONObject jsonObject = (JSONObject) args[0];
                final JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                Log.d(TAG, jsonObject.toString());
                Log.d(TAG, jsonObjectData.toString());
                final Gson gson = new Gson();
                final Datum message = gson.fromJson(jsonObjectData.toString(), Datum.class);
                if (nowPlayingView != null) {
                    nowPlayingView.onContestUpdateListener(message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    };
    private final Emitter.Listener onPollStartedListener = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            Log.d(TAG, "Started");
            try {

                final JSONObject jsonObject = (JSONObject) args[0];
                Log.d(TAG, "Started" + jsonObject);

                final JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                Log.d(TAG, jsonObject.toString());
                Log.d(TAG, jsonObjectData.toString());
                final Gson gson = new Gson();
                final Datum message = gson.fromJson(jsonObjectData.toString(), Datum.class);
                if (nowPlayingView != null) {
                    nowPlayingView.onPollStarted(message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    };
    private final Emitter.Listener onContestStartedListener = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            Log.d(TAG, "Started");
            try {

                final JSONObject jsonObject = (JSONObject) args[0];
                Log.d(TAG, "Started" + jsonObject);

                final JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                Log.d(TAG, jsonObject.toString());
                Log.d(TAG, jsonObjectData.toString());
                final Gson gson = new Gson();
                final Datum message = gson.fromJson(jsonObjectData.toString(), Datum.class);
                if (nowPlayingView != null) {
                    nowPlayingView.onContestStartedListener(message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * A created poll is handed to onPollStarted, so the view handles a new poll exactly as a
     * started one.
     */
    private final Emitter.Listener onPollCreatedListener = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            Log.d(TAG, "onPollCreatedListener");
            try {

                final JSONObject jsonObject = (JSONObject) args[0];
                Log.d(TAG, "onPollCreatedListener" + jsonObject);

                final JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                Log.d(TAG, jsonObject.toString());
                Log.d(TAG, jsonObjectData.toString());
                final Gson gson = new Gson();
                final Datum message = gson.fromJson(jsonObjectData.toString(), Datum.class);
                if (nowPlayingView != null) {
                    nowPlayingView.onPollStarted(message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Registered for three events (pollStoped, pollDeleted, pollArchived), so the view gets
     * onPollStopped for each of them.
     */
    private final Emitter.Listener onPollStoppedListener = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            Log.d(TAG, "Stopped");
            try {

                final JSONObject jsonObject = (JSONObject) args[0];
                final JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                Log.d(TAG, jsonObject.toString());
                Log.d(TAG, jsonObjectData.toString());
                final Gson gson = new Gson();
                final Datum message = gson.fromJson(jsonObjectData.toString(), Datum.class);
                if (nowPlayingView != null) {
                    nowPlayingView.onPollStopped(message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Shared by four contest events (Stoped, Deleted, Archived, Ended); each ends in
     * onContestEndedListener.
     */
    private final Emitter.Listener onContestEndedListener = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            Log.d(TAG, "Stopped");
            try {

                final JSONObject jsonObject = (JSONObject) args[0];
                final JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                Log.d(TAG, jsonObject.toString());
                Log.d(TAG, jsonObjectData.toString());
                final Gson gson = new Gson();
                final Datum message = gson.fromJson(jsonObjectData.toString(), Datum.class);
                if (nowPlayingView != null) {
                    nowPlayingView.onContestEndedListener(message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Behaves the same as onPollStoppedListener (onPollStopped with the mapped Datum) but is a
     * separate instance bound only to "broadcast.pollEnded".
     */
    private final Emitter.Listener onpollEndedListener = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            Log.d(TAG, "Stopped");
            try {

                final JSONObject jsonObject = (JSONObject) args[0];
                final JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                Log.d(TAG, jsonObject.toString());
                Log.d(TAG, jsonObjectData.toString());
                final Gson gson = new Gson();
                final Datum message = gson.fromJson(jsonObjectData.toString(), Datum.class);
                if (nowPlayingView != null) {
                    nowPlayingView.onPollStopped(message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Views are assigned before the socket is built, so events that come right after connecting
     * already find them. If a socket already exists, only the views and the token are updated.
     * URISyntaxException comes from IO.socket when SOCKET_ADDRESS is malformed.
     */
    public void connect(final ChatView chatView, final NowPlayingView npv) throws URISyntaxException {

        nowPlayingView = npv;
        this.chatView = chatView;
        createSocketIfNeeded();
    }


    /**
     * Replaces both views while the connection stays up; passing null stops forwarding to that
     * view.
     */
    public void setChatView(ChatView chatView, NowPlayingView nowPlayingView) {
        this.nowPlayingView = nowPlayingView;
        this.chatView = chatView;
    }

    /**
     * off must get the same event name and the same listener instance that on got. Setting socket
     * to null lets the next connect build a new socket, and calling this again is a no-op.
     */
    public void disconnect() {
        if (socket != null) {

            socket.off(Socket.EVENT_CONNECT, onConnectListener);
            socket.off(Socket.EVENT_CONNECT_ERROR, onConnectErrorListener);
            socket.off(Socket.EVENT_DISCONNECT, onSocketDisconnectListener);

            socket.off("messages.send." + roomId, onNewMessageListener);
            socket.off("broadcast.pollStarted." + roomId, onPollStartedListener);
            socket.off("broadcast.pollCreated." + roomId, onPollCreatedListener);
            socket.off("broadcast.pollStoped." + roomId, onPollStoppedListener);
            socket.off("broadcast.pollDeleted." + roomId, onPollStoppedListener);
            socket.off("broadcast.pollArchived." + roomId, onPollStoppedListener);
            socket.off("broadcast.pollUpdated." + roomId, onPollUpdatedListener);
            socket.off("broadcast.pollAnswerUpdated." + roomId, onPollAnswerUpdatedListener);
            socket.off("broadcast.pollUserAnswer." + roomId, onPollUserAnsweredListener);

            socket.off("broadcast.pollEnded." + roomId, onpollEndedListener);
            socket.off("broadcast.pollAnswerCreated." + roomId, onPollAnswerCreatedListener);
            socket.off("broadcast.pollAnswerDeleted." + roomId, onPollAnswerDeletedListener);


            socket.off("broadcast.pollContestStarted." + roomId, onContestStartedListener);
            socket.off("broadcast.pollContestStoped." + roomId, onContestEndedListener);
            socket.off("broadcast.pollContestDeleted." + roomId, onContestEndedListener);
            socket.off("broadcast.pollContestArchived." + roomId, onContestEndedListener);
            socket.off("broadcast.pollContestUpdated." + roomId, onContestUpdatedListener);
            socket.off("broadcast.pollContestEnded." + roomId, onContestEndedListener);

            socket.disconnect();
            socket = null;
        }
    }

    /**
     * The token is re-read before the null check, so it changes even when an existing socket is
     * kept, but it only takes effect when a new socket is built.
     */
    private void createSocketIfNeeded() throws URISyntaxException {
        try {
            mToken = RealmManager.realmManager().isUserLoggedIn() ? RealmManager.realmManager().getUserMeta().getJwt() : "";
        }catch (Exception e){e.printStackTrace();}
        if (socket == null) {

            final IO.Options options = new IO.Options();
            options.secure = true;
            // Websocket only, with no polling transport to fall back on; the token goes in the
            // handshake query as token=<jwt>, and with no token the socket connects without it.
            options.transports = new String[]{"websocket"};
            options.path = "/socket.io/";
            if (!TextUtils.isEmpty(mToken)) {
                options.query = "token=" + mToken;
            }
            // IO.socket only builds the client; every listener is attached before connect() is
            // called, so the first connect event reaches onConnectListener.
            socket = IO.socket(SOCKET_ADDRESS, options);

            socket.on(Socket.EVENT_CONNECT, onConnectListener);
            socket.on(Socket.EVENT_CONNECT_ERROR, onConnectErrorListener);
            socket.on(Socket.EVENT_DISCONNECT, onSocketDisconnectListener);

            socket.on("messages.send." + roomId, onNewMessageListener);
            socket.on("broadcast.pollStarted." + roomId, onPollStartedListener);

            socket.on("broadcast.pollCreated." + roomId, onPollCreatedListener);


            // Several server event names map to one listener here, and the same holds for the
            // contest events below; disconnect mirrors each pair.
            socket.on("broadcast.pollStoped." + roomId, onPollStoppedListener);
            socket.on("broadcast.pollDeleted." + roomId, onPollStoppedListener);
            socket.on("broadcast.pollArchived." + roomId, onPollStoppedListener);
            socket.on("broadcast.pollUpdated." + roomId, onPollUpdatedListener);

            socket.on("broadcast.pollAnswerUpdated." + roomId, onPollAnswerUpdatedListener);
            socket.on("broadcast.pollUserAnswer." + roomId, onPollUserAnsweredListener);
            socket.on("broadcast.pollEnded." + roomId, onpollEndedListener);

            socket.on("broadcast.pollAnswerCreated." + roomId, onPollAnswerCreatedListener);
            socket.on("broadcast.pollAnswerDeleted." + roomId, onPollAnswerDeletedListener);

            socket.on("broadcast.pollContestStarted." + roomId, onContestStartedListener);
            socket.on("broadcast.pollContestStoped." + roomId, onContestEndedListener);
            socket.on("broadcast.pollContestDeleted." + roomId, onContestEndedListener);
            socket.on("broadcast.pollContestArchived." + roomId, onContestEndedListener);
            socket.on("broadcast.pollContestUpdated." + roomId, onContestUpdatedListener);
            socket.on("broadcast.pollContestEnded." + roomId, onContestEndedListener);

            if (socket != null) {
                socket.connect();
            }
        }
    }

    /**
     * For type "audio" the payload is {"text": "", "media": message}; for any other type it is
     * {"text": message}. It is wrapped as {"message": {...}, "roomId": roomId}, e.g.
     * sendMessage("hi", "text") sends {"message":{"text":"hi"},"roomId":<roomId>} on
     * "chat.messages.send".
     */
    public void sendMessage(final String message, final String type) throws JSONException {
        if (socket != null) {
            final JSONObject messageSend = new JSONObject();
            if (type.equals("audio")) {
                messageSend.put("text", "");
                messageSend.put("media", message);
            } else {
                messageSend.put("text", message);

            }

            final JSONObject messageObject = new JSONObject();
            {
                messageObject.put("message", messageSend);
                messageObject.put("roomId", roomId);
                socket.emit("chat.messages.send", messageObject, new Ack() {
                    @Override
                    public void call(Object... args) {
                        // A null ack argument gives no callback. Any status other than "success"
                        // (case ignored), including a missing one that optString turns into "", is
                        // reported as a failed send.
                        if (args[0] != null) {
                            final JSONObject json = (JSONObject) args[0];
                            final String status = json.optString("status");
                            if (!"success".equalsIgnoreCase(status)) {
                                if (chatView != null) {
                                    chatView.onFailedToSendMessage();
                                }
                            }
                        }
                    }
                });

            }
        } else {
            // The exception is only created so the log has a stack trace; nothing is thrown and
            // the message is dropped.
            Log.e(TAG, "Socket is null while sending message", new IllegalStateException());
        }

    }
}

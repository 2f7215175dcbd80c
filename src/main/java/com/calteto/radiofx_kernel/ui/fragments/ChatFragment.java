/*
 * Runs one station's chat room. onCreate looks up the room id in the local database. onViewCreated
 * sets up a reversed list, fetches the history over the API and opens a ChatSocketHelper, which
 * reports back through the ChatView callbacks. Socket callbacks are posted to a main-thread
 * handler, so the message list the fragment shares with its adapter only changes there.
 * onDestroyView stops the fetch, closes the socket and drops the adapter, so a callback posted
 * later is ignored.
 */
package com.calteto.radiofx_kernel.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.managers.PreferencesManager;
import com.calteto.radiofx_kernel.managers.RealmManager;
import com.calteto.radiofx_kernel.model.apiResponseMessage.ApiResponseMessages;
import com.calteto.radiofx_kernel.model.apiResponseMessage.Message;
import com.calteto.radiofx_kernel.rest.ApiManager;
import com.calteto.radiofx_kernel.utils.ChatSocketHelper;
import com.calteto.radiofx_kernel.ui.views.ChatView;
import com.calteto.radiofx_kernel.ui.views.NowPlayingView;

import org.json.JSONException;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The station's chat room: the room's messages, newest at the bottom, new ones as they arrive over
 * the socket, and a box to write one. The same socket brings the room's polls and contests to the
 * activity when it is a NowPlayingView. Guests are asked to sign in before they can write.
 */
public class ChatFragment extends Fragment implements ChatView {
    private static final String TAG = ChatFragment.class.getSimpleName();
    private static final String ARG_STATION = "com.calteto.radiofx_kernel.ARG_STATION";

    /**
     * Socket callbacks come back to the main thread through this, because the list and the adapter
     * are only touched there.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The adapter reads this same list, so every change to it is followed by a notify call.
     */
    private final List<Message> messages = new ArrayList<>();
    /**
     * Stays null when the host activity does not implement the interface.
     */
    private OnFragmentInteractionListener listener;
    private String roomId;
    private ChatSocketHelper socketHelper;
    private MessagesAdapter adapter;
    private RecyclerView list;
    private Disposable disposable;

    public ChatFragment() {
    }

    /**
     * The station id goes into the arguments, so a fragment the system recreates can still read
     * it.
     */
    public static ChatFragment newInstance(String stationId) {
        ChatFragment fragment = new ChatFragment();
        Bundle args = new Bundle();
        args.putString(ARG_STATION, stationId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Chat text as the server sends it, with HTML entities such as {@code &amp;} turned back into
     * their characters.
     */
    public static CharSequence decode(String text) {
        // Null gives an empty string; fromHtml also strips tags, so "<b>hi</b> &amp; bye" shows as
        // "hi & bye".
        return text == null ? "" : HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY).toString();
    }

    /**
     * Moves the chat below the panels stacked over it, height pixels tall.
     */
    public void updateMargin(int height) {
        // Only valid while the view exists, because requireView throws when there is none.
        View view = requireView();
        // Only the top padding changes; the other three keep their values.
        view.setPadding(view.getPaddingLeft(), height, view.getPaddingRight(), view.getPaddingBottom());
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The station has to be in the local database already; its chat id names the room for both
        // the history fetch and the socket.
        roomId = RealmManager.realmManager().getStationById(requireArguments().getString(ARG_STATION))
                .getAttributes().getStationChatId();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat_room, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        list = view.findViewById(R.id.chat_messages);
        // The newest message is the list's first item and is drawn at the bottom.
        list.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, true));
        // The profanity setting is read once per view, so a change to it only shows the next time
        // the view is created.
        adapter = new MessagesAdapter(messages, PreferencesManager.isProfanityFilterSet(requireContext()));
        list.setAdapter(adapter);
        EditText input = view.findViewById(R.id.chat_input);
        view.findViewById(R.id.chat_send).setOnClickListener(v -> send(input));

        // The history loads on the io scheduler and arrives on the main thread; a failed response
        // and a network error go to the listener as different errors.
        disposable = ApiManager.getChatMessages(requireContext(), roomId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response.isSuccessful() && response.body() != null) {
                        onMessagesFetched(response.body());
                    } else {
                        listener.showGenericError();
                    }
                }, error -> listener.showNoNetworkError());

        // The socket opens right after the fetch starts, so a live message can arrive before the
        // history; onMessagesFetched then clears the list and replaces it with the history.
        socketHelper = new ChatSocketHelper(roomId);
        try {
            // Poll and contest events need a NowPlayingView; from any other activity null is
            // passed.
            socketHelper.connect(this, requireActivity() instanceof NowPlayingView ? (NowPlayingView) requireActivity() : null);
        } catch (URISyntaxException e) {
            // A bad socket address is only logged; the history fetch still runs.
            Log.e(TAG, "Cannot connect to the chat", e);
        }
    }

    /**
     * Sends the typed text to the room; the message shows when the room echoes it back.
     */
    private void send(EditText input) {
        // Text made only of spaces is ignored; e.g. "  hi " is sent as "hi".
        String text = input.getText().toString().trim();
        if (text.isEmpty()) return;
        // A guest gets the sign-in dialog, and the typed text stays in the box.
        if (!RealmManager.realmManager().isUserLoggedIn()) {
            listener.showAuthDialog(true, requireContext());
            return;
        }
        try {
            // The box is cleared only when the message could be built; after a JSONException the
            // text stays for another try.
            socketHelper.sendMessage(text, "text");
            input.setText("");
        } catch (JSONException e) {
            listener.showGenericError();
        }
    }

    @Override
    public void onMessagesFetched(ApiResponseMessages apiResponseMessages) {
        // The fetched history replaces everything the list held.
        messages.clear();
        messages.addAll(apiResponseMessages.getMessages());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onNewMessagesFetched(ApiResponseMessages apiResponseMessages) {
        // The messages go after the existing items, which the reversed layout draws above them.
        messages.addAll(apiResponseMessages.getMessages());
        adapter.notifyDataSetChanged();
    }

    /**
     * Arrives on the socket's thread; the message is shown from the main thread.
     */
    @Override
    public void onNewMessageReceived(Message message, boolean showNotification) {
        handler.post(() -> {
            // The adapter is null once the view is gone, so a message posted late is dropped.
            if (adapter == null) return;
            // Index 0 is the bottom row of the reversed layout; scrolling there keeps the newest
            // message in view.
            messages.add(0, message);
            adapter.notifyItemInserted(0);
            list.scrollToPosition(0);
        });
    }

    @Override
    public void onFailedToSendMessage() {
        handler.post(() -> {
            // The host may already be gone by the time the posted step runs.
            if (isAdded()) listener.showGenericError();
        });
    }

    /**
     * The socket refused the user's token: the user is signed out and asked to sign in again.
     */
    @Override
    public void onSocketError(Object[] args) {
        handler.post(() -> {
            if (!isAdded()) return;
            // The stale sign-in is cleared before the dialog asks for a new one.
            RealmManager.realmManager().logout();
            listener.showAuthDialog(true, requireContext());
        });
    }

    @Override
    public void onSocketDisconnect() {
    }

    @Override
    public void onResetChat() {
        // The room's messages are only cleared here; nothing is fetched again.
        messages.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        // The fetch is disposed so its result cannot reach a destroyed view, and the socket is
        // closed; the next onViewCreated opens both again.
        super.onDestroyView();
        if (disposable != null) disposable.dispose();
        socketHelper.disconnect();
        // A null adapter tells the steps still waiting on the handler that the view is gone.
        adapter = null;
    }

    /**
     * Implemented by the host activity; onAttach picks it up.
     */
    public interface OnFragmentInteractionListener {
        void showGenericError();

        void showNoNetworkError();

        void showAuthDialog(boolean isFinishActivity, Context context);

        void showToast(String message);
    }

    private static class MessagesAdapter extends RecyclerView.Adapter<MessagesAdapter.MessageHolder> {
        private final List<Message> messages;
        /**
         * When set, the server's sanitized text is shown instead of the raw text.
         */
        private final boolean sanitized;

        MessagesAdapter(List<Message> messages, boolean sanitized) {
            this.messages = messages;
            this.sanitized = sanitized;
        }

        @NonNull
        @Override
        public MessageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MessageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_message, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MessageHolder holder, int position) {
            Message message = messages.get(position);
            holder.name.setText(message.getAttributes().getUser().getName());
            // Both texts go through decode, so entities show as characters either way.
            holder.text.setText(decode(sanitized ? message.getAttributes().getSanitizedText() : message.getAttributes().getText()));
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }

        static class MessageHolder extends RecyclerView.ViewHolder {
            final TextView name;
            final TextView text;

            MessageHolder(View itemView) {
                super(itemView);
                name = itemView.findViewById(R.id.chat_message_name);
                text = itemView.findViewById(R.id.chat_message_text);
            }
        }
    }
}

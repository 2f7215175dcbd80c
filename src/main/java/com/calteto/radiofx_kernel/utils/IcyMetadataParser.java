package com.calteto.radiofx_kernel.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Reads the song titles that a Shoutcast/Icecast stream sends in-band (ICY metadata). One
 * retrieval runs at a time, on its own thread; each new title is handed to the listener on the
 * main thread.
 */
public final class IcyMetadataParser {
    private static final String TAG = "IcyMetadataParser";

    public interface Listener {
        void onTitle(String title);
    }

    private static Retriever current;

    private IcyMetadataParser() {
    }

    /**
     * Stops any running retrieval and starts reading the stream at streamUrl.
     */
    public static synchronized void startRetrieving(String streamUrl, Listener listener) {
        stopRetrieving();
        current = new Retriever(streamUrl, listener);
        current.start();
    }

    /**
     * Stops the running retrieval, if any. No title reaches the listener after this.
     */
    public static synchronized void stopRetrieving() {
        if (current != null) {
            current.cancel();
            current = null;
        }
    }

    /**
     * The value of StreamTitle in a metadata block such as "StreamTitle='Artist - Song';StreamUrl='';",
     * or null when the block has none.
     */
    static String parseStreamTitle(String block) {
        int start = block.indexOf("StreamTitle='");
        if (start < 0) return null;
        start += "StreamTitle='".length();
        int end = block.indexOf("';", start);
        return (end < 0 ? block.substring(start) : block.substring(start, end)).trim();
    }

    private static class Retriever extends Thread {
        private final String streamUrl;
        private final Listener listener;
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private volatile boolean cancelled;
        private volatile HttpURLConnection connection;

        Retriever(String streamUrl, Listener listener) {
            super(TAG);
            this.streamUrl = streamUrl;
            this.listener = listener;
        }

        void cancel() {
            cancelled = true;
            // Disconnecting unblocks a read in progress.
            HttpURLConnection c = connection;
            if (c != null) c.disconnect();
        }

        @Override
        public void run() {
            try {
                connection = (HttpURLConnection) new URL(streamUrl).openConnection();
                connection.setRequestProperty("Icy-MetaData", "1");
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(15000);
                // The server puts a metadata block after every icy-metaint bytes of audio.
                int metaInt = connection.getHeaderFieldInt("icy-metaint", 0);
                if (metaInt <= 0) {
                    Log.d(TAG, "No ICY metadata in " + streamUrl);
                    return;
                }
                DataInputStream in = new DataInputStream(new BufferedInputStream(connection.getInputStream()));
                byte[] audio = new byte[metaInt];
                String lastTitle = null;
                while (!cancelled) {
                    in.readFully(audio);
                    // One length byte, in units of 16 bytes; 0 means the title did not change.
                    byte[] block = new byte[in.readUnsignedByte() * 16];
                    in.readFully(block);
                    String title = parseStreamTitle(new String(block, StandardCharsets.UTF_8));
                    if (title != null && !title.isEmpty() && !title.equals(lastTitle)) {
                        lastTitle = title;
                        mainHandler.post(() -> {
                            if (!cancelled) listener.onTitle(title);
                        });
                    }
                }
            } catch (IOException e) {
                if (!cancelled) Log.e(TAG, "Reading " + streamUrl + " failed", e);
            } finally {
                HttpURLConnection c = connection;
                if (c != null) c.disconnect();
            }
        }
    }
}

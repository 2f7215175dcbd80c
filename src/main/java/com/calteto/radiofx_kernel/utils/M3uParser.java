package com.calteto.radiofx_kernel.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;

/**
 * Takes the stream address from an M3U playlist: the first line that is neither empty nor a
 * "#" comment or directive (#EXTM3U, #EXTINF, ...).
 */
public class M3uParser extends StreamParser {

    public M3uParser(String radioUrl, Callback callback) {
        super(radioUrl, callback);
    }

    @Override
    protected void parseStreamUrlFromCallback(InputStream inputStream, BufferedReader br) {
        String url = null;
        try (BufferedReader reader = br) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (!line.isEmpty() && !line.startsWith("#")) {
                    url = line;
                    break;
                }
            }
        } catch (IOException e) {
            url = null;
        }
        if (url != null) {
            callback.onUrlParsed(url);
        } else {
            callback.failedToParseUrl();
        }
    }
}

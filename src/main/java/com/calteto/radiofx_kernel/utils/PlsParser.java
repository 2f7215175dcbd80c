/*
 * Reads a PLS playlist line by line and passes the value of the first File entry that has a
 * non-empty value to the callback. It calls failedToParseUrl instead when no such entry exists or
 * reading throws.
 */
package com.calteto.radiofx_kernel.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;

/**
 * Takes the stream address from a PLS playlist: the value of its first "FileN=" entry
 * (for example File1=http://host/stream).
 */
public class PlsParser extends StreamParser {

    public PlsParser(String radioUrl, Callback callback) {
        super(radioUrl, callback);
    }

    @Override
    protected void parseStreamUrlFromCallback(InputStream inputStream, BufferedReader br) {
        String url = null;
        try (BufferedReader reader = br) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                int eq = line.indexOf('=');
                // The case-insensitive match on the first four characters accepts "file1=" as well
                // as "File1=", and eq > 0 requires a key before the "=". An entry such as "File1="
                // with nothing after it is passed over and the search goes on.
                if (eq > 0 && line.regionMatches(true, 0, "File", 0, 4)) {
                    String value = line.substring(eq + 1).trim();
                    if (!value.isEmpty()) {
                        url = value;
                        break;
                    }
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

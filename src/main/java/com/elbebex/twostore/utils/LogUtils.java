package com.elbebex.twostore.utils;

import android.util.Log;

public class LogUtils {
    private static final int MAX_LOG_LENGTH = 4000;

    /**
     * Logs a message in pieces, since the log cuts one entry at about 4000 characters.
     */
    public static void logLongString(String tag, String message) {
        for (int i = 0; i < message.length(); i += MAX_LOG_LENGTH) {
            Log.d(tag, message.substring(i, Math.min(message.length(), i + MAX_LOG_LENGTH)));
        }
    }
}

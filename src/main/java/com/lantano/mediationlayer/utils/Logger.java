/*
 * Process-wide debug logger held as a single enum constant. d writes to logcat under one tag only
 * while logging is on, and D writes always. Both forward the same joined text to an optional
 * LoggerDelegate after writing to logcat.
 */
package com.lantano.mediationlayer.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

public enum Logger {

    INSTANCE;

    private static final String TAG = "LantanoMediation";

    private boolean logging = false;

    private LoggerDelegate listener;

    public boolean isLogging() {
        return logging;
    }

    public void setLogging(boolean logging) {
        if (logging) {
            // The version line goes only to logcat, not to the listener, and is written before the
            // flag changes.
            Log.d(TAG, "LantanoMediation version 1.14.1/11410");
        }
        this.logging = logging;
    }

    public void d(Object... messages) {
        if (logging) {
            String message = makeString(messages);
            Log.d(TAG, message);
            if (listener != null) {
                listener.d(message);
            }
        }
    }

    // Logs regardless of the logging flag
    public void D(Object... messages) {
        String message = makeString(messages);
        Log.d(TAG, message);
        if (listener != null) {
            listener.d(message);
        }
    }

    @NonNull
    private String makeString(Object[] messages) {
        StringBuilder stringBuilder = new StringBuilder();
        // Joins the arguments with single spaces and adds no separator after null or blank items,
        // then trims the result: ("Show:", "", 5) gives "Show: 5". A null argument is still
        // appended as the text null.
        for (Object message : messages) {
            stringBuilder.append(message);
            if (message != null && !message.toString().trim().isEmpty()) {
                stringBuilder.append(" ");
            }
        }
        return stringBuilder.toString().trim();
    }

    public void setListener(@Nullable LoggerDelegate listener) {
        this.listener = listener;
    }

    public void clearListener() {
        this.listener = null;
    }

    public interface LoggerDelegate {
        void d(@Nullable String message);
    }

}

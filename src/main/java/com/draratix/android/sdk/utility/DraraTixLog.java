package com.draratix.android.sdk.utility;

import android.util.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * The SDK's logger. Warnings and errors are logged once each until resetLoggedMessages is called,
 * so a repeated failure does not flood the log.
 */
public class DraraTixLog {

    private static final String TAG = "DraraTix";

    private static final Set<String> loggedMessages = new HashSet<>();

    public static void v(String message) {
        Log.v(TAG, message);
    }

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void i(String message) {
        Log.i(TAG, message);
    }

    public static void w(String message) {
        if (firstTime(message)) {
            Log.w(TAG, message);
        }
    }

    public static void e(String message) {
        e(message, null);
    }

    public static void e(Throwable throwable) {
        e(String.valueOf(throwable), throwable);
    }

    public static void e(String message, Throwable throwable) {
        if (firstTime(message)) {
            Log.e(TAG, message, throwable);
        }
    }

    /**
     * Lets every message be logged again.
     */
    public static synchronized void resetLoggedMessages() {
        loggedMessages.clear();
    }

    private static synchronized boolean firstTime(String message) {
        return loggedMessages.add(String.valueOf(message));
    }
}

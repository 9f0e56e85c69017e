/*
 * Exposes a fixed set of methods to an MRAID ad's JavaScript and forwards each call, with its
 * arguments unchanged, to a single OnMraidEventListener. A call made while no listener is set is
 * dropped silently. These methods run on the WebView's JavaScript bridge thread and do not switch
 * threads, so any UI work in the listener has to be posted to the main thread.
 */
package com.draratix.android.sdk.utility;

import android.webkit.JavascriptInterface;

/**
 * The object an MRAID ad calls as mraidJSInterface; each call is handed to the listener.
 */
public class MraidJSInterface {

    /**
     * Holds one listener at a time. Setting null stops forwarding.
     */
    private OnMraidEventListener listener;

    public void setOnMraidEventListener(OnMraidEventListener listener) {
        this.listener = listener;
    }

    @JavascriptInterface
    public void close() {
        if (listener != null) {
            listener.onClose();
        }
    }

    @JavascriptInterface
    public void createCalendarEvent(String eventObject) {
        if (listener != null) {
            listener.onCreateCalendarEvent(eventObject);
        }
    }

    @JavascriptInterface
    public void open(String url) {
        if (listener != null) {
            listener.onOpen(url);
        }
    }

    @JavascriptInterface
    public void setOrientationProperties(boolean allowOrientationChange, String forceOrientation) {
        if (listener != null) {
            listener.onSetOrientationProperties(allowOrientationChange, forceOrientation);
        }
    }

    @JavascriptInterface
    public void useCustomClose(boolean useCustomClose) {
        if (listener != null) {
            listener.onUseCustomClose(useCustomClose);
        }
    }

    @JavascriptInterface
    public void playVideo(String url) {
        if (listener != null) {
            listener.playVideo(url);
        }
    }

    @JavascriptInterface
    public void storePicture(String url) {
        if (listener != null) {
            listener.storePicture(url);
        }
    }
}

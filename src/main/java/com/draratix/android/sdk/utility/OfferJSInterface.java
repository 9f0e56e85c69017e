/*
 * Bridges an offer page's JavaScript to a single OnJSEventListener. Each annotated method forwards
 * its call, and any string argument, to the listener method of the same name. Nothing is queued,
 * so a call that arrives while no listener is set is lost. The bridge does not switch threads, so
 * UI work in the listener must be posted to the main thread.
 */
package com.draratix.android.sdk.utility;

import android.webkit.JavascriptInterface;

/**
 * The object an offer page calls as AndroidOfferViewerJavascriptInterface; each call is handed to
 * the listener as it comes (on the WebView's JavaScript thread).
 */
public class OfferJSInterface {

    /**
     * Setting null stops forwarding, for example when the offer screen goes away.
     */
    private OnJSEventListener listener;

    public void setOnJSEventListener(OnJSEventListener listener) {
        this.listener = listener;
    }

    @JavascriptInterface
    public void closeOfferViewer() {
        if (listener != null) {
            listener.closeOfferViewer();
        }
    }

    @JavascriptInterface
    public void notifyVideoEnd() {
        if (listener != null) {
            listener.notifyVideoEnd();
        }
    }

    @JavascriptInterface
    public void throwBoomerang(String boomerang) {
        if (listener != null) {
            listener.throwBoomerang(boomerang);
        }
    }

    @JavascriptInterface
    public void pageReady() {
        if (listener != null) {
            listener.pageReady();
        }
    }

    @JavascriptInterface
    public void offerDidComplete() {
        if (listener != null) {
            listener.offerDidComplete();
        }
    }

    @JavascriptInterface
    public void onError() {
        if (listener != null) {
            listener.onError();
        }
    }

    @JavascriptInterface
    public void setRecoveryUrl(String url) {
        if (listener != null) {
            listener.setRecoveryUrl(url);
        }
    }

    @JavascriptInterface
    public void payoutComplete() {
        if (listener != null) {
            listener.payoutComplete();
        }
    }
}

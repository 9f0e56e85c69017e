/*
 * A single process-wide holder of the activity package's shared collaborators. The API helper,
 * cache manager and offer holder are injected through setters. The web view, viewer handler and
 * offer JS interface are created on the first get and then reused.
 */
package com.draratix.android.sdk.activity;

import android.content.Context;

import com.draratix.android.sdk.ApiHelper;
import com.draratix.android.sdk.CacheManager;
import com.draratix.android.sdk.DraraTixOfferHolder;
import com.draratix.android.sdk.utility.MraidJSInterface;
import com.draratix.android.sdk.utility.OfferJSInterface;

/** Holds the dependencies used in the activity package. */
public class DependencyHolder {

    ApiHelper apiHelper;
    CacheManager cacheManager;
    OfferJSInterface offerJSInterface;
    MraidJSInterface mraidJSInterface;
    DraraTixWebView webView;
    OfferViewerHandler offerViewerHandler;
    DraraTixOfferHolder offerHolder;
    /**
     * Created eagerly when the class loads. Its fields are package-private and are read directly
     * by callers in this package.
     */
    private static DependencyHolder instance = new DependencyHolder();

    public static DependencyHolder getInstance() { return instance; }

    /**
     * The context is used only on the first call; later calls return the same view whatever
     * context they pass.
     */
    final DraraTixWebView getWebView(final Context context) {
        if (webView == null) {
            webView = new DraraTixWebView(context);
        }
        return webView;
    }

    final OfferViewerHandler getOfferViewerHandler() {
        if (offerViewerHandler == null) {
            offerViewerHandler = new OfferViewerHandler();
        }
        return offerViewerHandler;
    }

    final OfferJSInterface getOfferJSInterface() {
        if (offerJSInterface == null) {
            offerJSInterface = new OfferJSInterface();
        }
        return offerJSInterface;
    }

    public void setApiHelper(ApiHelper helper) {
        this.apiHelper = helper;
    }

    public void setCacheManager(CacheManager cacheManager) {
        this.cacheManager = cacheManager;
    }

    public void setDraraTixOfferHolder(DraraTixOfferHolder offerHolder) {
        this.offerHolder = offerHolder;
    }
}

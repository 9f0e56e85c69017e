package com.draratix.android.sdk.utility;

/**
 * The events an offer page sends through {@link OfferJSInterface}.
 */
public interface OnJSEventListener {

    void closeOfferViewer();

    void notifyVideoEnd();

    void throwBoomerang(String boomerang);

    void pageReady();

    void offerDidComplete();

    void onError();

    void setRecoveryUrl(String url);

    void payoutComplete();
}

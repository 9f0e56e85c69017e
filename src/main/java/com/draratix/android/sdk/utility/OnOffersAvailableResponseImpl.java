/*
 * Wraps the app's current inventory listener in the common base type that the offer holder calls.
 * Each of the three outcomes is forwarded with the same arguments, including the exception on
 * error. A null listener is accepted and makes every callback do nothing.
 */
package com.draratix.android.sdk.utility;

import com.draratix.android.sdk.api.data.OffersAvailableResponse;

/**
 * Forwards the offer holder's answer to an {@link OnOffersAvailableResponseListener}.
 */
public class OnOffersAvailableResponseImpl extends OnOffersAvailableBaseImpl {

    private final OnOffersAvailableResponseListener listener;

    public OnOffersAvailableResponseImpl(OnOffersAvailableResponseListener listener) {
        this.listener = listener;
    }

    @Override
    public void onOffersAvailable(OffersAvailableResponse response) {
        if (listener != null) {
            listener.onOffersAvailable(response);
        }
    }

    @Override
    public void onNoOffersAvailable(OffersAvailableResponse response) {
        if (listener != null) {
            listener.onNoOffersAvailable(response);
        }
    }

    @Override
    public void onError(int code, Exception exception) {
        if (listener != null) {
            listener.onError(code, exception);
        }
    }
}

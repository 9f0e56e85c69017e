/*
 * Adapts the deprecated inventory listener to the common base type that the offer holder calls, so
 * older integrations go through the same path as the current listener. The offer outcomes pass
 * through unchanged, and a null listener makes each callback do nothing.
 */
package com.draratix.android.sdk.utility;

import com.draratix.android.sdk.api.data.OffersAvailableResponse;

/**
 * Forwards the offer holder's answer to the deprecated
 * {@link OfferHolder.OnOffersAvailableResponseReceivedListener}, which takes no exception.
 */
public class OnOffersAvailableResponseReceivedImpl extends OnOffersAvailableBaseImpl {

    private final OfferHolder.OnOffersAvailableResponseReceivedListener listener;

    public OnOffersAvailableResponseReceivedImpl(OfferHolder.OnOffersAvailableResponseReceivedListener listener) {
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
            // The app gets the code alone, so a caller that needs the cause must use the current
            // listener instead.
            listener.onError(code);
        }
    }
}

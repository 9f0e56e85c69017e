package com.draratix.android.sdk.utility;

import com.draratix.android.sdk.api.data.OffersAvailableResponse;

/**
 * The common type the offer holder calls back through; each public listener kind has a subclass
 * that forwards to it. Only onError must be written.
 */
public abstract class OnOffersAvailableBaseImpl {

    public void onOffersAvailable(OffersAvailableResponse response) {
    }

    public void onNoOffersAvailable(OffersAvailableResponse response) {
    }

    public abstract void onError(int code, Exception exception);
}

/*
 * Receives the inventory check's outcome: offers, no offers, or an error code with its exception.
 */
package com.draratix.android.sdk.utility;

import com.draratix.android.sdk.api.data.OffersAvailableResponse;

/**
 * The app's listener for an inventory check.
 */
public interface OnOffersAvailableResponseListener {

    void onOffersAvailable(OffersAvailableResponse response);

    void onNoOffersAvailable(OffersAvailableResponse response);

    void onError(int code, Exception exception);
}

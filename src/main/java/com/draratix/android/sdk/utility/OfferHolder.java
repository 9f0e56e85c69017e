package com.draratix.android.sdk.utility;

import com.draratix.android.sdk.api.data.OffersAvailableResponse;

/**
 * Holds the deprecated listener kind of an inventory check.
 */
public class OfferHolder {

    @Deprecated
    public interface OnOffersAvailableResponseReceivedListener {

        void onOffersAvailable(OffersAvailableResponse response);

        void onNoOffersAvailable(OffersAvailableResponse response);

        void onError(int code);
    }
}

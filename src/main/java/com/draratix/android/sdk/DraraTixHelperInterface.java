package com.draratix.android.sdk;

import android.app.Activity;

import com.draratix.android.sdk.api.data.Offer;
import com.draratix.android.sdk.utility.OnOffersAvailableResponseListener;

/**
 * Subset of DraraTixHelper's public operations. DraraTixHelper implements it with its main-thread
 * checks.
 */
public interface DraraTixHelperInterface {

    long getInternalStorageFreeSpace();

    void setRewards(DraraTixReward[] rewards);

    void getOffers(OnOffersAvailableResponseListener onOffersAvailableResponseListener);

    void displayOffer(Activity activity, Offer offer);
}

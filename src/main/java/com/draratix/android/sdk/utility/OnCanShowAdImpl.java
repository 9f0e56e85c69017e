/*
 * Wraps the app's canShowAd listener so the SDK always has a non-null object to call. The
 * yes-or-no answer is forwarded unchanged, or dropped when the app passed null.
 */
package com.draratix.android.sdk.utility;

import com.draratix.android.sdk.DraraTixOfferHolder;

/**
 * Forwards a canShowAd answer to the app's listener.
 */
public class OnCanShowAdImpl implements DraraTixOfferHolder.OnCanShowAdListener {

    private final DraraTixOfferHolder.OnCanShowAdListener listener;

    public OnCanShowAdImpl(DraraTixOfferHolder.OnCanShowAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCanShowAd(boolean ad) {
        if (listener != null) {
            listener.onCanShowAd(ad);
        }
    }
}

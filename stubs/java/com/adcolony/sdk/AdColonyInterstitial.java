/*
 * Stand-in for the AdColony SDK (com.adcolony.sdk): a filled full-screen ad. show opens the
 * placeholder screen (onOpened, onClicked, onClosed); a shown ad is expired.
 */
package com.adcolony.sdk;

import adstandin.PlaceholderAdActivity;

/**
 * Here an ad expires only by being shown, and onExpiring never fires; in AdColony, a filled ad
 * also expires with time.
 */
public class AdColonyInterstitial {
    private final String zoneId;
    private final AdColonyInterstitialListener listener;
    private boolean expired;

    AdColonyInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        this.zoneId = zoneId;
        this.listener = listener;
    }

    public boolean isExpired() {
        return expired;
    }

    public boolean show() {
        if (expired || AdColony.activity == null) return false;
        expired = true;
        PlaceholderAdActivity.show(AdColony.activity, "AdColony " + zoneId, new PlaceholderAdActivity.Callbacks() {
            @Override
            public void onShown() {
                listener.onOpened(AdColonyInterstitial.this);
            }

            @Override
            public void onClicked() {
                listener.onClicked(AdColonyInterstitial.this);
            }

            @Override
            public void onClosed() {
                listener.onClosed(AdColonyInterstitial.this);
            }
        });
        return true;
    }
}

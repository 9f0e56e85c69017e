/*
 * Stand-in for the Facebook Audience Network SDK (com.facebook.ads): the banner view. It loads when it has a
 * placement id and shows a placeholder strip (an impression); a tap is a click. A destroyed view
 * reports nothing more.
 */
package com.facebook.ads;

import android.content.Context;

import adstandin.Ads;
import adstandin.PlaceholderBanner;

public class AdView extends PlaceholderBanner implements Ad {
    private final String placementId;
    private AdListener adListener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context, "Facebook");
        this.placementId = placementId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        Ads.post(new Runnable() {
            @Override
            public void run() {
                if (adListener == null) return;
                if (Ads.hasId(placementId)) {
                    adListener.onAdLoaded(AdView.this);
                    adListener.onLoggingImpression(AdView.this);
                } else {
                    adListener.onError(AdView.this, AdError.NO_FILL);
                }
            }
        });
    }

    @Override
    protected void onClicked() {
        if (adListener != null) adListener.onAdClicked(this);
    }

    public void destroy() {
        adListener = null;
    }
}

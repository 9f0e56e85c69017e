/*
 * Stand-in for the Facebook Audience Network SDK (com.facebook.ads): the interstitial. It loads when it has a
 * placement id; show opens the placeholder screen, reporting displayed, clicked and dismissed. A
 * destroyed ad reports no more loads.
 */
package com.facebook.ads;

import android.content.Context;

import adstandin.Ads;
import adstandin.PlaceholderAdActivity;

public class InterstitialAd implements Ad {
    private final Context context;
    private final String placementId;
    private InterstitialAdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        Ads.post(new Runnable() {
            @Override
            public void run() {
                loaded = Ads.hasId(placementId);
                if (adListener == null) return;
                if (loaded) {
                    adListener.onAdLoaded(InterstitialAd.this);
                } else {
                    // Every failed load reports NO_FILL here, whereas the real SDK also reports
                    // other errors, such as network errors.
                    adListener.onError(InterstitialAd.this, AdError.NO_FILL);
                }
            }
        });
    }

    public void destroy() {
        adListener = null;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean show() {
        if (!loaded) return false;
        loaded = false;
        PlaceholderAdActivity.show(context, "Facebook interstitial", new PlaceholderAdActivity.Callbacks() {
            @Override
            public void onShown() {
                adListener.onInterstitialDisplayed(InterstitialAd.this);
                adListener.onLoggingImpression(InterstitialAd.this);
            }

            @Override
            public void onClicked() {
                adListener.onAdClicked(InterstitialAd.this);
            }

            @Override
            public void onClosed() {
                adListener.onInterstitialDismissed(InterstitialAd.this);
            }
        });
        return true;
    }
}

/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads): the interstitial. It loads when it has
 * an ad unit id; show opens the placeholder screen (onAdOpened), a tap leaves the app
 * (onAdLeftApplication), Close closes it (onAdClosed).
 */
package com.google.android.gms.ads;

import android.content.Context;

import adstandin.Ads;
import adstandin.PlaceholderAdActivity;

public final class InterstitialAd {
    private final Context context;
    private AdListener adListener = new AdListener() {
    };
    private String adUnitId;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        Ads.post(new Runnable() {
            @Override
            public void run() {
                loaded = Ads.hasId(adUnitId);
                if (loaded) {
                    adListener.onAdLoaded();
                } else {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        PlaceholderAdActivity.show(context, "Admob interstitial", new PlaceholderAdActivity.Callbacks() {
            @Override
            public void onShown() {
                adListener.onAdOpened();
            }

            @Override
            public void onClicked() {
                adListener.onAdLeftApplication();
            }

            @Override
            public void onClosed() {
                adListener.onAdClosed();
            }
        });
    }
}

/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads): the banner view. It loads when it has
 * an ad unit id and shows a placeholder strip; a tap opens the ad (onAdOpened). A destroyed view
 * reports nothing more.
 */
package com.google.android.gms.ads;

import android.content.Context;

import adstandin.Ads;
import adstandin.PlaceholderBanner;

public class AdView extends PlaceholderBanner {
    private AdListener adListener = new AdListener() {
    };
    private String adUnitId;

    public AdView(Context context) {
        super(context, "Admob");
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
    }

    public void loadAd(AdRequest request) {
        Ads.post(new Runnable() {
            @Override
            public void run() {
                if (Ads.hasId(adUnitId)) {
                    adListener.onAdLoaded();
                } else {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    @Override
    protected void onClicked() {
        adListener.onAdOpened();
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        adListener = new AdListener() {
        };
    }
}

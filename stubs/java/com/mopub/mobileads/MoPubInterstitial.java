/*
 * Stand-in for the MoPub SDK (com.mopub.mobileads): the interstitial. It loads when it has an
 * ad unit id; show opens the placeholder screen.
 */
package com.mopub.mobileads;

import android.app.Activity;

import adstandin.Ads;
import adstandin.PlaceholderAdActivity;

public class MoPubInterstitial {
    private final Activity activity;
    private final String adUnitId;
    private InterstitialAdListener listener;
    private boolean ready;

    public MoPubInterstitial(Activity activity, String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        Ads.post(new Runnable() {
            @Override
            public void run() {
                ready = Ads.hasId(adUnitId);
                if (listener == null) return;
                if (ready) {
                    listener.onInterstitialLoaded(MoPubInterstitial.this);
                } else {
                    // Every failed load reports NO_FILL here; the real SDK passes the actual error
                    // code.
                    listener.onInterstitialFailed(MoPubInterstitial.this, MoPubErrorCode.NO_FILL);
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public boolean show() {
        if (!ready) return false;
        ready = false;
        PlaceholderAdActivity.show(activity, "Mopub", new PlaceholderAdActivity.Callbacks() {
            @Override
            public void onShown() {
                listener.onInterstitialShown(MoPubInterstitial.this);
            }

            @Override
            public void onClicked() {
                listener.onInterstitialClicked(MoPubInterstitial.this);
            }

            @Override
            public void onClosed() {
                listener.onInterstitialDismissed(MoPubInterstitial.this);
            }
        });
        return true;
    }

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }
}

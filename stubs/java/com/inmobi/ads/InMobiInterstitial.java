/*
 * Stand-in for the InMobi SDK (com.inmobi.ads): the interstitial (also the
 * rewarded). It loads once the SDK was started with an account id; show opens the placeholder
 * screen: will display and displayed, a tap is an interaction that leaves the app, and closing it
 * completes the reward action and dismisses.
 */
package com.inmobi.ads;

import android.content.Context;

import com.inmobi.sdk.InMobiSdk;

import java.util.HashMap;
import java.util.Map;

import adstandin.Ads;
import adstandin.PlaceholderAdActivity;

public class InMobiInterstitial {
    private final Context context;
    private final InterstitialAdListener2 listener;
    private boolean ready;

    /**
     * placementId is ignored here, so every placement loads alike; the real SDK requests the ad
     * for that placement.
     */
    public InMobiInterstitial(Context context, long placementId, InterstitialAdListener2 listener) {
        this.context = context;
        this.listener = listener;
    }

    public void load() {
        Ads.post(new Runnable() {
            @Override
            public void run() {
                ready = InMobiSdk.isStarted();
                if (ready) {
                    listener.onAdReceived(InMobiInterstitial.this);
                    listener.onAdLoadSucceeded(InMobiInterstitial.this);
                } else {
                    listener.onAdLoadFailed(InMobiInterstitial.this, new InMobiAdRequestStatus());
                }
            }
        });
    }

    public void show() {
        if (!ready) {
            listener.onAdDisplayFailed(this);
            return;
        }
        ready = false;
        listener.onAdWillDisplay(this);
        PlaceholderAdActivity.show(context, "Inmobi", new PlaceholderAdActivity.Callbacks() {
            @Override
            public void onShown() {
                listener.onAdDisplayed(InMobiInterstitial.this);
            }

            @Override
            public void onClicked() {
                listener.onAdInteraction(InMobiInterstitial.this, new HashMap<Object, Object>());
                listener.onUserLeftApplication(InMobiInterstitial.this);
            }

            @Override
            public void onClosed() {
                // Every close, even of a plain interstitial, reports a completed reward action
                // with an empty map; the real SDK sends this only for rewarded placements, with
                // their reward data.
                listener.onAdRewardActionCompleted(InMobiInterstitial.this, new HashMap<Object, Object>());
                listener.onAdDismissed(InMobiInterstitial.this);
            }
        });
    }

    public interface InterstitialAdListener2 {
        void onAdLoadSucceeded(InMobiInterstitial ad);

        void onAdReceived(InMobiInterstitial ad);

        void onAdRewardActionCompleted(InMobiInterstitial ad, Map<Object, Object> rewards);

        void onAdLoadFailed(InMobiInterstitial ad, InMobiAdRequestStatus status);

        void onAdDisplayFailed(InMobiInterstitial ad);

        void onAdWillDisplay(InMobiInterstitial ad);

        void onAdDisplayed(InMobiInterstitial ad);

        void onAdDismissed(InMobiInterstitial ad);

        void onAdInteraction(InMobiInterstitial ad, Map<Object, Object> params);

        void onUserLeftApplication(InMobiInterstitial ad);
    }
}

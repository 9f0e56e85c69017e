/*
 * Stand-in for the Mobvista SDK (com.mobvista.msdk.out): the interstitial. It
 * preloads once the SDK is started and given a "unit_id"; show opens the placeholder screen.
 */
package com.mobvista.msdk.out;

import android.content.Context;

import java.util.Map;

import adstandin.Ads;
import adstandin.PlaceholderAdActivity;

public class MVInterstitialHandler {
    private final Context context;
    private final String unitId;
    private InterstitialListener listener;
    private boolean loaded;

    public MVInterstitialHandler(Context context, Map<String, Object> properties) {
        this.context = context;
        this.unitId = String.valueOf(properties.get("unit_id"));
    }

    public void setInterstitialListener(InterstitialListener listener) {
        this.listener = listener;
    }

    public void preload() {
        Ads.post(new Runnable() {
            @Override
            public void run() {
                // Nothing is fetched here, unlike the real SDK, which requests the ad over the
                // network; the load succeeds only when MobVistaSDKFactory.started and
                // Ads.hasId(unitId) both hold.
                loaded = MobVistaSDKFactory.started && Ads.hasId(unitId);
                if (loaded) {
                    listener.onInterstitialLoadSuccess();
                } else {
                    listener.onInterstitialLoadFail("no fill");
                }
            }
        });
    }

    public void show() {
        if (!loaded) {
            listener.onInterstitialShowFail("not loaded");
            return;
        }
        loaded = false;
        PlaceholderAdActivity.show(context, "Mobvista", new PlaceholderAdActivity.Callbacks() {
            @Override
            public void onShown() {
                listener.onInterstitialShowSuccess();
            }

            @Override
            public void onClicked() {
                listener.onInterstitialAdClick();
            }

            @Override
            public void onClosed() {
                listener.onInterstitialClosed();
            }
        });
    }
}

/*
 * Stand-in for the AppLovin SDK (com.applovin.sdk): the ad service. The next ad loads when
 * the SDK has a key.
 */
package com.applovin.sdk;

import adstandin.Ads;

public class AppLovinAdService {
    private final AppLovinSdk sdk;

    AppLovinAdService(AppLovinSdk sdk) {
        this.sdk = sdk;
    }

    public void loadNextAd(AppLovinAdSize adSize, final AppLovinAdLoadListener listener) {
        Ads.post(new Runnable() {
            @Override
            public void run() {
                if (sdk.isEnabled()) {
                    listener.adReceived(new AppLovinAd() {
                    });
                } else {
                    listener.failedToReceiveAd(204);
                }
            }
        });
    }
}

/*
 * Stand-in for the AppLovin SDK (com.applovin.sdk): the SDK instance. It is enabled once
 * initialised with a key.
 */
package com.applovin.sdk;

import android.content.Context;

import adstandin.Ads;

public class AppLovinSdk {
    private final String sdkKey;
    private boolean initialized;

    private AppLovinSdk(String sdkKey) {
        this.sdkKey = sdkKey;
    }

    public static AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) {
        return new AppLovinSdk(sdkKey);
    }

    public void initializeSdk() {
        initialized = true;
    }

    public boolean isEnabled() {
        return initialized && Ads.hasId(sdkKey);
    }

    public AppLovinAdService getAdService() {
        return new AppLovinAdService(this);
    }
}

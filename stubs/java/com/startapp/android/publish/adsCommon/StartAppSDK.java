/*
 * Stand-in for the StartApp SDK (com.startapp.android.publish.adsCommon): SDK start with the
 * app id; the ads load only once started with one.
 */
package com.startapp.android.publish.adsCommon;

import android.app.Activity;

import adstandin.Ads;

public class StartAppSDK {
    static boolean started;

    public static void init(Activity activity, String appId, boolean returnAdsEnabled) {
        started = Ads.hasId(appId);
    }

    public static boolean isStarted() {
        return started;
    }
}

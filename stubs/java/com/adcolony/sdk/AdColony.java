/*
 * Stand-in for the AdColony SDK (com.adcolony.sdk): configure and ad requests. A request is
 * filled when the SDK was configured with an app id and the zone has an id.
 */
package com.adcolony.sdk;

import android.app.Activity;

import adstandin.Ads;

public class AdColony {
    static Activity activity;
    private static String appId;

    public static boolean configure(Activity activity, AdColonyAppOptions options, String appId, String... zoneIds) {
        AdColony.activity = activity;
        AdColony.appId = appId;
        return Ads.hasId(appId);
    }

    public static boolean requestInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        return requestInterstitial(zoneId, listener, new AdColonyAdOptions());
    }

    public static boolean requestInterstitial(final String zoneId, final AdColonyInterstitialListener listener, AdColonyAdOptions options) {
        Ads.post(new Runnable() {
            @Override
            public void run() {
                if (Ads.hasId(appId) && Ads.hasId(zoneId)) {
                    listener.onRequestFilled(new AdColonyInterstitial(zoneId, listener));
                } else {
                    listener.onRequestNotFilled(new AdColonyZone(zoneId));
                }
            }
        });
        return true;
    }
}

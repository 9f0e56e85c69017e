/*
 * Stand-in for the AppLovin SDK (com.applovin.sdk): ad sizes.
 */
package com.applovin.sdk;

public final class AppLovinAdSize {
    public static final AppLovinAdSize INTERSTITIAL = new AppLovinAdSize();
}

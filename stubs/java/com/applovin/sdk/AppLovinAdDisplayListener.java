/*
 * Stand-in for the AppLovin SDK (com.applovin.sdk): a listener.
 */
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {
    void adDisplayed(AppLovinAd ad);
    void adHidden(AppLovinAd ad);
}

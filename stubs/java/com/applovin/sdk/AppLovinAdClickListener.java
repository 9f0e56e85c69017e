/*
 * Stand-in for the AppLovin SDK (com.applovin.sdk): a listener.
 */
package com.applovin.sdk;

public interface AppLovinAdClickListener {
    void adClicked(AppLovinAd ad);
}

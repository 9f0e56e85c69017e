/*
 * A single shared instance lets the banner, interstitial and rewarded StartApp classes start the
 * SDK once. init runs the SDK setup only while dispatched is false and then sets it, so repeated
 * calls from several formats do nothing. reset clears the flag so the next init starts the SDK
 * again.
 */
package com.lantano.mediationlayer.mediation.startapp;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.lantano.mediationlayer.adapters.interfaces.DependencyInterface;
import com.lantano.mediationlayer.adapters.interfaces.VersionInterface;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

public enum StartAppMediation
        implements DependencyInterface,
        VersionInterface {
    INSTANCE;

    /**
     * Config key under which each format's setUp reads the app id.
     */
    public static final String KEY_APP_ID = "appId";

    /**
     * True after the first init until reset is called, and shared by all three formats.
     */
    private boolean dispatched = false;

    //---------------------------------------------------------------------------
    // Dependency
    //---------------------------------------------------------------------------
    @Override
    public boolean hasDependencies() {
        return true;
    }

    //---------------------------------------------------------------------------
    // Version
    //---------------------------------------------------------------------------
    @NonNull
    @Override
    public String getVersion(@NonNull Context context) {
        // Returns the fixed version text, since hasDependencies always returns true.
        return hasDependencies() ? "3.6.8" : "Unresolved dependencies";
    }

    //---------------------------------------------------------------------------
    // Init
    //---------------------------------------------------------------------------
    public void init(@NonNull Activity activity,
                     @NonNull String keyAppId) {
        if(!dispatched) {
            dispatched = true;
            // The splash screen is disabled before the SDK is initialised.
            StartAppAd.disableSplash();
            // keyAppId is the value the calling format read from its config in setUp.
            StartAppSDK.init(activity, keyAppId, false);
        }
    }

    public void reset() {
        dispatched = false;
    }
}

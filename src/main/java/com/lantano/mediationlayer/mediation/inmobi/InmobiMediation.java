/*
 * Holds the state shared by all InMobi adapters: the config key names and a flag that makes
 * InMobiSdk.init run at most once until reset is called by a retry.
 */
package com.lantano.mediationlayer.mediation.inmobi;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.inmobi.sdk.InMobiSdk;
import com.lantano.mediationlayer.adapters.interfaces.DependencyInterface;
import com.lantano.mediationlayer.adapters.interfaces.VersionInterface;

public enum InmobiMediation implements DependencyInterface,VersionInterface {

    INSTANCE;

    public static final String KEY_ID = "id";
    public static final String KEY_PLACEMENT_ID = "placementId";

    /**
     * One flag serves the banner, interstitial and rewarded adapters, so a retry in any of them
     * clears it for all.
     */
    private Boolean dispatched = false;

    @Override
    public boolean hasDependencies() {
        // Always true, so getVersion always returns the SDK version string.
        return true;
    }

    @NonNull
    @Override
    public String getVersion(@NonNull Context context) {
        if (hasDependencies()) {
            return InMobiSdk.getVersion();
        }
        return "Unresolved dependencies";
    }

    public void init(@NonNull final Activity activity, @NonNull String accountId) {
        // The SDK is initialized only once until reset() is called
        if(!dispatched) {
            dispatched = true;
            InMobiSdk.init(activity, accountId);
        }
    }

    public void reset() {
        dispatched = false;
    }
}

/*
 * Singleton reporting that the MoPub dependency is present, which it always does, and the SDK
 * version string that the banner and interstitial sources rely on through hasDependencies.
 */
package com.lantano.mediationlayer.mediation.mopub;

import android.content.Context;
import android.support.annotation.NonNull;

import com.lantano.mediationlayer.adapters.interfaces.DependencyInterface;
import com.lantano.mediationlayer.adapters.interfaces.VersionInterface;

public enum MopubMediation implements DependencyInterface, VersionInterface {
    INSTANCE
    ;

    public static final String KEY_ID = "id";

    @Override
    public boolean hasDependencies() {
        return true;
    }

    @NonNull
    @Override
    public String getVersion(@NonNull Context context) {
        // Since hasDependencies is always true, the fixed version text is always returned.
        return hasDependencies() ? "4.18.0" : "Unresolved dependencies";
    }

}

/*
 * Shared helper for the Facebook banner and interstitial classes. It holds the config key for the
 * placement id and passes the class name com.facebook.ads.BuildConfig to HasDependencies, under
 * the same number those classes return from getName.
 */
package com.lantano.mediationlayer.mediation.facebook;

import android.content.Context;
import android.support.annotation.NonNull;

import com.lantano.mediationlayer.adapters.interfaces.DependencyInterface;
import com.lantano.mediationlayer.adapters.interfaces.VersionInterface;
import com.lantano.mediationlayer.mediation.base.MediationNames;
import com.lantano.mediationlayer.mediation.base.utils.HasDependencies;

public enum FacebookMediation implements DependencyInterface, VersionInterface {
    INSTANCE;

    static final String KEY_PLACEMENT_ID = "placementId";

    @Override
    public boolean hasDependencies() {
        return HasDependencies.INSTANCE.check(MediationNames.MEDIATION_FACEBOOK, "com.facebook.ads.BuildConfig");
    }

    @NonNull
    @Override
    public String getVersion(@NonNull Context context) {
        String version = "Unresolved dependencies";
        if (hasDependencies()) {
            // Returned only when the dependency check passes; otherwise the caller gets
            // "Unresolved dependencies".
            version = "4.24.0";
        }
        return version;
    }
}

/*
 * Holds the shared Admob settings for the banner and interstitial sources: the config key for the
 * ad unit id, a dependency check and a version lookup.
 */
package com.lantano.mediationlayer.mediation.admob;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;

import com.lantano.mediationlayer.adapters.interfaces.DependencyInterface;
import com.lantano.mediationlayer.adapters.interfaces.VersionInterface;
import com.lantano.mediationlayer.mediation.base.MediationNames;
import com.lantano.mediationlayer.mediation.base.utils.HasDependencies;

/**
 * Admob mediation information.
 *
 * Implementations:
 *      - AdmobInterstitialMediation.
 *      - AdmobBannerMediation.
 */

public enum AdmobMediation implements VersionInterface, DependencyInterface {
    INSTANCE;

    // Configurator key ID
    static final String KEY_ID = "id";

    @Override
    public boolean hasDependencies() {
        // Checks for the AdView class under the same code both sources return from getName.
        return HasDependencies.INSTANCE.check(MediationNames.MEDIATION_ADMOB, "com.google.android.gms.ads.AdView");
    }

    @Override
    @NonNull
    public String getVersion(@NonNull Context context) {
        if (hasDependencies()) {
            try {
                return context.getPackageManager().getPackageInfo("com.google.android.gms", 0).versionName;
            } catch (PackageManager.NameNotFoundException ignore) {

            }
        }
        // Returned when the AdView class is missing or the Play services package is not found.
        return "Unresolved dependencies";
    }
}

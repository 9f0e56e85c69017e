package com.lantano.mediationlayer.mediation.lantano;

import android.content.Context;
import android.support.annotation.NonNull;

import com.lantano.mediationlayer.adapters.interfaces.DependencyInterface;
import com.lantano.mediationlayer.adapters.interfaces.VersionInterface;
import com.lantano.mediationlayer.mediation.base.MediationNames;
import com.lantano.mediationlayer.mediation.base.utils.HasDependencies;

/**
 * Lantano mediation information, for builds without Lantano's own ad formats. It is the mandatory
 * default that PreConditions.checkMandatoryMediation looks for.
 */
public enum NoLantanoMediation implements VersionInterface, DependencyInterface {
    INSTANCE;

    @Override
    public boolean hasDependencies() {
        return HasDependencies.INSTANCE.check(MediationNames.MEDIATION_LANTANO, "com.lantano.adsmobusi2.LantanoAds");
    }

    @Override
    @NonNull
    public String getVersion(@NonNull Context context) {
        return hasDependencies() ? "1.14.1" : "Unresolved dependencies";
    }
}

/*
 * Base for rewarded networks: it only fixes their format as MediationType.REWARDED, leaving
 * loading and showing to each network.
 */
package com.lantano.mediationlayer.mediation;

import android.support.annotation.NonNull;

import com.lantano.mediationlayer.MediationType;
import com.lantano.mediationlayer.mediation.base.Mediation;

/**
 * Base of the rewarded networks.
 */
public abstract class RewardedMediation extends Mediation {
    @NonNull
    @Override
    public MediationType getType() {
        return MediationType.REWARDED;
    }
}

/*
 * Base for video networks: it only fixes their format as MediationType.VIDEO, leaving loading and
 * showing to each network.
 */
package com.lantano.mediationlayer.mediation;

import android.support.annotation.NonNull;

import com.lantano.mediationlayer.MediationType;
import com.lantano.mediationlayer.mediation.base.Mediation;

/**
 * Base of the video networks.
 */
public abstract class VideoMediation extends Mediation {
    @NonNull
    @Override
    public MediationType getType() {
        return MediationType.VIDEO;
    }
}

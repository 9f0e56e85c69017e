package com.lantano.mediationlayer.adapters;

import android.support.annotation.NonNull;

import com.lantano.mediationlayer.adapters.base.MediationAdapter;
import com.lantano.mediationlayer.mediation.base.ClazzesMediation;
import com.lantano.mediationlayer.mediation.extras.InterstitialMediationNoOp;

/**
 * Interstitial mediation; in inter-video mode it is given the interstitial and video networks.
 */
public class InterstitialMediationAdapter extends MediationAdapter {
    public InterstitialMediationAdapter() {
        this(ClazzesMediation.getInterstitialClazzes());
    }

    public InterstitialMediationAdapter(@NonNull String[] clazzes) {
        super(clazzes, new InterstitialMediationNoOp());
    }
}

/*
 * Rewarded mediation over the rewarded class list. With no no-op, show returns false when no
 * network has loaded.
 */
package com.lantano.mediationlayer.adapters;

import com.lantano.mediationlayer.adapters.base.MediationAdapter;
import com.lantano.mediationlayer.mediation.base.ClazzesMediation;

/**
 * Rewarded video mediation.
 */
public class RewardedMediationAdapter extends MediationAdapter {
    public RewardedMediationAdapter() {
        super(ClazzesMediation.getRewardedClazzes(), null);
    }
}

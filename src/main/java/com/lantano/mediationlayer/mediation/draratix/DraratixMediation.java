/*
 * Starts the DraraTix SDK for the rewarded adapter: the distributor and property ids come from the
 * configuration, the user is this install (an id kept in the app's preferences), and the reward
 * the configuration names is sent with every offers request.
 */
package com.lantano.mediationlayer.mediation.draratix;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.draratix.android.sdk.DraraTixHelper;
import com.draratix.android.sdk.DraraTixReward;
import com.lantano.mediationlayer.adapters.interfaces.DependencyInterface;
import com.lantano.mediationlayer.adapters.interfaces.VersionInterface;
import com.lantano.mediationlayer.mediation.base.MediationNames;
import com.lantano.mediationlayer.mediation.base.utils.HasDependencies;

import java.util.UUID;

/**
 * Draratix mediation information.
 *
 * Implementations:
 *      - DraratixRewardedMediation.
 */
public enum DraratixMediation implements DependencyInterface, VersionInterface {
    INSTANCE;

    // Configurator keys
    static final String KEY_DISTRIBUTOR_ID = "distributorId";
    static final String KEY_PROPERTY_ID = "propertyId";
    static final String KEY_REWARD_ID = "rewardId";
    static final String KEY_REWARD_VALUE = "rewardValue";
    static final String KEY_REWARD_MAX_QUANTITY = "rewardMaxQuantity";
    static final String KEY_REWARD_TITLE = "rewardTitle";
    private static final String PREFS = "lantano_draratix";
    private static final String KEY_USER_ID = "userId";

    @Override
    public boolean hasDependencies() {
        return HasDependencies.INSTANCE.check(MediationNames.MEDIATION_DRARATIX, "com.draratix.android.sdk.DraraTixHelper");
    }

    @Override
    @NonNull
    public String getVersion(@NonNull Context context) {
        // The SDK states no version of its own: this is the adapter module's
        return hasDependencies() ? "1.14.1" : "Unresolved dependencies";
    }

    /**
     * The SDK keeps the ids of its first start until it is reset; the reward is set each time.
     */
    public void init(@NonNull Activity activity, @NonNull String distributorId, @NonNull String propertyId, @NonNull DraraTixReward reward) {
        DraraTixHelper.getInstance(activity, distributorId, propertyId, getUserId(activity)).setRewards(new DraraTixReward[]{reward});
    }

    @NonNull
    private String getUserId(@NonNull Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String userId = prefs.getString(KEY_USER_ID, null);
        if (userId == null) {
            userId = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_USER_ID, userId).apply();
        }
        return userId;
    }
}

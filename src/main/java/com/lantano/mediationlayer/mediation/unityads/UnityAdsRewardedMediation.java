/*
 * Connects the Unity Ads SDK to the rewarded slot. setUp reads the app and placement IDs from the
 * config and registers this object with the shared UnityAdsMediation singleton. init and retry go
 * through that singleton to start the SDK or read its readiness, and show plays the placement once
 * it is ready. While an ad plays, the private extended listener turns SDK callbacks into delegate
 * notifications, log lines and analytics events. setUp must come before init, since init passes
 * the IDs that setUp stores.
 */
package com.lantano.mediationlayer.mediation.unityads;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.lantano.mediationlayer.adapters.base.MediationAdapter;
import com.lantano.mediationlayer.adapters.interfaces.GeneralInterface;
import com.lantano.mediationlayer.adapters.models.Config;
import com.lantano.mediationlayer.analytics.Analytics;
import com.lantano.mediationlayer.analytics.AnalyticsEvent;
import com.lantano.mediationlayer.delegates.base.DelegateManager;
import com.lantano.mediationlayer.mediation.RewardedMediation;
import com.lantano.mediationlayer.mediation.base.MediationNames;
import com.lantano.mediationlayer.utils.Logger;
import com.lantano.mediationlayer.utils.PreConditions;
import com.lantano.mediationlayer.utils.StringsConstants.DEBUG;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.mediation.IUnityAdsExtendedListener;

public final class UnityAdsRewardedMediation extends RewardedMediation implements GeneralInterface {
    private String key_appId;
    private String key_placement_id;

    @Override
    public int getName() {
        // Fixed code 1004, the same value UnityAdsMediation passes to MediationNames when it logs
        // a load.
        return MediationNames.MEDIATION_UNITYADS;
    }

    @Override
    public void setUp(@NonNull final Config config) {
        super.setUp(config);
        key_appId = String.valueOf(config.get(UnityAdsMediation.KEY_APP_ID));
        key_placement_id = String.valueOf(config.get(UnityAdsMediation.KEY_PLACEMENT_ID));
        // Registering under getType() lets the singleton's internalDelegate map placement
        // callbacks back to this object for analytics.
        UnityAdsMediation.INSTANCE.setup(getType(), this, key_placement_id);
    }

    @Override
    public void init(@NonNull final Activity activity,
                     @NonNull final MediationAdapter.MediationAdapterListener listener) {
        // Stored on the base class for notifyMediationLoad in the extended listener, and also
        // passed on, since the singleton reports the init result to it directly.
        setMediationListener(listener);
        UnityAdsMediation.INSTANCE.init(activity, key_appId, key_placement_id, isPremium(), getExtra(), listener);
    }

    @Override
    public void retry(@NonNull final Activity activity,
                      @NonNull final MediationAdapter.MediationAdapterListener listener) {
        // reset affects every Unity Ads format, clearing the SDK listener and the dispatched flag
        // so the following init may call UnityAds.initialize again.
        UnityAdsMediation.INSTANCE.reset();
        init(activity, listener);
    }

    @Override
    public boolean hasDependencies() {
        return UnityAdsMediation.INSTANCE.hasDependencies();
    }

    @Override
    public boolean isLoaded() {
        // Requires a configured placement ID and asks the SDK about that placement only, unlike
        // the singleton's general isReady() check.
        return !PreConditions.isEmptyOrNull(key_placement_id) && UnityAds.isReady(key_placement_id);
    }

    @Override
    public boolean show(@NonNull final Activity activity,
                        @NonNull final String extra) {
        // Saved before the readiness check, so every event raised during this show carries the new
        // extra.
        setExtra(extra);
        boolean ok = false;
        if (isLoaded()) {
            // Replaces the SDK-wide listener set during init, so from here on ready and error
            // callbacks for all placements reach this object; true means show was requested, not
            // that the ad finished.
            UnityAds.setListener(unityAdsExtendedListener);
            UnityAds.show(activity, key_placement_id);
            ok = true;
        }
        return ok;
    }

    /**
     * Click, start and finish are forwarded without checking the placement ID; ready only for this
     * format's own placement, and an error only while that placement cannot show.
     */
    private final IUnityAdsExtendedListener unityAdsExtendedListener = new IUnityAdsExtendedListener() {
        @Override
        public void onUnityAdsClick(final String placementId) {
            //DELEGATE
            DelegateManager.INSTANCE.notifyOnClick(getType(), getHumanReadableName(), isPremium(), getExtra());
            //ANALYTICS
            Analytics.INSTANCE.send(getMediation(), AnalyticsEvent.CLICK, getExtra());
        }

        @Override
        public void onUnityAdsPlacementStateChanged(final String placementId, final UnityAds.PlacementState oldState, final UnityAds.PlacementState newState) {
        }

        @Override
        public void onUnityAdsReady(final String placementId) {
            // Readiness of other placements also arrives here and is ignored.
            if (placementId.equals(key_placement_id)) {
                //DELEGATE
                notifyMediationLoad(true);
                //LOG
                Logger.INSTANCE.d("Load:", getType(), getHumanReadableName(), isPremium() ? " premium" : "", true);
                //ANALYTICS
                Analytics.INSTANCE.send(getMediation(), AnalyticsEvent.REQUEST_SUCCESSFUL, getExtra());
            }
        }

        @Override
        public void onUnityAdsStart(final String placementId) {
            //DELEGATE
            DelegateManager.INSTANCE.notifyOnShow(getType(), getHumanReadableName(), isPremium(), getExtra());
            //ANALYTICS
            Analytics.INSTANCE.send(getMediation(), AnalyticsEvent.SHOW, getExtra());
        }

        // Every finish is reported as a close, with no analytics event; a completed one is
        // rewarded first.
        @Override
        public void onUnityAdsFinish(final String placementId, final UnityAds.FinishState finishState) {
            if (finishState == UnityAds.FinishState.COMPLETED) {
                Logger.INSTANCE.d(DEBUG.REWARD, getType(), getHumanReadableName(), isPremium() ? " premium" : "", getExtra());
            }
            //DELEGATE
            DelegateManager.INSTANCE.notifyOnClose(getType(), getHumanReadableName(), isPremium(), getExtra());
        }

        @Override
        public void onUnityAdsError(final UnityAds.UnityAdsError unityAdsError, final String message) {
            // An error names no placement, only its message: it fails this format's load when its
            // placement cannot show, and leaves a format that can alone.
            if (!isLoaded()) {
                //DELEGATE
                notifyMediationLoad(false);
                //LOG
                Logger.INSTANCE.d("Load:", getType(), getHumanReadableName(), isPremium() ? " premium" : "", false);
                //ANALYTICS
                Analytics.INSTANCE.send(getMediation(), AnalyticsEvent.REQUEST_FAILED, getExtra());
            }
        }
    };
}

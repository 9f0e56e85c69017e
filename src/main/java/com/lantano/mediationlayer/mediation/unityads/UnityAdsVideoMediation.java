/*
 * Connects the Unity Ads SDK to the video slot. setUp registers this object and its placement ID
 * with the shared UnityAdsMediation singleton. init and retry use that singleton to start or query
 * the SDK, and show plays the placement once the SDK reports it ready. The private extended
 * listener, installed only during show, turns SDK callbacks into delegate notifications, log lines
 * and analytics events. Because init forwards key_appId and key_placement_id, setUp must have run
 * first.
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
import com.lantano.mediationlayer.mediation.VideoMediation;
import com.lantano.mediationlayer.mediation.base.MediationNames;
import com.lantano.mediationlayer.utils.Logger;
import com.lantano.mediationlayer.utils.PreConditions;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.mediation.IUnityAdsExtendedListener;

public final class UnityAdsVideoMediation extends VideoMediation implements GeneralInterface {
    private String key_appId;
    /**
     * Used both as the key registered with UnityAdsMediation and as the placement passed to
     * UnityAds.isReady and UnityAds.show.
     */
    private String key_placement_id;

    @Override
    public int getName() {
        // Same fixed code 1004 that the singleton passes to MediationNames when logging.
        return MediationNames.MEDIATION_UNITYADS;
    }

    @Override
    public void setUp(@NonNull final Config config) {
        super.setUp(config);
        key_appId = String.valueOf(config.get(UnityAdsMediation.KEY_APP_ID));
        key_placement_id = String.valueOf(config.get(UnityAdsMediation.KEY_PLACEMENT_ID));
        // Shares the singleton's maps with the rewarded format; if both use one placement ID,
        // HashMap iteration order decides which one a load result is credited to.
        UnityAdsMediation.INSTANCE.setup(getType(), this, key_placement_id);
    }

    @Override
    public void init(@NonNull final Activity activity,
                     @NonNull final MediationAdapter.MediationAdapterListener listener) {
        // The listener is kept here for notifyMediationLoad and handed to the singleton, which
        // calls onLoad with the init result.
        setMediationListener(listener);
        UnityAdsMediation.INSTANCE.init(activity, key_appId, key_placement_id, isPremium(), getExtra(), listener);
    }

    @Override
    public void retry(@NonNull final Activity activity,
                      @NonNull final MediationAdapter.MediationAdapterListener listener) {
        // Resetting clears the SDK listener and the dispatched flag for every Unity Ads format,
        // not just video, before init runs again.
        UnityAdsMediation.INSTANCE.reset();
        init(activity, listener);
    }

    @Override
    public boolean hasDependencies() {
        return UnityAdsMediation.INSTANCE.hasDependencies();
    }

    @Override
    public boolean isLoaded() {
        // False when no placement ID was configured; otherwise the SDK's readiness for exactly
        // this placement.
        return !PreConditions.isEmptyOrNull(key_placement_id) && UnityAds.isReady(key_placement_id);
    }

    @Override
    public boolean show(@NonNull final Activity activity,
                        @NonNull final String extra) {
        // Stored first so start, click and close events from this show report the caller's extra.
        setExtra(extra);
        boolean ok = false;
        if (isLoaded()) {
            // Swapping in this listener just before show routes all later SDK callbacks here until
            // another show or a reset replaces it; true only means show was requested.
            UnityAds.setListener(unityAdsExtendedListener);
            UnityAds.show(activity, key_placement_id);
            ok = true;
        }
        return ok;
    }

    /**
     * Click, start and finish are forwarded unfiltered; ready checks the placement ID first, and an
     * error counts only while this format's placement cannot show.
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
            // Other placements' readiness also reaches this listener once installed, so only the
            // own placement counts.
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

        // Every finish, whatever finishState holds, becomes a close notification and sends no
        // analytics event.
        @Override
        public void onUnityAdsFinish(final String placementId, final UnityAds.FinishState finishState) {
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

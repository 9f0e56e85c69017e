/*
 * Rewarded video adapter that loads and shows one Vungle placement through the shared
 * VungleMediation. setUp reads the app and placement ids from the config and registers the
 * placement, so it must run before init. init waits for the shared SDK start, then attaches a
 * one-shot listener that reports the first availability update for this placement as the load
 * result, and asks the SDK to load the ad. show swaps in a long-lived listener that forwards show,
 * close and click events to the delegates and analytics, rewards a successful view, and reloads
 * the placement after the ad ends.
 */
package com.lantano.mediationlayer.mediation.vungle;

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
import com.lantano.mediationlayer.utils.StringsConstants.DEBUG;
import com.vungle.publisher.AdConfig;
import com.vungle.publisher.VungleAdEventListener;
import com.vungle.publisher.VunglePub;

public final class VungleRewardedMediation extends RewardedMediation implements GeneralInterface {

    /**
     * Lets the one-shot load listener report only the first availability update for this placement
     * after each init.
     */
    private boolean dispatched = false;

    private String key_appId;
    private String key_placementId;

    @Override
    public int getName() {
        return MediationNames.MEDIATION_VUNGLE;
    }

    @Override
    public void setUp(@NonNull Config config) {
        super.setUp(config);
        // String.valueOf turns a missing config value into the text "null" instead of a null
        // reference, so these fields are never null.
        this.key_appId = String.valueOf(config.get(VungleMediation.KEY_APP_ID));
        this.key_placementId = String.valueOf(config.get(VungleMediation.KEY_PLACEMENT_ID));
        // Must run before the shared init first starts the SDK, or this placement is not among the
        // ids passed to it.
        VungleMediation.INSTANCE.setup(key_placementId);
    }

    @Override
    public void init(@NonNull Activity activity, @NonNull final MediationAdapter.MediationAdapterListener listener) {
        setMediationListener(listener);
        VungleMediation.INSTANCE.init(activity, key_appId, new MediationAdapter.MediationAdapterListener() {
            public void onLoad(boolean state) {
                if (state) {
                    VunglePub.getInstance().addEventListeners(new VungleAdEventListener() {
                        @Override
                        public void onAdEnd(@NonNull String placementReferenceId, boolean wasSuccessfulView, boolean wasCallToActionClicked) {

                        }

                        @Override
                        public void onAdStart(@NonNull String placementReferenceId) {

                        }

                        @Override
                        public void onUnableToPlayAd(@NonNull String placementReferenceId, @NonNull String reason) {

                        }

                        @Override
                        public void onAdAvailabilityUpdate(@NonNull String placementReferenceId, boolean isAdAvailable) {
                            if(placementReferenceId.equals(key_placementId)) {
                                if(!dispatched) {
                                    // The load listener removes itself before reporting, so later
                                    // availability updates reach only listeners added elsewhere,
                                    // such as eventListener from show.
                                    VunglePub.getInstance().removeEventListeners(this);
                                    dispatched = true;
                                    notifyMediationLoad(isAdAvailable);
                                    Logger.INSTANCE.d("Load:", getType(), getHumanReadableName(), isPremium() ? " premium" : "", isAdAvailable);
                                    Analytics.INSTANCE.send(getMediation(), isAdAvailable ? AnalyticsEvent.REQUEST_SUCCESSFUL : AnalyticsEvent.REQUEST_FAILED, getExtra());
                                }
                            }
                        }
                    });
                    // Cleared after the listener is attached and before loadAd, so the update
                    // caused by this load is the one reported.
                    dispatched = false;
                    VunglePub.getInstance().loadAd(key_placementId);
                } else {
                    // When the shared SDK did not start, the load fails at once and no listener is
                    // attached.
                    notifyMediationLoad(false);
                    Logger.INSTANCE.d("Load:", getType(), getHumanReadableName(), isPremium() ? " premium" : "", false);
                    Analytics.INSTANCE.send(getMediation(), AnalyticsEvent.REQUEST_FAILED, getExtra());
                }
            }
        });
    }

    @Override
    public void retry(@NonNull Activity activity, @NonNull MediationAdapter.MediationAdapterListener listener) {
        // Resetting the shared flag makes the following init start the SDK again; it also clears
        // the SDK's event listeners.
        VungleMediation.INSTANCE.reset();
        init(activity, listener);
    }

    @Override
    public boolean hasDependencies() {
        return VungleMediation.INSTANCE.hasDependencies();
    }

    @Override
    public boolean isLoaded() {
        return VunglePub.getInstance().isInitialized() && VunglePub.getInstance().isAdPlayable(key_placementId);
    }

    @Override
    public boolean show(@NonNull Activity activity, @NonNull String extra) {
        setExtra(extra);
        boolean result = true;
        if(isLoaded()) {
            // Replacing all registered listeners leaves only eventListener receiving callbacks
            // while the ad plays.
            VunglePub.getInstance().clearAndSetEventListeners(eventListener);
            // The next availability update for this placement is then skipped instead of being
            // logged as a load result.
            skipFirstCallback = true;
            VunglePub.getInstance().playAd(key_placementId, getVungleConfig());
        } else {
            result = false;
        }
        return result;
    }

    private boolean skipFirstCallback = false;
    private final VungleAdEventListener eventListener = new VungleAdEventListener() {
        @Override
        public void onAdEnd(@NonNull String placementReferenceId, boolean wasSuccessfulView, boolean wasCallToActionClicked) {
            if (placementReferenceId.equals(key_placementId)) {
                if (wasSuccessfulView) {
                    Logger.INSTANCE.d(DEBUG.REWARD, getType(), getHumanReadableName(), isPremium() ? " premium" : "", getExtra());
                }
                DelegateManager.INSTANCE.notifyOnClose(getType(), getHumanReadableName(), isPremium(), getExtra());
                if(wasCallToActionClicked) {
                    DelegateManager.INSTANCE.notifyOnClick(getType(), getHumanReadableName(), isPremium(), getExtra());
                    Analytics.INSTANCE.send(getMediation(), AnalyticsEvent.CLICK, getExtra());
                }
                // Reloads the placement after it closes when it is no longer playable; the
                // resulting update is logged by onAdAvailabilityUpdate below.
                if(!isLoaded()) {
                    VunglePub.getInstance().loadAd(key_placementId);
                }
            }
        }

        @Override
        public void onAdStart(@NonNull String placementReferenceId) {
            if (placementReferenceId.equals(key_placementId)) {
                DelegateManager.INSTANCE.notifyOnShow(getType(), getHumanReadableName(), isPremium(), getExtra());
                Analytics.INSTANCE.send(getMediation(), AnalyticsEvent.SHOW, getExtra());
            }
        }

        @Override
        public void onUnableToPlayAd(@NonNull String placementReferenceId, @NonNull String reason) {

        }

        @Override
        public void onAdAvailabilityUpdate(@NonNull String placementReferenceId, boolean isAdAvailable) {
            if(placementReferenceId.equals(key_placementId)) {
                if(!skipFirstCallback) {
                    Logger.INSTANCE.d("Load:", getType(), getHumanReadableName(), isPremium() ? " premium" : "", isAdAvailable);
                    Analytics.INSTANCE.send(getMediation(), isAdAvailable ? AnalyticsEvent.REQUEST_SUCCESSFUL : AnalyticsEvent.REQUEST_FAILED, getExtra());
                } else {
                    skipFirstCallback = false;
                }
            }
        }
    };

    @NonNull
    private AdConfig getVungleConfig() {
        // Plays with the SDK's global ad config, so options set there apply to every show of this
        // placement.
        return VunglePub.getInstance().getGlobalAdConfig();
    }
}

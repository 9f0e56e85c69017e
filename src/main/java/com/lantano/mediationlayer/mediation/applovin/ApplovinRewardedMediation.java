/*
 * Adapts an AppLovin incentivized interstitial to the mediation layer's rewarded slot. setUp must
 * run first to store the key. init then starts the shared SDK through ApplovinMediation, and once
 * the SDK reports enabled, an incentivized interstitial is created on it and preloaded. Load
 * results go to the mediation listener, logger and analytics. show hands the SDK four listeners
 * that forward show, close and click events to DelegateManager and Analytics, and closing an ad
 * starts the next preload.
 */
package com.lantano.mediationlayer.mediation.applovin;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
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

import java.util.Map;

public final class ApplovinRewardedMediation
        extends RewardedMediation
        implements GeneralInterface {

    /**
     * Read from the config in setUp and passed to the shared SDK on every init, but only the init
     * that first creates the SDK actually uses it.
     */
    private String key_keyId;
    /**
     * Null until the SDK reports enabled; isLoaded checks for null, so show returns false before
     * that.
     */
    private AppLovinIncentivizedInterstitial appLovinIncentivizedInterstitial;

    @Override
    public int getName() {
        // Same value as the video adapter in this package.
        return MediationNames.MEDIATION_APPLOVIN;
    }

    @Override
    public void setUp(@NonNull final Config config) {
        super.setUp(config);

        //key
        this.key_keyId = String.valueOf(config.get(ApplovinMediation.KEY_KEY_ID));
    }

    @Override
    public void init(@NonNull final Activity activity,
                     @NonNull final MediationAdapter.MediationAdapterListener listener) {

        // Stored first because the callback below may fire synchronously when the SDK is already
        // enabled, before init returns.
        setMediationListener(listener);

        ApplovinMediation.INSTANCE.init(activity, key_keyId, new MediationAdapter.MediationAdapterListener() {
            @Override
            public void onLoad(final boolean loaded) {
                // When the SDK is enabled, the load outcome is reported later by the preload
                // listener, not here; when it is disabled, a failed request is reported right
                // away.
                if (loaded) {
                    createRewarded();
                } else {
                    notifyMediationLoad(loaded);

                    //log
                    Logger.INSTANCE.d("Load:", getType(), getHumanReadableName(),
                            isPremium() ? " premium" : "", loaded);

                    //analytics
                    Analytics.INSTANCE.send(getMediation(), AnalyticsEvent.REQUEST_FAILED,
                            getExtra());
                }
            }
        });
    }

    @Override
    public void retry(@NonNull final Activity activity,
                      @NonNull final MediationAdapter.MediationAdapterListener listener) {
        // reset has no body, so init reuses the existing SDK instance, checks readiness again and
        // creates a fresh interstitial if the SDK is enabled.
        ApplovinMediation.INSTANCE.reset();
        init(activity, listener);
    }

    private void createRewarded() {
        // Replaces any earlier interstitial reference, so after a retry isLoaded and show refer
        // only to this new object.
        appLovinIncentivizedInterstitial = AppLovinIncentivizedInterstitial.create(
                ApplovinMediation.INSTANCE.getAppLovinSdk()
        );

        loadRewarded();
    }

    private void loadRewarded() {
        // The listener field is set during construction by its initializer, so it is non-null here
        // even though it is declared further down.
        appLovinIncentivizedInterstitial.preload(appLovinAdLoadListener);
    }

    //AppLovinAdLoadListener
    private final AppLovinAdLoadListener appLovinAdLoadListener = new AppLovinAdLoadListener() {
        @Override
        public void adReceived(AppLovinAd appLovinAd) {

            notifyMediationLoad(true);

            //log
            Logger.INSTANCE.d("Load:", getType(), getHumanReadableName(),
                    isPremium() ? " premium" : "", true);

            //analytics
            Analytics.INSTANCE.send(getMediation(), AnalyticsEvent.REQUEST_SUCCESSFUL,
                    getExtra());
        }

        @Override
        public void failedToReceiveAd(int errorCode) {

            // The error code is not forwarded; every failure reports false and REQUEST_FAILED in
            // the same way.
            notifyMediationLoad(false);

            //log
            Logger.INSTANCE.d("Load:", getType(), getHumanReadableName(),
                    isPremium() ? " premium" : "", false);

            //analytics
            Analytics.INSTANCE.send(getMediation(), AnalyticsEvent.REQUEST_FAILED,
                    getExtra());
        }
    };

    //AppLovinAdRewardListener
    private final AppLovinAdRewardListener adRewardListener = new AppLovinAdRewardListener() {
        @Override
        public void userRewardVerified(AppLovinAd appLovinAd, Map map) {
            Logger.INSTANCE.d(DEBUG.REWARD, getType(), getHumanReadableName(), isPremium() ? " premium" : "", getExtra());
        }

        @Override
        public void userOverQuota(AppLovinAd appLovinAd, Map map) {
        }

        @Override
        public void userRewardRejected(AppLovinAd appLovinAd, Map map) {
        }

        @Override
        public void validationRequestFailed(AppLovinAd appLovinAd, int errorCode) {
        }

        @Override
        public void userDeclinedToViewAd(AppLovinAd appLovinAd) {
        }
    };

    //AppLovinAdVideoPlaybackListener
    private final AppLovinAdVideoPlaybackListener adVideoPlaybackListener = new AppLovinAdVideoPlaybackListener() {
        @Override
        public void videoPlaybackBegan(AppLovinAd appLovinAd) {

        }

        @Override
        public void videoPlaybackEnded(AppLovinAd appLovinAd, double percentViewed, boolean fullyWatched) {

        }
    };

    //AppLovinAdDisplayListener
    private final AppLovinAdDisplayListener adDisplayListener = new AppLovinAdDisplayListener() {
        @Override
        public void adDisplayed(AppLovinAd appLovinAd) {
            //notify
            DelegateManager.INSTANCE.notifyOnShow(getType(), getHumanReadableName(),
                    isPremium(), getExtra());

            //analytics
            Analytics.INSTANCE.send(getMediation(), AnalyticsEvent.SHOW,
                    getExtra());
        }

        @Override
        public void adHidden(AppLovinAd appLovinAd) {

            //notify
            DelegateManager.INSTANCE.notifyOnClose(getType(), getHumanReadableName(),
                    isPremium(), getExtra());

            //re-load
            loadRewarded();
        }
    };

    //AppLovinAdClickListener
    private final AppLovinAdClickListener adClickListener = new AppLovinAdClickListener() {
        @Override
        public void adClicked(AppLovinAd appLovinAd) {
            //notify
            DelegateManager.INSTANCE.notifyOnClick(getType(), getHumanReadableName(),
                    isPremium(), getExtra());

            //analytics
            Analytics.INSTANCE.send(getMediation(), AnalyticsEvent.CLICK,
                    getExtra());
        }
    };

    //--------------------------------------------------------
    // DependencyInterface
    //--------------------------------------------------------
    @Override
    public boolean hasDependencies() {
        return ApplovinMediation.INSTANCE.hasDependencies();
    }

    //--------------------------------------------------------
    // GeneralInterface
    //--------------------------------------------------------
    @Override
    public boolean isLoaded() {
        // Readiness is asked of the SDK object on every call rather than cached, so it follows the
        // current state of the preload.
        return ( appLovinIncentivizedInterstitial != null &&
                appLovinIncentivizedInterstitial.isAdReadyToDisplay() );
    }

    @Override
    public boolean show(@NonNull final Activity activity,
                        @NonNull final String extra) {

        //store extra
        setExtra(extra);

        //check loaded
        boolean hasShown = false;
        // When nothing is ready, returns false without contacting the SDK. true only means the
        // show call was made; the actual display is reported later through adDisplayed.
        if (isLoaded()) {
            appLovinIncentivizedInterstitial.show(
                    activity, adRewardListener,
                    adVideoPlaybackListener,
                    adDisplayListener,
                    adClickListener
            );
            hasShown = true;
        }

        return hasShown;
    }
}

/*
 * Adapts an AppLovin interstitial dialog to the mediation layer's video slot. After setUp stores
 * the key, init starts the shared SDK through ApplovinMediation. When the SDK is enabled, a dialog
 * is built for the given activity with display, click and playback listeners, and an interstitial
 * ad is requested from the SDK's ad service. The received ad is kept in a field and rendered by
 * show, in a dialog built for the activity that show is given. Closing it spends the ad, notifies
 * delegates and requests the next ad, whose outcome goes to the mediation listener, logger and
 * analytics.
 */
package com.lantano.mediationlayer.mediation.applovin;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdService;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.lantano.mediationlayer.adapters.base.MediationAdapter;
import com.lantano.mediationlayer.adapters.interfaces.GeneralInterface;
import com.lantano.mediationlayer.adapters.models.Config;
import com.lantano.mediationlayer.analytics.Analytics;
import com.lantano.mediationlayer.analytics.AnalyticsEvent;
import com.lantano.mediationlayer.delegates.base.DelegateManager;
import com.lantano.mediationlayer.mediation.VideoMediation;
import com.lantano.mediationlayer.mediation.base.MediationNames;
import com.lantano.mediationlayer.utils.Logger;

public final class ApplovinVideoMediation
        extends VideoMediation
        implements GeneralInterface {

    /**
     * Read in setUp; it matters only to the init call that first creates the shared SDK.
     */
    private String key_keyId;
    /**
     * Built on each enabled init, bound to the activity that this init received, and again on each
     * show for the activity that show received.
     */
    private AppLovinInterstitialAdDialog appLovinInterstitialAdDialog;
    /**
     * The last ad delivered by loadNextAd, or null after a failed request or once shown and
     * closed; together with the dialog it decides isLoaded.
     */
    private AppLovinAd appLovinAd;

    @Override
    public int getName() {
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

        setMediationListener(listener);

        ApplovinMediation.INSTANCE.init(activity, key_keyId, new MediationAdapter.MediationAdapterListener() {
            @Override
            public void onLoad(final boolean loaded) {
                if (loaded) {
                    createInterstitial(activity);
                } else {
                    // A disabled SDK counts as a failed request; with an enabled SDK, the result
                    // is reported only after loadInterstitial gets an answer.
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
        // reset has no body, so this runs init again on the existing SDK and, if the SDK is
        // enabled, builds a new dialog and requests a new ad.
        ApplovinMediation.INSTANCE.reset();
        init(activity, listener);
    }

    private void createInterstitial(@NonNull final Activity activity) {

        this.appLovinInterstitialAdDialog = AppLovinInterstitialAd.create(
                ApplovinMediation.INSTANCE.getAppLovinSdk(),
                activity
        );

        //listener
        appLovinInterstitialAdDialog.setAdDisplayListener(appLovinAdDisplayListener);

        appLovinInterstitialAdDialog.setAdClickListener(appLovinAdClickListener);

        appLovinInterstitialAdDialog.setAdVideoPlaybackListener(appLovinAdVideoPlaybackListener);

        // Listeners are attached before the first request, so they are already in place for any
        // later showAndRender.
        loadInterstitial();
    }

    private void loadInterstitial() {

        // Uses the shared SDK's ad service, so getAppLovinSdk must already return the instance
        // created in ApplovinMediation.init.
        final AppLovinAdService appLovinAdService = ApplovinMediation.INSTANCE.getAppLovinSdk().getAdService();

        // Whichever callback fires updates appLovinAd before notifying, so isLoaded is already
        // accurate by the time the listener hears the result.
        appLovinAdService.loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {

            @Override
            public void adReceived(AppLovinAd ad) {

                appLovinAd = ad;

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

                appLovinAd = null;

                notifyMediationLoad(false);

                //log
                Logger.INSTANCE.d("Load:", getType(), getHumanReadableName(),
                        isPremium() ? " premium" : "", false);

                //analytics
                Analytics.INSTANCE.send(getMediation(), AnalyticsEvent.REQUEST_FAILED,
                        getExtra());
            }
        });
    }

    //AppLovinAdDisplayListener
    private final AppLovinAdDisplayListener appLovinAdDisplayListener = new AppLovinAdDisplayListener() {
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

            // The shown ad is spent. Requests the next ad; its result sets appLovinAd again and is
            // reported in the same way as the first load.
            ApplovinVideoMediation.this.appLovinAd = null;
            loadInterstitial();
        }
    };

    //AppLovinAdClickListener
    private final AppLovinAdClickListener appLovinAdClickListener = new AppLovinAdClickListener() {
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

    //AppLovinAdVideoPlaybackListener
    private final AppLovinAdVideoPlaybackListener appLovinAdVideoPlaybackListener = new AppLovinAdVideoPlaybackListener() {
        @Override
        public void videoPlaybackBegan(AppLovinAd appLovinAd) {

        }

        @Override
        public void videoPlaybackEnded(AppLovinAd appLovinAd, double percentViewed, boolean fullyWatched) {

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
        // Both must be non-null: the dialog exists only after an enabled init, and appLovinAd only
        // after a successful request.
        return (
                appLovinInterstitialAdDialog != null &&
                appLovinAd != null
        );
    }

    @Override
    public boolean show(@NonNull final Activity activity,
                        @NonNull final String extra) {

        //store extra
        setExtra(extra);

        //check loaded
        boolean hasShown = false;
        // When nothing is ready, returns false with no SDK call. true means showAndRender was
        // invoked; the display itself is reported later through adDisplayed.
        if (isLoaded()) {
            // Rendered over the activity given here: the one init received may be finished.
            appLovinInterstitialAdDialog = AppLovinInterstitialAd.create(ApplovinMediation.INSTANCE.getAppLovinSdk(), activity);
            appLovinInterstitialAdDialog.setAdDisplayListener(appLovinAdDisplayListener);
            appLovinInterstitialAdDialog.setAdClickListener(appLovinAdClickListener);
            appLovinInterstitialAdDialog.setAdVideoPlaybackListener(appLovinAdVideoPlaybackListener);
            appLovinInterstitialAdDialog.showAndRender(appLovinAd);
            hasShown = true;
        }

        return hasShown;
    }
}

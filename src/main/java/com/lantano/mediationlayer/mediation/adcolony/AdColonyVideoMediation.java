/*
 * Adapts AdColony interstitial zone requests, made with default ad options, to the video mediation
 * base class, in the same setUp-then-init order as the rewarded adapter. setUp reads the app and
 * zone ids and registers the zone with the shared AdColonyMediation singleton. init configures the
 * SDK once and requests an ad. The listener holds the filled ad for isLoaded and show. It forwards
 * load, show, close and click events to the mediation listener, delegates, logger and analytics,
 * drops a closed ad, and requests a new ad after a close or an expiry.
 */
package com.lantano.mediationlayer.mediation.adcolony;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;
import com.lantano.mediationlayer.adapters.base.MediationAdapter;
import com.lantano.mediationlayer.adapters.interfaces.GeneralInterface;
import com.lantano.mediationlayer.adapters.models.Config;
import com.lantano.mediationlayer.analytics.Analytics;
import com.lantano.mediationlayer.analytics.AnalyticsEvent;
import com.lantano.mediationlayer.delegates.base.DelegateManager;
import com.lantano.mediationlayer.mediation.VideoMediation;
import com.lantano.mediationlayer.mediation.base.MediationNames;
import com.lantano.mediationlayer.utils.Logger;

/**
 * AdColonyVideoMediation
 */
public final class AdColonyVideoMediation extends VideoMediation implements GeneralInterface {
    private String key_appId;
    private String key_id;

    /**
     * This is null until a request fills and again after a no-fill or a close; isLoaded and show
     * both read it.
     */
    private AdColonyInterstitial adColonyInterstitial;

    private final AdColonyInterstitialListener adColonyInterstitialListener
            = new AdColonyInterstitialListener() {
        @Override
        public void onRequestFilled(AdColonyInterstitial ad) {
            adColonyInterstitial = ad;
            notifyMediationLoad(true);
            Logger.INSTANCE.d("Load:",
                    getType(),
                    getHumanReadableName(),
                    isPremium() ? " premium" : "",
                    true);

            Analytics.INSTANCE.send(getMediation(), AnalyticsEvent.REQUEST_SUCCESSFUL, getExtra());
        }

        @Override
        public void onRequestNotFilled(AdColonyZone zone) {
            // Clearing it on a no-fill keeps isLoaded from reporting an older ad as ready.
            adColonyInterstitial = null;

            notifyMediationLoad(false);
            Logger.INSTANCE.d("Load:",
                    getType(),
                    getHumanReadableName(),
                    isPremium() ? " premium" : "",
                    false);

            Analytics.INSTANCE.send(getMediation(), AnalyticsEvent.REQUEST_FAILED, getExtra());
        }

        @Override
        public void onOpened(AdColonyInterstitial ad) {
            DelegateManager.INSTANCE.notifyOnShow(getType(), getHumanReadableName(), isPremium(), getExtra());
            Analytics.INSTANCE.send(getMediation(), AnalyticsEvent.SHOW, getExtra());
        }

        @Override
        public void onClosed(AdColonyInterstitial ad) {
            DelegateManager.INSTANCE.notifyOnClose(getType(), getHumanReadableName(), isPremium(), getExtra());
            // The closed ad is spent: dropped, and a new one requested right after the close so the
            // next show has an ad.
            adColonyInterstitial = null;
            loadVideo();
        }

        @Override
        public void onClicked(AdColonyInterstitial ad) {
            DelegateManager.INSTANCE.notifyOnClick(getType(), getHumanReadableName(), isPremium(), getExtra());
            Analytics.INSTANCE.send(getMediation(), AnalyticsEvent.CLICK, getExtra());
        }

        @Override
        public void onExpiring(AdColonyInterstitial ad) {
            // The expiring ad is kept until the replacement request answers, and isLoaded already
            // treats it as unavailable once the SDK marks it expired.
            loadVideo();
        }
    };

    @Override
    public int getName() {
        return MediationNames.MEDIATION_ADCOLONY;
    }

    @Override
    public void setUp(@NonNull Config config) {
        super.setUp(config);
        key_appId = String.valueOf(config.get(AdColonyMediation.KEY_APP_ID));
        key_id = String.valueOf(config.get(AdColonyMediation.KEY_ID));

        // Registers this zone so the shared one-time configure includes it, which requires this to
        // run before either adapter's first init.
        AdColonyMediation.INSTANCE.setup(getType(), key_id);
    }

    @Override
    public void init(@NonNull Activity activity, @NonNull MediationAdapter.MediationAdapterListener delegate) {
        setMediationListener(delegate);

        AdColonyMediation.INSTANCE.init(activity, key_appId);
        loadVideo();
    }

    @Override
    public void retry(@NonNull Activity activity, @NonNull MediationAdapter.MediationAdapterListener delegate) {
        // Clears the shared once-only flag, so the SDK is configured again with all registered
        // zones before a new ad is requested.
        AdColonyMediation.INSTANCE.reset();
        init(activity, delegate);
    }

    private void loadVideo() {
        // No ad options are passed here, unlike the rewarded adapter's dialog settings.
        AdColony.requestInterstitial(key_id, adColonyInterstitialListener);
    }

    @Override
    public boolean hasDependencies() {
        return AdColonyMediation.INSTANCE.hasDependencies();
    }

    @Override
    public boolean isLoaded() {
        return adColonyInterstitial != null && !adColonyInterstitial.isExpired();
    }

    @Override
    public boolean show(@NonNull Activity activity, @NonNull String point) {
        setExtra(point);
        // Returns false without calling show when no unexpired ad is held.
        return isLoaded() && adColonyInterstitial.show();
    }
}

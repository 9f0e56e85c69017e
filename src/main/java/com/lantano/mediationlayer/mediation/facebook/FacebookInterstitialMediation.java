/*
 * Wraps a Facebook InterstitialAd as an interstitial network. init stores the listener, creates
 * the ad for the configured placement id and starts a load. The ad listener reports load results,
 * shows, clicks and closes to the mediation listener, Logger, DelegateManager and Analytics. show
 * stores the extra first so these callbacks carry it, and each dismissal starts a new load on the
 * same ad, so the next show can work without another init.
 */
package com.lantano.mediationlayer.mediation.facebook;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.lantano.mediationlayer.adapters.base.MediationAdapter;
import com.lantano.mediationlayer.adapters.interfaces.GeneralInterface;
import com.lantano.mediationlayer.analytics.Analytics;
import com.lantano.mediationlayer.analytics.AnalyticsEvent;
import com.lantano.mediationlayer.delegates.base.DelegateManager;
import com.lantano.mediationlayer.mediation.InterstitialMediation;
import com.lantano.mediationlayer.mediation.base.MediationNames;
import com.lantano.mediationlayer.utils.Logger;

/**
 * Interstitial mediation Facebook
 */
public final class FacebookInterstitialMediation extends InterstitialMediation implements GeneralInterface {

    /**
     * Null until init runs; each init or retry replaces it with a new ad and a new listener.
     */
    private InterstitialAd interstitialAd;

    @Override
    public int getName() {
        return MediationNames.MEDIATION_FACEBOOK;
    }

    @Override
    public void init(@NonNull Activity activity, @NonNull MediationAdapter.MediationAdapterListener listener) {

        setMediationListener(listener);

        String placementId = String.valueOf(getConfig().get(FacebookMediation.KEY_PLACEMENT_ID));

        if (interstitialAd != null) interstitialAd.destroy();
        interstitialAd = new InterstitialAd(activity, placementId);
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Unlike the banner, load results are logged and sent to analytics every time, and
                // the mediation listener is never detached, so the reload after each dismissal
                // reports its result too.
                notifyMediationLoad(false);
                Logger.INSTANCE.d("Load:", getType(), getHumanReadableName(), isPremium() ? " premium" : "", false);
                Analytics.INSTANCE.send(getMediation(), AnalyticsEvent.REQUEST_FAILED, getExtra());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                notifyMediationLoad(true);
                Logger.INSTANCE.d("Load:", getType(), getHumanReadableName(), isPremium() ? " premium" : "", true);
                Analytics.INSTANCE.send(getMediation(), AnalyticsEvent.REQUEST_SUCCESSFUL, getExtra());
            }

            @Override
            public void onAdClicked(Ad ad) {
                DelegateManager.INSTANCE.notifyOnClick(getType(), getHumanReadableName(), isPremium(), getExtra());
                Analytics.INSTANCE.send(getMediation(), AnalyticsEvent.CLICK, getExtra());
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                DelegateManager.INSTANCE.notifyOnShow(getType(), getHumanReadableName(), isPremium(), getExtra());
                Analytics.INSTANCE.send(getMediation(), AnalyticsEvent.SHOW, getExtra());
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                DelegateManager.INSTANCE.notifyOnClose(getType(), getHumanReadableName(), isPremium(), getExtra());
                interstitialAd.loadAd();
            }
        });

        interstitialAd.loadAd();
    }

    @Override
    public boolean hasDependencies() {
        return FacebookMediation.INSTANCE.hasDependencies();
    }

    @Override
    public boolean isLoaded() {
        // The null check covers calls made before init has created the ad.
        return interstitialAd != null && interstitialAd.isAdLoaded();
    }

    @Override
    public void retry(@NonNull Activity activity, @NonNull MediationAdapter.MediationAdapterListener listener) {
        init(activity, listener);
    }

    @Override
    public boolean show(@NonNull Activity activity, @NonNull String extra) {
        // The extra is stored even when nothing gets shown, so later callbacks carry the most
        // recent caller's extra.
        setExtra(extra);
        if (isLoaded()) {
            interstitialAd.show();
            return true;
        }
        return false;
    }
}

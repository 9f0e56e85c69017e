/*
 * Drives an InterstitialAd for the mediation layer: init creates the ad from the configured unit
 * id, keeps the built request and loads it, and the listener callbacks set the loaded flag and
 * send load, show, click and close events. show displays the ad only when isLoaded holds. Closing
 * the ad spends it and starts a new load with the stored request so another one can be ready for
 * the next show.
 * retry reruns init, which replaces the ad object.
 */
package com.lantano.mediationlayer.mediation.admob;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.lantano.mediationlayer.adapters.base.MediationAdapter;
import com.lantano.mediationlayer.adapters.interfaces.GeneralInterface;
import com.lantano.mediationlayer.analytics.Analytics;
import com.lantano.mediationlayer.analytics.AnalyticsEvent;
import com.lantano.mediationlayer.delegates.base.DelegateManager;
import com.lantano.mediationlayer.mediation.InterstitialMediation;
import com.lantano.mediationlayer.mediation.base.MediationNames;
import com.lantano.mediationlayer.utils.Logger;

/**
 * Implementation of the Admob interstitial.
 */

public final class AdmobInterstitialMediation extends InterstitialMediation implements GeneralInterface {

    private InterstitialAd interstitialAd;
    /**
     * Kept so onAdClosed can reload with the same request without rebuilding it.
     */
    private AdRequest adRequest;
    private boolean loaded = false;

    @Override
    public int getName() {
        return MediationNames.MEDIATION_ADMOB;
    }

    @Override
    public void init(@NonNull Activity activity, @NonNull MediationAdapter.MediationAdapterListener mediationListener) {
        setMediationListener(mediationListener);

        String adPlacementId = String.valueOf(getConfig().get(AdmobMediation.KEY_ID));

        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                loaded = true;
                notifyMediationLoad(loaded);

                // Unlike the banner, the listener is never removed here, so every load result,
                // including reloads after a close, is logged and sent to analytics.
                Logger.INSTANCE.d("Load:", getType(), getHumanReadableName(), isPremium() ? " premium" : "", loaded);
                Analytics.INSTANCE.send(getMediation(), AnalyticsEvent.REQUEST_SUCCESSFUL, getExtra());
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                loaded = false;
                notifyMediationLoad(loaded);

                Logger.INSTANCE.d("Load:", getType(), getHumanReadableName(), isPremium() ? " premium" : "", loaded);
                Analytics.INSTANCE.send(getMediation(), AnalyticsEvent.REQUEST_FAILED, getExtra());
            }

            @Override
            public void onAdOpened() {
                // Opening the interstitial counts as a show, while leaving the app from it counts
                // as the click.
                DelegateManager.INSTANCE.notifyOnShow(getType(), getHumanReadableName(), isPremium(), getExtra());
                Analytics.INSTANCE.send(getMediation(), AnalyticsEvent.SHOW, getExtra());
            }

            @Override
            public void onAdLeftApplication() {
                DelegateManager.INSTANCE.notifyOnClick(getType(), getHumanReadableName(), isPremium(), getExtra());
                Analytics.INSTANCE.send(getMediation(), AnalyticsEvent.CLICK, getExtra());
            }

            @Override
            public void onAdClosed() {
                DelegateManager.INSTANCE.notifyOnClose(getType(), getHumanReadableName(), isPremium(), getExtra());
                // The closed ad is spent: not loaded until the reload after the close answers.
                loaded = false;
                interstitialAd.loadAd(adRequest);
            }
        });

        interstitialAd.setAdUnitId(adPlacementId);

        adRequest = new AdRequest.Builder()
                .addTestDevice("TEST_DEVICE_ID_PLACEHOLDER")
                .build();
        interstitialAd.loadAd(adRequest);
    }

    @Override
    public void retry(@NonNull Activity activity, @NonNull MediationAdapter.MediationAdapterListener mediationListener) {
        init(activity, mediationListener);
    }

    @Override
    public boolean hasDependencies() {
        return AdmobMediation.INSTANCE.hasDependencies();
    }

    @Override
    public boolean isLoaded() {
        // False before the first init, while interstitialAd is still null, as well as when the
        // last load failed.
        return interstitialAd != null && loaded;
    }

    @Override
    public boolean show(@NonNull Activity activity, @NonNull String extra) {
        // Extra is stored before the load check so the show, click and close callbacks report it.
        setExtra(extra);
        if (isLoaded()) {
            interstitialAd.show();
            return true;
        } else {
            return false;
        }
    }
}

/*
 * Wraps an AdView as a banner source for the mediation layer: init builds a fresh smart-size view
 * from the configured ad unit id, starts a load, and reports the outcome through
 * notifyMediationLoad, logging and analytics. The ad listener callbacks write the loaded flag,
 * which isLoaded reads, and the base class gets the view through getViewAd. retry simply reruns
 * init, and pause and resume reach the view only once init has created it.
 */
package com.lantano.mediationlayer.mediation.admob;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.lantano.mediationlayer.adapters.base.MediationAdapter;
import com.lantano.mediationlayer.adapters.interfaces.BannerInterface;
import com.lantano.mediationlayer.analytics.Analytics;
import com.lantano.mediationlayer.analytics.AnalyticsEvent;
import com.lantano.mediationlayer.delegates.base.DelegateManager;
import com.lantano.mediationlayer.mediation.BannerMediation;
import com.lantano.mediationlayer.mediation.base.MediationNames;
import com.lantano.mediationlayer.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of the Admob banner ad.
 */

public final class AdmobBannerMediation extends BannerMediation implements BannerInterface {

    /**
     * Null until the first init; each init or retry replaces it with a new view.
     */
    private AdView adView;
    private boolean loaded = false;

    @Override
    public int getName() {
        // Same code that AdmobInterstitialMediation returns and that AdmobMediation passes to its
        // dependency check.
        return MediationNames.MEDIATION_ADMOB;
    }

    @Nullable
    @Override
    protected ViewGroup getViewAd() {
        return adView;
    }

    @NonNull
    @Override
    protected List<Pair<String, String>> getCustomAnalyticsParams() {
        // A new empty list on every call, so this source adds no extra analytics fields.
        return new ArrayList<>();
    }

    @Override
    public void init(@NonNull Activity activity, @NonNull MediationAdapter.MediationAdapterListener mediationListener) {
        setMediationListener(mediationListener);

        // String.valueOf turns a missing config entry into the text "null" rather than throwing.
        String adPlacementId = String.valueOf(getConfig().get(AdmobMediation.KEY_ID));

        if (adView != null) adView.destroy();
        adView = new AdView(activity);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                loaded = true;
                notifyMediationLoad(loaded);

                // Logging and analytics run only while a listener is still attached, and it is
                // removed right after, so only the first load result after init or retry is
                // reported this way.
                if (hasMediationListener()) {
                    Logger.INSTANCE.d("Load:", getType(), getHumanReadableName(), isPremium() ? " premium" : "", loaded);
                    Analytics.INSTANCE.send(getMediation(), AnalyticsEvent.REQUEST_SUCCESSFUL, getExtra());
                }

                removeMediationListener();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                loaded = false;
                notifyMediationLoad(loaded);

                if (hasMediationListener()) {
                    Logger.INSTANCE.d("Load:", getType(), getHumanReadableName(), isPremium() ? " premium" : "", loaded);
                    Analytics.INSTANCE.send(getMediation(), AnalyticsEvent.REQUEST_FAILED, getExtra());
                }

                removeMediationListener();
            }

            @Override
            public void onAdOpened() {
                // For a banner, the ad opening is reported as a click.
                DelegateManager.INSTANCE.notifyOnClick(getType(), getHumanReadableName(), isPremium(), getExtra());
                Analytics.INSTANCE.send(getMediation(), AnalyticsEvent.CLICK, getExtra());
            }

            @Override
            public void onAdLeftApplication() {}

            @Override
            public void onAdClosed() {}
        });

        adView.setAdUnitId(adPlacementId);
        adView.setAdSize(AdSize.SMART_BANNER);

        AdRequest request = new AdRequest.Builder()
                .addTestDevice("TEST_DEVICE_ID_PLACEHOLDER")
                .build();
        adView.loadAd(request);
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
        return loaded;
    }

    @Override
    public void pause() {
        // The null check is needed because pause or resume can arrive before init has created the
        // view.
        if (adView != null) adView.pause();
    }

    @Override
    public void resume() {
        if (adView != null) adView.resume();
    }
}

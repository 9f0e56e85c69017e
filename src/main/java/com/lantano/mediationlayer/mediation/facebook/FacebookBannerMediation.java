/*
 * Wraps a Facebook AdView as a banner network. init stores the mediation listener, builds a
 * BANNER_HEIGHT_50 view for the configured placement id and starts a load. The AdListener
 * callbacks record the outcome in loaded, pass it on through notifyMediationLoad, log it, send
 * analytics and then drop the listener. getViewAd hands the view to the base class, and retry just
 * runs init again, which builds a fresh AdView.
 */
package com.lantano.mediationlayer.mediation.facebook;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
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
 * Banner mediation Facebook
 */
public final class FacebookBannerMediation extends BannerMediation implements BannerInterface {

    /**
     * Set only by the load callbacks: it stays false until the first onAdLoaded and goes back to
     * false on onError.
     */
    private boolean loaded = false;

    /**
     * Null until init runs, so getViewAd returns null before the first load attempt.
     */
    private AdView adView;

    @Override
    public int getName() {
        return MediationNames.MEDIATION_FACEBOOK;
    }

    @Nullable
    @Override
    protected ViewGroup getViewAd() {
        return adView;
    }

    @NonNull
    @Override
    protected List<Pair<String, String>> getCustomAnalyticsParams() {
        return new ArrayList<>();
    }

    @Override
    public void init(@NonNull Activity activity, @NonNull MediationAdapter.MediationAdapterListener listener) {

        setMediationListener(listener);

        // String.valueOf gives the text "null" for a missing key instead of throwing.
        String placementId = String.valueOf(getConfig().get(FacebookMediation.KEY_PLACEMENT_ID));

        if (adView != null) adView.destroy();
        adView = new AdView(activity, placementId, AdSize.BANNER_HEIGHT_50);

        adView.setAdListener(new AdListener() {

            @Override
            public void onError(Ad ad, AdError adError) {
                loaded = false;
                notifyMediationLoad(loaded);

                // notifyMediationLoad above always runs, but the log line and the REQUEST_FAILED
                // event go out only while a listener is still attached.
                if (hasMediationListener()) {
                    Logger.INSTANCE.d("Load:", getType(), getHumanReadableName(), isPremium() ? " premium" : "", loaded);
                    Analytics.INSTANCE.send(getMediation(), AnalyticsEvent.REQUEST_FAILED, getExtra());
                }

                // The listener is detached after the first result, so later load callbacks skip
                // the logging and analytics block until retry or init attaches a new one.
                removeMediationListener();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                loaded = true;
                notifyMediationLoad(loaded);

                if (hasMediationListener()) {
                    Logger.INSTANCE.d("Load:", getType(), getHumanReadableName(), isPremium() ? " premium" : "", loaded);
                    Analytics.INSTANCE.send(getMediation(), AnalyticsEvent.REQUEST_SUCCESSFUL, getExtra());
                }

                removeMediationListener();
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Clicks are forwarded and counted whether or not a listener is attached, using
                // whatever getExtra currently holds.
                DelegateManager.INSTANCE.notifyOnClick(getType(), getHumanReadableName(), isPremium(), getExtra());
                Analytics.INSTANCE.send(getMediation(), AnalyticsEvent.CLICK, getExtra());
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

        });
        adView.loadAd();
    }

    @Override
    public boolean hasDependencies() {
        return FacebookMediation.INSTANCE.hasDependencies();
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public void retry(@NonNull Activity activity, @NonNull MediationAdapter.MediationAdapterListener listener) {
        init(activity, listener);
    }
}

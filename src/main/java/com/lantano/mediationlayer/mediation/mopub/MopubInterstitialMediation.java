/*
 * Wraps a MoPub interstitial as an interstitial mediation source. init builds a MoPubInterstitial
 * from the config's "id" entry, attaches a listener and loads it. Readiness is not stored locally:
 * isLoaded asks the interstitial itself. Every load outcome is notified, logged and sent to
 * analytics, since the mediation listener is never removed here. Show, click and close go to
 * DelegateManager, and a dismissal immediately loads the next ad, so the cycle is show, dismiss,
 * reload.
 */
package com.lantano.mediationlayer.mediation.mopub;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.lantano.mediationlayer.adapters.base.MediationAdapter;
import com.lantano.mediationlayer.adapters.interfaces.GeneralInterface;
import com.lantano.mediationlayer.analytics.Analytics;
import com.lantano.mediationlayer.analytics.AnalyticsEvent;
import com.lantano.mediationlayer.delegates.base.DelegateManager;
import com.lantano.mediationlayer.mediation.InterstitialMediation;
import com.lantano.mediationlayer.mediation.base.MediationNames;
import com.lantano.mediationlayer.utils.Logger;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

public final class MopubInterstitialMediation extends InterstitialMediation implements GeneralInterface {

    /**
     * Null until init; replaced by a new instance on each init or retry.
     */
    MoPubInterstitial moPubInterstitial;

    @Override
    public int getName() {
        return MediationNames.MEDIATION_MOPUB;
    }

    @Override
    public void init(@NonNull Activity activity, @NonNull MediationAdapter.MediationAdapterListener adapterListener) {
        setMediationListener(adapterListener);
        final String key_id = String.valueOf(getConfig().get("id"));
        moPubInterstitial = new MoPubInterstitial(activity, key_id);
        moPubInterstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(MoPubInterstitial moPubInterstitial) {
                boolean loaded = true;
                //listeners
                notifyMediationLoad(loaded);
                Logger.INSTANCE.d( "Load:", getType(), getHumanReadableName(), isPremium() ? " premium" : "", loaded);
                Analytics.INSTANCE.send(getMediation(), AnalyticsEvent.REQUEST_SUCCESSFUL, getExtra());
            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial moPubInterstitial, MoPubErrorCode moPubErrorCode) {
                boolean loaded = false;
                //listeners
                notifyMediationLoad(loaded);
                Logger.INSTANCE.d( "Load:", getType(), getHumanReadableName(), isPremium() ? " premium" : "", loaded);
                Analytics.INSTANCE.send(getMediation(), AnalyticsEvent.REQUEST_FAILED, getExtra());
            }

            @Override
            public void onInterstitialShown(MoPubInterstitial moPubInterstitial) {
                DelegateManager.INSTANCE.notifyOnShow(getType(), getHumanReadableName(), isPremium(), getExtra());
                Analytics.INSTANCE.send(getMediation(), AnalyticsEvent.SHOW, getExtra());
            }

            @Override
            public void onInterstitialClicked(MoPubInterstitial moPubInterstitial) {
                DelegateManager.INSTANCE.notifyOnClick(getType(), getHumanReadableName(), isPremium(), getExtra());
                Analytics.INSTANCE.send(getMediation(), AnalyticsEvent.CLICK, getExtra());
            }

            @Override
            public void onInterstitialDismissed(MoPubInterstitial moPubInterstitial) {
                DelegateManager.INSTANCE.notifyOnClose(getType(), getHumanReadableName(), isPremium(), getExtra());
                // Preloads the next ad right after close; the result comes back through
                // onInterstitialLoaded or onInterstitialFailed like the first load.
                moPubInterstitial.load();
            }
        });
        moPubInterstitial.load();
    }

    @Override
    public void retry(@NonNull Activity activity, @NonNull MediationAdapter.MediationAdapterListener adapterListener) {
        init(activity, adapterListener);
    }

    @Override
    public boolean hasDependencies() {
        return MopubMediation.INSTANCE.hasDependencies();
    }

    @Override
    public boolean isLoaded() {
        // The null check lets isLoaded and show be called before init and just answer false.
        return moPubInterstitial != null && moPubInterstitial.isReady();
    }

    @Override
    public boolean show(@NonNull Activity activity, @NonNull String extra) {
        // Extra is recorded before the readiness check, so SHOW, CLICK and close events raised by
        // this display carry it through getExtra, even when nothing is shown.
        setExtra(extra);
        boolean shown = false;
        if(isLoaded()){
            moPubInterstitial.show();
            shown = true;
        }
        // False means nothing was displayed, for example before init or while a load is still
        // pending.
        return shown;
    }

}

/*
 * Wraps an InMobi interstitial for the mediation layer. setUp stores the account and placement
 * keys. init starts the shared SDK once, builds an interstitial whose listener reports load
 * results, shows, closes and clicks, and then requests the first ad. show only calls the SDK while
 * isLoaded is true. Every dismissal requests a new ad, so after the first load the adapter keeps
 * trying to hold one ad ready.
 */
package com.lantano.mediationlayer.mediation.inmobi;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.lantano.mediationlayer.adapters.base.MediationAdapter;
import com.lantano.mediationlayer.adapters.interfaces.GeneralInterface;
import com.lantano.mediationlayer.adapters.models.Config;
import com.lantano.mediationlayer.analytics.Analytics;
import com.lantano.mediationlayer.analytics.AnalyticsEvent;
import com.lantano.mediationlayer.delegates.base.DelegateManager;
import com.lantano.mediationlayer.mediation.InterstitialMediation;
import com.lantano.mediationlayer.mediation.base.MediationNames;
import com.lantano.mediationlayer.utils.Logger;

import java.util.Map;

public final class InmobiInterstitialMediation extends InterstitialMediation implements GeneralInterface {

    /**
     * Set by the load callbacks, and cleared when an ad closes or fails to display.
     */
    private boolean loaded;

    /**
     * Key fields
     */
    private String key_id;
    private String key_placement_id;

    /**
     * InMobi interstitial, used to mediation the request for ad
     */
    private InMobiInterstitial inMobiInterstitial;


    public InmobiInterstitialMediation() {
        this.loaded = false;
    }

    /**
     * {@inheritDoc}
     *
     * @return the InMobi mediation name id
     */
    @Override
    public int getName() {
        return MediationNames.MEDIATION_INMOBI;
    }

    /**
     * {@inheritDoc}
     *
     * @param config {@link Config} used to unpack {@link #key_id} and {@link #key_placement_id}
     */
    @Override
    public void setUp(@NonNull Config config) {
        super.setUp(config);
        /**
         * Key_id and key_placement_id that identifies this mediation
         */
        this.key_id = String.valueOf(config.get(InmobiMediation.KEY_ID));
        // A null entry becomes the text "null", which Long.valueOf in init rejects with a
        // NumberFormatException.
        this.key_placement_id = String.valueOf(config.get(InmobiMediation.KEY_PLACEMENT_ID));
    }

    /**
     * InmobiInterstitialMediation ad builds and it loads the contents of the ad.
     *
     * @param activity            {@link Activity}
     * @param mediationAdListener {@link MediationAdapter.MediationAdapterListener} interface used to notify the
     *                            loads/failure by the callbacks
     */
    @Override
    public void init(@NonNull Activity activity,
                     @NonNull final MediationAdapter.MediationAdapterListener mediationAdListener) {
        // The listener is never removed in this class. Every load result, including those after a
        // dismissal, reaches notifyMediationLoad, the log and analytics.
        setMediationListener(mediationAdListener);

        InmobiMediation.INSTANCE.init(activity, key_id);

        // The listener goes into the constructor, so it is attached before load is called below.
        inMobiInterstitial = new InMobiInterstitial(activity, Long.valueOf(key_placement_id), new InMobiInterstitial.InterstitialAdListener2() {
            @Override
            public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial) {
                loaded = true;
                notifyMediationLoad(loaded);

                Logger.INSTANCE.d("Load:", getType(), getHumanReadableName(),
                        isPremium() ? " premium" : "", loaded);
                Analytics.INSTANCE.send(getMediation(), AnalyticsEvent.REQUEST_SUCCESSFUL, getExtra());
            }

            @Override
            public void onAdReceived(InMobiInterstitial inMobiInterstitial) {

            }

            @Override
            public void onAdRewardActionCompleted(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {

            }

            @Override
            public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus inMobiAdRequestStatus) {
                loaded = false;
                notifyMediationLoad(loaded);

                Logger.INSTANCE.d("Load:", getType(), getHumanReadableName(),
                        isPremium() ? " premium" : "", loaded);
                Analytics.INSTANCE.send(getMediation(), AnalyticsEvent.REQUEST_FAILED, getExtra());
            }

            @Override
            public void onAdDisplayFailed(InMobiInterstitial inMobiInterstitial) {
                // Nothing was shown: the ad is closed for whoever waits on it, and the next one
                // loads.
                loaded = false;
                DelegateManager.INSTANCE.notifyOnClose(getType(), getHumanReadableName(),
                        isPremium(), getExtra());
                inMobiInterstitial.load();
            }

            @Override
            public void onAdWillDisplay(InMobiInterstitial inMobiInterstitial) {

            }

            @Override
            public void onAdDisplayed(InMobiInterstitial inMobiInterstitial) {
                DelegateManager.INSTANCE.notifyOnShow(getType(), getHumanReadableName(),
                        isPremium(), getExtra());
                Analytics.INSTANCE.send(getMediation(), AnalyticsEvent.SHOW, getExtra());
            }

            @Override
            public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
                DelegateManager.INSTANCE.notifyOnClose(getType(), getHumanReadableName(),
                        isPremium(), getExtra());
                // The closed ad is spent. The next one is requested at once; the result comes back
                // through onAdLoadSucceeded or onAdLoadFailed and updates loaded.
                loaded = false;
                inMobiInterstitial.load();
            }

            @Override
            public void onAdInteraction(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {

            }

            @Override
            public void onUserLeftApplication(InMobiInterstitial inMobiInterstitial) {
                // Clicks are reported when the user leaves the app, not from onAdInteraction,
                // which does nothing here.
                DelegateManager.INSTANCE.notifyOnClick(getType(), getHumanReadableName(),
                        isPremium(), getExtra());
                Analytics.INSTANCE.send(getMediation(), AnalyticsEvent.CLICK, getExtra());
            }
        });
        inMobiInterstitial.load();

    }

    @Override
    public void retry(@NonNull final Activity activity, @NonNull final MediationAdapter.MediationAdapterListener mediationAdListener) {
        // Clears the shared SDK flag so init starts the SDK again, then builds a fresh
        // interstitial that replaces the current one.
        InmobiMediation.INSTANCE.reset();
        init(activity, mediationAdListener);
    }

    @Override
    public boolean hasDependencies() {
        return InmobiMediation.INSTANCE.hasDependencies();
    }

    @Override
    public boolean isLoaded() {
        return inMobiInterstitial != null && loaded;
    }

    @Override
    public boolean show(@NonNull Activity activity, @NonNull String extra) {
        // The extra is stored even when nothing is shown, so later callbacks and analytics events
        // carry it.
        setExtra(extra);
        // Returns false without calling the SDK when init has not run or the last load result was
        // a failure.
        if (isLoaded()) {
            inMobiInterstitial.show();
            return true;
        }
        return false;
    }
}

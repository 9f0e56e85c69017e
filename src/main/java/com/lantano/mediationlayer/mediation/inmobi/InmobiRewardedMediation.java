/*
 * Serves rewarded ads through an InMobi interstitial object, following the same flow as the
 * interstitial adapter. setUp stores the keys. init starts the shared SDK once, builds the ad with
 * a listener and requests it. The listener turns load results, shows, closes and clicks into
 * notifications and analytics events, and each close requests another ad. show calls the SDK only
 * while isLoaded is true.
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
import com.lantano.mediationlayer.mediation.RewardedMediation;
import com.lantano.mediationlayer.mediation.base.MediationNames;
import com.lantano.mediationlayer.utils.Logger;
import com.lantano.mediationlayer.utils.StringsConstants.DEBUG;

import java.util.Map;

public final class InmobiRewardedMediation extends RewardedMediation implements GeneralInterface {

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
     * InMobi interstitial used for the rewarded ad, used to mediation the request for ad
     */
    private InMobiInterstitial inMobiRewarded;


    public InmobiRewardedMediation() {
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
     * InmobiRewardedMediation ad builds and it loads the contents of the ad.
     *
     * @param activity            {@link Activity}
     * @param mediationAdListener {@link MediationAdapter.MediationAdapterListener} interface used to notify the
     *                            loads/failure by the callbacks
     */
    @Override
    public void init(@NonNull Activity activity,
                     @NonNull final MediationAdapter.MediationAdapterListener mediationAdListener) {
        // Kept for the whole life of the ad, so every later load result, not just the first,
        // reaches notifyMediationLoad.
        setMediationListener(mediationAdListener);

        InmobiMediation.INSTANCE.init(activity, key_id);

        // The placement key must parse as a long. The listener is given to the constructor, so it
        // is attached before the load below.
        inMobiRewarded = new InMobiInterstitial(activity, Long.valueOf(key_placement_id), new InMobiInterstitial.InterstitialAdListener2() {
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
                Logger.INSTANCE.d(DEBUG.REWARD, getType(), getHumanReadableName(), isPremium() ? " premium" : "", getExtra());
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
                // The closed ad is spent: not loaded until the reload started here answers.
                loaded = false;
                inMobiInterstitial.load();
            }

            @Override
            public void onAdInteraction(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {

            }

            @Override
            public void onUserLeftApplication(InMobiInterstitial inMobiInterstitial) {
                // A click is reported when the user leaves the app, not from onAdInteraction.
                DelegateManager.INSTANCE.notifyOnClick(getType(), getHumanReadableName(),
                        isPremium(), getExtra());
                Analytics.INSTANCE.send(getMediation(), AnalyticsEvent.CLICK, getExtra());
            }
        });
        inMobiRewarded.load();

    }


    @Override
    public void retry(@NonNull final Activity activity, @NonNull final MediationAdapter.MediationAdapterListener mediationAdListener) {
        // Clears the flag shared with the other InMobi adapters so the SDK is started again, then
        // builds a replacement ad.
        InmobiMediation.INSTANCE.reset();
        init(activity, mediationAdListener);
    }

    @Override
    public boolean hasDependencies() {
        return InmobiMediation.INSTANCE.hasDependencies();
    }

    @Override
    public boolean isLoaded() {
        return inMobiRewarded != null && loaded;
    }

    @Override
    public boolean show(@NonNull Activity activity, @NonNull String extra) {
        // Stored before the check, so the extra is kept even when show returns false.
        setExtra(extra);
        // False when init has not run or the last load failed; the SDK show is then never called.
        if (isLoaded()) {
            inMobiRewarded.show();
            return true;
        }
        return false;
    }
}

/*
 * Wraps a StartApp rewarded video as a mediation rewarded format. setUp stores the app id, init
 * starts the shared SDK and then creates a StartAppAd and loads it in REWARDED_VIDEO mode. show
 * displays it only when isLoaded holds, with show, click and close reported through
 * adDisplayListener, and a video watched to its end rewarded through videoListener. After a close
 * the ad is reloaded in the same mode with the same event listener, so every load result updates
 * loaded, calls notifyMediationLoad, and is logged and sent to analytics.
 */
package com.lantano.mediationlayer.mediation.startapp;

import android.app.Activity;
import android.support.annotation.NonNull;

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
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.VideoListener;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

public final class StartAppRewardedMediation
        extends RewardedMediation
        implements GeneralInterface{

    /**
     * Null until init runs; each init or retry replaces it with a new instance.
     */
    private StartAppAd startAppAd;

    private String key_appId;

    //---------------------------------------------------------------------------
    // Rewarded
    //---------------------------------------------------------------------------
    private boolean loaded = false;
    /**
     * One listener serves both the first load and every reload after a close.
     */
    private final AdEventListener adEventListener = new AdEventListener() {
        @Override
        public void onReceiveAd(Ad ad) {
            // Set before notifying so the flag already reflects this result.
            loaded = true;
            notifyMediationLoad(loaded);

            Logger.INSTANCE.d("Load:",
                    getType(),
                    getHumanReadableName(),
                    isPremium() ? " premium" : "",
                    loaded);
            // Sent for every load, since this class never removes its mediation listener.
            Analytics.INSTANCE.send(getMediation(), AnalyticsEvent.REQUEST_SUCCESSFUL, getExtra());

        }

        @Override
        public void onFailedToReceiveAd(Ad ad) {
            // A failed load makes show return false until a later load succeeds.
            loaded = false;
            notifyMediationLoad(loaded);

            Logger.INSTANCE.d("Load:",
                    getType(),
                    getHumanReadableName(),
                    isPremium() ? " premium" : "",
                    loaded);
            Analytics.INSTANCE.send(getMediation(), AnalyticsEvent.REQUEST_FAILED, getExtra());
        }
    };

    //---------------------------------------------------------------------------
    // Display
    //---------------------------------------------------------------------------
    private final AdDisplayListener adDisplayListener = new AdDisplayListener() {
        @Override
        public void adHidden(Ad ad) {
            // The close is reported before the next video is requested.
            DelegateManager.INSTANCE.notifyOnClose(getType(),
                    getHumanReadableName(),
                    isPremium(),
                    getExtra());

            // The closed video is spent. The reload must keep REWARDED_VIDEO mode; without it a
            // later show would play whatever ad the default mode loads.
            loaded = false;
            startAppAd.loadAd(StartAppAd.AdMode.REWARDED_VIDEO, adEventListener);
        }

        @Override
        public void adDisplayed(Ad ad) {
            // Display is reported to delegates and analytics with the extra passed to show.
            DelegateManager.INSTANCE.notifyOnShow(getType(),
                    getHumanReadableName(),
                    isPremium(),
                    getExtra());

            Analytics.INSTANCE.send(getMediation(), AnalyticsEvent.SHOW, getExtra());
        }

        @Override
        public void adClicked(Ad ad) {
            // Each click is reported with the extra stored by show.
            DelegateManager.INSTANCE.notifyOnClick(getType(),
                    getHumanReadableName(),
                    isPremium(),
                    getExtra());

            Analytics.INSTANCE.send(getMediation(), AnalyticsEvent.CLICK, getExtra());
        }

        @Override
        public void adNotDisplayed(Ad ad) {
            // Nothing was shown: the video is closed for whoever waits on it, and the next one
            // loads.
            loaded = false;
            DelegateManager.INSTANCE.notifyOnClose(getType(),
                    getHumanReadableName(),
                    isPremium(),
                    getExtra());
            startAppAd.loadAd(StartAppAd.AdMode.REWARDED_VIDEO, adEventListener);
        }
    };

    //---------------------------------------------------------------------------
    // Reward
    //---------------------------------------------------------------------------
    private final VideoListener videoListener = new VideoListener() {
        @Override
        public void onVideoCompleted() {
            Logger.INSTANCE.d(DEBUG.REWARD, getType(), getHumanReadableName(), isPremium() ? " premium" : "", getExtra());
        }
    };

    //---------------------------------------------------------------------------
    // Interface
    //---------------------------------------------------------------------------
    @Override
    public int getName() {
        // Same fixed identifier as the other StartApp classes.
        return MediationNames.MEDIATION_STARTAPP;
    }

    @Override
    public void setUp(@NonNull Config config) {
        super.setUp(config);
        // A null config value becomes the text "null".
        key_appId = String.valueOf(config.get(StartAppMediation.KEY_APP_ID));
    }

    //---------------------------------------------------------------------------
    // Init
    //---------------------------------------------------------------------------
    @Override
    public void init(@NonNull Activity activity,
                     @NonNull final MediationAdapter.MediationAdapterListener mediationListener) {
        // Stored before the load starts so load callbacks can reach it.
        setMediationListener(mediationListener);

        // The SDK init runs before the StartAppAd is created, and only the first time until reset.
        StartAppMediation.INSTANCE.init(activity, key_appId);

        startAppAd = new StartAppAd(activity);
        startAppAd.setVideoListener(videoListener);
        // The first load requests the REWARDED_VIDEO mode, as the reload after a close does.
        startAppAd.loadAd(StartAppAd.AdMode.REWARDED_VIDEO, adEventListener);
    }

    @Override
    public void retry(@NonNull Activity activity,
                      @NonNull MediationAdapter.MediationAdapterListener mediationListener) {
        // Clears the shared SDK flag, then repeats init, which creates a fresh StartAppAd and
        // load.
        StartAppMediation.INSTANCE.reset();
        init(activity, mediationListener);
    }

    //---------------------------------------------------------------------------
    // Dependency
    //---------------------------------------------------------------------------
    @Override
    public boolean hasDependencies() {
        // Defers to the shared StartAppMediation answer.
        return StartAppMediation.INSTANCE.hasDependencies();
    }

    //---------------------------------------------------------------------------
    // Display
    //---------------------------------------------------------------------------
    @Override
    public boolean isLoaded() {
        // The null check guards show from calling into a StartAppAd that init has not created.
        return startAppAd != null && loaded;
    }

    @Override
    public boolean show(@NonNull Activity activity,
                        @NonNull String extra) {
        // The extra is stored before the check, so it is recorded even when nothing is shown.
        setExtra(extra);

        // Returns true only when the display was requested; a false return requests nothing.
        if(isLoaded()) {
            startAppAd.showAd(adDisplayListener);
            return true;
        } else {
            return false;
        }
    }
}

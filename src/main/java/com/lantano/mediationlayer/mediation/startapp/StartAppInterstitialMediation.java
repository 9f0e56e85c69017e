/*
 * Wraps a StartApp full-screen ad as a mediation interstitial. setUp stores the app id, init
 * starts the shared SDK and then makes a StartAppAd and requests an ad with adEventListener. show
 * displays it only when isLoaded holds and reports show, click and close through
 * adDisplayListener. On close the same StartAppAd is reloaded with the same event listener, so
 * every load result, first or later, updates loaded, calls notifyMediationLoad, and is logged and
 * sent to analytics.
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
import com.lantano.mediationlayer.mediation.InterstitialMediation;
import com.lantano.mediationlayer.mediation.base.MediationNames;
import com.lantano.mediationlayer.utils.Logger;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

public final class StartAppInterstitialMediation
        extends InterstitialMediation
        implements GeneralInterface{

    /**
     * Null until init runs; each init or retry replaces it with a new instance.
     */
    private StartAppAd startAppAd;

    private String key_appId;

    //---------------------------------------------------------------------------
    // Interstitial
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
            // The close is reported before the next ad is requested.
            DelegateManager.INSTANCE.notifyOnClose(getType(),
                    getHumanReadableName(),
                    isPremium(),
                    getExtra());

            // The closed ad is spent. Reload in the default mode; its result arrives through
            // adEventListener and updates loaded.
            loaded = false;
            startAppAd.loadAd(adEventListener);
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
            // Nothing was shown: the ad is closed for whoever waits on it, and the next one loads.
            loaded = false;
            DelegateManager.INSTANCE.notifyOnClose(getType(),
                    getHumanReadableName(),
                    isPremium(),
                    getExtra());
            startAppAd.loadAd(adEventListener);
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
        // No AdMode is given here, unlike the rewarded class.
        startAppAd.loadAd(adEventListener);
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

package com.lantano.mediationlayer.mediation.mobvista;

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
import com.mobvista.msdk.out.InterstitialListener;
import com.mobvista.msdk.out.MVInterstitialHandler;

import java.util.HashMap;

/**
 * Interstitial adapter around MVInterstitialHandler. Shared SDK setup goes through
 * MobvistaMediation, and load state comes only from the listener callbacks.
 */
public final class MobvistaInterstitialMediation extends InterstitialMediation implements GeneralInterface {

    /**
     * Set by the load callbacks, and cleared when an ad closes or fails to show.
     */
    private boolean loaded = false;
    // Mobvista
    private String key_appId;
    private String key_apiKey;
    private String key_id;
    private MVInterstitialHandler mvInterstitialHandler;
    /**
     * Returns the mediation id of Mobvista.
     *
     * @return mediation id of Mobvista
     */
    @Override
    public int getName() {
        return MediationNames.MEDIATION_MOBVISTA;
    }

    /**
     * This method is intended to configure a adapter instance with the suitable info.
     *
     * @param config Is the configuration unit. It will contain any kind of information
     *               that the adapter needs.
     */
    @Override
    public void setUp(@NonNull Config config) {
        super.setUp(config);
        // String.valueOf turns a missing config entry into the text "null", so these fields are
        // never null when passed on to the @NonNull init parameters.
        key_id      = String.valueOf(config.get(MobvistaMediation.KEY_ID));
        key_appId   = String.valueOf(config.get(MobvistaMediation.KEY_APP_ID));
        key_apiKey  = String.valueOf(config.get(MobvistaMediation.KEY_API_KEY));
    }

    /**
     * This method is called when the interstital mediation is expected to try to get an add from
     * the mediation platform.
     *
     * @param activity Will be an activity that the implementant can use to boot
     *                 up the inits for the add.
     */
    @Override
    public void init(@NonNull Activity activity, @NonNull MediationAdapter.MediationAdapterListener listener) {
        // Set up listener as soon as possible
        setMediationListener(listener);
        // SDK init is shared with the rewarded adapter through the enum singleton. Only the first
        // call after start or reset() actually initialises the SDK.
        MobvistaMediation.INSTANCE.init(activity, key_appId, key_apiKey);

        // Create interstitial
        HashMap<String, Object> properties = new HashMap<>();
        // The ad unit id reaches the handler through its properties map under the "unit_id" key.
        properties.put("unit_id", key_id);

        // Every init or retry builds a new handler and replaces the previous one in this field.
        mvInterstitialHandler = new MVInterstitialHandler(activity, properties);

        // The listener is attached before preload() so the first load result cannot be missed.
        mvInterstitialHandler.setInterstitialListener(new InterstitialListener() {
            @Override
            public void onInterstitialLoadSuccess() {
                loaded = true;
                notifyMediationLoad(loaded);

                Logger.INSTANCE.d("Load:", getType(), getHumanReadableName(), isPremium() ? " premium" : "", loaded);
                Analytics.INSTANCE.send(getMediation(), AnalyticsEvent.REQUEST_SUCCESSFUL, getExtra());
            }

            @Override
            public void onInterstitialLoadFail(String message) {
                loaded = false;
                notifyMediationLoad(loaded);

                Logger.INSTANCE.d("Load:", getType(), getHumanReadableName(), isPremium() ? " premium" : "", loaded);
                Analytics.INSTANCE.send(getMediation(), AnalyticsEvent.REQUEST_FAILED, getExtra());
            }

            @Override
            public void onInterstitialShowSuccess() {
                DelegateManager.INSTANCE.notifyOnShow(getType(), getHumanReadableName(), isPremium(), getExtra());
                Analytics.INSTANCE.send(getMediation(), AnalyticsEvent.SHOW, getExtra());
            }

            @Override
            public void onInterstitialShowFail(String message) {
                // Nothing was shown: the ad is closed for whoever waits on it, and the next one
                // loads.
                loaded = false;
                DelegateManager.INSTANCE.notifyOnClose(getType(), getHumanReadableName(), isPremium(), getExtra());
                mvInterstitialHandler.preload();
            }

            @Override
            public void onInterstitialClosed() {
                DelegateManager.INSTANCE.notifyOnClose(getType(), getHumanReadableName(), isPremium(), getExtra());
                // The closed ad is spent: not loaded until the next ad, whose load starts here,
                // reports back.
                loaded = false;
                mvInterstitialHandler.preload();
            }

            @Override
            public void onInterstitialAdClick() {
                DelegateManager.INSTANCE.notifyOnClick(getType(), getHumanReadableName(), isPremium(), getExtra());
                Analytics.INSTANCE.send(getMediation(), AnalyticsEvent.CLICK, getExtra());
            }
        });
        // Starts the first load. The result arrives through the listener above.
        mvInterstitialHandler.preload();
    }

    /**
     * This method is called when the interstitial mediation is expected to try to get an add from
     * the mediation again after a fail attempting. It resets the SDK initialization first
     * and calls init.
     *
     * @param activity Will be an activity that the implementant can use to boot up the inits for the add.
     */
    @Override
    public void retry(@NonNull Activity activity, @NonNull MediationAdapter.MediationAdapterListener listener) {
        // Clearing the shared flag makes the following init call run SDK initialisation again.
        MobvistaMediation.INSTANCE.reset();
        init(activity, listener);
    }

    @Override
    public boolean hasDependencies() {
        return MobvistaMediation.INSTANCE.hasDependencies();
    }

    /**
     * This method should return whether the platform has loaded properly an interstitial
     * that is ready to be shown.
     *
     * @return true if the interstitial is ready to be shown, otherwise false
     */
    @Override
    public boolean isLoaded() {
        // False before init has created a handler and until a load success has been reported.
        return mvInterstitialHandler != null && loaded;
    }

    /**
     * Shows the interstitial if it is loaded.
     *
     * @param activity Will be an activity that the mediation can use to display the interstitial.
     * @return true if the interstitial was shown, otherwise false
     */
    @Override
    public boolean show(@NonNull Activity activity, @NonNull String extra) {
        // Stored before the check, so callbacks reading getExtra() use this show's value even when
        // nothing is shown.
        setExtra(extra);
        boolean shows = false;
        // True means show() was requested. The actual display is reported later through
        // onInterstitialShowSuccess.
        if (isLoaded()) {
            mvInterstitialHandler.show();
            shows = true;
        }
        return shows;
    }
}

package com.lantano.mediationlayer.mediation.mobvista;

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
import com.mobvista.msdk.out.MVRewardVideoHandler;
import com.mobvista.msdk.out.RewardVideoListener;

/**
 * Rewarded video adapter around MVRewardVideoHandler. Shared SDK setup goes through
 * MobvistaMediation, and load state comes only from the listener callbacks.
 */
public final class MobvistaRewardedMediation extends RewardedMediation implements GeneralInterface {
    /**
     * Set by the load callbacks, and cleared when a video closes or fails to show.
     */
    private boolean loaded = false;
    // Mobvista
    private String key_appId;
    private String key_apiKey;
    private String key_id;
    private MVRewardVideoHandler mvRewardVideoHandler;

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
        // never null when passed on to the @NonNull parameters.
        key_id              = String.valueOf(config.get(MobvistaMediation.KEY_ID));
        key_appId           = String.valueOf(config.get(MobvistaMediation.KEY_APP_ID));
        key_apiKey          = String.valueOf(config.get(MobvistaMediation.KEY_API_KEY));
    }

    /**
     * This method is called when the rewarded mediation is expected to try to get an add from
     * the mediation platform.
     *
     * @param activity Will be an activity that the implementant can use to boot
     *                 up the inits for the add.
     */
    @Override
    public void init(@NonNull Activity activity, @NonNull MediationAdapter.MediationAdapterListener listener) {
        // Set up listener as soon as possible
        setMediationListener(listener);
        // SDK init is shared with the interstitial adapter. Only the first call after start or
        // reset() actually initialises the SDK.
        MobvistaMediation.INSTANCE.init(activity, key_appId, key_apiKey);

        // Create the reward video handler for the unit id
        mvRewardVideoHandler           = new MVRewardVideoHandler(activity, key_id);

        // Set up listeners
        mvRewardVideoHandler.setRewardVideoListener(new RewardVideoListener() {
            @Override
            public void onVideoLoadSuccess(String unitId) {
                loaded = true;
                notifyMediationLoad(loaded);

                Logger.INSTANCE.d("Load:", getType(), getHumanReadableName(), isPremium() ? " premium" : "", loaded);
                Analytics.INSTANCE.send(getMediation(), AnalyticsEvent.REQUEST_SUCCESSFUL, getExtra());
            }

            @Override
            public void onVideoLoadFail(String message) {
                loaded = false;
                notifyMediationLoad(loaded);

                Logger.INSTANCE.d("Load:", getType(), getHumanReadableName(), isPremium() ? " premium" : "", loaded);
                Analytics.INSTANCE.send(getMediation(), AnalyticsEvent.REQUEST_FAILED, getExtra());
            }

            @Override
            public void onShowFail(String message) {
                // Nothing was shown: the video is closed for whoever waits on it, and the next one
                // loads.
                loaded = false;
                DelegateManager.INSTANCE.notifyOnClose(getType(), getHumanReadableName(), isPremium(), getExtra());
                mvRewardVideoHandler.load();
            }

            @Override
            public void onAdShow() {
                DelegateManager.INSTANCE.notifyOnShow(getType(), getHumanReadableName(), isPremium(), getExtra());
                Analytics.INSTANCE.send(getMediation(), AnalyticsEvent.SHOW, getExtra());
            }

            // A video viewed to its end (isCompleteView) earns the reward; the reward's name and
            // amount are not used.
            @Override
            public void onAdClose(boolean isCompleteView, String rewardName, float rewardAmount) {
                if (isCompleteView) {
                    Logger.INSTANCE.d(DEBUG.REWARD, getType(), getHumanReadableName(), isPremium() ? " premium" : "", getExtra());
                }
                DelegateManager.INSTANCE.notifyOnClose(getType(), getHumanReadableName(), isPremium(), getExtra());
                // The closed video is spent: not loaded until the next video, whose load starts
                // here, reports back.
                loaded = false;
                mvRewardVideoHandler.load();
            }

            @Override
            public void onVideoAdClicked(String unitId) {
                DelegateManager.INSTANCE.notifyOnClick(getType(), getHumanReadableName(), isPremium(), getExtra());
                Analytics.INSTANCE.send(getMediation(), AnalyticsEvent.CLICK, getExtra());
            }
        });
        // Starts the first load. The result arrives through the listener above.
        mvRewardVideoHandler.load();
    }

    /**
     * This method is called when the rewarded mediation is expected to try to get an add from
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
     * This method should return whether the platform has loaded properly a rewarded video
     * that is ready to be shown.
     *
     * @return true if the rewarded video is ready to be shown, otherwise false
     */
    @Override
    public boolean isLoaded() {
        // False before init has created a handler and until a load success has been reported.
        return mvRewardVideoHandler != null && loaded;
    }

    /**
     * Shows the rewarded video if it is loaded.
     *
     * @param activity Will be an activity that the mediation can use to display the rewarded video.
     * @return true if the rewarded video was shown, otherwise false
     */
    @Override
    public boolean show(@NonNull Activity activity, @NonNull String extra) {
        // Stored before the check, so callbacks reading getExtra() use this show's value even when
        // nothing is shown.
        setExtra(extra);
        boolean shows = false;
        if (isLoaded()) {
            // Passes the same unit id the handler was created with in init.
            mvRewardVideoHandler.show(key_id);
            shows = true;
        }
        return shows;
    }
}

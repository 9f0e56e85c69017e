/*
 * Adapts AdColony interstitial zone requests, with configurable confirmation and result dialogs,
 * to the rewarded mediation base class. setUp must run before init: it reads the app and zone ids
 * from the config and registers the zone with the shared AdColonyMediation singleton. init then
 * configures the SDK once and requests an ad. The listener keeps the filled ad in a field that
 * isLoaded and show read, and it reports load results to the mediation listener, logger and
 * analytics. It requests a fresh ad whenever the shown ad closes or the held one expires.
 */
package com.lantano.mediationlayer.mediation.adcolony;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;
import com.lantano.mediationlayer.adapters.base.MediationAdapter;
import com.lantano.mediationlayer.adapters.interfaces.GeneralInterface;
import com.lantano.mediationlayer.adapters.models.Config;
import com.lantano.mediationlayer.analytics.Analytics;
import com.lantano.mediationlayer.analytics.AnalyticsEvent;
import com.lantano.mediationlayer.delegates.base.DelegateManager;
import com.lantano.mediationlayer.mediation.RewardedMediation;
import com.lantano.mediationlayer.mediation.base.MediationNames;
import com.lantano.mediationlayer.utils.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * AdColonyRewardedMediation
 *
 */
public final class AdColonyRewardedMediation extends RewardedMediation implements GeneralInterface {
    private String key_appId;
    private String key_id;

    /**
     * Holds the last filled ad; it is null before the first fill, after any no-fill and after a
     * close, so isLoaded reports false in those cases.
     */
    private AdColonyInterstitial adColonyInterstitial;

    private final AdColonyInterstitialListener adColonyInterstitialListener
            = new AdColonyInterstitialListener() {
        @Override
        public void onRequestFilled(AdColonyInterstitial ad) {
            adColonyInterstitial = ad;
            notifyMediationLoad(true);
            Logger.INSTANCE.d("Load:",
                    getType(),
                    getHumanReadableName(),
                    isPremium() ? " premium" : "",
                    true);

            Analytics.INSTANCE.send(getMediation(), AnalyticsEvent.REQUEST_SUCCESSFUL, getExtra());
        }

        @Override
        public void onRequestNotFilled(AdColonyZone zone) {
            // Dropping the earlier ad means a no-fill after a successful fill also leaves nothing
            // to show.
            adColonyInterstitial = null;

            notifyMediationLoad(false);
            Logger.INSTANCE.d("Load:",
                    getType(),
                    getHumanReadableName(),
                    isPremium() ? " premium" : "",
                    false);

            Analytics.INSTANCE.send(getMediation(), AnalyticsEvent.REQUEST_FAILED, getExtra());
        }

        @Override
        public void onOpened(AdColonyInterstitial ad) {
            DelegateManager.INSTANCE.notifyOnShow(getType(), getHumanReadableName(), isPremium(), getExtra());
            Analytics.INSTANCE.send(getMediation(), AnalyticsEvent.SHOW, getExtra());
        }

        @Override
        public void onClosed(AdColonyInterstitial ad) {
            DelegateManager.INSTANCE.notifyOnClose(getType(), getHumanReadableName(), isPremium(), getExtra());
            // The closed ad is spent: dropped, and the next ad requested right away so one is ready
            // for the next show.
            adColonyInterstitial = null;
            loadRewarded();
        }

        @Override
        public void onClicked(AdColonyInterstitial ad) {
            DelegateManager.INSTANCE.notifyOnClick(getType(), getHumanReadableName(), isPremium(), getExtra());
            Analytics.INSTANCE.send(getMediation(), AnalyticsEvent.CLICK, getExtra());
        }

        @Override
        public void onExpiring(AdColonyInterstitial ad) {
            loadRewarded();
        }
    };

    @Override
    public int getName() {
        return MediationNames.MEDIATION_ADCOLONY;
    }

    @Override
    public void setUp(@NonNull Config config) {
        super.setUp(config);
        // String.valueOf turns a null value into the text "null" rather than a null reference.
        key_appId = String.valueOf(config.get(AdColonyMediation.KEY_APP_ID));
        key_id = String.valueOf(config.get(AdColonyMediation.KEY_ID));

        // Must run before the shared configure is dispatched, or this zone id is left out of the
        // SDK setup until a retry.
        AdColonyMediation.INSTANCE.setup(getType(), key_id);
    }

    @Override
    public void init(@NonNull Activity activity, @NonNull MediationAdapter.MediationAdapterListener delegate) {
        setMediationListener(delegate);

        AdColonyMediation.INSTANCE.init(activity, key_appId);
        loadRewarded();
    }

    @Override
    public void retry(@NonNull Activity activity, @NonNull MediationAdapter.MediationAdapterListener delegate) {
        // Clearing the shared flag makes init configure the SDK again, with the zone ids
        // registered by either adapter.
        AdColonyMediation.INSTANCE.reset();
        init(activity, delegate);
    }

    private void loadRewarded() {
        final Map<String, Object> params = createParams();
        // These literal keys match the KEY_PARAMS constants, which createParams always fills, so
        // the unboxing casts never see null.
        boolean confirmationDialog = (boolean) params.get("confirmationDialog");
        boolean resultDialog = (boolean) params.get("resultDialog");
        final AdColonyAdOptions adOptions = new AdColonyAdOptions()
                .enableConfirmationDialog(confirmationDialog)
                .enableResultsDialog(resultDialog);
        AdColony.requestInterstitial(key_id, adColonyInterstitialListener, adOptions);
    }

    @Override
    public boolean hasDependencies() {
        return AdColonyMediation.INSTANCE.hasDependencies();
    }

    @Override
    public boolean isLoaded() {
        // An ad counts as ready only while one is held and the SDK does not report it as expired.
        return adColonyInterstitial != null && !adColonyInterstitial.isExpired();
    }

    @Override
    public boolean show(@NonNull Activity activity, @NonNull String point) {
        // The placement point is stored with setExtra before showing, ahead of the callbacks that
        // pass getExtra along.
        setExtra(point);
        // Short-circuits, so show is never called on a null or expired ad and false is returned
        // instead.
        return isLoaded() && adColonyInterstitial.show();
    }

    // Reads the dialog flags from the mediation config ("1" enables them)
    @NonNull
    private Map<String, Object> createParams() {
        boolean confirmationDialog = false;
        boolean resultDialog = false;
        final HashMap<String, Object> config = getConfig().getConfig();
        try {
            if (config.containsKey(AdColonyMediation.KEY_PARAMS_CONFIRMATION_DIALOG)) {
                // The value is parsed as an integer string, so "1" gives true and "0" or "2" give
                // false; a non-String or unparsable value throws, which also skips the
                // result-dialog check, leaving resultDialog false.
                confirmationDialog = (Integer.valueOf((String) config.get(AdColonyMediation.KEY_PARAMS_CONFIRMATION_DIALOG)) == 1);
            }

            if (config.containsKey(AdColonyMediation.KEY_PARAMS_RESULT_DIALOG)) {
                resultDialog = (Integer.valueOf((String) config.get(AdColonyMediation.KEY_PARAMS_RESULT_DIALOG)) == 1);
            }
        } catch (Exception ignored) {
        }
        // Both keys are always present, as either the parsed flag or the false default.
        final Map<String, Object> data = new HashMap<>();
        data.put(AdColonyMediation.KEY_PARAMS_CONFIRMATION_DIALOG, confirmationDialog);
        data.put(AdColonyMediation.KEY_PARAMS_RESULT_DIALOG, resultDialog);
        return data;
    }
}

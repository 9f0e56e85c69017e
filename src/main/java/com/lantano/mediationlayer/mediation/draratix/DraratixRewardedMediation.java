/*
 * Rewarded adapter over the DraraTix SDK. setUp reads the ids and the reward from the config; init
 * starts the SDK through DraratixMediation and asks for offers: the first offer available is the
 * loaded ad. show opens OfferActivity, which displays the offer and hands the offer's activity
 * result back to the SDK; the SDK's completed or cancelled answer closes the ad, and the adapter
 * asks for offers again.
 */
package com.lantano.mediationlayer.mediation.draratix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.draratix.android.sdk.DraraTixHelper;
import com.draratix.android.sdk.DraraTixReward;
import com.draratix.android.sdk.api.data.Offer;
import com.draratix.android.sdk.api.data.OffersAvailableResponse;
import com.draratix.android.sdk.utility.OnOffersAvailableResponseListener;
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

public final class DraratixRewardedMediation extends RewardedMediation implements GeneralInterface {
    /**
     * Intent key under which show passes the Offer to OfferActivity, which reads it back as a
     * Serializable.
     */
    private static final String EXTRA_OFFER = "com.lantano.mediationlayer.draratix.offer";

    /**
     * The adapter whose offer is on screen; OfferActivity reports to it.
     */
    private static DraratixRewardedMediation showing;

    /**
     * Raw ids from the configuration, handed to the SDK on each init.
     */
    private String key_distributorId;
    private String key_propertyId;
    /**
     * Built once in setUp. Each init registers it with the SDK as the only reward, and its title
     * is logged when an offer completes.
     */
    private DraraTixReward reward;
    /**
     * The offer to show; null before the first answer, after an answer with none, and once shown.
     */
    private Offer offer;

    @Override
    public int getName() {
        return MediationNames.MEDIATION_DRARATIX;
    }

    /**
     * Every value passes through String.valueOf, so a missing key becomes the text "null". The two
     * ids carry that text as is, while for the reward's id, value and maximum quantity parseInt or
     * parseFloat throws NumberFormatException.
     */
    @Override
    public void setUp(@NonNull Config config) {
        super.setUp(config);
        key_distributorId = String.valueOf(config.get(DraratixMediation.KEY_DISTRIBUTOR_ID));
        key_propertyId = String.valueOf(config.get(DraratixMediation.KEY_PROPERTY_ID));
        reward = new DraraTixReward(Integer.parseInt(String.valueOf(config.get(DraratixMediation.KEY_REWARD_ID))),
                Float.parseFloat(String.valueOf(config.get(DraratixMediation.KEY_REWARD_VALUE))),
                Integer.parseInt(String.valueOf(config.get(DraratixMediation.KEY_REWARD_MAX_QUANTITY))),
                String.valueOf(config.get(DraratixMediation.KEY_REWARD_TITLE)));
    }

    /**
     * The listener is set before the SDK starts and the request goes out, because every answer
     * reports through it in loaded.
     */
    @Override
    public void init(@NonNull Activity activity, @NonNull MediationAdapter.MediationAdapterListener listener) {
        setMediationListener(listener);
        DraratixMediation.INSTANCE.init(activity, key_distributorId, key_propertyId, reward);
        loadRewarded();
    }

    /**
     * Repeats the whole init: the SDK is started again with the same ids and reward, and offers
     * are requested anew.
     */
    @Override
    public void retry(@NonNull Activity activity, @NonNull MediationAdapter.MediationAdapterListener listener) {
        init(activity, listener);
    }

    /**
     * getInstance() without arguments takes the helper that init created, so this must run after
     * init; both callers, init and onClosed, keep that order. Each of the three callbacks below
     * ends in loaded, with an offer or with null.
     */
    private void loadRewarded() {
        DraraTixHelper.getInstance().getOffers(new OnOffersAvailableResponseListener() {
            @Override
            public void onOffersAvailable(OffersAvailableResponse response) {
                // Required information alone also counts as available: then there is no offer yet
                loaded(response.getOffersAvailable() == null || response.getOffersAvailable().isEmpty() ? null : response.getOffersAvailable().get(0));
            }

            // No offers and an error are treated alike: the offer is cleared and a failed load is
            // reported.
            @Override
            public void onNoOffersAvailable(OffersAvailableResponse response) {
                loaded(null);
            }

            @Override
            public void onError(int code, Exception exception) {
                loaded(null);
            }
        });
    }

    /**
     * Every answer is reported the same three ways: to the adapter's listener, to the log and to
     * analytics. For example, a response listing offers A and B keeps A, notifies a load with
     * content and sends REQUEST_SUCCESSFUL.
     */
    private void loaded(@Nullable Offer offer) {
        this.offer = offer;
        notifyMediationLoad(offer != null);
        Logger.INSTANCE.d("Load:", getType(), getHumanReadableName(), isPremium() ? " premium" : "", offer != null);
        Analytics.INSTANCE.send(getMediation(), offer != null ? AnalyticsEvent.REQUEST_SUCCESSFUL : AnalyticsEvent.REQUEST_FAILED, getExtra());
    }

    @Override
    public boolean hasDependencies() {
        return DraratixMediation.INSTANCE.hasDependencies();
    }

    @Override
    public boolean isLoaded() {
        return offer != null;
    }

    @Override
    public boolean show(@NonNull Activity activity, @NonNull String extra) {
        setExtra(extra);
        if (!isLoaded()) {
            return false;
        }
        // Set before the activity starts, so OfferActivity can find this adapter when the SDK
        // answers; a later show replaces it.
        showing = this;
        activity.startActivity(new Intent(activity, OfferActivity.class).putExtra(EXTRA_OFFER, offer));
        // Cleared once handed to the activity, so isLoaded is false and a second show returns
        // false until the next offers request answers.
        offer = null;
        DelegateManager.INSTANCE.notifyOnShow(getType(), getHumanReadableName(), isPremium(), getExtra());
        Analytics.INSTANCE.send(getMediation(), AnalyticsEvent.SHOW, getExtra());
        return true;
    }

    /**
     * Completion only adds a reward log line. Either way the delegate hears of the close and a new
     * offers request starts, so a later show can have an offer.
     */
    private void onClosed(boolean completed) {
        if (completed) {
            Logger.INSTANCE.d(DEBUG.REWARD, getType(), getHumanReadableName(), reward.getTitle(), getExtra());
        }
        DelegateManager.INSTANCE.notifyOnClose(getType(), getHumanReadableName(), isPremium(), getExtra());
        loadRewarded();
    }

    /**
     * Displays the offer and receives its activity result, which the SDK turns into completed or
     * cancelled.
     */
    public static final class OfferActivity extends Activity implements DraraTixHelper.DraraTixListener {
        @Override
        protected void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Displayed only on first creation; a recreated activity has a saved state and does
            // not display the offer again.
            if (savedInstanceState == null) {
                DraraTixHelper.getInstance().displayOffer(this, (Offer) getIntent().getSerializableExtra(EXTRA_OFFER));
            }
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // The SDK reads the result and answers through this activity's onOfferCompleted or
            // onOfferCancelled.
            DraraTixHelper.processActivityResult(this, requestCode, resultCode, data, this);
        }

        @Override
        public void onOfferCompleted(Offer offer) {
            closed(true);
        }

        @Override
        public void onOfferCancelled(Offer offer) {
            closed(false);
        }

        /**
         * Clearing showing after reporting means a second answer only finishes the activity,
         * without closing the adapter again.
         */
        private void closed(boolean completed) {
            finish();
            if (showing != null) {
                showing.onClosed(completed);
                showing = null;
            }
        }

        /**
         * Left empty: the close reaches the adapter only through a completed or cancelled offer.
         */
        @Override
        @Deprecated
        public void onUserOptedOut() {
        }

        @Override
        @Deprecated
        public void onNoContentAvailable() {
        }
    }
}

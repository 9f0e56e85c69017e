/*
 * Wraps an InMobi banner so the mediation layer can request it, place it and track it. setUp must
 * run first to store the account and placement keys. init then starts the shared SDK if needed,
 * builds the banner with a listener, sizes a container from the screen width and starts the load.
 * The listener turns each load result into a notifyMediationLoad call, a log line and an analytics
 * event, and reports interactions as clicks. isLoaded and getViewAd read the state those callbacks
 * leave, while pause and resume forward to the banner.
 */
package com.lantano.mediationlayer.mediation.inmobi;

import android.app.Activity;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.lantano.mediationlayer.adapters.base.MediationAdapter;
import com.lantano.mediationlayer.adapters.interfaces.BannerInterface;
import com.lantano.mediationlayer.adapters.models.Config;
import com.lantano.mediationlayer.analytics.Analytics;
import com.lantano.mediationlayer.analytics.AnalyticsEvent;
import com.lantano.mediationlayer.delegates.base.DelegateManager;
import com.lantano.mediationlayer.mediation.BannerMediation;
import com.lantano.mediationlayer.mediation.base.MediationNames;
import com.lantano.mediationlayer.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * InmobiMediation banner that contain all relevant properties that identify it like
 * name, view and keys. It also contains all the listeners and overrides the necessary
 * methods for control
 */

public final class InmobiBannerMediation extends BannerMediation implements BannerInterface {

    /**
     * Written only by the load callbacks; isLoaded also needs a non-null container.
     */
    private boolean loaded = false;
    /**
     * Key fields
     */
    private String key_id;
    private String key_placement_id;

    /**
     * InmobiBannerMediation banner, used to mediation the request for ad
     */
    private InMobiBanner inMobiBanner;
    /**
     * Created in init, so getViewAd returns null until init has run.
     */
    private RelativeLayout adContainer;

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
     * {@inheritDoc}
     */
    @Nullable
    @Override
    protected ViewGroup getViewAd() {
        return adContainer;
    }

    /**
     * {@inheritDoc}
     * <p>
     * No custom parameters required
     *
     * @return an {@link ArrayList} with all the parameters
     */
    @NonNull
    @Override
    protected List<Pair<String, String>> getCustomAnalyticsParams() {
        return new ArrayList<>();
    }

    /**
     * InmobiBannerMediation ad builds and it loads the contents of the ad.
     *
     * @param activity            {@link Activity}
     * @param mediationAdListener {@link MediationAdapter.MediationAdapterListener} interface used to notify the
     *                            loads/failure by the callbacks
     */
    @Override
    public void init(@NonNull Activity activity,
                     @NonNull final MediationAdapter.MediationAdapterListener mediationAdListener) {
        // Stored first so the load callbacks can report to it; they drop it again with
        // removeMediationListener after the first result.
        setMediationListener(mediationAdListener);

        // Calls InMobiSdk.init only if no InMobi adapter has done so since the last reset, because
        // InmobiMediation keeps one shared flag.
        InmobiMediation.INSTANCE.init(activity , key_id);
        inMobiBanner = new InMobiBanner(activity, Long.valueOf(key_placement_id));
        inMobiBanner.setListener(new InMobiBanner.BannerAdListener() {
            @Override
            public void onAdLoadSucceeded(InMobiBanner inMobiBanner) {
                // Set before notifying, so anything notifyMediationLoad triggers that reads
                // isLoaded already sees the new value.
                loaded = true;
                notifyMediationLoad(loaded);

                // The listener is removed right after this, so a second load result on the same
                // banner still reaches notifyMediationLoad but is no longer logged or sent to
                // analytics.
                if (hasMediationListener()) {
                    Logger.INSTANCE.d("Load:", getType(), getHumanReadableName(),
                            isPremium() ? " premium" : "", loaded);
                    Analytics.INSTANCE.send(getMediation(), AnalyticsEvent.REQUEST_SUCCESSFUL, getExtra());
                }
                removeMediationListener();
            }

            @Override
            public void onAdLoadFailed(InMobiBanner inMobiBanner, InMobiAdRequestStatus inMobiAdRequestStatus) {
                loaded = false;
                notifyMediationLoad(loaded);

                if (hasMediationListener()) {
                    Logger.INSTANCE.d("Load:", getType(), getHumanReadableName(),
                            isPremium() ? " premium" : "", loaded);
                    Analytics.INSTANCE.send(getMediation(), AnalyticsEvent.REQUEST_FAILED, getExtra());
                }
                removeMediationListener();
            }

            @Override
            public void onAdDisplayed(InMobiBanner inMobiBanner) {

            }

            @Override
            public void onAdDismissed(InMobiBanner inMobiBanner) {

            }

            @Override
            public void onAdInteraction(InMobiBanner inMobiBanner, Map<Object, Object> map) {

                // Every interaction counts as a click for both the app delegates and analytics.
                DelegateManager.INSTANCE.notifyOnClick(getType(), getHumanReadableName(), isPremium(),
                        getExtra());
                Analytics.INSTANCE.send(getMediation(), AnalyticsEvent.CLICK, getExtra());

            }

            @Override
            public void onUserLeftApplication(InMobiBanner inMobiBanner) {

            }

            @Override
            public void onAdRewardActionCompleted(InMobiBanner inMobiBanner, Map<Object, Object> map) {

            }
        });

        Resources res = activity.getResources();
        // Wider screens get a taller banner
        boolean landscapeBreakpoint = res.getDisplayMetrics().widthPixels > 728;
        // Width is compared in raw pixels but the height is in dp: a 1080-pixel-wide screen gets
        // 70 dp and a 720-pixel one gets 50 dp.
        float heightDP = landscapeBreakpoint ? 70 : 50;

        // Converts dp with the screen density. For example, 70 dp at density 3.0 is 210 px. The
        // int cast below drops any fraction.
        float heightPixels = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                heightDP,
                res.getDisplayMetrics());
        adContainer = new RelativeLayout(activity);
        // The banner spans the full pixel width and is centred in a new container that replaces
        // any one from an earlier init.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                res.getDisplayMetrics().widthPixels,
                (int) heightPixels
        );
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        adContainer.addView(inMobiBanner, layoutParams);
        inMobiBanner.load();


    }

    /**
     * {@inheritDoc}
     * Resets the SDK initialization and calls again the
     * {@link #init(Activity, MediationAdapter.MediationAdapterListener)} method, which sends the loaded
     * or the failure event.
     *
     * @param activity            {@link Activity}
     * @param mediationAdListener {@link MediationAdapter.MediationAdapterListener} interface to notify the callbacks
     */
    @Override
    public void retry(@NonNull final Activity activity,
                      @NonNull final MediationAdapter.MediationAdapterListener mediationAdListener) {
        // Clearing the shared flag makes init start the SDK again, for the interstitial and
        // rewarded adapters too.
        InmobiMediation.INSTANCE.reset();
        init(activity, mediationAdListener);
    }

    /**
     * {@inheritDoc}
     *
     * @return true if the dependencies are included
     */
    @Override
    public boolean hasDependencies() {
        return InmobiMediation.INSTANCE.hasDependencies();
    }

    /**
     * {@inheritDoc}
     *
     * @return true if the ad is ready to show
     */
    @Override
    public boolean isLoaded() {
        // The container exists as soon as init runs, before any result, so the loaded flag is what
        // tells a finished load apart.
        return adContainer != null && loaded;
    }

    @Override
    public void pause() {
        if (inMobiBanner != null) {
            inMobiBanner.pause();
        }
    }

    @Override
    public void resume() {
        if (inMobiBanner != null) {
            inMobiBanner.resume();
        }
    }
}

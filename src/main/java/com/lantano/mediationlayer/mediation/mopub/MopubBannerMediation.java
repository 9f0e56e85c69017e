/*
 * Wraps a MoPub banner view as a banner mediation source. init reads the config's "id" entry as
 * the ad unit id, builds a MoPubView, attaches a listener and starts loading. The listener stores
 * each load outcome in the loaded flag and reports it through notifyMediationLoad; logging and
 * analytics for that outcome happen only while a mediation listener is still set. Clicks go to
 * DelegateManager and Analytics. retry simply repeats init, building a new view.
 */
package com.lantano.mediationlayer.mediation.mopub;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;
import android.view.ViewGroup;

import com.lantano.mediationlayer.adapters.base.MediationAdapter;
import com.lantano.mediationlayer.adapters.interfaces.BannerInterface;
import com.lantano.mediationlayer.analytics.Analytics;
import com.lantano.mediationlayer.analytics.AnalyticsEvent;
import com.lantano.mediationlayer.delegates.base.DelegateManager;
import com.lantano.mediationlayer.mediation.BannerMediation;
import com.lantano.mediationlayer.mediation.base.MediationNames;
import com.lantano.mediationlayer.utils.Logger;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import java.util.ArrayList;
import java.util.List;

public final class MopubBannerMediation extends BannerMediation implements BannerInterface {

    private MoPubView moPubView;
    /**
     * Set by the load callbacks, true on success and false on failure; init does not reset it, so
     * it keeps the last reported outcome until the new view answers.
     */
    private boolean loaded = false;

    @Override
    public int getName() {
        return MediationNames.MEDIATION_MOPUB;
    }

    @Nullable
    @Override
    protected ViewGroup getViewAd() {
        // Null until init has built the view.
        return moPubView;
    }

    @NonNull
    @Override
    protected List<Pair<String, String>> getCustomAnalyticsParams() {
        // No extra analytics parameters for this source; a new empty list is returned on each
        // call.
        return new ArrayList<>();
    }

    @Override
    public void init(@NonNull Activity activity, @NonNull MediationAdapter.MediationAdapterListener adapterListener) {
        setMediationListener(adapterListener);
        // String.valueOf turns a missing entry into the text "null", so the ad unit id is always
        // non-null.
        final String key_id = String.valueOf(getConfig().get("id"));
        moPubView = new MoPubView(activity);
        moPubView.setAdUnitId(key_id);
        moPubView.setBannerAdListener(new MoPubView.BannerAdListener() {
            @Override
            public void onBannerLoaded(MoPubView moPubView) {
                loaded = true;
                notifyMediationLoad(loaded);
                //listeners
                if(hasMediationListener()){
                    Logger.INSTANCE.d( "Load:", getType(), getHumanReadableName(), isPremium() ? " premium" : "", loaded);
                    Analytics.INSTANCE.send(getMediation(), AnalyticsEvent.REQUEST_SUCCESSFUL, getExtra());
                }
                // The listener is dropped after the first outcome, so any later load callback
                // still updates loaded and notifies, but skips the log and REQUEST_* analytics.
                removeMediationListener();
            }

            @Override
            public void onBannerFailed(MoPubView moPubView, MoPubErrorCode moPubErrorCode) {
                loaded = false;
                notifyMediationLoad(loaded);

                //listeners
                if(hasMediationListener()){
                    Logger.INSTANCE.d( "Load:", getType(), getHumanReadableName(), isPremium() ? " premium" : "", loaded);
                    Analytics.INSTANCE.send(getMediation(), AnalyticsEvent.REQUEST_FAILED, getExtra());
                }
                removeMediationListener();
            }

            // Expand and collapse are not reported anywhere.
            @Override
            public void onBannerExpanded(MoPubView moPubView) {

            }

            @Override
            public void onBannerCollapsed(MoPubView moPubView) {

            }

            @Override
            public void onBannerClicked(MoPubView moPubView) {
                DelegateManager.INSTANCE.notifyOnClick(getType(), getHumanReadableName(), isPremium(), getExtra());
                Analytics.INSTANCE.send(getMediation(), AnalyticsEvent.CLICK, getExtra());
            }
        });
        // Loading starts only after the listener is attached, so the first outcome is not missed.
        moPubView.loadAd();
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
        return loaded;
    }
}

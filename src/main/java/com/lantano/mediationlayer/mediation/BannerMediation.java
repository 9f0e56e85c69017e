/*
 * Base for banner networks: it fixes the format as BANNER and implements show. Show moves the
 * network's loaded view into the banner view given through setBannerView, then reports the show to
 * the app's delegate and to analytics with the network's own parameters.
 */
package com.lantano.mediationlayer.mediation;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;
import android.view.ViewGroup;

import com.lantano.mediationlayer.LantanoMediationBannerView;
import com.lantano.mediationlayer.MediationType;
import com.lantano.mediationlayer.analytics.Analytics;
import com.lantano.mediationlayer.analytics.AnalyticsEvent;
import com.lantano.mediationlayer.delegates.base.DelegateManager;
import com.lantano.mediationlayer.mediation.base.Mediation;

import java.util.List;

/**
 * Base of the banner networks: show places the network's loaded view (getViewAd) into the banner
 * view the app gave.
 */
public abstract class BannerMediation extends Mediation {
    /**
     * Null until setBannerView; show returns false while it is null.
     */
    private LantanoMediationBannerView bannerView;

    @Nullable
    protected abstract ViewGroup getViewAd();

    /**
     * Extra name-value pairs this network adds to its SHOW analytics event.
     */
    @NonNull
    protected abstract List<Pair<String, String>> getCustomAnalyticsParams();

    @NonNull
    @Override
    public MediationType getType() {
        return MediationType.BANNER;
    }

    public void setBannerView(@Nullable LantanoMediationBannerView bannerView) {
        this.bannerView = bannerView;
    }

    @Override
    public boolean show(@NonNull Activity activity, @NonNull String extra) {
        // Stored before the checks, so the extra is kept even when show returns false.
        setExtra(extra);
        ViewGroup viewAd = getViewAd();
        if (bannerView == null || viewAd == null || !isLoaded()) {
            return false;
        }
        // A view can have only one parent, so it is detached from any other container first, and
        // removeAllViews drops an earlier ad; a view already inside this banner view is left in
        // place.
        if (viewAd.getParent() != bannerView) {
            if (viewAd.getParent() != null) {
                ((ViewGroup) viewAd.getParent()).removeView(viewAd);
            }
            bannerView.removeAllViews();
            bannerView.addView(viewAd);
        }
        DelegateManager.INSTANCE.notifyOnShow(getType(), getHumanReadableName(), isPremium(), getExtra());
        Analytics.INSTANCE.send(getMediation(), AnalyticsEvent.SHOW, getExtra(), getCustomAnalyticsParams());
        return true;
    }
}

/*
 * Wraps a StartApp banner as a mediation banner format. setUp stores the app id from the config,
 * and init then starts the shared SDK through StartAppMediation, builds a Banner with a listener,
 * and places it in a RelativeLayout sized from the screen width. The listener records each load
 * result in loaded and reports it to the mediation layer, but it logs and sends analytics only for
 * the first result after init or retry. getViewAd hands out the container, and isLoaded needs both
 * the container and a received ad, so setUp must run before init.
 */
package com.lantano.mediationlayer.mediation.startapp;

import android.app.Activity;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lantano.mediationlayer.adapters.base.MediationAdapter;
import com.lantano.mediationlayer.adapters.interfaces.BannerInterface;
import com.lantano.mediationlayer.adapters.models.Config;
import com.lantano.mediationlayer.analytics.Analytics;
import com.lantano.mediationlayer.analytics.AnalyticsEvent;
import com.lantano.mediationlayer.delegates.base.DelegateManager;
import com.lantano.mediationlayer.mediation.BannerMediation;
import com.lantano.mediationlayer.mediation.base.MediationNames;
import com.lantano.mediationlayer.utils.Logger;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.BannerListener;

import java.util.ArrayList;
import java.util.List;

public final class StartAppBannerMediation
        extends BannerMediation
        implements BannerInterface {

    private String key_appId;

    //---------------------------------------------------------------------------
    // Banner
    //---------------------------------------------------------------------------
    private boolean loaded = false;

    //---------------------------------------------------------------------------
    // Layout
    //---------------------------------------------------------------------------
    private RelativeLayout adContainer;

    //---------------------------------------------------------------------------
    // Interface
    //---------------------------------------------------------------------------
    @Override
    public int getName() {
        // Fixed identifier 1013; the interstitial and rewarded StartApp classes return the same
        // value.
        return MediationNames.MEDIATION_STARTAPP;
    }

    @Override
    public void setUp(@NonNull Config config) {
        super.setUp(config);
        // String.valueOf turns a null config value into the text "null" rather than leaving
        // key_appId null.
        key_appId = String.valueOf(config.get(StartAppMediation.KEY_APP_ID));
    }

    @Nullable
    @Override
    protected ViewGroup getViewAd() {
        // Null until init has run; after a retry it is the newest container.
        return adContainer;
    }

    @NonNull
    @Override
    protected List<Pair<String, String>> getCustomAnalyticsParams() {
        // This network adds no extra analytics parameters.
        return new ArrayList<>();
    }

    //---------------------------------------------------------------------------
    // Init
    //---------------------------------------------------------------------------
    @Override
    public void init(@NonNull final Activity activity,
                     @NonNull MediationAdapter.MediationAdapterListener mediationListener) {
        // The listener is registered before the banner exists, so a load callback always has one
        // to report to.
        setMediationListener(mediationListener);

        // Shared initialisation: the SDK itself is started only on the first call after start-up
        // or after reset.
        StartAppMediation.INSTANCE.init(activity, key_appId);
        Banner banner = new Banner(activity, new BannerListener() {
            @Override
            public void onReceiveAd(View view) {
                // The flag is set before notifying, so it already holds the new result during the
                // notification.
                loaded = true;
                notifyMediationLoad(loaded);

                // Only the first result after init or retry is logged and sent, because the
                // listener is removed below; later banner refreshes still update loaded and call
                // notifyMediationLoad.
                if(hasMediationListener()) {
                    Logger.INSTANCE.d("Load:",
                            getType(),
                            getHumanReadableName(),
                            isPremium() ? " premium" : "",
                            loaded);
                    Analytics.INSTANCE.send(getMediation(), AnalyticsEvent.REQUEST_SUCCESSFUL, getExtra());
                }

                removeMediationListener();
            }

            @Override
            public void onFailedToReceiveAd(View view) {
                // A failed refresh clears the flag, so isLoaded turns false even if an earlier ad
                // is still in the container.
                loaded = false;
                notifyMediationLoad(loaded);

                if(hasMediationListener()) {
                    Logger.INSTANCE.d("Load:",
                            getType(),
                            getHumanReadableName(),
                            isPremium() ? " premium" : "",
                            loaded);
                    Analytics.INSTANCE.send(getMediation(), AnalyticsEvent.REQUEST_FAILED, getExtra());
                }

                removeMediationListener();
            }

            @Override
            public void onClick(View view) {
                // Clicks are reported on every click, whether or not a mediation listener is still
                // set.
                DelegateManager.INSTANCE.notifyOnClick(getType(),
                        getHumanReadableName(),
                        isPremium(),
                        getExtra());
                Analytics.INSTANCE.send(getMediation(), AnalyticsEvent.CLICK, getExtra());
            }
        });

        //---------------------------------------------------------------------------
        // Calculate banner size regarding device width.
        //---------------------------------------------------------------------------
        Resources resources = activity.getResources();
        // Raw pixel width picks the height, e.g. 1080 px wide gives 70 dp and 720 px gives 50 dp.
        float bannerHeightDp = resources.getDisplayMetrics().widthPixels > 728 ? 70 : 50;
        // Converts dp to pixels with the display density, e.g. 70 dp at density 3.0 gives 210 px.
        float bannerHeightPx = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                bannerHeightDp, resources.getDisplayMetrics());

        // A new container is made on every init, so a retry replaces the view that getViewAd
        // returns.
        adContainer = new RelativeLayout(activity);
        // The banner spans the full screen width in pixels, with the height truncated to an int.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(resources.getDisplayMetrics().widthPixels, (int) bannerHeightPx);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        adContainer.addView(banner, layoutParams);
    }

    @Override
    public void retry(@NonNull Activity activity,
                      @NonNull MediationAdapter.MediationAdapterListener mediationListener) {
        // Clears the shared flag so the SDK is initialised again; the flag is shared with the
        // interstitial and rewarded classes.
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
    // Loader
    //---------------------------------------------------------------------------
    @Override
    public boolean isLoaded() {
        // Both checks are needed: loaded may be true from a callback while adContainer is still
        // null before init.
        return adContainer != null && loaded;
    }
}

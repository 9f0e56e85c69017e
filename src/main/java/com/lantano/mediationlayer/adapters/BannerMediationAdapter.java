/*
 * Remembers the activity and view from the last show call. Before delegating to the base show, it
 * gives the view to each banner network. When a network loads later and the view is still empty,
 * onLoaded shows again, so a banner that is already displayed is not replaced. There is no no-op,
 * so show returns false while nothing has loaded.
 */
package com.lantano.mediationlayer.adapters;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.lantano.mediationlayer.LantanoMediationBannerView;
import com.lantano.mediationlayer.adapters.base.MediationAdapter;
import com.lantano.mediationlayer.mediation.BannerMediation;
import com.lantano.mediationlayer.mediation.base.ClazzesMediation;
import com.lantano.mediationlayer.mediation.base.Mediation;

/**
 * Banner mediation: places the first loaded banner in the app's banner view, or the first one to
 * load later.
 */
public class BannerMediationAdapter extends MediationAdapter {
    private Activity activity;
    private LantanoMediationBannerView bannerView;

    public BannerMediationAdapter() {
        super(ClazzesMediation.getBannerClazzes(), null);
    }

    public boolean show(@NonNull Activity activity, @NonNull LantanoMediationBannerView bannerView) {
        this.activity = activity;
        this.bannerView = bannerView;
        for (Mediation mediation : getMediations()) {
            ((BannerMediation) mediation).setBannerView(bannerView);
        }
        return show(activity, "");
    }

    @Override
    protected void onLoaded(boolean isContent) {
        if (isContent && bannerView != null && bannerView.getChildCount() == 0) {
            show(activity, bannerView);
        }
    }
}

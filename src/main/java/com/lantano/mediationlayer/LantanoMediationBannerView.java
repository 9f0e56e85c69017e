package com.lantano.mediationlayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The view the app puts in its layout for banners; LantanoMediation.showBanner places the loaded
 * network's banner in it.
 */
public class LantanoMediationBannerView extends FrameLayout {
    public LantanoMediationBannerView(Context context) {
        super(context);
    }

    public LantanoMediationBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

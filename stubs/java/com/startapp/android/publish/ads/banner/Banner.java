/*
 * Stand-in for the StartApp SDK (com.startapp.android.publish.ads.banner): the banner view. It
 * loads as it is made, once the SDK is started, and shows a placeholder strip; a tap is a click.
 */
package com.startapp.android.publish.ads.banner;

import android.app.Activity;

import com.startapp.android.publish.adsCommon.StartAppSDK;

import adstandin.Ads;
import adstandin.PlaceholderBanner;

public class Banner extends PlaceholderBanner {
    private final BannerListener listener;

    public Banner(Activity activity, final BannerListener listener) {
        super(activity, "StartApp");
        this.listener = listener;
        Ads.post(new Runnable() {
            @Override
            public void run() {
                if (StartAppSDK.isStarted()) {
                    listener.onReceiveAd(Banner.this);
                } else {
                    listener.onFailedToReceiveAd(Banner.this);
                }
            }
        });
    }

    @Override
    protected void onClicked() {
        listener.onClick(this);
    }
}

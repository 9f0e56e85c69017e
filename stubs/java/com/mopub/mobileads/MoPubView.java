/*
 * Stand-in for the MoPub SDK (com.mopub.mobileads): the banner view. It loads when it has an
 * ad unit id and shows a placeholder strip; a tap is a click.
 */
package com.mopub.mobileads;

import android.content.Context;

import adstandin.Ads;
import adstandin.PlaceholderBanner;

public class MoPubView extends PlaceholderBanner {
    private String adUnitId;
    private BannerAdListener listener;

    public MoPubView(Context context) {
        super(context, "Mopub");
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        Ads.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (Ads.hasId(adUnitId)) {
                    listener.onBannerLoaded(MoPubView.this);
                } else {
                    listener.onBannerFailed(MoPubView.this, MoPubErrorCode.NO_FILL);
                }
            }
        });
    }

    @Override
    protected void onClicked() {
        if (listener != null) listener.onBannerClicked(this);
    }

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }
}

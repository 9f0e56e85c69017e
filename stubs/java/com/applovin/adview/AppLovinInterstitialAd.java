/*
 * Stand-in for the AppLovin SDK (com.applovin.adview): the interstitial. showAndRender opens the
 * placeholder screen: displayed and playback began, clicked, then playback ended and hidden.
 */
package com.applovin.adview;

import android.content.Context;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import adstandin.PlaceholderAdActivity;

/**
 * The sdk argument goes unused, and closing always reports playback at 100 percent, fully watched,
 * however soon it closes; AppLovin reports the share actually viewed.
 */
public class AppLovinInterstitialAd {
    public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, final Context context) {
        return new AppLovinInterstitialAdDialog() {
            private AppLovinAdDisplayListener displayListener;
            private AppLovinAdClickListener clickListener;
            private AppLovinAdVideoPlaybackListener playbackListener;

            @Override
            public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
                displayListener = listener;
            }

            @Override
            public void setAdClickListener(AppLovinAdClickListener listener) {
                clickListener = listener;
            }

            @Override
            public void setAdVideoPlaybackListener(AppLovinAdVideoPlaybackListener listener) {
                playbackListener = listener;
            }

            @Override
            public void showAndRender(final AppLovinAd ad) {
                PlaceholderAdActivity.show(context, "Applovin video", new PlaceholderAdActivity.Callbacks() {
                    @Override
                    public void onShown() {
                        displayListener.adDisplayed(ad);
                        playbackListener.videoPlaybackBegan(ad);
                    }

                    @Override
                    public void onClicked() {
                        clickListener.adClicked(ad);
                    }

                    @Override
                    public void onClosed() {
                        playbackListener.videoPlaybackEnded(ad, 100, true);
                        displayListener.adHidden(ad);
                    }
                });
            }
        };
    }
}

/*
 * Stand-in for the AppLovin SDK (com.applovin.adview): the rewarded video. It preloads when the SDK
 * has a key; show opens the placeholder screen, and closing it after viewing verifies the reward.
 */
package com.applovin.adview;

import android.content.Context;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;

import adstandin.PlaceholderAdActivity;

/**
 * Closing always reports playback at 100 percent, fully watched, and a verified reward with an
 * empty map, however soon it closes; AppLovin reports the share actually watched and may reject
 * the reward.
 */
public class AppLovinIncentivizedInterstitial {
    private final AppLovinSdk sdk;
    private AppLovinAd ad;

    private AppLovinIncentivizedInterstitial(AppLovinSdk sdk) {
        this.sdk = sdk;
    }

    public static AppLovinIncentivizedInterstitial create(AppLovinSdk sdk) {
        return new AppLovinIncentivizedInterstitial(sdk);
    }

    public void preload(final AppLovinAdLoadListener listener) {
        sdk.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd received) {
                ad = received;
                listener.adReceived(received);
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                listener.failedToReceiveAd(errorCode);
            }
        });
    }

    public boolean isAdReadyToDisplay() {
        return ad != null;
    }

    public void show(Context context, final AppLovinAdRewardListener rewardListener, final AppLovinAdVideoPlaybackListener playbackListener,
                     final AppLovinAdDisplayListener displayListener, final AppLovinAdClickListener clickListener) {
        final AppLovinAd shown = ad;
        if (shown == null) return;
        ad = null;
        PlaceholderAdActivity.show(context, "Applovin rewarded", new PlaceholderAdActivity.Callbacks() {
            @Override
            public void onShown() {
                displayListener.adDisplayed(shown);
                playbackListener.videoPlaybackBegan(shown);
            }

            @Override
            public void onClicked() {
                clickListener.adClicked(shown);
            }

            @Override
            public void onClosed() {
                playbackListener.videoPlaybackEnded(shown, 100, true);
                rewardListener.userRewardVerified(shown, new HashMap<String, String>());
                displayListener.adHidden(shown);
            }
        });
    }
}

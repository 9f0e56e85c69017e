/*
 * Stand-in for the Mobvista SDK (com.mobvista.msdk.out): the rewarded video. It
 * loads once the SDK is started and given a unit id; show opens the placeholder screen, and
 * closing it is a complete view.
 */
package com.mobvista.msdk.out;

import android.app.Activity;

import adstandin.Ads;
import adstandin.PlaceholderAdActivity;

public class MVRewardVideoHandler {
    private final Activity activity;
    private final String unitId;
    private RewardVideoListener listener;
    private boolean loaded;

    public MVRewardVideoHandler(Activity activity, String unitId) {
        this.activity = activity;
        this.unitId = unitId;
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        Ads.post(new Runnable() {
            @Override
            public void run() {
                loaded = MobVistaSDKFactory.started && Ads.hasId(unitId);
                if (loaded) {
                    listener.onVideoLoadSuccess(unitId);
                } else {
                    listener.onVideoLoadFail("no fill");
                }
            }
        });
    }

    public void show(final String rewardId) {
        if (!loaded) {
            listener.onShowFail("not loaded");
            return;
        }
        loaded = false;
        PlaceholderAdActivity.show(activity, "Mobvista rewarded", new PlaceholderAdActivity.Callbacks() {
            @Override
            public void onShown() {
                listener.onAdShow();
            }

            @Override
            public void onClicked() {
                listener.onVideoAdClicked(unitId);
            }

            @Override
            public void onClosed() {
                // Every close counts as a complete view with the rewardId as reward name and
                // amount 1; the real SDK reports whether the video finished and the configured
                // reward.
                listener.onAdClose(true, rewardId, 1);
            }
        });
    }
}

/*
 * Stand-in for the InMobi SDK (com.inmobi.ads): the banner view. It loads
 * once the SDK was started with an account id and shows a placeholder strip; a tap is an
 * interaction.
 */
package com.inmobi.ads;

import android.content.Context;

import com.inmobi.sdk.InMobiSdk;

import java.util.HashMap;
import java.util.Map;

import adstandin.Ads;
import adstandin.PlaceholderBanner;

public class InMobiBanner extends PlaceholderBanner {
    private BannerAdListener listener;

    /**
     * The placement id is ignored here, whereas the real banner loads ads for that placement.
     */
    public InMobiBanner(Context context, long placementId) {
        super(context, "Inmobi");
    }

    public void setListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        Ads.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (InMobiSdk.isStarted()) {
                    listener.onAdLoadSucceeded(InMobiBanner.this);
                } else {
                    listener.onAdLoadFailed(InMobiBanner.this, new InMobiAdRequestStatus());
                }
            }
        });
    }

    @Override
    protected void onClicked() {
        // The map handed to onAdInteraction is always empty here, unlike the real SDK, which
        // passes the interaction's parameters.
        if (listener != null) listener.onAdInteraction(this, new HashMap<Object, Object>());
    }

    public void pause() {
    }

    public void resume() {
    }

    public interface BannerAdListener {
        void onAdLoadSucceeded(InMobiBanner banner);

        void onAdLoadFailed(InMobiBanner banner, InMobiAdRequestStatus status);

        void onAdDisplayed(InMobiBanner banner);

        void onAdDismissed(InMobiBanner banner);

        void onAdInteraction(InMobiBanner banner, Map<Object, Object> params);

        void onUserLeftApplication(InMobiBanner banner);

        void onAdRewardActionCompleted(InMobiBanner banner, Map<Object, Object> rewards);
    }
}

/*
 * Stand-in for the StartApp SDK (com.startapp.android.publish.adsCommon): the full-screen ad
 * (interstitial or rewarded video). It loads once the SDK is started; showAd opens the
 * placeholder screen. Closing it is a completed view, which the video listener hears.
 */
package com.startapp.android.publish.adsCommon;

import android.content.Context;

import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import adstandin.Ads;
import adstandin.PlaceholderAdActivity;

public class StartAppAd extends Ad {
    private final Context context;
    private boolean loaded;
    private String label = "StartApp";
    private VideoListener videoListener;

    public enum AdMode {
        REWARDED_VIDEO
    }

    public StartAppAd(Context context) {
        this.context = context;
    }

    /**
     * Empty here; the real call turns off the splash ad.
     */
    public static void disableSplash() {
    }

    public void loadAd(AdMode mode, AdEventListener listener) {
        label = "StartApp rewarded";
        loadAd(listener);
    }

    public void loadAd(final AdEventListener listener) {
        Ads.post(new Runnable() {
            @Override
            public void run() {
                loaded = StartAppSDK.started;
                if (loaded) {
                    listener.onReceiveAd(StartAppAd.this);
                } else {
                    listener.onFailedToReceiveAd(StartAppAd.this);
                }
            }
        });
    }

    public void setVideoListener(VideoListener videoListener) {
        this.videoListener = videoListener;
    }

    public boolean showAd(final AdDisplayListener listener) {
        if (!loaded) {
            listener.adNotDisplayed(this);
            return false;
        }
        loaded = false;
        PlaceholderAdActivity.show(context, label, new PlaceholderAdActivity.Callbacks() {
            @Override
            public void onShown() {
                listener.adDisplayed(StartAppAd.this);
            }

            @Override
            public void onClicked() {
                listener.adClicked(StartAppAd.this);
            }

            @Override
            public void onClosed() {
                // Fires on every close, interstitial included; the real SDK calls it only when a
                // rewarded video completes.
                if (videoListener != null) videoListener.onVideoCompleted();
                listener.adHidden(StartAppAd.this);
            }
        });
        return true;
    }
}

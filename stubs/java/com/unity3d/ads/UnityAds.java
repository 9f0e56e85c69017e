/*
 * Stand-in for the Unity Ads SDK (com.unity3d.ads). The stand-in game has the two
 * default placements, "video" and "rewardedVideo"; initialising with a game id makes them ready.
 * show opens the placeholder screen: start, click, then finish (completed).
 */
package com.unity3d.ads;

import android.app.Activity;

import com.unity3d.ads.mediation.IUnityAdsExtendedListener;

import java.util.Arrays;
import java.util.List;

import adstandin.Ads;
import adstandin.PlaceholderAdActivity;

public final class UnityAds {
    private static final List<String> PLACEMENTS = Arrays.asList("video", "rewardedVideo");
    private static boolean initialized;
    private static IUnityAdsListener listener;

    public enum FinishState {ERROR, SKIPPED, COMPLETED}

    public enum UnityAdsError {INITIALIZE_FAILED, SHOW_ERROR}

    public enum PlacementState {READY, NOT_AVAILABLE}

    public static void initialize(Activity activity, final String gameId, IUnityAdsListener listener) {
        UnityAds.listener = listener;
        initialized = Ads.hasId(gameId);
        Ads.post(new Runnable() {
            @Override
            public void run() {
                if (UnityAds.listener == null) return;
                if (!initialized) {
                    UnityAds.listener.onUnityAdsError(UnityAdsError.INITIALIZE_FAILED, gameId);
                    return;
                }
                for (String placement : PLACEMENTS) {
                    UnityAds.listener.onUnityAdsReady(placement);
                }
            }
        });
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Returns only whether initialize got a game id; the real call checks that the default
     * placement has an ad ready.
     */
    public static boolean isReady() {
        return initialized;
    }

    public static boolean isReady(String placementId) {
        return initialized && PLACEMENTS.contains(placementId);
    }

    public static void setListener(IUnityAdsListener listener) {
        UnityAds.listener = listener;
    }

    public static void show(Activity activity, final String placementId) {
        if (!isReady(placementId)) {
            if (listener != null) listener.onUnityAdsError(UnityAdsError.SHOW_ERROR, placementId);
            return;
        }
        PlaceholderAdActivity.show(activity, "UnityAds " + placementId, new PlaceholderAdActivity.Callbacks() {
            @Override
            public void onShown() {
                if (listener != null) listener.onUnityAdsStart(placementId);
            }

            @Override
            public void onClicked() {
                if (listener instanceof IUnityAdsExtendedListener) ((IUnityAdsExtendedListener) listener).onUnityAdsClick(placementId);
            }

            @Override
            public void onClosed() {
                // Always COMPLETED here; the real SDK reports SKIPPED or ERROR when the ad was
                // skipped or failed.
                if (listener != null) listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
            }
        });
    }
}

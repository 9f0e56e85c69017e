/*
 * Stand-in for the Vungle SDK (com.vungle.publisher): the SDK. init with an app id starts it
 * with its placements; loadAd makes one of them playable; playAd opens the placeholder screen
 * (start, then end with whether the ad was clicked).
 */
package com.vungle.publisher;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import adstandin.Ads;
import adstandin.PlaceholderAdActivity;

public class VunglePub {
    private static final VunglePub INSTANCE = new VunglePub();
    private final List<VungleAdEventListener> listeners = new ArrayList<>();
    private final Set<String> placements = new HashSet<>();
    private final Set<String> playable = new HashSet<>();
    private final AdConfig globalAdConfig = new AdConfig();
    private Context context;
    private boolean initialized;

    public static VunglePub getInstance() {
        return INSTANCE;
    }

    public void init(Context context, final String appId, String[] placementIds, final VungleInitListener listener) {
        this.context = context;
        placements.addAll(Arrays.asList(placementIds));
        Ads.post(new Runnable() {
            @Override
            public void run() {
                initialized = Ads.hasId(appId);
                if (initialized) {
                    listener.onSuccess();
                } else {
                    listener.onFailure(new IllegalArgumentException("no app id"));
                }
            }
        });
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void clearEventListeners() {
        listeners.clear();
    }

    public void addEventListeners(VungleAdEventListener... added) {
        listeners.addAll(Arrays.asList(added));
    }

    public void removeEventListeners(VungleAdEventListener... removed) {
        listeners.removeAll(Arrays.asList(removed));
    }

    public void clearAndSetEventListeners(VungleAdEventListener... set) {
        listeners.clear();
        addEventListeners(set);
    }

    public void loadAd(final String placementId) {
        Ads.post(new Runnable() {
            @Override
            public void run() {
                boolean available = initialized && placements.contains(placementId) && Ads.hasId(placementId);
                if (available) playable.add(placementId);
                for (VungleAdEventListener listener : new ArrayList<>(listeners)) {
                    listener.onAdAvailabilityUpdate(placementId, available);
                }
            }
        });
    }

    public boolean isAdPlayable(String placementId) {
        return playable.contains(placementId);
    }

    public AdConfig getGlobalAdConfig() {
        return globalAdConfig;
    }

    /**
     * adConfig is ignored here; the real SDK applies its play options.
     */
    public void playAd(final String placementId, AdConfig adConfig) {
        if (!playable.remove(placementId)) {
            for (VungleAdEventListener listener : new ArrayList<>(listeners)) listener.onUnableToPlayAd(placementId, "not playable");
            return;
        }
        for (VungleAdEventListener listener : new ArrayList<>(listeners)) listener.onAdAvailabilityUpdate(placementId, false);
        PlaceholderAdActivity.show(context, "Vungle " + placementId, new PlaceholderAdActivity.Callbacks() {
            private boolean clicked;

            @Override
            public void onShown() {
                for (VungleAdEventListener listener : new ArrayList<>(listeners)) listener.onAdStart(placementId);
            }

            @Override
            public void onClicked() {
                clicked = true;
            }

            @Override
            public void onClosed() {
                // wasSuccessfulView is always true here; the real SDK reports whether the view
                // counted as complete.
                for (VungleAdEventListener listener : new ArrayList<>(listeners)) listener.onAdEnd(placementId, true, clicked);
            }
        });
    }
}

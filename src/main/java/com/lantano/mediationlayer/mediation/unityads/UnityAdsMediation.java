/*
 * Lets every ad format that uses the Unity Ads SDK share one SDK session. Each format registers
 * its type, itself and its placement ID through setup, then calls init. The first init after
 * startup or reset starts the SDK with a listener whose ready callbacks carry a placement ID.
 * Later calls report the current readiness of their placement, at once or after a three-second
 * wait on the main thread while the SDK is still starting. internalDelegate turns each result
 * into a log line, an analytics event for the owning format and an onLoad call.
 */
package com.lantano.mediationlayer.mediation.unityads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.lantano.mediationlayer.MediationType;
import com.lantano.mediationlayer.adapters.base.MediationAdapter;
import com.lantano.mediationlayer.adapters.interfaces.DependencyInterface;
import com.lantano.mediationlayer.adapters.interfaces.VersionInterface;
import com.lantano.mediationlayer.analytics.Analytics;
import com.lantano.mediationlayer.analytics.AnalyticsEvent;
import com.lantano.mediationlayer.mediation.base.Mediation;
import com.lantano.mediationlayer.mediation.base.MediationNames;
import com.lantano.mediationlayer.utils.Logger;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public enum UnityAdsMediation implements DependencyInterface, VersionInterface {
    /**
     * A single enum constant, so every format's setUp and init reach the same maps and the same
     * dispatched flag.
     */
    INSTANCE;

    public static final String KEY_APP_ID = "id";
    public static final String KEY_PLACEMENT_ID = "placementId";
    /**
     * 3000 ms, the wait before reporting readiness when a later init finds the SDK not yet
     * initialized.
     */
    private static final long UNITYADS_DELAY = TimeUnit.SECONDS.toMillis(3);
    /**
     * Placement ID per format, searched by internalDelegate to find which format a placement
     * belongs to; a second setup for the same type replaces the entry here and in mediations.
     */
    private final Map<MediationType, String> placementIds = new HashMap<>();
    private final Map<MediationType, Mediation> mediations = new HashMap<>();
    /**
     * Set by the first init and cleared only by reset, so UnityAds.initialize is requested at most
     * once between resets.
     */
    private boolean dispatched = false;

    @Override
    public boolean hasDependencies() {
        return true;
    }

    @Override
    @NonNull
    public String getVersion(@NonNull final Context context) {
        // hasDependencies always returns true, so the literal version string is always returned.
        return hasDependencies() ? "2.1.0" : "Unresolved dependencies";
    }

    public void setup(@NonNull final MediationType type,
                      @NonNull final Mediation mediation,
                      @NonNull final String placementId) {
        mediations.put(type, mediation);
        placementIds.put(type, placementId);
    }

    public void init(@NonNull final Activity activity,
                     @NonNull final String gameId,
                     @NonNull final String zoneId,
                     final boolean premium,
                     @NonNull final String extra,
                     @NonNull final MediationAdapter.MediationAdapterListener listener) {
        if (!dispatched) {
            dispatched = true;
            if (!UnityAds.isInitialized()) {
                // Ready callbacks pass their own placement ID rather than zoneId, so the result is
                // credited to whichever registered format owns that placement; an error passes only
                // its message, so it is credited to zoneId. onLoad always goes to the listener
                // captured from this first call.
                UnityAds.initialize(activity, gameId, new IUnityAdsListener() {
                    @Override
                    public void onUnityAdsReady(final String placementId) {
                        internalDelegate(placementId, extra, true, premium, listener);
                    }

                    @Override
                    public void onUnityAdsStart(final String placementId) {
                    }

                    @Override
                    public void onUnityAdsFinish(final String placementId, final UnityAds.FinishState finishState) {
                    }

                    @Override
                    public void onUnityAdsError(final UnityAds.UnityAdsError unityAdsError, final String message) {
                        internalDelegate(zoneId, extra, false, premium, listener);
                    }
                });
            } else {
                // The SDK was already running, so the readiness of zoneId is reported straight
                // away.
                internalDelegate(zoneId, extra, UnityAds.isReady(zoneId), premium, listener);
            }
        } else {
            if (!UnityAds.isInitialized()) {
                // Initialization was already requested but has not finished, so the readiness of
                // zoneId is read after UNITYADS_DELAY on the main looper, without calling
                // initialize again.
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        internalDelegate(zoneId, extra, UnityAds.isReady(zoneId), premium, listener);
                    }
                }, UNITYADS_DELAY);
            } else {
                internalDelegate(zoneId, extra, UnityAds.isReady(zoneId), premium, listener);
            }
        }
    }

    public void reset() {
        // Also clears whatever format listener show last installed; with dispatched false, the
        // next init calls initialize again if the SDK is not initialized.
        UnityAds.setListener(null);
        dispatched = false;
    }

    private void internalDelegate(@NonNull final String placementId,
                                  @NonNull final String extra,
                                  final boolean ready,
                                  final boolean premium,
                                  @NonNull final MediationAdapter.MediationAdapterListener listener) {
        // The first format whose placement ID equals placementId is reported, e.g. with VIDEO→"v1"
        // and REWARDED→"r1", placementId "r1" sends REQUEST_SUCCESSFUL or REQUEST_FAILED for the
        // rewarded mediation. If two types share a placement, HashMap order decides.
        for (final MediationType type : placementIds.keySet()) {
            if (placementId.equals(placementIds.get(type)) && mediations.get(type) != null) {
                Logger.INSTANCE.d("Load:", type,
                        MediationNames.convertMediationIntToStringName(MediationNames.MEDIATION_UNITYADS),
                        premium ? "premium" : "", ready);
                Analytics.INSTANCE.send(mediations.get(type), ready ? AnalyticsEvent.REQUEST_SUCCESSFUL : AnalyticsEvent.REQUEST_FAILED, extra);
                if (listener != null) listener.onLoad(ready);
                return;
            }
        }
        // No registered format owns this placement, so the load is reported as failed.
        if (listener != null) listener.onLoad(false);
    }
}

/*
 * Holds process-wide state for the Vungle SDK so that several ad adapters share one
 * initialization. Adapters register their placement ids through setup before any init call. The
 * first init then starts VunglePub with every collected id, and later calls do not start it again
 * but report its state to their own listener, waiting a fixed delay if it is still starting. reset
 * clears the dispatched flag and the SDK's event listeners so that the next init starts the SDK
 * again.
 */
package com.lantano.mediationlayer.mediation.vungle;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.lantano.mediationlayer.adapters.base.MediationAdapter;
import com.lantano.mediationlayer.adapters.interfaces.DependencyInterface;
import com.lantano.mediationlayer.adapters.interfaces.VersionInterface;
import com.vungle.publisher.VungleInitListener;
import com.vungle.publisher.VunglePub;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public enum VungleMediation implements DependencyInterface, VersionInterface {

    INSTANCE;

    public static final String KEY_APP_ID = "appId";
    public static final String KEY_PLACEMENT_ID = "placementId";

    /**
     * Five seconds, so 5000 milliseconds; after this wait the state is read once, with no further
     * polling.
     */
    private static final long VUNGLE_DELAY = TimeUnit.SECONDS.toMillis(5);

    /**
     * Kept in setup order, duplicates included, and handed to the SDK only when init actually
     * starts it, so ids added later reach it only after reset and another init.
     */
    private final List<String> placementIds = new ArrayList<>();
    /**
     * Set by the first init and cleared only by reset; while true, init never starts the SDK a
     * second time.
     */
    private boolean dispatched = false;

    @Override
    public boolean hasDependencies() {
        return true;
    }

    @Override
    @NonNull
    public String getVersion(@NonNull Context context) {
        return hasDependencies() ? "VungleDroid/5.1.0" : "Unresolved dependencies";
    }

    public void setup(@NonNull String placementId) {
        placementIds.add(placementId);
    }

    public void init(@NonNull Activity activity, @NonNull String appId, @NonNull final MediationAdapter.MediationAdapterListener listener) {
        if(!dispatched) {
            dispatched = true;
            VunglePub.getInstance().init(activity, appId, placementIds.toArray(new String[placementIds.size()]), new VungleInitListener() {
                @Override
                public void onSuccess() {
                    if(listener != null) {
                        listener.onLoad(true);
                    }
                }

                @Override
                public void onFailure(Throwable throwable) {
                    if(listener != null) {
                        listener.onLoad(false);
                    }
                }
            });
        } else {
            // A caller arriving while the first init is still running is answered after
            // VUNGLE_DELAY with whatever isInitialized reports then, so a start that takes longer
            // than the delay is reported as false.
            if(!VunglePub.getInstance().isInitialized()) {
                // Waiting until initialization finishes
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(listener != null) {
                            listener.onLoad(VunglePub.getInstance().isInitialized());
                        }
                    }
                }, VUNGLE_DELAY);
            } else {
                // Already initialized
                if(listener != null) {
                    listener.onLoad(VunglePub.getInstance().isInitialized());
                }
            }
        }
    }

    public void reset() {
        dispatched = false;
        VunglePub.getInstance().clearEventListeners();
    }
}

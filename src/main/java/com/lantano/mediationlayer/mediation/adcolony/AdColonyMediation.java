/*
 * Configures the AdColony SDK once, on behalf of both adapters in this package. Each adapter's
 * setUp registers its zone id here under its MediationType. The first init then configures the SDK
 * with every zone id registered so far. reset clears the once-only flag so the next init
 * configures again, which is how retry works.
 */
package com.lantano.mediationlayer.mediation.adcolony;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAppOptions;
import com.lantano.mediationlayer.MediationType;
import com.lantano.mediationlayer.adapters.interfaces.DependencyInterface;
import com.lantano.mediationlayer.adapters.interfaces.VersionInterface;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * AdColonyMediation
 *
 * Helper to initialize this mediation network adapter.
 *
 */
public enum AdColonyMediation implements DependencyInterface, VersionInterface {
    INSTANCE;

    // Parameters constants
    public static final String KEY_ID = "id";
    public static final String KEY_APP_ID = "appId";
    public final static String KEY_PARAMS_CONFIRMATION_DIALOG = "confirmationDialog";
    public final static String KEY_PARAMS_RESULT_DIALOG = "resultDialog";

    /**
     * Holds one zone id per MediationType, so a second setup for the same type replaces the
     * earlier id.
     */
    private final Map<MediationType, String> ids = new HashMap<>();
    /**
     * The flag is set before configure runs, so later init calls skip configuration whatever the
     * outcome was; a zone id added by setup after this point reaches the SDK only after reset.
     */
    private boolean dispatched = false;
    @Override
    public boolean hasDependencies() {
        return true;
    }

    @NonNull
    @Override
    public String getVersion(@NonNull Context context) {
        return hasDependencies() ? "3.1.2" : "Unresolved dependencies";
    }

    public void setup(@NonNull MediationType mediationType, @NonNull String id) {
        ids.put(mediationType, id);
    }

    public void init(@NonNull Activity activity, @NonNull String appId) {
        if (!dispatched) { // One time, independent from real result
            dispatched = true;
            AdColony.configure(
                activity,
                new AdColonyAppOptions(),
                appId,
                ids.values().toArray(new String[ids.values().size()])
            );
        }
    }

    public void reset() {
        dispatched = false;
    }
}

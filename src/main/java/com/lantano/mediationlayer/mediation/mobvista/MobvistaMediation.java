package com.lantano.mediationlayer.mediation.mobvista;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.lantano.mediationlayer.adapters.interfaces.DependencyInterface;
import com.lantano.mediationlayer.adapters.interfaces.VersionInterface;
import com.mobvista.msdk.MobVistaConstans;
import com.mobvista.msdk.MobVistaSDK;
import com.mobvista.msdk.out.MobVistaSDKFactory;

import java.util.Map;

/**
 * Enum singleton holding SDK-wide init state that both the interstitial and rewarded adapters
 * share.
 */
public enum MobvistaMediation implements DependencyInterface, VersionInterface {

    INSTANCE;
    /**
     * Guards SDK init. It is set before the SDK calls, so a failing init is not repeated until
     * reset().
     */
    private boolean dispatched = false;
    public static final String KEY_ID       = "id";
    public static final String KEY_APP_ID   = "appId";
    public static final String KEY_API_KEY  = "apiKey";


    /**
     * Returns whether the Mobvista dependencies are available.
     *
     * @return always true
     */
    @Override
    public boolean hasDependencies() {
        return true;
    }

    /**
     * This method is intended to fetch the dependency version that the interface is representing.
     *
     * @return a string that must contain a human-readable String-ish version of the dependency version.
     */
    @NonNull
    @Override
    public String getVersion(@NonNull Context context) {
        return hasDependencies() ? "8.4.0" : "Unresolved dependencies";
    }

    public void init(@NonNull Activity context, @NonNull String key_appId, @NonNull String key_apiKey) {

        if (!dispatched) {
            // Set up dispatched
            dispatched = true;
            MobVistaSDK sdk = MobVistaSDKFactory.getMobVistaSDK();
            // Set before sdk.init so that this init call picks it up.
            MobVistaConstans.INIT_UA_IN = false;

            Map<String, String> map = sdk.getMVConfigurationMap(key_appId, key_apiKey);
            sdk.init(map, context);
        }
    }

    /**
     * Only clears the guard. It does not undo an SDK init that has already run.
     */
    public void reset() {
        dispatched = false;
    }
}

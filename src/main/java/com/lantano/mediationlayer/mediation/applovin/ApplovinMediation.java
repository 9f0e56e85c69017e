/*
 * Holds one AppLovin SDK instance that the rewarded and video adapters in this package share. Each
 * adapter calls init with its key. The first call creates and initializes the SDK and later calls
 * reuse it. The listener learns whether the SDK is enabled, either at once or after a fixed wait.
 * The adapters then fetch the instance through getAppLovinSdk to build their ad objects.
 */
package com.lantano.mediationlayer.mediation.applovin;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;
import com.lantano.mediationlayer.adapters.base.MediationAdapter;
import com.lantano.mediationlayer.adapters.interfaces.DependencyInterface;
import com.lantano.mediationlayer.adapters.interfaces.VersionInterface;

import java.util.concurrent.TimeUnit;

public enum ApplovinMediation implements DependencyInterface, VersionInterface {
    INSTANCE;

    public static final String KEY_KEY_ID = "bundle";

    /**
     * Wait before checking readiness again: 5 seconds converted to 5000 milliseconds.
     */
    private static final long APPLOVIN_DELAY = TimeUnit.SECONDS.toMillis(5);

    /**
     * Null until the first init, and never cleared by the code here, so it is created at most
     * once.
     */
    private AppLovinSdk appLovinSdk;

    @Override
    public boolean hasDependencies() {
        return true;
    }

    @NonNull
    @Override
    public String getVersion(@NonNull final Context context) {
        return hasDependencies() ? "7.3.0"
                : "Unresolved dependencies";
    }

    public void init(@NonNull final Activity activity,
                     @NonNull final String key_keyId,
                     @NonNull final MediationAdapter.MediationAdapterListener listener) {

        // Only the first caller's key and activity are used; once the instance exists, later keys
        // are ignored.
        if (appLovinSdk == null) {
            appLovinSdk = AppLovinSdk.getInstance(key_keyId, new AppLovinSdkSettings(), activity);
            appLovinSdk.initializeSdk();
        }

        // The delayed check runs once on the main thread and reports whatever isEnabled returns at
        // that moment. If the SDK is still disabled after 5000 ms, the result is onLoad(false)
        // with no further check.
        if (!appLovinSdk.isEnabled()) {
            //not enabled yet: report the state again after a delay
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onLoad(appLovinSdk.isEnabled());
                    }
                }
            }, APPLOVIN_DELAY);
        }
        else {
            if (listener != null) {
                listener.onLoad(appLovinSdk.isEnabled());
            }
        }
    }

    public void reset() {}

    @NonNull
    public AppLovinSdk getAppLovinSdk() {
        return appLovinSdk;
    }
}

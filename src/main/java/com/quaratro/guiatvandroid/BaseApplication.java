/*
 * Ties the ad mediation layer to the app's activity lifecycle and holds the screen names that the
 * activities return from getActivityName and pass to the interstitial.
 */
package com.quaratro.guiatvandroid;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.lantano.mediationlayer.LantanoMediation;

public class BaseApplication extends Application {

    /* Screen names reported to analytics. */
    public static final String NOW = "Now";
    public static final String NIGHT = "Tonight";
    public static final String GRID = "Grid";
    public static final String CHANNEL = "Channel";
    public static final String GROUPS_SETTINGS = "Groups settings";
    public static final String SCHEDULE = "Schedule";
    public static final String SEARCH = "Search";
    public static final String PROGRAM = "Program";

    /**
     * The ad mediation starts with the first screen (it needs an activity) and pauses and resumes
     * with each screen.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // The callbacks are registered once per process and then fire for every activity, so each
        // screen change pauses the mediation for the old screen and resumes it for the new one.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // The check keeps init to the first created activity; every later one finds the
                // mediation already initialised.
                if (!LantanoMediation.INSTANCE.isInitialized()) {
                    LantanoMediation.INSTANCE.init(activity, getString(R.string.mediation_app_id), null);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                LantanoMediation.INSTANCE.resume();
            }

            @Override
            public void onActivityPaused(Activity activity) {
                LantanoMediation.INSTANCE.pause();
            }

            // The other lifecycle events need no work from the mediation.
            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}

/*
 * Checks the host app's manifest at run time for the SDK's offer viewer, no-offers,
 * required-information and video player activities, and for the internet and network-state
 * permissions. Each missing one is logged as a warning. Neither method throws or stops the app.
 * DraraTixLog.w logs a given message only once until reset, so running the checks again does not
 * repeat the warnings.
 */
package com.draratix.android.sdk.utility;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Warns in the log when the app's manifest lacks what the SDK needs to show its offers.
 */
public class ManifestUtils {

    private static final String[] ACTIVITIES = {
            "com.draratix.android.sdk.activity.DraraTixOfferViewerActivity",
            "com.draratix.android.sdk.activity.DraraTixNoOffersActivity",
            "com.draratix.android.sdk.activity.DraraTixRequiredInformationActivity",
            "com.draratix.android.sdk.videoplayer.DraraTixVideoPlayerActivity"
    };

    private static final String[] PERMISSIONS = {
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE
    };

    public static void checkAndDisplayWarningForMissingActivities(Context context) {
        for (String activity : ACTIVITIES) {
            try {
                // The only signal used is the NameNotFoundException that getActivityInfo throws
                // when the component is not declared. The info it returns is ignored.
                context.getPackageManager().getActivityInfo(new ComponentName(context, activity), 0);
            } catch (PackageManager.NameNotFoundException e) {
                DraraTixLog.w("Missing activity in the AndroidManifest.xml: " + activity);
            }
        }
    }

    public static void checkAndDisplayWarningForMissingPermissions(Context context) {
        try {
            for (String permission : PERMISSIONS) {
                // The manifest's permission list is fetched again for each permission checked. If
                // the list cannot be read at all, the remaining permissions are skipped and a
                // single error is logged instead.
                if (!Utils.getPermissionsListedInAndroidManifest(context).contains(permission)) {
                    DraraTixLog.w("Missing permission in the AndroidManifest.xml: " + permission);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            DraraTixLog.e("Cannot read the permissions of the AndroidManifest.xml", e);
        }
    }
}

/*
 * Argument guards for the mediation layer. The check methods throw IllegalArgumentException with
 * messages from StringsConstants.ERROR, and checkMandatoryMediation fails fast with a
 * RuntimeException when the required classes cannot be loaded. checkInitialized never throws; it
 * only logs and returns its input.
 */
package com.lantano.mediationlayer.utils;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lantano.mediationlayer.LantanoMediationBannerView;
import com.lantano.mediationlayer.utils.StringsConstants.ERROR;
import com.lantano.mediationlayer.utils.StringsConstants.TEXT;

public final class PreConditions {

    public static boolean isEmptyOrNull(@Nullable String string) {
        // Only null or zero length counts as empty; a string of spaces passes.
        return string == null || string.length() == 0;
    }

    public static void check(@Nullable LantanoMediationBannerView bannerView) {
        if (bannerView == null) {
            throw new IllegalArgumentException(ERROR.NULL_PARAMS);
        }
    }

    public static void check(@Nullable Activity context) {
        if (context == null) {
            throw new IllegalArgumentException(ERROR.NO_CONTEXT);
        }
    }

    public static void checkAppId(@Nullable String id) {
        if (isEmptyOrNull(id)) {
            throw new IllegalArgumentException(ERROR.NO_ID);
        }
    }

    @NonNull
    public static String checkExtra(@Nullable String extra) {
        return isEmptyOrNull(extra) ? "" : extra;
    }

    public static void checkMandatoryMediation() {
        // Class.forName both loads and initializes each class; a ClassNotFoundException or any
        // other exception from either lookup becomes a RuntimeException carrying
        // NO_DEFAULT_MEDIATION.
        try {
            Class.forName("com.lantano.mediationlayer.mediation.lantano.NoLantanoMediation");
            Class.forName("com.lantano.adsmobusi2.LantanoAds");
        } catch (Exception e) {
            throw new RuntimeException(ERROR.NO_DEFAULT_MEDIATION);
        }
    }

    /**
     * Logs through D so the warning appears even when logging is off, and returns the argument so
     * callers can write if (!checkInitialized(flag)) return;.
     */
    public static boolean checkInitialized(boolean isInitialized) {
        if (!isInitialized) {
            Logger.INSTANCE.D(TEXT.NOT_INITIALIZED);
        }
        return isInitialized;
    }

}

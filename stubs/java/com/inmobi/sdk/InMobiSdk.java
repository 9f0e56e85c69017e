/*
 * Stand-in for the InMobi SDK (com.inmobi.sdk): SDK start with the account id.
 */
package com.inmobi.sdk;

import android.content.Context;

public final class InMobiSdk {
    private static String accountId;

    public static void init(Context context, String accountId) {
        InMobiSdk.accountId = accountId;
    }

    public static String getVersion() {
        return "6.2.4";
    }

    /** Whether init was given an account id; the stand-in's ads load only then. */
    public static boolean isStarted() {
        return adstandin.Ads.hasId(accountId);
    }
}

package com.draratix.android.sdk;

import android.content.Context;

/**
 * Gives the application context the SDK was last initialised with, or null if it never was.
 */
class AppHolder {

    static Context getContext() {
        return DraraTixHelper.getContext();
    }
}

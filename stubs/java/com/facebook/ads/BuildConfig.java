/*
 * Stand-in for the Facebook Audience Network SDK (com.facebook.ads): its build info, the class the
 * mediation looks for to tell the SDK is present.
 */
package com.facebook.ads;

public final class BuildConfig {
    public static final String VERSION_NAME = "4.24.0";
}

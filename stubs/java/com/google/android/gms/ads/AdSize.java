/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads): banner sizes.
 */
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();
}

/*
 * Stand-in for the Facebook Audience Network SDK (com.facebook.ads): banner sizes.
 */
package com.facebook.ads;

public final class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize();
}

/*
 * Stand-in for the Facebook Audience Network SDK (com.facebook.ads): a load error.
 */
package com.facebook.ads;

public class AdError {
    public static final AdError NO_FILL = new AdError();
}

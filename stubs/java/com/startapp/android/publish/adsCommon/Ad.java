/*
 * Stand-in for the StartApp SDK (com.startapp.android.publish.adsCommon): an ad.
 */
package com.startapp.android.publish.adsCommon;

public abstract class Ad {
}

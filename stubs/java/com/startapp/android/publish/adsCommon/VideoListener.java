/*
 * Stand-in for the StartApp SDK (com.startapp.android.publish.adsCommon): the rewarded video's
 * completion listener.
 */
package com.startapp.android.publish.adsCommon;

public interface VideoListener {
    void onVideoCompleted();
}

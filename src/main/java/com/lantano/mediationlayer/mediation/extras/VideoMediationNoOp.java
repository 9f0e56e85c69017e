/*
 * Implements a video network that does nothing. init and retry return without using the activity
 * or calling the listener, so no load result is ever reported, and hasDependencies reports false.
 */
package com.lantano.mediationlayer.mediation.extras;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.lantano.mediationlayer.adapters.base.MediationAdapter;
import com.lantano.mediationlayer.mediation.VideoMediation;

/**
 * Video mediation None
 */
public class VideoMediationNoOp extends VideoMediation {
    @Override
    public boolean hasDependencies() {
        return false;
    }

    @Override
    public int getName() {
        return -1;
    }

    @Override
    public void init(@NonNull Activity activity, @NonNull MediationAdapter.MediationAdapterListener listener) {

    }

    @Override
    public void retry(@NonNull Activity activity, @NonNull MediationAdapter.MediationAdapterListener listener) {

    }

    /**
     * Always false, so a caller that checks isLoaded first never reaches show, and show itself
     * also returns false.
     */
    @Override
    public boolean isLoaded() {
        return false;
    }

    @Override
    public boolean show(@NonNull Activity activity, @NonNull String extra) {
        return false;
    }
}

/*
 * Implements an interstitial network that never loads or shows anything. init and retry return
 * without touching the activity or calling the listener, so no load result is ever reported, and
 * hasDependencies reports false.
 */
package com.lantano.mediationlayer.mediation.extras;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.lantano.mediationlayer.adapters.base.MediationAdapter;
import com.lantano.mediationlayer.mediation.InterstitialMediation;

/**
 * Interstitial mediation None
 */
public class InterstitialMediationNoOp extends InterstitialMediation {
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

    @Override
    public boolean isLoaded() {
        return false;
    }

    /**
     * Always returns false and ignores the extra, so no show, click or analytics event can come
     * from this class.
     */
    @Override
    public boolean show(@NonNull Activity activity, @NonNull String extra) {
        return false;
    }
}

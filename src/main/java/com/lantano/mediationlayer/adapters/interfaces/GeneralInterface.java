package com.lantano.mediationlayer.adapters.interfaces;

import android.app.Activity;
import android.support.annotation.NonNull;

/**
 * Full-screen formats: interstitial, video and rewarded.
 */
public interface GeneralInterface {
    boolean isLoaded();

    boolean show(@NonNull Activity activity, @NonNull String extra);
}

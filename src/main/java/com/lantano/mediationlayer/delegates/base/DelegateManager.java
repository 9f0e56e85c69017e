/*
 * Forwards each network's show, click and close to the one delegate the app registered, writing a
 * debug log line first. The enum constant is the single shared holder of that delegate, so every
 * network reaches the same app callback. With no delegate set, events are only logged.
 */
package com.lantano.mediationlayer.delegates.base;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lantano.mediationlayer.MediationType;
import com.lantano.mediationlayer.delegates.LantanoMediationDelegate;
import com.lantano.mediationlayer.utils.Logger;
import com.lantano.mediationlayer.utils.StringsConstants.DEBUG;

/**
 * Hands the networks' show, click and close events to the app's delegate, logging each.
 */
public enum DelegateManager {
    INSTANCE;

    private LantanoMediationDelegate delegate;

    /**
     * Replaces any earlier delegate; passing null stops forwarding while logging goes on.
     */
    public void setDelegate(@Nullable LantanoMediationDelegate delegate) {
        this.delegate = delegate;
    }

    public void notifyOnShow(@NonNull MediationType type, @NonNull String humanReadableName, boolean premium, @NonNull String extra) {
        // The premium flag becomes a " premium" suffix in the log line, or nothing.
        Logger.INSTANCE.d(DEBUG.SHOW, type, humanReadableName, premium ? " premium" : "", extra);
        if (delegate != null) delegate.onShow(type, humanReadableName, premium, extra);
    }

    public void notifyOnClick(@NonNull MediationType type, @NonNull String humanReadableName, boolean premium, @NonNull String extra) {
        Logger.INSTANCE.d(DEBUG.CLICK, type, humanReadableName, premium ? " premium" : "", extra);
        if (delegate != null) delegate.onClick(type, humanReadableName, premium, extra);
    }

    public void notifyOnClose(@NonNull MediationType type, @NonNull String humanReadableName, boolean premium, @NonNull String extra) {
        Logger.INSTANCE.d(DEBUG.CLOSE, type, humanReadableName, premium ? " premium" : "", extra);
        if (delegate != null) delegate.onClose(type, humanReadableName, premium, extra);
    }
}

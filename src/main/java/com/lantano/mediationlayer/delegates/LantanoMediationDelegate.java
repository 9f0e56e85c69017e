package com.lantano.mediationlayer.delegates;

import android.support.annotation.NonNull;

import com.lantano.mediationlayer.MediationType;

/**
 * What the app registers (LantanoMediation.setDelegate) to hear of its ads being shown, clicked
 * and closed.
 */
public interface LantanoMediationDelegate {
    void onShow(@NonNull MediationType type, @NonNull String network, boolean premium, @NonNull String extra);

    void onClick(@NonNull MediationType type, @NonNull String network, boolean premium, @NonNull String extra);

    void onClose(@NonNull MediationType type, @NonNull String network, boolean premium, @NonNull String extra);
}

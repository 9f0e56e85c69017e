/*
 * Returns the network's version string using the given context; never null.
 */
package com.lantano.mediationlayer.adapters.interfaces;

import android.content.Context;
import android.support.annotation.NonNull;

public interface VersionInterface {
    @NonNull
    String getVersion(@NonNull Context context);
}

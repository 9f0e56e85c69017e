/*
 * Checks at runtime whether a network's SDK is present by loading one of its classes by name, and
 * logs the network's name when it is absent.
 */
package com.lantano.mediationlayer.mediation.base.utils;

import android.support.annotation.NonNull;

import com.lantano.mediationlayer.mediation.base.MediationNames;
import com.lantano.mediationlayer.utils.Logger;
import com.lantano.mediationlayer.utils.StringsConstants;

/**
 * Tells whether a network's SDK is in the app, by one of its classes.
 */
public enum HasDependencies {
    INSTANCE;

    public boolean check(int mediationName, @NonNull String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            Logger.INSTANCE.d(StringsConstants.DEBUG.NO_DEPENDENCIES + MediationNames.convertMediationIntToStringName(mediationName));
            return false;
        }
    }
}

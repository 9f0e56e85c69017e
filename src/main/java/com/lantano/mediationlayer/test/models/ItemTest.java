package com.lantano.mediationlayer.test.models;

import android.support.annotation.NonNull;

import com.lantano.mediationlayer.MediationType;

import java.util.Set;

/**
 * One row of the test screen: a configured network with its version, whether its module and SDK
 * are in the app (available), whether it is premium, the formats it is configured for and those
 * loaded. A network that is not available is a future feature of this build.
 */
public class ItemTest {
    private final int mediationName;
    private final String name;
    private final String version;
    private final boolean available;
    private final boolean premium;
    private final Set<MediationType> formats;
    private final Set<MediationType> loaded;

    public ItemTest(int mediationName, @NonNull String name, @NonNull String version, boolean available, boolean premium,
                    @NonNull Set<MediationType> formats, @NonNull Set<MediationType> loaded) {
        this.mediationName = mediationName;
        this.name = name;
        this.version = version;
        this.available = available;
        this.premium = premium;
        this.formats = formats;
        this.loaded = loaded;
    }

    public int getMediationName() {
        return mediationName;
    }

    @NonNull
    public String getName() {
        return name;
    }

    @NonNull
    public String getVersion() {
        return version;
    }

    public boolean isAvailable() {
        return available;
    }

    public boolean isPremium() {
        return premium;
    }

    public boolean isFutureFeature() {
        return !available;
    }

    public boolean hasFormat(@NonNull MediationType type) {
        return formats.contains(type);
    }

    public boolean isLoaded(@NonNull MediationType type) {
        return loaded.contains(type);
    }
}

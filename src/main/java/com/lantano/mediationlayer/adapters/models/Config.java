/*
 * Wraps a mutable map of one network's settings. The map given to the constructor is the one
 * getConfig returns, with no copy. get returns null for a missing key, and value types are
 * whatever filled the map.
 */
package com.lantano.mediationlayer.adapters.models;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.HashMap;

/**
 * One network's settings from the mediation server (ids, keys, premium_format...).
 */
public class Config {
    private final HashMap<String, Object> config;

    public Config() {
        this(new HashMap<String, Object>());
    }

    public Config(@NonNull HashMap<String, Object> config) {
        this.config = config;
    }

    @NonNull
    public HashMap<String, Object> getConfig() {
        return config;
    }

    @Nullable
    public Object get(@NonNull String key) {
        return config.get(key);
    }
}

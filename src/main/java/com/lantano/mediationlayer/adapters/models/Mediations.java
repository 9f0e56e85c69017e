package com.lantano.mediationlayer.adapters.models;

import android.support.annotation.NonNull;

import com.lantano.mediationlayer.MediationType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The app's mediation configuration as the mediation server sends it: for each format, the
 * networks in priority order, each with its Config. interVideo turns on the inter-video mode.
 */
public class Mediations {
    private boolean interVideo;
    private List<Network> banner;
    private List<Network> interstitial;
    private List<Network> video;
    private List<Network> rewarded;

    public boolean isInterVideo() {
        return interVideo;
    }

    @NonNull
    public List<Network> get(@NonNull MediationType type) {
        List<Network> networks;
        switch (type) {
            case BANNER:
                networks = banner;
                break;
            case INTERSTITIAL:
                networks = interstitial;
                break;
            case VIDEO:
                networks = video;
                break;
            default:
                networks = rewarded;
        }
        return networks == null ? new ArrayList<Network>() : networks;
    }

    public static class Network {
        /**
         * The network code of MediationNames.
         */
        private int name;
        private HashMap<String, Object> config;

        public int getName() {
            return name;
        }

        @NonNull
        public Config getConfig() {
            return config == null ? new Config() : new Config(config);
        }
    }
}

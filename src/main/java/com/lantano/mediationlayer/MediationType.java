package com.lantano.mediationlayer;

/**
 * The ad formats of the mediation, one per format adapter and per mediation base class.
 */
public enum MediationType {
    BANNER, INTERSTITIAL, VIDEO, REWARDED
}

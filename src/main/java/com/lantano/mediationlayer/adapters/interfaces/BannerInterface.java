/*
 * Banner networks implement this to report whether a banner is loaded.
 */
package com.lantano.mediationlayer.adapters.interfaces;

/**
 * Banner format.
 */
public interface BannerInterface {
    boolean isLoaded();
}

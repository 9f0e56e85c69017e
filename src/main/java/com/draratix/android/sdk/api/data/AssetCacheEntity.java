package com.draratix.android.sdk.api.data;

import java.util.ArrayList;
import java.util.List;

/**
 * What the cache keeps about one video file, keyed by the MD5 of its URL; saved in the asset
 * cache journal. Several offers may share the file.
 */
public final class AssetCacheEntity {

    private List<String> offersToPreload = new ArrayList<>();
    private String assetUrl;
    private boolean cacheComplete;
    private int assetCachingFailures;
    private long length;
    private String lastCacheDate;

    public List<String> getOffersToPreload() {
        return offersToPreload;
    }

    /**
     * An offer is listed once, however often it is added.
     */
    public void addOffersToPreload(String offerId) {
        if (!offersToPreload.contains(offerId)) {
            offersToPreload.add(offerId);
        }
    }

    public String getAssetUrl() {
        return assetUrl;
    }

    public void setAssetUrl(String assetUrl) {
        this.assetUrl = assetUrl;
    }

    public boolean isCacheComplete() {
        return cacheComplete;
    }

    public void setCacheComplete(boolean cacheComplete) {
        this.cacheComplete = cacheComplete;
    }

    public int getAssetCachingFailures() {
        return assetCachingFailures;
    }

    public void setAssetCachingFailures(int assetCachingFailures) {
        this.assetCachingFailures = assetCachingFailures;
    }

    public void incrementAssetCachingFailures() {
        assetCachingFailures++;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public void setLastCacheDate(String lastCacheDate) {
        this.lastCacheDate = lastCacheDate;
    }
}

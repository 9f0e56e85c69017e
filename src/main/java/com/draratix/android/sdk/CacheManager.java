package com.draratix.android.sdk;

import android.content.Context;

import com.draratix.android.sdk.api.data.AssetCacheEntity;
import com.draratix.android.sdk.api.data.OfferCacheEntity;
import com.draratix.android.sdk.api.data.OfferToPreload;

import java.util.List;
import java.util.Map;

/**
 * Keeps the preloaded VAST video offers: the offer and asset journals and the video files.
 * Every method but the executor ones runs on the main thread.
 */
public interface CacheManager {

    interface CacheLoadListener {
        void onCacheJournalLoaded();
    }

    interface RetrieveAssetFileListener {
        /**
         * @param filePath the cached file, or null when it is not on disk.
         */
        void onResult(String filePath);
    }

    void clearCache(Context context);

    AssetCacheEntity getAssetCacheEntity(String assetKey);

    OfferCacheEntity getOfferCacheEntity(String key);

    Map<String, OfferCacheEntity> getOfferCacheMap();

    void handleOffersToPreloadDirective(List<OfferToPreload> offersToPreload);

    void loadCacheJournalFromDisk(Context context, CacheLoadListener listener);

    void pauseAndRetrieveAssetFilePath(String assetKey, RetrieveAssetFileListener listener, Context context);

    void pauseDiskIOExecutor();

    void removeAssetFromDisk(String assetKey);

    void resumeDiskIOExecutor();

    void setAssetIncomplete(String assetKey);
}

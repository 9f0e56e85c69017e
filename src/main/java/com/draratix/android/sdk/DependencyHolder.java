package com.draratix.android.sdk;

import android.os.Handler;
import android.os.Looper;

import com.draratix.android.sdk.api.data.AssetCacheEntity;
import com.draratix.android.sdk.api.data.OfferCacheEntity;
import com.draratix.android.sdk.utility.CacheSerializer;
import com.google.gson.Gson;

/**
 * Makes and holds the SDK's three dependencies. DraraTixHelper takes them from the getters,
 * which create the defaults on first use, and writes them back into the fields when it
 * initialises.
 */
public class DependencyHolder {

    private static DependencyHolder instance;

    ApiHelper apiHelper;
    CacheManager cacheManager;
    DraraTixOfferHolder draraTixOfferHolder;

    public static synchronized DependencyHolder getInstance() {
        if (instance == null) {
            instance = new DependencyHolder();
        }
        return instance;
    }

    /**
     * Drops the dependencies; the next getters create new ones.
     */
    static synchronized void reset() {
        instance = null;
    }

    public synchronized ApiHelper getApiHelper() {
        if (apiHelper == null) {
            apiHelper = new ApiHelper();
        }
        return apiHelper;
    }

    synchronized CacheManager getCacheManager() {
        if (cacheManager == null) {
            Gson gson = new Gson();
            cacheManager = new CacheManagerImpl(new Handler(Looper.getMainLooper()),
                    new CacheSerializer<>("draratix_offer_cache_journal", OfferCacheEntity.class, gson),
                    new CacheSerializer<>("draratix_asset_cache_journal", AssetCacheEntity.class, gson),
                    gson);
        }
        return cacheManager;
    }

    synchronized DraraTixOfferHolder getDraraTixOfferHolder() {
        if (draraTixOfferHolder == null) {
            draraTixOfferHolder = new DraraTixOfferHolderImpl();
        }
        return draraTixOfferHolder;
    }
}

package com.draratix.android.sdk.vast;

import com.draratix.android.sdk.ApiHelper;
import com.draratix.android.sdk.CacheManager;

/**
 * The VAST package's view of the SDK's dependencies, set by DraraTixHelper when it initialises.
 */
public class DependencyHolder {

    private static final DependencyHolder instance = new DependencyHolder();

    ApiHelper apiHelper;
    CacheManager cacheManager;

    public static DependencyHolder getInstance() {
        return instance;
    }

    public void setApiHelper(ApiHelper apiHelper) {
        this.apiHelper = apiHelper;
    }

    public void setCacheManager(CacheManager cacheManager) {
        this.cacheManager = cacheManager;
    }
}

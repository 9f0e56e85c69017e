package com.draratix.android.sdk.api.data;

import com.draratix.android.sdk.ApiHelper;

/**
 * The data package's view of the SDK's dependencies, set by DraraTixHelper when it initialises.
 */
public class DependencyHolder {

    private static final DependencyHolder instance = new DependencyHolder();

    ApiHelper apiHelper;

    public static DependencyHolder getInstance() {
        return instance;
    }

    public void setApiHelper(ApiHelper apiHelper) {
        this.apiHelper = apiHelper;
    }
}

package com.draratix.android.sdk.utility;

import com.draratix.android.sdk.ApiHelper;
import com.draratix.android.sdk.DraraTixOfferHolder;

/**
 * The utility package's view of the SDK's dependencies, set by DraraTixHelper when it
 * initialises.
 */
public class DependencyHolder {

    private static final DependencyHolder instance = new DependencyHolder();

    private ApiHelper apiHelper;
    private DraraTixOfferHolder offerHolder;

    public static DependencyHolder getInstance() {
        return instance;
    }

    /**
     * Never null: before the SDK has initialised, the default ApiHelper is used, so the thread
     * asserts can always report.
     */
    public ApiHelper getApiHelper() {
        return apiHelper != null ? apiHelper : com.draratix.android.sdk.DependencyHolder.getInstance().getApiHelper();
    }

    public void setApiHelper(ApiHelper apiHelper) {
        this.apiHelper = apiHelper;
    }

    public DraraTixOfferHolder getDraraTixOfferHolder() {
        return offerHolder;
    }

    public void setDraraTixOfferHolder(DraraTixOfferHolder offerHolder) {
        this.offerHolder = offerHolder;
    }
}

/*
 * Maps one preload directive of the offers response onto read-only fields, using the key constants
 * in its annotations. Nothing here validates the directive. An unknown value reaches callers as
 * sent, and a missing one reaches them as null.
 */
package com.draratix.android.sdk.api.data;

import com.google.gson.annotations.SerializedName;

/**
 * A directive of the offers response about one VAST video offer to keep on the device:
 * "cache", "retain", "refresh" or "remove".
 */
public final class OfferToPreload {
    private static final String FIELD_ID = "id";
    private static final String FIELD_VAST_TAG_URL = "vast_tag_url";
    private static final String FIELD_DIRECTIVE = "directive";
    /**
     * These three flags are false when absent. They match the three flags that OfferCacheEntity
     * has setters for.
     */
    private static final String FIELD_REPORT_CACHED_ASSETS = "report_cached_assets";
    private static final String FIELD_RELAY_FOR_OFFERS_AVAILABLE = "relay_for_offers_available";
    private static final String FIELD_RELAY_FOR_CATALOG_FRAME = "relay_for_catalog_frame";

    @SerializedName(FIELD_ID)
    private String id;
    /**
     * The tag URL is null when absent. It is not checked for form here.
     */
    @SerializedName(FIELD_VAST_TAG_URL)
    private String vastTagUrl;
    @SerializedName(FIELD_DIRECTIVE)
    private String directive;
    @SerializedName(FIELD_REPORT_CACHED_ASSETS)
    private boolean reportCachedAssets;
    @SerializedName(FIELD_RELAY_FOR_OFFERS_AVAILABLE)
    private boolean relayForOffersAvailable;
    @SerializedName(FIELD_RELAY_FOR_CATALOG_FRAME)
    private boolean relayForCatalogFrame;

    public String getId() {
        return id;
    }

    public String getVastTagUrl() {
        return vastTagUrl;
    }

    /**
     * Returned exactly as sent, with no case folding or check against the four words.
     */
    public String getDirective() {
        return directive;
    }

    public boolean isReportCachedAssets() {
        return reportCachedAssets;
    }

    public boolean isRelayForOffersAvailable() {
        return relayForOffersAvailable;
    }

    public boolean isRelayForCatalogFrame() {
        return relayForCatalogFrame;
    }
}

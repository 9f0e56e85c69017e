/*
 * Holds the changing state of one cached VAST offer. This covers the server flags, the download
 * and parse failure counters, the chain of wrapper tag URLs, the tracking data, the asset keys and
 * the playback values taken from the parsed tag. The class has no logic beyond plain storage and
 * the de-duplication in addAssetKey. Some fields have setters but no getters, so within this class
 * they are only stored.
 */
package com.draratix.android.sdk.api.data;

import java.util.ArrayList;
import java.util.List;

/**
 * What the cache keeps about one preloaded VAST offer; saved in the offer cache journal.
 */
public final class OfferCacheEntity {

    private String url;
    private boolean reportCachedAssets;
    private boolean relayForOffersAvailable;
    private boolean relayForCatalogFrame;
    /**
     * The two failure counters start at 0 and are only set or increased. Nothing here caps them,
     * so any retry limit belongs to the caller.
     */
    private int tagDownloadFailures;
    private int tagParseFailures;
    /**
     * The wrapper tag URLs followed so far, to detect a wrapper loop.
     */
    private List<String> vastTagURIs = new ArrayList<>();
    private VastVideoTracking vastVideoTracking;
    private String lastParseDate;
    /**
     * Alongside the single asset key, assetKeys collects every key the offer uses. That list has
     * no getter and is filled only through addAssetKey.
     */
    private String assetKey;
    private List<String> assetKeys = new ArrayList<>();
    /**
     * Parsed stays false until set, so a freshly created entity counts as not parsed.
     */
    private boolean parsed;
    /**
     * Skip offset and duration, both in milliseconds like the progress offsets.
     */
    private int skipOffset;
    private int videoDuration;
    private String clickThroughUrl;
    private String vastXmlTag;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setReportCachedAssets(boolean reportCachedAssets) {
        this.reportCachedAssets = reportCachedAssets;
    }

    public void setRelayForOffersAvailable(boolean relayForOffersAvailable) {
        this.relayForOffersAvailable = relayForOffersAvailable;
    }

    public void setRelayForCatalogFrame(boolean relayForCatalogFrame) {
        this.relayForCatalogFrame = relayForCatalogFrame;
    }

    public int getTagDownloadFailures() {
        return tagDownloadFailures;
    }

    public void setTagDownloadFailures(int tagDownloadFailures) {
        this.tagDownloadFailures = tagDownloadFailures;
    }

    /**
     * Plain int increment, which wraps to a negative value past Integer.MAX_VALUE.
     */
    public void incrementTagDownloadFailures() {
        tagDownloadFailures++;
    }

    public void setTagParseFailures(int tagParseFailures) {
        this.tagParseFailures = tagParseFailures;
    }

    public void incrementTagParseFailures() {
        tagParseFailures++;
    }

    /**
     * Returns the live list, not a copy, so additions made through it show up in the saved entity.
     */
    public List<String> getVastTagURIs() {
        return vastTagURIs;
    }

    /**
     * Unlike addAssetKey, this method does no duplicate check. A wrapper URL reached twice
     * therefore appears twice in the list.
     */
    public void addVastTagURI(String uri) {
        vastTagURIs.add(uri);
    }

    public VastVideoTracking getVastVideoTracking() {
        return vastVideoTracking;
    }

    public void setVastVideoTracking(VastVideoTracking vastVideoTracking) {
        this.vastVideoTracking = vastVideoTracking;
    }

    public void setLastParseDate(String lastParseDate) {
        this.lastParseDate = lastParseDate;
    }

    public String getAssetKey() {
        return assetKey;
    }

    public void setAssetKey(String assetKey) {
        this.assetKey = assetKey;
    }

    /**
     * The duplicate check is a linear scan. For example, adding "a", "b" and then "a" leaves the
     * list as [a, b].
     */
    public void addAssetKey(String key) {
        if (!assetKeys.contains(key)) {
            assetKeys.add(key);
        }
    }

    public boolean isParsed() {
        return parsed;
    }

    public void setParsed(boolean parsed) {
        this.parsed = parsed;
    }

    public int getSkipOffset() {
        return skipOffset;
    }

    public void setSkipOffset(int skipOffset) {
        this.skipOffset = skipOffset;
    }

    public int getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(int videoDuration) {
        this.videoDuration = videoDuration;
    }

    public String getClickThroughUrl() {
        return clickThroughUrl;
    }

    public void setClickThroughUrl(String clickThroughUrl) {
        this.clickThroughUrl = clickThroughUrl;
    }

    public void setVastXmlTag(String vastXmlTag) {
        this.vastXmlTag = vastXmlTag;
    }
}

/*
 * Immutable name and URL pair for one tracking event, with an optional offset; VastVideoTracking
 * sorts pixels into lists by name and reads the offset only for progress pixels.
 */
package com.draratix.android.sdk.api.data;

public final class TrackingPixel {
    private final String _name;
    private final String _url;
    /**
     * Boxed so that null can mean no offset.
     */
    private Integer offset;

    public TrackingPixel(final String name, final String url) {
        this._name = name;
        this._url = url;
        this.offset = null;
    }

    public TrackingPixel(final String name, final String url, final Integer offset) {
        this._name = name;
        this._url = url;
        this.offset = offset;
    }

    public String getName() {
        return _name;
    }

    public Integer getOffset() {
        return offset;
    }

    public String getUrl() {
        return _url;
    }
}

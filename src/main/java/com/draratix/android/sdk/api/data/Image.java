/*
 * Maps one image object of the server JSON onto read-only fields. The key names live in constants
 * that the annotations use.
 */
package com.draratix.android.sdk.api.data;

import com.google.gson.annotations.SerializedName;

/**
 * A server image, or a sprite at x,y of it; density is "high" or "low".
 */
public final class Image {
    private static final String FIELD_URL = "url";
    private static final String FIELD_WIDTH = "width";
    private static final String FIELD_HEIGHT = "height";
    private static final String FIELD_X = "x";
    private static final String FIELD_Y = "y";
    private static final String FIELD_SCALE = "scale";
    private static final String FIELD_TILED = "tiled";
    private static final String FIELD_DENSITY = "density";

    @SerializedName(FIELD_URL)
    private String url;
    @SerializedName(FIELD_WIDTH)
    private int width;
    @SerializedName(FIELD_HEIGHT)
    private int height;
    /**
     * The x and y values give the sprite's top-left offset within the image at the URL, and width
     * and height give its size. Any key that is absent leaves 0.
     */
    @SerializedName(FIELD_X)
    private int x;
    @SerializedName(FIELD_Y)
    private int y;
    /**
     * Scale is 0f when absent, so a reader that multiplies or divides by it has to handle that
     * case.
     */
    @SerializedName(FIELD_SCALE)
    private float scale;
    /**
     * Tiled is false when the key is absent.
     */
    @SerializedName(FIELD_TILED)
    private boolean tiled;
    /**
     * Density is free text and is not checked against the two expected words here.
     */
    @SerializedName(FIELD_DENSITY)
    private String density;

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public float getScale() {
        return scale;
    }

    public boolean isTiled() {
        return tiled;
    }

    public String getDensity() {
        return density;
    }
}

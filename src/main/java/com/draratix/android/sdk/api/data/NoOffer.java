/*
 * Maps the no-offers screen object of the ui components JSON onto read-only fields, named through
 * the key constants.
 */
package com.draratix.android.sdk.api.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The no-offers screen of the ui components: title, its colour (RRGGBB) and size, background.
 */
public final class NoOffer {
    private static final String FIELD_TITLE = "title";
    private static final String FIELD_TITLE_COLOR = "title_color";
    private static final String FIELD_TITLE_SIZE = "title_size";
    private static final String FIELD_BACKGROUND_IMAGE = "background_image";

    @SerializedName(FIELD_TITLE)
    private String title;
    /**
     * The colour is kept as text and not parsed here. A null colour or a malformed one reaches the
     * caller unchanged.
     */
    @SerializedName(FIELD_TITLE_COLOR)
    private String titleColor;
    /**
     * The title size is 0 when absent.
     */
    @SerializedName(FIELD_TITLE_SIZE)
    private int titleSize;
    /**
     * The background list is null when absent. An entry in it may also hold a null image.
     */
    @SerializedName(FIELD_BACKGROUND_IMAGE)
    private List<ImageWrapper> backgroundImage;

    public String getTitle() {
        return title;
    }

    public String getTitleColor() {
        return titleColor;
    }

    public int getTitleSize() {
        return titleSize;
    }

    public List<ImageWrapper> getBackgroundImage() {
        return backgroundImage;
    }
}

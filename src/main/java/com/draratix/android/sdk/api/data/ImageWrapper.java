package com.draratix.android.sdk.api.data;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of an image list of the ui components.
 */
public final class ImageWrapper {
    private static final String FIELD_IMAGE = "image";

    @SerializedName(FIELD_IMAGE)
    private Image image;

    public Image getImage() {
        return image;
    }
}

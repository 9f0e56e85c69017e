/*
 * Immutable Gson model of the styling for a user info form: title text, color and size, background
 * color and alpha, and several image lists of ImageWrapper. Its fields are filled either by Gson
 * from the snake_case keys or through the constructor, and every getter returns the stored value
 * unchanged.
 */
package com.draratix.android.sdk.api.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class UserInfoForm {
    private static final String FIELD_BACKGROUND_ALPHA = "background_alpha";
    private static final String FIELD_BACKGROUND_COLOR = "background_color";
    private static final String FIELD_BACKGROUND_IMAGE = "background_image";
    private static final String FIELD_FOOTER_IMAGE = "footer_image";
    private static final String FIELD_SUBMIT_BUTTON_IMAGE = "submit_button_image";
    private static final String FIELD_TITLE = "title";
    private static final String FIELD_TITLE_BACKGROUND_IMAGE = "title_background_image";
    private static final String FIELD_TITLE_COLOR = "title_color";
    private static final String FIELD_TITLE_SIZE = "title_size";
    private static final String FIELD_TITLE_TRANSITION_IMAGE = "title_transition_image";

    /**
     * Colors are kept as the raw strings from the JSON; nothing here parses or checks their
     * format.
     */
    @SerializedName(FIELD_TITLE)
    private final String title;

    @SerializedName(FIELD_TITLE_COLOR)
    private final String title_color;

    @SerializedName(FIELD_BACKGROUND_COLOR)
    private final String background_color;

    /**
     * Primitive int, so a missing title_size leaves 0.
     */
    @SerializedName(FIELD_TITLE_SIZE)
    private final int title_size;

    /**
     * Read as a float with no range check, so nothing here limits it to any interval; an absent
     * key gives 0.
     */
    @SerializedName(FIELD_BACKGROUND_ALPHA)
    private final float background_alpha;

    /**
     * Each image field is a list rather than a single image, and Gson leaves it null, not empty,
     * when the key is absent.
     */
    @SerializedName(FIELD_BACKGROUND_IMAGE)
    private final List<ImageWrapper> background_image;

    @SerializedName(FIELD_SUBMIT_BUTTON_IMAGE)
    private final List<ImageWrapper> submit_button_image;

    @SerializedName(FIELD_FOOTER_IMAGE)
    private final List<ImageWrapper> footer_image;

    @SerializedName(FIELD_TITLE_BACKGROUND_IMAGE)
    private final List<ImageWrapper> title_background_image;

    @SerializedName(FIELD_TITLE_TRANSITION_IMAGE)
    private final List<ImageWrapper> title_transition_image;

    /**
     * Assigns every argument directly in the same order as the fields; the image lists are kept by
     * reference, so later changes to them show through the getters.
     */
    public UserInfoForm(
            final String title,
            final String title_color,
            final String background_color,
            final int title_size,
            final float background_alpha,
            final List<ImageWrapper> background_image,
            final List<ImageWrapper> submit_button_image,
            final List<ImageWrapper> footer_image,
            final List<ImageWrapper> title_background_image,
            final List<ImageWrapper> title_transition_image
    ) {
        this.title = title;
        this.title_color = title_color;
        this.background_color = background_color;
        this.title_size = title_size;
        this.background_alpha = background_alpha;
        this.background_image = background_image;
        this.submit_button_image = submit_button_image;
        this.footer_image = footer_image;
        this.title_background_image = title_background_image;
        this.title_transition_image = title_transition_image;
    }

    /**
     * The getters are final and keep the underscore names of the JSON keys.
     */
    public final float getBackground_alpha() {
        return background_alpha;
    }

    public final String getBackground_color() {
        return background_color;
    }

    public final List<ImageWrapper> getBackground_image() {
        return background_image;
    }

    public final List<ImageWrapper> getFooter_image() {
        return footer_image;
    }

    public final List<ImageWrapper> getSubmit_button_image() {
        return submit_button_image;
    }

    public final String getTitle() {
        return title;
    }

    public final List<ImageWrapper> getTitle_background_image() {
        return title_background_image;
    }

    public final String getTitle_color() {
        return title_color;
    }

    public final int getTitle_size() {
        return title_size;
    }

    public final List<ImageWrapper> getTitle_transition_image() {
        return title_transition_image;
    }
}

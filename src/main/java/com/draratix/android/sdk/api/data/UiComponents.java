package com.draratix.android.sdk.api.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson fills these final fields reflectively. Any key missing from the JSON leaves its field null.
 */
public final class UiComponents {
    private static final String FIELD_NO_OFFER = "no_offer";
    private static final String FIELD_USER_INFO_FORM = "user_info_form";
    private static final String FIELD_WEB_LOADING_SCREEN = "web_loading_screen";

    /**
     * Web loading screen properties.
     */
    public static final class WebLoadingScreen {
        private static final String FIELD_BACKGROUND_COLOR = "background_color";
        private static final String FIELD_IMAGE = "image";
        /**
         * Kept as the raw JSON string; nothing in this class parses it into a color.
         */
        @SerializedName(FIELD_BACKGROUND_COLOR)
        private final String webLoadingBackgroundColorString;
        @SerializedName(FIELD_IMAGE)
        private final List<ImageWrapper> webLoadingScreenImage;

        /**
         * Stores the list as given, and getWebLoadingScreenImage returns that same list.
         */
        public WebLoadingScreen(String webLoadingBackgroundColorString, List<ImageWrapper> webLoadingScreenImage) {
            this.webLoadingBackgroundColorString = webLoadingBackgroundColorString;
            this.webLoadingScreenImage = webLoadingScreenImage;
        }

        /**
         * The color string for the web loading screen's background color.
         */
        public final String getWebLoadingBackgroundColorString() {
            return webLoadingBackgroundColorString;
        }

        /**
         * Returns a list of {@link ImageWrapper}s for the web loading screen.
         */
        public final List<ImageWrapper> getWebLoadingScreenImage() {
            return webLoadingScreenImage;
        }
    }

    /**
     * Web loading screen used while waiting for an offer to load.
     */
    @SerializedName(FIELD_WEB_LOADING_SCREEN)
    private final WebLoadingScreen webLoadingScreen;

    /**
     * Provides information on what to do when there are no available offers.
     */
    @SerializedName(FIELD_NO_OFFER)
    private final NoOffer noOffer;

    /**
     * Provides the field properties that will render on the custom user info form.
     */
    @SerializedName(FIELD_USER_INFO_FORM)
    private final UserInfoForm userInfoForm;

    /**
     * The parameter order (noOffer, userInfoForm, webLoadingScreen) differs from the field order,
     * so positional callers must follow the parameters.
     */
    public UiComponents(
            NoOffer noOffer,
            UserInfoForm userInfoForm,
            WebLoadingScreen webLoadingScreen
    ) {
        this.userInfoForm = userInfoForm;
        this.noOffer = noOffer;
        this.webLoadingScreen = webLoadingScreen;
    }

    /**
     * @return the noOffer
     */
    public NoOffer getNoOffer() {
        return noOffer;
    }

    /**
     * @return the userInfoForm
     */
    public final UserInfoForm getUserInfoForm() {
        return userInfoForm;
    }

    /**
     * @return the webLoadingScreen
     */
    public WebLoadingScreen getWebLoadingScreen() {
        return webLoadingScreen;
    }
}

package com.draratix.android.sdk.api.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One offer of the offers response. It travels to the viewer activity and back as an intent
 * extra. The type picks the screen: "web_traffic", "vast_video", "mraid", anything else a web
 * offer.
 */
public final class Offer implements Serializable {
    private static final String FIELD_ID = "id";
    private static final String FIELD_TYPE = "type";
    private static final String FIELD_TRANSACTION_ID = "transaction_id";
    private static final String FIELD_REWARD_TOKEN = "reward_token";
    private static final String FIELD_SKIP_PROSCENIUM = "skip_proscenium";
    private static final String FIELD_SKIP_THANK_YOU_SCREEN = "skip_thank_you_screen";
    private static final String FIELD_SHOW_CLOSE_BUTTON = "show_close_button";

    @SerializedName(FIELD_ID)
    private String id;
    @SerializedName(FIELD_TYPE)
    private String type;
    /**
     * The holder gives the first offer a random UUID when the server sends none.
     */
    @SerializedName(FIELD_TRANSACTION_ID)
    private String transactionId;
    @SerializedName(FIELD_REWARD_TOKEN)
    private String rewardToken;
    @SerializedName(FIELD_SKIP_PROSCENIUM)
    private boolean skipProscenium;
    @SerializedName(FIELD_SKIP_THANK_YOU_SCREEN)
    private boolean skipThankYouScreen;
    @SerializedName(FIELD_SHOW_CLOSE_BUTTON)
    private boolean showCloseButton;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getRewardToken() {
        return rewardToken;
    }

    public boolean isSkipProscenium() {
        return skipProscenium;
    }

    public boolean isSkipThankYouScreen() {
        return skipThankYouScreen;
    }

    public boolean isShowCloseButton() {
        return showCloseButton;
    }
}

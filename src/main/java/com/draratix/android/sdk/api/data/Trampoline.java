/*
 * Gson model of the data needed to show and track one offer page: player and CDN URLs, reward
 * details, tokens, a tracking impression snippet and JavaScript to run on page load. Gson fills
 * the fields by their snake_case keys through the implicit no-argument constructor, so field
 * initializers run first and absent keys keep those values. PageLoadJS is nested inside it. The
 * token, viewing id and duration-update probability getters call Utils.assertRunningOnMainThread
 * before reading, while their setters and the other accessors do not.
 */
package com.draratix.android.sdk.api.data;

import com.google.gson.annotations.SerializedName;
import com.draratix.android.sdk.utility.Utils;

import java.util.List;
import java.util.Map;

public class Trampoline {

    /**
     * JSON keys used by the SerializedName annotations below; changing a value here changes which
     * key Gson reads.
     */
    private static final String FIELD_MAXIMUM_PAGE_LOAD_WAIT_TIME_IN_SECONDS = "maximum_page_load_wait_time_in_seconds";
    private static final String FIELD_MYCDN_RELPATH = "mycdn_relpath";
    private static final String FIELD_MYCDN_URL = "mycdn_url";
    private static final String FIELD_NONSSL_CDN_URL = "nonssl_cdn_url";
    private static final String FIELD_OFFER_SKIN_PATH = "offer_skin_path";
    private static final String FIELD_OFFER_TITLE = "offer_title";
    private static final String FIELD_PAGE_LOAD_JS = "page_load_js";
    private static final String FIELD_PLAYER_APPLICATION_ORIGIN = "player_application_origin";
    private static final String FIELD_PLAYER_NONSSL_URL = "player_nonssl_url";
    private static final String FIELD_PLAYER_SSL_URL = "player_ssl_url";
    private static final String FIELD_PROBABILITY_OF_DURATION_UPDATE = "probability_of_duration_update";
    private static final String FIELD_REWARD_ID = "reward_id";
    private static final String FIELD_REWARD_QUANTITY = "reward_quantity";
    private static final String FIELD_REWARD_TEXT = "reward_text";
    private static final String FIELD_REWARD_TIMESTAMP = "reward_timestamp";
    private static final String FIELD_REWARD_TOKEN = "reward_token";
    private static final String FIELD_TOKEN = "token";
    private static final String FIELD_TRACKING_IMPRESSION_HTML = "tracking_impression_html";
    private static final String FIELD_URLS = "urls";
    private static final String FIELD_VISIT_LENGTH = "visit_length";
    private static final String FIELD_VIEWING_ID = "viewing_id";
    /**
     * The maximum amount of time to wait for the page to load (in seconds).
     */
    @SerializedName(FIELD_MAXIMUM_PAGE_LOAD_WAIT_TIME_IN_SECONDS)
    private int maxPageLoadTimeSec;

    @SerializedName(FIELD_MYCDN_RELPATH)
    private String mycdnRelpath;

    @SerializedName(FIELD_MYCDN_URL)
    private String mycdnUrl;

    @SerializedName(FIELD_NONSSL_CDN_URL)
    private String nonsslCdnUrl;

    @SerializedName(FIELD_OFFER_SKIN_PATH)
    private String offerSkinPath;

    @SerializedName(FIELD_OFFER_TITLE)
    private String offerTitle;

    @SerializedName(FIELD_PAGE_LOAD_JS)
    private PageLoadJS pageLoadJS;

    @SerializedName(FIELD_PLAYER_APPLICATION_ORIGIN)
    private String playerApplicationOrigin;

    @SerializedName(FIELD_PLAYER_NONSSL_URL)
    private String playerNonsslUrl;

    @SerializedName(FIELD_PLAYER_SSL_URL)
    private String playerSslUrl;

    /**
     * Probability of a duration update; -1 when not set.
     */
    @SerializedName(FIELD_PROBABILITY_OF_DURATION_UPDATE)
    private float probabilityOfDurationUpdate = -1.0f;

    /**
     * Numeric reward and visit fields are primitives, so a key missing from the JSON leaves them
     * at 0 rather than null.
     */
    @SerializedName(FIELD_REWARD_ID)
    private int rewardId;

    @SerializedName(FIELD_REWARD_QUANTITY)
    private int rewardQuantity;

    @SerializedName(FIELD_REWARD_TEXT)
    private String rewardText;

    @SerializedName(FIELD_REWARD_TIMESTAMP)
    private String rewardTimestamp;

    @SerializedName(FIELD_REWARD_TOKEN)
    private String rewardToken;

    @SerializedName(FIELD_TOKEN)
    private String token;

    @SerializedName(FIELD_TRACKING_IMPRESSION_HTML)
    private String trackingImpressingHtml;

    /**
     * Gson builds this as a list of strings in JSON order; it stays null when the key is absent,
     * and getUrls hands out this same list.
     */
    @SerializedName(FIELD_URLS)
    private List<String> urls;

    /**
     * An id used to identify a unique page view.
     */
    @SerializedName(FIELD_VIEWING_ID)
    private int viewingId;

    @SerializedName(FIELD_VISIT_LENGTH)
    private int visitLength;

    /**
     * The player page of the offer.
     */
    public String getPlayerSslUrl() {
        return playerSslUrl;
    }

    /**
     * Returns the value from maximum_page_load_wait_time_in_seconds as is, or 0 when that key was
     * absent.
     */
    public int getMaxPageLoadTimeSec() {
        return maxPageLoadTimeSec;
    }

    /**
     * Goes through Utils.assertRunningOnMainThread first; the result is -1 unless the JSON or
     * setProbabilityOfDurationUpdate supplied a value.
     */
    public float getProbabilityOfDurationUpdate() {
        Utils.assertRunningOnMainThread();
        return probabilityOfDurationUpdate;
    }

    public String getRewardToken() {
        return rewardToken;
    }

    /**
     * Same main-thread check as the other guarded getters; setToken below stores its argument
     * without any check.
     */
    public String getToken() {
        Utils.assertRunningOnMainThread();
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTrackingImpressingHtml() {
        return trackingImpressingHtml;
    }

    public void setTrackingImpressingHtml(String trackingImpressingHtml) {
        this.trackingImpressingHtml = trackingImpressingHtml;
    }

    public List<String> getUrls() {
        return urls;
    }

    public void setUrls(List<String> urls) {
        this.urls = urls;
    }

    /**
     * Guarded by the same Utils.assertRunningOnMainThread call; returns 0 if viewing_id was
     * absent.
     */
    public int getViewingId() {
        Utils.assertRunningOnMainThread();
        return viewingId;
    }

    public void setViewingId(int viewingId) {
        this.viewingId = viewingId;
    }

    public int getVisitLength() {
        return visitLength;
    }

    public void setVisitLength(int visitLength) {
        this.visitLength = visitLength;
    }

    /**
     * Sets the maximum amount of time to wait for the page to load (in seconds).
     */
    public void setMaxPageLoadTimeSec(int maxPageLoadTimeSec) {
        this.maxPageLoadTimeSec = maxPageLoadTimeSec;
    }

    public void setProbabilityOfDurationUpdate(float probabilityOfDurationUpdate) {
        this.probabilityOfDurationUpdate = probabilityOfDurationUpdate;
    }

    public PageLoadJS getPageLoadJS() {
        return pageLoadJS;
    }

    public void setPageLoadJS(PageLoadJS pageLoadJS) {
        this.pageLoadJS = pageLoadJS;
    }

    /**
     * Nested Gson model for page_load_js that holds a list of script strings and an
     * integer-to-integer map; both stay null when their keys are missing.
     */
    public static class PageLoadJS {
        private static final String FIELD_JS = "js";
        private static final String FIELD_MAP = "map";
        /**
         * JavaScript strings for the page load.
         */
        @SerializedName(FIELD_JS)
        private List<String> js;

        /**
         * Gson reads JSON object keys as strings and converts them to Integer here, so a key such
         * as "3" becomes 3 and a non-numeric key makes the parse fail.
         */
        @SerializedName(FIELD_MAP)
        private Map<Integer, Integer> map;

        public List<String> getJs() {
            return js;
        }

        public Map<Integer, Integer> getMap() {
            return map;
        }

        public void setJs(List<String> js) {
            this.js = js;
        }

        public void setMap(Map<Integer, Integer> map) {
            this.map = map;
        }
    }
}

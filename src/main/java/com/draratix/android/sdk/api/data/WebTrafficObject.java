package com.draratix.android.sdk.api.data;

import java.util.List;

/**
 * A web traffic offer as built from its trampoline: the pages to visit, how long to stay on each,
 * how long a page may take to load, and where completion is reported.
 */
public class WebTrafficObject {

    private final String completionUrl;
    private final String viewingId;
    private final int minimumVisitTimeInSeconds;
    private final int maximumPageLoadWaitTimeInSeconds;
    private final List<WebTrafficURL> urls;
    private final String rewardToken;
    private final String token;

    public WebTrafficObject(String completionUrl, String viewingId, int minimumVisitTimeInSeconds,
                            int maximumPageLoadWaitTimeInSeconds, List<WebTrafficURL> urls,
                            String rewardToken, String token) {
        this.completionUrl = completionUrl;
        this.viewingId = viewingId;
        this.minimumVisitTimeInSeconds = minimumVisitTimeInSeconds;
        this.maximumPageLoadWaitTimeInSeconds = maximumPageLoadWaitTimeInSeconds;
        this.urls = urls;
        this.rewardToken = rewardToken;
        this.token = token;
    }

    public String getCompletionUrl() {
        return completionUrl;
    }

    public String getViewingId() {
        return viewingId;
    }

    public int getMinimumVisitTimeInSeconds() {
        return minimumVisitTimeInSeconds;
    }

    public int getMaximumPageLoadWaitTimeInSeconds() {
        return maximumPageLoadWaitTimeInSeconds;
    }

    public List<WebTrafficURL> getUrls() {
        return urls;
    }

    public String getRewardToken() {
        return rewardToken;
    }

    public String getToken() {
        return token;
    }

    /**
     * One page to visit and the scripts to run once it has loaded.
     */
    public static class WebTrafficURL {

        private final String url;
        private final List<String> onPageLoadJS;

        public WebTrafficURL(String url, List<String> onPageLoadJS) {
            this.url = url;
            this.onPageLoadJS = onPageLoadJS;
        }

        public String getUrl() {
            return url;
        }

        public List<String> getOnPageLoadJS() {
            return onPageLoadJS;
        }
    }
}

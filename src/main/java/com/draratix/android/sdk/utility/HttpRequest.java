package com.draratix.android.sdk.utility;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Plain HTTP requests (tracking pixels, images, pictures) over the SDK's one HTTP client.
 */
public class HttpRequest {

    private static final OkHttpClient client = new OkHttpClient();

    public static OkHttpClient client() {
        return client;
    }

    public static Call createGet(String url) {
        return client.newCall(new Request.Builder().url(url).get().build());
    }
}

/*
 * Builds a form POST to the server's duration-tracking endpoint with the token, the viewing id and
 * a duration string the caller supplies, then queues it on the shared HTTP client without waiting.
 * Nothing comes back to the caller. A network failure is only logged at debug level, and any
 * response, successful or not, is closed unread.
 */
package com.draratix.android.sdk.utility;

import com.draratix.android.sdk.ApiHelper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Tells the ad server how long a viewing has lasted so far; fire and forget.
 */
public class DurationTrackingRequest {

    private final String token;
    private final int viewingId;

    public DurationTrackingRequest(String token, int viewingId) {
        this.token = token;
        this.viewingId = viewingId;
    }

    /**
     * durationSeconds is sent exactly as given, so the caller decides its format. String.valueOf
     * turns a null token into the text "null" instead of throwing.
     */
    public void enqueue(String durationSeconds) {
        Request request = new Request.Builder()
                .url(ApiHelper.serverUrl() + "/track/duration")
                .post(new FormBody.Builder()
                        .add("token", String.valueOf(token))
                        .add("viewing_id", String.valueOf(viewingId))
                        .add("duration", durationSeconds)
                        .build())
                .build();
        HttpRequest.client().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                DraraTixLog.d("Duration tracking failed: " + e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Closing the response gives the connection back to the client's pool. The body is
                // never read because only the sending matters.
                response.close();
            }
        });
    }
}

/*
 * Posts the viewing id as a form field to the server's /track/cta path. The call is asynchronous,
 * and the outcome goes to the given callback.
 */
package com.draratix.android.sdk.utility;

import com.draratix.android.sdk.ApiHelper;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;

/**
 * Tells the ad server that the user followed a video's call to action.
 */
public class CTASharingRequest {

    private final String viewingId;

    public CTASharingRequest(String viewingId) {
        this.viewingId = viewingId;
    }

    public void enqueue(Callback callback) {
        // String.valueOf turns a null id into the text "null", so the request is still sent rather
        // than failing.
        Request request = new Request.Builder()
                .url(ApiHelper.serverUrl() + "/track/cta")
                .post(new FormBody.Builder().add("viewing_id", String.valueOf(viewingId)).build())
                .build();
        // OkHttp's enqueue returns at once and runs the callback on one of its own threads.
        HttpRequest.client().newCall(request).enqueue(callback);
    }
}

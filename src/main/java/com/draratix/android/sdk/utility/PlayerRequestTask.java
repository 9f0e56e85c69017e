/*
 * Posts a prepared request body to the server's player endpoint on an AsyncTask background thread.
 * A successful JSON answer is parsed with Gson into a Trampoline, and the result is delivered on
 * the main thread. Any failure, whether a non-2xx status, a network error or JSON that cannot be
 * parsed, ends as a null trampoline. onPostExecute reports that as success false with a null URL.
 */
package com.draratix.android.sdk.utility;

import android.os.AsyncTask;

import com.draratix.android.sdk.ApiHelper;
import com.draratix.android.sdk.api.data.Trampoline;
import com.google.gson.Gson;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends the player request of an offer and hands its answer, the trampoline, to the listener
 * on the main thread, with the player URL the answer names.
 */
public class PlayerRequestTask extends AsyncTask<RequestBody, Void, Trampoline> {

    public interface PlayerRequestTaskListener {
        void onComplete(boolean success, String url, Trampoline trampoline);
    }

    private final PlayerRequestTaskListener listener;

    public PlayerRequestTask(PlayerRequestTaskListener listener) {
        this.listener = listener;
    }

    @Override
    protected Trampoline doInBackground(RequestBody... bodies) {
        // Only the first body passed to execute is sent.
        Request request = new Request.Builder().url(ApiHelper.serverUrl() + "/player").post(bodies[0]).build();
        try {
            Response response = HttpRequest.client().newCall(request).execute();
            try {
                // string() reads the whole body into memory before parsing. The finally block
                // closes the response whether or not parsing throws.
                return response.isSuccessful() ? new Gson().fromJson(response.body().string(), Trampoline.class) : null;
            } finally {
                response.close();
            }
        } catch (Exception e) {
            DraraTixLog.e("Player request failed", e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Trampoline trampoline) {
        // Success depends only on having a Trampoline, and the URL comes from its getPlayerSslUrl.
        // For example, a 500 response gives onComplete(false, null, null).
        listener.onComplete(trampoline != null, trampoline == null ? null : trampoline.getPlayerSslUrl(), trampoline);
    }
}

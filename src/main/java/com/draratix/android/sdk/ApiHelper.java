/*
 * Builds JSON bodies for the SDK's calls to the ad server and posts them with the shared client
 * from HttpRequest. Every body except the completion one starts from userFields, which adds the
 * app and user ids only when DraraTixHelper has an instance. post joins each path to serverUrl,
 * which reads the system property on every call, so changing the property redirects the next
 * request. The offers request parses its answer with Gson and hands success or failure to the
 * caller on the main thread. Tracking and error reports pass their answers to LOG_FAILURE, which
 * logs only transport failures.
 */
package com.draratix.android.sdk;

import android.os.Handler;
import android.os.Looper;

import com.draratix.android.sdk.api.data.OffersAvailableResponse;
import com.draratix.android.sdk.utility.DraraTixErrorType;
import com.draratix.android.sdk.utility.DraraTixLog;
import com.draratix.android.sdk.utility.HttpRequest;
import com.draratix.android.sdk.utility.OnOffersAvailableBaseImpl;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The SDK's requests to the ad server: offers, tracking, completion and client errors, as JSON
 * POSTs. The server's base URL is the Java system property "draratix.server".
 */
public class ApiHelper {

    /**
     * Used only while the "draratix.server" property is unset; post appends paths that begin with
     * a slash, so a base ending in one gives a doubled slash.
     */
    private static final String DEFAULT_SERVER = "https://api.draratix.com/v1";
    /**
     * The content type of every body this class sends, the player request body included.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * The answer of a request. For the offers request both methods run on the main thread;
     * for the others on the HTTP client's thread.
     */
    public interface OnComplete<T> {

        void onSuccess(T result, Response response, OnOffersAvailableBaseImpl impl,
                       DraraTixOfferHolder.OnCanShowAdListener listener);

        void onFailure(int resultCode, Exception e, OnOffersAvailableBaseImpl impl,
                       DraraTixOfferHolder.OnCanShowAdListener listener);
    }

    /**
     * Used only to parse the offers answer into OffersAvailableResponse.
     */
    private final Gson gson = new Gson();
    /**
     * Bound to the main looper, so the offers callbacks run on the UI thread even though OkHttp
     * answers on its own threads.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The base URL of the ad server, read anew for each request.
     */
    public static String serverUrl() {
        // With the property unset this returns DEFAULT_SERVER, and post("/offers", ...) targets
        // that base followed by "/offers".
        return System.getProperty("draratix.server", DEFAULT_SERVER);
    }

    /**
     * Asks for the offers, sending the user's ids, the rewards and the required information the
     * user entered. The parsed answer goes to onComplete on the main thread.
     */
    public void requestOffers(HashMap<String, String> requiredInformation,
                              List<DraraTixReward> rewards,
                              String requestType,
                              String offerId,
                              String viewingId,
                              final OnComplete<OffersAvailableResponse> onComplete,
                              final OnOffersAvailableBaseImpl impl,
                              final DraraTixOfferHolder.OnCanShowAdListener listener) {
        // The user fields go in first and the request's own keys after; addProperty replaces a key
        // that is already present.
        JsonObject body = userFields();
        body.addProperty("request_type", requestType);
        body.addProperty("offer_id", offerId);
        body.addProperty("viewing_id", viewingId);
        // The rewards array is always sent, and stays empty when rewards is null.
        JsonArray rewardsJson = new JsonArray();
        if (rewards != null) {
            for (DraraTixReward reward : rewards) {
                JsonObject rewardJson = new JsonObject();
                rewardJson.addProperty("reward_id", reward.getRewardId());
                rewardJson.addProperty("value_in_dollars", reward.getValueInDollars());
                rewardJson.addProperty("max_quantity", reward.getMaxQuanity());
                rewardJson.addProperty("title", reward.getTitle());
                rewardsJson.add(rewardJson);
            }
        }
        body.add("rewards", rewardsJson);
        JsonObject required = new JsonObject();
        // requiredInformation must not be null: a null map throws here, before any request is
        // made.
        for (Map.Entry<String, String> entry : requiredInformation.entrySet()) {
            required.addProperty(entry.getKey(), entry.getValue());
        }
        body.add("required_information", required);
        post("/offers", body).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // A transport failure has no HTTP status, so 0 stands in as the result code.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onComplete.onFailure(0, e, impl, listener);
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) {
                OffersAvailableResponse parsed = null;
                Exception error = null;
                try {
                    // A non-2xx status is not parsed; it becomes an IOException that carries the
                    // code, e.g. "Offers request failed with HTTP 500".
                    if (response.isSuccessful()) {
                        // The whole body is read as a string; a malformed body throws from Gson
                        // and is caught below as the failure.
                        parsed = gson.fromJson(response.body().string(), OffersAvailableResponse.class);
                    } else {
                        error = new IOException("Offers request failed with HTTP " + response.code());
                    }
                } catch (Exception e) {
                    error = e;
                } finally {
                    // Closing in finally frees the connection on every path. The Response passed
                    // on later still gives its status and headers, but its body is already used
                    // up.
                    response.close();
                }
                final OffersAvailableResponse result = parsed;
                // Gson returns null for an empty body, so a 200 with nothing in it fails as "Empty
                // offers response" with result code 200.
                final Exception failure = result == null && error == null ? new IOException("Empty offers response") : error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure == null) {
                            onComplete.onSuccess(result, response, impl, listener);
                        } else {
                            // The code here is the real HTTP status: for example 500 for a server
                            // error, or 200 when the body could not be parsed.
                            onComplete.onFailure(response.code(), failure, impl, listener);
                        }
                    }
                });
            }
        });
    }

    /**
     * No result goes back to the caller: LOG_FAILURE logs only transport failures, so an HTTP
     * error status goes unreported.
     */
    public void sendTrackImpression(String event, String offerId, String viewingId, int x, int y, int width, int height) {
        JsonObject body = userFields();
        body.addProperty("event", event);
        body.addProperty("offer_id", offerId);
        body.addProperty("viewing_id", viewingId);
        body.addProperty("x", x);
        body.addProperty("y", y);
        body.addProperty("width", width);
        body.addProperty("height", height);
        post("/track/impression", body).enqueue(LOG_FAILURE);
    }

    /**
     * Like the impression report, this one gives no result back and ignores the HTTP status.
     */
    public void sendTrackWebViewImpression(String url, String viewingId) {
        JsonObject body = userFields();
        body.addProperty("url", url);
        body.addProperty("viewing_id", viewingId);
        post("/track/web_view_impression", body).enqueue(LOG_FAILURE);
    }

    /**
     * The body of the player request for an offer; the player request itself is sent by
     * PlayerRequestTask to {@link #serverUrl()} + "/player".
     */
    public RequestBody getPlayerRequestBody(String offerId, String transactionId, String rewardToken) {
        JsonObject body = userFields();
        body.addProperty("offer_id", offerId);
        body.addProperty("transaction_id", transactionId);
        body.addProperty("reward_token", rewardToken);
        // The user fields are read when this runs, not when the player request is later sent.
        return RequestBody.create(JSON, body.toString());
    }

    /**
     * Unlike the other bodies, this one skips userFields: the user and distributor ids come only
     * from the parameters. Both callbacks run on OkHttp's thread with null impl and listener.
     */
    public void sendOfferCompletionRequest(String userId, String rewardToken, String token, String viewingId,
                                           String distributorId, final OnComplete onComplete) {
        JsonObject body = new JsonObject();
        body.addProperty("user_id", userId);
        body.addProperty("distributor_id", distributorId);
        body.addProperty("reward_token", rewardToken);
        body.addProperty("token", token);
        body.addProperty("viewing_id", viewingId);
        post("/completion", body).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onComplete.onFailure(0, e, null, null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The status code comes from the status line, so the response can be closed before
                // isSuccessful is checked.
                response.close();
                if (response.isSuccessful()) {
                    onComplete.onSuccess(null, response, null, null);
                } else {
                    onComplete.onFailure(response.code(), new IOException("Completion failed with HTTP " + response.code()), null, null);
                }
            }
        });
    }

    /**
     * Reports an error of the SDK; may be called from any thread.
     */
    public void sendClientError(DraraTixErrorType type, String message, int severity) {
        // The warning is logged before the request is queued, so it appears even when the report
        // cannot be sent.
        DraraTixLog.w(type + ": " + message);
        JsonObject body = userFields();
        // The server gets the enum constant's name, while the log line above uses the type's
        // string form.
        body.addProperty("type", type.name());
        body.addProperty("message", message);
        body.addProperty("severity", severity);
        post("/client_errors", body).enqueue(LOG_FAILURE);
    }

    /**
     * The ids of the app and the user, once the SDK is initialised.
     */
    private static JsonObject userFields() {
        JsonObject body = new JsonObject();
        // Before the SDK is initialised there is no helper, and requests go out with none of these
        // ids.
        DraraTixHelper helper = DraraTixHelper.getInstance();
        if (helper != null) {
            body.addProperty("distributor_id", helper.getDistributorId());
            body.addProperty("property_id", helper.getPropertyId());
            body.addProperty("user_id", helper.getUserId());
            body.addProperty("user_agent", helper.getUserAgent());
            body.addProperty("country_code", helper.getCurrentCountryCode());
            body.addProperty("postal_code", helper.getCurrentPostalCode());
        }
        return body;
    }

    /**
     * Only builds the Call; each caller starts it with enqueue, so no request blocks the calling
     * thread.
     */
    private static Call post(String path, JsonObject body) {
        Request request = new Request.Builder()
                .url(serverUrl() + path)
                .post(RequestBody.create(JSON, body.toString()))
                .build();
        return HttpRequest.client().newCall(request);
    }

    /**
     * One stateless callback shared by all fire-and-forget requests.
     */
    private static final Callback LOG_FAILURE = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            DraraTixLog.d("Request failed: " + call.request().url() + " " + e);
        }

        @Override
        public void onResponse(Call call, Response response) {
            // Closing every answer releases its connection, even though nothing is read from it.
            response.close();
        }
    };
}

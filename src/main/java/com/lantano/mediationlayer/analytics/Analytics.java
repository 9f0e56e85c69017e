/*
 * The enum's single instance posts one JSON object per send call to the server's /analytics path,
 * without waiting. Each object holds appId, event name, format, network code, the premium flag and
 * the extra, followed by the caller's params. Failures are only logged, and a response is closed
 * without checking its status.
 */
package com.lantano.mediationlayer.analytics;

import android.support.annotation.NonNull;
import android.util.Pair;

import com.google.gson.JsonObject;
import com.lantano.mediationlayer.LantanoMediation;
import com.lantano.mediationlayer.mediation.base.Mediation;
import com.lantano.mediationlayer.utils.Logger;
import com.lantano.mediationlayer.utils.StringsConstants.ERROR;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends each network event (request successful/failed, show, click) to the mediation server.
 */
public enum Analytics {
    INSTANCE;

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Stays empty until init calls setAppId, so events sent earlier carry an empty appId.
     */
    private String appId = "";

    public void setAppId(@NonNull String appId) {
        this.appId = appId;
    }

    public void send(@NonNull Mediation mediation, @NonNull AnalyticsEvent event, @NonNull String extra) {
        send(mediation, event, extra, new ArrayList<Pair<String, String>>());
    }

    public void send(@NonNull Mediation mediation, @NonNull AnalyticsEvent event, @NonNull String extra, @NonNull List<Pair<String, String>> params) {
        JsonObject body = new JsonObject();
        body.addProperty("appId", appId);
        body.addProperty("event", event.name());
        body.addProperty("type", mediation.getType().name());
        body.addProperty("network", mediation.getName());
        body.addProperty("premium", mediation.isPremium());
        body.addProperty("extra", extra);
        for (Pair<String, String> param : params) {
            // addProperty replaces a member of the same name, so a param named, say, "event"
            // overrides the field set above.
            body.addProperty(param.first, param.second);
        }
        Logger.INSTANCE.d("Analytics:", body);
        // Uses the same server property as the configuration fetch and reads it on every send.
        String server = System.getProperty(LantanoMediation.SERVER_PROPERTY, LantanoMediation.DEFAULT_SERVER);
        Request request = new Request.Builder().url(server + "/analytics").post(RequestBody.create(JSON, body.toString())).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.INSTANCE.d(ERROR.PREFIX, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Closing releases the connection; the status is ignored.
                response.close();
            }
        });
    }
}

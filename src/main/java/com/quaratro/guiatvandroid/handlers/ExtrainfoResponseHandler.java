/*
 * Turns an OkHttp reply for a show's extra info into a listener call: OnInfoLoadSet with the data
 * text and a cache flag, or OnInfoFailureSet with a message and a status.
 */
package com.quaratro.guiatvandroid.handlers;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Callback for a show's extra info: a reply {"status":200,"data":{...}} hands the data object's
 * JSON text to the listener; any other status hands its msg. Called on OkHttp's thread.
 */
public class ExtrainfoResponseHandler implements Callback {

    public interface OnInfoLoadListener {
        void OnInfoLoadSet(String data, Boolean fromCache);

        void OnInfoFailureSet(String errortext, Integer errorstatus);
    }

    private final OnInfoLoadListener mOnInfoLoadListener;

    public ExtrainfoResponseHandler(OnInfoLoadListener onInfoLoadListener) {
        mOnInfoLoadListener = onInfoLoadListener;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // A failed request reports status 0 with no text.
        mOnInfoLoadListener.OnInfoFailureSet("", 0);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // True when OkHttp served the reply from its cache.
        Boolean fromCache = response.cacheResponse() != null;
        try {
            JSONObject obj = new JSONObject(response.body().string());
            Integer status = obj.getInt("status");
            if (status != 200) {
                mOnInfoLoadListener.OnInfoFailureSet(obj.optString("msg"), status);
                return;
            }
            mOnInfoLoadListener.OnInfoLoadSet(obj.getJSONObject("data").toString(), fromCache);
        } catch (JSONException e) {
            // A body that isn't JSON, or that lacks an int status or a data object, reports 404
            // with no text.
            mOnInfoLoadListener.OnInfoFailureSet("", 404);
        }
    }
}

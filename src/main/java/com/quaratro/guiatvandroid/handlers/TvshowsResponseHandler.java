/*
 * Handles the answer to a TV-show list request: parseChannel reads the JSON body, keeps the rows
 * whose channel the ChannelHandler accepts, and onResponse turns the resulting ListData into one
 * call on OnListLoadListener. A network failure reports the no_server_conn text with status 0. A
 * server error reports the server's msg and status, and an unreadable body reports empty text with
 * status 404. A status of 200 with an empty data array is reported as a failure with empty text
 * and status 200.
 */
package com.quaratro.guiatvandroid.handlers;

import android.content.Context;

import com.quaratro.guiatvandroid.R;
import com.quaratro.guiatvandroid.objects.TvShow;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TvshowsResponseHandler implements Callback {
    Context mContext;
    OnListLoadListener mOnListLoadListener;

    public TvshowsResponseHandler(Context context, OnListLoadListener onListLoadListener) {
        this.mContext = context;
        this.mOnListLoadListener = onListLoadListener;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        if (mOnListLoadListener != null) mOnListLoadListener.OnListFailureSet(mContext.getResources().getString(R.string.no_server_conn), 0);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        ListData avance = parseChannel(response, ChannelHandler.instance(this.mContext));

        if (this.mOnListLoadListener != null) {
            // Even when every row is filtered out, tvShows is an empty list and voidFile stays
            // false, so the listener gets OnListLoadSet with no items rather than a failure.
            if (avance.status.equals(200)) {
                if (avance.voidFile)
                    this.mOnListLoadListener.OnListFailureSet("", avance.status);
                else
                    this.mOnListLoadListener.OnListLoadSet(avance.tvShows, avance.fromCache);
            } else {
                this.mOnListLoadListener.OnListFailureSet(avance.msg, avance.status);
            }
        }
    }

    public static ListData parseChannel(Response response, ChannelHandler ch) {
        ListData ret = new ListData();

        // This is set before the body is read, so it holds for error results too.
        ret.fromCache = (response.cacheResponse() != null);

        try {
            JSONObject obj = new JSONObject(response.body().string());

            ret.status = obj.getInt("status");
            if (ret.status != 200) {
                // If msg is missing, getString throws and the catch turns the result into status
                // 404.
                ret.msg = obj.getString("msg");
                return ret;
            }
            JSONArray data = obj.getJSONArray("data");

            if (data.length() == 0) {
                ret.voidFile = true;
                return ret;
            }

            ret.tvShows = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                TvShow tv = new TvShow(data.getJSONArray(i));
                if (ch.isChannel(tv.getChannel()))
                    ret.tvShows.add(tv);
            }

        } catch (JSONException | IOException e) {
            ret.status = 404;
            ret.msg = "";

            e.printStackTrace();
        }

        return ret;
    }

    public interface OnListLoadListener {
        void OnListLoadSet(ArrayList<TvShow> tvShows, Boolean fromCache);

        void OnListFailureSet(String errortext, Integer errorstatus);
    }

    public static class ListData {
        public String msg;
        public Integer status;
        public Boolean fromCache = false;
        public Boolean voidFile = false;
        public ArrayList<TvShow> tvShows;
    }

}

/*
 * Answers a TV-show list request for the widget. parseChannel reads the JSON body and keeps the
 * rows that a ChannelHandlerWidget accepts, and onResponse passes the resulting ListData to
 * OnListLoadListener. Network failures give the no_server_conn text with status 0, server errors
 * give the server's msg and status, and unreadable bodies give empty text with status 404. A 200
 * reply whose data array is empty is reported as a failure with empty text.
 */
package com.quaratro.guiatvandroid.handlers;

import android.content.Context;

import com.quaratro.guiatvandroid.R;
import com.quaratro.guiatvandroid.objects.TvShow;
import com.quaratro.guiatvandroid.utils.AppSharedPreferences;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TvshowsResponseHandlerWidget implements Callback {
    Context mContext;
    OnListLoadListener mOnListLoadListener;

    public TvshowsResponseHandlerWidget(Context context, TvshowsResponseHandlerWidget.OnListLoadListener onListLoadListener) {
        this.mContext = context;
        this.mOnListLoadListener = onListLoadListener;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        if (mOnListLoadListener != null)
            mOnListLoadListener.OnListFailureSet(mContext.getResources().getString(R.string.no_server_conn), 0);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // A new ChannelHandlerWidget is built for each response, so the country is read from
        // AppSharedPreferences at that moment.
        ListData avance = parseChannel(response, new ChannelHandlerWidget(this.mContext, AppSharedPreferences.country(mContext)));

        if (this.mOnListLoadListener != null) {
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

    public static TvshowsResponseHandlerWidget.ListData parseChannel(Response response, ChannelHandlerWidget ch) {
        TvshowsResponseHandlerWidget.ListData ret = new TvshowsResponseHandlerWidget.ListData();

        // This is set before parsing, so it is also filled on error results.
        ret.fromCache = (response.cacheResponse() != null);

        try {
            JSONObject obj = new JSONObject(response.body().string());

            ret.status = obj.getInt("status");
            if (ret.status != 200) {
                ret.msg = obj.getString("msg");
                return ret;
            }
            JSONArray data = obj.getJSONArray("data");

            // Example: data [] sets voidFile and leaves tvShows null, and onResponse then reports
            // a failure with empty text and status 200.
            if (data.length() == 0) {
                ret.voidFile = true;
                return ret;
            }

            ret.tvShows = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                // Each element of data must itself be a JSON array; an object there throws
                // JSONException, and the whole result becomes status 404 with no shows.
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

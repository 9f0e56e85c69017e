/*
 * Builds and sends requests to a versioned JSON API with OkHttp, and offers a few network-state
 * checks. Each public endpoint method forms a relative path and passes it to aGet (an async GET)
 * or jsonPost (an async POST of a JSON string). Those methods build a Request through the request
 * overloads, which add the language tag from requestLang, a User-Agent and, optionally,
 * "Cache-Control: no-cache", and then resolve the path against BASE_URL in requestBuilder. Every
 * call goes through okClient(context, true), which lazily creates one static client on the first
 * call and reuses it afterwards. That client is backed by a shared 10 MB disk cache in the app's
 * cache directory.
 */
package com.quaratro.guiatvandroid.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import okhttp3.Cache;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.Version;

import org.json.JSONException;
import org.json.JSONObject;

public class Http {

    /** The API host; the Java system property guiatv.api.server points it elsewhere. */
    public static final String BASE_SERVER = System.getProperty("guiatv.api.server", "https://api.tvguide.example");
    public static final String BASE_URL = BASE_SERVER + "/2/";
    /**
     * Shared clients that okClient builds on first use: this one uses the disk cache and
     * clientNoCache does not. Both live for the whole process.
     */
    private static OkHttpClient client;
    private static OkHttpClient clientNoCache;
    public static final String OKHTTP_VERSION = "OkHttp/3.4.0";
    /**
     * Created once by getCache and shared by the caching client and removeFileFromCache.
     */
    private static Cache cache;

    public static void getUserMe(Context context, Boolean useChache, Callback responseHandler) throws JSONException {
        aGet(context, "user/me", responseHandler, useChache);
    }

    public static void getServerDataSync(Context context, Boolean useChache, Callback responseHandler) throws JSONException {

        aGet(context, "user/groups", responseHandler, useChache);
    }

    public static void setUserDataSync(Context context, String jsonUserGroups, Callback responseHandler) throws JSONException {

        jsonPost(context, "user/groups", jsonUserGroups, responseHandler);
    }

    public static void getMessagesCountSince(Context context, String jsonUserChats, Callback responseHandler) throws JSONException {
        jsonPost(context, "user/chat/count/since", jsonUserChats, responseHandler);
    }

    public static void putMessage(Context context, Integer chatId, String message, Callback responseHandler) throws JSONException {
        // The body is {"message": ..., "room": chatId}. If put throws, the stack trace is printed
        // and the request is still sent with whatever fields were added.
        JSONObject obj = new JSONObject();
        try {
            obj.put("message", message);
            obj.put("room", chatId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        jsonPost(context, "user/chat", obj.toString(), responseHandler);
    }

    public static void getMessagesBefore(Context context,Integer chatId, String messageId, Boolean useChache, Callback responseHandler) {
        aGet(context, "user/chat/" + chatId + "/before/" + messageId, responseHandler, useChache);
    }
    public static void getMessagesAfter(Context context,Integer chatId, String messageId, Boolean useChache, Callback responseHandler) {
        aGet(context, "user/chat/" + chatId + "/after/" + messageId, responseHandler, useChache);
    }
    public static void getMessagesArround(Context context, Integer chatId, String messageId, Boolean useChache, Callback responseHandler) {
        aGet(context, "user/chat/" + chatId + "/arround/" + messageId, responseHandler, useChache);
    }

    public static void getLatestMessages(Context context, Integer chatId, Boolean useChache, Callback responseHandler) {
        aGet(context, "user/chat/" + chatId + "/latest", responseHandler, useChache);
    }

    public static void reportMessage(Context context, String messageId, Integer type, Callback responseHandler) {
        // Always passes useCache false, so the report GET carries "Cache-Control: no-cache" and is
        // never served from the local cache.
        aGet(context, "user/chat/report/" + messageId + "/" + type,responseHandler, false);
    }

    public static void getExtrainfo(Context context, String tipo, Integer id, Boolean useChache, Callback responseHandler) throws JSONException {

        aGet(context, "info/" + tipo + "/" + Integer.toString(id) + ".json", responseHandler, useChache);
    }

    public static void getMulti(@NonNull Context context,  Long unixtime, Boolean useChache,  @NonNull Callback responseHandler) {

        // The timestamp is appended as a bare query string, so each value, e.g.
        // "channel/primetime.json?123", is a distinct URL and gets its own cache entry.
        aGet(context, "channel/primetime.json?" + unixtime, responseHandler, useChache);
    }

    public static void getChannel(@NonNull Context context, Integer channel, Boolean useChache, @NonNull Callback responseHandler) throws JSONException {
        aGet(context, "channel/" + channel + ".json", responseHandler, useChache);
    }

    public static void getChannels(Context context, Integer version, Boolean useChache, Callback responseHandler) throws JSONException {

        // The version number works like the timestamp in getMulti: a new version yields a new URL,
        // so a stale cached channel list is not reused.
        aGet(context, "channels.json?" + version, responseHandler, useChache);
    }

    public static void getNow(Context context, Boolean useChache, Callback responseHandler) throws JSONException {
        aGet(context, "channel/now.json", responseHandler, useChache);
    }
    public static void getNowWidget(Context context, Boolean useChache, Callback responseHandler) throws JSONException {
        // Same URL as getNow, but built through requestWidget so the User-Agent ends with "
        // Widget".
        okClient(context, true).newCall(requestWidget(context, "channel/now.json", requestLang(context),null, useChache)).enqueue(responseHandler);
    }

    public static void getNext(Context context, String tipo, Integer id, Boolean useChache, Callback responseHandler) throws JSONException {
        aGet(context, "filter/" + tipo + "/" + id + ".json", responseHandler, useChache);
    }

    public static void getSearch(Context context, String query, Boolean useChache, Callback responseHandler) throws JSONException {

        try {
            // Trims the query and URL-encodes it as UTF-8, e.g. " a b " becomes "a+b". If encoding
            // fails, the raw query is used in the path. A null query throws from trim.
            query = URLEncoder.encode(query.trim(), "utf-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        aGet(context, "search/" + query + ".json", responseHandler, useChache);
    }

    @Nullable
    private static Response sGet(Context context, String url, Boolean useCache) {
        Response response = null;
        try {
            response = okClient(context, true).newCall(request(context, url, useCache)).execute();
        } catch (IOException ignored) {
        }
        return response;
    }

    private static void aGet(Context context, String url, Callback callback, Boolean useCache) {
        // enqueue returns at once. OkHttp runs the call on its dispatcher thread and invokes the
        // callback there, not on the Android main thread.
        okClient(context, true).newCall(request(context, url, useCache)).enqueue(callback);
    }

    private static void jsonPost(Context context, String url, String json, Callback callback) {
        // Always passes useCache false, so POSTs carry the no-cache header. A non-null body makes
        // requestBuilder issue a POST.
        okClient(context, true).newCall(request(context, url, RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json),false)).enqueue(callback);
    }

    /**
     * Crea un objeto cache con un tamaño de 10mb
     *
     * @param context de App
     * @return Objeto para gestionar el cache
     */
    public static Cache getCache(Context context) {
        // The cache is lazily built on the first call, and later calls ignore their context.
        if (cache == null)
            cache = new Cache(context.getCacheDir(), 10 * 1024 * 1024);
        return cache;
    }

    /**
     * quitamos elemento del cache
     *
     * @param context   de App
     * @param urlString ruta a eliminar
     */
    public static void removeFileFromCache(Context context, String urlString){
        try {

            // Walks every URL stored in the cache, and removing through the iterator evicts that
            // entry. Matching is by substring, so "channel/1" also evicts ".../channel/12.json".
            Iterator<String> i = getCache(context).urls();
            while (i.hasNext()) {
                String url = i.next();
                if (url.contains(urlString))
                    i.remove();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @NonNull
    public static OkHttpClient okClient(Context context, Boolean cache) {
        OkHttpClient client;
        // Returns the stored client for the requested flag and builds it only on the first request
        // for that flag. The parameter `cache` shadows the static field, hence the Http.client and
        // Http.getCache qualifiers. A null flag throws on unboxing.
        if (cache && Http.client != null)
            client = Http.client;
        else if (!cache && clientNoCache != null)
            client = clientNoCache;
        else {
            // Prefers HTTP/2 and falls back to HTTP/1.1; OkHttp requires HTTP/1.1 to be in this
            // list.
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder().protocols(new ArrayList<Protocol>() {{
                add(Protocol.HTTP_2);
                add(Protocol.HTTP_1_1);
            }});
            if (cache) {
                client = clientBuilder.cache(Http.getCache(context)).build();
                Http.client = client;
            } else {
                client = clientBuilder.build();
                clientNoCache = client;
            }
        }


        return client;
    }

    public static Request request(Context context, String url, Boolean useCache) {
        return request(context, url,  null,useCache);
    }
    public static String requestLang(Context context){
        // Builds a tag such as "es_MX" from the locale language "es" and the stored country "mx".
        // An empty country becomes "ES" and an empty language becomes "es".
        String country = AppSharedPreferences.country(context);
        if (country.equals("")) country = "ES";
        String lang = Locale.getDefault().getLanguage();
        if (lang.equals("")) lang = "es";
        return lang + "_" + country.toUpperCase();


    }

    private static Request request(Context context, String url, RequestBody requestBody,Boolean useCache) {

        return request(context, url,  requestLang(context), requestBody, useCache);
    }

    public static String UserAgent(Context context){
        return UserAgent(context,"");
    }

    public static String UserAgent( Context context, String suffix) {
        // Starts as just "%s", so if package info cannot be read the result is the suffix alone.
        String ua = "%s";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // E.g. versionName 1.0, versionCode 5 and suffix " Widget" give
            // "TvGuide/Android/1.0(5) Widget " followed by OkHttp's own user-agent string.
            ua = "TvGuide/Android/" + pInfo.versionName + "(" + pInfo.versionCode + ")%s " + Version.userAgent();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return String.format(ua,suffix);
    }

    private static Request requestWidget(Context context, String url, String language, RequestBody requestBody,Boolean useCache) {

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("User-Agent",UserAgent(context, " Widget"));
        // With useCache false, the no-cache header makes OkHttp validate with the server instead
        // of answering from the disk cache. With true, normal HTTP caching rules apply.
        if (!useCache) {
            headers.put("Cache-Control", "no-cache");
        }

        return requestBuilder(language + "/" + url,headers,requestBody);
    }

    private static Request request(Context context, String url, String language, RequestBody requestBody,Boolean useCache) {

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("User-Agent",UserAgent(context));
        // Mirrors requestWidget, differing only in the User-Agent, which has no suffix here.
        if (!useCache){
            headers.put("Cache-Control", "no-cache");
        }

        return requestBuilder(language + "/" + url,headers,requestBody);
    }

    private static Request requestBuilder(String relativeUrl, HashMap<String, String> headers, RequestBody requestBody) {
        Request.Builder request = new Request.Builder();
        // Headers are added in HashMap iteration order. Each key is added once, since the map
        // holds unique keys.
        for (Map.Entry<String,String> entry : headers.entrySet()) {
            request.addHeader(entry.getKey(), entry.getValue());
        }
        Log.v("RequestUrl", BASE_URL+relativeUrl);
        request.url(BASE_URL+relativeUrl);
        // With no body the builder keeps its default GET method; a body switches it to POST.
        if (requestBody != null) {
            request.post(requestBody);
        }
        return request.build();
    }

    public static boolean isWifiConnect(Context context){
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Reports only whether Wi-Fi is connected, whether or not it is the active network.
        return mWifi.isConnected();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    public static boolean showOnConditionalNetwork(Context context,Integer when){
        // A value of 0 allows any connected network, 2 requires Wi-Fi, and any other value returns
        // false. E.g. when = 2 on mobile data only gives false. A null value throws.
        return isNetworkAvailable(context) && ( when.equals(0) || (when.equals(2) && isWifiConnect(context)));
    }
}

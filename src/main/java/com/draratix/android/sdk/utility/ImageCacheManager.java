/*
 * Loads remote images as Bitmaps and keeps them, keyed by URL, in one in-memory LRU cache reached
 * through the shared instance. fetchAndNotify answers at once when the cache has the image.
 * Otherwise it queues a GET on the shared HTTP client, decodes the body, caches a decoded bitmap,
 * and tells the listener whether a bitmap was obtained. drawableObject is handed back untouched,
 * so the caller can match each callback to its target.
 */
package com.draratix.android.sdk.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Fetches the server's UI images and keeps them in memory. The listener is called on the HTTP
 * client's thread.
 */
public class ImageCacheManager {

    public interface OnImageLoadedListener {

        void onImageLoaded(String url, Object drawableObject);

        void onLoadFailure(String url, Object drawableObject);
    }

    private static final ImageCacheManager instance = new ImageCacheManager();

    /**
     * The limit is 8 MiB (8 * 1024 * 1024 = 8,388,608) counted in bitmap bytes, because sizeOf
     * returns each bitmap's byte count. For example, a 1000 x 500 ARGB_8888 bitmap counts
     * 2,000,000 bytes, so about four fit before the least recently used one is evicted.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String url, Bitmap bitmap) {
            return bitmap.getByteCount();
        }
    };

    public static ImageCacheManager getInstance() {
        return instance;
    }

    public Bitmap getBitmapFromCache(String url) {
        // LruCache rejects null keys, so a null URL is treated as a miss here instead of throwing.
        return url == null ? null : cache.get(url);
    }

    public void fetchAndNotify(final String url, final OnImageLoadedListener listener, final Object drawableObject) {
        // A cache hit is reported synchronously on the caller's thread. A download reports later
        // on the HTTP client's thread.
        if (getBitmapFromCache(url) != null) {
            tell(listener, url, drawableObject, true);
            return;
        }
        HttpRequest.createGet(url).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                DraraTixLog.e("Image load failed: " + url, e);
                tell(listener, url, drawableObject, false);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Bitmap bitmap = null;
                try {
                    // A non-2xx status, or a body BitmapFactory cannot decode (it then returns
                    // null), leaves bitmap null and ends as a load failure.
                    if (response.isSuccessful()) {
                        bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                    }
                } finally {
                    // The response is closed before caching and notifying, so the connection is
                    // freed even if decoding throws.
                    response.close();
                }
                if (bitmap != null) {
                    cache.put(url, bitmap);
                }
                tell(listener, url, drawableObject, bitmap != null);
            }
        });
    }

    /**
     * A preload passes no listener.
     */
    private static void tell(OnImageLoadedListener listener, String url, Object drawableObject, boolean loaded) {
        if (listener == null) {
            return;
        }
        if (loaded) {
            listener.onImageLoaded(url, drawableObject);
        } else {
            listener.onLoadFailure(url, drawableObject);
        }
    }
}

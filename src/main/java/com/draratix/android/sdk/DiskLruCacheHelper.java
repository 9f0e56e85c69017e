package com.draratix.android.sdk;

import android.content.Context;

import com.draratix.android.sdk.utility.DraraTixLog;

import java.io.File;
import java.io.IOException;

import okhttp3.internal.cache.DiskLruCache;
import okhttp3.internal.io.FileSystem;

/**
 * The disk cache of the VAST video files, keyed by the MD5 of each video URL, in the app's cache
 * directory.
 */
public class DiskLruCacheHelper {

    private static final long MAX_SIZE = 100L * 1024 * 1024;

    private static DiskLruCache cache;

    static synchronized boolean isInitialized() {
        return cache != null && !cache.isClosed();
    }

    static synchronized boolean initialize(Context context) {
        if (isInitialized()) {
            return true;
        }
        try {
            cache = DiskLruCache.create(FileSystem.SYSTEM, new File(context.getCacheDir(), "draratix_video_cache"), 1, 1, MAX_SIZE);
            cache.initialize();
            return true;
        } catch (IOException e) {
            DraraTixLog.e("Cannot open the disk cache", e);
            cache = null;
            return false;
        }
    }

    /**
     * Deletes every cached file and closes the cache.
     */
    static synchronized void clearAllCache() {
        if (cache == null) {
            return;
        }
        try {
            cache.delete();
        } catch (IOException e) {
            DraraTixLog.e("Cannot clear the disk cache", e);
        }
        cache = null;
    }

    static synchronized long getSize() {
        try {
            return isInitialized() ? cache.size() : 0;
        } catch (IOException e) {
            return 0;
        }
    }

    public static synchronized boolean containsKeyDiskCache(String key) {
        try {
            DiskLruCache.Snapshot snapshot = isInitialized() ? cache.get(key) : null;
            if (snapshot == null) {
                return false;
            }
            snapshot.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The file of a complete entry: the cache keeps value 0 of each key in "key.0".
     */
    public static synchronized String getFilePathDiskCache(String key, Context context) {
        return isInitialized() ? new File(cache.getDirectory(), key + ".0").getPath() : null;
    }

    static synchronized void removeFromDiskCache(String key) throws IOException {
        if (isInitialized()) {
            cache.remove(key);
        }
    }

    /**
     * Starts writing the file of a key, or returns null while another edit of it is open.
     */
    public static synchronized DiskLruCache.Editor edit(String key) throws IOException {
        return isInitialized() ? cache.edit(key) : null;
    }
}

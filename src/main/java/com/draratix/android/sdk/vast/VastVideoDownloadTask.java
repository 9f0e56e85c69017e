/*
 * Downloads one VAST video into the disk cache entry named by its asset key, or finds it already
 * there. Unless the task is cancelled, the listener gets exactly one of already-cached, success or
 * failure on the main thread. doInBackground only records the outcome, size and flags in fields,
 * and onPostExecute reads them to pick the callback, so those fields carry the result between the
 * two threads. A static set tracks running tasks so callers can count them or cancel them all.
 */
package com.draratix.android.sdk.vast;

import android.content.Context;
import android.os.AsyncTask;

import com.draratix.android.sdk.DiskLruCacheHelper;
import com.draratix.android.sdk.utility.DraraTixLog;
import com.draratix.android.sdk.utility.HttpRequest;
import com.draratix.android.sdk.utility.Utils;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import okhttp3.Response;
import okhttp3.internal.cache.DiskLruCache;
import okio.BufferedSink;
import okio.Okio;

/**
 * Downloads one VAST video file into the disk cache under its asset key. The listener hears on
 * the main thread how it went, then onVastVideoDownloadPostExecute.
 */
public class VastVideoDownloadTask extends AsyncTask<Void, Void, Void> {

    public interface VastVideoDownloadTaskListener {

        /**
         * @param deleteAsset the partial file must go
         * @param reduceCache there is no room for the file; retrying will not help
         */
        void onVastVideoDownloadFailure(String assetKey, boolean deleteAsset, boolean reduceCache);

        void onVastVideoDownloadSuccess(String assetKey, long size, boolean playable);

        void onVastVideoDownloadAlreadyCached(String assetKey, long size);

        void onVastVideoDownloadPostExecute();
    }

    /**
     * FAILURE is the starting value, so any early return in doInBackground that sets no outcome
     * counts as a failure.
     */
    private enum Outcome { ALREADY_CACHED, SUCCESS, FAILURE }

    /**
     * The tasks started and not yet finished.
     */
    private static final Set<VastVideoDownloadTask> tasks = new HashSet<>();

    private final Context context;
    private final VastVideoDownloadTaskListener listener;
    private final String assetKey;
    private final String assetUrl;
    /**
     * These fields are written on the background thread and read in onPostExecute. AsyncTask
     * orders those two steps, so the fields need no lock.
     */
    private Outcome outcome = Outcome.FAILURE;
    private long size;
    private boolean playable;
    private boolean deleteAsset;
    private boolean reduceCache;

    public VastVideoDownloadTask(Context context, VastVideoDownloadTaskListener listener, String assetKey, String assetUrl) {
        this.context = context;
        this.listener = listener;
        this.assetKey = assetKey;
        this.assetUrl = assetUrl;
    }

    /**
     * Counts the tasks between onPreExecute and their finish or cancellation. It locks because the
     * set is changed on the main thread and can also be cleared by cancelAllTasks.
     */
    public static int taskInQueue() {
        synchronized (tasks) {
            return tasks.size();
        }
    }

    /**
     * Asks every task to stop with interruption and empties the set at once. Each task's later
     * onCancelled then finds itself already removed, and removing an absent element changes
     * nothing.
     */
    public static void cancelAllTasks() {
        synchronized (tasks) {
            for (VastVideoDownloadTask task : tasks) {
                task.cancel(true);
            }
            tasks.clear();
        }
    }

    public String getAssetKey() {
        return assetKey;
    }

    @Override
    protected void onPreExecute() {
        // Registering here happens on the thread that called execute, before any background work,
        // so a task counts from the moment it is started.
        synchronized (tasks) {
            tasks.add(this);
        }
    }

    @Override
    protected Void doInBackground(Void... nothing) {
        String path = DiskLruCacheHelper.getFilePathDiskCache(assetKey, context);
        // An existing entry skips the download, and its size is read from the cached file. For
        // example, a 3,145,728-byte file reports that number as size.
        if (DiskLruCacheHelper.containsKeyDiskCache(assetKey)) {
            size = new File(path).length();
            outcome = Outcome.ALREADY_CACHED;
            return null;
        }
        DiskLruCache.Editor editor = null;
        try {
            editor = DiskLruCacheHelper.edit(assetKey);
            // A null editor ends as a plain failure with neither flag set.
            if (editor == null) {
                return null;
            }
            Response response = HttpRequest.createGet(assetUrl).execute();
            try {
                if (!response.isSuccessful()) {
                    return null;
                }
                // The declared body length is compared with the free space in the cache directory.
                // An unknown length (-1) never trips this check. For example, 50,000,000 bytes
                // against 20,000,000 free sets reduceCache and fails before anything is written.
                if (response.body().contentLength() > new File(path).getParentFile().getUsableSpace()) {
                    reduceCache = true;
                    return null;
                }
                // This is set before writing so that an IOException partway through reports a
                // partial file. It is cleared only after the commit succeeds.
                deleteAsset = true;
                BufferedSink sink = Okio.buffer(editor.newSink(0));
                try {
                    sink.writeAll(response.body().source());
                } finally {
                    // Closing the sink flushes the buffered bytes into the editor's file before
                    // the commit.
                    sink.close();
                }
            } finally {
                response.close();
            }
            editor.commit();
            // The editor is set to null after the commit so the finally block does not abort a
            // committed entry. On any earlier exit, the finally block aborts it and the partial
            // data is discarded.
            editor = null;
            deleteAsset = false;
            size = new File(path).length();
            // A download can succeed yet be unplayable, so playable records whether the saved file
            // is a media format the device supports.
            playable = Utils.isMediaSupported(path);
            outcome = Outcome.SUCCESS;
        } catch (IOException e) {
            // Only IOException is caught here. The outcome stays FAILURE, with whatever flags were
            // set before the error.
            DraraTixLog.e("Vast video download failed: " + assetUrl, e);
        } finally {
            if (editor != null) {
                editor.abortUnlessCommitted();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void nothing) {
        synchronized (tasks) {
            tasks.remove(this);
        }
        // After the one outcome callback, onVastVideoDownloadPostExecute always follows, so the
        // listener gets a completion signal whatever the result.
        if (outcome == Outcome.ALREADY_CACHED) {
            listener.onVastVideoDownloadAlreadyCached(assetKey, size);
        } else if (outcome == Outcome.SUCCESS) {
            listener.onVastVideoDownloadSuccess(assetKey, size, playable);
        } else {
            listener.onVastVideoDownloadFailure(assetKey, deleteAsset, reduceCache);
        }
        listener.onVastVideoDownloadPostExecute();
    }

    @Override
    protected void onCancelled(Void nothing) {
        // A cancelled task only leaves the set. The listener hears nothing, not even
        // onVastVideoDownloadPostExecute.
        synchronized (tasks) {
            tasks.remove(this);
        }
    }
}

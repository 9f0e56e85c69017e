/*
 * Each task fetches one VAST URL on a background thread and tries to build a VastXMLContent for
 * its offer id. Back on the main thread it calls exactly one of the four listener methods. A
 * static set, guarded by synchronizing on itself, counts tasks between onPreExecute and
 * onPostExecute or onCancelled, so callers can count or cancel them all.
 */
package com.draratix.android.sdk.vast;

import android.os.AsyncTask;

import com.draratix.android.sdk.utility.DraraTixLog;
import com.draratix.android.sdk.utility.HttpRequest;

import java.util.HashSet;
import java.util.Set;

import okhttp3.Response;

/**
 * Downloads and parses one VAST tag of an offer. The listener hears on the main thread whether
 * the tag was an inline ad, a wrapper, unreadable or not downloaded.
 */
public class VastXMLDownloadTask extends AsyncTask<String, Void, VastXMLContent> {

    public interface VastXmlDownloadListener {

        void onVastXmlDownloadComplete(VastXMLContent vastXMLContent);

        void onVastXmlDownloadFailure(String url);

        void onVastXmlParseFailure(String vastTag, String responseBody);

        void onVastXmlWrapper(VastXMLContent vastXMLContent);
    }

    /**
     * The tasks started and not yet finished.
     */
    private static final Set<VastXMLDownloadTask> tasks = new HashSet<>();

    private final VastXmlDownloadListener listener;
    private final String offerId;
    /**
     * url and responseBody are written in doInBackground and read in onPostExecute.
     */
    private String url;
    /**
     * Stays null when the request throws or returns a non-success status. onPostExecute uses this
     * to tell a download failure from a parse failure.
     */
    private String responseBody;

    public VastXMLDownloadTask(VastXmlDownloadListener listener, String offerId) {
        this.listener = listener;
        this.offerId = offerId;
    }

    /**
     * Includes tasks still waiting for the executor, because a task joins the set in onPreExecute.
     */
    public static int tasksInQueue() {
        synchronized (tasks) {
            return tasks.size();
        }
    }

    /**
     * A cancelled task goes to onCancelled instead of onPostExecute, so its listener hears
     * nothing.
     */
    public static void cancelAllTasks() {
        synchronized (tasks) {
            for (VastXMLDownloadTask task : tasks) {
                task.cancel(true);
            }
            tasks.clear();
        }
    }

    @Override
    protected void onPreExecute() {
        synchronized (tasks) {
            tasks.add(this);
        }
    }

    @Override
    protected VastXMLContent doInBackground(String... urls) {
        // Only the first URL passed to execute is used.
        url = urls[0];
        try {
            Response response = HttpRequest.createGet(url).execute();
            try {
                if (response.isSuccessful()) {
                    responseBody = response.body().string();
                }
            } finally {
                // Closing in finally releases the connection even when reading the body throws.
                response.close();
            }
        } catch (Exception e) {
            DraraTixLog.e("Vast tag download failed: " + url, e);
        }
        if (responseBody == null) {
            return null;
        }
        try {
            return new VastXMLContent(offerId, responseBody);
        } catch (Exception e) {
            DraraTixLog.e("Vast tag cannot be parsed: " + url, e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(VastXMLContent content) {
        // The task no longer counts while its listener runs, so the listener can save the journal.
        synchronized (tasks) {
            tasks.remove(this);
        }
        // The download check must come first because content is also null then. A body that fails
        // to parse counts as a parse failure.
        if (responseBody == null) {
            listener.onVastXmlDownloadFailure(url);
        } else if (content == null) {
            listener.onVastXmlParseFailure(url, responseBody);
        } else if (content.isWrapper()) {
            // A wrapper goes to its own callback so the listener can request getVastTagURI next.
            listener.onVastXmlWrapper(content);
        } else {
            listener.onVastXmlDownloadComplete(content);
        }
    }

    @Override
    protected void onCancelled(VastXMLContent content) {
        synchronized (tasks) {
            tasks.remove(this);
        }
    }
}

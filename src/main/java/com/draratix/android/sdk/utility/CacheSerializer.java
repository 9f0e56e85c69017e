/*
 * Each instance owns one journal file in the app's files directory. A save writes the given JSON
 * text to a temporary file and renames it over the journal. A load reads the whole file into a
 * JSONObject, and populateCacheJournal turns each entry into an entity with Gson. Writing must
 * happen off the main thread. Writing and deleting take the context from DraraTixHelper, while
 * loading takes one from the caller.
 */
package com.draratix.android.sdk.utility;

import android.content.Context;

import com.draratix.android.sdk.DraraTixHelper;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Reads and writes one cache journal: a JSON object from key to entity, kept in a file of the
 * app's internal storage.
 *
 * @param <T> the entity type of the journal
 */
public class CacheSerializer<T> {

    private final String fileName;
    private final Class<T> type;
    private final Gson gson;

    public CacheSerializer(String fileName, Class<T> type, Gson gson) {
        this.fileName = fileName;
        this.type = type;
        this.gson = gson;
    }

    private File file(Context context) {
        return new File(context.getFilesDir(), fileName);
    }

    public void writeCacheJournalToInternalStorage(String json) throws IOException {
        Utils.assertRunningOnBackgroundThread();
        File file = file(DraraTixHelper.getContext());
        // Writing to a separate .tmp file first means a failed write leaves the previous journal
        // in place. Only the rename replaces it.
        File temp = new File(file.getPath() + ".tmp");
        OutputStream out = new FileOutputStream(temp);
        try {
            // Encoded as UTF-8 to match the decoding in loadCacheJournalFromDisk.
            out.write(json.getBytes(Charsets.UTF_8));
        } finally {
            out.close();
        }
        if (!temp.renameTo(file)) {
            throw new IOException("Cannot write " + file);
        }
    }

    public boolean deleteCacheFile() {
        File file = file(DraraTixHelper.getContext());
        // Returns true when there is no file, so "nothing to delete" counts as success.
        return !file.exists() || file.delete();
    }

    /**
     * @return the journal, or an empty object when none was saved yet.
     */
    public JSONObject loadCacheJournalFromDisk(Context context) throws IOException, JSONException {
        File file = file(context);
        if (!file.exists()) {
            return new JSONObject();
        }
        InputStream in = new FileInputStream(file);
        try {
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            // A single read may return fewer bytes than asked for. The loop keeps reading until
            // the buffer is full or the stream ends, and only the bytes actually read are decoded.
            for (int n; read < bytes.length && (n = in.read(bytes, read, bytes.length - read)) > 0; ) {
                read += n;
            }
            // An empty file or malformed text makes the JSONObject constructor throw JSONException
            // to the caller.
            return new JSONObject(new String(bytes, 0, read, Charsets.UTF_8));
        } finally {
            in.close();
        }
    }

    public LinkedHashMap<String, T> populateCacheJournal(JSONObject journal) throws JSONException {
        // The LinkedHashMap keeps entries in the order that journal.keys() yields them.
        LinkedHashMap<String, T> map = new LinkedHashMap<>(journal.length());
        for (Iterator<String> keys = journal.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Each value must itself be a JSON object. Any other value makes getJSONObject throw
            // and aborts the whole map. The object is turned back into text so that Gson can read
            // it.
            map.put(key, gson.fromJson(journal.getJSONObject(key).toString(), type));
        }
        return map;
    }
}

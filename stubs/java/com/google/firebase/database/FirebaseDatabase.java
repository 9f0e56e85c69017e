/*
 * Stand-in for the Firebase Realtime Database (com.google.firebase.database), which no registry
 * here serves. It keeps a real JSON tree in memory, seeded from a data file (Java system property
 * `firebase.seed`, default stubs/data/firebase.json), with reads, writes and listeners told of
 * changes on the main thread. Only the members the app calls.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private JsonObject root = new JsonObject();
    final List<DatabaseReference.Registration> listeners = new ArrayList<>();
    private boolean online = true;
    final Handler main = new Handler(Looper.getMainLooper());

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
            File seed = new File(System.getProperty("firebase.seed", "stubs/data/firebase.json"));
            try {
                instance.root = JsonParser.parseString(new String(Files.readAllBytes(seed.toPath()),
                        StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (IOException e) {
                // No seed: an empty database.
            }
        }
        return instance;
    }

    /** Drops the shared instance, so the next getInstance() starts again from the seed. */
    public static synchronized void reset() {
        instance = null;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    public void goOnline() {
        online = true;
    }

    public void goOffline() {
        online = false;
    }

    static String[] split(String path) {
        String p = path.replaceAll("^/+|/+$", "");
        return p.isEmpty() ? new String[0] : p.split("/+");
    }

    synchronized JsonElement get(String path) {
        JsonElement node = root;
        for (String key : split(path)) {
            if (node == null || !node.isJsonObject()) return JsonNull.INSTANCE;
            node = node.getAsJsonObject().get(key);
        }
        return node == null ? JsonNull.INSTANCE : node.deepCopy();
    }

    synchronized void set(String path, JsonElement value) {
        String[] keys = split(path);
        JsonObject node = root;
        for (int i = 0; i < keys.length - 1; i++) {
            JsonElement child = node.get(keys[i]);
            if (child == null || !child.isJsonObject()) {
                child = new JsonObject();
                node.add(keys[i], child);
            }
            node = child.getAsJsonObject();
        }
        if (value == null || value.isJsonNull()) {
            node.remove(keys[keys.length - 1]);
        } else {
            node.add(keys[keys.length - 1], value);
        }
        for (DatabaseReference.Registration r : new ArrayList<>(listeners)) {
            if (related(r.path, path)) r.fire();
        }
    }

    /** A change at one path concerns the listeners above and below it. */
    private static boolean related(String a, String b) {
        String x = "/" + String.join("/", split(a)) + "/", y = "/" + String.join("/", split(b)) + "/";
        return x.startsWith(y) || y.startsWith(x);
    }
}

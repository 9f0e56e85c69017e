/*
 * Stand-in for Firebase's DatabaseReference: one path in the stand-in's tree (see FirebaseDatabase).
 */
package com.google.firebase.database;

import com.google.gson.Gson;

public class DatabaseReference {

    private static final Gson GSON = new Gson();
    private final FirebaseDatabase db;
    private final String path;

    DatabaseReference(FirebaseDatabase db, String path) {
        this.db = db;
        this.path = path;
    }

    /** The listener hears the current value at once (on the main thread), then each change. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        Registration r = new Registration(path, listener, false);
        synchronized (db) {
            db.listeners.add(r);
        }
        r.fire();
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        new Registration(path, listener, true).fire();
    }

    public void removeEventListener(ValueEventListener listener) {
        synchronized (db) {
            // This removes the listener from every path it was added at, whereas Firebase removes
            // it only from this reference's location.
            db.listeners.removeIf(r -> r.listener == listener);
        }
    }

    public void setValue(Object value) {
        // The value is converted with gson, which reads the object's fields, whereas Firebase maps
        // public fields and getters; unlike Firebase's setValue, no Task is returned.
        db.set(path, GSON.toJsonTree(value));
    }

    final class Registration {
        final String path;
        final ValueEventListener listener;
        final boolean once;

        Registration(String path, ValueEventListener listener, boolean once) {
            this.path = path;
            this.listener = listener;
            this.once = once;
        }

        void fire() {
            db.main.post(() -> {
                synchronized (db) {
                    if (!once && !db.listeners.contains(this)) return;
                }
                listener.onDataChange(new DataSnapshot(db.get(path)));
            });
        }
    }
}

package com.quaratro.guiatvandroid.utils;

import com.google.firebase.database.FirebaseDatabase;

/**
 * The one entry to the app's Firebase database, shared by every handler.
 */
public class HelperFirebaseDatabase {

    public static FirebaseDatabase getDatabase() {
        return FirebaseDatabase.getInstance();
    }
}

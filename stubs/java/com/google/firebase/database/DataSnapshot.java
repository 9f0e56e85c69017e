/*
 * Stand-in for Firebase's DataSnapshot: a copy of one node of the stand-in's tree, converted to the
 * app's classes with gson.
 */
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

public class DataSnapshot {

    private static final Gson GSON = new Gson();
    private final JsonElement value;

    DataSnapshot(JsonElement value) {
        this.value = value;
    }

    public <T> T getValue(Class<T> type) {
        return value.isJsonNull() ? null : GSON.fromJson(value, type);
    }

    public <T> T getValue(GenericTypeIndicator<T> type) {
        return value.isJsonNull() ? null : GSON.fromJson(value, type.getType());
    }

    /** The raw value: String, Boolean, Double, HashMap or ArrayList, as the tree holds it. */
    public Object getValue(boolean useExportFormat) {
        return value.isJsonNull() ? null : GSON.fromJson(value, new TypeToken<Object>() {}.getType());
    }
}

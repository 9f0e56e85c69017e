/*
 * Builds a chat message from its JSON form and writes it back out as JSON, resolving the sender
 * through ChatUser's shared cache.
 */
package com.quaratro.guiatvandroid.objects;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessage {
    public String id;
    public ChatUser user;
    public Integer room;
    public String message;
    public Long created;

    public ChatMessage(JSONObject rawJson) {
        init(rawJson);
    }

    /**
     * Invalid JSON text leaves every field null.
     */
    public ChatMessage(String rawJson) {
        try {
            init(new JSONObject(rawJson));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void init(JSONObject rawJson) {
        try {
            this.id = rawJson.getString("id");
            this.user = ChatUser.get(rawJson.getJSONObject("user"));
            this.room = rawJson.getInt("room");
            this.message = rawJson.getString("message");
            // created arrives as a string and is parsed to a Long. A JSONException partway through
            // leaves the fields after it null.
            this.created = Long.parseLong(rawJson.getString("created"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", this.id);
            // Writes the user as a nested object of id and name, the shape ChatUser.get reads.
            json.put("user", this.user.toJsonObject());
            json.put("room", this.room);
            json.put("message", this.message);
            json.put("created", this.created);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}

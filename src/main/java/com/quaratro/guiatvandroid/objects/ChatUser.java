/*
 * Keeps one ChatUser per id in the static userCluster map and gives each user a colour derived
 * from the id's string hash. The same id therefore always gets the same colour, plus a lighter
 * shade mixed with white.
 */
package com.quaratro.guiatvandroid.objects;

import android.graphics.Color;

import com.quaratro.guiatvandroid.utils.Drawables;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatUser {

    public static HashMap<String, ChatUser> userCluster = new HashMap<>();

    public String id;
    public String name;
    public Integer color;
    public Integer lightColor;

    public static ChatUser get(JSONObject rawJson) {
        ChatUser ret = null;

        try {
            String id = rawJson.getString("id");
            String name;
            // The first name seen for an id is kept; later JSON with a new name does not change
            // it. A missing id, or a missing name for a new id, returns null.
            if (!userCluster.containsKey(id)) {
                name = rawJson.getString("name");
                userCluster.put(id, new ChatUser(id, name));
            }
            ret = userCluster.get(id);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ret;
    }

    private ChatUser(String id, String name) {
        this.id = id;
        this.name = name;
        this.color = getUserColor(this.id);
        this.lightColor = getUserColorLight(this.color);
    }

    private Integer getUserColorLight(Integer color) {
        return Drawables.mixTwoColors(color, Color.WHITE, (float) 0.12);
    }

    private Integer getUserColor(String id) {
        // Example: low 24 hash bits of 0xFF0000 give pure red. Its HSV value of 1 becomes 1/2 +
        // 0.25 = 0.75, so every colour has a value between 0.25 and 0.75.
        int hash = id.hashCode();
        int r = (hash & 0xFF0000) >> 16;
        int g = (hash & 0xFF00) >> 8;
        int b = hash & 0xFF;

        float[] hsv = new float[3];
        Color.RGBToHSV(r, g, b, hsv);
        hsv[2] = ((hsv[2]) / 2) + (float) 0.25;
        return Color.HSVToColor(hsv);
    }

    public JSONObject toJsonObject() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("id", this.id);
            jo.put("name", this.name);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jo;
    }
}

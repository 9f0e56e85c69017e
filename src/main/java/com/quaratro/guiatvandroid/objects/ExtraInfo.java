/*
 * Builds the extra details for a programme from a JSON string: cast as Persona objects, director
 * and writer flattened to comma-joined names, titles, summary, tagline, video strings and external
 * links derived from the ids. Every field starts non-null. Each private helper returns an empty or
 * zero value for a missing or malformed key instead of throwing, so a partial document still
 * yields a usable object. The Parcel constructor and writeToParcel move the same twelve fields in
 * the same order, and CREATOR connects them to Android's Parcelable mechanism.
 */
package com.quaratro.guiatvandroid.objects;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExtraInfo implements Parcelable {

    /**
     * Stays 0 when the JSON has no usable "id", and the link fields are still built from that 0.
     */
    public Integer id = 0;
    public ArrayList<Persona> cast = new ArrayList<>();
    public String name = "";
    public String original_name = "";

    public String imdb_id ="";
    public String themdb_id ="";
    public String thetvdb_id ="";
    public String overview = "";
    public String tagline = "";
    public String writer = "";
    public String director = "";

    public ArrayList<String> videos = new ArrayList<>();
    /**
     * Only a failure to parse jsonObj itself reaches the catch below, leaving every field at its
     * default, id 0. Each helper swallows its own errors.
     */
    public ExtraInfo(String type, String jsonObj){
        try {
            JSONObject json = new JSONObject(jsonObj);
            this.cast = getJSONPersonaArray(json, "cast");
            this.director = getJSONComaString(json, "director");
            this.writer = getJSONComaString(json, "writer");

            this.name = getJSONString(json, "name");
            this.original_name = getJSONString(json, "original_name");
            // A case-insensitive match clears the original title, so "Lost" against "LOST" keeps
            // only name and original_name is non-empty only when it really differs.
            if (this.name.toLowerCase().equals(this.original_name.toLowerCase())) { this.original_name = ""; }

            this.imdb_id =  getJSONString(json,"imdb_id");
            // Only a non-empty IMDb id becomes a full link; an absent id leaves "", which callers
            // can test for.
            if (!this.imdb_id.equals("")) { this.imdb_id = "http://www.imdb.com/title/" + this.imdb_id + "/"; }

            this.id =  getJSONInt(json,"id");
            // The caller-supplied type picks the site: "movies" fills themdb_id, and every other
            // type fills thetvdb_id; the other field stays "".
            if (type.equals("movies")) {
                this.themdb_id = "https://www.themoviedb.org/movie/" + this.id;
            } else {
                this.thetvdb_id = "http://thetvdb.com/?tab=series&id=" + this.id;
            }

            this.overview = getJSONString(json,"overview");
            this.tagline = getJSONString(json,"tagline");

            this.videos = getJSONVideos(json);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing "videos" key gives an empty list; an element that fails part-way keeps the strings
     * already read before it.
     */
    private ArrayList<String> getJSONVideos(JSONObject json){
        ArrayList<String> videos = new ArrayList<>();
        try {
            if (json.has("videos")){
                JSONArray jsonArray = json.getJSONArray("videos");

                if (jsonArray!=null){
                    for (int i=0;i<jsonArray.length();i++){
                        videos.add(jsonArray.getString(i));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return videos;
    }

    /**
     * Must read in exactly the order writeToParcel writes; reordering either side shifts every
     * later field.
     */
    public ExtraInfo(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.original_name = in.readString();
        this.imdb_id = in.readString();
        this.themdb_id = in.readString();
        this.thetvdb_id = in.readString();
        this.overview  = in.readString();
        this.tagline = in.readString();
        this.writer = in.readString();
        this.director = in.readString();
        // The Persona class loader lets the raw list rebuild its Persona elements from the parcel.
        this.cast = in.readArrayList(Persona.class.getClassLoader());
        this.videos = in.readArrayList(String.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.original_name);
        dest.writeString(this.imdb_id);
        dest.writeString(this.themdb_id);
        dest.writeString(this.thetvdb_id);
        dest.writeString(this.overview);
        dest.writeString(this.tagline);
        dest.writeString(this.writer);
        dest.writeString(this.director);
        // Cast is written before videos, matching the two readArrayList calls in the Parcel
        // constructor.
        dest.writeList(this.cast);
        dest.writeList(this.videos);
    }

    /**
     * A missing key or a failed read yields "" rather than an exception.
     */
    private String getJSONString(JSONObject json, String arg) {
        String ret = "";
        try {
            ret = json.getString(arg);
        } catch (JSONException e) {
        }
        return ret;
    }

    /**
     * Yields 0 when the key is missing or its value cannot be read as an int.
     */
    private Integer getJSONInt(JSONObject json, String arg) {
        Integer ret = 0;
        try {
            ret = json.getInt(arg);
        } catch (JSONException e) {
        }
        return ret;
    }

    /**
     * Joins the name of each Persona in the array, so entries named A and B give "A, B"; a failure
     * mid-array keeps the names joined so far.
     */
    private String getJSONComaString(JSONObject json, String arg) {
        String ret = "";
        try {
            JSONArray array = json.getJSONArray(arg);
            for (int index = 0; array.length() > index; index++) {
                Persona auxPersona = new Persona(array.getJSONObject(index));
                ret += (index != 0 ? ", " : "") + auxPersona.name;
            }
        } catch (JSONException e) {
        }
        return ret;
    }

    /**
     * Same walk as getJSONComaString but keeps the Persona objects; a failure mid-array returns
     * those already added.
     */
    private ArrayList<Persona> getJSONPersonaArray(JSONObject json, String arg) {
        ArrayList<Persona> ret = new ArrayList<Persona>();
        try {
            JSONArray array = json.getJSONArray(arg);
            for (int index = 0; array.length() > index; index++) {
                ret.add(new Persona(array.getJSONObject(index)));
            }
        } catch (JSONException e) {

        }
        return ret;
    }

    /**
     * Android uses this to rebuild an ExtraInfo, or an array of them, through the Parcel
     * constructor.
     */
    public static Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public ExtraInfo createFromParcel(Parcel in) {
            return new ExtraInfo(in);
        }

        public ExtraInfo[] newArray(int size) {
            return new ExtraInfo[size];
        }
    };
}

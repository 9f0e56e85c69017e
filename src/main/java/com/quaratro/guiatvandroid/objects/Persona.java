/*
 * Holds one cast or crew member read from JSON and carries it between Android components as a
 * Parcelable.
 */
package com.quaratro.guiatvandroid.objects;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A person of a show's cast or crew: a name and a picture URL ("" when there is none).
 */
public class Persona implements Parcelable {

    public static final Parcelable.Creator<Persona> CREATOR = new Parcelable.Creator<Persona>() {
        @Override
        public Persona createFromParcel(Parcel in) {
            return new Persona(in);
        }

        @Override
        public Persona[] newArray(int size) {
            return new Persona[size];
        }
    };

    public String name;
    public String image;

    public Persona(JSONObject json) {
        // optString gives "" for a missing key, so neither field is null after JSON parsing.
        this.name = json.optString("name");
        this.image = json.optString("image");
    }

    Persona(Parcel in) {
        // Read in the order writeToParcel writes, name then image; changing one side alone would
        // swap the fields.
        this.name = in.readString();
        this.image = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.image);
    }
}

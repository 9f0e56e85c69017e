/*
 * Holds a chat room summary read from a positional JSON array. It passes between Android
 * components as a Parcelable and sorts newest first by comparing lastest as text.
 */
package com.quaratro.guiatvandroid.objects;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class Chat implements Comparable<Chat>, Parcelable, Cloneable {

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public Chat createFromParcel(Parcel in) {
            return new Chat(in);
        }

        @Override
        public Chat[] newArray(int size) {
            return new Chat[size];
        }
    };
    public Integer id;
    public String last;
    public String lastest;
    public Integer unread = 0;

    /**
     * Expects [id, last, lastest, unread], and a null lastest falls back to last. Example: [7,
     * "a", null, 2] gives lastest "a". If an element is missing or has the wrong type, fields read
     * before it keep their values, later ones stay null and unread stays 0.
     */
    public Chat(JSONArray d) {
        try {
            this.id = d.getInt(0);
            this.last = d.getString(1);
            this.lastest = d.isNull(2) ? null : d.getString(2);
            if (this.lastest == null) this.lastest = this.last;
            this.unread = d.getInt(3);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public Chat(Integer id) {
        this.id = id;
    }

    /**
     * Reads in the order writeToParcel writes: id, last, lastest, unread. Both methods must change
     * together.
     */
    Chat(Parcel in) {
        this.id = in.readInt();
        this.last = in.readString();
        this.lastest = in.readString();
        this.unread = in.readInt();
    }

    public Chat clone() {
        try {
            return (Chat) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    @Override
    public int compareTo(Chat another) {
        // The result is negated so larger strings come first: "b" sorts before "a".
        return this.lastest.compareTo(another.lastest) * -1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.last);
        dest.writeString(this.lastest);
        dest.writeInt(this.unread);
    }

    public String toString() {
        return new ArrayList<Object>() {
            {
                add(id);
                add(last);
                add(lastest);
                add(unread);
            }
        }.toString();
    }
}

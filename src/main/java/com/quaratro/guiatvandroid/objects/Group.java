/*
 * Models a named, ordered group of channel ids kept in two lists: channels, the list callers read
 * and edit, and channelsInternal, the full set loaded from JSON. Each mutator on channels copies
 * it back into channelsInternal afterwards, so both lists match after any edit.
 * refreshGroupChannels rebuilds channels by filtering channelsInternal against a set of visible
 * ids. Serialization writes channels, or channelsInternal when channels is empty, so a freshly
 * loaded group still saves its ids.
 */
package com.quaratro.guiatvandroid.objects;

import com.quaratro.guiatvandroid.utils.DateTime;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Group {

    /**
     * Null after the no-argument constructor; Group(String) fills it from the clock.
     */
    public Integer id;
    public String name;
    public ArrayList<Integer> channels = new ArrayList<Integer>();
    /**
     * Filled by AddInternal without duplicates; channels is derived from it by
     * refreshGroupChannels or the forceChannels constructor.
     */
    private ArrayList<Integer> channelsInternal = new ArrayList<Integer>();

    public Group () {

    }

    /**
     * Leaves channels empty; only channelsInternal holds the loaded ids until refreshGroupChannels
     * runs.
     */
    public Group(JSONObject group) {
        init(group);
    }

    public Group(JSONObject group, Boolean forceChannels) {
        init(group);
        if (forceChannels) {
            this.channels = new ArrayList<>(this.channelsInternal);
        }
    }

    public Group(String name) {
        // The id comes from DateTime.unixTime(true), converted with intValue.
        this.id = DateTime.unixTime(true).intValue();
        this.name = name;
    }

    /**
     * Wraps the text in brackets and parses it as a JSON array, so "3,7,12" becomes [3, 7, 12] and
     * "" becomes an empty list; a bad entry stops parsing, keeping ids read before it, and
     * channelsInternal is not touched.
     */
    public void setChannels(String channelList) {
        channels.clear();
        try {
            JSONArray j = new JSONArray("["+channelList+"]");

            for (int i = 0; i < j.length(); i++) {
                Integer id = j.getInt(i);
                channels.add(id);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inverse of setChannels: [3, 7, 12] gives "3,7,12".
     */
    public String getChannels() {
        return joinId(channels);
    }

    /**
     * A failure part-way keeps the id, name and channels read so far.
     */
    private void init(JSONObject group) {
        try {
            this.id = group.getInt("id");
            this.name = group.getString("name");
            JSONArray jArray = group.getJSONArray("channels");
            for (int i = 0; i < jArray.length(); i++) {
                AddInternal(jArray.getInt(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the internal order and drops hidden ids: internal [1, 2, 3] with visible [3, 1] gives
     * [1, 3] in both lists; an empty visible list clears channels but leaves channelsInternal as
     * it was.
     */
    public void refreshGroupChannels(ArrayList<Integer> visibleChannels) {
        this.channels.clear();

        if (visibleChannels.size() > 0) {
            for (Integer channelInternal : channelsInternal) {
                if (visibleChannels.contains(channelInternal)) {
                    this.channels.add(channelInternal);
                }
            }
            channelsInternal = new ArrayList<>(this.channels);
        }
    }

    /**
     * Ignores duplicates and does not change channels.
     */
    public void AddInternal(Integer channel) {
        if (!channelsInternal.contains(channel)){
            channelsInternal.add(channel);
        }
    }

    /**
     * Appends at the end; an id already present changes nothing.
     */
    public void addChannel(Integer channel){
        if (!channels.contains(channel)){
            channels.add(channel);
            channelsInternal = new ArrayList<>(this.channels);
        }
    }

    public void removeChannel(Integer channel){
        if (channels.contains(channel)){
            // channel is an Integer, so List.remove(Object) is chosen, not remove(int index).
            channels.remove(channel);
            channelsInternal = new ArrayList<>(this.channels);
        }
    }

    /**
     * An index at or past the end is ignored, but channelsInternal is resynced either way.
     */
    public void remove(int realPosition) {
        if((this.channels != null) && (this.channels.size() > realPosition))
        {
            this.channels.remove(realPosition);
        }
        this.channelsInternal = new ArrayList<>(this.channels);
    }

    /**
     * Both positions must lie inside channels; otherwise neither list changes.
     */
    public void swap(Integer oldPosition, Integer newPosition) {
        if((this.channels != null) &&
                (oldPosition >= 0) && (oldPosition < this.channels.size()) &&
                (newPosition >= 0) && (newPosition < this.channels.size()))
        {
            Collections.swap(this.channels, oldPosition, newPosition);
            this.channelsInternal = new ArrayList<>(this.channels);
        }
    }

    /**
     * Returns true when the channel was added and false when it was removed.
     */
    public Boolean toogleChannel(Integer channel){
        Boolean added;
        if (channels.contains(channel)){
            removeChannel(channel);
            added = false;
        } else {
            addChannel(channel);
            added = true;
        }
        return added;
    }

    public JSONObject toJSONObject(){
        JSONObject obj = new JSONObject();
        try {
            obj.put("id", this.id);
            obj.put("name", this.name);
            // Falls back to channelsInternal when channels is empty, as with a group loaded
            // without forceChannels.
            obj.put("channels", new JSONArray((this.channels.size() > 0) ? channels: channelsInternal));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Same object as toJSONObject, but channels is replaced by a comma-joined string.
     */
    public JSONObject toFirebaseObj(){
        JSONObject obj = toJSONObject();
        try {
            obj.put("channels", joinId((channels.size() > 0) ? channels : channelsInternal));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    @Override
    public String toString(){
        return toJSONObject().toString();
    }

    /**
     * An empty list gives "", otherwise ids separated by commas with no spaces.
     */
    private String joinId( ArrayList<Integer> r) {
        String AsImplodedString;
        if(r.size() == 0) {
            AsImplodedString = "";
        } else {
            StringBuffer sb = new StringBuffer();
            sb.append(r.get(0));
            for (int i = 1; i < r.size(); i++) {
                sb.append(",");
                sb.append(r.get(i));
            }
            AsImplodedString = sb.toString();
        }
        return AsImplodedString;
    }
}

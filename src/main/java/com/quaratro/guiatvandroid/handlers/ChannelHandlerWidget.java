/*
 * Builds, in the constructor alone, a country's channels, favourites and groups from the JSON
 * texts ChannelHandler stores, filing each channel under a category from the app's resources.
 * Categories load first because channels are placed by category id, and channels load before
 * favourites because a favourite is kept only if its channel exists. Afterwards the methods only
 * read; nothing goes back to preferences.
 */
package com.quaratro.guiatvandroid.handlers;

import android.content.Context;
import android.content.SharedPreferences;

import com.quaratro.guiatvandroid.R;
import com.quaratro.guiatvandroid.objects.Category;
import com.quaratro.guiatvandroid.objects.Channel;
import com.quaratro.guiatvandroid.objects.Group;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

/**
 * The widgets' read-only view of what ChannelHandler keeps for a country: the channel list, the
 * favourites and the groups, read at once from its preferences file, with no database.
 */
public class ChannelHandlerWidget {

    /**
     * Keyed by id in stored order; a repeated id keeps its first place but holds the later
     * channel.
     */
    private final LinkedHashMap<Integer, Channel> channels = new LinkedHashMap<>();
    /**
     * Iterates in Category's sort order, as entries go in only after sorting.
     */
    private final LinkedHashMap<Integer, Category> categories = new LinkedHashMap<>();
    private final ArrayList<Integer> favorites = new ArrayList<>();
    private final LinkedHashMap<Integer, Group> groups = new LinkedHashMap<>();

    public ChannelHandlerWidget(Context context, String countryCode) {
        // One file per country: the namespace, an underscore and the country code.
        SharedPreferences preferences = context.getSharedPreferences(ChannelHandler.SHARED_PREFERENCES_NAME_SPACE
                + "_" + countryCode, Context.MODE_PRIVATE);
        ArrayList<Category> sorted = new ArrayList<>();
        for (String name : context.getResources().getStringArray(R.array.lista_categorias)) {
            sorted.add(new Category(context, name));
        }
        Collections.sort(sorted);
        for (Category category : sorted) {
            categories.put(category.ID, category);
        }
        try {
            // A missing key reads as "[]", so a country with nothing stored ends with empty maps.
            JSONArray list = new JSONArray(preferences.getString(ChannelHandler.CHANNEL_LIST, "[]"));
            for (int i = 0; i < list.length(); i++) {
                JSONObject json = list.getJSONObject(i);
                String type = json.getString("type");
                // id, name and type are required and throw if absent; a missing version reads as
                // 0.
                Channel channel = new Channel(json.getInt("id"), json.getString("name"), type,
                        Category.getCategoryName(context, type), json.optLong("version"));
                channels.put(channel.getId(), channel);
                Category category = categories.get(Category.getCategoryId(context, type));
                if (category != null) {
                    category.addChannel(channel.getId());
                }
            }
            JSONArray favouriteIds = new JSONArray(preferences.getString(ChannelHandler.FAVORITES_LIST, "[]"));
            for (int i = 0; i < favouriteIds.length(); i++) {
                if (isChannel(favouriteIds.getInt(i))) {
                    favorites.add(favouriteIds.getInt(i));
                }
            }
            JSONArray groupList = new JSONArray(preferences.getString(ChannelHandler.GROUPS_LIST, "[]"));
            for (int i = 0; i < groupList.length(); i++) {
                Group group = new Group(groupList.getJSONObject(i), true);
                groups.put(group.id, group);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean isChannel(Integer id) {
        return channels.containsKey(id);
    }

    public Channel getChannel(Integer id) {
        return channels.get(id);
    }

    /**
     * Returns the map itself, not a copy, as do the other getters.
     */
    public LinkedHashMap<Integer, Channel> getAll() {
        return channels;
    }

    public ArrayList<Integer> getFavorites() {
        return favorites;
    }

    public LinkedHashMap<Integer, Group> getGroups() {
        return groups;
    }

    public LinkedHashMap<Integer, Category> getCategories() {
        return categories;
    }

    public LinkedHashMap<Integer, Channel> getCategoryChannels(Integer categoryId) {
        LinkedHashMap<Integer, Channel> list = new LinkedHashMap<>();
        // categoryId must be a key of categories.
        for (Integer id : categories.get(categoryId).CHANNELS) {
            list.put(id, channels.get(id));
        }
        return list;
    }

    /**
     * The channels of "favoritos", of "group_<id>", or of a category name (null when no channel
     * has that category), as ChannelHandler.getChannelsByCategoryWidget gives them.
     */
    public ArrayList<Integer> getChannelsByCategory(Context context, String category) {
        if (category.equals("favoritos")) {
            return favorites;
        } else if (category.startsWith("group_")) {
            ArrayList<Integer> list = new ArrayList<>();
            // substring(6) skips "group_": "group_12" asks for group 12; an unknown group gives an
            // empty list, and a non-numeric suffix throws NumberFormatException.
            Group group = groups.get(Integer.parseInt(category.substring(6)));
            if (group != null) {
                for (Integer id : group.channels) {
                    if (isChannel(id)) list.add(id);
                }
            }
            return list;
        }
        Category found = categories.get(Category.getCategoryId(context, category));
        // Unlike the group case, an unknown or empty category gives null; otherwise the category's
        // own list is returned.
        return found == null || found.CHANNELS.isEmpty() ? null : found.CHANNELS;
    }
}

/*
 * Describes a channel category whose display data comes from app resources named after its
 * definition string, and which collects the ids of its channels. Categories sort by display name,
 * ignoring case.
 */
package com.quaratro.guiatvandroid.objects;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.ArrayList;

public class Category implements Comparable<Category> {

    public String NAME;          public String DEFINITION;
    public Integer ID;           public Integer NAME_ID;
    public Integer ICON;         public Integer BIG_ICON;

    public ArrayList<Integer> CHANNELS = new ArrayList<>();

    /**
     * Example: def "news" looks up the id and string resources named news and the drawables
     * chacat_news and logosect_news. Any lookup that finds nothing yields 0.
     */
    public Category(Context context, String def) {
        this.ID = getCategoryId(context, def);
        this.NAME_ID = getCategoryNameId(context, def);
        this.NAME = getCategoryName(context, def);
        this.ICON = getCategoryIcon(context, def);
        this.BIG_ICON = getCategoryBigIcon(context, def);
        this.DEFINITION = def;
    }
    /**
     * Duplicates are kept, and ids stay in insertion order.
     */
    public void addChannel(Integer channel) {
        CHANNELS.add(channel);
    }

    public static Integer getCategoryId(Context context, String category_name) {
        return context.getResources().getIdentifier(category_name, "id", context.getPackageName());
    }

    public static Integer getCategoryIcon(Context context, String category_name) {
        return context.getResources().getIdentifier("chacat_" + category_name, "drawable", context.getPackageName());
    }

    public static Integer getCategoryBigIcon(Context context, String category_name) {
        return context.getResources().getIdentifier("logosect_" + category_name, "drawable", context.getPackageName());
    }

    public static String getCategoryName(Context context, String category_name) {
        Integer rs = getCategoryNameId(context, category_name);
        // getIdentifier returns 0 when no resource exists, so a missing name becomes the empty
        // string instead of a lookup error.
        return (rs == 0) ? ("") : (String) context.getResources().getText(rs);
    }

    public static Integer getCategoryNameId(Context context, String category_name) {
        return context.getResources().getIdentifier(category_name, "string", context.getPackageName());
    }


    @Override
    public int compareTo(@NonNull Category category) {
        return this.NAME.compareToIgnoreCase(category.NAME);
    }
}

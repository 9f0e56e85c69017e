/*
 * Static accessors for the app's preferences in the default SharedPreferences file. General
 * options are stored as strings whose defaults come from string resources, and several are parsed
 * as integers. Countries are kept as the inner text of a JSON array, and widget settings are keyed
 * by widget id. ear_did resets a separate "erd_rating" preferences file.
 */
package com.quaratro.guiatvandroid.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.quaratro.guiatvandroid.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class AppSharedPreferences {
    public static SharedPreferences sp(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    /**
     * Each call starts a new editor, so callers chain their put or remove with commit on the same
     * object.
     */
    public static SharedPreferences.Editor ed(Context ctx) {
        return sp(ctx).edit();
    }

    public static String getSharedString(Context ctx, String str, String strDefault) {
        return sp(ctx).getString(str, strDefault);
    }

    /**
     * iDefault is a string resource id; its text is what gets returned when the key is unset.
     */
    public static String getSharedString(Context ctx, String str, Integer iDefault) {
        return getSharedString(ctx, str, ctx.getResources().getString(iDefault));
    }

    /**
     * These options are stored as strings, so a non-numeric value makes Integer.parseInt throw
     * NumberFormatException.
     */
    public static Integer nowNumber(Context ctx) {
        return Integer.parseInt(AppSharedPreferences.getSharedString(ctx, "set_genopts_nowsection", R.string.set_genopts_nowsection_default));
    }

    public static Integer overviewLines(Context ctx) {
        return Integer.parseInt(AppSharedPreferences.getSharedString(ctx, "set_genopts_overviewlines", R.string.set_genopts_overviewlines_default));
    }

    public static Integer showExtraInfo(Context ctx) {
        return Integer.parseInt(AppSharedPreferences.getSharedString(ctx, "set_genopts_extrainfo", R.string.set_genopts_extrainfo_default));
    }

    public static Integer channelListsStart(Context ctx) {
        return Integer.parseInt(AppSharedPreferences.getSharedString(ctx, "set_genopts_channellists", R.string.set_genopts_channellists_default));
    }

    public static Integer listThumbs(Context ctx) {
        return Integer.parseInt(AppSharedPreferences.getSharedString(ctx, "set_genopts_listthumbs", R.string.set_genopts_listthumbs_default));
    }

    public static String country(Context ctx) {
        return getSharedString(ctx, "set_genopts_country", "");
    }
    public static void setCountry(Context ctx, String country) {
        // commit writes synchronously and returns only after the value is saved.
        ed(ctx).putString("set_genopts_country", country).commit();
    }
    public static boolean isCountry(Context ctx, String country) {
        return countryList(ctx).contains(country);
    }
    /**
     * Wraps the stored text in brackets and parses it as a JSON array, so "es","pt" gives the list
     * es, pt. If parsing fails, the entries collected so far are returned.
     */
    public static ArrayList<String> countryList(Context ctx) {
        ArrayList<String> countries = new ArrayList<>();
        JSONArray jsonCountries;
        try {
            jsonCountries = new JSONArray("[" + countries(ctx) + "]");
            for (int i=0;i<jsonCountries.length();i++) {
                countries.add(jsonCountries.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return countries;
    }
    public static String countries(Context ctx) {
        return getSharedString(ctx, "set_genopts_countries", "");
    }
    public static void setCountries(Context ctx, String countries) {
        ed(ctx).putString("set_genopts_countries", countries).commit();
    }

    /**
     * Each widget's setting has its own key built from the widget id, and the del methods remove
     * exactly that key.
     */
    public static void setWidgetChannelConfig(Context ctx, Integer appWidgetId, Integer channelId) {
        ed(ctx).putInt("set_widget_"+appWidgetId+"_config", channelId).commit();
    }
    public static Integer getWidgetChannelConfig(Context ctx, Integer appWidgetId) {
        // 0 is returned for a widget with no channel saved.
        return sp(ctx).getInt("set_widget_"+appWidgetId+"_config", 0);
    }
    public static void delWidgetChannelConfig(Context ctx, Integer appWidgetId) {
        ed(ctx).remove("set_widget_"+appWidgetId+"_config").commit();
    }
    public static void setWidgetCategoriesConfig(Context ctx, Integer appWidgetId, String channelId) {
        ed(ctx).putString("set_widget_categories_"+appWidgetId+"_config", channelId).commit();
    }
    public static String getWidgetCategoriesConfig(Context ctx, Integer appWidgetId) {
        return sp(ctx).getString("set_widget_categories_"+appWidgetId+"_config", "");
    }
    public static void delWidgetCategoriesConfig(Context ctx, Integer appWidgetId) {
        ed(ctx).remove("set_widget_categories_"+appWidgetId+"_config").commit();
    }

    public static void setWidgetCountryConfig(Context ctx, Integer appWidgetId, String country) {
        ed(ctx).putString("set_widget_country_"+appWidgetId+"_config", country).commit();
    }
    public static String getWidgetCountryConfig(Context ctx, Integer appWidgetId) {
        // Falls back to "es" when no country is saved for the widget.
        return sp(ctx).getString("set_widget_country_"+appWidgetId+"_config", "es");
    }
    public static void delWidgetCountryConfig(Context ctx, Integer appWidgetId) {
        ed(ctx).remove("set_widget_country_"+appWidgetId+"_config").commit();
    }

    /**
     * Removes the four rating keys only when the rated or never-remind flag is set, and returns
     * true; otherwise nothing is changed and it returns false.
     */
    public static boolean ear_did(Context context) {

        boolean cleared = false;
        SharedPreferences ear_sp = context.getSharedPreferences("erd_rating", Context.MODE_PRIVATE);
        if (ear_sp.getBoolean("KEY_WAS_RATED", false) || ear_sp.getBoolean("KEY_NEVER_REMINDER", false)){
            SharedPreferences.Editor ed = ear_sp.edit();
            ed.remove("KEY_WAS_RATED");
            ed.remove("KEY_NEVER_REMINDER");
            ed.remove("KEY_FIRST_HIT_DATE");
            ed.remove("KEY_LAUNCH_TIMES");
            ed.commit();
            cleared = true;
        }
        return cleared;
    }
}

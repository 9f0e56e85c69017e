package com.quaratro.guiatvandroid;

import android.app.Application;

public class BaseApplication extends Application {

    /* Screen names reported to analytics. */
    public static final String NOW = "Now";
    public static final String NIGHT = "Tonight";
    public static final String GRID = "Grid";
    public static final String CHANNEL = "Channel";
    public static final String GROUPS_SETTINGS = "Groups settings";
    public static final String SCHEDULE = "Schedule";
    public static final String SEARCH = "Search";
    public static final String PROGRAM = "Program";
}

/*
 * Drives a collection widget whose rows come from CategoriesRemoteViewsService, configured per
 * widget with a category and a country. Setup, update, unlock and channel-refresh broadcasts
 * register this provider once at application level, store the category and country on CONFIG_DONE,
 * and start the AlarmWidgetUpdate service. That service's DATA_FETCHED broadcast then makes
 * updateWidgetListView bind each instance's list to the service and ask it to reload. Row clicks
 * go through one PendingIntent template aimed at UrlIntentActivity, and deleting a widget removes
 * its stored configuration.
 */
package com.quaratro.guiatvandroid.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.RemoteViews;

import com.quaratro.guiatvandroid.R;
import com.quaratro.guiatvandroid.UrlIntentActivity;
import com.quaratro.guiatvandroid.handlers.ChannelHandler;
import com.quaratro.guiatvandroid.utils.AppSharedPreferences;

/**
 * Implementation of App Widget functionality.
 */
public class GroupsListWidget extends AppWidgetProvider {

    /**
     * Separate from ChannelWidget's field, so this provider also registers itself once per
     * process.
     */
    static IntentFilter mBroadcastIntentFilter;
    static String DATA_FETCHED = "com.quaratro.guiatvandroid.widget.DATA_FETCHED";
    static String CONFIG_CATEGORY_ID = "CONFIG_CATEGORY_ID";
    /**
     * Setup action for this provider, distinct from ChannelWidget.CONFIG_DONE, so each provider
     * only stores its own setup result.
     */
    static String CONFIG_DONE = "com.quaratro.guiatvandroid.widget.categories.WIDGET_CONFIG_DONE";

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        startWidgetUpdateService(context);
    }

    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        super.onRestored(context, oldWidgetIds, newWidgetIds);
    }

    @Override
    public void onReceive(@NonNull Context context, @NonNull Intent intent) {
        // Unlike in ChannelWidget, the base class runs first, before the custom handling.
        super.onReceive(context, intent);
        if(widgetsExists(context)) {
            // Reuses ChannelWidget's action strings, so the same update, unlock and
            // channel-refresh broadcasts reach the refresh path of both providers.
            if(intent.getAction().equals(CONFIG_DONE) || intent.getAction().equals(ChannelWidget.WIDGET_UPDATE) || intent.getAction().equals(ChannelHandler.CHANNELS_ASYNC_UPDATE) || intent.getAction().equals(ChannelWidget.USER_PRESENT)) {

                if (mBroadcastIntentFilter == null) {
                    mBroadcastIntentFilter = new IntentFilter();
                    mBroadcastIntentFilter.addAction(CategoriesListWidget.DATA_FETCHED);
                    mBroadcastIntentFilter.addAction(ChannelHandler.CHANNELS_ASYNC_UPDATE);
                    mBroadcastIntentFilter.addAction(ChannelWidget.USER_PRESENT);
                    context.getApplicationContext().registerReceiver(this, mBroadcastIntentFilter);
                }
                if (intent.getAction().equals(CONFIG_DONE)) {
                    Bundle extras = intent.getExtras();
                    Integer widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
                    // The category is read as a string, so a missing extra stores null; a missing
                    // widget id defaults to 0.
                    String category = extras.getString(CONFIG_CATEGORY_ID);
                    AppSharedPreferences.setWidgetCategoriesConfig(context, widgetId, category);
                    String country = extras.getString("CONFIG_COUNTRY_ID");
                    AppSharedPreferences.setWidgetCountryConfig(context, widgetId, country);

                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_categories_main);
                    // Shows widget_empty whenever the list has no rows, including before the first
                    // data arrives.
                    remoteViews.setEmptyView(R.id.widget_list, R.id.widget_empty);
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    appWidgetManager.updateAppWidget(widgetId, remoteViews);
                }

                startWidgetUpdateService(context);
            }
            // If this is a custom broadcast informing that categories have been fetched. Update all widgets
            else if (intent.getAction().equals(CategoriesListWidget.DATA_FETCHED)) {
                updateWidgetListView(context);
            }
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        /* Delete any previous configuration when a widget is deleted */
        for (int appWidgetId : appWidgetIds) {
            AppSharedPreferences.delWidgetCategoriesConfig(context, appWidgetId);
            AppSharedPreferences.delWidgetCountryConfig(context, appWidgetId);
        }
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    /**
     * Runs once the fetched data is ready, for every placed instance.
     */
    private void updateWidgetListView(Context context) {
        ComponentName thisWidget = getWidgets(context);
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        int[] appWidgetsIds = mgr.getAppWidgetIds(thisWidget);
        for (int appWidgetId : appWidgetsIds) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_categories_main);
            Intent svcIntent = new Intent(context, CategoriesRemoteViewsService.class);
            svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // Intent equality ignores extras, so the intent's own URI is set as its data to make
            // each widget's service intent distinct. Otherwise the platform could share one list
            // factory among all widgets.
            svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));
            remoteViews.setRemoteAdapter(R.id.widget_list, svcIntent);

            Intent startActivityIntent = new Intent(context, UrlIntentActivity.class);
            // One template serves all rows; rows supply fill-in intents that are merged into it,
            // as getWidgetView does for list rows. Request code 0 with FLAG_UPDATE_CURRENT means
            // every widget reuses and refreshes the same PendingIntent.
            PendingIntent startActivityPendingIntent = PendingIntent.getActivity(context, 0, startActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setPendingIntentTemplate(R.id.widget_list, startActivityPendingIntent);

            try {
                appWidgetManager.partiallyUpdateAppWidget(appWidgetId, remoteViews);
            } catch (Exception e) { }

            // Makes the platform call the factory's onDataSetChanged, so rows are rebuilt from the
            // new data even when the adapter binding is unchanged.
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_list);
        }
    }

    private void startWidgetUpdateService(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            context.startService(new Intent(context, AlarmWidgetUpdate.class));
        } else {
            context.startForegroundService(new Intent(context, AlarmWidgetUpdate.class));
        }
    }

    // ---------------------
    // NON STATICS FUNCTIONS
    // ---------------------

    protected ComponentName getWidgets(Context context) {
        return new ComponentName(context, GroupsListWidget.class);
    }

    /**
     * Ids of the placed instances, or an empty array when the context or the manager is null;
     * widgetsExists gates onReceive on this result.
     */
    protected int[] widgetsInstalled(Context context) {
        return context != null && AppWidgetManager.getInstance(context) != null
                ? AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, GroupsListWidget.class))
                : new int[0];
    }

    private boolean widgetsExists(Context context) {
        return widgetsInstalled(context).length > 0;
    }
}

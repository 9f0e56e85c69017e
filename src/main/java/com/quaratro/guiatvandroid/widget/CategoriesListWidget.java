/*
 * Runs a home-screen widget that lists TV channels by category. onUpdate and four broadcast
 * actions start AlarmWidgetUpdate, which loads the current shows and then broadcasts DATA_FETCHED.
 * That broadcast comes back here and rebuilds the RemoteViews of every widget of this provider,
 * attaching CategoriesRemoteViewsService as the list adapter and asking it to reload. The
 * configuration-done broadcast saves each widget's category and country in preferences, where the
 * list rows read them; onDeleted removes them again.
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

public class CategoriesListWidget extends AppWidgetProvider {


    /**
     * Shared by all instances in the process; once it is non-null, a receiver has already been
     * registered, so the block that builds it runs only once while the process lives.
     */
    static IntentFilter mBroadcastIntentFilter;
    /**
     * Sent by AlarmWidgetUpdate after every load, whether it succeeded or failed; it only redraws
     * the widgets and never starts the service again.
     */
    static String DATA_FETCHED = "com.quaratro.guiatvandroid.widget.DATA_FETCHED";
    //WIDGET CATEGORIES
    static String CONFIG_CATEGORY_ID = "CONFIG_CATEGORY_ID";
    //INTENT for Categories Widget
    static String CONFIG_DONE = "com.quaratro.guiatvandroid.widget.categories.WIDGET_CONFIG_DONE";

    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        startWidgetUpdateService(context);
    }

    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        super.onRestored(context, oldWidgetIds, newWidgetIds);
    }

    public void onReceive(@NonNull Context context, @NonNull Intent intent) {

        super.onReceive(context, intent);

        // Nothing is done unless at least one widget of this provider is placed; an empty id array
        // makes widgetsExists false.
        if (widgetsExists(context)) {

            // These four actions save settings if needed and then start the update service;
            // DATA_FETCHED, in the else branch, only redraws.
            if (intent.getAction().equals(CONFIG_DONE)
                    || intent.getAction().equals(ChannelWidget.WIDGET_UPDATE)
                    || intent.getAction().equals(ChannelHandler.CHANNELS_ASYNC_UPDATE)
                    || intent.getAction().equals(ChannelWidget.USER_PRESENT)) {

                // Registers this instance on the application context for DATA_FETCHED,
                // CHANNELS_ASYNC_UPDATE and USER_PRESENT, so those broadcasts also come back
                // through this onReceive.
                if (mBroadcastIntentFilter == null) {
                    mBroadcastIntentFilter = new IntentFilter();
                    mBroadcastIntentFilter.addAction(DATA_FETCHED);
                    mBroadcastIntentFilter.addAction(ChannelHandler.CHANNELS_ASYNC_UPDATE);
                    mBroadcastIntentFilter.addAction(ChannelWidget.USER_PRESENT);
                    context.getApplicationContext().registerReceiver(this, mBroadcastIntentFilter);
                }

                //CATEGORIES Widget
                if (intent.getAction().equals(CONFIG_DONE)) {
                    // The extras carry the widget id, the category id and "CONFIG_COUNTRY_ID".
                    // Both values are stored under that widget id, where the factory in
                    // CategoriesRemoteViewsService reads them when it is created.
                    Bundle extras = intent.getExtras();
                    Integer widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
                    String category = extras.getString(CONFIG_CATEGORY_ID);
                    AppSharedPreferences.setWidgetCategoriesConfig(context, widgetId, category);
                    String country = extras.getString("CONFIG_COUNTRY_ID");
                    AppSharedPreferences.setWidgetCountryConfig(context, widgetId, country);
                    //updates the widget a small further
                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_categories_main);
                    remoteViews.setEmptyView(R.id.widget_list, R.id.widget_empty);
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    appWidgetManager.updateAppWidget(widgetId, remoteViews);
                }

                // update when are future events or has changed my channels from activity

                startWidgetUpdateService(context);
            } else if (intent.getAction().equals(DATA_FETCHED)) {
                // Update the widgets via the service
                updateWidgetListView(context);
            }
        }
    }

    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

        // Each removed widget id has both its category and its country preference deleted, so a
        // later widget that gets the same id starts unconfigured.
        for (int id : appWidgetIds) {
            //elimina las preferencias
            AppSharedPreferences.delWidgetCategoriesConfig(context, id);
            //CATEGORIES
            AppSharedPreferences.delWidgetCountryConfig(context, id);
        }
    }

    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    /**
     * For every placed widget, attaches the adapter service and a click template, then calls
     * notifyAppWidgetViewDataChanged, which makes that widget's factory run onDataSetChanged and
     * fetch the rows again.
     */
    private void updateWidgetListView(Context context) {

        //which layout to show on widget
        RemoteViews remoteViews = null;

        ComponentName thisWidget = getWidgets(context);
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        int[] appWidgetsIds = mgr.getAppWidgetIds(thisWidget);

        //There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetsIds) {

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_categories_main);

            //Set up the intent that starts the CategoriesRemoteViewsService, which will
            // provide the views for this collection.
            Intent svcIntent = new Intent(context, CategoriesRemoteViewsService.class);
            // Add the widget id to the intent extras.
            svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // Intent equality ignores extras, so the widget id alone would not tell two adapter
            // intents apart. Putting the intent's own URI in its data makes each widget's intent
            // distinct, so each widget gets its own factory with its own id.
            svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));

            //adds the adapter to inflate node data - how unit will be shown
            remoteViews.setRemoteAdapter(R.id.widget_list, svcIntent);

            //Create PendingIntent template for launching n activity on item click
            Intent startActivityIntent = new Intent(context, UrlIntentActivity.class);

            // With request code 0 and the same intent every time, all widgets share one
            // PendingIntent; FLAG_UPDATE_CURRENT refreshes it in place.
            PendingIntent startActivityPendingIntent = PendingIntent.getActivity(context, 0, startActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setPendingIntentTemplate(R.id.widget_list, startActivityPendingIntent);

            // errors of the partial update are ignored
            try{
                // A partial update keeps views set by earlier updates, such as the empty view set
                // after configuration.
                appWidgetManager.partiallyUpdateAppWidget(appWidgetId, remoteViews);
            }catch(Exception e){}
            // Notify the list view to reload its data
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_list);

        }
    }

    private void startWidgetUpdateService(Context context) {
        // from Android O the service has to be started in the foreground
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            context.startService(new Intent(context, AlarmWidgetUpdate.class));
        } else {
            // From O on, a background service start is refused; AlarmWidgetUpdate.onCreate calls
            // startForeground on those versions to meet the foreground requirement.
            context.startForegroundService(new Intent(context, AlarmWidgetUpdate.class));
        }
    }

    protected ComponentName getWidgets(Context context) {
        return new ComponentName(context, CategoriesListWidget.class);
    }

    protected int[] widgetsInstalled(Context context) {
        // Returns an empty array when the context or the widget manager is null, so callers can
        // always read its length.
        return (context == null) ? new int[0] : AppWidgetManager.getInstance(context) == null ? new int[0] : AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, CategoriesListWidget.class));
    }

    private boolean widgetsExists(Context context) {
        return (widgetsInstalled(context).length > 0);
    }
}

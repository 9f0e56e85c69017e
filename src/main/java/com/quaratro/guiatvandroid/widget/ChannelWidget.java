/*
 * Drives a home-screen widget that shows, for one configured channel, the show on air now with a
 * progress bar, and the next show with the minutes until it starts. Setup, update, unlock and
 * channel-refresh broadcasts go through onReceive. It registers this provider once at application
 * level and starts the AlarmWidgetUpdate service. When that service's DATA_FETCHED broadcast
 * arrives, updateWidgetViews rebuilds every instance. getWidgetView reads the shared
 * AlarmWidgetUpdate.NowList schedule and each widget's stored channel and country, and is public
 * static so list rows can reuse it.
 */
package com.quaratro.guiatvandroid.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.RemoteViews;

import com.quaratro.guiatvandroid.R;
import com.quaratro.guiatvandroid.UrlIntentActivity;
import com.quaratro.guiatvandroid.handlers.ChannelHandler;
import com.quaratro.guiatvandroid.handlers.ChannelHandlerWidget;
import com.quaratro.guiatvandroid.objects.Channel;
import com.quaratro.guiatvandroid.objects.TvShow;
import com.quaratro.guiatvandroid.utils.AppSharedPreferences;
import com.quaratro.guiatvandroid.utils.DateTime;
import com.quaratro.guiatvandroid.utils.Drawables;

import java.util.ArrayList;

/**
 * Implementation of App Widget functionality.
 */
public class ChannelWidget extends AppWidgetProvider {

    /**
     * Built on the first qualifying broadcast; because it is static, the application-level
     * registration below happens once per process rather than once per broadcast.
     */
    static IntentFilter mBroadcastIntentFilter;
    /**
     * Action sent when a widget's setup finishes; its extras carry the widget id,
     * CONFIG_CHANNEL_ID and CONFIG_COUNTRY_ID.
     */
    static String CONFIG_DONE = "com.quaratro.guiatvandroid.widget.WIDGET_CONFIG_DONE";
    static String WIDGET_UPDATE = "android.appwidget.action.APPWIDGET_UPDATE";
    static String USER_PRESENT = "android.intent.action.USER_PRESENT";
    /**
     * Extra key holding the chosen channel id in the CONFIG_DONE intent.
     */
    static String CONFIG_CHANNEL_ID = "CONFIG_CHANNEL_ID";

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        // No views are built here; the started service fetches the data, and a later DATA_FETCHED
        // broadcast triggers the redraw.
        startWidgetUpdateService(context);
    }

    @Override
    public void onReceive(@NonNull Context context, @NonNull Intent intent) {
        // Nothing happens unless at least one instance of this provider is placed;
        // widgetsInstalled yields an empty array when the manager is unavailable.
        if(widgetsExists(context)) {
            // These four actions all lead to a service-driven refresh; DATA_FETCHED is handled
            // separately because it means the refreshed data is ready to draw.
            if(intent.getAction().equals(CONFIG_DONE) || intent.getAction().equals(WIDGET_UPDATE) || intent.getAction().equals(ChannelHandler.CHANNELS_ASYNC_UPDATE) || intent.getAction().equals(USER_PRESENT)) {

                if (mBroadcastIntentFilter == null) {
                    mBroadcastIntentFilter = new IntentFilter();
                    mBroadcastIntentFilter.addAction(CategoriesListWidget.DATA_FETCHED);
                    mBroadcastIntentFilter.addAction(ChannelHandler.CHANNELS_ASYNC_UPDATE);
                    mBroadcastIntentFilter.addAction(USER_PRESENT);
                    // Registering on the application context keeps this receiver active beyond the
                    // short onReceive call, so the filtered actions also arrive as dynamic
                    // broadcasts.
                    context.getApplicationContext().registerReceiver(this, mBroadcastIntentFilter);
                }
                if (intent.getAction().equals(CONFIG_DONE)) {
                    Bundle extras = intent.getExtras();
                    // Bundle.getInt returns 0 for a missing key, so a broadcast without the id or
                    // channel stores 0, and a channel id of 0 later shows the empty view.
                    Integer widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
                    Integer channelId = extras.getInt(CONFIG_CHANNEL_ID);
                    AppSharedPreferences.setWidgetChannelConfig(context, widgetId, channelId);
                    String country = extras.getString("CONFIG_COUNTRY_ID");
                    AppSharedPreferences.setWidgetCountryConfig(context, widgetId, country);

                    // Pushes a bare layout at once so the new widget shows something before the
                    // service refresh fills it in.
                    RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.widget_channel_main);
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    appWidgetManager.updateAppWidget(widgetId, remoteView);
                }
                startWidgetUpdateService(context);
            }
            else if (intent.getAction().equals(CategoriesListWidget.DATA_FETCHED)) {
                updateWidgetViews(context);
            }
        }
        // The base class runs after the custom handling, so its dispatch to onUpdate, onDeleted
        // and the other callbacks still happens for standard actions.
        super.onReceive(context, intent);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        /* Delete any previous configuration when a widget is deleted */
        for (int x:appWidgetIds) {
            // Both keys are per widget id, so other instances keep their settings.
            AppSharedPreferences.delWidgetChannelConfig(context, x);
            AppSharedPreferences.delWidgetCountryConfig(context, x);
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        super.onRestored(context, oldWidgetIds, newWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    /**
     * Rebuilds every instance of this provider from preferences and the current schedule. Each
     * widget first gets a partial update with its text and placeholder icon. Once its logo loads,
     * the callback sends the same RemoteViews as a full update.
     */
    protected void updateWidgetViews(Context context) {
        ComponentName thisWidget = new ComponentName(context, ChannelWidget.class);
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetsIds = appWidgetManager.getAppWidgetIds(thisWidget);
        // Read once so all widgets in this pass agree on the same instant; the value is in
        // milliseconds, as the division by 60000 in getWidgetView implies.
        Long currentTime = DateTime.unixTime();
        for (final Integer widgetId : appWidgetsIds) {
            Integer channelId = AppSharedPreferences.getWidgetChannelConfig(context, widgetId);
            final RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.widget_channel_main);
            getWidgetView(context, remoteView, widgetId, channelId, currentTime, false,
                    new Channel.WidgetLogoLoadCallback() {
                        @Override public void onLoaded() { appWidgetManager.updateAppWidget(widgetId, remoteView); }
                        @Override public void onFailed() { }
                    });
            // Any exception from this partial update is ignored, so one failing widget does not
            // stop the loop over the rest.
            try {
                appWidgetManager.partiallyUpdateAppWidget(widgetId, remoteView);
            } catch (Exception e) { }
        }
    }

    /**
     * Ids of all placed instances of this provider, or an empty array if the context or the
     * manager is null.
     */
    private int[] widgetsInstalled(Context context) {
        return context != null && AppWidgetManager.getInstance(context) != null
                ? AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, ChannelWidget.class))
                : new int[0];
    }

    private boolean widgetsExists(Context context) {
        return widgetsInstalled(context).length > 0;
    }

    /**
     * From Android O the platform restricts starting background services, so
     * startForegroundService is used there. The platform then expects the service to call
     * startForeground promptly.
     */
    private void startWidgetUpdateService(Context context) {
        Intent intent = new Intent(context, AlarmWidgetUpdate.class);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            context.startService(intent);
        } else {
            context.startForegroundService(intent);
        }
    }

    /**
     * Fills remoteView for one widget or list row. With no context, channel id 0, a channel
     * unknown for the widget's country, or no NowList yet, only the empty view is shown. Otherwise
     * it finds the current and next shows, then sets the texts, progress bar and click handling.
     * It draws a tinted placeholder icon, then asks the channel to load its logo, which reports
     * back through widgetLogoLoadCallback.
     */
    public static void getWidgetView(Context context, RemoteViews remoteView, Integer widgetId, Integer channelId, Long currentTime,
                                     Boolean isRowOfList, Channel.WidgetLogoLoadCallback widgetLogoLoadCallback) {
        if(context != null) {
            ChannelHandlerWidget channelHandler = new ChannelHandlerWidget(context, AppSharedPreferences.getWidgetCountryConfig(context, widgetId));
            if(channelId != 0 && channelHandler.getChannel(channelId) != null && AlarmWidgetUpdate.NowList != null) {
                remoteView.setViewVisibility(R.id.widget_click, View.VISIBLE);
                remoteView.setViewVisibility(R.id.widget_empty, View.GONE);
                TvShow current = null;
                TvShow next = null;
                ArrayList<TvShow> tvshows;
                Boolean inChannel = false;
                if(AlarmWidgetUpdate.NowList.containsKey(channelId) && AlarmWidgetUpdate.NowList.get(channelId) != null) {
                    try {
                        // The scan runs over a copy of the shared list, so changes the update
                        // service makes meanwhile do not affect it; if cloning fails, the scan
                        // sees an empty list.
                        tvshows = (ArrayList<TvShow>) AlarmWidgetUpdate.NowList.get(channelId).clone();
                    } catch (Exception e) { tvshows = new ArrayList<>(); }
                    // The scan relies on list order. A show of this channel covering currentTime
                    // becomes current; the first later show of this channel becomes next and ends
                    // the scan. After a run of this channel's shows, the first show of another
                    // channel also ends it. E.g., with shows 10:00-11:00 and 11:00-12:00 on this
                    // channel at 10:30, current is the 10:00 show and next is the 11:00 show.
                    for (int y = 0; y < tvshows.size(); y++) {
                        TvShow tvShow = tvshows.get(y);
                        if(tvShow != null) {
                            if (tvShow.getChannel().equals(channelId) && tvShow.getStart() <= currentTime && tvShow.getEnd() > currentTime) {
                                current = tvShow;
                            }
                            if (tvShow.getChannel().equals(channelId) && tvShow.getStart() > currentTime) {
                                next = tvShow;
                                break;
                            } else if (tvShow.getChannel().equals(channelId)) inChannel = true;
                            else if (inChannel) break;
                        }
                    }
                }
                if(current != null) {
                    remoteView.setViewVisibility(R.id.noemission, View.GONE);
                    remoteView.setViewVisibility(R.id.channel, View.VISIBLE);
                    remoteView.setViewVisibility(R.id.now, View.VISIBLE);
                    remoteView.setTextViewText(R.id.channel, current.getName());
                    remoteView.setTextViewText(R.id.now, current.getSubname());
                    remoteView.setTextViewText(R.id.start, DateTime.HH_ii(current.getStart()));
                    remoteView.setTextViewText(R.id.duration, current.getDuration(context));
                    // Percentage of the show elapsed: for a show starting at 0 and ending at
                    // 3,600,000 ms, at 900,000 ms this is 900,000*100/3,600,000 = 25.
                    remoteView.setProgressBar(R.id.duration_progress, 100, Math.round( ((currentTime-current.getStart()) * 100) / (current.getEnd()-current.getStart()) ), false);
                } else {
                    remoteView.setViewVisibility(R.id.noemission, View.VISIBLE);
                    remoteView.setViewVisibility(R.id.channel, View.GONE);
                    remoteView.setViewVisibility(R.id.now, View.GONE);
                    remoteView.setTextViewText(R.id.noemission, context.getResources().getString(R.string.no_emission));
                    remoteView.setTextViewText(R.id.now, "");
                    // With no current show, the start field shows the present time and the bar is
                    // reset to 0.
                    remoteView.setTextViewText(R.id.start, DateTime.HH_ii(currentTime));
                    remoteView.setTextViewText(R.id.duration, "");
                    remoteView.setProgressBar(R.id.duration_progress, 100, 0, false);
                }
                if(next != null) {
                    // Minutes until the next show are rounded up, so a start 90,000 ms away gives
                    // ceil(1.5) = 2.
                    remoteView.setTextViewText(R.id.next, String.format(context.getResources().getString(R.string.on_x_min), Math.ceil((next.getStart()-currentTime)/60000F)) + " " + next.getName());
                } else {
                    remoteView.setTextViewText(R.id.next, context.getResources().getString(R.string.no_emission));
                }

                // A standalone widget gets its own PendingIntent. A list row must instead use a
                // fill-in intent, which the platform merges into the list's PendingIntent
                // template. A start time of 0 is passed when nothing is on air.
                if(!isRowOfList) {
                    remoteView.setOnClickPendingIntent(R.id.widget_click,
                        UrlIntentActivity.opening(
                            context,
                            channelId,
                            current != null ? current.getStart() : 0
                        )
                    );
                } else {
                    Intent fillInIntent = new Intent();
                    UrlIntentActivity.fillIntent(
                        fillInIntent,
                        channelId,
                        current != null ? current.getStart() : 0
                    );
                    remoteView.setOnClickFillInIntent(R.id.widget_click, fillInIntent);
                }

                // Draws the TV icon through an SRC_IN color filter, which keeps the icon's alpha
                // and replaces its color with widget_text_3; the result is a placeholder until the
                // channel logo loads.
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_tv_black_24dp);
                Paint paint = new Paint();
                ColorFilter filter = new PorterDuffColorFilter(Drawables.getColor(context, R.color.widget_text_3), PorterDuff.Mode.SRC_IN);
                paint.setColorFilter(filter);
                Bitmap bitmapResult = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmapResult);
                canvas.drawBitmap(bitmap, 0, 0, paint);
                remoteView.setImageViewBitmap(R.id.channel_logo, bitmapResult);

                // Called last so the loaded logo replaces the placeholder set just above.
                channelHandler.getChannel(channelId).getWidgetLogo(context, remoteView, R.id.channel_logo, widgetLogoLoadCallback);

            } else {
                remoteView.setViewVisibility(R.id.widget_click, View.GONE);
                remoteView.setViewVisibility(R.id.widget_empty, View.VISIBLE);
            }
        } else {
            remoteView.setViewVisibility(R.id.widget_click, View.GONE);
            remoteView.setViewVisibility(R.id.widget_empty, View.VISIBLE);
        }
    }

}

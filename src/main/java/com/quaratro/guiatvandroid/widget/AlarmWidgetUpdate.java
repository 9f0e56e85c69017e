package com.quaratro.guiatvandroid.widget;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.quaratro.guiatvandroid.R;
import com.quaratro.guiatvandroid.handlers.ChannelHandlerWidget;
import com.quaratro.guiatvandroid.handlers.TvshowsResponseHandlerWidget;
import com.quaratro.guiatvandroid.objects.TvShow;
import com.quaratro.guiatvandroid.utils.AppSharedPreferences;
import com.quaratro.guiatvandroid.utils.Http;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

/**
 * Background service that owns the static NowList cache (shows grouped by channel id). It reloads
 * the cache from the network when it is stale or the request language has changed, and schedules
 * the next widget refresh alarm.
 */
public class AlarmWidgetUpdate extends IntentService implements TvshowsResponseHandlerWidget.OnListLoadListener {
    public static HashMap<Integer, ArrayList<TvShow>> NowList;
    private static String NowListCountry;
    public static int UPDATE_FREQUENCY_SEC = 60;
    /**
     * Compared against a difference of currentTimeMillis values, so this is 1200 ms: a cached list
     * is reused only if it was loaded within the last 1.2 seconds.
     */
    public static long UPDATE_LIST_FREQUENCY = 1200L;
    /**
     * Time in milliseconds of the last successful load. A failure resets it to 0, which forces a
     * reload on the next start.
     */
    public static long UPDATE_LAST_LIST_FREQUENCY = 0;
    /**
     * Blocks a second request while one is in flight. Only OnListLoadSet and OnListFailureSet set
     * it back to false (the latter also when the request cannot be set up).
     */
    private static Boolean NETWORK_CALLING = false;
    private Context context = null;
    public AlarmWidgetUpdate() {
        super("WidgetUpdate");
    }
    public void onCreate() {
        super.onCreate();

        context = getBaseContext();
        // delete pending tasks
        CancelAlarm();
        long milliSeconds = System.currentTimeMillis();
        if (NowList != null && (milliSeconds - UPDATE_LAST_LIST_FREQUENCY) <= UPDATE_LIST_FREQUENCY && Http.requestLang(this).equals(NowListCountry)) {
            SetAlarm();
        } else {
            // call async for update channels list
            NowListCountry = Http.requestLang(this);
            // Replaced with an empty map, not null, while the request runs. Readers then show no
            // shows instead of asking for another update.
            NowList = new HashMap<>();
            GetListData();
        }

        // On O and later the service is started with startForegroundService, so it must call
        // startForeground soon after starting. IMPORTANCE_MIN keeps the required notification
        // silent; a channel of IMPORTANCE_NONE is refused for a foreground service. The id is new
        // because the importance of a channel already created cannot be raised.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "myGuideTvWidgets";
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_MIN);
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
            Notification notification = notificationBuilder.setContentTitle("")
                    .setContentText("")
                    .build();
            startForeground(1, notification);
        }
    }
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }
    protected void onHandleIntent(Intent intent) {
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // KITKAT_WATCH is API 20. isInteractive is used from 20 on and isScreenOn below it. While
        // the screen is off, no further alarm is kept.
        if ( (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH && !powerManager.isInteractive()) || (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH && !powerManager.isScreenOn())) {
            // cancel this alarm while the screen is off
            CancelAlarm();
        }
    }
    public void onDestroy() {
        super.onDestroy();
    }
    /**
     * Keeps only shows whose channel is among the ChannelHandlerWidget channels for the saved
     * country, grouped per channel in arrival order.
     */
    public void OnListLoadSet(ArrayList<TvShow> lista, Boolean fromCache) {
        UPDATE_LAST_LIST_FREQUENCY = System.currentTimeMillis();
        if (context != null) {
            // Filled locally and assigned at the end, so readers of NowList never see a half-built
            // map.
            HashMap<Integer, ArrayList<TvShow>> NowListCopy = new HashMap<Integer, ArrayList<TvShow>>();
            // organize TvShows and filter my channels
            ChannelHandlerWidget _handler = new ChannelHandlerWidget(context, AppSharedPreferences.country(context));
            ArrayList<Integer> listIds = new ArrayList<Integer>(_handler.getAll().keySet());
            if (lista != null && listIds != null) {
                for (TvShow item: lista) {
                    if (item != null && item instanceof TvShow && (listIds != null && listIds.contains(item.getChannel()))) {
                        Integer channel = item.getChannel();
                        ArrayList<TvShow> channelShows = NowListCopy.get(channel);
                        if (channelShows == null) {
                            channelShows = new ArrayList<TvShow>();
                            NowListCopy.put(channel, channelShows);
                        }
                        channelShows.add(item);
                    }
                }
            }
            // new variable
            NowList = new HashMap<Integer, ArrayList<TvShow>>(NowListCopy);
            if (NowList == null) {
                NowList = new HashMap<Integer, ArrayList<TvShow>>();
            }
        }
        // Runs even without a context, so the refresh cycle continues.
        SetAlarm();
        // reset flags
        NETWORK_CALLING = false;
    }
    public void OnListFailureSet(String errortext, Integer errorstatus) {
        UPDATE_LAST_LIST_FREQUENCY = 0;
        NowList = new HashMap<Integer, ArrayList<TvShow>>();
        SetAlarm();
        // reset flags
        NETWORK_CALLING = false;
    }
    private void GetListData() {
        try{
            if (!NETWORK_CALLING) {
                Log.v("WidgetTV", "network calling");
                NETWORK_CALLING = true;
                Http.getNowWidget(getBaseContext(), true, new TvshowsResponseHandlerWidget(getBaseContext(), this));
            }
        } catch(JSONException e) {
            e.printStackTrace();
            // No request went out, so no callback will come: handled as a failed load.
            OnListFailureSet(e.getMessage(), 0);
        }
    }
    /**
     * Same request code and action on every call, so this always yields the same PendingIntent.
     * setExact replaces the previous alarm and cancel removes it.
     */
    private PendingIntent AlarmIntent() {
        return PendingIntent.getBroadcast(
                this,
                0,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE),
                0);
    }
    /**
     * Broadcasts DATA_FETCHED first so the widgets redraw from the current NowList, then schedules
     * the next tick.
     */
    private void SetAlarm() {
        // update data on row layout
        sendBroadcast(new Intent(CategoriesListWidget.DATA_FETCHED));
        // set alarms on every 60 seconds and exactly at beginning of second
        Long milliSeconds = System.currentTimeMillis();
        // Rounds up to the next whole minute. For 125,400 ms: 125 % 60 = 5, so 54,000 + 600 is
        // added, giving 180,000. At exactly 120,000 the result is 180,000, never the current
        // instant.
        milliSeconds = milliSeconds + ((UPDATE_FREQUENCY_SEC - 1 - ((milliSeconds / 1000) % UPDATE_FREQUENCY_SEC)) * 1000) + (1000 - (milliSeconds % 1000));
        // for every version, there is different method for set alarm
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ((AlarmManager)getSystemService(ALARM_SERVICE)).setExact(AlarmManager.RTC, milliSeconds, AlarmIntent());
        } else {
            ((AlarmManager)getSystemService(ALARM_SERVICE)).setInexactRepeating(AlarmManager.RTC, milliSeconds, UPDATE_FREQUENCY_SEC * 1000, AlarmIntent());
        }
    }
    protected void CancelAlarm() {
        ((AlarmManager)getSystemService(ALARM_SERVICE)).cancel(AlarmIntent());
    }
}

/*
 * Runs the start-up loading for an activity: one read of the countries node, then a check of the
 * stored country, then a wait for ChannelHandler to report its channels loaded. Loading and the
 * resumed state are tracked separately, and deliver calls the callback once, when both hold. The
 * owning activity must forward onResume, onPause and onDestroy, since the callback waits for
 * onResume and the receiver is unregistered only in onDestroy.
 */
package com.quaratro.guiatvandroid.handlers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.quaratro.guiatvandroid.utils.AppSharedPreferences;
import com.quaratro.guiatvandroid.utils.HelperFirebaseDatabase;

import java.util.Locale;
import java.util.Map;

/**
 * Loads what the app needs before its first screen: the list of countries and the user's country,
 * then the channels of that country. The callback gets the activity once the channels are loaded,
 * and only while the activity is resumed.
 */
public class BootHandler {

    public interface Callback {
        void onSuccess(Context context);
    }

    private final Activity activity;
    private final Callback callback;
    private boolean resumed = false;
    private boolean loaded = false;
    private boolean done = false;
    private BroadcastReceiver receiver;

    public BootHandler(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
        // A single read, not a lasting listener; success and failure both go on to loadChannels,
        // so a failed read keeps whatever country list is stored.
        HelperFirebaseDatabase.getDatabase().getReference("countries").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Object countries = dataSnapshot.getValue(false);
                if (countries instanceof Map) {
                    StringBuilder list = new StringBuilder();
                    for (Object code : ((Map) countries).keySet()) {
                        // Keys become a comma list of quoted codes; keys es and pt give "es","pt".
                        list.append(list.length() > 0 ? "," : "").append('"').append(code).append('"');
                    }
                    AppSharedPreferences.setCountries(BootHandler.this.activity, list.toString());
                }
                loadChannels();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                loadChannels();
            }
        });
    }

    /** Keeps the chosen country if it is still offered; otherwise the device's, or Spain's. */
    private void loadChannels() {
        // The stored country must be one of the offered ones; otherwise the device locale's
        // country, lower-cased, is used if offered, and es if not.
        if (!AppSharedPreferences.isCountry(activity, AppSharedPreferences.country(activity))) {
            String local = Locale.getDefault().getCountry().toLowerCase(Locale.ROOT);
            AppSharedPreferences.setCountry(activity, AppSharedPreferences.isCountry(activity, local) ? local : "es");
        }
        final ChannelHandler channelHandler = ChannelHandler.instance(activity);
        // Channels already loaded, for example by an earlier start, deliver without waiting for a
        // broadcast.
        if (channelHandler.channelsLoaded()) {
            onLoaded();
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each update broadcast re-checks, since only loaded channels count.
                if (channelHandler.channelsLoaded()) {
                    onLoaded();
                }
            }
        };
        activity.registerReceiver(receiver, new IntentFilter(ChannelHandler.CHANNELS_ASYNC_UPDATE));
    }

    private void onLoaded() {
        loaded = true;
        deliver();
    }

    private void deliver() {
        // done keeps the callback to a single call even though onResume and later broadcasts keep
        // calling deliver.
        if (loaded && resumed && !done) {
            done = true;
            callback.onSuccess(activity);
        }
    }

    public void onResume() {
        resumed = true;
        deliver();
    }

    public void onPause() {
        resumed = false;
    }

    public void onDestroy() {
        if (receiver != null) {
            activity.unregisterReceiver(receiver);
            receiver = null;
        }
    }
}

package com.quaratro.guiatvandroid.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Recibe el cambio del estado de la RED sin procesarlo
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
    /**
     * Broadcasts are accepted and ignored; nothing runs on network change.
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
    }
}

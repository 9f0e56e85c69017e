/*
 * Schedules the periodic refresh of the home-screen recommendation row on TV devices. The receiver
 * runs only when the device has leanback and no touchscreen; on boot completion or on
 * FavouriteRecommendationsService's refresh action it sets a repeating alarm that starts that
 * service.
 */
package com.quaratro.guiatvandroid.recommentations;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class BootupActivity extends BroadcastReceiver {
    public static final String TAG = "MiGRecommends";

    /**
     * Passed as the trigger time on the elapsed-since-boot clock, so the first run is due 30 s
     * after boot; if scheduling happens later than that, the time has already passed.
     */
    private static final long INITIAL_DELAY = 30000L; // 30s.

    @Override
    public void onReceive(Context context, Intent intent) {

        // Only proceed on TV devices (leanback without touchscreen).
        if((context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN) ||
            !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK))) {
            return;
        }
        // Boot completion and the service's own refresh action both lead to the same rescheduling.
        if (intent.getAction().endsWith(Intent.ACTION_BOOT_COMPLETED) ||
            intent.getAction().equals(FavouriteRecommendationsService.REFRESH_RECOMMENDS)) {
            scheduleRecommendationUpdate(context);
        }
    }
    // Schedule repeated execute of the service, to keep our recommendation row updated.
    private void scheduleRecommendationUpdate(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);
        Intent recommendationIntent = new Intent(context, FavouriteRecommendationsService.class);
        // The same target and request code 0 give a matching PendingIntent, so AlarmManager
        // replaces any earlier alarm for it instead of adding a second one.
        PendingIntent alarmIntent = PendingIntent.getService(context, 0, recommendationIntent, 0);

        // INTERVAL_HOUR/60 is 60000 ms, a one-minute repeat; being inexact, the system may shift
        // or batch the runs.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, INITIAL_DELAY,
                 AlarmManager.INTERVAL_HOUR/60, alarmIntent);
    }

}

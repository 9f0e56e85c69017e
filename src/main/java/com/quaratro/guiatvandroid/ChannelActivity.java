/*
 * Opens one channel's schedule either as a ChannelFragment in the main screen's upper pane or as
 * this activity, which hosts the same fragment built from the intent's channel id and start time.
 */
package com.quaratro.guiatvandroid;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

/**
 * One channel's schedule. On tablets the schedule opens in the main screen's upper pane instead.
 */
public class ChannelActivity extends AppActivity {

    public static void opening(Context context, Integer channelId) {
        // A start of 0 opens the schedule at the current time, as the longer overload describes.
        opening(context, channelId, 0L);
    }

    /** Opens the schedule at the show starting at searchedEmissionStart (ms), which then opens; 0 for now. */
    public static void opening(Context context, Integer channelId, Long searchedEmissionStart) {
        // A device_type of 1 takes the pane path; if the context is not a MainActivityBase,
        // openFragmentNavigation returns without opening anything.
        if (context.getResources().getInteger(R.integer.device_type) == 1) {
            MainActivityBase.openFragmentNavigation(context, ChannelFragment.newInstance(channelId, searchedEmissionStart), MainActivityBase.UPPER_CONTENT);
        } else {
            context.startActivity(new Intent(context, ChannelActivity.class).putExtra("channelId", channelId)
                    .putExtra("searchedEmissionStart", searchedEmissionStart));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment itself, so adding it again here
        // would stack a second copy.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            getSupportFragmentManager().beginTransaction().replace(R.id.base_activity,
                    ChannelFragment.newInstance(extras.getInt("channelId"), extras.getLong("searchedEmissionStart", 0L))).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen rather than navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.a_base_activity;
    }

    @Override
    protected boolean isNavigatorDrawerActivity() {
        return false;
    }

    @Override
    protected String getActivityName() {
        return BaseApplication.CHANNEL;
    }
}

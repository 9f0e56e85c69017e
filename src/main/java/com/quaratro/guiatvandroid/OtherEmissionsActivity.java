/*
 * Opens the other emissions of a TvShow either as a fragment inside MainActivity's navigation or
 * as this standalone activity, chosen by the device_type integer resource. As an activity it hosts
 * one OtherEmisionFragment in the base layout and reports itself as the schedule screen, with no
 * drawer and no interstitial.
 */
package com.quaratro.guiatvandroid;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.quaratro.guiatvandroid.objects.TvShow;

public class OtherEmissionsActivity extends AppActivity {

    public static final String FRAGMENT_NAME = "detail_fragment";

    public static final String TVSHOW_LABEL = "tvShow";

    /**
     * When device_type is 1, the fragment is pushed into MainActivity under FRAGMENT_NAME, which
     * OtherEmisionFragment later uses to navigate back. Any other value starts this activity with
     * the show as a parcelable extra.
     */
    public static void opening(Context context, TvShow tvShow) {
        if (context.getResources().getInteger(R.integer.device_type) == 1) {
            MainActivity.openFragmentNavigation(context, OtherEmisionFragment.newInstance(tvShow), FRAGMENT_NAME);
        } else {
            Intent intent = new Intent(context, OtherEmissionsActivity.class);
            intent.putExtra(TVSHOW_LABEL, tvShow);
            ActivityCompat.startActivity(context, intent, new Bundle());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is only added on first creation. After recreation the FragmentManager
        // restores the existing fragment, so it is not replaced again.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                FirebaseAnalytics.getInstance(this).setCurrentScreen(this, BaseApplication.SCHEDULE, null);
                TvShow tvshow = extras.getParcelable(TVSHOW_LABEL);
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.base_activity, OtherEmisionFragment.newInstance(tvshow)).commit();
            }
        }

    }

    @Override
    protected boolean isNavigatorDrawerActivity() {
        return false;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.a_base_activity;
    }

    @Override
    protected String getActivityName() {
        return BaseApplication.SCHEDULE;
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public boolean mustShowInterstitial() {
        return false;
    }
}
